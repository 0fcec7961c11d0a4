package game;

/**
 * A registered player: its number, its remote device (null for the local player), its colour
 * index and the controller that steers it.
 */
public class PlayerInfo {
    private final int number;
    private final RemoteDevice remote;
    private final int playerColor;
    private final Controller controller;

    public PlayerInfo(int number, RemoteDevice remote) {
        this.number = number;
        this.remote = remote;
        // Numbers start at 1: player 1 takes colour 0, and player 9 takes colour 0 again.
        this.playerColor = (number - 1) % GameHelper.PLAYER_COLORS.length;
        // A remote player shares its device's controller; the local player gets its own, fed by
        // ControlView.
        this.controller = remote != null ? remote.getController() : new Controller();
    }

    public int getNumber() { return number; }

    public RemoteDevice getRemote() { return remote; }

    public int getPlayerColor() { return playerColor; }

    public Controller getController() { return controller; }
}
