/*
 * Draws the corona shape scaled and rotated from ten parameters. setCoronaRenderParams only stores
 * them, and drawShape reads them on each draw, so a draw uses the last values set.
 */
package game.graphics;

import android.graphics.Canvas;
import android.graphics.RectF;

import display.gl.MultisegmentTexture;

/**
 * The corona's texture: it keeps the ten corona parameters, and its shape pulses and turns with
 * them.
 */
public class CoronaTexture extends MultisegmentTexture {
    private double direction, spitzAngle, spitzPodAngle, punktAngle, pulsing;
    private double phasingAngle, phasingAngle2, timeFromShooting, damage, killedTime;

    public CoronaTexture(String assetName) {
        super(assetName);
    }

    public void setCoronaRenderParams(double direction, double spitzAngle, double spitzPodAngle, double punktAngle,
                                      double pulsing, double phasingAngle, double phasingAngle2,
                                      double timeFromShooting, double damage, double killedTime) {
        this.direction = direction;
        this.spitzAngle = spitzAngle;
        this.spitzPodAngle = spitzPodAngle;
        this.punktAngle = punktAngle;
        this.pulsing = pulsing;
        this.phasingAngle = phasingAngle;
        this.phasingAngle2 = phasingAngle2;
        this.timeFromShooting = timeFromShooting;
        this.damage = damage;
        this.killedTime = killedTime;
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, int drawColor) {
        // Zoom starts at 1 and wobbles by up to 0.13 from three sines whose angles are in radians.
        double zoom = 1 + 0.07 * Math.sin(pulsing) + 0.03 * Math.sin(phasingAngle) + 0.03 * Math.sin(phasingAngle2);
        // While timeFromShooting is between 0 and 5, the shape swells. Near 0 it adds (2 - 0.18) *
        // 0.2 ≈ 0.36, falling smoothly to 0 at 5.
        if (timeFromShooting > 0 && timeFromShooting < 5)
            zoom += (1 / (timeFromShooting + 0.5) - 1 / 5.5) * 0.2;
        // Damage is capped at 100, so it enlarges the shape by at most a quarter.
        zoom *= 1 + Math.min(damage, 100) / 400;
        // killedTime is subtracted directly, and zoom never falls below 0.1, so the shape shrinks
        // to a tenth instead of vanishing.
        zoom = Math.max(0.1, zoom - killedTime);
        canvas.rotate((float) Math.toDegrees(spitzAngle + 0.5 * spitzPodAngle + 0.2 * punktAngle + 0.1 * direction));
        float z = (float) zoom;
        // Multiplying the edges scales the rectangle about the canvas origin, not its own centre,
        // so it stays in place only if rect is centred on the origin.
        super.drawShape(canvas, new RectF(rect.left * z, rect.top * z, rect.right * z, rect.bottom * z), drawColor);
    }
}
