/*
 * Holds one time card on the timeline: the card data copied in by the loader and the display state
 * a render works with, such as location, size, hover and pressed flags, and two render slots.
 * Positions come either as a list via setLocations, whose first point also becomes location, or as
 * a single point via setLocation, which updates the existing point in place. compareTo orders
 * nodes by start date and then position. clone gives the cache manager a separate copy whose
 * render it can replace.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTFCalendarNode;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.platform.json.JSONObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowISNode implements OTFCalendarNode, Cloneable {

	private static Logger logger = Logger.getLogger(TimeFlowISNode.class);
	private Point location;
	/**
	 * Never null, because setLocations, clearLocations and clone replace or change its contents
	 * rather than leaving it unset.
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
	private String title;
	private Date dtStart;
	private Date dtEnd;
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
	 * New nodes are visible and have no alarm until told otherwise.
	 */
	private boolean isVisible = true;
	private boolean isDraggable;
	private boolean hasAlarm = false;
	private NodeDisplayType nodeDisplayType;
	/**
	 * Set by the loader for anchor cards; TimeCardCacheManager keeps anchor cards whatever their
	 * dates.
	 */
	private boolean anchor;
	private String source;
	private String calendarType;
	private String tfId;
	private String sharedPerson;
	private JSONObject origin;

	private boolean unread;
	private int messageCount;

	public TimeFlowISNode() {
		// The loader sets this back to false for every card it loads.
		isDraggable = true;
		nodeDisplayType = NodeDisplayType.NONE;
	}

	public List<Point> getLocations() {
		// Returns the live list, so changes made by callers show in the node.
		return locations;
	}

	public void setLocations(List<Point> points) {
		// A null or empty list is ignored and leaves both locations and location as they were.
		if (points != null && points.size() > 0) {
			locations.clear();
			locations.addAll(points);
			// location then refers to the same Point object as the first list entry, so a later
			// setLocation moves that entry too.
			this.location = locations.get(0);
		}
	}

	public void clearLocations() {
		// location is left alone, so getLocation can still return the former first point.
		if (locations != null) {
			locations.clear();
		}
	}

	@Override
	public Point getLocation() {
		return location;
	}

	@Override
	public void setLocation(int x, int y) {
		if (location == null) {
			// After clearLocation the next call allocates a fresh point that is no longer shared
			// with the list.
			location = new Point();
		}
		location.x = x;
		location.y = y;
	}

	public void clearLocation() {
		location = null;
	}

	public Dimension getSize() {
		// Each call returns a new Dimension, so changing it does not resize the node.
		return new Dimension(width, height);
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

	public AbstractTAINodeRender getRender() {
		return render;
	}

	public void setRender(AbstractTAINodeRender render) {
		this.render = render;

	}

	@Override
	public boolean isVisible() {
		return this.isVisible;
	}

	@Override
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	@Override
	public boolean isDraggable() {
		return this.isDraggable;
	}

	@Override
	public void setDraggable(boolean isDraggable) {
		this.isDraggable = isDraggable;
	}

	@Override
	public boolean hasAlarm() {
		return this.hasAlarm;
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
		return this.cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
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
		return this.priority;
	}

	@Override
	public Date getStartDate() {
		return dtStart;
	}

	@Override
	public void setStartDate(Date dtStart) {
		this.dtStart = dtStart;
	}

	@Override
	public void setEndDate(Date endDate) {
		this.dtEnd = endDate;

	}

	@Override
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
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategories() {
		return this.categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public int getTfisType() {
		return this.tfisType;
	}

	public void setTfisType(int tfisType) {
		this.tfisType = tfisType;
	}

	public String getAlarm() {
		return this.alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getAlarmType() {
		return this.alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getAttendee() {
		return this.attendee;
	}

	public void setAttendee(String attendee) {
		this.attendee = attendee;
	}

	public Date getOrgStartDate() {
		return orgStartDate;
	}

	public void setOrgStartDate(Date date) {
		this.orgStartDate = date;
	}

	/**
	 * Orders by start date. On equal starts the node with the larger y comes first and an equal y
	 * returns 0. A node without a location sorts after a located one, and two unlocated nodes
	 * return 0.
	 */
	@Override
	public int compareTo(Object o) {
		OTimeAreaINode node = (OTimeAreaINode) o;
		// Both nodes need a start date. For example, equal starts with this node at y=10 and the
		// other at y=40 give Double.compare(40, 10) = 1, so this node sorts after the other.
		int ret = this.getStartDate().compareTo(node.getStartDate());
		if (ret == 0) {
			if (this.getLocation() != null && node.getLocation() != null) {
				ret = Double.compare(node.getLocation().getY(), this.getLocation().getY());
			} else if (this.getLocation() != null || node.getLocation() != null) {
				ret = this.getLocation() != null ? -1 : 1;
			}
		}
		return ret;
	}

	@Override
	public boolean isHover() {
		return this.isHover;
	}

	@Override
	public void setHover(boolean isHover) {
		this.isHover = isHover;
	}

	@Override
	public boolean isPressed() {
		return this.isPressed;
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
		return this.nodeDisplayType;
	}

	public String getSrcChannel() {
		return srcChannel;
	}

	public void setSrcChannel(String srcChannel) {
		this.srcChannel = srcChannel;
	}

	public int getSrcType() {
		return this.srcType;
	}

	public void setSrcType(int srcType) {
		this.srcType = srcType;
	}

	public AbstractTAINodeRender getSearchRender() {
		return this.searchRender;
	}

	/**
	 * clone copies this reference unchanged, and the cache manager swaps only render, so cached
	 * nodes and their clones share one search render.
	 */
	public void setSearchRender(AbstractTAINodeRender render) {
		this.searchRender = render;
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

	/**
	 * super.clone already copies every field by reference, including those not set again here such
	 * as alarm, description, unread and messageCount. The clone gets its own copies of the
	 * locations list and the location point, but shares rect and origin with this node. Callers
	 * swap the render after cloning.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		TimeFlowISNode iNode = (TimeFlowISNode) super.clone();
		// Points are copied one by one, so positioning the clone does not move the points of the
		// cached node.
		iNode.locations = new ArrayList<Point>();
		for (Point p : this.locations) {
			iNode.locations.add(new Point(p));
		}
		// When location was the first list entry, the clone points at its own first copy. This
		// keeps the same sharing, so setLocation on the clone still moves its list entry.
		if (!this.locations.isEmpty() && this.location == this.locations.get(0)) {
			iNode.location = iNode.locations.get(0);
		} else {
			// Otherwise location gets a separate copy, or stays null.
			iNode.location = this.location == null ? null : new Point(this.location);
		}
		iNode.setId(this.getId());
		iNode.setTfId(this.getTfId());
		iNode.setCid(this.getCid());
		iNode.setTitle(this.getTitle());
		iNode.setStartDate(this.getStartDate());
		iNode.setEndDate(this.getEndDate());
		iNode.setPriority(this.getPriority());
		iNode.setCategories(this.getCategories());
		iNode.setAddress(this.getAddress());
		iNode.setSrcType(this.getSrcType());
		iNode.setSrcChannel(this.getSrcChannel());
		iNode.setSource(this.getSource());
		// The clone carries the anchor flag and the PAST_ANCHOR_NODE type the loader set.
		iNode.setAnchor(this.isAnchor());
		iNode.setNodeDisplayType(this.getNodeDisplayType());
		iNode.setTfisType(this.getTfisType());
		// Keeps the draggable value, which is false for cards built by the loader.
		iNode.setDraggable(this.isDraggable());
		iNode.setOrigin(this.getOrigin());
		iNode.setCalendarType(this.getCalendarType());
		return iNode;
	}
}
