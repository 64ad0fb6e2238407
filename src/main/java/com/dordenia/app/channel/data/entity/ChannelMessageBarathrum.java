package com.dordenia.app.channel.data.entity;

/**
 * The id of a message deleted for good (old generation), so that a later poll does not fetch it again.
 */
public class ChannelMessageBarathrum {

	private String id;
	private String messageID;

	public ChannelMessageBarathrum() {
	}

	public ChannelMessageBarathrum(String messageID) {
		this.messageID = messageID;
	}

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

}
