/*
 * Pairs a data id with its content as a single String for cloud sync. Nothing is parsed or
 * checked.
 */
package com.dordenia.framework.datasync.cloud.entity;

/**
 * <p>
 * Description: [云同步的业务数据]
 * </p>
 */
public class BsnData {

	private String dataId;

	private String dataContent;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataContent() {
		return dataContent;
	}

	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
}
