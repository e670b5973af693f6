/*
 * Stand-in for the maker's clvlib library: the registrations of one activity, service or
 * fragment, so that it can drop them by action.
 */
package com.renvivex.clvlib.event;

import com.renvivex.clvlib.callback.TaskCallback;
import com.renvivex.clvlib.listener.EventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Subscriptions {

    private final Map<String, Set<EventListener>> registered = new HashMap<>();

    public void registerEvents(EventListener listener, String... actions) {
        for (String action : actions) {
            Set<EventListener> set = registered.get(action);
            if (set == null) {
                set = new HashSet<>();
                registered.put(action, set);
            }
            set.add(listener);
            EventBus.getInstance().register(listener, action);
        }
    }

    public void unregisterEvents(String... actions) {
        for (String action : actions) {
            Set<EventListener> set = registered.remove(action);
            if (set != null) {
                for (EventListener listener : set) {
                    EventBus.getInstance().unregister(listener, action);
                }
            }
        }
    }

    public void unregisterAll() {
        unregisterEvents(registered.keySet().toArray(new String[0]));
    }

    public static void postEvent(Event event, Object... args) {
        EventBus.getInstance().post(event, args);
    }

    public static void requestEvent(Event event, EventListener listener, Object... args) {
        EventBus.getInstance().request(event, listener, args);
    }

    public static void executeTask(Event event, TaskCallback callback, Object... args) {
        EventBus.getInstance().executeTask(event, callback, args);
    }

    public static boolean isEvent(Event event, String action) {
        return event != null && event.equals(action);
    }
}
