package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Stand-in for the call channel's set-up helpers under their short name. */
public final class z1 {
    public static NotificationChannel d(String name) {
        return new NotificationChannel("teldetro-call", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void q(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void C(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
