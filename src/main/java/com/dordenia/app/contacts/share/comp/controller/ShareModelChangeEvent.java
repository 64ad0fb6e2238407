/*
 * Carries an int change type on a Swing ChangeEvent. ShareController fires START when a share
 * begins and COMPLETED once a result has been stored in the model.
 */
package com.dordenia.app.contacts.share.comp.controller;

import javax.swing.event.ChangeEvent;

public class ShareModelChangeEvent extends ChangeEvent {
	//生成开始
	public static final int START	= -1;
	//生成完成
	public static final int COMPLETED = 1;
	//阻塞
	public static final int BLOCK = 0;
	//取消
	public static final int CANCEL = 10;
	//生成失败
	public static final int COMPLETED_FAILED = 11;

	private int changeType;

	public ShareModelChangeEvent(int changeType,Object source) {
		super(source);
		this.changeType = changeType;
	}

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

}
