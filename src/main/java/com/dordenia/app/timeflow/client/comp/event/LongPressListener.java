/*
 * Callback interface that receives each LongPressEvent through onLongPressEvent.
 */
package com.dordenia.app.timeflow.client.comp.event;

public interface LongPressListener {
    void onLongPressEvent(LongPressEvent event);
}
