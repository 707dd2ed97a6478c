/*
 * Looks up or builds the message notification channel by its fixed id.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannels {
    /** The channel messages are posted to with sound, as MediaUtils.showNotification does. */
    public static final String MESSAGE_CHANNEL_ID = "teldetro-sys";

    /**
     * Null when no channel with this id has been created yet.
     */
    public static NotificationChannel getMessageChannel(NotificationManager manager) {
        return manager.getNotificationChannel(MESSAGE_CHANNEL_ID);
    }

    public static NotificationChannel createMessageChannel(String name) {
        // Only builds the object; it takes effect once passed to
        // NotificationManager.createNotificationChannel.
        return new NotificationChannel(MESSAGE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
