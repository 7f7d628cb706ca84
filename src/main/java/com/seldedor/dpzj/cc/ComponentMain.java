/*
 * Opens MainActivity for CC calls made to the ComponentMain name. The action picks one of two
 * ways: OpenMainActivity goes through CCUtil.navigateTo, which is how a clicked push notification
 * arrives with its push data. OpenMainApp builds an Intent that carries the call itself. Both ways
 * send a success CCResult at once, and every action runs on the main thread.
 */
package com.seldedor.dpzj.cc;

import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.CCUtil;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.billy.cc.core.component.remote.RemoteCC;
import com.seldedor.dpzj.MainActivity;

import me.jessyan.art.utils.LogUtils;

public class ComponentMain implements IComponent, IMainThread {
    @Override
    public String getName() {
        return "ComponentMain";
    }

    /**
     * 组件调用传递数据方法
     *
     * @param cc 组件调用实体
     * @return 是否异步返回结果
     */
    @Override
    public boolean onCall(CC cc) {
        LogUtils.debugLongInfo(getName() , Thread.currentThread().getName() + cc.toString());
        Context context = cc.getContext();
        //getActionName代表调用的方法id
        switch (cc.getActionName()) {
            // After navigating, the result is sent before returning false, which marks the call as
            // finished synchronously.
            case "OpenMainActivity":
                //导航到另外一个Activity
                CCUtil.navigateTo(cc, MainActivity.class);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case "OpenMainApp":
                //构建启动app的Intent并传值
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK lets a context that is not an Activity start MainActivity, and
                // CLEAR_TOP brings an existing MainActivity forward and clears the activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The call is wrapped as a RemoteCC and stored next to its call id, so the
                // activity receives both.
                intent.putExtra("cc_extra_remote_cc", new RemoteCC(cc));
                intent.putExtra("cc_extra_call_id", cc.getCallId());
                context.startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                //相当于return CCResult.DEFAULT_ASYNC;
                return true;
            // Any other action name falls through to return true without sending a CCResult.
            default:
                break;
        }
        return true;
    }

    /**
     * Returns true for every action name, so all calls here run on the main thread.
     */
    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        return true;
    }
}
