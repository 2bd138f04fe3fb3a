/*
 * Forwards lifecycle events of one main activity to native code. The first activity created while
 * no main activity is set in Util becomes the main one. Only that activity's pause, resume and
 * destroy reach BradeRoSdkLib, and all other callbacks only log. A resume is forwarded only after
 * a recorded pause, so the initial resume after creation is not reported.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String _tag = "GHSDK";
    private static final String _prefix = "[activity-lifecycle-callbacks] ";
    /**
     * Set by each main-activity pause and cleared by the following resume, so each pause is
     * matched by at most one forwarded resume.
     */
    private boolean _isPaused = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.v(_tag, _prefix + "onActivityCreated: called");

        // the first created activity becomes the main activity
        if (Util.getMainActivity() == null) {
            Util.setMainActivity(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.v(_tag, _prefix + "onActivityStarted: called");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.v(_tag, _prefix + "onActivityResumed: called");

        // Resumes of other activities, and a first resume with no earlier pause, are ignored.
        if (activity == Util.getMainActivity()) {
            if (_isPaused) {
                _isPaused = false;
                BradeRoSdkLib.AppLifecycleResume();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.v(_tag, _prefix + "onActivityPaused: called");
        if (activity == Util.getMainActivity()) {
            _isPaused = true;
            BradeRoSdkLib.AppLifecyclePause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.v(_tag, _prefix + "onActivityStopped: called");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.v(_tag, _prefix + "onActivitySaveInstanceState: called");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.v(_tag, _prefix + "onActivityDestroyed: called");

        // The stop is reported whatever the pause state, and the main activity stays set in Util
        // afterward.
        if (activity == Util.getMainActivity()) {
            BradeRoSdkLib.AppLifecycleStop();
        }
    }
}
