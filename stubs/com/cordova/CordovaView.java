// Stand-in for the hybrid web container com.cordova.CordovaView, not rebuilt here: a view that
// initCordova fills with an XWalkView, and that reports its page's events to one listener
// ("exposeJsInterface" before each load, "onPageFinished", "onFullscreenToggled", "backbutton", load errors).
// It has no Cordova plugins, so the lifecycle calls it passes on are the web view's alone.
package com.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class CordovaView extends FrameLayout {
    public interface OnReceivedListener {
        void onReceivedError(int errorCode, String description, String failingUrl);

        void onReceivedAction(String action, Object object);
    }

    private XWalkView webView;
    private OnReceivedListener listener;

    public CordovaView(Context context) {
        super(context);
    }

    public CordovaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initCordova(Activity activity) {
        webView = new XWalkView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setUIClient(new XWalkUIClient(webView) {
            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                if (status == LoadStatus.FINISHED) {
                    report("onPageFinished", url);
                }
            }

            @Override
            public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
                report("onFullscreenToggled", enterFullscreen);
            }
        });
        webView.setResourceClient(new XWalkResourceClient(webView) {
            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onReceivedError(errorCode, description, failingUrl);
                }
            }
        });
    }

    public void setOnReceivedListener(OnReceivedListener listener) {
        this.listener = listener;
    }

    private void report(String action, Object object) {
        if (listener != null) {
            listener.onReceivedAction(action, object);
        }
    }

    public void loadUrl(String url) {
        report("exposeJsInterface", webView);
        webView.loadUrl(url);
    }

    /** Calls the page's function fn with no argument. */
    public void quickCallJs(String fn) {
        webView.evaluateJavascript("javascript:" + fn + "()", null);
    }

    /** Calls the page's function fn with the JSON object as its argument. */
    public void quickCallJs(String fn, JSONObject argument) {
        webView.evaluateJavascript("javascript:" + fn + "(" + argument + ")", null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            report("backbutton", null);
        }
        return true;
    }

    public void onStart() {
    }

    public void onResume() {
        webView.resumeTimers();
    }

    public void onPause() {
        webView.pauseTimers();
    }

    public void onStop() {
    }

    public void onDestroy() {
        webView.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
