// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: the runtime is the platform's WebView, so initialisation completes on the next turn of the main looper.
package org.xwalk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Never reports failure or cancellation and ignores the activity, unlike Crosswalk.
 */
public class XWalkInitializer {
    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener listener;

    public XWalkInitializer(XWalkInitListener listener, Activity activity) {
        this.listener = listener;
    }

    public void initAsync() {
        listener.onXWalkInitStarted();
        new Handler(Looper.getMainLooper()).post(listener::onXWalkInitCompleted);
    }
}
