/*
 * Holds one chat message with its sender, a box-type string and a Rectangle for its on-screen
 * position and size. The location, width and height accessors all read and write that single
 * Rectangle, which starts at zero origin and size. The no-argument constructor leaves the message,
 * sender and box type null.
 */
package com.dordenia.app.explorer.widget.commu.view;

import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * 消息View
 */
public class MessageView {

    private CommuMessage commuMessage;

    private Rectangle area = new Rectangle();
    private String boxType;
    private int type;
    private CommuMember sender;

    public MessageView() {
    }

    public MessageView(CommuMessage commuMessage, CommuMember sender, String boxType) {
        this.commuMessage = commuMessage;
        this.sender = sender;
        this.boxType = boxType;
        this.type = type;
    }

    public CommuMessage getCommuMessage() {
        return commuMessage;
    }

    public void setCommuMessage(CommuMessage commuMessage) {
        this.commuMessage = commuMessage;
    }

    public void setLocation(int x, int y) {
        area.x = x;
        area.y = y;
    }

    /**
     * Returns a new Point, so changing it does not move the view; setLocation is the way to move
     * it.
     */
    public Point getLocation() {
        return new Point(area.x, area.y);
    }

    public void setWidth(int width) {
        area.width = width;
    }

    public int getWidth() {
        return area.width;
    }

    public void setHeight(int height) {
        area.height = height;
    }

    public int getHeight() {
        return area.height;
    }

    /**
     * Returns the live Rectangle, so edits to it change what getLocation, getWidth and getHeight
     * report.
     */
    public Rectangle getArea() {
        return area;
    }

    public String getBoxType() {
        return boxType;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public CommuMember getSender() {
        return sender;
    }

    public void setSender(CommuMember sender) {
        this.sender = sender;
    }
}
