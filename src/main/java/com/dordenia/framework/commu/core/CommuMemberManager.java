/*
 * Manages the members of a communication subject: rows are read and written through DbAccessor
 * using SQL condition strings. Each member read back gets its user name, full name, mobile and
 * avatar from the SocialNetService local user store. Member lists can also be pulled from the
 * cloud through CloudAccessor, turned into CommuMember objects by tranCloudJsonToCommuMember, and
 * stored with replaceCommuMembers. refreshSocialUsers and refreshMemberById ask the cloud to
 * reload user data so that later local lookups find it. The public methods that touch the database
 * or cloud catch Exception, log the stack and return a default (empty list, null or 0) instead of
 * throwing.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.CloudAccessor;
import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 交流平台会话成员管理器
 */
public class CommuMemberManager {
	private Logger logger = OriLog.getLogger(CommuMemberManager.class);
	/**
	 * Created lazily by getInstance, whose synchronized check ensures a single instance that all
	 * callers share together with its accessors.
	 */
	private static CommuMemberManager inst = null;
	private DbAccessor dbAccessor = null;
	private CloudAccessor cloudAccessor = null;
	private SocialNetService socialNetService = null;

	/**
	 * Private so the only way in is getInstance; the social service is the shared singleton rather
	 * than a new object.
	 */
	private CommuMemberManager() {
		dbAccessor = new DbAccessor();
		cloudAccessor = new CloudAccessor();

		socialNetService = SocialNetService.getInstance();
	}

	/**
	 * 获取单实例
	 * 
	 * @return
	 */
	public synchronized static CommuMemberManager getInstance() {
		if (inst == null) {
			inst = new CommuMemberManager();
		}

		return inst;
	}

