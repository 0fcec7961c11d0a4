/*
 * Stand-in for the missing GL renderer: lines in their colour, a cross (shape 0) or an arrow
 * (shape 1) in the element's rectangle, or single lines drawn where they are given.
 */
package display.gl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class GLLine extends GLTexture {
    private int shapeType = 0;
    private float width = 1;
    private float x = 0, y = 0;

    public GLLine() {
        setName("gl-line");
    }

    public void setShapeType(int shapeType) { this.shapeType = shapeType; }

    public void setWidth(float width) { this.width = width; }

    /** Offset of the lines drawn with drawLine. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    private void preparePaint(int drawColor) {
        paint.setColorFilter(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(drawColor);
    }

    public void drawLine(PointF from, PointF to) {
        Canvas canvas = getCanvas();
        if (canvas == null)
            return;
        preparePaint(getColor());
        canvas.drawLine(from.x + x, from.y + y, to.x + x, to.y + y, paint);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, int drawColor) {
        preparePaint(drawColor);
        if (shapeType == 1) {
            canvas.drawLine(rect.left, 0, rect.right, 0, paint);
            canvas.drawLine(rect.right, 0, rect.centerX(), rect.top, paint);
            canvas.drawLine(rect.right, 0, rect.centerX(), rect.bottom, paint);
        } else {
            canvas.drawLine(rect.left, 0, rect.right, 0, paint);
            canvas.drawLine(0, rect.top, 0, rect.bottom, paint);
        }
    }
}
