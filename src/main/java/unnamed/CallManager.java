/*
 * Static call state shared by the channel's call handlers, MainActivity and the call notification,
 * plus the helpers that act on it. AppUtils.setup fills context, activity and channel. Until then,
 * the methods that need context return without effect, and permissionState answers "unknown".
 * ringer holds the single looping player, so starting a ring always stops the previous one first.
 * Notification 41 is the call notification that handleIntent and clearCallNotification cancel.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.teldetro.teldetro.MainActivity;

import java.util.Map;

/** The call state that the channel's call methods, MainActivity and the call notification share. */
public final class CallManager {
    public static final CallManager INSTANCE = new CallManager();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Context context;
    public static Activity activity;
    public static PlatformChannel channel;
    /**
     * An empty id means no call is current.
     */
    public static String callId = "";
    // A raw resource name; names that are not raw resources ring with ring_atria.
    public static String ringtone = "ring_atria";
    // The reply to requestMedia, answered by MainActivity's request 43.
    public static MethodResult pendingResult;
    /**
     * The player that startRinging owns; null when nothing rings. Only stopRinging stops and
     * releases it.
     */
    public static MediaPlayer ringer;

    /** Loops the ringtone: as a ring-back tone for an outgoing call, as the ringer otherwise. */
    public static void startRinging(boolean outgoing) {
        // Stopping first keeps at most one looping player alive. Without this, a second start
        // would leave the first player playing with no reference to it.
        stopRinging();
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        // getIdentifier returns 0 for a name with no raw resource. For example, a ringtone of
        // "chime" gives 0 and falls back to ring_atria.
        int id = context.getResources().getIdentifier(ringtone, "raw", packageName);
        if (id == 0) {
            id = context.getResources().getIdentifier("ring_atria", "raw", packageName);
        }
        MediaPlayer player = new MediaPlayer();
        try {
            // The usage is what separates the two tones for the audio system: signalling for a
            // ring-back, ringtone for an incoming call.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(outgoing ? AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING
                            : AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            player.setDataSource(context, Uri.parse("android.resource://" + packageName + "/" + id));
            player.setLooping(true);
            // prepare is synchronous, so start can follow at once. A bad data source or a failed
            // prepare throws into the catch.
            player.prepare();
            player.start();
            // ringer is set only after start succeeds, so a failed player is never left in it.
            ringer = player;
        } catch (Exception e) {
            // Nothing else references the failed player, so it is released here and ringer stays
            // null.
            player.release();
        }
    }

    /**
     * Does nothing when nothing rings. Nulling ringer lets a repeated call pass straight through.
     */
    public static void stopRinging() {
        if (ringer != null) {
            ringer.stop();
            ringer.release();
            ringer = null;
        }
    }

    /**
     * Cancels notification 41, the call notification. Does nothing before setup has set context.
     */
    public static void clearCallNotification() {
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(41);
        }
    }

    /**
     * "granted"; "prompt" when never asked (tw_perm remembers what requestMedia asked for);
     * "denied" when asking again may still be answered; "blocked" when denied for good; and
     * "unknown" without an activity.
     */
    public static String permissionState(Activity activity, String permission) {
        if (activity == null) {
            return "unknown";
        }
        // Granted is checked first, so an earlier ask recorded in tw_perm never hides a later
        // grant.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return "granted";
        }
        if (!activity.getSharedPreferences("tw_perm", Context.MODE_PRIVATE).getBoolean(permission, false)) {
            return "prompt";
        }
        // After an ask, the rationale flag tells the two denials apart. True means the system will
        // still show its dialog, so the result is "denied"; false gives "blocked".
        return activity.shouldShowRequestPermissionRationale(permission) ? "denied" : "blocked";
    }

    /** An intent that opens MainActivity with a call notification's action and call id. */
    public static Intent callIntent(Context context, String action, String callId) {
        // CLEAR_TOP together with SINGLE_TOP delivers the intent to a running MainActivity through
        // onNewIntent, instead of stacking a new copy.
        return new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("callAction", action)
                .putExtra("callID", callId);
    }

    /**
     * For a call notification's intent, accept and reject stop the ringing and clear the
     * notification, and the action with its call id goes to Dart. Other intents are left alone.
     */
    public static void handleIntent(Intent intent) {
        // A null intent, or one without the extra, returns early.
        String action = intent == null ? null : intent.getStringExtra("callAction");
        if (action == null) {
            return;
        }
        // Any other action, such as "open" from a plain tap, is only forwarded; the ringing and
        // the notification stay.
        if (action.equals("accept") || action.equals("reject")) {
            stopRinging();
            clearCallNotification();
        }
        if (channel != null) {
            // The result callback is null, so whatever Dart answers is ignored.
            channel.invokeMethod("callAction", Map.of("action", action, "callID", intent.getStringExtra("callID")), null);
        }
    }

    /**
     * Reached through INSTANCE. Communication mode is for a live call, normal mode otherwise; does
     * nothing before context is set.
     */
    public final void setInCall(boolean inCall) {
        if (context != null) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .setMode(inCall ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        }
    }
}
