package app;

import android.app.Application;
import android.util.Log;

import java.util.Random;

/**
 * Application base: the shared random generator and the log of the program.
 */
public class CoreApplication extends Application {
    private static final String TAG = "Seattle";

    /**
     * One generator for the whole program, seeded once when the class loads.
     */
    public static Random rand = new Random();

    public static void logMsg(String msg) {
        logMsg(msg, false);
    }

    /**
     * With error true the message is logged at error level, otherwise at info.
     */
    public static void logMsg(String msg, boolean error) {
        if (error)
            Log.e(TAG, msg);
        else
            Log.i(TAG, msg);
    }
}
