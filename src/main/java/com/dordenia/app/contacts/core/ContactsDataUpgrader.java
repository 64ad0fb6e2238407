/*
 * Runs one-off data migrations for the contacts store, picked by the version string passed to
 * dataUpgrade. Each routine reads rows through DataAccess or the USER SQL storage service and
 * reshapes their JSON fields. It then writes the rows back, in some cases also bumping the sync
 * counters in fw.dsync_updcount and fw.dsync_updrecord under one fixed module id. Failures are
 * logged rather than thrown, so a caller cannot tell from the call whether a migration completed.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsDataUpgrader {
	private Logger logger = OriLog.getLogger(ContactsDataUpgrader.class);

	private static ContactsDataUpgrader inst = null;

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first calls all get
	 * the same object; the instance holds only a logger.
	 */
	public static synchronized ContactsDataUpgrader getInstance() {
		if (inst == null) {
			inst = new ContactsDataUpgrader();
		}
		return inst;
	}

	private ContactsDataUpgrader() {
		super();
	}

	/**
	 * Matches the version exactly and runs at most one routine, since the strings are distinct; an
	 * unknown, null or empty version does nothing. Any exception escaping a routine is logged here
	 * and not rethrown.
	 */
	public void dataUpgrade(String versionNo) {
		if(versionNo == null || versionNo.isEmpty()){
			return ;
		}
		try {
			if(versionNo.equals("2.1.091_Release_20170908")){
				dataUpgrade20170908();
			}
			if(versionNo.equals("2.1.091_Release_20171220_patch")){
				dataUpgrade20171220();
			}
			if(versionNo.equals("2.3.1")){
				dataUpgrade2_3_1();
			}
			if(versionNo.equals("2.3.6")){
				dataUpgrade2_3_6();
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
	}
	/**
	 * 2.3.6升级任务，解决额外属性列中的origin和presrc
	 */
	private void dataUpgrade2_3_6(){
		// Moves origin and presrc out of the morefields JSON into their own columns for every
		// contact row.
		String json_sql = "select id, morefields from contacts.contact";
		JSONArray jsonArray = DataAccess.getInstance().excuteSQL(json_sql);
		if(jsonArray != null && jsonArray.length() > 0){
			for (int i=0;i < jsonArray.length();i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					// Rows whose morefields is null or empty are skipped entirely, so their origin
					// and presrc columns are left untouched.
					if(obj.isNull("morefields") || obj.optString("morefields").isEmpty()){
						continue;
					}
					// Invalid JSON throws here and is caught per row, so the loop logs that row
					// and continues with the next.
					JSONObject morefields = new JSONObject(obj.optString("morefields"));
					String origin = "";
					// When the key is absent or JSON null, the column is still written, with an
					// empty string. Example: {"origin":"x","a":1} becomes morefields {"a":1},
					// origin 'x', presrc ''.
					if(!morefields.isNull("origin")){
						origin = morefields.opt("origin").toString();
						morefields.remove("origin");
					}
					String presrc = "";
					if(!morefields.isNull("presrc")){
						presrc = morefields.opt("presrc").toString();
						morefields.remove("presrc");
					}
					//单引号转义，避免值中的引号破坏SQL语句
					String upSql = "update contacts.contact set morefields='"+morefields.toString().replace("'", "''")
					+"', origin='" + origin.replace("'", "''") +"', presrc='" + presrc.replace("'", "''") + "' where id='" + obj.optString("id") + "'";
					// The returned result is not inspected, so a failed update only surfaces if
					// excuteSQL itself throws.
					DataAccess.getInstance().excuteSQL(upSql);
				} catch (Exception e) {
					logger.error("Upgrade2.3.6 fetch origin and presrc fialed:\n"+jsonArray.opt(i).toString(),e);
				}
			}
		}
		
	}
	/**
	 * 2.3.1升级任务，把个人名片中创建时间最新的名片设置为默认名片
	 */
	private void dataUpgrade2_3_1(){
		try {
			// All flags are cleared first, deleted cards included, so that at most one card ends
			// with defaultflag=1 after the later update.
			SQLStorageFactory.getService(DataBaseType.USER).executeSQL("update contacts.vcard set defaultflag=0");
			//查询创建时间最新的个人名片
			JSONObject json = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select id from contacts.vcard where deleted=0 order by createtime desc limit 1");
			// getInt throws if returncode is missing; that and a non-1 code both jump to the catch
			// below, skipping the remaining steps.
			if(json.getInt("returncode") != 1){
				throw new Exception(json.optString("returnmsg"));
			}
			JSONArray result = json.optJSONArray("result");
			// With no non-deleted card, nothing further runs and every card keeps defaultflag=0.
			if(result != null && result.length() > 0){
				String dataId = result.optJSONObject(0).optString("id");
				//将创建时间最新的个人名片设置为默认名片
				json = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("update contacts.vcard set defaultflag=1 where id='"+dataId+"'");
				if(json.getInt("returncode") != 1){
					throw new Exception(json.optString("returnmsg"));
				}
				//注册更新
				StringBuilder sql = new StringBuilder();
				// Both statements go to the store in a single executeSQL call. The record's
				// subselect reads the module count before the second statement increments it, so
				// both end equal. Example: count 7 gives a record value of 8 and a module count of
				// 8.
				sql.append("update fw.dsync_updrecord set recordtime=now(),updatecount=(select updatecount+1 from fw.dsync_updcount where moduleid=");
				sql.append("'").append("d5a7e559-9e1c-4337-8ce7-00cac629cb2c").append("'), recordtype=");
				sql.append("'").append(2).append("'");
				sql.append(" where dataid=");
				sql.append("'").append(dataId).append("';");
				//注册表中数据及数据分片更新数递增
				sql.append("update fw.dsync_updcount set updatecount=updatecount+1, updatetime=now() where moduleid=");
				sql.append("'").append("d5a7e559-9e1c-4337-8ce7-00cac629cb2c").append("';");
				json = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql.toString());
				if(json.getInt("returncode") != 1){
					throw new Exception(json.optString("returnmsg"));
				}
				logger.info("get and update default vcard success!");
			}
		} catch (Exception e) {
			logger.error("get and update default vcard filed!",e);
		}
	}

	/**
	 * 清空通讯录表及其同步注册数据后，把管理资讯中主体资讯标签为联系人的资讯片段转换为通讯录数据：
	 * 主体信息结构体中protagonist（主体名称）、gender（性别）、birthday（出生日期）、
	 * mobilephoneno（手机号码）、telephoneno（电话号码）、emailbox（电子信箱）、
	 * physiaddress（地址）、position（职务）、affiorganization（所属机构/学校）、
	 * url（网址）、personphoto（头像）匹配到通讯录中对应的字段；
	 * 根据管理资讯第二层分类，公共号码：1025，家庭号码：1151
	 */
	private void dataUpgrade20170908(){
		// Rebuilds the contact table from scratch, and is destructive. The module counter row, the
		// contacts' sync records and all contacts are deleted. The counter is then recreated at 0
		// before any new contacts are inserted.
		try {
			//删除通讯录表数据
			StringBuilder sql = new StringBuilder();
			sql.append("delete from fw.dsync_updcount where moduleid=");
			sql.append("'").append("d5a7e559-9e1c-4337-8ce7-00cac629cb2c").append("';");
			// Must run before the contact delete, because its subselect needs the existing contact
			// ids.
			sql.append("delete from fw.dsync_updrecord where dataid in(select id from contacts.contact);");
			sql.append("delete from contacts.contact;");
			sql.append("insert into fw.dsync_updcount(id, updatecount, moduleid, updatetime) values(");
			sql.append("'").append(DataStoreUtil.createGlobalID()).append("',");
			sql.append("0,");
			sql.append("'").append("d5a7e559-9e1c-4337-8ce7-00cac629cb2c").append("',");
			sql.append("now());");
			JSONObject json = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql.toString());
			if(json.optInt("returncode") != 1){
				throw new Exception(json.optString("returnmsg"));
			}
			//查询主体资讯标签为联系人的资讯片段
			json = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select infoid,property,structeddata from pips.infopiece where fullpathlist like '%[2002]%'");
			if(json.optInt("returncode") != 1){
				throw new Exception(json.optString("returnmsg"));
			}
			JSONArray infopieces = json.optJSONArray("result");
			// The catch lies outside this loop, so any exception in one piece ends the whole
			// conversion. Contacts already inserted stay in the table.
			if(infopieces != null && infopieces.length() > 0){
				for (int i = 0; i < infopieces.length(); i++) {
					JSONObject infopiece = infopieces.optJSONObject(i);
					JSONObject mainstruct = new JSONObject(infopiece.optString("structeddata"));
					JSONObject property = new JSONObject(infopiece.optString("property"));
					// Takes the four characters at positions 11 to 14 of infocat as the contact
					// type. An infocat shorter than 15 characters throws and ends the loop.
					String type = property.optString("infocat").substring(11, 15);
					JSONObject contact = new JSONObject();
					contact.put("id", DataStoreUtil.createGlobalID());
					contact.put("infoid", infopiece.optString("infoid"));
					contact.put("type", type);
					contact.put("cydowid", "");//原本没有，现在赋空值
					Object personphoto = mainstruct.opt("personphoto");
					try {
						// A non-empty photo string is converted with Utils.stringToBinary. An
						// empty or missing photo, or a failed conversion, stores JSON null rather
						// than aborting the row.
						if(personphoto != null && !personphoto.equals(JSONObject.NULL) && !personphoto.toString().isEmpty()){
							personphoto = Utils.stringToBinary(personphoto.toString());
						}else{
							personphoto = JSONObject.NULL;
						}
					} catch (Exception e) {
						personphoto = JSONObject.NULL;
					}
					contact.put("headportrait", personphoto);//byte[]
					// The fields below are gated by type. Type 1151 gets no mobile phone, job
					// phone, job email or company address. Type 1025 gets no personal email, home
					// phone or home address, but does get goodsname from localtitle.
					if(type.equals("1025")){
						contact.put("goodsname", mainstruct.opt("localtitle"));
					}else{
						contact.put("goodsname", "");
					}
					contact.put("name", mainstruct.opt("protagonist"));
					// optString turns a missing gender into an empty string; transGender maps "0"
					// and "1" to the gender characters.
					contact.put("gender", transGender(mainstruct.optString("gender")));
					contact.put("birthday", mainstruct.opt("birthday"));
					if(!type.equals("1151")){
						contact.put("mobilephone", getProperties(mainstruct, "mobilephoneno",null));//公共号码：1025、家庭号码：1151,返回值为String
					}else {
						contact.put("mobilephone", "");
					}
					if(!type.equals("1151") && !type.equals("1025")){
						contact.put("ownemailaddr", getProperties(mainstruct, "emailbox","personal"));//电子信箱,返回值为JSON数组字符串
					}else {
						contact.put("ownemailaddr", "");
					}
					contact.put("position", mainstruct.opt("position"));
					if(!type.equals("1151")){
						contact.put("jobphone", getProperties(mainstruct, "telephoneno","work"));//公司电话
					}else {
						contact.put("jobphone", "");
					}
					if(!type.equals("1151")){
						contact.put("jobemailaddr", getProperties(mainstruct, "emailbox","work"));//工作电子信箱
					}else {
						contact.put("jobemailaddr", "");
					}
					contact.put("comwebsite", mainstruct.opt("url"));
					if(!type.equals("1151")){//家庭
						// getProperties returns a JSON array string, and stripping the [" and "]
						// markers leaves plain text for a single element. Example: ["Road 1"]
						// becomes Road 1, while ["a","b"] becomes a","b.
						contact.put("comaddr", getProperties(mainstruct, "physiaddress","work").replace("[\"", "").replace("\"]", ""));//通讯邮寄地址（工作）
					}else {
						contact.put("comaddr", "");
					}
					contact.put("nativeplace", "");
					contact.put("edubackground", "");
					contact.put("degree", "");
					// affiorganization lands in grade for type 1151 and in company for every other
					// type.
					if(type.equals("1151")){//家庭
						contact.put("grade", mainstruct.opt("affiorganization"));//所属机构负责人/学校班级
						contact.put("company", "");//公司
					}else {
						contact.put("company", mainstruct.opt("affiorganization"));//所属机构
						contact.put("grade", "");//学校班级
					}
					if(!type.equals("1025")){//公共号码
						contact.put("homephone",getProperties(mainstruct, "telephoneno","family"));//家庭号码
					}else {
						contact.put("homephone", "");
					}					
					contact.put("fixphone", "");
					if(!type.equals("1025")){
						contact.put("homeaddr", getProperties(mainstruct, "physiaddress","family").replace("[\"", "").replace("\"]", ""));//通讯邮寄地址（家庭）
					}else {
						contact.put("homeaddr", "");
					}
					contact.put("interests", "");
					contact.put("meetoccasion", "");
					contact.put("groups", "");
					contact.put("remarks", mainstruct.opt("note"));
					contact.put("deleted", 0);
					// Creation and update times come from the info piece's property, not the
					// current time.
					contact.put("createtime", property.opt("createdtime"));
					contact.put("updatetime",property.opt("updatedtime"));
					json = SQLStorageFactory.getService(DataBaseType.USER).insert("contacts.contact", contact);
					if(json.optInt("returncode") != 1){
						throw new Exception(json.optString("returnmsg"));
					}
					//注册更新
					sql = new StringBuilder();
					//注册表中数据及数据分片更新数递增
					sql.append("update fw.dsync_updcount set updatecount=updatecount+1, updatetime=now() where moduleid=");
					sql.append("'").append("d5a7e559-9e1c-4337-8ce7-00cac629cb2c").append("';");
					sql.append("insert into fw.dsync_updrecord(id, updatecount, moduleid, dataid, datatype, recordtime, recordtype) values(");
					sql.append("'").append(DataStoreUtil.createGlobalID()).append("',");
					sql.append("(select updatecount from fw.dsync_updcount where moduleid=");
					sql.append("'").append("d5a7e559-9e1c-4337-8ce7-00cac629cb2c").append("'),");
					sql.append("'").append("d5a7e559-9e1c-4337-8ce7-00cac629cb2c").append("',");
					sql.append("'").append(contact.opt("id")).append("',");
					sql.append("'").append("2").append("',");
					sql.append("now(),");
					sql.append("'").append(1).append("');");
					json = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql.toString());
					if(json.optInt("returncode") != 1){
						throw new Exception(json.optString("returnmsg"));
					}
				}
			}
		} catch (Exception e) {
			logger.error("get contacts from infopieces filed!",e);
		}
	}
	/**
	 * Maps in both directions: "0" and "1" become the gender characters, and those characters map
	 * back to "0" and "1". Null or any other value yields an empty string.
	 */
	private String transGender(String gender){
		if(gender == null)return "";
		if(gender.equals("0"))return "女";
		if(gender.equals("1"))return "男";
		if(gender.equals("女"))return "0";
		if(gender.equals("男"))return "1";
		return "";
	}
	/*
	 * 从主体信息结构体中取得属性值，返回JSON数组字符串
	 */
	private String getProperties(JSONObject mainstruct,String fieldP,String fieldC){
		JSONArray retArray = new JSONArray();
		try {
			if(mainstruct.get(fieldP) != null && mainstruct.get(fieldP) instanceof JSONObject){
				JSONObject telephoneno = mainstruct.optJSONObject(fieldP);
				if(!telephoneno.isNull(fieldC)){
					String[] values = telephoneno.get(fieldC).toString().split(",");
					for (String value : values) {
						if(!value.equals("\"null\"")){
							retArray.put(value);
						}
					}
				}
			}else if (mainstruct.get(fieldP) != null && mainstruct.get(fieldP) instanceof String) {
				String[] values = mainstruct.get(fieldP).toString().split(",");
				for (String value : values) {
					retArray.put(value);
				}
			}
		} catch (JSONException e) {
		}
		return retArray.toString();
	}
	/*
	 * 2.1.091_Release_20171220_patch
	 * 名片及通讯录的cydowid、电话、邮箱、地址等属性集中存储到属性表中，
	 * 每条通讯录同步更新对应管理资讯的结构体，新表保存成功后替换旧表
	 */
	private void dataUpgrade20171220(){
		try {
			// Only resultInsertProperty is initialised here; the other two flags are assigned
			// before they are read.
			boolean resultInsertVcard1,resultInsertContact1,resultInsertProperty = false;
			boolean resultUpdateInfopieces = true;
			//1.检查新表已创建，处理名片数据
			boolean isCreat = SQLStorageFactory.getService(DataBaseType.USER).checkTableExists("contacts.vcard1");
			// Only vcard1 is checked; contact1 is assumed to exist when it is saved later.
			if(!isCreat)throw new Exception("contacts.vcard1 is not created");
			JSONArray vcards = DataAccess.getInstance().excuteSQL("select * from contacts.vcard");
			List<ContactsProperty> properties = new ArrayList<>();
			if(vcards != null && vcards.length() > 0){
				for (int i = 0;i < vcards.length();i++) {
					JSONObject vcard = vcards.getJSONObject(i);
					String cydowid = vcard.optString("cydowid");
					// Each moved field is removed from the row object, so that column is not
					// written when the object is saved into the new table.
					vcard.remove("cydowid");
					if(!cydowid.isEmpty()){
						properties.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.CYDOWID_DEFAULT, cydowid));
					}
					// An empty or missing column is treated as "[]". Any other value must parse as
					// a JSON array, or the exception aborts the whole upgrade before any table is
					// changed. Each element becomes one property row.
					List<String> mobilephone = new JSONArray(vcard.optString("mobilephone","").isEmpty()?"[]":vcard.optString("mobilephone")).getList();
					vcard.remove("mobilephone");
					for (String str : mobilephone) {
						properties.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.PHONE_MOBILE, str));
					}
					mobilephone = new JSONArray(vcard.optString("fixphone","").isEmpty()?"[]":vcard.optString("fixphone")).getList();
					vcard.remove("fixphone");
					for (String str : mobilephone) {
						properties.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.PHONE_WORK, str));
					}
					mobilephone = new JSONArray(vcard.optString("emailaddr","").isEmpty()?"[]":vcard.optString("emailaddr")).getList();
					vcard.remove("emailaddr");
					for (String str : mobilephone) {
						properties.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.EMAIL_WORK, str));
					}
					String address = vcard.optString("address");
					vcard.remove("address");
					if(!address.isEmpty()){
						properties.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.ADDRESS_WORK, address));
					}
				}
			}
			//2.查询主体资讯标签为联系人的资讯片段
			JSONObject jsonPips = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece","infoid,modifydate,structedData", "fullpathlist like '%[2002]%'", "");
			JSONArray infopieces = null;
			// On failure the error is logged and infopieces stays null.
			if(jsonPips.optInt("returncode") == 1){
				infopieces = jsonPips.optJSONArray("result");
			}else{
				logger.error("通讯录信息片段查询失败："+jsonPips.optString("returnmsg"));
			}
			JSONArray contacts = DataAccess.getInstance().excuteSQL("select * from contacts.contact");
			if(contacts != null && contacts.length() > 0){
				for (int i = 0;i < contacts.length();i++) {
					JSONObject contact = contacts.optJSONObject(i);
					JSONObject infopiece = null;
					// Linear search by infoid in which the first match wins, so the matching cost
					// grows with contacts times pieces.
					for (int j = 0;j < infopieces.length() ; j++) {
						JSONObject info = infopieces.optJSONObject(j);
						if(info.optString("infoid").equals(contact.opt("infoid"))){
							infopiece = info;
							break;
						}
					}
					// A contact without a piece clears the flag and stops the loop. The new tables
					// are still saved below, but the old tables are kept because the flag is
					// false.
					if(infopiece == null){
						resultUpdateInfopieces = false;
						logger.error("contact info piece not found: "+contact.optString("infoid"));
						break;
					}
					JSONObject jsonStruct = new JSONObject(infopiece.optString("structeddata"));
					String dordeniaId = contact.optString("cydowid");
					contact.remove("cydowid");
					if(!dordeniaId.isEmpty()){
						properties.add(new ContactsProperty(contact.optString("id"), ContactsProperty.CYDOWID_DEFAULT, dordeniaId));
					}
					List<String> phone = new JSONArray(contact.optString("mobilephone","").isEmpty()?"[]":contact.optString("mobilephone")).getList();
					//家庭号码类型的手机号码以逗号隔开存入结构体
					if(contact.optString("type").equals("1151")){
						// For type 1151, mobile numbers are also written into the structure as one
						// comma-joined string.
						jsonStruct.put("mobilephoneno", listToString(phone));
					}
					contact.remove("mobilephone");
					for (String str : phone) {
						properties.add(new ContactsProperty(contact.optString("id"), ContactsProperty.PHONE_MOBILE, str));
					}
					List<String> work = new ArrayList<String>();//工作电话
					phone = new JSONArray(contact.optString("jobphone","").isEmpty()?"[]":contact.optString("jobphone")).getList();
					work.addAll(phone);
					contact.remove("jobphone");
					List<String> home = new ArrayList<String>();//家庭电话
					phone = new JSONArray(contact.optString("homephone","").isEmpty()?"[]":contact.optString("homephone")).getList();
					home.addAll(phone);
					contact.remove("homephone");
					// fixphone numbers join the home list for type 1151 and the work list
					// otherwise. Example: type 1151 with homephone ["1"] and fixphone ["2"] gives
					// two PHONE_HOME rows and telephoneno "1,2".
					phone = new JSONArray(contact.optString("fixphone","").isEmpty()?"[]":contact.optString("fixphone")).getList();
					contact.remove("fixphone");
					if(contact.optString("type").equals("1151")){//家庭号码
						home.addAll(phone);
						for (String str : home) {
							properties.add(new ContactsProperty(contact.optString("id"), ContactsProperty.PHONE_HOME, str));
						}
						//家庭号码结构体字段为存成字符串，逗号隔开
						jsonStruct.put("telephoneno", listToString(home));
					} else {
						work.addAll(phone);
						for (String str : work) {
							properties.add(new ContactsProperty(contact.optString("id"), ContactsProperty.PHONE_WORK, str));
						}
						//公共号码字段需存成字符串，逗号隔开
						if(contact.optString("type").equals("1025")){
							jsonStruct.put("telephoneno", listToString(work));
						}else {
							//其他类型结构为json，工作号码字段为work，家庭号码字段为family
							JSONObject telephoneno;
							try {
								// Types other than 1025 and 1151 keep their existing telephoneno
								// object and replace only its work key. A missing or unparsable
								// value starts from an empty object, so any family key survives
								// only when the value parses.
								telephoneno = new JSONObject(jsonStruct.optString("telephoneno"));
							} catch (JSONException e) {
								telephoneno = new JSONObject();
							}
							telephoneno.put("work", listToString(work));
							jsonStruct.put("telephoneno", telephoneno);
						}
					}
					phone = new JSONArray(contact.optString("jobemailaddr","").isEmpty()?"[]":contact.optString("jobemailaddr")).getList();
					contact.remove("jobemailaddr");
					for (String str : phone) {
						properties.add(new ContactsProperty(contact.optString("id"), ContactsProperty.EMAIL_WORK, str));
					}
					phone = new JSONArray(contact.optString("ownemailaddr","").isEmpty()?"[]":contact.optString("ownemailaddr")).getList();
					contact.remove("ownemailaddr");
					for (String str : phone) {
						properties.add(new ContactsProperty(contact.optString("id"), ContactsProperty.EMAIL_PERSONAL, str));
					}
					String address = contact.optString("comaddr");
					contact.remove("comaddr");
					if(!address.isEmpty()){
						properties.add(new ContactsProperty(contact.optString("id"), ContactsProperty.ADDRESS_WORK, address));
					}
					address = contact.optString("homeaddr");
					contact.remove("homeaddr");
					if(!address.isEmpty()){
						properties.add(new ContactsProperty(contact.optString("id"), ContactsProperty.ADDRESS_HOME, address));
					}
					if(contact.optString("type").equals("1151")){
						// For type 1151, grade is copied into company before grade is removed from
						// the row.
						contact.put("company", contact.optString("grade"));//工作单位存成与班级相等
					}
					contact.remove("grade");
					contact.remove("groups");
					JSONObject upddata = new JSONObject();
					// The update sends back the piece's own modifydate unchanged, together with
					// the rewritten structeddata. A non-1 return code clears the flag and stops
					// the loop, just as a missing piece does.
					upddata.put("infoid", infopiece.optString("infoid"));
					upddata.put("modifydate", infopiece.optString("modifydate"));
					upddata.put("structeddata", jsonStruct.toString());
					JSONObject json = update("pips.infopiece", upddata, "infoid='"+infopiece.optString("infoid")+"'");
					if(json.optInt("returncode") != 1){
						resultUpdateInfopieces = false;
						logger.error("旧数据处理-更新通讯录失败："+json.optString("returnmsg"));
						break;
					}
				}
			}
			// An empty source array counts as a successful save, so empty tables never block the
			// swap.
			resultInsertVcard1 = vcards.length() == 0 ? true : DataAccess.getInstance().saveEntitiesByJson("contacts.vcard1", vcards.getList());
			resultInsertContact1 = contacts.length() == 0 ? true : DataAccess.getInstance().saveEntitiesByJson("contacts.contact1", contacts.getList()); 
			resultInsertProperty = properties.isEmpty() ? true : DataAccess.getInstance().saveEntities(properties);
			//3.对旧表操作,以上成功才处理
			if(resultUpdateInfopieces && resultInsertVcard1 && resultInsertContact1 && resultInsertProperty){
				DataAccess.getInstance().excuteSQL("drop table contacts.vcard");
				DataAccess.getInstance().excuteSQL("drop table contacts.contact");
				DataAccess.getInstance().excuteSQL("alter table contacts.vcard1 rename to vcard");
				DataAccess.getInstance().excuteSQL("alter table contacts.contact1 rename to contact");
				logger.info("contacts' data upgrade success!");
			}
		} catch (Exception e) {
			logger.error("contacts' data upgrade failed!", e);
		}
	}
	/** 把List当作字符串去掉[]中括号然后 ", "换成 "," */
	private String listToString(List<String> list){
		return list.toString().replaceAll("[\\[\\]]", "").replaceAll(", ", ",");
	}
	/**
	 * Delegates to the USER storage service's update, returning its result JSON with returncode
	 * and returnmsg unchanged.
	 */
	public JSONObject update(String tablePath,JSONObject data,String cond)throws Exception {
		return SQLStorageFactory.getService(DataBaseType.USER).update(tablePath, data, cond);
	}
}
