/*
 * Stand-in for the missing GL renderer: a filled circle in its colour, or a pie of it.
 */
package display.gl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class GLBall extends GLTexture {
    private float sweep = 360;

    public GLBall() {
        setName("gl-ball");
    }

    /** Degrees of the circle that are drawn, from the top; negative runs the other way. */
    public void setSweep(float sweep) {
        this.sweep = sweep;
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, int drawColor) {
        paint.setColorFilter(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(drawColor);
        canvas.drawArc(rect, -90, sweep, true, paint);
    }
}
