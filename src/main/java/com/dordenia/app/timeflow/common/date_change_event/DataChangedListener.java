/*
 * Callback that DataChangedSource invokes on each registered listener per fired event.
 */
package com.dordenia.app.timeflow.common.date_change_event;

import java.util.EventListener;

public interface DataChangedListener extends EventListener {
    void dataChanged(DataChangedEvent event);
}
