package com.dordenia.framework.config.constants;

public class ParamConfigConstants {

    public static final String TABLE = "fw.config";
    /**
     * The path is relative to the working directory.
     */
    public static final String DORDENIA_CONFIG_FILE = "config/cydow.properties";
}
