package com.bradero.ghsdk;

import android.app.Activity;

/**
 * Holds the game's main activity, the first activity created (see ActivityLifecycleCallbacks).
 */
public class Util {

    private static Activity _mainActivity = null;

    public static Activity getMainActivity() {
        return _mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        _mainActivity = activity;
    }
}
