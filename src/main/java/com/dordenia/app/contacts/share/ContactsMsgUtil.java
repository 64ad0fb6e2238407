/*
 * Turns contacts and vcards into JSON for sharing, and parses received share JSON back into
 * contacts and travel records. On the way out, getVcardSendJson and getContactSendJson add cydowid
 * properties found from each phone number, then getShareDataJson turns images into Base64 text,
 * drops local-only keys and stamps "origin" and "presrc" with the current user. On the way in,
 * getContactFromShare routes a type "1580" payload through vcardToContact, decodes images back to
 * bytes, splits the "1136" fields from the rest and gives the contact a new global id. Exceptions
 * are logged, and callers get null.
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides util methods for data send and receive with dordenia contacts. 
 */
public class ContactsMsgUtil {
	/**
	 * Written as the "way" value of every "presrc" object that getShareDataJson builds.
	 */
	private static final int SHARE_WAY = 2;
	/**
	 * Id signs used by transVcardIdToContactId. The vcard sign is the default when an id does not
	 * match its pattern.
	 */
	private static final String VCARD_IDSIGN = "1";
	private static final String CONTACT_IDSIGN = "2";

	/**
	 * Gets sender name.
	 * 
	 * @param message
	 *            message
	 * @return sender name
	 */
	public static String getSenderName(final TransMessage message) {
		// The sender JSON is keyed by sender id. A missing key yields "" rather than null.
		return message.getSender().optString(message.getSenderId(), "");
	}

