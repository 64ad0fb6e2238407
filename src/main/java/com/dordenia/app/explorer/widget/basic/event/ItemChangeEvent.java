package com.dordenia.app.explorer.widget.basic.event;

import java.util.EventObject;

/**
 * A change in a drag list of items: its type (ODragItemListPane: 3 pressed, 1 dragging, 2 drag
 * ended) and the data that goes with it (the mouse point).
 */
public class ItemChangeEvent extends EventObject {

    private final int type;
    private final Object data;

    public ItemChangeEvent(Object source, int type, Object data) {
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
