/*
 * Shows one radio button per level, checks the current one, and saves a new choice at once.
 */
package app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import game.BaseGame;

/**
 * Settings screen: the game level 0, 1 or 2, the running game's level, stored where
 * BaseActivity.saveConfiguration stores it.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int level = BaseGame.GAME_LEVEL;

        RadioGroup group = new RadioGroup(this);
        for (int i = 0; i < 3; i++) {
            RadioButton button = new RadioButton(this);
            // Ids are the level plus one, so the "Level 2" button has id 3 and the listener's
            // checkedId - 1 gives back 2.
            button.setId(i + 1);
            button.setText("Level " + i);
            button.setChecked(i == level);
            group.addView(button);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            BaseGame.GAME_LEVEL = checkedId - 1;
            // The level is stored as well as set, so loadConfiguration restores it on the next
            // start.
            BaseActivity.storeLevel(this, BaseGame.GAME_LEVEL);
        });
        setContentView(group);
    }
}
