/*
 * Holds one drop-down row: its display text, an optional number, and flags that the renderer and
 * controller read to pick colors, draw separators and block selection. Rows are selectable and not
 * separators by default, and the one-argument constructor leaves number at 0.
 */
package com.dordenia.framework.widget.basic.datetime;

/**
 * @ClassName: DateTimeItemListCell
 * @Description:下拉列表信息承载对象
 * 
 */
public class DateTimeItemListCell implements LineEnable, SelectEnable {
	//列表项编号
	private int number;
	// 显示内容
	private String showText;
	// 是否允许选择
	private boolean isSelectEnabled = true;
	// 是否为分隔线
	private boolean isLineEnabled = false;
	// 鼠标是否悬停在其上
	private boolean isHover;
	//标识当前项是否被选中
	private boolean isSelected=false;

	public DateTimeItemListCell(String showText) {
		this.showText = showText;
	}
	
	public DateTimeItemListCell(String showText,int number) {
		this.showText = showText;
		this.number=number;
	}
	

	@Override
	public void setLineEnabled(boolean isLineEnable) {
		this.isLineEnabled = isLineEnable;
	}

	@Override
	public boolean isLineEnabled() {
		return isLineEnabled;
	}

	@Override
	public void setSelectEnabled(boolean isSelectEnable) {
		this.isSelectEnabled = isSelectEnable;
	}

	@Override
	public boolean isSelectEnabled() {
		return isSelectEnabled;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}
	

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	public boolean isIsHover() {
		return isHover;
	}

	public void setIsHover(boolean isHover) {
		// The renderer's mouseMoved sets this as the pointer moves between rows, and the
		// renderer's coloring ranks hover above selection.
		this.isHover = isHover;
	}

	public boolean isIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
