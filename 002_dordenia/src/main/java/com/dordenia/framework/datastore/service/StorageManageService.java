/*
 * Lazily creates one shared instance under the class lock and forwards each call to the single
 * StorageManager it owns. Every caller that goes through getInstance therefore reaches the same
 * manager and its clean-up thread. The constructor is public, so building the service directly
 * creates a separate manager.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.manage.StorageManager;

public class StorageManageService {
    private static StorageManageService inst = null;

    public synchronized static StorageManageService getInstance() {
        if (inst == null) {
            inst = new StorageManageService();
        }
        return inst;
    }

    private StorageManager storageManager = null;

    public StorageManageService() {
        storageManager = new StorageManager();
    }

    public long getGarbageSize() {
        return storageManager.getGarbageSize();
    }

    /**
     * when storage is not enough ,this is very useful for caller
     * to decide whether to clean up garbage space
     */
    public boolean isSpaceEnoughForCleanUp() {
        return storageManager.isSpaceEnoughForCleanUp();
    }

    public long getNeedExSpaceForCleanUp() {
        return storageManager.getNeedExSpaceForCleanUp();
    }

    public void startCheckNeedCleanUp() {
        storageManager.startCheckNeedCleanUp();
    }
}
