/*
 * A timed bonus food item. While the game is not paused, gameStep counts timeToLive down by each
 * step's time and removes the item from the game's food list and the scene when the count reaches
 * zero. eaten extends the time, and render makes the item blink in its last 7 units. An optional
 * progress indicator follows the item and shows the remaining time.
 */
package game.elements;

import game.SeattleGame;

public class BonusFood extends MultitexCreature {

    /**
     * Zero means no expiry, because gameStep counts down only positive values.
     */
    public float timeToLive = 0;
    public boolean blinkOnLeaving = true;

    public BonusFood(MultitexElement.Type type) {
        super(type);
        setzOrder(2);
        setName("bonus-food");
    }

    private class BonusProgressVisualizer extends ProgressVisualizer {
        @Override
        public void render() {
            // Keeps the indicator on the food, raised by half its own height.
            getPosition().set(BonusFood.this.getPosition().x, BonusFood.this.getPosition().y - getSize().y / 2);
            setProgress(BonusFood.this.timeToLive);
            updateGraphic();
            super.render();
        }
    }

    public void addBonusVisualizer() {
        BonusProgressVisualizer visualizer =
                new BonusProgressVisualizer();

        // Uses 80% of the smaller side; for example, 100 by 50 gives 40 by 40. The total is read
        // from timeToLive at this call, so set timeToLive first.
        float sizeV = Math.min(getSize().x, getSize().y) * 0.8f;
        visualizer.getSize().set(sizeV, sizeV);
        visualizer.setTotalValue(timeToLive);
        visualizer.setProgress(visualizer.getTotalValue());
        visualizer.setAlpha(1);
        visualizer.setStep(20);
        visualizer.setFlipX(true);
        visualizer.initRendering();
        SeattleGame.scene().addElement(visualizer);
    }

    @Override
    public void initRendering() {
        super.initRendering();
        bonusInitRendering();
    }

    public int getFoodScore() {
        switch (getType()) {
            case BONUS1:
                return 200;
            case BONUS2:
                return 250;
            case BONUS3:
                return 333;
            case BONUS4:
                return 333;
            case BONUS5:
                return 500;
            case BONUS_MEDIKIT:
                return 333;
        }

        return 0;
    }

    /**
     * For example, base 333 at vel 1.5 gives 499.5 + 2.5 = 502, then /5 = 100.4, floored to 100,
     * times 5 = 500. Types without a case score 0.
     */
    public int getFoodScore(float vel) {
        // round to the nearest multiple of 5
        return (int) (Math.floor((getFoodScore() * vel + 2.5f) / 5) * 5);
    }

    @Override
    public void gameStep(double tGame) {
        super.gameStep(tGame);
        if (SeattleGame.state().isGamePaused())
            return;

        if (timeToLive > 0) {
            timeToLive -= tGame;
            if (timeToLive <= 0) {
                timeToLive = 0;
                SeattleGame.game().foodElements.remove(this);
                SeattleGame.scene().elements.remove(this);
            }
        }
    }

    public void eaten(Sprite who) {
        // Raises the remaining time to 5 but never lowers it.
        if (timeToLive < 5)
            timeToLive = 5;
    }

    @Override
    public void render() {
        // Skips the draw when (int)(timeToLive*23) % 5 is 4. For example, 6.05 gives 139 % 5 = 4
        // and is hidden, while 6.0 gives 138 % 5 = 3 and is drawn.
        if (timeToLive > 0 && timeToLive < 7 && blinkOnLeaving
                && ((int)(timeToLive * 23) % 5 == 4))
            return;

        getGlElement().setColor(getColor());
        super.render();
    }
}
