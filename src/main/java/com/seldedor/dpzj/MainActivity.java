package com.seldedor.dpzj;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.remote.RemoteCC;

import org.json.JSONObject;

import me.jessyan.armscomponent.commonres.xview.XViewSupportActivity;

/**
 * 启动页: 显示 ComponentWebView 提供的 XViewFragment; 由通知点击打开时把通知交给页面
 */
public class MainActivity extends XViewSupportActivity<Object> {

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        // 0 means no layout. The fragment goes straight into android.R.id.content.
        return 0;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // On re-creation the fragment manager restores the fragment itself. Adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = CC.obtainBuilder("ComponentWebView").setActionName("getXViewFragment")
                    .build().call().getDataItem("fragment");
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        goPageFromNotification(getIntent());
    }

    @Nullable
    @Override
    public Object obtainPresenter() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // So that a later getIntent sees the newest launch, not the first one.
        setIntent(intent);
        goPageFromNotification(intent);
    }

    /**
     * CCUtil.navigateTo 带来的通知参数 (pushType, callback, pushData) 以粘性事件交给页面
     */
    private void goPageFromNotification(Intent intent) {
        RemoteCC remoteCC = (RemoteCC) intent.getSerializableExtra("cc_extra_remote_cc");
        // Intents without the CC extra, or with one lacking pushType, are ordinary launches and
        // change nothing.
        if (remoteCC != null && remoteCC.getParams().containsKey("pushType")) {
            CC.obtainBuilder("ComponentWebView").setActionName("stickyNotificationClickGoPage")
                    .addParam("clickPushData", new JSONObject(remoteCC.getParams()))
                    .build().call();
        }
    }
}
