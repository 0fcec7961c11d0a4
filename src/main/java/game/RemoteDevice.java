package game;

import network.ControlHandler;

/**
 * The program's record of a connected phone controller: the phone's input drives its Controller,
 * and it keeps the last player state and score that the game told it.
 */
public class RemoteDevice {
    private final String infoString;
    /**
     * Made once per device, so every PlayerInfo built on this device shares it.
     */
    private final Controller controller = new Controller();
    /**
     * Starts disconnected.
     */
    private boolean connected = false;
    /**
     * Null until the game first sends a state.
     */
    private ControlHandler.PlayerState playerState = null;
    private int score = 0;

    public RemoteDevice(String infoString) {
        this.infoString = infoString;
    }

    public boolean isConnected() { return connected; }

    public void setConnected(boolean connected) { this.connected = connected; }

    public String getInfoString() { return infoString; }

    public Controller getController() { return controller; }

    public ControlHandler.PlayerState getPlayerState() { return playerState; }

    public void setPlayerState(ControlHandler.PlayerState playerState) { this.playerState = playerState; }

    public int getScore() { return score; }

    public void setScore(int score) { this.score = score; }
}
