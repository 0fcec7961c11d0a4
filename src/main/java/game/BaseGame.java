/*
 * Creates the game's shared parts in onCreate and publishes them through static getters. A frame
 * loop on the main thread steps the controller and redraws the view about every 33 ms. The statics
 * are set before createScreen and before the controller is created, because both read them through
 * the getters. The lifecycle callbacks pause and resume the game state and reload or release the
 * textures.
 */
package game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.BaseActivity;

import media.MediaManager;

/**
 * The running game's parts and its frame loop.
 */
public abstract class BaseGame extends BaseActivity {
    private static final long FRAME_MS = 33;
    private static final double MAX_DELTA = 0.1;

    public static int GAME_LEVEL = 0;
    public static boolean SHOW_TARGET_VIS = false;

    private static BaseGame activity = null;
    private static GameState state = null;
    private static GameScene scene = null;
    private static GameController game = null;
    private static GameHelper helper = null;
    private static MediaManager mediaManager = null;

    private final Handler frameHandler = new Handler(Looper.getMainLooper());
    private long lastFrame = 0;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Seconds since the last frame, capped so a long stall moves the game at most 0.1 s; a
            // 500 ms gap gives 0.1.
            double delta = Math.min((now - lastFrame) / 1000.0, MAX_DELTA);
            lastFrame = now;
            game.gameStep(delta);
            gameView.invalidate();
            // Reposts itself, so the loop lasts until onDestroy removes it.
            frameHandler.postDelayed(this, FRAME_MS);
        }
    };

    public static GameState state() { return state; }
    public static GameScene scene() { return scene; }
    public static GameController game() { return game; }
    public static BaseGame activity() { return activity; }
    public static GameHelper helper() { return helper; }
    public static MediaManager mediaManager() { return mediaManager; }

    abstract GameController createGameController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfiguration();

        activity = this;
        state = new GameState();
        scene = new GameScene();
        helper = new GameHelper();
        mediaManager = new MediaManager(this);
        createScreen();

        game = createGameController();
        game.init();
        game.addSceneObjects();
        game.reset();

        // The local player is number 1 and has no remote device, so it gets its own Controller,
        // which is wired to the on-screen buttons.
        SeattlePlayerInfo localPlayer = new SeattlePlayerInfo(1, null);
        state.getPlayers().put(1, localPlayer);
        connectToPlayer(localPlayer);

        // Seeding lastFrame makes the first delta about one frame long.
        lastFrame = SystemClock.uptimeMillis();
        frameHandler.postDelayed(frame, FRAME_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (state.isGameActive())
            state.pauseGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        state.resumeGame();
        game.resetTextures();
    }

    @Override
    protected void onDestroy() {
        // The loop stops before the textures are released, so no frame draws with them.
        frameHandler.removeCallbacks(frame);
        game.deinitTextures();
        super.onDestroy();
    }
}
