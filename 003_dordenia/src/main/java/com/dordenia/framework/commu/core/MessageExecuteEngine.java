/*
 * Keeps a local store of rooms, members and messages in step with a cloud service, and sends
 * outgoing messages through that service. A single lazily created instance owns the accessors and
 * managers. start launches a background thread that, every three seconds, fetches the user's rooms
 * and reconciles each local room with its cloud copy. For each room it refreshes members when the
 * cloud member time is newer, then pulls new messages and notifies the owning module. sendMessage
 * runs on the caller's thread and makes sure the room exists locally and on the cloud, and that
 * the user is a member, before posting. Both paths share lastJoinTimeStamp, which after
 * construction is only ever raised, and both guard room edits with CommuConstants.LOCK_ROOM.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.CloudAccessor;
import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.access.ICommuModuleAccessor;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.listener.CommuEvent;
import com.dordenia.framework.commu.util.CommuConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MessageExecuteEngine {

	private Logger logger = OriLog.getLogger(MessageExecuteEngine.class);

	/**
	 * Background poller. It is created in the constructor but runs only once start is called.
	 */
	private MessageExecuteEngineThread engineThread;

	/**
	 * Singleton slot, filled on the first call to the synchronized getInstance.
	 */
	private static MessageExecuteEngine inst = null;

	private DbAccessor dbAccessor;

	private CloudAccessor cloudAccessor;

	private CommuRoomManager roomManager;

	private CommuMemberManager memberManager;

	private CommuMessageManager messageManager;

	private CloudUserManageService userManageService;

	/**
	 * Pause in milliseconds (3000) before the first poll, between polls, and after each skipped
	 * pass.
	 */
	private final int SLEEPTIME = 3 * 1000;

	/**
	 * Join time in epoch milliseconds, passed to the cloud as the room query cutoff. It is
	 * volatile because both sendMessage's caller thread (via joinRoomToCloud) and the poller raise
	 * it, and each write happens only when the new value is larger.
	 */
	private volatile Long lastJoinTimeStamp;
	
	/**
	 * Counter behind logError's throttling. The poller resets it to 0 after every successful room
	 * fetch, so the first failure after a success is logged again.
	 */
	private long logCount = 0;

	private MessageExecuteEngine() {
		dbAccessor = new DbAccessor();
		cloudAccessor = new CloudAccessor();
		roomManager = CommuRoomManager.getInstance();
		memberManager = CommuMemberManager.getInstance();
		messageManager = CommuMessageManager.getInstance();
		userManageService = CloudUserManageService.getInstance();
		engineThread = new MessageExecuteEngineThread();
		// Seeds the cutoff from the local database. If no user is logged in when the instance is
		// first built, the cutoff starts at 0.
		lastJoinTimeStamp = getLastJoinTimeStamp();
	}

	/**
	 * Calling this more than once throws IllegalThreadStateException from Thread.start, because
	 * the same thread object is reused.
	 */
	public void start() {
		engineThread.start();
	}

	public static synchronized MessageExecuteEngine getInstance() {
		if (inst == null) {
			inst = new MessageExecuteEngine();
		}
		return inst;
	}

	/**
	 * Synchronized on the engine, so concurrent sends go through one at a time. Returns true only
	 * when the cloud accepted the message and the local insert succeeded. Every early exit and
	 * every exception returns false.
	 */
	public synchronized boolean sendMessage(CommuMessage message) {
		boolean ret = false;
		try {
			String subjectId = message.getSubjectId();
			if (subjectId == null || subjectId.isEmpty()) {
				logger.error("subjectid is null");
				return ret;
			}
			// No logged-in user means there is no sender id, so nothing is sent.
			if (userManageService.getCurrentUser() == null) {
				return ret;
			}
			String userId = userManageService.getCurrentUser().getUserId();
			CommuRoom commuRoom = roomManager
					.getCommuRoomBySubjectId(subjectId);
			// An unknown subject gets a local room built from the owning module's subject info
			// before any cloud work starts.
			if (commuRoom == null) {
				ICommuModuleAccessor moduleAccessor = CommuModuleAccessorManager
						.getInstance().getModuleAccessor(subjectId);
				CommuRoom tmpRoom = moduleAccessor
						.getCommuRoomFromSubjectInfo(subjectId);
				commuRoom = roomManager.createCommuRoomByLocal(subjectId,
						tmpRoom.getSubject(), tmpRoom.getModuleId(),
						tmpRoom.getOrganizer(), tmpRoom.getJoinWay());
				if (commuRoom == null) {
					logger.error("create room failed");
					return ret;
				}
			}
			// Rooms built from cloud data are flagged as existing there. A room created only
			// locally is looked up on the cloud, and created there if it is absent. A lookup
			// failure (null) aborts the send, and so does a failed create (id 0).
			boolean existOnCloud = commuRoom.isExistOnCloud();
			if (!existOnCloud) {
				JSONObject getRet = getRoomFromCloudBySubject("sendmsg",
						subjectId);
				if (getRet == null) {
					return ret;
				}
				if (getRet.isNull("result")) {
					int roomId = createRoomToCloud("sendmsg", subjectId,
							commuRoom.getSubject(), commuRoom.getModuleId(), commuRoom.getOrganizer());
					if (roomId == 0) {
						return ret;
					}
				} 
			}
			// The sender must be a room member. A missing local membership is resolved through
			// joinRoomToCloud, which also stores it locally.
			CommuMember member = memberManager.getMemberByUserId(subjectId, userId);
			if(member == null){
				member = joinRoomToCloud("sendmsg", subjectId, userId, commuRoom.getJoinWay());
				if(member == null){
					return ret;
				}
			}
			JSONObject sendMsgObj = cloudAccessor.sendMessageBySubject(message);
			// Cloud replies use two levels: returncode 200 means the call went through, and
			// result.code 0 means the operation succeeded. On success, result.data holds the new
			// message id.
			int retCode = sendMsgObj.getInt("returncode");
			String retMsg = sendMsgObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = sendMsgObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					int msgId = retObj.optInt("data");
					message.setMessageId(msgId);
					message.setSender(userId);
					// Receive and update times are both set to the local send moment, because the
					// cloud reply carries only the id.
					Date curTime = new Date();
					message.setReceiveTime(curTime);
					message.setUpdateTime(curTime);
					message.setHanldeStatus(1);
					message.setStatus(0);
					boolean addRet = dbAccessor.addCommuMessage(message);
					if (addRet) {
						ret = true;
						// Event type 1 carries the single sent message to the listeners of the
						// room's module.
						notifyModule(commuRoom.getModuleId(), 1, message);
					} else {
						logger.error("addcommumessage to local failed");
					}
				} else {
					logger.error("sendmessagebysubject to cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error("sendmessagebysubject to cloud failed: " + retCode
						+ " " + retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Maps one cloud member record. jointime and updatetime are read with getLong, so a record
	 * missing either one throws JSONException. joinway arrives as a JSON string and is parsed
	 * separately into a CommuJoinWay.
	 */
	private CommuMember tranCloudJsonToCommuMember(JSONObject memObj)
			throws JSONException {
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

	/**
	 * Wraps the payload in a CommuEvent and hands it to the listener manager for the module.
	 */
	private void notifyModule(String moduleId, int eventType, Object data) {
		CommuEvent event = new CommuEvent(eventType, data);
		CommuListenerManager.getInstance().notifyListener(moduleId, event);
	}

	/**
	 * Returns the user's membership after making sure it exists on the cloud. It looks the member
	 * up first and adds it only if none is found. A newly added member is then re-read from the
	 * cloud to get the full record. The result is stored locally, the member cache is refreshed,
	 * and the join cutoff is raised. Any failed step, or an exception, returns null.
	 */
	private CommuMember joinRoomToCloud(String prefix, String subjectId,
			String userId, CommuJoinWay joinWay) {
		CommuMember member = null;
		try {
			boolean hasJoined = false;
			JSONObject getMemObj = cloudAccessor.getMemberBySubject(subjectId,
					userId);
			int retCode = getMemObj.getInt("returncode");
			String retMsg = getMemObj.optString("returnmsg");
			if (retCode != 200) {
				logger.error(prefix + " getmemberbysubject from cloud failed: "
						+ retCode + " " + retMsg);
				return null;
			}
			JSONObject retObj = getMemObj.optJSONObject("result");
			if (retObj.optInt("code") != 0) {
				logger.error(prefix + " getmemberbysubject from cloud failed: "
						+ retObj.toString());
				return null;
			}
			// The data field is itself a JSON array encoded as a string. An empty array means the
			// user has not joined yet.
			JSONArray array = new JSONArray(retObj.optString("data"));
			if (array.length() > 0) {
				hasJoined = true;
				member = tranCloudJsonToCommuMember(array.optJSONObject(0));
			}
			if (!hasJoined) {
				JSONObject addMemObj = cloudAccessor.addMemberBySubject(
						subjectId, joinWay);
				retCode = addMemObj.getInt("returncode");
				retMsg = addMemObj.optString("returnmsg");
				if (retCode != 200) {
					logger.error(prefix + " addmemberbysubject to cloud failed: "
							+ retCode + " " + retMsg);
					return null;
				}
				JSONObject retObj1 = addMemObj.optJSONObject("result");
				if (retObj1.optInt("code") != 0) {
					logger.error(prefix + " addmemberbysubject to cloud failed: "
							+ retObj1.toString());
					return null;
				}
				// The add call does not return the member record, so it is fetched again by
				// subject and user.
				List<CommuMember> memberList = getMemberFromCloud(subjectId,userId);
				if(memberList.isEmpty()){
					logger.error(prefix + " addmemberbysubject to cloud failed: memberlist is null");
					return null;
				}
				member = memberList.get(0);
				logger.info(prefix + " addmemberbysubject to cloud suc: " + member.getMemberId());
			}
			dbAccessor.addCommuMember(member);
			memberManager.refreshMemberById(member.getMemberId());
			// Example: a cutoff of 1000 and a join time of 1500 raises the cutoff to 1500. A join
			// time of 800 leaves it at 1000.
			long joinTime = member.getJoinTime().getTime();
			if(joinTime > lastJoinTimeStamp) lastJoinTimeStamp = joinTime;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return member;
	}

	/**
	 * Returns the rooms the cloud reports for the current user relative to the given time. A
	 * successful reply with no rooms gives an empty list, while a failed reply or an exception
	 * gives null. The poller relies on this difference to tell a failure from nothing to do.
	 */
	private List<CommuRoom> getRoomFromCloudByTime(long timeStamp) {
		List<CommuRoom> retList = null;
		try {
			JSONObject getRoomObj = cloudAccessor.getRoomByUser(timeStamp);
			int retCode = getRoomObj.getInt("returncode");
			String retMsg = getRoomObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = getRoomObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					retList = new ArrayList<CommuRoom>();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject roomObj = array.optJSONObject(i);
							CommuRoom room = transJsonToRoom(roomObj);
							retList.add(room);
						}
					}
				} else {
					// Goes through logError because this call is made on every poll, and a
					// persistent failure would otherwise log every three seconds.
					logError("getroombyuser from cloud failed: " + retObj.toString());
				}
			} else {
				logError("getroombyuser from cloud failed: " + retCode + " " + retMsg);
			}
		} catch (Exception ex) {
			retList = null;
			logError("getroomfromcloudbytime meet an exception\n " + OriLog.logStack(ex));
		}
		return retList;
	}
	
	// Logs only every 200th call to keep repeated polling failures from flooding the log
	private void logError(String msg){
		// Example: counts 0, 200 and 400 log, and 1 to 199 are skipped. The count rises on every
		// call whether or not it logs.
		if(logCount % 200 == 0)
			logger.error(msg);
		logCount ++;
	}

	// True when userId is one whole entry of the receivers list
	private static boolean isReceiver(String receivers, String userId) {
		// Splits on runs of whitespace, commas, semicolons, double quotes and square brackets.
		// This covers both a plain list and a JSON-style array of ids, and the comparison is exact
		// and case-sensitive.
		for (String r : receivers.split("[\\s,;\"\\[\\]]+")) {
			if (r.equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Three outcomes: null when the call fails or throws; an empty JSONObject when the cloud has
	 * no room for the subject; and otherwise an object whose "result" key holds the first matching
	 * room as a CommuRoom. Callers cast that value back to CommuRoom.
	 */
	private JSONObject getRoomFromCloudBySubject(String prefix, String subjectId) {
		JSONObject ret = null;
		try {
			JSONObject getRoomObj = cloudAccessor.getRoomBySubject(subjectId);
			int retCode = getRoomObj.getInt("returncode");
			String retMsg = getRoomObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = getRoomObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					ret = new JSONObject();
					if (array.length() > 0) {
						CommuRoom retRoom = transJsonToRoom(array.optJSONObject(0));
						ret.put("result", retRoom);
					}
				} else {
					logger.error(prefix
							+ " getroomfromcloudbysubject getroombysubject from cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error(prefix
						+ " getroomfromcloudbysubject getroombysubject from cloud failed: "
						+ retCode + " " + retMsg);
			}
		} catch (Exception ex) {
			ret = null;
			logger.error(OriLog.logStack(ex));
			logger.error(prefix + " getroomfromcloudbysubject meet an exception");
		}
		return ret;
	}

	/**
	 * Returns the new cloud room id. 0 means failure, whether from a bad reply or an exception.
	 */
	private int createRoomToCloud(String prefix, String subjectId, String subject, 
			String moduleId, String organizer) {
		int roomId = 0;
		try {
			JSONObject createRoomObj = cloudAccessor.createRoomBySubject(
					subjectId, subject, moduleId, organizer);
			int retCode = createRoomObj.getInt("returncode");
			String retMsg = createRoomObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = createRoomObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					roomId = retObj.optInt("data");
					logger.info(prefix + " createroombysubject to cloud suc: " + roomId);
				} else {
					logger.error(prefix + " createroombysubject to cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error(prefix + " createroombysubject to cloud failed: "
						+ retCode + " " + retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error(prefix + " createroombysubject meet an exception");
		}
		return roomId;
	}

	/**
	 * Missing numeric fields default to 0 through optInt and optLong, so a missing time still
	 * becomes a date built from 0. Every room produced here is marked as existing on the cloud.
	 */
	private CommuRoom transJsonToRoom(JSONObject roomObj) {
		CommuRoom room = new CommuRoom();
		room.setRoomId(roomObj.optInt("roomid"));
		room.setSubjectId(roomObj.optString("subjectid"));
		room.setSubject(roomObj.optString("subject"));
		room.setModuleId(roomObj.optString("moduleid"));
		room.setCreateTime(OriDate.getDate(roomObj.optLong("createtime")));
		room.setUpdateTime(OriDate.getDate(roomObj.optLong("updatetime")));
		room.setOrganizer(roomObj.optString("organizer"));
		room.setCreator(roomObj.optString("creator"));
		room.setMemUpdateTime(OriDate.getDate(roomObj
				.optLong("memberuptime")));
		room.setAlReadMsgid(roomObj.optInt("lastreadmessage"));
		room.setExistOnCloud(true);
		return room;
	}

	/**
	 * Sends the room's last local message id with the subject and collects the light message views
	 * that come back. Failures only log and return an empty list, so the caller cannot tell a
	 * failure from no new messages.
	 */
	private List<CommuMessage> queryLastMessageFromCloud(String subjectId,
			int localMsgId) {
		List<CommuMessage> retList = new ArrayList<CommuMessage>();
		try {
			JSONObject queryObj = cloudAccessor.queryMessageBySubject(
					subjectId, localMsgId);
			int retCode = queryObj.getInt("returncode");
			String retMsg = queryObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = queryObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject msgObj = array.optJSONObject(i);
							CommuMessage message = transJsonToMessageView(msgObj);
							retList.add(message);
						}
					}
				} else {
					logger.error("querymessagebysubject from cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error("querymessagebysubject from cloud failed: "
						+ retCode + " " + retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error("querylastmessagefromcloud meet an exception");
		}
		return retList;
	}
	
	/**
	 * A null userId is passed by the poller to ask for the subject's members without filtering by
	 * user. Like the other list fetches, this returns an empty list on failure.
	 */
	private List<CommuMember> getMemberFromCloud(String subjectId,
			String userId) {
		List<CommuMember> retList = new ArrayList<CommuMember>();
		try {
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
							CommuMember member = tranCloudJsonToCommuMember(msgObj);
							retList.add(member);
						}
					}
				} else {
					logger.error("getmemberbysubject from cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error("getmemberbysubject from cloud failed: "
						+ retCode + " " + retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error("getmemberfromcloud meet an exception");
		}
		return retList;
	}

	/**
	 * Fetches full messages for the given views in one call. The ids are joined with commas, so
	 * views with ids 5, 7 and 9 produce "5,7,9". A null or empty input returns an empty list
	 * without calling the cloud.
	 */
	private List<CommuMessage> getLastMessageFromCloud(
			List<CommuMessage> msgViewiewList) {
		List<CommuMessage> retList = new ArrayList<CommuMessage>();
		try {
			if (msgViewiewList == null || msgViewiewList.isEmpty()) {
				return retList;
			}
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < msgViewiewList.size(); i++) {
				builder.append(msgViewiewList.get(i).getMessageId());
				if (i != msgViewiewList.size() - 1) {
					builder.append(",");
				}
			}
			JSONObject queryObj = cloudAccessor.getMessage(builder.toString());
			int retCode = queryObj.getInt("returncode");
			String retMsg = queryObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = queryObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject msgObj = array.optJSONObject(i);
							CommuMessage message = transJsonToMessage(msgObj);
							retList.add(message);
						}
					}
				} else {
					logger.error("getmessage from cloud failed: "
							+ retObj.toString());
				}
			} else {
				logger.error("getmessage from cloud failed: " + retCode + " "
						+ retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error("getlastmessagefromcloud meet an exception");
		}
		return retList;
	}

	/**
	 * Keeps only the fields needed to decide visibility (id, sender, receivers, visit type) before
	 * the full messages are fetched.
	 */
	private CommuMessage transJsonToMessageView(JSONObject obj)
			throws Exception {
		CommuMessage message = new CommuMessage();
		message.setMessageId(obj.optInt("messageid"));
		message.setSender(obj.optString("sender"));
		message.setReceivers(obj.optString("receivers"));
		message.setVisitType(obj.optInt("visittype"));
		return message;
	}

	private CommuMessage transJsonToMessage(JSONObject obj) throws Exception {
		CommuMessage message = new CommuMessage();
		message.setMessageId(obj.optInt("messageid"));
		message.setSubjectId(obj.optString("subjectid"));
		message.setSender(obj.optString("sender"));
		message.setReceivers(obj.optString("receivers"));
		message.setVisitType(obj.optInt("visittype"));
		message.setSubject(obj.optString("subject"));
		message.setBsnType(obj.optInt("bsntype"));
		message.setDataType(obj.optString("datatype"));
		// The content field is a nested JSON string holding the body and extension objects.
		JSONObject contentObj = new JSONObject(obj.optString("content"));
		CommuMessageContent content = new CommuMessageContent();
		content.setBody(contentObj.optJSONObject("body"));
		content.setExtension(contentObj.optJSONObject("extension"));
		message.setContent(content);
		message.setSendTime(OriDate.getDate(obj.optLong("sendtime")));
		message.setReceiveTime(OriDate.getDate(obj.optLong("receivetime")));
		message.setUpdateTime(OriDate.getDate(obj.optLong("updatetime")));
		// Messages pulled from the cloud get the same handle status (1) that sendMessage gives
		// outgoing messages. The status field comes from the cloud.
		message.setHanldeStatus(1);
		message.setStatus(obj.optInt("status"));
		return message;
	}
	
	/**
	 * Reads the current user's newest local membership, ordering by jointime with the newest
	 * first, and returns its join time in milliseconds. If there is no user, no rows, or an
	 * exception, it returns 0.
	 */
	private Long getLastJoinTimeStamp(){
		try{
			if (userManageService.getCurrentUser() != null) {
				String userId = userManageService.getCurrentUser().getUserId();
				// Escape quotes so the user id cannot break out of the SQL literal
				String safeUserId = userId == null ? null : userId.replace("'", "''");
				List<CommuMember> memberList = dbAccessor.queryMember("userid='"+ safeUserId +"' order by jointime desc");
				if(memberList != null && !memberList.isEmpty()){
					CommuMember member = memberList.get(0);
					return member.getJoinTime().getTime();
				}
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			logger.error("getlastjointimestamp meet an exception");
		}
		return (long) 0;
	}

	class MessageExecuteEngineThread extends Thread {

		public MessageExecuteEngineThread() {
			this.setName("CommuMessageExecuteEngineThread");
		}

		@Override
		public void run() {
			try {
				// The first pass is delayed one interval after start. Any Throwable that escapes
				// ends the thread; the loop itself catches its own errors.
				Thread.sleep(SLEEPTIME);
				receiveDataLoop();
			} catch (Throwable ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		/**
		 * Runs forever. Each pass syncs the room list and then every local room, sleeping
		 * SLEEPTIME between passes. An error in one room aborts the rest of that pass, and the
		 * remaining rooms wait for the next one.
		 */
		private void receiveDataLoop() {
			while (true) {
				try {
					DordeniaCloudUser cloudUser = userManageService.getCurrentUser();
					if (cloudUser == null) {
						sleep();
						continue;
					}
					String userId = cloudUser.getUserId();
					// A null list means the fetch failed, so the pass is skipped. An empty list is
					// a success and the local rooms are still reconciled.
					List<CommuRoom> cloudRoomList = getRoomFromCloudByTime(lastJoinTimeStamp);
					if (cloudRoomList == null) {
						sleep();
						continue;
					}
					logCount = 0;
					roomManager.handleCommuRoomFromCloud(cloudRoomList);
					Map<String, CommuRoom> allRoomMap = roomManager
							.getAllCommuRoomsByMap();
					// Iterates every locally known room, including any that sendMessage created
					// but the cloud has not returned yet.
					for (Map.Entry<String, CommuRoom> entry : allRoomMap.entrySet()) {
						CommuRoom localRoom = entry.getValue();
						String subjectId = localRoom.getSubjectId();
						boolean needNotify = false;
						JSONObject getRet = getRoomFromCloudBySubject(
								"receivedata", subjectId);
						CommuRoom cloudRoom = null;
						// A failed lookup (null) skips all work for this room in this pass. A room
						// missing on the cloud is created and then read back, so that the cloud's
						// id and times are available.
						if (getRet != null) {
							if (getRet.isNull("result")) {
								int roomId = createRoomToCloud("receivedata",
										subjectId, localRoom.getSubject(), localRoom.getModuleId(), localRoom.getOrganizer());
								if (roomId > 0) {
									getRet = getRoomFromCloudBySubject(
											"receivedata", subjectId);
									if (getRet != null
											&& !getRet.isNull("result")) {
										cloudRoom = (CommuRoom) getRet
												.get("result");
									} else {
										logger.error("receivedata getroomfromcloudbysubject is null");
										continue;
									}
								} else {
									logger.error("receivedata createroomtocloud failed");
									continue;
								}
							} else {
								cloudRoom = (CommuRoom) getRet.get("result");
							}
							// The room id is copied from the cloud. The read marker only moves
							// forward: local 10 with cloud 12 becomes 12, but local 12 with cloud
							// 10 stays 12. The room is written only if something changed.
							synchronized (CommuConstants.LOCK_ROOM) {
								boolean needUpd = false;
								if (localRoom.getRoomId() != cloudRoom
										.getRoomId()) {
									localRoom.setRoomId(cloudRoom.getRoomId());
									needUpd = true;
								}
								if (localRoom.getAlReadMsgid() < cloudRoom
										.getAlReadMsgid()) {
									localRoom.setAlReadMsgid(cloudRoom
											.getAlReadMsgid());
									needUpd = true;
								}
								if (needUpd) {
									roomManager.updateCommuRoom(localRoom);
								}
							}
							// A local room with no member time counts as 0, so its first sync
							// always refreshes members.
							long localMemUpdTime = 0;
							if (localRoom.getMemUpdateTime() != null) {
								localMemUpdTime = localRoom.getMemUpdateTime()
										.getTime();
							}
							long cloudMemUpdTime = cloudRoom.getMemUpdateTime()
									.getTime();
							if (cloudMemUpdTime > localMemUpdTime) {
								// Member sync replaces the local members with the cloud list,
								// recounts them, and stamps the room with the cloud member time so
								// the next pass skips the refresh until the cloud time moves
								// again.
								List<CommuMember> cloudMemberList = getMemberFromCloud(
										subjectId, null);
								memberManager
										.refreshSocialUsers(cloudMemberList);
								memberManager
										.replaceCommuMembers(cloudMemberList);
								synchronized (CommuConstants.LOCK_ROOM) {
									int memCount = memberManager
											.getMemberCount(subjectId);
									localRoom.setMemCount(memCount);
									localRoom.setMemUpdateTime(cloudRoom
											.getMemUpdateTime());
									roomManager.updateCommuRoom(localRoom);
								}
								// Raises the join cutoff from the current user's entry in the
								// refreshed list, if that user is present.
								for (int i = 0; i < cloudMemberList.size(); i++) {
									if (cloudMemberList.get(i).getUserId().equals(userId)){
										long joinTime = cloudMemberList.get(i)
												.getJoinTime().getTime();
										if (joinTime > lastJoinTimeStamp) {
											lastJoinTimeStamp = joinTime;
										}
										break;
									}
								}
							}
							ICommuModuleAccessor moduleAccessor = CommuModuleAccessorManager
									.getInstance().getModuleAccessor(subjectId);
							// Without a module accessor, the room's membership and message sync
							// are skipped for this pass.
							if (moduleAccessor == null) {
								logger.error("receivedataloop moduleaccessor is null");
								continue;
							}
							boolean isExist = moduleAccessor
									.isSubjectInfoExist(subjectId);
							// Messages are pulled only while the owning module still has the
							// subject. A room without a join way takes it from the subject info
							// first, because joining requires it.
							localRoom.setSubjectExist(isExist);
							List<CommuMessage> cloudMessageList = null;
							if (isExist) {
								if (localRoom.getJoinWay() == null) {
									CommuRoom tmpRoom = moduleAccessor
											.getCommuRoomFromSubjectInfo(subjectId);
									if (tmpRoom != null) {
										localRoom.setJoinWay(tmpRoom
												.getJoinWay());
										synchronized (CommuConstants.LOCK_ROOM) {
											roomManager
													.updateCommuRoom(localRoom);
										}
									} else {
										logger.error("receivedataloop getcommuroom from subjectinfo is null "
												+ subjectId);
									}
								}
								CommuMember member = memberManager.getMemberByUserId(subjectId, userId);
								// Messages are fetched only for rooms the user belongs to. A join
								// that fails skips the room until the next pass.
								if(member == null){
									member = joinRoomToCloud("receivedata", subjectId, userId, localRoom.getJoinWay());
									if(member == null){
										continue;
									}
								}
								int localMsgId = localRoom.getLastMsgid();
								List<CommuMessage> cloudMessageViewList = queryLastMessageFromCloud(
										subjectId, localMsgId);

								// Drop messages addressed to other receivers that the current user did not send
								for (int i = 0; i < cloudMessageViewList.size(); i++) {
									CommuMessage message = cloudMessageViewList.get(i);
									String receivers = message.getReceivers();
									String sender = message.getSender();
									if(!sender.equals(userId) && !receivers.isEmpty()){
										if(!isReceiver(receivers, userId)){
											// Stepping the index back after a removal makes the
											// next turn recheck the element that moved into this
											// slot. For example, removing b from [a, b, c] at
											// index 1 shifts c to index 1, which is then checked.
											cloudMessageViewList.remove(i);
											i--;
										}
									}
								}
								// Fetches full bodies only for the views that survived filtering.
								cloudMessageList = getLastMessageFromCloud(cloudMessageViewList);
								if (cloudMessageList.size() > 0) {
									synchronized (CommuConstants.LOCK_ROOM) {
										int msgCount = 0;
										int lastMsgId = 0;
										int otherLastMsgId = 0;
										// The room's counters are reloaded first so they stay as
										// they were if the subject-exists check fails. Otherwise
										// they are recomputed from the message manager after the
										// new messages are stored.
										msgCount = localRoom.getMsgCount();
										lastMsgId = localRoom.getLastMsgid();
										otherLastMsgId = localRoom.getOtherLastMsgid();
										if (localRoom.isSubjectExist()) {
											messageManager
													.replaceCommuMessageFromCloud(cloudMessageList);
											msgCount = messageManager
													.getMessageCount(subjectId);
											lastMsgId = messageManager
													.getLastMessageId(
															cloudMessageList,
															lastMsgId);
											otherLastMsgId = messageManager
													.getOtherLastMessageId(
															cloudMessageList,
															otherLastMsgId,
															userId);
											needNotify = true;
										} else {
											msgCount = 0;
											lastMsgId = 0;
											otherLastMsgId = 0;
										}
										localRoom.setMsgCount(msgCount);
										localRoom.setLastMsgid(lastMsgId);
										localRoom.setOtherLastMsgid(otherLastMsgId);
										roomManager
												.updateCommuRoom(localRoom);
									}
								}
							}
							// Event type 2 carries the whole list of newly pulled messages. It is
							// sent only when messages were stored in this pass.
							if (needNotify) {
								notifyModule(localRoom.getModuleId(),
										2,
										cloudMessageList);
							}
						}
					}

				} catch (Throwable ex) {
					logger.error(OriLog.logStack(ex));
				}
				sleep();
			}
		}

		/**
		 * An interrupt only cuts the current pause short and is swallowed, so the loop carries on.
		 */
		private void sleep() {
			try {
				Thread.sleep(SLEEPTIME);
			} catch (Throwable ex) {

			}
		}
	}
}
