/*
 * Distance and angle helpers for points and plain coordinate differences.
 */
package game.geometry;

import android.graphics.PointF;

public class Calculate {

    public static float distance(PointF a, PointF b) {
        // The float differences select the float overload, so the result stays a float.
        return distance(a.x - b.x, a.y - b.y);
    }

    public static double distance(double dx, double dy) {
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static float distance(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Inclusive: a difference exactly equal to the tolerance counts as equal.
     */
    public static boolean isEqual(float a, float b, double tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    /** The angle in degrees brought into (-180, 180]. */
    public static float normalizeAngle(float angle) {
        // % keeps the sign, so 540 gives 180, and -540 gives -180 before the step below turns it
        // into 180. 270 becomes -90.
        float result = angle % 360f;
        if (result > 180f)
            result -= 360f;
        else if (result <= -180f)
            result += 360f;
        return result;
    }
}
