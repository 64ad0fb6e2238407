/*
 * Forwards each channel storage operation to a remote service through the CallServiceUtil
 * singleton. Each call names the service and passes either one JSONObject payload or a key with a
 * single object. The untyped result is cast to the type the method returns. Exceptions are logged
 * and turned into null or false, so callers cannot tell a failed call from an empty one. No state
 * is kept between calls beyond the static logger, and the userId parameter is accepted everywhere
 * but never sent.
 */
package com.dordenia.app.channel.pipe.storage;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.core.DistDatabase;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DistDatabaseImpl implements DistDatabase {
	
	/**
	 * Shared by every method; each catch logs the stack through OriLog instead of rethrowing.
	 */
	private final static Logger logger = OriLog.getLogger(DistDatabaseImpl.class.getName());
	
	/**
	 * Holds nothing; each method fetches the CallServiceUtil singleton afresh, so instances are
	 * interchangeable.
	 */
	public DistDatabaseImpl(){
	}

	/**
	 * Success only means the service returned a non-null String. A result of another type fails
	 * the cast and ends as false. userId is not sent.
	 */
	public Boolean saveChnlMessage(ChannelMessage message,
			boolean needNotifyPoll, Integer totalNum, Integer currentNum,
			String accountName, String userId){
		Boolean ret = false;
		
		try {
			JSONObject requestdata = new JSONObject();
			requestdata.put("MESSAGE", message);
			requestdata.put("needNotifyPoll", needNotifyPoll);
			requestdata.put("totalNum", totalNum);
			requestdata.put("currentNum", currentNum);
			requestdata.put("accountName", accountName);
			
			// Both overloads call "saveMessage" with the same five keys and differ only in the
			// values put for the last four.
			String result = (String) CallServiceUtil.getInstance().callService("saveMessage", requestdata);
			if (result != null) {
				ret = true;
			}
			
			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			
		} catch (Throwable e) {
			logger.error("saveChnlMessage error", e);
		}
		
		return ret;
	}
	
	/**
	 * Sends fixed defaults for notify, the counts and the account name.
	 */
	public Boolean saveChnlMessage(ChannelMessage message, String userId) {
		Boolean ret = false;
		
		try {

			JSONObject requestdata = new JSONObject();
			requestdata.put("MESSAGE", message);
			requestdata.put("needNotifyPoll", false);
			requestdata.put("totalNum", 0);
			requestdata.put("currentNum", 0);
			requestdata.put("accountName", "");
			
			String result = (String) CallServiceUtil.getInstance().callService("saveMessage", requestdata);
			if (result != null) {
				ret = true;
			}
			
			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			
		} catch (Throwable e) {
			logger.error("saveChnlMessage error", e);
		}
		
		return ret;			


	}

	@SuppressWarnings("unchecked")
	public List<ChannelHandleTask> queryChannelTask(String taskNo, String userId) {
		
		
		try {
			// Unlike queryChannelMsg, the filter goes through the three-argument form with the key
			// "CHANNELTASK" rather than inside a JSONObject, and taskNo is not checked for null or
			// blank.
			HashMap<String,Object> filter = new HashMap<String, Object>();
			filter.put("taskNo", taskNo);
			
			// Returns null both for no result and for a failed call.
			return (List<ChannelHandleTask>) CallServiceUtil.getInstance().callService("queryChannelTask", "CHANNELTASK", new ChannelMapAdapter(filter));
			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		} 
		
	}
	@SuppressWarnings("unchecked")
	public ChannelMessage queryChannelMsg(String messageID, String userId) {
		// A null or blank id returns null without calling the service.
		if(messageID == null || "".equals(messageID.trim())){
			return null;
		}
		
		try {
			HashMap<String,Object> filter = new HashMap<String, Object>();
			filter.put("messageID", messageID);
			
			JSONObject data = new JSONObject();
			data.put("QUERY", new ChannelMapAdapter(filter));
			// INFO is always sent, as an adapter over an empty map, so the request carries both
			// keys even though INFO holds no entries.
			data.put("INFO", new ChannelMapAdapter(new HashMap<String, Object>()));
			
			List<ChannelMessage> msgs = (List<ChannelMessage>) CallServiceUtil.getInstance().callService("queryMessage", data);
			if(msgs == null || msgs.isEmpty()){
				return null;
			}else {
				// When several messages match, only the first is returned.
				return msgs.get(0);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			
			return null;
		} 
	}
	@SuppressWarnings("unchecked")
	public ChannelAccount queryChannelAccount(String accountID, String userId) {
		try {
			HashMap<String,Object> filter = new HashMap<String, Object>();
			filter.put("id", accountID);
			
			List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance().callService("queryChnlAccount", "QUERY", new ChannelMapAdapter(filter));
			// A null list, an empty list and a thrown exception all end as null here.
			if(accounts == null || accounts.size() <= 0){
				return null;
			}else{
				 // When several accounts match the "id" filter, only the first is returned.
				 return accounts.get(0);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		
			return null;
		} 
	}

	/**
	 * The action is always "Draft".
	 */
	public String backOutMessage(ChannelMessage message,
			ChannelAccount account, String userId) {
		try {
			JSONObject data = new JSONObject();
			data.put("MESSAGE", message);
			data.put("CHANNELACCOUNT", account);
			data.put("ACTION", "Draft");
			
			// The service's String is returned as is; a result of another type throws
			// ClassCastException, which the catch turns into null.
			return (String)CallServiceUtil.getInstance().callService("backOutMessage", data);
				
		}
		catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		} 

	}
	public void updateChnlTaskHandeled(String taskNo, String userId) {
		 
		try {
			// A null taskNo skips the call, because of the key/obj null check.
			CallServiceUtil.getInstance().callService("updateChnlTaskHandeled", "CHANNELTASK", taskNo);
			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		
		} 
	}

	public String amendChannelTask(ChannelHandleTask task, String userId) {
		try {			
			// The whole task object is passed under "CHANNELTASK", the same key that
			// queryChannelTask and updateChnlTaskHandeled use.
			return (String)CallServiceUtil.getInstance().callService("amendChannelTask", "CHANNELTASK", task);
			
		}
		catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			 
			return null;
		} 
	}

	public boolean amendMessage(String msgid, HashMap<String, Object> kvs,
			String userId) {
		try {
			JSONObject data = new JSONObject();
			// msgid is sent as given, with no null or blank check, unlike queryChannelMsg.
			data.put("MESSAGEID", msgid);
			// The caller's map is wrapped under OPERDATA next to the id.
			data.put("OPERDATA", new ChannelMapAdapter(kvs));
			
			// A null result unboxes to a NullPointerException. The catch below turns that into
			// false, so false also covers a missing result.
			return (Boolean)CallServiceUtil.getInstance().callService("amendMessage", data);
		}
		catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		} 
	}

	public boolean addDataToStatis(ChannelMessage message, String userId) {
        
		try {
			// As in amendMessage, a null result ends as false.
			return (Boolean)CallServiceUtil.getInstance().callService("addDataToStatis", "MESSAGE", message);
		} 
		catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			
			return false;
		} 
	}

	public ChannelMessageBarathrum queryMessageBarathrum(String msgID, String userId) {
		try {
			// A null result casts without error and is returned as null; a result of another type
			// throws ClassCastException and also ends as null.
			return (ChannelMessageBarathrum)CallServiceUtil.getInstance().callService("queryMessageBarathrum", "MSGID", msgID);
		}
		catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		
			return null;
		} 
	}

	@SuppressWarnings("unchecked")
	public ChannelContact queryChannelContact(String contactID, String userId) {
		
		try {
			HashMap<String,Object> filter = new HashMap<String, Object>();
			filter.put("contactId", contactID);
			ChannelContact res = null;
			List<ChannelContact> contacts = (List<ChannelContact>)CallServiceUtil.getInstance().callService("queryChannelContact", "CHNLCONTACT", new ChannelMapAdapter(filter));
			if(contacts == null || contacts.size() <= 0){
				return null;
			}else {
				// As in queryChannelAccount, only the first matching contact is kept.
				res = contacts.get(0);
			}
			return res;			
		}catch(Exception e) {
			logger.error(OriLog.logStack(e));
			return null;
		} 
	}
}
