package app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Settings screen: the game level 0, 1 or 2, stored where BaseActivity.saveConfiguration stores it.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int level = BaseActivity.loadLevel(this);

        RadioGroup group = new RadioGroup(this);
        for (int i = 0; i < 3; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText("Level " + i);
            button.setChecked(i == level);
            group.addView(button);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> BaseActivity.storeLevel(this, checkedId - 1));
        setContentView(group);
    }
}
