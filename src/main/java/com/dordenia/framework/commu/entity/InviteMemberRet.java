/*
 * Holds the result of inviting a member: who invited, under what title, and a token string. All
 * four fields are plain Strings, with no checks or defaults.
 */
package com.dordenia.framework.commu.entity;

/**
 * <p>
 * Description: [邀请成员的结果]
 * </p>
 */
public class InviteMemberRet {

	private String inviterId;

	private String inviterName;

	private String title;

	/**
	 * Stored and returned exactly as given; this class neither creates nor checks it.
	 */
	private String token;

	public String getInviterId() {
		return inviterId;
	}

	public void setInviterId(String inviterId) {
		this.inviterId = inviterId;
	}

	public String getInviterName() {
		return inviterName;
	}

	public void setInviterName(String inviterName) {
		this.inviterName = inviterName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
