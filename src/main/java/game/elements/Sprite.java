package game.elements;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A scene element that moves: speed in units per second, direction in screen degrees (0 right,
 * 90 down), kept inside its bounding area when it has one.
 */
public class Sprite extends SceneElement {
    private float speed = 0;
    private float direction = 0;
    private boolean moving = false;
    private RectF boundingArea = null;
    private Element parent = null;

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public float getDirection() { return direction; }

    public void setDirection(float direction) { this.direction = direction; }

    public boolean isMoving() { return moving; }

    public void setMoving(boolean moving) { this.moving = moving; }

    public void setBoundingArea(RectF boundingArea) { this.boundingArea = boundingArea; }

    public Element getParent() { return parent; }

    public void setParent(Element parent) { this.parent = parent; }

    public void move(double delta) {
        double angle = Math.toRadians(direction);
        PointF position = getPosition();
        // At speed 100 and direction 0, a 0.5 s step moves 50 units right.
        position.x += (float) (speed * delta * Math.cos(angle));
        position.y += (float) (speed * delta * Math.sin(angle));
        if (boundingArea != null) {
            float x = position.x, y = position.y;
            // Clamped in place; a changed position means the edge was touched.
            adaptToArea(position, boundingArea);
            if (x != position.x || y != position.y)
                collideWall();
        }
    }

    /** The sprite touched the edge of its bounding area. */
    public void collideWall() {
        // By default touching the edge stops the sprite.
        setMoving(false);
    }

    @Override
    public void gameStepOperate(double delta) {
        super.gameStepOperate(delta);
        // Moves only while operating, not during the fades.
        if (moving)
            move(delta);
    }

    public static void adaptToArea(PointF point, RectF area) {
        adaptToArea(point, area, new PointF());
    }

    /** Clamps the point into the area shrunk by half the margin on each side. */
    public static void adaptToArea(PointF point, RectF area, PointF margin) {
        // A margin of 20 on an area from 0 to 100 keeps x within 10..90.
        point.x = Math.max(area.left + margin.x / 2, Math.min(point.x, area.right - margin.x / 2));
        point.y = Math.max(area.top + margin.y / 2, Math.min(point.y, area.bottom - margin.y / 2));
    }
}
