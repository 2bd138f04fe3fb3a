package com.bradero.gca;

import android.app.Application;

/**
 * The application named by the manifest: it registers the callbacks that pick the main activity
 * and report its lifecycle to the native library.
 */
public class GcaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new com.bradero.ghsdk.ActivityLifecycleCallbacks());
    }
}
