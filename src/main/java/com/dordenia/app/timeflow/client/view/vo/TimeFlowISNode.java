/*
 * Holds one calendar item for the time view as a mutable bean: its dates, text fields, source and
 * sharing details, plus layout state (a main location, a list of further positions, a size) and
 * interaction state (hover, pressed, draggable, visible). Layout code writes positions through
 * setLocations and setLocation, and the two share state, because setLocations makes location the
 * first Point of the list, so a later setLocation moves that list entry too. compareTo orders
 * nodes by start date and then by vertical position, so both nodes need a start date before any
 * sort. clone gives a shallow copy in which only cycleInfo is copied on its own.
 */
package com.dordenia.app.timeflow.client.view.vo;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTFCalendarNode;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.platform.json.JSONObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Calendar item node for the time view. It is draggable by default and can occupy several screen
 * positions through its locations list.
 */
public class TimeFlowISNode implements OTFCalendarNode,Cloneable{

    private static Logger logger = Logger.getLogger(TimeFlowISNode.class);
    private Rectangle mouseRect;
    private Rectangle checkRect;
    private Date oldStart;
    private Date oldEnd;
    private boolean split;
    /**
     * May be the very Point held at locations.get(0) after setLocations, and stays null until
     * setLocation or setLocations assigns it.
     */
    private Point location;
    /**
     * Never replaced, only cleared and refilled, so a list obtained from getLocations stays tied
     * to this node.
     */
    private List<Point> locations = new ArrayList<Point>();
    private int width;
    private int height;
    private AbstractTAINodeRender render;
    private AbstractTAINodeRender searchRender;
    private Rectangle rect;
    private boolean isPressed;
    private boolean isHover;
    private String id;
    private String cid;
    private String pipsid;
    private String title;
    private Date dtStart;
    private int startType;
    private Date dtEnd;
    private int endType;
    private String address;
    private String attendee;
    private String description;
    private String categories;
    private int tfisType;
    private int srcType;
    private String srcChannel;
    private String priority;
    private String alarm;
    private String alarmType;
    private Date orgStartDate;

    /**
     * Nodes start visible, and only setVisible changes this.
     */
    private boolean isVisible = true;
    private boolean isDraggable;
    /**
     * Independent of the alarm and alarmType strings: setting those does not change this flag.
     */
    private boolean hasAlarm = false;
    /**
     * Set to NONE by the constructor; setNodeDisplayType stores any value it gets, null included.
     */
    private NodeDisplayType nodeDisplayType;
    private boolean anchor;
    private String source;
    private String calendarType;
    private String tfId;
    private String sharedPerson;
    private String affipersonal;
    private String destpersonname;
    private String labelpersonname;
    private String note;

    private JSONObject origin;
    private boolean unread;
    private int messageCount;
    private boolean completed;
    private String section;
    /**
     * Kept apart from labelpersonname below. The two fields are read, written and cloned
     * separately.
     */
    private String labelPersonName;

    private CycleInfo cycleInfo;

    private Date createTime;
    private Date updateTime;


    /**
     * A new node is draggable and has display type NONE, locations starts empty, and every other
     * field keeps its Java default (null, 0 or false) until a setter runs.
     */
    public TimeFlowISNode() {
        isDraggable = true;
        nodeDisplayType = NodeDisplayType.NONE;
    }


    /**
     * Returns the live internal list, not a copy.
     */
    public List<Point> getLocations() {
        return locations;
    }

    /**
     * A null or empty list is ignored, and the previous positions and location remain. Entries are
     * copied into this node's own list, but the Points are not. location becomes the first Point
     * itself, so setLocation afterwards also moves locations.get(0).
     */
    public void setLocations(List<Point> locations) {
        // Example: given [p1, p2], locations becomes [p1, p2] and location is p1, so a later
        // setLocation(5, 7) sets p1 to (5, 7), which the caller holding p1 also sees. Given an
        // empty list nothing changes, so dropping all positions takes clearLocations.
        if (locations != null && locations.size() > 0) {
            this.locations.clear();
            this.locations.addAll(locations);
            this.location = this.locations.get(0);
        }
    }

    /**
     * Leaves location as it was, even when it is one of the cleared Points.
     */
    public void clearLocations() {
        if (locations != null) {
            locations.clear();
        }
    }

    @Override
    public Point getLocation() {//TODO:考虑重新跨天事件多区域展示问题
        // Returns the stored Point itself, or null before any setLocation or setLocations and
        // after clearLocation; changing its x or y moves the node.
        return location;
    }

    @Override
    public void setLocation(int x, int y) {
        // An existing Point is updated in place rather than replaced, which keeps any link to
        // locations.get(0) intact.
        if (location == null) {
            location = new Point();
        }
        location.x = x;
        location.y = y;
    }

    public void clearLocation() {
        // The locations list is untouched; because the next setLocation then creates a fresh
        // Point, it no longer moves locations.get(0).
        location = null;
    }

    /**
     * Builds a new Dimension on each call, so changing it does not resize the node.
     */
    public Dimension getSize() {
        return new Dimension(width, height);
    }

