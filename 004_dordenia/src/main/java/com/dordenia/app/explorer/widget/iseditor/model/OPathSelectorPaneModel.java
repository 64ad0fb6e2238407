/*
 * Holds the sizes, colors, font, shadow settings and entry state for a pane that lists path
 * entries as items. The constructor reads each styling value once from the shared UIAdapterUtil
 * instance; afterwards values change only through setters. The entry list starts empty and
 * non-null. The map from each entry to its rectangle is created lazily by getRects.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OPathSelectorPaneModel {

	// 元素高度
	private int itemHeight;
	/**
	 * Unlike the other sizes, this is not read from the adapter and stays 0 until setHeight is
	 * called.
	 */
	private int height;
	private int itemWidth;
	// 背景色
	private Color backgroundColor;
	// 文本色
	private Color textColor;
	// rollover文本色
	private Color textRolloverColor;
	// hover色
	private Color color;
	// 阴影尺寸
	private int shadowSize;
	// 阴影边距
	private int shadowInstance;
	// 阴影颜色
	private Color shadowColor;
	// 阴影透明度
	private int transparency;
	// 边框色
	private Color borderColor;
	// 边框尺寸
	private int border;
	// 边角大小r
	private int corner;
	// 左右外边距
	private int margin_x;

	// 字体
	private Font font;
	// 路径子级映射
	private List<OInnerObject> nodes = new ArrayList<OInnerObject>();
	// 热点映射
	private Map<OInnerObject,Rectangle> rects;
	
	/**
	 * Shared adapter fetched in init and used for every size, color and font lookup there.
	 */
	private UIAdapterUtil adapter;

	/**
	 * All styling is read at construction, so later adapter changes do not reach an existing
	 * model.
	 */
	public OPathSelectorPaneModel() {
		init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		this.itemWidth = adapter.getLocalBaseSize("OPATHSELECTOR_MENUITEM_WIDTH");
		this.itemHeight = adapter.getLocalBaseSize("OPATHSELECTOR_MENUITEM_HEIGHT");
		this.font = adapter.getGlobalFont("DESCRIPTION_FONT");
		this.backgroundColor = adapter.getGlobalColor("WHITE");
		this.textColor = adapter.getGlobalColor("BLACK");
		// This hover color comes from a light gray key rather than from a text color.
		this.color = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		this.shadowSize = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_SHADOW");
		this.shadowInstance = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_SHADOW_DISTANCE");
		// The shadow color is black. Its transparency is read from the size table as an int, and
		// this class does not define its scale.
		this.shadowColor = adapter.getGlobalColor("BLACK");
		this.transparency = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_SHADOW_TRANSPARENCY");
		this.borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
		this.border = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_BORDER");
		this.corner = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_CORNER");
		this.margin_x = adapter.getLocalBaseSize("OPATHSELECTOR_MENU_X");
		// The rollover text color reads the same key as the normal text color, so rolled-over text
		// looks the same until setTextRolloverColor is called.
		this.textRolloverColor = adapter.getGlobalColor("BLACK");
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getCorner() {
		return corner;
	}

	public void setCorner(int corner) {
		this.corner = corner;
	}

	/**
	 * Created on first access, so this never returns null. Keys are matched by OInnerObject's
	 * equals and hashCode.
	 */
	public Map<OInnerObject, Rectangle> getRects() {
		if (rects == null)
			rects = new HashMap<OInnerObject, Rectangle>();
		return rects;
	}

	public void setRects(Map<OInnerObject, Rectangle> rects) {
		this.rects = rects;
	}

	public int getShadowSize() {
		return shadowSize;
	}

	public void setShadowSize(int shadowSize) {
		this.shadowSize = shadowSize;
	}

	public int getShadowInstance() {
		return shadowInstance;
	}

	public void setShadowInstance(int shadowInstance) {
		this.shadowInstance = shadowInstance;
	}

	public Color getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(Color shadowColor) {
		this.shadowColor = shadowColor;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorder() {
		return border;
	}

	public void setBorder(int border) {
		this.border = border;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getMargin_x() {
		return margin_x;
	}

	public void setMargin_x(int margin_x) {
		this.margin_x = margin_x;
	}

	public Color getTextRolloverColor() {
		return textRolloverColor;
	}

	public void setTextRolloverColor(Color textRolloverColor) {
		this.textRolloverColor = textRolloverColor;
	}

	public List<OInnerObject> getNodes() {
		return nodes;
	}

	/**
	 * Null is stored as given, so getNodes then returns null, unlike getRects, which recreates its
	 * map.
	 */
	public void setNodes(List<OInnerObject> nodes) {
		this.nodes = nodes;
	}

}
