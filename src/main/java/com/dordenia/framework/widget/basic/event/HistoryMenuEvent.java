package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 历史菜单事件：id为操作类型(1 选中记录，2 清除历史)，record为选中的记录
 */
public class HistoryMenuEvent extends EventObject {

	private int id;
	private String record;

	public HistoryMenuEvent(Object source, int id, String record) {
		super(source);
		this.id = id;
		this.record = record;
	}

	public int getId() {
		return id;
	}

	public String getRecord() {
		return record;
	}
}
