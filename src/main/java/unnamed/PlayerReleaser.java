/*
 * A completion listener that releases a one-shot player, so cue players free themselves after they
 * play.
 */
package unnamed;

import android.media.MediaPlayer;

/** Releases a player once it has played to its end. */
public final class PlayerReleaser implements MediaPlayer.OnCompletionListener {
    /** @param mode the call site's variant; releasing is the only one. */
    public PlayerReleaser(int mode) {
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();
    }
}
