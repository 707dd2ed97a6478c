package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/**
 * Stand-in for a notification builder under its short name: its fields are set directly, and a()
 * builds the notification through androidx.core's NotificationCompat.Builder.
 */
public final class ua1 {
    public final Notification x = new Notification();
    public final ArrayList b = new ArrayList();
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public PendingIntent h;
    public int k;
    public String o;
    public int r;
    public Notification s;
    private final Context context;
    private final String channelId;
    private Bitmap largeIcon;
    private bb1 style;

    public ua1(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence b(CharSequence text) {
        return text;
    }

    public void c(int flag, boolean on) {
        x.flags = on ? x.flags | flag : x.flags & ~flag;
    }

    public void d(Bitmap icon) {
        largeIcon = icon;
    }

    public void e(bb1 style) {
        this.style = style;
    }

    public Notification a() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(x.icon).setContentTitle(e).setContentText(f).setContentIntent(g)
                .setPriority(k).setCategory(o).setVisibility(r).setPublicVersion(s).setLargeIcon(largeIcon)
                .setOngoing((x.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((x.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((x.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setStyle(style);
        if (h != null) {
            builder.setFullScreenIntent(h, (x.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
        }
        for (Object action : b) {
            builder.addAction((qa1) action);
        }
        return builder.build();
    }
}
