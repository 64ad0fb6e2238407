/*
 * Keeps every contact in an in-memory map keyed by id, filled once from DataAccess when the
 * singleton is first built, with each contact's property rows attached to it. Each write goes to
 * the store first and then to the map. A sync record goes to CloudDataSyncService, then an event
 * to ContactsListenerManager, and for local edits a ContactsAutoSyncManager check follows.
 * Property rows carry their owning contact's id in their own id field, and that field is the join
 * key both at load time and when rows are deleted. Reads are served from the map and return
 * copyFull() results; getContacts is the one that queries the store.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ContactsContactManager {
    private Logger logger = OriLog.getLogger(ContactsContactManager.class);

    /**
     * Built lazily by getInstance; that first call is also when the whole contact table is read.
     */
    private static ContactsContactManager inst;

    /**
     * Holds the live contact objects, which the write methods replace or mutate in place. The
     * getters return copyFull() results rather than these objects. A ConcurrentHashMap lets the
     * look/get loops iterate while a write runs.
     */
    private ConcurrentHashMap<String, ContactsContact> curContacts;// key=id

    private CloudDataSyncService syncService = CloudDataSyncService.getInstance();

    /**
     * Reads every contact row with no filter or order, attaches properties, and only then fills
     * the map, so cached contacts already carry their properties.
     */
    private ContactsContactManager() {
        List<ContactsContact> cs = DataAccess.getInstance().get(ContactsContact.class, null, null);
        requireProperties(cs);

        curContacts = new ConcurrentHashMap<String, ContactsContact>();
        for (ContactsContact contact : cs) {
            curContacts.put(contact.getId(), contact);
        }
    }

    /**
     * Synchronized so that two threads arriving together cannot both run the constructor and load
     * the store twice.
     */
    public static synchronized ContactsContactManager getInstance() {
        if (inst == null)
            inst = new ContactsContactManager();

        return inst;
    }

    /**
     * 
     * @Title: saveContact
     * @param contact
     * @return 失败：null
     */
    public String saveContact(ContactsContact contact, boolean forSync, JSONObject archivedInfo, boolean byInfoSync,
            Date recordTime) {

        // A blank id gets a fresh global id. A non-blank id that is already cached is rejected
        // with null before anything is written, so save can never overwrite an existing contact.
        String id = contact.getId();
        if (id == null || id.isEmpty()) {
            id = DataStoreUtil.createGlobalID();
            contact.setId(id);
        } else if (curContacts.containsKey(id)) {
            logger.error("contact id is repeated :" + id);
            return null;
        }

        // These defaults keep null out of the cached fields. sortListByUpdate calls compareTo on
        // getUpdateTime(), and updateContact calls after() on the cached update time, so a null
        // there would throw.
        if (contact.getGender() == null)
            contact.setGender("");

        if (contact.getDeleted() == null)
            contact.setDeleted(false);

        if (contact.getCreateTime() == null)
            contact.setCreateTime(new Date());

        if (contact.getUpdateTime() == null)
            contact.setUpdateTime(new Date());

        // A contact with no info id gets one from Contacts2ExplorerManager. A null or empty reply
        // aborts with null before the contact row is saved.
        if (contact.getInfoId() == null || contact.getInfoId().isEmpty()) {
            String infoid = Contacts2ExplorerManager.getInstance().addContactToInfo(contact, archivedInfo);
            if (infoid == null || infoid.isEmpty()) {
                logger.error("contact no infoid name:" + contact.getName());
                return null;
            }
            contact.setInfoId(infoid);
        }

        // Properties are handled only after the contact row is stored. Blank-valued ones are
        // removed from the contact's own list, so the cached object never holds them. Each kept
        // property gets the contact id as its id, the key requireProperties and the delete filters
        // rely on.
        if (DataAccess.getInstance().saveEntity(contact)) {
            Iterator<ContactsProperty> it = contact.getProperties().iterator();
            while (it.hasNext()) {
                ContactsProperty property = it.next();
                if (property.getValue() == null || property.getValue().isEmpty()) {
                    it.remove();
                    continue;
                }
                property.setId(contact.getId());
            }
            DataAccess.getInstance().saveEntities(contact.getProperties());

            // The map is updated only after the store write succeeds, so a failed save leaves no
            // cached entry.
            curContacts.put(contact.getId(), contact);

            // With byInfoSync the record is always passed 1 plus the caller's recordTime;
            // otherwise forSync picks 1 or 0 and no time is passed.
            if (!byInfoSync) {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "2",
                        (forSync ? 1 : 0));
            } else {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "2",
                        1, recordTime);
            }

            // Listeners receive copyFull() of the contact rather than the cached object itself.
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(
                    ContactsEvent.CONTACT_CREATE, contact.copyFull()));

            logger.info("add contact success name:" + contact.getName());
            // Skipped when forSync is true, so a save that came in through sync does not start
            // another sync check.
            if (!forSync) {
                ContactsAutoSyncManager.getInstance().checkAndDoSync();
            }
            return id;
        }

        return null;
    }

    /**
     * 
     * @Title: saveContacts
     * @param contacts
     * @return 失败：false
     */
    public boolean saveContacts(List<ContactsContact> contacts, boolean forSync, JSONObject archivedInfo,
            boolean byInfoSync, Date recordTime) {
        // First pass: assigns ids and fills defaults. it.remove() deletes duplicate-id contacts
        // from the caller's own list, so that list is changed by this call.
        Iterator<ContactsContact> it = contacts.iterator();
        while (it.hasNext()) {
            ContactsContact contact = it.next();

            String id = contact.getId();
            if (id == null || id.isEmpty()) {
                id = DataStoreUtil.createGlobalID();
                contact.setId(id);
            } else if (curContacts.containsKey(contact.getId())) {
                logger.error("contact id is repeated :" + contact.getId());
                it.remove();
            }

            if (contact.getGender() == null)
                contact.setGender("");

            if (contact.getDeleted() == null)
                contact.setDeleted(false);

            if (contact.getCreateTime() == null)
                contact.setCreateTime(new Date());
            if (contact.getUpdateTime() == null)
                contact.setUpdateTime(new Date());
        }//移除ID重复的contact

        // Second pass collects contacts lacking an info id; the returned ids are paired by index.
        // Example: contacts A (no info id), B (has one), C (no info id) give addToInfos [A, C]; a
        // reply [x, y] sets A to x and C to y.
        List<ContactsContact> addToInfos = new ArrayList<ContactsContact>();
        for (ContactsContact contact : contacts) {
            if (contact.getInfoId() == null || contact.getInfoId().isEmpty()) {
                addToInfos.add(contact);
            }
        }
        if (!addToInfos.isEmpty()) {
            List<String> infoids = Contacts2ExplorerManager.getInstance().addContactsToInfo(addToInfos, archivedInfo);
            // A null or empty reply fails the whole batch with false, before any contact row is
            // saved.
            if (infoids == null || infoids.isEmpty()) {
                logger.error("add contacts to info failed");
                return false;
            } else {
                for (int i = 0; i < infoids.size(); i++) {
                    addToInfos.get(i).setInfoId(infoids.get(i));
                }
            }
        }//添加到info

        // If every contact was dropped as a duplicate, the list is empty and false is returned
        // without touching the store.
        if (!contacts.isEmpty() && DataAccess.getInstance().saveEntities(contacts)) {
            // Properties of all contacts are gathered and saved in one batch, each stamped with
            // its owner's id after blank values are removed.
            List<ContactsProperty> properties = new ArrayList<ContactsProperty>();
            for (ContactsContact contact : contacts) {
                Iterator<ContactsProperty> it1 = contact.getProperties().iterator();
                while (it1.hasNext()) {
                    ContactsProperty property = it1.next();
                    if (property.getValue() == null || property.getValue().isEmpty()) {
                        it1.remove();
                        continue;
                    }
                    property.setId(contact.getId());
                }
                properties.addAll(contact.getProperties());
            }
            DataAccess.getInstance().saveEntities(properties);//保存联系人信息

            for (ContactsContact contact : contacts) {
                curContacts.put(contact.getId(), contact);
            }//内存保存
            
            if (!byInfoSync) {

                // One sync record per contact, using the same id and flag rules as saveContact.
                for (ContactsContact contact : contacts) {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1,
                            contact.getId(), "2", (forSync ? 1 : 0));
                }
            } else {
                for (ContactsContact contact : contacts) {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1,
                            contact.getId(), "2", 1, recordTime);
                }
            }//记录新建此联系人事件，等待同步

            // One CONTACT_CREATE event per contact, fired only after every contact is cached.
            for (ContactsContact contact : contacts) {
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(
                        ContactsEvent.CONTACT_CREATE, contact.copyFull()));
            }//通知联系人新建事件

            logger.info("add contacts success size:" + contacts.size());
            // One auto-sync check for the whole batch, not one per contact.
            if (!forSync) {
                ContactsAutoSyncManager.getInstance().checkAndDoSync();
            }
            return true;
        }

        return false;
    }

    /**
     * Synchronized with the other delete. A null or empty list returns true at once, and ids
     * missing from the map are logged and skipped, so the result is true even when nothing was
     * deleted.
     */
    public synchronized boolean delContacts(List<String> ids, boolean forSync, boolean byInfoSync, Date recordTime) {
        if (ids == null || ids.isEmpty())
            return true;

        HashMap<String, Object> filters = new HashMap<String, Object>();
        for (String id : ids) {
            ContactsContact contact = curContacts.get(id);
            if (contact == null) {
                logger.error("contact not existed: " + id);
                continue;
            }

            // A failed info deletion is only logged; the contact's own rows are still deleted.
            if (!Contacts2ExplorerManager.getInstance().deleteToInfo(contact.getInfoId(), true)) {
                logger.error("delete InfoSnippet failed: " + contact.getInfoId());
            }

            // The one filters map is cleared and reused per contact. Since property rows carry the
            // contact id as their id, the same filter removes the contact row and all its property
            // rows.
            filters.clear();
            filters.put("id", contact.getId());
            DataAccess.getInstance().delEntity(ContactsContact.class, filters);
            DataAccess.getInstance().delEntity(ContactsProperty.class, filters);

            // Group relations for this contact are removed too, passing forSync through.
            ContactsGroupManager.getInstance().relDelRelationByContactId(id, forSync);

            curContacts.remove(id);

            if (!byInfoSync) {
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,
                        contact.getId(), "2", (forSync ? 1 : 0));
            } else {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,
                        contact.getId(), "2", 1, recordTime);
            }
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(
                    ContactsEvent.CONTACT_DELETE, contact.getId()));

            logger.info("del contact success :" + contact.getId());
            // Runs inside the loop, so a list of n ids can trigger n sync checks when forSync is
            // false.
            if (!forSync) {
                ContactsAutoSyncManager.getInstance().checkAndDoSync();
            }
        }

        return true;
    }

    /**
     * 
     * @Title: updateContactType
     * @Description: 更新联系人的分类，根据分类同时更新信息
     * @param contact 联系人，有完整信息
     * @return
     */
    public boolean updateContactType(ContactsContact contact, InfoSnippet infoSnippet, boolean forSync,
            boolean byInfoSync, Date recordTime) {
        // ret stays false unless the info update returns exactly the contact's current info id.
        boolean ret = false;
        if (contact.getDeleted() == null)
            contact.setDeleted(false);

        // 先更新信息，然后根据信息更新联系人
        String infoid = Contacts2ExplorerManager.getInstance().updateContactTypeToInfo(contact, infoSnippet);

        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("id", contact.getId());
        // Example: the contact's info id is "a". A reply of "a" proceeds to the store update; a
        // reply of null or "b" skips everything, and the method returns false.
        if (infoid != null && infoid.equals(contact.getInfoId())) {

            if (contact.getUpdateTime() == null)
                contact.setUpdateTime(new Date());
            else {
                // 修改时间不晚于已保存的联系人时间时，改用当前时间
                ContactsContact oldContact = curContacts.get(contact.getId());
                // after() is strict, so an update time equal to the cached one is also replaced by
                // the current time.
                if (!contact.getUpdateTime().after(oldContact.getUpdateTime())) {
                    contact.setUpdateTime(new Date());
                }
            }

            ret = DataAccess.getInstance().updateEntity(contact, filters);
        }

        if (ret) {
            // Properties are replaced wholesale: all rows for the id are deleted and the cleaned
            // list reinserted. If either step fails, false returns before the map, sync record or
            // event are touched.
            if (!(ret = DataAccess.getInstance().delEntity(ContactsProperty.class, filters)))
                return ret;

            Iterator<ContactsProperty> it = contact.getProperties().iterator();
            while (it.hasNext()) {
                ContactsProperty property = it.next();
                if (property.getValue() == null || property.getValue().isEmpty()) {
                    it.remove();
                    continue;
                }
                property.setId(contact.getId());
            }

            if (!(ret = DataAccess.getInstance().saveEntities(contact.getProperties())))
                return ret;

            // The passed object itself becomes the cached entry.
            curContacts.put(contact.getId(), contact);
            // Byinfo sync and forSync are applied as in the save methods; this update path passes
            // 2 where saves pass 1.
            if (!byInfoSync) {
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,
                        contact.getId(), "2", (forSync ? 1 : 0));
            } else {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,
                        contact.getId(), "2",
                        1, recordTime);
            }
            ContactsListenerManager.getInstance().fireChanged(
                    new ContactsEvent(ContactsEvent.CONTACT_UPDATE, contact.copyFull()));

            logger.info("update contact success: " + contact.getId());
            if (!forSync) {
                ContactsAutoSyncManager.getInstance().checkAndDoSync();
            }
        }

        return ret;
    }

    /**
     * 
     * @Title: updateContact
     * @Description: 更新联系人的其他信息
     * @param contact 联系人，有完整信息
     * @return
     */
    public boolean updateContact(ContactsContact contact, boolean toIs, boolean forSync, boolean byInfoSync,
            Date recordTime) {
        // Unlike updateContactType, a failed info update does not stop the store update here.
        if (contact.getDeleted() == null)
            contact.setDeleted(false);

        // Taken before any change, both for the time comparison and as the previous state handed
        // to updateContactToInfo.
        ContactsContact oldContact = curContacts.get(contact.getId());
        if (contact.getUpdateTime() == null)
            contact.setUpdateTime(new Date());
        else {
            // Example: incoming 10:00 against cached 10:05 is not after it, so the update time
            // becomes now. Incoming 10:10 is kept.
            if (!contact.getUpdateTime().after(oldContact.getUpdateTime())) {
                contact.setUpdateTime(new Date());
            }
        }

        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("id", contact.getId());
        // Only when toIs is true is the info updated first. A null or different returned info id
        // is logged, and the contact is still written below.
        if (toIs) {
            String infoid = Contacts2ExplorerManager.getInstance().updateContactToInfo(contact, oldContact);
            if (infoid == null || !infoid.equals(contact.getInfoId())) {
                logger.error("contact's info is not exist!" + contact.getInfoId());
            }
        }

        // The contact row is matched by id; properties are then deleted and reinserted as in
        // updateContactType.
        if (DataAccess.getInstance().updateEntity(contact, filters)) {
            if (!DataAccess.getInstance().delEntity(ContactsProperty.class, filters))
                return false;

            Iterator<ContactsProperty> it = contact.getProperties().iterator();
            while (it.hasNext()) {
                ContactsProperty property = it.next();
                if (property.getValue() == null || property.getValue().isEmpty()) {
                    it.remove();
                    continue;
                }
                property.setId(contact.getId());
            }
            if (!DataAccess.getInstance().saveEntities(contact.getProperties()))
                return false;

            // The map entry is replaced only after both property steps succeed.
            curContacts.put(contact.getId(), contact);

            if (!byInfoSync) {
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,
                        contact.getId(), "2", (forSync ? 1 : 0));
            } else {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,
                        contact.getId(), "2",
                 1, recordTime);
            }
            ContactsListenerManager.getInstance().fireChanged(
                    new ContactsEvent(ContactsEvent.CONTACT_UPDATE, contact.copyFull()));

            logger.info("update contact success: " + contact.getId());
            if (!forSync) {
                ContactsAutoSyncManager.getInstance().checkAndDoSync();
            }
            return true;
        }

        return false;
    }

    /**
     * 
     * @Title: getAllContacts
     * @Description: 获取所有联系人
     * @return
     */
    public List<ContactsContact> getAllContacts() {
        // Each element is a copyFull() result. Order follows the ConcurrentHashMap iteration and
        // is not fixed, which is why the look methods sort afterwards.
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        for (ContactsContact contact : curContacts.values()) {
            ret.add(contact.copyFull());
        }

        return ret;
    }

    /**
     * Reads the store, not the cache: the rows whose columns equal the selective's set fields.
     */
    public List<ContactsContact> getContacts(ContactsContact selective) {
        HashMap<String, Object> filters = JsonUtil.entityToJson(selective, false, true).getMap();
        return DataAccess.getInstance().get(ContactsContact.class, filters, null);
    }

    /**
     * A linear scan over the map. The first contact whose info id matches is returned as
     * copyFull(), and a blank infoid returns null without scanning.
     */
    public ContactsContact getContactByInfod(String infoid) {
        if (infoid == null || infoid.isEmpty()) {
            return null;
        }

        for (ContactsContact contact : curContacts.values()) {
            if (infoid.equals(contact.getInfoId())) {
                return contact.copyFull();
            }
        }

        return null;
    }

    public ContactsContact getContactById(String id) {
        ContactsContact get = curContacts.get(id);
        if (get != null)
            return get.copyFull();
        else
            return null;
    }

    /**
     * Ids not in the map are skipped silently. Results follow the order of ids, and a repeated id
     * yields a repeated entry.
     */
    public List<ContactsContact> getContactsById(List<String> ids) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        if (ids == null || ids.isEmpty())
            return ret;

        for (String id : ids) {
            ContactsContact contact = curContacts.get(id);
            if (contact != null)
                ret.add(contact.copyFull());
        }

        return ret;
    }

    /**
     * A missing contact is logged but counts as success. Only the id of the copy from
     * getContactByInfod is used.
     */
    public synchronized boolean delContactByInfoId(String infoId, boolean byInfoSync, Date recordTime) {
        ContactsContact contact = getContactByInfod(infoId);

        boolean ret = false;
        if (contact == null) {
            logger.error("contact no existed, infoid： " + infoId);
            return true;
        }

        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.clear();
        filters.put("id", contact.getId());
        // The second delete runs even when this one fails. It sits on the left of the && below, so
        // it is evaluated before ret is checked.
        ret = DataAccess.getInstance().delEntity(ContactsContact.class, filters);
        // Both the contact-row and the property-row deletes must succeed for the cache, sync
        // record and event below to happen.
        ret = DataAccess.getInstance().delEntity(ContactsProperty.class, filters) && ret;

        // Group relations are removed whether or not the row deletes succeeded, always with false
        // for forSync.
        ContactsGroupManager.getInstance().relDelRelationByContactId(contact.getId(), false);

        if (ret) {
            curContacts.remove(contact.getId());
            // Without byInfoSync, the four-argument recordUpdate is used here, with no sync flag
            // at all.
            if (!byInfoSync) {
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,
                        contact.getId(), "2");
            } else {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,
                        contact.getId(), "2", 1, recordTime);
            }
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(
                    ContactsEvent.CONTACT_DELETE, contact.getId()));

            logger.info("del contacts from infosnippet success");
            // Always called on success; this delete takes no forSync argument.
            ContactsAutoSyncManager.getInstance().checkAndDoSync();
        }

        return ret;
    }

    /**
     * One query fetches every property row, which is then joined in memory through a map of
     * contact id to contact. Rows whose id matches no contact are ignored, and an empty contact
     * list skips the query.
     */
    private void requireProperties(List<ContactsContact> contacts) {
        if (contacts == null || contacts.isEmpty())
            return;

        List<ContactsProperty> properties = DataAccess.getInstance().get(ContactsProperty.class, null, null);

        Map<String, ContactsContact> tmp = new HashMap<String, ContactsContact>();
        for (ContactsContact contact : contacts) {
            tmp.put(contact.getId(), contact);
        }

        for (ContactsProperty property : properties) {
            ContactsContact contact = tmp.get(property.getId());
            if (contact != null)
                contact.getProperties().add(property);
        }
    }

    /**
     * For each cached contact not already holding cydowid, the first stored phone whose normalised
     * form equals phone gets a new CYDOWID_DEFAULT property. The break limits this to one added
     * property per contact. phone itself is not normalised here.
     */
    public void addDordeniaIdFromPhone(String phone, String cydowid) {
        List<ContactsProperty> newProperties = new ArrayList<ContactsProperty>();

        for (ContactsContact contact : curContacts.values()) {
            List<String> cCydowids = contact.getProperties(ContactsProperty.CYDOWID);
            if (cCydowids.contains(cydowid)) {
                continue;
            }

            List<String> cPhones = contact.getProperties(ContactsProperty.PHONE);
            for (String cPhone : cPhones) {

                String realMobileNum = ContactsDataUtil.getRealMobileNum(cPhone);
                if (realMobileNum != null && realMobileNum.equals(phone)) {
                    ContactsProperty newProperty = new ContactsProperty(contact.getId(),
                            ContactsProperty.CYDOWID_DEFAULT, cydowid);
                    contact.getProperties().add(newProperty);
                    newProperties.add(newProperty);

                    // The event fires as soon as a contact gains the property, before the batch
                    // save below.
                    ContactsListenerManager.getInstance().fireChanged(
                            new ContactsEvent(ContactsEvent.CONTACT_UPDATE, contact.copyFull()));

                    break;

                }
            }

        }

        // All new properties are saved in one batch at the end. The cached objects were already
        // changed in the loop above.
        if (!newProperties.isEmpty())
            DataAccess.getInstance().saveEntities(newProperties);
    }

    /**
     * Edits the cached contacts' property lists in place and fires a CONTACT_UPDATE for each
     * contact that held cydowid.
     */
    public void removeDordeniaIdFromCheck(String cydowid) {

        for (ContactsContact contact : curContacts.values()) {
            List<String> cCydowids = contact.getProperties(ContactsProperty.CYDOWID);
            if (cCydowids.contains(cydowid)) {

                Iterator<ContactsProperty> it = contact.getProperties().iterator();
                while (it.hasNext()) {
                    ContactsProperty contactsProperty = it.next();
                    // The type test uses contains, not equals, so any property type whose text
                    // includes CYDOWID matches, provided its value equals cydowid.
                    if ((contactsProperty.getType().contains(ContactsProperty.CYDOWID))
                            && (contactsProperty.getValue().equals(cydowid)))
                        it.remove();

                }

                ContactsListenerManager.getInstance().fireChanged(
                        new ContactsEvent(ContactsEvent.CONTACT_UPDATE, contact.copyFull()));

            }

        }

    }

    /**
     * An empty keyword returns every contact. Otherwise the match is a case-insensitive substring
     * test on name, then goods name, then each email. The continue and break statements add a
     * contact at most once.
     */
    public List<ContactsContact> lookEmailContacts(String keyword) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        if (keyword == null || keyword.isEmpty()) {
            ret = getAllContacts();
        } else {
            keyword = keyword.toLowerCase();
            for (ContactsContact contact : curContacts.values()) {
                if (contact.getName() != null && contact.getName().toLowerCase().contains(keyword)) {
                    ret.add(contact.copyFull());
                    continue;
                }
                if (contact.getGoodsName() != null && contact.getGoodsName().toLowerCase().contains(keyword)) {
                    ret.add(contact.copyFull());
                    continue;
                }

                for (String proV : contact.getProperties(ContactsProperty.EMAIL)) {
                    if (proV.toLowerCase().contains(keyword)) {
                        ret.add(contact.copyFull());
                        break;
                    }
                }
            }
        }

        sortListByUpdate(ret);

        return ret;
    }

    /**
     * Same matching as lookEmailContacts, with cydowid properties in place of emails.
     */
    public List<ContactsContact> lookCydowidContacts(String keyword) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        if (keyword == null || keyword.isEmpty()) {
            ret = getAllContacts();
        } else {
            keyword = keyword.toLowerCase();
            for (ContactsContact contact : curContacts.values()) {
                if (contact.getName() != null && contact.getName().toLowerCase().contains(keyword)) {
                    ret.add(contact.copyFull());
                    continue;
                }
                if (contact.getGoodsName() != null && contact.getGoodsName().toLowerCase().contains(keyword)) {
                    ret.add(contact.copyFull());
                    continue;
                }

                for (String proV : contact.getProperties(ContactsProperty.CYDOWID)) {
                    if (proV.toLowerCase().contains(keyword)) {
                        ret.add(contact.copyFull());
                        break;
                    }
                }
            }
        }

        sortListByUpdate(ret);

        return ret;
    }

    /**
     * Matches on name and goods name only, with the same case-insensitive substring rule.
     */
    public List<ContactsContact> lookNameContacts(String keyword) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        if (keyword == null || keyword.isEmpty()) {
            ret = getAllContacts();
        } else {
            keyword = keyword.toLowerCase();
            for (ContactsContact contact : curContacts.values()) {
                if (contact.getName() != null && contact.getName().toLowerCase().contains(keyword)) {
                    ret.add(contact.copyFull());
                    continue;
                }
                if (contact.getGoodsName() != null && contact.getGoodsName().toLowerCase().contains(keyword)) {
                    ret.add(contact.copyFull());
                    continue;
                }

            }
        }

        sortListByUpdate(ret);

        return ret;
    }

    /**
     * Exact, case-sensitive match on name or goods name; a blank name returns an empty list.
     */
    public List<ContactsContact> getContactsByName(String name) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        if (name == null || name.isEmpty())
            return ret;

        for (ContactsContact contact : curContacts.values()) {
            if (contact.getName() != null && contact.getName().equals(name)) {
                ret.add(contact.copyFull());
                continue;
            }

            if (contact.getGoodsName() != null && contact.getGoodsName().equals(name)) {
                ret.add(contact.copyFull());
                continue;
            }
        }
        sortListByUpdate(ret);

        return ret;
    }

    /**
     * Exact, case-sensitive match against each email property; each contact is added at most once.
     */
    public List<ContactsContact> getContactsByEmail(String email) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        if (email == null || email.isEmpty())
            return ret;

        for (ContactsContact contact : curContacts.values()) {
            for (String proV : contact.getProperties(ContactsProperty.EMAIL)) {
                if (proV.equals(email)) {
                    ret.add(contact.copyFull());
                    break;
                }
            }
        }
        sortListByUpdate(ret);

        return ret;
    }

    /**
     * Exact match against each cydowid property; getContactNamesByCydowid builds on this.
     */
    public List<ContactsContact> getContactsByCydowid(String cydowid) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        if (cydowid == null || cydowid.isEmpty())
            return ret;

        for (ContactsContact contact : curContacts.values()) {
            for (String proV : contact.getProperties(ContactsProperty.CYDOWID)) {
                if (proV.equals(cydowid)) {
                    ret.add(contact.copyFull());
                    break;
                }
            }
        }
        sortListByUpdate(ret);

        return ret;
    }

    /**
     * Checks only the in-memory map; a null id returns false.
     */
    public boolean isExistContact(String id) {
        return id != null && curContacts.containsKey(id);
    }

    /**
     * Contacts with a phone number that is the given one once both are normalised
     * (ContactsDataUtil.getRealMobileNum), newest update first.
     */
    public List<ContactsContact> getContactsByPhone(String phone) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        // A phone that normalises to null or empty returns an empty list without scanning.
        String real = ContactsDataUtil.getRealMobileNum(phone);
        if (real == null || real.isEmpty())
            return ret;

        for (ContactsContact contact : curContacts.values()) {
            for (String proV : contact.getProperties(ContactsProperty.PHONE)) {
                // Each stored phone is normalised on every call. Comparing from real also handles
                // a stored phone that normalises to null.
                if (real.equals(ContactsDataUtil.getRealMobileNum(proV))) {
                    ret.add(contact.copyFull());
                    break;
                }
            }
        }
        sortListByUpdate(ret);

        return ret;
    }

    /**
     * Contacts that list the name among their other names (a JSON array of texts).
     */
    public List<ContactsContact> getContactsByAnotherName(String name) {
        List<ContactsContact> ret = new ArrayList<ContactsContact>();
        if (name == null || name.isEmpty())
            return ret;

        for (ContactsContact contact : curContacts.values()) {
            String names = contact.getAnotherNames();
            if (names == null || names.isEmpty())
                continue;
            try {
                // Text that does not parse as a JSON array is logged, and only that contact is
                // skipped; the scan goes on.
                JSONArray array = new JSONArray(names);
                for (int i = 0; i < array.length(); i++) {
                    if (name.equals(array.optString(i))) {
                        ret.add(contact.copyFull());
                        break;
                    }
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        sortListByUpdate(ret);

        return ret;
    }

    /**
     * The shown names of the contacts that carry this cydowid.
     */
    public List<String> getContactNamesByCydowid(String cydowid) {
        // A blank cydowid gives an empty list. Names keep the newest-first order of
        // getContactsByCydowid, and contacts with a null shown name are left out.
        List<String> ret = new ArrayList<String>();
        for (ContactsContact contact : getContactsByCydowid(cydowid)) {
            if (contact.getShowName() != null)
                ret.add(contact.getShowName());
        }
        return ret;
    }

    // newest update time first
    private void sortListByUpdate(List<ContactsContact> list) {
        // Lists of zero or one element are left as they are. The comparator puts o2 before o1, so
        // times 09:00 and 10:00 sort as 10:00, 09:00.
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<ContactsContact>() {

                @Override
                public int compare(ContactsContact o1, ContactsContact o2) {
                    return o2.getUpdateTime().compareTo(o1.getUpdateTime());
                }
            });
        }
    }
}
