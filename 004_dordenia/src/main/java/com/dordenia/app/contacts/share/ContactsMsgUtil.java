/*
 * Converts contact and vcard entities to JSON for sharing, and converts shared JSON back into
 * contacts. On the way out, getContactSendJson and getVcardSendJson add ids looked up by phone
 * number, then getShareDataJson encodes the head portrait, drops defaultflag, deleted and infoid,
 * and stamps origin and presrc with the current user. On the way in, getContactFromShare passes
 * vcard-typed payloads through vcardToContact, decodes the portrait and builds a ContactsContact.
 * It also reads display names from a message's sender and receiver objects.
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.util.ContactsDataTransUtil;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsMsgUtil {
	private static final int SHARE_WAY = 2;

	/**
	 * These are the middle id segments that transVcardIdToContactId reads; a sign equal to
	 * CONTACT_IDSIGN means the id is already a contact id.
	 */
	private static final String VCARD_IDSIGN = "1";
	private static final String CONTACT_IDSIGN = "2";

	public static String getSenderName(TransMessage message) {
		return message.getSender().optString(message.getSenderId(), "");
	}

	public static String getReceiverName(TransMessage message) {
		// Joins every receiver value with ";". For example, {"a":"Ann","b":"Bo"} gives "Ann;Bo" in
		// key-iteration order, and an empty receiver object yields "".
		String ret = "";
		Iterator keys = message.getReceiver().keys();
		while(keys.hasNext()) {
			String key = keys.next().toString();
			String value = message.getReceiver().optString(key);
			ret += value + ";";
		}
		if (!ret.isEmpty()) {
			ret = ret.substring(0, ret.lastIndexOf(";"));
		}
		return ret;
	}

	private static JSONObject getShareDataJson(Object obj) throws Exception {
		JSONObject dataJson = ContactsDataTransUtil.getExportDataJson(obj);
		// The portrait leaves as a Base64 string when it is a byte array and as "" otherwise,
		// which is the form getContactFromShare decodes.
		if (!dataJson.isNull("headportrait")) {
			Object value = dataJson.opt("headportrait");
			if (value instanceof byte[]) {
				dataJson.put("headportrait", Base64.getEncoder().encodeToString((byte[]) value));
			} else {
				dataJson.put("headportrait", "");
			}
		} else {
			dataJson.put("headportrait", "");
		}

		dataJson.remove("defaultflag");
		dataJson.remove("deleted");
		dataJson.remove("infoid");

		ContactsDataTransUtil.appendExportProperties(dataJson, obj);
		// An existing non-empty origin is kept across further shares, while presrc below is always
		// replaced with the current user and SHARE_WAY.
		if (dataJson.isNull("origin") || dataJson.optJSONObject("origin").length() == 0) {
			JSONObject origin = new JSONObject();
			origin.put("userid", CloudUserManageService.getInstance().getCurrentUser().getUserId());
			dataJson.put("origin", origin);
		}

		JSONObject presrc = new JSONObject();
		presrc.put("userid", CloudUserManageService.getInstance().getCurrentUser().getUserId());
		presrc.put("way", SHARE_WAY);
		dataJson.put("presrc", presrc);
		return dataJson;
	}

	public static JSONObject getVcardSendJson(ContactsVcard vcard) {
		ContactsVcard clone = vcard.copyFull();
		// Adds a CYDOWID property for each phone that maps to a non-empty id not already listed.
		// The additions go onto the copyFull result rather than the vcard passed in.
		for (String phone : clone.getProperties(ContactsProperty.PHONE)) {
			String cydowid = ContactsProcessor.getDordeniaIdByPhone(phone, true);
			if (cydowid != null && !cydowid.isEmpty()) {
				if (!clone.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
					clone.getProperties()
							.add(new ContactsProperty(clone.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
				}
			}
		}
		// Any failure while building the JSON is logged and turned into a null return.
		try {
			return getShareDataJson(clone);
		} catch (Exception ex) {
			OriLog.getLogger(ContactsMsgUtil.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	public static JSONObject getContactSendJson(ContactsContact contact) {
		ContactsContact clone = contact.copyFull();
		for (String phone : clone.getProperties(ContactsProperty.PHONE)) {
			String cydowid = ContactsProcessor.getDordeniaIdByPhone(phone, true);
			if (cydowid != null && !cydowid.isEmpty()) {
				if (!clone.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
					clone.getProperties()
							.add(new ContactsProperty(clone.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
				}
			}
		}
		try {
			return getShareDataJson(clone);
		} catch (Exception ex) {
			OriLog.getLogger(ContactsMsgUtil.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	private static JSONObject vcardToContact(JSONObject vcard) {
		// Only "comwebsite" is remapped, taking the vcard's "website" value. Every other field of
		// the default contact type is read under its own name.
		Map<String, String> vToC = new HashMap<>();
		vToC.put("comwebsite", "website");

		try {
			JSONObject contact = new JSONObject();
			ContactsType type = ContactsProcessor.getContactDefaultType();
			for (String field : type.getFields()) {
				Object value = vcard.opt(field);
				if (vToC.keySet().contains(field)) {
					value = vcard.opt(vToC.get(field));
				}
				contact.put(field, value);
			}
			contact.put("type", type.getNodeId());
			contact.put("properties", vcard.opt("properties"));
			contact.put("cydowidrelation", vcard.opt("cydowidrelation"));
			contact.put("extensions", vcard.opt("extensions"));

			// When no contact id can be derived, the whole conversion returns null.
			String transVcardIdToContactId = transVcardIdToContactId(contact.optString("id"));
			if (transVcardIdToContactId == null)
				return null;
			contact.put("id", transVcardIdToContactId);
			return contact;
		} catch (Exception e) {
			return null;
		}
	}

	// Ids look like "<24-char id>_<sign>_<n>"; a contact id is derived by switching the sign
	private static String transVcardIdToContactId(String vcardId) {
		// Worked example: for "<24 chars>_1_5" the sign is "1", so the result is "<24 chars>_1_2".
		// A sign of "2" returns just the 24-char part. An id that does not match keeps the default
		// sign "1" and gets "_1_2" appended to the whole id.
		String srcSign = VCARD_IDSIGN;
		String srcId = vcardId;
		Pattern pattern = Pattern.compile("^([^_]{24})[_]([0-9])+[_]([0-9]+)$");
		Matcher matcher = pattern.matcher(vcardId);
		if (matcher.find()) {
			srcId = matcher.group(1);
			srcSign = matcher.group(2);
		}
		if (!srcSign.equals(CONTACT_IDSIGN)) {
			return srcId + "_" + srcSign + "_" + CONTACT_IDSIGN;
		} else if (srcSign.equals(CONTACT_IDSIGN)) {
			return srcId;
		} else {
			return null;
		}
	}

	public static boolean checkMessageSupport(TransMessage message) {
		// "1580" is the type that getContactFromShare sends through vcardToContact; any other type
		// must be a known contact type.
		JSONObject dataJson = message.getBody().optJSONObject("data");
		String type = dataJson.optString("type");
		if (type.equals("1580")) {
			return true;
		}
		if (ContactsProcessor.getContactType(type) != null) {
			return true;
		}
		return false;
	}

	public static ContactsContact getContactFromShare(JSONObject json) {
		try {
			JSONObject dataJson = json.optJSONObject("data");
			// Returns null when the payload has no type, or below, when the type is not a known
			// contact type.
			if (dataJson.isNull("type"))
				return null;
			if (dataJson.optString("type").equals("1580")) {
				dataJson = vcardToContact(dataJson);
			} else {
				if (ContactsProcessor.getContactType(dataJson.optString("type")) == null)
					return null;
			}

			JSONObject ret = ContactsDataTransUtil.getImportJson(dataJson);

			// Reverses the Base64 encoding done in getShareDataJson; an empty string is left as it
			// is.
			if (!ret.isNull("headportrait")) {
				String str = ret.optString("headportrait");
				if (!str.isEmpty()) {
					ret.put("headportrait", Base64.getDecoder().decode(str));
				}
			}

			// Fields in the card layout for "1136" become entity fields. Whatever remains, minus
			// defaultflag and deleted, is kept under "morefields".
			List<String> curFields = ContactsDataTransUtil.getCardFieldsByType("1136");
			JSONObject entityJson = new JSONObject();
			for (String field : curFields) {
				if (!ret.isNull(field)) {
					entityJson.put(field, ret.get(field));
					ret.remove(field);
				}
			}
			if (ret.length() > 0) {
				ret.remove("defaultflag");
				ret.remove("deleted");
				entityJson.put("morefields", ret);
			}
			ContactsContact contact = (ContactsContact) JsonUtil.jsonToEntity(entityJson, ContactsContact.class);

			ContactsDataTransUtil.appendImportProperties(entityJson, contact, "1136");
			return contact;
		} catch (Exception e) {
			OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(e));
			return null;
		}
	}
}
