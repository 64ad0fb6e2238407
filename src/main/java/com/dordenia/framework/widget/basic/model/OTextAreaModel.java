package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 多行文本输入框面板的数据模型
 */
public class OTextAreaModel {
	// 高度
	private int height;
	// 四个圆角的尺寸
	private int roundCornerSize;
	// 边框像素
	private int borderSize;
	// 文本框相对组件左上角距离
	private int offset;
	// 边框颜色
	private Color borderColor;
	// 背景颜色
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
	//  输入框提示文字颜色
	private Color tipColor;
	//  边框到的内容之间的距离，单位是像素
	private int space;
	// 上边框到内容之间的距离，单位是像素
	private int topSpace;
	// 下边框到内容之间的距离，单位是像素
	private int bottomSpace;
	// 右边框到文本内容之间的距离，单位是像素
	private int rightSpace;
	// 滚动条宽度
	private int scrollBarWidth;
	// 滚动条颜色
	private Color scrollBarColor;
	// 文本框
	private JTextArea txtArea;
	// 是否获得焦点
	private boolean focus;
	
	public UIAdapterUtil adapter;
	/**
	 * on update
	 */
	protected transient ChangeEvent changeEvent;
	/**
	 * change listeners
	 */
	protected EventListenerList listenerList;
	
	/**
	 * Fields are filled before the listener list exists, so init must assign them directly;
	 * calling a notifying setter from init would dereference a null listenerList.
	 */
	public OTextAreaModel(){
		init();
		changeEvent = null;
		listenerList = new EventListenerList();
	}

	/**
	 * Every default except height, content and tip comes from the shared UIAdapterUtil instance;
	 * height starts at 0, and content and tip start at null until set.
	 */
	private void init(){
		adapter = UIAdapterUtil.getInstance();
		roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		space = adapter.getGlobalBaseSize("TEXTAREA_COMP_PADDING_LEFT");
		rightSpace = adapter.getGlobalBaseSize("TEXTAREA_COMP_PADDING_RIGHT");
		topSpace = adapter.getGlobalBaseSize("TEXTAREA_COMP_PADDING_TOP");
		bottomSpace = adapter.getGlobalBaseSize("TEXTAREA_COMP_PADDING_BOTTOM");
		borderColor = adapter.getGlobalColor("DEEP_BLUE");
		backGroundColor = adapter.getGlobalColor("WHITE");
		contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		contentColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		tipFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		tipColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
		scrollBarColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		scrollBarWidth = adapter.getGlobalBaseSize("SCROLLBARWIDTH");
		offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");
		txtArea = null;
		focus = false;
	}
	
	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * @param height the height to set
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
	 * @param roundCornerSize the roundCornerSize to set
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
	 * @param borderSize the borderSize to set
	 */
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
		fireStateChanged();
	}
	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}
	/**
	 * @param offset the offset to set
	 */
	public void setOffset(int offset) {
		this.offset = offset;
		fireStateChanged();
	}
	/**
	 * @return the borderColor
	 */
	public Color getBorderColor() {
		return borderColor;
	}
	/**
	 * @param borderColor the borderColor to set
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
	 * @param backGroundColor the backGroundColor to set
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
	 * @param content the content to set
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
	 * @param contentFont the contentFont to set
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
	 * @param contentColor the contentColor to set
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
	 * @param tip the tip to set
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
	 * @param tipFont the tipFont to set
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
	 * @param tipColor the tipColor to set
	 */
	public void setTipColor(Color tipColor) {
		this.tipColor = tipColor;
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
		// Unlike the setters above, this one and the bottom, right, scroll bar and text area
		// setters store the value without notifying listeners.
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
	 * @return the scrollBarWidth
	 */
	public int getScrollBarWidth() {
		return scrollBarWidth;
	}
	/**
	 * @param scrollBarWidth the scrollBarWidth to set
	 */
	public void setScrollBarWidth(int scrollBarWidth) {
		this.scrollBarWidth = scrollBarWidth;
	}
	/**
	 * @return the scrollBarColor
	 */
	public Color getScrollBarColor() {
		return scrollBarColor;
	}
	/**
	 * @param scrollBarColor the scrollBarColor to set
	 */
	public void setScrollBarColor(Color scrollBarColor) {
		this.scrollBarColor = scrollBarColor;
	}
	
	/**
	 * @return the txtArea
	 */
	public JTextArea getTxtArea() {
		return txtArea;
	}
	/**
	 * @param txtArea the txtArea to set
	 */
	public void setTxtArea(JTextArea txtArea) {
		// The text area is only held here; nothing in this model reads it.
		this.txtArea = txtArea;
	}
	/**
	 * @return the focus
	 */
	public boolean isFocus() {
		return focus;
	}
	/**
	 * @param focus the focus to set
	 */
	public void setFocus(boolean focus) {
		// Focus also rewrites borderSize from the adapter, INNER_COMP_BORDER_SIZE when focused and
		// COMP_BORDER_SIZE otherwise, so a value passed to setBorderSize is lost on the next focus
		// change.
		this.focus = focus;
		if(focus){
			this.borderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
		}else{
			this.borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		}
		fireStateChanged();
	}
	/**
	 * Add a listener to the list that's notified whenever the model
	 * changes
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
		// Removes one registration per call; a listener added twice needs two calls.
		listenerList.remove(javax.swing.event.ChangeListener.class, l);
	}

	/**
	 * Return the model's change listeners.
	 */
	public ChangeListener[] getChangeListeners() {
		// Returns a new array; changing it does not change the registrations.
		return listenerList
				.getListeners(javax.swing.event.ChangeListener.class);
	}

	/**
	 * 触发变化事件
	 */
	protected void fireStateChanged() {
		// The listener list holds class and listener pairs, hence the step of 2 starting at length
		// - 2. One ChangeEvent is created on first use and reused for every later notification,
		// since its source is always this model.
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
	
}
