/*
 * Runs the game with no input for the number of seconds in the "seconds" system property (30 if
 * unset), on a landscape 800x450 dp screen with native graphics, printing the log to standard
 * output. It then draws the window's decor view into an ARGB bitmap and writes it as a PNG to
 * target/seattle.png. It asserts nothing.
 */
package game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game: mvn test -Dtest=PlayGame -Dseconds=30. It prints the game's log and saves the
 * screen to target/seattle.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class PlayGame {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        GameRun.letMediaPlay();
        SeattleGame game = GameRun.launch().get();
        // A property value that is not a number makes parseDouble throw NumberFormatException and
        // the run fail.
        GameRun.pace(Double.parseDouble(System.getProperty("seconds", "30")));

        View screen = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/seattle.png")) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
