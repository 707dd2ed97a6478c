package unnamed;

import android.graphics.Bitmap;
import android.text.Layout;

import java.util.Objects;

/**
 * Stand-in for a media library's subtitle cue under its short name. Fields in the order the
 * Bundle form writes them; s to L are that form's keys.
 */
public final class eu {
    public static final String s = "0", t = "1", u = "2", v = "3", w = "4", x = "5", y = "6", z = "7",
            A = "8", B = "9", C = "10", D = "11", E = "12", F = "13", G = "14", H = "15", I = "16", J = "17",
            K = "18", L = "19";

    public final CharSequence a;
    public final Layout.Alignment b;
    public final Layout.Alignment c;
    public final Bitmap d;
    public final float e;
    public final int f;
    public final int g;
    public final float h;
    public final int i;
    public final float j;
    public final float k;
    public final boolean l;
    public final int m;
    public final int n;
    public final float o;
    public final int p;
    public final float q;
    public final int r;

    public eu(CharSequence text, Layout.Alignment textAlignment, Layout.Alignment multiRowAlignment, Bitmap bitmap,
            float line, int lineType, int lineAnchor, float position, int positionAnchor, int textSizeType,
            float textSize, float size, float bitmapHeight, boolean windowColorSet, int windowColor,
            int verticalType, float shearDegrees, int zIndex) {
        // The fields are stored as given with no check here, unlike the library's cue, whose
        // constructor requires exactly one of text and bitmap to be set.
        a = text;
        b = textAlignment;
        c = multiRowAlignment;
        d = bitmap;
        e = line;
        f = lineType;
        g = lineAnchor;
        h = position;
        i = positionAnchor;
        n = textSizeType;
        o = textSize;
        j = size;
        k = bitmapHeight;
        l = windowColorSet;
        m = windowColor;
        p = verticalType;
        q = shearDegrees;
        r = zIndex;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof eu)) {
            return false;
        }
        eu cue = (eu) other;
        return Objects.equals(a, cue.a) && b == cue.b && c == cue.c
                && (d == null ? cue.d == null : cue.d != null && d.sameAs(cue.d)) && e == cue.e && f == cue.f
                && g == cue.g && h == cue.h && i == cue.i && j == cue.j && k == cue.k && l == cue.l && m == cue.m
                && n == cue.n && o == cue.o && p == cue.p && q == cue.q && r == cue.r;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a == null ? null : a.toString(), b, c, e, f, g, h, i, j, k, l, m, n, o, p, q, r);
    }
}
