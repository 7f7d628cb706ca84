package me.jessyan.armscomponent.commonres.xview;

import android.util.JsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

/**
 * 组件回复页面: 发送到 AndroidEventBus 的 eventXViewData 标签, XViewFragment 收到后回调 js
 */
public class EventBusHelper {
    public static final String TAG_XVIEW_DATA = "eventXViewData";

    /**
     * @param callback js回调方法名
     * @param code     0 成功, -1 失败
     * @param message  提示信息
     * @param data     JSONObject、JSONArray、json 字符串、普通字符串或 null
     */
    public static void sendMessage(String callback, int code, String message, Object data) {
        JSONObject event = new JSONObject();
        try {
            event.put("callback", callback);
            event.put("code", code);
            event.put("message", message);
            // null becomes JSONObject.NULL, so the data key is always present. Strings go through
            // parse.
            event.put("data", data == null ? JSONObject.NULL : data instanceof String ? parse((String) data) : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted in every case, including when a put above failed.
        EventBus.getDefault().post(event, TAG_XVIEW_DATA);
    }

    /** json 文本转为 JSONObject 或 JSONArray, 其他文本原样返回 */
    private static Object parse(String data) {
        try {
            // org.json 是宽松的 ({alias=a} 也能解析), 先用严格的 JsonReader 确认是 json 且后面没有多余文本
            JsonReader strict = new JsonReader(new StringReader(data));
            // Strict mode also refuses a bare top-level value, so text such as abc comes back
            // unchanged.
            strict.skipValue();
            strict.peek();
            // The first non-blank character picks the type: [1,2] gives a JSONArray, {"a":"b"}
            // gives a JSONObject.
            return data.trim().startsWith("[") ? new JSONArray(data) : new JSONObject(data);
        } catch (IOException | IllegalStateException | JSONException e) {
            // Any failure here means not json, and the text is returned as is.
            return data;
        }
    }

    public static JSONObject convertToJson(Map<String, String> map) {
        return new JSONObject(map);
    }

    /**
     * 检查参数, 缺少某个 key 时回复页面 -1
     *
     * @return true 表示缺少参数
     */
    public static boolean checkKeys(String callbackKey, Map<String, Object> params, String... keys) {
        for (String key : keys) {
            if (!params.containsKey(key)) {
                // Stops at the first missing key, so only one error is sent even if several keys
                // are absent. "{}" arrives as an empty JSONObject.
                sendMessage(callbackKey, -1, key + "不存在", "{}");
                return true;
            }
        }
        return false;
    }
}
