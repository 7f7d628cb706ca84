/*
 * Shows a Crosswalk web page whose URL, title and color arrive in an intent bundle, and lets that
 * page ask for photos that come back to its JavaScript. initData reads the bundle, initWebView
 * adds the view and starts Crosswalk initialising asynchronously, and only onXWalkInitCompleted,
 * through initCrosswalk, registers the JavaScript bridge and loads the URL. A page call to
 * xview.xviewUploadImage stores its callback name in jsCallback, then runs a permission request,
 * the media component picker, Luban compression on an io thread and CovertFileThread. The result
 * is wrapped by putReturnJsData and sent to that callback. The back button and back key step
 * through page history before finishing.
 */
package com.jalralio.util.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalralio.util.R;
import com.jalralio.util.customcrosswalk.CustomCrosswalkResourceClient;
import com.jalralio.util.customcrosswalk.CustomCrosswalkUIClient;
import com.jalralio.util.customcrosswalk.CustomCrosswalkUIClientListener;
import com.jalralio.util.customcrosswalk.CustomCrosswalkWebView;
import com.jalralio.util.luban.CovertFileThread;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.armscomponent.commonres.xview.XViewSupportActivity;
import me.jessyan.art.utils.ArtUtils;
import me.jessyan.art.utils.PermissionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkUpdater;
import org.xwalk.core.XWalkView;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;

/**
 * Acts as listener for Crosswalk initialisation, runtime updates and the custom UI client, so all
 * callbacks from those sources land in this one instance.
 */
public class WebViewActivity extends  XViewSupportActivity<WebViewPresenter> implements XWalkInitializer.XWalkInitListener, XWalkUpdater.XWalkUpdateListener, CustomCrosswalkUIClientListener {
    public static final String HTML5_KEY = "html5_key";
    public static final String TITLE_KEY = "title_key";
    public static final String URL_KEY = "url_key";

    /**
     * Default title, kept only when the intent is null; otherwise initData overwrites it with
     * whatever the bundle holds, even null.
     */
    String title = "电喷之家|图纸资料";
    String color = "";
    String url = "";
    /**
     * Name of the JavaScript function to answer with photo results; set by each xviewUploadImage
     * call, so a later call replaces the callback of an earlier one still in flight.
     */
    String jsCallback = "";

