package com.dordenia.app.timeflow.client.comp.event;

import java.awt.Point;

/**
 * Event handed to LongPressListener. The shorter constructors leave pt and point null, so callers
 * must check before using them.
 */
public class LongPressEvent {

    // 事件类型
    private MouseEventRef type;
    // 触发源
    private Object target;
    // 事件源
    private Object pt;
    /**
     * 触发点
     */
    private Point point;

    /**
     * 构造方法 type 事件类型 target 触发源
     */
    public LongPressEvent(MouseEventRef type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * 构造方法 type 事件类型 target 触发源 pt 事件源
     */
    public LongPressEvent(MouseEventRef type, Object target, Object pt) {
        this.type = type;
        this.target = target;
        this.pt = pt;
    }

    /**
     * 构造方法 type 事件类型 target 触发源 pt 事件源 point 触发点
     */
    public LongPressEvent(MouseEventRef type, Object target, Object pt, Point point) {
        this.type = type;
        this.target = target;
        this.pt = pt;
        this.point = point;
    }

    /**
     * @return type type for listeners to filter on
     */
    public MouseEventRef getType() {
        return type;
    }

    public Object getTarget() {
        return target;
    }

    public Object getPt() {
        return pt;
    }

    /**
     * May be null unless the four-argument constructor or setPoint supplied a value.
     */
    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }


    /**
     * Prints only type and target; pt and point are left out.
     */
    @Override
    public String toString() {
        return "MassElementEvent [type=" + type + ", target=" + target + "]";
    }
}
