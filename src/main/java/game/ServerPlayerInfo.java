/*
 * Adds the game-side state of a player: its Player figure (null until set), whether it takes part
 * (false at first), and the last player state given by informPlayers. A player without a remote
 * device counts as local.
 */
package game;

import game.elements.player.Player;

import network.ControlHandler;

public class ServerPlayerInfo extends PlayerInfo {
    private Player player = null;
    private boolean playing = false;
    private ControlHandler.PlayerState state = null;

    public ServerPlayerInfo(int number, RemoteDevice remote) {
        super(number, remote);
    }

    public boolean isLocal() { return getRemote() == null; }

    public Player getPlayer() { return player; }

    public void setPlayer(Player player) { this.player = player; }

    public boolean isPlaying() { return playing; }

    public void setPlaying(boolean playing) { this.playing = playing; }

    public void setState(ControlHandler.PlayerState state) { this.state = state; }
}
