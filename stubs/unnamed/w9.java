package unnamed;

import android.media.AudioTrack;

/** Stand-in, under its short name, for an audio sink's track: a the AudioTrack. */
public final class w9 {
    public AudioTrack a;
}
