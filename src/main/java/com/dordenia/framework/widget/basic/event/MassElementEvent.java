/*
 * Pairs an extended mouse action with the object it hit and, optionally, a point.
 */
package com.dordenia.framework.widget.basic.event;

import java.awt.Point;

public class MassElementEvent {
    private MouseEventExtend type;
    private Object target;
    private Point point;

    /**
     * This constructor leaves point null; setPoint can supply it later.
     */
    public MassElementEvent(MouseEventExtend type, Object target) {
        this.type = type;
        this.target = target;
    }

    public MassElementEvent(MouseEventExtend type, Object target , Point p) {
        this.type = type;
        this.target = target;
        this.point = p;
    }

    public MouseEventExtend getType() {
        return type;
    }

    public Object getTarget() {
        return target;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point p) {
        this.point = p;
    }

    @Override
    public String toString() {
        // Parts are joined with no separator, so the text reads like type=...target=...p=... with
        // a null point printed as null.
        return "MassElementEvent{" +
                "type=" + type +
                "target=" + target +
                "p=" + point +
                '}';
    }
}
