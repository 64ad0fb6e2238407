/*
 * Names the parameter configuration table and the path of the optional read-only properties file.
 */
package com.dordenia.framework.config.constants;

public class ParamConfigConstants {
	// 参数配置表
	public static final String TABLE = "fw.config";

	// 默认的配置文件名称，不要求存在，存在的话会优先获取,只读的
	public static final String CONFIG_FILE = "config/cydow.properties";
}
