/*
 * Stand-in for the maker's clvlib library (com.renvivex.clvlib), which no registry serves:
 * an event names its action; it equals another event, or the action string itself, with the
 * same action.
 */
package com.renvivex.clvlib.event;

public class Event {

    private final String action;

    public Event(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Event) {
            o = ((Event) o).action;
        }
        return action != null && action.equals(o);
    }

    @Override
    public int hashCode() {
        return action == null ? 0 : action.hashCode();
    }

    @Override
    public String toString() {
        return action;
    }
}
