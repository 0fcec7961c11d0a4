/*
 * Tracks which buttons a player holds, with a flag that each press or release sets and only
 * setChanged clears. Press and release change the set under the controller's lock, and getButtons
 * returns a copy so that readers need not hold the lock.
 */
package game;

import java.util.EnumSet;
import java.util.Set;

/**
 * The buttons a player holds. Angles are in degrees counter-clockwise with y up.
 */
public class Controller {
    public enum Button {
        /**
         * RIGHT is 0 and the other directions follow counter-clockwise; NONE, FUNC1 and FUNC2 also
         * carry 0.
         */
        NONE(0), UP(90), DOWN(270), LEFT(180), RIGHT(0), FUNC1(0), FUNC2(0);

        private final float angle;

        Button(float angle) {
            this.angle = angle;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isArrow() {
            return this == UP || this == DOWN || this == LEFT || this == RIGHT;
        }

        public boolean isCenter() {
            return this == NONE;
        }
    }

    private final EnumSet<Button> buttons = EnumSet.noneOf(Button.class);
    private boolean changed = false;

    public synchronized Set<Button> getButtons() {
        // Copying an empty set gives an empty set.
        return EnumSet.copyOf(buttons);
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void press(Button button) {
        synchronized (this) {
            buttons.add(button);
            changed = true;
        }
        // FUNC1 starts a game while none runs.
        if (button == Button.FUNC1 && !BaseGame.state().isGameRunning())
            BaseGame.state().startGame();
    }

    public synchronized void release(Button button) {
        buttons.remove(button);
        changed = true;
    }
}
