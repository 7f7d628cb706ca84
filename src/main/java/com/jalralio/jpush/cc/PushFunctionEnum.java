package com.jalralio.jpush.cc;

import com.billy.cc.core.component.CC;
import com.xuexiang.xpush.XPush;

import java.util.Map;

import me.jessyan.armscomponent.commonres.xview.EventBusHelper;

/**
 * Js 交互推送消息方法枚举
 */
public enum PushFunctionEnum {
    // 禁用推送
    Disable_UPush("DisablePush") {
        @Override
        public boolean callbackJsData(CC cc) {
            // A true return means the result is async, but no CCResult is ever sent here; callers
            // hear back only through EventBus, if anything is posted.
            return true;
        }
    },
    // 开启推送
    Enable_UPush("EnablePush") {
        @Override
        public boolean callbackJsData(CC cc) {
            return true;
        }
    },
    // 获取推送声音
    GET_SOUND("GetSound") {
        @Override
        public boolean callbackJsData(CC cc) {
            getNotificationPlay(cc);
            // Returning false claims a synchronous result even though getNotificationPlay sends
            // none.
            return false;
        }
    },
    // 设置推送声音
    SET_SOUND("SetSound") {
        @Override
        public boolean callbackJsData(CC cc) {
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
            // Each of the four keys must exist and hold an Integer; a missing key throws a
            // NullPointerException when unboxed.
            int startHour = (Integer) params.get("startHour");
            int startMinute = (Integer) params.get("startMinute");
            int endHour = (Integer) params.get("endHour");
            int endMinute = (Integer) params.get("endMinute");
            return true;
        }
    },
    // 设置别名
    SET_ALIAS("SetAlias") {
        @Override
        public boolean callbackJsData(CC cc) {
            // The callback key joins component and action, e.g. "ComponentPush" + "SetAlias" gives
            // "ComponentPushSetAlias".
            String callbackKey = cc.getComponentName() + cc.getActionName();
            //构建数据对象
            Map<String, Object> params = cc.getParams();
            // A true result from checkKeys means "alias" is absent, so binding is skipped.
            if (EventBusHelper.checkKeys(callbackKey, params, "alias"))
                return true;
            XPush.bindAlias((String) params.get("alias"));
            // The success event is posted right after the bind call, before the push SDK has
            // confirmed anything.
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
            // No key check here; a missing "alias" passes null to unBindAlias.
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
            return true;
        }
    },
    // 添加标签
    ADD_TAG("AddTag") {
        @Override
        public boolean callbackJsData(CC cc) {
            return true;
        }
    },
    // 获取标签
    GET_TAGS("GetTags") {
        @Override
        public boolean callbackJsData(CC cc) {
            return true;
        }
    },
    // 未知方法
    UNKNOWN("unknown") {
        @Override
        public boolean callbackJsData(CC cc) {
            // The reply goes to component name plus the unmatched action name, with code -1 and an
            // empty JSON object.
            EventBusHelper.sendMessage(cc.getComponentName() + cc.getActionName(), -1,
                    "unknown Action", "{}");
            return true;
        }
    };
    private static void getNotificationPlay(CC cc) {
    }
    private static void setNotificationPlay(CC cc) {
        // "notificationPlay" must be present as an Integer, or the unboxing throws.
        int play = (Integer) cc.getParams().get("notificationPlay");
    }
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
        PushFunctionEnum[] values = values();
        for (PushFunctionEnum value : values) {
            // Matching is exact and case-sensitive; a null action throws no error and resolves to
            // UNKNOWN.
            if (value.mAction.equals(action)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
