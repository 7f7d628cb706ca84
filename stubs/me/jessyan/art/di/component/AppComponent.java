// Stand-in for MVPArt (me.jessyan.art): the app-wide objects the framework hands out.
package me.jessyan.art.di.component;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class AppComponent {
    private final RxErrorHandler rxErrorHandler = new RxErrorHandler();

    public RxErrorHandler rxErrorHandler() {
        return rxErrorHandler;
    }
}
