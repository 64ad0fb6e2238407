/*
 * Holds a single int result code for accepting an invitation; the code is 0 until it is set.
 */
package com.dordenia.framework.commu.entity;

/**
 * <p>
 * Description: [接受邀请的结果]
 * </p>
 */
public class AcceptInviteRet {

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
