package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for a run of the game under Robolectric: media that play, the launch and the
 * main looper paced in real time.
 */
public class GameRun {
    static final long FRAME_MS = 33;

    /** Every medium plays: videos (mp4, webm, mkv) for a minute, sounds for 300 ms. */
    public static void letMediaPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                source(dataSource).matches(".*\\.(mp4|webm|mkv)") ? 60_000 : 300, 0));
    }

    private static String source(DataSource dataSource) {
        try {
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
        for (long ms = 0; ms < seconds * 1000; ms += FRAME_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
    }

    /** Runs the frame loop for the given seconds, in real time. */
    public static void pace(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
