/*
 * Holds a message's fields and adds helpers over them: flags are read and written through getFlag
 * and setFlag on a name-to-integer map, copy addresses sit in the extensions map under "CC", and
 * static extractors split "name<address>" strings. The body is rendered as trimmed plain text by
 * getShortMsg or as a full HTML page by getCompleteMsg. simplyClone copies the containers but
 * drops attachments, and clone builds on it.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A message of the old (desktop and pipes) generation, stored in channel.message_old through JDataConverter/LDataConverter.
 * Flags are kept by name (REPLYED, DONE, FLAGGED, SIGNED, TRASHED, DRAFT, SAVED, REPOST, SEEN) as INT_TRUE or INT_FLALSE.
 */
public class ChannelMessage implements ChannelConstants, Cloneable {

	/**
	 * The keys initFlag guarantees; the accessors below use SEEN, DRAFT, TRASHED and SAVED from
	 * it, and a name added here is filled by initFlag with no other change.
	 */
	private static final String[] FLAG_NAMES = {"REPLYED", "DONE", "FLAGGED", "SIGNED", "TRASHED", "DRAFT", "SAVED", "REPOST", "SEEN"};

	private String id;
	private String messageID;
	private String accountId;
	private String channelName;
	private Date sentDate;
	private Date receivedDate;
	private Integer size;
	private String type;
	private String fromAddr;
	private List<String> toAddr;
	private HashMap<String, Object> extensions;
	/**
	 * Null until initFlag or a setter creates it; a missing key reads as false through getFlag.
	 */
	private HashMap<String, Integer> flags;
	private String subject;
	private String contentType;
	private String body;
	private String clazz;
	private String infoId;
	private Boolean hascounted;
	private List<Attachment> attachments;
	private Boolean hasattach;
	private boolean processed;
	private Object parameter;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public void setFromAddr(String fromAddr) {
		this.fromAddr = fromAddr;
	}

	public List<String> getToAddr() {
		return toAddr;
	}

	public void setToAddr(List<String> toAddr) {
		this.toAddr = toAddr;
	}

	public HashMap<String, Object> getExtensions() {
		return extensions;
	}

	public void setExtensions(HashMap<String, Object> extensions) {
		this.extensions = extensions;
	}

	public HashMap<String, Integer> getFlags() {
		return flags;
	}

