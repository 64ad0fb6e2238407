/*
 * Keeps an in-memory map of social users keyed by user id, alongside the local database and a
 * cloud service that is queried over JSON. The map is filled in bulk by initSocialUserCache and
 * otherwise filled lazily when a local lookup falls through to the database.
 * refreshUsersFromCloudByUserId pulls users from the cloud, then inserts or updates each one in
 * the database and the map. Every public method catches and logs its exceptions instead of
 * throwing, so callers see null, an empty list or no effect on failure.
 */
package com.dordenia.framework.social.core;

import com.dordenia.framework.social.access.CloudAccessor;
import com.dordenia.framework.social.access.DbAccessor;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SocialUserManager {
	private Logger logger = OriLog.getLogger(SocialUserManager.class);
	private DbAccessor dbAccessor = new DbAccessor();
	private CloudAccessor cloudAccessor = new CloudAccessor();
	/**
	 * 缓存整个soc_user里面的数据
	 */
	private ConcurrentHashMap<String, SocialUser> userMap = new ConcurrentHashMap<String, SocialUser>();

	/**
	 * Puts every returned row into the map by user id; a later row with the same id replaces the
	 * earlier one. If the query throws part way, rows already added stay cached.
	 */
	public void initSocialUserCache() {
		try {
			List<SocialUser> userList = dbAccessor.querySocialUser("");
			for (int i = 0; i < userList.size(); i++) {
				SocialUser user = userList.get(i);
				String userId = user.getUserId();
				userMap.put(userId, user);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Returns only the first match, or null when the cloud query fails or finds nothing.
	 */
	public SocialUser getUserFromCloudByMobile(String mobile) {
		List<SocialUser> users = this.queryUsersFromCloudByMobile(mobile);
		if (users != null && !users.isEmpty()) {
			return users.get(0);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<SocialUser> queryUsersFromCloudByMobile(String mobiles) {
		List<SocialUser> users = new ArrayList<SocialUser>();
		try {
			JSONObject retObj = cloudAccessor.queryUserByMobile(mobiles, 0);
			// Any return code other than 200 leaves the list empty, so callers cannot tell a
			// failure from no match.
			if (retObj.optInt("returncode") == 200) {
				JSONArray array = retObj.optJSONArray("result");
				users = array.getList();
			} else {
				logger.error("queryuserfromcloudbymobile query failed : " + retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("queryuserfromcloudbymobile execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return users;
	}

	public SocialUser getUserFromCloudByUserId(String userId) {
		List<SocialUser> users = this.queryUsersFromCloudByUserId(userId);
		if (users != null && !users.isEmpty()) {
			return users.get(0);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<SocialUser> queryUsersFromCloudByUserId(String userIds) {
		List<SocialUser> users = new ArrayList<SocialUser>();
		try {
			JSONObject retObj = cloudAccessor.queryUserById(userIds, 1);
			if (retObj.optInt("returncode") == 200) {
				JSONArray array = retObj.optJSONArray("result");
				users = array.getList();
			} else {
				logger.error("queryusersfromcloudbyuserid failed : " + retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("queryusersfromcloudbyuserId execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return users;
	}

	/**
	 * Checks the map first and goes to the database only on a miss, so each id costs at most one
	 * query until it is found.
	 */
	public SocialUser getUserFromLocalByUserId(String userId) {
		SocialUser user = null;
		try {
			user = userMap.get(userId);
			if (user == null) {
				// escape single quotes so the id cannot break out of the literal
				List<SocialUser> userList = dbAccessor.querySocialUser("userid='" + userId.replace("'", "''") + "'");
				if (userList != null && !userList.isEmpty()) {
					user = userList.get(0);
					// Caching the row means the next lookup for this id skips the database; a miss
					// is not cached, so it is queried again every time.
					userMap.put(userId, user);
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return user;
	}

	/**
	 * Synchronized so two concurrent refreshes of one id cannot both find no local row and both
	 * insert it.
	 */
	public synchronized void refreshUsersFromCloudByUserId(String userIds) {
		try {
			if (userIds == null || userIds.isEmpty()) {
				return;
			}
			List<SocialUser> userList = this.queryUsersFromCloudByUserId(userIds);
			if (userList != null && !userList.isEmpty()) {
				for (int i = 0; i < userList.size(); i++) {
					SocialUser user = userList.get(i);
					String userId = user.getUserId();
					// Both timestamps are set to the current time, even when the row already
					// exists and is only updated.
					user.setCreateTime(new Date());
					user.setUpdateTime(new Date());
					// This local lookup decides between insert and update, and it may itself query
					// the database and fill the map.
					SocialUser localUser = this.getUserFromLocalByUserId(userId);
					if (localUser == null) {
						dbAccessor.addSocialUser(user);
					} else {
						dbAccessor.updateSocialUser(user);
					}
					userMap.put(userId, user);
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Changes only users already in the map; an id that is not cached is never written to the
	 * database. A null or empty name or avatar keeps the current value. The cached object is
	 * changed in place, so the map matches what is saved.
	 */
	public void updateUserToLocal(String userId, String fullName, byte[] avatar) {
		try {
			SocialUser findUser = userMap.get(userId);
			if (findUser != null) {
				if (fullName != null && !fullName.isEmpty()) {
					findUser.setFullName(fullName);
				}
				if (avatar != null && avatar.length > 0) {
					findUser.setAvatar(avatar);
				}
				dbAccessor.updateSocialUser(findUser);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Uses the same response handling as the by-id query, but calls the cloud's unregistered-user
	 * lookup.
	 */
	public List<SocialUser> queryUnregsFromCloudByUserId(String userIds) {
		List<SocialUser> users = new ArrayList<SocialUser>();
		try {
			JSONObject retObj = cloudAccessor.queryUnregisterUserById(userIds);
			if (retObj.optInt("returncode") == 200) {
				JSONArray array = retObj.optJSONArray("result");
				users = array.getList();
			} else {
				logger.error("queryusersfromcloudbyuserid failed : " + retObj.getInt("returncode") + " "
						+ retObj.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error("queryusersfromcloudbyuserId execute throws exception");
			logger.error(OriLog.logStack(ex));
		}
		return users;
	}

}
