/*
 * Mutable bean holding a count for one sync id and module, with the time it was last changed.
 * Every member is a plain get or set with no validation, so callers must keep the count and the
 * timestamp consistent.
 */
package com.dordenia.framework.datasync.data;

import java.util.Date;

/**
 * <p>
 * Description: [同步计数(手机同步)]
 * </p>
 */
public class SyncCounter {

	private String id;

	private String syncId;

	private String moduleId;

	/**
	 * Being a primitive, it starts at 0 when never set.
	 */
	private int syncCount;

	private Date updateTime;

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

	public int getSyncCount() {
		return syncCount;
	}

	public void setSyncCount(int syncCount) {
		this.syncCount = syncCount;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
