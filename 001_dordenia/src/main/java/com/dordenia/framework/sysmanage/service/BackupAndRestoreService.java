/*
 * Wraps one BackupAndRestoreManager per instance and forwards each call to it. A setter and its
 * matching start method must therefore go through the same instance, normally the one from
 * getInstance. The constructor is public, and any other instance gets its own separate manager.
 */
package com.dordenia.framework.sysmanage.service;

import com.dordenia.framework.sysmanage.manager.BackupAndRestoreManager;

/**
 * 系统备份与恢复功能实现类 <br>
 * 
 * 
 */
public class BackupAndRestoreService {
    /**
     * 实例对象
     */
    private static BackupAndRestoreService inst = null;

    /**
     * 备份与恢复管理类对象
     */
    private BackupAndRestoreManager manager;

    /**
     * 获得备份与恢复服务的实例对象。
     * 
     * @return 本备份与恢复服务的实例对象。
     */
    public static synchronized BackupAndRestoreService getInstance() {
        if (inst == null) {
            inst = new BackupAndRestoreService();
        }

        return inst;
    }

    public BackupAndRestoreService() {
        manager = new BackupAndRestoreManager();
    }

    public void setBackupDir(String backupDir) {
        manager.setBackupDir(backupDir);
    }

    public void startBackup() {
        manager.startBackup();
    }

    public void setRestoreFile(String filePath) {
        manager.setRestoreFile(filePath);
    }

    public void startRestore() {
        manager.startRestore();
    }

}
