/*
 * Mutable message-center record: a sender and receiver, a title split into pre, main and post
 * parts, untyped content and business data, module, business and data type codes, related data
 * ids, an unread count and status flags. The broadcast and notify policies are created with each
 * message and are reachable only through getters. clone makes a shallow copy but gives the copy
 * its own policy objects and its own area rectangle, so changing the copy's policies leaves the
 * source unchanged. The other reference fields, such as content, dataIds, bizData and the dates,
 * stay shared between the original and the copy.
 */
package com.dordenia.framework.msgcenter.entity;

import com.dordenia.framework.msgcenter.core.BroadcastPolicy;
import com.dordenia.framework.msgcenter.core.NotifyUserPolicy;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Description: [消息中心的消息(fw.message)]
 * </p>
 */
public class Message implements Cloneable {

	private String id;

	private String source;

	private String destination;

	private String preTitle;

	private String title;

	private String posTitle;

	private Object content;

	private String command;

	private int groupId;

	private String moduleId;

	private int bizType;

	private int dataType;

	private Date createtime;

	private Date notifytime;

	private boolean notified;

	private boolean checked;

	private boolean deletable;

	/** kept in fw.message unless the sender says not (passing notices set false) */
	private boolean storage = true;

	/**
	 * Stored by reference, and clone shares this list with the copy, so adding an id through one
	 * message also changes the other.
	 */
	private List<String> dataIds;

	private int unReadCount;

	/**
	 * Replaced only inside clone, where the copy gets a fresh instance filled from this one.
	 */
	private BroadcastPolicy broadcastPolicy = new BroadcastPolicy();

	private NotifyUserPolicy notifyUserPolicy = new NotifyUserPolicy();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getPreTitle() {
		return preTitle;
	}

	public void setPreTitle(String preTitle) {
		this.preTitle = preTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPosTitle() {
		return posTitle;
	}

	public void setPosTitle(String posTitle) {
		this.posTitle = posTitle;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getNotifytime() {
		return notifytime;
	}

	public void setNotifytime(Date notifytime) {
		this.notifytime = notifytime;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public boolean isStorage() {
		return storage;
	}

	public void setStorage(boolean storage) {
		this.storage = storage;
	}

	public List<String> getDataIds() {
		return dataIds;
	}

	public void setDataIds(List<String> dataIds) {
		this.dataIds = dataIds;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public BroadcastPolicy getBroadcastPolicy() {
		return broadcastPolicy;
	}

	public NotifyUserPolicy getNotifyUserPolicy() {
		return notifyUserPolicy;
	}
	/**
	 * 描 述: [复制消息, 广播与提醒策略也各复制一份]
	 */
	public Message clone() {
		try {
			// super.clone copies every field shallowly, including bizData, which is declared
			// further down.
			Message msg = (Message) super.clone();
			// Without this step the copy would share the source's policy object, because
			// super.clone copies only the reference.
			msg.broadcastPolicy = new BroadcastPolicy();
			msg.broadcastPolicy.setType(broadcastPolicy.getType());
			msg.broadcastPolicy.setDelay(broadcastPolicy.getDelay());
			msg.broadcastPolicy.setCycle(broadcastPolicy.getCycle());
			msg.notifyUserPolicy = new NotifyUserPolicy();
			msg.notifyUserPolicy.setType(notifyUserPolicy.getType());
			// The Rectangle copy constructor gives the copy its own bounds; it requires the source
			// area to be non-null.
			msg.notifyUserPolicy.setArea(new java.awt.Rectangle(notifyUserPolicy.getArea()));
			return msg;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; wrapping the exception means
			// clone declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Untyped business payload; clone copies only the reference to it.
	 */
	private Object bizData;

	public Object getBizData() {
		return bizData;
	}

	public void setBizData(Object bizData) {
		this.bizData = bizData;
	}
}
