/*
 * Runs the inherited target step, then drags the target itself straight toward the nearest point
 * of the gravity area, by at most the pull speed times the step time; setup derives that pull
 * speed from the movement speed.
 */
package game.movement;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A target mover whose target, when outside the gravity area, is pulled back towards it.
 */
public class TargetGravityMover extends TargetMover {
    private static final float PULL_FACTOR = 0.3f;

    private RectF gravityArea = null;
    private float pullSpeed = 0;

    public TargetGravityMover(PointF position) {
        super(position);
    }

    public void setup(PointF size, float speed) {
        setSpeed(speed);
        setSpeedup(0, 0.5 * size.x, 0.7);
        pullSpeed = PULL_FACTOR * speed;
    }

    public void setGravityArea(RectF gravityArea) {
        this.gravityArea = gravityArea;
    }

    @Override
    public void gameStep(double delta) {
        super.gameStep(delta);
        PointF target = getTarget();
        if (gravityArea == null || target == null || gravityArea.contains(target.x, target.y))
            return;
        float nearestX = Math.max(gravityArea.left, Math.min(target.x, gravityArea.right));
        float nearestY = Math.max(gravityArea.top, Math.min(target.y, gravityArea.bottom));
        float dx = nearestX - target.x, dy = nearestY - target.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // With speed 200 the pull speed is 60, so a 0.5 s step moves a target 100 above the area
        // 30 closer; the min stops it exactly at the edge.
        float pull = Math.min(distance, (float) (pullSpeed * delta));
        if (distance > 0) {
            target.x += dx * pull / distance;
            target.y += dy * pull / distance;
        }
    }
}
