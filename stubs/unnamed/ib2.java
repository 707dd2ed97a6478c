package unnamed;

/** Stand-in, under its short name, for a media library's time helpers. */
public final class ib2 {
    /** The duration in µs of a number of frames at a sample rate. */
    public static long S(long sampleRate, long frames) {
        return frames * 1000000L / sampleRate;
    }

    /** µs to ms, the unset marker (Long.MIN_VALUE + 1) kept. */
    public static long Z(long timeUs) {
        return timeUs == -9223372036854775807L ? timeUs : timeUs / 1000;
    }
}
