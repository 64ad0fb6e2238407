package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 单行文本输入框面板的数据模型
 */
public class OTextFieldModel {
	// 高度
	private int height;
	// 四个圆角的尺寸
	private int roundCornerSize;
	// 边框像素
	private int borderSize;
	// 边框颜色
	private Color borderColor;
	// 输入框背景颜色
	private Color backGroundColor;
	// 输入框文本
	private String content;
	// 输入框文字字体
	private Font contentFont;
	// 输入框文字颜色
	private Color contentColor;
	// 输入框提示文字
	private String tip;
	// 输入框提示文字字体
	private Font tipFont;
	// 输入框提示文字颜色
	private Color tipColor;
	// 输入框中文本框相对组件左上角距离
	private int offset;
	// 文字相对组件左边距离，单位：像素
	private int space;
	// 上边框到文本内容之间的距离，单位是像素
	private int topSpace;
	// 下边框到文本内容之间的距离，单位是像素
	private int bottomSpace;
	// 右边框到文本内容之间的距离，单位是像素
	private int rightSpace;
	// 清空按钮尺寸
	private int clrButtonSize;
	// 清空按钮边框尺寸
	private int clrButtonBorderSize;
	// 全局颜色数组
	private Color[] color;
	// 清空按钮区域
	private Rectangle clrButtonArea;
	// 是否悬浮在清除按钮区域
	private boolean hoverOnClrButton;
	// 是否按下清除按钮
	private boolean pressClrButton;
	// 是否处于激活状态
	private boolean isFocus;
	// 是否可以编辑
	private boolean canEdited;
	// 组件是否可用
	private boolean enabled;
	// 数据是否有变化
	private boolean isDataChange = false;
	/** 存放组件的最近的Text */
	private String text;
	public UIAdapterUtil adapter;
	/**
	 * on update
	 */
	protected transient ChangeEvent changeEvent;
	/**
	 * change listeners
	 */
	protected EventListenerList listenerList;
	// 是否是标记，说明此组件为表格内部的文本框
	private boolean isMark;
	// 文字相对组件左边距离，单位：像素
	private int spacing;
	// 输入框的元素的最大长度
	private int maxInputLength;
	// 是否区分支持输入中英文
	private boolean isDistinguishEnCh;

	/**
	 * Fields are filled before the listener list exists, so init must assign them directly;
	 * calling a notifying setter from init would dereference a null listenerList.
	 */
	public OTextFieldModel() {
		init();
		changeEvent = null;
		listenerList = new EventListenerList();
	}

	/**
	 * Height starts at 0, and content, tip and text start at null; all other defaults come from
	 * the shared UIAdapterUtil instance.
	 */
	private void init() {
		adapter = UIAdapterUtil.getInstance();
		roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		space = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");
		rightSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT");
		topSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_TOP");
		bottomSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_BOTTOM");
		clrButtonSize = adapter.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");
		clrButtonBorderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
		borderColor = adapter.getGlobalColor("DEEP_BLUE");
		backGroundColor = adapter.getGlobalColor("WHITE");
		contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		contentColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		tipFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		tipColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
		offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");
		// Three entries. setEnabled swaps index 0 between the disabled gray and DEEP_BLUE; this
		// class never changes indices 1 and 2.
		color = new Color[3];
		color[0] = adapter.getGlobalColor("DEEP_BLUE");
		color[1] = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		color[2] = adapter.getGlobalColor("BLACK");
		// Starts empty and is changed in place by the four-int setClrButtonArea.
		clrButtonArea = new Rectangle(0, 0, 0, 0);
		hoverOnClrButton = false;
		pressClrButton = false;
		isMark = false;
		spacing = adapter.getGlobalBaseSize("SPACING");
		// Stays -1 until setMaxInputLength is called; this class stores the value without checking
		// or applying it.
		maxInputLength = -1;
		isDistinguishEnCh = false;
		canEdited = true;
		enabled = true;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
		fireStateChanged();
	}

	/**
	 * @return the roundCornerSize
	 */
	public int getRoundCornerSize() {
		return roundCornerSize;
	}

	/**
	 * @param roundCornerSize
	 *            the roundCornerSize to set
	 */
	public void setRoundCornerSize(int roundCornerSize) {
		this.roundCornerSize = roundCornerSize;
		fireStateChanged();
	}

	/**
	 * @return the borderSize
	 */
	public int getBorderSize() {
		return borderSize;
	}

