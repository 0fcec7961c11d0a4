/*
 * Runs the game under Robolectric and checks its media: hit and held-laser sounds, the transition
 * video giving way to the background video when the matrix arrives, replacement of a video that
 * fails to open, and the test controller's playlist controls. Private fields are read by
 * reflection through field, which looks only at the object's own class, not its superclasses.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import game.elements.Creature;
import game.elements.Element;
import game.elements.MultitexElement.Type;
import game.elements.SceneElement;
import game.elements.Shot;
import game.elements.VideoElement;
import game.elements.VideoPlaylist;
import game.elements.player.SeattlePlayer;

import java.lang.reflect.Field;

import media.MediaManager.Media;
import media.MediaManagerSoundBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void launch() {
        SeattleSpriteFactory.preselectMatrixType = Type.ALIEN;
        GameRun.launch();
    }

    @Test
    public void hitAndHeldLaserPlayTheirSounds() throws Exception {
        GameRun.letMediaPlay();
        launch();
        GameRun.startGame();
        GameRun.frames(2.5);
        SeattlePlayer player = GameRun.localPlayer();
        Creature creature = GameRun.alive(GameRun.matrix()).get(0);
        float health = creature.getHealth();
        Shot shot = SeattleSpriteFactory.createShot(Shot.Type.LASER_1);
        shot.setParent(player);
        shot.setPosition(creature.getPosition());
        SeattleGame.game().addShot(shot);
        GameRun.frames(0.033);
        // A LASER_1 shot placed on a live creature costs it 10 health within one frame and starts
        // one of the hit sounds.
        assertEquals(health - 10, creature.getHealth(), 0.001);
        assertTrue(BaseGame.mediaManager().isPlaying(Media.FX_SEATTLE_HIT1) || BaseGame.mediaManager().isPlaying(Media.FX_SEATTLE_HIT3));

        // The held laser's burst plays from the player's own bank, checked after a second of
        // real-time pacing, and stops within 0.1 s of release.
        MediaManagerSoundBank bank = (MediaManagerSoundBank) field(player, "soundBank");
        GameRun.touch("FUNC1", true);
        GameRun.pace(1);
        assertTrue(bank.isPlaying(Media.FX_LASER_BURST1));
        GameRun.touch("FUNC1", false);
        GameRun.frames(0.1);
        assertFalse(bank.isPlaying(Media.FX_LASER_BURST1));
    }

    @Test
    public void transitionVideoGivesWayToMatrix() {
        GameRun.letMediaPlay();
        launch();
        GameRun.frames(0.5);
        // The newest background element is the transition video, playing half a second after
        // launch.
        VideoElement transition = (VideoElement) BaseGame.scene().backgroundElements.get(BaseGame.scene().backgroundElements.size() - 1);
        assertTrue(transition.getName().endsWith("Bubliny2.webm"));
        assertTrue(transition.isPlaying());

        GameRun.untilMatrix();
        // Once the matrix arrives the transition is leaving while the underwater video plays; 8.1
        // s later it is gone from the background and stopped.
        assertEquals(Element.State.LEAVE, transition.getElementState());
        boolean underwater = false;
        for (SceneElement element : BaseGame.scene().backgroundElements)
            underwater |= element.getName().endsWith("Neon Underwater.mp4") && ((VideoElement) element).isPlaying();
        assertTrue(underwater);
        GameRun.frames(8.1);
        assertFalse(BaseGame.scene().backgroundElements.contains(transition));
        assertFalse(transition.isPlaying());
    }

    @Test
    public void videoThatCannotOpenIsReplaced() throws Exception {
        // Launched without letMediaPlay, the waves video is in error right after launch; within
        // 1.2 s the game holds another element there and has logged the removal.
        launch();
        VideoElement waves = (VideoElement) field(SeattleGame.game(), "videoWaves");
        assertTrue(waves.isError());
        GameRun.frames(1.2);
        assertNotSame(waves, field(SeattleGame.game(), "videoWaves"));
        assertTrue(ShadowLog.getLogsForTag("Seattle").toString().contains("removeVideo(data/Breaking Waves"));
    }

    @Test
    public void testControllerPlaysPlaylist() throws Exception {
        // Every medium gets a length of 30 s, so the playlist's first video ends within the 30 s
        // run below.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        launch();
        GameRun.startGame();
        SeattleTestController testController = new SeattleTestController();
        testController.createTestElements();
        for (String name : new String[]{"supermuf", "helicopter", "ship"})
            assertEquals(1, GameRun.named(name).size());
        boolean dollar = false;
        // At least one of the test elements is drawn with the dollar texture.
        for (SceneElement element : BaseGame.scene().elements)
            dollar |= element.getGlElement() == BaseGame.helper().tex_dolar;
        assertTrue(dollar);
        VideoPlaylist playlist = (VideoPlaylist) GameRun.named("video-playlist").get(0);

        testController.testVideoStart();
        assertTrue(playlist.isPlaying());
        // Starting the playlist lowers the music volume to 0.1, and pausing it restores 1.
        assertEquals(0.1f, BaseGame.mediaManager().getMusicVolume(), 0);
        GameRun.frames(1);
        int position = playlist.getMediaPlayer().getCurrentPosition();
        // Fast-forward moves the position 10 s ahead and rewind moves it back, each within 100 ms.
        testController.testVideoFF();
        GameRun.frames(0.033);
        assertEquals(position + 10_000, playlist.getMediaPlayer().getCurrentPosition(), 100);
        testController.testVideoRW();
        GameRun.frames(0.033);
        assertEquals(position, playlist.getMediaPlayer().getCurrentPosition(), 100);
        testController.testVideoPause();
        assertFalse(playlist.isPlaying());
        assertEquals(1f, BaseGame.mediaManager().getMusicVolume(), 0);

        testController.testVideoStart();
        String first = playlist.getMediaPlayer().getFilePath();
        // After 30 s of frames the playlist has moved from its first file to the next and still
        // plays.
        GameRun.frames(30);
        assertTrue(playlist.getMediaPlayer().getFilePath().endsWith("Iceland, Eyjafjallajökull - May 1st and 2nd, 2010.mp4"));
        assertTrue(first.endsWith("Angkor Wat Cambodia from the sky 2018.mp4"));
        assertTrue(playlist.isPlaying());

        // Pausing, ending and resuming the game leaves the playlist stopped.
        testController.pauseGame();
        testController.gameOver();
        testController.resumeGame();
        assertFalse(playlist.isPlaying());
    }
}
