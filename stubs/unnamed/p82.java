package unnamed;

import android.app.NotificationChannel;

/** Stand-in for a channel set-up helper under its short name: the app rings itself, so no sound. */
public final class p82 {
    public static void C(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
