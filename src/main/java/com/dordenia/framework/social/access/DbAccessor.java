/*
 * Reads and writes social user rows in fw.soc_user through the USER SQL storage service, turning
 * the service's JSON rows into SocialUser objects and back. Queries never throw: a failure is
 * logged and the method returns the list built so far. Adding and updating share one private
 * method that picks an insert or an update keyed on userid, and it rethrows any failure as a
 * RuntimeException after logging it. Dates go through DataStoreUtil string conversion in both
 * directions.
 */
package com.dordenia.framework.social.access;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAccessor {
	private Logger logger = OriLog.getLogger(DbAccessor.class);
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	/**
	 * The condition is appended as raw SQL text after " where "; null or empty selects every row.
	 * The result holds one SocialUser per returned row, in service order, and is empty rather than
	 * null when the call fails.
	 */
	public List<SocialUser> querySocialUser(String condition) {
		List<SocialUser> userList = new ArrayList<SocialUser>();
		try {
			String table = "fw.soc_user";
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}
			JSONObject ret = sqlService.executeSQL("select * from " + table + condition);
			// getInt throws if returncode is missing; like any other exception, this is caught
			// below and the users added so far are returned.
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						SocialUser user = new SocialUser();
						user.setUserId(obj.optString("userid"));
						user.setUserName(obj.optString("username"));
						user.setFullName(obj.optString("fullname"));
						user.setMobile(obj.optString("mobile"));
						user.setEmail(obj.optString("email"));
						// The avatar must already be a byte array or be absent. Any other type
						// throws ClassCastException, which ends the loop and returns the users
						// built before this row.
						user.setAvatar((byte[]) obj.opt("avatar"));
						user.setCreateTime(DataStoreUtil.getDateFromString(obj.optString("createtime")));
						user.setUpdateTime(DataStoreUtil.getDateFromString(obj.optString("updatetime")));
						userList.add(user);
					}
				}
			} else {
				logger.error("querysocialuser failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return userList;
	}

	public void addSocialUser(SocialUser user) {
		this.addOrUpdateSocialUser(true, user);
	}

	public void updateSocialUser(SocialUser user) {
		this.addOrUpdateSocialUser(false, user);
	}

	/**
	 * Both paths send the same eight columns, userid included. The RuntimeException thrown for a
	 * bad returncode is itself caught below, logged again and wrapped, so a caller always gets a
	 * RuntimeException whose cause is the first error.
	 */
	private void addOrUpdateSocialUser(boolean isAdd, SocialUser user) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("userid", user.getUserId());
			obj.put("username", user.getUserName());
			obj.put("fullname", user.getFullName());
			obj.put("mobile", user.getMobile());
			obj.put("email", user.getEmail());
			obj.put("avatar", user.getAvatar());
			obj.put("createtime", DataStoreUtil.getStringFromDate(user.getCreateTime()));
			obj.put("updatetime", DataStoreUtil.getStringFromDate(user.getUpdateTime()));
			String table = "fw.soc_user";
			JSONObject ret = null;
			if (isAdd) {
				ret = sqlService.insert(table, obj);
			} else {
				// escape single quotes so the id cannot break out of the literal
				String userId = user.getUserId();
				String safeUserId = userId == null ? null : userId.replace("'", "''");
				// Only rows whose userid equals the object's id are updated; a null id builds the
				// condition userid='null'.
				ret = sqlService.update(table, obj, "userid='" + safeUserId + "'");
			}
			if (ret.getInt("returncode") != 1) {
				logger.error("addorupdatesocialuser failed：" + ret.optString("returnmsg"));
				throw new RuntimeException("addorupdatesocialuser failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			throw new RuntimeException(ex);
		}
	}

}
