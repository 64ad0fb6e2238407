/*
 * Plain holder for one notice shown in a panel; setters store values as given, with no checks and
 * no change events.
 */
package com.dordenia.framework.widget.desktop.model;

import com.dordenia.framework.msgcenter.entity.Message;

/**
 * 通知面板的视图模型：一条消息及其显示用的图标、标题、内容与日期
 */
public class NoticePanelViewModel {

	/**
	 * isEmpty looks only at this field, so a model with title, content or date set but no message
	 * still counts as empty.
	 */
	private Message message;
	private String appIconPath;
	private String title;
	private String content;
	private String date;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public String getAppIconPath() {
		return appIconPath;
	}

	public void setAppIconPath(String appIconPath) {
		this.appIconPath = appIconPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 没有消息时为空
	 */
	public boolean isEmpty() {
		return message == null;
	}
}
