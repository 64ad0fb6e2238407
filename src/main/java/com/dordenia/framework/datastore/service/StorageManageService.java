/*
 * Passes each call straight to the StorageManager created in the constructor and returns its
 * result unchanged; it holds no other state. getInstance lazily creates one shared service, but
 * the public constructor also allows separate instances, each with its own StorageManager.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.manage.StorageManager;

import java.util.Properties;

/**
 * StorageManageService类
 */
public class StorageManageService {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps concurrent first
     * calls from building two.
     */
    private static StorageManageService inst = null;

    public static synchronized StorageManageService getInstance() {

        if (inst == null) {
            inst = new StorageManageService();
        }
        return inst;
    }

    /** StorageManager */
    private StorageManager storageManager;

    /**
     * constructor
     */
    public StorageManageService() {
        this.storageManager = new StorageManager();
    }

    /** 清理文件的大小 */
    public long getGarbageSize() {
        return this.storageManager.getGarbageSize();
    }

    /** 空间是否足够清理文件 */
    public boolean isSpaceEnoughForCleanUp() {
        return this.storageManager.isSpaceEnoughForCleanUp();
    }
    /** 清理文件需要额外的空间 */
    public long getNeedExSpaceForCleanUp() {
        return this.storageManager.getNeedExSpaceForCleanUp();
    }
    /**
     * 开始检测清理文件
     */
    public void startCheckNeedCleanUp() {
        this.storageManager.startCheckNeedCleanUp();
    }

    /**
     * calculateDaysForUnclean
     * @return
     */
    public int calculateDaysForUnclean() {
        return this.storageManager.calculateDaysForUnclean();
    }

    /**
     * 获取清理记录属性
     * @return
     */
    public Properties getCleanRecordForProperties() {
        return this.storageManager.getCleanRecordForProperties();
    }
}
