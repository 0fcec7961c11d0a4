/*
 * Lays the on-screen controls over the game: a top row with the score text and the menu buttons, a
 * cross of arrow buttons at bottom left and two fire buttons at bottom right. Menu clicks go to
 * the game controller's processMenuFunction. The arrow and fire buttons press and release buttons
 * on whatever Controller setController last attached. updateScore rebuilds the score text from the
 * game state's player list.
 */
package game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The local player's controls, the score line and the menu.
 */
public class ControlView extends FrameLayout {
    /**
     * Each entry is an id, used as the button tag and passed to processMenuFunction, followed by
     * the label shown.
     */
    private static final String[][] MENU = {
            {"matrix-korona", "Korona"}, {"matrix-fish", "Fish"}, {"matrix-meduza", "Meduza"},
            {"matrix-moucha", "Moucha"}, {"matrix-alien", "Alien"}, {"game-level", "Level"},
            {"game-settings", "Settings"}, {"game-exit", "Exit"}};

    /** Keeps the id of the last menu selection. */
    public static class UiHelper {
        public String mSelectedDeviceAddr = "";
    }

    private final UiHelper uiHelper = new UiHelper();
    private final TextView scoreView;
    private Controller controller = null;

    public ControlView(Context context) {
        super(context);

        LinearLayout top = new LinearLayout(context);
        scoreView = new TextView(context);
        scoreView.setTextColor(0xffffffff);
        // Width 0 with weight 1 lets the score text take the width of the row that the menu
        // buttons leave over.
        top.addView(scoreView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        for (String[] entry : MENU) {
            Button button = createButton(context, entry[0], entry[1], 0x80404040);
            button.setOnClickListener(v -> {
                // The id is recorded before the game acts on the click.
                uiHelper.mSelectedDeviceAddr = entry[0];
                BaseGame.game().processMenuFunction(entry[0]);
            });
            top.addView(button);
        }
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        GridLayout arrows = new GridLayout(context);
        arrows.setColumnCount(3);
        // The rows and columns place the arrows as a cross in the 3-column grid: Up at top middle,
        // Left and Right in the middle row, and Down at bottom middle.
        addControl(arrows, Controller.Button.UP, "Up", 0, 1);
        addControl(arrows, Controller.Button.LEFT, "Left", 1, 0);
        addControl(arrows, Controller.Button.RIGHT, "Right", 1, 2);
        addControl(arrows, Controller.Button.DOWN, "Down", 2, 1);
        addView(arrows, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        LinearLayout fire = new LinearLayout(context);
        fire.addView(createControl(context, Controller.Button.FUNC1, "Laser"));
        fire.addView(createControl(context, Controller.Button.FUNC2, "Plasma"));
        addView(fire, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private static Button createButton(Context context, String tag, String word, int color) {
        Button button = new Button(context);
        button.setTag(tag);
        button.setText(word);
        button.setTextColor(0xffffffff);
        button.setBackgroundColor(color);
        return button;
    }

    private void addControl(GridLayout grid, Controller.Button button, String word, int row, int column) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column));
        grid.addView(createControl(grid.getContext(), button, word), params);
    }

    /** A control holds its button while it is touched. */
    @SuppressLint("ClickableViewAccessibility")
    private Button createControl(Context context, Controller.Button button, String word) {
        // The tag is the enum name, for example "FUNC1".
        Button view = createButton(context, button.name(), word, 0x802060c0);
        view.setOnTouchListener((v, event) -> {
            // Without a controller the touch is left unconsumed and nothing is pressed.
            if (controller == null)
                return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(0xc0f0a020);
                    controller.press(button);
                    return true;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture also releases, so a button is not left held when the touch
                // is taken away.
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(0x802060c0);
                    controller.release(button);
                    return true;
            }
            return false;
        });
        return view;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public UiHelper getUiHelper() {
        return uiHelper;
    }

    /** The score and lives of each listed player. */
    public void updateScore() {
        StringBuilder text = new StringBuilder();
        // Every listed player must be a SeattlePlayerInfo, or the cast fails.
        for (ServerPlayerInfo playerInfo : BaseGame.state().getPlayerList()) {
            SeattlePlayerInfo info = (SeattlePlayerInfo) playerInfo;
            // Player 1 with 120 points and 3 lives gives "P1 120 (3)". Entries are joined by two
            // spaces, trim drops the last pair, and an empty list gives empty text.
            text.append(String.format(Locale.ENGLISH, "P%d %d (%d)  ", info.getNumber(), info.getScore(), info.getLives()));
        }
        scoreView.setText(text.toString().trim());
    }
}
