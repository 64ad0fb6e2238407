/*
 * Holds string keys, three shared AWT cursors and three status labels as constants; interface
 * fields are implicitly public static final, so any implementing class can use them without
 * qualifying them.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import java.awt.Cursor;

public interface MainContConstants {
	 String EDITOR_STATE = "editorState";
	 String ANNO_TYPES_FILTER = "annoTypesFilter";
	 String TOPIC_KEY = "topicKey";
	 String MAINCONTENT_TPL = "maincontentTpl";
	 String ACTION_LISTENER = "actionListener";
	 String FOLDER_LISTENER = "folderListener";
	 String SHOW_VERSION = "showVersion";
	 String SHOW_ORITITLE = "showOrititle";
	 String VERSION = "version";
	 String SHOW_SERIALNO = "showSerialno";
	 String SERIALNO = "serialno";
	 String IS_OPEN = "isOpen";
	 String IS_UP = "isUp";
	 String FORMAT = "format";
	 /**
	  * The value of this key differs from its constant name, so look keys up by the constant, not
	  * by spelling.
	  */
	 String SHOW_UNSTRUC = "needUnstruc";
	 String IS_ADDANNOTATION = "isAddAnnotation";
	 String  ENTITY_INDEX = "ENTITY_INDEX";

		/**
		 * 不同的实体类标识 即一个主卷只能传入同一个类别的实体
		 */
	 String  ENTITY_CLAZZ = "ENTITY_CLAZZ";
	/**
	 * 鼠标指针类型
	 */
	public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	/**
	 * Each cursor is built once when the interface is loaded and is shared by every user.
	 */
	public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor TEXT_CURSOR = new Cursor(Cursor.TEXT_CURSOR);
	/**
	 * Status labels for not started, in progress and ended.
	 */
	public static final String  NOSTART = "未开始";
	public static final String  DOING = "进行中";
	public static final String  END = "已结束";
}
