// Stand-in for MVPArt (me.jessyan.art), not served by a registry: the Application that finds every
// ConfigModule named in the manifest's meta-data (value "ConfigModule") and runs the lifecycles they inject.
package me.jessyan.art.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.art.base.delegate.AppLifecycles;
import me.jessyan.art.di.component.AppComponent;
import me.jessyan.art.di.module.GlobalConfigModule;
import me.jessyan.art.integration.ConfigModule;

public class BaseApplication extends Application {
    private final List<AppLifecycles> appLifecycles = new ArrayList<>();
    private final AppComponent appComponent = new AppComponent();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        List<ActivityLifecycleCallbacks> activityLifecycles = new ArrayList<>();
        for (ConfigModule module : parseModules(base)) {
            // The options built here are dropped: MVPArt builds its AppComponent from them, while
            // this stub's AppComponent never sees them.
            module.applyOptions(base, new GlobalConfigModule.Builder());
            module.injectAppLifecycle(base, appLifecycles);
            module.injectActivityLifecycle(base, activityLifecycles);
            // Fragment lifecycles are collected as the interface asks; no module of this app adds one.
            module.injectFragmentLifecycle(base, new ArrayList<FragmentManager.FragmentLifecycleCallbacks>());
        }
        for (ActivityLifecycleCallbacks callbacks : activityLifecycles) {
            registerActivityLifecycleCallbacks(callbacks);
        }
        for (AppLifecycles lifecycles : appLifecycles) {
            lifecycles.attachBaseContext(base);
        }
    }

    private static List<ConfigModule> parseModules(Context context) {
        List<ConfigModule> modules = new ArrayList<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String key : info.metaData.keySet()) {
                    if ("ConfigModule".equals(info.metaData.get(key))) {
                        modules.add((ConfigModule) Class.forName(key).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to load ConfigModules", e);
        }
        return modules;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (AppLifecycles lifecycles : appLifecycles) {
            lifecycles.onCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (AppLifecycles lifecycles : appLifecycles) {
            lifecycles.onTerminate(this);
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
