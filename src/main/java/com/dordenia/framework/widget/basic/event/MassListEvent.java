/*
 * Reports an action on one block in a list to MassListListener: a check change, selection, click,
 * double click or right click. It holds two points, one on screen and one relative to the list,
 * plus an optional function area.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.element.AbstractBlock;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.EventObject;

public class MassListEvent extends EventObject {
    public static enum EventType {
        ITEMCHECKCHANGED, ITEMSELECTED, ITEMDBLCLICK, ITEMCLICK, ITEMRIGHTCLICK,
    }
    AbstractBlock block;
    EventType type;
    Point pt;
    Point apt;
    Rectangle funcarea;

    /**
     * The point passed here becomes the on-screen point returned by getPointOnScreen; the point
     * returned by getPoint and the function area stay null until their setters run.
     */
    public MassListEvent(Object source, AbstractBlock block, EventType value, Point pt) {
        super(source);
        this.block = block;
        this.type = value;
        this.pt = pt;
    }

    public AbstractBlock getBlock() {
        return block;
    }

    public void setBlock(AbstractBlock item) {
        this.block = item;
    }

    public Point getPointOnScreen() {
        return pt;
    }

    public Point getPoint() {
        return apt;
    }

    public void setPointOnScreen(Point pt) {
        this.pt = pt;;
    }

    public void setPoint(Point apt) {
        this.apt = apt;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType value) {
        this.type = value;
    }

    public Rectangle getFuncarea() {
        return funcarea;
    }

    public void setFuncarea(Rectangle area) {
        this.funcarea = area;
    }
}
