/*
 * Writes a Properties file that describes a requested backup or restore, then asks DordeniaSystem
 * to exit with a code specific to the operation. Callers first set the destination directory or
 * the source archive through the setters, then call startBackup or startRestore. Each run records
 * the level "user", the current user's ID, and a source and a destination path; the backup also
 * names the archive file and records the running version. Both start methods log any exception
 * instead of throwing it, so a failure shows only in the log.
 */
package com.dordenia.framework.sysmanage.manager;

import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysmanage.constants.BackupAndRestoreConstants;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 系统备份与恢复功能管理类 <br>
 * 
 * 
 */
public class BackupAndRestoreManager {
    /**
     * Shared by all instances; every failure in both start methods is reported only through this
     * logger.
     */
    private static Logger logger = OriLog.getLogger(BackupAndRestoreManager.class);

    /**
     * 备份：目的路径
     */
    private String backupDir;

    /**
     * 恢复：备份文件路径
     */
    private String restoreFile;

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

    /**
     * Requires setBackupDir to have been called first. With a null directory, endsWith throws
     * after the config file has already been created, so the exception is logged and the file is
     * left with no entries.
     */
    public void startBackup() {
        FileOutputStream fos = null;
        try {
            // 生成备份配置文件
            fos = new FileOutputStream(new File(BackupAndRestoreConstants.CONFIG_BACKUP));
            OutputStreamWriter fosw = new OutputStreamWriter(fos, "utf-8");

            Properties property = new Properties();

            // 备份层次
            property.setProperty("level", "user");

            // 备份源路径
            property.setProperty("srcpath", BackupAndRestoreConstants.DIR_DATASRC);

            // 用户ID
            String id = "111111";
            // Without a logged-in user the fixed default ID above is written instead.
            if (UserManageService.getInstance().getCurrentUser() != null) {
                id = UserManageService.getInstance().getCurrentUser().getUserId();
            }
            property.setProperty("userid", id);

            // 生成备份文件路径
            if (!backupDir.endsWith(File.separator)) {
                backupDir += File.separator;
            }
            // backupDir itself is replaced by the full file path, so getBackupDir returns it
            // afterwards; for example, a directory "bak" becomes "bak" + separator +
            // "<name>_慧影系统备份文件_<yyyyMMdd>.cybak".
            backupDir += createBackupFileName();
            property.setProperty("destpath", backupDir);

            // 版本
            property.setProperty("version", VersionManager.getInstance().getVersion());

            // store writes a comment header, a timestamp line and the entries, then flushes the
            // writer, so the file is complete before the exit is requested.
            property.store(fosw, "backup-config");

            // 以备份退出码退出系统
            DordeniaSystem.getInstance().exit(2207);

        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        } finally {
            try {
                // Only the underlying stream is closed here; the writer has already been flushed
                // by store.
                fos.close();
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
    }

    /**
     * 备份文件的命名规则:"被备份人的中文名称"_慧影系统备份文件_年月日 <br>
     * 
     * @return 生成的备份文件名称
     */
    private String createBackupFileName() {
        // If no user is logged in, this call throws, and the exception is logged by startBackup's
        // catch.
        String username = UserManageService.getInstance().getCurrentUser().getUserName();
        String date = OriDate.formatDate(new Date(), "yyyyMMdd");
        return username + "_慧影系统备份文件_" + date + BackupAndRestoreConstants.BACKUP_EXTENTION_NAME;
    }

    /**
     * Mirrors startBackup: the user-chosen archive becomes srcpath, the fixed data directory
     * becomes destpath, and no version entry is written. Requires setRestoreFile first, because a
     * null path makes setProperty throw, which is then logged.
     */
    public void startRestore() {
        FileOutputStream fos = null;
        try {
            // 生成恢复配置文件
            fos = new FileOutputStream(new File(BackupAndRestoreConstants.CONFIG_RESTORE));
            OutputStreamWriter fosw = new OutputStreamWriter(fos, "utf-8");

            Properties property = new Properties();

            // 恢复层次
            property.setProperty("level", "user");

            // 恢复文件路径
            property.setProperty("srcpath", restoreFile);

            // 用户ID
            String id = "111111";
            if (UserManageService.getInstance().getCurrentUser() != null) {
                id = UserManageService.getInstance().getCurrentUser().getUserId();
            }
            property.setProperty("userid", id);

            // 恢复目标路径
            property.setProperty("destpath", BackupAndRestoreConstants.DIR_DATASRC);

            property.store(fosw, "restore-config");

            // 以恢复退出码退出系统
            DordeniaSystem.getInstance().exit(2208);
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
    }

}
