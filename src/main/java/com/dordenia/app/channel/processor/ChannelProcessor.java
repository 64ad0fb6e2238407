/*
 * Static facade that turns each call into a named request on the platform Service bus. Each method
 * packs its arguments into a JSONObject under fixed keys, calls Service.execute with a channel,
 * explorer or contacts service name and the flag true, and casts the reply to its declared return
 * type. The only shared state is the logger; every public method catches any exception, logs the
 * stack and returns a fallback (null, false, 0, an empty list or a default path) instead of
 * throwing. A few methods do local work first: getContactByAccs turns accounts into contact ids
 * for getContactByIds, the single-id update and delete wrap their list versions,
 * getContactsContact picks the newest match, and searchAccountExists builds a query condition
 * string.
 */
package com.dordenia.app.channel.processor;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.AppProperty;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *  聊天代理类，负责和消息总线通信
 */
public class ChannelProcessor {
	/**
	 * Every catch block in this class writes the exception's stack here through OriLog.logStack
	 * and does not rethrow, so callers see failures only through the fallback return values.
	 */
	private final static Logger logger = OriLog.getLogger(ChannelProcessor.class);
	
	/**
	 * The reply is discarded and failures are only logged, so a caller cannot tell whether
	 * initialisation succeeded.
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
	 * The cast is unchecked because of generic erasure, so a reply list holding other element
	 * types fails only when its elements are read; null is returned on any exception.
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

	/**
	 * The (boolean) cast unboxes the reply, so a null reply throws NullPointerException, which the
	 * catch turns into false; the other boolean methods here behave the same way.
	 */
	public static boolean saveChannelDef(ChannelDef channelDef){
		try {
			JSONObject Info = new JSONObject();
			Info.put("channelDef", channelDef);
			return (boolean) Service.execute("OriChannelService.saveChannelDef", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Null means the call failed, while an empty list is a real reply, so callers must check for
	 * null before iterating.
	 */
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


	/**
	 * The account goes under the key "account", the same key used by the update, delete, connect
	 * test and poll requests below.
	 */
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
	/**
	 * The raw JSONObject reply is returned without inspection, and null is returned when the call
	 * throws.
	 */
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
		// Fallback path, returned when the explorer service throws or replies with null or a blank
		// string.
		String defaultPath = "[1][1007][1139][1417]";
		try {
			// The trim is used only for the blank check; a non-blank reply is returned exactly as
			// received, including any surrounding spaces.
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
	 * A boxed Boolean is returned so that null (an exception) can be told apart from a false
	 * reply; the listener object itself is placed in the request.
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

	/**
	 * Same request shape as addChannelListener, sent to the remove service name; null again
	 * signals an exception.
	 */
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

	/**
	 * Returns null on an exception; a null reply from the service also comes back as null, because
	 * a cast to Boolean does not unbox.
	 */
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

	/**
	 * The three counting methods below all send the status filter under "msgStatuses"; this one
	 * returns the service's map as is, or null on failure.
	 */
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
	 * Failure returns 0, which cannot be told apart from a real count of zero; a null reply is
	 * passed through as null, because the cast to Integer does not unbox.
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
	 * Both the search key and the channel type are forwarded unchanged, so a null key or type
	 * reaches the service as is.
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

	/**
	 * A null or empty input returns a new empty list without calling the service.
	 */
	public static List<Contact> getContactByAccs(List<ContactAccount> conAccounts){
		try {
			if(conAccounts == null || conAccounts.isEmpty() )
				return new ArrayList<Contact>();

			List<String> conIds = new ArrayList<String>();
			// Contact ids are collected in account order with no removal of duplicates or nulls;
			// for example, accounts with contact ids A, A, B give [A, A, B].
			for(ContactAccount contactAccount : conAccounts){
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
		// An empty or null id list returns early without a service call.
		try {
			if(conIds == null || conIds.isEmpty() )
				return new ArrayList<Contact>();
			JSONObject Info = new JSONObject();
			Info.put( "conIds", conIds );
			// The request is sent under the service name getContactByAccs with the key "conIds"; a
			// null reply is passed through as null rather than replaced.
			return (List<Contact>) Service.execute("OriChannelService.getContactByAccs", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		// Reached only after the catch, so any exception yields an empty list instead of the null
		// returned by most other lookups.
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
	 * Offset, limit and the full flag are forwarded without range checks, so paging rules are
	 * whatever the service applies.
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
			// Both this method and getMessageIdsForDate call the same getMessageStatus service and
			// differ only in this comma-separated list naming the columns to fetch.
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
			// The date variant asks for the message id, transfer type, and sent and received dates
			// instead of the contact account id.
			Info.put( "fieldList", "messageid, transtype, sentdate, receiveddate" );
			return (List<MessageStatus>) Service.execute("OriChannelService.getMessageStatus", Info, true);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Both message objects are forwarded unchanged under "set" and "selective"; how they are
	 * applied to the matching messages is decided by the service.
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


	/**
	 * Wraps the id in a one-element list and delegates, so a null id is sent as [null] rather than
	 * rejected.
	 */
	public static boolean updateMessageById(String messageId, ComMessage set, ComMessage selective){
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

	/**
	 * Same one-element wrapping as updateMessageById, delegating to delMessageByIds.
	 */
	public static boolean delMessageById(String messageId){
		List<String> messageIds = new ArrayList<String>();
		messageIds.add(messageId);
		return delMessageByIds(messageIds);
	}

	/**
	 * Updates are selected by the status filter rather than by ids, and only the "set" message is
	 * sent, with no selective object.
	 */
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
		// The status filter, search type and key are the same three values that countSearchMessage
		// takes, so a count and a page of results can be made to match.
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
			// The (int) cast unboxes the reply, so a null reply throws and the catch returns 0.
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
			// The whole message object is forwarded and the service's boolean reply is returned;
			// false also stands for any exception.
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
			// The sync flag is forwarded under "sync" next to the message; the service decides how
			// it affects sending.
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

	/**
	 * The attachment and the target load path are forwarded together; false covers both a failed
	 * load and an exception.
	 */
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
		// Reached only when the try block threw, after the stack has been logged.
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
		return false;
	}


	/*
		保存为record
	 */

	public static boolean saveInfoSnippet(InfoSnippet infosnippet){
		// Success is judged from the returned id string: a non-null, non-blank id gives true,
		// while a null or blank id or an exception leaves false.
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", infosnippet);
			String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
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
			// Registration goes to the contacts service rather than the channel service, with the
			// same "listener" key as the channel listener calls.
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


	/**
	 * Returns the most recently updated contact whose email matches addr, or null when addr is
	 * null or empty, nothing matches, or the call throws.
	 */
	public static ContactsContact getContactsContact(String addr){

		try {
			if(addr == null || addr.isEmpty())
				return null;

			JSONObject Info = new JSONObject();
			Info.put( "email", addr );
			List<ContactsContact> list = (List<ContactsContact>) Service.execute("OriContactsService.getContactsByEmail", Info, true);
			if(list == null || list.isEmpty())
				return null;

			// Sorts the returned list in place in descending update time, because o2 is compared
			// to o1; for times 10, 30 and 20 the order becomes 30, 20, 10 and the contact with 30
			// is returned.
			Collections.sort(list, new Comparator<ContactsContact>(){
				@Override
				public int compare(ContactsContact o1, ContactsContact o2){
					// A contact with a null update time makes this comparison throw, and the outer
					// catch then returns null.
					return o2.getUpdateTime().compareTo(o1.getUpdateTime());
				}
			});

			return list.get(0);
		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}


	/**
	 * Builds a text condition for the explorer lookup and returns the first snippet in the reply,
	 * or null when nothing is found or the lookup fails.
	 */
	public static InfoSnippet searchAccountExists(String userName, String addr){
		InfoSnippet ret = null;
		try {
			String path = "1309";
			// User name and address pass through escapeSqlLiteral, which doubles single quotes, so
			// a'b becomes a''b inside the quoted literal; a null argument comes back as null and
			// is concatenated as the text "null".
			String condition = "fullPathList like '%" + path + "%' and localTitle = '" + escapeSqlLiteral(userName) + "' and structedData not like '%lname%" + escapeSqlLiteral(addr) + "%' and deleteFlag=0 ";
			JSONObject Info = new JSONObject();
			// The "*" field list asks the service for every field of each snippet.
			Info.put( "fieldlists", "*" );
			Info.put( "condition", condition );
			Info.put( "tpid", "" );
			JSONArray infoList = null;
			// A failed lookup is logged and returns null here, while errors after the lookup are
			// logged by the outer catch.
			try {
				infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
			}catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return ret;
			}

			// Both a null reply and an empty array end the lookup with a null result.
			if(infoList == null || infoList.length()==0 )
				return ret;

			// The condition sets no ordering, so the first element is whatever comes first in the
			// service's reply.
			ret = (InfoSnippet) infoList.getList().get(0);

		}
		catch (Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSqlLiteral(String value){
		// Null is passed through, so callers concatenating the result get the text "null".
		if(value == null)
			return null;
		// Each single quote is doubled, so a'b becomes a''b, which keeps the quote inside the
		// quoted value instead of closing it.
		return value.replace("'", "''");
	}

	/**
	 * Sends an empty request under the service name getDufaultAccount and returns the reply cast
	 * to UserAccount, or null on failure.
	 */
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

	/**
	 * The property key is forwarded under "prokey"; null means either no property or an exception.
	 */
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
		// Reached only after an exception, which has already been logged.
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
		return null;
	}
}
