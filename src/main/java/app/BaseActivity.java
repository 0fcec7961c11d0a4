/*
 * Builds the game screen as two full-size views stacked in a FrameLayout: the scaled scene draws
 * below and the ControlView sits on top. It also keeps the game level in shared preferences.
 * createScreen must run before connectToPlayer or getControlView can return anything useful. It
 * records the activity in a static so that updateScoreView can reach the score line from code that
 * holds no activity reference.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import display.gl.GLTexture;

import game.BaseGame;
import game.ControlView;
import game.GameHelper;
import game.PlayerInfo;

/**
 * The screen: the game view with the scene and the ControlView above it.
 */
public class BaseActivity extends Activity {
    private static final String PREFERENCES = "seattle";
    private static final String KEY_LEVEL = "game-level";

    /**
     * Set by createScreen and null until then, which updateScoreView checks.
     */
    private static BaseActivity current = null;

    protected View gameView = null;
    private ControlView controlView = null;

    /** Draws the scene in game units, scaled to the view and centred. */
    private static class GameView extends View {
        GameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Before layout the view has zero size, and until BaseGame creates the scene there is
            // nothing to draw.
            if (BaseGame.scene() == null || getWidth() == 0 || getHeight() == 0)
                return;
            // Fits the 1000-wide game area inside the view and keeps its aspect. For a 2000x900
            // view the scale is min(2, 1.6) = 1.6, and the 1600x900 picture is shifted 200 to the
            // right.
            float scale = Math.min(getWidth() / 1000f, getHeight() / GameHelper.GAME_HEIGHT);
            canvas.drawColor(0xff000000);
            canvas.save();
            canvas.translate((getWidth() - 1000f * scale) / 2, (getHeight() - GameHelper.GAME_HEIGHT * scale) / 2);
            canvas.scale(scale, scale);
            canvas.clipRect(0, 0, 1000f, GameHelper.GAME_HEIGHT);
            // GLTexture gets this canvas only for the render call and it is cleared right after.
            GLTexture.setCanvas(canvas);
            BaseGame.scene().render();
            GLTexture.setCanvas(null);
            canvas.restore();
        }
    }

    protected void createScreen() {
        current = this;
        FrameLayout layout = new FrameLayout(this);
        gameView = new GameView(this);
        controlView = new ControlView(this);
        layout.addView(gameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(controlView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    public void connectToPlayer(PlayerInfo playerInfo) {
        controlView.setController(playerInfo.getController());
    }

    public ControlView getControlView() {
        return controlView;
    }

    public void saveConfiguration() {
        storeLevel(this, BaseGame.GAME_LEVEL);
    }

    static int loadLevel(Context context) {
        // Returns level 0 when no level was ever stored.
        return context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).getInt(KEY_LEVEL, 0);
    }

    static void storeLevel(Context context, int level) {
        context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putInt(KEY_LEVEL, level).apply();
    }

    protected void loadConfiguration() {
        BaseGame.GAME_LEVEL = loadLevel(this);
    }

    public static void updateScoreView() {
        if (current != null && current.controlView != null)
            current.controlView.updateScore();
    }
}
