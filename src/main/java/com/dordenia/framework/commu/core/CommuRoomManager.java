/*
 * Keeps an in-memory map of conversation rooms keyed by subject id, backed by a local database
 * table and synchronized with a cloud service. The single instance loads the stored rooms when it
 * is built and fills the map lazily on lookup misses, so most methods go through
 * getCommuRoomBySubjectId before reading or changing a room. Changes to shared room fields run
 * inside the CommuConstants.LOCK_ROOM monitor. Cloud replies are read the same way each time:
 * returncode must be 200, then result.code must be 0, then result.data is parsed from a string.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.CloudAccessor;
import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.entity.UnifyProcessRet;
import com.dordenia.framework.commu.util.CommuConstants;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 会话管理
 */

public class CommuRoomManager {

	private Logger logger = OriLog.getLogger(CommuRoomManager.class);
	
	/**
	 * Created lazily by getInstance and kept for the life of the class.
	 */
	private static CommuRoomManager inst = null;
	
	private DbAccessor dbAccessor;
	
	private CloudAccessor cloudAccessor;
	
	private CommuMessageManager messageManager;
	
	private CommuMemberManager memberManager;
	
	private CloudUserManageService userManageService;
	
	/**
	 * Keyed by subject id. Callers get the same CommuRoom objects that are stored here, so setter
	 * calls on a returned room change what the map holds.
	 */
	private ConcurrentHashMap<String, CommuRoom> roomMap;
	
	/**
	 * Latest membership join time in epoch milliseconds known for the current user, or 0 when none
	 * is known. It is volatile so a value raised by joinRoomToCloud is seen by other threads
	 * calling getLastJoinTime.
	 */
	private volatile Long lastJoinTime;
	
	//记录计数，每隔200条，记录一次
	private long logCount = 0;
	
