// Stand-in for the JPush SDK and its server (cn.jpush.android), not served by a registry: keeps what the
// server would hold for this device (alias, tags, silence time, on/off state) on this machine.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void resumePush(Context context) {
        store(context).edit().putBoolean("stopped", false).apply();
    }

    public static void stopPush(Context context) {
        store(context).edit().putBoolean("stopped", true).apply();
    }

    public static void setAlias(Context context, String alias) {
        store(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context) {
        store(context).edit().remove("alias").apply();
    }

    public static void addTags(Context context, Set<String> tags) {
        Set<String> all = getAllTags(context);
        all.addAll(tags);
        store(context).edit().putStringSet("tags", all).apply();
    }

    public static void deleteTags(Context context, Set<String> tags) {
        Set<String> all = getAllTags(context);
        all.removeAll(tags);
        store(context).edit().putStringSet("tags", all).apply();
    }

    /**
     * The tags come back at once here. JPush's getAllTags(context, sequence) returns nothing and
     * reports them later to a receiver.
     */
    public static Set<String> getAllTags(Context context) {
        return new HashSet<>(store(context).getStringSet("tags", new HashSet<>()));
    }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        store(context).edit().putString("silenceTime",
                String.format("%02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute)).apply();
    }
}
