/*
 * Pairs the EventObject source with a DataChangedType, so a listener learns both who fired the
 * change and which kind it was.
 */
package com.dordenia.app.timeflow.common.date_change_event;

import java.util.EventObject;

public class DataChangedEvent extends EventObject {
    private DataChangedType dataChangedType;

    public DataChangedEvent(Object source, DataChangedType dataChangedType) {
        super(source);
        this.dataChangedType = dataChangedType;
    }

    public void setDataChangedType(DataChangedType dataChangedType) {
        this.dataChangedType = dataChangedType;
    }

    public DataChangedType getDataChangedType() {
        return dataChangedType;
    }
}
