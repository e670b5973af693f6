/*
 * Stand-in for the maker's clvlib library: the callback of a listener, of a request's answer
 * and of a module's reply.
 */
package com.renvivex.clvlib.listener;

import com.renvivex.clvlib.event.Event;

public interface EventListener {
    void onEvent(Event event, Object... args);
}
