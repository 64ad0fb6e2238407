package com.dordenia.app.channel.data.entity;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * 接收到的信息
 */

public class DordeniaChannelMessage {
	// 数据库ID
	private String id;

	/**
	 * msgid has only a private setter, as do id, sendTime, receiveTime, transtype, local,
	 * deviceType, deviceOs and version, so code outside this class can read these fields but not
	 * set them.
	 */
	private String msgid;

	// 发送者
	private String senderId;;
	
	/**
	 * sender is stored apart from senderId; setting one leaves the other unchanged.
	 */
	private JSONObject sender;

	// 接收者
	private String receiverId;
	
	/**
	 * receiver is stored apart from receiverId; setting one leaves the other unchanged.
	 */
	private JSONObject receiver;

	// 接收管道
	private String userModel;

	private String deviceType;
	
	private String deviceOs;
	
	private String version;

	private String channel;
	// 消息主题
	private String subject;

	// 消息正文
	private JSONObject body;

	// 消息描述
	private String description;

	// 发送消息时间
	private Date sendTime;

	// 接收消息时间
	private Date receiveTime;

	// 消息是否处理
	private int handleState = ChannelConstants.CYDOWCHANNEL_HANDLESTATE_UNHANDLE;

	/**
	 * A new message starts with transtype SEND (0), handleState UNHANDLE (0), local true and level
	 * USER (0).
	 */
	private int transtype = ChannelConstants.CYDOWCHANNEL_TRANSTYPE_SEND;
	
	private boolean local = true;
	
	/**
	 * setLevel accepts any int; the CYDOWCHANNEL_LEVEL_* values are 0 to 2.
	 */
	private int level = ChannelConstants.CYDOWCHANNEL_LEVEL_USER;

	private String srcDeviceCode;
	
	private String destDeviceCode;
	
	private String msgVersion;
	
	/**
	 * Null until setAttachments is called; the list is stored and returned as the same reference,
	 * so callers share it.
	 */
	private List<DordeniaMsgAttachment> attachments;
	
	/**
	 * Stored and returned as the same reference, like body, sender and receiver.
	 */
	private JSONObject extra;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	private void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the senderId
	 */
	public String getSenderId() {
		return senderId;
	}

	/**
	 * @param senderId
	 *            the senderId to set
	 */
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	/**
	 * @return the receiverId
	 */
	public String getReceiverId() {
		return receiverId;
	}

	/**
	 * @param receiverId
	 *            the receiverId to set
	 */
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject
	 *            the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return the body
	 */
	public JSONObject getBody() {
		// Returns the stored JSONObject itself; edits by the caller change this message.
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(JSONObject body) {
		this.body = body;
	}

	/**
	 * @return the sendTime
	 */
	public Date getSendTime() {
		// The Date is returned uncopied, so a caller can change sendTime even though its setter is
		// private.
		return sendTime;
	}

	/**
	 * @param sendTime
	 *            the sendTime to set
	 */
	private void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * @return the receiveTime
	 */
	public Date getReceiveTime() {
		return receiveTime;
	}

	/**
	 * @param receiveTime
	 *            the receiveTime to set
	 */
	private void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	/**
	 * @return the userModel
	 */
	public String getUserModel() {
		return userModel;
	}

	/**
	 * @param userModel
	 *            the userModel to set
	 */
	public void setUserModel(String userModel) {
		this.userModel = userModel;
	}

	/**
	 * @return the handleState
	 */
	public int getHandleState() {
		return handleState;
	}

	/**
	 * @param handleState
	 *            the handleState to set
	 */
	public void setHandleState(int handleState) {
		// No range check; pass one of the CYDOWCHANNEL_HANDLESTATE_* values (0 to 3).
		this.handleState = handleState;
	}

	/**
	 * @return the transtype
	 */
	public int getTranstype() {
		return transtype;
	}

	/**
	 * @param transtype
	 *            the transtype to set
	 */
	private void setTranstype(int transtype) {
		this.transtype = transtype;
	}

	/**
	 * @return the local
	 */
	public boolean isLocal() {
		return local;
	}

	/**
	 * @param local the local to set
	 */
	private void setLocal(boolean local) {
		this.local = local;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * @param deviceType the deviceType to set
	 */
	private void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @return the deviceOs
	 */
	public String getDeviceOs() {
		return deviceOs;
	}

	/**
	 * @param deviceOs the deviceOs to set
	 */
	private void setDeviceOs(String deviceOs) {
		this.deviceOs = deviceOs;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	private void setVersion(String version) {
		this.version = version;
	}

	public JSONObject getSender() {
		return sender;
	}

	public void setSender(JSONObject sender) {
		this.sender = sender;
	}

	public JSONObject getReceiver() {
		return receiver;
	}

	public void setReceiver(JSONObject receiver) {
		this.receiver = receiver;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the msgid
	 */
	public String getMsgid() {
		return msgid;
	}

	/**
	 * @param msgid the msgid to set
	 */
	private void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @return the srcDeviceCode
	 */
	public String getSrcDeviceCode() {
		return srcDeviceCode;
	}

	/**
	 * @param srcDeviceCode the srcDeviceCode to set
	 */
	public void setSrcDeviceCode(String srcDeviceCode) {
		this.srcDeviceCode = srcDeviceCode;
	}

	/**
	 * @return the destDeviceCode
	 */
	public String getDestDeviceCode() {
		return destDeviceCode;
	}

	/**
	 * @param destDeviceCode the destDeviceCode to set
	 */
	public void setDestDeviceCode(String destDeviceCode) {
		this.destDeviceCode = destDeviceCode;
	}

	/**
	 * @return the msgVersion
	 */
	public String getMsgVersion() {
		return msgVersion;
	}

	/**
	 * @param msgVersion the msgVersion to set
	 */
	public void setMsgVersion(String msgVersion) {
		this.msgVersion = msgVersion;
	}

	/**
	 * @return the attachments
	 */
	public List<DordeniaMsgAttachment> getAttachments() {
		return attachments;
	}

	/**
	 * @param attachments the attachments to set
	 */
	public void setAttachments(List<DordeniaMsgAttachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * @return the extra
	 */
	public JSONObject getExtra() {
		return extra;
	}

	/**
	 * @param extra the extra to set
	 */
	public void setExtra(JSONObject extra) {
		this.extra = extra;
	}
	
}
