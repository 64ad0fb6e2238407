/*
 * Holds the drawing and interaction state of a toolbar button: text, bubble image and its area,
 * the normal/selected icon pair, border and background colors, font, and the normal, hover, press,
 * selected and enabled flags. The constructor takes every default from keyed lookups on the shared
 * UIAdapterUtil instance. Each setter stores its value and then calls the inherited
 * fireStateChanged. Text color is derived state: setEnabled swaps it between the enabled and
 * disabled colors, and setTextColor rewrites the enabled color too. setText strips a single
 * <color>…</color> marker and records the plain and marked segments in styleTextList.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * 提供工具栏按钮扩展中组合按钮 菜单按钮 模式按钮等用到的属性以及数据结构
 */

public class OToolBarButtonModel extends OBaseModel {

	/*** 需要显示气泡图标 */
	private Image toolBarImg;

	/*** 显示文字 */
	private String text;

	/*** 在区域中显示 */
	private Boolean isContent;

	/*** 显示气泡图标区域 */
	private Rectangle toolBarImgRec;

	/*** 按钮图标 */
	private Image[] buttonIcons;

	/*** 是否被选中 */
	private boolean selected;

	/*** 是否有效 */
	private boolean enabled;

	/*** 是否显示边框 */
	private boolean showBorder;

	/*** 边框颜色 */
	private Color borderColor;

	/*** 边框大小 */
	private int borderSize;

	/*** 文本字体 */
	private Font textFont;

	/*** 文本颜色 */
	private Color textColor;

	/*** 可用时的颜色 */
	private Color textColorEnabled;

	/*** 不可用时的颜色 */
	private Color textColorDisabled;

	/*** 是否是正常背景状态 */
	private boolean normal;

	/*** 是否鼠标悬停在 */
	private boolean hover;

	/*** 是否被按住 */
	private boolean press;

	/** *按钮使用场景 */
	private OToolButtonUsage scenario;

	/*** 按钮边框和默认背景过度颜色 */
	private Color backgroundOutColor;

	/**
	 * 用于高亮显示以及点击之后的背景
	 */
	private Color backgroundInnerColor;

	/**
	 * Only read in the constructor, to resolve default colors, sizes and the font by key.
	 */
	private UIAdapterUtil uIAdapterUtil;

	/**
	 * 文字圆角大小
	 */
	private int roundCornerSize;

	/**
	 * 内边框颜色
	 */
	private Color inBorderColor;

	/**
	 * 属性入口 - 按钮使用场景：深色背景 浅色背景
	 *
	 */
	public enum OToolButtonUsage {
		/**
		 * Passed once to the constructor, which branches on it when picking the enabled and
		 * disabled text colors; it is kept in scenario and has no setter.
		 */
		LIGHTBACKGROUND, DARKBACKGROUND
	}

	/**
	 * Returns the live list, not a copy, so its contents change with every later setText call; it
	 * holds two entries after text with a color marker and none otherwise.
	 */
	public ArrayList<String> getStyleTextList() {
		return styleTextList;
	}

	/*** 特异文字风格串 */
	private ArrayList<String> styleTextList = new ArrayList<String>();

	/**
	 * scenario must not be null, because equals is called on it. textColor is assigned last, after
	 * both scenario branches have set textColorEnabled.
	 */
	public OToolBarButtonModel(OToolButtonUsage scenario) {

		this.uIAdapterUtil = UIAdapterUtil.getInstance();

		this.backgroundOutColor = uIAdapterUtil.getGlobalColor("BLACK_PER1");

		this.backgroundInnerColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");

		this.text = "";

		this.isContent = false;

		// A zero rectangle owned by the model, so the int overload of setToolBarImgRec has an
		// object to resize in place.
		this.toolBarImgRec = new Rectangle(0, 0, 0, 0);

		// Two slots, both null until setButtonIcons replaces the array.
		this.buttonIcons = new Image[2];

		this.selected = false;

		this.showBorder = false;

		this.borderColor = uIAdapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");

		this.borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");

		this.roundCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");

		this.textFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

		this.enabled = true;

		this.normal = true;

		this.hover = false;

		this.press = false;

		this.inBorderColor = uIAdapterUtil.getGlobalColor("WHITE_PER2");
		this.scenario = scenario;

		if(scenario.equals(OToolButtonUsage.DARKBACKGROUND)){

			textColorEnabled = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		}else{

			textColorEnabled = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		}
		
		if(scenario.equals(OToolButtonUsage.DARKBACKGROUND)){
			textColorDisabled =uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
		

		}else{

			textColorDisabled = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
		}
		// enabled starts true, so the initial text color is the enabled color; setEnabled(false)
		// later switches it to textColorDisabled.
		this.textColor = this.textColorEnabled;

	}

