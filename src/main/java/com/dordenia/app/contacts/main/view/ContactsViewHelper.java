/*
 * Placeholder helper for the contacts main view: every create method returns null, so any caller
 * must handle a null panel.
 */
package com.dordenia.app.contacts.main.view;

import javax.swing.JPanel;

/**
 * 程序主界面辅助功能类
 * 	先占位
 * 
 */
public class ContactsViewHelper {
	/**
	 * 创建详情/编辑区域
	 */
	public JPanel createDetailPane(String type){
		return null;
	}
	public JPanel createVcardList(){
		return null;
	}
	public JPanel createTodoList(){
		return null;
	}
	/**
	 * 创建联系人列表
	 */
	public JPanel createContactList(){
		return null;
	}
	
	public JPanel createGroupList(){
		return null;
	}
	
	public JPanel createTabbList(){
		return null;
	}
}
