/*
 * Mutable message record holding a sender and receiver, a title, untyped content, a command, type
 * and group codes, two timestamps and notified, checked and storage flags. Its broadcast and
 * notify policies are created together with the message and are reachable only through getters, so
 * callers change them in place and cannot replace them. All other fields are plain values with
 * getters and setters and no checks.
 */
package com.dordenia.framework.msgcenter.core;

import java.util.Date;

/**
 * <p>
 * Description: [消息(旧版消息中心)]
 * </p>
 */
public class Message {

	private String id;

	private String source;

	private String destination;

	private String title;

	/**
	 * Typed as Object, so a reader must cast it to whatever type the sender stored.
	 */
	private Object content;

	private String command;

	private int type;

	private int groupId;

	/**
	 * Both dates are stored by reference and stay null until set.
	 */
	private Date createtime;

	private Date notifytime;

	private boolean notified;

	private boolean checked;

	/**
	 * Starts false here, whereas the entity Message's storage flag starts true.
	 */
	private boolean storage;

	/**
	 * Each call to getBroadcastPolicy returns this same instance, so changes made through it show
	 * up in the message.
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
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

	public boolean isStorage() {
		return storage;
	}

	public void setStorage(boolean storage) {
		this.storage = storage;
	}

	public BroadcastPolicy getBroadcastPolicy() {
		return broadcastPolicy;
	}

	public NotifyUserPolicy getNotifyUserPolicy() {
		return notifyUserPolicy;
	}
}
