/*
 * Upgrades to version 2.2.15 from the constructor in three steps. It runs the bundled SQL script
 * unless fw.dstore_clrecord already exists, then deletes unwanted files from a backup directory
 * beside the JVM temp directory. Last, it asks the explorer service over the service bus to handle
 * wrong data. The first two steps are not wrapped, so an exception in either leaves the
 * constructor, while the explorer call logs its own failure with a stack trace.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 升级涉及到的sql及文件处理通过这个类实现
 * 2.2.15
 */
public class Dordenia2215 {

    private static final Logger logger = OriLog.getLogger(Dordenia2215.class);
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia2215.sql";


    public Dordenia2215(){

        // 执行创建表语句
        executeSql();

        // 删除错误的备份文件
        deleteBackupFileWrong();

        // explorer数据升级
        oriExplorerUpdate("2.2.15");

     }

    /**
     * 执行补丁的sql
     */
    private void executeSql(){
        // 先查询表是否存在，如果该表已经存在，则不再执行sql语句
        boolean exist = sqlService.checkTableExists("fw.dstore_clrecord");
        if(exist){
            logger.info("table exists, need not to execute sql");
            return;
        }
        UpdExecuteUtil.executeSql(sqlPath);
    }

    /**
     * 将备份目录下没有后缀名或后缀为图片、音视频、压缩包等类型的文件删除
     */
    private void deleteBackupFileWrong(){
        String FILE_SEPARATOR = System.getProperty("file.separator");
        File file = new File(System.getProperty("java.io.tmpdir"));
        StringBuilder backupDir = new StringBuilder();
        // With java.io.tmpdir "/var/tmp" the directory becomes "/var/Dordenia/apps/isdata/backup/".
        // If tmpdir has no parent, getParentFile returns null and this throws out of the
        // constructor.
        backupDir.append(file.getParentFile().getPath());
        backupDir.append(FILE_SEPARATOR);
        backupDir.append("Dordenia");
        backupDir.append(FILE_SEPARATOR);
        backupDir.append("apps");
        backupDir.append(FILE_SEPARATOR);
        backupDir.append("isdata");
        backupDir.append(FILE_SEPARATOR);
        backupDir.append("backup");
        backupDir.append(FILE_SEPARATOR);
        File dirdata = new File(backupDir.toString());
        // A missing backup directory is created and left empty, so nothing is scanned on that run.
        if (!dirdata.exists()) {
            dirdata.mkdirs();
        }else {
            // Slash-separated list of lower-case extensions whose files are deleted.
            String wrongFiletypes = "pdf/jpg/jpeg/png/gif/bmp/mp3/wma/wav/asf/wmv/mpg/mpeg/mov/mp4/3gp/avi/zip/rar";
            List<File> fileDels = new ArrayList<File>();
            File[] listFiles = dirdata.listFiles();
            String extensionName = "";
            // Only direct children are examined; the loop does not descend into subdirectories.
            for (int i =0; i < listFiles.length; i++){
                extensionName = OFileTool.getExtensionName(listFiles[i].getName());
                // Entries whose extension comes back null or empty are marked for deletion.
                if(extensionName == null || extensionName.isEmpty()){
                    fileDels.add(listFiles[i]);
                } else if (("/" + wrongFiletypes + "/").contains("/" + extensionName.toLowerCase() + "/")) {
                    fileDels.add(listFiles[i]);
                }
            }
            // Deletion happens only after the whole listing has been classified.
            if(!fileDels.isEmpty()){
                for(int i =0; i < fileDels.size(); i++){
                    fileDels.get(i).delete();
                }
            }
        }
    }

    /**
     * dordenia explorer 相关的数据升级
     * @param code 补丁代码
     */
    private void oriExplorerUpdate(String code){
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);

            Service.execute("OriExplorerService.handleWrongData", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

}
