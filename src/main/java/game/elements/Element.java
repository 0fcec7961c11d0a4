package game.elements;

/**
 * A named part of the game with a lifecycle: it fades in (ENTER), operates, fades out (LEAVE) and
 * is DONE. A new element enters with fade interval 0, so it operates after one step.
 */
public class Element {
    public enum State { ENTER, OPERATE, LEAVE, DONE }

    private String name = "element";
    private State elementState = State.ENTER;
    private double fadeInterval = 0;
    private double fadeTime = 0;
    private float fadeAlpha = 0;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public State getElementState() { return elementState; }

    public float getFadeAlpha() { return fadeAlpha; }

    public void setFadeAlpha(float fadeAlpha) { this.fadeAlpha = fadeAlpha; }

    /** Sets the length of the current fade. */
    public void setFadeInterval(double interval) {
        // Changes only the length; fadeTime is kept, so the fade can end on the next step.
        fadeInterval = interval;
    }

    /**
     * Unlike elementLeave, this restarts the fade from any state, even DONE.
     */
    public void elementEnter(double interval) {
        elementState = State.ENTER;
        fadeTime = 0;
        fadeInterval = interval;
    }

    public void elementLeave(double interval) {
        // Repeated calls keep the first leave fade running, so a leaving element cannot be made to
        // leave faster.
        if (elementState == State.LEAVE || elementState == State.DONE)
            return;
        elementState = State.LEAVE;
        fadeTime = 0;
        fadeInterval = interval;
    }

    public void gameStep(double delta) {
        switch (elementState) {
            case ENTER:
                fadeTime += delta;
                // An interval of 0 or less ends the fade on the first step, before any division.
                if (fadeTime >= fadeInterval) {
                    fadeAlpha = 1;
                    elementState = State.OPERATE;
                } else {
                    fadeAlpha = (float) (fadeTime / fadeInterval);
                }
                // gameStepFadeIn still runs on the step where the state becomes OPERATE.
                gameStepFadeIn(delta);
                break;
            case OPERATE:
                gameStepOperate(delta);
                break;
            case LEAVE:
                fadeTime += delta;
                boolean done = fadeTime >= fadeInterval;
                fadeAlpha = done ? 0 : 1 - (float) (fadeTime / fadeInterval);
                gameStepFadeOut(delta);
                // If gameStepFadeOut called elementEnter, the element stays alive and onRemove is
                // skipped.
                if (done && elementState == State.LEAVE) {
                    elementState = State.DONE;
                    onRemove();
                }
                break;
            default:
                break;
        }
    }

    public void gameStepFadeIn(double delta) {
    }

    public void gameStepOperate(double delta) {
    }

    public void gameStepFadeOut(double delta) {
    }

    /** Called once when the leave fade is over. */
    public void onRemove() {
    }
}
