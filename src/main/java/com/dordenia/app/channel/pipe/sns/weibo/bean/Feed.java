package com.dordenia.app.channel.pipe.sns.weibo.bean;

import com.dordenia.app.channel.data.entity.Attachment;

import java.util.Date;
import java.util.List;

/**
 * One weibo post read from a feed page by WeiboFeedExtractor: its id (mid), text, date, images and
 * author.
 */
public class Feed {
	private String mid;
	private String text;
	private Date dt;
	private List<Attachment> attachments;
	private User user;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
