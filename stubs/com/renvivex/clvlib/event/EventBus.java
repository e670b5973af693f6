/*
 * Stand-in for the maker's clvlib library (com.renvivex.clvlib), which no registry serves.
 * Listeners are kept per action and called on the main thread. A post, request or task whose
 * action a module serves goes to that module: a request's or task's answer goes once to its
 * callback, a post's answer to the listeners of the action. Other posts go to the listeners.
 */
package com.renvivex.clvlib.event;

import android.os.Handler;
import android.os.Looper;

import com.renvivex.clvlib.callback.TaskCallback;
import com.renvivex.clvlib.listener.EventListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Map<String, CopyOnWriteArrayList<EventListener>> listeners = new ConcurrentHashMap<>();

    private final Map<String, EventHandler> handlers = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Drops every listener and module: the bus lives as long as the application, which calls
     * this when it starts.
     */
    public void reset() {
        listeners.clear();
        handlers.clear();
    }

    public void register(EventListener listener, String... actions) {
        for (String action : actions) {
            CopyOnWriteArrayList<EventListener> list = listeners.get(action);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(action, list);
            }
            list.addIfAbsent(listener);
        }
    }

    public void unregister(EventListener listener, String... actions) {
        for (String action : actions) {
            CopyOnWriteArrayList<EventListener> list = listeners.get(action);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** Makes handler the module that serves these actions. */
    public void serve(EventHandler handler, String... actions) {
        for (String action : actions) {
            handlers.put(action, handler);
        }
    }

    public void post(Event event, Object... args) {
        EventHandler handler = handlers.get(event.getAction());
        if (handler == null) {
            dispatch(event, args);
            return;
        }
        handler.onHandle(event, new EventListener() {
            @Override
            public void onEvent(Event answer, Object... results) {
                dispatch(answer, results);
            }
        }, args);
    }

    /** Delivers to the listeners of the action, whether or not a module serves it. */
    public void dispatch(final Event event, final Object... args) {
        final CopyOnWriteArrayList<EventListener> list = listeners.get(event.getAction());
        if (list == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : list) {
                    listener.onEvent(event, args);
                }
            }
        });
    }

    public void request(Event event, final EventListener callback, Object... args) {
        EventHandler handler = handlers.get(event.getAction());
        if (handler == null) {
            return;
        }
        final AtomicBoolean answered = new AtomicBoolean();
        handler.onHandle(event, new EventListener() {
            @Override
            public void onEvent(final Event answer, final Object... results) {
                if (callback != null && answered.compareAndSet(false, true)) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEvent(answer, results);
                        }
                    });
                }
            }
        }, args);
    }

    public void executeTask(Event event, final TaskCallback callback, Object... args) {
        request(event, new EventListener() {
            @Override
            public void onEvent(Event answer, Object... results) {
                callback.onResult(answer, results);
            }
        }, args);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
