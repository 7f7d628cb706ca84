// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: global switches; file access is set per view in XWalkSettings here.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {
    /**
     * Keys other than remote debugging do nothing here, though Crosswalk honours them.
     */
    public static void setValue(String key, boolean enabled) {
        if ("remote-debugging".equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
