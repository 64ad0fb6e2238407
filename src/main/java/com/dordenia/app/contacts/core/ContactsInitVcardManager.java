/*
 * Manages initial vCards, which are snapshots of a contact stored as a card row plus property
 * rows. Each card's id is the contact id with a fixed suffix, and each property row carries its
 * card's id in its own id field. The constructor loads every card, sets soft-deleted ones aside by
 * id, and attaches stored properties to the live ones. Writes update the store first, then the
 * cache, the sync change log and the listeners, and run an automatic sync check unless forSync is
 * set. Deletion either flags rows as deleted or removes them. Soft-deleted cards are read back
 * from the store when they are restored or removed for good.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ContactsInitVcardManager {
    private final Logger logger = OriLog.getLogger(ContactsInitVcardManager.class);

    private static ContactsInitVcardManager inst;
    /**
     * Holds live cards only; soft-deleted cards are never cached and are tracked by id in
     * deletedIds.
     */
    private ConcurrentHashMap<String, ContactsInitVcard> curInitVcards;
    /**
     * Ids of soft-deleted cards. Entries are added on a soft delete and removed on a hard delete
     * or a restore.
     */
    private List<String> deletedIds;
    private final CloudDataSyncService syncService;
    private final DataAccess dataAccess = DataAccess.getInstance();
    private static final String ID_SUFFIX = "_initial";

    private ContactsInitVcardManager() {
        syncService = CloudDataSyncService.getInstance();
        List<ContactsInitVcard> initVcards = dataAccess.get(ContactsInitVcard.class, null, null);
        curInitVcards = new ConcurrentHashMap<>();
        deletedIds = new CopyOnWriteArrayList<>();
        if (initVcards != null) {
            initVcards.forEach(initVcard -> {
                // A null deleted flag counts as live.
                if (initVcard.getDeleted()!=null && initVcard.getDeleted()) {
                    deletedIds.add(initVcard.getId());
                } else {
                    curInitVcards.put(initVcard.getId(), initVcard);
                }
            });
        }
        // Properties are attached only to the live cards that were just cached.
        if (!curInitVcards.isEmpty()) {
            requireProperties(curInitVcards.values());
        }
    }

    public static synchronized ContactsInitVcardManager getInstance() {
        if (inst == null)
            inst = new ContactsInitVcardManager();
        return inst;
    }

    /**
     * Builds an unsaved card from a contact. It is static and touches neither the cache nor the
     * store.
     */
    public static ContactsInitVcard createInitVcard(ContactsContact contact) {
        ContactsInitVcard initVcard = new ContactsInitVcard();
        initVcard.setId(getInitVcardIdByContactId(contact.getId()));
        initVcard.setType(contact.getType());
        initVcard.setGoodsName(contact.getGoodsName());
        initVcard.setName(contact.getName());

        List<ContactsProperty> list = new ArrayList<>();
        for(ContactsProperty property : contact.getProperties()){
            // Properties are copied so the contact's own objects stay unchanged, and each copy is
            // re-keyed to the card id.
            ContactsProperty newProperty = property.copyFull();
            newProperty.setId(initVcard.getId());
            list.add(newProperty);
        }
        initVcard.setProperties(list);
        initVcard.setCreateTime(contact.getCreateTime());
        initVcard.setUpdateTime(contact.getUpdateTime());

        JSONObject structData = new JSONObject();
        try{
            // Images are stored Base64-encoded under their own key and omitted entirely when null
            // or empty.
            if (contact.getHeadPortrait()!=null && contact.getHeadPortrait().length > 0) {
                byte[] base64HeadBytes = Base64.getEncoder().encode(contact.getHeadPortrait());
                structData.put("headportrait", new String(base64HeadBytes));
            }
            structData.put("gender", contact.getGender());
            // A null birthday becomes an empty string, so the key is always present.
            if(contact.getBirthday() != null )
                structData.put("birthday", DataStoreUtil.getStringFromDate(contact.getBirthday()));
            else
                structData.put("birthday","");
            structData.put("calendartype", contact.getCalendarType());
            structData.put("company", contact.getCompany());
            if (contact.getLogo()!=null && contact.getLogo().length > 0) {
                byte[] base64HeadBytes = Base64.getEncoder().encode(contact.getLogo());
                structData.put("logo", new String(base64HeadBytes));
            }
            structData.put("department", contact.getDepartment());
            structData.put("position", contact.getPosition());
            structData.put("comwebsite", contact.getComWebsite());
            structData.put("city", contact.getCity());
            structData.put("district", contact.getDistrict());
            structData.put("interests", contact.getInterests());
            structData.put("importance", contact.getImportance());
            structData.put("remarks", contact.getRemarks());
            structData.put("anothernames", contact.getAnotherNames());
            structData.put("maritalstatus", contact.getMaritalStatus());
            structData.put("childstatus", contact.getChildStatus());
        }catch (Exception ex){
            OriLog.getLogger(ContactsInitVcardManager.class).error(OriLog.logStack(ex));
        }
        initVcard.setStructData(structData.toString());
        return initVcard;
    }

    /**
     * Returns false for a missing id, or when the old properties cannot be deleted during an
     * update. In every other case it returns true, whatever the store results.
     */
    public boolean addOrUpdateInitVcard(ContactsInitVcard initVcard, boolean forSync) {
        if (initVcard.getId() == null || initVcard.getId().isEmpty()) {
            logger.error("initVcard id can not be null");
            return false;
        }
        // TODO 属性的增删改处理，目前逻辑是先删所有再保存新属性
        ContactsInitVcard oldInitVcard = curInitVcards.get(initVcard.getId());
        if (oldInitVcard == null) {
            // A null deleted flag is stored as false.
            if (initVcard.getDeleted()==null)
                initVcard.setDeleted(false);

            Date date = new Date();
            if (initVcard.getCreateTime() == null)
                initVcard.setCreateTime(date);
            if (initVcard.getUpdateTime() == null)
                initVcard.setUpdateTime(date);

            if (dataAccess.saveEntity(initVcard)) {
                // Properties with a null or empty value are removed from the card's own list,
                // which is the caller's list, and the rest are stamped with the card id.
                for (Iterator<ContactsProperty> it = initVcard.getProperties().iterator(); it.hasNext(); ) {
                    ContactsProperty property = it.next();
                    if (property.getValue() == null || property.getValue().isEmpty()) {
                        it.remove();
                    } else {
                        property.setId(initVcard.getId());
                    }
                }
                dataAccess.saveEntities(initVcard.getProperties());
                // The cache keeps the caller's object, while listeners receive a copy.
                curInitVcards.put(initVcard.getId(), initVcard);
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, initVcard.getId(), "11", forSync ? 1 : 0);
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.INITVCARD_CREATE, initVcard.copyFull()));
                logger.info("add initvcard success name:" + initVcard.getName());
                if (!forSync) {
                    ContactsAutoSyncManager.getInstance().checkAndDoSync();
                }
            }
        } else {
            if (initVcard.getDeleted()==null)
                initVcard.setDeleted(false);

            Date date = new Date();
            if (initVcard.getCreateTime() == null)
                initVcard.setCreateTime(date);
            if (initVcard.getUpdateTime() == null)
                initVcard.setUpdateTime(date);

            HashMap<String, Object> filters = new HashMap<>();
            filters.put("id", initVcard.getId());

            // Properties are replaced wholesale: the card row is updated, every property row with
            // this id is deleted, and then the filtered list is saved.
            if (dataAccess.updateEntity(initVcard, filters)) {
                // When this fails, the card row has already been updated, but the cache, change
                // log and listeners are left as they were.
                if (!dataAccess.delEntity(ContactsProperty.class, filters))
                    return false;
                for (Iterator<ContactsProperty> it = initVcard.getProperties().iterator(); it.hasNext(); ) {
                    ContactsProperty property = it.next();
                    if (property.getValue() == null || property.getValue().isEmpty()) {
                        it.remove();
                    } else {
                        property.setId(initVcard.getId());
                    }
                }
                dataAccess.saveEntities(initVcard.getProperties());
                curInitVcards.put(initVcard.getId(), initVcard);
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, initVcard.getId(), "11", forSync ? 1 : 0);
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.INITVCARD_UPDATE, initVcard.copyFull()));
                logger.info("upd initvcard success name:" + initVcard.getName());
                if (!forSync) {
                    ContactsAutoSyncManager.getInstance().checkAndDoSync();
                }
            }
        }
        return true;
    }

    /**
     * Synchronized so that concurrent deletes and restores do not interleave their store and cache
     * changes. Ids found in neither the cache nor, with relDel, the deleted rows are skipped.
     */
    public synchronized boolean delInitVcard(List<String> ids, boolean forSync, boolean relDel) {
        // relDel 是否真实删除数据库记录
        if (ids == null || ids.isEmpty())
            return true;

        for (String id : ids) {
            ContactsInitVcard initVcard = curInitVcards.get(id);

            // With relDel, a card that is not live may still exist as a soft-deleted row, so it is
            // looked up in the store.
            if (relDel && initVcard == null) {
                initVcard = getDeletedInitVcardById(id);
            }
            if (initVcard == null) {
                continue;
            }

            // quotes are doubled so the id cannot break out of the SQL literal
            String safeId = String.valueOf(initVcard.getId()).replace("'", "''");
            String sql = null;
            if (relDel) {
                // Both statements go in one string and run in a single call; the same id matches
                // the card row and its property rows.
                sql = "DELETE FROM " + dataAccess.getTableName(ContactsInitVcard.class) + " WHERE id='" + safeId + "';";
                sql += "DELETE FROM " + dataAccess.getTableName(ContactsProperty.class) + " WHERE id='" + safeId + "';";
            } else {
                sql = "UPDATE " + dataAccess.getTableName(ContactsInitVcard.class) + " SET deleted=1 WHERE id='" + safeId + "';";
                sql += "UPDATE " + dataAccess.getTableName(ContactsProperty.class) + " SET deleted=1 WHERE id='" + safeId + "';";
            }
            boolean ret = dataAccess.excuteUpdate(sql);
            if (ret) {
                curInitVcards.remove(id);
                if (relDel) {
                    deletedIds.remove(id);
                } else {
                    deletedIds.add(id);
                }
                // The change log and listeners are told only when the card was live. Hard-deleting
                // a card that is already soft-deleted emits neither, because its removal was
                // already reported.
                if (!initVcard.getDeleted()) {
                    syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, initVcard.getId(), "11", forSync ? 1 : 0);
                    ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.INITVCARD_DELETE, initVcard.getId()));
                    logger.info("del contact success :" + initVcard.getId());
                }
            }
        }
        // Runs once after the loop, even when no id matched.
        if (!forSync)
            ContactsAutoSyncManager.getInstance().checkAndDoSync();
        return true;
    }

    /**
     * Copies come back in map iteration order and are not sorted.
     */
    public List<ContactsInitVcard> getAllInitVcards() {
        List<ContactsInitVcard> ret = new ArrayList<>();
        curInitVcards.values().forEach(initVcard -> {
            ret.add(initVcard.copyFull());
        });
        return ret;
    }

    public ContactsInitVcard getInitVcardById(String id) {
        ContactsInitVcard get = curInitVcards.get(id);
        if (get != null) {
            return get.copyFull();
        } else {
            return null;
        }
    }

    /**
     * Keeps the order of ids and skips unknown ones. A repeated id yields repeated copies.
     */
    public List<ContactsInitVcard> getInitVcardsById(List<String> ids) {
        List<ContactsInitVcard> ret = new ArrayList<>();
        if (ids != null && !ids.isEmpty()) {
            ids.stream().map(id -> curInitVcards.get(id))
                    .filter(contact -> contact != null)
                    .forEachOrdered(contact -> ret.add(contact.copyFull()));
        }
        return ret;
    }

    /**
     * Reads the store rather than the cache, attaches the card's properties, and returns the first
     * matching row, or null when there is none.
     */
    public ContactsInitVcard getDeletedInitVcardById(String id) {
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("id", id);
        filters.put("deleted", 1);
        List<ContactsInitVcard> initVcards = dataAccess.get(ContactsInitVcard.class, filters, null);
        if (initVcards == null || initVcards.isEmpty())
            return null;
        requireProperties(initVcards);
        return initVcards.get(0);
    }

    /**
     * Brings a soft-deleted card back to live: it clears the flag, refreshes the update time,
     * rewrites the properties as not deleted, and re-caches the card. Returns false if the card is
     * not found or any store step fails.
     */
    public synchronized boolean restoreInitVcardById(String id, boolean forSync) {
        ContactsInitVcard initVcard = getDeletedInitVcardById(id);
        if (initVcard != null) {
            initVcard.setDeleted(false);
            initVcard.setUpdateTime(new Date());
            HashMap<String, Object> filters = new HashMap<>();
            filters.put("id", initVcard.getId());
            if (dataAccess.updateEntity(initVcard, filters)) {
                if (!dataAccess.delEntity(ContactsProperty.class, filters))
                    return false;
                for (Iterator<ContactsProperty> it = initVcard.getProperties().iterator(); it.hasNext(); ) {
                    ContactsProperty property = it.next();
                    if (property.getValue() == null || property.getValue().isEmpty()) {
                        it.remove();
                    } else {
                        property.setId(initVcard.getId());
                        property.setDeleted(false);
                    }
                }
                if (!dataAccess.saveEntities(initVcard.getProperties()))
                    return false;
                curInitVcards.put(initVcard.getId(), initVcard);
                deletedIds.remove(initVcard.getId());
                // The change log records this under the same code the update path uses, while
                // listeners get the create event so they add the card back.
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, initVcard.getId(), "11", forSync ? 1 : 0);
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.INITVCARD_CREATE, initVcard.copyFull()));
                logger.info("restore initVcard success: " + initVcard.getId());
                if (!forSync) {
                    ContactsAutoSyncManager.getInstance().checkAndDoSync();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Attaches stored property rows to the given cards by matching each property's id to a card
     * id.
     */
    private void requireProperties(Collection<ContactsInitVcard> initVcards) {
        if (initVcards == null || initVcards.isEmpty())
            return;
        List<String> ids = new ArrayList<>();
        Map<String, ContactsInitVcard> tmp = new HashMap<>();
        initVcards.forEach(initVcard -> {
            tmp.put(initVcard.getId(), initVcard);
            ids.add(initVcard.getId());
        });

        HashMap<String, Object> filters = new HashMap<>();
        filters.put("id", ids);
        // Every stored property row is read, and rows whose id matches no card in the collection
        // are ignored.
        List<ContactsProperty> properties = dataAccess.get(ContactsProperty.class, null, null);
        properties.forEach(property -> {
            ContactsInitVcard contact = tmp.get(property.getId());
            if (contact != null) {
                // Matches are appended to the existing list, which is not cleared first.
                contact.getProperties().add(property);
            }
        });
    }

    /**
     * For example, contact id "c1" gives "c1_initial", and a null or empty id gives null.
     */
    public static String getInitVcardIdByContactId(String contactId) {
        if (contactId == null || contactId.isEmpty()) {
            return null;
        }
        return contactId + ID_SUFFIX;
    }
}
