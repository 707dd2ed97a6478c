/*
 * Each instance switches one call setting on or off, using CallManager's activity or context. It
 * does nothing when the one it needs is still null. The proximity wake lock is static and shared
 * across instances, so a later off toggle releases the lock that an earlier on toggle took.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.WindowManager;

/** Switches one call setting on the main thread: mode 0 screen kept on, 1 speaker, 2 proximity. */
public final class CallToggle implements Runnable {
    /**
     * Created on the first proximity toggle and reused after that, so on and off always act on the
     * same lock.
     */
    private static PowerManager.WakeLock proximityLock;

    private final boolean on;
    private final int mode;

    public CallToggle(boolean on, int mode) {
        this.on = on;
        this.mode = mode;
    }

    @Override
    public void run() {
        Context context = CallManager.context;
        Activity activity = CallManager.activity;
        // Window flags need the activity; a plain context cannot set them.
        if (mode == 0 && activity != null) {
            if (on) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (mode == 1 && context != null) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
        } else if (mode == 2 && context != null) {
            if (proximityLock == null) {
                proximityLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "teldetro:proximity");
            }
            // The isHeld checks turn repeated on or off toggles into no-ops. Wake locks are
            // reference counted by default, so each extra acquire would need its own release.
            if (on && !proximityLock.isHeld()) {
                proximityLock.acquire();
            } else if (!on && proximityLock.isHeld()) {
                proximityLock.release();
            }
        }
    }
}
