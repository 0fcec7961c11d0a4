package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import game.elements.Creature;
import game.elements.SceneElement;
import game.elements.player.SeattlePlayer;
import game.matrix.CreatureMatrix;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for a run of the game under Robolectric: media that play, the launch and the
 * main looper paced in real time.
 */
public class GameRun {
    /**
     * 33 ms per frame, about 30 frames per second.
     */
    static final long FRAME_MS = 33;

    /** Every medium plays: videos (mp4, webm, mkv) for a minute, sounds for 300 ms. */
    public static void letMediaPlay() {
        // Durations in ms. Set before launch so every player created there gets one.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                source(dataSource).matches(".*\\.(mp4|webm|mkv)") ? 60_000 : 300, 0));
    }

    private static String source(DataSource dataSource) {
        try {
            // DataSource keeps its path in a private field. On failure "" is used, which matches
            // no video extension, so the medium gets 300 ms.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(dataSource));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    public static ActivityController<SeattleGame> launch() {
        return Robolectric.buildActivity(SeattleGame.class).setup();
    }

    /** Runs the frame loop for the given seconds of game time, as fast as it goes. */
    public static void frames(double seconds) {
        // Rounds up to whole frames: 0.1 s runs 4 frames (132 ms), 0.033 s runs 1.
        for (long ms = 0; ms < seconds * 1000; ms += FRAME_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
    }

    /** Runs the frame loop for the given seconds, in real time. */
    public static void pace(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper by one frame, then sleeps for the same time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Touches (down) or lets go of the ControlView's view with this tag. */
    public static void touch(String tag, boolean down) {
        View view = BaseGame.activity().getControlView().findViewWithTag(tag);
        long now = SystemClock.uptimeMillis();
        // Down or up at (1, 1), with no move events in between.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0));
    }

    public static void click(String tag) {
        // Sends a click, not touch events.
        BaseGame.activity().getControlView().findViewWithTag(tag).performClick();
    }

    public static CreatureMatrix matrix() {
        for (SceneElement element : BaseGame.scene().elements) {
            if (element instanceof CreatureMatrix)
                return (CreatureMatrix) element;
        }
        // Null while no matrix is on the scene.
        return null;
    }

    /** Runs frames until a matrix is on the scene, 10 s of game time at most. */
    public static CreatureMatrix untilMatrix() {
        // At most 300 frames of 33 ms, about 9.9 s; returns null if no matrix came.
        for (int i = 0; i < 300 && matrix() == null; i++)
            frames(FRAME_MS / 1000.0);
        return matrix();
    }

    public static List<Creature> alive(CreatureMatrix matrix) {
        List<Creature> alive = new ArrayList<>();
        for (Creature creature : matrix.getCreatures()) {
            if (creature.getState() == Creature.State.ALIVE)
                alive.add(creature);
        }
        return alive;
    }

    public static SeattlePlayerInfo localInfo() {
        // The local player's info is the entry at index 1.
        return (SeattlePlayerInfo) BaseGame.state().getPlayers().get(1);
    }

    public static SeattlePlayer localPlayer() {
        return (SeattlePlayer) localInfo().getPlayer();
    }

    /** Starts a game with the local player's Laser button and waits for its first matrix. */
    public static CreatureMatrix startGame() {
        // Pressing and releasing FUNC1 starts the game; the frames below let the start take
        // effect.
        touch("FUNC1", true);
        touch("FUNC1", false);
        frames(0.1);
        return untilMatrix();
    }

    public static List<SceneElement> named(String name) {
        List<SceneElement> found = new ArrayList<>();
        for (SceneElement element : BaseGame.scene().elements) {
            if (element.getName().equals(name))
                found.add(element);
        }
        return found;
    }
}
