package unnamed;

/** Stand-in, under its short name, for an audio sink's listener: b the renderer. */
public final class eq0 {
    public de b;
}
