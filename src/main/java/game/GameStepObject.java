/*
 * An object advanced by gameStep(delta), with a settable integer priority.
 */
package game;

public interface GameStepObject {
    int getGameStepPrio();

    void setGameStepPrio(int prio);

    void gameStep(double delta);
}
