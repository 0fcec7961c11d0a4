/*
 * Stand-in for the missing GL renderer: a texture of coloured segments. It keeps each segment's
 * visibility, zoom and rotation and the colour of each category, and draws its one placeholder
 * image tinted by the primary colour, zoomed and turned as its first visible segment.
 */
package display.gl;

import android.graphics.Canvas;
import android.graphics.RectF;

import game.graphics.ColorCategory;
import game.graphics.ITextureSegment;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MultisegmentTexture extends BitmapTexture {

    public static class SegmentInfo {
        private final ITextureSegment textureSegment;
        private boolean visible = true;
        private float rotation = 0;
        private float zoomX = 1, zoomY = 1;

        SegmentInfo(ITextureSegment textureSegment) {
            this.textureSegment = textureSegment;
        }

        public ITextureSegment getTextureSegment() { return textureSegment; }

        public void setVisible(boolean visible) { this.visible = visible; }

        public void setRotation(float rotation) { this.rotation = rotation; }

        public void setZoom(float zoom) {
            zoomX = zoom;
            zoomY = zoom;
        }

        public void setChangingParameters(float rotation, float zoomX, float zoomY) {
            this.rotation = rotation;
            this.zoomX = zoomX;
            this.zoomY = zoomY;
        }
    }

    private final List<SegmentInfo> segments = new ArrayList<>();
    private final Map<ColorCategory, Integer> colors = new EnumMap<>(ColorCategory.class);

    public MultisegmentTexture() {
        this(null);
    }

    public MultisegmentTexture(String assetName, ITextureSegment... textureSegments) {
        super(assetName);
        for (ITextureSegment textureSegment : textureSegments)
            segments.add(new SegmentInfo(textureSegment));
    }

    public SegmentInfo getSegment(ITextureSegment textureSegment) {
        for (SegmentInfo segment : segments) {
            if (segment.getTextureSegment() == textureSegment)
                return segment;
        }
        return null;
    }

    public List<SegmentInfo> getSegments() {
        return segments;
    }

    /** The stand-in draws into the element's rectangle, so the GL size has no effect here. */
    public void setSize(float size) {
    }

    public void setColor(ColorCategory category, int color) {
        colors.put(category, color);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, int drawColor) {
        float zoomX = 1, zoomY = 1;
        for (SegmentInfo segment : segments) {
            if (segment.visible) {
                zoomX = segment.zoomX;
                zoomY = segment.zoomY;
                canvas.rotate(segment.rotation);
                break;
            }
        }
        RectF zoomed = new RectF(rect.left * zoomX, rect.top * zoomY, rect.right * zoomX, rect.bottom * zoomY);
        Integer primary = colors.get(ColorCategory.PRIMARY_COLOR);
        super.drawShape(canvas, zoomed, primary == null ? drawColor : modulate(drawColor, primary | 0xff000000));
    }
}
