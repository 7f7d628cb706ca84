// Stand-in for the XPush library (com.xuexiang.xpush), not served by a registry: a push platform's client.
package com.xuexiang.xpush.core;

import android.content.Context;

import java.util.Set;

public interface IPushClient {
    void init(Context context);

    void register();

    void unRegister();

    void bindAlias(String alias);

    void unBindAlias(String alias);

    void addTags(String... tags);

    void deleteTags(String... tags);

    Set<String> getTags();
}