	/**
	 * Gets receiver name.
	 * 
	 * @param message
	 *            message
	 * @return receiver name
	 */
	public static String getReceiverName(final TransMessage message) {
		// Receiver values are joined in key iteration order. For {a:"Ann", b:"Bo"} the loop builds
		// "Ann;Bo;", and the trim gives "Ann;Bo". An empty receiver gives "".
		String ret = "";
		Iterator<?> keys = message.getReceiver().keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			String value = message.getReceiver().optString(key);
			ret += value + ";";
		}
		if (!ret.isEmpty()) {
			ret = ret.substring(0, ret.lastIndexOf(";"));
		}
		return ret;
	}

	private static JSONObject getShareDataJson(final Object obj) throws Exception {
		JSONObject dataJson = ContactsDataTransUtil.getExportDataJson(obj);
		// A byte array becomes Base64 text. Null or any other value becomes "", so both image keys
		// always hold a string.
		if (!dataJson.isNull("headportrait")) {
			Object value = dataJson.opt("headportrait");
			if (value instanceof byte[]) {
				dataJson.put("headportrait", Base64.getEncoder().encodeToString((byte[])value));
			} else {
				dataJson.put("headportrait", "");
			}
		} else {
			dataJson.put("headportrait", "");
		}
		if (!dataJson.isNull("companylogo")) {
			Object value = dataJson.opt("companylogo");
			if (value instanceof byte[]) {
				dataJson.put("companylogo", Base64.getEncoder().encodeToString((byte[])value));
			} else {
				dataJson.put("companylogo", "");
			}
		} else {
			dataJson.put("companylogo", "");
		}
		// These keys are removed before the export properties are appended, so
		// appendExportProperties sees the reduced object.
		dataJson.remove("defaultflag");
		dataJson.remove("deleted");
		dataJson.remove("infoid");
		dataJson.remove("initialrecordid");
		ContactsDataTransUtil.appendExportProperties(dataJson, obj);

		// A non-empty origin from the data is kept. Only a missing or empty one is set to the
		// current user.
		if (dataJson.isNull("origin") || dataJson.optJSONObject("origin").length() == 0) {
			JSONObject origin = new JSONObject();
			origin.put("userid", CloudUserManageService.getInstance().getCurrentUser().getUserId());
			dataJson.put("origin", origin);
		}
		// Unlike origin, presrc is always replaced: the current user plus SHARE_WAY.
		JSONObject presrc = new JSONObject();
		presrc.put("userid", CloudUserManageService.getInstance().getCurrentUser().getUserId());
		presrc.put("way", SHARE_WAY);
		dataJson.put("presrc", presrc);

		return dataJson;
	}

	/**
	 * Gets vcard send json.
	 * 
	 * @param vcard
	 *            vcard
	 * @return json
	 */
	public static JSONObject getVcardSendJson(final ContactsVcard vcard) {
		// The cydowid properties are added to the copyFull() result, not to the argument.
		ContactsVcard clone = vcard.copyFull();

		// add cydowid property
		List<String> phoneList = clone.getProperties(ContactsProperty.PHONE);
		for (String phone : phoneList) {
			String cydowid = ContactsProcessor.getDordeniaIdByPhone(phone, true);
			// An id already present is skipped, so two phones that map to the same id add it only
			// once.
			if (cydowid != null && !cydowid.isEmpty() && !clone.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
				clone.getProperties().add(new ContactsProperty(clone.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
			}
		}

		try {
			return getShareDataJson(clone);
		} catch (Exception ex) {
			OriLog.getLogger(ContactsMsgUtil.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Gets contact send json.
	 * 
	 * @param contact
	 *            contact
	 * @return json
	 */
	public static JSONObject getContactSendJson(final ContactsContact contact) {
		// Same steps as getVcardSendJson, applied to a contact.
		ContactsContact clone = contact.copyFull();

		// add cydowid property
		List<String> phoneList = clone.getProperties(ContactsProperty.PHONE);
		for (String phone : phoneList) {
			String cydowid = ContactsProcessor.getDordeniaIdByPhone(phone, true);
			if (cydowid != null && !cydowid.isEmpty() && !clone.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
				clone.getProperties().add(new ContactsProperty(clone.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
			}
		}

		try {
			return getShareDataJson(clone);
		} catch (Exception ex) {
			OriLog.getLogger(ContactsMsgUtil.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Gets info travel records.
	 * 
	 * @param infoid
	 *            infoid
	 * @return travel records
	 */
	public static JSONArray getInfoTravelRecords(final String infoid) {
		// Any exception, including a lookup that fails for an unknown infoid, is logged and gives
		// null.
		try {
			InfoSnippet info = OISEditorProcessor.getInfoSnippet(infoid, "", false);
			String userid = CloudUserManageService.getInstance().getCurrentUser().getUserId();
			// Records are exported for the CYDOWCLOUD channel under the current user's id.
			return OISEditorProcessor.getExportTravelRecords(info.getTravelrecords(), ChannelType.CYDOWCLOUD, userid);
		} catch (Exception ex) {
			OriLog.getLogger(ContactsMsgUtil.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	// ----------------------------------------share msg parse--------------------------------------
	private static JSONObject vcardToContact(final JSONObject vcard) {
		// Builds contact json from shared vcard json; "comwebsite" takes the vcard's "website"
		Map<String, String> vToC = new HashMap<>();
		vToC.put("comwebsite", "website");

		try {
			JSONObject contact = new JSONObject();

			ContactsType type = ContactsProcessor.getContactDefaultType();
			// Each field of the default contact type is read from the vcard under the same name,
			// or under the mapped vcard name when one is listed.
			for (String field : type.getFields()) {
				Object value = vcard.opt(field);
				if (vToC.keySet().contains(field)) {
					value = vcard.opt(vToC.get(field));
				}
				contact.put(field, value);
			}

			// The type becomes the default contact type's node id, replacing "1580".
			contact.put("type", type.getNodeId());
			contact.put("properties", vcard.opt("properties"));
			contact.put("cydowidrelation", vcard.opt("cydowidrelation"));
			contact.put("extensions", vcard.opt("extensions"));
			String transVcardIdToContactId = transVcardIdToContactId(contact.optString("id"));
			if (transVcardIdToContactId == null) {
				return null;
			}
			contact.put("id", transVcardIdToContactId);
			return contact;
		} catch (Exception ex) {
			OriLog.getLogger(ContactsMsgUtil.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	private static String transVcardIdToContactId(final String vcardId) {
		String srcId = vcardId;
		String srcSign = VCARD_IDSIGN;
		// Matches 24 non-underscore characters, "_", digits, "_", digits. Group 2 is the sign.
		// Because the "+" sits outside the group, only the last digit of that run is captured.
		Pattern pattern = Pattern.compile("^([^_]{24})[_]([0-9])+[_]([0-9]+)$");
		Matcher matcher = pattern.matcher(vcardId);
		if (matcher.find()) {
			srcId = matcher.group(1);
			srcSign = matcher.group(2);
		}

		// With a 24-char X, "X_1_5" gives "X_1_2", "X_2_7" gives "X", and an unmatched "abc" keeps
		// sign "1" and gives "abc_1_2".
		if (!srcSign.equals(CONTACT_IDSIGN)) {
			return srcId + "_" + srcSign + "_" + CONTACT_IDSIGN;
		} else if (srcSign.equals(CONTACT_IDSIGN)) {
			return srcId;
		}
		return null;
	}

	/**
	 * Checks message is support.
	 * 
	 * @param message
	 *            message
	 * @return true/false
	 */
	public static boolean checkMessageSupport(final TransMessage message) {
		// A message is supported when its data type is "1580" or a type that ContactsProcessor
		// resolves as a contact type.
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

	/**
	 * Gets contact from contact sharing.
	 * 
	 * @param json
	 *            data for sharing
	 * @return contact
	 */
	public static ContactsContact getContactFromShare(final JSONObject json) {
		try {
			JSONObject dataJson = json.optJSONObject("data");
			// A payload without a type is rejected with null.
			if (dataJson.isNull("type")) {
				return null;
			}

			// A "1580" payload is first rebuilt as contact JSON. Other types must be a known
			// contact type.
			if (dataJson.optString("type").equals("1580")) {
				dataJson = vcardToContact(dataJson);
			} else if (ContactsProcessor.getContactType(dataJson.optString("type")) == null) {
				return null;
			}

			JSONObject ret = ContactsDataTransUtil.getImportJson(dataJson);

			// This reverses the Base64 step of sending. Empty strings stay as "" and are not
			// decoded.
			if (!ret.isNull("headportrait")) {
				String str = ret.optString("headportrait");
				if (!str.isEmpty()) {
					byte[] data = Base64.getDecoder().decode(str);
					ret.put("headportrait", data);
				}
			}
			if (!ret.isNull("logo")) {
				String str = ret.optString("logo");
				if (!str.isEmpty()) {
					byte[] data = Base64.getDecoder().decode(str);
					ret.put("logo", data);
				}
			}

			// 根据当前字段更新
			List<String> curFields = ContactsDataTransUtil.getCardFieldsByType("1136");
			JSONObject entityJson = new JSONObject();
			for (String field : curFields) {
				if (!ret.isNull(field)) {
					entityJson.put(field, ret.get(field));

					ret.remove(field);
				}
			}
			// Leftovers, minus defaultflag and deleted, are kept under "morefields". The check
			// runs before those removals, so if only those two keys were left, morefields is an
			// empty object.
			if(ret.length() >0) {
				ret.remove("defaultflag");
				ret.remove("deleted");
				entityJson.put("morefields", ret);
			}

			ContactsContact contact = JsonUtil.jsonToEntity(entityJson, ContactsContact.class);

			// Import properties are read from entityJson and applied to the new contact as type
			// "1136".
			ContactsDataTransUtil.appendImportProperties(entityJson, contact, "1136");

			// A fresh global id replaces any id from the payload, including the one vcardToContact
			// derived.
			contact.setId(DataStoreUtil.createGlobalID());

			return contact;
		} catch (Exception ex) {
			OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Gets travel records from travel recording sharing.
	 * 
	 * @param json
	 *            data for sharing
	 * @return travel records
	 */
	public static List<TravelRecord> getTravelRecordsFromShare(final JSONObject json) {
		try {
			// A missing "travelrecord" key gives null, while an empty array gives an empty list.
			if (json.isNull("travelrecord")) {
				return null;
			}

			List<TravelRecord> ret = new ArrayList<>();
			JSONArray recordArray = json.optJSONArray("travelrecord");
			JDataConverter jdataConverter = new JDataConverter();
			for (int i = 0; i < recordArray.length(); i++) {
				JSONObject jsonRecord = recordArray.optJSONObject(i);
				TravelRecord travelRecord = jdataConverter.JsonToEntity(jsonRecord, TravelRecord.class);
				// Entries that the converter turns into null are skipped rather than added.
				if (travelRecord != null) {
					ret.add(travelRecord);
				}
			}
			return ret;
		} catch (Exception ex) {
			OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(ex));
			return null;
		}
	}
}
