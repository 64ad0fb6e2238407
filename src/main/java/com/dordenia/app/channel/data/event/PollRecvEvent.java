package com.dordenia.app.channel.data.event;

/**
 * Progress of a poll: currentNum of totalNum messages received for the account accountName.
 */
public class PollRecvEvent {

	private Integer totalNum;
	private Integer currentNum;
	private String accountName;

	public PollRecvEvent(Integer totalNum, Integer currentNum, String accountName) {
		this.totalNum = totalNum;
		this.currentNum = currentNum;
		this.accountName = accountName;
	}

	public Integer getTotalNum() {
		return totalNum;
	}

	public Integer getCurrentNum() {
		return currentNum;
	}

	public String getAccountName() {
		return accountName;
	}
}