	/**
	 * 转义SQL字符串中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so a value can sit inside a '...' literal in a condition, e.g.
		// O'Neil becomes O''Neil; null stays null, which string concatenation then writes as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 查询会话下的成员
	 * 
	 * @param subjectId
	 * @return
	 */
	public List<CommuMember> queryMemberBySubjectId(String subjectId) {
		List<CommuMember> memList = new ArrayList<CommuMember>();

		try {
			// The returned list replaces the empty one, so if the query throws, the empty list is
			// returned; members are filled in place and the caller gets the same objects with user
			// fields set.
			memList = dbAccessor.queryMember("subjectid='" + escapeSql(subjectId) + "'");
			for (int i = 0; i < memList.size(); i++) {
				CommuMember member = memList.get(i);
				String userId = member.getUserId();
				SocialUser socialUser = socialNetService
						.getUserFromLocalByUserId(userId);
				// A member whose user is not in the local store keeps whatever user fields the
				// database query gave it.
				if (socialUser != null) {
					// 原理讲socialuser应该始终不为空
					member.setUserName(socialUser.getUserName());
					member.setFullName(socialUser.getFullName());
					member.setMobile(socialUser.getMobile());
					member.setAvatar(socialUser.getAvatar());
				}
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return memList;
	}

	/**
	 * 查看指定ID的会话成员
	 * 
	 * @param memberId
	 * @return
	 */
	private CommuMember getMemberById(int memberId) {
		// memberId is an int, so it goes into the condition without quotes or escaping.
		CommuMember retMem = getMember("memberid=" + memberId);

		return retMem;
	}

	/**
	 * 获取指定会话的指定人员
	 * 
	 * @param subjectId
	 * @param userId
	 * @return
	 */
	public CommuMember getMemberByUserId(String subjectId, String userId) {
		return getMember("subjectid='" + escapeSql(subjectId) + "' and userid='"
				+ escapeSql(userId) + "'");
	}

	/**
	 * 获取会话人员
	 * 
	 * @param condition
	 * @return
	 */
	private CommuMember getMember(String condition) {
		// Only the first matching row is used and any others are dropped; if the user lookup
		// throws after the row is found, the member is returned without its user fields.
		CommuMember retMem = null;

		try {
			List<CommuMember> memList = dbAccessor.queryMember(condition);
			if (memList == null || memList.isEmpty()) {
				return null;
			}

			retMem = memList.get(0);

			SocialUser socialUser = socialNetService
					.getUserFromLocalByUserId(retMem.getUserId());
			if (socialUser != null) {
				retMem.setUserName(socialUser.getUserName());
				retMem.setFullName(socialUser.getFullName());
				retMem.setMobile(socialUser.getMobile());
				retMem.setAvatar(socialUser.getAvatar());
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retMem;
	}

	/**
	 * 刷新指定ID的会话成员
	 * 
	 * @param memberId
	 * @return
	 */
	public CommuMember refreshMemberById(int memberId) {
		CommuMember retMem = null;

		try {
			retMem = getMemberById(memberId);
			if (retMem == null) {
				logger.error("refreshmember failed member is null");
				return null;
			}

			// The cloud reload must come before the local lookup below, otherwise the fields would
			// be copied from the old local record.
			socialNetService.refreshUsersFromCloudByUserId(retMem.getUserId());

			SocialUser socialUser = socialNetService
					.getUserFromLocalByUserId(retMem.getUserId());
			if (socialUser != null) {
				retMem.setUserName(socialUser.getUserName());
				retMem.setFullName(socialUser.getFullName());
				retMem.setMobile(socialUser.getMobile());
				retMem.setAvatar(socialUser.getAvatar());
			} else {
				logger.error("refreshmember failed socialuser is null");
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retMem;
	}

	/**
	 * 刷新用户信息
	 * 
	 * @param memberList
	 */
	public void refreshSocialUsers(List<CommuMember> memberList) {
		try {
			if(memberList == null){
				return;
			}
			
			if(memberList.isEmpty()){
				return;
			}
			
			// Collects only users missing from the local store into one comma list, e.g. members
			// u1, u2, u3 with u2 cached give "u1,u3", so a single cloud call covers them all.
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < memberList.size(); i++) {
				String userId = memberList.get(i).getUserId();
				SocialUser socialUser = socialNetService
						.getUserFromLocalByUserId(userId);
				if(socialUser == null){
					if(builder.length() > 0){
						builder.append(",");
					}
					builder.append(userId);
				}
			}

			String userIds = builder.toString();
			// When every user is already cached, no cloud call is made.
			if(!userIds.isEmpty()){
				socialNetService.refreshUsersFromCloudByUserId(userIds);
			}
			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 替换或者添加会话下的成员
	 * 
	 * @param memberList
	 */
	public synchronized void replaceCommuMembers(List<CommuMember> memberList) {
		// Synchronized so two calls of this method cannot interleave their check and write; each
		// member is added or updated by memberId, and an exception ends the loop with earlier
		// members already written.
		try {
			for (int i = 0; i < memberList.size(); i++) {
				CommuMember member = memberList.get(i);

				int memberId = member.getMemberId();
				CommuMember findMember = getMember("memberid=" + memberId);
				if (findMember == null) {
					dbAccessor.addCommuMember(member);
				} else {
					dbAccessor.updateCommuMember(member);
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 获取成员的个数
	 * 
	 * @param subjectId
	 * @return
	 */
	public int getMemberCount(String subjectId) {
		int retCount = 0;

		try {
			// Counts the subject's rows in fw.commu_member; the alias memcount is the key read
			// from the first JSON row, and optInt gives 0 if it is absent.
			JSONArray retArray = dbAccessor.executeSelectSql(
					"fw.commu_member",
					"count(*) as memcount", "subjectid='" + escapeSql(subjectId) + "'");
			if (retArray != null && retArray.length() > 0) {
				retCount = retArray.getJSONObject(0).optInt("memcount");
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retCount;
	}
	
	/**
	 * 从云端获取成员
	 * @param subjectId
	 * @param userId
	 * @return
	 */
	public List<CommuMember> getMemberFromCloud(String subjectId, String userId){
		List<CommuMember> retList = new ArrayList<CommuMember>();
		
		try{
			// The reply is wrapped twice: returncode 200 for the call, then result.code 0 for the
			// service, with data holding the JSON array as a string.
			JSONObject queryObj = cloudAccessor.getMemberBySubject(subjectId, userId);
			
			int retCode = queryObj.getInt("returncode");
			String retMsg = queryObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = queryObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject msgObj = array.optJSONObject(i);
							
							// If one element fails to convert, the exception ends the loop and the
							// list holds only the members parsed before it.
							CommuMember member = tranCloudJsonToCommuMember(msgObj);
							retList.add(member);
						}
					}
				} else {
					logger.error("getmemberbysubject from cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error("getmemberbysubject from cloud failed: " + retCode
						+ " " + retMsg);
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			logger.error("getmemberfromcloud meet an exception");
		}
		
		return retList;
	}
	
	/**
	 * 从云端获取的JSON对象转化为本地的CommuMember对象
	 * @param memObj
	 * @return
	 * @throws JSONException 
	 */
	public CommuMember tranCloudJsonToCommuMember(JSONObject memObj) throws JSONException{
		// Ids and text fields fall back to 0 or empty strings through opt calls, but jointime and
		// updatetime use getLong and throw JSONException when absent; joinway is itself a JSON
		// string parsed into its own object.
		CommuMember member = new CommuMember();
		
		member.setMemberId(memObj.optInt("memberid"));
		member.setSubjectId(memObj.optString("subjectid"));
		member.setUserId(memObj.optString("userid"));
		member.setJoinTime(OriDate.getDate(memObj.getLong("jointime")));
		
		CommuJoinWay joinWay = new CommuJoinWay();
		JSONObject joinWayObj = new JSONObject(memObj.optString("joinway"));
		joinWay.setType(joinWayObj.optInt("type"));
		joinWay.setUserId(joinWayObj.optString("userid"));
		member.setJoinWay(joinWay);
		
		member.setNickName(memObj.optString("nickname"));
		member.setRole(memObj.optInt("role"));
		member.setUpdateTime(OriDate.getDate(memObj.getLong("updatetime")));
		member.setStatus(memObj.optInt("status"));
		
		return member;
	}
}
