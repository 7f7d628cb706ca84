// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: a view's settings, held by the platform's WebSettings.
package org.xwalk.core;

import android.webkit.WebSettings;

import org.xwalk.core.internal.XWalkSettingsInternal;

public class XWalkSettings extends XWalkSettingsInternal {
    XWalkSettings(WebSettings settings) {
        super(settings);
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        settings.setLoadsImagesAutomatically(flag);
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }
}
