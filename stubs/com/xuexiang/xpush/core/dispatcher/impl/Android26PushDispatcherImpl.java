// Stand-in for the XPush library (com.xuexiang.xpush): from Android 8 on, an explicit broadcast to the receiver class.
package com.xuexiang.xpush.core.dispatcher.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xuexiang.xpush.core.IPushDispatcher;
import com.xuexiang.xpush.entity.XPushMsg;

public class Android26PushDispatcherImpl implements IPushDispatcher {
    private final Class<? extends BroadcastReceiver> receiverClass;

    public Android26PushDispatcherImpl(Class<? extends BroadcastReceiver> receiverClass) {
        this.receiverClass = receiverClass;
    }

    @Override
    public void dispatch(Context context, String action, XPushMsg msg) {
        context.sendBroadcast(new Intent(action).setClass(context, receiverClass).putExtra("xpush_msg", msg));
    }
}
