package com.jalralio.webxview;

import android.content.Context;

/**
 * XViewFragment 的 Presenter, 页面的业务都经由 JsBridge 交给 CC 组件
 */
public class XViewPresenter {
    private final Context mContext;

    /**
     * Keeps the context as passed, which may be an activity.
     */
    public XViewPresenter(Context context) {
        mContext = context;
    }
}
