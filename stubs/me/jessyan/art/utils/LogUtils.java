// Stand-in for MVPArt (me.jessyan.art): debug logging.
package me.jessyan.art.utils;

import android.util.Log;

public class LogUtils {
    private static final String DEFAULT_TAG = "MVPArt";

    public static void debugInfo(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debugInfo(String msg) {
        Log.d(DEFAULT_TAG, msg);
    }

    /** Logcat cuts long lines: the message goes out in pieces. */
    public static void debugLongInfo(String tag, String msg) {
        for (int i = 0; i < msg.length(); i += 3000) {
            Log.d(tag, msg.substring(i, Math.min(msg.length(), i + 3000)));
        }
    }
}
