/*
 * Keeps contact groups and their group-contact relations in a process-wide cache that mirrors the
 * data store, loading all groups once with their relations that are neither removed nor deleted.
 * Each mutating method writes to DataAccess first and touches the cache only after that call
 * succeeds. It then records a sync update through CloudDataSyncService and fires a ContactsEvent
 * to ContactsListenerManager. When the change is local (forSync false), it asks
 * ContactsAutoSyncManager to check for a sync. Group reads return copyFull results rather than the
 * cached objects, so callers cannot change the cache through them.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Lazily created singleton; getInstance builds it, and the constructor queries the store.
 */
public class ContactsGroupManager {
    private final Logger logger = OriLog.getLogger(ContactsGroupManager.class);
    /**
     * Set once by getInstance under the class lock and never reset.
     */
    private static ContactsGroupManager inst;
    private final CloudDataSyncService syncService = CloudDataSyncService.getInstance();
    //key is groupId
    private final ConcurrentHashMap<String, ContactsGroup> curGroups;

    /**
     * Loads every stored group and attaches its active relations before filling the map, so the
     * first getInstance call returns a fully populated cache.
     */
    private ContactsGroupManager() {
        List<ContactsGroup> groups = DataAccess.getInstance().get(ContactsGroup.class, null, null);
        requireRelations(groups);
        curGroups = new ConcurrentHashMap<>();
        groups.forEach(group -> curGroups.put(group.getId(), group));
    }


    /**
     * Synchronized so concurrent first calls cannot build two instances, each running the store
     * queries.
     */
    public synchronized static ContactsGroupManager getInstance() {
        if (inst == null) {
            inst = new ContactsGroupManager();
        }
        return inst;
    }

    /**
     * Returns the group id on success, or null when a supplied id is already cached or the store
     * save fails. A missing or empty id is replaced by a new global id; missing create and update
     * times default to now.
     */
    public String saveGroup(ContactsGroup group, boolean forSync) {
        String id = group.getId();
        if (id == null || id.isEmpty()) {
            id = DataStoreUtil.createGlobalID();
            group.setId(id);
        } else {
            //check repeated
            if (curGroups.containsKey(id)) {
                logger.error("group id is repeated :" + id);
                return null;
            }
        }
        if (group.getCreateTime() == null) group.setCreateTime(new Date());
        if (group.getUpdateTime() == null) group.setUpdateTime(new Date());
        if (DataAccess.getInstance().saveEntity(group)) {
            curGroups.put(group.getId(), group);

            // Relations are moved into a separate list and the group's own list is cleared because
            // saveGroupRelations appends each saved relation to the cached group, which is this
            // same object put above. Without the clear, every relation would appear twice.
            if (!group.getGroupRelations().isEmpty()) {
                List<ContactsGroupRelation> relations = new ArrayList<>();
                relations.addAll(group.getGroupRelations());
                group.getGroupRelations().clear();
                // forEachOrdered pulls every element through map, so all relations get the new
                // group id; only those without an update time then get now.
                relations.stream().map(groupRelation -> {
                    groupRelation.setGroupId(group.getId());
                    return groupRelation;
                }).filter(groupRelation -> groupRelation.getUpdateTime() == null).forEachOrdered(groupRelation -> {
                    groupRelation.setUpdateTime(new Date());
                });
                // These relation records use the same sync flag as the group, and no relation
                // event is fired for them.
                saveGroupRelations(relations, false, forSync);
            }
            // Operation code 1 with type "4" for the group id, the same pair the delete path uses
            // with code 3; the last argument is 1 for sync-originated changes, else 0.
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "4", forSync ? 1 : 0);
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(6, group.copyFull()));
            logger.info("add group success name:" + group.getName());

