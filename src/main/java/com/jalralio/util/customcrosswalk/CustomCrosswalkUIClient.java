/*
 * Adapts Crosswalk page callbacks for one XWalkView. It logs console output and load progress, and
 * suppresses JavaScript alert, confirm and prompt dialogs. On each finished load it either hides a
 * supplied progress bar or forwards the event to a CustomCrosswalkUIClientListener. The
 * constructor chosen decides which of the two is active, since each sets only one of pbWebView and
 * listener.
 */
package com.jalralio.util.customcrosswalk;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class CustomCrosswalkUIClient extends XWalkUIClient {
    private ProgressBar pbWebView;
    private static final String TAG = "CustomCrosswalkUIClient";

    private CustomCrosswalkUIClientListener listener;
    /**
     * True only after the ProgressBar constructor; it guards pbWebView, which the listener
     * constructor leaves null.
     */
    private boolean isShow = false;
    public CustomCrosswalkUIClient(XWalkView view, ProgressBar pbWebView) {
        super(view);
        this.pbWebView = pbWebView;
        this.isShow = true;
    }
    public CustomCrosswalkUIClient(XWalkView view, CustomCrosswalkUIClientListener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message, String defaultValue, XWalkJavascriptResult result) {
        // Every modal dialog is cancelled without being shown, and returning true marks it
        // handled, so a page's confirm or prompt receives the cancelled result instead of user
        // input.
        result.cancel();
        return true;
    }

    @Override
    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
        Log.i(TAG, message + " " + lineNumber + " " + sourceId + " " + messageType.name());
        return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
        super.onPageLoadStarted(view, url);
        Log.i(TAG, url + " is loading");
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
        super.onPageLoadStopped(view, url, status);
        if(isShow){
            // INVISIBLE hides the bar but keeps its layout space, so surrounding views do not
            // shift when loading ends.
            pbWebView.setVisibility(View.INVISIBLE);
        }
        if (listener!=null)
            listener.onPageLoadStopped(view, url, status);
        Log.i(TAG, url + " is fully loaded");
    }

    @Override
    public void onReceivedTitle(XWalkView view, String title) {
        super.onReceivedTitle(view, title);
        if (listener!=null)
            listener.onReceivedTitle(view, title);
    }

    @Override
    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
        super.onFullscreenToggled(view, enterFullscreen);
        Log.e(TAG, "onFullscreenToggled: "+enterFullscreen );
        if (listener!=null)
            listener.onFullscreenToggled(view, enterFullscreen);
    }
}
