/*
 * Moves a group of creatures along a repeating zigzag of steps, each step turning to a heading and
 * then travelling a set distance. moveStep advances rotation and translation every tick. When a
 * step's distance is used up it advances moveIndex, wrapping back to loopIndex, and reprograms the
 * turn and velocity from the next MoveStep. getPositionForOffset adds each creature's offset to
 * the shared x/y position and, for a DOWN matrix direction, applies a perspective squeeze and
 * zoom. For DOWN, setCreatureCount has to run first, since it allocates the per-creature zoom
 * array.
 */
package game.matrix;

import android.graphics.PointF;

import app.CoreApplication;

import game.Controller;
import game.GameHelper;
import game.geometry.Calculate;

import java.util.Locale;

/**
 * Moves along a repeating pattern of steps, each one a rotation towards a direction followed by a straight move.
 */
class ZigzagMovement extends MatrixMovement {
    /**
     * Velocity components for the current step, per unit of delta, set by programNewMovement.
     */
    private double currentSpeedx;
    private double currentSpeedy;
    /**
     * Length still to travel in the current step; 0 means the step is finished or not yet
     * programmed.
     */
    private double moveDistance = 0;
    /**
     * Signed rotation in degrees still to turn towards the current step's direction.
     */
    private float rotDistance = 0;
    private final MoveStep[] pattern;
    private int moveIndex = 0;
    /**
     * After the last step the pattern resumes here, so steps 0 and 1 run only once, as an entry.
     */
    private final int loopIndex = 2;
    /**
     * Accumulated position of the whole group, before per-creature offsets.
     */
    private float x = 0;
    private float y = 0;
    private float rotation = 0;

    /**
     * Largest zoom reached so far per creature index; allocated by setCreatureCount.
     */
    private float[] lastZooms = null;

    ZigzagMovement(Controller.Button matrixDirection, float xStripe, float yStripe, float xspeed, float yspeed, float rotSpeed, int pattern) {
        super(matrixDirection, xspeed, yspeed, rotSpeed);
        // Any pattern value other than 0 selects the shorter pattern 1.
        if (pattern == 0) {
            this.pattern = createPattern0(xStripe, yStripe);
        } else {
            this.pattern = createPattern1(xStripe, yStripe);
        }
    }

    @Override
    boolean canGoAlive() {
        return true;
    }

