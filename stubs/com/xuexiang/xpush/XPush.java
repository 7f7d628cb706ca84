// Stand-in for the XPush library (com.xuexiang.xpush), not served by a registry: hands each call to the
// push client, and each message the push service delivers to the app's receiver through the dispatcher.
package com.xuexiang.xpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xuexiang.xpush.core.IPushClient;
import com.xuexiang.xpush.core.IPushDispatcher;
import com.xuexiang.xpush.entity.XPushMsg;

import java.util.Set;

public final class XPush {
    public static final String ACTION_NOTIFICATION = "com.xuexiang.xpush.core.action.RECEIVE_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICK = "com.xuexiang.xpush.core.action.RECEIVE_NOTIFICATION_CLICK";
    private static boolean debug;
    private static Context sContext;
    private static IPushClient sClient;
    private static IPushDispatcher sDispatcher = (context, action, msg) ->
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("xpush_msg", msg));

    private XPush() {
    }

    public static void debug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context context, IPushClient client) {
        sContext = context.getApplicationContext();
        sClient = client;
        client.init(sContext);
    }

    public static void setIPushDispatcher(IPushDispatcher dispatcher) {
        sDispatcher = dispatcher;
    }

    public static void register() {
        log("register");
        sClient.register();
    }

    public static void unRegister() {
        log("unRegister");
        sClient.unRegister();
    }

    public static void bindAlias(String alias) {
        sClient.bindAlias(alias);
    }

    public static void unBindAlias(String alias) {
        sClient.unBindAlias(alias);
    }

    public static void addTags(String... tags) {
        sClient.addTags(tags);
    }

    public static void deleteTags(String... tags) {
        sClient.deleteTags(tags);
    }

    public static Set<String> getTags() {
        return sClient.getTags();
    }

    /** Called by the push platform when a notification arrives. */
    public static void transmitNotification(XPushMsg msg) {
        sDispatcher.dispatch(sContext, ACTION_NOTIFICATION, msg);
    }

    /** Called by the push platform when the user clicks a notification. */
    public static void transmitNotificationClick(XPushMsg msg) {
        sDispatcher.dispatch(sContext, ACTION_NOTIFICATION_CLICK, msg);
    }

    private static void log(String message) {
        if (debug) {
            Log.d("XPush", message);
        }
    }
}
