/*
 * Listener contract for receiving ReadEvent notifications.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

import java.util.EventListener;

public interface ReadListener extends EventListener {
    public void ReadChanged(ReadEvent be);
}
