package com.dordenia.app.recyclebin.event;

import java.util.EventObject;

/**
 * A change of the recycle bin's model: its type and the data it concerns.
 */
public class RecycleBinModelChangeEvent extends EventObject {

    private final int type;
    private final Object data;

    public RecycleBinModelChangeEvent(Object source, int type, Object data) {
        super(source);
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