    /**
     * Pattern 0 adds two diagonal legs across a rectangle x/2 wide and y high. For x=2 and y=1,
     * a=1 and b=1 give c=√2 and diagangle=atan2(1,-1)=135°, so the diagonals run at 135° and 45°.
     */
    private static MoveStep[] createPattern0(float x, float y) {
        double b = y;
        double a = x / 2;
        float c = (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        float diagangle = (float) (Math.atan2(a, -b) * 180 / Math.PI);

        return new MoveStep[]{new MoveStep(0, y), new MoveStep(90, x / 2),
                new MoveStep(0, y), new MoveStep(-90, x), new MoveStep(0, y), new MoveStep(90, x),
                new MoveStep(0, y), new MoveStep(-90, x * 3 / 4), new MoveStep(diagangle, c).dbg(),
                new MoveStep(-90, x / 2), new MoveStep(180 - diagangle, c).dbg(),
                new MoveStep(-90, 3 * x / 4), new MoveStep(0, y), new MoveStep(90, x)
        };
    }

    private static MoveStep[] createPattern1(float x, float y) {
        return new MoveStep[]{new MoveStep(0, y), new MoveStep(90, x / 2), new MoveStep(0, y), new MoveStep(-90, x),
                new MoveStep(0, y), new MoveStep(90, x)};
    }

    /**
     * Sets rotDistance to the normalized difference between the current step's heading and the
     * current rotation, for moveStep to turn through; delta only appears in the log message.
     */
    private void programNewRotation(double delta) {
        try {
            MoveStep currentMoveStep = pattern[moveIndex];
            rotDistance = Calculate.normalizeAngle(currentMoveStep.direction - getRotation());
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "ZigzagMovement.programNewRotation(%.3f) moveDistance=%.3f rotDistance=%.3f err=%s", delta, moveDistance, rotDistance, e.getMessage()), true);
        }
    }

    private void programNewMovement() {
        MoveStep currentMoveStep;
        try {
            currentMoveStep = pattern[moveIndex];
            // The heading in degrees combines the step direction with the matrix direction, then
            // is converted to radians.
            double movementDirection = currentMoveStep.direction + getMatrixDirection();
            movementDirection = movementDirection * Math.PI / 180;
            double dx = Math.cos(movementDirection);
            // The sine is negated so that a positive angle gives a negative y step.
            double dy = Math.sin(-movementDirection);

            // Scaling by separate x and y speeds and then projecting the magnitude back onto the
            // heading keeps the heading while the speed depends on it. With speedx=2 and speedy=1,
            // heading 0° gives speed 2, and heading 90° gives speed 1 with currentSpeedy=-1.
            dx *= getSpeedx();
            dy *= getSpeedy();
            double spd = Calculate.distance(dx, dy);
            currentSpeedx = spd * Math.cos(movementDirection);
            currentSpeedy = spd * Math.sin(-movementDirection);
            moveDistance = currentMoveStep.length;
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "ZigzagMovement.programNewMovement() moveDistance=%.3f rotDistance=%.3f err=%s", moveDistance, rotDistance, e.getMessage()), true);
        }
    }

    private void addX(double v) {
        x += v;
    }

    private void addY(double v) {
        y += v;
    }

    float getRotation() {
        return rotation;
    }

    /**
     * The rotation is normalized again after each increment.
     */
    void addRotation(double v) {
        rotation = Calculate.normalizeAngle(rotation + (float) v);
    }

    @Override
    public void setCreatureCount(int creatureCount) {
        // Replaces any previous array, so every creature's zoom starts again at 0.
        lastZooms = new float[creatureCount];
        for (int i = 0; i < creatureCount; i++) {
            lastZooms[i] = 0;
        }
    }

    @Override
    float[] getPositionForOffset(PointF antOffset, int index) {
        // Writes into the inherited calculatedPosition buffer, so the returned array is
        // overwritten by the next call.
        calculatedPosition[0] = x + antOffset.x + xOffset;
        calculatedPosition[1] = y + antOffset.y + yOffset;
        calculatedPosition[2] = Calculate.normalizeAngle(rotation + matrixDirection.getAngle());
        // For DOWN, yRel in [0,1] maps f from 0 to 1 and z from 0 to 1. x is then squeezed around
        // 500 by a factor of 0.6 to 1, and zoom runs from 0.3 to 1. For yRel=0.5: f≈0.42, z≈0.62,
        // zoom≈0.73.
        if (matrixDirection == Controller.Button.DOWN) {
            float xRel = calculatedPosition[0] - 500.0f;
            float yRel = calculatedPosition[1] / GameHelper.GAME_HEIGHT;

            if (yRel < 0) {
                yRel = 0;
            }
            if (yRel > 1) {
                yRel = 1;
            }
            float f = 2.0f - (float) Math.sqrt(4.0f - 3.0f * yRel);
            float z = -.5f + (float) Math.sqrt(2.0f * (yRel + .125f));
            float xPerspective = .6f + .4f * z;
            float zoomPerspective = .3f + .7f * z;
            calculatedPosition[0] = xRel * xPerspective + 500.0f;
            calculatedPosition[1] = (GameHelper.GAME_HEIGHT * f);
            // keep the largest zoom reached so far for this creature
            lastZooms[index] = Math.max(lastZooms[index], zoomPerspective);
            calculatedPosition[3] = lastZooms[index];
        } else {
            calculatedPosition[3] = 1;
        }

        return calculatedPosition;
    }

    @Override
    void moveStep(double delta) {
        try {
            // Rotation is limited to getAngleSpeed()*delta per tick in the sign of rotDistance.
            // With 90° remaining, speed 30 and delta 1, it turns 30° and leaves 60°.
            if (rotDistance != 0) {
                double rotationStepSize = getAngleSpeed() * delta;
                double rotated = rotDistance > 0 ? Math.min(rotDistance, rotationStepSize) : Math.max(rotDistance, -rotationStepSize);
                addRotation(rotated);
                rotDistance -= rotated;
            }

            // Movement runs in the same tick as rotation. The step is clipped to the remaining
            // distance, and both components are scaled by the same ratio so the direction holds.
            if (moveDistance > 0) {
                double stepSizex = currentSpeedx * delta;
                double stepSizey = currentSpeedy * delta;
                double stepSize = Calculate.distance(stepSizex, stepSizey);
                double possible = Math.min(moveDistance, stepSize);
                // Skips the division when speed or delta is 0.
                if (possible > 0) {
                    stepSizex = stepSizex * possible / stepSize;
                    stepSizey = stepSizey * possible / stepSize;
                    addX(stepSizex);
                    addY(stepSizey);
                }

                moveDistance -= possible;

                // Finishing a step moves to the next MoveStep, wrapping to loopIndex, and programs
                // both its turn and its velocity.
                if (moveDistance <= 0) {
                    moveDistance = 0;
                    moveIndex++;
                    if (moveIndex >= pattern.length) {
                        moveIndex = loopIndex;
                    }
                    programNewRotation(delta);
                    programNewMovement();
                }
            }

            // On the first call every distance is 0, so this programs step 0's movement; rotation
            // starts at 0, which matches step 0's direction in both patterns.
            if (moveDistance == 0 && rotDistance == 0) {
                programNewMovement();
            }
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "ZigzagMovement.moveStep(%.3f) moveDistance=%.3f rotDistance=%.3f err=%s", delta, moveDistance, rotDistance, e.getMessage()), true);
        }
    }

    /**
     * One pattern entry: a heading in degrees relative to the matrix direction, and the distance
     * to travel.
     */
    private static class MoveStep {
        float direction;
        float length;
        private boolean debug = false;

        MoveStep(float direction, float length) {
            this.direction = direction;
            this.length = length;
        }

        /**
         * Flags the step and returns it, so it can be marked inline inside the pattern array.
         */
        MoveStep dbg() {
            debug = true;
            return this;
        }

    }
}