	/**
	 * @param borderSize
	 *            the borderSize to set
	 */
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
		fireStateChanged();
	}

	/**
	 * @return the borderColor
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * @param borderColor
	 *            the borderColor to set
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		fireStateChanged();
	}

	/**
	 * @return the backGroundColor
	 */
	public Color getBackGroundColor() {
		return backGroundColor;
	}

	/**
	 * @param backGroundColor
	 *            the backGroundColor to set
	 */
	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
		fireStateChanged();
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
		fireStateChanged();
	}

	/**
	 * @return the contentFont
	 */
	public Font getContentFont() {
		return contentFont;
	}

	/**
	 * @param contentFont
	 *            the contentFont to set
	 */
	public void setContentFont(Font contentFont) {
		this.contentFont = contentFont;
		fireStateChanged();
	}

	/**
	 * @return the contentColor
	 */
	public Color getContentColor() {
		return contentColor;
	}

	/**
	 * @param contentColor
	 *            the contentColor to set
	 */
	public void setContentColor(Color contentColor) {
		this.contentColor = contentColor;
		fireStateChanged();
	}

	/**
	 * @return the tip
	 */
	public String getTip() {
		return tip;
	}

	/**
	 * @param tip
	 *            the tip to set
	 */
	public void setTip(String tip) {
		this.tip = tip;
		fireStateChanged();
	}

	/**
	 * @return the tipFont
	 */
	public Font getTipFont() {
		return tipFont;
	}

	/**
	 * @param tipFont
	 *            the tipFont to set
	 */
	public void setTipFont(Font tipFont) {
		this.tipFont = tipFont;
		fireStateChanged();
	}

	/**
	 * @return the tipColor
	 */
	public Color getTipColor() {
		return tipColor;
	}

	/**
	 * @param tipColor
	 *            the tipColor to set
	 */
	public void setTipColor(Color tipColor) {
		this.tipColor = tipColor;
		fireStateChanged();
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @param offset
	 *            the offset to set
	 */
	public void setOffset(int offset) {
		this.offset = offset;
		fireStateChanged();
	}
	
	/**
	 * @return the space
	 */
	public int getSpace() {
		return space;
	}

	/**
	 * @param space the space to set
	 */
	public void setSpace(int space) {
		this.space = space;
		fireStateChanged();
	}

	/**
	 * @return the topSpace
	 */
	public int getTopSpace() {
		return topSpace;
	}

	/**
	 * @param topSpace the topSpace to set
	 */
	public void setTopSpace(int topSpace) {
		// Like the bottom, right, clear button border, spacing, data change, text, language flag
		// and maximum length setters, this one does not notify listeners.
		this.topSpace = topSpace;
	}

	/**
	 * @return the bottomSpace
	 */
	public int getBottomSpace() {
		return bottomSpace;
	}

	/**
	 * @param bottomSpace the bottomSpace to set
	 */
	public void setBottomSpace(int bottomSpace) {
		this.bottomSpace = bottomSpace;
	}

	/**
	 * @return the rightSpace
	 */
	public int getRightSpace() {
		return rightSpace;
	}

	/**
	 * @param rightSpace the rightSpace to set
	 */
	public void setRightSpace(int rightSpace) {
		this.rightSpace = rightSpace;
	}

	/**
	 * @return the clrButtonSize
	 */
	public int getClrButtonSize() {
		return clrButtonSize;
	}

	/**
	 * @param clrButtonSize
	 *            the clrButtonSize to set
	 */
	public void setClrButtonSize(int clrButtonSize) {
		this.clrButtonSize = clrButtonSize;
		fireStateChanged();
	}
	
	/**
	 * @return the clrButtonBorderSize
	 */
	public int getClrButtonBorderSize() {
		return clrButtonBorderSize;
	}

	/**
	 * @param clrButtonBorderSize the clrButtonBorderSize to set
	 */
	public void setClrButtonBorderSize(int clrButtonBorderSize) {
		this.clrButtonBorderSize = clrButtonBorderSize;
	}

	/**
	 * @return the globalColor
	 */
	public Color[] getGlobalColor() {
		// Returns the live array, not a copy; setEnabled writes into index 0 of it, so holders of
		// the array see that change.
		return color;
	}

	/**
	 * @param globalColor
	 *            the globalColor to set
	 */
	public void setColor(Color[] globalColor) {
		// Stored by reference. The array needs at least one element, because setEnabled writes
		// index 0.
		this.color = globalColor;
		fireStateChanged();
	}

	/**
	 * @return the clrButtonArea
	 */
	public Rectangle getClrButtonArea() {
		return clrButtonArea;
	}

	/**
	 * @param clrButtonArea
	 *            the clrButtonArea to set
	 */
	public void setClrButtonArea(Rectangle clrButtonArea) {
		// Replaces the held rectangle; later calls to the four-int overload then resize the
		// caller's rectangle object.
		this.clrButtonArea = clrButtonArea;
		fireStateChanged();
	}

	/**
	 * @param x
	 *            x offset
	 * @param y
	 *            y offset
	 * @param width
	 *            width to set
	 * @param height
	 *            height to set
	 */
	public void setClrButtonArea(int x, int y, int width, int height) {
		// Mutates the current rectangle in place, so anyone holding the object from
		// getClrButtonArea sees the new bounds.
		clrButtonArea.setBounds(x, y, width, height);
		fireStateChanged();
	}

	/**
	 * @return the hoverOnClrButton
	 */
	public boolean isHoverOnClrButton() {
		return hoverOnClrButton;
	}

	/**
	 * @param hoverOnClrButton
	 *            the hoverOnClrButton to set
	 */
	public void setHoverOnClrButton(boolean hoverOnClrButton) {
		this.hoverOnClrButton = hoverOnClrButton;
		fireStateChanged();
	}

	/**
	 * @return the pressClrButton
	 */
	public boolean isPressClrButton() {
		return pressClrButton;
	}

	/**
	 * @param pressClrButton
	 *            the pressClrButton to set
	 */
	public void setPressClrButton(boolean pressClrButton) {
		this.pressClrButton = pressClrButton;
		fireStateChanged();
	}

	/**
	 * @return the isFocus
	 */
	public boolean isIsFocus() {
		return isFocus;
	}

	/**
	 * @param isFocus
	 *            the isFocus to set
	 */
	public void setIsFocus(boolean isFocus) {
		// Focus rewrites borderSize from the adapter, INNER_COMP_BORDER_SIZE when focused and
		// COMP_BORDER_SIZE otherwise, discarding any value from setBorderSize.
		this.isFocus = isFocus;
		if (isFocus) {
			this.borderSize = adapter
					.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
		} else {
			this.borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		}
		fireStateChanged();
	}


	/**
	 * @return the canEdited
	 */
	public boolean isCanEdited() {
		return canEdited;
	}

	/**
	 * @param canEdited
	 *            the canEdited to set
	 */
	public void setCanEdited(boolean canEdited) {
		this.canEdited = canEdited;
		fireStateChanged();
	}
	
	/**
	 * @param canEdited
	 *            组件是否可用
	 */
	public void setEnabled(boolean canEdited) {
		// Only the enabled flag changes; canEdited keeps its value despite the parameter name.
		// Each call sends three change events, one each from setColor, setBorderColor and
		// setBackGroundColor, and replaces any border or background color set earlier.
		this.enabled = canEdited;
		if(!canEdited){
			// Index 0 is changed in place before setColor, so the array passed on is the same
			// object.
			color[0] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
	        setColor(color);
	        setBorderColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
	        setBackGroundColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
		}else{
			color[0] = adapter.getGlobalColor("DEEP_BLUE");
	        setColor(color);
	        setBorderColor(adapter.getGlobalColor("DEEP_BLUE"));
	        setBackGroundColor(adapter.getGlobalColor("WHITE"));
		}
	}

	/**
	 * @return the isDataChange
	 */
	public boolean isIsDataChange() {
		return isDataChange;
	}

	/**
	 * @param isDataChange
	 *            the isDataChange to set
	 */
	public void setIsDataChange(boolean isDataChange) {
		this.isDataChange = isDataChange;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Add a listener to the list that's notified whenever the model changes
	 */
	public void addChangeListener(javax.swing.event.ChangeListener l) {
		// EventListenerList ignores a null listener and keeps duplicates, so a listener added
		// twice is notified twice per change.
		listenerList.add(javax.swing.event.ChangeListener.class, l);
	}

	/**
	 * Remove a listener from the list that's notified each time the model
	 * changes
	 */
	public void removeChangeListener(javax.swing.event.ChangeListener l) {
		listenerList.remove(javax.swing.event.ChangeListener.class, l);
	}

	/**
	 * Return the model's change listeners.
	 */
	public ChangeListener[] getChangeListeners() {
		return (javax.swing.event.ChangeListener[]) listenerList
				.getListeners(javax.swing.event.ChangeListener.class);
	}

	/**
	 * 触发变化事件
	 */
	protected void fireStateChanged() {
		// The listener list holds class and listener pairs, hence the step of 2 starting at length
		// - 2. One ChangeEvent is created on first use and reused for every later notification.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == javax.swing.event.ChangeListener.class) {
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((javax.swing.event.ChangeListener) listeners[i + 1])
						.stateChanged(changeEvent);
			}
		}
	}

	/**
	 * @return the isMark
	 */
	public boolean isIsMark() {
		return isMark;
	}

	/**
	 * @param isMark
	 *            the isMark to set 修改为小字体
	 */
	public void setIsMark(boolean isMark) {
		// Both fonts become SMALL_FONT whatever the flag's value. Passing false does not bring
		// back DESCRIPTION_FONT, and fonts set through setContentFont or setTipFont are replaced.
		this.isMark = isMark;
		this.contentFont = adapter.getGlobalFont("SMALL_FONT");
		this.tipFont = adapter.getGlobalFont("SMALL_FONT");
		fireStateChanged();
	}

	/**
	 * @return the spacing
	 */
	public int getSpacing() {
		return spacing;
	}

	/**
	 * @param spacing
	 *            the spacing to set
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
	
	/**
	 * @return the isDistinguishEnCh
	 */
	public boolean isDistEnCh() {
		return isDistinguishEnCh;
	}

	/**
	 * @param isDistinguishEnCh the isDistinguishEnCh to set
	 */
	public void setDistEnCh(boolean isDistinguishEnCh) {
		this.isDistinguishEnCh = isDistinguishEnCh;
	}
	/**
	 * @return the maxInputLength
	 */
	public int getMaxInputLength() {
		return maxInputLength;
	}

	/**
	 * @param maxInputLength
	 *            the maxInputLength to set
	 */
	public void setMaxInputLength(int maxInputLength) {
		this.maxInputLength = maxInputLength;
	}
}
