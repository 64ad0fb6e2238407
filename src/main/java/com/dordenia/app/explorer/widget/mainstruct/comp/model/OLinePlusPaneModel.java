/*
 * Holds display settings for a line pane with add and remove buttons: index, name, caption, line
 * height, spacing, colors and the two button images. The constructor fills the images, sizes and
 * colors from the global UIAdapterUtil settings and starts index at 0. showName and caption stay
 * null until set. Every field has a plain getter and setter that subclasses share.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Image;

public class OLinePlusPaneModel extends OBaseModel {
	/**
	 * 序号
	 */
	private int index;
	/**
	 * 名称
	 */
	private String showName;
	/**
	 * 描述
	 */
	private String caption;
	/**
	 * 行高
	 */
	private int heightLine;
	/**
	 * 添加按钮
	 */
	private Image iamgeAdd;
	/**
	 * 移除按钮
	 */
	private Image iamgeMove;
	/**
	 * 空间间距
	 */
	private int space;
	/**
	 * 背景
	 */
	private Color colorBg;
	/**
	 * 文本颜色
	 */
	private Color colorTxt;

	/**
	 * Taken once per instance, at field initialization, so it is ready before the constructor body
	 * reads images, sizes and colors from it.
	 */
	private UIAdapterUtil adapter=UIAdapterUtil.getInstance();

	public OLinePlusPaneModel(){
		super();

		
		// Button images come from the global image set, unlike the subclasses' extra images, which
		// use getLocalImage.
		iamgeAdd=adapter.getGlobalImage("/basic/toolbar/plus_blue_enabled.png");

		iamgeMove=adapter.getGlobalImage("/basic/toolbar/minus_blue_enabled.png");

		// Line height and spacing are looked up by the size keys COMP_HEIGHT and SPACING, so a
		// change to those global sizes affects every model built afterwards.
		heightLine=adapter.getGlobalBaseSize("COMP_HEIGHT");

		space=adapter.getGlobalBaseSize("SPACING");
		
		colorBg=adapter.getGlobalColor("WHITE");
		
		colorTxt=adapter.getGlobalColor("BLACK");

		index=0;
	}

	public int getHeightLine() {
		return heightLine;
	}

	public void setHeightLine(int heightLine) {
		this.heightLine = heightLine;
	}


	public Image getIamgeAdd() {
		return iamgeAdd;
	}

	public void setIamgeAdd(Image iamgeAdd) {
		this.iamgeAdd = iamgeAdd;
	}

	public Image getIamgeMove() {
		return iamgeMove;
	}

	public void setIamgeMove(Image iamgeMove) {
		this.iamgeMove = iamgeMove;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Color getColorBg() {
		return colorBg;
	}

	public void setColorBg(Color colorBg) {
		this.colorBg = colorBg;
	}

	public Color getColorTxt() {
		return colorTxt;
	}

	public void setColorTxt(Color colorTxt) {
		this.colorTxt = colorTxt;
	}
		
}
