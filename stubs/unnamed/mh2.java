package unnamed;

/** Stand-in for Kotlin's roundToInt. */
public final class mh2 {
    public static int A(float value) {
        return Math.round(value);
    }

    public static int z(double value) {
        return (int) Math.round(value);
    }
}
