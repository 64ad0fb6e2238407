/*
 * Pairs each contact kind with the integer code stored for it; lookup by code scans the constants
 * in declaration order.
 */
package com.dordenia.app.explorer.widget.basic.model;

/**
 * 人员项的类型（PersonItem.contactType）：0 单个联系人，1 群组
 */
public enum OContactType {
	SINGLE(0),
	GROUP(1);

	private int code;

	private OContactType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** 未知编码按单个联系人处理 */
	public static OContactType getOContactTypeByCode(int code) {
		for (OContactType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return SINGLE;
	}
}
