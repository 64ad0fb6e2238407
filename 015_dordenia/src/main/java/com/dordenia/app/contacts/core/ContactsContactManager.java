/*
 * Keeps an in-memory list of the contacts not marked deleted and applies every create, update and
 * delete both to the data store through DataAccess and to that list. Each write also links to an
 * info snippet through Contacts2ExplorerManager, records the change with DataSyncService, and
 * notifies listeners through ContactsListenerManager. The list is filled lazily by initLoad on
 * first use. Lookups (getContacts, searchContacts, searchAllFields) read only that list, while
 * lookContacts queries the store directly. Property rows are stored with the owning contact's id
 * in their id field, and requireProperties attaches them to loaded contacts by that id.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 联系人核心管理
 */
public class ContactsContactManager {
    
    private Logger logger = OriLog.getLogger(ContactsContactManager.class);
    
    /**
     * Single shared instance, created on the first call to getInstance.
     */
    private static ContactsContactManager inst;
    
    private DataSyncService syncService = DataSyncService.getInstance();
    
    /**
     * Cache of contacts not marked deleted, with their properties. It stays null until initLoad
     * runs. As a CopyOnWriteArrayList it lets methods remove entries while iterating, because each
     * iterator works on a snapshot.
     */
    private List<ContactsContact> curContacts;
        
    private ContactsContactManager(){}
    
    /**
     * Synchronized, so concurrent first calls still create only one manager.
     */
    public static synchronized ContactsContactManager getInstance(){
        if(inst==null){
            inst = new ContactsContactManager();
        }
        return inst;
    }
    
    /**
     * Synchronized and rechecks for null, so two threads that both saw a null cache load it only
     * once.
     */
    private synchronized void initLoad(){
        if(curContacts != null){
            return;
        }
        
        // A blank contact with only deleted=false set is converted to a filter map, so the store
        // query returns only contacts not marked deleted.
        ContactsContact selective = new ContactsContact();
        selective.setDeleted(false);
        HashMap<String,Object> filters = LDataConverter.getInstance().entityToJson(selective,false).getMap(); 
        List<ContactsContact> cs = DataAccess.getInstance().get(ContactsContact.class,filters,null);
        requireProperties(cs);
        // Properties are attached before the list is published, so readers never see a cached
        // contact without them.
        curContacts = new CopyOnWriteArrayList<>(cs);
    }
    
