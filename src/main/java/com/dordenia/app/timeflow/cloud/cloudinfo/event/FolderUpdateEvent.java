/*
 * Event carrying only its source, for folder update notifications.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

import java.util.EventObject;

public class FolderUpdateEvent extends EventObject {

    public FolderUpdateEvent(Object source) {
        super(source);
    }
}
