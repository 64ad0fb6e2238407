/*
 * Turns flat JSON records back into contact entities, reading the same keys LDataConverter writes.
 * jsonToEntity picks a builder by the requested class. Each builder copies plain string keys
 * directly, parses list fields from JSON array text stored inside a string, and parses dates
 * through DataStoreUtil. Optional fields that are missing, JSON null or empty are skipped, so the
 * entity keeps its own default. Any exception inside a builder is logged and makes the whole
 * result null.
 */
package com.dordenia.app.contacts.data.converter;

import com.dordenia.app.contacts.data.entity.ContactsBasicInfo;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsJobInfo;
import com.dordenia.app.contacts.data.entity.ContactsOtherInfo;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class JDataConverter {
	private static Logger log = OriLog.getLogger(JDataConverter.class);

	private static JDataConverter inst = null;

	/**
	 * Lazily creates the single instance on the first call. It is synchronized so two first
	 * callers cannot each build one; the converter keeps no per-call state, so one shared instance
	 * serves everyone.
	 */
	synchronized public static JDataConverter getInstance() {
		if (inst == null) {
			inst = new JDataConverter();
		}
		return inst;
	}

	private JDataConverter() {
	}

	/**
	 * Dispatches on exact class equality, so a subclass of ContactsVcard or ContactsContact, or
	 * any other type, yields null. type must be non-null whenever json is non-null, because
	 * type.equals is called on it. A null result can mean null input, an unsupported type or a
	 * failed conversion.
	 */
	public Object jsonToEntity(JSONObject json, Class type) {
		if (json == null)
			return null;

		if (type.equals(ContactsVcard.class))
			return toContactsVcard(json);
		else if (type.equals(ContactsContact.class))
			return toContactsContact(json);
		
		return null;
	}

	/******************************************
	 * 
	 * private function
	 * 
	 ******************************************/
	private ContactsVcard toContactsVcard(JSONObject json) {
		// Because every optString here passes null as its fallback, missing scalar keys become
		// null rather than empty strings.
		try {
			ContactsVcard obj = new ContactsVcard();

			obj.setId(json.optString("id", null));
			obj.setInfoId(json.optString("infoid", null));
			obj.setDordeniaId(json.optString("cydowid", null));
			obj.setName(json.optString("name", null));
			obj.setGender(json.optString("gender", null));
			// The guard skips the key when it is absent, JSON null or an empty string, and then
			// setHeadPortrait is not called. The stored value must itself be a byte array;
			// otherwise the cast throws and the catch below returns null for the whole record.
			if (!(json.isNull("headportrait") || json.optString("headportrait").isEmpty())) {
				obj.setHeadPortrait((byte[]) json.opt("headportrait"));
			}
			obj.setCompany(json.optString("company", null));
			obj.setPosition(json.optString("position", null));
			if (!(json.isNull("mobilephone") || json.optString("mobilephone").isEmpty())) {
				// List fields arrive as a string holding JSON array text, so it is parsed again
				// here. For example "[\"123\",\"456\"]" becomes a two-element list, while "" or a
				// missing key leaves the list unset.
				obj.setMobilePhone((List<String>) (new JSONArray(json.optString("mobilephone"))).getList());
			}
			if (!(json.isNull("fixphone") || json.optString("fixphone").isEmpty())) {
				obj.setFixPhone((List<String>) (new JSONArray(json.optString("fixphone"))).getList());
			}
			if (!(json.isNull("emailaddr") || json.optString("emailaddr").isEmpty())) {
				obj.setEmailAddr((List<String>) (new JSONArray(json.optString("emailaddr"))).getList());
			}
			obj.setWebsite(json.optString("website", null));
			obj.setAddress(json.optString("address", null));
			// Dates are parsed by DataStoreUtil from the string form LDataConverter writes with
			// getStringFromDate. Any exception it throws ends in the catch and a null result.
			if (!(json.isNull("starttime") || json.optString("starttime").isEmpty())) {
				obj.setStartTime(DataStoreUtil.getDateFromString(json.optString("starttime")));
			}
			if (!(json.isNull("endtime") || json.optString("endtime").isEmpty())) {
				obj.setEndTime(DataStoreUtil.getDateFromString(json.optString("endtime")));
			}
			if (!(json.isNull("createtime") || json.optString("createtime").isEmpty())) {
				obj.setCreateTime(DataStoreUtil.getDateFromString(json.optString("createtime")));
			}
			if (!(json.isNull("updatetime") || json.optString("updatetime").isEmpty())) {
				obj.setUpdateTime(DataStoreUtil.getDateFromString(json.optString("updatetime")));
			}
			// Unlike the optional fields above, deleted is always read and set, whether or not the
			// key is present.
			obj.setDeleted(DataStoreUtil.getBooleanFromInt(json.optInt("deleted")));
			return obj;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Fills the three sub-objects that a new ContactsContact hands out through its getters. Those
	 * getters must return non-null parts, or the first setter call throws and the method returns
	 * null. Basic info takes identity, phones and own email; job info takes company data; other
	 * info takes personal details and groups.
	 */
	private ContactsContact toContactsContact(JSONObject json) {
		try {
			ContactsContact obj = new ContactsContact();

			ContactsBasicInfo basicInfo = obj.getBasicInfo();
			ContactsJobInfo jobInfo = obj.getJobInfo();
			ContactsOtherInfo otherInfo = obj.getOtherInfo();

			obj.setId(json.optString("id", null));
			obj.setInfoId(json.optString("infoid", null));
			obj.setType(json.optString("type", null));
			if (!(json.isNull("headportrait") || json.optString("headportrait").isEmpty())) {
				basicInfo.setHeadPortrait((byte[]) json.opt("headportrait"));
			}
			basicInfo.setGoodsName(json.optString("goodsname", null));
			basicInfo.setName(json.optString("name", null));
			basicInfo.setDordeniaId(json.optString("cydowid", null));
			basicInfo.setGender(json.optString("gender", null));
			if (!(json.isNull("birthday") || json.optString("birthday").isEmpty())) {
				basicInfo.setBirthday(DataStoreUtil.getDateFromString(json.optString("birthday")));
			}
			if (!(json.isNull("mobilephone") || json.optString("mobilephone").isEmpty())) {
				basicInfo.setMobilePhone((List<String>) (new JSONArray(json.optString("mobilephone"))).getList());
			}
			if (!(json.isNull("fixphone") || json.optString("fixphone").isEmpty())) {
				basicInfo.setFixPhone((List<String>) (new JSONArray(json.optString("fixphone"))).getList());
			}
			if (!(json.isNull("ownemailaddr") || json.optString("ownemailaddr").isEmpty())) {
				basicInfo.setOwnEmailAddr((List<String>) (new JSONArray(json.optString("ownemailaddr"))).getList());
			}
			jobInfo.setCompany(json.optString("company", null));
			jobInfo.setPosition(json.optString("position", null));
			if (!(json.isNull("jobphone") || json.optString("jobphone").isEmpty())) {
				jobInfo.setJobPhone((List<String>) (new JSONArray(json.optString("jobphone"))).getList());
			}
			if (!(json.isNull("jobemailaddr") || json.optString("jobemailaddr").isEmpty())) {
				jobInfo.setJobEmailAddr((List<String>) (new JSONArray(json.optString("jobemailaddr"))).getList());
			}
			jobInfo.setComWebsite(json.optString("comwebsite", null));
			jobInfo.setComAddr(json.optString("comaddr", null));
			otherInfo.setNativePlace(json.optString("nativeplace", null));
			otherInfo.setEduBackground(json.optString("edubackground", null));
			otherInfo.setDegree(json.optString("degree", null));
			otherInfo.setGrade(json.optString("grade", null));
			if (!(json.isNull("homephone") || json.optString("homephone").isEmpty())) {
				otherInfo.setHomePhone((List<String>) (new JSONArray(json.optString("homephone"))).getList());
			}
			otherInfo.setHomeAddr(json.optString("homeaddr", null));
			otherInfo.setInterests(json.optString("interests", null));
			otherInfo.setMeetOccasion(json.optString("meetoccasion", null));
			if (!(json.isNull("groups") || json.optString("groups").isEmpty())) {
				otherInfo.setGroups((List<String>) (new JSONArray(json.optString("groups"))).getList());
			}
			otherInfo.setRemarks(json.optString("remarks", null));
			if (!(json.isNull("createtime") || json.optString("createtime").isEmpty())) {
				obj.setCreateTime(DataStoreUtil.getDateFromString(json.optString("createtime")));
			}
			if (!(json.isNull("updatetime") || json.optString("updatetime").isEmpty())) {
				obj.setUpdateTime(DataStoreUtil.getDateFromString(json.optString("updatetime")));
			}
			obj.setDeleted(DataStoreUtil.getBooleanFromInt(json.optInt("deleted")));
			// Setting the three parts back ensures the result holds the filled objects even if the
			// getters returned copies rather than the contact's own fields.
			obj.setBasicInfo(basicInfo);
			obj.setJobInfo(jobInfo);
			obj.setOtherInfo(otherInfo);
			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}
		return null;
	}
}
