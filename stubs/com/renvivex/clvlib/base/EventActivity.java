/*
 * Stand-in for the maker's clvlib library: an activity that subscribes to bus actions.
 */
package com.renvivex.clvlib.base;

import com.renvivex.clvlib.activity.ClvBaseActivity;
import com.renvivex.clvlib.listener.EventListener;

public class EventActivity extends ClvBaseActivity {

    public void subscribe(EventListener listener, String... actions) {
        registerEvents(listener, actions);
    }

    public void unsubscribe(String... actions) {
        unregisterEvents(actions);
    }
}
