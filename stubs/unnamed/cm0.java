package unnamed;

import android.util.Log;

/** Stand-in for a camera library's logger under its short name. */
public final class cm0 {
    public static void J(String tag, String message) {
        Log.w(tag, message);
    }
}
