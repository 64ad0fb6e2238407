/*
 * Writes a backup or restore job as a UTF-8 properties file in the working directory, then ends
 * the process through DordeniaSystem.exit with 2207 or 2208, which leaves the matching exit lock
 * file. Callers set backupDir or restoreFile first; each start method fills level, srcpath, userid
 * and destpath, and the backup also records the version and an optional patch. Any exception is
 * logged and exit is then skipped.
 */
package com.dordenia.framework.sysmanage.manager;

import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BackupAndRestoreManager {

	private static Logger logger = OriLog.getLogger(BackupAndRestoreManager.class);
	/**
	 * startBackup appends a separator and the dated folder name to this field, so afterwards
	 * getBackupDir returns the full destination.
	 */
	private String backupDir;
	private String restoreFile;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	public BackupAndRestoreManager() {
		super();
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

	public void startBackup() {

		FileOutputStream fileOutputStream = null;
		// backup_config.txt destpath在下面填写
		try {
			// Opening the stream creates or truncates the file at once, even if a later step
			// throws.
			fileOutputStream = new FileOutputStream(new File("backup_config.txt"));

			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
			Properties properties = new Properties();

			properties.setProperty("level", "user");

			properties.setProperty("srcpath", "pips\\data");

			// Set the userid
			String user_id = "111111";
			if (PipsUserManageService.getInstance().getCurrentUser() != null) {
				user_id = PipsUserManageService.getInstance().getCurrentUser().getUserId();
			}

			properties.setProperty("userid", user_id);

			// Set the dest dir: backupDir plus a dated sub directory
			if (!this.backupDir.endsWith(File.separator)) {
				this.backupDir += File.separator;
			}
			// A null backupDir throws at endsWith and skips exit; e.g. "D:\bak" becomes "D:\bak\"
			// plus the localized prefix and the eight-digit yyyyMMdd date.
			this.backupDir += genBackupDirName();
			properties.setProperty("destpath", this.backupDir);

			// Store the version and patch
			properties.setProperty("version", VersionManageService.getInstance().getVersion());
			// Properties is a Hashtable, so a null version throws above and is caught; the patch
			// key is left out when patch is null or empty.
			String patch = VersionManageService.getInstance().getPatch();
			if (patch != null && !patch.isEmpty()) {
				properties.setProperty("patch", patch);
			}

			// store ends by flushing the writer, so the content is written before exit starts its
			// shutdown threads.
			properties.store(outputStreamWriter, "backup-config");
			DordeniaSystem.getInstance().exit(2207);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		} finally {
			try {
				fileOutputStream.close();
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	private String genBackupDirName() {
		// Only the day is encoded, so two backups on one day get the same folder name.
		String fn = OriDate.formatDate(new Date(), "yyyyMMdd");
		String dir = adapterUtil.getGlobalString("BackupAndRestore_BackupDirNamePre") + fn;
		return dir;
	}

	public void startRestore() {

		FileOutputStream fileOutputStream = null;

		// restore_config.txt destpath在下面填写
		try {
			fileOutputStream = new FileOutputStream(new File("restore_config.txt"));

			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
			Properties properties = new Properties();

			properties.setProperty("level", "user");

			// set src path
			properties.setProperty("srcpath", restoreFile);


			// Set the userid
			String user_id = "111111";
			if (PipsUserManageService.getInstance().getCurrentUser() != null) {
				user_id = PipsUserManageService.getInstance().getCurrentUser().getUserId();
			}

			properties.setProperty("userid", user_id);

			// Set the dest path
			properties.setProperty("destpath", "pips\\data");

			properties.store(outputStreamWriter, "restore-config");

			DordeniaSystem.getInstance().exit(2208);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		} finally {
			try {
				fileOutputStream.close();
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

}
