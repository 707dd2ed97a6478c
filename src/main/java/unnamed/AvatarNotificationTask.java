/*
 * A Runnable that upgrades a message notification that is already posted. fetch downloads the
 * sender's picture, fromBitmap crops it round, and MediaUtils.messageNotification rebuilds the
 * notification from the saved pieces. The result is posted under the same id, so it replaces the
 * first notification instead of adding a second.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.Person;

/**
 * Fetches the sender's picture and posts the same message notification again (same id, channel,
 * public version and tap intent) with it as the sender's round icon.
 */
public final class AvatarNotificationTask implements Runnable {
    private final Context context;
    private final String avatarUrl;
    private final String body;
    private final Person me;
    private final String title;
    private final String channelId;
    /**
     * The notification first posted, handed on so the rebuilt one can keep its public version.
     */
    private final Notification placeholder;
    private final PendingIntent tap;
    private final NotificationManager manager;
    private final int id;

    public AvatarNotificationTask(Context context, String avatarUrl, String body, Person me, String title,
            String channelId, Notification placeholder, PendingIntent tap, NotificationManager manager, int id) {
        this.context = context;
        this.avatarUrl = avatarUrl;
        this.body = body;
        this.me = me;
        this.title = title;
        this.channelId = channelId;
        this.placeholder = placeholder;
        this.tap = tap;
        this.manager = manager;
        this.id = id;
    }

    @Override
    public void run() {
        // fetch blocks on the network, and Android refuses network calls on the main thread, so
        // run belongs on a worker thread.
        Bitmap avatar = NotificationIcons.fromBitmap(NotificationIcons.fetch(avatarUrl));
        // A failed fetch or decode gives null, and the first notification stays as it was.
        if (avatar == null) {
            return;
        }
        // The message has already alerted once.
        manager.notify(id, MediaUtils.messageNotification(context, channelId, me, avatar, body, title, placeholder,
                tap, true));
    }
}
