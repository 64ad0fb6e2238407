/*
 * Holds one user account on a channel as mutable fields with unchecked getters and setters, plus a
 * clone that gives the copy its own config map.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.sysplat.common.data.ChannelType;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's own account on a channel (a mail box), stored in channel.useraccount. config holds the server
 * settings (Receive_Server, Sent_Port, ...) and the account's options (Receive-Auto, ...).
 */
public class UserAccount implements Cloneable {

	private String id;
	private String account;
	private String name;
	private String password;
	private ChannelType channelType;
	/**
	 * The getter and setter pass this map by reference, so editing the returned map changes this
	 * account; clone is the way to get an independent map.
	 */
	private Map<String, Object> config;
	/**
	 * Boolean wrappers, so isDefault and deleted may be null as well as true or false, and
	 * unboxing them needs a null check.
	 */
	private Boolean isDefault;
	private Boolean deleted;
	private String infoId;
	private Date lastReceivedDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

	public Map<String, Object> getConfig() {
		return config;
	}

	public void setConfig(Map<String, Object> config) {
		this.config = config;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public Date getLastReceivedDate() {
		return lastReceivedDate;
	}

	public void setLastReceivedDate(Date lastReceivedDate) {
		this.lastReceivedDate = lastReceivedDate;
	}

	/**
	 * A copy whose config map can be changed without touching this account.
	 */
	@Override
	public UserAccount clone() {
		try {
			// super.clone copies fields shallowly, so the clone shares the lastReceivedDate object
			// and the values inside config with this account; only the map itself is replaced
			// below.
			UserAccount acc = (UserAccount) super.clone();
			if (config != null) {
				acc.config = new HashMap<String, Object>(config);
			}
			return acc;
		} catch (CloneNotSupportedException ex) {
			// This cannot happen while the class implements Cloneable, and wrapping it means clone
			// declares no checked exception.
			throw new IllegalStateException(ex);
		}
	}
}
