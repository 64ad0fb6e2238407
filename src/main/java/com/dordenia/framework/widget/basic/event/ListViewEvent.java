/*
 * Reports an action on one list icon item to ListViewListener: selection, click, double click or
 * right click, together with the point where it happened. The item and type can be changed after
 * construction, but the point has no setter and stays as given to the constructor.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.element.ListIconItem;

import java.awt.Point;
import java.util.EventObject;

public class ListViewEvent extends EventObject{
    public static enum EventType {
        ITEMSELECTED, ITEMDBLCLICK, ITEMRIGHTCLICK, ITEMCLICK
    }

    ListIconItem item;

    EventType type;

    Point pt;

    public ListViewEvent(Object source, ListIconItem item, EventType value, Point pt) {
        super(source);
        this.item = item;
        this.type = value;
        this.pt = pt;
    }

    public ListIconItem getItem() {
        return item;
    }

    public void setItem(ListIconItem item) {
        this.item = item;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType value) {
        this.type = value;
    }

    public Point getPoint() {
        return pt;
    }
}