    /**
     * Wraps the caller's bundle under HTML5_KEY, which is the single extra initData reads back to
     * get title, color and url.
     */
    public static void startActivity(Activity context, Bundle bundle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.HTML5_KEY, bundle);
        context.startActivity(intent);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.util_webxview_fragment_agentweb;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // The page parameters sit inside a nested bundle, not as top-level intent extras,
            // matching how startActivity packs them.
            Bundle bundle = intent.getBundleExtra(HTML5_KEY);
            title = bundle.getString(TITLE_KEY);
            color = bundle.getString("color");
            url = bundle.getString(URL_KEY);
        }
        initWebView();
    }

    /**
     * Builds the web view in code rather than from the layout, so it exists before Crosswalk is
     * ready; loading waits for the async init callback.
     */
    private void initWebView() {
        tv_status = findViewById(R.id.tv_status);
        // Sizes the status view to the system status bar height so the page content starts below
        // the bar.
        tv_status.setHeight(BarUtils.getStatusBarHeight());
        webParent = findViewById(R.id.util_webParent);
        initListener();
        LinearLayout.LayoutParams params = new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        xWebView = new CustomCrosswalkWebView(this);
        xWebView.setId(101);
        xWebView.setLayoutParams(params);
        webParent.addView(xWebView);
        // initAsync returns at once; the outcome arrives later through onXWalkInitCompleted,
        // onXWalkInitFailed or onXWalkInitCancelled on this activity.
        xWalkInitializer = new XWalkInitializer(this, this);
        xWalkInitializer.initAsync();

    }

    private void initListener(){
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing back steps one page back in web history while any exists, and closes
                // the activity only from the first page.
                if (xWebView != null){
                    if (xWebView.canGoBack()) {
                        xWebView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    private String getUrl() {
        return url;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the on-screen back button; when there is no
        // history it finishes and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (xWebView != null && xWebView.canGoBack()) {
                xWebView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Nullable
    @Override
    public WebViewPresenter obtainPresenter() {
        return new WebViewPresenter();
    }

    /**
     * Crosswalk timers are paused and resumed with the activity so page scripts stop running while
     * it is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (xWebView != null) {
            xWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (xWebView != null) {
            xWebView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        if (xWebView != null) {
            // The view is detached from its parent before onDestroy so the destroyed view is no
            // longer held by the layout.
            ViewParent parent = xWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(xWebView);
            }
            xWebView.onDestroy();
        }
        super.onDestroy();
    }

    protected CustomCrosswalkWebView xWebView;
    private LinearLayout llBack;
    private TextView tvTitle;
    private FrameLayout webParent;
    private TextView tv_status;
    private XWalkInitializer xWalkInitializer;
    private XWalkUpdater xWalkUpdater;

    /**
     * Public entry that calls a JavaScript function with a JSON string argument; an empty or null
     * json calls it with no argument, and an empty function name does nothing.
     */
    public void callBackJsByAndroid(String function, String json) {
        if (!TextUtils.isEmpty(function) && xWebView != null) {
            if (TextUtils.isEmpty(json)) {
                xWebView.quickCallJs(function, (String[]) null);
            } else {
                xWebView.quickCallJs(function, json);
            }
        }
    }

    /**
     * Calls a JavaScript function with no argument; names that are blank after trimming are
     * ignored.
     */
    private void callBackJsByAndroid(String function) {
        if (xWebView != null && !TextUtils.isEmpty(function) && function.trim().length() > 0) {
            xWebView.quickCallJs(function.trim());
        }
    }

    /**
     * Serialises jsDatas to a string for the call, or calls with no argument when it is null.
     */
    private void callBackJsByAndroid(String function, JSONObject jsDatas) {
        if (xWebView != null && !TextUtils.isEmpty(function) && function.trim().length() > 0) {
            if (null != jsDatas) {
                xWebView.quickCallJs(function.trim(), jsDatas.toString());
            } else {
                xWebView.quickCallJs(function.trim());
            }
        }
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {

    }

    /**
     * Entering fullscreen forces landscape and sets FLAG_FULLSCREEN; leaving forces portrait and
     * clears it, whatever orientation was in use before.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
        if (enterFullscreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attrs);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            // Clears only the fullscreen bit and leaves every other window flag as it was.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(attrs);
        }
    }

    /**
     * Replaces the header text with the page's own title once loaded, overriding the title passed
     * in the bundle.
     */
    @Override
    public void onReceivedTitle(XWalkView view, String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void onXWalkInitStarted() {
        Log.i(TAG, "Crosswalk开始初始化 onXWalkInitStarted");
    }

    @Override
    public void onXWalkInitCancelled() {
        // Initializing Crosswalk canceled.
        Log.i(TAG, "Crosswalk初始化取消 onXWalkInitCancelled");
    }

    /**
     * On init failure the runtime update is triggered; the updater is created once and reused if
     * init fails again.
     */
    @Override
    public void onXWalkInitFailed() {
        // Initializing XWalkView failed, schedule to trigger update.
        if (xWalkUpdater == null) {
            xWalkUpdater = new XWalkUpdater(this, this);
        }
        xWalkUpdater.updateXWalkRuntime();
        Log.i(TAG, "Crosswalk初始化失败 onXWalkInitFailed");
    }

    @Override
    public void onXWalkInitCompleted() {
        Log.i(TAG, "Crosswalk初始化结束 onXWalkInitCompleted");
        // Do anything interacting with XWalkView after initialization completed.
        initCrosswalk();
    }

    @Override
    public void onXWalkUpdateCancelled() {
        Log.i(TAG, "onXWalkUpdateCancelled");
    }

    /**
     * Must run only after Crosswalk init completes, since it configures and loads the view created
     * earlier in initWebView.
     */
    public void initCrosswalk() {
        //做一些原生view的显示隐藏操作
        xWebView.setVisibility(View.VISIBLE);
        //在需要将java本地方法暴露给html使用。
        Log.i(TAG, "initCrosswalk 添加H5可调用的本地方法mFunction");
        // Page scripts reach JsObject methods through a global object named xview.
        xWebView.addJavascriptInterface(new JsObject(), "xview");
        xWebView.setResourceClient(new CustomCrosswalkResourceClient(xWebView, WebViewActivity.this));
        xWebView.setUIClient(new CustomCrosswalkUIClient(xWebView, WebViewActivity.this)); //加入crosswalkview的监听;
        xWebView.loadUrl(getUrl());
    }

    /**
     * Bridge object exposed to page JavaScript; calls into it come from Crosswalk rather than the
     * UI thread, which is why the work is posted with runOnUiThread.
     */
    class JsObject {
        @JavascriptInterface
        public void xviewUploadImage(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Expects JSON such as {"callback":"onPhotos","maxnumber":3}; missing keys give an
                // empty callback and a limit of 1. Malformed JSON is only logged and the page gets
                // no reply.
                jsCallback = jsonObject.optString("callback");
                int maxnumber = jsonObject.optInt("maxnumber", 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImageRequestPermission(maxnumber);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera and storage permission are both required before the picker opens; on refusal the user
     * sees a toast and JavaScript receives no callback.
     */
    private void uploadImageRequestPermission(final int maxnumber) {
        String[] permisssions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                uploadImage(maxnumber);
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtils.showLong("获取权限获取失败,请重新获取");
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                ToastUtils.showLong("权限被拒绝,请允许采用使用相机");
            }
        }, new RxPermissions(WebViewActivity.this),
                ArtUtils.obtainAppComponentFromContext(WebViewActivity.this).rxErrorHandler(),
                permisssions);
    }

    /**
     * Asks the ComponentMedia component's PhotoCC action for up to maxNum photos and continues
     * only when the returned photos list is non-empty.
     */
    private void uploadImage(int maxNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("maxNum", maxNum);

        CC.obtainBuilder("ComponentMedia").setActionName("PhotoCC")
                .setParams(params)
                .setContext(this)
                .build()
                .callAsync(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        List<String> imagaes = result.getDataItem("photos");
                        if (imagaes.size() > 0) {
                            callBackJsFromPhoto(imagaes);
                        }
                    }
                });
    }

    private void callBackJsFromPhoto(List<String> photos) {
        // Compression runs on an io thread and the result returns to the main thread before
        // handing off to CovertFileThread.
        Flowable.just(photos).observeOn(Schedulers.io()).map(new Function<List<String>, List<File>>() {
            @Override
            public List<File> apply(@NonNull List<String> photos) throws Exception {
                // ignoreBy(300) leaves images under that size uncompressed; the filter excludes
                // any path ending in .gif, in any letter case, from compression.
                return Luban.with(WebViewActivity.this).load(photos).ignoreBy(300).setFocusAlpha(true).filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String input) {
                        //不压缩gif图
                        if (!input.toLowerCase().endsWith(".gif")) {
                            return true;
                        }
                        return false;
                    }
                }).get();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<File>>() {
            @Override
            public void accept(@NonNull List<File> files) throws Exception {
                // Converts the compressed files to absolute path strings in the same order as the
                // list.
                String[] array = new String[files.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = files.get(i).getAbsolutePath();
                }
                uploadImage(array);
            }

            // The converted list is turned into a string with String.valueOf and wrapped as data
            // with code "0" and message "success" for the stored callback.
            private void uploadImage(String[] array) {
                //传值到H5
                new CovertFileThread(list ->
                        callBackJsByAndroid(jsCallback, putReturnJsData("0", String.valueOf(list), "success")),
                        array).start();
            }
        }, new Consumer<Throwable>() {
            // Any compression error still answers the page, with code "-1" and an empty object as
            // data, so the page is not left waiting.
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // 压缩失败 (如图片无法读取) 也回调js
                callBackJsByAndroid(jsCallback, putReturnJsData("-1", "{}", "图片压缩失败"));
            }
        });
    }


    /**
     * Builds the reply {"data":…,"code":…,"message":…}; data is parsed as a JSON array when it
     * starts with "[" and as an object otherwise.
     */
    public static String putReturnJsData(String code, String data, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (data.startsWith("[")) {
                jsonObject.put("data", new JSONArray(data));
            } else {
                jsonObject.put("data", new JSONObject(data));
            }
        } catch (JSONException e) {
            // Data that fails to parse is kept as a plain string, so "abc" yields {"data":"abc",…}
            // instead of failing the whole reply.
            try {
                jsonObject.put("data", data);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // "{ }" is the fallback reply whenever a value cannot be put into the JSON object.
                return "{ }";
            }
        }
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            return String.valueOf(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{ }";
    }

}
