/*
 * Converts contact data both ways between an explorer InfoSnippet, whose MainStruct is a key/value
 * map, and the contacts entities ContactsVcard and ContactsContact. In the InfoSnippet-to-entity
 * direction, the given entity is turned into JSON by LDataConverter and explorer values are
 * written over its keys. JDataConverter then builds a new entity from that JSON, with multi-value
 * fields stored as JSON array text. In the entity-to-InfoSnippet direction, entity values are
 * written into the existing MainStruct, and JSON array text is flattened back to comma-separated
 * strings. transGender maps gender codes in both directions.
 */
package com.dordenia.app.contacts.toexplorer;

import com.dordenia.app.contacts.data.converter.JDataConverter;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 功能描述: 联系人信息
 */
public class ContactsInfoConverter {

	/**
	 * Used only to record a JSONException in the two InfoSnippet-to-entity methods.
	 */
	private Logger logger = OriLog.getLogger(ContactsInfoConverter.class);
	
	/**
	 * 卡片转换
	 * @param info
	 * @param contact
	 * @return
	 */
	public ContactsVcard infoSnippetToVcard(InfoSnippet info, ContactsVcard contact) {

		// A JSONException anywhere in the merge is logged and the method falls through to return
		// null, so callers must handle a null vcard.
		try {
			MainStruct main = info.getMainstruct();
			// The existing vcard's fields form the base JSON, so any vcard key not overwritten
			// below keeps its current value in the result.
			JSONObject json = LDataConverter.getInstance().entityToJson(contact, true);
			json.put("infoid", info.getId());

			json.put("name", main.get("protagonist")); // 姓名
			// transGender turns "0" into "女" and "1" into "男". Any other gender value, or none,
			// becomes null.
			json.put("gender", transGender((String) main.get("gender"))); // 性别
			json.put("headportrait", main.get("personphoto")); // 头像
			json.put("company", main.get("affiorganization")); // 公司
			json.put("position", main.get("position")); // 职位

			// A comma-separated value such as "138,139" becomes a two-element array. Parts are not
			// trimmed, so "138, 139" keeps a leading space on the second part. When the key is
			// absent, the field receives an empty array's text.
			JSONArray phones = new JSONArray();
			if (main.get("mobilephoneno") != null) { // 移动电话
				phones.getList().addAll(Arrays.asList(main.get("mobilephoneno").toString().split(",")));
			}
			json.put("mobilephone", phones.toString());
			
			// The same variable is reused for each list, so a fresh JSONArray is needed each time
			// to keep earlier numbers out of the next field.
			phones = new JSONArray();
			if (main.get("telephoneno") != null) { // 固定电话
				phones.getList().addAll(Arrays.asList(main.get("telephoneno").toString().split(",")));
			}
			json.put("fixphone", phones.toString());
			
			phones = new JSONArray();
			if (main.get("emailbox") != null) { // 邮箱地址
				phones.getList().addAll(Arrays.asList(main.get("emailbox").toString().split(",")));
			}
			json.put("emailaddr", phones.toString()); // json格式
			
			json.put("website", main.get("url")); // 网站
			json.put("address", main.get("physiaddress")); // 地址

			// The MainStruct values must be Date objects; they are formatted to strings through
			// DataStoreUtil.
			json.put("starttime", DataStoreUtil.getStringFromDate((Date) main.get("effecttime"))); // 开始时间
			json.put("endtime", DataStoreUtil.getStringFromDate((Date) main.get("expiretime")));   // 结束时间

			// Creation and update times come from the InfoSnippet's Property, not from its
			// MainStruct.
			Property p = info.getProperty();
			json.put("createtime", DataStoreUtil.getStringFromDate((Date) p.get("createdtime"))); // 创建时间
			json.put("updatetime", DataStoreUtil.getStringFromDate((Date) p.get("updatedtime"))); // 更新时间
					
			// The returned vcard is the entity JDataConverter builds from the merged JSON.
			return (ContactsVcard) JDataConverter.getInstance().jsonToEntity(json, ContactsVcard.class); 

		} catch (JSONException e) {
			
			logger.error(e);
		}
		
		return null;
	}
	
