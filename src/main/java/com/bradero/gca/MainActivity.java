package com.bradero.gca;

import android.app.Activity;

/**
 * The launcher activity: created first, it becomes the game's main activity.
 */
public class MainActivity extends Activity {
}
