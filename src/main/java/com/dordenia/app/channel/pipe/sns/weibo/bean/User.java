package com.dordenia.app.channel.pipe.sns.weibo.bean;

/**
 * The author of a weibo post: id, name, nick name and the address of the face image.
 */
public class User {
	private String idstr;
	private String name;
	private String nickname;
	private String thumbnail;

	public String getIdstr() {
		return idstr;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
