// Stand-in for the CC component bus (com.billy.cc): lets a component ask to run an action on the main thread.
package com.billy.cc.core.component;

public interface IMainThread {
    /** @return true for the main thread, false for a worker thread, null for the caller's choice */
    Boolean shouldActionRunOnMainThread(String actionName, CC cc);
}
