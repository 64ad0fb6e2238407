package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.file.FileStorageManager;
import com.dordenia.platform.json.JSONObject;

/**
 * FileStorageService类
 */
public class FileStorageService {

    public static synchronized FileStorageService getInstance() {
        return new FileStorageService();
    }

    /** 文件存储实例 */
    private FileStorageManager manager;

    /**
     * 构造方法
     */
    public FileStorageService() {
        //文件存储实例
        this.manager = new FileStorageManager();
    }

    /**
     * 上传文件
     * @param tableName
     * @param fieldName
     * @param condition
     * @param filePath
     * @return
     */
    public JSONObject uploadFile(String tableName, String fieldName, String condition, String filePath) {
        return this.manager.uploadFile(tableName, fieldName, condition, filePath);
    }

    /**
     * 下载文件
     * @param tableName
     * @param fieldName
     * @param condition
     * @param filePath
     * @return
     */
    public JSONObject downloadFile(String tableName, String fieldName, String condition, String filePath) {
        return this.manager.downloadFile(tableName, fieldName, condition, filePath);
    }

    /**
     * uploadFileToLargeObject
     * @param filePath
     * @return
     */
    public JSONObject uploadFileToLargeObject(String filePath) {
        return this.manager.uploadFileToLargeObject(filePath);
    }

    /**
     * downloadFileFromLargeObject
     * @param oid
     * @param filePath
     * @return
     */
    public JSONObject downloadFileFromLargeObject(long oid, String filePath) {
        return this.manager.downloadFileFromLargeObject(oid, filePath);
    }

    /**
     * 删除文件
     * @param oid
     * @return
     */
    public JSONObject deleteFileFromLargeObject(long oid) {
        return this.manager.deleteFileFromLargeObject(oid);
    }

    /**
     * 清空文件
     * @param tableName
     * @param fieldName
     * @param condition
     * @return
     */
    public JSONObject clearFile(String tableName, String fieldName, String condition) {
        return this.manager.clearFile(tableName, fieldName, condition);
    }

    /**
     * 文件尺寸
     * @param tableName
     * @param fieldName
     * @param condition
     * @return
     */
    public JSONObject getFileSize(String tableName, String fieldName, String condition) {
        return this.manager.getFileSize(tableName, fieldName, condition);
    }

}
