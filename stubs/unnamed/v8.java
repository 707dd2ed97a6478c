package unnamed;

/** Stand-in, under its short name, for an audio sink's buffer settings: f the buffer size in bytes. */
public final class v8 {
    public int f;
}
