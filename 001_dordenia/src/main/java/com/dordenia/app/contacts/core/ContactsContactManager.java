/*
 * Keeps contact records in step across three places: rows stored through DataAccess, info snippets
 * maintained by Contacts2ExplorerManager, and the DataSyncService change log, then notifies
 * ContactsListenerManager listeners. Writes follow a fixed order. Where a method involves the
 * snippet side, that is handled first. The row is written next, and a sync entry and an event
 * follow only a successful row write. Reads build filter maps from entities or field names and
 * hand them to DataAccess. One lazily created instance holds the shared sync service.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsBasicInfo;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsJobInfo;
import com.dordenia.app.contacts.data.entity.ContactsOtherInfo;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsContactManager {
			
	private Logger logger = OriLog.getLogger(ContactsContactManager.class);
	
	private static ContactsContactManager inst;
	/**
	 * Set by the private constructor when getInstance first builds the instance; being static,
	 * every method reads the same service.
	 */
	private static DataSyncService syncService;

	private ContactsContactManager(){
		syncService = DataSyncService.getInstance();
	}

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized ContactsContactManager getInstance() {
		if(inst == null) {
			inst = new ContactsContactManager();
		}
		return inst;
	}
	/**
	 * Returns the contact's id on success and null when the id already exists, no info id can be
	 * obtained, or the save fails; the passed contact may already have been changed in place when
	 * a later step returns null.
	 */
	public String saveContact(ContactsContact contact){

		String id = contact.getId();
		// A missing or empty id means a new contact and a global id is generated; a supplied id is
		// instead looked up first.
		if (id == null || id.isEmpty()){
			id = DataStoreUtil.createGlobalID();
			contact.setId(id);
		}
		else{
			// A blank entity with only the id set serves as the lookup filter, so any contact
			// returned for this id counts as a repeat and aborts the save.
			ContactsContact selective = new ContactsContact();
			selective.setId(contact.getId());
			List<ContactsContact> contacts = this.getContacts(selective);
			if (contacts != null && !contacts.isEmpty()){
				logger.error("contact id is repeated :" + contact.getId());
				return null;
			}
		}

		// Missing or empty gender defaults to "0"; getBasicInfo() must not return null here or
		// this line throws.
		if(contact.getBasicInfo().getGender() == null || contact.getBasicInfo().getGender().isEmpty()){
			contact.getBasicInfo().setGender("0");
		}
		
		if (contact.getDeleted() == null){
			contact.setDeleted(false);
		}
		
		// One Date object feeds both timestamps, so a new contact starts with equal create and
		// update times, replacing any supplied ones.
		Date date = new Date();		
		contact.setCreateTime(date);
		contact.setUpdateTime(date);

        // Without an info id a snippet is created first and its id stored on the contact before
        // the row is saved; a null or empty result ends the save with null, so this path never
        // writes a row lacking an info id.
        if(contact.getInfoId() == null || contact.getInfoId().isEmpty()) {
            String infoid = Contacts2ExplorerManager.getInstance().addContactToInfo(contact);
            if(infoid == null || infoid.isEmpty()) {
            	logger.error("contact no infoid name:" + contact.getBasicInfo().getName());
                return null;
            }
            contact.setInfoId(infoid);
        }

		// The sync record and the event with code 0 are produced only after the row is saved.
		if(DataAccess.getInstance().saveEntity(contact)){
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1,id,	"2");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(0, contact));
			logger.info("add contact success name:" + contact.getBasicInfo().getName());
		}
		else{
			return null;
		}
		return id;
	}

	/**
	 * Deletes the contacts whose ids are in ids, physically when isTrueDel is true and otherwise
	 * by marking them deleted; returns the row operation's result.
	 */
	public boolean delContacts(List<String> ids,boolean isTrueDel){
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", ids);
		// Only id and infoid are loaded, and they are read before the delete so both values are
		// still at hand for the snippet, sync and event steps after a hard delete.
		List<ContactsContact> contacts = DataAccess.getInstance().get(ContactsContact.class,"id,infoid",filters,null);

		// A failed snippet delete is only logged and does not stop the row delete.
		for (ContactsContact contact : contacts){
			if(!Contacts2ExplorerManager.getInstance().deleteToInfo(contact.getInfoId(),isTrueDel)) {
                logger.error("delete InfoSnippet failed: " + contact.getInfoId());
			}
		}
		
		boolean ret = false;
		
		// For a soft delete this empty entity's deleted flag and update time are the values
		// written to every row whose id is in ids; for a hard delete the filters alone pick the
		// rows.
		ContactsContact contact = new ContactsContact();
		if (isTrueDel){
			ret = DataAccess.getInstance().delEntity(contact, filters);
		}
		else{
            contact.setDeleted(true);
            contact.setUpdateTime(new Date());
			ret = DataAccess.getInstance().updateEntities(contact,filters);
		}
		
		// Sync entries and a code-4 event carrying only the id go out per row loaded earlier, so
		// ids that matched no row produce none.
		if (ret){
			for (ContactsContact c : contacts){
				if (isTrueDel){
					syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,c.getId(),"2");
				}
				else{
					syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,c.getId(),"2");
				}
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(4, c.getId()));
			}
			logger.info("del contacts success");
		}
		
		return ret;
	}
	
	/**
	 * The snippet is updated first; the row is written only when the returned info id equals the
	 * contact's current one, so a null or different id leaves the row untouched and returns false.
	 */
	public boolean updateContactType(ContactsContact contact, InfoSnippet infoSnippet){
		String infoid = Contacts2ExplorerManager.getInstance().updateContactTypeToInfo(contact, infoSnippet);
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", contact.getId());
		boolean ret = false;
		if(infoid != null && infoid.equals(contact.getInfoId())) {
			contact.setUpdateTime(new Date());
			ret = DataAccess.getInstance().updateEntity(contact, filters);
		}
		if (ret){
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,contact.getId(),"2");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(2, contact));
			logger.info("update contact success name:" + contact.getBasicInfo().getName());
		}
		return ret;
	}

	/**
	 * The update time is set before anything else, so the passed entity carries the new time even
	 * when false is returned. With toIs true the snippet update must return this contact's own
	 * info id before the row is written; with false the row is written directly.
	 */
	public boolean updateContact(ContactsContact contact, boolean toIs){
        contact.setUpdateTime(new Date());
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", contact.getId());

        if(toIs) {
            String infoid = Contacts2ExplorerManager.getInstance().updateContactToInfo(contact);
            if (infoid == null || !infoid.equals(contact.getInfoId())){
            	return false;
            }
        }

		if(DataAccess.getInstance().updateEntity(contact, filters)){
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,contact.getId(),"2");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(2, contact));
			logger.info("update contact success name:" + contact.getBasicInfo().getName());
			return true;
		}
		return false;
	}
	
	/**
	 * Filters come from converting selective with LDataConverter; rows are returned as DataAccess
	 * gives them, with no further filtering of deleted ones.
	 */
	public List<ContactsContact> getContacts(ContactsContact selective){
		HashMap<String,Object> filters = LDataConverter.getInstance().entityToJson(selective, false).getMap();
		List<ContactsContact> contacts = DataAccess.getInstance().get(ContactsContact.class, filters,null);
		return contacts;
	}
	
	/**
	 * Same filter building as getContacts but through DataAccess.search, and rows whose deleted
	 * flag is true are removed afterwards.
	 */
	public List<ContactsContact> searchContacts(ContactsContact like){
		HashMap<String,Object> filters = LDataConverter.getInstance().entityToJson(like, false).getMap();
		List<ContactsContact> contacts = DataAccess.getInstance().search(ContactsContact.class, filters,null);
		if (!contacts.isEmpty()){
			Iterator<ContactsContact> it = contacts.iterator();
			while (it.hasNext()){
				ContactsContact contact = it.next(); 
				// Checking for null first avoids unboxing a null flag; a null flag counts as not
				// deleted and the row is kept.
				if (contact.getDeleted() != null && contact.getDeleted()){
					it.remove();
				}
			}
		}
		return contacts;
	}

	/**
	 * Every declared field of ContactsBasicInfo (except the one skipped below), ContactsJobInfo
	 * and ContactsOtherInfo becomes a lowercase filter key with searchKey as its value, so one
	 * search covers all of them; a name shared by two classes yields a single key.
	 */
	public List<ContactsContact> searchAllFields(String searchKey){
		HashMap<String,Object> filters = new HashMap<String,Object>();

        Field[] fields = ContactsBasicInfo.class.getDeclaredFields();
        for(Field field : fields){
        	// 此处过滤 ContactsBasicInfo 中的headPortrait 字段, 不参与搜索
            if(field.getName().toLowerCase().equals("headportrait")){
                continue;
            }
            filters.put(field.getName().toLowerCase(), searchKey);
        }
        
        fields = ContactsJobInfo.class.getDeclaredFields();
        for(Field field : fields){
            filters.put(field.getName().toLowerCase(), searchKey);
        }
		
        fields = ContactsOtherInfo.class.getDeclaredFields();
        for(Field field : fields){
            filters.put(field.getName().toLowerCase(), searchKey);
        }

		List<ContactsContact> contacts = DataAccess.getInstance().search(ContactsContact.class, filters,null);
		if (!contacts.isEmpty()){
			Iterator<ContactsContact> it = contacts.iterator();
			while (it.hasNext()){
				ContactsContact contact = it.next(); 
				if (contact.getDeleted() != null && contact.getDeleted()){
					it.remove();
				}
			}
		}
		return contacts;
	}

    /**
     * fieldlists and condition are passed to DataAccess unchanged, and deleted rows are not
     * dropped.
     */
    public List<ContactsContact> lookContacts(String fieldlists, String condition){
        List<ContactsContact> contacts = DataAccess.getInstance().get(ContactsContact.class, fieldlists, condition, null);

        return contacts;
    }

    /**
     * Removes every contact linked to infoId without touching snippets; ids are loaded before the
     * delete so sync entries and events can still name the rows after a hard delete.
     */
    public boolean delContactByInfoId(String infoId,boolean isTrueDel){
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("infoid", infoId);
        ContactsContact contact = new ContactsContact();
        List<ContactsContact> contacts = DataAccess.getInstance().get(ContactsContact.class,"id",filters,null);
		boolean ret = false;
		if (isTrueDel){
			ret = DataAccess.getInstance().delEntity(contact, filters);
		}
		else{
            contact.setDeleted(true);
            contact.setUpdateTime(new Date());
			ret = DataAccess.getInstance().updateEntities(contact,filters);
		}

		if (ret){
			for (ContactsContact c : contacts){
				if (isTrueDel){
					syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,c.getId(),"2");
				}
				else{
					syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,c.getId(),"2");
				}
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(4, c.getId()));
			}
			logger.info("del contacts from infosnippet success");
		}
		return ret;
    }

    /**
     * Looks up contacts linked to the info ids Contacts2ExplorerManager reports as conflicting.
     * Only the first row is examined: it is returned when its id differs from conflict's id, and
     * null is returned otherwise, including when no rows match.
     */
    public ContactsContact getConflictContacts(ContactsContact conflict){
    	List<String> infoIds = Contacts2ExplorerManager.getInstance().getConflictInfoIds(conflict);
    	
    	HashMap<String,Object> filters = new HashMap<String,Object>();
    	filters.put("infoid", infoIds);

		List<ContactsContact> contacts = DataAccess.getInstance().get(ContactsContact.class, filters,null);
		if (contacts != null && !contacts.isEmpty() && !contacts.get(0).getId().equals(conflict.getId())){
			return contacts.get(0);
		}
		return null;
    }

}
