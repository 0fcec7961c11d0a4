/*
 * Holds hooks that BaseGame and GameState call, most of them empty here. It keeps the scene's
 * lists in step: rendering elements are prepared before they join the scene and torn down after
 * they leave it. Each gameStep advances the scene, then puts a new moon into the background
 * whenever none is there.
 */
package game;

import android.graphics.RectF;

import game.elements.EffectMoon;
import game.elements.SceneElement;

import network.ControlHandler;

/**
 * Base of the game's controller: the scene's element lifecycle, the moon and the hooks that the
 * game state calls.
 */
public abstract class GameController {
    protected SpriteFactory spriteFactory;
    /**
     * The same 1000 x GAME_HEIGHT area that the game view scales to the screen.
     */
    private final RectF gameArea = new RectF(0, 0, 1000, GameHelper.GAME_HEIGHT);

    public RectF getGameArea() {
        return gameArea;
    }

    public void addRenderingElement(SceneElement element) {
        element.initRendering();
        BaseGame.scene().addElement(element);
    }

    public void removeRenderingElement(SceneElement element) {
        BaseGame.scene().removeElement(element);
        element.deinitRendering();
    }

    public void addBackgroundElement(SceneElement element) {
        // Adding an element that is already in the background does nothing.
        if (!BaseGame.scene().backgroundElements.contains(element))
            BaseGame.scene().backgroundElements.add(element);
    }

    public void gameStep(double delta) {
        BaseGame.scene().gameStep(delta);
        boolean moon = false;
        // Runs after the scene step has dropped finished elements, so a moon that reached DONE is
        // replaced on the same step.
        for (SceneElement element : BaseGame.scene().backgroundElements)
            moon |= element instanceof EffectMoon;
        if (!moon)
            createMoonEffect();
    }

    public void createMoonEffect() {
        addBackgroundElement(new EffectMoon());
    }

    public void init() {
    }

    public void reset() {
        // Only the foreground elements are cleared; the background and its moon stay.
        BaseGame.scene().elements.clear();
    }

    public void initPlayers() {
    }

    void addSceneObjects() {
    }

    void resetTextures() {
        BaseGame.helper().resetTextures();
    }

    public void deinitTextures() {
        BaseGame.helper().deinitTextures();
    }

    public void processMenuFunction(String id) {
    }

    public void informPlayers(ControlHandler.PlayerState playerState) {
        for (ServerPlayerInfo playerInfo : BaseGame.state().getPlayerList()) {
            playerInfo.setState(playerState);
            // Players with a remote device also record the state there.
            if (playerInfo.getRemote() != null)
                playerInfo.getRemote().setPlayerState(playerState);
        }
    }

    void pauseVideos() {
    }

    void resumeVideos() {
    }

    void gameOver() {
    }
}
