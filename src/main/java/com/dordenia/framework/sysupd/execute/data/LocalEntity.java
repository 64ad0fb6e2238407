/*
 * Plain holder for one upgrade already run: the same code, date string and type as ExecuteEntity,
 * plus a record id and the execution time exetime. Fields are stored and returned as given, and
 * any of them may be null.
 */
package com.dordenia.framework.sysupd.execute.data;

import java.util.Date;

/**
 * <p>
 * Description: [已执行的升级(fw.upd_execute)]
 * </p>
 */
public class LocalEntity {

	private String id;

	private String code;

	private String dateStr;

	private String type;

	private Date exetime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getExetime() {
		return exetime;
	}

	public void setExetime(Date exetime) {
		this.exetime = exetime;
	}
}
