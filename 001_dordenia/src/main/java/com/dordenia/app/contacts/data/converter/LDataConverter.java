/*
 * Serializes contact entities into flat JSONObjects whose keys match those JDataConverter reads.
 * entityToJson dispatches by instanceof to one builder per entity type. Each builder writes every
 * field under a fixed key, encoding lists as JSON array text and dates through DataStoreUtil. When
 * forceCase is set, each field that would otherwise be absent is filled with a default: "" for
 * most and "0" for gender, except the create time, update time and deleted keys. Any exception in
 * a builder is logged and yields null.
 */
package com.dordenia.app.contacts.data.converter;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class LDataConverter {
	protected static Logger log = OriLog.getLogger(LDataConverter.class);
	
	private static LDataConverter inst = null;

	/**
	 * Uses the same lazy singleton pattern as JDataConverter: the instance is created on the first
	 * call under the class lock and then shared, which works because the converter keeps no
	 * instance state.
	 */
	synchronized public static LDataConverter getInstance() {
		if (inst == null) {
			inst = new LDataConverter();
		}
		return inst;
	}

	private LDataConverter() {
	}

	/**
	 * Uses instanceof, so subclasses of the two entity types are accepted too, with ContactsVcard
	 * checked first. Any other object, like null, returns null. With forceCase false the output
	 * holds only the fields that had values.
	 */
	public JSONObject entityToJson(Object obj, boolean forceCase) {
		if (obj == null)
			return null;

		if (obj instanceof ContactsVcard)
			return transContactsVcard(obj, forceCase);
		else if (obj instanceof ContactsContact)
			return transContactsContact(obj, forceCase);
		
		return null;
	}

	/******************************************
	 * 
	 * private function
	 * 
	 ******************************************/
	private JSONObject transContactsVcard(Object obj, boolean forceCase) {
		// Every field follows the same two steps: put the getter's value, then test isNull and
		// substitute the default when forceCase is set. Checking after the put catches a null
		// value however put stored it. Example: a vcard whose getters return null except name "A"
		// gives {"name":"A"} without forceCase. With forceCase it gives name "A", gender "0", and
		// "" for every other key from id through endtime, with no createtime, updatetime or
		// deleted keys.
		try {
			ContactsVcard obj2 = (ContactsVcard) obj;
			JSONObject json = new JSONObject();

			json.put("id", obj2.getId());
			if (json.isNull("id") && forceCase) {
				json.put("id", "");
			}
			json.put("infoid", obj2.getInfoId());
			if (json.isNull("infoid") && forceCase) {
				json.put("infoid", "");
			}
			json.put("cydowid", obj2.getDordeniaId());
			if (json.isNull("cydowid") && forceCase) {
				json.put("cydowid", "");
			}
			json.put("name", obj2.getName());
			if (json.isNull("name") && forceCase) {
				json.put("name", "");
			}
			json.put("gender", obj2.getGender());
			if (json.isNull("gender") && forceCase) {
				json.put("gender", "0");
			}
			// The byte array goes into the JSON as is, which matches JDataConverter's cast back to
			// byte[]. The forced "" is skipped on the way back because that reader ignores empty
			// values.
			json.put("headportrait", obj2.getHeadPortrait());
			if (json.isNull("headportrait") && forceCase) {
				json.put("headportrait", "");
			}
			json.put("company", obj2.getCompany());
			if (json.isNull("company") && forceCase) {
				json.put("company", "");
			}
			json.put("position", obj2.getPosition());
			if (json.isNull("position") && forceCase) {
				json.put("position", "");
			}
			// An empty list is treated like null and not written, so on the way back the reader
			// leaves that list unset. The value stored is the array's text, for example
			// ["123","456"] held as a string, not a nested JSON array.
			if (!(obj2.getMobilePhone() == null || obj2.getMobilePhone().isEmpty())) {
				List<String> list = obj2.getMobilePhone();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("mobilephone", jarray.toString());
			}
			if (json.isNull("mobilephone") && forceCase) {
				json.put("mobilephone", "");
			}
			if (!(obj2.getFixPhone() == null || obj2.getFixPhone().isEmpty())) {
				List<String> list = obj2.getFixPhone();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("fixphone", jarray.toString());
			}
			if (json.isNull("fixphone") && forceCase) {
				json.put("fixphone", "");
			}
			if (!(obj2.getEmailAddr() == null || obj2.getEmailAddr().isEmpty())) {
				List<String> list = obj2.getEmailAddr();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("emailaddr", jarray.toString());
			}
			if (json.isNull("emailaddr") && forceCase) {
				json.put("emailaddr", "");
			}
			json.put("website", obj2.getWebsite());
			if (json.isNull("website") && forceCase) {
				json.put("website", "");
			}
			json.put("address", obj2.getAddress());
			if (json.isNull("address") && forceCase) {
				json.put("address", "");
			}
			// DataStoreUtil.getStringFromDate is the counterpart of the reader's
			// getDateFromString. A null date leaves the key out unless forceCase adds "".
			if (obj2.getStartTime() != null) {
				json.put("starttime", DataStoreUtil.getStringFromDate(obj2.getStartTime()));
			}
			if (json.isNull("starttime") && forceCase) {
				json.put("starttime", "");
			}
			if (obj2.getEndTime() != null) {
				json.put("endtime", DataStoreUtil.getStringFromDate(obj2.getEndTime()));
			}
			if (json.isNull("endtime") && forceCase) {
				json.put("endtime", "");
			}
			// Create time, update time and deleted have no forceCase default, so they are left out
			// whenever the entity's value is null, even in forced output.
			if (obj2.getCreateTime() != null) {
				json.put("createtime", DataStoreUtil.getStringFromDate(obj2.getCreateTime()));
			}
			if (obj2.getUpdateTime() != null) {
				json.put("updatetime", DataStoreUtil.getStringFromDate(obj2.getUpdateTime()));
			}
			// deleted is a Boolean object here, and null skips the key. Otherwise DataStoreUtil
			// maps it to an int, which the reader turns back with getBooleanFromInt.
			if (obj2.getDeleted() != null) {
				json.put("deleted", DataStoreUtil.getIntFromBoolean(obj2.getDeleted()));
			}

			return json;
		} catch (Exception ex) {
			// Any exception is logged and turns the result into null, so callers cannot tell a
			// failed conversion from a null input.
			log.error(ex);
		}
		return null;
	}
	/**
	 * Flattens the three sub-objects into one JSON object with the key set that JDataConverter's
	 * toContactsContact reads. getBasicInfo, getJobInfo and getOtherInfo must all return non-null,
	 * or the first access throws and the method returns null. The forceCase rules match the vcard
	 * builder, including "0" for gender.
	 */
	private JSONObject transContactsContact(Object obj, boolean forceCase) {
		try {
			ContactsContact obj2 = (ContactsContact) obj;
			JSONObject json = new JSONObject();

			json.put("id", obj2.getId());
			if (json.isNull("id") && forceCase) {
				json.put("id", "");
			}
			json.put("infoid", obj2.getInfoId());
			if (json.isNull("infoid") && forceCase) {
				json.put("infoid", "");
			}
			json.put("type", obj2.getType());
			if (json.isNull("type") && forceCase) {
				json.put("type", "");
			}
			json.put("headportrait", obj2.getBasicInfo().getHeadPortrait());
			if (json.isNull("headportrait") && forceCase) {
				json.put("headportrait", "");
			}
			json.put("goodsname", obj2.getBasicInfo().getGoodsName());
			if (json.isNull("goodsname") && forceCase) {
				json.put("goodsname", "");
			}
			json.put("name", obj2.getBasicInfo().getName());
			if (json.isNull("name") && forceCase) {
				json.put("name", "");
			}
			json.put("cydowid", obj2.getBasicInfo().getDordeniaId());
			if (json.isNull("cydowid") && forceCase) {
				json.put("cydowid", "");
			}
			json.put("gender", obj2.getBasicInfo().getGender());
			if (json.isNull("gender") && forceCase) {
				json.put("gender", "0");
			}
			// Birthday is the only date here that gets a forced "" default; createtime and
			// updatetime further down do not.
			if (obj2.getBasicInfo().getBirthday() != null) {
				json.put("birthday", DataStoreUtil.getStringFromDate(obj2.getBasicInfo().getBirthday()));
			}
			if (json.isNull("birthday") && forceCase) {
				json.put("birthday", "");
			}
			if (!(obj2.getBasicInfo().getMobilePhone() == null || obj2
					.getBasicInfo().getMobilePhone().isEmpty())) {
				List<String> list = obj2.getBasicInfo().getMobilePhone();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("mobilephone", jarray.toString());
			}
			if (json.isNull("mobilephone") && forceCase) {
				json.put("mobilephone", "");
			}
			if (!(obj2.getBasicInfo().getFixPhone() == null || obj2
					.getBasicInfo().getFixPhone().isEmpty())) {
				List<String> list = obj2.getBasicInfo().getFixPhone();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("fixphone", jarray.toString());
			}
			if (json.isNull("fixphone") && forceCase) {
				json.put("fixphone", "");
			}
			if (!(obj2.getBasicInfo().getOwnEmailAddr() == null || obj2
					.getBasicInfo().getOwnEmailAddr().isEmpty())) {
				List<String> list = obj2.getBasicInfo().getOwnEmailAddr();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("ownemailaddr", jarray.toString());
			}
			if (json.isNull("ownemailaddr") && forceCase) {
				json.put("ownemailaddr", "");
			}
			json.put("company", obj2.getJobInfo().getCompany());
			if (json.isNull("company") && forceCase) {
				json.put("company", "");
			}
			json.put("position", obj2.getJobInfo().getPosition());
			if (json.isNull("position") && forceCase) {
				json.put("position", "");
			}
			if (!(obj2.getJobInfo().getJobPhone() == null || obj2.getJobInfo()
					.getJobPhone().isEmpty())) {
				List<String> list = obj2.getJobInfo().getJobPhone();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("jobphone", jarray.toString());
			}
			if (json.isNull("jobphone") && forceCase) {
				json.put("jobphone", "");
			}
			if (!(obj2.getJobInfo().getJobEmailAddr() == null || obj2.getJobInfo()
					.getJobEmailAddr().isEmpty())) {
				List<String> list = obj2.getJobInfo().getJobEmailAddr();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("jobemailaddr", jarray.toString());
			}
			if (json.isNull("jobemailaddr") && forceCase) {
				json.put("jobemailaddr", "");
			}
			json.put("comwebsite", obj2.getJobInfo().getComWebsite());
			if (json.isNull("comwebsite") && forceCase) {
				json.put("comwebsite", "");
			}
			json.put("comaddr", obj2.getJobInfo().getComAddr());
			if (json.isNull("comaddr") && forceCase) {
				json.put("comaddr", "");
			}
			json.put("nativeplace", obj2.getOtherInfo().getNativePlace());
			if (json.isNull("nativeplace") && forceCase) {
				json.put("nativeplace", "");
			}
			json.put("edubackground", obj2.getOtherInfo().getEduBackground());
			if (json.isNull("edubackground") && forceCase) {
				json.put("edubackground", "");
			}
			json.put("degree", obj2.getOtherInfo().getDegree());
			if (json.isNull("degree") && forceCase) {
				json.put("degree", "");
			}
			json.put("grade", obj2.getOtherInfo().getGrade());
			if (json.isNull("grade") && forceCase) {
				json.put("grade", "");
			}
			if (!(obj2.getOtherInfo().getHomePhone() == null || obj2
					.getOtherInfo().getHomePhone().isEmpty())) {
				List<String> list = obj2.getOtherInfo().getHomePhone();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("homephone", jarray.toString());
			}
			if (json.isNull("homephone") && forceCase) {
				json.put("homephone", "");
			}
			json.put("homeaddr", obj2.getOtherInfo().getHomeAddr());
			if (json.isNull("homeaddr") && forceCase) {
				json.put("homeaddr", "");
			}
			json.put("interests", obj2.getOtherInfo().getInterests());
			if (json.isNull("interests") && forceCase) {
				json.put("interests", "");
			}
			json.put("meetoccasion", obj2.getOtherInfo().getMeetOccasion());
			if (json.isNull("meetoccasion") && forceCase) {
				json.put("meetoccasion", "");
			}
			// Groups follow the list rule: they are written as array text only when the list has
			// entries, and forced to "" otherwise.
			if (!(obj2.getOtherInfo().getGroups() == null || obj2
					.getOtherInfo().getGroups().isEmpty())) {
				List<String> list = obj2.getOtherInfo().getGroups();
				JSONArray jarray = new JSONArray();
				jarray.getList().addAll(list);
				json.put("groups", jarray.toString());
			}
			if (json.isNull("groups") && forceCase) {
				json.put("groups", "");
			}
			json.put("remarks", obj2.getOtherInfo().getRemarks());
			if (json.isNull("remarks") && forceCase) {
				json.put("remarks", "");
			}
			// As in the vcard builder, these three keys appear only when their values are
			// non-null, regardless of forceCase.
			if (obj2.getCreateTime() != null) {
				json.put("createtime", DataStoreUtil.getStringFromDate(obj2.getCreateTime()));
			}
			if (obj2.getUpdateTime() != null) {
				json.put("updatetime", DataStoreUtil.getStringFromDate(obj2.getUpdateTime()));
			}
			if (obj2.getDeleted() != null) {
				json.put("deleted", DataStoreUtil.getIntFromBoolean(obj2.getDeleted()));
			}

			return json;
		} catch (Exception ex) {
			log.error(ex);
		}
		return null;
	}
}
