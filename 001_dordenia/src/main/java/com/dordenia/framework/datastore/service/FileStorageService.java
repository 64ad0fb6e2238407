/*
 * Forwards file operations on a table field, chosen by table name, field name and condition, to
 * one FileStorageManager created with the service, and returns the manager's JSON result
 * unchanged.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.file.FileStorageManager;
import com.dordenia.platform.json.JSONObject;

public class FileStorageService {

    /**
     * Each call builds and returns a new service with its own manager; the lock covers only that
     * construction, so no instance is shared between calls.
     */
    public static synchronized FileStorageService getInstance() {
        return new FileStorageService();
    }

    private FileStorageManager manager;

    public FileStorageService() {
        this.manager = new FileStorageManager();
    }

    public JSONObject uploadFile(String tableName, String fieldName, String condition, String filePath) {
        return this.manager.uploadFile(tableName, fieldName, condition, filePath);
    }

    public JSONObject downloadFile(String tableName, String fieldName, String condition, String filePath) {
        return this.manager.downloadFile(tableName, fieldName, condition, filePath);
    }

    public JSONObject clearFile(String tableName, String fieldName, String condition) {
        return this.manager.clearFile(tableName, fieldName, condition);
    }

    public JSONObject getFileSize(String tableName, String fieldName, String condition) {
        return this.manager.getFileSize(tableName, fieldName, condition);
    }
}
