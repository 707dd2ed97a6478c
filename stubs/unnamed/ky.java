package unnamed;

/** Stand-in, under its short name, for an audio sink's stream event: a its code holder, b the sink. */
public final class ky {
    public Code a;
    public oy b;

    /** The event's code. */
    public static final class Code {
        public int a;
    }
}
