/*
 * Forwards contacts, channel and explorer requests to services on the platform bus. Each method
 * packs its arguments into a JSONObject under fixed keys, calls Service.execute with an
 * OriContactsService, OriChannelService or OriExplorerService operation name, and casts the reply
 * to the expected type. Failures are mapped to a fallback (null, false or an empty list) rather
 * than thrown, so callers must check results. All methods except getConflictContact log the
 * exception first. The channel methods fix the channel to "contact".
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsProcessor {

	/**
	 * Used by the wrappers to record failed service calls, passing the exception through
	 * OriLog.logStack.
	 */
	private static final Logger logger = OriLog
			.getLogger(ContactsProcessor.class);

	/**
	 * Returns the id string the service reports for the saved object, or null if the call or the
	 * cast fails.
	 */
	public static String saveOne(Object one) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("one", one);
			String id = (String) Service.execute("OriContactsService.saveOne",
					Info, true);
			return id;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Returns the service's Boolean reply, or false on an exception. The Class object itself is
	 * passed under "clazz", and isTrueDel is forwarded unchanged.
	 */
	public static Boolean delByIds(List<String> ids, Class clazz, boolean isTrueDel) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("ids", ids);
			Info.put("clazz", clazz);
			Info.put("isTrueDel", isTrueDel);
			Boolean ret = (Boolean) Service.execute("OriContactsService.delByIds", Info,
					true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Single-id form of delByIds: it wraps the id in a one-element list and calls the same
	 * operation. Unlike delByIds, an exception here gives null rather than false.
	 */
	public static Boolean delById(String id, Class clazz, boolean isTrueDel) {
		try {
			JSONObject Info = new JSONObject();
			List<String> ids = new ArrayList<String>();
			ids.add(id);
			Info.put("ids", ids);
			Info.put("clazz", clazz);
			Info.put("isTrueDel", isTrueDel);
			Boolean ret = (Boolean) Service.execute("OriContactsService.delByIds", Info,
					true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	
	
	
	/**
	 * Returns the service's Boolean reply, or false when the call fails.
	 */
	public static Boolean updateOne(Object one) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("one", one);
			Boolean ret = (Boolean) Service.execute("OriContactsService.updateOne", Info,
					true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Calls the same updateOne operation as updateOne, differing only by the extra "changeType" =
	 * true entry and the "infoSnippet" entry.
	 */
	public static Boolean updateContactType(Object one, InfoSnippet infoSnippet) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("one", one);
			Info.put("changeType", true);
			Info.put("infoSnippet", infoSnippet);
			Boolean ret = (Boolean) Service.execute("OriContactsService.updateOne", Info,
					true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Returns the raw service reply, so callers must cast it themselves; returns null on failure.
	 */
	public static Object getSelectiveOnes(Object selective) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("selective", selective);
			return Service.execute("OriContactsService.getSelectiveOnes", Info,
					true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Passes the object under "like" and returns the reply uncast, or null on failure.
	 */
	public static Object searchOnes(Object like) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("like", like);
			return Service.execute("OriContactsService.searchOnes", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Passes the search key and the class, and returns the reply uncast, or null on failure.
	 */
	public static Object searchAllFields(String searchKey, Class clazz) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("searchKey", searchKey);
			Info.put("clazz", clazz);
			return Service.execute("OriContactsService.searchAllFields", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Sends a null argument object. A null reply makes getList throw, which is logged and yields
	 * null.
	 */
	public static List<ContactsType> getTypes() {
		try {
			JSONArray array = (JSONArray) Service.execute(
					"OriContactsService.getTypes", null, true);
			return array.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Errors are only logged, so the caller gets no sign that registration failed.
	 */
	public static void addContactsListener(ContactsListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("listener", listener);
			Service.execute("OriContactsService.addContactsListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	public static void removeContactsListener(ContactsListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("listener", listener);
			Service.execute("OriContactsService.removeContactsListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Returns the service's String reply for the sent message, or null on failure.
	 */
	public static String sendCyChnlMessage(DordeniaChannelMessage message) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);
			return (String) Service.execute("OriChannelService.sendCyChnlMessage", Info,
					true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Queries local channel messages with a fixed condition: handlestate 0, transtype 1 and
	 * channel 'contact'. Returns the list held by the JSONArray reply, or null on failure.
	 */
	public static List<DordeniaChannelMessage> getNewMsgs() {
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition",
					"handlestate=0 and transtype=1 and channel='contact'");
			JSONArray array = (JSONArray) Service.execute(
					"OriChannelService.queryLocalCyChnlMessage", Info, true);
			return array.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Returns the service's Boolean reply, or false on failure.
	 */
	public static Boolean updateLocalCyChnlMessage(DordeniaChannelMessage message) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);
			return (Boolean) Service.execute(
					"OriChannelService.updateLocalCyChnlMessage", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Binds the listener to the "contact" channel only.
	 */
	public static void addCyChnlListener(DordeniaChannelListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("channel", "contact");
			Info.put("listener", listener);
			Service.execute("OriChannelService.addCyChnlListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Takes no listener, because the request names only the "contact" channel.
	 */
	public static void removeCyChnlListener() {
		try {
			JSONObject Info = new JSONObject();
			Info.put("channel", "contact");
			Service.execute("OriChannelService.removeCyChnlListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Finds explorer snippets whose title equals name exactly and whose property text contains
	 * addr. They must also have a fullpathlist containing "[2002]" and a deleteflag of 0. Quotes
	 * in name and addr go through sqlEscapeSingleQuote before being placed in the condition.
	 * Returns an empty list, not null, when nothing matches or the call fails; matches gathered
	 * before a failure are kept.
	 */
	public static List<InfoSnippet> getInfoByContact(String name, String addr) {
		List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
		try {
			String condition = "localtitle = '" + DataStoreUtil.sqlEscapeSingleQuote(name) + "' and property like '%"
					+ DataStoreUtil.sqlEscapeSingleQuote(addr)
					+ "%' and fullpathlist like '%[2002]%' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			Info.put("fieldlists", "*");
			Info.put("tpid", "");
			JSONArray infoList = (JSONArray) Service.execute(
					"OriExplorerService.lookInfosnippets", Info, true);

			// The LIKE test covers the whole property text, so each snippet is rechecked. It is
			// kept only when its "emailbox" property exists, is non-empty and contains addr. For
			// example, addr "a@b" matches emailbox "x;a@b".
			for (int i = 0; i < infoList.length(); i++) {
				// Each element is cast to InfoSnippet, so an element of another type throws and
				// ends the loop.
				InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(
						i);
				Property property = infoSnippet.getProperty();
				if (property != null && property.containsKey("emailbox")) {
					String emailbox = property.get("emailbox").toString();
					if (emailbox != null && !emailbox.isEmpty()
							&& emailbox.contains(addr)) {
						infos.add(infoSnippet);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return infos;
	}

	/**
	 * Sends the contact under "conflict" to the getConflictContacts operation and casts the reply
	 * to a single ContactsContact. Unlike the other wrappers, a failure is not logged and simply
	 * returns null.
	 */
	public static ContactsContact getConflictContact(ContactsContact conflict) {
		try{
			JSONObject Info = new JSONObject();
			Info.put("conflict", conflict);
			return  (ContactsContact)Service.execute("OriContactsService.getConflictContacts", Info, true);
		}catch(Exception e){
			return null;
		}
	}

}
