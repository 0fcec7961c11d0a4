/*
 * Robolectric tests of the menu entries, each clicked by its tag through GameRun.click:
 * "matrix-fish" swaps the creature matrix, "game-level" cycles the level, and "game-settings"
 * starts SettingsActivity, whose radio buttons set that level. Every test starts from a fresh
 * launch with alien matrices preselected. The tests read static state (BaseGame.GAME_LEVEL,
 * SeattleSpriteFactory's matrix type), so within a test each click must come before the assertions
 * that depend on it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import app.SettingsActivity;

import game.elements.Creature;
import game.elements.MultitexElement.Type;
import game.elements.Shot;
import game.matrix.CreatureMatrix;

import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ActivityController<SeattleGame> activity;

    @Before
    public void launch() {
        GameRun.letMediaPlay();
        // The preset must be made before launch so the first matrix is always alien, and the fish
        // test can then see that matrix being replaced.
        SeattleSpriteFactory.preselectMatrixType = Type.ALIEN;
        activity = GameRun.launch();
    }

    @Test
    public void matrixEntryReplacesMatrixWithChosenKind() {
        // Holding the first matrix lets the test check by identity that it leaves the scene and
        // that a different object takes its place.
        CreatureMatrix alien = GameRun.untilMatrix();
        GameRun.click("matrix-fish");
        // Right after the click, the entry's tag sits in the UI helper's mSelectedDeviceAddr; it
        // must read "" again once the fish matrix has arrived.
        assertEquals("matrix-fish", BaseGame.activity().getControlView().getUiHelper().mSelectedDeviceAddr);
        assertFalse(BaseGame.scene().elements.contains(alien));
        assertEquals(Type.FISH, SeattleSpriteFactory.getMatrixType());

        CreatureMatrix fish = GameRun.untilMatrix();
        assertNotSame(alien, fish);
        // A fish matrix may mix two creature types, so each creature is checked against the set
        // instead of against one type.
        for (Creature creature : fish.getCreatures())
            assertTrue(EnumSet.of(Type.FISH, Type.FISH_BLUE_YELLOW).contains(creature.getType()));
        assertEquals("", BaseGame.activity().getControlView().getUiHelper().mSelectedDeviceAddr);
    }

    @Test
    public void levelEntryCyclesLevelThatMatricesAndShotsFollow() {
        GameRun.startGame();
        GameRun.click("game-level");
        // One click from a fresh launch gives level 1, and two more clicks give 0, so the entry
        // cycles through three levels (1 → 2 → 0).
        assertEquals(1, BaseGame.GAME_LEVEL);
        // At level 1, a laser shot fired straight up (-90) does 7.7 damage.
        assertEquals(7.7f, GameRun.localPlayer().fire(-90, Shot.Type.LASER_1).getDamage(), 0.001);
        // Killing the matrix and stepping 0.1 s lets a new matrix be built; its shooting accuracy
        // of 1.23 is the value that follows level 1.
        BaseGame.state().killMatrix();
        GameRun.frames(0.1);
        GameRun.untilMatrix();
        assertEquals(1.23f, SeattleGame.game().shootingAccuracy, 0.001);

        GameRun.click("game-level");
        GameRun.click("game-level");
        assertEquals(0, BaseGame.GAME_LEVEL);
    }

    @Test
    public void settingsEntryOpensSettingsThatSetAndKeepTheLevel() {
        // After one click the level is 1, so settings must open with radio button id 2 checked;
        // the button ids run one above the level.
        GameRun.click("game-level");
        GameRun.click("game-settings");
        // Under Robolectric the start request is only recorded, so the test takes the intent and
        // builds SettingsActivity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The game activity is paused while settings is in front and resumed afterwards, so the
        // level chosen there is in effect on resume.
        activity.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        assertTrue(((RadioButton) settings.get().findViewById(2)).isChecked());
        ((RadioButton) settings.get().findViewById(3)).performClick();
        settings.pause().stop().destroy();
        activity.resume();
        assertEquals(2, BaseGame.GAME_LEVEL);
        GameRun.startGame();
        // At level 2 a started game runs at speed zoom 2.6.
        assertEquals(2.6f, SeattleGame.game().getSpeedZoom(), 0.001);

        // The configuration is saved and the game launched again; level 2 must still hold, so the
        // level is kept across launches.
        BaseGame.activity().saveConfiguration();
        GameRun.launch();
        assertEquals(2, BaseGame.GAME_LEVEL);
    }
}
