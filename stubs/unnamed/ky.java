package unnamed;

/** Stand-in, under its short name, for an audio sink's stream event: a its code holder, b the sink. */
public final class ky {
    public kk1 a;
    public oy b;
}
