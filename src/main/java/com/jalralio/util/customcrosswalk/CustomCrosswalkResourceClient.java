package com.jalralio.util.customcrosswalk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * 网页之外的链接 (tel:, mailto:, 应用的 scheme) 交给系统打开
 */
public class CustomCrosswalkResourceClient extends XWalkResourceClient {
    private static final String TAG = "CustomCrosswalkResourceClient";
    private final Activity activity;

    public CustomCrosswalkResourceClient(XWalkView view, Activity activity) {
        super(view);
        this.activity = activity;
    }

    /**
     * Pages over http, https and file stay in the view (false). Any other scheme is offered to the
     * system.
     */
    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for " + url, e);
        }
        // True even when no app took the link, so the view never tries to load that scheme itself.
        return true;
    }
}
