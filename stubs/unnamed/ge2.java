package unnamed;

/** Stand-in for a media library's voice span under its short name: a the voice; b its key. */
public final class ge2 {
    public static final String b = "0";

    public final String a;

    public ge2(String a) {
        this.a = a;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ge2 && ((ge2) other).a.equals(a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
