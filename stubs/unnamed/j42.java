package unnamed;

import java.util.Objects;

/** Stand-in for a media library's text emphasis span under its short name; d, e, f keys. */
public final class j42 {
    public static final String d = "0", e = "1", f = "2";

    public final int a;
    public final int b;
    public final int c;

    public j42(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof j42 && ((j42) other).a == a && ((j42) other).b == b && ((j42) other).c == c;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b, c);
    }
}
