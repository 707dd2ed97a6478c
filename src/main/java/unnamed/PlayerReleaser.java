package unnamed;

import android.media.MediaPlayer;

/** Releases a player once it has played to its end. */
public final class PlayerReleaser implements MediaPlayer.OnCompletionListener {
    public final int mode;

    public PlayerReleaser(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.release();
    }
}
