/*
 * Shared interaction state for items: an area rectangle, which setArea reshapes in place and
 * getArea returns live, plus hover, pressed and selected flags that all start false.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Rectangle;

public class BaseItem {
	Rectangle area;
	
	Boolean pressed;
	Boolean hover;
	Boolean selected;
	
	public BaseItem() {
		super();
		area = new Rectangle();
		pressed = false;
		hover = false;
		selected = false;
	}

	public Rectangle getArea() {
		return area;
	}

	public void setArea(int x, int y, int w, int h) {
		area.setBounds(x, y, w, h);
	}	

	public Boolean getHover() {
		return hover;
	}
	public void setHover(Boolean hover) {
		this.hover = hover;
	}
	public Boolean getPressed() {
		return pressed;
	}
	public void setPressed(Boolean pressed) {
		this.pressed = pressed;
	}
	public Boolean getSelected() {
		return selected;
	}
	public void setSelected(Boolean selected) {
		this.selected = selected;
	}	
}
