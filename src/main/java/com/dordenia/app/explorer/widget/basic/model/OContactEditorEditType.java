/*
 * Chooses whether a contact editor shows an edit box or only content.
 */
package com.dordenia.app.explorer.widget.basic.model;

public enum OContactEditorEditType {

	/**
	 * 显示编辑框
	 * */
	EDIT,
	/**
	 * 只显示内容
	 * */
	DISPLAY_ONLY; 
}
