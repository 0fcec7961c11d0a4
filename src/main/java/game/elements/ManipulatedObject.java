/*
 * An object that a mover places, and that reports its direction and slow factor.
 */
package game.elements;

import android.graphics.PointF;

public interface ManipulatedObject {
    void updateManipulatedPosition(PointF position, float direction);

    float getDirection();

    float getSlowFactor();
}
