/*
 * Event carrying only its source, for read-state notifications.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

import java.util.EventObject;

public class ReadEvent extends EventObject {

    public ReadEvent(Object source) {
        super(source);
    }
}
