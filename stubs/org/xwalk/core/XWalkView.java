// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: a view that hands its work to
// the platform's android.webkit.WebView and reports the page's events to its UI and resource clients.
// On a device the platform WebView exposes only methods annotated with android.webkit.JavascriptInterface.
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.xwalk.core.internal.XWalkViewBridge;

public class XWalkView extends FrameLayout {
    private final WebView webView;
    private final XWalkSettings settings;
    private final XWalkNavigationHistory history;
    private XWalkUIClient uiClient = new XWalkUIClient(this);
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new XWalkSettings(webView.getSettings());
        history = new XWalkNavigationHistory(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                uiClient.onPageLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
                uiClient.onPageLoadStopped(XWalkView.this, failingUrl, XWalkUIClient.LoadStatus.FAILED);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                uiClient.onReceivedTitle(XWalkView.this, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                uiClient.onFullscreenToggled(XWalkView.this, true);
            }

            @Override
            public void onHideCustomView() {
                uiClient.onFullscreenToggled(XWalkView.this, false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return dialog(XWalkUIClient.JavascriptMessageType.JAVASCRIPT_ALERT, url, message, null, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return dialog(XWalkUIClient.JavascriptMessageType.JAVASCRIPT_CONFIRM, url, message, null, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return dialog(XWalkUIClient.JavascriptMessageType.JAVASCRIPT_PROMPT, url, message, defaultValue, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                String level = message.messageLevel().name();
                return uiClient.onConsoleMessage(XWalkView.this, message.message(), message.lineNumber(), message.sourceId(),
                        XWalkUIClient.ConsoleMessageType.valueOf("TIP".equals(level) ? "INFO" : level));
            }
        });
    }

    /**
     * Any answer given through result only cancels the dialog. When the UI client returns false,
     * the platform WebView shows its own dialog.
     */
    private boolean dialog(XWalkUIClient.JavascriptMessageType type, String url, String message, String defaultValue,
                           JsResult result) {
        return uiClient.onJavascriptModalDialog(this, type, url, message, defaultValue, result::cancel);
    }

    @SuppressWarnings("unused") // reached by reflection, as CustomCrosswalkWebView does
    private XWalkViewBridge getBridge() {
        return new XWalkViewBridge(settings);
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    /** @param mode Crosswalk's reload mode; the platform WebView has only one */
    public void reload(int mode) {
        webView.reload();
    }

    public void resumeTimers() {
        webView.onResume();
        webView.resumeTimers();
    }

    public void pauseTimers() {
        webView.onPause();
        webView.pauseTimers();
    }

    public void onDestroy() {
        webView.destroy();
    }
}
