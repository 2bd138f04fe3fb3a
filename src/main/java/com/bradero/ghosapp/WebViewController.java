/*
 * Builds a full-screen black WebView layered over the activity's content and decides where each
 * clicked link opens. The constructor hands the view setup to the UI thread, so the WebView exists
 * only once that runnable has run. navigate likewise posts loadUrl to the UI thread. The inner
 * client handles every URL load. Store, video, phone, mail and intent links close the view and go
 * to another app through an ACTION_VIEW intent, and any other URL loads in the same WebView.
 */
package com.bradero.ghosapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebViewController {

    /**
     * Owns the content area the layout is added to and starts the external intents.
     */
    private final Activity _activity;
    private LinearLayout _linLayout;
    private WebView _webView;

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public WebViewController(Activity activity) {

        _activity = activity;

        final WebViewController webViewController = this;

        _activity.runOnUiThread(() -> {
            // Both fields are assigned only inside this runnable, so setup builds the views at
            // most once per controller.
            if(_linLayout != null && _webView != null)
            {
                return;
            }

            _webView = new WebView(_activity);
            _webView.getSettings().setLoadsImagesAutomatically(true);
            _webView.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes each page load go to the network instead of the HTTP cache.
            _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // setMediaPlaybackRequiresUserGesture only exists from API 17 (JELLY_BEAN_MR1), so
            // older devices skip it. Where it applies, media can start without a tap.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                _webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // The client is attached before any URL is loaded, so link routing applies from the
            // first navigation.
            GHOSAppWebViewClient webViewClient = new GHOSAppWebViewClient();
            webViewClient.wvCtrl = webViewController;
            _webView.setWebViewClient(webViewClient);
            _webView.setBackgroundColor(Color.BLACK);

            _linLayout = new LinearLayout(_activity);
            _linLayout.setOrientation(LinearLayout.VERTICAL);
            _linLayout.setBackgroundColor(Color.BLACK);
            _linLayout.addView(_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // addContentView adds the layout on top of the activity's existing content instead of
            // replacing it. MATCH_PARENT on both levels makes the WebView fill the window.
            _activity.addContentView(_linLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    /**
     * runOnUiThread runs the load at once when the caller is already on the UI thread, and queues
     * it otherwise. A navigate queued after construction from the same thread runs after the setup
     * runnable.
     */
    private void navigate(String url) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                _webView.loadUrl(url);
            }
        } );
    }

    /**
     * Touches views directly, so it must run on the UI thread, as it does when called from the
     * client callback. _linLayout stays referenced after the WebView is dropped.
     */
    private void close() {
        _webView.stopLoading();

        // The parent check makes removal a no-op when the layout is already detached.
        if (_linLayout.getParent() != null) {
            ((ViewGroup)_linLayout.getParent()).removeView(_linLayout);
        }

        _webView = null;
    }

    private class GHOSAppWebViewClient extends WebViewClient {

        public WebViewController wvCtrl = null;

        /**
         * This String overload serves older API levels, while the WebResourceRequest overload
         * serves API 24 and later. Both funnel into the same helper, so routing is identical.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return _shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return _shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Returning true on every path tells the WebView the app has handled the load itself.
         * Ordinary URLs are therefore reloaded explicitly with view.loadUrl. For example,
         * "tel:123" closes the view and fires ACTION_VIEW, while an "https:" URL stays inside the
         * view.
         */
        private boolean _shouldOverrideUrlLoading(WebView view, String url) {
            // store, video, phone, mail and intent links close the web view and open in an external app
            if (url.startsWith("market://") || url.startsWith("vnd.youtube:") || url.startsWith("tel:")
                    || url.startsWith("mailto:") || url.startsWith("intent://")) {
                // The view is closed before the intent is started, so it stays gone whether or not
                // an app accepts the link.
                WebViewController.this.close();
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(url));
                try {
                    _activity.startActivity(viewIntent);
                }
                catch (ActivityNotFoundException e) {
                    // No app on the device opens this link; the web view stays closed.
                }
            }
            else {
                view.loadUrl(url);
            }

            return true;
        }
    }
}
