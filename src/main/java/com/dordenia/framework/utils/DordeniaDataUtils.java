package com.dordenia.framework.utils;

import java.io.File;

/**
 * AppData的路径存储类
 *
 */
public class DordeniaDataUtils {
public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    
    public static final String DIR_DORDENIA;
    
    public static final String DIR_DORDENIA_APPS;
    public static final String DIR_DORDENIA_DATABASES;
    public static final String DIR_DORDENIA_FRAMEWORK;
    public static final String DIR_DORDENIA_TEMP;
    
    public static final String DIR_DORDENIA_BACKUP_ISDATA;
    public static final String DIR_DORDENIA_TEMP_ISDATA;
    public final static String KEY = "KEY_PLACEHOLDER";
    
    public static final String DIR_DORDENIA_TEMP_ISDATA_UNSAVED;
    static{
    	File file = new File(System.getProperty("user.home"));
    	// Every path ends with the separator so names append directly; with home /home/u this
    	// gives /home/u/Dordenia/ and /home/u/Dordenia/temp/.
    	DIR_DORDENIA = file.getPath() +FILE_SEPARATOR +"Dordenia"+ FILE_SEPARATOR;
    	DIR_DORDENIA_TEMP = DIR_DORDENIA+"temp"+ FILE_SEPARATOR;
    	DIR_DORDENIA_APPS = DIR_DORDENIA+"apps"+ FILE_SEPARATOR;
    	DIR_DORDENIA_DATABASES=DIR_DORDENIA+"databases"+ FILE_SEPARATOR;
        DIR_DORDENIA_FRAMEWORK=DIR_DORDENIA+"framework"+ FILE_SEPARATOR;
        DIR_DORDENIA_BACKUP_ISDATA = DIR_DORDENIA_APPS +"isdata"+ FILE_SEPARATOR +"backup"+FILE_SEPARATOR;
        DIR_DORDENIA_TEMP_ISDATA = DIR_DORDENIA_TEMP+"isdata"+ FILE_SEPARATOR;
        // Despite its name, this resolves under apps/isdata, beside the backup directory, not
        // under temp.
        DIR_DORDENIA_TEMP_ISDATA_UNSAVED=DIR_DORDENIA_APPS+"isdata"+FILE_SEPARATOR+"unsaved"+FILE_SEPARATOR;
        // mkdirs also creates missing parents, so these calls create Dordenia and temp as well; they
        // run once, when the class loads.
        mkdirs(DIR_DORDENIA_APPS);
        mkdirs(DIR_DORDENIA_BACKUP_ISDATA);
        mkdirs(DIR_DORDENIA_TEMP_ISDATA);
        mkdirs(DIR_DORDENIA_DATABASES);
        mkdirs(DIR_DORDENIA_FRAMEWORK);
        mkdirs(DIR_DORDENIA_TEMP_ISDATA_UNSAVED);
    }
    
    /**
     * 如果指定filepath不存在，则作为目录创建
     * @param filepath
     */
    public static void mkdirs(String filepath) {
        File file = new File(filepath);
        // An existing path is left untouched, even when it is a file.
        if (file.exists()) {
            return;
        }
        file.mkdirs();
    }
}
