package com.dordenia.app.contacts.view.sharecomp.controller;

import javax.swing.event.ChangeEvent;

/**
 * Event used by share model to change model's type
 * 
 */
public class ShareModelChangeEvent extends ChangeEvent {

	/**
	 * 开始发送名片
	 */
	public final static int START = -1;
	/**
	 * 阻塞过程当中
	 */
	public final static int BLOCK = 0;

	/**
	 * 名片发送完毕
	 */
	public final static int COMPLETED = 1;

	/**
	 * 取消名片发送
	 */
	public final static int CANCEL = 10;

	/**
	 * 名片发送失败
	 */
	public final static int COMPLETED_FAILED = 11;

	/**
	 * Any int is accepted. The defined values are START, BLOCK, COMPLETED, CANCEL and
	 * COMPLETED_FAILED.
	 */
	private int changeType;

	/**
	 * @param changeType
	 * @param source
	 */
	public ShareModelChangeEvent(int changeType ,Object source) {
		// The controller passes itself as the source.
		super(source);
		this.changeType = changeType;
	}

	/**
	 * @return the changeType
	 */
	public int getChangeType() {
		return changeType;
	}

	/**
	 * @param changeType
	 *            the changeType to set
	 */
	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

}