            // Only local changes trigger checkAndDoSync.
            if (!forSync)
                ContactsAutoSyncManager.getInstance().checkAndDoSync();
            return id;
        }
        return null;
    }

    /**
     * Builds a new list of copyFull results, so reordering or editing it leaves the cache
     * untouched.
     */
    public List<ContactsGroup> getAllGroups() {
        List<ContactsGroup> ret = new ArrayList<>();
        curGroups.values().forEach(group -> {
            ret.add(group.copyFull());
        });

        return ret;
    }

    /**
     * Returns null when the id is not cached; a null id makes ConcurrentHashMap.get throw
     * NullPointerException.
     */
    public ContactsGroup getGroupById(String id) {
        ContactsGroup get = curGroups.get(id);
        if (get != null) return get.copyFull();

        return null;
    }

    /**
     * Turns the template entity into a filter map via JsonUtil and queries the store directly, so
     * results are not limited to relations held in the cache.
     */
    public List<ContactsGroupRelation> getGroupRelationBySelective(ContactsGroupRelation selective) {
        HashMap<String, Object> filters = JsonUtil.entityToJson(selective, false, true).getMap();
        List<ContactsGroupRelation> relations = DataAccess.getInstance().get(ContactsGroupRelation.class, filters, null);
        return relations;
    }


    /**
     * A null or empty list returns true without touching the store. If the group delete fails, it
     * returns false and leaves relations, cache and sync records as they were.
     */
    public boolean delGroups(List<String> groupIds, boolean forSync, boolean relDel) {
        if (groupIds == null || groupIds.isEmpty()) return true;
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("id", groupIds);
        if (DataAccess.getInstance().delEntity(ContactsGroup.class, filters)) {
            // Relations are handled only after their groups are gone from the store.
            relDelRelationByGroupId(groupIds, forSync, relDel);

            // The chained map steps run per id in list order: drop from cache, record operation
            // code 3, then fire event 8 with that id.
            groupIds.stream().map((groupId) -> {
                curGroups.remove(groupId);
                return groupId;
            }).map((groupId) -> {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, groupId, "4", forSync ? 1 : 0);
                return groupId;
            }).forEachOrdered((groupId) -> {
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(8, groupId));
            });
            logger.info("del groups success");

            if (!forSync)
                ContactsAutoSyncManager.getInstance().checkAndDoSync();

            return true;
        }
        return false;
    }

    /**
     * The group's relations are read before the delete so each one's id can still be recorded for
     * sync with code 3 and type "5". The hard delete then runs even when the query found none, and
     * its result is not checked.
     */
    public void relDelRelationByGroupId(List<String> groupIds, boolean forSync, boolean relDel) {
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("groupid", groupIds);
        //query deleted groups relations
        List<ContactsGroupRelation> relations = DataAccess.getInstance().get(ContactsGroupRelation.class, filters, null);
        if (!relations.isEmpty()) {
            //notify the sync deleted relations update events
            relations.forEach(relation -> {
                syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, relation.getId(), "5", forSync ? 1 : 0);
            });
        }
        DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters);
    }

    /**
     * Drops the contact's relations from every cached group, then changes the store. With relDel
     * true the rows are hard deleted; otherwise they are marked deleted.
     */
    public void delRelationByContactId(String contactId, boolean forSync, boolean relDel) {
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("contactid", contactId);
        curGroups.values().forEach((group) -> {
            Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();
            while (it.hasNext()) {
                ContactsGroupRelation relation = it.next();
                if (contactId.equals(relation.getContactId())) {
                    it.remove();
                }
            }
        });

        // The pre-change query supplies the ids and prior deleted flags used for the sync records
        // below.
        List<ContactsGroupRelation> relations = DataAccess.getInstance().get(ContactsGroupRelation.class, filters, null);
        if (!relations.isEmpty()) {
            boolean ret;
            if (relDel) {
                ret = DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters);
            } else {
                // Template entity carrying deleted=true, applied by updateEntities to every row
                // matching the contact filter.
                ContactsGroupRelation up = new ContactsGroupRelation();
                up.setDeleted(true);
                ret = DataAccess.getInstance().updateEntities(up, filters);
            }

            // Only relations that were not already marked deleted get a code 3 record. A row soft
            // deleted earlier is therefore not reported twice.
            if (ret) {
                relations.forEach(relation -> {
                    if (!relation.getDeleted())
                        syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, relation.getId(), "5", forSync ? 1 : 0);
                });
            }
        }
    }

    /**
     * Clears the deleted flag on all stored relations of the contact, re-caches those that are not
     * removed, and fires event 9 with the re-cached ones.
     */
    public void restoreRelationByContactId(String contactId, boolean forSync) {
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("contactid", contactId);

        List<ContactsGroupRelation> relations = DataAccess.getInstance().get(ContactsGroupRelation.class, filters, null);
        if (!relations.isEmpty()) {
            ContactsGroupRelation up = new ContactsGroupRelation();
            up.setDeleted(false);
            boolean updateEntities = DataAccess.getInstance().updateEntities(up, filters);
            if (updateEntities) {
                /**
                 * add the not removed relations to curGroups and record sync events for all relations
                 **/
                List<ContactsGroupRelation> collect = relations.stream().filter(relation -> {
                    boolean ret = false;
                    if (relation.getRemoved() == null || !relation.getRemoved()) {
                        ContactsGroup group = curGroups.get(relation.getGroupId());
                        if (group != null) {
                            // Removing any cached entry with the same id first keeps one entry per
                            // relation id when a restored row is already cached.
                            group.getGroupRelations().removeIf(cached -> relation.getId().equals(cached.getId()));
                            group.getGroupRelations().add(relation);
                            ret = true;
                        }
                    }

                    syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, relation.getId(), "5", forSync ? 1 : 0, relation.getUpdateTime());
                    return ret;
                }).collect(Collectors.toList());
                if (!collect.isEmpty()) {
                    ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(9, collect));
                }
            }
        }
    }

    /**
     * Returns false when the group is not cached or the store update fails.
     */
    public boolean updateGroup(ContactsGroup group, boolean forSync) {
        ContactsGroup oldGroup = curGroups.get(group.getId());
        if (oldGroup == null) {
            return false;
        }
        // The new update time must be later than the cached one, or it is replaced by now. For
        // example, cached 10:00 and incoming 09:59 become the current time. The catch also covers
        // a null cached time, since Date.after(null) throws.
        if (group.getUpdateTime() == null) {
            group.setUpdateTime(new Date());
        } else {
            try {
                if (!group.getUpdateTime().after(oldGroup.getUpdateTime())) {
                    group.setUpdateTime(new Date());
                }
            } catch (Exception e) {
                group.setUpdateTime(new Date());
            }
        }
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("id", group.getId());
        if (DataAccess.getInstance().updateEntity(group, filters)) {
            // Only the name and update time are copied onto the cached group; other fields of the
            // argument do not reach the cache.
            oldGroup.setName(group.getName());
            oldGroup.setUpdateTime(group.getUpdateTime());
            // Code 2 with type "4", then event 7 carrying a copy of the cached group.
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, group.getId(), "4", forSync ? 1 : 0);
            ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(7, oldGroup.copyFull()));

            if (!forSync)
                ContactsAutoSyncManager.getInstance().checkAndDoSync();
            return true;
        }

        // Returns false for a group not in the cache or when the store update fails.
        return false;
    }

    /**
     * Fetches all relations that are neither removed nor deleted in one query and attaches each to
     * the first group with a matching id. Relations whose group is not in the list are dropped. A
     * null or empty group list skips the query.
     */
    private void requireRelations(List<ContactsGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }

        HashMap<String, Object> filters = new HashMap<>();
        filters.put("removed", false);
        filters.put("deleted", false);

        List<ContactsGroupRelation> relations = DataAccess.getInstance().get(ContactsGroupRelation.class, filters, null);
        for (ContactsGroupRelation relation : relations) {
            for (ContactsGroup group : groups) {
                if (group.getId().equals(relation.getGroupId())) {
                    group.getGroupRelations().add(relation);
                    break;
                }
            }
        }
    }

    /**
     * Upserts relations keyed by the group and contact pair. Pairs already in the store, in any
     * state, keep their stored id; the old row is deleted and saved afresh. Entries missing a
     * group or contact id are removed from the caller's list. Returns true for null or empty input
     * and false if either store step fails.
     */
    public boolean saveGroupRelations(List<ContactsGroupRelation> newRelations, boolean needNotify, boolean forSync) {
        if (newRelations == null || newRelations.isEmpty()) {
            return true;
        }

        List<String> groupIds = new ArrayList<>();

        /**
         * query the existing relations of these groups and contacts
         */
        HashMap<String, Object> filters = new HashMap<>();
        List<String> contactIds = new ArrayList<>();
        // Every element passes through map, so every relation is undeleted and its group id
        // collected; the filter only keeps contactIds free of duplicates.
        newRelations.stream().map(relation -> {
            relation.setDeleted(false);
            if (!groupIds.contains(relation.getGroupId()))
                groupIds.add(relation.getGroupId());
            return relation;
        }).filter(relation -> !contactIds.contains(relation.getContactId())).forEachOrdered(relation -> {
            contactIds.add(relation.getContactId());
        });

        // Querying by both id lists can return rows for pairs not being saved, such as g1 with c2
        // when saving g1,c1 and g2,c2. The exact pair match below ignores them.
        filters.put("groupid", groupIds);
        filters.put("contactid", contactIds);
        List<ContactsGroupRelation> deledRelations = DataAccess.getInstance().get(ContactsGroupRelation.class, filters, null);

        List<String> deletedIds = new ArrayList<>();
        Iterator<ContactsGroupRelation> it = newRelations.iterator();
        while (it.hasNext()) {
            ContactsGroupRelation relation = it.next();
            if (relation.getGroupId() == null || relation.getContactId() == null) {
                it.remove();
                continue;
            }
            for (ContactsGroupRelation deledRelation : deledRelations) {
                if (deledRelation.getGroupId().equals(relation.getGroupId()) &&
                        deledRelation.getContactId().equals(relation.getContactId())) {
                    //find the relation
                    deletedIds.add(deledRelation.getId());
                    // Reusing the stored id lets the store and sync treat the row as the same
                    // record; it is recorded with code 2 below instead of 1.
                    relation.setId(deledRelation.getId());
                    break;
                }
            }

            // A caller-supplied id is kept when no stored pair matched.
            if (relation.getId() == null) {
                relation.setId(DataStoreUtil.createGlobalID());
            }
            if (relation.getUpdateTime() == null) {
                relation.setUpdateTime(new Date());
            }
            if (relation.getRemoved()==null) {
                relation.setRemoved(false);
            }
        }

        // The matched rows are deleted before saveEntities writes the relations again under the
        // same ids, and their stale copies are purged from every cached group.
        if (!deletedIds.isEmpty()) {
            filters.clear();
            filters.put("id", deletedIds);
            //remove these deleted relations;
            if (!DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters))
                return false;
            curGroups.values().forEach(group -> {
                //remove old relations
                Iterator<ContactsGroupRelation> it1 = group.getGroupRelations().iterator();
                while (it1.hasNext()) {
                    ContactsGroupRelation relation = it1.next();
                    if (deletedIds.contains(relation.getId())) {
                        it1.remove();
                    }
                }
            });
        }


        if (!DataAccess.getInstance().saveEntities(newRelations))
            return false;
        /**
         * add these relations to the cached groups and record the sync update events
         */
        newRelations.stream().map(relation -> {
            ContactsGroup group = curGroups.get(relation.getGroupId());
            group.getGroupRelations().add(relation);
            return relation;
        }).forEachOrdered(relation -> {
            // Code 2 for ids taken over from existing rows, code 1 for new ones, all with type
            // "5".
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", deletedIds.contains(relation.getId()) ? 2 : 1,
                    relation.getId(), "5", forSync ? 1 : 0);
        });

        // saveGroup passes false here, so that path fires only its group event and its own sync
        // check.
        if (needNotify) {
            List<ContactsGroupRelation> adds = new ArrayList<>();
            List<String> dels = new ArrayList<>();

            newRelations.forEach((relation) -> {
                // Removed relations are reported by id under event 10, the event used for
                // deletions; the others are reported in full under event 9.
                if (relation.getRemoved() != null && relation.getRemoved()) {
                    dels.add(relation.getId());
                } else {
                    adds.add(relation);
                }
            });
            if (!adds.isEmpty())
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(9, adds));
            if (!dels.isEmpty())
                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(10, dels));

            if (!forSync)
                ContactsAutoSyncManager.getInstance().checkAndDoSync();
        }
        return true;

    }

    /**
     * isTrueDel chooses a hard delete or a deleted flag on the rows.
     */
    public boolean delGroupRelations(List<String> relationIds, boolean isTrueDel, boolean forSync) {
        if (relationIds == null || relationIds.isEmpty()) {
            return true;
        }
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("id", relationIds);
        // Either way a failed store change returns false and nothing else changes.
        if (isTrueDel) {
            if (!DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters))
                return false;
        } else {
            ContactsGroupRelation upRelation = new ContactsGroupRelation();
            upRelation.setDeleted(true);
            if (!DataAccess.getInstance().updateEntities(upRelation, filters))
                return false;
        }

        // Cache purge, code 3 records and event 10 cover every id passed in, including ids that
        // matched no cached relation.
        curGroups.values().forEach((group) -> {
            Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();
            while (it.hasNext()) {
                ContactsGroupRelation relation = it.next();
                if (relationIds.contains(relation.getId())) {
                    it.remove();
                }
            }
        });

        relationIds.forEach((relationId) -> {
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, relationId, "5", forSync ? 1 : 0);
        });
        ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(10, relationIds));
        if (!forSync)
            ContactsAutoSyncManager.getInstance().checkAndDoSync();
        return true;
    }

    /**
     * Marks relations removed rather than deleted and stamps the update time, then purges them
     * from the cache. Since the rows stay in the store, they get code 2, the code the update paths
     * pass, yet fire the same event 10 as deletion.
     */
    public boolean removeGroupRelations(List<String> relationIds, boolean forSync) {
        if (relationIds == null || relationIds.isEmpty()) {
            return true;
        }
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("id", relationIds);

        ContactsGroupRelation upRelation = new ContactsGroupRelation();
        upRelation.setRemoved(true);
        upRelation.setUpdateTime(new Date());
        if (!DataAccess.getInstance().updateEntities(upRelation, filters))
            return false;

        curGroups.values().forEach((group) -> {
            Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();
            while (it.hasNext()) {
                ContactsGroupRelation relation = it.next();
                if (relationIds.contains(relation.getId())) {
                    it.remove();
                }
            }
        });

        relationIds.forEach((relationId) -> {
            syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, relationId, "5", forSync ? 1 : 0);
        });
        ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(10, relationIds));
        if (!forSync)
            ContactsAutoSyncManager.getInstance().checkAndDoSync();
        return true;
    }

    /**
     * Reads all stored relations of a contact whatever their removed or deleted flags; the cache
     * is not consulted.
     */
    protected List<ContactsGroupRelation> getContactRelations(String contactId) {
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("contactid", contactId);
        return DataAccess.getInstance().get(ContactsGroupRelation.class, filters, null);
    }

    /**
     * Case-insensitive substring match on cached group names, using the default locale for
     * lowercasing. A null or empty keyword returns all groups, and groups with a null name never
     * match.
     */
    public List<ContactsGroup> lookNameGroups(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return getAllGroups();
        }
        List<ContactsGroup> ret = new ArrayList<>();
        keyword = keyword.toLowerCase();
        Collection<ContactsGroup> values = curGroups.values();
        for (ContactsGroup group : values) {
            if (group.getName() == null) {
                continue;
            }
            if (group.getName().toLowerCase().contains(keyword)) {
                ret.add(group.copyFull());
            }
        }

        return ret;
    }

    /**
     * Scans the cached groups for the id and collects distinct contact ids in relation order. It
     * returns an empty list for a null, empty or unknown id. Only cached relations count, so rows
     * purged by remove or delete are excluded.
     */
    public List<String> getGroupContactIds(String groupId) {
        List<String> ret = new ArrayList<>();
        if (groupId == null || groupId.isEmpty()) {
            return ret;
        }
        Collection<ContactsGroup> values = curGroups.values();
        for (ContactsGroup group : values) {
            if (group.getId().equals(groupId)) {
                group.getGroupRelations().forEach(relation -> {
                    if (!ret.contains(relation.getContactId()))
                        ret.add(relation.getContactId());
                });
                break;
            }

        }
        return ret;
    }
}
