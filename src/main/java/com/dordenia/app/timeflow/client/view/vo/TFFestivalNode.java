/*
 * Adapts one festival entity to the time-area node contract so a timeline can place and sort it.
 * The title and start date are read live from the wrapped TimeFlowFestivals. Position, size, id,
 * visibility, display type and a flag are kept on the node itself. Drag, hover, press, priority
 * and end date are fixed: their setters do nothing and their getters return constants.
 * setFestivals has to run before getTitle or getStartDate, because both dereference the entity.
 */
package com.dordenia.app.timeflow.client.view.vo;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;

import java.awt.Point;
import java.util.Date;

public class TFFestivalNode implements OTimeAreaINode,Cloneable {
    private TimeFlowFestivals mFestivals;

    private Point location;
    private int width;
    private int height;
    private AbstractTAINodeRender render;
    private AbstractTAINodeRender searchRender;
    private String mID;
    /**
     * A new node starts visible and with display type NONE until its setters are called.
     */
    private boolean isVisible = true;

    private NodeDisplayType nodeDisplayType = NodeDisplayType.NONE;
    private boolean flag;

    @Override
    public Point getLocation() {
        return location;
    }

    @Override
    public void setLocation(int x, int y) {
        // The Point is created on first use and reused afterwards, and getLocation hands out this
        // same instance, so changes made through it move the node.
        if (location == null) {
            location = new Point();
        }
        location.x = x;
        location.y = y;
    }

    /**
     * After this, getLocation returns null until setLocation is called again, which then allocates
     * a fresh Point.
     */
    public void clearLocation() {
        location = null;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public String getTitle() {
        return mFestivals.getName();
    }

    @Override
    public void setTitle(String title) {
    }


    @Override
    public Date getStartDate() {
        // Yields the entity's date, or null when the entity has none.
        if (mFestivals.getDate() != null) {
            return mFestivals.getDate();
        }

        return null;
    }

    @Override
    public void setStartDate(Date dtStart) {
    }

    @Override
    public String getId() {
        return mID;
    }

    @Override
    public void setId(String id) {
        this.mID = id;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void setDraggable(boolean isDraggable) {

    }

    @Override
    public String getPriority() {
        return "0";
    }

    @Override
    public void setPriority(String priority) {
    }

    @Override
    public boolean isHover() {
        return false;
    }

    @Override
    public void setHover(boolean isHover) {
    }

    @Override
    public boolean isPressed() {
        return false;
    }

    @Override
    public void setPressed(boolean isPressed) {
    }

    @Override
    public int compareTo(Object o) {
        // Compares the other node's date against this one, so sorting puts later dates first: with
        // this node on day 1 and the other on day 5, the result is positive and this node sorts
        // after the other. Both nodes need a non-null start date.
        OTimeAreaINode node = (OTimeAreaINode) o;
        return node.getStartDate().compareTo(getStartDate());
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setFestivals(TimeFlowFestivals mFestivals) {
        this.mFestivals = mFestivals;
    }

    public TimeFlowFestivals getFestivals() {
        return mFestivals;
    }

    @Override
    public void setNodeDisplayType(NodeDisplayType type) {
        nodeDisplayType = type;
    }

    @Override
    public NodeDisplayType getNodeDisplayType() {
        return nodeDisplayType;
    }

    @Override
    public Date getEndDate() {
        return null;
    }

    @Override
    public void setEndDate(Date dtEnd) {
    }

    /**
     * super.clone already copies every field by reference, so the festival entity is shared with
     * the original. The location Point is copied, so moving one node does not move the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TFFestivalNode fNode = (TFFestivalNode) super.clone();
        if (location != null) {
            fNode.location = new Point(location);
        }
        fNode.setFlag(this.isFlag());
        fNode.setFestivals(this.getFestivals());
        return fNode;
    }
}
