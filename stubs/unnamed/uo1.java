package unnamed;

import java.util.Objects;

/** Stand-in for a media library's ruby span under its short name: a text, b position; c, d keys. */
public final class uo1 {
    public static final String c = "0", d = "1";

    public final String a;
    public final int b;

    public uo1(String a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof uo1 && ((uo1) other).a.equals(a) && ((uo1) other).b == b;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }
}
