// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: hears of the view's loading: navigations and load errors.
package org.xwalk.core;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    /** @return true when the client handled the URL and the view must not load it */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }
}
