/*
 * Robolectric tests of WebViewController on a started MainActivity. setUp creates the controller
 * and finds the layout and web view it added to the content view. The tests check the full-size
 * layout, navigation and closing, and how the web view's client routes links. navigate and close
 * are reached by reflection, as native code would call them, and the web view's state is read
 * through Robolectric shadows.
 */
package com.bradero.ghosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bradero.gca.MainActivity;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {

    private Activity _activity;
    private WebViewController _controller;
    private LinearLayout _layout;
    private WebView _webView;

    @Before
    public void setUp() {
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        _controller = new WebViewController(_activity);
        ViewGroup content = _activity.findViewById(android.R.id.content);
        // The controller's layout is expected as the last child of the content view, with the web
        // view as its first child.
        _layout = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        _webView = (WebView) _layout.getChildAt(0);
    }

    /** Calls a method as native code does. */
    private void jni(String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod needs the exact parameter types, so close is looked up with an empty
        // type array.
        Method method = WebViewController.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(_controller, args);
    }

    @Test
    public void showsFullSizeNavigatesAndCloses() throws Exception {
        // The layout fills its parent in both dimensions.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, _layout.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, _layout.getLayoutParams().height);

        jni("navigate", new Class<?>[] {String.class}, "https://example.com/");
        assertEquals("https://example.com/", shadowOf(_webView).getLastLoadedUrl());

        jni("close", new Class<?>[0]);
        // Closing removes the layout from the content view.
        assertNull(_layout.getParent());
    }

    @Test
    public void externalLinksCloseTheViewAndOpenOutsideOthersLoadInIt() {
        WebViewClient client = shadowOf(_webView).getWebViewClient();

        // An ordinary https link is handled (true) by loading it into the same view, which stays
        // attached.
        assertTrue(client.shouldOverrideUrlLoading(_webView, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(_webView).getLastLoadedUrl());
        assertNotNull(_layout.getParent());

        // A market link also returns true, but it closes the view and starts ACTION_VIEW with the
        // link as its data.
        assertTrue(client.shouldOverrideUrlLoading(_webView, "market://details?id=com.bradero.gca"));
        assertNull(_layout.getParent());
        Intent opened = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=com.bradero.gca"), opened.getData());
    }

    @Test
    public void linkWithoutAnAppToOpenItClosesTheViewWithoutCrashing() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, so this tel: link has nowhere to open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewClient client = shadowOf(_webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(_webView, "tel:+15550100"));
        assertNull(_layout.getParent());
        // Nothing was started and the test did not fail, so the controller handled the missing
        // activity.
        assertNull(shadowOf(_activity).getNextStartedActivity());
    }
}