	public void setFlags(HashMap<String, Integer> flags) {
		this.flags = flags;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public Boolean getHascounted() {
		return hascounted;
	}

	public void setHascounted(Boolean hascounted) {
		this.hascounted = hascounted;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Sets every flag the message lacks to INT_FLALSE.
	 */
	public static void initFlag(ChannelMessage msg) {
		if (msg.getFlags() == null) {
			msg.setFlags(new HashMap<String, Integer>());
		}
		for (String name : FLAG_NAMES) {
			// Existing values are kept, so a message whose SEEN is already INT_TRUE keeps it and
			// only those of the other eight names that are missing are added.
			if (!msg.getFlags().containsKey(name)) {
				msg.getFlags().put(name, INT_FLALSE);
			}
		}
	}

	/**
	 * The address of "name<address>"; text without angle brackets is the address itself.
	 */
	public static String extractAddress(String addr) {
		if (addr == null) {
			return null;
		}
		// lastIndexOf picks the last bracket pair, so for "A <a@x> <b@y>" the result is b@y.
		int start = addr.lastIndexOf('<');
		int end = addr.lastIndexOf('>');
		// end > start rejects a missing '>' or one before the '<'; for "bob>x<y" the whole trimmed
		// text is returned.
		if (start >= 0 && end > start) {
			return addr.substring(start + 1, end).trim();
		}
		return addr.trim();
	}

	/**
	 * The name of "name<address>" without quotes; without a name part, the address.
	 */
	public static String extractPrefix(String addr) {
		if (addr == null) {
			return null;
		}
		int start = addr.lastIndexOf('<');
		// start > 0 rather than >= 0: text starting with '<' has no name, so "<a@x>" falls through
		// to extractAddress and gives a@x.
		if (start > 0) {
			// For "\"Ann Lee\" <ann@x>" this yields Ann Lee; a name made only of quotes or spaces
			// becomes empty and falls back to the address.
			String name = addr.substring(0, start).trim().replace("\"", "");
			if (!name.isEmpty()) {
				return name;
			}
		}
		return extractAddress(addr);
	}

	private boolean getFlag(String name) {
		// INT_TRUE.equals makes a missing key or a null map read as false instead of unboxing a
		// null.
		return flags != null && INT_TRUE.equals(flags.get(name));
	}

	private void setFlag(String name, boolean value) {
		if (flags == null) {
			flags = new HashMap<String, Integer>();
		}
		flags.put(name, value ? INT_TRUE : INT_FLALSE);
	}

	public boolean hasRead() {
		return getFlag("SEEN");
	}

	public void setRead(boolean read) {
		setFlag("SEEN", read);
	}

	public boolean hasDrafted() {
		return getFlag("DRAFT");
	}

	public void setDrafted(boolean drafted) {
		setFlag("DRAFT", drafted);
	}

	public boolean hasTrashed() {
		return getFlag("TRASHED");
	}

	public void setTrashed(boolean trashed) {
		setFlag("TRASHED", trashed);
	}

	public boolean hasSaved() {
		return getFlag("SAVED");
	}

	public void setSaved(boolean saved) {
		setFlag("SAVED", saved);
	}

	public Boolean hasAttachments() {
		return hasattach;
	}

	public void setHasattach(Boolean hasattach) {
		this.hasattach = hasattach;
	}

	/**
	 * The copy addresses, kept in the extensions under "CC".
	 */
	@SuppressWarnings("unchecked")
	public List<String> getCC() {
		// The cast to List is checked at run time, so a non-list value stored under "CC" through
		// setExtensions throws ClassCastException here.
		return extensions == null ? null : (List<String>) extensions.get("CC");
	}

	public void setCC(List<String> cc) {
		if (extensions == null) {
			extensions = new HashMap<String, Object>();
		}
		extensions.put("CC", cc);
	}

	public boolean isMail() {
		return channelName != null && channelName.startsWith(CHANEL_EMAIL);
	}

	public boolean isWeibo() {
		return channelName != null && channelName.startsWith(CHANEL_SNS);
	}

	public boolean isReceived() {
		return TYPE_RECEIVED.equals(type);
	}

	public boolean isSent() {
		return TYPE_SEND.equals(type);
	}

	/**
	 * The body as stored.
	 */
	public String getOriginalBody() {
		return body;
	}

	/**
	 * The body as plain text: tags dropped, entities of spaces and brackets decoded.
	 */
	public String getShortMsg() {
		if (body == null) {
			return "";
		}
		String text = body;
		// Unwraps a CDATA section only when it encloses the whole body; 9 and 3 are the lengths of
		// the opening and closing markers.
		if (text.startsWith("<![CDATA[") && text.endsWith("]]>")) {
			text = text.substring(9, text.length() - 3);
		}
		// Line breaks become newlines before all other tags are removed, so "a<br/>b<b>c</b>"
		// turns into "a\nbc".
		text = text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
		// &amp; is decoded last so that "&amp;lt;" ends as the literal "&lt;" and not "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
	}

	/**
	 * The whole message as one HTML page: the subject as title and the body.
	 */
	public String getCompleteMsg() {
		String content = body == null ? "" : body;
		// Content starting with a tag is taken as HTML and inserted as is; other text is escaped
		// and its newlines become <br/>, so "a<b\nc" becomes "a&lt;b<br/>c".
		if (!content.trim().startsWith("<")) {
			content = StringEscapeUtils.escapeHtml(content).replace("\n", "<br/>");
		}
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><title>"
				+ StringEscapeUtils.escapeHtml(subject == null ? "" : subject) + "</title></head><body>" + content + "</body></html>";
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/**
	 * A value carried with the message to the service; null clears it.
	 */
	public void putParameter(Object parameter) {
		this.parameter = parameter;
	}

	/**
	 * A copy with the same identity (id, message id) and its own flag, extension and address
	 * containers; the attachments are left out.
	 */
	@SuppressWarnings("unchecked")
	public ChannelMessage simplyClone() {
		try {
			// super.clone copies every field shallowly, so the containers are replaced below;
			// strings, dates and the parameter object stay shared with the original.
			ChannelMessage msg = (ChannelMessage) super.clone();
			msg.flags = flags == null ? null : new HashMap<String, Integer>(flags);
			msg.extensions = extensions == null ? null : new HashMap<String, Object>(extensions);
			// The CC list sits inside extensions, so copying the map alone would still share it;
			// only a value that is a List is copied.
			if (msg.extensions != null && msg.extensions.get("CC") instanceof List) {
				msg.extensions.put("CC", new ArrayList<String>((List<String>) msg.extensions.get("CC")));
			}
			msg.toAddr = toAddr == null ? null : new ArrayList<String>(toAddr);
			// Set to null rather than shared, so a caller that needs attachments must use clone or
			// set them again.
			msg.attachments = null;
			return msg;
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * A copy like simplyClone that also keeps the attachment list.
	 */
	@Override
	public ChannelMessage clone() {
		ChannelMessage msg = simplyClone();
		// A new list of the same Attachment objects: adding or removing in the copy leaves the
		// original list alone, but edits to an attachment show in both.
		msg.attachments = attachments == null ? null : new ArrayList<Attachment>(attachments);
		return msg;
	}
}
