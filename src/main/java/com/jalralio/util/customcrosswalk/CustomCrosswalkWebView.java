/*
 * Wraps XWalkView with fixed startup settings and helpers for history navigation and for running
 * JavaScript from Java. Construction outside layout-editor preview applies, in order, preferences,
 * internal settings reached through reflection, and public settings. Script calls funnel through
 * callJs, which reposts to the main thread when needed and then picks evaluateJavascript or
 * loadUrl by API level. quickCallJs builds a call expression from a function name and arguments
 * before handing it to callJs.
 */
package com.jalralio.util.customcrosswalk;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettingsInternal;
import org.xwalk.core.internal.XWalkViewBridge;

/**
 * Description: 继承XWalkView的webview
 */
public class CustomCrosswalkWebView extends XWalkView {
    private static final String TAG = CustomCrosswalkWebView.class.getSimpleName();

    // 主线程的handler
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CustomCrosswalkWebView(Context context) {
        super(context);
        // isInEditMode is true in the layout editor preview, where the Crosswalk setup is skipped.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public CustomCrosswalkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    // 初始化设置
    private void init(Context context) {
        // XWalkPreferences is set through static calls, so these values are not tied to this one
        // instance.
        XWalkPreferences.setValue("remote-debugging", false);
        XWalkPreferences.setValue("allow-universal-access-from-file", false);
        setUserAgent(this, null);
        setAppCache(this);
        setOtherSettings(this);
    }


    private void setUserAgent(XWalkView view, String userAgent) {
        try {
            // getBridge is not public, so it is looked up by reflection and made accessible to
            // reach XWalkSettingsInternal, which exposes setUserAgentString. If any step throws,
            // the catch drops the error and the view keeps its current settings.
            Method getBridge = XWalkView.class.getDeclaredMethod("getBridge");
            getBridge.setAccessible(true);
            XWalkSettingsInternal settings = ((XWalkViewBridge) getBridge.invoke (view)).getSettings();
            settings.setUserAgentString(userAgent);
            settings.setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
        }
    }

    // 设置应用缓存和webview支持文件读写
    private void setAppCache(XWalkView view) {
        try {
            Method getBridge = XWalkView.class.getDeclaredMethod("getBridge");
            getBridge.setAccessible(true);
            XWalkSettingsInternal settings = ((XWalkViewBridge) getBridge.invoke (view)).getSettings();
            settings.setAllowUniversalAccessFromFileURLs(false);
            // 是否支持dom缓存
            settings.setDomStorageEnabled(true);
            // 是否支持app缓存
            settings.setAppCacheEnabled(true);
            // 支持文件读写
            settings.setAllowFileAccess(true);
            // 数据库存储
            settings.setDatabaseEnabled(true);
            // LOAD_DEFAULT uses cached resources according to their HTTP cache headers and fetches
            // from the network otherwise.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        } catch (Exception ignored) {
        }
    }

    // 设置其他细节
    private void setOtherSettings(XWalkView view) {
        // 背景色
        view.setBackgroundColor(Color.WHITE);
        // These go through the public getSettings, unlike the two reflective helpers, and are
        // applied last in init.
        XWalkSettings settings = view.getSettings();
        // 设置缩放
        settings.setSupportZoom(true);
        // 显示缩放按钮
        settings.setBuiltInZoomControls(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        // 支持viewport
        settings.setUseWideViewPort(true);
        // 支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 设置js可用
        settings.setJavaScriptEnabled(true);
    }

    private void setZOrderOnTopFlag(ViewGroup parent, boolean z) {
        int childCount = parent.getChildCount();
        int i = 0;
        while (i < childCount) {
            View childAt = parent.getChildAt (i);
            if (childAt instanceof SurfaceView) {
                ((SurfaceView) childAt).setZOrderOnTop (z);
                return;
            } else if (childAt instanceof ViewGroup) {
                setZOrderOnTopFlag((ViewGroup) childAt, z);
            }
            i++;
        }
    }

    public void goBack() {
        // Moves back one entry only when history allows it, otherwise does nothing; goForward
        // follows the same rule.
        if (getNavigationHistory ().canGoBack ()) {
            getNavigationHistory ().navigate (XWalkNavigationHistory.Direction.BACKWARD, 1);
        }
    }

    public boolean canGoBack() {
        return getNavigationHistory ().canGoBack ();
    }

    public void goForward() {
        if (getNavigationHistory ().canGoForward ()) {
            getNavigationHistory ().navigate (XWalkNavigationHistory.Direction.FORWARD, 1);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is reported as not handled and never reaches XWalkView, so the view itself
        // does not act on it; callers can use canGoBack and goBack instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return false;
        return super.dispatchKeyEvent(event);
    }

    public void reload() {
        reload(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 在UI线程中调用js
     * @param js
     */
    public void callJsMain(String js, ValueCallback<String> callback) {
        // On KitKat (API 19) and later, evaluateJavascript returns the script's result to the
        // callback. Below that, the string is passed to loadUrl, which runs it only as a
        // javascript: URL, and the callback is never invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJs(js,callback);
        } else {
            //h5的加载
            loadJs(js);
        }
    }
    /**
     * 调用js，不需要回调
     * @param js
     */
    public void callJs(String js) {
        callJs(js,null);
    }
    /**
     * 使用原生方法进行交互（4.4以下）
     * @param js
     */
    private void loadJs(String js) {
        this.loadUrl(js);
    }


    /**
     * 使用新Api进行交互（4.4及以上）
     * @param js
     */
    private void evaluateJs(String js, final ValueCallback<String> callback) {
        this.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The wrapper lets callers pass a null callback, in which case the result is
                // discarded.
                if (callback!=null)callback.onReceiveValue(value);
            }
        });
    }

    /**
     * 对调用js进行了优化，只需要输入js名和传入js的参数即可，
     * 参数可以直接不加”“，如果是json直接传入即可，本方法会自行做出判断，
     * 传递的值按照原样传入js中去.
     *
     * @param jsAction 带执行的js关键词
     * @param params   js的参数，默认传递的参数为String;
     */
    public void quickCallJs(String jsAction, String... params) {
        quickCallJs(jsAction,null,params);
    }
    /**
     * 无参数调用js
     *
     * @param jsAction 带执行的js关键词
     */
    public void quickCallJs(String jsAction) {
        quickCallJs(jsAction,(String[]) null);
    }

    /**
     * Builds javascript:name(args) and sends it through callJs. Example: jsAction "show" with
     * params "hi" and {"a":1} gives javascript:show("hi" , {"a":1}); with no params or a null
     * array it gives javascript:show().
     */
    public void quickCallJs(String jsAction, ValueCallback<String> callback, String... params){
        StringBuilder jsSb = new StringBuilder();
        jsSb.append ("javascript:").append (jsAction);
        if (params != null && params.length != 0) {
            jsSb.append ("(").append (concat (params)).append (")");
        } else {
            jsSb.append ("()");
        }
        callJs(jsSb.toString(), callback);
    }

    /**
     * 将传入的String或者json进行拼装
     *
     * @param params 拼装的json字符串
     * @return 拼装后的数组；
     */
    private String concat(String... params) {
        StringBuilder stringBuilder = new StringBuilder ();
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            // Arguments that parse as JSON are inserted raw as object or array literals.
            // Everything else, including numbers and empty strings, is quoted as a JS string, so
            // 42 arrives as "42". Separators go only between arguments.
            if (!isJson (param)) {
                stringBuilder.append (JSONObject.quote (param));
            } else {
                stringBuilder.append (param);
            }
            if (i != params.length - 1) {
                stringBuilder.append (" , ");
            }
        }
        return stringBuilder.toString ();
    }

    /**
     * 判断传递的参数是否为json类型
     */
    boolean isJson(String arg) {
        if (TextUtils.isEmpty(arg)) {return false;}
        try {
            // Text starting with [ is checked as an array and anything else as an object, so a
            // JSON scalar such as true or 42 returns false.
            if (arg.startsWith("[")) {
                new JSONArray(arg);
            } else {
                new JSONObject (arg);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 主线程内调用callJs
     * @param js
     */
    private void callSafeCallJs(final String js, final ValueCallback callback) {
        // Posting to the main-looper handler reruns callJs on the main thread, where the thread
        // check passes and callJsMain runs. The script therefore runs after this method has
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callJs(js, callback);
            }
        });
    }
    /**
     * 使用两种方式进行交互js
     * @param js
     */
    public void callJs(String js, ValueCallback<String> callback) {
        //如果是子线程，则用转发handler来调用UI线程
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            callSafeCallJs(js, callback);
        }else {
            callJsMain(js,callback);
        }
    }

}
