package unnamed;

/** Stand-in for Kotlin's error(message): throws, never returns. */
public final class jh1 {
    public static void r(Object message) {
        throw new IllegalStateException(String.valueOf(message));
    }
}
