package unnamed;

import android.os.Handler;

/** Stand-in, under its short name, for an audio event dispatcher: a the handler events are posted to, b the listener. */
public final class f9 {
    public Handler a;
    public yj0 b;
}
