package unnamed;

/** Stand-in, under its short name, for an audio sink's stream callback: a the sink. */
public final class jy {
    public oy a;
}
