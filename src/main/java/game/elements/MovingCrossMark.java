package game.elements;

import android.graphics.PointF;

import display.gl.GLLine;

/**
 * A mark, an arrow (type 1) or a cross (type 0), that follows the position and direction it is
 * handed.
 */
public class MovingCrossMark extends Sprite implements ManipulatedObject {

    public MovingCrossMark(int type, float size, float x, float y) {
        setName(type == 1 ? "arrow-mark" : "cross-mark");
        GLLine line = new GLLine();
        // Any type other than 1 is named cross-mark; the type goes to GLLine as it is.
        line.setShapeType(type);
        line.setWidth(3);
        setGlElement(line);
        getSize().set(size, size);
        getPosition().set(x, y);
    }

    @Override
    public void updateManipulatedPosition(PointF position, float direction) {
        getPosition().set(position);
        // The direction becomes the rotation, so getDirection returns the last direction handed
        // in.
        setRotation(direction);
    }

    @Override
    public float getDirection() {
        return getRotation();
    }

    @Override
    public float getSlowFactor() {
        return 1f;
    }
}
