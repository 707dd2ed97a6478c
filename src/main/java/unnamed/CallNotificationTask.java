/*
 * A Runnable that adds the caller's picture to the posted call notification. It sets the large
 * icon on the builder it was given and posts again under id 41, which replaces the notification
 * shown.
 */
package unnamed;

import android.app.NotificationManager;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

/** Fetches the caller's picture and posts the call notification (41) again with it as large icon. */
public final class CallNotificationTask implements Runnable {
    private final String url;
    private final NotificationCompat.Builder builder;
    private final NotificationManager manager;

    /** @param mode the call site's variant; the large icon is the only one. */
    public CallNotificationTask(String url, NotificationCompat.Builder builder, NotificationManager manager, int mode) {
        this.url = url;
        this.builder = builder;
        this.manager = manager;
    }

    @Override
    public void run() {
        // A failed fetch leaves the posted notification as it is.
        Bitmap picture = NotificationIcons.fetch(url);
        if (picture != null) {
            builder.setLargeIcon(picture);
            // The same id 41 makes this post replace the first notification rather than add
            // another.
            manager.notify(41, builder.build());
        }
    }
}
