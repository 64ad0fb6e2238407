package com.dordenia.app.channel.pipe.im.qq.bean;

/**
 * A QQ friend: uin is the session id of the web protocol, account the QQ number, nickname the
 * shown name. UserFriends indexes members by account and by uin.
 */
public class Member {
	String uin;
	private String account;
	private String nickname;

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
