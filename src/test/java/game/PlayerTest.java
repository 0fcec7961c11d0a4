/*
 * Tests of the local player against alien matrices. They are driven by touches on control tags
 * ("FUNC1", "FUNC2" and the arrows) and by stepping frames through GameRun. State is then read
 * back from BaseGame's scene and state, from SeattleGame's controller and from the score bar in
 * the control view. Each test starts from a fresh launch, and most first call GameRun.startGame.
 * The hold helper gives the arrow tests their press, wait and release pattern.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import game.elements.BackgroundVideoElement;
import game.elements.Creature;
import game.elements.EffectBubble;
import game.elements.MultitexElement.Type;
import game.elements.SceneElement;
import game.elements.Shot;
import game.elements.player.SeattlePlayer;
import game.matrix.CreatureMatrix;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A game of the local player against alien matrices, which always come down. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private ActivityController<SeattleGame> activity;

    @Before
    public void launch() {
        GameRun.letMediaPlay();
        SeattleSpriteFactory.preselectMatrixType = Type.ALIEN;
        activity = GameRun.launch();
    }

    /**
     * Presses the tagged control for the given seconds of game time and releases it. A further 0.1
     * s then runs so the release takes effect before the caller measures.
     */
    private static void hold(String tag, double seconds) {
        GameRun.touch(tag, true);
        GameRun.frames(seconds);
        GameRun.touch(tag, false);
        GameRun.frames(0.1);
    }

    @Test
    public void laserButtonStartsGameWithPlacedPlayer() {
        // From the start screen, pressing FUNC1 starts a run at once: RUNNING, 3 lives, score 0,
        // and the bar reads "P1 0 (3)" (player, score, lives in brackets).
        GameRun.touch("FUNC1", true);
        assertEquals(GameState.State.RUNNING, BaseGame.state().getState());
        assertEquals(3, GameRun.localInfo().getLives());
        assertEquals(0, GameRun.localInfo().getScore());
        assertEquals("P1 0 (3)", scoreLine());
        GameRun.touch("FUNC1", false);
        GameRun.frames(0.1);

        SeattlePlayer player = GameRun.localPlayer();
        assertEquals("seattle-player", player.getName());
        assertTrue(BaseGame.scene().elements.contains(player));
        assertTrue(EnumSet.of(Type.MOUCHA, Type.KOMAR, Type.U_BOAT).contains(player.getCreature().getType()));
        // The player starts within 40 units of the bottom edge.
        assertTrue(player.getPosition().y > GameHelper.GAME_HEIGHT - 40);
        // Before a matrix arrives, exactly one arrow is on screen; once the matrix is in, three
        // arrows point down.
        assertEquals(1, GameRun.named("arrow").size());

        GameRun.untilMatrix();
        int matrixArrows = 0;
        for (SceneElement arrow : GameRun.named("arrow"))
            matrixArrows += arrow.getRotation() == -Controller.Button.DOWN.getAngle() ? 1 : 0;
        assertEquals(3, matrixArrows);
    }

    @Test
    public void matricesGrowHarder() {
        GameRun.startGame();
        SeattleGameController game = SeattleGame.game();
        // A fresh game runs at speed zoom 1.8. After two matrices are killed and replaced, the
        // third runs at 2.2 with accuracy 1.3 and up to 4 shooters. Its creature count divided by
        // 5 is 3, which means 15 to 19 creatures.
        assertEquals(1.8f, game.getSpeedZoom(), 0.001);
        for (int i = 0; i < 2; i++) {
            BaseGame.state().killMatrix();
            GameRun.frames(0.1);
            GameRun.untilMatrix();
        }
        assertEquals(2.2f, game.getSpeedZoom(), 0.001);
        assertEquals(1.3f, game.shootingAccuracy, 0.001);
        assertEquals(4, game.maxShootingCreatures);
        assertEquals(3, game.getCreatureMatrix().getCreatures().length / 5);
    }

    @Test
    public void arrowsMoveCreatureAndGravityPullsBack() {
        GameRun.startGame();
        SeattlePlayer player = GameRun.localPlayer();
        // After 2.5 s the player is standing still, as the creature-shot test asserts after the
        // same wait.
        GameRun.frames(2.5);
        float x = player.getPosition().x;
        hold("RIGHT", 0.5);
        // Half a second of RIGHT must move the player more than 80 units. Half a second later, the
        // player's creature must be within 20 units of the player in x.
        assertTrue(player.getPosition().x > x + 80);
        GameRun.frames(0.5);
        assertEquals(player.getPosition().x, player.getCreature().getPosition().x, 20);

        // strip is the top of the matrix's gravity area. Smaller y is higher, so 0.7 s of UP must
        // lift the player more than 50 units above it. Within 3 s gravity must bring the player
        // back to no more than one unit above that top.
        float strip = SeattleGame.game().getCreatureMatrix().getGravityArea().top;
        hold("UP", 0.7);
        assertTrue(player.getPosition().y < strip - 50);
        GameRun.frames(3);
        assertTrue(player.getPosition().y >= strip - 1);

        // Five seconds of LEFT reaches the left edge, and x stays between 0 and 20 without going
        // below 0.
        hold("LEFT", 5);
        assertTrue(player.getPosition().x >= 0 && player.getPosition().x < 20);
    }

    @Test
    public void firingKillsCreaturesAndScores() {
        GameRun.startGame();
        // Both fire buttons stay held. The loop paces in 0.1 s steps at most 100 times (10 s) and
        // stops as soon as the score leaves 0. Every shot from the player must fly straight up, at
        // -90 degrees.
        GameRun.frames(3);
        GameRun.touch("FUNC1", true);
        GameRun.touch("FUNC2", true);
        Set<String> shots = new HashSet<>();
        for (int i = 0; i < 100 && GameRun.localInfo().getScore() == 0; i++) {
            GameRun.pace(0.1);
            for (SceneElement element : BaseGame.scene().elements) {
                if (element instanceof Shot && ((Shot) element).getParent() instanceof SeattlePlayer) {
                    shots.add(element.getName());
                    assertEquals(-90, ((Shot) element).getDirection(), 0.01);
                }
            }
        }
        // Both the laser and the plasma shot names must have been seen while firing.
        assertTrue(shots.contains("shot-laser_1") && shots.contains("shot-plasma_1"));
        int score = GameRun.localInfo().getScore();
        assertTrue(score > 0);
        // A kill must leave at least one creature that is KILLED and still rotating, and at least
        // one EffectBubble in the scene.
        boolean spinning = false;
        for (Creature creature : SeattleGame.game().getCreatureMatrix().getCreatures())
            spinning |= creature.getState() == Creature.State.KILLED && creature.isRotating();
        assertTrue(spinning);
        boolean bubble = false;
        for (SceneElement element : BaseGame.scene().elements)
            bubble |= element instanceof EffectBubble;
        assertTrue(bubble);
        assertTrue(scoreLine().startsWith("P1 " + score));
    }

    @Test
    public void creatureShotsComeCloseToStandingPlayer() {
        CreatureMatrix matrix = GameRun.startGame();
        GameRun.frames(2.5);
        SeattlePlayer player = GameRun.localPlayer();
        assertFalse(player.isMoving());
        Creature creature = GameRun.alive(matrix).get(0);
        // line is the angle in degrees from the first live creature to the player. It uses the
        // same convention as fire, where -90 is up and 90 is down.
        double line = Math.toDegrees(Math.atan2(player.getPosition().y - creature.getPosition().y,
                player.getPosition().x - creature.getPosition().x));
        int close = 0;
        // fire is asked for 90, but each shot's direction is compared with line. IEEEremainder
        // folds the difference into -180..180, so 359 against -1 gives 0. Over 200 shots, at least
        // one must be within 3 degrees; aiming need not happen each time.
        for (int i = 0; i < 200; i++) {
            Shot shot = creature.fire(90, Shot.Type.LASER_ALIEN_1);
            SeattleGame.game().addShot(shot);
            close += Math.abs(Math.IEEEremainder(shot.getDirection() - line, 360)) < 3 ? 1 : 0;
        }
        assertTrue(close > 0);
    }

    private static String scoreLine() {
        // The score bar is the control view's first child, and its text is that bar's first child.
        ViewGroup bar = (ViewGroup) BaseGame.activity().getControlView().getChildAt(0);
        return ((TextView) bar.getChildAt(0)).getText().toString();
    }

    /** A creature's shot of full power reaches the local player. */
    private static void hitPlayer(CreatureMatrix matrix) {
        // The shot is placed on the player and parented to a live creature, so it counts as that
        // creature's shot and lands within the next 0.1 s without travelling.
        Shot shot = SeattleSpriteFactory.createShot(Shot.Type.RADIOAKTIV_1);
        shot.setParent(GameRun.alive(matrix).get(0));
        shot.setPosition(GameRun.localPlayer().getPosition());
        SeattleGame.game().addShot(shot);
        GameRun.frames(0.1);
    }

    @Test
    public void hitsTakeLivesUntilGameOver() {
        CreatureMatrix matrix = GameRun.startGame();
        GameRun.frames(2.5);
        SeattlePlayer player = GameRun.localPlayer();
        // The first two hits each take a life (3 → 2 → 1). After each, the player stops playing
        // and falls within 1 s, and within 3 more seconds is playing and alive again, with health
        // coefficient 0.
        for (int lives = 2; lives >= 1; lives--) {
            hitPlayer(matrix);
            assertEquals(lives, GameRun.localInfo().getLives());
            assertFalse(GameRun.localInfo().isPlaying());
            float y = player.getPosition().y;
            GameRun.frames(1);
            assertTrue(player.getPosition().y > y);
            GameRun.frames(3);
            assertTrue(GameRun.localInfo().isPlaying() && player.playerAlive);
            assertEquals(0, player.getHealthCoefficient(), 0.001);
        }
        // The third hit takes the last life. The state stays RUNNING at first and becomes
        // GAME_OVER only after 5.1 s, when the player is gone from the scene but a matrix remains.
        hitPlayer(matrix);
        assertEquals(0, GameRun.localInfo().getLives());
        assertFalse(player.playerAlive);
        assertEquals(GameState.State.RUNNING, BaseGame.state().getState());
        GameRun.frames(5.1);
        assertEquals(GameState.State.GAME_OVER, BaseGame.state().getState());
        assertFalse(BaseGame.scene().elements.contains(player));
        assertNotNull(GameRun.matrix());

        // FUNC1 after game over starts a new run with 3 lives and score 0.
        GameRun.touch("FUNC1", true);
        assertEquals(GameState.State.RUNNING, BaseGame.state().getState());
        assertEquals(3, GameRun.localInfo().getLives());
        assertEquals("P1 0 (3)", scoreLine());
    }

    @Test
    public void pausedActivityPausesGame() {
        GameRun.startGame();
        GameRun.frames(1);
        // Picks the background element whose name contains "Underwater". If there is none, the
        // later isPlaying call throws; if it is not a BackgroundVideoElement, the cast fails.
        BackgroundVideoElement underwater = null;
        for (SceneElement element : BaseGame.scene().backgroundElements) {
            if (element.getName().contains("Underwater"))
                underwater = (BackgroundVideoElement) element;
        }
        assertTrue(underwater.isPlaying());

        // Pausing the activity pauses the game state and the video, and a creature's y must stay
        // exactly the same through 1 s of frames. Resuming restores RUNNING, the video and
        // movement.
        activity.pause();
        assertEquals(GameState.State.PAUSED, BaseGame.state().getState());
        assertFalse(underwater.isPlaying());
        Creature creature = GameRun.alive(GameRun.matrix()).get(0);
        float y = creature.getPosition().y;
        GameRun.frames(1);
        assertEquals(y, creature.getPosition().y, 0);

        activity.resume();
        assertEquals(GameState.State.RUNNING, BaseGame.state().getState());
        assertTrue(underwater.isPlaying());
        GameRun.frames(1);
        assertTrue(creature.getPosition().y != y);
    }
}
