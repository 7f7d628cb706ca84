/*
 * Exposes push actions as a CC component and hands each call to the PushFunctionEnum constant that
 * matches its action name.
 */
package com.jalralio.jpush.cc;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;

/**
 * 交互推送组件
 */
public class ComponentPush implements IComponent {

   /**
    * 返回组件名字
    *
    * @return 组件名字
    */
   @Override
   public String getName() {
      return this.getClass().getSimpleName();
   }

   /**
    * 组件调用传递数据方法
    *
    * @param cc 组件调用实体
    * @return 是否异步返回结果
    */
   @Override
   public boolean onCall(CC cc) {
      // Action names with no match resolve to UNKNOWN, so the lookup never yields null.
      return PushFunctionEnum.getValueByAction(cc.getActionName()).callbackJsData(cc);
   }
}
