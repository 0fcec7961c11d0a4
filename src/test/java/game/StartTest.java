/*
 * Launches with alien matrices preselected and lets 8 s pass with no input. It checks that the
 * game stays in SELECTION with a tint rectangle and a moon in the background. It also checks the
 * log for the background video starting and a matrix leaving. Finally it checks that a new alien
 * matrix moves down and that a creature in it has moved to within 50 units of its target height.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import game.elements.BackgroundRectangle;
import game.elements.Creature;
import game.elements.EffectMoon;
import game.elements.MultitexElement.Type;
import game.elements.SceneElement;
import game.matrix.CreatureMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void attractModeCyclesMatrices() {
        GameRun.letMediaPlay();
        SeattleSpriteFactory.preselectMatrixType = Type.ALIEN;
        GameRun.launch();
        GameRun.frames(8);

        assertEquals(GameState.State.SELECTION, BaseGame.state().getState());
        boolean tint = false, moon = false;
        for (SceneElement element : BaseGame.scene().backgroundElements) {
            tint |= element instanceof BackgroundRectangle;
            moon |= element instanceof EffectMoon;
        }
        assertTrue(tint && moon);
        String log = ShadowLog.getLogsForTag("Seattle").toString();
        // The log lines are matched as exact substrings, so changing these messages breaks the
        // test.
        assertTrue(log.contains("changeBackgroundVideo() videoTime=0.00 start"));
        assertTrue(log.contains("matrixLogic() leave"));

        CreatureMatrix matrix = GameRun.matrix();
        assertNotNull(matrix);
        assertEquals(Type.ALIEN, SeattleSpriteFactory.getMatrixType());
        assertEquals(Controller.Button.DOWN, matrix.getMatrixDirection());
        Creature creature = GameRun.alive(matrix).get(0);
        assertEquals(Type.ALIEN, creature.getType());
        PointF before = new PointF(creature.getPosition().x, creature.getPosition().y);
        // After one more second, the creature must have moved and be within 50 units of its
        // target's y.
        GameRun.frames(1);
        assertNotEquals(before, creature.getPosition());
        assertTrue(Math.abs(creature.getPosition().y - creature.getTargetPosition().y) < 50);
    }
}
