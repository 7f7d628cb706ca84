// Stand-in for AndroidEventBus (org.simple.eventbus), not served by a registry: delivers an event posted
// with a tag to every registered @Subscriber method of that tag whose parameter accepts the event.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event, String tag) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation != null && annotation.tag().equals(tag) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    Runnable delivery = () -> invoke(subscriber, method, event);
                    if (annotation.mode() == ThreadMode.MAIN) {
                        new Handler(Looper.getMainLooper()).post(delivery);
                    } else if (annotation.mode() == ThreadMode.ASYNC) {
                        new Thread(delivery).start();
                    } else {
                        delivery.run();
                    }
                }
            }
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (ReflectiveOperationException e) {
            Log.e("EventBus", "delivery to " + method + " failed", e);
        }
    }
}
