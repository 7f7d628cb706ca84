package com.jalralio.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.remote.RemoteCC;
import com.jalralio.webxview.JsBridge;
import com.jalralio.webxview.R;
import com.seldedor.dpzj.MainActivity;
import com.xuexiang.xpush.XPush;
import com.xuexiang.xpush.entity.XPushMsg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context app;
    private Intent launch;
    private WebView web;
    private ActivityController<MainActivity> shown;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Every test starts with MainActivity opened from the launcher intent and its WebView at
        // hand.
        web = open(launch);
    }

    @Test
    public void deliveredNotificationReachesThePage() throws Exception {
        // A delivered notification reaches the page as ComponentPushNotification, with code 0 and
        // the extras as data.
        XPush.transmitNotification(new XPushMsg("hello", Collections.singletonMap("orderId", "42")));
        JSONObject answer = awaitPage(web, "ComponentPushNotification");
        assertEquals(0, answer.getInt("code"));
        assertEquals("42", answer.getJSONObject("data").getString("orderId"));
    }

    @Test
    public void clickedNotificationOpensMainActivityAndReachesItsPageOnce() throws Exception {
        XPush.transmitNotificationClick(new XPushMsg("hello", Collections.singletonMap("orderId", "42")));
        idle();
        // A click starts MainActivity instead of calling a page directly.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        WebView clicked = open(started);
        // The click is delivered only after the page reports that it has loaded.
        finishLoading(clicked);
        JSONObject answer = awaitPage(clicked, "ComponentPushNotificationOnClick");
        // Clicks carry pushType 1 and the extras under pushData.
        assertEquals(1, answer.getInt("pushType"));
        assertEquals("42", answer.getJSONObject("pushData").getString("orderId"));

        // the click was taken: the next MainActivity's page does not get it again
        WebView next = open(launch);
        finishLoading(next);
        assertNull(shadowOf(next).getLastEvaluatedJavascript());
    }

    @Test
    public void clickWhileThePageIsShownReachesItAtOnce() throws Exception {
        finishLoading(web);
        XPush.transmitNotificationClick(new XPushMsg("hello", Collections.singletonMap("orderId", "7")));
        idle();
        // Handing the started intent to the activity already shown goes through onNewIntent.
        shown.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        JSONObject answer = awaitPage(web, "ComponentPushNotificationOnClick");
        assertEquals("7", answer.getJSONObject("pushData").getString("orderId"));
    }

    @Test
    public void openMainAppFromTheApplicationStartsMainActivityWithTheCall() {
        CC cc = CC.obtainBuilder("ComponentMain").setActionName("OpenMainApp").setContext(app)
                .addParam("page", "orders").build();
        assertTrue(cc.call().isSuccess());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK must be set. The call's
        // params and id travel as extras.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("orders", ((RemoteCC) started.getSerializableExtra("cc_extra_remote_cc")).getParams().get("page"));
        assertEquals(cc.getCallId(), started.getStringExtra("cc_extra_call_id"));
    }

    @Test
    public void aliasIsSetAndDeleted() throws Exception {
        JSONObject answer = push("SetAlias", "{\"alias\":\"user7\"}");
        assertEquals(0, answer.getInt("code"));
        // ComponentPush keeps its state in the "jpush" preferences, read back here through
        // jpush().
        assertEquals("user7", jpush().getString("alias", null));
        assertEquals(0, push("DeleteAlias", "{\"alias\":\"user7\"}").getInt("code"));
        assertFalse(jpush().contains("alias"));
    }

    @Test
    public void pushIsDisabledAndEnabled() throws Exception {
        assertEquals(0, push("DisablePush", "{}").getInt("code"));
        assertTrue(jpush().getBoolean("stopped", false));
        assertEquals(0, push("EnablePush", "{}").getInt("code"));
        assertFalse(jpush().getBoolean("stopped", true));
    }

    @Test
    public void noDisturbModeSetsTheSilenceTime() throws Exception {
        JSONObject answer = push("NoDisturbMode",
                "{\"startHour\":22,\"startMinute\":0,\"endHour\":7,\"endMinute\":30}");
        assertEquals(0, answer.getInt("code"));
        // Hours and minutes are stored zero-padded as HH:mm-HH:mm, even across midnight.
        assertEquals("22:00-07:30", jpush().getString("silenceTime", null));
    }

    @Test
    public void notificationPlayIsStoredPerKindAndReadBack() throws Exception {
        assertEquals(0, push("SetSound", "{\"notificationPlay\":0}").getInt("code"));
        assertEquals(0, push("GetSound", "{}").getJSONObject("data").getInt("notificationPlay"));
        // Each kind is stored separately: setting sound leaves lights at its default of 1.
        assertEquals(1, push("GetLights", "{}").getJSONObject("data").getInt("notificationPlay"));
    }

    @Test
    public void tagsAreAddedDeletedAndListed() throws Exception {
        // tags is one comma-separated string, so "vip,beta" adds two tags.
        assertEquals(0, push("AddTag", "{\"tags\":\"vip,beta\"}").getInt("code"));
        assertEquals(0, push("DeleteTag", "{\"tags\":\"beta\"}").getInt("code"));
        assertEquals(Collections.singleton("vip"), jpush().getStringSet("tags", null));
        assertEquals("[\"vip\"]", push("GetTags", "{}").getJSONArray("data").toString());
    }

    @Test
    public void nullMessageDoesNothing() {
        XPush.transmitNotification(null);
        XPush.transmitNotificationClick(null);
        idle();
        // A null message makes no js call and starts no activity.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void missingParamsAndUnknownActionAnswerAnError() throws Exception {
        // A missing key answers -1 before anything is stored.
        assertEquals(-1, push("SetAlias", "{}").getInt("code"));
        assertFalse(jpush().contains("alias"));
        assertEquals(-1, push("NoDisturbMode", "{\"startHour\":22}").getInt("code"));
        assertFalse(jpush().contains("silenceTime"));
        assertEquals(-1, push("Shake", "{}").getInt("code"));
    }

    private WebView open(Intent intent) {
        shown = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = shown.get();
        idle();
        ViewGroup cordova = activity.findViewById(R.id.web_cordova);
        // The WebView sits two levels inside web_cordova.
        return (WebView) ((ViewGroup) cordova.getChildAt(0)).getChildAt(0);
    }

    /** What the renderer reports when the page has loaded. */
    private static void finishLoading(WebView webView) {
        // Robolectric loads nothing, so the end of the page load is reported by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        idle();
    }

    /** The page calls ComponentPush through its bridge and gets the answer. */
    private JSONObject push(String action, String params) throws Exception {
        ((JsBridge) shadowOf(web).getJavascriptInterface("xview")).callComponent(
                "{\"componentName\":\"ComponentPush\",\"actionName\":\"" + action + "\",\"params\":" + params + "}");
        return awaitPage(web, "ComponentPush" + action);
    }

    /** ComponentPush answers from a worker thread: wait for the page's function to be called. */
    private static JSONObject awaitPage(WebView webView, String function) throws Exception {
        // Calls look like javascript:ComponentPushSetAlias({...}). Cutting the prefix and the
        // closing parenthesis leaves the JSON.
        String prefix = "javascript:" + function + "(";
        // Polls for up to 5 s, running the main looper every 5 ms, since answers come from another
        // thread.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return new JSONObject(js.substring(prefix.length(), js.length() - 1));
            }
        }
        fail("the page got no " + function + ", last: " + shadowOf(webView).getLastEvaluatedJavascript());
        return null;
    }

    private SharedPreferences jpush() {
        return app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
