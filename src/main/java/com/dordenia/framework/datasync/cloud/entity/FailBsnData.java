/*
 * A plain mutable bean for a business datum that failed to sync. It records module, id, type, the
 * content as text, an int failure reason, the transfer direction and the creation time. DbAccessor
 * builds these from rows of fw.dsync_cl_failbsndata.
 */
package com.dordenia.framework.datasync.cloud.entity;

import java.util.Date;

/**
 * <p>
 * Description: [云同步失败的业务数据(fw.dsync_cl_failrecord)]
 * </p>
 */
public class FailBsnData {

	private String moduleId;

	private String dataId;

	private String dataType;

	private String content;

	/**
	 * A bare int code; no constants for it are defined here.
	 */
	private int failReason;

	/**
	 * Stored in the database as the enum's int code, and mapped back by getFailBsnData.
	 */
	private LoadDirection direct;

	private Date createTime;

	/** 传输方向: 上传、下载 */
	public enum LoadDirection {
		/**
		 * The codes 0 and 1 are what is written to and read from the direct column; changing them
		 * would misread rows that are already stored.
		 */
		UP(0), DOWN(1);

		private final int code;

		private LoadDirection(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFailReason() {
		return failReason;
	}

	public void setFailReason(int failReason) {
		this.failReason = failReason;
	}

	public LoadDirection getDirect() {
		return direct;
	}

	public void setDirect(LoadDirection direct) {
		this.direct = direct;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
