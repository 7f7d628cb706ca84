/*
 * Answers component calls by action name: "getXViewFragment" replies with a new XViewFragment
 * under the key "fragment", and "stickyNotificationClickGoPage" forwards the "clickPushData"
 * parameter as a sticky EventBus event, then replies success.
 */
package com.jalralio.webxview.cc;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.jalralio.webxview.XViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ComponentWebView implements IComponent {

    @Override
    public boolean onCall(CC cc) {


        switch (cc.getActionName()) {
            case "getXViewFragment":
                CC.sendCCResult(cc.getCallId(), CCResult.success("fragment", XViewFragment.newInstance()));
                break;
            case "stickyNotificationClickGoPage":
                // Posted sticky so a subscriber that registers later still receives it; the
                // parameter is cast to JSONObject.
                EventBus.getDefault().postSticky(new NotificationClickGoPageEventSticky((JSONObject) cc.getParamItem("clickPushData")));
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
        }

        // False signals the result was already sent synchronously; unmatched action names send
        // none.
        return false;
    }

    @Override
    public String getName() {
        return "ComponentWebView";
    }

}
