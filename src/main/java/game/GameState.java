/*
 * Holds the game's phase and its players and moves between phases. The game starts in SELECTION,
 * goes to RUNNING after startGame, to PAUSED and back through pauseGame and resumeGame, and to
 * GAME_OVER through gameOver, from which startGame can begin again. Players live in two
 * collections, a SparseArray keyed by player number and a list of server-side infos, which are
 * filled separately. Each transition calls back into the game controller.
 */
package game;

import android.graphics.PointF;
import android.util.SparseArray;

import app.BaseActivity;

import game.elements.player.Player;
import game.geometry.Calculate;

import java.util.ArrayList;
import java.util.List;

import network.ControlHandler;

public class GameState {
    public enum State { SELECTION, RUNNING, PAUSED, GAME_OVER }

    private State state = State.SELECTION;
    private final SparseArray<PlayerInfo> players = new SparseArray<>();
    private final List<ServerPlayerInfo> playerList = new ArrayList<>();

    public State getState() { return state; }

    public boolean isGameSelection() { return state == State.SELECTION; }

    /**
     * A paused game still counts as running, so startGame ignores it.
     */
    public boolean isGameRunning() { return state == State.RUNNING || state == State.PAUSED; }

    public boolean isGamePaused() { return state == State.PAUSED; }

    public boolean isGameActive() { return state == State.RUNNING; }

    public boolean isGameOver() { return state == State.GAME_OVER; }

    public SparseArray<PlayerInfo> getPlayers() { return players; }

    public List<ServerPlayerInfo> getPlayerList() { return playerList; }

    public void addPlayerToList(ServerPlayerInfo playerInfo) {
        playerList.add(playerInfo);
    }

    public void startGame() {
        if (isGameRunning())
            return;
        // Resets only the players in the numbered map, each of which must be a SeattlePlayerInfo.
        for (int i = 0; i < players.size(); i++) {
            SeattlePlayerInfo playerInfo = (SeattlePlayerInfo) players.valueAt(i);
            playerInfo.setLives(3);
            playerInfo.setScore(0);
        }
        // The state changes before reset and initPlayers run, so they already see RUNNING.
        state = State.RUNNING;
        BaseGame.game().reset();
        BaseGame.game().initPlayers();
        BaseActivity.updateScoreView();
    }

    public void pauseGame() {
        if (state != State.RUNNING)
            return;
        state = State.PAUSED;
        BaseGame.game().pauseVideos();
    }

    public void resumeGame() {
        if (state != State.PAUSED)
            return;
        state = State.RUNNING;
        BaseGame.game().resumeVideos();
    }

    public void gameOver() {
        state = State.GAME_OVER;
        BaseGame.game().informPlayers(ControlHandler.PlayerState.GAME_OVER);
        BaseGame.game().gameOver();
    }

    public void killMatrix() {
        SeattleGame.game().removeCreatureMatrix();
    }

    public Player getNearestPlayer(PointF position) {
        Player nearest = null;
        float minDistance = Float.MAX_VALUE;
        for (ServerPlayerInfo playerInfo : playerList) {
            Player player = playerInfo.getPlayer();
            // Players without a figure, dead players and players not playing are skipped; with
            // none left the result is null.
            if (player == null || !player.playerAlive || !playerInfo.isPlaying())
                continue;
            float distance = Calculate.distance(player.getPosition(), position);
            // The comparison is strict, so on a tie the earlier listed player is kept.
            if (distance < minDistance) {
                minDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }
}
