package unnamed;

/** Stand-in for a media library's timed value under its short name: b a time in µs. */
public final class hu {
    public final long b;

    public hu(long b) {
        this.b = b;
    }
}
