/*
 * Receives the page-finished, title and fullscreen events that CustomCrosswalkUIClient forwards
 * after its own handling of each.
 */
package com.jalralio.util.customcrosswalk;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public interface CustomCrosswalkUIClientListener {
    void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status);
    void onReceivedTitle(XWalkView view, String title);
    void onFullscreenToggled(XWalkView view, boolean enterFullscreen);
}
