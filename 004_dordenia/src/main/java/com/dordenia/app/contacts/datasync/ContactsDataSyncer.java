/*
 * Tracks counts of failed incoming and outgoing contact sync entries in one lazily created shared
 * instance, and turns the on-disk failure records into a JSON summary for display. Incoming
 * failures are rebuilt from the sync data saved under the FAILEDIN directory via
 * DataSyncUtil.getJsonFromSync. Outgoing failures are looked up by id in the local store through
 * ContactsProcessor. The message-center methods post or remove the sync-failure notice that points
 * the user to that detail.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.tomsgcenter.MessageCenterSender;
import com.dordenia.app.contacts.util.ContactsDataTransUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 联系人同步类，负责全局管理联系人同步相关的处理函数
 */
public class ContactsDataSyncer {
	
	private static Logger  log = OriLog.getLogger(ContactsDataSyncer.class);
	
	/**
	 * Single shared instance; it is created on the first getInstance call and never replaced.
	 */
	private static ContactsDataSyncer inst = null;
	
	//同步异常
	private int failedInCount;
	
	/**
	 * Incoming and outgoing failure counters are only changed through the setters;
	 * createFailedDetail computes its own counts from the record files instead of reading these.
	 */
	private int failedOutCount;
	
	//消息中心消息id,同步异常
	public static final String MSGID_FAILED_INFO = "5da68174505c6840f64d1650";

	//异常中止
	public static final String MSGID_FAILED_ABNORMAL_ABORT ="5da68174505c6840f64d1651";
	
	//空间不足
	public static final String MSGID_FAILED_SPACE_NOTENOUGH ="5da68174505c6840f64d1652";
	
	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private ContactsDataSyncer() {
		
	}
	
	/**
	 * Synchronized so two threads making the first call cannot each create an instance.
	 */
	public synchronized static ContactsDataSyncer getInstance(){
		if(inst==null){
			inst = new ContactsDataSyncer();
		}
		return inst;
	}

	public int getFailedInCount() {
		return failedInCount;
	}

	public void setFailedInCount(int failedInCount) {
		this.failedInCount = failedInCount;
	}

	public int getFailedOutCount() {
		return failedOutCount;
	}

	public void setFailedOutCount(int failedOutCount) {
		this.failedOutCount = failedOutCount;
	}
	
	/**
	 * True when the two counters sum above zero, e.g. 0 in and 1 out gives true.
	 */
	public boolean hasManyFailed(){
		return (failedInCount+failedOutCount)>0 ? true: false;
	}

