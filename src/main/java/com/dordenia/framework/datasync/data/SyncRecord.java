/*
 * Mutable bean describing one recorded data item (its module, id and type) within a sync run. It
 * also holds when the item was recorded, its sync state and its sync time. Fields are only stored
 * and returned; nothing here checks or relates them.
 */
package com.dordenia.framework.datasync.data;

import java.util.Date;

/**
 * <p>
 * Description: [同步记录(手机同步)]
 * </p>
 */
public class SyncRecord {

	private String id;

	private String syncId;

	private String moduleId;

	private String dataId;

	private String dataType;

	/**
	 * Primitive code that defaults to 0 until set; the meaning of its values is not defined in
	 * this class.
	 */
	private int recordType;

	private Date recordTime;

	/**
	 * Also a primitive that defaults to 0, so an unset state cannot be told apart from a state
	 * stored as 0.
	 */
	private int syncState;

	private Date syncTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSyncId() {
		return syncId;
	}

	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public int getSyncState() {
		return syncState;
	}

	public void setSyncState(int syncState) {
		this.syncState = syncState;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}
}
