package network;

/**
 * What the game tells a player's device about its part in the game.
 */
public class ControlHandler {
    /**
     * A player's device is told only one of these two states.
     */
    public enum PlayerState { PLAYING, GAME_OVER }
}
