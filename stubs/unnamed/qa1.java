package unnamed;

import android.app.PendingIntent;

import androidx.core.app.NotificationCompat;

/** Stand-in for a notification action under its short name: androidx.core's own. */
public final class qa1 extends NotificationCompat.Action {
    public qa1(int icon, CharSequence title, PendingIntent intent) {
        super(icon, title, intent);
    }
}
