package game.matrix;

import android.graphics.PointF;

import game.Controller;

/**
 * How a creature matrix moves: each creature's position follows from its offset in the matrix.
 */
public abstract class MatrixMovement {
    /** x, y, heading and a scale that also serves as alpha. */
    protected float[] calculatedPosition = new float[4];
    /**
     * The offsets stay 0 until setOffset.
     */
    protected float xOffset = 0;
    protected float yOffset = 0;
    protected Controller.Button matrixDirection;
    private final float speedx, speedy, rotSpeed;

    MatrixMovement(Controller.Button direction, float speedx, float speedy, float rotSpeed) {
        this.matrixDirection = direction;
        this.speedx = speedx;
        this.speedy = speedy;
        this.rotSpeed = rotSpeed;
    }

    public float getMatrixDirection() {
        // The angle of the button the matrix moves towards.
        return matrixDirection.getAngle();
    }

    public void setOffset(float x, float y) {
        xOffset = x;
        yOffset = y;
    }

    public float getSpeedx() { return speedx; }

    public float getSpeedy() { return speedy; }

    public float getAngleSpeed() { return rotSpeed; }

    abstract boolean canGoAlive();

    public abstract void setCreatureCount(int count);

    abstract void moveStep(double deltaTime);

    abstract float[] getPositionForOffset(PointF offset, int index);
}
