/*
 * Names the horizontal or vertical scroll direction for a contact editor.
 */
package com.dordenia.app.explorer.widget.basic.model;

public enum OContactEditorScrollType {
	
	/**
	 * 水平滚动条
	 * */
	SCROLL_X,
	/**
	 * 纵向滚动条
	 * */
	SCROLL_Y;
	
}
