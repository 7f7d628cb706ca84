// Stand-in for MVPArt (me.jessyan.art), not served by a registry: hooks a module adds to the Application.
package me.jessyan.art.base.delegate;

import android.app.Application;
import android.content.Context;

public interface AppLifecycles {
    void attachBaseContext(Context context);

    void onCreate(Application application);

    void onTerminate(Application application);
}