	/**
	 * 创建失败信息详情
	 */
	public JSONObject createFailedDetail(){
		
		int inCount = 0;
		int outCount = 0;
		List<ContactsItem> failInItems = new ArrayList<ContactsItem>();   
		List<ContactsItem> failOutItems = new ArrayList<ContactsItem>();
		JSONObject result = new JSONObject();

		List<ContactsType> types = null;
		// One try covers both record files, so an exception in the incoming part skips the
		// outgoing part, and the result still holds whatever was gathered before the failure.
		try{
			//失败入库
			String failedInPath = DataSyncUtil.SyncDirType.FAILEDIN + "failedIn.record";
			File failedInRecordFile = new File(failedInPath);
			if(failedInRecordFile.exists()){
				// The record is a JSON array of entries with "datatype", "code" and "dataid"
				// fields.
				String jsonStr = FileUtils.readFileToString(failedInRecordFile,"UTF-8");
				JSONArray failedRecord = new JSONArray(jsonStr);
				for(int i=0;i<failedRecord.length();i++){
					JSONObject ret = failedRecord.getJSONObject(i);
					String dataType = ret.optString("datatype");
					// A missing code defaults to 2, and entries with code 4 are skipped without
					// being counted.
					int code = ret.optInt("code", 2);
					if(code == 4)
						continue;
	
					// Only datatype "3" (built as ContactsVcard), "2" (ContactsContact) and "4"
					// (ContactsGroup) are counted; any other datatype is ignored.
					if(dataType.equals("3") || dataType.equals("2") || dataType.equals("4")){
						inCount++;
						String dataId = ret.optString("dataid");
						// Each incoming failure has a subdirectory named by its dataid, holding
						// the "struct" JSON and an optional "headportrait" file.
						File dataDir = new File(DataSyncUtil.SyncDirType.FAILEDIN+dataId);
						JSONObject obj = DataSyncUtil.getJsonFromSync(dataDir);
						
						if(dataType.equals("3")){
							ContactsVcard vcard = ContactsDataTransUtil.getSyncEntity(ContactsVcard.class, obj);
							ContactsItem contactsItem = new ContactsItem(vcard);
							contactsItem.setSyncFailedCode(code);
							failInItems.add(contactsItem);
						}else if(dataType.equals("2")){
							ContactsContact contact = ContactsDataTransUtil.getSyncEntity(ContactsContact.class, obj);
							ContactsItem contactsItem = new ContactsItem(contact);
							contactsItem.setSyncFailedCode(code);
							failInItems.add(contactsItem);
						}else{
							if(dataType.equals("4")){
								ContactsGroup group = ContactsDataTransUtil.getSyncEntity(ContactsGroup.class, obj);
								ContactsItem contactsItem = new ContactsItem(group);
								contactsItem.setSyncFailedCode(code);
								failInItems.add(contactsItem);
							}else{
								inCount--;
							}
						}
					}
				}
			}
			
			// Loaded on the first group entry and reused for later ones, so all groups are fetched
			// at most once per call.
			List<ContactsGroup> groups = null;
			//失败出库
			String failedOutPath = DataSyncUtil.SyncDirType.FAILEDOUT + "failedOut.record";
			File failedOutRecordFile = new File(failedOutPath);
			if(failedOutRecordFile.exists()){
				String jsonStr = FileUtils.readFileToString(new File(failedOutPath),"UTF-8");
				JSONArray failedRecord = new JSONArray(jsonStr);
				for(int i=0;i<failedRecord.length();i++){
					JSONObject ret = failedRecord.getJSONObject(i);
					String dataType = ret.optString("datatype");
					int code = ret.optInt("code", 2);
					if(code == 4)
						continue;
						
					// Unlike incoming entries, outgoing entries are resolved by id from the
					// current local data, not from saved files.
					if(dataType.equals("3") || dataType.equals("2") || dataType.equals("4")){
						outCount++;
						String dataId = ret.optString("dataid");
						
						if(dataType.equals("3")){
							ContactsVcard vcard = ContactsProcessor.getVcardById(dataId);
							ContactsItem contactsItem = new ContactsItem(vcard);
							contactsItem.setSyncFailedCode(code);
							failOutItems.add(contactsItem);
							
						}else if(dataType.equals("2")){
							ContactsContact contact =ContactsProcessor.getContactById(dataId);
							ContactsItem contactsItem = new ContactsItem(contact);
							contactsItem.setSyncFailedCode(code);
							failOutItems.add(contactsItem);
						}else{
							if(dataType.equals("4")){
								if(groups == null)
									groups = ContactsProcessor. getAllGroups();
								
								// If no group has the entry's id, outCount still includes the
								// entry but no item is added, so the count can exceed the list
								// size.
								for(ContactsGroup group : groups){
									if(group.getId().equals(dataId)){
										ContactsItem contactsItem = new ContactsItem(group);
										contactsItem.setSyncFailedCode(code);
										failOutItems.add(contactsItem);
										break;
									}
								}
							}else{
								outCount--;
							}
						}
						
					}
				}
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		
		try{
			// The item lists are put as Java List objects under these four keys.
			result.put("failedInCount", inCount);
			result.put("failInItems", failInItems);
			result.put("failedOutCount", outCount);
			result.put("failOutItems", failOutItems);
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		
		return result;
	}
	

	/**
	 * 发送同步失败信息
	 */
	public void sendSyncInfoFailedMsg(int count){
		// Deletes the earlier failure notice by its id before sending a fresh one that carries the
		// count and the action name "openSyncFailedDetail".
		MessageCenter.getInstance().deleteMessageById("5da68174505c6840f64d1650");
		MessageCenterSender.notifySyncMsgCenter(MSGID_FAILED_INFO,count,"openSyncFailedDetail");
	}


	/**
	 * 同步成功，删除同步异常信息消息
	 */
	public void clearSyncInfoMsg(){
		MessageCenter.getInstance().deleteMessageById("5da68174505c6840f64d1650",true);
	}
	
}
