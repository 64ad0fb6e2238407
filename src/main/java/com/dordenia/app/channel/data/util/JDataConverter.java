/*
 * Converts JSONObject records into the channel entity objects. jsonToEntity picks one private
 * builder by the requested class. Each builder fills a fresh entity only from keys that are
 * present and non-null, so absent keys leave the entity's defaults untouched. Nested values held
 * as JSON text (addresses, extensions, policy, protocols) are parsed again and turned into maps or
 * lists, partly through the array helpers, while dates and 0/1 integer flags go through
 * DataStoreUtil. A builder that fails logs the stack trace and returns null instead of throwing.
 */
package com.dordenia.app.channel.data.util;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelAction;
import com.dordenia.sysplat.common.data.ChannelContentType;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JDataConverter {

	/**
	 * Shared by every builder and helper to log the stack trace of a conversion that failed before
	 * it returns null.
	 */
	protected static Logger logger = OriLog.getLogger(JDataConverter.class);

	/**
	 * Created on the first getInstance call and returned on every later call; the class declares
	 * no instance fields, so all callers share the same converter.
	 */
	private static JDataConverter inst = null;

	public static JDataConverter getInstance() {
		if (inst == null) {
			inst = new JDataConverter();
		}
		return inst;
	}

	/**
	 * Dispatches on an exact class match using equals, so a subclass of a supported entity is not
	 * matched and ends in the RuntimeException below. A null json returns null before cls is read.
	 * A null result can also mean a builder caught an exception, so callers cannot tell an empty
	 * input from a failed conversion. The returned Object must be cast by the caller to the class
	 * it asked for.
	 */
	public Object jsonToEntity(JSONObject json, Class cls) {
		if (json == null) {
			return null;
		}
		if (cls.equals(ChannelMessage.class)) {
			return toChannelMessage(json);
		} else if (cls.equals(Attachment.class)) {
			return toAttachment(json);
		} else if (cls.equals(ChannelContact.class)) {
			return toChannelContact(json);
		} else if (cls.equals(CommSessionStatis.class)) {
			return toCommSessionStatis(json);
		} else if (cls.equals(ChannelAccount.class)) {
			return toChannelAccount(json);
		} else if (cls.equals(ChannelHandleTask.class)) {
			return toChannelHandleTask(json);
		} else if (cls.equals(ChannelAppInfo.class)) {
			return toChannelAppInfo(json);
		} else if (cls.equals(ChannelDef.class)) {
			return toChannelDef(json);
		} else if (cls.equals(ChannelMessageBarathrum.class)) {
			return toChannelMessageBarathrum(json);
		}
		// Reached only when cls is none of the nine supported entity classes.
		throw new RuntimeException("JSONObject--->Object converte error!");
	}

	/**
	 * Reads lower-case keys. The sentdate and receiveddate strings become dates through
	 * DataStoreUtil.getDateFromString, and size is read as an int. Only JSONException is caught
	 * here, so any other runtime exception from a setter or parser reaches the caller.
	 */
	private ChannelMessage toChannelMessage(JSONObject jsobj) {
		try {
			ChannelMessage chnlmsg = new ChannelMessage();
			if (!jsobj.isNull("id")) {
				chnlmsg.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("messageid")) {
				chnlmsg.setMessageID(jsobj.getString("messageid"));
			}
			if (!jsobj.isNull("accountid")) {
				chnlmsg.setAccountId(jsobj.getString("accountid"));
			}
			if (!jsobj.isNull("channelname")) {
				chnlmsg.setChannelName(jsobj.getString("channelname"));
			}
			if (!jsobj.isNull("sentdate")) {
				chnlmsg.setSentDate(DataStoreUtil.getDateFromString(jsobj.getString("sentdate")));
			}
			if (!jsobj.isNull("receiveddate")) {
				chnlmsg.setReceivedDate(DataStoreUtil.getDateFromString(jsobj.getString("receiveddate")));
			}
			if (!jsobj.isNull("size")) {
				chnlmsg.setSize(jsobj.getInt("size"));
			}
			if (!jsobj.isNull("type")) {
				chnlmsg.setType(jsobj.getString("type"));
			}
			if (!jsobj.isNull("fromaddr")) {
				chnlmsg.setFromAddr(jsobj.getString("fromaddr"));
			}
			// toaddr holds the text of a JSON array, so the string "[\"a\",\"b\"]" becomes the
			// list [a, b]. An empty string is skipped and leaves toAddr unset. This value is not
			// trimmed, so a string of only spaces is handed to the JSONArray parser.
			if (!jsobj.isNull("toaddr")) {
				if (!(jsobj.getString("toaddr").isEmpty())) {
					chnlmsg.setToAddr(arrayToList(new JSONArray(jsobj.getString("toaddr"))));
				}
			}
			// extensions holds the text of a JSON object. Array values are flattened to
			// List<String> through arrayToList, and every other value is stored exactly as getMap
			// returns it. A blank string leaves extensions unset.
			if (!jsobj.isNull("extensions")) {
				if (!(jsobj.getString("extensions").trim().isEmpty())) {
					HashMap<String, Object> exts = new HashMap<String, Object>();
					JSONObject innerObj = new JSONObject(jsobj.getString("extensions"));
					for (Map.Entry<String, Object> en : innerObj.getMap().entrySet()) {
						Object valueobj = en.getValue();
						if (valueobj instanceof JSONArray) {
							exts.put(en.getKey(), arrayToList((JSONArray) en.getValue()));
							continue;
						}
						exts.put(en.getKey(), valueobj);
					}
					chnlmsg.setExtensions(exts);
				}
			}
			// Each flag name is looked up under flags_ plus its lower-case form and stored under
			// the upper-case name, so the key flags_seen with value 1 becomes SEEN -> 1. The map
			// is set only when at least one flag key is present, so a message with no flag keys
			// keeps its default flags.
			HashMap<String, Integer> flags = new HashMap<String, Integer>();
			String keyHead = "flags_";
			List<String> keyBody = new ArrayList<String>();
			keyBody.add("REPLYED");
			keyBody.add("DONE");
			keyBody.add("FLAGGED");
			keyBody.add("SIGNED");
			keyBody.add("TRASHED");
			keyBody.add("DRAFT");
			keyBody.add("SAVED");
			keyBody.add("REPOST");
			keyBody.add("SEEN");
			for (String kb : keyBody) {
				if (!jsobj.isNull(keyHead + kb.toLowerCase())) {
					flags.put(kb, jsobj.getInt(keyHead + kb.toLowerCase()));
				}
			}
			if (!flags.isEmpty()) {
				chnlmsg.setFlags(flags);
			}
			if (!jsobj.isNull("subject")) {
				chnlmsg.setSubject(jsobj.getString("subject"));
			}
			if (!jsobj.isNull("contenttype")) {
				chnlmsg.setContentType(jsobj.getString("contenttype"));
			}
			if (!jsobj.isNull("body")) {
				chnlmsg.setBody(jsobj.getString("body"));
			}
			// hasattach and hascounted are stored as integers and turned into booleans by
			// DataStoreUtil.getBooleanFromInt.
			if (!jsobj.isNull("hasattach")) {
				chnlmsg.setHasattach(DataStoreUtil.getBooleanFromInt(jsobj.getInt("hasattach")));
			}
			if (!jsobj.isNull("clazz")) {
				chnlmsg.setClazz(jsobj.getString("clazz"));
			}
			if (!jsobj.isNull("infoid")) {
				chnlmsg.setInfoId(jsobj.getString("infoid"));
			}
			if (!jsobj.isNull("hascounted")) {
				chnlmsg.setHascounted(DataStoreUtil.getBooleanFromInt(jsobj.getInt("hascounted")));
			}
			return chnlmsg;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Uses the same lower-case key style as toChannelMessage. Unlike most builders it catches
	 * every Exception, so any failure while filling the attachment returns null.
	 */
	private Attachment toAttachment(JSONObject jsobj) {
		try {
			Attachment attach = new Attachment();
			if (!jsobj.isNull("id")) {
				attach.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("messageid")) {
				attach.setMessageID(jsobj.getString("messageid"));
			}
			if (!jsobj.isNull("filename")) {
				attach.setFileName(jsobj.getString("filename"));
			}
			if (!jsobj.isNull("type")) {
				attach.setType(jsobj.getString("type"));
			}
			if (!jsobj.isNull("size")) {
				attach.setSize(jsobj.getInt("size"));
			}
			if (!jsobj.isNull("contentid")) {
				attach.setContentId(jsobj.getString("contentid"));
			}
			if (!jsobj.isNull("filepath")) {
				attach.setFilePath(jsobj.getString("filepath"));
			}
			if (!jsobj.isNull("contenttype")) {
				attach.setContentType(jsobj.getString("contenttype"));
			}
			if (!jsobj.isNull("infoid")) {
				attach.setInfoId(jsobj.getString("infoid"));
			}
			// isdelsrcfile is stored as a 0/1 integer here, while attArrayToList reads its
			// isDelSrcFile as a JSON boolean. isattchid and isattchcomplete stay strings.
			if (!jsobj.isNull("isdelsrcfile")) {
				attach.setIsDelSrcFile(DataStoreUtil.getBooleanFromInt(jsobj.getInt("isdelsrcfile")));
			}
			if (!jsobj.isNull("isattchid")) {
				attach.setIsAttchID(jsobj.getString("isattchid"));
			}
			if (!jsobj.isNull("isattchcomplete")) {
				attach.setIsAttchComplete(jsobj.getString("isattchcomplete"));
			}
			return attach;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Copies the elements in index order through optString, so the list has the same length as the
	 * array and every element arrives as text. On failure it returns null, and the caller passes
	 * that null to its setter.
	 */
	private List<String> arrayToList(JSONArray array) {
		try {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Builds one Attachment per array element using camelCase keys, unlike the lower-case keys of
	 * toAttachment. If any element is not an object, or any getter fails, the whole result is null
	 * rather than a partial list.
	 */
	private List<Attachment> attArrayToList(JSONArray array) {
		try {
			List<Attachment> list = new ArrayList<Attachment>();
			for (int i = 0; i < array.length(); i++) {
				Attachment attach = new Attachment();
				JSONObject obj = array.getJSONObject(i);
				if (!obj.isNull("id")) {
					attach.setId(obj.getString("id"));
				}
				if (!obj.isNull("fileName")) {
					attach.setFileName(obj.getString("fileName"));
				}
				if (!obj.isNull("type")) {
					attach.setType(obj.getString("type"));
				}
				if (!obj.isNull("size")) {
					attach.setSize(obj.getInt("size"));
				}
				if (!obj.isNull("contentId")) {
					attach.setContentId(obj.getString("contentId"));
				}
				if (!obj.isNull("filePath")) {
					attach.setFilePath(obj.getString("filePath"));
				}
				if (!obj.isNull("contentType")) {
					attach.setContentType(obj.getString("contentType"));
				}
				if (!obj.isNull("infoId")) {
					attach.setInfoId(obj.getString("infoId"));
				}
				if (!obj.isNull("isDelSrcFile")) {
					// Here the flag is read as a JSON boolean, not as the 0/1 integer that
					// toAttachment converts.
					attach.setIsDelSrcFile(obj.getBoolean("isDelSrcFile"));
				}
				if (!obj.isNull("isAttchID")) {
					attach.setIsAttchID(obj.getString("isAttchID"));
				}
				if (!obj.isNull("isAttchComplete")) {
					attach.setIsAttchComplete(obj.getString("isAttchComplete"));
				}
				list.add(attach);
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Reads lower-case keys into a ChannelContact. Only JSONException is caught.
	 */
	private ChannelContact toChannelContact(JSONObject jsobj) {
		try {
			ChannelContact contact = new ChannelContact();
			if (!jsobj.isNull("id")) {
				contact.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("contactid")) {
				contact.setContactId(jsobj.getString("contactid"));
			}
			if (!jsobj.isNull("contacttype")) {
				contact.setContactType(jsobj.getString("contacttype"));
			}
			if (!jsobj.isNull("contactname")) {
				contact.setContactName(jsobj.getString("contactname"));
			}
			if (!jsobj.isNull("contactaddr")) {
				contact.setContactAddr(jsobj.getString("contactaddr"));
			}
			if (!jsobj.isNull("contacthead")) {
				if (!(jsobj.getString("contacthead").trim().isEmpty())) {
					// The value is fetched with get and cast to byte[], so this field is set only
					// when the JSONObject already holds a byte array, even though the blank check
					// above reads it as a string. Any other value is skipped.
					Object obj = jsobj.get("contacthead");
					if (obj instanceof byte[]) {
						contact.setContactHead((byte[]) obj);
					}
				}
			}
			// Stored as a 0/1 integer and turned into a boolean by DataStoreUtil.
			if (!jsobj.isNull("haslinkpipscontact")) {
				contact.setHasLinkPipsContact(DataStoreUtil.getBooleanFromInt(jsobj.getInt("haslinkpipscontact")));
			}
			if (!jsobj.isNull("pipscontactid")) {
				contact.setPipsContactid(jsobj.getString("pipscontactid"));
			}
			return contact;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Uses camelCase keys. lastMsgIDs and statisInfo are read as nested JSON objects rather than
	 * JSON text, so {"lastMsgIDs":{"acc1":"m9"}} gives the map acc1 -> m9.
	 */
	private CommSessionStatis toCommSessionStatis(JSONObject jsobj) {
		try {
			CommSessionStatis statis = new CommSessionStatis();
			if (!jsobj.isNull("id")) {
				statis.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("contactId")) {
				statis.setContactId(jsobj.getString("contactId"));
			}
			if (!jsobj.isNull("statisChnlAccID")) {
				statis.setStatisChnlAccID(jsobj.getString("statisChnlAccID"));
			}
			if (!jsobj.isNull("statisType")) {
				statis.setStatisType(jsobj.getString("statisType"));
			}
			if (!jsobj.isNull("lastMsgIDs")) {
				HashMap<String, String> lastMsgIDs = new HashMap<String, String>();
				JSONObject innerObj = jsobj.getJSONObject("lastMsgIDs");
				for (Map.Entry<String, Object> en : innerObj.getMap().entrySet()) {
					// Each value is cast straight to String. A non-string value raises
					// ClassCastException, which the JSONException handler here does not catch.
					lastMsgIDs.put(en.getKey(), (String) en.getValue());
				}
				statis.setLastMsgIDs(lastMsgIDs);
			}
			if (!jsobj.isNull("statisInfo")) {
				HashMap<String, Integer> statisInfo = new HashMap<String, Integer>();
				JSONObject innerObj = jsobj.getJSONObject("statisInfo");
				for (Map.Entry<String, Object> en : innerObj.getMap().entrySet()) {
					// Each value is cast straight to Integer. A count given in any other form
					// raises ClassCastException, which the JSONException handler here does not
					// catch.
					statisInfo.put(en.getKey(), (Integer) en.getValue());
				}
				statis.setStatisInfo(statisInfo);
			}
			return statis;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Fills a ChannelAccount from lower-case keys. policy and extensions hold JSON object text and
	 * are parsed into String maps only when they are not blank.
	 */
	private ChannelAccount toChannelAccount(JSONObject jsobj) {
		try {
			ChannelAccount account = new ChannelAccount();
			if (!jsobj.isNull("id")) {
				account.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("username")) {
				account.setUsername(jsobj.getString("username"));
			}
			if (!jsobj.isNull("accountname")) {
				account.setAccountname(jsobj.getString("accountname"));
			}
			if (!jsobj.isNull("password")) {
				account.setPassword(jsobj.getString("password"));
			}
			if (!jsobj.isNull("chnldefref")) {
				account.setChnldefref(jsobj.getString("chnldefref"));
			}
			if (!jsobj.isNull("policy")) {
				if (!(jsobj.getString("policy").trim().isEmpty())) {
					HashMap<String, String> policy = new HashMap<String, String>();
					JSONObject innerObj = new JSONObject(jsobj.getString("policy"));
					for (Map.Entry<String, Object> en : innerObj.getMap().entrySet()) {
						// Every policy value is cast to String, so a numeric or boolean entry in
						// the policy text raises ClassCastException, which this method does not
						// catch.
						policy.put(en.getKey(), (String) en.getValue());
					}
					account.setPolicy(policy);
				}
			}
			if (!jsobj.isNull("status")) {
				// The status string is mapped to a ChnlAccountStatus through getStatusByName.
				account.setStatus(ChannelAccount.ChnlAccountStatus.getStatusByName(jsobj.getString("status")));
			}
			if (!jsobj.isNull("cid")) {
				account.setCid(jsobj.getString("cid"));
			}
			if (!jsobj.isNull("isdefault")) {
				// isdefault and isdelete are 0/1 integers turned into booleans. isdelete goes to
				// setDelete.
				account.setIsdefault(DataStoreUtil.getBooleanFromInt(jsobj.getInt("isdefault")));
			}
			if (!jsobj.isNull("lastreceiveddate")) {
				account.setLastReceivedDate(DataStoreUtil.getDateFromString(jsobj.getString("lastreceiveddate")));
			}
			if (!jsobj.isNull("isdelete")) {
				account.setDelete(DataStoreUtil.getBooleanFromInt(jsobj.getInt("isdelete")));
			}
			if (!jsobj.isNull("extensions")) {
				if (!(jsobj.getString("extensions").trim().isEmpty())) {
					HashMap<String, String> extensions = new HashMap<String, String>();
					JSONObject innerObj = new JSONObject(jsobj.getString("extensions"));
					for (Map.Entry<String, Object> en : innerObj.getMap().entrySet()) {
						extensions.put(en.getKey(), (String) en.getValue());
					}
					account.setExtensions(extensions);
				}
			}
			return account;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Fills a ChannelHandleTask. tasktype and type are looked up with valueOf only when the string
	 * is not blank, while handlestatus is passed to valueOf without a blank check.
	 */
	private ChannelHandleTask toChannelHandleTask(JSONObject jsobj) {
		try {
			ChannelHandleTask task = new ChannelHandleTask();
			if (!jsobj.isNull("id")) {
				task.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("taskno")) {
				task.setTaskNo(jsobj.getString("taskno"));
			}
			if (!jsobj.isNull("tasktype")) {
				if (!(jsobj.getString("tasktype").trim().isEmpty())) {
					task.setTaskType(ChannelHandleTask.TaskType.valueOf(jsobj.getString("tasktype")));
				}
			}
			if (!jsobj.isNull("messageid")) {
				task.setMessageID(jsobj.getString("messageid"));
			}
			if (!jsobj.isNull("accountid")) {
				task.setAccountID(jsobj.getString("accountid"));
			}
			if (!jsobj.isNull("type")) {
				if (!(jsobj.getString("type").trim().isEmpty())) {
					// ChannelType is resolved here by valueOf on the stored string, whereas
					// toChannelDef resolves it with ChannelType.getEnumByValue. The two record
					// kinds may therefore hold different forms of the type value.
					task.setType(ChannelType.valueOf(jsobj.getString("type")));
				}
			}
			if (!jsobj.isNull("handletime")) {
				task.setHandleTime(DataStoreUtil.getDateFromString(jsobj.getString("handletime")));
			}
			if (!jsobj.isNull("completetime")) {
				task.setCompleteTime(DataStoreUtil.getDateFromString(jsobj.getString("completetime")));
			}
			if (!jsobj.isNull("handlestatus")) {
				task.setHandleStatus(ChannelHandleTask.HandleStatus.valueOf(jsobj.getString("handlestatus")));
			}
			if (!jsobj.isNull("handleresult")) {
				task.setHandleResult(jsobj.getString("handleresult"));
			}
			// Same parsing as the account extensions: JSON object text becomes a String map, and a
			// blank string leaves the field unset.
			if (!jsobj.isNull("extensions")) {
				if (!(jsobj.getString("extensions").trim().isEmpty())) {
					HashMap<String, String> extensions = new HashMap<String, String>();
					JSONObject innerObj = new JSONObject(jsobj.getString("extensions"));
					for (Map.Entry<String, Object> en : innerObj.getMap().entrySet()) {
						extensions.put(en.getKey(), (String) en.getValue());
					}
					task.setExtensions(extensions);
				}
			}
			return task;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Fills a ChannelAppInfo. createtime and completetime are parsed as date strings, and
	 * infostatus is resolved with InfoStatus.valueOf.
	 */
	private ChannelAppInfo toChannelAppInfo(JSONObject jsobj) {
		try {
			ChannelAppInfo info = new ChannelAppInfo();
			if (!jsobj.isNull("id")) {
				info.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("infoname")) {
				info.setInfoName(jsobj.getString("infoname"));
			}
			if (!jsobj.isNull("createtime")) {
				info.setCreateTime(DataStoreUtil.getDateFromString(jsobj.getString("createtime")));
			}
			if (!jsobj.isNull("completetime")) {
				info.setCompleteTime(DataStoreUtil.getDateFromString(jsobj.getString("completetime")));
			}
			if (!jsobj.isNull("infostatus")) {
				info.setInfoStatus(ChannelAppInfo.InfoStatus.valueOf(jsobj.getString("infostatus")));
			}
			if (!jsobj.isNull("description")) {
				info.setDescription(jsobj.getString("description"));
			}
			// JSON object text is parsed into a map whose values are cast to String. A blank
			// string leaves extensions unset.
			if (!jsobj.isNull("extensions")) {
				if (!(jsobj.getString("extensions").trim().isEmpty())) {
					HashMap<String, String> extensions = new HashMap<String, String>();
					JSONObject innerObj = new JSONObject(jsobj.getString("extensions"));
					for (Map.Entry<String, Object> en : innerObj.getMap().entrySet()) {
						extensions.put(en.getKey(), (String) en.getValue());
					}
					info.setExtensions(extensions);
				}
			}
			return info;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Fills a ChannelDef. port is kept as a string here, while protocolArrayToList reads each
	 * protocol's port as an int. The extension key is singular, unlike the extensions key that the
	 * other builders read.
	 */
	private ChannelDef toChannelDef(JSONObject jsobj) {
		try {
			ChannelDef chnldef = new ChannelDef();
			if (!jsobj.isNull("id")) {
				chnldef.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("name")) {
				chnldef.setName(jsobj.getString("name"));
			}
			if (!jsobj.isNull("vendor")) {
				chnldef.setVendor(jsobj.getString("vendor"));
			}
			if (!jsobj.isNull("type")) {
				// The type string is resolved through ChannelType.getEnumByValue, not valueOf as
				// in toChannelHandleTask.
				chnldef.setType(ChannelType.getEnumByValue(jsobj.getString("type")));
			}
			if (!jsobj.isNull("status")) {
				chnldef.setStatus(jsobj.getString("status"));
			}
			if (!jsobj.isNull("domain")) {
				chnldef.setDomain(jsobj.getString("domain"));
			}
			if (!jsobj.isNull("port")) {
				chnldef.setPort(jsobj.getString("port"));
			}
			// protocols, contenttype and actions each hold JSON array text. Each one is parsed
			// only when it is not blank and then handed to its helper. If a helper fails, its null
			// is passed to the setter.
			if (!jsobj.isNull("protocols")) {
				if (!(jsobj.getString("protocols").trim().isEmpty())) {
					chnldef.setProtocols(protocolArrayToList(new JSONArray(jsobj.getString("protocols"))));
				}
			}
			if (!jsobj.isNull("contenttype")) {
				if (!(jsobj.getString("contenttype").trim().isEmpty())) {
					chnldef.setContentType(contentTypeArrayToList(new JSONArray(jsobj.getString("contenttype"))));
				}
			}
			if (!jsobj.isNull("actions")) {
				if (!(jsobj.getString("actions").trim().isEmpty())) {
					chnldef.setActions(actionArrayToList(new JSONArray(jsobj.getString("actions"))));
				}
			}
			if (!jsobj.isNull("policy")) {
				chnldef.setPolicy(jsobj.getString("policy"));
			}
			if (!jsobj.isNull("extension")) {
				if (!(jsobj.getString("extension").trim().isEmpty())) {
					// Values are kept as getMap returns them, so nested objects or arrays in the
					// extension text are not converted.
					HashMap<Object, Object> extensions = new HashMap<Object, Object>();
					JSONObject innerObj = new JSONObject(jsobj.getString("extension"));
					for (Map.Entry<String, Object> en : innerObj.getMap().entrySet()) {
						extensions.put(en.getKey(), en.getValue());
					}
					chnldef.setExtension(extensions);
				}
			}
			return chnldef;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Each element must be a JSON object. port is read as an int and smtpauth as a boolean. If any
	 * element fails, the whole list becomes null.
	 */
	private List<ChannelProtocol> protocolArrayToList(JSONArray array) {
		try {
			List<ChannelProtocol> list = new ArrayList<ChannelProtocol>();
			for (int i = 0; i < array.length(); i++) {
				ChannelProtocol cp = new ChannelProtocol();
				JSONObject obj = array.getJSONObject(i);
				if (!obj.isNull("id")) {
					cp.setId(obj.getString("id"));
				}
				if (!obj.isNull("name")) {
					cp.setName(obj.getString("name"));
				}
				if (!obj.isNull("type")) {
					cp.setType(obj.getString("type"));
				}
				if (!obj.isNull("server")) {
					cp.setServer(obj.getString("server"));
				}
				if (!obj.isNull("port")) {
					cp.setPort(obj.getInt("port"));
				}
				if (!obj.isNull("smtpauth")) {
					cp.setSmtpauth(obj.getBoolean("smtpauth"));
				}
				if (!obj.isNull("auth")) {
					cp.setAuth(obj.getString("auth"));
				}
				list.add(cp);
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Each array string is mapped through ChannelContentType.getEnumByValue in index order. If any
	 * getString call fails, the method returns null rather than a partial list.
	 */
	private List<ChannelContentType> contentTypeArrayToList(JSONArray array) {
		try {
			List<ChannelContentType> list = new ArrayList<ChannelContentType>();
			for (int i = 0; i < array.length(); i++) {
				list.add(ChannelContentType.getEnumByValue(array.getString(i)));
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Works like contentTypeArrayToList, but maps each string through
	 * ChannelAction.getEnumByValue.
	 */
	private List<ChannelAction> actionArrayToList(JSONArray array) {
		try {
			List<ChannelAction> list = new ArrayList<ChannelAction>();
			for (int i = 0; i < array.length(); i++) {
				list.add(ChannelAction.getEnumByValue(array.getString(i)));
			}
			return list;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Copies only id and messageid. Any other key in the record is ignored.
	 */
	private ChannelMessageBarathrum toChannelMessageBarathrum(JSONObject jsobj) {
		try {
			ChannelMessageBarathrum chnlmb = new ChannelMessageBarathrum();
			if (!jsobj.isNull("id")) {
				chnlmb.setId(jsobj.getString("id"));
			}
			if (!jsobj.isNull("messageid")) {
				chnlmb.setMessageID(jsobj.getString("messageid"));
			}
			return chnlmb;
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
}
