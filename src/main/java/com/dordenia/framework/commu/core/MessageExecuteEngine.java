/*
 * Keeps local collaboration rooms, members and messages in step with the cloud service, and tells
 * registered modules about changes. One instance listens to PushService for push events and
 * connection state, and the connection state sets a shared flag that lets the background polling
 * thread run or pause. Joining and subject-filtered receiving run on the shared FixedThreadPool,
 * while push events and sendMessage run on the caller's thread. Writes to room records are wrapped
 * in CommuConstants.LOCK_ROOM so the polling thread, pool jobs and push callbacks do not
 * interleave them. The join job and the batch receive both apply updates in the same order: room
 * fields, then members, then messages.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.access.CloudAccessor;
import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.access.ICommuModuleAccessor;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.entity.UnifyProcessRet;
import com.dordenia.framework.commu.listener.CommuEvent;
import com.dordenia.framework.commu.util.CommuConstants;
import com.dordenia.framework.push.event.PushConnectionListener;
import com.dordenia.framework.push.event.PushEvent;
import com.dordenia.framework.push.event.PushListener;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Lazily created singleton. The constructor registers it as a push and connection listener before
 * start() is ever called.
 */
public class MessageExecuteEngine implements PushListener, PushConnectionListener {
	private Logger logger = OriLog.getLogger(MessageExecuteEngine.class);
	private MessageExecuteEngineThread engineThread;
	private static MessageExecuteEngine inst = null;
	private DbAccessor dbAccessor;
	private CloudAccessor cloudAccessor;
	private CommuRoomManager roomManager;
	private CommuMemberManager memberManager;
	private CommuMessageManager messageManager;
	private CloudUserManageService userManageService;	
	/**
	 * Pause in milliseconds between polling rounds. A full receive therefore runs at most about
	 * every 3 seconds plus the time the round itself takes.
	 */
	private final int SLEEPTIME = 3000;
	/**
	 * Set by pushConnectionStateChanged, and the main loop polls only while it is true. It starts
	 * false, so only the initial fetch runs until a connection state of 0 is reported.
	 */
	private AtomicBoolean activeToRecv;
	
