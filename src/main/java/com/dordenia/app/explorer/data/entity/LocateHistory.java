/*
 * Plain data holder for one entry in a node's locate history: a sequence number, a history type
 * and the value recorded.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.LocateHistoryType;

/** 节点定位历史（explorer.locatehistory） */
public class LocateHistory {

	/**
	 * This is a primitive int, so an entry whose number was never set reads 0.
	 */
	private int SNO;
	private LocateHistoryType type;
	private String value;

	public int getSNO() {
		return SNO;
	}

	public void setSNO(int SNO) {
		this.SNO = SNO;
	}

	public LocateHistoryType getType() {
		return type;
	}

	public void setType(LocateHistoryType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
