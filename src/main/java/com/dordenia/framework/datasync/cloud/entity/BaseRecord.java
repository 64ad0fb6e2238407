/*
 * Holds the fields shared by the cloud-sync records: owning module, data id, data type, an int
 * record type and a record time. DbAccessor fills these same five values from the moduleid,
 * dataid, datatype, recordtype and recordtime columns. No checks are applied.
 */
package com.dordenia.framework.datasync.cloud.entity;

import java.util.Date;

/**
 * <p>
 * Description: [云同步记录的公共部分]
 * </p>
 */
public class BaseRecord {

	private String moduleId;

	private String dataId;

	private String dataType;

	/**
	 * A plain int code; this class defines no constants for it.
	 */
	private int recordType;

	private Date recordTime;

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
}
