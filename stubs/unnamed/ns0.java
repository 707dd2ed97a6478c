package unnamed;

/** Stand-in for a media library's pass-through under its short name. */
public final class ns0 {
    public static Object n(Object value) {
        return value;
    }
}
