// Stand-in for the CC component bus (com.billy.cc), not served by a registry: calls a registered
// component by name, synchronously (call) or asynchronously (callAsync), and carries its params and result.
package com.billy.cc.core.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CC {
    /** What CC's register build step writes into the bus: the app's components, registered once at start. */
    private static final String[] COMPONENT_CLASSES = {
            "com.seldedor.dpzj.cc.ComponentMain",
            "com.seldedor.dpzj.cc.ComponentMedia",
            "com.jalralio.webxview.cc.ComponentWebView",
            "com.jalralio.jpush.cc.ComponentPush",
            "com.jalralio.util.mobile.ComponentMobile"};
    private static final long SYNC_TIMEOUT_MS = 2000;
    private static final Map<String, IComponent> COMPONENTS = new HashMap<>();
    private static final Map<String, CC> RUNNING = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    static {
        for (String className : COMPONENT_CLASSES) {
            try {
                IComponent component = (IComponent) Class.forName(className).getDeclaredConstructor().newInstance();
                COMPONENTS.put(component.getName(), component);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final String componentName;
    private final String callId = "cc_" + IDS.incrementAndGet();
    private final Map<String, Object> params = new HashMap<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private String actionName;
    private Context context;
    private IComponentCallback callback;
    private CCResult result;

    private CC(String componentName) {
        this.componentName = componentName;
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static void sendCCResult(String callId, CCResult result) {
        CC cc = RUNNING.get(callId);
        if (cc != null) {
            cc.finish(result);
        }
    }

    /** Runs the component and waits for its result (an error when none comes in time). */
    public CCResult call() {
        RUNNING.put(callId, this);
        if (Boolean.TRUE.equals(runOnMainThread()) && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::perform);
        } else {
            perform();
        }
        try {
            done.await(SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        finish(CCResult.error("timeout"));
        return result;
    }

    /** Runs the component on the main thread if it asks for it, else on a worker; the callback gets its result. */
    public void callAsync(IComponentCallback callback) {
        this.callback = callback;
        RUNNING.put(callId, this);
        if (Boolean.TRUE.equals(runOnMainThread())) {
            new Handler(Looper.getMainLooper()).post(this::perform);
        } else {
            POOL.execute(this::perform);
        }
    }

    private Boolean runOnMainThread() {
        IComponent component = COMPONENTS.get(componentName);
        return component instanceof IMainThread ? ((IMainThread) component).shouldActionRunOnMainThread(actionName, this) : null;
    }

    private void perform() {
        IComponent component = COMPONENTS.get(componentName);
        if (component == null) {
            finish(CCResult.error("component not found: " + componentName));
            return;
        }
        try {
            if (!component.onCall(this)) {
                finish(CCResult.error("no result from " + componentName + "/" + actionName));
            }
        } catch (RuntimeException e) {
            finish(CCResult.error(e.toString()));
        }
    }

    /** Only the first result of a call counts. */
    private void finish(CCResult ccResult) {
        synchronized (this) {
            if (result != null) {
                return;
            }
            result = ccResult;
        }
        RUNNING.remove(callId);
        done.countDown();
        if (callback != null) {
            callback.onResult(this, ccResult);
        }
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public Context getContext() {
        return context;
    }

    public String getCallId() {
        return callId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    @Override
    public String toString() {
        return "CC{" + componentName + "/" + actionName + ", callId=" + callId + ", params=" + params + "}";
    }

    public static class Builder {
        private final CC cc;

        private Builder(String componentName) {
            cc = new CC(componentName);
        }

        public Builder setActionName(String actionName) {
            cc.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            cc.context = context;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            cc.params.clear();
            cc.params.putAll(params);
            return this;
        }

        public Builder addParam(String key, Object value) {
            cc.params.put(key, value);
            return this;
        }

        public CC build() {
            return cc;
        }
    }
}
