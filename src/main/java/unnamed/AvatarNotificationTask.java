package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

import com.teldetro.app.R;

/**
 * Fetches the sender's picture and posts the same message notification again (same id, channel,
 * public version and tap intent) with it as the sender's round icon.
 */
public final class AvatarNotificationTask implements Runnable {
    private final Context context;
    private final String avatarUrl;
    private final String body;
    private final ad1 me;
    private final String title;
    private final String channelId;
    private final Notification placeholder;
    private final PendingIntent tap;
    private final NotificationManager manager;
    private final int id;

    public AvatarNotificationTask(Context context, String avatarUrl, String body, ad1 me, String title,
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
        Bitmap avatar = NotificationIcons.fromBitmap(NotificationIcons.fetch(avatarUrl));
        if (avatar == null) {
            return;
        }
        ad1 author = new ad1();
        author.a = body;
        author.b = IconCompat.createWithBitmap(avatar);
        bb1 person = new bb1(me);
        person.r(title, System.currentTimeMillis(), author);
        ua1 b2 = new ua1(context, channelId);
        b2.x.icon = R.mipmap.ic_launcher;
        b2.d(avatar);
        b2.e = ua1.b(body);
        b2.f = ua1.b(title);
        b2.e(person);
        b2.k = 1;
        b2.r = 0;
        b2.s = placeholder;
        b2.g = tap;
        b2.c(16, true);
        // The message has already alerted once.
        b2.c(8, true);
        manager.notify(id, b2.a());
    }
}
