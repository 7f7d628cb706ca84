package com.seldedor.dpzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
        assertTrue(new String(activity.getAssets().open("www/index.html").readAllBytes()).contains("ComponentAppOnBack"));
        assertTrue(web.getJavascriptInterface("xview") instanceof JsBridge);

        activity.onBackPressed();
        assertEquals("javascript:ComponentAppOnBack()", web.getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }

    static WebView findWebView(android.view.View view) {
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
