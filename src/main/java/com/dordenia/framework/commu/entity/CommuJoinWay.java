/*
 * Pairs an int join-type code with a user id; CommuMember keeps one of these to record how that
 * member entered a room.
 */
package com.dordenia.framework.commu.entity;

/**
 * <p>
 * Description: [加入沟通室的方式]
 * </p>
 */
public class CommuJoinWay {

	private int type;

	private String userId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
