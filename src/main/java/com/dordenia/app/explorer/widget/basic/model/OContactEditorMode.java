/*
 * Modes of the contact editor: a name, or an account per channel.
 */
package com.dordenia.app.explorer.widget.basic.model;

/**
 * 联系人编辑器当前模式
 * 
 */
public enum OContactEditorMode {
	NAME, ACCOUNT_EMAIL, ACCOUNT_CYDOWCLOUD, ACCOUNT_MOBILE ,ACCOUNT_CYDOWCLOUD_OR_MOBILE;
}
