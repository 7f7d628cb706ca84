package com.jalralio.util.mobile;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

public class ComponentMobile implements IComponent,IMainThread {
    @Override
    public String getName() {
        return ComponentMobile.class.getSimpleName();
    }

    @Override
    public boolean onCall(CC cc) {
        return MobileFunctionEnum.getValueByAction(cc.getActionName()).callbackJsData(cc);
    }



    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        switch (actionName) {
            case "Contacts":
            case "AppsInfo":
                return false;
        }
        return true;
    }



}
