/*
 * Stand-in for the maker's clvlib library: the answer to EventBus.executeTask.
 */
package com.renvivex.clvlib.callback;

import com.renvivex.clvlib.event.Event;

public interface TaskCallback {
    void onResult(Event event, Object... results);
}
