/*
 * Plugs this module into the framework's configuration. Only the app lifecycle hook does anything:
 * it adds AppLifecyclesImpl, so push is set up when the app is created.
 */
package com.jalralio.jpush.art;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.List;

import me.jessyan.art.base.delegate.AppLifecycles;
import me.jessyan.art.di.module.GlobalConfigModule;
import me.jessyan.art.integration.ConfigModule;

public final class GlobalConfiguration implements ConfigModule {


   /**
    * 使用 GlobalBuilder 给框架配置一些配置参数
    *
    * @param context
    * @param builder
    */
   @Override
   public void applyOptions(Context context, GlobalConfigModule.Builder builder) {

   }

   /**
    * 注入应用生命周期回调
    *
    * @param context
    */
   @Override
   public void injectAppLifecycle(Context context, List<AppLifecycles> lifecycles) {
      lifecycles.add(new AppLifecyclesImpl());//将框架外部, 作为扩展的 AppLifecycles 的实现类, 按照注入的顺序, 添加到 AppDelegate中
   }

   /**
    * No activity lifecycle callbacks are added; the list is left as passed in.
    */
   @Override
   public void injectActivityLifecycle(Context context, List<Application.ActivityLifecycleCallbacks> lifecycles) {

   }

   /**
    * No fragment lifecycle callbacks are added either.
    */
   @Override
   public void injectFragmentLifecycle(Context context, List<FragmentManager.FragmentLifecycleCallbacks> lifecycles) {

   }
}
