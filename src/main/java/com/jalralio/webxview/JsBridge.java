package com.jalralio.webxview;

import com.billy.cc.core.component.CC;
import com.cordova.CordovaView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.jessyan.armscomponent.commonres.xview.EventBusHelper;

/**
 * 暴露给页面的 xview 对象: 页面通过它调用 CC 组件, 组件经 EventBusHelper 回复页面
 */
public class JsBridge {
    private final CordovaView mCordovaView;
    private final XViewFragment mFragment;

    public JsBridge(CordovaView cordovaView, XViewFragment fragment) {
        mCordovaView = cordovaView;
        mFragment = fragment;
    }

    /**
     * 调用组件, 例如 {"componentName":"ComponentMobile","actionName":"Clipboard","params":{"label":"abc"}}
     * 回调 js 方法名为 componentName + actionName
     */
    @JavascriptInterface
    public void callComponent(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // The same key names the js callback: ComponentMobile + Clipboard gives
            // ComponentMobileClipboard.
            final String callbackKey = json.getString("componentName") + json.getString("actionName");
            Map<String, Object> params = new HashMap<>();
            // params is optional. Without it the component gets an empty map. Values keep their
            // org.json types, so a nested object arrives as a JSONObject.
            JSONObject jsonParams = json.optJSONObject("params");
            if (jsonParams != null) {
                for (Iterator<String> keys = jsonParams.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, jsonParams.get(key));
                }
            }
            // Async, so the calling thread returns at once. The callback runs when the component
            // answers.
            CC.obtainBuilder(json.getString("componentName"))
                    .setActionName(json.getString("actionName"))
                    .setContext(mFragment.getActivity())
                    .setParams(params)
                    .build()
                    .callAsync((cc, result) -> {
                        // 组件自己用 EventBusHelper 回复时, CCResult 只是空的成功
                        if (!result.isSuccess() || !result.getDataMap().isEmpty()) {
                            EventBusHelper.sendMessage(callbackKey, result.getCode(),
                                    result.isSuccess() ? "success" : result.getErrorMessage(),
                                    new JSONObject(result.getDataMap()));
                        }
                    });
        } catch (JSONException e) {
            // Malformed data, or a missing componentName or actionName, ends the call here with no
            // reply to the page.
            e.printStackTrace();
        }
    }
}
