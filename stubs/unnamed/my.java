package unnamed;

/** Stand-in, under its short name, for an audio sink's configuration: b the frame size, e the buffer settings. */
public final class my {
    public int b;
    public v8 e;
}
