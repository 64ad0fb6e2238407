/*
 * Reports how receiving messages for one account is going: the stage reached (start, end, cancel
 * or exception), how many messages are expected, how many have arrived, and the current message.
 * Every field except the constants has a setter, so one instance may be updated as receiving
 * proceeds.
 */
package com.dordenia.app.channel.data.event;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.UserAccount;

/** 
 * ClassName:ReceiveNotify 
 */
public class ReceiveNotify {
	public static int NOTIFY_TYPE_START = 0x00;
	public static int NOTIFY_TYPE_END = 0x01;
	public static int NOTIFY_TYPE_CANCEL = 0x02;
	public static int NOTIFY_TYPE_EXCEPTION = 0x03;
	
	private UserAccount account;
    private int totalNum;
    private int currentNum;
	private ComMessage msg;
	private int notifyType;
	/**
	 * The constructor does not set this; it stays null until setException is called.
	 */
	private Exception exception;
	

	public ReceiveNotify(UserAccount account, int totalNum, int currentNum, ComMessage msg, int notifyType){
		this.account = account;
		this.totalNum = totalNum;
		this.currentNum = currentNum;
		this.msg = msg;
		this.notifyType = notifyType;
	}
	
	public UserAccount getAccount() {
		return account;
	}

	public void setAccount(UserAccount account) {
		this.account = account;
	}

	public int getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}

	public ComMessage getMsg() {
		return msg;
	}

	public void setMsg(ComMessage msg) {
		this.msg = msg;
	}

	/**
	 * Returns the int field boxed as an Integer, unlike the other int getters here.
	 */
	public Integer getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
}
