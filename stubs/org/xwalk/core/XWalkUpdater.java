// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: the runtime is the platform's WebView, so there is no runtime to download: an update ends as cancelled.
package org.xwalk.core;

import android.app.Activity;

public class XWalkUpdater {
    public interface XWalkUpdateListener {
        void onXWalkUpdateCancelled();
    }

    private final XWalkUpdateListener listener;

    public XWalkUpdater(XWalkUpdateListener listener, Activity activity) {
        this.listener = listener;
    }

    /**
     * Shows no download dialog, unlike Crosswalk.
     */
    public boolean updateXWalkRuntime() {
        listener.onXWalkUpdateCancelled();
        return false;
    }
}
