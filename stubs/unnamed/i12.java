package unnamed;

/** Stand-in for Kotlin's String.startsWith. */
public final class i12 {
    public static boolean Y(String s, String prefix) {
        return s.startsWith(prefix);
    }
}
