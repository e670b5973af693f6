/*
 * Base for services that use the event bus: registrations go through a per-service Subscriptions
 * object, and onDestroy unregisters all of them before the platform's own teardown runs.
 */
package com.renvivex.en.service;

import android.app.Service;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.Subscriptions;
import com.renvivex.clvlib.listener.EventListener;

/**
 * Service with the bus helpers; its registrations are dropped when it is destroyed.
 */
public abstract class BaseService extends Service {

    private final Subscriptions subscriptions = new Subscriptions();

    public void registerEvents(EventListener listener, String... actions) {
        subscriptions.registerEvents(listener, actions);
    }

    public void unregisterEvents(String... actions) {
        subscriptions.unregisterEvents(actions);
    }

    public void postEvent(Event event, Object... args) {
        // Posting goes through the static helper and needs no registration of its own.
        Subscriptions.postEvent(event, args);
    }

    @Override
    public void onDestroy() {
        subscriptions.unregisterAll();
        super.onDestroy();
    }
}
