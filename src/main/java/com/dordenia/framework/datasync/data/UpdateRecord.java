/*
 * Mutable bean for one recorded change to a data item in a module, carrying the kind of record,
 * its time and an update count. It holds no logic beyond get and set.
 */
package com.dordenia.framework.datasync.data;

import java.util.Date;

/**
 * <p>
 * Description: [数据更新记录(手机同步)]
 * </p>
 */
public class UpdateRecord {

	private String id;

	private String moduleId;

	private String dataId;

	private String dataType;

	/**
	 * An int code that defaults to 0 when unset; its values are not defined here.
	 */
	private int recordType;

	private Date recordTime;

	/**
	 * Separate from UpdateCounter's count; nothing in this class keeps the two in step.
	 */
	private int updateCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
}
