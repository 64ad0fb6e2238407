/*
 * Reports the outcome or progress of sending one message from an account. It holds a status code
 * (failed, success, transporting or canceled), the message, an optional exception and two size
 * counters for progress.
 */
package com.dordenia.app.channel.data.event;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.UserAccount;

public class SendNotify {
	public static int FAILED = 0x00;
	public static int SUCCESS = 0x01;
	public static int TRANSPORTING = 0x02;
	public static int CANCELED = 0x03;
	
	private int notifyType;
	private UserAccount account;
	private ComMessage msg;
	private Exception exception;
	/**
	 * msgSize and sentSize are only set together through setSendProgress, and both stay 0 until
	 * then.
	 */
	private long msgSize;
	private long sentSize;

	/**
	 * The status argument is stored as notifyType; the exception and the progress counters keep
	 * their defaults of null and 0.
	 */
	public SendNotify(int sendNotifyStatus, UserAccount account, ComMessage msg) {
        this.notifyType = sendNotifyStatus;
        this.account = account;
        this.msg = msg;
	}

    public UserAccount getAccount() {
        return account;
    }

    public void setAccount(UserAccount account) {
        this.account = account;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public ComMessage getMsg() {
        return msg;
    }

    public void setMsg(ComMessage msg) {
        this.msg = msg;
    }

    public int getNotifyType() {
        return this.notifyType;
    }

    public void setNotifyType(int sendNotifyStatus) {
        this.notifyType = sendNotifyStatus;
    }
    
    public void setSendProgress(long msgSize, long sentSize){
    	this.msgSize = msgSize;
    	this.sentSize = sentSize;
    }

    public long getMsgSize() {
		return msgSize;
	}

	public long getSentSize() {
		return sentSize;
	}
}
