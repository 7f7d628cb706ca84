// Stand-in for the JPush SDK (cn.jpush.android), not served by a registry: the service the app declares for
// the push connection. This stand-in keeps no connection: there is no push server here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
