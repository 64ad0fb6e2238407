/*
 * Keeps two in-memory maps, one of latest-contact persons and one of vCard-share persons, keyed by
 * id and mirroring their stored rows, which the constructor loads when the singleton is first
 * requested. Each write goes to the store first. Only when that succeeds are the map, the cloud
 * sync change log and the contact listeners updated, and an automatic sync check runs unless the
 * change itself came from sync. Reads never hand out cached objects: they return full copies, and
 * list results are sorted by the entities' natural order.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.data.entity.ContactsVcardSharePerson;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ContactLatestPersonManager {
    private final Logger logger = OriLog.getLogger(ContactLatestPersonManager.class);

    /**
     * Created lazily inside the class-locked getInstance, so the constructor's full load runs at
     * most once.
     */
    private static ContactLatestPersonManager inst;
    private final CloudDataSyncService syncService;
    /**
     * Cache of latest-contact persons by id. Entries are the very objects that were saved or
     * loaded, and later updates change them in place, which is why every getter returns a copy.
     */
    private final ConcurrentHashMap<String, ContactsLatestPerson> curContactPersons;
    /**
     * Same role as curContactPersons, for vCard-share persons.
     */
    private final ConcurrentHashMap<String, ContactsVcardSharePerson> curVcardPersons;

    private ContactLatestPersonManager() {
        syncService = CloudDataSyncService.getInstance();
        // Every stored latest-contact and vCard-share row is loaded once here.
        List<ContactsLatestPerson> persons = DataAccess.getInstance().get(ContactsLatestPerson.class, null, null);
        curContactPersons = new ConcurrentHashMap<>();
        persons.forEach(person -> curContactPersons.put(person.getId(), person));
        curVcardPersons = new ConcurrentHashMap<>();
        List<ContactsVcardSharePerson> vcardPersons = DataAccess.getInstance().get(ContactsVcardSharePerson.class, null, null);
        vcardPersons.forEach(person -> curVcardPersons.put(person.getId(), person));
    }

    public static synchronized ContactLatestPersonManager getInstance() {
        if (inst == null)
            inst = new ContactLatestPersonManager();
        return inst;
    }

    /**
     * Validates the channel, fills in a missing id, then inserts or updates depending on whether
     * that id is cached. Returns false when the channel type is null or the account is null or
     * empty; otherwise returns the store's success flag.
     */
    public boolean addOrUpdateContactPerson(ContactsLatestPerson person, boolean forSync) {
        if (person.getChannelType() == null || person.getChannelAccount() == null || person.getChannelAccount().isEmpty()) {
            logger.error("channeltype and channelaccount can not be null");
            return false;
        }
        String id = person.getId();
        if (id == null || id.isEmpty()) {
            // The id is the MD5 of channel type and account, so the same channel always maps to
            // the same record. For example, a type value "2" with account "abc" hashes the string
            // "2_abc".
            id = DataStoreUtil.getMD5(person.getChannelType().getType() + "_" + person.getChannelAccount());
            person.setId(id);
        }
        // Insert versus update is decided from the cache alone; the store is not queried here.
        ContactsLatestPerson oldPerson = curContactPersons.get(id);
        if (oldPerson == null) {
            // A single timestamp is shared, so a new record with no times given gets equal event,
            // create and update times.
            Date date = new Date();
            if (person.getEventTime() == null)
                person.setEventTime(date);
            if (person.getCreateTime() == null)
                person.setCreateTime(date);
            if (person.getUpdateTime() == null)
                person.setUpdateTime(date);

            boolean save = DataAccess.getInstance().saveEntity(person);
            if (save) {
                // The caller's object itself becomes the cache entry, so later changes the caller
                // makes to it also show up in the cache.
                curContactPersons.put(id, person);
                // The last argument is 1 when the change came from sync and 0 otherwise; the same
                // mapping is used by every recordUpdate call below.
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "9", forSync ? 1 : 0);
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.REFRESH_LATEST_CONTACT, person));
                if (!forSync) {
                    ContactsAutoSyncManager.getInstance().checkAndDoSync();
                }
            }
            return save;
        } else {
            // Event time never moves backward. If the incoming time is 09:00 and the cached one is
            // 09:30, 09:30 is kept. If the cached time is null, before throws, and the catch falls
            // back to the current time.
            if (person.getEventTime() == null) {
                person.setEventTime(new Date());
            } else {
                try {
                    if (person.getEventTime().before(oldPerson.getEventTime())) {
                        person.setEventTime(oldPerson.getEventTime());
                    }
                } catch (Exception ex) {
                    person.setEventTime(new Date());
                }
            }

            // Update time follows the same never-earlier rule as event time above.
            if (person.getUpdateTime() == null) {
                person.setUpdateTime(new Date());
            } else {
                try {
                    if (person.getUpdateTime().before(oldPerson.getUpdateTime())) {
                        person.setUpdateTime(oldPerson.getUpdateTime());
                    }
                } catch (Exception ex) {
                    person.setUpdateTime(new Date());
                }
            }
            if (person.getCreateTime() == null)
                person.setCreateTime(new Date());
            // Null identity fields inherit the cached values, so a partial update does not blank
            // them in the stored row.
            if (person.getUsername() == null)
                person.setUsername(oldPerson.getUsername());
            if (person.getUserid() == null)
                person.setUserid(oldPerson.getUserid());
            if (person.getLocalContactid() == null)
                person.setLocalContactid(oldPerson.getLocalContactid());

            HashMap<String, Object> filters = new HashMap<>();
            filters.put("id", person.getId());
            boolean update = DataAccess.getInstance().updateEntity(person, filters);
            if (update) {
                // The cache entry is updated in place, and only the two times and the three
                // identity fields are copied. Other fields of person reach the store but not the
                // cached object.
                oldPerson.setEventTime(person.getEventTime());
                oldPerson.setUpdateTime(person.getUpdateTime());
                if (person.getUsername() != null)
                    oldPerson.setUsername(person.getUsername());
                if (person.getUserid() != null)
                    oldPerson.setUserid(person.getUserid());
                if (person.getLocalContactid() != null)
                    oldPerson.setLocalContactid(person.getLocalContactid());

                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, id, "9", forSync ? 1 : 0);
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.REFRESH_LATEST_CONTACT, person));
                if (!forSync) {
                    ContactsAutoSyncManager.getInstance().checkAndDoSync();
                }
            }
            return update;
        }
    }

    /**
     * Each person is handled on its own. Individual failures are ignored and the result is always
     * true, and when forSync is false every person may trigger its own sync check.
     */
    public boolean addOrUpdateContactPersons(List<ContactsLatestPerson> persons, boolean forSync) {
        persons.forEach(person -> {
            addOrUpdateContactPerson(person, forSync);
        });
        return true;
    }

    /**
     * Copies are taken first and then sorted, so sorting never reorders or touches shared cached
     * state.
     */
    public List<ContactsLatestPerson> getAllLatestContactPerson() {
        List<ContactsLatestPerson> ret = new ArrayList<>();
        curContactPersons.values().forEach(person -> {
            ret.add(person.copyFull());
        });
        Collections.sort(ret);
        return ret;
    }

    /**
     * Returns null for an unknown id, and otherwise a copy the caller may modify freely.
     */
    public ContactsLatestPerson getLatestContactPersonById(String id) {
        ContactsLatestPerson person = curContactPersons.get(id);
        if (person != null)
            return person.copyFull();
        else
            return null;
    }

    /**
     * The store delete comes first. If it fails, the cache and change log stay untouched and false
     * is returned. The listener event carries null because the record no longer exists.
     */
    public boolean deleteLatestContactPerson(String id, boolean forSync) {
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("id", id);
        DataAccess dataAccess = DataAccess.getInstance();
        if (!dataAccess.delEntity(ContactsLatestPerson.class, filters))
            return false;
        curContactPersons.remove(id);
        syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, id, "9", forSync ? 1 : 0);
        ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.REFRESH_LATEST_CONTACT, null));
        if (!forSync)
            ContactsAutoSyncManager.getInstance().checkAndDoSync();
        return true;
    }

    /**
     * Same flow as the latest-contact version, without event time. The lookup sees entries loaded
     * at start and those added during this run.
     */
    public boolean addOrUpdateVcardSharePerson(ContactsVcardSharePerson person, boolean forSync) {
        if (person.getChannelType() == null || person.getChannelAccount() == null || person.getChannelAccount().isEmpty()) {
            logger.error("channeltype and channelaccount can not be null");
            return false;
        }
        String id = person.getId();
        if (id == null || id.isEmpty()) {
            id = DataStoreUtil.getMD5(person.getChannelType().getType() + "_" + person.getChannelAccount());
            person.setId(id);
        }

        // As in the latest-contact version, only the cache decides between insert and update.
        ContactsVcardSharePerson oldPerson = curVcardPersons.get(id);
        if (oldPerson == null) {
            Date date = new Date();
            if (person.getCreateTime() == null)
                person.setCreateTime(date);
            if (person.getUpdateTime() == null)
                person.setUpdateTime(date);

            boolean save = DataAccess.getInstance().saveEntity(person);
            if (save) {
                curVcardPersons.put(id, person);
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "10", forSync ? 1 : 0);
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.REFRESH_VCARD_SHARE_PERSON, person));
                if (!forSync) {
                    ContactsAutoSyncManager.getInstance().checkAndDoSync();
                }
            }
            return save;
        } else {
            // Update time never moves backward: an earlier incoming time is replaced by the cached
            // one, and a null cached time makes before throw, so the current time is used.
            if (person.getUpdateTime() == null) {
                person.setUpdateTime(new Date());
            } else {
                try {
                    if (person.getUpdateTime().before(oldPerson.getUpdateTime())) {
                        person.setUpdateTime(oldPerson.getUpdateTime());
                    }
                } catch (Exception ex) {
                    person.setUpdateTime(new Date());
                }
            }
            if (person.getCreateTime() == null)
                person.setCreateTime(new Date());

            // Null identity fields are taken from the cached entry so the stored row keeps them.
            if (person.getUsername() == null)
                person.setUsername(oldPerson.getUsername());
            if (person.getUserid() == null)
                person.setUserid(oldPerson.getUserid());
            if (person.getLocalContactid() == null)
                person.setLocalContactid(oldPerson.getLocalContactid());

            HashMap<String, Object> filters = new HashMap<>();
            filters.put("id", person.getId());
            boolean update = DataAccess.getInstance().updateEntity(person, filters);
            if (update) {
                // Only the update time and the non-null identity fields are copied into the cached
                // object.
                oldPerson.setUpdateTime(person.getUpdateTime());
                if (person.getUsername() != null)
                    oldPerson.setUsername(person.getUsername());
                if (person.getUserid() != null)
                    oldPerson.setUserid(person.getUserid());
                if (person.getLocalContactid() != null)
                    oldPerson.setLocalContactid(person.getLocalContactid());

                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, id, "10", forSync ? 1 : 0);
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.REFRESH_VCARD_SHARE_PERSON, person));
                if (!forSync) {
                    ContactsAutoSyncManager.getInstance().checkAndDoSync();
                }
            }
            return update;
        }
    }

    /**
     * Returns sorted copies, the same way getAllLatestContactPerson does.
     */
    public List<ContactsVcardSharePerson> getAllVcardSharePerson() {
        List<ContactsVcardSharePerson> ret = new ArrayList<>();
        curVcardPersons.values().forEach(person -> {
            ret.add(person.copyFull());
        });
        Collections.sort(ret);
        return ret;
    }

    public ContactsVcardSharePerson getVcardSharePersonById(String id) {
        ContactsVcardSharePerson person = curVcardPersons.get(id);
        if (person != null)
            return person.copyFull();
        else
            return null;
    }

    /**
     * Follows the same order as deleteLatestContactPerson: store first, then cache, change log,
     * event, and the optional sync check.
     */
    public boolean deleteVcardSharePerson(String id, boolean forSync) {
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("id", id);
        DataAccess dataAccess = DataAccess.getInstance();
        if (!dataAccess.delEntity(ContactsVcardSharePerson.class, filters))
            return false;
        curVcardPersons.remove(id);
        syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, id, "10", forSync ? 1 : 0);
        ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.REFRESH_VCARD_SHARE_PERSON, null));
        if (!forSync)
            ContactsAutoSyncManager.getInstance().checkAndDoSync();
        return true;
    }
}
