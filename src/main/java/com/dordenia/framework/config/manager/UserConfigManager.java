/*
 * Loads the user's settings from a properties file when constructed, making the directory and
 * copying the template file if the user file is absent. When both files exist and the template's
 * config_updcount is higher, keys found only in the template are added, the count is raised, and
 * the file is rewritten. Reads come from the in-memory properties. Each successful update sets one
 * value in memory and writes the whole file back.
 */
package com.dordenia.framework.config.manager;

import com.dordenia.framework.config.constants.UserConfigConstants;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class UserConfigManager {

    private Logger logger = OriLog.getLogger(this.getClass());

    //配置属性对象
    private Properties properties;

    //配置文件
    private File configFile;

    public UserConfigManager() {
        initConfig();
    }

    /**
     * Any exception, including a missing template or an unreadable number, is caught below. If
     * properties was already read, it is kept as is without the merge.
     */
    private void initConfig() {
        try {
            File dirConfig = new File(UserConfigConstants.DIR_CONFIG);
            if(!dirConfig.exists()) {
                dirConfig.mkdirs();
            }

            //用户配置文件
            configFile = new File(UserConfigConstants.FILE_USER_CONFIG);
            //用户配置文件模板
            File tplConfigFile = new File(UserConfigConstants.FILE_USER_TPL_CONFIG);

            if(configFile.exists()) {
                properties = OFileTool.readProperties(configFile);
                Properties tplProperties = OFileTool.readProperties(tplConfigFile);

                //配置文件的更新次数
                String updCountVal = properties.getProperty("config_updcount");
                String tplUpdCountVal = tplProperties.getProperty("config_updcount");

                // A missing or non-numeric count in either file throws NumberFormatException here.
                // The file's properties stay loaded but are not merged.
                int updCount = Integer.parseInt(updCountVal);
                int tplUpdCount = Integer.parseInt(tplUpdCountVal);

                // For example, a user count of 3 and a template count of 5 trigger the merge; a
                // user count of 5 or more writes nothing. Existing keys keep their user values,
                // and only missing keys take template values.
                if(tplUpdCount > updCount) {//如果现有配置低于模版，即有新的配置插入
                    //配置文件内容的key
                    Set<String> keys = properties.stringPropertyNames();
                    //模板文件内容的key
                    Set<String> tplKeys = tplProperties.stringPropertyNames();

                    //要被添加到现有文件中的配置
                    HashMap<String, String> addMap = new HashMap<>();

                    //找出在模板中有，而现有文件中无的配置
                    for(String key : tplKeys) {
                        if(!keys.contains(key)) {
                            addMap.put(key, tplProperties.getProperty(key));
                        }
                    }

                    for(String key : addMap.keySet()) {
                        properties.put(key, addMap.get(key));
                    }

                    //重置更新次数
                    properties.put("config_updcount", tplProperties.getProperty("config_updcount"));

                    OFileTool.writeProperties(properties, configFile);
                }
            }
            else {//不存在则直接复制模板文件
                // With no user file, the template is copied whole and then read back, so the user
                // file starts identical to the template.
                OFileTool.copyFile(tplConfigFile, configFile);
                properties = OFileTool.readProperties(configFile);
            }
        }
        catch(Exception ex) {
            // Failures are only logged. If one happens before properties is assigned, properties
            // starts empty.
            logger.error(OriLog.logStack(ex));
            if(properties == null) {
                properties = new Properties();
            }
        }
    }

    public String getConfigValue(String name) {
        // A null or empty name returns null. An unknown name also returns null, as Properties
        // gives for absent keys.
        if(name == null || name.isEmpty()) {
            logger.error("getconfigvalue name is null");
            return null;
        }

        return properties.getProperty(name);
    }

    public boolean updateConfigValue(String name, String value) {
        if(name == null || name.isEmpty()) {
            logger.error("updateconfigvalue name is null");
            return false;
        }

        // Empty values are refused, so a setting cannot be cleared through this method.
        if(value == null || value.isEmpty()) {
            logger.error("updateconfigvalue value is null");
            return false;
        }

        try {
            // The value is set in memory before the write. If the write fails, memory keeps the
            // new value while the method returns false.
            properties.setProperty(name, value);
            OFileTool.writeProperties(properties, configFile);
            return true;
        }
        catch(Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return false;
    }

}
