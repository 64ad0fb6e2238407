/*
 * Pulls received messages from the cloud on a background thread, channel by channel, stores the
 * ones meant for this device, and hands each batch to the listener registered for that channel.
 * The thread waits 8 s, polls all channels once, then polls every 3 s while the push connection
 * marks it active. Pushes call receiveMessage directly. That method is synchronized, so
 * push-triggered and periodic polls never overlap on the shared cursor map, notification list and
 * error counters.
 */
package com.dordenia.framework.transmit.core;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.transmit.access.TransmitCloudAccesser;
import com.dordenia.framework.transmit.access.TransmitDbAdapter;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TransmitMonitor extends Thread {
	private Logger logger = OriLog.getLogger(getClass());
	private TransmitCloudAccesser cloudAccesser;
	private TransmitDbAdapter dbAdapter;
	private HashMap<String, TransmitListener> listenerMap;
	/**
	 * Maps "user_<channel>" or "guest_<channel>" to the last processed message id, which is sent
	 * as the cursor of the next cloud query.
	 */
	private HashMap<String, String> lastMsgIdMap;
	private String[] channelArray;
	/**
	 * One counter pair is shared by all channels and throttles repeated listing errors.
	 */
	private int lastErrorCode = 0;
	private int lastErrorCount = 0;
	private List<TransMessage> notifyMsgList;
	private Set<String> msgIdCache;

	private String deviceId;
	private String clientId;

	private CloudUserManageService userManageService;

	private AtomicBoolean activeToRecv;

	public TransmitMonitor(TransmitCloudAccesser cloudAccesser, TransmitDbAdapter dbAdapter,
			HashMap<String, TransmitListener> listenerMap) {
		this.cloudAccesser = cloudAccesser;
		this.dbAdapter = dbAdapter;
		this.listenerMap = listenerMap;
		lastMsgIdMap = new HashMap<String, String>();
		channelArray = new String[]{"timeflow", "contact", "explorer", "system"};
		notifyMsgList = new ArrayList<TransMessage>();
		msgIdCache = new HashSet<String>();
		userManageService = CloudUserManageService.getInstance();
		deviceId = DeviceUtils.getDeviceId();
		clientId = userManageService.getClientId();
		setName("TransmitlMonitor");
		activeToRecv = new AtomicBoolean(false);
		// Ids already stored locally seed the cache, so those messages are not downloaded again.
		msgIdCache.addAll(dbAdapter.getAllRecvMsgIds());
	}

	@Override
	public void run() {
		try {
			Thread.sleep(8000);
			// The first poll runs even while activeToRecv is still false.
			receiveMessage(null);
			mainLoop();
		} catch(Throwable ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void mainLoop() throws Exception {
		while(true) {
			Thread.sleep(3000);
			if(activeToRecv.get()) {
				receiveMessage(null);
			}
		}
	}
	
	public void setActiveToReceive(boolean active) {
		this.activeToRecv.set(active);
	}

	public synchronized void receiveMessage(String channel) {
		try {
			boolean isUserModel = userManageService.isUserModel();
			String userModel = isUserModel ? "user" : "guest";
			for (int i = 0; i < channelArray.length; i++) {
				// A null or empty channel polls all four channels; a name not among them polls
				// none.
				if (StringUtils.isEmpty(channel) || channelArray[i].equals(channel)) {
					String key = userModel + "_" + channelArray[i];
					String lastMsgId = lastMsgIdMap.get(key);
					// A missing cursor is loaded from the database once and then kept in memory.
					if (lastMsgId == null) {//如果内存中没有上次更新的记录
						lastMsgId = getLastMessageId(userModel, channelArray[i]);
						lastMsgIdMap.put(key, lastMsgId);
					}
					String guestId = null;
					if(isUserModel) {
						String token = userManageService.getAccessTicket();
						if(token == null || token.isEmpty()) {
							// break, not continue: with no access ticket, the remaining channels
							// are skipped too.
							break;
						}
					} else {
						if(userManageService.getCurrentGuest() != null) {
							guestId = userManageService.getCurrentGuest().getGuestId();
							if(guestId == null || guestId.isEmpty()) {
								break;
							}
						}
					}
					JSONObject retList = cloudAccesser.queryMessageFromCloud(channelArray[i], 
							deviceId, clientId, lastMsgId, isUserModel, guestId);
					if (retList.optInt("returncode") == 200) {
						JSONArray array = retList.optJSONArray("result");
						notifyMsgList.clear();
						for (int j = 0; j < array.length(); j++) {
							try {
								String msgId = array.optJSONObject(j).optString("msgid");
								// A cached id that is still stored only has its receipt recorded,
								// and the cursor is not moved. If the row is gone, the message is
								// downloaded again.
								if(msgIdCache.contains(msgId)) {//如果缓存中有,则不需要再重复读取了
									TransMessage message = dbAdapter.getRecvMessageById(msgId);
									if(message != null) {
										dbAdapter.addOrUpdateRcvRecord(message.getUserModel(), message.getChannel(), msgId);
										continue;
									}
								}
								JSONObject retObj = cloudAccesser.getMessageFromCloud(msgId, isUserModel, guestId);
								if (retObj.optInt("returncode") == 200) {
									TransMessage message = (TransMessage) retObj.opt("result");
									String ddcode = message.getDestDeviceCode();
									// An empty destination code means any device. Messages for
									// another device get a receipt but are not stored or notified.
									if(!ddcode.isEmpty() && !ddcode.equals(DeviceUtils.getTempDeviceCode())) {
										//如果消息不是发给本终端
										dbAdapter.addOrUpdateRcvRecord(userModel, channelArray[i], msgId);
									} else {
										message.setUserModel(userModel);
										String id = dbAdapter.addMessage(message);
										if (id == null || id.isEmpty()) {
											logger.error("mainLoop get transmessage from cloud, addmessage failed : " + msgId);
											//无法写入数据库要退出
											break;
										}
										PrivateUtil.invoke(message, "setId", new Class[] { String.class }, new Object[] { id });
										dbAdapter.addOrUpdateRcvRecord(userModel, channelArray[i], msgId);
										notifyMsgList.add(message);
									}
									// The cursor advances for stored and skipped messages alike.
									lastMsgIdMap.put(key, msgId);
								} else {
									int retCode = retObj.optInt("returncode");
									String retMsg = retObj.optString("returnmsg");
									logger.error("mainLoop get transmessage from cloud failed : " + retMsg);
									// Network errors and 500 stop the batch, so later ids are
									// retried next time. Other codes skip only this message.
									if(retCode == CloudClientUtil.RC_NETWORK_ERR || retCode == 500) {
										//遇到这两种错误则停止处理本批消息
										break;
									} else {
										//针对其它错误则忽略并继续处理
									}
								}
							} catch(Throwable ex) {
								logger.error("mainLoop get transmessage from cloud throws exception");
								logger.error(OriLog.logStack(ex));
							}
						}
						if (notifyMsgList.isEmpty() == false) {
							notifyListener(channelArray[i], notifyMsgList);
						}
					} else {
						int retCode = retList.optInt("returncode");
						String retMsg = retList.optString("returnmsg");
						String logMsg  = "mainLoop get transmessage from cloud failed : " + retMsg;
						// A new code is logged at once. After that, the same code is counted and
						// logged only when the count has reached 120, so 120 repeats are silent
						// between two logs.
						if(lastErrorCode != retCode) {
							logger.error(logMsg);
							lastErrorCode = retCode;
							lastErrorCount = 0;
						} else {
							//防止同样的错误太多
							if(lastErrorCount >= 120) {
								logger.error(logMsg);
								lastErrorCount = 0;
							} else {
								lastErrorCount++;
							}
						}
					}
				}
			}
		} catch(Throwable ex) {
			// Clearing the cursors makes the next poll reload them from the database.
			lastMsgIdMap.clear();	// Reset.
			logger.error(OriLog.logStack(ex));
		}			
	}

	private String getLastMessageId(String userModel, String channel) {
		return dbAdapter.getLastMsgId(userModel, channel);
	}

	/**
	 * A channel with no registered listener gets no notification, but its messages stay stored.
	 */
	private void notifyListener(String channel, List<TransMessage> msgList) {
		TransmitListener listener = listenerMap.get(channel);
		if (listener != null) {
			listener.transMessageReceived(new TransmitEvent(msgList));
		}			
	}
}
