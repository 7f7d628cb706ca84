package com.seldedor.dpzj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalralio.util.app.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's host on this machine: starts a screen under Robolectric, runs the main looper and prints what
 * the screen holds. Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /** Starts the launcher activity named in the manifest. */
    @Test
    public void start() {
        // The launch intent comes from the manifest, so this starts whatever activity is declared
        // as the launcher, with the same intent a home screen would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seldedor.dpzj");
        show(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
    }

    /** Opens the in-app browser as its callers do. */
    @Test
    public void webViewActivity() {
        Activity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString(WebViewActivity.TITLE_KEY, "资料");
        bundle.putString("color", "#1565C0");
        bundle.putString(WebViewActivity.URL_KEY, "https://example.org/");
        WebViewActivity.startActivity(caller, bundle);
        // The intent that WebViewActivity.startActivity built is read back from the caller and
        // then used to start the screen, so its extras arrive exactly as callers send them.
        Intent started = shadowOf(caller).getNextStartedActivity();
        show(Robolectric.buildActivity(WebViewActivity.class, started).setup().get());
    }

    private static void show(Activity activity) {
        // Runs the work posted to the main looper during setup, so the printed tree is the settled
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getName();
        // Only ids with a package byte (the top 8 bits) come from resources. Generated ids stay
        // below 0x01000000, and getResourceEntryName would throw on them.
        if (view.getId() != View.NO_ID && view.getId() > 0 && (view.getId() >>> 24) != 0) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        // A WebView is itself a ViewGroup, so this branch must come first. Its shadow's last URL
        // and script are printed instead of its children.
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println(indent + "  url loaded: " + web.getLastLoadedUrl());
            System.out.println(indent + "  javascript sent: " + web.getLastEvaluatedJavascript());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
