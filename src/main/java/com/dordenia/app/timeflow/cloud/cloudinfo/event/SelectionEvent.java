/*
 * Event carrying only its source, fired when list selection changes.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

import java.util.EventObject;

public class SelectionEvent extends EventObject {

    public SelectionEvent(Object source) {
        super(source);
    }

}
