package unnamed;

/** Stand-in for one of a media library's extractors under its short name, with its flags. */
public final class v3 implements pa0 {
    public final int flags;

    public v3(int flags) {
        this.flags = flags;
    }
}
