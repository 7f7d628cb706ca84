// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler), not served by a registry: handles errors of Rx streams.
package me.jessyan.rxerrorhandler.core;

import android.util.Log;

public class RxErrorHandler {
    public void handleError(Throwable throwable) {
        Log.e("RxErrorHandler", "error in stream", throwable);
    }
}
