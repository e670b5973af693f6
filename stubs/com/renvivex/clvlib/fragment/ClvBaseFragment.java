/*
 * Stand-in for the maker's clvlib library: the base fragment with the bus helpers.
 */
package com.renvivex.clvlib.fragment;

import android.app.Fragment;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.Subscriptions;
import com.renvivex.clvlib.listener.EventListener;

public class ClvBaseFragment extends Fragment {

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

    @Override
    public void onDestroy() {
        subscriptions.unregisterAll();
        super.onDestroy();
    }
}
