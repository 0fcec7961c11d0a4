/*
 * Shows a floating text that drifts vertically at a fixed speed and then fades away. Each step
 * moves it, and once it has lived LIFE_TIME the inherited leave fade starts, after which Element
 * marks it DONE.
 */
package game.elements;

import android.graphics.PointF;

import display.gl.GLText;

/**
 * A floating text, such as a score, that rises (verticalDirection -1) or sinks for about 1.5 s and
 * leaves.
 */
public class EffectBubble extends SceneElement {
    private static final double LIFE_TIME = 1.0;
    private static final double LEAVE_TIME = 0.5;
    private static final float SPEED = 40;

    private final GLText text = new GLText();
    private final int verticalDirection;
    private double time = 0;

    public EffectBubble(PointF position, int verticalDirection) {
        setName("effect-bubble");
        this.verticalDirection = verticalDirection;
        getPosition().set(position);
        getSize().set(1, 1);
        setzOrder(6);
        setGlElement(text);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setDrawTextSize(float size) {
        text.setTextSize(size);
    }

    @Override
    public void gameStep(double delta) {
        super.gameStep(delta);
        // At 40 units per second with direction -1, y drops by 4 in a 0.1 s step, which is upward
        // on the screen.
        getPosition().y += verticalDirection * SPEED * delta;
        time += delta;
        // elementLeave returns at once while the bubble is already leaving or done, so calling it
        // on every later step never restarts the fade. With 1.0 s of life and a 0.5 s leave, the
        // bubble is gone after about 1.5 s.
        if (time >= LIFE_TIME)
            elementLeave(LEAVE_TIME);
    }
}
