package unnamed;

/** Stand-in for a media library's decoder-query failure under its short name. */
public final class f31 extends Exception {
    public f31(Throwable cause) {
        super(cause);
    }
}
