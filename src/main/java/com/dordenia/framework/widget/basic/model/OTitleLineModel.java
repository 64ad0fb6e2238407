/*
 * Holds what a title line needs to draw: name text, icon path, font, text color, line color, and
 * whether the line sits below or above the text. The constructor takes the font and both colors
 * from the shared UIAdapterUtil by key and puts the line at the bottom; name text and icon path
 * stay null until set. Only the line color, line mode and text color setters call
 * fireStateChanged; the name, icon path and font setters just store the value.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

/***
 * 标题线模型
 */
public class OTitleLineModel extends OBaseModel {

	/*** 名称字符串 */
	private String nameText;

	/*** 得到字体 */
	private Font stringFont;

	/*** 标题图标 */
	private String IconPath;

	/*** 直线颜色 */
	private Color lineColor;

	/*** 字符串颜色 */
	private Color textColor;
	
	
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Chosen through setLineMode; the constructor's default is LINE_IN_BOTTOM.
	 */
	public enum LineMode {
		LINE_IN_BOTTOM, LINE_IN_TOP
	}

	/*** 线的模式 */
	private LineMode lineMode;

	public OTitleLineModel() {
		stringFont = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");// 得到字体
		lineColor = uIAdapterUtil.getGlobalColor("BLACK_PER");// 直线颜色
		textColor = uIAdapterUtil.getGlobalColor("BLACK");// 文字颜色
		lineMode = LineMode.LINE_IN_BOTTOM;
	}

	/**
	 * 
	 * @return nameText
	 */
	public String getNameText() {
		return nameText;
	}

	/*** nameText - 名称的文本 */
	public void setNameText(String nameText) {
		this.nameText =nameText;
	}

	/**
	 * 设置标题图标
	 *
	 */
	public void setIconPath(String IconPath) {

		this.IconPath = IconPath;
	}

	/**
	 * 取得标题图标
	 *
	 * @return 图片
	 */
	public String getIconPath() {
		return IconPath;
	}

	/**
	 * 取得字体
	 *
	 * @return 字体
	 */
	public Font getStringFont() {
		return stringFont;
	}

	/**
	 * 设置字体
	 *
	 */
	public void setStringFont(Font stringFont) {

		this.stringFont = stringFont;
	}

	/**
	 * 取得直线颜色
	 *
	 * @return 直线颜色
	 */
	public Color getLineColor() {
		return lineColor;
	}

	/**
	 * 设置直线颜色
	 *
	 */
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
		fireStateChanged();
	}

	/**
	 * 取得直线模式
	 *
	 * @return 直线模式
	 */
	public LineMode getLineMode() {
		return lineMode;
	}

	/**
	 * 设置直线模式
	 *
	 */
	public void setLineMode(LineMode lineMode) {
		this.lineMode = lineMode;
		fireStateChanged();
	}

	/**
	 * 取得文本颜色
	 *
	 * @return 文本颜色
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * 设置字符颜色
	 *
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		fireStateChanged();
	}

}
