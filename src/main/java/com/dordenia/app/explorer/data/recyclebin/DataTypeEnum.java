/*
 * Maps each data type to the integer code stored for it, and back again by a linear search over
 * the constants.
 */
package com.dordenia.app.explorer.data.recyclebin;

/**
 * 删除记录的数据类型（explorer.delete_record.datatype）：信息、信息组
 */
public enum DataTypeEnum {
	INFO(1),
	INFOGROUP(2);

	private int code;

	private DataTypeEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** 未知数值返回null */
	public static DataTypeEnum getByValue(int code) {
		for (DataTypeEnum type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
