package game.elements.player;

import app.BaseActivity;

import game.BaseGame;
import game.Controller;
import game.PlayerInfo;
import game.RemoteDevice;
import game.SeattlePlayerInfo;
import game.ServerPlayerInfo;
import game.elements.DamageElement;
import game.elements.Sprite;

/**
 * A player's sprite in the game, steered by its PlayerInfo's controller.
 */
public class Player extends Sprite {
    private final PlayerInfo playerInfo;
    private final RemoteDevice remoteDevice;

    public boolean playerAlive = true;
    public int playerColor = 0;

    public Player(PlayerInfo playerInfo, RemoteDevice remoteDevice) {
        this.playerInfo = playerInfo;
        this.remoteDevice = remoteDevice;
        setName("player");
    }

    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    @Override
    public void gameStep(double delta) {
        super.gameStep(delta);
        Controller controller = playerInfo.getController();
        // Reacts only when the controller reports a change.
        if (controller != null && controller.isChanged())
            controllerChanged();
    }

    public void initGraphic() {
        setzOrder(4);
        visible = true;
    }

    public void damage(DamageElement damageElement) {
    }

    /** One life less: the player comes back while lives remain, else it dies. */
    public void lostLife() {
        // Only for players whose info is a SeattlePlayerInfo; with any other info the cast throws.
        SeattlePlayerInfo info = (SeattlePlayerInfo) playerInfo;
        info.setLives(info.getLives() - 1);
        BaseActivity.updateScoreView();
        // Lives are lowered before the test, so losing the last life leads to die.
        if (info.getLives() > 0)
            reincarnate();
        else
            die();
    }

    public void die() {
        playerAlive = false;
    }

    /** The game is over when no listed player is alive and the last one's leave fade has ended. */
    @Override
    public void onRemove() {
        for (ServerPlayerInfo info : BaseGame.state().getPlayerList()) {
            Player player = info.getPlayer();
            // Any listed player still alive, or not yet DONE, keeps the game going; null players
            // are skipped.
            if (player != null && (player.playerAlive || player.getElementState() != State.DONE))
                return;
        }
        // This player is already DONE here; with an empty list the first removal ends the game.
        BaseGame.state().gameOver();
    }

    public void sendScore() {
        // The score goes to the remote device only when there is one; the score view updates
        // either way.
        if (remoteDevice != null)
            remoteDevice.setScore(((SeattlePlayerInfo) playerInfo).getScore());
        BaseActivity.updateScoreView();
    }

    /** The direction the controller steers in; no use for it here. */
    public void setControllerDirection(float direction) {
    }

    public void stopActions() {
    }

    public void reincarnate() {
    }

    public void controllerChanged() {
    }
}
