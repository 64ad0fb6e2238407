/*
 * Holds layout values for a title bar and which of the two panels, CREATE or IMPORT, it labels.
 * Spacing and font come from UIAdapterUtil once at construction, both margins are twice the base
 * spacing, and the type starts as CREATE. No listeners are kept, so changes made through setters
 * are seen only by code that reads them again.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;

public class InfoTitleModel {
	public enum PanelType {
		CREATE, IMPORT
	}

	private UIAdapterUtil adapter;

	private int space;
	private int leftSpace;
	private int topSpace;
	private Font fontTip;
	private PanelType panelType;

	public InfoTitleModel() {
		super();
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		leftSpace = space * 2;
		topSpace = space * 2;
		fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
		panelType = PanelType.CREATE;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public Font getFontTip() {
		return fontTip;
	}

	public void setFontTip(Font fontTip) {
		this.fontTip = fontTip;
	}

	public int getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(int leftSpace) {
		this.leftSpace = leftSpace;
	}

	public int getTopSpace() {
		return topSpace;
	}

	public void setTopSpace(int topSpace) {
		this.topSpace = topSpace;
	}

	public PanelType getPanelType() {
		return panelType;
	}

	public void setPanelType(PanelType panelType) {
		this.panelType = panelType;
	}

}