	/**
	 * The order matters: roomMap must exist before initCommuRoom fills it, and the accessors and
	 * user service must be set before the two init methods use them.
	 */
	private CommuRoomManager(){
		dbAccessor = new DbAccessor();
		cloudAccessor = new CloudAccessor();
		messageManager = CommuMessageManager.getInstance();
		memberManager = CommuMemberManager.getInstance();
		userManageService = CloudUserManageService.getInstance();
		roomMap = new ConcurrentHashMap<>();
		initCommuRoom();
		lastJoinTime = initLastJoinTime();
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. The constructor's
	 * database queries run while the class lock is held.
	 */
	public synchronized static CommuRoomManager getInstance(){
		if(inst == null){
			inst = new CommuRoomManager();
		}
		return inst;
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 * @param value 原始值
	 * @return 转义后的值，null时原样返回
	 */
	private static String escapeSql(String value){
		// Doubles each quote so the value can sit inside a single-quoted SQL literal, e.g. O'Neil
		// becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
	private void initCommuRoom(){
		try{
			//查询所有会话
			List<CommuRoom> retList = dbAccessor.queryCommuRoom("");
			if(retList != null && !retList.isEmpty()){
				for(int i = 0; i < retList.size(); i++){
					CommuRoom room = retList.get(i);
					// If two rows share a subject id, the later row replaces the earlier one in
					// the map.
					roomMap.put(room.getSubjectId(), room);
				}
			}
		}catch (Exception ex){
			// A failure is only logged, so the map may be left partly filled and later misses fall
			// back to the database.
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private Long initLastJoinTime(){
		try{
			if(userManageService.getCurrentUser() != null){
				String userId = userManageService.getCurrentUser().getUserId();
				//查询此用户下成员关系中最大的jointime
				List<CommuMember> memberList = dbAccessor.queryMember("userid='" + escapeSql(userId) + "' order by jointime desc");
				if(memberList != null && !memberList.isEmpty()){
					CommuMember member = memberList.get(0);
					return member.getJoinTime().getTime();
				}
			}
		}catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			logger.error("getlastjointimestamp meet an exception");
		}
		// Reached when there is no current user, no membership row, or an exception occurs.
		return 0L;
	}
	
	/**
	 * 添加会话
	 * @param room 新会话
	 */
	public void addCommuRoom(CommuRoom room){
		try{
			//添加到数据表中
			boolean ret = dbAccessor.addCommuRoom(room);
			if(ret){
				roomMap.put(room.getSubjectId(), room);
			} else {
				logger.error("addcommuroom failed");
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * 更新会话
	 * @param room 更新会话
	 */
	public void updateCommuRoom(CommuRoom room){
		try{
			//更新数据表中
			boolean ret = dbAccessor.updateCommuRoom(room);
			if(!ret){
				logger.error("updatecommuroom failed");
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * 根据subjectid,获取会话
	 * @param subjectId 会话subjectid
	 * @return 找到的会话，未找到时为null
	 */
	public CommuRoom getCommuRoomBySubjectId(String subjectId){
		CommuRoom retRoom = null;
		try{
			// ConcurrentHashMap rejects a null key, so a null subjectId throws here and is caught,
			// and the method returns null.
			retRoom = roomMap.get(subjectId);
			if (retRoom == null) {
				List<CommuRoom> retList = dbAccessor.queryCommuRoom("subjectid='" + escapeSql(subjectId) +  "'");
				if(retList != null && !retList.isEmpty()){
					retRoom = retList.get(0);
					// Only hits are cached. A subject with no row is queried again on every later
					// lookup.
					roomMap.put(subjectId, retRoom);
				}
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retRoom;
	}
	
	
	/**
	 * Deletes a room's messages and resets its message counters, both in the table and on the
	 * shared room object.
	 */
	public void clearCommuRoomBySubjectId(String subjectId){
		try{
			if (subjectId == null || subjectId.isEmpty()) {
				logger.error("clearcommuroombysubjectid subjectid is null");
				return;
			}
			CommuRoom room = this.getCommuRoomBySubjectId(subjectId);
			if (room == null) {
				logger.error("clearcommuroombysubjectid room is null");
				return;
			}
			// Message deletion and the counter reset happen under one lock, so other locked room
			// updates see either the old state or the cleared state, never a mix.
			synchronized(CommuConstants.LOCK_ROOM){
				//清空消息表
				messageManager.deleteAllMessage(subjectId);
				//在数据库表和内存中更新room
				room.setMsgCount(0);
				room.setLastMsgid(CommuConstants.MSGID_DEFAULT);
				room.setOtherLastMsgid(CommuConstants.MSGID_DEFAULT);
				this.updateCommuRoom(room);
				// Set on the in-memory object after the table update call has run.
				room.setSubjectExist(false);
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	
	/**
	 * Returns true when the newest message from others is not past the read mark. It also returns
	 * true on bad input, a missing room or an error. Example: otherLastMsgid 42 with alReadMsgid
	 * 40 gives false; 40 with 42 gives true.
	 */
	public boolean isSubjectAlRead(String subjectId){
		try{
			if (subjectId == null || subjectId.isEmpty()) {
				logger.error("issubjectalread subjectid is null");
				return true;
			}
			CommuRoom room = this.getCommuRoomBySubjectId(subjectId);
			if (room == null) {
				logger.error("issubjectalread room is null");
				return true;
			}
			long otherLastMsgId = room.getOtherLastMsgid();
			long alReadMsgId = room.getAlReadMsgid();
			return otherLastMsgId <= alReadMsgId;
		}catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return true;
		}
	}
	
	
	public void setSubjectAlRead(String subjectId){
		try{
			if(subjectId == null || subjectId.isEmpty()){
				logger.error("setsubjectalread subjectid is null");
				return;
			}
			CommuRoom room = this.getCommuRoomBySubjectId(subjectId);
			if(room == null){
				logger.error("setsubjectalread room is null");
				return;
			}
			synchronized(CommuConstants.LOCK_ROOM){
				// The read mark only moves forward. Example: lastMsgid 50 and alReadMsgid 45
				// writes 50; lastMsgid 45 and alReadMsgid 50 writes nothing.
				if (room.getLastMsgid() > room.getAlReadMsgid()) {
					//修改本地
					boolean ret = dbAccessor.executeUdpSql("fw.commu_room", "set alreadmsgid=" + room.getLastMsgid() +
							" where subjectid='" + escapeSql(subjectId) + "'");
					// Memory and the cloud are updated only after the local table write succeeds.
					// The cloud receives the new read mark.
					if (ret) {
						room.setAlReadMsgid(room.getLastMsgid());
						//修改云
						cloudAccessor.lastReadSign(subjectId, room.getAlReadMsgid());
					}
				}
			}
		}catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public ConcurrentHashMap<String, CommuRoom> getAllCommuRoomsByMap(){
		// The live map itself, not a copy, so caller changes affect this manager.
		return roomMap;
	}
	
	public List<CommuRoom> getAllCommuRoomsByList(){
		// A snapshot list of the current values. The room objects inside are still shared with the
		// map.
		return new ArrayList<>(roomMap.values());
	}
	
	/**
	 * 处理从云端获取的会话列表
	 * @param cloudRoomList 从云端获取的会话列表
	 */
	public void handleCommuRoomFromCloud(List<CommuRoom> cloudRoomList){
		try{
			// A null list throws here and is only logged. An exception on one room also skips the
			// rooms after it.
			for(int i = 0; i < cloudRoomList.size(); i++){
				CommuRoom cloudRoom = cloudRoomList.get(i);
				String subjectId = cloudRoom.getSubjectId();
				CommuRoom localRoom = this.getCommuRoomBySubjectId(subjectId);
				if(localRoom == null){
					// Unknown rooms are built from the cloud fields, with zero counts, default
					// message ids, no join way and status 0. The cloud read mark is kept.
					localRoom = new CommuRoom();
					localRoom.setRoomId(cloudRoom.getRoomId());
					localRoom.setSubjectId(subjectId);
					localRoom.setSubject(cloudRoom.getSubject());
					localRoom.setModuleId(cloudRoom.getModuleId());
					localRoom.setCreateTime(cloudRoom.getCreateTime());
					localRoom.setUpdateTime(cloudRoom.getUpdateTime());
					localRoom.setOrganizer(cloudRoom.getOrganizer());
					localRoom.setCreator(cloudRoom.getCreator());
					localRoom.setMemCount(0);
					localRoom.setMsgCount(0);
					localRoom.setLastMsgid(CommuConstants.MSGID_DEFAULT);
					localRoom.setOtherLastMsgid(CommuConstants.MSGID_DEFAULT);
					localRoom.setAlReadMsgid(cloudRoom.getAlReadMsgid());
					localRoom.setJoinWay(null);
					localRoom.setExistOnCloud(true);
					localRoom.setStatus(0);
					this.addCommuRoom(localRoom);
				} else {
					// Known rooms keep their local module id, organizer, counts and message ids.
					// Only the fields the cloud owns are overwritten, and the row is then
					// persisted.
					synchronized(CommuConstants.LOCK_ROOM){
						localRoom.setRoomId(cloudRoom.getRoomId());
						localRoom.setSubject(cloudRoom.getSubject());
						localRoom.setCreateTime(cloudRoom.getCreateTime());
						localRoom.setUpdateTime(cloudRoom.getUpdateTime());
						localRoom.setCreator(cloudRoom.getCreator());
						localRoom.setAlReadMsgid(cloudRoom.getAlReadMsgid());
						localRoom.setExistOnCloud(true);
						localRoom.setStatus(cloudRoom.getStatus());
						this.updateCommuRoom(localRoom);
					}
				}
			}
		}catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * 根据条件，创建一个会话
	 * @param subjectId 主题ID
	 * @param subject 会话主题
	 * @param moduleId 模块ID
	 * @param organizer 组织者
	 * @param joinWay 加入方式参数
	 * @return 创建的新会话
	 */
	public CommuRoom createCommuRoom(String subjectId, String subject, String moduleId, 
			String organizer, CommuJoinWay joinWay){
		// Each required argument is checked in turn. The first missing one is logged and makes the
		// method return null.
		try{
			if(subjectId == null || subjectId.isEmpty()){
				logger.error("createcommuroomby subjectid is null");
				return null;
			}
			if(subject == null || subject.isEmpty()){
				logger.error("createcommuroomby subject is null");
				return null;
			}
			if(moduleId == null || moduleId.isEmpty()){
				logger.error("createcommuroomby moduleid is null");
				return null;
			}
			if(organizer == null || organizer.isEmpty()){
				logger.error("createcommuroomby organizer is null");
				return null;
			}
			if(joinWay == null){
				logger.error("createcommuroomby joinway is null");
				return null;
			}
			CommuRoom room = new CommuRoom();
			room.setRoomId(CommuConstants.ROOMID_DEFAULT);
			room.setSubjectId(subjectId);
			room.setSubject(subject);
			room.setModuleId(moduleId);
			room.setCreateTime(new Date());
			room.setUpdateTime(new Date());
			room.setOrganizer(organizer);
			room.setCreator("");
			room.setMemCount(0);
			room.setMsgCount(0);
			room.setLastMsgid(CommuConstants.MSGID_DEFAULT);
			room.setOtherLastMsgid(CommuConstants.MSGID_DEFAULT);
			room.setAlReadMsgid(CommuConstants.MSGID_DEFAULT);
			room.setJoinWay(joinWay);
			// Marked as not yet on the cloud. The cloud room id is filled in later, for example by
			// batchCreateRoomToCloud.
			room.setExistOnCloud(false);
			room.setStatus(0);
			this.addCommuRoom(room);
			// Re-reads through the map, so it returns null when the insert failed and no row
			// exists. If a room with this subject was already cached, that older room is returned.
			return getCommuRoomBySubjectId(subjectId);
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * 根据subject到云端获取会话
	 * @param prefix 日志前缀
	 * @param subjectId 主题ID
	 * @return 含会话的结果，失败时为null
	 */
	public JSONObject getRoomFromCloudBySubject(String prefix, String subjectId){
		// Three outcomes: null on any failure, an empty object when the cloud has no room, or an
		// object whose result key holds the converted CommuRoom.
		JSONObject ret = null;
		try{
			JSONObject getRoomObj = cloudAccessor.getRoomBySubject(subjectId);
			int retCode = getRoomObj.getInt("returncode");
			String retMsg = getRoomObj.optString("returnmsg");
			if(retCode == 200){
				JSONObject retObj = getRoomObj.optJSONObject("result");
				if(retObj.optInt("code") == 0){
					// result.data is a JSON array held as text, so it is parsed again here.
					JSONArray array = new JSONArray(retObj.optString("data"));
					ret = new JSONObject();
					if(array.length() > 0){
						CommuRoom retRoom = transJsonToRoom(array.optJSONObject(0));
						ret.put("result", retRoom);
					}
				}else{
					logger.error(prefix + " getroomfromcloudbysubject getroombysubject from cloud failed: " + retObj.toString());
				}
			}else{
				logger.error(prefix + " getroomfromcloudbysubject getroombysubject from cloud failed: " + retCode + " " + retMsg);
			}
		}catch (Exception ex) {
			ret = null;
			logger.error(OriLog.logStack(ex));
			logger.error(prefix + " getroomfromcloudbysubject meet an exception");
		}
		return ret;
	}
	
	/**
	 * 到云端创建会话
	 * @param prefix 日志前缀
	 * @param subjectId 主题ID
	 * @param subject 主题
	 * @param moduleId 模块ID
	 * @param organizer 创建者
	 * @return 云端会话ID，失败时为0
	 */
	public int createRoomToCloud(String prefix, String subjectId, String subject, 
			String moduleId, String organizer){
		// The cloud's data value is the new room id. 0 is returned on any failure.
		int roomId = 0;
		try{
			JSONObject createRoomObj = cloudAccessor.createRoomBySubject(subjectId, subject, moduleId, organizer);
			int retCode = createRoomObj.getInt("returncode");
			String retMsg = createRoomObj.optString("returnmsg");
			if(retCode == 200){
				JSONObject retObj = createRoomObj.optJSONObject("result");
				if(retObj.optInt("code") == 0){
					roomId = retObj.optInt("data");
					logger.info(prefix + " createroombysubject to cloud suc: " + roomId);
				}else{
					logger.error(prefix + " createroombysubject to cloud failed: " + retObj.toString());
				}
			}else{
				logger.error(prefix + " createroombysubject to cloud failed: " + retCode + " " + retMsg);
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error(prefix + " createroombysubject meet an exception");
		}
		return roomId;
	}
	
	/**
	 * 加入到会话到云端
	 * @param prefix 日志前缀
	 * @param subjectId 主题ID
	 * @param userId 用户
	 * @param joinWay 加入途径参数
	 * @return 新加入的会话成员
	 */
	public CommuMember joinRoomToCloud(String prefix, String subjectId, String userId, CommuJoinWay joinWay){
		// Checks the cloud for an existing membership, adds one if absent and reads it back, then
		// stores it locally and raises lastJoinTime.
		CommuMember member = null;
		try{
			boolean hasJoined = false;
			//先到云端获取该用户的成员关系，判断是已加入还是未加入
			JSONObject getMemObj = cloudAccessor.getMemberBySubject(subjectId, userId);
			int retCode = getMemObj.getInt("returncode");
			String retMsg = getMemObj.optString("returnmsg");
			if(retCode == 200){
				JSONObject retObj = getMemObj.optJSONObject("result");
				if(retObj.optInt("code") == 0){
					JSONArray array = new JSONArray(retObj.optString("data"));
					if(array.length() > 0){
						hasJoined = true;
						member = memberManager.tranCloudJsonToCommuMember(array.optJSONObject(0));
					}
				}else{
					logger.error(prefix + " getmemberbysubject from cloud failed: " + retObj.toString());
					// A failed membership query returns at once, without trying to add the user.
					return null;
				}
			}else{
				logger.error(prefix + " getmemberbysubject from cloud failed: " + retCode + " " + retMsg);
				return null;
			}
			//如果未加入，则执行加入
			if(!hasJoined){
				JSONObject addMemObj = cloudAccessor.addMemberBySubject(subjectId, joinWay);
				retCode = addMemObj.getInt("returncode");
				retMsg = addMemObj.optString("returnmsg");
				if(retCode == 200){
					JSONObject retObj = addMemObj.optJSONObject("result");
					if(retObj.optInt("code") != 0){
						logger.error(prefix + " addmemberbysubject to cloud failed: " + retObj.toString());
						return null;
					}
				}else{
					logger.error(prefix + " addmemberbysubject to cloud failed: " + retCode + " " + retMsg);
					return null;
				}
				//然后再从云端获取一次成员
				List<CommuMember> memberList = memberManager.getMemberFromCloud(subjectId, userId);
				if(memberList.isEmpty()){
					logger.error(prefix + " addmemberbysubject to cloud failed: memberlist is null");
					return null;
				}
				member = memberList.get(0);
				logger.info(prefix + " addmemberbysubject to cloud suc: " + member.getMemberId());
			}
			List<CommuMember> memberList = new ArrayList<CommuMember>();
			memberList.add(member);
			// The member is replaced in the local store first and then refreshed by its id.
			memberManager.replaceCommuMembers(memberList);
			memberManager.refreshMemberById(member.getMemberId());
			//更新内存中的lastjointime
			long joinTime = member.getJoinTime().getTime();
			// Only moves forward. Example: with lastJoinTime 1000, a join time of 900 leaves it at
			// 1000 and a join time of 1200 sets it to 1200.
			if(joinTime > lastJoinTime){
				lastJoinTime = joinTime;
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		// If a local step throws after the cloud read, the member already obtained is still
		// returned.
		return member;
	}
	
	/**
	 * 根据时间戳参数，从云端获取会话
	 * @param timeStamp 时间戳
	 * @return 从云端获取的会话列表
	 */
	public List<CommuRoom> getRoomFromCloudByTime(long timeStamp){
		// Returns null on any failure and an empty list when the cloud succeeds with no rooms.
		List<CommuRoom> retList = null;
		try{
			JSONObject getRoomObj = cloudAccessor.getRoomByUser(timeStamp);
			int retCode = getRoomObj.getInt("returncode");
			String retMsg = getRoomObj.optString("returnmsg");
			if(retCode == 200){
				JSONObject retObj = getRoomObj.optJSONObject("result");
				if(retObj.optInt("code") == 0){
					JSONArray array = new JSONArray(retObj.optString("data"));
					retList= new ArrayList<CommuRoom>();
					if(array.length() > 0){
						for(int i = 0; i < array.length(); i++){
							JSONObject roomObj = array.optJSONObject(i);
							CommuRoom room = transJsonToRoom(roomObj);
							retList.add(room);
						}
					}
				}else{
					// Errors go through the throttled logError because this call can repeat often.
					this.logError("getroombyuser from cloud failed: " + retObj.toString());
				}
			}else{
				this.logError("getroombyuser from cloud failed: " + retCode + " " +retMsg);
			}
		}catch (Exception ex){
			retList= null;
			this.logError("getroomfromcloudbytime meet an exception\n " + OriLog.logStack(ex));
		}
		return retList;
	}
	
	/**
	 * 每200次调用记录一条日志
	 * @param msg 记录的msg
	 */
	private void logError(String msg){
		// The counter starts at 0, so calls 1, 201, 401 and so on are logged and the rest are
		// dropped.
		if(logCount % 200 == 0){
			logger.error(msg);
		}
		logCount++;
	}
	
	/**
	 * 将云端返回的会话JSON转化为CommuRoom
	 * @param roomObj 需要转换的会话JSON
	 * @return 转换出的CommuRoom
	 */
	public CommuRoom transJsonToRoom(JSONObject roomObj){
		// Missing keys take the opt defaults, 0 for numbers and an empty string for text. The
		// cloud's lastreadmessage becomes the read mark. Counts, status and join way are not set
		// here.
		CommuRoom room = new CommuRoom();
		room.setRoomId(roomObj.optInt("roomid"));
		room.setSubjectId(roomObj.optString("subjectid"));
		room.setSubject(roomObj.optString("subject"));
		room.setModuleId(roomObj.optString("moduleid"));
		room.setCreateTime(OriDate.getDate(roomObj.optLong("createtime")));
		room.setUpdateTime(OriDate.getDate(roomObj.optLong("updatetime")));
		room.setOrganizer(roomObj.optString("organizer"));
		room.setCreator(roomObj.optString("creator"));
		room.setMemUpdateTime(OriDate.getDate(roomObj.optLong("memberuptime")));
		room.setAlReadMsgid(roomObj.optInt("lastreadmessage"));
		room.setExistOnCloud(true);
		return room;
	}
	
	public Long getLastJoinTime() {
		return lastJoinTime;
	}

	public void setLastJoinTime(Long lastJoinTime) {
		this.lastJoinTime = lastJoinTime;
	}
	
	/**
	 * 获取本地的，未在云端创建会话的会话
	 * @return 本地未在云端创建会话的会话
	 */
	public List<CommuRoom> getOnlyLocalRooms(){
		// A room id of 0 or less marks a room that has no cloud id yet. The list is built from the
		// live map at call time.
		List<CommuRoom> retList = new ArrayList<CommuRoom>();
		for (Map.Entry<String, CommuRoom> entry : roomMap.entrySet()) {
			if(entry.getValue().getRoomId() <= 0)
				retList.add(entry.getValue());
		}
		return retList;
	}
	
	/**
	 * 批量创建会话
	 * @param toCreateRoomList 需要创建的会话列表
	 */
	public void batchCreateRoomToCloud(List<CommuRoom> toCreateRoomList) {
		// Sends the subject fields of each room in one request, then copies the cloud results onto
		// the cached rooms with the same subject id and persists each one.
		try {
			JSONArray paramArray = new JSONArray();
			for (CommuRoom room : toCreateRoomList) {
				JSONObject obj = new JSONObject();
				obj.put("subjectid", room.getSubjectId());
				obj.put("subject", room.getSubject());
				obj.put("moduleid", room.getModuleId());
				obj.put("organizer", room.getOrganizer());
				paramArray.put(obj);
			}
			JSONObject proObj = cloudAccessor.batchCreateRoomToCloud(paramArray);
			int retCode = proObj.getInt("returncode");
			String retMsg = proObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = proObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					if(array.length() > 0){
						// Every returned room is applied under one lock hold, so other locked room
						// updates cannot interleave with the batch.
						synchronized(CommuConstants.LOCK_ROOM){
							for (int i = 0; i < array.length(); i++) {
								JSONObject roomObj = array.getJSONObject(i);
								CommuRoom cloudRoom = transJsonToRoom(roomObj);
								CommuRoom localRoom = getCommuRoomBySubjectId(cloudRoom
										.getSubjectId());
								// The module id and organizer stay as they are locally. The cloud
								// id, times, read mark, member update time and status are taken
								// from the cloud.
								localRoom.setRoomId(cloudRoom.getRoomId());
								localRoom.setSubject(cloudRoom.getSubject());
								localRoom.setCreateTime(cloudRoom.getCreateTime());
								localRoom.setUpdateTime(cloudRoom.getUpdateTime());
								localRoom.setCreator(cloudRoom.getCreator ());
								localRoom.setAlReadMsgid(cloudRoom.getAlReadMsgid());
								localRoom.setMemUpdateTime(cloudRoom.getMemUpdateTime());
								localRoom.setExistOnCloud(true);
								localRoom.setStatus(cloudRoom.getStatus());
								updateCommuRoom(localRoom);
							}
						}
					}
				} else {
					logger.error("batchcreateroomtocloud failed : "
							+ retObj.toString());
				}
			} else {
				logger.error("batchcreateroomtocloud failed : " + retCode
						+ " " + retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error("batchcreateroomtocloud meet an exception");
		}
	}
	
	/**
	 * 批量更新会话
	 * @param userId 用户ID
	 * @param toProcessRoomList 需要批量处理的会话
	 * @return 会话批量处理结果
	 */
	public UnifyProcessRet unifyProcess(String userId,
			List<CommuRoom> toProcessRoomList) {
		// Sends one entry per room with its read mark, member update time and last message id, and
		// collects the cloud's per-room changes by subject id. Returns null on failure or when the
		// cloud returns no entries.
		UnifyProcessRet processRet = null;
		try {
			JSONArray paramArray = new JSONArray();
			for (CommuRoom room : toProcessRoomList) {
				JSONObject obj = new JSONObject();
				obj.put("roomid", room.getRoomId());
				obj.put("subjectid", room.getSubjectId());
				obj.put("lastreadmessage", room.getAlReadMsgid());
				Date updTime = room.getMemUpdateTime();
				// A room with no member update time is sent with 0.
				obj.put("memberuptime", updTime == null ? 0L : updTime.getTime());
				obj.put("lastmessage", room.getLastMsgid());
				// A join way is added only when the user has no local membership in the room, so
				// the cloud receives the means to join them.
				if (memberManager.getMemberByUserId(room.getSubjectId(), userId) == null) {
					JSONObject joinWayObj = new JSONObject();
					joinWayObj.put("type", room.getJoinWay().getType());
					joinWayObj.put("userid", room.getJoinWay().getUserId());
					// The join way is nested as text, not as a JSON object.
					obj.put("joinway", joinWayObj.toString());
				}
				paramArray.put(obj);
			}
			JSONObject proObj = cloudAccessor.unifyProcess(paramArray);
			int retCode = proObj.getInt("returncode");
			String retMsg = proObj.optString("returnmsg");
			if (retCode == 200) {
				JSONObject retObj = proObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					JSONArray array = new JSONArray(retObj.optString("data"));
					if (array.length() > 0) {
						processRet = new UnifyProcessRet();
						for (int i = 0; i < array.length(); i++) {
							JSONObject roomObj = array.getJSONObject(i);
							int roomId = roomObj.getInt("roomid");
							String subjectId = roomObj.getString("subjectid");
							// A partial room is built only when the cloud sent a read mark or a
							// member update time. It carries just the ids and those fields.
							if (!roomObj.isNull("lastreadmessage")
									|| !roomObj.isNull("memberuptime")) {
								CommuRoom room = new CommuRoom();
								room.setRoomId(roomId);
								room.setSubjectId(subjectId);
								if (!roomObj.isNull("lastreadmessage")) {
									room.setAlReadMsgid(roomObj
											.getInt("lastreadmessage"));
								}
								if (!roomObj.isNull("memberuptime")) {
									room.setMemUpdateTime(OriDate
											.getDate(roomObj.optLong("memberuptime")));
								}
								processRet.setRoom(subjectId, room);
							}
							// Members and messages are converted by their own managers and stored
							// by subject id, separately from the room.
							if (!roomObj.isNull("members")) {
								JSONArray memberArray = roomObj
										.getJSONArray("members");
								List<CommuMember> memberList = new ArrayList<CommuMember>();
								for (int j = 0; j < memberArray.length(); j++) {
									memberList
											.add(memberManager
													.tranCloudJsonToCommuMember(memberArray
															.getJSONObject(j)));
								}
								processRet.setMembers(subjectId, memberList);
							}
							if (!roomObj.isNull("messages")) {
								JSONArray messageArray = roomObj
										.getJSONArray("messages");
								List<CommuMessage> messageList = new ArrayList<CommuMessage>();
								for (int j = 0; j < messageArray.length(); j++) {
									messageList.add(messageManager
											.transJsonToMessageView(messageArray
													.getJSONObject(j)));
								}
								processRet.setMessages(subjectId, messageList);
							}
						}
					}
				} else {
					logger.error("unifyprocess failed : " + retObj.toString());
				}
			} else {
				logger.error("unifyprocess failed : " + retCode + " " + retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error("unifyprocess meet an exception");
		}
		return processRet;
	}
	
	/**
	 * 判断是否需要升级
	 * @return 是否需要升级
	 */
	public boolean needUpgrade(){
		// True only when the cloud returns data equal to 1. Any failure leaves it false.
		boolean ret = false;
		try{
			JSONObject needObj = cloudAccessor.needUpgrade();
			int retCode = needObj.getInt("returncode");
			String retMsg = needObj.optString("returnmsg");
			if(retCode == 200){
				JSONObject retObj = needObj.optJSONObject("result");
				if(retObj.optInt("code") == 0){
					int needRet = retObj.optInt("data");
					ret = (needRet == 1);
					logger.info("needupgrade suc: " +needRet);
				}else{
					logger.error("needupgrade failed: " + retObj.toString());
				}
			}else{
				logger.error("needupgrade failed: " + retCode + " " + retMsg);
			}
		}catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			logger.error("needupgrade meet an exception");
		}
		return ret;
	}

}
