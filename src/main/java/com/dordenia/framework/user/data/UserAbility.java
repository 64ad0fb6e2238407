/*
 * Pairs an ability id with its expire time; a null expireTime stays null, and nothing here
 * compares it with the current time.
 */
package com.dordenia.framework.user.data;

import java.util.Date;

/**
 * <p>
 * Description: [用户已开通的能力(云端JSON, snake_case)]
 * </p>
 */
public class UserAbility {

	private String abilityId;

	private Date expireTime;

	public String getAbilityId() {
		return abilityId;
	}

	public void setAbilityId(String abilityId) {
		this.abilityId = abilityId;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}
}
