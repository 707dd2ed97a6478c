package unnamed;

import androidx.core.app.NotificationCompat;

/** Stand-in for a messaging style under its short name: androidx.core's own. */
public final class bb1 extends NotificationCompat.MessagingStyle {
    public bb1(ad1 user) {
        super(user.toPerson());
    }

    public void r(CharSequence text, long time, ad1 sender) {
        addMessage(text, time, sender.toPerson());
    }
}
