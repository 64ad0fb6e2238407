package com.dordenia.app.channel.processor;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.AppProperty;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *  聊天代理类，负责和消息总线通信
 */
public class ChannelProcessor {
	/**
	 * Every call below logs its exception and returns a fallback (null, false, 0 or an empty
	 * list), so a caller cannot tell a failed call from a real empty or negative answer.
	 */
	private final static Logger logger = OriLog.getLogger(ChannelProcessor.class);
	
	/**
	 * The result of initService is ignored, and failure is only logged.
	 */
	public static void initService(){
		try {
			JSONObject Info = new JSONObject();
			Service.execute("OriChannelService.initService", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	/**
	 * The unchecked cast is not verified element by element, so a wrong element type surfaces only
	 * when a caller reads an item.
	 */
	public static List<ChannelDef> getChannelDefs(){
		try {
			JSONObject Info = new JSONObject();
			return (List<ChannelDef>) Service.execute("OriChannelService.getChannelDefs", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static boolean saveChannelDef(ChannelDef channelDef){
		try {
			JSONObject Info = new JSONObject();
			Info.put("channelDef", channelDef);
			// The cast unboxes the result, so a null result throws NullPointerException, which the
			// catch turns into false. The other primitive casts below behave the same way.
			return (boolean) Service.execute("OriChannelService.saveChannelDef", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static List<UserAccount> getAccounts(){
		try {
			JSONObject Info = new JSONObject();
			return (List<UserAccount>) Service.execute("OriChannelService.getAccounts", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}


	public static boolean addAccount(UserAccount account){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "account", account );
			return (boolean) Service.execute("OriChannelService.addAccount", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean updateAccount(UserAccount account){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "account", account );
			return (boolean) Service.execute("OriChannelService.updateAccount", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean delAccount(UserAccount account){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "account", account );
			return (boolean) Service.execute("OriChannelService.delAccount", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	public static JSONObject connectTest(UserAccount account){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "account", account );
			return (JSONObject) Service.execute("OriChannelService.connectTest", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/*
		获取默认保存路径
	 */
	public static String getDefaultSavePath(){
		// Fallback used both when the service throws and when it returns a null or blank path.
		String defaultPath = "[1][1007][1139][1417]";
		try {
			// Only whitespace counts as blank, so any other non-empty path is returned as is.
			String path = (String) Service.execute("OriExplorerService.getDefaultPercPath", new JSONObject(), true);
			if(path == null || path.trim().isEmpty())
				return defaultPath;
			return path;
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return defaultPath;
		}
	}

	/**
	 * Returns Boolean rather than boolean, so failure gives null, a third state callers must check
	 * before unboxing.
	 */
	public static Boolean addChannelListener(ChannelListener listener){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "listener", listener );
			return (Boolean) Service.execute("OriChannelService.addChannelListener", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static Boolean removeChannelListener(ChannelListener listener){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "listener", listener );
			return (Boolean) Service.execute("OriChannelService.removeChannelListener", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static Boolean accountPoll(UserAccount account){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "account", account );
			return (Boolean) Service.execute("OriChannelService.accountPoll", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static Boolean cancelPoll(UserAccount account){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "account", account );
			return (Boolean) Service.execute("OriChannelService.cancelPoll", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static Map<String, Integer> countMsgForUserAcc(List<MessageStatus> msgStatuses){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			return (Map<String, Integer>) Service.execute("OriChannelService.countMsgForUserAcc", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Failure yields 0, not null, unlike the other count methods, which return a null map.
	 */
	public static Integer countMsgForStatus(List<MessageStatus> msgStatuses){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			return (Integer) Service.execute("OriChannelService.countMsgForStatus", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return 0;
		}
	}

	public static Map<String, Integer> countMsgForConAcc(List<MessageStatus> msgStatuses){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			return (Map<String, Integer>) Service.execute("OriChannelService.countMsgForConAcc", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static List<ContactAccount> getContactAccountsByStatus(List<MessageStatus> msgStatuses){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			return (List<ContactAccount>) Service.execute("OriChannelService.getContactAccountsByStatus", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * key and channelType go to the service unvalidated, so a null key is sent as given.
	 */
	public static List<ContactAccount> searchContactAccount(String key, ChannelType channelType){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "key", key );
			Info.put( "channelType", channelType );
			return (List<ContactAccount>) Service.execute("OriChannelService.searchContactAccount", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static List<ContactAccount> getConAccsByIds(List<String> conAccIds){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "conAccIds", conAccIds );
			return (List<ContactAccount>) Service.execute("OriChannelService.getConAccsByIds", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/*
        根据联系人ID 查询联系人账户
     */
	public static List<ContactAccount> getConAccsByConIds(List<String> conIds){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "conIds", conIds );
			return (List<ContactAccount>) Service.execute("OriChannelService.getConAccsByConIds", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static List<Contact> getContactByAccs(List<ContactAccount> conAccounts){
		try {
			// Null or empty input returns an empty list without a service call, and the result is
			// never null on this path or on error.
			if(conAccounts == null || conAccounts.isEmpty() )
				return new ArrayList<Contact>();

			List<String> conIds = new ArrayList<String>();
			for(ContactAccount contactAccount : conAccounts){
				// Ids are collected in input order, with duplicates and null contact ids kept as
				// they are.
				conIds.add(contactAccount.getContactId());
			}
			return getContactByIds(conIds);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return new ArrayList<Contact>();
		}
	}

	/*
	根据联系人id, 查出联系人信息
 */
	public static List<Contact> getContactByIds(List<String> conIds){
		try {
			// Empty or null ids short-circuit to an empty list. A null from the service is still
			// returned as is.
			if(conIds == null || conIds.isEmpty() )
				return new ArrayList<Contact>();
			JSONObject Info = new JSONObject();
			Info.put( "conIds", conIds );
			return (List<Contact>) Service.execute("OriChannelService.getContactByAccs", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return new ArrayList<Contact>();
	}

	/*
	根据消息状态, 获取联系人账户对应的最新消息
	*/
	public static List<ComMessage> getNewestMsgForConAcc(List<MessageStatus> msgStatuses){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			return (List<ComMessage>) Service.execute("OriChannelService.getNewestMsgForConAcc", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}


	/**
	 * offset and limit are passed through unchecked, so the service gets any range checks.
	 */
	public static List<ComMessage> getMessagesByStatus(List<MessageStatus> msgStatuses, int offset, int limit, boolean full){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			Info.put( "offset", offset );
			Info.put( "limit", limit );
			Info.put( "full", full );
			return (List<ComMessage>) Service.execute("OriChannelService.getMessagesByStatus", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}


	/*
	根据msgStatuses获取conaccid, messageid字段
	*/
	public static List<MessageStatus> getMessageIdsForConAcc(List<MessageStatus> msgStatuses){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			// fieldList picks which columns the shared getMessageStatus call fills, so the
			// returned statuses carry only messageid and conaccid.
			Info.put( "fieldList", "messageid, conaccid" );
			return (List<MessageStatus>) Service.execute("OriChannelService.getMessageStatus", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}


	public static List<MessageStatus> getMessageIdsForDate(List<MessageStatus> msgStatuses){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			// Same service as getMessageIdsForConAcc, but filling the transfer type and both dates
			// instead.
			Info.put( "fieldList", "messageid, transtype, sentdate, receiveddate" );
			return (List<MessageStatus>) Service.execute("OriChannelService.getMessageStatus", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * set holds the new values and selective is sent alongside them. Both go to the service
	 * unchanged.
	 */
	public static boolean updateMessageByIds(List<String> messageIds, ComMessage set, ComMessage selective){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "messageIds", messageIds );
			Info.put( "set", set );
			Info.put( "selective", selective );
			return (boolean) Service.execute("OriChannelService.updateMessageByIds", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}


	public static boolean updateMessageById(String messageId, ComMessage set, ComMessage selective){
		// Wraps the single id in a one-element list and reuses the batch update, so its failure
		// handling applies.
		List<String> messageIds = new ArrayList<String>();
		messageIds.add(messageId);
		return updateMessageByIds(messageIds, set, selective);
	}


	public static boolean delMessageByIds(List<String> messageIds){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "messageIds", messageIds );
			return (boolean) Service.execute("OriChannelService.delMessageByIds", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean delMessageById(String messageId){
		// Single-id form of delMessageByIds with the same fallback to false.
		List<String> messageIds = new ArrayList<String>();
		messageIds.add(messageId);
		return delMessageByIds(messageIds);
	}

	public static boolean updateMessageByStatus(List<MessageStatus> msgStatuses, ComMessage set){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			Info.put( "set", set );
			return (boolean) Service.execute("OriChannelService.updateMessageByStatus", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean delMessageByStatus(List<MessageStatus> msgStatuses){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			return (boolean) Service.execute("OriChannelService.delMessageByStatus", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}


	/*
       搜索消息
     */
	public static List<ComMessage> searchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key, int offset, int limit){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			Info.put( "searchType", searchType );
			Info.put( "offset", offset );
			Info.put( "limit", limit );
			Info.put( "key", key );
			return (List<ComMessage>) Service.execute("OriChannelService.searchMessage", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static int countSearchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "msgStatuses", msgStatuses );
			Info.put( "searchType", searchType );
			Info.put( "key", key );
			// A null count from the service unboxes with an exception and comes back as 0, the
			// same as a real zero.
			return (int) Service.execute("OriChannelService.countSearchMessage", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return 0;
		}
	}


	/*
		撤销消息
	 */
	public static boolean backOutMessage(ComMessage message){
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);
			return (boolean) Service.execute("OriChannelService.backOutMessage", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/*
	发送消息
 	*/
	public static boolean sendMessage(ComMessage message, boolean sync){
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);
			// sync is forwarded to the service, and the return value is only the boolean the
			// service gives back.
			Info.put("sync",sync);
			return (boolean) Service.execute("OriChannelService.sendMessage", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean cancelSend(ComMessage message){
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);
			return (boolean) Service.execute("OriChannelService.cancelSend", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean loadAttachmentFile(MessageAttachment attachment, String loadPath){
		try {
			JSONObject Info = new JSONObject();
			Info.put("attachment", attachment);
			Info.put("loadPath",loadPath);
			return (boolean) Service.execute("OriChannelService.loadAttachmentFile", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean updateAttachmentInfoIds(MessageAttachment attachment){
		try {
			JSONObject Info = new JSONObject();
			Info.put("attachment", attachment);
			return (boolean) Service.execute("OriChannelService.updateAttachmentInfoIds", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		// Reached only after an exception, since the try block always returns.
		return false;
	}

	public static boolean updateContentInfoIds(MessageContent content){
		try {
			JSONObject Info = new JSONObject();
			Info.put("content", content);
			return (boolean) Service.execute("OriChannelService.updateContentInfoIds", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		// Reached only after an exception, as in updateAttachmentInfoIds.
		return false;
	}


	/*
		保存为record
	 */

	public static boolean saveInfoSnippet(InfoSnippet infosnippet){
		// Stays false unless the service hands back a non-blank id.
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", infosnippet);
			String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
			// A null, empty or whitespace-only id counts as failure even when no exception was
			// thrown.
			if(isid != null && !isid.trim().isEmpty())
				ret = true;
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}


	public static boolean addContactsListener(ContactsListener listener){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "listener", listener );
			return (boolean) Service.execute("OriContactsService.addContactsListener", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean removeContactsListener(ContactsListener listener){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "listener", listener );
			return (boolean) Service.execute("OriContactsService.removeContactsListener", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}


	public static ContactsContact getContactsContact(String addr){

		try {
			// A null or empty address returns null without calling the service.
			if(addr == null || addr.isEmpty())
				return null;

			JSONObject Info = new JSONObject();
			// The address is sent under the key email, so the lookup is by e-mail address.
			Info.put( "email", addr );
			List<ContactsContact> list = (List<ContactsContact>) Service.execute("OriContactsService.getContactsByEmail", Info, true);
			if(list == null || list.isEmpty())
				return null;

			// Sorts the list from the service in place, newest updateTime first, so the most
			// recently updated contact for the address wins. A null update time throws, and the
			// catch turns that into a null result.
			Collections.sort(list, new Comparator<ContactsContact>(){
				@Override
				public int compare(ContactsContact o1, ContactsContact o2){
					if(o1.getUpdateTime().after(o2.getUpdateTime()))
						return -1;

					return 1;
				}
			});

			return list.get(0);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}


	public static InfoSnippet searchAccountExists(String userName, String addr){
		InfoSnippet ret = null;
		try {
			String path = "1309";
			// Both values pass through escapeSqlLiteral so a quote inside them cannot end the
			// literal. A snippet matches only when its localTitle equals userName exactly and its
			// structedData does not contain lname followed by addr.
			String condition = "fullPathList like '%" + path + "%' and localTitle = '" + escapeSqlLiteral(userName) + "' and structedData not like '%lname%" + escapeSqlLiteral(addr) + "%' and deleteFlag=0 ";
			JSONObject Info = new JSONObject();
			// Requests all fields of each matching snippet.
			Info.put( "fieldlists", "*" );
			Info.put( "condition", condition );
			Info.put( "tpid", "" );
			JSONArray infoList = null;
			// A failed lookup returns null here without logging, while errors after the lookup are
			// logged by the outer catch.
			try {
				infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
			}catch (Exception e) {

				return ret;
			}

			if(infoList == null || infoList.length()==0 )
				return ret;

			// Only the first match is returned, and the shown code imposes no order on the list,
			// so with several matches the result depends on the order the service gives.
			ret = (InfoSnippet) infoList.getList().get(0);

		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSqlLiteral(String value){
		if(value == null)
			return null;
		// Each single quote is doubled, e.g. O'Brien becomes O''Brien. A null value stays null,
		// and string concatenation then writes the text null between the quotes.
		return value.replace("'", "''");
	}

	public static UserAccount getDufaultAccount(){
		try {
			JSONObject Info = new JSONObject();
			return (UserAccount) Service.execute("OriChannelService.getDufaultAccount", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static AppProperty getAppProperty(String prokey){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "prokey", prokey );
			return (AppProperty) Service.execute("OriChannelService.getAppProperty", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}


	public static boolean setAppProperty(AppProperty appProperty){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "appProperty", appProperty );
			return (boolean) Service.execute("OriChannelService.setAppProperty", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		// Reached only after an exception, since the try block always returns.
		return false;
	}

	public static InfoSaveChecker getInfoGroupSaveChecker(String groupName, String nodeid){
		try {
			// Only the group name is set on the new SerialGroup before it is sent with the node
			// id.
			SerialGroup serialGroup = new SerialGroup();
			serialGroup.setGroupName(groupName);
			JSONObject Info = new JSONObject();
			Info.put( "group", serialGroup );
			Info.put( "nodeid", nodeid );
			return (InfoSaveChecker) Service.execute("OriExplorerService.getInfoGroupSaveChecker", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		// Reached only after an exception, so null here means the call failed.
		return null;
	}

	/**
	 * Only the first record matching infoName ChannelAppInit is used; returns null when there is
	 * none.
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

	public static String amendChnlAppInfo(ChannelAppInfo appInfo) {
		String nid = null;
		Object result = CallServiceUtil.getInstance().callService(
				"amendChnlAppInfo", "CHNLAPPINFO", appInfo);
		if (result != null) {
			nid = (String) result;
		}
		return nid;
	}

	public static String addChnlAppInfo(ChannelAppInfo appInfo) {
		String result = null;
		Object obj = CallServiceUtil.getInstance().callService("addChnlAppInfo",
				"CHNLAPPINFO", appInfo);
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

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
	 * Returns the first task with this number, or null when none matches.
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
	 * Queries active default accounts and returns the first one of EMAIL type. Returns null when
	 * none matches or the query fails.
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
	 * A null result reads as not running.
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

	public static void clearMonitorListener() {
		CallServiceUtil.getInstance().callService("clearMonitorListener", null);
	}

	public static void addPollMonitorListener(JSONObject data) {
		CallServiceUtil.getInstance().callService("addPollMonitorListener", data);
	}

	public static boolean delMessage(JSONObject data) {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService("delMessage", data);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

	public static String parseMessage(JSONObject data) {
		String result = null;
		Object obj = CallServiceUtil.getInstance().callService("parseMessage", data);
		if (obj != null) {
			result = (String) obj;
		}
		return result;
	}

	/**
	 * A null or blank id returns null without calling the service. The INFO map is sent empty, and
	 * only the first match is returned.
	 */
	public static ChannelMessage queryMessageByMsgID(String msgId) {
		if (msgId != null && !"".equals(msgId.trim())) {
			try {
				HashMap<String, Object> filter = new HashMap<String, Object>();
				filter.put("messageID", msgId);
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
	 * Same as queryMessageByMsgID, but filters on the record id.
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

	public static List<ChannelMessage> queryMessageBySql(JSONObject data) {
		List<ChannelMessage> result = null;
		Object obj = CallServiceUtil.getInstance().callService("queryMessageBySql",
				data);
		if (obj != null) {
			result = (List<ChannelMessage>) obj;
		}
		return result;
	}

	public static Integer queryMessageNum(HashMap<String, Object> query) {
		Integer num = null;
		Object result = CallServiceUtil.getInstance().callService("queryMessageNum",
				"QUERY", new ChannelMapAdapter(query));
		if (result != null) {
			num = (Integer) result;
		}
		return num;
	}

	public static boolean amendMessage(JSONObject data) {
		boolean ret = false;
		Object obj = CallServiceUtil.getInstance().callService("amendMessage", data);
		if (obj != null) {
			ret = (Boolean) obj;
		}
		return ret;
	}

	/**
	 * A null service result fails to unbox, and the catch turns that into false, the same as any
	 * other error.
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

	public static boolean amendFullMessage(JSONObject data) {
		boolean ret = false;
		Object result = CallServiceUtil.getInstance().callService("amendFullMessage",
				data);
		if (result != null) {
			ret = (Boolean) result;
		}
		return ret;
	}

	public static boolean restoreMessage(String msgId) {
		boolean flg = false;
		Object result = CallServiceUtil.getInstance().callService("restoreMessage",
				"MESSAGEID", msgId);
		if (result != null) {
			flg = (Boolean) result;
		}
		return flg;
	}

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
	 * Looks up Mail contacts only and returns the first one with this address, or null.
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

	public static List<ChannelContact> queryChnlContactBySql(JSONObject data) {
		List<ChannelContact> result = null;
		Object obj = CallServiceUtil.getInstance().callService(
				"queryChnlContactBySql", data);
		if (obj != null) {
			result = (List<ChannelContact>) obj;
		}
		return result;
	}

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
	 * A null or blank id returns null without a service call; otherwise returns the first account
	 * with that id.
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
	 * Returns the first snippet whose title equals userName under the given path. Returns null
	 * when none matches or the lookup fails.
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

	/**
	 * Clears chnldefref on the passed account before sending it. If the call throws, the original
	 * account comes back with that field already cleared. If the service returns null, null is
	 * returned.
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

	public static String addChnlAccount(ChannelAccount account) {
		Object result = CallServiceUtil.getInstance().callService("addChnlAccount",
				"CHANNELACCOUNT", account);
		return result == null ? null : (String) result;
	}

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
	 * Creates an info snippet under the given node with the title, the process start and end
	 * times, and alarmTime as beforetimelen. Returns true only when the service hands back a
	 * non-blank id.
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
	 * A null service result fails to unbox, and the catch turns that into false, the same as any
	 * other error.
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
	 * Returns false on a null result or any exception.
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

	public static List<ChannelMessage> queryMessage(JSONObject data) {
		List<ChannelMessage> result = null;
		Object obj = CallServiceUtil.getInstance().callService("queryMessage", data);
		if (obj != null) {
			result = (List<ChannelMessage>) obj;
		}
		return result;
	}
}
