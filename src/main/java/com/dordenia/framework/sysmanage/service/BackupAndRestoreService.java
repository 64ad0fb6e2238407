/*
 * Process-wide singleton that forwards backup, restore and reminder requests to the one
 * BackupAndRestoreManager it creates. Because every caller shares the instance, a directory or
 * file set through it reaches the same manager that later start calls use.
 */
package com.dordenia.framework.sysmanage.service;

import com.dordenia.framework.sysmanage.manager.BackupAndRestoreManager;

public class BackupAndRestoreService {

	private static BackupAndRestoreService inst = null;
	private BackupAndRestoreManager manager = new BackupAndRestoreManager();

	/**
	 * synchronized keeps two threads from each creating an instance on first use.
	 */
	public synchronized static BackupAndRestoreService getInstance() {
		if (inst == null) {
			inst = new BackupAndRestoreService();
		}
		return inst;
	}

	public void setBackupDir(String backupDir) {
		manager.setBackupDir(backupDir);
	}

	public void startBackup() {
		manager.startBackup();
	}

	/**
	 * This method set restore file
	 * 
	 * @param filePath
	 */
	public void setRestoreFile(String filePath) {
		manager.setRestoreFile(filePath);
	}

	/**
	 * This method start restore thread
	 */
	public void startRestore() {
		manager.startRestore();
	}

	public void startRemind() {
		manager.startRemind();
	}

}
