package com.jalralio.webxview;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cordova.CordovaView;
import com.gyf.barlibrary.ImmersionBar;
import com.jalralio.webxview.cc.NotificationClickGoPageEventSticky;

import me.jessyan.armscomponent.commonres.xview.XViewSupportFragment;
import me.jessyan.art.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xwalk.core.XWalkView;

public class XViewFragment extends XViewSupportFragment<XViewPresenter> {
    private CordovaView mCordovaView;
    public boolean isLoadWebFinish = false;

    public static XViewFragment newInstance() {
        Bundle args = new Bundle();
        XViewFragment fragment = new XViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webxview_fragment_xview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebView(view);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }

    /**
     * 初始化webView
     */
    private void initWebView(View view) {
        mCordovaView = view.findViewById(R.id.web_cordova);
        mCordovaView.initCordova(_mActivity);

        mCordovaView.setOnReceivedListener(new CordovaView.OnReceivedListener() {
            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                Log.d("OnReceivedListener", "errorCode:" + errorCode + "     description:" + description + "     failingUrl:" + failingUrl);
            }

            @Override
            public void onReceivedAction(String action, Object object) {
                Log.d("OnReceivedListener", "action:" + action + "     Object:" + object);
                //核心提供的JsBridgeApi JsBridge.class 可自己编写扩展
                if ("exposeJsInterface".equals(action) && object instanceof XWalkView) {
                    ((XWalkView) object).addJavascriptInterface(new JsBridge(mCordovaView, XViewFragment.this), "xview");
                }
                if ("backbutton".equals(action)) {
                    XViewFragment.this.onBackPressedSupport();
                } else if ("onFullscreenToggled".equals(action)) {
                    XViewFragment.this.onFullscreenToggled((Boolean) object);
                } else if ("onPageFinished".equals(action)) {
                    pageFinished();
                }
            }
        });

        mCordovaView.loadUrl(getUrl());
    }

    private void pageFinished() {
        if (!isLoadWebFinish) {
            isLoadWebFinish = true;
            if (pushData != null) {
                callBackJsByAndroid(pushData.optString("callback"), pushData);
                pushData = null;
                EventBus.getDefault().removeStickyEvent(NotificationClickGoPageEventSticky.class);
            }
        }
    }


    private String getUrl() {
        return getResources().getString(R.string.webxview_www_url);
    }

    @Override
    public void setData(@Nullable Object data) {

    }

    @Nullable
    @Override
    public XViewPresenter obtainPresenter() {
        return new XViewPresenter(_mActivity);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isImmersionBarEnabled()) {
            ImmersionBar.with(_mActivity)
                    .statusBarDarkFont(true, 0.2f)
                    .keyboardEnable(true)
                    .init();

        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onFullscreenToggled(boolean enterFullscreen) {
        if (enterFullscreen) {
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attrs = _mActivity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            _mActivity.getWindow().setAttributes(attrs);
        } else {
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = _mActivity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            _mActivity.getWindow().setAttributes(attrs);
        }
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        Log.d(TAG, "onNewBundle: " + args);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCordovaView != null) {
            mCordovaView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCordovaView != null) {
            mCordovaView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCordovaView != null) {
            mCordovaView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCordovaView != null) {
            mCordovaView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCordovaView != null) {
            mCordovaView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCordovaView != null) {
            mCordovaView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCordovaView != null) {
            mCordovaView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (mCordovaView != null) {
            // 通知js，我点了返回键。 Js要处理事件, 如果返回事件之前js有其他事情没完成, 就询问用户, 是否要离开当前页面
            callBackJsByAndroid("ComponentAppOnBack", null);
            return true;
        }
        return super.onBackPressedSupport();
    }

    // 核心部分，监听Eventbus, 处理js要调用的事件（带参数）
    @Subscriber(mode = ThreadMode.MAIN, tag = "eventXViewData")
    public void onReceive(Object object) {
        if (object != null) {
            LogUtils.debugInfo("onReceive:" + object.toString());
            if (object instanceof JSONObject) {
                JSONObject action = (JSONObject) object;
                // 成功 调用 EventBusHelper.sendMessage(callbackKey, 0, "成功信息", "成功数据");
                // 失败 调用 EventBusHelper.sendMessage(callbackKey, -1, "失败信息", "{}");
                callBackJsByAndroid(action.optString("callback"), action);
            }
        }
    }

    // 监听通知点击的粘性事件, 页面加载完成后再回调js
    @Subscribe(sticky = true, threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void notificationClickGoPageSticky(NotificationClickGoPageEventSticky event) {
        if (event != null) {
            pushData = event.getAction();
            LogUtils.debugInfo("NotificationClickGoPageSticky:" + event.getAction().toString());
            // 页面已加载完成时不会再有 onPageFinished, 立即回调js
            if (isLoadWebFinish) {
                isLoadWebFinish = false;
                pageFinished();
            }
        }
    }

    /******
     * @param callback js回调方法名
     * @param action   回调js时带上的参数, 可为空
     ******/
    private void callBackJsByAndroid(String callback, JSONObject action) {
        if (mCordovaView != null && !TextUtils.isEmpty(callback) && callback.trim().length() > 0) {
            if (action == null) {
                mCordovaView.quickCallJs(callback.trim());
            } else {
                mCordovaView.quickCallJs(callback.trim(), action);
            }
        }
    }

    private JSONObject pushData;

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mCordovaView != null) {
            mCordovaView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

}
