package com.dordenia.framework.datastore.sql;

/**
 * <p>
 * Description: [单机3库的数据库类型: 系统配置库、模板库、用户数据库]
 * </p>
 */
public enum DataBaseType {

	/** 系统配置库 */
	SYS(0),

	/** 模板库 */
	TEMPLATE(1),

	/** 用户数据库 */
	USER(2);

	private final int code;

	private DataBaseType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
