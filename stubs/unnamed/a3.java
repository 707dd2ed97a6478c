package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Stand-in for androidx.core's ActivityCompat under its short name. */
public final class a3 {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
