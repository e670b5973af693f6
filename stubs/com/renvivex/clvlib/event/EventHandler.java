/*
 * Stand-in for the maker's clvlib library: a module that serves an action. The bus hands it
 * each post, request and task of that action; it answers, once, through reply.
 */
package com.renvivex.clvlib.event;

import com.renvivex.clvlib.listener.EventListener;

public interface EventHandler {
    void onHandle(Event event, EventListener reply, Object... args);
}