    /**
     *  * 保存联系人 
     * @param contact 联系人
     * @return 主键ID 
     */ 
    public String saveContact(ContactsContact contact){
        
        // A caller-supplied id is accepted only if no cached contact already has it. Otherwise a
        // new global id is generated and written back onto the contact.
        String id = contact.getId();
        if(id==null || id.isEmpty()){
            id = DataStoreUtil.createGlobalID(); 
            contact.setId(id);
        }
        else{
            // The duplicate check goes through getContacts, so it looks only at the cache of
            // contacts not marked deleted.
            ContactsContact selective = new ContactsContact();
            selective.setId(contact.getId());
            List<ContactsContact> contacts = getContacts(selective);
            if(contacts!=null&&!contacts.isEmpty()){
                logger.error("contact id is repeated :"+contact.getId());
                return null;
            }
        }
        
        // Fills defaults: empty gender, deleted=false, and the current time for any missing create
        // or update time.
        if(contact.getGender()==null){
            contact.setGender("");
        }
        
        if(contact.getDeleted()==null){
            contact.setDeleted(false);
        }
        
        if(contact.getCreateTime() == null){
            contact.setCreateTime(new Date());
        }
        if(contact.getUpdateTime() == null){
            contact.setUpdateTime(new Date());
        }
        
        String infoid;
        // A contact without an info id first gets an info snippet created for it. If that yields
        // no id, the method returns null before anything is written to the store.
        if(contact.getInfoId() == null || contact.getInfoId().isEmpty()){
            infoid = Contacts2ExplorerManager.getInstance().addContactToInfo(contact);
            if(infoid == null || infoid.isEmpty()){
                logger.error("contact no infoid name:"+contact.getName());
                return null;
            }
            contact.setInfoId(infoid);
        }
        
        // Properties are handled only after the contact row is saved successfully. A failed save
        // returns null and leaves the cache and sync log untouched.
        if(DataAccess.getInstance().saveEntity(contact)){
            
            // Removes properties with a null or empty value from the contact's own list, so the
            // caller's object changes too. Each remaining property gets the contact id as its id.
            Iterator<ContactsProperty> it = contact.getProperties().iterator();
            while(it.hasNext()){
                ContactsProperty property = it.next();
                if(property.getValue() == null || property.getValue().isEmpty()){
                    it.remove();
                    continue;
                }
                property.setId(contact.getId());
            }
            DataAccess.getInstance().saveEntities(contact.getProperties());
            
            // If the cache was never loaded, initLoad runs after the save and reads the new
            // contact from the store. Otherwise the contact object itself is appended to the
            // cache.
            if(curContacts == null){
                initLoad();
            }
            else{
                curContacts.add(contact); 
            }
            // 同步记录：1 新增，2 修改，3 删除
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "2");
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(3,contact));
            logger.info("add contact success name:"+contact.getName());
            return id;
        }
        else{
            return null;
        }
    }
    
    /**
     * Only contacts present in the cache are deleted; ids not found there are ignored. The method
     * returns true whatever happened to each id.
     */
    public synchronized boolean delContacts(List<String> ids,boolean isTrueDel){
            
        HashMap<String,Object> filters = new HashMap<>(); 
        ContactsContact delContact = new ContactsContact();
        if(curContacts == null){
            initLoad();
        }
        // Removing from curContacts inside this loop is allowed because the CopyOnWriteArrayList
        // iterator walks a snapshot.
        Iterator<ContactsContact> it = curContacts.iterator();
        while(it.hasNext()){
            ContactsContact contact = it.next();
            if(!ids.contains(contact.getId())){
                continue;
            }
            // If the linked info snippet cannot be deleted, this contact is skipped entirely: its
            // rows, group relations and cache entry stay as they are.
            if(!Contacts2ExplorerManager.getInstance().deleteToInfo(contact.getInfoId(),isTrueDel)){
                logger.error("delete InfoSnippet failed: "+contact.getInfoId());
                continue;
            }
            
            filters.clear();
            filters.put("id",contact.getId());
            // A true delete removes the contact row and all its property rows under the same id
            // filter. A soft delete only sets deleted=true on both.
            if(isTrueDel){
                DataAccess.getInstance().delEntity(ContactsContact.class, filters);
                DataAccess.getInstance().delEntity(ContactsProperty.class, filters);
            }
            else{
                delContact.setDeleted(true);
                delContact.setUpdateTime(new Date());
                DataAccess.getInstance().updateEntities(delContact, filters);
                
                ContactsProperty property = new ContactsProperty();
                property.setDeleted(true);
                DataAccess.getInstance().updateEntities(property, filters);
            }
            // Membership in groups is removed in both modes, keyed by the contact id under
            // "contactid".
            filters.clear();
            // The group-relation filter holds only this contact's id.
            filters.put("contactid", contact.getId());
            DataAccess.getInstance().delEntity(ContactsGroupRelation.class,filters);
            
            curContacts.remove(contact);
            
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, contact.getId(), "2");
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(5,contact.getId()));
            logger.info("del contact success :"+contact.getId());
        }
        return true;
    }
    
    /**
     * Lets Contacts2ExplorerManager update the linked snippet first. The contact is written only
     * if the returned info id equals the contact's current one.
     */
    public boolean updateContactType(ContactsContact contact,InfoSnippet infoSnippet){
        
        String infoid = Contacts2ExplorerManager.getInstance().updateContactTypeToInfo(contact,infoSnippet);
        
        HashMap<String,Object> filters = new HashMap<>(); 
        filters.put("id",contact.getId());
        boolean ret = true;
        if(infoid==null||!infoid.equals(contact.getInfoId())){
            ret = false;
        }
        else{
            contact.setUpdateTime(new Date());
            ret = DataAccess.getInstance().updateEntity(contact,filters);
        }
        if(ret){
            
            // Properties are replaced, not merged: every stored property row for the contact is
            // deleted, then the non-empty ones from the contact are saved. A failure in either
            // step returns false before the cache is touched.
            if(!DataAccess.getInstance().delEntity(ContactsProperty.class,filters)){
                return ret=false;
            }
            Iterator<ContactsProperty> it = contact.getProperties().iterator();
            while(it.hasNext()){
                ContactsProperty property = it.next();
                if(property.getValue() == null || property.getValue().isEmpty()){
                    it.remove();
                    continue;
                }
                property.setId(contact.getId());
            }
            if(!DataAccess.getInstance().saveEntities(contact.getProperties())){
                return ret = false;
            }
            
            // In the cache, the old entry with the same id is removed and the passed object is
            // appended, so the updated contact moves to the end of the list.
            if(curContacts == null){
                initLoad();
            }
            Iterator<ContactsContact> oit = curContacts.iterator();
            while(oit.hasNext()){
                ContactsContact oContact = oit.next();
                if(oContact.getId().equals(contact.getId())){
                    curContacts.remove(oContact);
                    break;
                }
            }
            curContacts.add(contact);
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, contact.getId(), "2");
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(4,contact));
            logger.info("update contact success: "+contact.getId());
        }
        
        return ret;
    }
    
    /**
     * Follows the same steps as updateContactType. The difference is that toIs decides whether the
     * info snippet is updated first; when it is false, only the store and cache change.
     */
    public boolean updateContact(ContactsContact contact,boolean toIs){
        
        contact.setUpdateTime(new Date());
        
        HashMap<String,Object> filters = new HashMap<>(); 
        filters.put("id",contact.getId());
        
        if(toIs){
            String infoid = Contacts2ExplorerManager.getInstance().updateContactToInfo(contact);
            if(infoid==null||!infoid.equals(contact.getInfoId())){
                return false;
            }
        }
        
        // The update time is set before this write, even when the info snippet check above returns
        // false.
        if(DataAccess.getInstance().updateEntity(contact,filters)){
            
            if(!DataAccess.getInstance().delEntity(ContactsProperty.class,filters)){
                return false;
            }
            Iterator<ContactsProperty> it = contact.getProperties().iterator();
            while(it.hasNext()){
                ContactsProperty property = it.next();
                if(property.getValue() == null || property.getValue().isEmpty()){
                    it.remove();
                    continue;
                }
                property.setId(contact.getId());
            }
            if(!DataAccess.getInstance().saveEntities(contact.getProperties())){
                return false;
            }
            
            if(curContacts == null){
                initLoad();
            }
            Iterator<ContactsContact> oit = curContacts.iterator();
            while(oit.hasNext()){
                ContactsContact oContact = oit.next();
                if(oContact.getId().equals(contact.getId())){
                    curContacts.remove(oContact);
                    break;
                }
            }
            curContacts.add(contact);
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, contact.getId(), "2");
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(4,contact));
            logger.info("update contact success: "+contact.getId());
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Exact-match filter over the cache. Each field set on selective must equal the contact's
     * field after both are converted to JSON strings. For example, a selective with only name "Li"
     * keeps contacts whose name is exactly "Li". When nothing is set, the cached list itself is
     * returned.
     */
    public List<ContactsContact> getContacts(ContactsContact selective){
        
        if(curContacts == null){
            initLoad();
        }
        
        JSONObject sJson = LDataConverter.getInstance().entityToJson(selective,false);
        if(sJson.getMap().isEmpty()){
            return curContacts;
        }
        
        List<ContactsContact> ret = new ArrayList<>();
        
        for(ContactsContact v : curContacts){
            JSONObject vJson = LDataConverter.getInstance().entityToJson(v,false);
            boolean need = true;
            Iterator it = sJson.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // optString turns a missing key into an empty string, so both sides are compared
                // as strings.
                if(!vJson.optString(key).equals(sJson.optString(key))){
                    need = false;
                    break;
                }
            }
            if(need){
                ret.add(v);
            }
        }
        return ret;
    }
    
    /**
     * Substring search over the cache, on both fields and properties. Each field set on like
     * counts as one match if the contact's value contains it. Each like property counts as one
     * match if any contact property's type and value both contain its type and value.
     */
    public List<ContactsContact> searchContacts(ContactsContact like,boolean conditionAnd){
        
        if(curContacts == null){
            initLoad();
        }
        
        JSONObject sJson = LDataConverter.getInstance().entityToJson(like,false);
        if(sJson.getMap().isEmpty()&&(like.getProperties()==null||like.getProperties().isEmpty())){
            return curContacts;
        }
        
        List<ContactsContact> ret = new ArrayList<>();
        for(ContactsContact contact : curContacts){
            JSONObject vJson = LDataConverter.getInstance().entityToJson(contact,false);
            int match = 0;
            Iterator it = sJson.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // In OR mode the first matching field is enough, so counting stops there.
                if(vJson.optString(key).contains(sJson.optString(key))){
                    ++match;
                    if(!conditionAnd){
                        break;
                    }
                }
            }
            if(like.getProperties() != null && !like.getProperties().isEmpty()){
                for(ContactsProperty lProperty : like.getProperties()){
                    for(ContactsProperty cProperty : contact.getProperties()){
                        if(cProperty.getType().contains(lProperty.getType())&&cProperty.getValue().contains(lProperty.getValue())){
                            ++match;
                            break;
                        }
                    }
                    // In OR mode the property loop stops once more than one match has been
                    // counted.
                    if(!conditionAnd && match > 1){
                        break;
                    }
                }
            }
            // AND needs one match per set field plus one per like property. For example, like with
            // name "Zh" and one phone property needs match == 2. OR needs at least one match.
            if((!conditionAnd && match > 0)||(conditionAnd && match == sJson.length()+ like.getProperties().size())){
                ret.add(contact);
            }
        }
        return ret;
    }
    
    /**
     * A contact matches if any of its text fields, apart from the skipped keys below, or any of
     * its property values contains searchKey.
     */
    public List<ContactsContact> searchAllFields(String searchKey){
        
        if(curContacts == null){
            initLoad();
        }
        
        List<ContactsContact> ret = new ArrayList<>();
        
        for(ContactsContact contact : curContacts){
            JSONObject cjson = LDataConverter.getInstance().entityToJson( contact,false);
            Iterator it = cjson.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Ids, type, portrait, the deleted flag and timestamps are never searched.
                if(key.equals("id")
                        ||key.equals("infoid")
                        ||key.equals("type")
                        ||key.equals("headportrait")
                        ||key.equals("deleted")
                        ||key.equals("createtime")
                        ||key.equals("updatetime")){
                    continue;
                }
                if(cjson.optString(key, "").contains(searchKey)){
                    ret.add(contact);
                    break;
                }
            }
            // Property values are checked only for contacts that did not already match on a field,
            // so no contact is added twice.
            if(!ret.contains(contact)){
                for(ContactsProperty contactsProperty : contact.getProperties()){
                    if(contactsProperty.getValue().contains(searchKey)){
                        ret.add(contact);
                        break;
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Bypasses the cache: it runs a store query with the given field list and condition, then
     * attaches properties to the results.
     */
    public List<ContactsContact> lookContacts(String fieldlists,String condition){
        List<ContactsContact> contacts = DataAccess.getInstance().get(ContactsContact.class,fieldlists,condition,null);
        requireProperties(contacts);
        return contacts;
    }
    
    /**
     * Finds the contact by info id in the cache. For a true delete it falls back to the store.
     * When no contact is found, it returns true without changing anything.
     */
    public synchronized boolean delContactByInfoId(String infoId,boolean isTrueDel){
        
        HashMap<String,Object> filters = new HashMap<>();
        ContactsContact contact = null;
        if(curContacts == null){
            initLoad();
        }
        Iterator<ContactsContact> it = curContacts.iterator();
        while(it.hasNext()){
            ContactsContact contactsContact = it.next();
            if(contactsContact.getInfoId().equals(infoId)){
                contact = contactsContact;
                break;
            }
        }
        boolean ret = false;
        if(isTrueDel){
            if(contact==null){
                filters.clear();
                filters.put("infoid", infoId);
                // Only the first stored contact with this info id is deleted.
                List<ContactsContact> get = DataAccess.getInstance().get(ContactsContact.class, filters, null);
                if(get.isEmpty()){
                    return true;
                }
                contact = get.get(0);
            }
            filters.clear();
            filters.put("id", contact.getId());
            ret = DataAccess.getInstance().delEntity(ContactsContact.class, filters);
            // The returned flag requires both the contact-row and the property-row calls to succeed.
            ret = DataAccess.getInstance().delEntity(ContactsProperty.class, filters) && ret;
        }
        else{
            // A soft delete only acts on cached contacts, which are already not marked deleted.
            if(contact==null){ 
                return true;
            }
            filters.clear();
            filters.put("id", contact.getId());
            ContactsContact up = new ContactsContact();
            up.setDeleted(true);
            up.setUpdateTime(new Date());
            ret = DataAccess.getInstance().updateEntities(up, filters);
            
            ContactsProperty property = new ContactsProperty();
            property.setDeleted(true);
            ret = DataAccess.getInstance().updateEntities(property, filters);
        }
        // Group relations are deleted even when the row delete or update reported failure. Cache
        // removal, the sync record and the event happen only when ret is true.
        filters.clear();
        filters.put("contactid",contact.getId());
        DataAccess.getInstance().delEntity(ContactsGroupRelation.class,filters);
        
        if(ret){
            curContacts.remove(contact);
            
            if(isTrueDel){
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, contact.getId(), "2");
            }
            else{
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, contact.getId(), "2");
            }
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(5,contact.getId()));
            logger.info("del contacts from infosnippet success");
        }
        return ret;
    }
    
    /**
     * Loads all properties for the given contacts in one query and appends each property to the
     * first contact whose id equals the property's id. Properties already on a contact are kept,
     * so a second call adds the same rows again.
     */
    public void requireProperties(List<ContactsContact> contacts){
        
        if(contacts == null || contacts.isEmpty()){
            return;
        }
        
        HashMap<String,Object> filters = new HashMap<>();
        List<String> ids = new ArrayList<>();
        
        for(ContactsContact contact : contacts){
            ids.add(contact.getId());
        }
        // The filter value is a list of ids, so one query covers every contact in the batch.
        filters.put("id",ids);
        List<ContactsProperty> properties = DataAccess.getInstance().get(ContactsProperty.class, filters,null);
        for(ContactsProperty property : properties){
            for(ContactsContact contact : contacts){
                if(contact.getId().equals(property.getId())){
                    contact.getProperties().add(property);
                    break;
                }
            }
        }
    }
}
