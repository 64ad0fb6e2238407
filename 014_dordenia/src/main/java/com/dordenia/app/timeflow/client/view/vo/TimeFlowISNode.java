/*
 * Holds one calendar item for the time-flow view. It keeps the item's data (title, start and end
 * dates and types, alarm, source, categories, cycle info, raw JSON origin) together with its
 * on-screen state (one location or several, size, hover and pressed flags, rectangles,
 * visibility). Nearly every member is a plain getter or setter with no checks. compareTo orders
 * nodes by start date and then by vertical position, so sorting needs both start dates set, and a
 * location on nodes whose start dates tie. clone returns a copy that shares most references with
 * the original; the cycle info is the one field that gets its own copy.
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
 * Implements Cloneable so that the Object.clone call inside clone succeeds instead of throwing
 * CloneNotSupportedException.
 */
public class TimeFlowISNode implements OTFCalendarNode, Cloneable {
	private static Logger logger = Logger.getLogger(TimeFlowISNode.class);
	private java.awt.Rectangle mouseRect;
	private java.awt.Rectangle checkRect;
	private java.util.Date oldStart;
	private java.util.Date oldEnd;
	private boolean split;
	private Point location;
	/**
	 * Created once and never replaced: setLocations copies into it and clearLocations empties it
	 * in place, so a list obtained from getLocations keeps seeing later updates.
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
	private String categories;// 标记
	private int tfisType;
	private int srcType;
	private String srcChannel;// 来源类型（日历类型）
	private String priority;
	private String alarm;
	private String alarmType;
	private java.util.Date orgStartDate;
	private boolean isVisible = true;
	private boolean isDraggable;
	private boolean hasAlarm = false;
	private NodeDisplayType nodeDisplayType;
	private boolean anchor;// 是否固定
	private String source;// 应用名称

	private String calendarType;// 日历的类型：作为标签

	private String tfId;// 关联的orginId，即原始的日历ID

	private String sharedPerson;// 共享的人员

	private JSONObject origin;

	private boolean unread;// 是否有未读消息
	private int messageCount;// 消息数量
	private boolean completed;// 是否完成
	
	private String section;//用于排序，分组

	private String labelPersonName;//在项目人员标签下，建议创建人+参与人

	private CycleInfo cycleInfo;//周期性事务信息

	private Date createTime;
	private Date updateTime;

	/**
	 * A new node is draggable and has display type NONE. From the field initializers it is also
	 * visible and has no alarm, while location stays null until setLocation or setLocations is
	 * called.
	 */
	public TimeFlowISNode() {
		isDraggable = true;
		nodeDisplayType = NodeDisplayType.NONE;
	}

	public List<Point> getLocations() {
		return locations;
	}

	public void setLocations(List<Point> locations) {
		// A null or empty list is ignored, which leaves both the old list and the current location
		// untouched rather than clearing them.
		if (null != locations && locations.size() > 0) {
			this.locations.clear();
			this.locations.addAll(locations);
			// The current location becomes the very Point object at index 0, not a copy, so a
			// later setLocation also moves that list entry; for example, after setLocations with
			// (5,10) and (5,40), setLocation(7,12) makes getLocations().get(0) read (7,12).
			this.location = this.locations.get(0);
		}
	}

