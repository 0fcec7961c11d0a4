/*
 * Stand-in for the missing GL renderer: a texture drawn as a plain shape (or, in subclasses, a
 * placeholder image) on the android.graphics.Canvas that the game view lends while it draws.
 */
package display.gl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class GLTexture {
    private static Canvas canvas = null;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private String name = "gl-texture";
    private int color = 0xffffffff;
    private float scaleVectorX = 1, scaleVectorY = 1;
    private boolean initialized = false;

    /** The game view lends its canvas, in game units, while it draws; null otherwise. */
    public static void setCanvas(Canvas c) {
        canvas = c;
    }

    public static Canvas getCanvas() {
        return canvas;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    /**
     * The stand-in fits each texture into its element's rectangle, so the GL size and aspect
     * settings have no effect here.
     */
    public void setScale(float x, float y) {
    }

    public void setAspectSize(float x, float y) {
    }

    public void setTargetRectangleAspectRatio(float x, float y) {
    }

    /** Scales the drawn rectangle. */
    public void setScaleVector(float x, float y) {
        scaleVectorX = x;
        scaleVectorY = y;
    }

    public boolean isInitialized() { return initialized; }

    public void setInitialized(boolean initialized) { this.initialized = initialized; }

    public void init() {
        initialized = true;
    }

    public void deinit() {
        initialized = false;
    }

    /** Multiplies two ARGB colours channel by channel. */
    public static int modulate(int a, int b) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8)
            result |= (((a >>> shift) & 0xff) * ((b >>> shift) & 0xff) / 255) << shift;
        return result;
    }

    /**
     * Draws the texture centred at x, y in a w x h rectangle, rotated by degrees, in the element's
     * colour multiplied by the texture's.
     */
    public void draw(float x, float y, float w, float h, float rotation, int elementColor, boolean flipX, boolean flipY) {
        if (canvas == null || w == 0 || h == 0)
            return;
        if (!initialized)
            init();
        int drawColor = modulate(elementColor, color);
        if ((drawColor >>> 24) == 0)
            return;
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotation);
        canvas.scale(flipX ? -scaleVectorX : scaleVectorX, flipY ? -scaleVectorY : scaleVectorY);
        drawShape(canvas, new RectF(-w / 2, -h / 2, w / 2, h / 2), drawColor);
        canvas.restore();
    }

    /** The plain shape: a filled rectangle. */
    protected void drawShape(Canvas canvas, RectF rect, int drawColor) {
        paint.setColorFilter(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(drawColor);
        canvas.drawRect(rect, paint);
    }
}
