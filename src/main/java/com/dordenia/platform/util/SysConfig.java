package com.dordenia.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The system parameters of the data layer (Host, User, Passwd, Poolsize, DordeniaTmpDir, ...): a JVM system
 * property of the name first, else the file config/sysconfig.properties under the working folder.
 */
public class SysConfig {
    private static Logger log = Logger.getLogger(SysConfig.class);
    private static Properties params;

    private static synchronized Properties load() {
        if (params == null) {
            params = new Properties();
            File file = new File(System.getProperty("user.dir"), "config" + File.separator + "sysconfig.properties");
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    params.load(in);
                } catch (IOException e) {
                    log.error("read " + file + ": " + e.getMessage());
                }
            }
        }
        return params;
    }

    /** The value of the parameter, or null when it is set nowhere. */
    public static String getParamter(String name) {
        String value = System.getProperty(name);
        return value != null ? value : load().getProperty(name);
    }
}
