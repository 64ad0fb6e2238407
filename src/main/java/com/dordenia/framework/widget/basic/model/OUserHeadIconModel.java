package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Image;

/***
 * 用户图标显示添加Widget
 */
public class OUserHeadIconModel extends OBaseModel {

	/*** 用户图标 */
	private String headIconPath;

	/*** 是否需要点击事件 */
	private Boolean isNeedClick;

	/*** 边框颜色 */
	private Color borderColor;

	/*** 头像图片 */
	private Image image;

	/*** 偏移量 */
	private int offset;

	/*** 边框圆角大小 */
	private int roundCornerSize;

	/*** 边框大小 */
	private int borderSize;

	/*** 背景颜色 */
	private Color backGroundColor;

	/*** 第一层颜色 */
	private Color foreGroundColor;

	/*** 是否有鼠标经过 */
	private boolean mouseHover;

	/*** 是否被点击 */
	private boolean mousePress;

	/*** 间距 */
	private int space;

	/**
	 * Initialized before the constructor body runs, which reads the theme through it.
	 */
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

	/**
	 * image starts as the global head.png image, while headIconPath starts null.
	 */
	public OUserHeadIconModel() {
		image = uIAdapterUtil.getGlobalImage("/basic/head/head.png");
		
		isNeedClick = false;
		borderColor = uIAdapterUtil.getGlobalColor("WHITE");
		offset = uIAdapterUtil.getGlobalBaseSize("COMP_OFFSET_SIZE");
		roundCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");

		borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
		backGroundColor = uIAdapterUtil.getGlobalColor("WHITE");
		foreGroundColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");

		this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");

	}

	/**
	 * 
	 * @return 用户图标路径
	 */
	public String getHeadIconPath() {
		return headIconPath;
	}

	/**
	 * 
	 * 设置用户图标路径
	 * 
	 * @param headIconPath
	 */
	public void setHeadIconPath(String headIconPath) {

		// Setting the path does not change image; the two are kept separately.
		this.headIconPath = headIconPath;
		fireStateChanged();
	}

	/**
	 * 
	 * @return 需要点击事件
	 */
	public Boolean getIsNeedClick() {
		return isNeedClick;
	}

	/**
	 * 设置是否需要点击事件
	 *
	 * @param isNeedClick
	 */
	public void setIsNeedClick(Boolean isNeedClick) {

		// Boolean, not boolean, so null can be stored, and a caller unboxing it would get a
		// NullPointerException.
		this.isNeedClick = isNeedClick;
		fireStateChanged();
	}

	/**
	 * 获得边框颜色
	 * 
	 * @return 边框颜色
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * 设置边框颜色
	 * 
	 * @param borderColor
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		fireStateChanged();
	}

	/**
	 * 获得头像图片
	 * 
	 * @return 头像图片
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * 设置头像图片
	 * 
	 * @param image
	 */
	public void setImage(Image image) {
		this.image = image;
		fireStateChanged();
	}

	/**
	 * 获得偏移量
	 * 
	 * @return 偏移量
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * 设置偏移量
	 * 
	 * @param offset
	 */
	public void setOffset(int offset) {
		// The offset, roundCornerSize, borderSize, backGroundColor and space setters do not call
		// fireStateChanged; the others do.
		this.offset = offset;
	}

	/**
	 * 获得边框圆角大小
	 * 
	 * @return 边框圆角大小
	 */
	public int getRoundCornerSize() {
		return roundCornerSize;
	}

	/**
	 * 设置边框圆角大小
	 * 
	 * @param roundCornerSize
	 */
	public void setRoundCornerSize(int roundCornerSize) {
		this.roundCornerSize = roundCornerSize;
	}

	/**
	 * 获得边框大小
	 * 
	 * @return 边框大小
	 */
	public int getBorderSize() {
		return borderSize;
	}

	/**
	 * 设置边框大小
	 * 
	 * @param borderSize
	 */
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}

	/**
	 * 获得背景颜色
	 * 
	 * @return 背景颜色
	 */
	public Color getBackGroundColor() {
		return backGroundColor;
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param backGroundColor
	 */
	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	/**
	 * 获得第一层颜色
	 * 
	 * @return 第一层颜色
	 */
	public Color getForeGroundColor() {
		return foreGroundColor;
	}

	/**
	 * 设置第一层颜色
	 * 
	 * @param foreGroundColor
	 */
	public void setForeGroundColor(Color foreGroundColor) {
		this.foreGroundColor = foreGroundColor;
		fireStateChanged();
	}

	/**
	 * 是否有鼠标经过
	 * 
	 * @return 鼠标经过状态
	 */
	public boolean isMouseHover() {
		return mouseHover;
	}

	/**
	 * 设置是否有鼠标经过
	 * 
	 * @param mouseHover
	 */
	public void setMouseHover(boolean mouseHover) {
		// Hover and press both start false and are independent; setting one does not clear the
		// other.
		this.mouseHover = mouseHover;
		fireStateChanged();
	}

	/**
	 * 是否被点击
	 * 
	 * @return 点击状态
	 */
	public boolean isMousePress() {
		return mousePress;
	}

	/**
	 * 设置是否被点击
	 * 
	 * @param mousePress
	 */
	public void setMousePress(boolean mousePress) {
		this.mousePress = mousePress;
		fireStateChanged();
	}

	/**
	 * 获得间距
	 *
	 * @return 间距
	 */
	public int getSpace() {
		return space;
	}


	public void setSpace(int space){
		this.space=space;
	}
}
