/*
 * Holds the backup folder and restore file paths and forwards them to the BackupAndRestoreService
 * singleton. Backup defaults to a "backup" folder under the user directory. The restore path
 * starts null and stays so until setRecoverPath is called.
 */
package com.dordenia.app.setting.model;

import com.dordenia.framework.sysmanage.service.BackupAndRestoreService;
import com.dordenia.platform.util.Utils;

public class PipsOperationPageModel extends OBaseSettingModel{

	private String backupPath;
	private String recoverPath;
	private String msg;
	private boolean canEdit = true;
	BackupAndRestoreService backupAndRestoreService ;
 
	public PipsOperationPageModel(){
		backupPath = Utils.USER_DIR + Utils.FILE_SEPARATOR+"backup" ;
		backupAndRestoreService =  BackupAndRestoreService.getInstance();		
	}
	
	public void startBackup(){
		// Each start call pushes the current path to the service first, so a path change takes
		// effect on the next start.
		backupAndRestoreService.setBackupDir(backupPath);
		backupAndRestoreService.startBackup() ;
	}
	public void startRecover(){
		backupAndRestoreService.setRestoreFile(recoverPath);
		backupAndRestoreService.startRestore(); 
	}
	
	
	public String getBackupPath() {
		return backupPath;
	}
	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}
	public String getRecoverPath() {
		return recoverPath;
	}
	public void setRecoverPath(String recoverPath) {
		this.recoverPath = recoverPath;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean canEdit(){
		return this.canEdit;
	}
	public void setCanEdit(boolean canEdit){
		this.canEdit = canEdit;
	}
}
