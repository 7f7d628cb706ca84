/*
 * Mutable holder for notification click data as a JSONObject, posted as a sticky EventBus event by
 * ComponentWebView.
 */
package com.jalralio.webxview.cc;

import org.json.JSONObject;

public class NotificationClickGoPageEventSticky {
    private JSONObject action;

    public NotificationClickGoPageEventSticky(JSONObject action) {
        this.action = action;
    }

    public JSONObject getAction() {
        return action;
    }

    public void setAction(JSONObject action) {
        this.action = action;
    }
}
