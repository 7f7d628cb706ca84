/*
 * Forwards XPush events two ways, based on the type that openMainActivity receives. When a
 * notification arrives, it posts an EventBus message named ComponentPushNotification with the
 * message's key-value data as JSON. When a notification is clicked, it makes a CC call to
 * ComponentMain with action OpenMainActivity, and ComponentMain opens MainActivity with the push
 * data as its parameters. Command results go to the parent class unchanged.
 */
package com.jalralio.jpush;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.xuexiang.xpush.core.receiver.impl.XPushReceiver;
import com.xuexiang.xpush.entity.XPushCommand;
import com.xuexiang.xpush.entity.XPushMsg;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.armscomponent.commonres.xview.EventBusHelper;
import me.jessyan.art.utils.LogUtils;

/**
 * 自定义Push消息接收器
 */
public class CustomPushReceiver extends XPushReceiver {

   /**
    * 通知点击回调
    *
    * @param context 上下文
    * @param msg     推送消息
    */
   @Override
   public void onNotificationClick(Context context, XPushMsg msg) {
      // A null message is dropped here because openMainActivity calls msg.toString() and
      // msg.getKeyValue() with no null check.
      if (msg == null) {
         return;
      }
      //首先启动Activity
      openMainActivity(1, context, msg);
   }

   /**
    * 通知回调
    *
    * @param context 上下文
    * @param msg     推送消息
    */
   @Override
   public void onNotification(Context context, XPushMsg msg) {
      if (msg == null) {
         return;
      }
      openMainActivity(0, context, msg);
   }

   /**
    * 命令结果回调
    *
    * @param context 上下文
    * @param command 命令执行结果
    */
   @Override
   public void onCommandResult(Context context, XPushCommand command) {
      super.onCommandResult(context, command);
   }

   /**
    * 通知到达时发送消息，点击时打开指定的Activity
    *
    * @param pushType 推送类型  0：通知，1：点击
    * @param context 传递过来的上下文
    * @param msg 云推送消息
    */
   private void openMainActivity(final int pushType, Context context, XPushMsg msg) {
      LogUtils.debugInfo("openMainActivity", "Pushextra:" + msg.toString());
      // Only 0 takes the EventBus path; every other value, which from these callbacks is 1 for a
      // click, takes the CC path.
      if (pushType == 0) {
         EventBusHelper
                  .sendMessage("ComponentPushNotification", 0, "推送通知到达未点击"
                          ,
                           EventBusHelper.convertToJson(msg.getKeyValue()));
      } else {
         // The map holds the push type, the callback name ComponentPushNotificationOnClick and the
         // raw key-value data, and 16 sets only its starting capacity. The call() at the end of
         // the chain runs synchronously.
         Map<String, Object> oData = new HashMap<>(16);
         oData.put("pushType", pushType);
         oData.put("callback", "ComponentPushNotificationOnClick");
         oData.put("pushData", msg.getKeyValue());
         //跳转到MainActivity
         CC.obtainBuilder("ComponentMain")
                 .setActionName("OpenMainActivity")
                 .setContext(context)
                 //设置传递的通知信息到MainActivity
                 .setParams(oData)
                 .build().call();
      }
   }
}
