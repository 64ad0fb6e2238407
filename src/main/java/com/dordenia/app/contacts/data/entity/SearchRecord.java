/*
 * Plain mutable holder for one search-history entry: a serial field, an id, the searched text and
 * the time it was recorded.
 */
package com.dordenia.app.contacts.data.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the contacts search history.
 */
public class SearchRecord implements Serializable,Cloneable {

	private String SNO;
	private String id;
	private String content;
	/**
	 * The getter and setter pass this Date by reference, so changing the returned Date changes the
	 * record itself.
	 */
	private Date recordtime;

	public String getSNO() {
		return SNO;
	}
	public void setSNO(String SNO) {
		this.SNO = SNO;
	}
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
