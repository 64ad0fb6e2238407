/*
 * A filter chip entry identified by type, key and value. It has rectangles for its whole area, its
 * delete button and its category part, plus a hover flag and an icon. The rectangles are created
 * once and the setters reshape them in place, so a rectangle obtained from a getter reflects later
 * layout changes.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;
import java.awt.Rectangle;

public class FilterItem{
	String key;
	String type;
	String val;
	Rectangle area;
	Rectangle delbtnarea;
	Rectangle catarea;
	Boolean hover;
	Image icon;
	
	public FilterItem() {
		this(null,null,null);
	}
	public FilterItem(String type,String key,String val) {
		super();
		this.type = type;
		this.key = key;
		this.val = val;
		area = new Rectangle(0,0,0,0);
		delbtnarea = new Rectangle(0,0,0,0);
		catarea = new Rectangle(0,0,0,0);
		hover = false;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVal() {
		return val;
	}
	public void setVal(String val) {
		this.val = val;
	}
	public Rectangle getArea() {
		return area;
	}
	public void setArea(int x, int y, int w, int h) {
		this.area.setBounds(x, y, w, h);
	}
	public Rectangle getDelbtnarea() {
		return delbtnarea;
	}
	public void setDelbtnarea(int x, int y, int w, int h) {
		this.delbtnarea.setBounds(x, y, w, h);
	}
	public Rectangle getCatarea() {
		return catarea;
	}
	public void setCatarea(int x, int y, int w, int h) {
		this.catarea.setBounds(x, y, w, h);
	}
	public Boolean getHover() {
		return hover;
	}
	public void setHover(Boolean hover) {
		this.hover = hover;
	}
	/**
	 * Joins value, key and type. For example, val "red", key "color" and type "ANNOTATION" give
	 * "red_color_ANNOTATION", and a null field appears as "null".
	 */
	public String getUniqVal() {
		return String.format("%s_%s_%s",val,key,type);
	}
	public void setIcon(Image icon) {
		this.icon = icon;
	}
	public Image getIcon() {
		return icon;
	}
	public String getImgId() {
		String ret = String.format("/basic/anno/%s.png",key);
		return ret;
	}
	/**
	 * Maps a query term to an ANNOTATION filter whose key is the term's category and whose value
	 * is the term text. Returns null when the term needs no drawn block.
	 */
	public static FilterItem createByQueryTerm(QueryTerm term){
	if(term.needDrawBlock()){
			return new FilterItem("ANNOTATION",term.getCategory(),term.getTerm());
		}
		return null;
	}	
}
