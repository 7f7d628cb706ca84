// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: hears of the page's events: load start and stop, title, fullscreen, dialogs, console.
package org.xwalk.core;

public class XWalkUIClient {
    public enum LoadStatus {
        FINISHED,
        FAILED
    }

    public enum JavascriptMessageType {
        JAVASCRIPT_ALERT,
        JAVASCRIPT_CONFIRM,
        JAVASCRIPT_PROMPT
    }

    public enum ConsoleMessageType {
        DEBUG,
        ERROR,
        LOG,
        INFO,
        WARNING
    }

    public XWalkUIClient(XWalkView view) {
    }

    /** @return true when the client answered the dialog through result */
    public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message,
                                           String defaultValue, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
                                    ConsoleMessageType messageType) {
        return false;
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }
}
