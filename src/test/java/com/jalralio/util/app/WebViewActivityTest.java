package com.jalralio.util.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalralio.util.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Both must be granted before the picker opens. Tests grant or deny them explicitly.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private WebViewActivity activity;
    private WebView webView;
    private String urlAtCreate;

    private void open() {
        // The activity is started the way callers do, then built from the intent that start
        // produced.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString(WebViewActivity.TITLE_KEY, "资料");
        bundle.putString("color", "#1565C0");
        bundle.putString(WebViewActivity.URL_KEY, "https://example.org/");
        WebViewActivity.startActivity(caller, bundle);
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).create();
        activity = controller.get();
        webView = (WebView) activity.xWebView.getChildAt(0);
        // Read right after create, before the URL load that follows on the main looper.
        urlAtCreate = shadowOf(webView).getLastLoadedUrl();
        // postCreate gets null because there is no saved state.
        controller.start().postCreate(null).resume().visible();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebViewActivity.JsObject page() {
        idle();
        // Idles first, so anything posted at start, such as adding the bridge, has run.
        return (WebViewActivity.JsObject) shadowOf(webView).getJavascriptInterface("xview");
    }

    /** Runs the main looper until the page gets JavaScript (10 s at most). */
    private String awaitJs() throws InterruptedException {
        // Polls for up to 10 s, running the main looper every 5 ms, because replies come from
        // worker threads.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null) {
                return js;
            }
        }
        throw new AssertionError("no JavaScript sent to the page");
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void opensWithTitleThenLoadsTheUrlWithTheBridgeAndTakesThePageTitle() {
        open();
        assertEquals("资料", title());
        // Nothing is loaded during create. The URL is loaded once the main looper runs.
        assertNull(urlAtCreate);
        idle();
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("xview") instanceof WebViewActivity.JsObject);
        // Pages loaded from files must not reach other origins.
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // The page's own title replaces the one passed in the bundle.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "页面");
        assertEquals("页面", title());
    }

    @Test
    public void backButtonAndBackKeyWalkTheHistoryThenFinish() {
        open();
        idle();
        shadowOf(webView).pushEntryToHistory("https://example.org/a");
        shadowOf(webView).pushEntryToHistory("https://example.org/b");
        shadowOf(webView).pushEntryToHistory("https://example.org/c");
        // Each back step, by button or key, moves one history entry back.
        activity.findViewById(R.id.llBack).performClick();
        assertEquals("https://example.org/b", webView.copyBackForwardList().getCurrentItem().getUrl());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("https://example.org/a", webView.copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.llBack).performClick();
        // At the first entry, back finishes the activity instead.
        assertTrue(activity.isFinishing());

        open();
        idle();
        // A fresh page with no history finishes on the back key.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenTogglesOrientationAndFlag() {
        open();
        idle();
        // Fullscreen video turns the screen landscape and sets FLAG_FULLSCREEN. Hiding it restores
        // portrait and clears the flag.
        shadowOf(webView).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void uploadSendsThePickedImagesAsDataUrisWithTheLargeOneRecompressed() throws Exception {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        File dir = activity.getFilesDir();
        File large = new File(dir, "large.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the file the same on every run. Random pixels keep the JPEG large.
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        try (FileOutputStream out = new FileOutputStream(large)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Over 300 KB, so this picture is recompressed, while the small one is sent as is.
        assertTrue(large.length() > 300 * 1024);
        byte[] gif = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT);
        File small = new File(dir, "small.gif");
        Files.write(small.toPath(), gif);

        JSONObject reply = upload(large, small);
        assertEquals("0", reply.getString("code"));
        assertEquals("success", reply.getString("message"));
        JSONArray data = reply.getJSONArray("data");
        assertEquals(2, data.length());
        // encoded on parallel threads, the pictures come back in the order they were picked
        String jpeg = data.getString(0);
        assertTrue(jpeg.substring(0, 30), jpeg.startsWith("data:image/jpeg;base64,"));
        // The recompressed bytes must be fewer than the original file's.
        assertTrue(Base64.decode(jpeg.substring(jpeg.indexOf(',') + 1), Base64.NO_WRAP).length < large.length());
        // The small file comes back byte for byte, with its own MIME type.
        assertEquals("data:image/gif;base64," + Base64.encodeToString(gif, Base64.NO_WRAP), data.getString(1));
    }

    @Test
    public void uploadAnswersAnErrorWhenAPictureCannotBeCompressed() throws Exception {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        File broken = new File(activity.getFilesDir(), "broken.jpg");
        // 400 KB that is not an image: large enough to be compressed, and decoding is made to
        // fail.
        Files.write(broken.toPath(), new byte[400 * 1024]);
        // Without this, Robolectric decodes any bytes and compression would not fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        JSONObject reply = upload(broken, broken);
        // One failed picture makes the whole reply -1.
        assertEquals("-1", reply.getString("code"));
    }

    /** The page asks for two pictures, the picker returns these files, and the page's reply is read. */
    private JSONObject upload(File first, File second) throws Exception {
        WebViewActivity.JsObject page = page();
        // Bridge methods are called off the main thread, as they are from the page. join, then
        // idle, runs what the call posted.
        Thread script = new Thread(() -> page.xviewUploadImage("{\"callback\":\"cb\",\"maxnumber\":2}"));
        script.start();
        script.join();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // maxnumber 2 asks for multiple choice.
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The picker answers with both files as ClipData, in the order given.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        String js = awaitJs();
        // The reply is passed to cb as raw JSON, not as a quoted string.
        assertTrue(js, js.startsWith("javascript:cb({") && js.endsWith("})"));
        return new JSONObject(js.substring("javascript:cb(".length(), js.length() - 1));
    }

    @Test
    public void uploadEndsWithoutCallbackWhenPermissionDeniedPickerCancelledOrJsonMalformed() throws Exception {
        open();
        WebViewActivity.JsObject page = page();
        // Malformed json stops before any permission request.
        page.xviewUploadImage("{callback:");
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        page.xviewUploadImage("{\"callback\":\"cb\"}");
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // One denied permission is enough to stop with a toast.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("权限被拒绝,请允许采用使用相机", toast.getText().toString());
        // the latest activity started is still the permission request: no picker
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        page.xviewUploadImage("{\"callback\":\"cb\"}");
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Without maxnumber, only one picture may be picked.
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled pick sends the page nothing.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void putReturnJsDataParsesArraysAndObjectsAndKeepsPlainText() throws Exception {
        // Keys come in the order data, code, message. Codes stay strings. JSON data is nested, and
        // other text is quoted.
        assertEquals("{\"data\":[1,2],\"code\":\"0\",\"message\":\"success\"}",
                WebViewActivity.putReturnJsData("0", "[1,2]", "success"));
        assertEquals("{\"data\":{\"a\":\"b\"},\"code\":\"-1\",\"message\":\"m\"}",
                WebViewActivity.putReturnJsData("-1", "{\"a\":\"b\"}", "m"));
        assertEquals("{\"data\":\"abc\",\"code\":\"0\",\"message\":\"ok\"}",
                WebViewActivity.putReturnJsData("0", "abc", "ok"));
    }

    @Test
    public void quickCallJsQuotesTextButNotJsonFromAnyThread() throws Exception {
        open();
        idle();
        ShadowWebView web = shadowOf(webView);
        activity.xWebView.quickCallJs("fn");
        assertEquals("javascript:fn()", web.getLastEvaluatedJavascript());
        activity.xWebView.quickCallJs("fn", "text");
        assertEquals("javascript:fn(\"text\")", web.getLastEvaluatedJavascript());
        // Quotes and backslashes in text are escaped.
        activity.xWebView.quickCallJs("fn", "say \"hi\"\\");
        assertEquals("javascript:fn(\"say \\\"hi\\\"\\\\\")", web.getLastEvaluatedJavascript());
        // Text that is JSON is passed without quotes.
        activity.xWebView.quickCallJs("fn", "{\"a\":1}");
        assertEquals("javascript:fn({\"a\":1})", web.getLastEvaluatedJavascript());
        // From another thread the call is posted to the main looper, so it lands only after idle.
        Thread other = new Thread(() -> activity.xWebView.quickCallJs("fn", "[1]"));
        other.start();
        other.join();
        idle();
        assertEquals("javascript:fn([1])", web.getLastEvaluatedJavascript());
    }
}
