/*
 * Holds the visual settings of a menu item on top of Swing's DefaultButtonModel: the font, the
 * text and background colors for the hover, pressed, selected, normal and disabled states, the
 * border, corner, spacing and height sizes, and an optional hover icon. The constructor takes most
 * defaults from the UIAdapterUtil singleton by key, and drawing code reads them back through the
 * getters. Only some values have setters, so the rest keep their constructor defaults.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;

/**
 * 菜单项的数据模型
 */
public class OMenuItemModel extends DefaultButtonModel {
	Font font;

	Color txtHoverColor;
	Color txtPressedColor;
	Color txtSelectedColor;
	Color txtNormalColor;
	Color txtDisabledColor;
	
	private Color bgHoverColor;
	private Color bgPressedColor;
	private Color bgSelectedColor;
	private Color bgNormalColor;
	Color bgDisabledColor;
	
	int borderSize;
	
	int cornerSize;
	int space ;
	int compHeight;
	private int iconTxtSpace;
	
	
	/**
	 * Shared adapter instance; both the constructor and getStringWidth read from it.
	 */
	UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private Icon hoverIcon;
	
	public OMenuItemModel() {
		this.cornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		this.compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		// The border width is fixed at 1 pixel and is not looked up through the adapter.
		this.borderSize = 1;
		this.font = adapter.getGlobalFont("DESCRIPTION_FONT");
		this.space = adapter.getGlobalBaseSize("SPACING");
		// Starts equal to the global spacing, but setIconTxtSpace changes only this gap and leaves
		// space unchanged.
		this.iconTxtSpace = space;
		
		
		this.txtHoverColor = adapter.getGlobalColor("WHITE");
		this.txtPressedColor = adapter.getGlobalColor("WHITE");
		this.txtSelectedColor = adapter.getGlobalColor("WHITE");
		this.txtNormalColor = adapter.getGlobalColor("BLACK");
		this.txtDisabledColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
		
		this.bgHoverColor = adapter.getGlobalColor("DEEP_BLUE");
		this.bgPressedColor = adapter.getGlobalColor("DEEP_BLUE");
		this.bgSelectedColor = adapter.getGlobalColor("DEEP_BLUE");
		// Both start as null, so getBgNormalColor and getBgDisabledColor return null until a color
		// is set; of the two, only the normal color has a setter.
		this.bgNormalColor = null;
		this.bgDisabledColor = null;
	}
	/**
	 * 取得icon和text之间的间隔
	 */
	public int getIconTxtSpace(){
		return this.iconTxtSpace;
	}
	/**
	 * @param iconTxtSpace the iconTxtSpace to set
	 */
	public void setIconTxtSpace(int iconTxtSpace) {
		this.iconTxtSpace = iconTxtSpace;
	}
	public Color getBgDisabledColor() {
		return bgDisabledColor;
	}

	public Color getBgHoverColor() {
		return bgHoverColor;
	}

	public Color getBgNormalColor() {
		return bgNormalColor;
	}

	public Color getBgPressedColor() {
		return bgPressedColor;
	}

	public Color getBgSelectedColor() {
		return bgSelectedColor;
	}

	public int getBorderSize() {
		return borderSize;
	}

	public int getCornerSize() {
		return cornerSize;
	}

	/**
	 * Returns this model's own font, which is the font getStringWidth measures with.
	 */
	public Font getGlobalFont(){
		return font;
	}

	public void setGlobalFont(Font font){
		this.font = font;
	}
	public int getSpace(){
		return space;
	}
	
	public int getCompHeight(){
		return compHeight;
	}

	public Color getTxtDisabledColor() {
		return txtDisabledColor;
	}

	public Color getTxtHoverColor() {
		return txtHoverColor;
	}
	/**
	 * 计算字符串的长度,根据字体
	 * 
	 * @param text
	 *            字符串
	 * @return 返回字符串的宽度
	 */
	public int getStringWidth(String text) {
		// Measures with the current font field, so the result follows any font given through
		// setGlobalFont.
		return adapter.getStringW(font, text);
	}

	public Color getTxtNormalColor() {
		return txtNormalColor;
	}

	public Color getTxtPressedColor() {
		return txtPressedColor;
	}
	
	public Color getTxtSelectedColor() {
		return txtSelectedColor;
	}
	public Icon getHoverIcon() {
		return hoverIcon;
	}
	public void setHoverIcon(Icon hoverIcon) {
		this.hoverIcon = hoverIcon;
	}
	
	public void setBgNormalColor(Color c){
		bgNormalColor = c;
	}
	public void setBgHoverColor(Color c){
		bgHoverColor = c;
	}
	public void setBgSelectedColor(Color c){
		bgSelectedColor = c;
	}
	public void setBgPressedColor(Color c){
		bgPressedColor = c;
	}
	public void setTxtNormalColor(Color c){
		txtNormalColor = c;
	}
}
