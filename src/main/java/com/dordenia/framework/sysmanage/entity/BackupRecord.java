/*
 * Plain holder of an id and two timestamps, backupTime and notifyTime, with getters and setters
 * and no logic; any field may be null.
 */
package com.dordenia.framework.sysmanage.entity;

import java.util.Date;

/**
 * <p>
 * Description: [备份记录(fw.bandr_bakrecord)]
 * </p>
 */
public class BackupRecord {

	private String id;

	private Date backupTime;

	private Date notifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(Date backupTime) {
		this.backupTime = backupTime;
	}

	public Date getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(Date notifyTime) {
		this.notifyTime = notifyTime;
	}
}
