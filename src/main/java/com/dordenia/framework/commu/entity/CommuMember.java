/*
 * A plain mutable bean for one member of a communication room. It holds the room and subject the
 * member belongs to, the user's identity and display fields, int role and status codes, how the
 * member joined, and the join, quit and update times. No defaults or checks are applied, so unset
 * objects stay null and ints stay 0.
 */
package com.dordenia.framework.commu.entity;

import java.util.Date;

/**
 * <p>
 * Description: [沟通室成员(fw.commu_member)]
 * </p>
 */
public class CommuMember {

	/**
	 * The member's own int key, separate from userId, which identifies the person across rooms.
	 */
	private int memberId;

	/**
	 * Links the member to a room by the same int roomId used by CommuMessage and
	 * CommuDraftMessage.
	 */
	private int roomId;

	private String subjectId;

	private String userId;

	private String userName;

	private String nickName;

	private String fullName;

	private String mobile;

	/**
	 * Raw image bytes.
	 */
	private byte[] avatar;

	private String contactAccount;

	/**
	 * Plain int codes; this class defines no constants for them and applies no checks.
	 */
	private int role;

	private int status;

	/**
	 * Held by reference; it carries the join-type code and a user id, as laid out in CommuJoinWay.
	 */
	private CommuJoinWay joinWay;

	private Date joinTime;

	private Date quitTime;

	private Date updateTime;

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Returns the stored array itself, so any change made to the returned bytes also changes this
	 * member.
	 */
	public byte[] getAvatar() {
		return avatar;
	}

	/**
	 * Keeps the caller's array without copying it, so later writes to that array show through
	 * getAvatar.
	 */
	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	public String getContactAccount() {
		return contactAccount;
	}

	public void setContactAccount(String contactAccount) {
		this.contactAccount = contactAccount;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public CommuJoinWay getJoinWay() {
		return joinWay;
	}

	public void setJoinWay(CommuJoinWay joinWay) {
		this.joinWay = joinWay;
	}

	public Date getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(Date joinTime) {
		this.joinTime = joinTime;
	}

	public Date getQuitTime() {
		return quitTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
