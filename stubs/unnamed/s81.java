package unnamed;

import android.os.Looper;

import java.util.concurrent.Executor;

/** Stand-in for a camera library's thread helpers under their short name. */
public final class s81 {
    public static Executor k() {
        return Runnable::run;
    }

    public static void f() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
