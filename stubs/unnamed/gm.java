package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.core.util.Consumer;

/** Stand-in for a camera library's surface-done consumer under its short name: releases both. */
public final class gm implements Consumer {
    public final int mode;
    private final Surface surface;
    private final SurfaceTexture surfaceTexture;

    public gm(int mode, Surface surface, SurfaceTexture surfaceTexture) {
        this.mode = mode;
        this.surface = surface;
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void accept(Object result) {
        surface.release();
        surfaceTexture.release();
    }
}
