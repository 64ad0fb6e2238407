/*
 * Holds one history entry: an id, its text content and when it was recorded;
 * LDataConverter.entityToJson writes these under id, content and recordtime, with the time as a
 * date string.
 */
package com.dordenia.app.timeflow.data.entity;

import java.util.Date;

/**
 * One entry of the TimeFlow search history (timeflow.historyrecord).
 */
public class HistoryRecord {

	private String id;
	private String content;
	private Date recordtime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getRecordtime() {
		return recordtime;
	}
	public void setRecordtime(Date recordtime) {
		this.recordtime = recordtime;
	}
}
