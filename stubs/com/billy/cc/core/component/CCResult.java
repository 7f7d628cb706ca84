// Stand-in for the CC component bus (com.billy.cc): the result of one component call.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    private final int code;
    private final String errorMessage;
    private final Map<String, Object> dataMap = new HashMap<>();

    private CCResult(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(0, null);
    }

    public static CCResult success(String key, Object value) {
        CCResult result = success();
        result.dataMap.put(key, value);
        return result;
    }

    public static CCResult error(String message) {
        return new CCResult(-1, message);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) dataMap.get(key);
    }

    @Override
    public String toString() {
        return "CCResult{code=" + code + ", errorMessage=" + errorMessage + ", data=" + dataMap + "}";
    }
}
