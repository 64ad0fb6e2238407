/*
 * Pairs an account id with a count of newly arrived messages; both values are set only in the
 * constructor and read through getters.
 */
package com.dordenia.app.channel.event;

/**
 * msgAddNum new messages arrived for the account accountID.
 */
public class AccountMsgStatisEvent {

	/**
	 * Boxed Integer, so it can hold null, and getMsgAddNum returns it as is.
	 */
	private Integer msgAddNum;
	private String accountID;

	public AccountMsgStatisEvent(Integer msgAddNum, String accountID) {
		this.msgAddNum = msgAddNum;
		this.accountID = accountID;
	}

	public Integer getMsgAddNum() {
		return msgAddNum;
	}

	public String getAccountID() {
		return accountID;
	}
}
