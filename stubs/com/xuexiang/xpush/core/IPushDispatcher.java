// Stand-in for the XPush library (com.xuexiang.xpush): hands a push message to the app's receiver.
package com.xuexiang.xpush.core;

import android.content.Context;

import com.xuexiang.xpush.entity.XPushMsg;

public interface IPushDispatcher {
    void dispatch(Context context, String action, XPushMsg msg);
}
