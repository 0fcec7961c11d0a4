/*
 * Stand-in for the missing GL renderer: a line of text in its colour, centred on its place.
 */
package display.gl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class GLText extends GLTexture {
    private String text = "";
    private float textSize = 20;

    public GLText() {
        setName("gl-text");
    }

    public void setText(String text) { this.text = text; }

    public void setTextSize(float textSize) { this.textSize = textSize; }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, int drawColor) {
        paint.setColorFilter(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(drawColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 0, textSize / 3, paint);
    }
}
