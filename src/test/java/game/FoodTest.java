/*
 * Runs the whole game under Robolectric with media allowed to play and the matrix type preset,
 * starting a game and letting 2.5 s pass before each test. One test waits for a newly placed bonus
 * and checks where it lands, its life span, its progress indicator and its expiry; the other
 * shoots the local player, feeds bonuses under its creature and checks health, score, fire rate
 * and shot names.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import game.elements.BonusFood;
import game.elements.MultitexElement.Type;
import game.elements.SceneElement;
import game.elements.Shot;
import game.elements.player.SeattlePlayer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodTest {

    @Before
    public void startGame() {
        GameRun.letMediaPlay();
        SeattleSpriteFactory.preselectMatrixType = Type.ALIEN;
        GameRun.launch();
        GameRun.startGame();
        GameRun.frames(2.5);
    }

    @Test
    public void bonusAppearsInStripAndExpires() {
        // Food placed before the matrix came may lie anywhere; the next one lies in the players' strip.
        SeattleGameController game = SeattleGame.game();
        // Snapshots the present food, then steps up to 300 frames of 33 ms, about 10 s, until a
        // bonus outside the snapshot appears.
        Set<BonusFood> before = new HashSet<>(game.foodElements);
        for (int i = 0; i < 300 && before.containsAll(game.foodElements); i++)
            GameRun.frames(0.033);
        BonusFood food = null;
        // Keeps the last new bonus found; if none appeared, food stays null and the scene check
        // fails.
        for (BonusFood placed : game.foodElements)
            food = before.contains(placed) ? food : placed;
        assertTrue(BaseGame.scene().elements.contains(food));
        RectF strip = new RectF(game.getCreatureMatrix().getGravityArea());
        // The strip is the matrix's gravity area stretched 100 upward; only its top and bottom
        // bound the bonus.
        strip.top -= 100;
        assertTrue(food.getPosition().y >= strip.top && food.getPosition().y <= strip.bottom);
        SeattlePlayer player = GameRun.localPlayer();
        assertTrue(Math.hypot(food.getPosition().x - player.getPosition().x, food.getPosition().y - player.getPosition().y) >= 150);
        assertTrue(food.timeToLive > 13.7f);
        food.addBonusVisualizer();
        SceneElement indicator = GameRun.named("progress-visualizer").get(0);
        // Over two renders the indicator keeps the bonus's x and sits half its own height lower in
        // y than the bonus.
        for (int i = 0; i < 2; i++) {
            BaseGame.scene().render();
            assertEquals(food.getPosition().x, indicator.getPosition().x, 0.01);
            assertEquals(food.getPosition().y - indicator.getSize().y / 2, indicator.getPosition().y, 0.01);
        }

        // Running past the remaining life removes the bonus from both the food list and the scene.
        GameRun.frames(food.timeToLive + 0.2);
        assertFalse(game.foodElements.contains(food));
        assertFalse(BaseGame.scene().elements.contains(food));
    }

    /** Puts a bonus under the local player's creature, where it is eaten in the next step. */
    private static void feed(Type type) {
        BonusFood food = SeattleSpriteFactory.createBonusFood(type);
        // Placed at the creature's position, the bonus must be gone from the food list after 0.1 s
        // of frames.
        food.setPosition(GameRun.localPlayer().getCreature().getPosition());
        SeattleGame.game().foodElements.add(food);
        BaseGame.scene().addElement(food);
        GameRun.frames(0.1);
        assertFalse(SeattleGame.game().foodElements.contains(food));
    }

    /** The local player's shots fired while the buttons are held for the given seconds. */
    private static Set<Shot> fire(double seconds, String... buttons) {
        Set<SceneElement> before = new HashSet<>(BaseGame.scene().elements);
        Set<Shot> shots = new HashSet<>();
        for (String button : buttons)
            GameRun.touch(button, true);
        // Paces in real time and collects each shot, parented by a player, that was absent from
        // the scene before the buttons went down.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            GameRun.pace(0.033);
            for (SceneElement element : BaseGame.scene().elements) {
                if (element instanceof Shot && ((Shot) element).getParent() instanceof SeattlePlayer && !before.contains(element))
                    shots.add((Shot) element);
            }
        }
        for (String button : buttons)
            GameRun.touch(button, false);
        GameRun.frames(0.1);
        return shots;
    }

    private static Set<String> names(Set<Shot> shots) {
        Set<String> names = new HashSet<>();
        for (Shot shot : shots)
            names.add(shot.getName());
        return names;
    }

    @Test
    public void eatenBonusesTakeEffect() {
        SeattlePlayer player = GameRun.localPlayer();
        Shot shot = SeattleSpriteFactory.createShot(Shot.Type.LASER_ALIEN_3);
        // An alien laser, given a live creature as parent and placed at the player, hits the
        // player.
        shot.setParent(GameRun.alive(GameRun.matrix()).get(0));
        shot.setPosition(player.getPosition());
        SeattleGame.game().addShot(shot);
        GameRun.frames(0.1);
        assertEquals(4, player.getHealthCoefficient(), 0.001);   // health 50
        feed(Type.BONUS_MEDIKIT);
        assertEquals(2.4, player.getHealthCoefficient(), 0.001); // health 70
        assertEquals(335, GameRun.localInfo().getScore());

        // Two seconds of held fire with BONUS1 must yield at least two more shots than without;
        // the message shows both counts on failure.
        int normal = fire(2, "FUNC1").size();
        feed(Type.BONUS1);
        int fast = fire(2, "FUNC1").size();
        assertTrue(normal + " " + fast, fast >= normal + 2);

        feed(Type.BONUS4);
        feed(Type.BONUS5);
        // After BONUS4 and BONUS5 the two fire buttons give exactly the second laser and plasma
        // shot names.
        assertEquals(Set.of("shot-laser_2", "shot-plasma_2"), names(fire(1, "FUNC1", "FUNC2")));
    }
}
