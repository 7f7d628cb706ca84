/*
 * Maps CC action names to enum constants, and each constant overrides callbackJsData to do one
 * push task. Most constants answer through an EventBus message named after the component name plus
 * the action name, using code 0 for success. The GetSound, GetLights and GetVibrate actions
 * instead send a synchronous CCResult. Sound, light and vibrate settings are stored as ints in one
 * private SharedPreferences file, keyed by the action name with its first three letters removed.
 */
package com.jalralio.jpush.cc;

import android.content.Context;
import android.content.SharedPreferences;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.xuexiang.xpush.XPush;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import me.jessyan.armscomponent.commonres.xview.EventBusHelper;

import org.json.JSONArray;

/**
 * Js 交互推送消息方法枚举
 */
public enum PushFunctionEnum {
    // 禁用推送
    Disable_UPush("DisablePush") {
        @Override
        public boolean callbackJsData(CC cc) {
            // A true return means the result is async, but no CCResult is ever sent here; callers
            // hear back only through EventBus.
            XPush.unRegister();
            return reply(cc, "关闭推送成功", "{}");
        }
    },
    // 开启推送
    Enable_UPush("EnablePush") {
        @Override
        public boolean callbackJsData(CC cc) {
            XPush.register();
            return reply(cc, "开启推送成功", "{}");
        }
    },
    // 获取推送声音
    GET_SOUND("GetSound") {
        @Override
        public boolean callbackJsData(CC cc) {
            getNotificationPlay(cc);
            // Returning false: getNotificationPlay has already sent the synchronous result.
            return false;
        }
    },
    // 设置推送声音
    SET_SOUND("SetSound") {
        @Override
        public boolean callbackJsData(CC cc) {
            // SetSound, SetLights and SetVibrate all share setNotificationPlay, which takes its
            // storage key from the action name.
            setNotificationPlay(cc);
            return true;
        }
    },
    // 设置推送灯光
    SET_LIGHTS("SetLights") {
        @Override
        public boolean callbackJsData(CC cc) {
            setNotificationPlay(cc);
            return true;
        }
    },
    // 获取推送灯光
    GET_LIGHTS("GetLights") {
        @Override
        public boolean callbackJsData(CC cc) {
            getNotificationPlay(cc);
            return false;
        }
    },
    // 设置推送震动
    SET_VIBRATE("SetVibrate") {
        @Override
        public boolean callbackJsData(CC cc) {
            setNotificationPlay(cc);
            return true;
        }
    },
    // 获取推送震动
    GET_VIBRATE("GetVibrate") {
        @Override
        public boolean callbackJsData(CC cc) {
            getNotificationPlay(cc);
            return false;
        }
    },
    // 设置免打扰模式
    NO_DISTURB_MODE("NoDisturbMode") {
        @Override
        public boolean callbackJsData(CC cc) {
            Map<String, Object> params = cc.getParams();
            // All four time values must be Integers: a missing key throws NullPointerException
            // when unboxed, and another type throws ClassCastException. The reply echoes
            // params.toString().
            int startHour = (Integer) params.get("startHour");
            int startMinute = (Integer) params.get("startMinute");
            int endHour = (Integer) params.get("endHour");
            int endMinute = (Integer) params.get("endMinute");
            JPushInterface.setSilenceTime(cc.getContext(), startHour, startMinute, endHour, endMinute);
            return reply(cc, "设置免打扰成功", params.toString());
        }
    },
    // 设置别名
    SET_ALIAS("SetAlias") {
        @Override
        public boolean callbackJsData(CC cc) {
            // The reply name joins component and action, so a ComponentPush call with SetAlias
            // answers on ComponentPushSetAlias.
            String callbackKey = cc.getComponentName() + cc.getActionName();
            //构建数据对象
            Map<String, Object> params = cc.getParams();
            // When checkKeys reports true for the alias key, the call returns before bindAlias is
            // reached.
            if (EventBusHelper.checkKeys(callbackKey, params, "alias"))
                return true;
            XPush.bindAlias((String) params.get("alias"));
            EventBusHelper.sendMessage(callbackKey, 0, "设置别名成功",
                    params.toString());
            return true;
        }
    },
    // 删除别名
    DELETE_ALIAS("DeleteAlias") {
        @Override
        public boolean callbackJsData(CC cc) {
            String callbackKey = cc.getComponentName() + cc.getActionName();
            //构建数据对象
            Map<String, Object> params = cc.getParams();
            XPush.unBindAlias((String) params.get("alias"));
            EventBusHelper.sendMessage(callbackKey, 0, "删除别名成功",
                    params.toString());
            return true;
        }
    },
    // 删除标签
    DELETE_TAG("DeleteTag") {
        @Override
        public boolean callbackJsData(CC cc) {
            String callbackKey = cc.getComponentName() + cc.getActionName();
            if (EventBusHelper.checkKeys(callbackKey, cc.getParams(), "tags"))
                return true;
            // The tags value goes through toString and is split on commas, so "a,b,c" yields three
            // tags, and "a,,b" yields an empty one in the middle.
            XPush.deleteTags(cc.getParams().get("tags").toString().split(","));
            return reply(cc, "删除标签成功", cc.getParams().toString());
        }
    },
    // 添加标签
    ADD_TAG("AddTag") {
        @Override
        public boolean callbackJsData(CC cc) {
            String callbackKey = cc.getComponentName() + cc.getActionName();
            if (EventBusHelper.checkKeys(callbackKey, cc.getParams(), "tags"))
                return true;
            XPush.addTags(cc.getParams().get("tags").toString().split(","));
            return reply(cc, "添加标签成功", cc.getParams().toString());
        }
    },
    // 获取标签
    GET_TAGS("GetTags") {
        @Override
        public boolean callbackJsData(CC cc) {
            // Unlike the other replies, the data here is a JSONArray object rather than a string.
            return reply(cc, "获取标签成功", new JSONArray(XPush.getTags()));
        }
    },
    // 未知方法
    UNKNOWN("unknown") {
        @Override
        public boolean callbackJsData(CC cc) {
            // Code -1 marks this reply apart from the code 0 that the success replies use.
            EventBusHelper.sendMessage(cc.getComponentName() + cc.getActionName(), -1,
                    "unknown Action", "{}");
            return true;
        }
    };
    // The kind is the action name without Get/Set: Sound, Lights or Vibrate.
    private static void getNotificationPlay(CC cc) {
        // For example, GetSound reads the key "Sound", the same key SetSound writes; if nothing
        // was stored, 1 is returned.
        int play = notificationPlays(cc).getInt(cc.getActionName().substring(3), 1);
        CC.sendCCResult(cc.getCallId(), CCResult.success("notificationPlay", play));
    }
    private static void setNotificationPlay(CC cc) {
        // The notificationPlay parameter must be an Integer; a missing one throws
        // NullPointerException when unboxed.
        int play = (Integer) cc.getParams().get("notificationPlay");
        // apply() writes to disk in the background, but the new value is visible at once to a
        // following Get call in this process.
        notificationPlays(cc).edit().putInt(cc.getActionName().substring(3), play).apply();
        reply(cc, "设置成功", cc.getParams().toString());
    }
    /**
     * Get and set both use this file, opened from the call's context in private mode.
     */
    private static SharedPreferences notificationPlays(CC cc) {
        return cc.getContext().getSharedPreferences("notificationPlay", Context.MODE_PRIVATE);
    }
    /**
     * Always returns true and always sends code 0, so every constant that returns through this
     * helper reports success by EventBus.
     */
    private static boolean reply(CC cc, String message, Object data) {
        EventBusHelper.sendMessage(cc.getComponentName() + cc.getActionName(), 0, message, data);
        return true;
    }
    /**
     * The exact, case-sensitive action string that getValueByAction compares against.
     */
    private String mAction;

    PushFunctionEnum(String action) {
        mAction = action;
    }

    /**
     * 交互回调数据
     */
    protected abstract boolean callbackJsData(CC cc);

    /**
     * 通过交互触发方法返回一个对应的枚举对象
     *
     * @param action 交互触发方法
     * @return 返回该action代表的枚举对象
     */
    public static PushFunctionEnum getValueByAction(String action) {
        // This is a linear scan with equals on mAction, which is never null. "SetSound" gives
        // SET_SOUND, while "setsound" or a null action gives UNKNOWN.
        PushFunctionEnum[] values = values();
        for (PushFunctionEnum value : values) {
            if (value.mAction.equals(action)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