    @Override
    public void setSize(int width, int height) {
        // Values are stored as given, without range checks, and getSize, getWidth and getHeight
        // read them back.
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
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    public boolean isDraggable() {
        // True from construction until setDraggable(false) is called.
        return isDraggable;
    }

    @Override
    public void setDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }

    @Override
    public boolean hasAlarm() {
        return hasAlarm;
    }

    @Override
    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cId) {
        this.cid = cId;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setPriority(String priority) {
        this.priority = priority;
    }

    @Override
    public String getPriority() {
        return priority;
    }

    @Override
    public Date getStartDate() {
        // Returns the stored Date itself; compareTo calls this and needs it non-null on both
        // nodes.
        return dtStart;
    }

    @Override
    public void setStartDate(Date dtStart) {
        this.dtStart = dtStart;
    }

    @Override
    public void setEndDate(Date endDate) {
        // No check ties the end to the start, and either date may be null.
        this.dtEnd = endDate;
    }

    @Override
    public Date getEndDate() {
        return dtEnd;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getTfisType() {
        return tfisType;
    }

    public void setTfisType(int tfisType) {
        this.tfisType = tfisType;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }


    public String getAttendee() {
        return attendee;
    }

    public void setAttendee(String attendee) {
        this.attendee = attendee;
    }

    public Date getOrgStartDate() {
        return orgStartDate;
    }

    public void setOrgStartDate(Date orgStartDate) {
        this.orgStartDate = orgStartDate;
    }

    /**
     * Sorts by start date ascending. Both start dates must be non-null.
     */
    @Override
    public int compareTo(Object o) {
        OTimeAreaINode node = (OTimeAreaINode) o;
        // A null start on either side throws NullPointerException here, before the tie rules below
        // run.
        int ret = getStartDate().compareTo(node.getStartDate());
        // On equal start dates the node with the larger y comes first and an equal y gives 0. A
        // node without a location goes after a located one, and two unlocated nodes give 0.
        if (ret == 0) {
            if (getLocation() != null && node.getLocation() != null) {
                // Example: equal starts, this node at y 40 and the other at y 10 give
                // Double.compare(10, 40), which is -1, so this node sorts first.
                ret = Double.compare(node.getLocation().getY(), getLocation().getY());
            } else if (getLocation() != null || node.getLocation() != null) {
                // Exactly one node has a location here: -1 when it is this node, 1 when it is the
                // other.
                ret = getLocation() != null ? -1 : 1;
            }

        }
        return ret;
    }

    @Override
    public boolean isHover() {
        // Hover and pressed states are carried into a clone by super.clone, so a copy of a hovered
        // node starts hovered.
        return isHover;
    }

    @Override
    public void setHover(boolean isHover) {
        this.isHover = isHover;
    }

    @Override
    public boolean isPressed() {
        return isPressed;
    }

    @Override
    public void setPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    @Override
    public void setNodeDisplayType(NodeDisplayType type) {
        this.nodeDisplayType = type;
    }

    @Override
    public NodeDisplayType getNodeDisplayType() {
        return nodeDisplayType;
    }


    public String getSrcChannel() {
        return srcChannel;
    }


    public void setSrcChannel(String srcChannel) {
        this.srcChannel = srcChannel;
    }


    public int getSrcType() {
        return srcType;
    }


    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }


    public String getSource() {
        return source;
    }


    public void setSource(String source) {
        this.source = source;
    }


    public String getCalendarType() {
        return calendarType;
    }


    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }


    public boolean isAnchor() {
        return anchor;
    }


    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }


    public String getTfId() {
        return tfId;
    }


    public void setTfId(String tfId) {
        this.tfId = tfId;
    }


    public String getSharedPerson() {
        return sharedPerson;
    }


    public void setSharedPerson(String sharedPerson) {
        this.sharedPerson = sharedPerson;
    }


    public JSONObject getOrigin() {
        // Returns the stored JSON object, not a copy, so edits made through it change this node's
        // origin.
        return origin;
    }


    public void setOrigin(JSONObject origin) {
        this.origin = origin;
    }


    public boolean isUnread() {
        return unread;
    }


    public void setUnread(boolean unread) {
        this.unread = unread;
    }


    public int getMessageCount() {
        return messageCount;
    }


    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }


    public int getEndType() {
        return endType;
    }


    public void setEndType(int endType) {
        this.endType = endType;
    }


    public int getStartType() {
        return startType;
    }


    public void setStartType(int startType) {
        this.startType = startType;
    }


    public boolean isCompleted() {
        return completed;
    }


    public void setCompleted(boolean completed) {
        this.completed = completed;
    }


    public Date getCreateTime() {
        return createTime;
    }


    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }


    public Date getUpdateTime() {
        return updateTime;
    }


    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }


    public String getLabelPersonName() {
        return labelPersonName;
    }


    public void setLabelPersonName(String labelPersonName) {
        this.labelPersonName = labelPersonName;
    }


    public String getSection() {
        return section;
    }


    public void setSection(String section) {
        this.section = section;
    }


    public String getPipsid() {
        return pipsid;
    }


    public void setPipsid(String pipsid) {
        this.pipsid = pipsid;
    }


    public Rectangle getMouseRect() {
        // Null until setMouseRect runs; the Rectangle is stored and returned as given.
        return mouseRect;
    }


    public void setMouseRect(Rectangle mouseRect) {
        this.mouseRect = mouseRect;
    }


    public Rectangle getCheckRect() {
        return checkRect;
    }


    public void setCheckRect(Rectangle checkRect) {
        this.checkRect = checkRect;
    }


    /**
     * oldStart and oldEnd are only stored and returned here; nothing in this class compares them
     * with the current start and end dates.
     */
    public Date getOldStart() {
        return oldStart;
    }


    public void setOldStart(Date oldStart) {
        this.oldStart = oldStart;
    }


    public Date getOldEnd() {
        return oldEnd;
    }


    public void setOldEnd(Date oldEnd) {
        this.oldEnd = oldEnd;
    }


    public boolean isSplit() {
        return split;
    }


    public void setSplit(boolean split) {
        this.split = split;
    }


    public CycleInfo getCycleInfo() {
        // Returns the node's own CycleInfo; only clone makes a separate copy of it.
        return cycleInfo;
    }


    public void setCycleInfo(CycleInfo cycleInfo) {
        this.cycleInfo = cycleInfo;
    }


    public String getAffipersonal() {
        return affipersonal;
    }


    public void setAffipersonal(String affipersonal) {
        this.affipersonal = affipersonal;
    }


    public String getDestpersonname() {
        return destpersonname;
    }


    public void setDestpersonname(String destpersonname) {
        this.destpersonname = destpersonname;
    }


    public String getLabelpersonname() {
        return labelpersonname;
    }


    public void setLabelpersonname(String labelpersonname) {
        this.labelpersonname = labelpersonname;
    }


    public String getNote() {
        return note;
    }


    public void setNote(String note) {
        this.note = note;
    }

    /** The card's own colours ({"color1":..,"color2":..}); null keeps the node's default. */
    private JSONObject color;

    /** The name of the PIPS node the card's info lies in. */
    private String nodeName;

    /** A card deleted from its series (kept to tell the other copies apart). */
    private boolean delete;

    /**
     * Returns the JSON object as stored, null until setColor runs.
     */
    public JSONObject getColor() {
        return color;
    }

    public void setColor(JSONObject color) {
        this.color = color;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * clone makes no setter call for delete, color or nodeName, so these reach a copy only through
     * super.clone.
     */
    public boolean isDelete() {
        return delete;
    }

    /**
     * Only stores the flag; no method in this class reads it except isDelete.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    /**
     * super.clone copies every field by reference first. That includes the locations list, the
     * location Point, the rectangles, the origin JSON and the Dates, so each of these is shared
     * with the original. Clearing one node's locations also clears the other's. Fields with no
     * setter call below, such as description, attendee, alarm and hasAlarm, are still carried over
     * by super.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // After this line the copy already holds every field value of the original, and each
        // setter below writes back the value the copy has, so the copy's fields match the original
        // whether or not a setter names them.
        TimeFlowISNode iNode = (TimeFlowISNode) super.clone();
        iNode.setId(getId());
        iNode.setTfId(getTfId());
        iNode.setCid(getCid());
        iNode.setPipsid(getPipsid());
        iNode.setTitle(getTitle());
        iNode.setStartDate(getStartDate());
        iNode.setStartType(getStartType());
        iNode.setEndDate(getEndDate());
        iNode.setEndType(getEndType());
        iNode.setPriority(getPriority());
        iNode.setCategories(getCategories());
        iNode.setAddress(getAddress());
        iNode.setSrcType(getSrcType());
        iNode.setSrcChannel(getSrcChannel());
        iNode.setSource(getSource());
        iNode.setAnchor(isAnchor());
        iNode.setNodeDisplayType(getNodeDisplayType());
        iNode.setTfisType(getTfisType());
        iNode.setDraggable(isDraggable());
        iNode.setOrigin(getOrigin());
        iNode.setCalendarType(getCalendarType());
        iNode.setCompleted(isCompleted());
        iNode.setCreateTime(getCreateTime());
        iNode.setUpdateTime(updateTime);
        iNode.setSection(getSection());
        iNode.setLabelPersonName(getLabelPersonName());

        iNode.setCheckRect(getCheckRect());
        iNode.setMouseRect(getMouseRect());
        iNode.setSplit(isSplit());
        iNode.setOldStart(getOldStart());
        iNode.setOldEnd(getOldEnd());

        iNode.setAffipersonal(getAffipersonal());
        iNode.setDestpersonname(getDestpersonname());
        iNode.setLabelpersonname(getLabelpersonname());
        iNode.setNote(getNote());
        // cycleInfo is optional, and when present it is the only field given its own copy.
        if (getCycleInfo() != null){
            // CycleInfo.clone decides how deep this copy goes; when cycleInfo is null the copy's
            // field is already null from super.clone.
            iNode.setCycleInfo(getCycleInfo().clone());
        }
        return iNode;
    }
}
