package unnamed;

import android.os.Bundle;
import android.text.Spanned;

/** Stand-in for a media library's span bundler under its short name; a to e are its keys. */
public final class pu {
    public static final String a = "0", b = "1", c = "2", d = "3", e = "4";

    public static Bundle a(Spanned spanned, Object span, int type, Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putInt(a, spanned.getSpanStart(span));
        bundle.putInt(b, spanned.getSpanEnd(span));
        bundle.putInt(c, spanned.getSpanFlags(span));
        bundle.putInt(d, type);
        if (params != null) {
            bundle.putBundle(e, params);
        }
        return bundle;
    }
}
