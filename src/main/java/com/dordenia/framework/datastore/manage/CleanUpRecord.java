/*
 * A mutable bean that records, under an id, when storage was last cleaned and when a reminder was
 * last sent. Both dates stay null until they are set.
 */
package com.dordenia.framework.datastore.manage;

import java.util.Date;

/**
 * 存储空间清理记录：上次清理时间与上次提醒时间（fw.dstore_clrecord）
 */
public class CleanUpRecord {

	private String id;

	private Date cleanTime;

	private Date notifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getCleanTime() {
		return cleanTime;
	}

	public void setCleanTime(Date cleanTime) {
		this.cleanTime = cleanTime;
	}

	public Date getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(Date notifyTime) {
		this.notifyTime = notifyTime;
	}
}
