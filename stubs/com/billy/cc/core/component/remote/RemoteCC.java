// Stand-in for the CC component bus (com.billy.cc): a call's names and params, carried in an Intent.
package com.billy.cc.core.component.remote;

import com.billy.cc.core.component.CC;

import java.io.Serializable;
import java.util.HashMap;

public class RemoteCC implements Serializable {
    private final String componentName;
    private final String actionName;
    private final HashMap<String, Object> params;

    public RemoteCC(CC cc) {
        componentName = cc.getComponentName();
        actionName = cc.getActionName();
        params = new HashMap<>(cc.getParams());
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return componentName + "/" + actionName + " " + params;
    }
}
