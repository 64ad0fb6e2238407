/*
 * Single callback through which a TimeFlowEvent is delivered to a listener.
 */
package com.dordenia.app.timeflow.event;

public interface TimeFlowListener {
    void timeFlowChanged(TimeFlowEvent event);

}
