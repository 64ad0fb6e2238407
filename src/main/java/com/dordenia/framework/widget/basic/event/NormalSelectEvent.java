/*
 * Selection event whose flag tells handlers whether other listeners should also be notified.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

public class NormalSelectEvent extends EventObject {
    private boolean notifyOtherListener;
    public NormalSelectEvent(Object source, boolean notifyOthers) {
        super(source);
        this.notifyOtherListener = notifyOthers;
    }

    public boolean isNotifyOtherListener() {
        return notifyOtherListener;
    }
}
