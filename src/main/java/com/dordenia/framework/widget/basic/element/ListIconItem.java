/*
 * Data for one item in an icon list: title, snippet text, snapshot image, an opaque user object
 * and an item type. It also holds an area rectangle and hover, pressed and selected flags. It
 * repeats BaseItem's state instead of extending it. setArea reshapes the area in place and getArea
 * returns it live, so callers holding the rectangle see layout changes.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;
import java.awt.Rectangle;

public class ListIconItem {
	public enum IconItemType {PIPS, CHANNELMSG, TFITEM, WEB, NONE};
	Rectangle area;
	String title;
	String snippet;
	Image snapshot;
	Object userobject;
	Boolean pressed;
	Boolean hover;
	Boolean selected;
	IconItemType type;
	
	public ListIconItem() {
		super();
		area = new Rectangle();
		pressed = false;
		hover = false;
		selected = false;
		// Items start as NONE until setType gives them one of the other kinds.
		type = IconItemType.NONE;
	}

	public Rectangle getArea() {
		return area;
	}

	public void setArea(int x, int y, int w, int h) {
		area.setBounds(x, y, w, h);
	}

	public Image getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(Image snapshot) {
		this.snapshot = snapshot;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public Object getUserobject() {
		return userobject;
	}

	public void setUserobject(Object userobject) {
		this.userobject = userobject;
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

	public IconItemType getType() {
		return type;
	}

	public void setType(IconItemType type) {
		this.type = type;
	}
}
