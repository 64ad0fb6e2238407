/*
 * Adapts a TimeFlowFestivals entity to the OTimeAreaINode interface so a festival can be placed
 * and drawn on the time area. The title and start date come from the entity, so setFestivals must
 * be called before either is read. Location, size, id, visibility, display type and both renders
 * are stored as given. The other setters ignore their argument and their getters return fixed
 * values, so a festival node is never draggable, hovered or pressed and has no end date.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;

import java.awt.Point;
import java.util.Date;

public class TFFestivalNode implements OTimeAreaINode,Cloneable{

	private TimeFlowFestivals mFestivals;
	
	private Point location;

	private int width;

	private int height;

	AbstractTAINodeRender render;

	private AbstractTAINodeRender searchRender;

	private String mID;

	private boolean isVisible = true;
	
	private NodeDisplayType nodeDisplayType = NodeDisplayType.NONE;
	
	/**
	 * Flag with no use inside this class; clone carries it over.
	 */
	private boolean flag;
	
	@Override
	public Point getLocation() {
		return location;
	}

	@Override
	public void setLocation(int x, int y) {
		// The Point is created on the first call and then updated in place, so a caller holding it
		// from getLocation sees later moves. After clearLocation, getLocation returns null until
		// the next setLocation.
		if (location == null) {
			location = new Point();
		}
		location.x = x;
		location.y = y;
	}
	
	public void clearLocation(){
		location = null;
	}
	
	@Override
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public int getWidth() {
		return this.width;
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
	public String getTitle() {
		return mFestivals.getName();
	}

	@Override
	public void setTitle(String title) {
		
	}

	@Override
	public Date getStartDate() {
		// Null when the entity has no date; compareTo needs a non-null date on both nodes.
		if (mFestivals.getDate()!= null) {
			return mFestivals.getDate();
		}
		else {
			return null;
		}
	}

	@Override
	public void setStartDate(Date dtStart) {
		
	}

	@Override
	public Date getEndDate() {
		// A festival has one date, so there is no end date.
		return null;
	}

	@Override
	public void setEndDate(Date dtEnd) {
		
	}

	@Override
	public String getId() {
		return this.mID;
	}

	@Override
	public void setId(String id) {
		this.mID = id;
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
		// Because this is always false, a press on a festival node in ScrollModule.procMousePress
		// leaves scrolling enabled.
		return false;
	}

	@Override
	public void setDraggable(boolean isDraggable) {
		
	}

	@Override
	public String getPriority() {
		// Fixed priority "0"; setPriority below ignores its argument.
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
	public AbstractTAINodeRender getSearchRender() {
		return this.searchRender;
	}

	@Override
	public void setSearchRender(AbstractTAINodeRender render) {
		this.searchRender = render;
	}

	@Override
	public int compareTo(Object o) {
		OTimeAreaINode node = (OTimeAreaINode) o;
		// Compares the other node's date with this one's, which reverses natural order, so sorting
		// puts later dates first. A node on the 5th sorts before one on the 3rd. o must be an
		// OTimeAreaINode, or the cast throws ClassCastException.
		return node.getStartDate().compareTo(this.getStartDate());
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public void setFestivals(TimeFlowFestivals festivals) {
		this.mFestivals = festivals;
	}
	
	public TimeFlowFestivals getFestivals() {
		return this.mFestivals;
	}

	@Override
	public void setNodeDisplayType(NodeDisplayType type) {
		this.nodeDisplayType = type;
	}
	
	@Override
	public NodeDisplayType getNodeDisplayType() {
		return this.nodeDisplayType;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field by reference, so the clone shares the festivals
		// entity. The location Point is copied, so moving one node does not move the other.
		TFFestivalNode fNode = (TFFestivalNode) super.clone();
		// A null location stays null in the clone.
		if (this.location != null) {
			fNode.location = new Point(this.location);
		}
		fNode.setFlag(this.isFlag());
		fNode.setFestivals(this.getFestivals());
		return fNode;
	}
	
}
