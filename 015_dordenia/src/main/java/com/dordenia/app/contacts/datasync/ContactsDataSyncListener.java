/*
 * Links the contacts module to the data sync service under a fixed listener id, binds a
 * mobile-server synchronizer through a QR-code frame, and handles sync events on the Swing thread
 * by replacing that frame with a progress frame and clearing a temp directory. For outgoing data,
 * getBusinessDatas loads the requested contacts, vcards, groups, relations and use/share records,
 * writes avatar bytes to ".head" files and the JSON entries to a "srcdata.struct" file, and
 * returns those files. For incoming data, handleBusinessData reads such files back into a JSON
 * array. It then runs three handlers in order (contacts and vcards, use/share records, groups and
 * relations) that apply deletes, inserts and updates through ContactsProcessor and collect the
 * records they handled. The UI methods and the event callback share codeFrame, dataSyncProFrame
 * and dataSynchronizer.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsMsgUtil;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.IOUtils;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 数据同步事件监听
 */
public class ContactsDataSyncListener implements DataSyncListener {
	
	protected Logger log = OriLog.getLogger(ContactsDataSyncListener.class);
	
	/**
	 * Set by openQRCodeFrame and bound again on every type 3 event that arrives while the QR frame
	 * is open; null if the service returned no synchronizer. It is passed to both frames.
	 */
	private MSICDataSynchronizer dataSynchronizer = null;
	
	/**
	 * Non-null only between openQRCodeFrame and the type 0 event that closes and clears it.
	 */
	private QRCodeFrame codeFrame;
	
	/**
	 * Created anew on each type 0 event and never cleared here, so once it is set every later
	 * event is forwarded to it.
	 */
	private DataSyncProgressFrame dataSyncProFrame;
	
	/**
	 * Registration lasts until unRegister is called with the same id.
	 */
	public ContactsDataSyncListener(){
		DataSyncService.getInstance().register("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", this);
	}
	
	public void openQRCodeFrame(){
		// The service may return null, in which case an alert is shown and no frame is opened.
		dataSynchronizer = (MSICDataSynchronizer) DataSyncService.getInstance().bindDataSynchronizer("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", "mobile-server-internet-clouddatachannel");
		if(dataSynchronizer == null){
			showAlert(UIAdapterUtil.getInstance().getLocalString("Contacts_Warn_DataSync_DataSynchronizer_NULL"), OConfirmFrame.ConfirmType.INFORMATION);
		} else {
			codeFrame = new QRCodeFrame(dataSynchronizer);
			codeFrame.open();
			codeFrame.lockFrame(ContactsCacheManager.getAppFrame());
		}
	}
	