	/**
	 * 转换联系人信息
	 * @param info
	 * @param contact
	 * @return
	 */
	public ContactsContact infoSnippetToContact(InfoSnippet info, ContactsContact contact) {
		
	// Unlike the vcard conversion, here emailbox, telephoneno and physiaddress may each be a
	// nested MainStruct split by sub-key or a single String. Each shape is handled separately, and
	// empty strings are written when neither shape applies. Failures are logged and null is
	// returned.
	try {
			
			MainStruct main = info.getMainstruct();
			JSONObject json = LDataConverter.getInstance().entityToJson(contact, true);
			json.put("infoid", info.getId());

			json.put("headportrait", main.get("personphoto")); // 头像
			json.put("goodsname", main.get("localtitle")); // 群号
			json.put("name", main.get("protagonist")); // 姓名
			json.put("gender", transGender((String) main.get("gender"))); // 性别
			json.put("birthday", DataStoreUtil.getStringFromDate((Date) main.get("birthday"))); // 生日
			
			JSONArray phones = new JSONArray();
			if (main.get("mobilephoneno") != null) { // 移动电话(支持多个)
				phones.getList().addAll(Arrays.asList(main.get("mobilephoneno").toString().split(",")));
			}
			json.put("mobilephone", phones.toString()); 

			// The nested form maps "personal" to ownemailaddr and "work" to jobemailaddr, each as
			// array text built from its comma-separated value.
			if (main.get("emailbox") != null && (main.get("emailbox") instanceof MainStruct)) { // 邮箱
				phones = new JSONArray();
				MainStruct emailbox = (MainStruct) main.get("emailbox");
				if (emailbox.get("personal") != null) { // 个人
					phones.getList().addAll(Arrays.asList(emailbox.get("personal").toString().split(",")));
				}
				json.put("ownemailaddr", phones.toString());
				phones = new JSONArray();
				if (emailbox.get("work") != null) { // 单位
					phones.getList().addAll(Arrays.asList(emailbox.get("work").toString().split(",")));
				}
				json.put("jobemailaddr", phones.toString()); 
			}
			else if (main.get("emailbox") != null && (main.get("emailbox") instanceof String)) {
				phones = new JSONArray();
				phones.getList().addAll(Arrays.asList(main.get("emailbox").toString().split(",")));
				json.put("ownemailaddr", phones.toString());
				json.put("jobemailaddr", phones.toString());
			}
			else {
				// Here the fields get an empty string rather than an empty array's text.
				json.put("ownemailaddr", "");
				json.put("jobemailaddr", "");
			}

			json.put("company", main.get("affiorganization")); // 公司
			json.put("position", main.get("position")); // 职位
			
			// Sub-key "work" feeds jobphone and "family" feeds homephone.
			if (main.get("telephoneno") != null && (main.get("telephoneno") instanceof MainStruct)) { // 固定电话
				MainStruct phone = (MainStruct) main.get("telephoneno");
				phones = new JSONArray();
				if (phone.get("work") != null) { // 单位
					phones.getList().addAll(Arrays.asList(phone.get("work").toString().split(",")));
				}
				json.put("jobphone", phones.toString()); 
				phones = new JSONArray();
				if (phone.get("family") != null) { // 住宅
					phones.getList().addAll(Arrays.asList(phone.get("family").toString().split(",")));
				}
				json.put("homephone", phones.toString()); 
			}
			else if (main.get("telephoneno") != null && (main.get("telephoneno") instanceof String)) {
				phones = new JSONArray();
				phones.getList().addAll(Arrays.asList(main.get("telephoneno").toString().split(",")));
				json.put("homephone", phones.toString()); 
				json.put("jobphone", phones.toString()); 
			}
			else {
				json.put("jobphone", "");
				json.put("homephone", "");
			}

			// Address parts are copied as-is, not split into arrays.
			if (main.get("physiaddress") != null && (main.get("physiaddress") instanceof MainStruct)) { 
				MainStruct address = (MainStruct) main.get("physiaddress");
				json.put("comaddr", address.get("work"));
				json.put("homeaddr", address.get("family"));
			}
			else if (main.get("physiaddress") != null && (main.get("physiaddress") instanceof String)) {
				json.put("comaddr", main.get("physiaddress"));
				json.put("homeaddr", main.get("physiaddress"));
			}
			else {
				json.put("comaddr", "");
				json.put("homeaddr", "");
			}
			
			// grade is read from the same key as company, so both hold the same value after
			// conversion; contactToInfoSnippet resolves this when writing back.
			json.put("grade", main.get("affiorganization")); // 分组
			json.put("remarks", main.get("note")); // 备注

			Property p = info.getProperty();
			json.put("createtime", DataStoreUtil.getStringFromDate((Date) p.get("createdtime"))); // 创建时间
			json.put("updatetime", DataStoreUtil.getStringFromDate((Date) p.get("updatedtime"))); // 更新时间

			// Builds a new ContactsContact from the merged JSON via JDataConverter.
			return (ContactsContact) JDataConverter.getInstance().jsonToEntity(json, ContactsContact.class); 
					
		} catch (JSONException e) {
			
			logger.error(e);
		}

		return null;

	}
	
