/*
 * Pairs an integer event type with an untyped payload, so receivers must cast data according to
 * the type constant.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

/**
 * 信息编辑器发给信息库的事件。type 为事件类型，data 随类型而定（路径、信息id、面板模型……）
 */
public class ISEditorEvent {

	/** 信息库更新（data 为路径） */
	public static final int EXPLORER_UPDATE = 0;
	/** 信息库切换到路径（data 为路径） */
	public static final int EXPLORER_SWITCH = 1;
	/** 编辑器换成另一种视图（data 为面板模型） */
	public static final int ISEDITOR_CHANGE = 2;
	/** 编辑器关闭 */
	public static final int ISEDITOR_CLOSE = 3;
	/** 编辑器切换到另一条信息（data 为面板模型） */
	public static final int ISEDITOR_SWITCHIS = 6;

	/**
	 * The constants skip 4 and 5, and the constructor accepts any int without checking it against
	 * them.
	 */
	private int type;
	private Object data;

	public ISEditorEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
