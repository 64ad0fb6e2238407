/*
 * Callback interface for work to run after a value is read.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

public interface AfterGetValueHandler {
    public void handleDataAfterGetValue();
}
