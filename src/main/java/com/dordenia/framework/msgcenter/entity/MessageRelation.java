/*
 * Mutable record that links a message id to one business data item, together with its module,
 * business type and group codes and a deletable flag; it holds no logic and checks nothing.
 */
package com.dordenia.framework.msgcenter.entity;

/**
 * <p>
 * Description: [消息与业务数据的关联(fw.message_relation)]
 * </p>
 */
public class MessageRelation {

	private String id;

	/**
	 * Holds the id of the linked message, not a reference to the message object.
	 */
	private String msgId;

	private String moduleId;

	private String dataId;

	private int bizType;

	private int groupId;

	/**
	 * Starts false until set.
	 */
	private boolean deletable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}
}
