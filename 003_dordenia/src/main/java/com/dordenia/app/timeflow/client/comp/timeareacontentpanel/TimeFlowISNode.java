/*
 * Holds one time card as a node of the time area. It carries the card fields copied in by the data
 * loader and the on-screen layout: a main location, every location of a node drawn across pages,
 * and a size. It also keeps hover, press, visibility and drag flags and the renders that draw it.
 * compareTo orders nodes by start date, then by vertical position, and clone lets the cache
 * manager hand out copies that take their own render.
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

    /**
     * setLocations points this at the first entry of locations, and setLocation then changes that
     * same Point in place.
     */
    private Point location;

    // 目前内容区里的所有jh精灵支持跨页展示,在某些情况下，要清理或查找某个jh精灵
    // 那就必须找到此精灵的所有location记录在此
    private List<Point> locations = new ArrayList<Point>();

    private int width;

    private int height;

    /**
     * Normal render; searchRender is kept separately under its own setter.
     */
    private AbstractTAINodeRender render;

    private AbstractTAINodeRender searchRender;

    private Rectangle rect;

    private boolean isPressed;

    private boolean isHover;

    private String id;
    
    /**
     * Filled from the card's tpid by the data loader.
     */
    private String cid;
    
    /**
     * Filled from the card's pipsid by the data loader.
     */
    private String pipsid;
    
    private String title;

    /**
     * Must be set before compareTo or the cache filter runs, since both call methods on it.
     */
    private Date dtStart;

    /**
     * Start and end type integers come straight from the card; the cache manager keeps type 3
     * cards whose start and end types are both 2.
     */
    private int startType;
    
    /**
     * May be null; the cache filter checks for that before comparing it.
     */
    private Date dtEnd;
    
    private int endType;
    
    private String address;

    private String attendee;

    private String description;

    private String categories;

    /**
     * Card type copied from the card, read by the cache filter together with startType and
     * endType.
     */
    private int tfisType;
    
    private int srcType;
    
    private String srcChannel;

    private String alarm;

    private String priority;

    private String alarmType;

    private Date orgStartDate;

    /**
     * Visible by default until setVisible changes it.
     */
    private boolean isVisible = true;

    private boolean isDraggable;

    // 添加是否有提醒标志
    private boolean hasAlarm = false;

    /**
     * 决定于背景色 当前背景色、过去背景色、将来背景色、搜索项背景色......
     */
    private OTimeAreaINode.NodeDisplayType nodeDisplayType;
    
    // 是否是锚点
    private boolean anchor;
    
    private String source;
    
    private String calendarType;
    
    /**
     * Holds the card's id, while id holds the card's isid.
     */
    private String tfId;
    
    private String sharedPerson;
    
    /**
     * Source JSON of the card; clone passes along this reference rather than a copy.
     */
    private JSONObject origin;
    
    // 是否未读 (共享极需要)
    private boolean unread;
    
    private int messageCount;
    
    /**
     * Completion state copied from the card and carried over by clone.
     */
    private boolean completed;
    
    private String section;
    
    private String labelPersonName;
    
    private Date createTime;
    
    private Date updateTime;
    

    /**
     * Defaults are draggable with display type NONE; the data loader turns dragging off for every
     * card it builds.
     */
    public TimeFlowISNode() {
        super();

        // 默认设为可拖放的
        isDraggable = true;

        nodeDisplayType = OTimeAreaINode.NodeDisplayType.NONE;
    }

    public List<Point> getLocations() {
        return locations;
    }

    public void setLocations(List<Point> points) {
        // A null or empty argument is ignored, so the previous locations and main location stay.
        if (points != null && points.size() > 0) {
            locations.clear();
            locations.addAll(points);
            // The main location becomes the same Point object as the first list entry, not a copy.
            location = locations.get(0);
        }
    }

    public void clearLocations() {
        // Only the list is emptied; the main location keeps its value until clearLocation.
        if (locations != null)
            locations.clear();
    }

    @Override
    public Point getLocation() {
        return location;
    }

    @Override
    public void setLocation(int x, int y) {
        // Created on first use and then reused, so a Point obtained earlier from getLocation sees
        // the new coordinates.
        if (location == null) {
            location = new Point();
        }

        location.x = x;
        location.y = y;
    }
    
    public void clearLocation() {
        location = null;
    }

    public Dimension getSize() {
        // A fresh Dimension on each call, so changing it does not resize the node.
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

    @Override
    public AbstractTAINodeRender getRender() {
        return render;
    }

    @Override
    public void setRender(AbstractTAINodeRender render) {
        this.render = render;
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
        return priority;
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

    public void setOrgStartDate(Date date) {
        this.orgStartDate = date;
    }

    /**
     * Nodes are ordered by start date, so both must have one. On a tie, a located node sorts
     * before a node with a smaller y and after one with a larger y; an equal y returns 0. An
     * unlocated node sorts after a located one, and two unlocated nodes return 0.
     */
    @Override
    public int compareTo(Object o) {
        OTimeAreaINode node = (OTimeAreaINode) o;
        // Example of a tie: equal dates, this y 10 and other y 20 give Double.compare(20, 10) = 1,
        // so this node sorts after and larger y comes first.
        int ret = this.getStartDate().compareTo(node.getStartDate());

        if (ret == 0) {
            if(this.getLocation() != null && node.getLocation() != null) {
                ret = Double.compare(node.getLocation().getY(), this.getLocation().getY());
            } else if (this.getLocation() != null || node.getLocation() != null) {
                // Reached only when exactly one of the two nodes has a location.
                ret = this.getLocation() != null ? -1 : 1;
            }
        } 

        return ret;
    }

    @Override
    public boolean isHover() {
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
    public void setNodeDisplayType(OTimeAreaINode.NodeDisplayType type) {
        this.nodeDisplayType = type;
    }

    @Override
    public OTimeAreaINode.NodeDisplayType getNodeDisplayType() {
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
    
    @Override
    public AbstractTAINodeRender getSearchRender() {
        return searchRender;
    }
    
    @Override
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

	/**
	 * @return the anchor
	 */
	public boolean isAnchor() {
		// Anchor nodes pass the cache filter whatever their dates.
		return anchor;
	}

	/**
	 * @param anchor the anchor to set
	 */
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

	/**
	 * <p>
	 * 克隆节点，逐项复制属性
	 * 
	 * @throws CloneNotSupportedException
	 * @see java.lang.Object#clone()
	 */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, so the clone shares location, locations,
        // origin and render with this node. The cache manager then swaps in its own render; the
        // setters below assign the listed fields again.
        TimeFlowISNode iNode = (TimeFlowISNode) super.clone();
        iNode.setId(this.getId());
        iNode.setTfId(this.getTfId());
        iNode.setCid(this.getCid());
        iNode.setPipsid(this.getPipsid());
        iNode.setTitle(this.getTitle());
        iNode.setStartDate(this.getStartDate());
        iNode.setStartType(this.getStartType());
        iNode.setEndDate(this.getEndDate());
        iNode.setEndType(this.getEndType());
        iNode.setPriority(this.getPriority());
        iNode.setCategories(this.getCategories());
        iNode.setAddress(this.getAddress());
        iNode.setSrcType(this.getSrcType());
        iNode.setSrcChannel(this.getSrcChannel());
        iNode.setSource(this.getSource());
        iNode.setAnchor(this.isAnchor());
        iNode.setNodeDisplayType(this.getNodeDisplayType());
        iNode.setTfisType(this.getTfisType());
        iNode.setDraggable(this.isDraggable());
        
        // used to build time card cache
        iNode.setOrigin(this.getOrigin());
        iNode.setCalendarType(this.getCalendarType());
        iNode.setCompleted(this.isCompleted());
        iNode.setCreateTime(this.getCreateTime());
        // Read from the field directly; the getter returns the same value.
        iNode.setUpdateTime(this.updateTime);
        iNode.setSection(this.getSection());
        iNode.setLabelPersonName(this.getLabelPersonName());
        
        return iNode;
    }
}
