// Stand-in for the XPush library (com.xuexiang.xpush): turns the dispatcher's broadcasts into callbacks.
package com.xuexiang.xpush.core.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xuexiang.xpush.XPush;
import com.xuexiang.xpush.entity.XPushCommand;
import com.xuexiang.xpush.entity.XPushMsg;

public abstract class XPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XPushMsg msg = (XPushMsg) intent.getSerializableExtra("xpush_msg");
        if (XPush.ACTION_NOTIFICATION.equals(intent.getAction())) {
            onNotification(context, msg);
        } else if (XPush.ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            onNotificationClick(context, msg);
        }
    }

    public abstract void onNotification(Context context, XPushMsg msg);

    public abstract void onNotificationClick(Context context, XPushMsg msg);

    public void onCommandResult(Context context, XPushCommand command) {
    }
}
