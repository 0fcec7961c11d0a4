/*
 * Moves a whole creature grid along one direction while a sine wave ripples across it. The
 * constructor turns the direction and speeds into a rotation, a wave rate and a forward rate.
 * moveStep only advances the shared phase by elapsed time. getPositionForOffset then computes each
 * slot's point from that phase and the slot's x offset. setCreatureCount must run with at least as
 * many entries as slots before positions are asked for, because the heading comes from each slot's
 * previous point held in lastPositions.
 */
package game.matrix;

import android.graphics.PointF;

import app.CoreApplication;

import game.Controller;
import game.geometry.Calculate;
import game.geometry.Vertex;

import java.util.Locale;

/**
 * Более простой потому что все позиции считаются от нулевой точки
 * о условное центра матрицы
 */
public class WavyMovement extends MatrixMovement {

    /**
     * xstep sets how fast the wave phase shifts across columns; ystep sets the wave height and
     * period.
     */
    private float xstep, ystep;
    /**
     * Overwritten on every call, so they hold the point of the last slot computed.
     */
    private float posX = 0.0f, posY = 0.0f;
    float amplitudeShiftX = 0.0f;
    /**
     * Each slot keeps its own previous point because the wave phase, and therefore the path,
     * differs by x offset.
     */
    protected Vertex[] lastPositions = null;
    private double phase;
    double matrixSin, matrixCos, amplitudeSpeed, translateSpeed;

    WavyMovement(Controller.Button direction, float xs, float ys, float spdx, float spdy, float spdrot) {
        super(direction, spdx, spdy, spdrot);
        this.xstep = xs;
        this.ystep = ys;
        // Degrees are converted to radians. The sine uses the negated angle, so an angle of 90
        // moves y toward smaller values.
        double matrixAngle = getMatrixDirection() * Math.PI / 180;
        matrixCos = Math.cos(matrixAngle);
        matrixSin = Math.sin(-matrixAngle);
        phase = 0.0;
        // Wave rate in radians per unit of phase. For example, speedy 5 and ys 50 give 5 · 0.628 /
        // 50 ≈ 0.063.
        amplitudeSpeed = getSpeedy() * (Math.PI * 2 / 10) / ys;
        translateSpeed = getSpeedx() / 5.0f;
        // Phase lag per unit of x offset. With xs 50, a slot 100 to the right lags by 1.54 rad. It
        // is negated for RIGHT so the ripple runs the other way.
        amplitudeShiftX = 0.77f / xs;
        if (direction == Controller.Button.RIGHT) amplitudeShiftX = -amplitudeShiftX;
    }

    @Override
    boolean canGoAlive() { return true; }

    @Override
    public void setCreatureCount(int count) {
        lastPositions = new Vertex[count];
        for (int i = 0; i < count; i++)
            lastPositions[i] = new Vertex();
    }

    @Override
    void moveStep(double deltaTime) {
        // Phase is accumulated time, so forward travel and wave position both grow with it.
        phase += deltaTime;
    }

    // Основной метод, но он как не работает со счетчиками а только вычисляет позиции
    // Поэтому привязать можно к любому циклу что может перебирть все фигуры
    @Override
    float[] getPositionForOffset(PointF offset, int i) {
        try {
            Vertex lastPos = lastPositions[i];
            // The wave height is ystep · 0.6. The wave runs perpendicular to the travel direction
            // and is rotated into screen axes together with the forward motion.
            double sx = phase * amplitudeSpeed - amplitudeShiftX * offset.x;
            double sy = ystep * 0.6 * Math.sin(sx);
            double x = translateSpeed * phase * matrixCos + sy * matrixSin;
            double y = translateSpeed * phase * matrixSin + sy * matrixCos;
            // The heading comes from the step since this slot's last call, with y negated. On the
            // first call lastPos is the origin, so that first heading is measured from (0, 0).
            float angle = (float)(Math.atan2(-y + lastPos.y, x - lastPos.x) * 180.0d / Math.PI);
            lastPos.set(x, y);
            posX = (float)x;
            posY = (float)y;
            angle += getMatrixDirection();
            // The same inherited array is filled and returned on every call, so the caller must
            // read it before asking for the next slot.
            calculatedPosition[0] = posX + offset.x +  xOffset;
            calculatedPosition[1] = posY + offset.y +  yOffset;
            calculatedPosition[2] = Calculate.normalizeAngle(getMatrixDirection() + angle);
            calculatedPosition[3] = 1.0f; // Без изменения прозрачности
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "WavyMovement.getPositionForOffset() err=%s", e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
        return calculatedPosition;
    }

}
