package game.elements;

import game.BaseGame;

/**
 * The moon, or Jupiter when videoJupiter was set at its creation, drifting across the top of the
 * field; it leaves when it has crossed.
 */
public class EffectMoon extends SceneElement {
    private static final float SPEED = 20;  // units per second
    private static final float SIZE = 90;

    /**
     * Read only by the constructor, so a change affects only moons made afterwards.
     */
    public static boolean videoJupiter = false;

    public EffectMoon() {
        setName(videoJupiter ? "effect-jupiter" : "effect-moon");
        setGlElement(videoJupiter ? BaseGame.helper().tex_jupiter : BaseGame.helper().tex_moon);
        getSize().set(SIZE, SIZE);
        // Starts just off the left edge, at a height between 60 and 120.
        getPosition().set(-SIZE / 2, 60 + 60 * app.CoreApplication.rand.nextFloat());
        elementEnter(3);
    }

    private void drift(double delta) {
        getPosition().x += SPEED * delta;
        // Leaves once it is fully past the right edge of the 1000-wide field; repeated calls are
        // ignored.
        if (getPosition().x > 1000 + SIZE / 2)
            elementLeave(3);
    }

    @Override
    public void gameStepFadeIn(double delta) {
        drift(delta);
    }

    @Override
    public void gameStepOperate(double delta) {
        drift(delta);
    }
}
