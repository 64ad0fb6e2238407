/*
 * Mutable bean tracking how many updates a module has had and when the last one happened. It only
 * stores values and never increments the count itself.
 */
package com.dordenia.framework.datasync.data;

import java.util.Date;

/**
 * <p>
 * Description: [模块的更新计数(手机同步)]
 * </p>
 */
public class UpdateCounter {

	private String id;

	private String moduleId;

	/**
	 * Defaults to 0 until set.
	 */
	private int updateCount;

	private Date updateTime;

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

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
