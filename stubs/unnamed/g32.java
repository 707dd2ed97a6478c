package unnamed;

import android.util.Size;
import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

/**
 * Stand-in for a camera library's surface request under its short name: b the requested size.
 * a() takes the surface, and the consumer that the camera calls, on the executor, once done with it.
 */
public final class g32 {
    public final Size b;
    public Surface surface;
    public Executor executor;
    public Consumer consumer;

    public g32(Size b) {
        this.b = b;
    }

    public void a(Surface surface, Executor executor, Consumer consumer) {
        this.surface = surface;
        this.executor = executor;
        this.consumer = consumer;
    }
}
