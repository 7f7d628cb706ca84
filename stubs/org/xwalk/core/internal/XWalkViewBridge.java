// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: the view's internals, reached by reflection through XWalkView.getBridge().
package org.xwalk.core.internal;

public class XWalkViewBridge {
    private final XWalkSettingsInternal settings;

    public XWalkViewBridge(XWalkSettingsInternal settings) {
        this.settings = settings;
    }

    public XWalkSettingsInternal getSettings() {
        return settings;
    }
}