	public void clearLocations() {
		if (null != this.locations) {
			this.locations.clear();
		}
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(int x, int y) {
		// A Point is allocated only when none exists; otherwise the existing object is changed in
		// place, which also affects any list or clone holding the same Point.
		if (null == this.location) {
			this.location = new Point();
		}
		this.location.x = x;
		this.location.y = y;
	}
	
	public void clearLocation() {
		// Drops only the single location and keeps the locations list. With no location, compareTo
		// returns 0 for equal start dates.
		this.location = null;
	}

	public Dimension getSize() {
		// Builds a fresh Dimension on each call, so changing the returned object does not resize
		// the node; setSize does that.
		return new Dimension(this.width, this.height);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isDraggable() {
		return isDraggable;
	}

	public void setDraggable(boolean isDraggable) {
		this.isDraggable = isDraggable;
	}

	public boolean hasAlarm() {
		return hasAlarm;
	}

	public void setHasAlarm(boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPriority() {
		return this.priority;
	}

	public Date getStartDate() {
		return this.dtStart;

	}

	public void setStartDate(Date startDate) {
		this.dtStart = startDate;
	}

	public void setEndDate(Date endDate) {
		this.dtEnd = endDate;
	}

	public Date getEndDate() {
		return this.dtEnd;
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

	public java.util.Date getOrgStartDate() {
		return orgStartDate;
	}

	public void setOrgStartDate(java.util.Date orgStartDate) {
		this.orgStartDate = orgStartDate;
	}

	@Override
	public int compareTo(Object compare) {
		// The argument must be an OTimeAreaINode or the cast throws ClassCastException. Start
		// dates are compared with Date.compareTo, so both nodes need a start date set.
		OTimeAreaINode inode = (OTimeAreaINode) compare;
		int ret = this.getStartDate().compareTo(inode.getStartDate());
		// Equal start dates are ordered by vertical position, larger Y first. Equal Y gives 0,
		// and a node without a location also gives 0.
		if (ret == 0) {
			if (null != this.getLocation()) {
				// The arguments are swapped to get descending Y: with equal starts, this Y = 40
				// and the other Y = 100 give Double.compare(100, 40) = 1, so this node sorts after
				// the other. When this node has a location, the other node must have one too.
				ret = Double.compare(inode.getLocation().getY(), this.getLocation().getY());
			} else {
				ret = 0;
			}
		}
		return ret;
	}

	public boolean isHover() {
		return isHover;
	}

	public void setHover(boolean isHover) {
		this.isHover = isHover;
	}

	public boolean isPressed() {
		return isPressed;
	}

	public void setPressed(boolean isPressed) {
		this.isPressed = isPressed;
	}

	public void setNodeDisplayType(NodeDisplayType nodeDisplayType) {
		this.nodeDisplayType = nodeDisplayType;
	}

	public NodeDisplayType getNodeDisplayType() {
		return this.nodeDisplayType;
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

	public java.awt.Rectangle getMouseRect() {
		return mouseRect;
	}

	public void setMouseRect(java.awt.Rectangle mouseRect) {
		this.mouseRect = mouseRect;
	}

	public java.awt.Rectangle getCheckRect() {
		return checkRect;
	}

	public void setCheckRect(java.awt.Rectangle checkRect) {
		this.checkRect = checkRect;
	}

	public java.util.Date getOldStart() {
		return oldStart;
	}

	public void setOldStart(java.util.Date oldStart) {
		this.oldStart = oldStart;
	}

	public java.util.Date getOldEnd() {
		return oldEnd;
	}

	public void setOldEnd(java.util.Date oldEnd) {
		this.oldEnd = oldEnd;
	}

	public boolean isSplit() {
		return split;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}

	public CycleInfo getCycleInfo() {
		return cycleInfo;
	}

	public void setCycleInfo(CycleInfo cycleInfo) {
		this.cycleInfo = cycleInfo;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone has already copied every field, so the setter calls that follow reassign
		// the same values. Fields they skip, such as locations, location, width, height and the
		// renders, still reach the copy, and its reference fields point at the same objects as the
		// original's.
		TimeFlowISNode iNode = ((TimeFlowISNode) super.clone());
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
		// The JSON origin, the dates and the rectangles are passed by reference, so a change made
		// to one of those objects through either node shows in the other.
		iNode.setOrigin(getOrigin());
		iNode.setCalendarType(getCalendarType());
		iNode.setCompleted(isCompleted());
		iNode.setCreateTime(getCreateTime());
		// Reads the field directly instead of through the getter; either way the copy receives the
		// same reference.
		iNode.setUpdateTime(updateTime);
		iNode.setSection(getSection());
		iNode.setLabelPersonName(getLabelPersonName());
		iNode.setCheckRect(getCheckRect());
		iNode.setMouseRect(getMouseRect());
		iNode.setSplit(isSplit());

		iNode.setOldStart(getOldStart());
		iNode.setOldEnd(getOldEnd());

		// Cycle info is the only field given a separate copy, through CycleInfo.clone; when it is
		// null, the copy keeps the null it got from Object.clone.
		if(getCycleInfo()!=null) {
			iNode.setCycleInfo(getCycleInfo().clone());
		}
		return iNode;
	}
}
