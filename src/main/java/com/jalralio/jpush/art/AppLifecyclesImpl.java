/*
 * Starts push when the framework reports that the app was created: onCreate runs initPush, and the
 * attach and terminate callbacks do nothing. Setup goes through XPush with a JPushClient as the
 * platform client, and debug output is off.
 */
package com.jalralio.jpush.art;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.jalralio.jpush.CustomPushReceiver;
import com.jalralio.jpush.JPushClient;
import com.xuexiang.xpush.XPush;
import com.xuexiang.xpush.core.dispatcher.impl.Android26PushDispatcherImpl;

import me.jessyan.art.base.delegate.AppLifecycles;

public class AppLifecyclesImpl implements AppLifecycles {

   private static final String TAG = "UPush";

   /**
    * 应用 attachBaseContext 时的回调
    *
    * @param context
    */
   @Override
   public void attachBaseContext(@NonNull Context context) {

   }

   /**
    * 应用创建时的回调,在这里初始化推送
    *
    * @param application
    */
   @Override
   public void onCreate(@NonNull Application application) {
      initPush(application);
   }

   /**
    * 应用终止时的回调
    *
    * @param application
    */
   @Override
   public void onTerminate(@NonNull Application application) {

   }

   /**
    * 初始化推送服务
    *
    * @param application 全局上下文
    */
   private void initPush(Application application) {
      //开启推送，关闭调试模式
      XPush.debug(false);
      XPush.init(application,new JPushClient());
      //Android 8.0 通知适配
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         // On Android 8.0 (API 26) and later, the dispatcher is given CustomPushReceiver's class,
         // so push events are delivered to that receiver.
         XPush.setIPushDispatcher(new Android26PushDispatcherImpl(CustomPushReceiver.class));
      }
      // Registration comes last, after init and after the dispatcher is set, so the client and the
      // routing are both in place when it starts.
      XPush.register();
   }
}
