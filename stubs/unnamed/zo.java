package unnamed;

/** Stand-in for a media library's holder of one value under its short name. */
public final class zo {
    public final Object a;

    public zo(Object a) {
        this.a = a;
    }
}
