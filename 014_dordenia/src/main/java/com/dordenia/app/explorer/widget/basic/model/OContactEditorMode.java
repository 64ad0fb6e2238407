package com.dordenia.app.explorer.widget.basic.model;

/**
 * Plain constants with no data; the empty brackets add nothing.
 */
public enum OContactEditorMode{

	/**
	 * 姓名 type 属性
	 * */
	NAME,
	/**
	 * 邮件方式 type 属性
	 * */
	ACCOUNT_EMAIL( ),
	/**
	 * cydow云账户方式 type 属性
	 * */
	ACCOUNT_CYDOWCLOUD()

	;
}
