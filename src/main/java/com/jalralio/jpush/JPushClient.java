package com.jalralio.jpush;

import android.content.Context;

import com.xuexiang.xpush.core.IPushClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * XPush 的极光推送客户端
 */
public class JPushClient implements IPushClient {
   private Context mContext;

   @Override
   public void init(Context context) {
      // Keeps the application context, not the caller's, so a passed activity is not held for the
      // life of the client.
      mContext = context.getApplicationContext();
   }

   @Override
   public void register() {
      JPushInterface.resumePush(mContext);
   }

   @Override
   public void unRegister() {
      JPushInterface.stopPush(mContext);
   }

   @Override
   public void bindAlias(String alias) {
      JPushInterface.setAlias(mContext, alias);
   }

   @Override
   public void unBindAlias(String alias) {
      JPushInterface.deleteAlias(mContext);
   }

   @Override
   public void addTags(String... tags) {
      // Varargs become a set, so repeated names collapse: ("vip", "vip") adds one tag.
      JPushInterface.addTags(mContext, new HashSet<>(Arrays.asList(tags)));
   }

   @Override
   public void deleteTags(String... tags) {
      JPushInterface.deleteTags(mContext, new HashSet<>(Arrays.asList(tags)));
   }

   @Override
   public Set<String> getTags() {
      return JPushInterface.getAllTags(mContext);
   }
}
