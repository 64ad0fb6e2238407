/*
 * Acts as a static facade for the contacts app. Most methods put their arguments into a JSONObject
 * under fixed keys and send it by operation name through Service.execute, or call TransmitService,
 * OAppManager and SocialNetService directly. Most wrappers catch any exception, log it and return
 * null or false, so callers must treat those values as failure rather than as an empty result. Two
 * longer paths work differently: searchUserecords filters explorer usage rows in memory by person
 * name using EMAIL_PATTERN, and createReceiptMessage builds a reply message whose body comes from
 * getReceiptBody and handleSendData. The only shared state is the logger and the pattern constant.
 */
package com.dordenia.app.contacts.main.model;

import com.dordenia.app.contacts.contact.comp.AddContactFrame;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.ContactsVcardSharePerson;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds no instance fields. Every method is static except querySocialRecordsByContactid and
 * queryTodoInfoidsByContactid, which need an instance to be called.
 */
public class ContactsProcessor {

	private static final Logger logger = OriLog.getLogger(ContactsProcessor.class);
	/**
	 * Group 1 takes everything before the first '<' and is used as the display name. Inside the
	 * angle brackets it accepts either an email-like address or exactly nine digits.
	 */
	private static final String EMAIL_PATTERN = "([^<]*)<(\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*|[0-9]{9})>";
	/**
	 * Returns the service's String result unchanged. Any exception, including a non-String result
	 * failing the cast, is logged and turns into null.
	 */
	public static String saveOne(Object one,boolean forSync,JSONObject archivedInfo){
		try{
			JSONObject Info = new JSONObject();
			Info.put("one", one);
			Info.put("forSync", forSync);
			Info.put("archivedInfo", archivedInfo);
			return (String)Service.execute("OriContactsService.saveOne", Info,true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * The service's Boolean is unboxed on return, so a null result throws inside the try and also
	 * ends as false.
	 */
	public static boolean saveContacts(List<ContactsContact> contacts,boolean forSync,JSONObject archivedInfo){
		try{
			JSONObject Info = new JSONObject();
			Info.put("contacts", contacts);
			Info.put("forSync", forSync);
			Info.put("archivedInfo", archivedInfo);
			Boolean ret = (Boolean)Service.execute("OriContactsService.saveContacts", Info, true);
			return ret;
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Returns Boolean rather than boolean, so a null service result reaches the caller as null
	 * instead of false. delById2 does not pass a null through in this way.
	 */
	public static Boolean delByIds2(List<String> ids,Class clazz,boolean isTrueDel,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("ids",ids);
			Info.put("forSync", forSync);
			Info.put("clazz", clazz);
			Info.put("isTrueDel", isTrueDel);
			return (Boolean)Service.execute("OriContactsService.delByIds", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * Wraps the single id in a one-element list and uses the same "delByIds" operation as
	 * delByIds2. The boolean return unboxes the result, so null becomes false through the catch.
	 */
	public static boolean delById2(String id,Class clazz,boolean isTrueDel,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			List<String> ids = new ArrayList<String>();
			ids.add(id);
			Info.put("ids",ids);
			Info.put("forSync", forSync);
			Info.put("clazz", clazz);
			Info.put("isTrueDel", isTrueDel);
			Boolean ret = (Boolean)Service.execute("OriContactsService.delByIds", Info, true);
			return ret;
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * Stamps the update time on the caller's vcard before sending, and that change stays on the
	 * object even if the service call fails. A null vcard throws at once and returns false.
	 */
	public static Boolean setDefaultVcard(ContactsVcard vcard){
		try{
			JSONObject Info = new JSONObject();
			vcard.setUpdateTime(new Date());
			Info.put("vcard", vcard);
			return (Boolean)Service.execute("OriContactsService.setDefaultVcard", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	/**
	 * Omits the "onlyupdatefield" key entirely, so whatever the service does when the key is
	 * absent applies. The overload below sends it explicitly.
	 */
	public static Boolean updateOne(Object one,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("one", one);
			Info.put("forSync", forSync);
			return (Boolean)Service.execute("OriContactsService.updateOne", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	/**
	 * The flag goes under the lowercase key "onlyupdatefield", not the parameter's camel-case
	 * name.
	 */
	public static Boolean updateOne(Object one,boolean forSync,boolean onlyUpdateField){
		try{
			JSONObject Info = new JSONObject();
			Info.put("one", one);
			Info.put("forSync", forSync);
			Info.put("onlyupdatefield", onlyUpdateField);
			return (Boolean)Service.execute("OriContactsService.updateOne", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Reuses the "updateOne" operation. The extra "changeType" flag and the snippet are what set
	 * this request apart from a plain update.
	 */
	public static Boolean updateContactType(Object one, InfoSnippet infoSnippet, boolean forSync) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("one", one);
			Info.put("changeType", true);
			Info.put("infoSnippet", infoSnippet);
			Info.put("forSync", forSync);
			return (Boolean)Service.execute("OriContactsService.updateOne", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * The number is normalised first. If nothing usable remains, null is returned without any
	 * service call, so null covers both "no id found" and "bad number".
	 */
	public static String getDordeniaIdByPhone(String phone, boolean fromCloud){
		phone = ContactsDataUtil.getRealMobileNum(phone);
		if(StringUtils.isEmpty(phone)){
			return null;
		}
		try{
			JSONObject Info = new JSONObject();
			Info.put("phone", phone);
			Info.put("fromCloud", fromCloud);
			return (String)Service.execute("OriContactsService.getDordeniaIdByPhone", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<String> lookCompany(String keyword){
		try{
			JSONObject Info = new JSONObject();
			Info.put("keyword", keyword);
			return (List<String>)Service.execute("OriContactsService.lookCompany", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<ContactsContact> searchAllFields(String searchKey,Class clazz){
		try{
			JSONObject Info = new JSONObject();
	        Info.put("searchKey", searchKey);
	        Info.put("clazz", clazz);
			return (List<ContactsContact>)Service.execute("OriContactsService.searchAllFields", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	
	/**
	 * The service returns a JSONArray that is unwrapped with getList. A null array throws inside
	 * the try and is logged, returning null. The three type lookups below all call this with
	 * reLoad false.
	 */
	public static List<ContactsType> getTypes(boolean reLoad){
		try{
			JSONObject Info = new JSONObject();
			Info.put("reLoad", reLoad);
			JSONArray array = (JSONArray)Service.execute("OriContactsService.getTypes", Info, true);
			return (List<ContactsType>)array.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Failures are only logged, so a caller cannot tell whether the listener was actually
	 * registered.
	 */
	public static void addContactsListener(ContactsListener listener){
		try{
			JSONObject Info = new JSONObject();
			Info.put("listener", listener);
			Service.execute("OriContactsService.addContactsListener", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	public static void removeContactsListener(ContactsListener listener){
		try{
			JSONObject Info = new JSONObject();
			Info.put("listener", listener);
			Service.execute("OriContactsService.removeContactsListener", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public static void addTimeFlowListener(TimeFlowListener listener){
		try{
			JSONObject Info = new JSONObject();
			Info.put("listener", listener);
			Service.execute("OriTimeFlowService.addTimeFlowListener", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	public static void removeTimeFlowListener(TimeFlowListener listener){
		try{
			JSONObject Info = new JSONObject();
			Info.put("listener", listener);
			Service.execute("OriTimeFlowService.removeTimeFlowListener", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Unlike most wrappers, this has no try block, so exceptions from TransmitService reach the
	 * caller.
	 */
	public static String sendTransMessage(TransMessage message){
		return TransmitService.getInstance().sendMessage(message);
	}
	
	/**
	 * Only the first matching message is returned if several exist. String.valueOf turns a null id
	 * into the literal text null, so the query still runs.
	 */
	public static TransMessage getTransMessage(String msgId){
		try {
			// quotes in the id are doubled so it stays inside the SQL literal
			String condition = "transtype=1 and msgid='"+String.valueOf(msgId).replace("'", "''")+"'";
			List<TransMessage> list = TransmitService.getInstance().queryMessage(condition);
			if(list.isEmpty()){
				return null;
			}
			return list.get(0);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Declares Exception, so the caller must handle cloud lookup failures itself.
	 */
	public static int getTransMessageStatus(String msgId) throws Exception{
		return TransmitService.getInstance().getMessageStatusFromCloud(msgId);
	}
	
	/**
	 * Equivalent to changeTransMessageStatus(msgId, 2).
	 */
	public static void setTransMessageHandled(String msgId){
		TransmitService.getInstance().changeMessageStatus(msgId, 2, true);
	}
	
	/**
	 * Differs from changeTransMessageStatus below only in passing false as the third argument.
	 */
	public static void changeTransMessageStatusToLocal(String msgId, int status){
		TransmitService.getInstance().changeMessageStatus(msgId, status, false);
	}
	
	public static void changeTransMessageStatus(String msgId, int status){
		TransmitService.getInstance().changeMessageStatus(msgId, status, true);
	}
	
	public static void updateMessageBizData(String msgId, JSONObject bizData){
		TransmitService.getInstance().updateMessageBizData(msgId, bizData);
	}
	
	public static Boolean deleteTransMessage(String msgId){
		return TransmitService.getInstance().deleteMessage(msgId);
	}
	
	/**
	 * Registers under the key "contact", the same channel name that createReceiptMessage puts on
	 * outgoing receipts.
	 */
	public static void addTransmitListener(TransmitListener listener){
		try{
			TransmitService.getInstance().addTransmitListener("contact", listener);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Removal is by the "contact" key alone, so no listener object is needed.
	 */
	public static void removeTransmitListener(){
		try{
			TransmitService.getInstance().removeTransmitListener("contact");
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	
	
   /**
    * Errors are swallowed without logging here; addPhoneCydowid logs them.
    */
   public static void checkPhoneAndDordeniaID(){
	   try{
		    JSONObject Info = new JSONObject();
		   	Service.execute("OriContactsService.checkPhoneAndDordeniaID", Info, true);
	   }catch(Exception ex){
			
		}
	}
   
   public static void addPhoneCydowid(String phone,String cydowid){
	   try{
		   JSONObject Info = new JSONObject();
		   Info.put("phone",phone);
		   Info.put("cydowid", cydowid);
		   Service.execute("OriContactsService.addPhoneCydowid", Info, true);
	   }catch(Exception ex){
		   logger.error(OriLog.logStack(ex));
	   }
   }
	
	/**
	 * Returns the first type in list order that matches. A null or empty type matches the entry
	 * with node id "1580", and any other value matches by name or node id. For example,
	 * getVcardType("") returns the "1580" entry, while getVcardType("x") returns null unless some
	 * entry is named or numbered "x".
	 */
	public static ContactsType getVcardType(String type){
		List<ContactsType> types = ContactsProcessor.getTypes(false);
		if(types==null){
			return null;
		}
		for(ContactsType contactsType:types){
			if(((type==null||type.isEmpty())&&  contactsType.getNodeId().equals("1580"))
					||contactsType.getName().equals(type)||contactsType.getNodeId().equals(type)){
				return contactsType;
			}
		}
		return null;
	}
	
	/**
	 * Unlike getVcardType, a null or empty type returns null here instead of falling back to a
	 * default entry.
	 */
	public static ContactsType getContactType(String type){
		List<ContactsType> types = ContactsProcessor.getTypes(false);
		if(types==null||type==null||type.isEmpty()){
			return null;
		}
		for(ContactsType contactsType:types){
			if(contactsType.getName().equals(type)||contactsType.getNodeId().equals(type)){
				return contactsType;
			}
		}
		return null;
	}
   
	
	/**
	 * Looks only for node id "1136" and returns null if the type list could not be loaded or has
	 * no such entry.
	 */
	public static ContactsType getContactDefaultType(){
		List<ContactsType> types = ContactsProcessor.getTypes(false);
		if(types==null){
			return null;
		}
		for(ContactsType contactsType:types){
			if(contactsType.getNodeId().equals("1136")){
				return contactsType;
			}
		}
		return null;
	}
	/**
	 * Errors are logged, and a null service result also ends as false. The search-record methods
	 * below return false or null without logging.
	 */
	public static boolean saveGroupRelations(List<ContactsGroupRelation> relations,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("relations", relations);
			Info.put("forSync", forSync);
			return (Boolean)Service.execute("OriContactsService.saveGroupRelations", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * The limit is forwarded unchanged. Any failure, including a wrong result type, returns null.
	 */
	public static List<SearchRecord> getRecords(int limit){
		try{
			JSONObject Info = new JSONObject();
			Info.put("limit", limit);
			return (List<SearchRecord>)Service.execute("OriContactsService.getRecords", Info, true);
		}catch(Exception ex){
			return null;
		}
	}

	/**
	 * A null Boolean from the service unboxes into an exception that is caught, so it reads as
	 * false.
	 */
	public static boolean saveRecord(SearchRecord record){
		try{
			JSONObject Info = new JSONObject();
			Info.put("record", record);
			return (Boolean)Service.execute("OriContactsService.saveRecord", Info, true);
		}catch(Exception ex){
			return false;
		}
	}
	
	


	public static boolean delRecord(SearchRecord record){
		try{
			JSONObject Info = new JSONObject();
			Info.put("record", record);
			return (Boolean)Service.execute("OriContactsService.delRecord", Info, true);
		}catch(Exception ex){
			return false;
		}
	}

	public static boolean delAllRecord(){
		try{
			JSONObject Info = new JSONObject();
			return (Boolean)Service.execute("OriContactsService.delAllRecord", Info, true);
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * Queries usage records whose fromperson contains the keyword, then keeps only the rows where
	 * at least one person's display name contains it. Each kept row is rewritten to list only the
	 * matching names. Rows with an empty fromperson are kept unchanged.
	 */
	public static List<UseRecordView> searchUserecords(String keyword){
		try{
			// The keyword is escaped for LIKE, and the condition below declares '/' as the escape
			// character to match that.
			String sqlKey = DataStoreUtil.sqlEscapeLikeSelect(keyword);
			JSONObject Info = new JSONObject();
			Info.put("fields", "infoid, max(labeltime) as labeltime, fromperson");
			// The condition text ends with a GROUP BY, so each infoid/fromperson pair yields one
			// row carrying its latest labeltime.
			Info.put("condition", "sharechannel!='微信' and sharechannel!='QQ' and fromperson like '%"+sqlKey+"%' "
					+ " escape '/' "
					+ " group by infoid, fromperson");
			// A null result from the service throws when getList is called, so the method logs and
			// returns null.
			List<UseRecordView> recordViews = ((JSONArray)Service.execute("OriExplorerService.lookUserecords", Info, true)).getList();
			if(recordViews!=null && !recordViews.isEmpty()){
				Iterator<UseRecordView> it =  recordViews.iterator();
				while(it.hasNext()){
					UseRecordView useRecordView = it.next();
					boolean needRemove = true;
					String fromPerson = useRecordView.getFromPerson();
					if(fromPerson!=null&&!fromPerson.isEmpty()){
						List<String> retPersons = new ArrayList<String>();
						// fromperson holds several entries separated by ';', and each one is
						// tested on its own.
						String[] persons = fromPerson.split(";");
						for(String person:persons){
							String personName = getPersonName(person);
							// Matching here uses the raw keyword, not the SQL-escaped one, and
							// ignores case on both sides.
							if(personName.toLowerCase().contains(keyword.toLowerCase())){
								retPersons.add(personName);
								needRemove=false;
							}
						}
						// Removing through the iterator is what allows dropping rows from the list
						// during the loop.
						if(needRemove){
							it.remove();
							continue;
						}
						if(!retPersons.isEmpty()){
							// The row's fromperson is replaced by only the matching names, rebuilt
							// by Utils.changeListToString with ";".
							useRecordView.setFromPerson(Utils.changeListToString(retPersons, "", ";"));
						}
					}
				}
			}
			return recordViews;
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	private static String getPersonName(String person){
		Pattern pattern = Pattern.compile(ContactsProcessor.EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(person);
		if(matcher.find()){
			return matcher.group(1);
		}else{
			return person;
		}
	}
	
	/**
	 * Uses the two-argument Service.execute, unlike the other calls here, and passes the caller's
	 * JSONObject as the request itself.
	 */
	public static boolean shareInfoSnippet(JSONObject data){
		try{
			return (Boolean)Service.execute("OriChannelService.sendShareISMessage", data);	
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	/**
	 * This getter and the single and batch lookups that follow share one shape: they forward an
	 * id, an id list or an infoid, cast the result, and return null on any failure.
	 */
	public static List<ContactsVcard> getAllVcards(){
		try{
			JSONObject Info = new JSONObject();
			return (List<ContactsVcard>)Service.execute("OriContactsService.getAllVcards", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static ContactsVcard getVcardById(String id){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			return (ContactsVcard)Service.execute("OriContactsService.getVcardById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	public static List<ContactsVcard> getVcardsById(List<String> ids){
		try{
			JSONObject Info = new JSONObject();
			Info.put("ids", ids);
			return (List<ContactsVcard>)Service.execute("OriContactsService.getVcardsById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static ContactsVcard getVcardByInfod(String infoid){
		try{
			JSONObject Info = new JSONObject();
			Info.put("infoid", infoid);
			return (ContactsVcard)Service.execute("OriContactsService.getVcardByInfod", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<ContactsInitVcard> getAllInitVcards(){
		try{
			JSONObject Info = new JSONObject();
			return (List<ContactsInitVcard>)Service.execute("OriContactsService.getAllInitVcards", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<ContactsContact> getAllContacts(){
		try{
			JSONObject Info = new JSONObject();
			return (List<ContactsContact>)Service.execute("OriContactsService.getAllContacts", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static ContactsContact getContactById(String id){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			return (ContactsContact)Service.execute("OriContactsService.getContactById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	public static List<ContactsContact> getContactsById(List<String> ids){
		try{
			JSONObject Info = new JSONObject();
			Info.put("ids", ids);
			return (List<ContactsContact>)Service.execute("OriContactsService.getContactsById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	public static ContactsContact getContactByInfod(String infoid){
		try{
			JSONObject Info = new JSONObject();
			Info.put("infoid", infoid);
			return (ContactsContact)Service.execute("OriContactsService.getContactByInfod", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	
	
	public static List<ContactsGroup> getAllGroups(){
		try{
			JSONObject Info = new JSONObject();
			return (List<ContactsGroup>)Service.execute("OriContactsService.getAllGroups", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static ContactsGroup getGroupById(String id){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			return (ContactsGroup)Service.execute("OriContactsService.getGroupById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<ContactsGroupRelation> getGroupRelationBySelective(ContactsGroupRelation selective){
		try{
			JSONObject Info = new JSONObject();
			Info.put("selective", selective);
			return (List<ContactsGroupRelation>)Service.execute("OriContactsService.getGroupRelationBySelective", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static boolean removeGroupRelations(List<String> ids,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("ids", ids);
			Info.put("forSync", forSync);
			Boolean ret = (Boolean)Service.execute("OriContactsService.removeGroupRelations", Info, true);
			return ret;
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * The result arrives as a JSONArray. A null array throws on getList, which the catch turns
	 * into null. The next two queries behave the same way.
	 */
	public static List<ContactPerson> queryAllHasInfoPersons(){
		try{
			JSONObject Info = new JSONObject();
			JSONArray infoList = (JSONArray)Service.execute("OriContactsService.queryAllHasInfoPersons", Info, true);
			return (List<ContactPerson>)infoList.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<ContactRelationInfo> queryAllHasPersonInfos(){
		try{
			JSONObject Info = new JSONObject();
			JSONArray infoList = (JSONArray)Service.execute("OriContactsService.queryAllHasPersonInfos", Info, true);
			return (List<ContactRelationInfo>)infoList.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<ContactRelationInfo> queryAllHasPersonSocialRecords(){
		try{
			JSONObject Info = new JSONObject();
			JSONArray infoList = (JSONArray)Service.execute("OriContactsService.queryAllHasPersonSocialRecords", Info, true);
			return (List<ContactRelationInfo>)infoList.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * The JSONObject result is converted with getMap and cast through a raw Map. The value types
	 * are not checked here, so a mismatch would only show up when the caller reads the lists.
	 */
	public static Map<String,List<ContactPerson>> queryPersonsByInfoidList(List<String> infoidList){
		try{
			JSONObject Info = new JSONObject();
			Info.put("infoidList", infoidList);
			JSONObject infoidToPersonMapObj = (JSONObject)Service.execute("OriContactsService.queryPersonsByInfoidList", Info, true);
			return (Map)infoidToPersonMapObj.getMap();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public static Map<String,List<ContactPerson>> queryShareFromPersonsByInfoidList(List<String> infoidList){
		try{
			JSONObject Info = new JSONObject();
			Info.put("infoidList", infoidList);
			JSONObject infoidToPersonMapObj = (JSONObject)Service.execute("OriContactsService.queryShareFromPersonsByInfoidList", Info, true);
			return (Map)infoidToPersonMapObj.getMap();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<ContactPerson> querySharefromPersonsOfTodo(){
		try{
			JSONObject Info = new JSONObject();
			JSONArray infoidToPersonMapObj = (JSONArray)Service.execute("OriContactsService.querySharefromPersonsOfTodo", Info, true);
			return (List<ContactPerson>)infoidToPersonMapObj.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<ContactPerson> querySharetoPersonsOfTodo(){
		try{
			JSONObject Info = new JSONObject();
			JSONArray infoidToPersonMapObj = (JSONArray)Service.execute("OriContactsService.querySharetoPersonsOfTodo", Info, true);
			return (List<ContactPerson>)infoidToPersonMapObj.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Instance method, unlike its neighbours, so it needs a ContactsProcessor object to be called.
	 */
	public List<ContactRelationInfo> querySocialRecordsByContactid(String contactid){
		try{
			JSONObject Info = new JSONObject();
			Info.put("contactid", contactid);
			JSONArray array = (JSONArray)Service.execute("OriContactsService.querySocialRecordsByContactid", Info, true);
			return array.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	public List<String> queryTodoInfoidsByContactid(String contactid){
		try{
			JSONObject Info = new JSONObject();
			Info.put("contactid", contactid);
			JSONArray array = (JSONArray)Service.execute("OriContactsService.queryTodoInfoidsByContactid", Info, true);
			return array.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same JSONArray unwrapping as the person queries. A missing result ends as null.
	 */
	public static List<ContactsLatestPerson> queryLatestContacts(){
		try{
			JSONObject Info = new JSONObject();
			JSONArray array = (JSONArray)Service.execute("OriContactsService.queryLatestContacts", Info, true);
			return array.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<TimeCard> getPersonTodos(){
		try{
			JSONObject Info = new JSONObject();
			JSONArray array = (JSONArray)Service.execute("OriTimeFlowService.getPersonTodos", Info, true);
			return array.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static List<TimeCard> getTodosByInfoIds(List<String> infoids){
		try{
			JSONObject Info = new JSONObject();
			Info.put("infoids", infoids);
			JSONArray array = (JSONArray)Service.execute("OriTimeFlowService.getTodosByInfoIds", Info, true);
			return array.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Returns nothing, so a failed save is only visible in the log. The two addOrUpdate methods
	 * after this one follow the same pattern.
	 */
	public static void addOrUpdateContactPerson(ContactsLatestPerson person,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("person", person);
			Info.put("forSync", forSync);
			Service.execute("OriContactsService.addOrUpdateContactPerson", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public static void addOrUpdateVcardSharePerson(ContactsVcardSharePerson person,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("person", person);
			Info.put("forSync", forSync);
			Service.execute("OriContactsService.addOrUpdateVcardSharePerson", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public static void addOrUpdateInitVcard(ContactsInitVcard initVcard,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("initvcard", initVcard);
			Info.put("forSync", forSync);
			Service.execute("OriContactsService.addOrUpdateInitVcard", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	public static List<ContactPerson> queryLatestContactPerson(int limit){
		try{
			JSONObject Info = new JSONObject();
			Info.put("limit", limit);
			JSONArray infoList = (JSONArray)Service.execute("OriContactsService.queryLatestContactPerson", Info, true);
			return (List<ContactPerson>)infoList.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Sends the caller's list of persons along with the limit, for the service to choose from.
	 */
	public static List<ContactPerson> queryLatestContactPersonHasFile(int limit,List<ContactPerson> allHasFilePersons){
		try{
			JSONObject Info = new JSONObject();
			Info.put("limit", limit);
			Info.put("allHasFilePersons", allHasFilePersons);
			JSONArray infoList = (JSONArray)Service.execute("OriContactsService.queryLatestContactPersonHasFile", Info, true);
			return (List<ContactPerson>)infoList.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static ContactsLatestPerson getLatestContactPersonById(String id){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			return (ContactsLatestPerson)Service.execute("OriContactsService.getLatestContactPersonById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static ContactsVcardSharePerson getVcardSharePersonById(String id){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			return (ContactsVcardSharePerson)Service.execute("OriContactsService.getVcardSharePersonById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static ContactsInitVcard getInitVcardById(String id){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			return (ContactsInitVcard)Service.execute("OriContactsService.getInitVcardById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	
	public static String getInitVcardIdByContactId(String contactid){
		try{
			JSONObject Info = new JSONObject();
			Info.put("contactid", contactid);
			return (String)Service.execute("OriContactsService.getInitVcardIdByContactId", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	public static ContactsInitVcard getInitVcardIdByInitRecordId(String initRecordId){
		try{
			JSONObject Info = new JSONObject();
			Info.put("initrecordid", initRecordId);
			return (ContactsInitVcard)Service.execute("OriContactsService.getInitVcardIdByInitRecordId", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	/**
	 * The service's Boolean is unboxed, so null or any failure returns false.
	 */
	public static boolean deleteLatestContactPerson(String id,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			return (Boolean)Service.execute("OriContactsService.deleteLatestContactPerson", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	public static boolean deleteVcardSharePerson(String id,boolean forSync){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			return (Boolean)Service.execute("OriContactsService.deleteVcardSharePerson", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	
	public static boolean setTodoCompleted(String tfis,boolean completed){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", tfis);
			Info.put("completed", completed);
			return (Boolean)Service.execute("OriTimeFlowService.setCompletedById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	public static boolean setTodoAnchor(String tfis,boolean anchor){
		try{
			JSONObject Info = new JSONObject();
			Info.put("id", tfis);
			Info.put("anchor", anchor);
			return (Boolean)Service.execute("OriTimeFlowService.setAnchorById", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * Passes 0, which createTodo(List, int) treats as "no moveday", because only positive values
	 * are sent.
	 */
	public static void createTodo(){
		createTodo(0);
	}
	
	public static void createTodo(int moveDay){
		String titleText = UIAdapterUtil.getInstance().getLocalString("Contacts_Selector_Title_Select");
		String tipText = UIAdapterUtil.getInstance().getLocalString("Contacts_ContactPerson_Tip_Name");
		final AddContactFrame addFrame = new AddContactFrame(titleText, tipText);
		addFrame.open();
		addFrame.lockFrame(ContactsCacheManager.getAppFrame());
		// Final so the anonymous listener can fill it. The listener passes it to createTodo after
		// the picker closes.
		final List<OContactItem> contacts = new ArrayList<OContactItem>();
		addFrame.getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<OContactItem> personList = addFrame.getContactPerson();
				if (personList != null) {
					contacts.addAll(personList);
				}
				addFrame.close();
				createTodo(contacts, moveDay);
			}
		});
	}
	
	/**
	 * Hands off to the time-flow app's "createTodo" action with a parameter map rather than a
	 * JSONObject.
	 */
	public static void createTodo(List<OContactItem> contacts,int moveDay){
		try{
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("contacts", contacts);
			// Zero or negative values leave "moveday" out of the map entirely.
			if(moveDay > 0)
				params.put("moveday", moveDay);
			OAppManager.getInstance().execAction("OriTimeFlow", "createTodo", new Object[]{params},false);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public static void openTodo(String tfis){
		try{
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("timecardid", tfis);
			OAppManager.getInstance().execAction("OriTimeFlow", "openTodo",new Object[]{params},false);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * The four flags are forwarded as-is, and the service's result is cast straight to a map from
	 * each node to its child nodes.
	 */
	public static Map<TimePercnode,List<TimePercnode>> getTimePercnode(int type,boolean reload,boolean containdeleted,boolean containdisabled){
		try{
			JSONObject Info = new JSONObject();
			Info.put("type", type);
			Info.put("reload", reload);
			Info.put("containdeleted", containdeleted);
			Info.put("containdisabled", containdisabled);
			return (Map<TimePercnode,List<TimePercnode>>)Service.execute("OriTimeFlowService.getTimePercnode", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * The CSV path and the frame to lock are handed to the explorer app's "importContactFromCSV"
	 * action. Errors are only logged.
	 */
	public static void importCsv(String percpath,OBaseFrame lockFrame){
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("percpath", percpath);
			params.put("parentframe", lockFrame);
			OAppManager.getInstance().execAction("OriExplorer", "importContactFromCSV", new Object[]{params},false);
		} catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Builds a reply message addressed back to the sender of receiveMessage. It does not send it.
	 */
	public static TransMessage createReceiptMessage(TransMessage receiveMessage){
		try {
			DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
			// Returns null when no user is logged in or the message came from the current user, so
			// no receipt is ever addressed to oneself. A null sender id throws and is caught
			// below, which also returns null.
			if(cloudUser == null || receiveMessage.getSenderId().equals(cloudUser.getUserId())){
				return null;
			}
			TransMessage message = new TransMessage();
			message.setSubject(receiveMessage.getSubject());
			message.setChannel("contact");
			message.setSenderId(cloudUser.getUserId());
			JSONObject senderObj = new JSONObject();
			// The sender is a one-entry object mapping the current user's id to their full name.
			senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
			message.setSender(senderObj);
			message.setReceiverId(receiveMessage.getSenderId());
			// Receiver id and receiver object are copied from the original message's sender, so
			// the receipt goes back to where the message came from.
			message.setReceiver(receiveMessage.getSender());
			
			JSONObject body = getReceiptBody(receiveMessage);
			message.setBody(body);
			message.setMsgVersion("0.1");
			// The push data nests under extra.push as type, title and content. It is filled in
			// after being attached to extra.
			Integer pushType = 12;
			JSONObject extra = new JSONObject();
			JSONObject push = new JSONObject();
			extra.put("push", push);	
			push.put("type", pushType);
			// Falls back to the user id when the full name is empty, then appends the localised
			// receipt suffix.
			String title = StringUtils.isEmpty(cloudUser.getFullName())? cloudUser.getUserId():cloudUser.getFullName();
			title += " "+UIAdapterUtil.getInstance().getGlobalString("MessageCenter_Message_Receipt_PosTitle");
			push.put("title", title);
			String content = UIAdapterUtil.getInstance().getGlobalString("MessageCenter_Message_Receipt_PreContent")+receiveMessage.getSubject();
			push.put("content", content);
			message.setExtra(extra);
			return message;
		} catch (Throwable ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Builds the receipt body from the original subject and a time in epoch milliseconds. The
	 * result has a version object, action "receipt", transcode "1" and the same data object under
	 * "data".
	 */
	private static JSONObject getReceiptBody(TransMessage receiveMessage)throws JSONException{
		JSONObject data = new JSONObject();
		data.put("title", receiveMessage.getSubject());
		// The "sendTime" value is taken from the original message's receive time, not its send
		// time.
		long sendTime =  receiveMessage.getReceiveTime().getTime();
		data.put("sendTime", sendTime);
		
		JSONObject retBody = handleSendData(data);
		retBody.put("action", "receipt");
		retBody.put("transcode", "1");
		retBody.put("data", data);
		return retBody;
	}
	
	/**
	 * Wraps data as {"version":{"cur":1,"min":1},"data":data}. Any "morefields" object is moved
	 * into data's top level first, which changes the caller's object. For example,
	 * {"title":"a","morefields":{"k":1}} becomes {"title":"a","k":1}.
	 */
	public static JSONObject handleSendData(JSONObject data){
		JSONObject handledData = new JSONObject();
		try {
			JSONObject version = new JSONObject();
			version.put("cur", 1);
			version.put("min", 1);
			handledData.put("version", version);
			// This step is skipped only when isNull reports the key as null. Keys from morefields
			// overwrite existing keys in data that have the same name.
			if (!data.isNull("morefields")) {
				JSONObject moreFields = (JSONObject) data
						.remove("morefields");
				Iterator<String> it = moreFields.keys();
				while (it.hasNext()) {
					String next = it.next();
					data.put(next, moreFields.opt(next));
				}
			}
			handledData.put("data", data);
		} catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return handledData;
	}
	
	/**
	 * Looks up the local user first and asks the cloud only when that fails. The sender id itself
	 * is returned when neither finds a user.
	 */
	public static String getTitle(String senderId){
		String ret = senderId;
		SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
		if(socialUser==null){
			socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
		}
		// Once a user is found, its full name is returned even if that name is empty or null.
		if(socialUser != null)
			ret = socialUser.getFullName();
		return ret;
	}
}