	/**
	 * ContactsVcard -> Info
	 * @param vcard
	 * @return
	 */
	public InfoSnippet vcardToInfoSnippet(ContactsVcard vcard, InfoSnippet info) {

		// Only keys already present in the info's MainStruct are written, so that map's existing
		// keys decide which vcard fields are copied back. Absent keys are never added.
		MainStruct main = info.getMainstruct();
		JSONObject json = LDataConverter.getInstance().entityToJson(vcard, false);
		
		// 姓名
		if (main.containsKey("protagonist")) {
			main.put("protagonist", json.opt("name"));
		}
		// 性别
		if (main.containsKey("gender")) {
			// Genders other than "0", "1", "女" or "男" are stored as null.
			main.put("gender", transGender(json.optString("gender")));
		}
		// 头像
		if (main.containsKey("personphoto")) {
			main.put("personphoto", json.opt("headportrait"));
		}
		// 公司
		if (main.containsKey("affiorganization")) {
			main.put("affiorganization", json.opt("company"));
		}
		// 职位
		if (main.containsKey("position")) {
			main.put("position", json.opt("position"));
		}
		// 移动电话
		if (main.containsKey("mobilephoneno")) {
			// Non-empty array text is flattened. For example, ["138","139"] becomes "138,139". A
			// missing or empty field clears the value to "".
			if (json.opt("mobilephone") != null && !json.optString("mobilephone").isEmpty()) {
				main.put("mobilephoneno", jsonArrayToString(json.optString("mobilephone")));
			}
			else {
				main.put("mobilephoneno", "");
			}
		}
		// 固定电话
		if (main.containsKey("telephoneno")) {
			if (json.opt("fixphone") != null && !json.optString("fixphone").isEmpty()) {
				main.put("telephoneno", jsonArrayToString(json.optString("fixphone")));
			}
			else {
				main.put("telephoneno", "");
			}
		}
		// 邮箱地址
		if (main.containsKey("emailbox")) {
			if (json.opt("emailaddr") != null && !json.optString("emailaddr").isEmpty()) {
				main.put("emailbox", jsonArrayToString(json.optString("emailaddr")));
			}
			else {
				main.put("emailbox", "");
			}
		}
		// 网站
		if (main.containsKey("url")) {
			main.put("url", json.opt("website"));
		}
		// 联系人地址
		if (main.containsKey("physiaddress")) {
			main.put("physiaddress", json.opt("address"));
		}
		// 开始时间
		if (main.containsKey("effecttime")) {
			// Unlike birthday in contactToInfoSnippet, the date text is parsed without an
			// emptiness check.
			main.put("effecttime", DataStoreUtil.getDateFromString(json.optString("starttime")));
		}
		// 结束时间
		if (main.containsKey("expiretime")) {
			main.put("expiretime", DataStoreUtil.getDateFromString(json.optString("endtime")));
		}
		// Sets the map back on info so the updated values are held there, then returns the same
		// info object.
		info.setMainstruct(main);

		return info;
	}

