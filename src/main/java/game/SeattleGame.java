package game;

/**
 * The launcher activity of the game.
 */
public class SeattleGame extends BaseGame {

    @Override
    GameController createGameController() {
        return new SeattleGameController();
    }

    /**
     * The cast holds while a SeattleGame made the controller, since its createGameController
     * returns a SeattleGameController.
     */
    public static SeattleGameController game() {
        return (SeattleGameController) BaseGame.game();
    }
}
