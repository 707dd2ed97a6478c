/*
 * Startup wiring and a stream-close helper. setup runs once the activity exists. It makes the
 * channel and stores it on the activity and in CallManager's static fields, along with the
 * application context and the activity. It then attaches the dispatcher and finally hands the
 * launch intent to the activity. closeFinally lets an earlier failure keep priority over a failure
 * in close.
 */
package unnamed;

import com.teldetro.teldetro.MainActivity;

import java.io.Closeable;
import java.io.IOException;

public final class AppUtils {
    /**
     * Joins the app to its host: the channel Dart talks through, CallManager's context and
     * activity, and the CallDispatcher that serves Dart's calls. The launch intent is handled last,
     * so a cold start from a tap or a link opens its target.
     */
    public static void setup(MainActivity activity) {
        PlatformChannel channel = new PlatformChannel("teldetro/native");
        activity.channel = channel;
        CallManager.context = activity.getApplicationContext();
        CallManager.activity = activity;
        CallManager.channel = channel;
        channel.setMethodCallHandler(CallDispatcher.MODE_ZERO);
        activity.handleIntent(activity.getIntent());
    }

    /** Closes the stream; a close failure is added to cause, or thrown when there is none. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        // With no earlier failure, a close failure propagates as it is.
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