	/**
	 * Opens an information or warning dialog under the contacts application frame, with the global
	 * alert title.
	 */
	private void showAlert(String msg, OConfirmFrame.ConfirmType type){
		OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "ContactsIFrame", msg, type);
		alertdialog.open();
		alertdialog.lockFrame(ContactsCacheManager.getAppFrame());
	}
	
	public QRCodeFrame getQRCodeFrame(){
		return codeFrame;
	}
	
	/**
	 * Uses the same id as the constructor, so this listener stops receiving events.
	 */
	public void unRegister(){
		DataSyncService.getInstance().unRegister("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
	}

	@Override
	public void notifyStateChanged(final DataSyncEvent event) {
		// All handling is posted to the Swing event thread, so the frames are only touched there.
		// Inside, the steps run in a fixed order: QR frame update, progress frame creation, event
		// forwarding, temp cleanup.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {

				if(event.getEventType() == 3
					&& codeFrame != null){ //绑定成功
					codeFrame.dataSyncChange(event);
					// Binding again after the frame has seen the event hands the frame the
					// synchronizer as it stands after binding.
					dataSynchronizer = (MSICDataSynchronizer) DataSyncService.getInstance().bindDataSynchronizer("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", "mobile-server-internet-clouddatachannel");
					codeFrame.setDataSynchronizer(dataSynchronizer);
				}
				
				if(event.getEventType() == 0){ //创建SESSION成功
					if(codeFrame != null){
						// Without clearing this flag, closing the QR frame would abort the session
						// that this event reports as created.
						codeFrame.setNeedAbortSessionWhenClose(false);//不再做ABORT
						codeFrame.close();
						codeFrame = null;
					}
					// Built with whatever synchronizer was last bound; if no type 3 event rebound
					// it, this is the one from openQRCodeFrame.
					dataSyncProFrame = new DataSyncProgressFrame(dataSynchronizer);
					dataSyncProFrame.open();
					dataSyncProFrame.lockFrame(ContactsCacheManager.getAppFrame());
				}
				
				// Runs after the creation step, so the type 0 event itself is also delivered to
				// the new progress frame.
				if(dataSyncProFrame != null){
					dataSyncProFrame.dataSyncProgress(event);
				}
				
				if(event.getEventType() == 0
						|| event.getEventType() == 2){//清理临时目录
					// getTempPath creates the directory again if it is missing, so a later export
					// can still write into it after this delete.
					String tempPath = getTempPath();
					OFileTool.deleteDirectory(tempPath);
				}
				
			}
		});
		
	}
	
	/**
	 * Turns a local use/share record row into the JSON shape sent to mobile, keyed by the sync
	 * dataId and the owning contact or vcard id as taskid. Type "1" takes the use branch and any
	 * other value the share branch. The use branch reads the person and organization from the "to"
	 * fields; the share branch reads them from the "from" fields. labeltime is sent as epoch
	 * milliseconds. Any exception, such as a labeltime that does not parse, returns null, and
	 * getBusinessDatas then skips the entry.
	 */
	private JSONObject transUserecordToMobile(JSONObject record, String dataId, String cardId){
		try {
			JSONObject mobileRecord = new JSONObject();
			String type = record.optString("type");
			if(type.equals("1")){//used
				
				mobileRecord.put("dataid", dataId);
				mobileRecord.put("type", "use");
				mobileRecord.put("taskid", cardId);
				mobileRecord.put("isid", record.optString("infoid"));
				mobileRecord.put("personname", record.optString("toperson"));
				Date labeltime = Utils.getSDF().parse(record.optString("labeltime"));
				mobileRecord.put("labeltime", labeltime.getTime());
				mobileRecord.put("useformat", record.optString("useformat"));
				mobileRecord.put("applyevent", record.optString("applyevent"));
				mobileRecord.put("applyproc", record.optString("applyproc"));
				mobileRecord.put("destorganization", record.optString("toorganization"));
				// Mapping: an empty or "0" syscall becomes "system" and any other value becomes
				// "user", so "1" is sent as "user".
				String syscall = record.optString("syscall");
				if("".equals(syscall)){
					syscall = "system";
					mobileRecord.put("syscall", syscall);
				} else {
					if(syscall.equals("0")){
						mobileRecord.put("syscall", "system");
					} else {
						mobileRecord.put("syscall", "user");
					}
				}
				
			}else{//share
				
				mobileRecord.put("dataid", dataId);
				mobileRecord.put("type", "share");
				mobileRecord.put("taskid", cardId);
				mobileRecord.put("isid", record.optString("infoid"));
				mobileRecord.put("personname", record.optString("fromperson"));
				Date labeltime = Utils.getSDF().parse(record.optString("labeltime"));
				if(labeltime != null){
					mobileRecord.put("labeltime", labeltime.getTime());
				}
				mobileRecord.put("sharechannel", record.optString("sharechannel"));
				String syscall = record.optString("syscall");
				if("".equals(syscall)){
					syscall = "system";
					mobileRecord.put("syscall", syscall);
				} else {
					if(syscall.equals("0")){
						mobileRecord.put("syscall", "system");
					} else {
						mobileRecord.put("syscall", "user");
					}
				}
				mobileRecord.put("shareformat", record.optString("shareformat"));
				mobileRecord.put("applyevent", record.optString("applyevent"));
				mobileRecord.put("applyproc", record.optString("applyproc"));
				mobileRecord.put("destorganization", record.optString("fromorganization"));
			}
			return mobileRecord;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Applies contact (type "2") and vcard (type "3") records in two passes. The first pass
	 * handles only deletes (record type 3). The second handles only adds and updates (1 or 2), so
	 * every delete in the batch is applied before any write. A record is added to retList only
	 * when its database call succeeds. Each record is wrapped in its own try, so a failing record
	 * is logged and left out while the loop goes on.
	 */
	private void handleVcadAndContact(JSONArray dataArray, List<UpdateRecord> recordList, List<UpdateRecord> retList
			, int ignoreSum, List<String> failedContactIds){
		
		for(int i=0;i<recordList.size();i++){
			try {
				UpdateRecord record = recordList.get(i);
				String dataId = record.getDataId();
				String dataType = record.getDataType();
				if(dataType.equals("2")){//联系人
					// This contact lookup does not filter on the deleted flag, so soft-deleted
					// contacts are found. The vcard lookup below sets deleted to false and only
					// finds live rows.
					ContactsContact selectiveContact = new ContactsContact();
					selectiveContact.setId(dataId);
					@SuppressWarnings("unchecked")
					List<ContactsContact> getContacts = (List<ContactsContact>) ContactsProcessor.getSelectiveOnes(selectiveContact);
					if(record.getRecordType()==3){//删除
						if(getContacts != null && !getContacts.isEmpty()){//有数据
							// A contact that is already soft-deleted counts as handled without
							// another database call.
							if(getContacts.get(0).getDeleted()){
								retList.add(record);
							} else {
								// The third argument is false here, while the re-add path below
								// passes true and labels that call a physical delete.
								boolean delById = ContactsProcessor.delById(dataId, ContactsContact.class, false);
								if(delById){
									retList.add(record);
								}
							}
						} else {//没有数据
							// Nothing exists locally to delete, so the record is counted as
							// ignored and still reported as handled.
							ignoreSum++;//此条记录不需要请求
							retList.add(record);
						}
					}
				} else if(dataType.equals("3")){//名片
					ContactsVcard selectiveVcard = new ContactsVcard();
					selectiveVcard.setId(dataId);
					selectiveVcard.setDeleted(false);
					@SuppressWarnings("unchecked")
					List<ContactsVcard> getVcards = (List<ContactsVcard>) ContactsProcessor.getSelectiveOnes(selectiveVcard);
					if(record.getRecordType()==3){//删除
						if(getVcards != null && !getVcards.isEmpty()){//有数据
							boolean delById = ContactsProcessor.delById(dataId, ContactsVcard.class, false);
							if(delById){
								retList.add(record);
							}
						} else {//没有数据
							ignoreSum++;//此条记录不需要请求
							retList.add(record);
						}
					}
				}
			} catch (Exception ex){
				log.error(ex);
			}
		}
		
		for(int i=0;i<recordList.size();i++){
			try {
				
				UpdateRecord record = recordList.get(i);
				String dataId = record.getDataId();
				String dataType = record.getDataType();
				if(dataType.equals("2")){//联系人
					ContactsContact selectiveContact = new ContactsContact();
					selectiveContact.setId(dataId);
					@SuppressWarnings("unchecked")
					List<ContactsContact> getContacts = (List<ContactsContact>) ContactsProcessor.getSelectiveOnes(selectiveContact);
					if(record.getRecordType()==1 || record.getRecordType()==2){//新增或更新
						// Linear search of the incoming array for the first entry whose datatype
						// and databody id match this record; the break after handling stops at
						// that first match.
						for(int j=0;j<dataArray.length();j++){
							JSONObject jstemp = dataArray.getJSONObject(j);
							String datatypeTemp = jstemp.optString("datatype");
							JSONObject obj = jstemp.optJSONObject("databody");
							if(datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))){
								ContactsContact contact = ContactsMsgUtil.getContactFromSync(obj);
								//联系人类型外键检查
								String nodeId = obj.optString("type");
								// When the contact type is unknown to the app model, the contact
								// is not written, not reported, and its id goes into
								// failedContactIds for handleGroup to read.
								if(ContactsCacheManager.getAppModel().getContactType(nodeId) == null){
									//联系人类型外键有问题
									failedContactIds.add(contact.getId());
									break;
								}
								if(getContacts != null && !getContacts.isEmpty()){//有数据
									// A soft-deleted local row is physically removed and then
									// inserted fresh. infoId is nulled so that saveOne creates a
									// new snippet, not a reference to the old one.
									if(getContacts.get(0).getDeleted()){//已删除
										boolean delById = ContactsProcessor.delById(dataId, ContactsContact.class, true);
										if(delById){//物理删除
											//执行新增
											contact.setInfoId(null);
											String saveOne = ContactsProcessor.saveOne(contact);
											if(saveOne != null && !saveOne.isEmpty()){
												retList.add(record);
											}
										}
									} else {//更新
										// An update keeps the local infoId and createTime, so the
										// incoming body does not replace them.
										contact.setInfoId(getContacts.get(0).getInfoId());//更新
										contact.setCreateTime(getContacts.get(0).getCreateTime());//更新
										// A changed type cannot use a plain update; the contact is
										// moved with the InfoSnippet that the app model computes
										// for it.
										if(contact.getType().equals(getContacts.get(0).getType())){//类型没变，执行更新
											boolean updateOne = ContactsProcessor.updateOne(contact);
											if(updateOne){
												retList.add(record);
											}
										} else {//类型改变，移动到其他infosnippetType
											InfoSnippet infoSnippet = ContactsCacheManager.getAppModel().getMovedInfoSnippet(contact);
											boolean updateContactType = ContactsProcessor.updateContactType(contact, infoSnippet);
											if(updateContactType){
												retList.add(record);
											}
										}
									}
								} else {//新增
									contact.setInfoId(null);
									String saveOne = ContactsProcessor.saveOne(contact);
									if(saveOne != null && !saveOne.isEmpty()){
										retList.add(record);
									}
								}
								break;
							}
						}
					} 
				} else if(dataType.equals("3")){//名片
					ContactsVcard selectiveVcard = new ContactsVcard();
					selectiveVcard.setId(dataId);
					selectiveVcard.setDeleted(false);
					@SuppressWarnings("unchecked")
					List<ContactsVcard> getVcards = (List<ContactsVcard>) ContactsProcessor.getSelectiveOnes(selectiveVcard);
					if(record.getRecordType()==1 || record.getRecordType()==2){
						for(int j=0;j<dataArray.length();j++){
							JSONObject jstemp = dataArray.getJSONObject(j);
							String datatypeTemp = jstemp.optString("datatype");
							JSONObject obj = jstemp.optJSONObject("databody");
							if(datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))){
								ContactsVcard vcard = ContactsMsgUtil.getVcardFromSync(obj);
								// Only live vcards were looked up, so a soft-deleted vcard with
								// this id goes to the insert branch.
								if(getVcards != null && !getVcards.isEmpty()){//有数据
									//未删除
									vcard.setInfoId(getVcards.get(0).getInfoId());//更新
									vcard.setCreateTime(getVcards.get(0).getCreateTime());//更新
									boolean updateOne = ContactsProcessor.updateOne(vcard);
									if(updateOne){
										retList.add(record);
									}
								} else {//新增
									vcard.setInfoId(null);
									String saveOne = ContactsProcessor.saveOne(vcard);
									if(saveOne != null && !saveOne.isEmpty()){
										retList.add(record);
									}
								}
								break;
							}
						}
					} 
				}
			} catch (Exception ex){
				log.error(ex);
			}
			
		}
		
	}
	
	/**
	 * Applies use (type "6") and share (type "7") records. Entries are matched on databody
	 * "dataid", not "id". If a record with that dataid already exists locally, it is marked
	 * handled. Otherwise the databody taskid is resolved to a live contact, or failing that to a
	 * live vcard, and the record is added to that item's info snippet. A record whose taskid
	 * matches neither is not reported.
	 */
	private void handleUseRecord(JSONArray dataArray, List<UpdateRecord> recordList, List<UpdateRecord> retList
			, int ignoreSum){
		for(int i=0;i<recordList.size();i++){
			try {
				UpdateRecord record = recordList.get(i);
				String dataId = record.getDataId();
				String dataType = record.getDataType();
				if(dataType.equals("6")
						|| dataType.equals("7")){//应用/分享记录
					for(int j=0;j<dataArray.length();j++){
						JSONObject jstemp = dataArray.getJSONObject(j);
						String datatypeTemp = jstemp.optString("datatype");
						JSONObject obj = jstemp.optJSONObject("databody");
						if(datatypeTemp.equals(dataType) && dataId.equals(obj.optString("dataid"))){
							// 根据 dataid 来检测本地是否存在该条应用/分享记录
							JSONObject requestdata = new JSONObject();
							// Single quotes are doubled so the id stays one literal in the
							// condition string; an id a'b becomes dataid ='a''b'.
							requestdata.put("condition", "dataid ='" + dataId.replace("'", "''") + "'");
							JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords", requestdata,true);
							// Already stored locally, so nothing is written and the record counts
							// as ignored and handled.
							if(recordArray.length() > 0){
								//本地已有了 此条记录
								ignoreSum++;//后续不用追加此记录
								retList.add(record);//此条记录已处理
								break;
							}
							//本地没有，只能新增
							//根据 infoid 来增加应用/分享记录
							String taskid = obj.optString("taskid");
							ContactsContact selectiveContact = new ContactsContact();
							selectiveContact.setId(taskid);
							selectiveContact.setDeleted(false);
							@SuppressWarnings("unchecked")
							List<ContactsContact> getContacts = (List<ContactsContact>) ContactsProcessor.getSelectiveOnes(selectiveContact);
							// A live contact takes precedence; the vcard lookup runs only when no
							// contact with the taskid was found.
							if(getContacts != null && !getContacts.isEmpty()){
								if(dataType.equals("6")){
									if(addUseRecord(getContacts.get(0).getInfoId(), obj)){
										retList.add(record);
									} else {
										break;
									}
								}
								if(dataType.equals("7")){
									if(addShareRecord(getContacts.get(0).getInfoId(), obj)){
										retList.add(record);
									}
								}
								break;
							} 
							ContactsVcard selectiveVcard = new ContactsVcard();
							selectiveVcard.setId(taskid);
							selectiveVcard.setDeleted(false);
							@SuppressWarnings("unchecked")
							List<ContactsVcard> getVcards = (List<ContactsVcard>) ContactsProcessor.getSelectiveOnes(selectiveVcard);
							if(getVcards != null && !getVcards.isEmpty()){
								if(dataType.equals("6")){
									if(addUseRecord(getVcards.get(0).getInfoId(), obj)){
										retList.add(record);
									} else {
										break;
									}
								}
								if(dataType.equals("7")){
									if(addShareRecord(getVcards.get(0).getInfoId(), obj)){
										retList.add(record);
									}
								}
							} 
							break;
						}
					}
				} 
			} catch (Exception ex){
				log.error(ex);
			}
		}
	}
	
	/**
	 * Applies group (type "4") and group relation (type "5") records in stages. First, group
	 * deletes are applied against the groups held in the app model. Second, incoming groups are
	 * staged for insert or update, and groups whose name fails the check go into failedGroupIds.
	 * Third, relations are staged, with any older local copy queued for deletion. Finally the
	 * staged groups are written, the group ids are taken again, and the relations are deleted and
	 * saved as one batch. The staging maps are keyed by UpdateRecord so each write can be traced
	 * back to the record to report.
	 */
	private void handleGroup(JSONArray dataArray, List<UpdateRecord> recordList, List<UpdateRecord> retList
			, int ignoreSum, List<String> failedContactIds){
		for(int i=0;i<recordList.size();i++){
			try {
				UpdateRecord record = recordList.get(i);
				String dataId = record.getDataId();
				String dataType = record.getDataType();
				if(dataType.equals("4")){//联系人组
					ContactsGroup localGroup = null;
					// Existence is checked against the app model's group list, not by a database
					// query.
					for(ContactsGroup contactsGroup : ContactsCacheManager.getAppModel().getGroups()){
						if(contactsGroup.getId().equals(dataId)){
							localGroup = contactsGroup;
							break;
						}
					}
					if(record.getRecordType()==3){//删除
						if(localGroup == null){//组不存在
							ignoreSum++;
							retList.add(record);
						} else {//组存在
							boolean delById = ContactsProcessor.delById(dataId, ContactsGroup.class, false);
							if(delById){
								retList.add(record);
							}
						}
					} 
				} 
			} catch (Exception ex){
				log.error(ex);
			}
		}
		
		//先获取：新增、更新的组，再获取：新增的组关系
		Map<UpdateRecord, ContactsGroup> addGroups = new HashMap<UpdateRecord, ContactsGroup>();
		Map<UpdateRecord, ContactsGroup> updateGroups = new HashMap<UpdateRecord, ContactsGroup>();
		Map<UpdateRecord, ContactsGroupRelation> addRelations = new HashMap<UpdateRecord, ContactsGroupRelation>();
		Map<UpdateRecord, ContactsGroupRelation> delRelations = new HashMap<UpdateRecord, ContactsGroupRelation>();
		List<String> failedGroupIds = new ArrayList<String>();
		for(int i=0;i<recordList.size();i++){
			try {
				UpdateRecord record = recordList.get(i);
				String dataId = record.getDataId();
				String dataType = record.getDataType();
				if(dataType.equals("4")){//联系人组
					ContactsGroup localGroup = null;
					for(ContactsGroup contactsGroup : ContactsCacheManager.getAppModel().getGroups()){
						if(contactsGroup.getId().equals(dataId)){
							localGroup = contactsGroup;
							break;
						}
					}
					if(record.getRecordType()==1
							|| record.getRecordType()==2){//新增或更新
						for(int j=0;j<dataArray.length();j++){
							JSONObject jstemp = dataArray.getJSONObject(j);
							String datatypeTemp = jstemp.optString("datatype");
							JSONObject obj = jstemp.optJSONObject("databody");
							if(datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))){
								ContactsGroup group = ContactsMsgUtil.getGroupFromSync(obj);
								// A group that fails to parse or is rejected by checkGroupName is
								// not written. Its id is recorded so that relations to it are
								// skipped below.
								if(group != null && ContactsCacheManager.getAppModel().checkGroupName(group, group.getName())){
									if(localGroup == null){
										addGroups.put(record, group);
									} else {
										updateGroups.put(record, group);
									}
								} else {
									failedGroupIds.add(dataId);
								}
								break;
							}
						}
					} 
				} 
			} catch (Exception ex){
				log.error(ex);
			}
		}
		for(int i=0;i<recordList.size();i++){
			try {
				
				UpdateRecord record = recordList.get(i);
				String dataId = record.getDataId();
				String dataType = record.getDataType();
				if(dataType.equals("5")){//联系人组关系
					if(record.getRecordType()==1
							|| record.getRecordType()==2){//新增或更新
						boolean getRelation = false;
						for(int j=0;j<dataArray.length();j++){
							JSONObject jstemp = dataArray.getJSONObject(j);
							String datatypeTemp = jstemp.optString("datatype");
							JSONObject obj = jstemp.optJSONObject("databody");
							if(datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))){
								getRelation = true;
								ContactsGroupRelation relation = ContactsMsgUtil.getRelationFromSync(obj);
								// Relations pointing at a rejected group are neither staged nor
								// reported.
								if(!failedGroupIds.contains(relation.getGroupId())){
									ContactsGroupRelation selectiveRelation = new ContactsGroupRelation();
									selectiveRelation.setGroupId(relation.getGroupId());
									selectiveRelation.setContactId(relation.getContactId());
									@SuppressWarnings("unchecked")
									List<ContactsGroupRelation> getRelations = (List<ContactsGroupRelation>) ContactsProcessor.getSelectiveOnes(selectiveRelation);
									if(getRelations != null && !getRelations.isEmpty()){//有数据
										// The newer updateTime wins. With a local 10:00 and an
										// incoming 10:05, the incoming relation is staged and the
										// local row is queued for deletion. With an incoming time
										// equal to or earlier than the local one, the local row is
										// kept and the record counts as handled.
										if(getRelations.get(0).getUpdateTime().before(relation.getUpdateTime())){//新记录的更新时间是最新的
											addRelations.put(record, relation);
											delRelations.put(record, getRelations.get(0));
										} else {//原来的记录的更新时间是最新的
											retList.add(record);
										}
									} else {//新增
										addRelations.put(record, relation);
									}
								}
								break;
							}
						}
						// No matching body was sent, so the record is counted as ignored and
						// reported as handled.
						if(!getRelation){//没找到
							ignoreSum++;
							retList.add(record);
						}
					}
				} 
			} catch (Exception ex){
				log.error(ex);
			}
		}
		
		//新的联系人
		List<String> allContactIds = new ArrayList<String>();
		// Contact ids as the app model holds them after the contact pass; used to require that a
		// relation's contact exists locally.
		for(ContactsContact contact : ContactsCacheManager.getAppModel().getContacts()){
			allContactIds.add(contact.getId());
		}
		
		if(!addGroups.isEmpty()){
			// HashMap iteration order is unspecified, so groups are saved in no set order; each
			// save is reported on its own.
			for(Map.Entry<UpdateRecord, ContactsGroup> gEntry : addGroups.entrySet()){
				String saveOne = ContactsProcessor.saveOne(gEntry.getValue());
				if(saveOne != null && !saveOne.isEmpty()){
					retList.add(gEntry.getKey());
				}
			}
		}
		if(!updateGroups.isEmpty()){
			for(Map.Entry<UpdateRecord, ContactsGroup> gEntry : updateGroups.entrySet()){
				boolean updateOne = ContactsProcessor.updateOne(gEntry.getValue());
				if(updateOne){
					retList.add(gEntry.getKey());
				}
			}
		}
		//新的分组
		List<String> allGroupIds = new ArrayList<String>();
		// Taken after the group saves so that relations can refer to groups saved above, to the
		// extent the app model lists them.
		for(ContactsGroup group : ContactsCacheManager.getAppModel().getGroups()){
			allGroupIds.add(group.getId());
		}
		if(!addRelations.isEmpty()){
			List<ContactsGroupRelation> saveRelations = new ArrayList<ContactsGroupRelation>();
			List<String> delRelationIds = new ArrayList<String>();
			List<UpdateRecord> relationRecords = new ArrayList<UpdateRecord>();
			for(Map.Entry<UpdateRecord, ContactsGroupRelation> rEntry : addRelations.entrySet()){
				// Records already in retList are not handled a second time.
				if(!retList.contains(rEntry.getKey())){
					ContactsGroupRelation relation = rEntry.getValue();
					// Both the group and the contact must exist locally for the relation to be
					// saved; the replaced row's id, if any, is queued for deletion alongside.
					if(allGroupIds.contains(relation.getGroupId()) && allContactIds.contains(relation.getContactId())){
						saveRelations.add(relation);
						if(delRelations.get(rEntry.getKey()) != null){
							delRelationIds.add(delRelations.get(rEntry.getKey()).getId());
						}
						relationRecords.add(rEntry.getKey());
					} else {
						//联系人或分组本地不存在且不是外键错误时，此记录视为已处理
						if(!failedContactIds.contains(relation.getContactId()) && !allContactIds.contains(relation.getContactId())
								|| !failedGroupIds.contains(relation.getGroupId()) && !allGroupIds.contains(relation.getGroupId())){
							relationRecords.add(rEntry.getKey());
						}
					}
				}
			}
			// The collected relation records are reported only when both the delete of the
			// replaced rows and the batch save return true.
			if(!saveRelations.isEmpty()){
				boolean delByIds = ContactsProcessor.delByIds(delRelationIds, ContactsGroupRelation.class, true);
				if(delByIds){
					boolean saveGroupRelations = ContactsProcessor.saveGroupRelations(saveRelations);
					if(saveGroupRelations){
						retList.addAll(relationRecords);
					}
				}
			}
		}
		
	}
	
	/**
	 * Adds a share record to the info snippet infoId. It returns false without a service call when
	 * no snippet with that id exists. Field names are the mobile ones that transUserecordToMobile
	 * writes for shares, and labeltime is read as epoch milliseconds. The result is the service's
	 * Boolean; any exception is logged and gives false.
	 */
	private boolean addShareRecord(String infoId, JSONObject obj){
		try {
			InfoSnippet info = getISById(infoId);
			if(info == null){
				return false;
			}
			ShareRecord record = new ShareRecord();
			record.setDataid(obj.optString("dataid"));
			record.setPersonname(obj.optString("personname"));
			record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
			record.setSharechannel(obj.optString("sharechannel"));
			record.setShareFormat(obj.optInt("shareformat"));
			record.setApplyevent(obj.optString("applyevent"));
			record.setApplyproc(obj.optString("applyproc"));
			record.setDestorganization(obj.optString("destorganization"));
			
			JSONObject requestdata = new JSONObject();
			requestdata.put("infoid", infoId);
			requestdata.put("sharerecord", record);
			Boolean addIsShareRecord = (Boolean) Service.execute("OriExplorerService.addIsShareRecord", requestdata,true);
			return addIsShareRecord;
		} catch (Exception e){
			log.error(e);
			return false;
		}
	}
	
	/**
	 * Adds a use record to the info snippet infoId. It returns false when no snippet matches. The
	 * syscall is always SYSTEM and the type always USED, whatever the incoming body says.
	 * Exceptions are logged and give false.
	 */
	private boolean addUseRecord(String infoId, JSONObject obj){
		boolean ret = true;
		try {
			InfoSnippet info = getISById(infoId);
			if(info == null){
				return false;
			}
			UseRecord record = new UseRecord();
			record.setApplyevent(obj.optString("applyevent"));
			record.setApplyproc(obj.optString("applyproc"));
			record.setDataid(obj.optString("dataid"));
			record.setDestorganization(obj.optString("destorganization"));
			record.setDestpersonname(obj.optString("personname"));
			record.setIsid(obj.optString("isid"));
			record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
			// ret is still true at this point, so every record built here is marked as processed.
			record.setProcessmark(ret);
			record.setSharechannel(obj.optString("sharechannel"));
			record.setSyscall(AssignType.SYSTEM);
			record.setType(UserecordType.USED);
			record.setUseFormat(obj.optInt("useformat"));
			
			JSONObject requestdata = new JSONObject();
			requestdata.put("infoid", infoId);
			requestdata.put("userecord", record);
			// The service result replaces the initial true as the return value.
			ret = (Boolean) Service.execute("OriExplorerService.addIsLocalRecord", requestdata,true);
		} catch (Exception e){
			log.error(e);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Looks up an info snippet by id and returns the first match, or null when none matches.
	 * String.valueOf turns a null id into the text "null" instead of throwing, and single quotes
	 * are doubled as in the other conditions.
	 */
	public InfoSnippet getISById(String srcId) {
		String condition = String.format("infoid='%s'", String.valueOf(srcId).replace("'", "''"));	
		String externs = ""; 
		List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, externs);
		if(lookInfosnippets != null && !lookInfosnippets.isEmpty()){
			return lookInfosnippets.get(0);
		}
		return null;
	}

	/**
	 * Rebuilds the incoming data and applies it. Each ".struct" file is parsed as one JSON array,
	 * and if several are given the last one parsed replaces the others. For every entry, the file
	 * named first in databody "unstructdata" is read back into "headportrait" as bytes. A failure
	 * while reading the struct files returns an empty object; otherwise the result holds
	 * "save_results", the handled records, and "save_ignore".
	 */
	@Override
	public JSONObject handleBusinessData(List<File> files,
			List<UpdateRecord> recordList) {
		JSONObject retObj = new JSONObject();
		JSONArray dataArray = new JSONArray();
		try {
			for(File file : files){
				if(OFileTool.getExtensionName(file.getName()).equals("struct")){
					FileInputStream in = new FileInputStream(file);
					List<String> readLines;
					try {
						readLines = IOUtils.readLines(in);
					} finally {
						in.close();
					}
					StringBuilder builder = new StringBuilder();
					// Lines are joined without separators, which is enough for JSON text in which
					// newlines are only whitespace.
					for(String line : readLines){
						builder.append(line);
					}
					dataArray = new JSONArray(builder.toString());
				}
			}
			for(int i=0;i<dataArray.length();i++){//把非结构化数据（头像文件）读回数据体
				JSONObject jsono = dataArray.optJSONObject(i);
				if(jsono.opt("databody") != null){
					JSONObject databody = jsono.optJSONObject("databody");
					try {
						JSONArray unstructdata = databody.optJSONArray("unstructdata");
						// Only the first name in the array is used, and any failure for one entry
						// is logged and affects only that entry.
						String fileName = unstructdata.optString(0);
						// The key is removed before the match, so the handlers never see
						// "unstructdata".
						databody.remove("unstructdata");
						if(!fileName.isEmpty()){
							for(File file : files){
								if(file.getName().equals(fileName)){
									FileInputStream in = new FileInputStream(file);
									try {
										byte[] toByteArray = IOUtils.toByteArray(in);
										databody.put("headportrait", toByteArray);
									} finally {
										in.close();
									}
									break;
								}
							}
						}
					} catch (Exception e) {
						log.error(e);
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
			return retObj;
		}
		List<UpdateRecord> retList = new ArrayList<UpdateRecord>();
		int ignoreSum = 0;//本地无需处理的记录数
		List<String> failedContactIds=new ArrayList<String>();//外键错误的数据
		
		// Order matters: handleGroup reads the failedContactIds filled by the contact pass and
		// checks relations against contacts as they stand after that pass.
		handleVcadAndContact(dataArray, recordList, retList, ignoreSum, failedContactIds);
		handleUseRecord(dataArray, recordList, retList, ignoreSum);
		handleGroup(dataArray, recordList, retList, ignoreSum, failedContactIds);
		
		try {
			retObj.put("save_results", retList);
			retObj.put("save_ignore", ignoreSum);
		} catch (JSONException ex) {
			log.error(ex);
		}
		return retObj;
	}

	@Override
	public List<File> getBusinessDatas(JSONArray conditions) {
		List<File> files = new ArrayList<File>();
		JSONArray retArray = new JSONArray();//归并后的返回结果
		
		//临时变量
		JSONObject retObj = null;
		String dataId=null;
		String dataType=null;
		
		
		JSONObject condObj=null;
		// Each condition runs in its own try, so a failing lookup is logged and the rest are still
		// exported.
		for(int j=0;j<conditions.length();j++){
			try {
				condObj = conditions.optJSONObject(j);
				dataType=condObj.optString("datatype");
				dataId=condObj.optString("dataid");
				if(dataType.equals("2")){
					retObj = new JSONObject();
					retObj.put("datatype", dataType);
					JSONObject dataBody = new JSONObject();
					//搜索联系人
					ContactsContact selectiveContact = new ContactsContact();
					selectiveContact.setId(dataId);//主键ID
					@SuppressWarnings("unchecked")
					List<ContactsContact> getContacts = (List<ContactsContact>) ContactsProcessor.getSelectiveOnes(selectiveContact);
					if(getContacts != null && !getContacts.isEmpty()){//有数据
						dataBody = ContactsMsgUtil.getContactSendJson(getContacts.get(0), false, false);
						retObj.put("databody", dataBody);
						retArray.put(retObj);
					}
				} else if(dataType.equals("3")){
					retObj = new JSONObject();
					retObj.put("datatype", dataType);
					JSONObject dataBody = new JSONObject();
					//搜索名片
					ContactsVcard selectiveVcard = new ContactsVcard();
					selectiveVcard.setId(dataId);//主键ID
					selectiveVcard.setDeleted(false);
					@SuppressWarnings("unchecked")
					List<ContactsVcard> getVcards = (List<ContactsVcard>) ContactsProcessor.getSelectiveOnes(selectiveVcard);
					if(getVcards != null && !getVcards.isEmpty()){//有数据
						dataBody = ContactsMsgUtil.getVcardSendJson(getVcards.get(0), false, false);
						retObj.put("databody", dataBody);
						retArray.put(retObj);
					}
				} else if(dataType.equals("6")
						|| dataType.equals("7")){//应用/分享记录
					retObj = new JSONObject();
					retObj.put("datatype", dataType);
					JSONObject dataBody = new JSONObject();
					//查询应用/分享记录本表
					JSONObject requestdata = new JSONObject();
					requestdata.put("condition", "dataid ='" + dataId.replace("'", "''") + "'");
					JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords", requestdata,true);
					// Only the first stored record with this dataid is exported. Its infoid is
					// mapped to a live contact, or else to a vcard, whose id becomes the mobile
					// taskid.
					if(recordArray.length() >= 1){//取第一条记录
						JSONObject record = recordArray.optJSONObject(0);
						//根据 infoid 来查找 联系人 或 名片，再来获取 主键ID
						String infoId = record.optString("infoid");
						ContactsContact selectiveContact = new ContactsContact();
						selectiveContact.setInfoId(infoId);
						selectiveContact.setDeleted(false);
						@SuppressWarnings("unchecked")
						List<ContactsContact> getContacts = (List<ContactsContact>) ContactsProcessor.getSelectiveOnes(selectiveContact);
						if(getContacts != null && !getContacts.isEmpty()){
							dataBody = transUserecordToMobile(record, dataId, getContacts.get(0).getId());
							if(dataBody == null){
								// A record that cannot be converted is left out of the export.
								continue;
							}
						} else {
							ContactsVcard selectiveVcard = new ContactsVcard();
							selectiveVcard.setInfoId(infoId);
							@SuppressWarnings("unchecked")
							List<ContactsVcard> getVcards = (List<ContactsVcard>) ContactsProcessor.getSelectiveOnes(selectiveVcard);
							if(getVcards != null && !getVcards.isEmpty()){
								dataBody = transUserecordToMobile(record, dataId, getVcards.get(0).getId());
								if(dataBody == null){
									continue;
								}
							} else {
								continue;
							}
						}
						retObj.put("databody", dataBody);
						retArray.put(retObj);
					}
				} else if(dataType.equals("4")){//联系人组
					retObj = new JSONObject();
					retObj.put("datatype", dataType);
					JSONObject dataBody = new JSONObject();
					//搜索组
					ContactsGroup selectiveGroup = new ContactsGroup();
					selectiveGroup.setId(dataId);//主键ID
					@SuppressWarnings("unchecked")
					List<ContactsGroup> getGroups = (List<ContactsGroup>) ContactsProcessor.getSelectiveOnes(selectiveGroup);
					if(getGroups != null && !getGroups.isEmpty()){//有数据
						dataBody = ContactsMsgUtil.getGroupSendJson(getGroups.get(0));
						retObj.put("databody", dataBody);
						retArray.put(retObj);
					}
				} else if(dataType.equals("5")){//联系人组关系
					retObj = new JSONObject();
					retObj.put("datatype", dataType);
					JSONObject dataBody = new JSONObject();
					//搜索关系
					ContactsGroupRelation selectiveRelation = new ContactsGroupRelation();
					selectiveRelation.setId(dataId);//主键ID
					@SuppressWarnings("unchecked")
					List<ContactsGroupRelation> getRelations = (List<ContactsGroupRelation>) ContactsProcessor.getSelectiveOnes(selectiveRelation);
					if(getRelations != null && !getRelations.isEmpty()){//有数据
						dataBody = ContactsMsgUtil.getRelationSendJson(getRelations.get(0));
						retObj.put("databody", dataBody);
						retArray.put(retObj);
					}
				} 
			} catch (Exception ex){
				log.error(ex);
			}
		}
		
		/** 处理非结构化数据 */
		long tempFileName = System.currentTimeMillis();
		for(int i=0;i<retArray.length();i++){
			JSONObject jsono = retArray.optJSONObject(i);
			if(jsono.opt("databody") != null){
				JSONObject databody = jsono.optJSONObject("databody");
				// Only raw byte arrays are exported as files; any other value stays in the body as
				// it is.
				if(!databody.isNull("headportrait") && databody.opt("headportrait") instanceof byte[]){
					// getTempPath already ends with a separator, so the name is appended directly.
					String headFilePath = getTempPath() + tempFileName + ".head";//存储
					try {
						byte[] headportrait = (byte[]) databody.opt("headportrait");
						if(headportrait != null && headportrait.length > 0){
							FileOutputStream out = new FileOutputStream(headFilePath);
							try {
								IOUtils.write(headportrait, out);
							} finally {
								out.close();
							}
						}
					} catch (Exception e) {
						log.error(e);
					} finally {
						// Runs whether or not the write failed. The bytes are always stripped from
						// the body, and unstructdata names the file only when it exists on disk;
						// otherwise it stays an empty string.
						try {
							databody.put("headportrait", "");
							databody.put("unstructdata", "");
							File file = new File(headFilePath);
							if(file.exists()){
								files.add(file);
								JSONArray array = new JSONArray();
								array.put(file.getName());
								databody.put("unstructdata", array);
							}
						} catch (JSONException ex) {
							log.error(ex);
						}
					}
				}
			}
			tempFileName++;
		}
		
		String structFilePath = getTempPath() + File.separator + "srcdata.struct";
		try {
			FileOutputStream out = new FileOutputStream(structFilePath);
			try {
				IOUtils.write(retArray.toString(), out);
			} finally {
				out.close();
			}
		} catch (Exception ex){
			log.error(ex);
		} finally {
			// Added after the head files, so the struct file is always the last entry of the list
			// when it exists.
			File file = new File(structFilePath);
			if(file.exists()){
				files.add(file);
			}
		}
		
		return files;
	}
	
	/**
	 * Returns the contacts "sync" folder under the app's temp directory, ending with a separator.
	 * The folder is created if missing, so callers can write into it directly even after
	 * notifyStateChanged has deleted it.
	 */
	public static String getTempPath() {
		String TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "contacts" + File.separator;
		String path = TEMP_DIR + "sync" + File.separator;
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return path;
	}
	
}