	private MessageExecuteEngine() {
		this.dbAccessor = new DbAccessor();
		this.cloudAccessor = new CloudAccessor();
		this.roomManager = CommuRoomManager.getInstance();
		this.memberManager = CommuMemberManager.getInstance();
		this.messageManager = CommuMessageManager.getInstance();
		this.userManageService = CloudUserManageService.getInstance();
		
		// The thread is only created here. It runs once start() is called.
		this.engineThread = new MessageExecuteEngineThread();
		PushService.getInstance().addPushListener(this);
		PushService.getInstance().addPushConnectionListener(this);
		activeToRecv = new AtomicBoolean(false);
	}
	// 启动协同消息接收线程
	public void start() {
		engineThread.start();
	}
	// 获取自身实例的方法
	public static synchronized MessageExecuteEngine getInstance() {
		if (inst == null) {
			inst = new MessageExecuteEngine();
		}

		return inst;
	}
	// 向指定的模块通知相关事件
	private void notifyModule(String moduleId, int eventType, Object data) {
		// Event codes used in this class: 1 after a message is sent, 2 with a list of received
		// messages, and 3 with the subject id after room fields are synced.
		CommuEvent event = new CommuEvent(eventType, data);
		CommuListenerManager.getInstance().notifyListener(moduleId, event);
	}
	
	
	// 加入协同房间，主要是本地数据库的操作，以及异步执行具体的业务逻辑
	public CommuRoom joinToCommuRoom(String subjectId, String subject, String moduleId, String organizer, CommuJoinWay joinWay) {
		CommuRoom localRoom = null;
		try {
			// The user id is taken on the calling thread, so the job uses the user who was current
			// when the join was requested.
			String userId = userManageService.getCurrentUser().getUserId();
			/* 先处理本地数据库 */
			localRoom = roomManager.getCommuRoomBySubjectId(subjectId);			
			if (localRoom == null) {
				localRoom = roomManager.createCommuRoom(subjectId, subject, moduleId, organizer, joinWay);
			}
			/* 再处理协同云端和流客接收 */
			FixedThreadPool.getInstance().execute(new JoinJob(localRoom, userId, subjectId, subject, moduleId, organizer, joinWay));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return localRoom;
	}	
	/**
	 * Runs the cloud side of a join. It gets or creates the cloud room, copies its id and read
	 * marker into the local room, refreshes members and registers the user as a member. Messages
	 * are pulled only when that registration succeeds. Any exception is logged, and the local room
	 * keeps whatever updates were made before it.
	 */
	class JoinJob implements Runnable {
		private CommuRoom localRoom;
		private String userId;
		private String subjectId;
		private String subject;
		private String moduleId;
		private String organizer;
		private CommuJoinWay joinWay;
		public JoinJob(CommuRoom localRoom, String userId, String subjectId, String subject, String moduleId, String organizer, CommuJoinWay joinWay) {
			this.localRoom = localRoom;
			this.userId = userId;
			this.subjectId = subjectId;
			this.subject = subject;
			this.moduleId = moduleId;
			this.organizer = organizer;
			this.joinWay = joinWay;
		}
		public void run() {
			try {
				CommuRoom cloudRoom = getOrCreateCloudRoom("join", subjectId, subject, moduleId, organizer);
				if (cloudRoom != null) {
					updateLocalRoomByCloudRoom(localRoom, cloudRoom);
					refreshMembers(localRoom, cloudRoom, null, userId);
					// The join comes after the member refresh, so if the cloud list already held
					// this user, joinRoomToCloud finds them locally and makes no cloud join call.
					boolean joinRet = joinRoomToCloud("join", subjectId, userId, joinWay);
					if (joinRet) {
						receiveMessages(localRoom, null, userId);
					}
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}		
	/**
	 * Returns null when the first lookup fails or when the re-read after creation is empty. When
	 * creation gives a roomId of 0 or less, cloudRoom stays null and null is returned without a
	 * second lookup. The prefix is passed through to the room manager and used in the log text.
	 */
	private CommuRoom getOrCreateCloudRoom(String prefix, String subjectId, String subject, String moduleId, String organizer) 
			throws Exception {
		JSONObject getRet = roomManager.getRoomFromCloudBySubject(prefix, subjectId);
		CommuRoom cloudRoom = null;
		if (getRet != null) {
			if (getRet.isNull("result")) {
				/* 协同云 服务器上未存在该文档的协同群组。*/
				int roomId = roomManager.createRoomToCloud(prefix, subjectId, subject, moduleId, organizer);
				if (roomId > 0) {
					// Re-reads after creating, so the caller gets the room as stored in the cloud
					// rather than only the new id.
					getRet = roomManager.getRoomFromCloudBySubject(prefix, subjectId);
					if (getRet == null || getRet.isNull("result")) {
						logger.error(prefix + " getroomfromcloudbysubject is null");
						return null;
					} else {
						cloudRoom = (CommuRoom)getRet.get("result");
					}
				}
			} else {
				cloudRoom = (CommuRoom)getRet.get("result");
			}
			return cloudRoom;
		} else {
			/* 从云端获取协同组失败 */
			return null;
		}				
	}
	/**
	 * The room id is copied whenever it differs, but the read marker only moves forward: local 12
	 * with cloud 10 stays 12, and local 10 with cloud 12 becomes 12. The database write happens
	 * only if a field changed, yet the module gets event 3 every time, outside the lock.
	 */
	private void updateLocalRoomByCloudRoom(CommuRoom localRoom, CommuRoom cloudRoom) {
		synchronized (CommuConstants.LOCK_ROOM) {
			boolean needUpd = false;
			if (localRoom.getRoomId() != cloudRoom.getRoomId()) {
				localRoom.setRoomId(cloudRoom.getRoomId());
				needUpd = true;
			}
			if (localRoom.getAlReadMsgid() < cloudRoom.getAlReadMsgid()) {
				localRoom.setAlReadMsgid(cloudRoom.getAlReadMsgid());
				needUpd = true;			
			}
			if (needUpd) {
				roomManager.updateCommuRoom(localRoom);
			}
		}	
		notifyModule(localRoom.getModuleId(), 3, localRoom.getSubjectId());
	}	
	/**
	 * Members are replaced only when the cloud member update time is later than the local one. A
	 * local room with no update time counts as 0, so its first refresh always runs. A supplied
	 * memberList is used as is; otherwise the list is fetched from the cloud. cloudRoom must carry
	 * a member update time.
	 */
	private void refreshMembers(CommuRoom localRoom, CommuRoom cloudRoom, List<CommuMember> memberList, String userId) {
		long localMemUpdTime = 0;
		/* 判断成员数据是否需要更新 */
		if (localRoom.getMemUpdateTime() != null) {
			localMemUpdTime = localRoom.getMemUpdateTime().getTime();
		}
		long cloudMemUpdTime = cloudRoom.getMemUpdateTime().getTime();
		
		if (cloudMemUpdTime > localMemUpdTime) {
			// 从云端获取最新的成员列表
			List<CommuMember> cloudMemberList = memberList;
			if (cloudMemberList == null) {
				cloudMemberList = memberManager.getMemberFromCloud(cloudRoom.getSubjectId(), null);	
			}
			
			// 刷新一下社交用户信息
			memberManager.refreshSocialUsers(cloudMemberList);
			
			// 更新本地数据库中的成员信息
			memberManager.replaceCommuMembers(cloudMemberList);

			synchronized (CommuConstants.LOCK_ROOM) {
				// 重新统计room的成员个数
				int memCount = memberManager.getMemberCount(cloudRoom.getSubjectId());
				localRoom.setMemCount(memCount);
				localRoom.setMemUpdateTime(cloudRoom.getMemUpdateTime());
				roomManager.updateCommuRoom(localRoom);
			}
			
			// Only the current user's own join time can raise the last join time, and only if it
			// is later. The loop stops at the first match. receiveForRooms passes that value to
			// getRoomFromCloudByTime.
			for(int i = 0;i < cloudMemberList.size(); i++)
			{
				if(cloudMemberList.get(i).getUserId().equals(userId))
				{
					// 查看是否更新最后一个room入组时间
					long joinTime = cloudMemberList.get(i).getJoinTime().getTime();
					if(joinTime > roomManager.getLastJoinTime()){
						roomManager.setLastJoinTime(joinTime);
					}
					break;
				}
			}
		}	
	}
	/**
	 * Succeeds without a cloud call when the user is already a local member of the room. Otherwise
	 * it returns whether the cloud join produced a member.
	 */
	private boolean joinRoomToCloud(String prefix, String subjectId, String userId, CommuJoinWay joinWay) {
		CommuMember member = memberManager.getMemberByUserId(subjectId, userId);
		if (member == null) {
			member = roomManager.joinRoomToCloud(prefix, subjectId, userId, joinWay);
		}		

		return member != null;
	}	
	// 发送聊天消息
	public boolean sendMessage(CommuMessage message) {
		boolean ret = false;
		try {

			String subjectId = message.getSubjectId();
			//判断传过来的消息是否没有房间号，true没有...
			if (subjectId == null || subjectId.isEmpty()) {
				logger.error("subjectid is null");
				return ret;
			}
			if (this.userManageService.getCurrentUser() == null) {
				// 如果没有获取到当前用户，则不能发送消息
				return ret;
			}
			String userId = this.userManageService.getCurrentUser().getUserId();
			// 在本地数据库中查询该消息对应的协同房间的信息
			CommuRoom commuRoom = roomManager.getCommuRoomBySubjectId(subjectId);
			if (commuRoom == null) {
				
				// A missing local room is built from the module's subject info, in the same way as
				// createRoomFromModule.
				ICommuModuleAccessor moduleAccessor = CommuModuleAccessorManager.getInstance().getModuleAccessor(subjectId);
				CommuRoom tmpRoom = moduleAccessor.getCommuRoomFromSubjectInfo(subjectId);
				commuRoom = roomManager.createCommuRoom(subjectId, tmpRoom.getSubject(), tmpRoom.getModuleId(), 
						tmpRoom.getOrganizer(), tmpRoom.getJoinWay());
				if (commuRoom == null) {
					logger.error("create room failed");
					return ret;
				}
			}
			// 判断协同房间的信息中是否已经在服务端上了
			boolean existOnCloud = commuRoom.isExistOnCloud();
			
			if(existOnCloud == false){
				// 服务端上没有
				// 再根据subjectid查询云端数据库中此协同房间信息
				JSONObject getRet = roomManager.getRoomFromCloudBySubject("sendmsg", subjectId);
				// A failed cloud lookup stops the send. A roomId of exactly 0 from creation also
				// stops it, while any other value goes on to the join.
				if (getRet == null) {
					return ret;
				}
				if (getRet.isNull("result")) {
					// 若此协同组没有在服务端上的创建，则先在服务端上创建出此组 
					int roomId = roomManager.createRoomToCloud("sendmsg", subjectId, 
							commuRoom.getSubject(), commuRoom.getModuleId(), commuRoom.getOrganizer());
					if (roomId == 0) {
						return ret;
					}
				}
			}
			// 把当前的用户id加入到服务端的协同组员里
			boolean joinRet = joinRoomToCloud("sendmsg", subjectId, userId, commuRoom.getJoinWay());
			if (!joinRet) {
				return ret;
			}
			// 把消息发送到服务端上，以保存此条消息
			JSONObject sendMsgObj = cloudAccessor.sendMessageBySubject(message);
			int retCode = sendMsgObj.getInt("returncode");
			String retMsg = sendMsgObj.optString("returnmsg");
			// 服务端成功把消息保存起来后
			if (retCode == 200) {
				// 从服务端返回的信息中取出信息
				JSONObject retObj = sendMsgObj.optJSONObject("result");
				if (retObj.optInt("code") == 0) {
					// 通知下模块已经成功发送信息
					ret = true;
					// The message id comes from the data field of the result. The sender, times
					// and status are set locally before modules get event 1.
					int msgId = retObj.optInt("data");
					message.setMessageId(msgId);	
					message.setSender(userId);
					// Both times come from the local clock, not from a cloud timestamp.
					Date curTime = new Date();
					message.setReceiveTime(curTime);
					message.setUpdateTime(curTime);
					message.setHanldeStatus(CommuConstants.MSG_HANDLESTATUS_UNHANDLED);
					message.setStatus(0);
					
					notifyModule(commuRoom.getModuleId(), 1, message);
				} else {
					logger.error("sendmessagebysubject to cloud failed: " + retObj.toString());
				}
			} else {
				logger.error("sendmessagebysubject to cloud failed: " + retCode + " " + retMsg);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	// 接收消息
	public void receiveMessages(CommuRoom room, List<CommuMessage> messageViewList, String userId) {
		boolean needNotify = false;
		
		int localMsgId = room.getLastMsgid();
		
		List<CommuMessage> cloudMessageViewList = messageViewList;
		if (cloudMessageViewList == null) {
			// 从服务端获取当前协同组最近的消息
			cloudMessageViewList = messageManager.queryLastMessageFromCloud(room.getSubjectId(), localMsgId);
		}
		// 去掉既不是自己发送、也不是发给自己的消息
		for (int i = 0; i < cloudMessageViewList.size(); i++) {
			CommuMessage message = cloudMessageViewList.get(i);
			String receivers = message.getReceivers();
			String sender = message.getSender();
			// An empty receivers string means the message is for everyone. Otherwise it is kept
			// only if the user is the sender or one entry of the list. For example, sender "b",
			// receivers "c,d" and user "a" drops the message.
			if (!sender.equals(userId) && !receivers.isEmpty() && !Arrays.asList(receivers.split("[\\s,;\"\\[\\]]+")).contains(userId)) {
				// Removing an entry shifts later ones down, so i steps back to check the entry
				// that moved into slot i.
				cloudMessageViewList.remove(i);
				i--;
			}
		}
		List<CommuMessage> cloudMessageList = messageManager.getLastMessageFromCloud(cloudMessageViewList);
		int newMsgCount = cloudMessageList.size();
		if (newMsgCount > 0) {
			synchronized (CommuConstants.LOCK_ROOM) {
				int msgCount = room.getMsgCount();
				int lastMsgId = room.getLastMsgid();
				int otherLastMsgId = room.getOtherLastMsgid();
				if(room.isSubjectExist()){
					
					// 会执行批量插入到本地，也会修改room中的messageid,总的messagecount,对方最后的messageid，更新数据库里的此条room
					messageManager.replaceCommuMessageFromCloud(cloudMessageList);
					
					msgCount = messageManager.getMessageCount(room.getSubjectId());
					lastMsgId = messageManager.getLastMessageId(cloudMessageList, lastMsgId);
					otherLastMsgId = messageManager.getOtherLastMessageId(cloudMessageList, otherLastMsgId, userId);
					needNotify = true;
				}else{
					msgCount = 0;
					lastMsgId = 0;
					otherLastMsgId = 0;
				}

				room.setMsgCount(msgCount);			
				room.setLastMsgid(lastMsgId);			
				room.setOtherLastMsgid(otherLastMsgId);			
				roomManager.updateCommuRoom(room);
			}
		}
		//告诉模块的listen收到消息
		if (needNotify) {
			notifyModule(room.getModuleId(), 2, cloudMessageList);
		}
	}
	/**
	 * Runs a receive round off the caller's thread. A null or empty list means all rooms;
	 * otherwise only rooms whose subject id is listed are processed.
	 */
	public void receiveForSubjects(List<String> subjectIdList) {
		FixedThreadPool.getInstance().execute(new ReceiveJob(subjectIdList));
	}
	class ReceiveJob implements Runnable {
		private List<String> subjectIdList;
		public ReceiveJob (List<String> subjectIdList) {
			this.subjectIdList = subjectIdList;
		}

		public void run() {
			receiveForRooms(subjectIdList);
		}
	}	
	/**
	 * One full sync round. It pulls rooms changed since the last join time and stores them, pushes
	 * rooms that exist only locally, picks the rooms to process, and has unifyProcess fetch room,
	 * member and message data to apply in that order. It returns early with no current user, a
	 * null cloud room list, or no module accessor for the empty subject id. Throwable is caught,
	 * so a failure ends the round without stopping the polling thread.
	 */
	private void receiveForRooms(List<String> subjectIdList) {
		try {
			DordeniaCloudUser cloudUser = this.userManageService.getCurrentUser();
			if (cloudUser == null) {
				// 如果未获取到当前用户的信息，则不处理
				return;
			}
			String userId = cloudUser.getUserId();
			/* 处理协同组创建和更改 */
			// 按最后入组时间从云端获取协同组信息
			List<CommuRoom> cloudRoomList = roomManager.getRoomFromCloudByTime(roomManager.getLastJoinTime());
			if(null == cloudRoomList)
			{
				return;
			}
			// 把云端的协同组更新到本地数据库
			roomManager.handleCommuRoomFromCloud(cloudRoomList);
			// 获取本地创建但还没同步到服务端上的协同组信息
			List<CommuRoom> onlyLocalRoomList = roomManager.getOnlyLocalRooms();
			if (!onlyLocalRoomList.isEmpty()) {
				// 把本地创建的协同组信息更到服务端
				roomManager.batchCreateRoomToCloud(onlyLocalRoomList);
			}			
			//存储当前用户所参与的协同组
			List<CommuRoom> toProcessRoomList = new ArrayList<CommuRoom>();

			// 从本地协同组信息里，逐个读取协同组信息
			ICommuModuleAccessor moduleAccessor = CommuModuleAccessorManager.getInstance().getModuleAccessor("");
			// The accessor for the empty subject id serves only as a presence check. Each room
			// looks up its own accessor inside the loop.
			if (moduleAccessor == null) {
				logger.error("receivedataloop moduleaccessor is null");
				return;
			}
			Map<String, CommuRoom> allRoomMap = roomManager.getAllCommuRoomsByMap();
			for (Map.Entry<String, CommuRoom> entry : allRoomMap.entrySet()) {
				String subjectId = entry.getKey();
				moduleAccessor = CommuModuleAccessorManager.getInstance().getModuleAccessor(subjectId);
				// Rooms whose subject is gone are skipped before the joinWay backfill and before
				// the subject filter.
				boolean isExist = moduleAccessor.isSubjectInfoExist(subjectId);
				if (!isExist) {
					// 此协同组对应的主题信息已不存在
					continue;
				}
				CommuRoom localRoom = entry.getValue();
				// 协同组的joinWay为null时，从模块的主题信息中获取
				if (localRoom.getJoinWay() == null) {
					CommuRoom tmpRoom = moduleAccessor.getCommuRoomFromSubjectInfo(subjectId);
					if(tmpRoom == null){
						logger.error("receivedataloop getcommuroom from subjectinfo is null " + subjectId);
						continue;
					}
					// 设置获取到的joinWay值，并同步到本地数据库中
					localRoom.setJoinWay(tmpRoom.getJoinWay());
					synchronized (CommuConstants.LOCK_ROOM) {
						roomManager.updateCommuRoom(localRoom);
					}
				}
				// The filter comes after the joinWay backfill, so rooms outside the list still get
				// their joinWay stored.
				if (subjectIdList != null && 
					!subjectIdList.isEmpty() && !subjectIdList.contains(localRoom.getSubjectId())) {
					continue;
				}
				// 存储此协同组
				toProcessRoomList.add(localRoom);
			}
			// 当前用户加入的协同组不为空时
			if (!toProcessRoomList.isEmpty()) {
				// 联合处理本地数据库和云端数据（获取更新后的协同组、成员信息和聊天信息）
				UnifyProcessRet processRet = roomManager.unifyProcess(userId, toProcessRoomList);
				if (processRet != null) {
					/* 先处理协同组的更新信息，messageid 等 */
					Map<String, CommuRoom> roomMap = processRet.getRoomMap();
					for (Map.Entry<String, CommuRoom> entry : roomMap.entrySet()) {
						CommuRoom localRoom = roomManager.getCommuRoomBySubjectId(entry.getKey());
						CommuRoom cloudRoom = entry.getValue();
						updateLocalRoomByCloudRoom(localRoom, cloudRoom);
					}

					/* 然后处理组员信息 */
					/* 存储在Map的Value中的成员信息是MemberList*/
					Map<String, List<CommuMember>> memberMap = processRet.getMemberMap();
					for (Map.Entry<String, List<CommuMember>> entry : memberMap.entrySet()) {
						CommuRoom localRoom = roomManager.getCommuRoomBySubjectId(entry.getKey());
						// The cloud room comes from roomMap, so each subject in memberMap must
						// also be in roomMap, because refreshMembers reads its member update time.
						CommuRoom cloudRoom = roomMap.get(entry.getKey());
						refreshMembers(localRoom, cloudRoom, entry.getValue(), userId);
					}

					// 最后处理聊天消息
					Map<String, List<CommuMessage>> messageMap = processRet.getMessageMap();
					
					for (Map.Entry<String, List<CommuMessage>> entry : messageMap.entrySet()) {
										
						CommuRoom localRoom = roomManager.getCommuRoomBySubjectId(entry.getKey());
						receiveMessages(localRoom, entry.getValue(), userId);
					}
				}
			}
		} catch (Throwable ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	/**
	 * Waits 9 seconds and does one full receive for all rooms. It then loops forever, running
	 * another full receive after each 3 second pause while activeToRecv is true. Anything thrown
	 * out to this catch ends the thread, and polling is not restarted.
	 */
	class MessageExecuteEngineThread extends Thread {
		public MessageExecuteEngineThread() {
			setName("CommuMessageExecuteEngineThread");
		}

		@Override
		public void run() {
			try {
				//首次全量抓取
				Thread.sleep(9 * 1000);				
				receiveForRooms(null);

				mainLoop();
			} catch (Throwable ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		private void mainLoop() throws Exception {
			while (true) {
				//sleep 3秒
				sleep();
				if(activeToRecv.get()){
					//全量抓取
					receiveForRooms(null);
				}
			}
		}
		/**
		 * Interruptions are swallowed, so interrupting the thread only shortens one pause and does
		 * not stop the loop.
		 */
		private void sleep() {
			try {
				Thread.sleep(SLEEPTIME);
			} catch (Exception ex) {				
			}
		}		
	}

	// pushListener,实时消息监听接口
	// 当有协同消息时，会走到这
	@Override
	public void pushReceived(PushEvent event) {
		// Type 30107301 pulls new messages for the room named in the event data, 30107201
		// refreshes its members, and 30107202 syncs its room id and read marker; other types are
		// ignored. Events for subjects the module no longer has are dropped, and a missing local
		// room is first created from module data. The cloud calls run on the thread that delivers
		// the push.
		if (event.getType() == 30107301) {
			try {
				JSONObject object = new JSONObject(event.getData().toString());
				String subjectId = object.getString("subjectid");
				if (!isSubjectExisted(subjectId)) {
					return;
				}
				CommuRoom localRoom = roomManager.getCommuRoomBySubjectId(subjectId);
				if (localRoom == null) {
					localRoom = createRoomFromModule(subjectId);
				}
				// 实时消息处理
				String userId = userManageService.getCurrentUser().getUserId();
				receiveMessages(localRoom, null, userId);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		} else if (event.getType() == 30107201 || 
				event.getType() == 30107202) {
			try {
				JSONObject object = new JSONObject(event.getData().toString());
				String subjectId = object.getString("subjectid");
				if (!isSubjectExisted(subjectId)) {
					return;
				}
				CommuRoom localRoom = roomManager.getCommuRoomBySubjectId(subjectId);
				if (localRoom == null) {
					// create room for local
					localRoom = createRoomFromModule(subjectId);
				}
				CommuRoom cloudRoom = null;
				String userId = userManageService.getCurrentUser().getUserId();
				JSONObject getRet = roomManager.getRoomFromCloudBySubject("pushreceived", subjectId);
				if (getRet == null || getRet.isNull("result")) {
					logger.error("pushreceived getroomfromcloudbysubject is null");
					return;
				} else {
					cloudRoom = (CommuRoom)getRet.get("result");
					if (event.getType() == 30107201) {
						refreshMembers(localRoom, cloudRoom, null, userId);
					} else {
						updateLocalRoomByCloudRoom(localRoom, cloudRoom);
					}
					return;
				}				
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}			
		}
	}	
	/**
	 * Builds the local room only from the module's subject info, with no cloud call. The room's
	 * cloud fields are filled in by later syncs.
	 */
	private CommuRoom createRoomFromModule(String subjectId) {
		//create room for local
		ICommuModuleAccessor moduleAccessor = 
			CommuModuleAccessorManager.getInstance().getModuleAccessor(subjectId);
		CommuRoom tmpRoom = moduleAccessor.getCommuRoomFromSubjectInfo(subjectId);
		CommuRoom retRoom = roomManager.createCommuRoom(subjectId, tmpRoom.getSubject(), tmpRoom.getModuleId(), 
				tmpRoom.getOrganizer(), tmpRoom.getJoinWay());
		return retRoom;
	}
	private boolean isSubjectExisted(String subjectId) {
		// The module accessor is resolved per subject id, so each subject is checked by the module
		// that owns it.
		ICommuModuleAccessor moduleAccessor = CommuModuleAccessorManager.getInstance().getModuleAccessor(subjectId);
		return moduleAccessor.isSubjectInfoExist(subjectId);
	}
	
	@Override
	public void pushConnectionStateChanged(int connectionState) {
		// Only state 0 enables polling. Any other value pauses it once the current round finishes.
		activeToRecv.set(connectionState == 0);
	}	
}
