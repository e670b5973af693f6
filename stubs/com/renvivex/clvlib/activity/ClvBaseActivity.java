/*
 * Stand-in for the maker's clvlib library (com.renvivex.clvlib): the base activity with its
 * log tag and the bus helpers.
 */
package com.renvivex.clvlib.activity;

import android.app.Activity;

import com.renvivex.clvlib.callback.TaskCallback;
import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.Subscriptions;
import com.renvivex.clvlib.listener.EventListener;

public class ClvBaseActivity extends Activity {

    protected String TAG = getClass().getSimpleName();

    private final Subscriptions subscriptions = new Subscriptions();

    public void registerEvents(EventListener listener, String... actions) {
        subscriptions.registerEvents(listener, actions);
    }

    public void unregisterEvents(String... actions) {
        subscriptions.unregisterEvents(actions);
    }

    public void postEvent(Event event, Object... args) {
        Subscriptions.postEvent(event, args);
    }

    public void requestEvent(Event event, EventListener listener, Object... args) {
        Subscriptions.requestEvent(event, listener, args);
    }

    public void executeTask(Event event, TaskCallback callback, Object... args) {
        Subscriptions.executeTask(event, callback, args);
    }

    public boolean isEvent(Event event, String action) {
        return Subscriptions.isEvent(event, action);
    }

    @Override
    protected void onDestroy() {
        subscriptions.unregisterAll();
        super.onDestroy();
    }
}
