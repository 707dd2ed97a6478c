package unnamed;

/** Stand-in for a media library's horizontal-in-vertical span under its short name. */
public final class uo0 {
    @Override
    public boolean equals(Object other) {
        return other instanceof uo0;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
