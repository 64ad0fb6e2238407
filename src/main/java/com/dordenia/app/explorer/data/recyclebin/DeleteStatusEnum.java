/*
 * Ties each delete-record status to its stored integer code. getByValue checks the constants in
 * declaration order, so getByValue(2) returns NEED_DELETED_TRUE.
 */
package com.dordenia.app.explorer.data.recyclebin;

/**
 * 删除记录状态（explorer.delete_record.status）：已删除（在回收站中）、已恢复、待彻底删除、已彻底删除
 */
public enum DeleteStatusEnum {
	DELETED(0),
	RESTORED(1),
	NEED_DELETED_TRUE(2),
	DELETED_TRUE(3);

	/**
	 * The codes 0 to 3 follow declaration order.
	 */
	private int code;

	private DeleteStatusEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** 未知数值返回null */
	public static DeleteStatusEnum getByValue(int code) {
		for (DeleteStatusEnum status : values()) {
			if (status.code == code) {
				return status;
			}
		}
		return null;
	}
}
