/*
 * Keeps the mail fields of a message's channel property, each read and replaced directly by its
 * accessor; clone is the only logic, extending the parent's copy so the address lists are not
 * shared.
 */
package com.dordenia.app.channel.data.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail part of a message's channel property (MsgChnlProperty.getChannelMeta()), stored in channel.emailmeta.
 * Addresses are kept as "name<address>" strings.
 */
public class EMailMeta extends MessageChannelMeta {

	private String msgChnlProId;
	private String mailId;
	private List<String> froms;
	private List<String> tos;
	private List<String> ccs;
	private List<String> bccs;
	private List<String> replyTos;
	private Integer size;

	public String getMsgChnlProId() {
		return msgChnlProId;
	}

	public void setMsgChnlProId(String msgChnlProId) {
		this.msgChnlProId = msgChnlProId;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public List<String> getFroms() {
		return froms;
	}

	public void setFroms(List<String> froms) {
		this.froms = froms;
	}

	public List<String> getTos() {
		return tos;
	}

	public void setTos(List<String> tos) {
		this.tos = tos;
	}

	public List<String> getCcs() {
		return ccs;
	}

	public void setCcs(List<String> ccs) {
		this.ccs = ccs;
	}

	public List<String> getBccs() {
		return bccs;
	}

	public void setBccs(List<String> bccs) {
		this.bccs = bccs;
	}

	public List<String> getReplyTos() {
		return replyTos;
	}

	public void setReplyTos(List<String> replyTos) {
		this.replyTos = replyTos;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	/**
	 * A copy with its own address lists.
	 */
	@Override
	protected EMailMeta clone() throws CloneNotSupportedException {
		// The lists are replaced after super.clone so that adding an address to the copy's tos
		// leaves the original's tos unchanged.
		EMailMeta mail = (EMailMeta) super.clone();
		mail.froms = copy(froms);
		mail.tos = copy(tos);
		mail.ccs = copy(ccs);
		mail.bccs = copy(bccs);
		mail.replyTos = copy(replyTos);
		return mail;
	}

	/**
	 * A null list stays null instead of becoming empty; the new list holds the same strings, which
	 * cannot change.
	 */
	private static List<String> copy(List<String> list) {
		return list == null ? null : new ArrayList<String>(list);
	}
}
