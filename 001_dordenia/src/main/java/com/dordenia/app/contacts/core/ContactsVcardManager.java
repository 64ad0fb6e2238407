/*
 * Manages vcard records like the contact manager does, keeping the info snippet through
 * Contacts2ExplorerManager, the DataAccess row, a DataSyncService entry tagged "3" and a
 * ContactsListenerManager event in step. Saves fill defaults and links before writing, and deletes
 * load ids before rows are removed. The bulk update re-reads the changed rows by id to push them
 * to snippets. The sync service is shared through a static field set when the singleton is first
 * built.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsVcardManager {

	private Logger logger = OriLog.getLogger(ContactsVcardManager.class);
	
	private static ContactsVcardManager inst;
	/**
	 * Assigned in the private constructor, so it is set once getInstance has run.
	 */
	private static DataSyncService syncService;
 
	private ContactsVcardManager(){
		syncService = DataSyncService.getInstance();
	}
	public static synchronized ContactsVcardManager getInstance() {
		if(inst == null) {
			inst = new ContactsVcardManager();
		}
		return inst;
	}

	/**
	 * Returns the id on success and null when no info id can be obtained or the save fails; a
	 * supplied id is used as is, with no lookup for an existing row.
	 */
	public String saveVcard(ContactsVcard vcard){
		// Missing or empty gender defaults to "0", and a null deleted flag to false.
		if(vcard.getGender() == null || vcard.getGender().isEmpty()) {
			vcard.setGender("0");
		}
		if (vcard.getDeleted() == null){
			vcard.setDeleted(false);
		}
		  
		// An empty dordeniaId is filled from the current cloud user; with no user set it stays empty.
		DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty("cydowuser");
		if((vcard.getDordeniaId() == null || vcard.getDordeniaId().isEmpty()) && cloudUser != null) {
			vcard.setDordeniaId(cloudUser.getId());
		}
		// The snippet is created before the id below is filled in, so a new vcard reaches
		// addVcardToInfo without an id; a null or empty info id ends the save with null.
		if(vcard.getInfoId() == null || vcard.getInfoId().isEmpty()) {
            String infoid = Contacts2ExplorerManager.getInstance().addVcardToInfo(vcard);
            if(infoid == null || infoid.isEmpty()) {
            	logger.error("vcard no infoid" + vcard.getName());
                return null;
            }
            vcard.setInfoId(infoid);
		}
		// One Date feeds both timestamps, so a new vcard starts with equal create and update
		// times, replacing any supplied ones.
		Date date = new Date(); 
		vcard.setCreateTime(date);
		vcard.setUpdateTime(date);

		String id = vcard.getId();
		if(id == null || id.isEmpty()){
			id = DataStoreUtil.createGlobalID();
			vcard.setId(id);
		}
		 
		// The sync entry and the code-0 event follow only a successful save.
		if(DataAccess.getInstance().saveEntity(vcard)) {
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1,id,"3");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(0, vcard));
			logger.info("add vcard success name:" + vcard.getName());
		}
		else{
			return null;
		}
		return id;
	}

	/**
	 * Loads id and infoid before deleting so the ids remain for sync and events after a hard
	 * delete; a failed snippet delete is only logged and the row delete still runs.
	 */
	public boolean delVcards(List<String> ids,boolean isTrueDel){
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", ids);
		List<ContactsVcard> vcards = DataAccess.getInstance().get(ContactsVcard.class,"id,infoid",filters,null);
		for (ContactsVcard vcard : vcards){
            if(!Contacts2ExplorerManager.getInstance().deleteToInfo(vcard.getInfoId(),isTrueDel)) {
				logger.error("delete InfoSnippet failed: " + vcard.getInfoId());
            }
        }
		// For a soft delete this empty entity's deleted flag and update time are written to every
		// row whose id is in ids.
		ContactsVcard vcard =  new ContactsVcard();
		boolean ret = false;
		if (isTrueDel){
			ret = DataAccess.getInstance().delEntity(vcard, filters);
		}
		else{
            vcard.setDeleted(true);
            vcard.setUpdateTime(new Date());
			ret = DataAccess.getInstance().updateEntities(vcard,filters);
		}

		if (ret){
			for (ContactsVcard c : vcards){
				if (isTrueDel){
					syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,c.getId(),"3");
				}
				else{
					syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,c.getId(),"3");
				}
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(4, c.getId()));
			}
		}
		return ret;
	}

	/**
	 * Stamps the update time first, so the caller's vcard carries it even on failure; with toIs
	 * true the snippet update must return this vcard's info id before the row is written.
	 */
	public boolean updateVcard(ContactsVcard vcard, boolean toIs){
        vcard.setUpdateTime(new Date());
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", vcard.getId());
		 
        if(toIs) {
            String infoid = Contacts2ExplorerManager.getInstance().updateVcardToInfo(vcard);
            if(infoid == null || !infoid.equals(vcard.getInfoId())) {
                return false;
            }
        }
		if(DataAccess.getInstance().updateEntity(vcard, filters)){
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,vcard.getId(),"3");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(2, vcard));
			logger.info("update vcard success name:" + vcard.getName());
			return true;
		}
		return false;
		  
	}
	
	/**
	 * Returns rows matching the filters converted from selective, with no further filtering of
	 * deleted ones.
	 */
	public List<ContactsVcard> getVcards(ContactsVcard selective){
		HashMap<String,Object> filters = LDataConverter.getInstance().entityToJson(selective, false).getMap();
		List<ContactsVcard> vcards = DataAccess.getInstance().get(ContactsVcard.class, filters,null);
		return vcards;
	}

	/**
	 * Removes vcards linked to infoid without touching snippets, loading their ids first so sync
	 * entries and code-4 events can follow a hard delete.
	 */
	public boolean delVcardByInfoId(String infoid,boolean isTrueDel){
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("infoid", infoid);
		List<ContactsVcard> vcards = DataAccess.getInstance().get(ContactsVcard.class,"id",filters,null);

		ContactsVcard vcard =  new ContactsVcard();
		boolean ret = false;
		if (isTrueDel){
			ret = DataAccess.getInstance().delEntity(vcard, filters);
		}
		else{
			vcard.setDeleted(true);
			vcard.setUpdateTime(new Date());
			ret = DataAccess.getInstance().updateEntities(vcard,filters);
		}
		if (ret){
			for (ContactsVcard c : vcards){
				if (isTrueDel){
					syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,c.getId(),"3");
				}
				else{
					syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,c.getId(),"3");
				}
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(4, c.getId()));
			}
			logger.info("del vcards success");
		}
		return ret;
	}

	/**
	 * Applies set to every row matching condition, then re-reads those rows by id to update
	 * snippets, record sync entries and notify listeners.
	 */
	public boolean updateVcards(ContactsVcard condition,ContactsVcard set){
		HashMap<String,Object> filters = LDataConverter.getInstance().entityToJson(condition, false).getMap();
		// Ids are read before the update because set may change the very fields condition filters
		// on, after which the rows could no longer be found by condition.
		List<ContactsVcard> matched = DataAccess.getInstance().get(ContactsVcard.class,"id",filters,null);
		// The update time is stamped on set, so every matched row receives it.
		set.setUpdateTime(new Date());
		Boolean updated = DataAccess.getInstance().updateEntities(set, filters);
		if(updated){
			List<String> ids = new ArrayList<String>();
			for (ContactsVcard m : matched){
				ids.add(m.getId());
			}
			HashMap<String,Object> idFilters = new HashMap<String,Object>();
			idFilters.put("id", ids);
			// With no matched ids the re-read is skipped and nothing is synced or fired, even if
			// updated is true.
			List<ContactsVcard> vcards = ids.isEmpty() ? new ArrayList<ContactsVcard>() : DataAccess.getInstance().get(ContactsVcard.class, idFilters,null);
			
			// Each re-read row pushes its new values to its snippet; a null or different info id
			// is only logged, and the sync entry and code-2 event still follow.
			for (ContactsVcard c : vcards){
				String infoid = Contacts2ExplorerManager.getInstance().updateVcardToInfo(c);
				if(infoid == null || !infoid.equals(c.getInfoId())) {
					logger.error("update InfoSnippet failed: " + c.getInfoId());
				}
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,c.getId(),"3");
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(2, c));
			}
			logger.info("update vcards success");
		}
		return updated;
	}
}
