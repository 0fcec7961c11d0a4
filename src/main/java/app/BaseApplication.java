/*
 * Keeps the running application in a static, which is null until onCreate, and opens the settings
 * screen.
 */
package app;

import android.content.Intent;

public class BaseApplication extends CoreApplication {
    private static BaseApplication instance = null;

    public static BaseApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Starting an activity from an application context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
