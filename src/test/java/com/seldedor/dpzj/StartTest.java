package com.seldedor.dpzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jalralio.webxview.JsBridge;
import com.jalralio.webxview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsTheWebShellWithItsPageAndBridge() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the Application ran AppLifecyclesImpl: push is initialised and registered
        assertFalse(app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("stopped", true));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWebView web = shadowOf(findWebView(activity.findViewById(R.id.web_cordova)));
        assertEquals("file:///android_asset/www/index.html", web.getLastLoadedUrl());
        // The page must define ComponentAppOnBack, since the back key is sent to it by that name.
        assertTrue(new String(activity.getAssets().open("www/index.html").readAllBytes()).contains("ComponentAppOnBack"));
        assertTrue(web.getJavascriptInterface("xview") instanceof JsBridge);

        // Back goes to the page as a script instead of closing the screen.
        activity.onBackPressed();
        assertEquals("javascript:ComponentAppOnBack()", web.getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void webShellEventsReachTheFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View cordovaView = activity.findViewById(R.id.web_cordova);
        WebView webView = findWebView(cordovaView);

        // Showing a custom view (full-screen content) switches to landscape full screen; hiding it
        // must restore portrait and clear the flag.
        shadowOf(webView).getWebChromeClient().onShowCustomView(new View(activity), null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // the back key on the web shell itself goes to the page as well
        cordovaView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event are sent, as a real key press would be.
        cordovaView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:ComponentAppOnBack()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * Depth-first search; returns the first WebView found, or null if there is none.
     * PageCallsComponentsTest uses it too.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
