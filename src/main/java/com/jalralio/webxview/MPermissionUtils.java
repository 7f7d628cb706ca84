package com.jalralio.webxview;

import android.util.Log;

import java.util.Arrays;

/**
 * 权限结果: 本模块没有自己发起的权限请求, 结果只记录日志
 */
public class MPermissionUtils {
    /**
     * Only logs. Nothing is granted, retried or passed on from here.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("MPermissionUtils", "requestCode:" + requestCode + " permissions:" + Arrays.toString(permissions)
                + " grantResults:" + Arrays.toString(grantResults));
    }
}
