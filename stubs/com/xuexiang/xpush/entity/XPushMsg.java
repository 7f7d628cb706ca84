// Stand-in for the XPush library (com.xuexiang.xpush): a push message and its key-values.
package com.xuexiang.xpush.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class XPushMsg implements Serializable {
    private final String content;
    private final HashMap<String, String> keyValue;

    public XPushMsg(String content, Map<String, String> keyValue) {
        this.content = content;
        this.keyValue = new HashMap<>(keyValue);
    }

    public Map<String, String> getKeyValue() {
        return keyValue;
    }

    @Override
    public String toString() {
        return "XPushMsg{content=" + content + ", keyValue=" + keyValue + "}";
    }
}
