/*
 * Coordinates backup, restore and the backup reminder. startBackup and startRestore each write a
 * UTF-8 properties file in the working directory naming level, source, destination and user, and
 * then exit the application with a distinct status code. The copying itself is not done here.
 * Before the restore exit, the backup record and the clean record are written to temp files, so a
 * later run of the remind job can reapply the backup times. getRecord, addOrUpdateRecord and
 * getRecordFromFile serve that job. Every method logs and swallows exceptions.
 */
package com.dordenia.framework.sysmanage.manager;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.service.StorageManageService;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.pips.util.PipsUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysmanage.access.DbAccessor;
import com.dordenia.framework.sysmanage.constants.BackupAndRestoreConstants;
import com.dordenia.framework.sysmanage.entity.BackupRecord;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BackupAndRestoreManager {

	private Logger logger = OriLog.getLogger(BackupAndRestoreManager.class);
	
	/**
	 * Must be set before startBackup, which appends the generated folder name to this field
	 * itself.
	 */
	private String backupDir;
	private String restoreFile;
	private UIAdapterUtil adapterUtil;
	private BackupAndRestoreRemindJob remindJob;
	private DbAccessor dbAccessor;

	public BackupAndRestoreManager(){
		adapterUtil = UIAdapterUtil.getInstance();
		remindJob = new BackupAndRestoreRemindJob(this);
		dbAccessor = new DbAccessor();
	}
	
	public String getBackupDir() {
		return backupDir;
	}

	public void setBackupDir(String backupDir) {
		this.backupDir = backupDir;
	}
	
	public String getRestoreFile() {
		return restoreFile;
	}

	public void setRestoreFile(String restoreFile) {
		this.restoreFile = restoreFile;
	}
	
	public void startBackup(){
		FileOutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		try {
		outputStream = new FileOutputStream(new File(
				BackupAndRestoreConstants.CONFIG_BACKUP));
		outputStreamWriter = new OutputStreamWriter(outputStream,"utf-8");
		Properties property = new Properties();
		property.setProperty("level", "user");
		property.setProperty("srcpath",
				BackupAndRestoreConstants.DIR_DATASRC);
		// Used when no current user exists.
		String userId = "111111";
		if(PipsUtil.isCurrentPipsUserExist()){
			userId = PipsUserManageService.getInstance()
				.getCurrentUser().getUserId();
		}
		property.setProperty("userid", userId);
		// Ensures exactly one separator before the generated name. For example, a directory set
		// without a trailing separator gets one added before the name.
		if (!backupDir.endsWith(File.separator)) {
			backupDir += File.separator;
		}
		// Changes the field itself, so a second call would append another name onto the already
		// extended path.
		backupDir += genBackupDirName();
		property.setProperty("destpath", backupDir);
		// Only backups record the version and patch; startRestore writes neither.
		property.setProperty("version", VersionManageService.getInstance().getVersion());
		String patch = VersionManageService.getInstance().getPatch();
		if(patch != null && !patch.isEmpty()){
			property.setProperty("patch", patch);
		}
		property.store(outputStreamWriter, "backup-config");
		// 关闭当前应用
		DordeniaSystem.getInstance().exit(DordeniaConstants.EXIT_STATUS_BACKUP);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		} finally {
			try {
				if (outputStreamWriter != null)
					outputStreamWriter.close();
				if (outputStream != null)
					outputStream.close();
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	private String genBackupDirName() {
		// Minute precision, so two backups started within the same minute get the same folder
		// name.
		String dateStr = OriDate.formatDate(new Date(), "yyyyMMddHHmm");
		String pre = adapterUtil.getGlobalString(
				"BackupAndRestore_BackupDirNamePre");
		return pre + dateStr;
	}
	
	public void startRestore(){
		FileOutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		try {
		outputStream = new FileOutputStream(new File(
				BackupAndRestoreConstants.CONFIG_RESTORE));
		outputStreamWriter = new OutputStreamWriter(outputStream,"utf-8");
		Properties property = new Properties();
		property.setProperty("level", "user");
		// The mirror of backup: the chosen file is the source and the data directory is the
		// destination.
		property.setProperty("srcpath", this.restoreFile);
		String userId = "111111";
		if(PipsUtil.isCurrentPipsUserExist()){
			userId = PipsUserManageService.getInstance()
					.getCurrentUser().getUserId();
		}
		property.setProperty("userid", userId);
		property.setProperty("destpath",
				BackupAndRestoreConstants.DIR_DATASRC);
		property.store(outputStreamWriter, "restore-config");
		// Runs after the restore config is written and before the exit.
		backupDataBeforeRestore();
		// 关闭当前应用
		DordeniaSystem.getInstance().exit(DordeniaConstants.EXIT_STATUS_RESTORE);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		} finally {
			try {
				if (outputStreamWriter != null)
					outputStreamWriter.close();
				if (outputStream != null)
					outputStream.close();
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 
	 * 在恢复前备份相关记录文件
	 * 
	 */
	private void backupDataBeforeRestore() {
		try {
			BackupRecord record = this.getRecord();
			// 备份记录数据至属性文件
			if (record != null) {
				Properties property = new Properties();
				// Stored as epoch milliseconds, which getRecordFromFile reads back with
				// Long.parseLong.
				property.setProperty("backuptime",
						String.valueOf(record.getBackupTime().getTime()));
				property.setProperty("notifytime",
						String.valueOf(record.getNotifyTime().getTime()));
				File file = new File(
						BackupAndRestoreConstants.FILE_BAKRECORD_PATH);
				// Any earlier file is removed first, so only the current values are written.
				if (file.exists()) {
					file.delete();
				}
				OFileTool.writeProperties(property, file);
			}
			// 备份清理记录数据至属性文件
			Properties property = StorageManageService.getInstance()
					.getCleanRecordForProperties();
			// Skipped when the storage service has no clean record to save.
			if (property != null) {
				File file = new File(DataStoreConstants.FILE_CLRECORD_PATH);
				if (file.exists()) {
					file.delete();
				}
				OFileTool.writeProperties(property, file);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public void startRemind(){
		try {
			// Returns at once; the job runs on the shared pool and waits a minute before checking.
			FixedThreadPool.getInstance().execute(remindJob);	
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	

	/**
	 * 获取备份记录
	 * 
	 * @return
	 */
	public BackupRecord getRecord() {
		BackupRecord record = null;
		try {
			// An empty condition selects all rows, and only the first row is used. The result is
			// null when there are no rows or an error occurs.
			List<BackupRecord> records = dbAccessor.queryRecords("");
			if (records != null && !records.isEmpty()) {
				record = records.get(0);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return record;
	}

	/**
	 * 保存备份记录
	 * 
	 * @param record
	 */
	public void addOrUpdateRecord(BackupRecord record) {
		try {
			// The returned ID is discarded, so a newly inserted record keeps an empty ID and
			// callers must re-read to get it.
			dbAccessor.addOrUpdateRecord(record);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 
	 * 获取备份记录文件并删除文件
	 * 
	 * @return
	 */
	public BackupRecord getRecordFromFile() {
		try {
			File file = new File(BackupAndRestoreConstants.FILE_BAKRECORD_PATH);
			if (!file.exists()) {
				return null;
			}
			// A missing or non-numeric time makes parsing throw, so null is returned and the file
			// is left in place. The same failure then repeats on every later call.
			Properties pro = OFileTool.readProperties(file);
			BackupRecord record = new BackupRecord();
			record.setBackupTime(new Date(Long.parseLong(pro
					.getProperty("backuptime"))));
			record.setNotifyTime(new Date(Long.parseLong(pro
					.getProperty("notifytime"))));
			file.delete();
			return record;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

}
