/*
 * Static front end for the channel module. Most methods wrap their arguments, putting maps and
 * lists into ChannelMapAdapter or ChannelListAdapter or several values into a JSONObject. They
 * pass that to the CallServiceUtil singleton's callService under an operation name, then cast the
 * Object that comes back, turning a null reply into null or false. Pipe monitoring and batch calls
 * go to one ChnlPipePool, built once when the class loads for the current GUI user, so every
 * caller shares that pool. Contact, account and to-do lookups go through Service.execute on the
 * explorer service, using condition strings with values passed through escapeSqlLiteral. The read
 * and unread helpers store the flag through the service, update the local message, then refresh
 * the cached contact list pane.
 */
package com.dordenia.app.channel.processor;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.ChnlPipePool;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.GUIUtilities;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ChannelProcessor {
	/**
	 * Shared by every method that catches an exception; each one logs the full stack through
	 * OriLog.logStack and then returns its default value.
	 */
	private final static Logger logger = OriLog.getLogger(ChannelProcessor.class
			.getName());

	/**
	 * Filters on infoName=ChannelAppInit and keeps only the first record. Returns null when the
	 * service replies with null or with an empty list.
	 */
	public static ChannelAppInfo queryChnlAppInfo() {
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("infoName", "ChannelAppInit");
		ChannelAppInfo appInfo = null;
		List<ChannelAppInfo> appInfos = (List) CallServiceUtil.getInstance()
				.callService("queryChnlAppInfo", "CHNLAPPINFO",
						new ChannelMapAdapter(query));
		if (appInfos != null && !appInfos.isEmpty()) {
			appInfo = appInfos.get(0);
		}
		return appInfo;
	}

	/**
	 * Returns the String the service sends back for the amended record, or null if it sends
	 * nothing. No try block surrounds this call, so service or cast exceptions reach the caller.
	 */
	public static String amendChnlAppInfo(ChannelAppInfo appInfo) {
		String nid = null;
		Object result = CallServiceUtil.getInstance().callService(
				"amendChnlAppInfo", "CHNLAPPINFO", appInfo);
		if (result != null) {
			nid = (String) result;
		}
		return nid;
	}

	/**
	 * The ids go as one String under the CHNLAPPINFO key. A null reply means false.
	 */
	public static boolean delChnlAppInfo(String ids) {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService(
				"delChnlAppInfo", "CHNLAPPINFO", ids);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

	/**
	 * Returns the service's String reply, or null when there is none.
	 */
	public static String addChnlAppInfo(ChannelAppInfo appInfo) {
		String result = null;
		Object obj = CallServiceUtil.getInstance().callService("addChnlAppInfo",
				"CHNLAPPINFO", appInfo);
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	/**
	 * The service creates the task number for the given task type. This method only casts the
	 * reply to String.
	 */
	public static String getNewTaskNo(ChannelHandleTask.TaskType taskType) {
		String result = null;
		Object obj = CallServiceUtil.getInstance().callService("getNewTaskNo",
				"CHANNELTASK", taskType);
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	/**
	 * Sends the whole task under CHANNELTASK and returns the service's String reply, or null.
	 */
	public static String addChannelTask(ChannelHandleTask task) {
		String result = null;
		Object obj = CallServiceUtil.getInstance().callService("addChannelTask",
				"CHANNELTASK", task);
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	/**
	 * A null reply counts as not deleted.
	 */
	public static boolean delChannelTask(String taskNo) {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService("delChannelTask",
				"CHANNELTASK", taskNo);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

	/**
	 * Same call shape as addChannelTask, with the amend operation.
	 */
	public static String amendChannelTask(ChannelHandleTask task) {
		String result = null;
		Object obj = CallServiceUtil.getInstance().callService("amendChannelTask",
				"CHANNELTASK", task);
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	/**
	 * The filter map is wrapped in ChannelMapAdapter under CHANNELTASK. The reply is cast to a
	 * task list without checking its element type.
	 */
	public static List<ChannelHandleTask> queryChannelTask(
			HashMap<String, Object> filters) {
		List<ChannelHandleTask> result = null;
		Object obj = CallServiceUtil.getInstance().callService("queryChannelTask",
				"CHANNELTASK", new ChannelMapAdapter(filters));
		if (obj != null) {
			result = (List<ChannelHandleTask>) obj;
		}
		return result;
	}

	/**
	 * Builds a one-entry taskNo filter and reuses the list overload. Returns the first match, or
	 * null when nothing matches.
	 */
	public static ChannelHandleTask queryChannelTask(String taskNo) {
		ChannelHandleTask ret = null;
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("taskNo", taskNo);
		List<ChannelHandleTask> tasks = queryChannelTask(filters);
		if (tasks != null && !tasks.isEmpty()) {
			ret = tasks.get(0);
		}
		return ret;
	}

	/**
	 * The account IDs go as one ChannelListAdapter under ACCOUNTIDS. The reply is taken as the new
	 * task number.
	 */
	public static String addBatchChannelPoolTask(List<String> accountIDs) {
		String taskNo = null;
		Object obj = CallServiceUtil.getInstance().callService(
				"addBatchChannelPoolTask", "ACCOUNTIDS",
				new ChannelListAdapter(accountIDs));
		if (obj != null) {
			taskNo = (String) obj;
		}
		return taskNo;
	}

	/**
	 * Wraps each single value in a one-element list so the payload matches
	 * addBatchChannelSendTasks. For example ("a1", "m1", EMAIL) becomes ACCOUNTIDS=[a1],
	 * MESSAGEIDS=[m1], CHANNELTYPES=[EMAIL]. Any exception is logged and null is returned.
	 */
	public static String addBatchChannelSendTask(String accountID,
			String messageID, ChannelType type) {
		String taskNo = null;
		List<String> accountIDs = new ArrayList<String>();
		accountIDs.add(accountID);
		List<String> messageIDs = new ArrayList<String>();
		messageIDs.add(messageID);
		List<ChannelType> types = new ArrayList<ChannelType>();
		types.add(type);
		try {
			JSONObject data = new JSONObject();
			data.put("ACCOUNTIDS", new ChannelListAdapter(accountIDs));
			data.put("MESSAGEIDS", new ChannelListAdapter(messageIDs));
			data.put("CHANNELTYPES", new ChannelListAdapter(types));
			Object obj = CallServiceUtil.getInstance().callService(
					"addBatchChannelSendTask", data);
			if (obj != null) {
				taskNo = (String) obj;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return taskNo;
	}

	/**
	 * Sends the three lists as given, under the same three keys and operation name as the
	 * single-item variant. It returns the task number, or null after a logged exception.
	 */
	public static String addBatchChannelSendTasks(List<String> accountIDs,
			List<String> messageIDs, List<ChannelType> types) {
		String taskNo = null;
		try {
			JSONObject data = new JSONObject();
			data.put("ACCOUNTIDS", new ChannelListAdapter(accountIDs));
			data.put("MESSAGEIDS", new ChannelListAdapter(messageIDs));
			data.put("CHANNELTYPES", new ChannelListAdapter(types));
			Object obj = CallServiceUtil.getInstance().callService(
					"addBatchChannelSendTask", data);
			if (obj != null) {
				taskNo = (String) obj;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return taskNo;
	}

	// 池的相关方法
	static ChnlPipePool pool = ChnlPipePool.getInstance(GUIUtilities
			.getUserId());

	/**
	 * Returns the one pool that every delegating method below also uses.
	 */
	public static ChnlPipePool getChnlPipePool() {
		return pool;
	}

	/**
	 * Starting and stopping are left to the pool; this class keeps no running state of its own.
	 */
	public static void startService() {
		pool.startService();
	}

	public static void stopService() {
		pool.stopService();
	}

	/**
	 * Both running checks return the pool's Boolean unchanged, so a null from the pool reaches the
	 * caller as null.
	 */
	public static Boolean isRunning() {
		return pool.isRunning();
	}

	public static Boolean isThreadRunning() {
		return pool.isThreadRunning();
	}

	/**
	 * The add, run, start, stop, remove and update monitor methods each pass their account or
	 * account list straight to the pool method of the same name.
	 */
	public static void addMonitorChnlPipes(List<ChannelAccount> accounts) {
		pool.addMonitorChnlPipes(accounts);
	}

	public static void addMonitorChnlPipe(ChannelAccount account) {
		pool.addMonitorChnlPipe(account);
	}

	public static void runMonitorChnlPipes(List<ChannelAccount> accounts) {
		pool.runMonitorChnlPipes(accounts);
	}

	public static void runMonitorChnlPipe(ChannelAccount account) {
		pool.runMonitorChnlPipe(account);
	}

	public static void startMonitorChnlPipes(List<ChannelAccount> accounts) {
		pool.startMonitorChnlPipes(accounts);
	}

	public static void startMonitorChnlPipe(ChannelAccount account) {
		pool.startMonitorChnlPipe(account);
	}

	public static void stopMonitorChnlPipe(ChannelAccount account) {
		pool.stopMonitorChnlPipe(account);
	}

	public static void removeMonitorChnlPipe(ChannelAccount account) {
		pool.removeMonitorChnlPipe(account);
	}

	public static void updateMonitorChnlPipe(ChannelAccount account) {
		pool.updateMonitorChnlPipe(account);
	}

	/**
	 * Passes the task number straight to the pool, which carries out the batch work.
	 */
	public static void handelBatchPool(String taskNo) {
		pool.handelBatchPool(taskNo);
	}

	/**
	 * Passes the accounts to the pool to stop their batch work.
	 */
	public static void stopBatchPool(List<ChannelAccount> accounts) {
		pool.stopBatchPool(accounts);
	}

	/**
	 * Asks for accounts that are both ACTIVE and default, then returns the first one whose channel
	 * type is EMAIL. When several match, the order of the service's list decides which one wins.
	 * Returns null when none match or after a logged exception.
	 */
	public static ChannelAccount getMailDefaultChnlAccount() {
		try {
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
			filter.put("isdefault", Boolean.TRUE);
			List<ChannelAccount> accounts = (List) CallServiceUtil.getInstance()
					.callService("queryChnlAccount", "QUERY",
							new ChannelMapAdapter(filter));
			ChannelAccount ac = null;
			if (accounts != null && !accounts.isEmpty()) {
				for (ChannelAccount account : accounts) {
					if (account.getChannelType().equals(ChannelType.EMAIL)) {
						ac = account;
						break;
					}
				}
			}
			return ac;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * 获取配置信息的方法
	 */
	public static List<String> getNodeconfigs() {
		// Wraps getContactType so that callers get null, not an exception, when loading fails; the
		// error is logged here.
		List<String> retList = null;
		try {
			retList = getContactType();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retList;
	}

	/**
	 * Loads the explorer node "2002" for the current time period, leaving out deleted and disabled
	 * children. Returns the names of its children, except names that contain either of two fixed
	 * substrings.
	 */
	private static List<String> getContactType() throws Exception {

		Percnode percnode = null;
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
			Info.put("nodeid", "2002");
			Info.put("containsDeleted", false);
			Info.put("containsDisabled", false);
			// A failure of this call is logged here, and percnode stays null.
			percnode = (Percnode) Service.execute("OriExplorerService.getPercNode",
					Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		List<Percnode> configs = percnode.getChildren();
		List<String> typeList = new ArrayList<String>();
		// Keeps the node's child order, so the returned names follow the explorer's ordering.
		for (int i = 0; i < configs.size(); i++) {
			String path = configs.get(i).getName();
			if (!path.contains("小朋友信息") && !path.contains("物品维护联系")) {
				typeList.add(path);
			}

		}
		return typeList;
	}

	/**
	 * The task type goes under TASKTYPE. A null reply counts as not running.
	 */
	public static boolean checkChnlTaskRunning(ChannelHandleTask.TaskType taskType) {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService(
				"checkChnlTaskRunning", "TASKTYPE", taskType);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

	/**
	 * Sends no payload; the service decides which pool tasks to recover. A null reply means false.
	 */
	public static boolean recoverChnlPoolTaskStatus() {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService(
				"recoverChnlPoolTaskStatus", null);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

	/**
	 * Passes the send task number to the pool.
	 */
	public static void handelBatchSend(String taskNo) {
		pool.handelBatchSend(taskNo);
	}

	/**
	 * Listener registration and clearing send the data as given and ignore any reply.
	 */
	public static void addMonitorListener(JSONObject data) {
		CallServiceUtil.getInstance().callService("addMonitorListener", data);
	}

	public static void clearMonitorListener() {
		CallServiceUtil.getInstance().callService("clearMonitorListener", null);
	}

	public static void addPollMonitorListener(JSONObject data) {
		CallServiceUtil.getInstance().callService("addPollMonitorListener", data);
	}

	/**
	 * Returns the service's String reply for the withdrawn message, or null.
	 */
	public static String backOutMessage(JSONObject data) {
		String ret = null;
		Object result = CallServiceUtil.getInstance().callService("backOutMessage",
				data);
		if (result != null) {
			ret = (String) result;
		}
		return ret;
	}

	/**
	 * A null reply counts as not deleted.
	 */
	public static boolean delMessage(JSONObject data) {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService("delMessage", data);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

	/**
	 * Same as delMessage, but the service chooses messages by the contact id inside data.
	 */
	public static boolean delMessageByContactId(JSONObject data) {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService(
				"delMessageByContactId", data);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

	/**
	 * Returns the parse result as a String, or null when the service replies with nothing.
	 */
	public static String parseMessage(JSONObject data) {
		String result = null;
		Object obj = CallServiceUtil.getInstance().callService("parseMessage", data);
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	/**
	 * A null or blank id returns null without calling the service. The query is sent in the same
	 * QUERY/INFO envelope as queryMessageByID, filtering on messageID instead of id.
	 */
	public static ChannelMessage queryMessageByMsgID(String msgId) {
		if (msgId != null && !"".equals(msgId.trim())) {
			try {
				HashMap<String, Object> filter = new HashMap<String, Object>();
				filter.put("messageID", msgId);
				JSONObject data = new JSONObject();
				data.put("QUERY", new ChannelMapAdapter(filter));
				HashMap<String, Boolean> paramInfo = new HashMap<String, Boolean>();
				// INFO is always sent, even though its map is empty here.
				data.put("INFO", new ChannelMapAdapter(paramInfo));
				List<ChannelMessage> msgs = queryMessage(data);
				if (msgs != null && !msgs.isEmpty()) {
					return msgs.get(0);
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		return null;
	}

	/**
	 * Same flow as queryMessageByMsgID, but the filter key is the record id.
	 */
	public static ChannelMessage queryMessageByID(String id) {
		if (id != null && !"".equals(id.trim())) {
			try {
				HashMap<String, Object> filter = new HashMap<String, Object>();
				filter.put("id", id);
				JSONObject data = new JSONObject();
				data.put("QUERY", new ChannelMapAdapter(filter));
				HashMap<String, Boolean> paramInfo = new HashMap<String, Boolean>();
				data.put("INFO", new ChannelMapAdapter(paramInfo));
				List<ChannelMessage> msgs = queryMessage(data);
				if (msgs != null && !msgs.isEmpty()) {
					return msgs.get(0);
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		return null;
	}

	/**
	 * Callers pass an envelope with QUERY and INFO entries, as the two single-message lookups
	 * above build. The reply is cast to a message list.
	 */
	public static List<ChannelMessage> queryMessage(JSONObject data) {
		List<ChannelMessage> result = null;
		Object obj = CallServiceUtil.getInstance().callService("queryMessage", data);
		if (obj != null) {
			result = (List<ChannelMessage>) obj;
		}
		return result;
	}

	/**
	 * Sends data unchanged to the SQL-based query and casts the reply to a message list.
	 */
	public static List<ChannelMessage> queryMessageBySql(JSONObject data) {
		List<ChannelMessage> result = null;
		Object obj = CallServiceUtil.getInstance().callService("queryMessageBySql",
				data);
		if (obj != null) {
			result = (List<ChannelMessage>) obj;
		}
		return result;
	}

	/**
	 * Returns one message, the one the service picks as newest for the filter, or null.
	 */
	public static ChannelMessage queryNewestMessage(HashMap<String, Object> query) {
		ChannelMessage result = null;
		Object obj = CallServiceUtil.getInstance().callService("queryNewestMessage",
				"QUERY", new ChannelMapAdapter(query));
		if (obj != null) {
			result = (ChannelMessage) obj;
		}
		return result;
	}

	/**
	 * Returns a nullable Integer, so callers must check for null before unboxing.
	 */
	public static Integer queryMessageUnreadNum(HashMap<String, Object> query) {
		Integer num = null;
		Object result = CallServiceUtil.getInstance().callService(
				"queryMessageUnreadNum", "QUERY", new ChannelMapAdapter(query));
		if (result != null) {
			num = (Integer) result;
		}
		return num;
	}

	/**
	 * Like queryMessageUnreadNum; the count can also be null.
	 */
	public static Integer queryMessageNum(HashMap<String, Object> query) {
		Integer num = null;
		Object result = CallServiceUtil.getInstance().callService("queryMessageNum",
				"QUERY", new ChannelMapAdapter(query));
		if (result != null) {
			num = (Integer) result;
		}
		return num;
	}

	/**
	 * Casts the reply to a list of session statistics; null when the service sends nothing.
	 */
	public static List<CommSessionStatis> queryCommSession(JSONObject data) {
		List<CommSessionStatis> commSessions = null;
		Object result = CallServiceUtil.getInstance().callService("queryCommSession",
				data);
		if (result != null) {
			commSessions = (List<CommSessionStatis>) result;
		}
		return commSessions;
	}

	/**
	 * toFireMessageRead and toFireMessageUnRead use this overload with a MESSAGEID plus OPERDATA
	 * payload.
	 */
	public static boolean amendMessage(JSONObject data) {
		boolean ret = false;
		Object obj = CallServiceUtil.getInstance().callService("amendMessage", data);
		if (obj != null) {
			ret = (Boolean) obj;
		}
		return ret;
	}

	/**
	 * The read value is sent as a String under "read", together with the account id. Any exception
	 * is logged and gives false.
	 */
	public static boolean updateMessageReadFlags(String accountID, String read) {
		boolean ret = false;
		try {
			JSONObject data = new JSONObject();
			data.put("accountID", accountID);
			data.put("read", read);
			Object obj = CallServiceUtil.getInstance().callService(
					"updateMessageReadFlags", data);
			if (obj != null) {
				ret = (Boolean) obj;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Unlike the JSONObject overload, the reply is unboxed directly. A null reply raises a
	 * NullPointerException, which the catch logs and turns into false.
	 */
	public static boolean amendMessage(String msgid, HashMap<String, Object> kvs) {
		try {
			JSONObject data = new JSONObject();
			data.put("MESSAGEID", msgid);
			data.put("OPERDATA", new ChannelMapAdapter(kvs));
			return (Boolean) CallServiceUtil.getInstance().callService("amendMessage",
					data);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * A null reply counts as not amended.
	 */
	public static boolean amendFullMessage(JSONObject data) {
		boolean ret = false;
		Object result = CallServiceUtil.getInstance().callService("amendFullMessage",
				data);
		if (result != null) {
			ret = (Boolean) result;
		}
		return ret;
	}

	/**
	 * The message id goes under MESSAGEID. A null reply means false.
	 */
	public static boolean restoreMessage(String msgId) {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService("restoreMessage",
				"MESSAGEID", msgId);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

	/**
	 * Filters are wrapped under CHNLCONTACT, the same key the three single-purpose contact lookups
	 * below use.
	 */
	public static List<ChannelContact> queryChannelContact(
			HashMap<String, Object> filters) {
		List<ChannelContact> result = null;
		Object obj = CallServiceUtil.getInstance().callService("queryChannelContact",
				"CHNLCONTACT", new ChannelMapAdapter(filters));
		if (obj != null) {
			result = (List<ChannelContact>) obj;
		}
		return result;
	}

	/**
	 * Links a contact to an explorer info snippet that has the same mail address. If several
	 * snippets match, it picks the one with the newest updatedtime. It then copies that snippet's
	 * id, title and photo onto the contact. The contact is left unchanged when nothing matches.
	 */
	public static void attachPipsInfo(ChannelContact contact) {
		try {
			String fieldLists = "*";
			// This LIKE test is only a rough substring filter on the property text. checkISConAddr
			// later requires an exact address match.
			String condition = "property like '%emailbox%"
					+ escapeSqlLiteral(contact.getContactAddr())
					+ "%' and fullPathList like '%2002%' and deleteFlag=0";
			JSONObject Info = new JSONObject();
			Info.put("fieldlists", fieldLists);
			Info.put("condition", condition);
			Info.put("tpid", "");
			JSONArray infoList = null;
			try {
				infoList = (JSONArray) Service.execute(
						"OriExplorerService.lookInfosnippets", Info, true);
			} catch (Exception e) {
				// A failed lookup leaves the contact unchanged and is not logged.
				return;
			}

			if (infoList != null && infoList.length() != 0) {
				List<InfoSnippet> pipsList = new ArrayList<InfoSnippet>();
				for (int i = 0; i < infoList.length(); i++) {
					InfoSnippet infoSnippet = ((InfoSnippet) infoList.getList().get(i));
					// Both properties are required: emailbox for the address check and updatedtime
					// for choosing the newest snippet.
					if (infoSnippet.getProperty().get("emailbox") != null
							&& infoSnippet.getProperty().get("updatedtime") != null) {
						boolean con = checkISConAddr(infoSnippet, contact.getContactAddr());
						if (con) {
							pipsList.add(infoSnippet);
						}
					}
				}

				if (!pipsList.isEmpty()) {
					InfoSnippet pips = null;
					if (pipsList.size() == 1) {
						pips = pipsList.get(0);
					} else {
						// Keeps the latest updatedtime. For times t1 < t3 < t2 in list order, the
						// second snippet wins. On a tie, the earlier entry stays, because after()
						// is strict.
						InfoSnippet newPips = pipsList.get(0);
						for (InfoSnippet is : pipsList) {
							Date is_date = (Date) is.getProperty().get("updatedtime");
							Date newPips_date = (Date) newPips.getProperty().get(
									"updatedtime");
							if (is_date.after(newPips_date)) {
								newPips = is;
							}
						}
						pips = newPips;
					}
					contact.setPipsContactid(pips.getId());
					contact.setHasLinkPipsContact(Boolean.TRUE);
					// The contact's name is replaced by the snippet's localtitle.
					contact.setContactName((String) pips.getProperty()
							.get("localtitle"));
					// The photo is copied only if one exists, so a contact keeps its current head
					// image otherwise.
					if (pips.getMainstruct().get("personphoto") != null) {
						byte[] head = (byte[]) pips.getMainstruct().get("personphoto");
						contact.setContactHead(head);
					}
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(ChannelProcessor.class).error(OriLog.logStack(ex));
		}
	}

	public static boolean checkISConAddr(		InfoSnippet infoSnippet,	String contactAddr) {
		boolean isContin = false;
		String emailbox = "";
		if (infoSnippet.getProperty().get("emailbox") != null) {
			emailbox = (String) infoSnippet.getProperty().get("emailbox");
			List<String> emailList = Arrays.asList(emailbox.split(","));
			for (String email : emailList) {
				email = email.trim();
				email = ChannelMessage.extractAddress(email);
				if (email.equals(contactAddr) && ChannelUtil.retrieveData(email)) {
					isContin = true;
					break;
				}
			}
		}
		return isContin;
	}

	/**
	 * Looks up a contact of type Mail by exact address. Returns the first match, or null when
	 * there is none or after a logged exception.
	 */
	public static ChannelContact queryChannelContactByAddr(String contactAddr) {
		try {
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("contactAddr", contactAddr);
			filter.put("contactType", "Mail");
			List<ChannelContact> contacts = (List) CallServiceUtil.getInstance()
					.callService("queryChannelContact", "CHNLCONTACT",
							new ChannelMapAdapter(filter));
			if (contacts != null && contacts.size() > 0) {
				return contacts.get(0);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Returns every contact linked to the given explorer contact id. The result is null, never an
	 * empty list, when none are found.
	 */
	public static List<ChannelContact> queryChannelContactByCid(String cid) {
		try {
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("pipsContactid", cid);
			filter.put("hasLinkPipsContact", Boolean.TRUE);
			List<ChannelContact> contacts = (List) CallServiceUtil.getInstance()
					.callService("queryChannelContact", "CHNLCONTACT",
							new ChannelMapAdapter(filter));
			if (contacts != null && contacts.size() > 0) {
				return contacts;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Looks up by contactId and returns the first match, or null.
	 */
	public static ChannelContact queryChannelContact(String contactID) {
		try {
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("contactId", contactID);
			List<ChannelContact> contacts = (List) CallServiceUtil.getInstance()
					.callService("queryChannelContact", "CHNLCONTACT",
							new ChannelMapAdapter(filter));
			if (contacts != null && contacts.size() > 0) {
				return contacts.get(0);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Sends data unchanged to the SQL-based contact query and casts the reply.
	 */
	public static List<ChannelContact> queryChnlContactBySql(JSONObject data) {
		List<ChannelContact> result = null;
		Object obj = CallServiceUtil.getInstance().callService(
				"queryChnlContactBySql", data);
		if (obj != null) {
			result = (List<ChannelContact>) obj;
		}
		return result;
	}

	/**
	 * Returns the service's String reply for the saved contact, or null.
	 */
	public static String amendChannelContact(ChannelContact contact) {
		String result = null;
		Object obj = CallServiceUtil.getInstance().callService(
				"amendChannelContact", "CHNLCONTACT", contact);
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	/**
	 * The caller supplies the whole payload; the reply is cast to an account list.
	 */
	public static List<ChannelAccount> queryChnlAccount(JSONObject data) {
		List<ChannelAccount> result = null;
		Object obj = CallServiceUtil.getInstance().callService("queryChnlAccount",
				data);
		if (obj != null) {
			result = (List<ChannelAccount>) obj;
		}
		return result;
	}

	/**
	 * A null or blank id returns null without calling the service. Otherwise it filters on id
	 * under the QUERY key and returns the first account.
	 */
	public static ChannelAccount queryChnlAccount(String accountID) {
		if (accountID != null && !"".equals(accountID.trim())) {
			try {
				HashMap<String, Object> filter = new HashMap<String, Object>();
				filter.put("id", accountID);
				List<ChannelAccount> accounts = queryChnlAccount("QUERY",
						new ChannelMapAdapter(filter));
				if (accounts != null && !accounts.isEmpty()) {
					return accounts.get(0);
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		return null;
	}

	/**
	 * Sends one key/value pair instead of a JSONObject. The reply is cast to an account list, or
	 * null.
	 */
	public static List<ChannelAccount> queryChnlAccount(String key, Object obj) {
		List<ChannelAccount> result = null;
		Object objects = CallServiceUtil.getInstance().callService("queryChnlAccount",
				key, obj);
		if (objects != null) {
			result = (List<ChannelAccount>) objects;
		}
		return result;
	}

	/**
	 * Returns the first snippet under path 1309 whose localTitle equals userName and whose
	 * structedData does not contain "lname" followed by addr. A failed lookup returns null without
	 * logging.
	 */
	public static InfoSnippet searchAccountExists(String userName, String addr) {
		InfoSnippet ret = null;
		try {
			String path = "1309";
			String condition = "fullPathList like '%" + path + "%' and localTitle = '"
					+ escapeSqlLiteral(userName) + "' and structedData not like '%lname%"
					+ escapeSqlLiteral(addr) + "%' and deleteFlag=0 ";
			JSONObject Info = new JSONObject();
			Info.put("fieldlists", "*");
			Info.put("condition", condition);
			Info.put("tpid", "");
			JSONArray infoList = null;
			try {
				infoList = (JSONArray) Service.execute(
						"OriExplorerService.lookInfosnippets", Info, true);
			} catch (Exception e) {
				return ret;
			}
			if (infoList != null && infoList.length() != 0) {
				ret = (InfoSnippet) infoList.getList().get(0);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Exact title match under the full bracketed path. Returns the first hit, or null when there
	 * is none or the lookup fails.
	 */
	public static InfoSnippet validateAccountExists(String userName) {
		InfoSnippet ret = null;
		try {
			String fieldLists = "*";
			String path = "[1][1001][1039][1309]";
			String condition = "localTitle = '" + escapeSqlLiteral(userName) + "' and "
					+ "fullPathList like '%" + path + "%' and deleteFlag=0 ";
			JSONObject Info = new JSONObject();
			Info.put("fieldlists", fieldLists);
			Info.put("condition", condition);
			Info.put("tpid", "");
			JSONArray infoList = null;
			try {
				infoList = (JSONArray) Service.execute(
						"OriExplorerService.lookInfosnippets", Info, true);
			} catch (Exception e) {
				return ret;
			}
			if (infoList != null && infoList.length() != 0) {
				ret = (InfoSnippet) infoList.getList().get(0);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	// Doubles single quotes so a value cannot close the SQL string literal it is placed in
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Clears chnldefref before sending. If the call throws, the account passed in, with its
	 * reference now cleared, is returned. If the service replies with null, null is returned.
	 */
	public static ChannelAccount preAddChnlAccount(ChannelAccount account) {
		account.setChnldefref(null);
		try {
			account = (ChannelAccount) CallServiceUtil.getInstance().callService(
					"preAddChnlAccount", "CHANNELACCOUNT", account);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return account;
	}

	/**
	 * Sends data unchanged to the data-source-based account query.
	 */
	public static List<ChannelAccount> queryChnlAccountByDs(JSONObject data) {
		List<ChannelAccount> result = null;
		Object obj = CallServiceUtil.getInstance().callService(
				"queryChnlAccountByDs", data);
		if (obj != null) {
			result = (List<ChannelAccount>) obj;
		}
		return result;
	}

	/**
	 * Returns the service's String reply, or null.
	 */
	public static String addChnlAccount(ChannelAccount account) {
		Object result = CallServiceUtil.getInstance().callService("addChnlAccount",
				"CHANNELACCOUNT", account);
		return result == null ? null : (String) result;
	}

	/**
	 * A null reply means false. The same mapping holds for amendChnlAccount below.
	 */
	public static boolean delChnlAccount(ChannelAccount account) {
		Object result = CallServiceUtil.getInstance().callService("delChnlAccount",
				"CHANNELACCOUNT", account);
		return result == null ? false : (Boolean) result;
	}

	public static boolean amendChnlAccount(ChannelAccount account) {
		Object result = CallServiceUtil.getInstance().callService("amendChnlAccount",
				"CHANNELACCOUNT", account);
		return result == null ? false : (Boolean) result;
	}

	/**
	 * Sends the account inside a JSONObject under CHANNELACCOUNT, unlike amendChnlAccount, which
	 * uses the key/value form.
	 */
	public static boolean updateChannelAccount(ChannelAccount account) {
		boolean ret = false;
		try {
			JSONObject data = new JSONObject();
			data.put("CHANNELACCOUNT", account);
			Object obj = CallServiceUtil.getInstance().callService(
					"updateChannelAccount", data);
			if (obj != null) {
				ret = (Boolean) obj;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Both pool checks below act on the single shared pool.
	 */
	public static boolean checkIsPooling(ChannelAccount account) {
		return pool.checkIsPooling(account);
	}

	public static void stopPoolForDel(ChannelAccount account) {
		pool.stopPoolForDel(account);
	}

	/**
	 * Packs the message, people id and operation type into one payload. Any exception is logged
	 * and gives false.
	 */
	public static boolean amendMessageContach(ChannelMessage msg, String operType,
			String peopleID) {
		boolean ret = false;
		try {
			JSONObject data = new JSONObject();
			data.put("MESSAGE", msg);
			data.put("PEOPLEID", peopleID);
			data.put("OPERTYPE", operType);
			Object obj = CallServiceUtil.getInstance().callService("amendMessageContach",
					data);
			if (obj != null) {
				ret = (Boolean) obj;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Sends flags_SEEN=1 through amendMessage, marks the local message as read, then tells the
	 * contact list pane to refresh with the READ update type. The amendMessage result is ignored,
	 * so the local flag and pane change even when the service returns false.
	 */
	public static void toFireMessageRead(ChannelMessage msg) {
		try {
			JSONObject data = new JSONObject();
			data.put("MESSAGEID", msg.getMessageID());
			HashMap<String, Object> kvs = new HashMap<String, Object>();
			kvs.put("flags_SEEN", new Integer(1));
			data.put("OPERDATA", new ChannelMapAdapter(kvs));
			ChannelProcessor.amendMessage(data);
			msg.setRead(true);
			ChannelNativeCache
					.getChannelContactListPane()
					.updateContactInfo(
							"CONTACTITEM_UPDATE_TYPE_READ", msg);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Mirror of toFireMessageRead: it stores flags_SEEN=0, clears the local read flag and sends
	 * the UNREAD update type.
	 */
	public static void toFireMessageUnRead(ChannelMessage msg) {
		try {
			JSONObject data = new JSONObject();
			data.put("MESSAGEID", msg.getMessageID());
			HashMap<String, Object> kvs = new HashMap<String, Object>();
			kvs.put("flags_SEEN", new Integer(0));
			data.put("OPERDATA", new ChannelMapAdapter(kvs));
			ChannelProcessor.amendMessage(data);
			msg.setRead(false);
			ChannelNativeCache.getChannelContactListPane().updateContactInfo(
							"CONTACTITEM_UPDATE_TYPE_UNREAD",							msg);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Stores read directly as flags_SEEN through the markMessage operation. Unlike the toFire
	 * methods, it does not touch a local message or the contact pane.
	 */
	public static void markMessage(String messageID, int read) {
		try {
			JSONObject data = new JSONObject();
			data.put("MESSAGEID", messageID);
			HashMap<String, Object> kvs = new HashMap<String, Object>();
			kvs.put("flags_SEEN", new Integer(read));
			data.put("OPERDATA", new ChannelMapAdapter(kvs));
			CallServiceUtil.getInstance().callService("markMessage", data);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Creates a new to-do snippet at a fixed explorer node. It fills in the title, start, end and
	 * alarmTime (stored as beforetimelen), then saves the snippet. Returns true only when creation
	 * gives a non-blank id.
	 */
	public static boolean toFireMessageToDo(String newTitle, Date startDate,
			Date endDate, int alarmTime) {
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", "[1][1007][1138][1416]");
			try {
				InfoSnippet is = (InfoSnippet) Service.execute(
						"OriExplorerService.initInfoSnippet", Info, true);
				is.getMainstruct().put("localtitle", newTitle);
				is.getMainstruct().put("procstarttime", startDate);
				is.getMainstruct().put("procendtime", endDate);
				is.getMainstruct().put("beforetimelen", alarmTime);
				is.setSource(new InfoSource(null, "", 0));
				Info = new JSONObject();
				Info.put("infosnippet", is);
				String isid = (String) Service.execute(
						"OriExplorerService.createInfoSnippet", Info, true);
				if (isid != null && !isid.trim().isEmpty()) {
					ret = true;
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Asks the service to write the stored file with this id to targetname. A null reply is
	 * unboxed, throws, and ends as a logged false.
	 */
	public static boolean getFile(String id, String targetname) {
		try {
			JSONObject data = new JSONObject();
			data.put("ID", id);
			data.put("TARGETNAME", targetname);
			Boolean get = (Boolean) CallServiceUtil.getInstance().callService(
					"getFileFromDB", data);
			return get;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Any exception is logged, and a null reply is read as false.
	 */
	public static boolean saveFile(String file, String id) {
		Boolean result = false;
		try {
			JSONObject data = new JSONObject();
			data.put("FILE", file);
			data.put("ID", id);
			result = (Boolean) CallServiceUtil.getInstance().callService("setFileToDB",
					data);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return result != null && result;
	}

	/**
	 * Wraps the filters under a "filters" key. Returns false on a null reply or after a logged
	 * exception.
	 */
	public static boolean delBatchMgs(HashMap<String, Object> filters) {
		boolean flg = false;
		try {
			JSONObject data = new JSONObject();
			data.put("filters", new ChannelMapAdapter(filters));
			Object result = CallServiceUtil.getInstance().callService("delBatchMgs",
					data);
			if (result != null) {
				flg = (Boolean) result;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return flg;
	}

}
