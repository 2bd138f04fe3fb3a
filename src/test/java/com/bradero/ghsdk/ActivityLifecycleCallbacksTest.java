/*
 * Checks that the manifest names GcaApplication as the application and MainActivity as the
 * launcher. It also checks that the first activity created becomes Util's main activity. Finally,
 * only that activity's lifecycle changes should reach the native library, as calls recorded in
 * ShadowBradeRoSdkLib. setUp clears the main activity and the recorded calls because both are
 * static and would otherwise carry over between tests.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bradero.gca.GcaApplication;
import com.bradero.gca.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleCallbacksTest {

    @Before
    public void setUp() {
        Util.setMainActivity(null);
        ShadowBradeRoSdkLib.calls.clear();
    }

    @Test
    public void appStartsFromManifestAndFirstActivityBecomesMain() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GcaApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.bradero.gca");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A second activity created later must not replace the main one.
        Robolectric.buildActivity(Activity.class).setup();

        assertSame(main, Util.getMainActivity());
    }

    @Test
    public void onlyMainActivityReportsPauseLaterResumeAndStop() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // A whole lifecycle of the other activity must add no calls.
        other.pause().resume().pause().stop().destroy();
        main.pause().resume().pause().stop().destroy();

        // Only the main activity's later pause, resume, pause and stop are expected. The resume
        // that setup performs and the destroy add nothing.
        assertEquals(Arrays.asList("AppLifecyclePause[]", "AppLifecycleResume[]", "AppLifecyclePause[]", "AppLifecycleStop[]"),
                ShadowBradeRoSdkLib.calls);
    }
}
