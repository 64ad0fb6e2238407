/*
 * Base class for drawable block items. It adds size, checkbox state, alignment, an odd-row flag,
 * checkbox and item rectangles, and a logical mouse point for hit testing. It also keeps a map
 * from function areas to tooltip text. Each draw-state method falls back to drawItem, so a
 * subclass only has to implement drawItem and override the states it draws differently.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractBlock extends  BaseItem{
	public enum DrawAlignment {LEFT, RIGHT};
	int width;
	int height;
	Boolean hascheckbox;
	Boolean checked;
	Boolean isodd;
	DrawAlignment alignment;
	Rectangle chkarea;
	Rectangle itemarea;
	Boolean widthadapting = false;
	Point logicMousePoint;
	Map<Rectangle, String> funcareas;
	Boolean hasEffect;
	public AbstractBlock() {
		super();
		hascheckbox = true;
		checked = false;
		isodd = false;
		alignment = DrawAlignment.LEFT;
		chkarea = new Rectangle();
		itemarea = new Rectangle();
		funcareas = new HashMap<Rectangle, String>();
		hasEffect = true;
	}
	public Boolean getChecked() {
		return checked;
	}
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	/**
	 * Toggles the checked state; checked must be non-null, as it is after construction.
	 */
	public void setChecked() {
		this.checked = !this.checked;
	}
	public Boolean getHascheckbox() {
		return hascheckbox;
	}
	public void setHascheckbox(Boolean hascheckbox) {
		this.hascheckbox = hascheckbox;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public Boolean getIsodd() {
		return isodd;
	}
	public void setIsodd(Boolean isodd) {
		this.isodd = isodd;
	}
	public DrawAlignment getAlignment() {
		return alignment;
	}
	public void setAlignment(DrawAlignment alignment) {
		this.alignment = alignment;
	}
	public Rectangle getChkarea() {
		return chkarea;
	}
	public void setChkarea(int x, int y, int w, int h) {
		chkarea.setBounds(x, y, w, h);
	}
	public Rectangle getItemarea() {
		return itemarea;
	}
	public void setItemarea(int x, int y, int w, int h) {
		itemarea.setBounds(x, y, w, h);
	}
	public void drawNormalItem(Graphics2D g2d, Rectangle rect) {
		drawItem(g2d, rect);
	}
	public void drawHoverItem(Graphics2D g2d, Rectangle rect) {
		drawItem(g2d, rect);
	}
	public void drawPressedItem(Graphics2D g2d, Rectangle rect) {
		drawItem(g2d, rect);
	}
	public void drawSelectedItem(Graphics2D g2d, Rectangle rect) {
		drawItem(g2d, rect);
	}	
	public abstract void drawItem(Graphics2D g2d, Rectangle rect);
	
	public Boolean getWidthadapting() {
		return widthadapting;
	}
	public void setWidthadapting(Boolean widthadapting) {
		this.widthadapting = widthadapting;
	}	
	
	public void setLogicMousePoint(Point logicMousePoint) {
		this.logicMousePoint = logicMousePoint;
	}
	/**
	 * Tests a rectangle against the mouse point set last, and returns false when none has been
	 * set. The rectangle is cloned before it is shifted, so the caller's rectangle stays
	 * unchanged. When isRelative is true, the rectangle is offset by the item area's origin. For
	 * example, rect (5,5,10,10) with itemarea at (100,200) becomes (105,205,10,10), which contains
	 * a point at (110,210).
	 */
	public Boolean containMouse(Rectangle rect, Boolean isRelative) {
		if(null == logicMousePoint) {
			return false;
		}
		Rectangle larea = (Rectangle) rect.clone();
		if(isRelative) {
			larea.translate(itemarea.x, itemarea.y);
		}
		if(larea.contains(logicMousePoint)) {
			return true;
		}
		return false;
	}
	/**
	 * Rectangles act as hash keys by their bounds, so a registered rectangle must not be reshaped
	 * before it is looked up or removed. Two rectangles with equal bounds share one tip.
	 */
	public void regsrvFuncArea(Rectangle area, String tip) {
		funcareas.put(area, tip);
	}
	public void unregsrvFuncArea(Rectangle area) {
		funcareas.remove(area);
	}
	public Set<Rectangle> getAllFuncArea() {
		return funcareas.keySet();
	}
	public String getTipByFuncArea(Rectangle rect) {
		if(funcareas.containsKey(rect)) {
			return funcareas.get(rect);
		}
		return "";
	}
	public Boolean needEffect() {
		return hasEffect;
	}
	public void setEffect(Boolean hasEffect) {
		this.hasEffect = hasEffect;
	}
}