	/**
	 * 取得图标是否显示
	 */
	public Boolean getIsContent() {
		return isContent;
	}

	/**
	 * 设置图标是否显示
	 */
	public void setIsContent(Boolean isContent) {
		this.isContent = isContent;
		fireStateChanged();
	}

	/**
	 * 取得需要显示的气泡图标
	 */
	public Image getToolBarImg() {
		return toolBarImg;
	}

	/**
	 * 设置需要显示的气泡图标
	 */
	public void setToolBarImg(Image toolBarImg) {
		this.toolBarImg = toolBarImg;
		fireStateChanged();
	}

	/**
	 * 取得显示气泡图标区域
	 */
	public Rectangle getToolBarImgRec() {
		return toolBarImgRec;
	}

	/**
	 * 设置显示气泡图标区域
	 */
	public void setToolBarImgRec(Rectangle toolBarImgRec) {
		this.toolBarImgRec = toolBarImgRec;
		fireStateChanged();
	}

	/**
	 * 设置显示气泡图标区域
	 */
	public void setToolBarImgRec(int x, int y, int widht, int height) {
		// Resizes the current rectangle in place rather than replacing it, so a Rectangle obtained
		// from getToolBarImgRec, or one passed earlier to the other overload, changes too.
		this.toolBarImgRec.setBounds(x, y, widht, height);
		fireStateChanged();
	}

	/**
	 * 取得图标
	 *
	 * @return 图标
	 */
	public Image[] getButtonIcons() {
		return buttonIcons;
	}

	/**
	 * 设置工具栏按钮Icon（0:普通状态 1:选中状态）
	 *
	 */
	public void setButtonIcons(Image[] buttonIcons) {

		// Stores the caller's array itself, so later writes to it by the caller change what the
		// model holds without a fireStateChanged call.
		this.buttonIcons = buttonIcons;
		fireStateChanged();
	}

	/**
	 * 取得文本
	 *
	 * @return 文本
	 */
	public String getText() {
		return text;
	}

	/**
	 * 设置文本，支持以<color></color>标记的特异文字
	 */
	public void setText(String text) {
		// Only the first <color> and the first </color> are looked at. Example: "Open
		// <color>new</color>" gives styleTextList ["Open ", "new"] and text "Open new", so text
		// holds no tags while the list keeps where the marked part begins.
		String tmpText = text;

		if (tmpText.contains("<color>")) {
			styleTextList.clear();

			String firstText = tmpText.substring(0, tmpText.indexOf("<color>"));
			String lastText = tmpText.substring(tmpText.indexOf("<color>") + "<color>".length(), tmpText.indexOf("</color>"));

			styleTextList.add(firstText);
			styleTextList.add(lastText);

			tmpText = firstText + lastText;
		} else {
			// Clearing here drops segments left by an earlier marked text, so an empty list means
			// the whole text is plain.
			styleTextList.clear();
		}

		this.text = tmpText;

		fireStateChanged();
	}

	/**
	 * 取得选中状态
	 *
	 * @return true选中状态，false非选中状态
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * 设置选中状态
	 *
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		fireStateChanged();
	}

	/**
	 * 取得边框显示（默认不显示）
	 *
	 * @return 边框显示
	 */
	public boolean isShowBorder() {
		return showBorder;
	}

