/*
 * Pairs a user account with a message count for list display. For example, an account named
 * "inbox" with msgSum 3 yields "inbox(3)", and msgSum is 0 until it is set. Every account gets the
 * same fixed head image.
 */
package com.dordenia.app.channel.model;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;

public class AccountItem {
	private UserAccount account;
	private int msgSum;

	public AccountItem(UserAccount account) {
		this.account = account;
	}

	public UserAccount getAccount() {
		return account;
	}

	public void setAccount(UserAccount account) {
		this.account = account;
	}

	public int getMsgSum() {
		return msgSum;
	}

	public void setMsgSum(int msgSum) {
		this.msgSum = msgSum;
	}

	public Image getAccountHeadIcon(){
		return UIAdapterUtil.getInstance().getLocalImage("channel/list/contacthead.png");
	}

	public String getNameWithSum(){
		return this.account.getAccount()+"("+msgSum+")";
	}
}
