package com.dordenia.framework.sysupd.execute.util;

/**
 * 系统升级运行
 *
 */
public class UpdExecuteConstants {

	//类型定义-系统版本、模块补丁、自动启动
	/** 系统版本号 */
	public static final String TYPE_VERSION = "version";
	
	/** 应用补丁 */
	public static final String TYPE_PATCH = "version";
	
	/** 自动启动 */
	public static final String TYPE_START = "start";
	
	/**系统数据库*/
	public static final String DATABASE = "user";
	
	/**执行记录文档*/
	public static final String DB_COLLECTION = "fw_upd_execute";
	
	/**执行记录文件*/
	public static final String RECORDFILE = "/DordeniaUpdExecute.xml" ;

}