	/**
	 * 转换Contact -> Info
	 * @param contact
	 * @param info
	 * @return
	 */
	public InfoSnippet contactToInfoSnippet(ContactsContact contact, InfoSnippet info) {
		
		// Updates only keys or nested shapes already present in the MainStruct. Nested MainStruct
		// values get their sub-keys rewritten, while String or null values get a single flattened
		// value chosen by priority.
		MainStruct main = info.getMainstruct();
		JSONObject json = LDataConverter.getInstance().entityToJson(contact, false);
		
		// 头像
		if (main.containsKey("personphoto")) {
			main.put("personphoto", json.opt("headportrait"));
		}
		// 群号
		if (main.containsKey("localtitle")) {
			main.put("localtitle", json.opt("goodsname"));
		}
		// 姓名
		if (main.containsKey("protagonist")) {
			main.put("protagonist", json.opt("name"));
		}
		// 性别
		if (main.containsKey("gender")) {
			main.put("gender", transGender(json.optString("gender")));
		}
		// 生日
		if (main.containsKey("birthday")) {
			// An empty or missing birthday stores null instead of parsing a date.
			if (json.opt("birthday") != null && !json.optString("birthday").isEmpty()) {
				main.put("birthday", DataStoreUtil.getDateFromString(json.optString("birthday")));
			}
			else {
				main.put("birthday", null);
			}
		}
		// 手机
		if (main.containsKey("mobilephoneno")) {
			if (json.opt("mobilephone") != null && !json.optString("mobilephone").isEmpty()) {
				main.put("mobilephoneno", jsonArrayToString(json.optString("mobilephone"))); // 支持多个
			}
			else {
				main.put("mobilephoneno", "");
			}
		}
		// 邮箱
		if (main.get("emailbox") != null && (main.get("emailbox") instanceof MainStruct)) { 
			MainStruct emailbox = (MainStruct) main.get("emailbox");
			// 个人
			if (json.opt("ownemailaddr") != null && !json.optString("ownemailaddr").isEmpty()) {
				emailbox.put("personal", jsonArrayToString(json.optString("ownemailaddr"))); // 支持多个
			}
			else {
				emailbox.put("personal", "");
			}
			// 单位
			if (json.opt("jobemailaddr") != null && !json.optString("jobemailaddr").isEmpty()) {
				emailbox.put("work", jsonArrayToString(json.optString("jobemailaddr"))); // 支持多个
			}
			else {
				emailbox.put("work", "");
			}
			main.put("emailbox", emailbox);
		}
		else if (main.containsKey("emailbox") && (main.get("emailbox") == null || main.get("emailbox") instanceof String)) {
			if (json.opt("ownemailaddr") != null && !json.optString("ownemailaddr").isEmpty()) {
				main.put("emailbox", jsonArrayToString(json.optString("ownemailaddr"))); // 支持多个
			}
			else if (json.opt("jobemailaddr") != null && !json.optString("jobemailaddr").isEmpty()) {
				main.put("emailbox", jsonArrayToString(json.optString("jobemailaddr"))); // 支持多个
			}
			else {
				main.put("emailbox", "");
			}
		}
		// 职业
		if (main.containsKey("position")) {
			main.put("position", json.opt("position"));
		}
		// 电话
		if (main.get("telephoneno") != null && (main.get("telephoneno") instanceof MainStruct)) { 
			MainStruct telephoneno = (MainStruct) main.get("telephoneno");
			// 公司电话
			if (json.opt("jobphone") != null && !json.optString("jobphone").isEmpty()) {
				telephoneno.put("work", jsonArrayToString(json.optString("jobphone"))); // 支持多个
			}
			else {
				telephoneno.put("work", "");
			}
			// 家居电话
			if (json.opt("homephone") != null && !json.optString("homephone").isEmpty()) {
				telephoneno.put("family", jsonArrayToString(json.optString("homephone"))); // 支持多个
			}
			else {
				telephoneno.put("family", "");
			}
			main.put("telephoneno", telephoneno);
		}
		else if (main.containsKey("telephoneno") && (main.get("telephoneno") == null || main.get("telephoneno") instanceof String)) {
			if (json.opt("homephone") != null && !json.optString("homephone").isEmpty()) {
				main.put("telephoneno", jsonArrayToString(json.optString("homephone"))); // 支持多个
			}
			else if (json.opt("jobphone") != null && !json.optString("jobphone").isEmpty()) {
				main.put("telephoneno", jsonArrayToString(json.optString("jobphone"))); // 支持多个
			}
			else {
				main.put("telephoneno", "");
			}
		}
		// 地址
		if (main.get("physiaddress") != null && (main.get("physiaddress") instanceof MainStruct)) { 
			MainStruct physiaddress = (MainStruct) main.get("physiaddress");
			// 公司地址
			physiaddress.put("work", json.opt("comaddr"));
			// 家居地址
			physiaddress.put("family", json.opt("homeaddr"));
			main.put("physiaddress", physiaddress);
		}
		else if (main.containsKey("physiaddress") && (main.get("physiaddress") == null || main.get("physiaddress") instanceof String)) {
			if (json.opt("homeaddr") != null && !json.optString("homeaddr").isEmpty()) {
				main.put("physiaddress", json.opt("homeaddr"));
			}
			else if (json.opt("comaddr") != null && !json.optString("comaddr").isEmpty()) {
				main.put("physiaddress", json.opt("comaddr"));
			}
			else {
				main.put("physiaddress", "");
			}
		}
		// 联系人分组
		if (main.containsKey("affiorganization")) {
			// grade wins over company, unless grade still holds the stored value, because both are
			// read from affiorganization in the other direction.
			if (json.opt("grade") != null && !json.optString("grade").isEmpty()
					&& !(json.optString("grade").equals(String.valueOf(main.get("affiorganization"))) && !json.optString("company").isEmpty())) {
				// Worked case: the stored value is "G1", grade is "G1" and company is "C1". The
				// guard fails because grade is unchanged and company is set, so "C1" is stored. If
				// grade were "G2", "G2" would be stored.
				main.put("affiorganization", json.opt("grade"));
			}
			else if (json.opt("company") != null && !json.optString("company").isEmpty()) {
				main.put("affiorganization", json.opt("company"));
			}
			else {
				main.put("affiorganization", "");
			}
		}
		// 备注
		if (main.containsKey("note")) {
			// The remarks value is copied unchanged, including null.
			main.put("note", json.opt("remarks"));
		}

		info.setMainstruct(main);

		return info;
	
	}
	
	/**
	 * JSON 数组字符串 转为普通逗号分隔字符串
	 * @param json
	 * @return
	 */
	private String jsonArrayToString(String json) {
		
		// The parsed list's toString gives "[138, 139]". Brackets are stripped and ", " is
		// collapsed, giving "138,139". Any square bracket or ", " inside an element is altered the
		// same way.
		try {
			JSONArray frameArray = new JSONArray(json);
			return frameArray.getList().toString().replaceAll("[\\[\\]]", "").replaceAll(", ", ",");
		} catch (JSONException e) {
			
		}	
		
		// Text that is not a valid JSON array yields an empty string, and the parse error is
		// discarded.
		return "";
	}
	
	/**
	 * 转换性别
	 * @param s
	 * @return
	 */
	public String transGender(String s) {

		// The mapping is symmetric, so one method serves both directions: codes become characters
		// and characters become codes. Null or unrecognised input returns null.
		if (s == null) {
			return null;
		}
		if (s.equals("0")) {
			return "女";
		} else if (s.equals("1")) {
			return "男";
		} else if (s.equals("女")) {
			return "0";
		} else if (s.equals("男")) {
			return "1";
		} else
			return null;
	}
	
}
