/*
 * Adds lives and a score to a player, both 0 until GameState.startGame sets 3 lives and 0 points,
 * and derives its display colours from its colour index.
 */
package game;

public class SeattlePlayerInfo extends ServerPlayerInfo {
    private int lives = 0;
    private int score = 0;

    public SeattlePlayerInfo(int number, RemoteDevice remote) {
        super(number, remote);
    }

    public int getLives() { return lives; }

    public void setLives(int lives) { this.lives = lives; }

    public int getScore() { return score; }

    public void setScore(int score) { this.score = score; }

    public void addScore(int points) { score += points; }

    public int getPlayerColorValue() { return GameHelper.PLAYER_COLORS[getPlayerColor()]; }

    /** The player's colour, lightened for the text of its bubbles. */
    public int getBubbleColor() { return getPlayerColorValue() | 0xff404040; }
}
