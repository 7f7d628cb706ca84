package com.seldedor.dpzj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;

import com.jalralio.webxview.JsBridge;
import com.jalralio.webxview.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.armscomponent.commonres.xview.EventBusHelper;

/** The page calls ComponentMobile through xview (JsBridge); the reply comes back as JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class PageCallsComponentsTest {
    /**
     * A wait of 0 still idles the looper once, which is enough for replies posted from the main
     * thread. Actions run on a worker (Contacts, AppsInfo) need real time.
     */
    private static final long MAIN = 0, WORKER = 5000;
    private MainActivity activity;
    private WebView web;

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The web shell wraps the WebView, so it is searched for in that view's subtree.
        web = StartTest.findWebView(activity.findViewById(R.id.web_cordova));
    }

    /** xview.callComponent as the page calls it; the argument of the page's callback, null if none came. */
    private JSONObject call(String action, String params, long waitMs) throws Exception {
        String json = "{\"componentName\":\"ComponentMobile\",\"actionName\":\"" + action + "\",\"params\":" + params + "}";
        // The page's callback is named after the component and the action, e.g.
        // "ComponentMobileClipboard".
        return reply(() -> ((JsBridge) shadowOf(web).getJavascriptInterface("xview")).callComponent(json),
                "ComponentMobile" + action, waitMs);
    }

    /** Runs send, then the main looper until the page gets a script (waitMs at most). */
    private JSONObject reply(Runnable send, String callback, long waitMs) throws Exception {
        // Sets the last evaluated script to a marker, so a script left by an earlier call is not
        // taken for this call's reply.
        web.evaluateJavascript("none", null);
        send.run();
        long end = System.currentTimeMillis() + waitMs;
        // A do-while loop, so even with waitMs 0 the looper is idled and checked once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (!"none".equals(js)) {
                String head = "javascript:" + callback + "(";
                // The reply must have the form javascript:<callback>(<json>). Only the JSON
                // between the parentheses is parsed.
                assertTrue(js, js.startsWith(head) && js.endsWith(")"));
                JSONObject argument = new JSONObject(js.substring(head.length(), js.length() - 1));
                assertEquals(callback, argument.getString("callback"));
                return argument;
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        // Null means no script arrived: actions that only start an activity send nothing back.
        return null;
    }

    private static void assertReply(JSONObject reply, int code, String message, String data) throws Exception {
        assertEquals(reply.toString(), code, reply.getInt("code"));
        assertEquals(message, reply.getString("message"));
        // String.valueOf compares a JSONArray or JSONObject as its JSON text; a JSON null gives
        // "null".
        assertEquals(data, String.valueOf(reply.get("data")));
    }

    private Intent started() {
        // Each call takes the next started intent off the queue; null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contactsComeWithCleanedNumbersAndWithoutEmptyOnes() throws Exception {
        // Registered under the contacts authority, so the component's contact queries reach
        // FakeContacts.
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        // The empty number is dropped. "+86"/"86" prefixes, dashes and spaces are stripped: "+86
        // 138-0000-0000" becomes "13800000000".
        assertReply(call("Contacts", "{}", WORKER), 0, "获取联系人",
                "[{\"name\":\"Li\",\"phoneNum\":\"13800000000\"},{\"name\":\"Wang\",\"phoneNum\":\"13911112222\"}]");
    }

    @Test
    public void intentsOpenBrowserDialerMailSmsAndSettings() throws Exception {
        assertNull(call("JumpBrowser", "{\"url\":\"https://example.com\"}", MAIN));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com", intent.getDataString());
        assertNull(call("CallPhone", "{\"tel\":\"10086\"}", MAIN));
        assertEquals("tel:10086", started().getDataString());
        assertNull(call("SendEmail", "{\"mail\":\"a@b.cn\"}", MAIN));
        assertEquals("mailto:a@b.cn", started().getDataString());
        // The spaces around the number must not reach the smsto: URI.
        assertNull(call("SendSMS", "{\"number\":\" 10086 \",\"body\":\"hi\"}", MAIN));
        intent = started();
        assertEquals("smsto:10086", intent.getDataString());
        assertEquals("hi", intent.getStringExtra("sms_body"));
        assertNull(call("JumpSetting", "{}", MAIN));
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
    }

    @Test
    public void clipboardGetsTheLabel() throws Exception {
        assertNull(call("Clipboard", "{\"label\":\"abc\"}", MAIN));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void updatePhotoPutsTheImageIntoTheAlbum() throws Exception {
        File image = new File(activity.getCacheDir(), "a.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The reply's data is the path it was given.
        assertReply(call("UpdatePhoto", "{\"filePath\":\"" + image + "\"}", MAIN), 0, "请到手机相册中查看", image.getPath());
        ContentResolver resolver = activity.getContentResolver();
        Uri album = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor row = resolver.query(album, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{"a.jpg"}, null)) {
            assertTrue(row.moveToFirst());
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(album, row.getLong(0)))) {
                assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
            }
        }
    }

    @Test
    public void appsInfoWithAndWithoutSystemApps() throws Exception {
        // a device starts the manifest's providers with the process (utilcode's runs Utils.init);
        // Robolectric starts one when its authority is first used
        activity.getContentResolver().acquireContentProviderClient("com.seldedor.dpzj.utilcode.fileprovider").close();
        install("com.example.user", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // Without hasSystem, system apps are included. Only an explicit false leaves out the app
        // with FLAG_SYSTEM.
        String all = apps("{}");
        assertTrue(all, all.contains("com.example.user") && all.contains("com.example.system"));
        String user = apps("{\"hasSystem\":false}");
        assertTrue(user, user.contains("com.example.user") && !user.contains("com.example.system"));
    }

    private String apps(String params) throws Exception {
        JSONObject reply = call("AppsInfo", params, WORKER);
        assertEquals(reply.toString(), 0, reply.getInt("code"));
        return reply.getJSONArray("data").toString();
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void missingKeysAndUnknownActionAnswerWithTheirError() throws Exception {
        assertReply(call("JumpBrowser", "{}", MAIN), -1, "url 不存在", "{}");
        assertReply(call("Clipboard", "{}", MAIN), -1, "label不存在", "{}");
        assertReply(call("CallPhone", "{}", MAIN), -1, "tel不存在", "{}");
        assertReply(call("SendEmail", "{}", MAIN), -1, "mail不存在", "{}");
        assertReply(call("SendSMS", "{\"number\":\"10086\"}", MAIN), -1, "短信不存在", "{}");
        assertReply(call("UpdatePhoto", "{}", MAIN), -1, "文件路径不存在", "{}");
        // Only the code is pinned for a file that does not exist; the message is not.
        assertEquals(-1, call("UpdatePhoto", "{\"filePath\":\"/no/such.jpg\"}", MAIN).getInt("code"));
        assertReply(call("Nope", "{}", MAIN), -1, "unknown Action", "{}");
        // None of the failed calls above may start an activity.
        assertNull(started());
    }

    @Test
    public void eventBusHelperSendsEveryDataKindAndChecksKeys() throws Exception {
        // JSON (array or text) reaches the page as JSON; a Map's toString and a path are plain text, left as they are
        Object[][] kinds = {{new JSONArray("[1,2]"), "[1,2]"}, {"{\"a\":1}", "{\"a\":1}"}, {"[\"x\"]", "[\"x\"]"},
                {"{alias=a}", "{alias=a}"}, {"/sdcard/a.jpg", "/sdcard/a.jpg"}, {null, "null"}};
        for (Object[] kind : kinds) {
            assertReply(reply(() -> EventBusHelper.sendMessage("cb", 0, "m", kind[0]), "cb", MAIN), 0, "m", (String) kind[1]);
        }
        Map<String, Object> params = new HashMap<>(Collections.singletonMap("a", 1));
        // checkKeys returns false and sends nothing when every key is present. When a key is
        // missing, it returns true and sends -1 naming that key.
        assertNull(reply(() -> assertFalse(EventBusHelper.checkKeys("cb", params, "a")), "cb", MAIN));
        assertReply(reply(() -> assertTrue(EventBusHelper.checkKeys("cb", params, "a", "b")), "cb", MAIN), -1, "b不存在", "{}");
    }

    /** The device's contacts: one number with country code, dashes and spaces, one empty, one with 86. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, so these values must match the order the
            // component asks for. Uri, selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection); // contact_id, data1 (number), display_name, photo_id
            cursor.addRow(new Object[]{1, "+86 138-0000-0000", "Li", 0});
            cursor.addRow(new Object[]{2, "", "Empty", 0});
            cursor.addRow(new Object[]{3, "86 139 1111 2222", "Wang", 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
