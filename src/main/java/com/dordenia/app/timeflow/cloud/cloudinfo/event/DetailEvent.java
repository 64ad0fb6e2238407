/*
 * Event object carrying the OItem that a detail change refers to.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

import com.dordenia.app.timeflow.cloud.cloudinfo.model.OItem;

import java.util.EventObject;

public class DetailEvent extends EventObject {

    private OItem item;

    public DetailEvent(Object source, OItem item) {
        super(source);
        this.item = item;
    }

    public OItem getItem() {
        return item;
    }

    public void setItem(OItem item) {
        this.item = item;
    }

}
