/*
 * Mutable record for one displayed message: the message, its sending member (null for business
 * type 2), the box type, an int type taken from the time card, and a Rectangle. CommuDispPane's
 * calculateHeight fills in that Rectangle and mouseMoved hit-tests it.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;

import java.awt.Point;
import java.awt.Rectangle;

public class MessageView {
    private CommuMessage commuMessage;
    private CommuMember sender;
    private Rectangle area;  // 用于在CommuDispPane动态布局
    private String boxType;
    /**
     * Copied from TimeCard.getType when the model builds the view.
     */
    private int type;

    public MessageView() {
        area = new Rectangle();
    }

    public MessageView(CommuMessage commuMessage, CommuMember sender,
            String boxType, int type) {
        area = new Rectangle();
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
        this.area.x = x;
        this.area.y = y;
    }

    /**
     * Returns a new Point, so changing it does not move the view.
     */
    public Point getLocation() {
        return new Point(this.area.x, this.area.y);
    }

    public void setWidth(int width) {
        this.area.width = width;
    }

    /**
     * Starts at 0, so the first calculateHeight at any non-zero width measures the view.
     */
    public int getWidth() {
        return this.area.width;
    }

    public void setHeight(int height) {
        this.area.height = height;
    }

    public int getHeight() {
        return this.area.height;
    }

    /**
     * Returns the live rectangle; changing it changes layout and hit-testing.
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
