// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: a view's settings, held by the platform's WebSettings.
package org.xwalk.core.internal;

import android.webkit.WebSettings;

public class XWalkSettingsInternal {
    protected final WebSettings settings;

    public XWalkSettingsInternal(WebSettings settings) {
        this.settings = settings;
    }

    public void setUserAgentString(String userAgent) {
        settings.setUserAgentString(userAgent);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        settings.setAllowUniversalAccessFromFileURLs(allow);
    }

    public void setDomStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
    }

    /** The platform WebView dropped the application cache (Android 13): nothing to switch. */
    public void setAppCacheEnabled(boolean enabled) {
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public void setDatabaseEnabled(boolean enabled) {
        settings.setDatabaseEnabled(enabled);
    }

    public void setCacheMode(int mode) {
        settings.setCacheMode(mode);
    }
}
