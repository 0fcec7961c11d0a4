/*
 * Stand-in for the missing GL renderer: one placeholder image from the assets, tinted by the
 * colour it is drawn in.
 */
package display.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import app.BaseApplication;
import app.CoreApplication;

import java.io.InputStream;

public class BitmapTexture extends GLTexture {
    private final String assetName;
    private Bitmap bitmap = null;

    public BitmapTexture(String assetName) {
        this.assetName = assetName;
        setName(assetName);
    }

    @Override
    public void init() {
        super.init();
        if (bitmap != null || assetName == null)
            return;
        try (InputStream in = BaseApplication.instance().getAssets().open(assetName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            CoreApplication.logMsg("BitmapTexture.init() " + assetName + " err=" + e.getMessage(), true);
        }
    }

    @Override
    public void deinit() {
        super.deinit();
        bitmap = null;
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, int drawColor) {
        if (bitmap == null) {
            super.drawShape(canvas, rect, drawColor);
            return;
        }
        paint.setColor(0xffffffff);
        paint.setAlpha(drawColor >>> 24);
        paint.setColorFilter(new PorterDuffColorFilter(drawColor | 0xff000000, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
