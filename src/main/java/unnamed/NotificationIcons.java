/*
 * Picture helpers for notifications. fetch downloads and decodes an image, and fromBitmap turns it
 * into a round icon. Both pass null through, so a caller can chain them and test once.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.InputStream;
import java.net.URL;

public final class NotificationIcons {
    /** A round-cropped copy of the bitmap's centre square; null for null. */
    public static Bitmap fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The side length is the shorter edge; a 200x100 picture gives a 100x100 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Shifts the picture by half its excess on each axis to centre it. For 200x100, x moves by
        // (100-200)/2 = -50 and y by 0.
        centre.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
        shader.setLocalMatrix(centre);
        paint.setShader(shader);
        // A circle of radius size/2 at the centre, filled through the shader. The corners stay
        // transparent in the ARGB_8888 output.
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** The picture at the address, or null when it cannot be fetched or decoded. */
    static Bitmap fetch(String url) {
        // try-with-resources closes the stream on every path.
        try (InputStream stream = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            return null;
        }
    }
}
