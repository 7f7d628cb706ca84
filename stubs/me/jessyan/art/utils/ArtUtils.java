// Stand-in for MVPArt (me.jessyan.art): reaches the app-wide objects from any context.
package me.jessyan.art.utils;

import android.content.Context;

import me.jessyan.art.base.BaseApplication;
import me.jessyan.art.di.component.AppComponent;

public class ArtUtils {
    public static AppComponent obtainAppComponentFromContext(Context context) {
        return ((BaseApplication) context.getApplicationContext()).getAppComponent();
    }
}
