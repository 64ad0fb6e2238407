/*
 * Wraps a TimeFlowFestivals record as an OTimeAreaINode so festivals can be laid out and drawn
 * with other time-area nodes. Title and start date come from the festival, while location, size,
 * id, visibility, display type and renders are stored here. Several setters ignore their argument
 * and the matching getters return constants: never draggable, hovered or pressed, priority "0" and
 * no end date. A festival must be set before getTitle or getStartDate is called.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;

import java.awt.Point;
import java.util.Date;

public class TFFestivalNode implements OTimeAreaINode, Cloneable {

	private TimeFlowFestivals mFestivals;

	private Point location;					//相对左上角位置
	private int width;						//宽
	private int height;						//高
	AbstractTAINodeRender render;			//绘制器
	private AbstractTAINodeRender searchRender;//查询绘制器
	private String mID;						//唯一ID
	private boolean isVisible = true;		//区块的展现属性

	private NodeDisplayType nodeDisplayType = NodeDisplayType.NONE;//区块的展示类型

	/**
	 * A stored flag with no effect inside this class.
	 */
	private boolean flag;

    @Override
    public Point getLocation()
    {
	return location;
    }
    @Override
    public void setLocation(int x,int y)
    {
	// The Point is created on the first call and mutated afterwards, so a Point returned earlier
	// by getLocation follows later moves.
	if(location==null) location=new Point();
	location.x=x;
	location.y=y;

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
    public AbstractTAINodeRender getRender()
    {
	return render;
    }

    public void setRender(AbstractTAINodeRender render)
    {
	this.render=render;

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
		// Returns the festival's date, or null when it has none.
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
		this.mID=id;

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
		// Compares the other node's start date with this one's, so later dates sort first; both
		// nodes need a non-null start date.
		OTimeAreaINode node = (OTimeAreaINode) o;
		return node.getStartDate().compareTo(this.getStartDate());
	}

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

	public void setFestivals(TimeFlowFestivals festivals) {
		mFestivals = festivals;

	}
	public TimeFlowFestivals getFestivals(){
		return mFestivals;
	}

	@Override
	public void setNodeDisplayType(NodeDisplayType type) {
		this.nodeDisplayType = type;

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
	public AbstractTAINodeRender getSearchRender() {
		return searchRender;
	}
	public void setSearchRender(AbstractTAINodeRender render) {
		this.searchRender=render;
	}
	/**
	 * A shallow copy: the clone shares the festival but gets its own location point; callers set its render.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		TFFestivalNode copy = (TFFestivalNode) super.clone();
		if (location != null) copy.location = new Point(location);
		return copy;
	}

}