	/**
	 * 设置边框显示
	 *
	 */
	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
		fireStateChanged();
	}

	/**
	 * 取得边框颜色
	 *
	 * @return 边框颜色
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * 设置边框颜色
	 *
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		fireStateChanged();
	}

	/**
	 * 取得边框大小
	 *
	 * @return 边框大小
	 */
	public int getBorderSize() {
		return borderSize;
	}

	/**
	 * 设置边框大小
	 *
	 */
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
		fireStateChanged();
	}

	/**
	 * 取得文本字体
	 *
	 * @return 文本字体
	 */
	public Font getTextFont() {
		return textFont;
	}

	/**
	 * 设置文本字体
	 *
	 */
	public void setTextFont(Font textFont) {
		this.textFont = textFont;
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
	 * 设置文本颜色
	 *
	 */
	public void setTextColor(Color textColor) {
		// Also overwrites textColorEnabled, so a later setEnabled(true) keeps this color instead
		// of restoring the default. If this is called while disabled, the color shows until the
		// next setEnabled.
		this.textColor = textColor;
		this.textColorEnabled = textColor;
		fireStateChanged();
	}

	/**
	 * 取得有效状态
	 *
	 * @return true有效状态，false无效状态
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 设置有效状态
	 *
	 */
	public void setEnabled(boolean enabled) {
		// textColor follows the flag: true restores textColorEnabled, and false applies
		// textColorDisabled.
		this.enabled = enabled;
		if (enabled) {
			this.textColor = this.textColorEnabled;
		} else {
			this.textColor = this.textColorDisabled;
		}
		fireStateChanged();
	}

	/**
	 * 取得正常状态
	 *
	 * @return true正常状态，false非正常状态
	 */
	public boolean isNormal() {
		return normal;
	}

	/**
	 * 设置正常状态
	 *
	 */
	public void setNormal(boolean normal) {
		this.normal = normal;
		fireStateChanged();
	}

	/**
	 * 取得鼠标悬停状态
	 *
	 * @return true鼠标悬停状态，false非鼠标悬停状态
	 */
	public boolean isHover() {
		return hover;
	}

	/**
	 * 设置鼠标悬停状态
	 *
	 */
	public void setHover(boolean hover) {
		// normal, hover, press and selected are independent flags; setting one never clears
		// another, so the caller has to keep them consistent.
		this.hover = hover;
		fireStateChanged();
	}

	/**
	 * 取得按住状态
	 *
	 * @return true按住状态，false非按住状态
	 */
	public boolean isPress() {
		return press;
	}

	/**
	 * 设置按住状态
	 *
	 */
	public void setPress(boolean press) {
		this.press = press;
		fireStateChanged();
	}

	/**
	 * 取得外侧背景颜色
	 *
	 * @return 外侧背景颜色
	 */
	public Color getBackgroundOutColor() {
		return backgroundOutColor;
	}

	/**
	 * 设置外侧背景颜色
	 *
	 */
	public void setBackgroundOutColor(Color backgroundOutColor) {
		this.backgroundOutColor = backgroundOutColor;
		fireStateChanged();
	}

	/**
	 * 取得内侧背景颜色
	 *
	 * @return 内侧背景颜色
	 */
	public Color getBackgroundInnerColor() {
		return backgroundInnerColor;
	}

	/**
	 * 设置内侧背景颜色
	 *
	 */
	public void setBackgroundInnerColor(Color backgroundInnerColor) {
		this.backgroundInnerColor = backgroundInnerColor;
		fireStateChanged();
	}

	/**
	 * 取得文本圆角
	 *
	 * @return 圆角大小
	 */
	public int getRoundCornerSize() {
		return roundCornerSize;
	}

	/**
	 * 设置文本圆角大小
	 *
	 */
	public void setRoundCornerSize(int roundCornerSize) {
		this.roundCornerSize = roundCornerSize;
		fireStateChanged();
	}

	/**
	 *
	 * @return 内边框
	 */
	public Color getInBorderColor() {
		return inBorderColor;
	}

	/**
	 * 内边框设置
	 *
	 */
	public void setInBorderColor(Color inBorderColor) {
		this.inBorderColor = inBorderColor;
		fireStateChanged();
	}
}
