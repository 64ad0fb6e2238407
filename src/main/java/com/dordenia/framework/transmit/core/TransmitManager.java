/*
 * Sends messages to the cloud, keeps a local store of sent and received messages, and routes
 * incoming ones to listeners by channel. Outgoing messages are stamped, sent through
 * TransmitCloudAccesser and, once accepted, saved through TransmitDbAdapter. Incoming messages are
 * pulled by a TransmitMonitor thread that shares this class's accesser, adapter and
 * channel-to-listener map. The manager subscribes to push events: a push of the watched type
 * triggers an immediate poll of its channel, and push connection changes switch the monitor's
 * periodic polling on or off. Most operations catch every Throwable, log it and return null,
 * false, an empty list or -1; loadMessageAttachment throws instead.
 */
package com.dordenia.framework.transmit.core;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.push.event.PushConnectionListener;
import com.dordenia.framework.push.event.PushEvent;
import com.dordenia.framework.push.event.PushListener;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.transmit.access.TransmitCloudAccesser;
import com.dordenia.framework.transmit.access.TransmitDbAdapter;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.framework.transmit.system.SystemTransmitListener;
import com.dordenia.framework.transmit.util.TransmitUtils;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TransmitManager implements PushListener, PushConnectionListener {
	private Logger logger = OriLog.getLogger(TransmitManager.class);
	
	/**
	 * The adapter and the accesser are shared with the monitor, so sent and received messages go
	 * to the same local store.
	 */
	private TransmitDbAdapter dbAdapter = new TransmitDbAdapter();
	private TransmitCloudAccesser cloudAccesser = new TransmitCloudAccesser();
	
	/**
	 * Created lazily by getInstance; the constructor stays public, so other instances can still be
	 * built directly.
	 */
	private static TransmitManager inst = null;

	/**
	 * The monitor holds this same map instance, so channels added or removed here change which
	 * listener it notifies. The "system" entry is present from construction.
	 */
	private HashMap<String, TransmitListener> listenerMap = new HashMap<String, TransmitListener>();
	
	private TransmitMonitor monitor;
	
	/**
	 * Starts at 0, so the first getMaxSendSize call always asks the cloud.
	 */
	private long lastGetMaxSendSizeTime;
	
	/**
	 * Returned until a cloud fetch succeeds, and kept if later fetches fail.
	 */
	private int maxSendSize = 200;
	
	private CloudUserManageService userManageService;
	
	/**
	 * Each construction adds its own push subscriptions, so a second instance would also receive
	 * every push event.
	 */
	public TransmitManager() {
		listenerMap.put("system", new SystemTransmitListener());
		monitor = new TransmitMonitor(cloudAccesser, dbAdapter, listenerMap);
		userManageService = CloudUserManageService.getInstance();
		//订阅事件
		PushService.getInstance().addPushListener(this);
		PushService.getInstance().addPushConnectionListener(this);
	}
	
	/**
	 * Synchronized, so concurrent first calls still build only one instance.
	 */
	public synchronized static TransmitManager getInstance() {
		if(inst == null) {
			inst = new TransmitManager();
		}
		
		return inst;
	}
	
	/**
	 * Thread.start may be called only once per thread object; a second call throws
	 * IllegalThreadStateException.
	 */
	public void startTransMessageMonitor() {
		monitor.start();
	}
	
	public int getMaxSendSize() {
		// Cached for 3,600,000 ms. If the last success was at t, calls before t+3,600,000 return
		// the cached value. A failed fetch leaves the timestamp unchanged, so the next call tries
		// again.
		if((System.currentTimeMillis() - lastGetMaxSendSizeTime) > 3600*1000) {
			//一个小时和云端同步一次
			try {
				JSONObject sendRet = cloudAccesser.getMaxSendSize();
				if(sendRet.getInt("returncode") == 200) {
					// optInt gives 0 when "result" is missing, and that 0 is cached.
					maxSendSize = sendRet.optInt("result");
					lastGetMaxSendSizeTime = System.currentTimeMillis();
				} else {
					logger.error("getmaxsendsize failed : " + sendRet.getInt("returncode") + " " + sendRet.optString("returnmsg"));
				}
			} catch(Throwable ex) {
				logger.error("getmaxsendsize throws exception");
				logger.error(OriLog.logStack(ex));
			}
		}
		
		return maxSendSize;
	}
	
	public String sendMessage(TransMessage message) {
		String retId = null;
		
		try {
			if(message == null) {
				logger.error("sendmessage failed : message is null");
				return retId;
			}
			// The device type, OS and client version are set by reflection on every message,
			// overwriting any value the caller set.
			PrivateUtil.invoke(message, "setDeviceType", new Class[]{String.class}, new Object[]{"pc"});
			PrivateUtil.invoke(message, "setDeviceOs", new Class[]{String.class}, new Object[]{"windows"});
			PrivateUtil.invoke(message, "setVersion", new Class[]{String.class}, new Object[]{VersionManageService.getInstance().getVersion()});
			// Only an unset message version is filled: "0.2" when the message has attachments,
			// otherwise "0.1".
			if(message.getMsgVersion() == null || message.getMsgVersion().isEmpty()) {
				if(message.getAttachments() != null && !message.getAttachments().isEmpty()) {
					message.setMsgVersion("0.2");
				} else {
					message.setMsgVersion("0.1");
				}
			}
			JSONObject sendRet = cloudAccesser.sendMessage(message);
			
			if(sendRet.getInt("returncode") == 200) {
				// The cloud's result string becomes the message id and is returned. A null return
				// means the message was null, the cloud rejected it, or something threw.
				retId = sendRet.optString("result");
				PrivateUtil.invoke(message, "setMsgid", new Class[]{String.class}, new Object[]{retId});
				PrivateUtil.invoke(message, "setSendTime", new Class[]{Date.class}, new Object[]{new Date()});
				PrivateUtil.invoke(message, "setTranstype", new Class[]{Integer.class}, new Object[]{0});
				// The message is stored locally only after the cloud accepts it, with transtype 0
				// marking it as sent.
				dbAdapter.addMessage(message);
			} else {
				logger.error("sendmessage failed : " + sendRet.getInt("returncode") + " " + sendRet.optString("returnmsg"));
			}
		} catch(Throwable ex) {
			logger.error("sendmessage throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return retId;
	}
	
	/**
	 * Works on received messages only. When the stored status already equals handleStatus, nothing
	 * is written or synced and the method returns false. The cloud sync result does not affect the
	 * return value.
	 */
	public boolean updateMessageHandleStatus(String msgId, int handleStatus, boolean syncToCloud) {
		boolean updRet = false;
		
		try {
			if(StringUtils.isEmpty(msgId)) {
				logger.error("updatemessagehandlestatus msgid is empty");
				return updRet;
			}
			
			TransMessage message = dbAdapter.getRecvMessageById(msgId);
			if(message == null) {
				logger.error("updatemessagehandlestatus message is null");
				return updRet;
			}
			if(message.getHandleState() != handleStatus) {
				message.setHandleState(handleStatus);
				updRet = dbAdapter.updateMessage(message);
				if(syncToCloud) {
					syncMsgStatusToCloud(msgId, handleStatus);
				}
			}
		} catch(Throwable ex) {
			logger.error("updatemessagehandlestatus throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return updRet;
	}
	
	/**
	 * With no current guest in guest mode, guestId stays null and the request is still sent. A
	 * guest whose id is empty stops the sync.
	 */
	private void syncMsgStatusToCloud(String msgId, int handleStatus) {
		try {
			boolean isUserModel = userManageService.isUserModel();
			String guestId = null;
			if(!isUserModel && userManageService.getCurrentGuest() != null) {
				guestId = userManageService.getCurrentGuest().getGuestId();
				if(guestId == null || guestId.isEmpty()) {
					logger.error("syncmsgstatustocloud failed : guestid is null");
					return;
				}
			}
			JSONObject updRet = cloudAccesser.updateMessageStatus(msgId, handleStatus, isUserModel, guestId);
			if(updRet.getInt("returncode") == 200) {
				//nothing means success
			} else {
				logger.error("syncmsgstatustocloud failed : " + updRet.getInt("returncode") + " " + updRet.optString("returnmsg"));
			}
		} catch(Throwable ex) {
			logger.error("syncmsgstatustocloud throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/** false when the received message is not stored locally. */
	public boolean updateMessageBizData(String msgId, JSONObject bizData) {
		// Unlike its neighbours, this method has no catch, so exceptions from the adapter reach
		// the caller.
		TransMessage message = dbAdapter.getRecvMessageById(msgId);
		if (message == null) {
			logger.error("updatemessagebizdata message is null");
			return false;
		}
		message.setBizData(bizData);
		return dbAdapter.updateMessage(message);
	}

	public boolean deleteMessageFromLocal(String msgid) {
		boolean delRet = false;
		try {
			if(msgid == null || msgid.isEmpty()) {
				logger.error("deletemessagefromlocal message id is null");
				return delRet;
			}
			delRet = dbAdapter.deleteMessage(msgid);
		} catch(Throwable ex) {
			logger.error("deletecymessagefromlocal throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return delRet;
	}
	
	/**
	 * The condition string is passed unchanged to TransmitDbAdapter.queryMessage. A null or empty
	 * condition returns an empty list without querying.
	 */
	public List<TransMessage> queryMessageFromLocal(String condition) {
		List<TransMessage> retList = new ArrayList<TransMessage>();
		try {
			if(condition == null || condition.isEmpty()) {
				logger.error("querymessagefromlocal condition is null");
				return retList;
			}
			retList = dbAdapter.queryMessage(condition);
		} catch(Throwable ex) {
			logger.error("querymessagefromlocal throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return retList;
	}
	
	public boolean deleteMessageFromCloud(String msgid) {
		boolean delRet = false;
		try {
			if(msgid == null || msgid.isEmpty()) {
				logger.error("deletemessagefromcloud message id is null");
				return delRet;
			}
			
			// The guest id is resolved as in syncMsgStatusToCloud, but an empty guest id returns
			// false.
			boolean isUserModel = userManageService.isUserModel();
			String guestId = null;
			if(!isUserModel && userManageService.getCurrentGuest() != null) {
				guestId = userManageService.getCurrentGuest().getGuestId();
				if(guestId == null || guestId.isEmpty()) {
					logger.error("deletemessagefromcloud failed : guestid is null");
					return false;
				}
			}
			
			JSONObject sendRet = cloudAccesser.deleteMessageFromCloud(msgid, isUserModel, guestId);
			if(sendRet.getInt("returncode") == 200) {
				delRet = true;
			} else if(sendRet.getInt("returncode") == 700001) {
				//消息不存在表示已经删除
				delRet = true;
			} else {
				logger.error("deletemessagefromcloud failed : " + sendRet.getInt("returncode") + " " + sendRet.optString("returnmsg"));
			}
		} catch(Throwable ex) {
			logger.error("deletemessagefromcloud throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return delRet;
	}
	
	public boolean deleteMessageFromCloudStore(String msgid) {
		boolean delRet = false;
		try {
			if(msgid == null || msgid.isEmpty()) {
				logger.error("deletemessagefromcloudstore message id is null");
				return delRet;
			}
			JSONObject sendRet = cloudAccesser.deleteMessageFromCloudStore(msgid);
			if(sendRet.getInt("returncode") == 200) {
				delRet = true;
			} else {
				// Return code 700001 is treated as success here as well, though the failure line
				// is still logged.
				if(sendRet.getInt("returncode") == 700001) {
					//消息已经不存在
					delRet = true;
				}
				logger.error("deletemessagefromcloudstore failed : " + sendRet.getInt("returncode") + " " + sendRet.optString("returnmsg"));
			}
		} catch(Throwable ex) {
			logger.error("deletemessagefromcloudstore throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return delRet;
	}	
	
	public List<TransMessage> queryMessageFromCloudStore(String channel) {
		List<TransMessage> retList = new ArrayList<TransMessage>();
		
		try {
			if(channel == null || channel.isEmpty()) {
				logger.error("querymessagefromcloudstore channel is null");
				return retList;
			}
			JSONObject sendRet = cloudAccesser.queryMessageFromCloudStore(channel);
			if(sendRet.getInt("returncode") == 200) {
				// The result is cast to JSONArray without checking, so any other type ends in the
				// catch and returns an empty list.
				JSONArray array = (JSONArray)sendRet.opt("result");
				retList = array.getList();
			} else {
				logger.error("querymessagefromcloudstore failed : " + sendRet.getInt("returncode") + " " + sendRet.optString("returnmsg"));
			}
		} catch(Throwable ex) {
			logger.error("querymessagefromcloudstore throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return retList;
	}
	
	public TransMessage getMessageFromCloudStore(String msgid) {
		TransMessage retMessage = null;
		
		try {
			if(msgid == null || msgid.isEmpty()) {
				logger.error("getmessagefromcloudstore msgid is null");
				return retMessage;
			}
			JSONObject sendRet = cloudAccesser.getMessageFromCloudStore(msgid);
			if(sendRet.getInt("returncode") == 200) {
				retMessage = (TransMessage)sendRet.opt("result");
			} else {
				logger.error("getmessagefromcloudstore failed : " + sendRet.getInt("returncode") + " " + sendRet.optString("returnmsg"));
			}
		} catch(Throwable ex) {
			logger.error("getmessagefromcloudstore throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return retMessage;
	}
	
	public void addTransmitListener(String channel, TransmitListener listener) {
		listenerMap.put(channel, listener);
	}
	
	public void removeTransmitListener(String channel) {
		listenerMap.remove(channel);
	}

	public int getMessageStatusFromCloud(String msgId) {
		try {
			// A list holding the single id is sent, and the status is read from the first entry of
			// the result. A non-200 reply is thrown only to reach the shared catch, so any
			// failure, including an empty result array, returns -1.
			ArrayList<String> msgList = new ArrayList<String>();
			msgList.add(msgId);
			JSONObject ret = cloudAccesser.fetchMsgsStatusFromCloud(msgList);
			if (ret.getInt("returncode") == 200) {
				JSONArray array = ret.optJSONArray("result");
				JSONObject obj = array.getJSONObject(0);
				return obj.getInt("status");
			} else {
				logger.error("getmessagestatusfromcloud failed : " + ret.getInt("returncode") + " " + ret.optString("returnmsg"));
				throw new Exception(ret.toString());
			}
		} catch (Throwable ex) {
			logger.error("getmessagestatusfromcloud throws exception");
			logger.error(OriLog.logStack(ex));
		}
		
		return -1;
	}
	
	public String loadMessageAttachment(String msgid, String attachid, String format, CloudClientListener listener) throws Exception {
		File target = null;
		if (!StringUtils.isEmpty(msgid) && !StringUtils.isEmpty(attachid)) {
			// An attachment already on disk at the computed path is returned without a download.
			target = new File(TransmitUtils.getAttachmentLocalPath(msgid, attachid, format));
			if(target.exists()) {
				return target.getPath();
			}
		} else {
			logger.error("loadmessageattachment msgid or attachid is null");
			return null;
		}
		// The download writes straight into target. On a non-200 reply, any partial file is
		// deleted before the reply is thrown as an exception.
		JSONObject ret = cloudAccesser.loadAttachment(msgid, attachid, target, listener);
		if (ret.optInt("returncode") == 200) {
			return target.getPath();
		}
		if(target.exists()) {
			target.delete();
		}
		throw new Exception(ret.toString());
	}

	@Override
	public void pushReceived(PushEvent event) {
		// Other push types are ignored. If the payload cannot be parsed, channel stays null, and
		// the monitor then polls every channel.
		if (event.getType().intValue() == 30102101) {
			String channel = null;
			try {
				JSONObject object = new JSONObject(event.getData().toString());
				channel = object.getString("channel");
			} catch(Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
			monitor.receiveMessage(channel);
		}
	}

	@Override
	public void pushConnectionStateChanged(int connectionState) {
		// Only state 0 enables the monitor's periodic polling. Pushes still trigger receiveMessage
		// directly while it is off.
		monitor.setActiveToReceive(connectionState == 0);
	}
}
