/*
 * Callback that receives TFCommuEvents passed on from message boxes and panes.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import java.util.EventListener;

public interface TFCommuListener extends EventListener {
    public void executeAction(TFCommuEvent event);
}
