package unnamed;

/** Stand-in for a media library's state check under its short name. */
public final class yc {
    public static void x(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
