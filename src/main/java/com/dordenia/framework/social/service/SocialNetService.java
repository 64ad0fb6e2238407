/*
 * Gives one lazily created shared instance through which callers reach social user lookups and
 * local updates. Each method passes its arguments unchanged to a single SocialUserManager created
 * with the instance and returns its result. The lookup rules live in that manager. Construction
 * does not call init, so that step must be run separately.
 */
package com.dordenia.framework.social.service;

import com.dordenia.framework.social.core.SocialUserManager;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class SocialNetService {

private Logger logger = OriLog.getLogger(SocialNetService.class);
	
	private static SocialNetService inst = null;
	
	private SocialUserManager userManager;

	private SocialNetService() {
		this.userManager = new SocialUserManager();
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized SocialNetService getInstance() {
		if (SocialNetService.inst == null) {
			SocialNetService.inst = new SocialNetService();
		}
		return SocialNetService.inst;
	}
	
	/**
	 * Not triggered by getInstance, so callers must run it themselves before relying on the user
	 * cache.
	 */
	public void init(){
		this.userManager.initSocialUserCache();
	}
	
	public SocialUser getUserFromCloudByMobile(String mobile){
		return this.userManager.getUserFromCloudByMobile(mobile);
	}
	
	/**
	 * Takes a single string but returns a list; the manager defines how the string is split.
	 */
	public List<SocialUser> queryUsersFromCloudByMobile(String mobiles){
		return this.userManager.queryUsersFromCloudByMobile(mobiles);
	}
	
	public SocialUser getUserFromCloudByUserId(String userId){
		return this.userManager.getUserFromCloudByUserId(userId);
	}
	
	public List<SocialUser> queryUsersFromCloudByUserId(String userIds){
		return this.userManager.queryUsersFromCloudByUserId(userIds);
	}
	
	public SocialUser getUserFromLocalByUserId(String userId){
		return this.userManager.getUserFromLocalByUserId(userId);
	}
	
	public void refreshUsersFromCloudByUserId(String userIds){
		this.userManager.refreshUsersFromCloudByUserId(userIds);
	}
	
	public void updateUserToLocal(String userId, String fullName, byte[] avatar){
		this.userManager.updateUserToLocal(userId, fullName, avatar);
	}

	/**
	 * 获取未注册用户
	 * @param userIds
	 * @return
	 */
	public List<SocialUser> queryUnregsFromCloudByUserId(String userIds) {
		return this.userManager.queryUnregsFromCloudByUserId(userIds);
	}
}
