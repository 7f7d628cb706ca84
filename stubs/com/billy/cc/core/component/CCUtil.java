// Stand-in for the CC component bus (com.billy.cc): opens an activity for a call, with the call in its extras.
package com.billy.cc.core.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.remote.RemoteCC;

public class CCUtil {
    public static void navigateTo(CC cc, Class<? extends Activity> activityClass) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("cc_extra_remote_cc", new RemoteCC(cc));
        intent.putExtra("cc_extra_call_id", cc.getCallId());
        context.startActivity(intent);
    }
}
