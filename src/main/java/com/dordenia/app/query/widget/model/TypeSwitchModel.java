/*
 * Holds the state of a type switch: elements, selection, layout sizes, indicator bar bounds,
 * colours and two listener lists. Setters for elements, selection, lineSize, lineSpace and margin
 * fire a TypeSwitchModelEvent whose type string names what changed, and listeners dispatch on that
 * string. Space, minWidth and minHegith are written back without events, so a listener can update
 * them while handling one. Action listeners run only when a caller invokes fireActionListeners.
 */
package com.dordenia.app.query.widget.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.TypeSwitchElement;
import com.dordenia.framework.widget.basic.event.TypeSwitchModelEvent;
import com.dordenia.framework.widget.basic.event.TypeSwitchModelListener;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class TypeSwitchModel {
	
	/** 搜索类型的图标 */
	private List<TypeSwitchElement> elements;
	
	/** 当前选中元素 */
	private TypeSwitchElement selectedEle;
	
	/** 组件的大小 */
	private int width;
	private int height;
	
	/** 组件的最小宽度和最小高度 */
	private int minWidth;
	private int minHegith;
	
	/** 组件间距的宽度 */
	private int space;
	/** 组件的最小间距 */
	private int minSpace;
	
	/** 指示条 */
	private Rectangle rect;
	private int lineSize;
	
	/** 指示条与图标的间距 */
	private int lineSpace;
	
	/** 图标两侧的边距 */
	private int margin;
	
	/** 指示条的颜色 */
	private Color rectColor;

	/** 组件底色 */
	private Color bgColor;
	
	/**
	 * Receive whatever ActionEvent is passed to fireActionListeners, in registration order.
	 */
	private List<ActionListener> actionListeners; 
	
	/**
	 * Notified of each model change event; the button registers itself here.
	 */
	private List<TypeSwitchModelListener> modelListeners;
	
	private UIAdapterUtil adapterUtil;
	
	/**
	 * Starts empty with no selection; both colours, space, minimum space and bar thickness come
	 * from UIAdapterUtil global entries, while bar gap and margin start at 0.
	 */
	public TypeSwitchModel(){
		adapterUtil = UIAdapterUtil.getInstance();
		
		elements = new ArrayList<TypeSwitchElement>();
		actionListeners = new ArrayList<ActionListener>();
		modelListeners = new ArrayList<TypeSwitchModelListener>();
		width = 500;
		height = 30;
		rect = new Rectangle();
		rectColor = adapterUtil.getGlobalColor("WHITE");
		bgColor = adapterUtil.getGlobalColor("WHITE");
		space = adapterUtil.getGlobalBaseSize("SPACING");
		minSpace = adapterUtil.getGlobalBaseSize("SPACING");
		lineSize = adapterUtil.getGlobalBaseSize("SPACING");
		lineSpace = 0;
		
		margin = 0;
	}
	
	/**
	 * Puts the bar lineSpace below the first element's bottom edge, with that element's width and
	 * lineSize thickness, and marks it clicked. Example: element at (4, 10) sized 40x20 with
	 * lineSpace 2 and lineSize 3 gives bar bounds (4, 32, 40, 3).
	 */
	public void initRect() {
		if(elements == null || elements.isEmpty()){
			return;
		}	
		
		TypeSwitchElement ele = elements.get(0);
		ele.setClick(true);
		Rectangle eleRect = ele.getRect();
		rect.setBounds(eleRect.x, eleRect.y + eleRect.height + lineSpace, eleRect.width, lineSize);
	}
	
	/**
	 * Slides the bar horizontally under the selected element, keeping the y and thickness set by
	 * initRect; does nothing before any selection.
	 */
	public void resetRect(){
		if(selectedEle == null) {
			return;
		}
		
		Rectangle eleRect = selectedEle.getRect();
		
		rect.setBounds(eleRect.x, rect.y, eleRect.width, rect.height);
	}
	
	/**
	 * Matches by name, so every element sharing the selected element's name is marked clicked and
	 * the rest are cleared.
	 */
	public void resetElementsClick(){
		for(TypeSwitchElement ele : elements) {
			if(ele.getName().equals(selectedEle.getName())){
				ele.setClick(true);
			}else{
				ele.setClick(false);
			}
		}
	}
	
	public List<TypeSwitchElement> getElements() {
		return elements;
	}
	
	/**
	 * Stores the given list itself, then fires an elements event.
	 */
	public void setElements(List<TypeSwitchElement> elements) {
		this.elements = elements;
		
		TypeSwitchModelEvent event = new TypeSwitchModelEvent(this,"elements");
		
		fireModelListener(event);
	}
	
	/**
	 * Fires an elements event only when the list actually changed.
	 */
	public boolean addEle(TypeSwitchElement ele){
		boolean added = elements.add(ele);
		
		if(added){
			TypeSwitchModelEvent event = new TypeSwitchModelEvent(this,"elements");
			fireModelListener(event);
		}
		
		return added;
	}
	
	public boolean removeEle(TypeSwitchElement ele){
		boolean removed = elements.remove(ele);
		
		if(removed){
			TypeSwitchModelEvent event = new TypeSwitchModelEvent(this,"elements");
			fireModelListener(event);
		}
		
		return removed;
	}
	
	/**
	 * Hit test in list order: the first element whose rectangle contains p wins, and null means no
	 * element was hit.
	 */
	public TypeSwitchElement getSelectedEle(Point p){
		for(TypeSwitchElement ele : elements){
			if(ele.getRect().contains(p)){
				return ele;
			}
		}
		
		return null;
	}
	
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	
	
	public boolean addActionListener(ActionListener listener) {
		return actionListeners.add(listener);
	}

	public boolean removeActionListener(ActionListener listener) {
		return actionListeners.remove(listener);
	}
	
	/**
	 * Calls listeners one by one on the caller's thread; an exception from one stops the remaining
	 * ones.
	 */
	public synchronized void fireActionListeners(ActionEvent event){
		for(ActionListener listener : actionListeners){
			listener.actionPerformed(event);
		}
	}
	
	public boolean addTypeSwitchModelListener(
			TypeSwitchModelListener listener) {
		return modelListeners.add(listener);
	}

	public boolean removeTypeSwitchModelListener(
			TypeSwitchModelListener listener) {
		return modelListeners.remove(listener);
	}
	
	public TypeSwitchElement getSelectedEle() {
		return selectedEle;
	}
	
	/**
	 * Fires even when the same element is set again.
	 */
	public void setSelectedEle(TypeSwitchElement selectedEle) {
		this.selectedEle = selectedEle;
		TypeSwitchModelEvent event = new TypeSwitchModelEvent(this,"selectedEle");
		
		fireModelListener(event);
	}

	private void fireModelListener(TypeSwitchModelEvent event){
		for(TypeSwitchModelListener listener : modelListeners){
			listener.typeSwitchModelChange(event);
		}
	}
	
	public int getMinWidth() {
		return minWidth;
	}
	
	public int getMinHegith() {
		return minHegith;
	}

	public int getSpace() {
		return space;
	}

	/**
	 * Fires no event, so the layout code can set it while handling one.
	 */
	public void setSpace(int space) {
		this.space = space;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setMinHegith(int minHegith) {
		this.minHegith = minHegith;
	}
	
	public Rectangle getRect() {
		return rect;
	}
	
	public void setRect(Rectangle rect) {
		this.rect = rect;
	}

	public Color getRectColor() {
		return rectColor;
	}

	public void setRectColor(Color rectColor) {
		this.rectColor = rectColor;
	}

	public int getMinSpace() {
		return minSpace;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public int getLineSize() {
		return lineSize;
	}

	/**
	 * Each layout setter fires an event named after its property, which the button answers by
	 * laying out again.
	 */
	public void setLineSize(int lineSize) {
		this.lineSize = lineSize;
		
		TypeSwitchModelEvent event = new TypeSwitchModelEvent(this,"lineSize");
		
		fireModelListener(event);
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
		
		TypeSwitchModelEvent event = new TypeSwitchModelEvent(this,"lineSpace");
		
		fireModelListener(event);
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
		
		TypeSwitchModelEvent event = new TypeSwitchModelEvent(this,"margin");
		
		fireModelListener(event);
	}
	
}
