/*
 * Keeps an in-memory cache of contact groups, each carrying its non-removed group-contact
 * relations, and writes every change to the store through DataAccess before touching that cache.
 * The cache is filled once when the singleton is built: groups are loaded, relations are attached
 * by group id, then the groups are keyed by id. Group saves, updates and deletes also record a
 * sync entry with CloudDataSyncService and fire a ContactsEvent through ContactsListenerManager.
 * Unless the call itself comes from sync (forSync true), they also ask ContactsAutoSyncManager to
 * check for a sync. Relation changes record sync entries too, but fire events only on some paths.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ContactsGroupManager {
	private Logger logger = OriLog.getLogger(ContactsGroupManager.class);
	/**
	 * Lazily created by getInstance; building it loads all groups and relations from the store.
	 */
	private static ContactsGroupManager inst;
	/**
	 * Static but assigned in the constructor, so it is set only once getInstance has run.
	 */
	private static CloudDataSyncService syncService;
	/**
	 * Group id to cached group; the relation lists inside these cached groups are edited in place
	 * by the relation methods below.
	 */
	private ConcurrentHashMap<String, ContactsGroup> curGroups;

	private ContactsGroupManager() {
		syncService = CloudDataSyncService.getInstance();
		List<ContactsGroup> groups = DataAccess.getInstance().get(ContactsGroup.class, null, null);
		requireRelations(groups);
		curGroups = new ConcurrentHashMap<String, ContactsGroup>();
		for (ContactsGroup group : groups) {
			curGroups.put(group.getId(), group);
		}
	}

	public synchronized static ContactsGroupManager getInstance() {
		if (inst == null) {
			inst = new ContactsGroupManager();
		}
		return inst;
	}

	/**
	 * Returns the group id on success, or null when the store save fails or a caller-supplied id
	 * is already cached; a null or empty id is replaced with a new global id first.
	 */
	public String saveGroup(ContactsGroup group, boolean forSync) {
		String id = group.getId();
		if (id == null || id.isEmpty()) {
			id = DataStoreUtil.createGlobalID();
			group.setId(id);
		} else {
			if (curGroups.containsKey(id)) {
				logger.error("group id is repeated :" + id);
				return null;
			}
		}
		if (group.getCreateTime() == null) {
			group.setCreateTime(new Date());
		}
		if (group.getUpdateTime() == null) {
			group.setUpdateTime(new Date());
		}
		boolean success = DataAccess.getInstance().saveEntity(group);
		if (success) {
			// The group must be cached before saveGroupRelations runs, because that method adds
			// each saved relation to curGroups.get(groupId) and a missing group there gives a
			// NullPointerException.
			curGroups.put(group.getId(), group);
			if (!group.getGroupRelations().isEmpty()) {
				List<ContactsGroupRelation> relations = new ArrayList<ContactsGroupRelation>();
				relations.addAll(group.getGroupRelations());
				// The group's own list is emptied and the relations are passed on as a copy, since
				// saveGroupRelations re-adds each saved relation to the cached group; leaving them
				// in place would list each one twice.
				group.getGroupRelations().clear();
				for (ContactsGroupRelation r : relations) {
					r.setGroupId(group.getId());
					if (r.getUpdateTime() == null) {
						r.setUpdateTime(new Date());
					}
				}
				// needNotify is false, so no relation events fire here; only the GROUP_CREATE
				// event below is fired.
				saveGroupRelations(relations, false, forSync);
			}
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "4",
					forSync ? 1 : 0);
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.GROUP_CREATE, group.copyFull()));
			logger.info("add group success name:" + group.getName());
			if (!forSync) {
				ContactsAutoSyncManager.getInstance().checkAndDoSync();
			}
			return id;
		} else {
			return null;
		}
	}

	/**
	 * Returns copyFull of each cached group; ConcurrentHashMap gives no iteration order, so the
	 * list order is unspecified.
	 */
	public List<ContactsGroup> getAllGroups() {
		List<ContactsGroup> ret = new ArrayList<ContactsGroup>();
		for (ContactsGroup g : curGroups.values()) {
			ret.add(g.copyFull());
		}
		return ret;
	}

	/**
	 * Looks in the cache only, never the store; null for an unknown id.
	 */
	public ContactsGroup getGroupById(String id) {
		ContactsGroup get = curGroups.get(id);
		if (get != null) {
			return get.copyFull();
		}
		return null;
	}

	/**
	 * Builds store filters from the selective entity via JsonUtil.entityToJson, then queries the
	 * store directly, bypassing the cache.
	 */
	public List<ContactsGroupRelation> getGroupRelationBySelective(ContactsGroupRelation selective) {
		HashMap<String, Object> filters = JsonUtil.entityToJson(selective, false, true).getMap();
		return DataAccess.getInstance().get(ContactsGroupRelation.class, filters, null);
	}

	@SuppressWarnings("unchecked")
	public boolean delGroups(List<String> groupIds, boolean forSync) {
		// An empty or null list counts as success without touching the store.
		if (groupIds == null || groupIds.isEmpty()) {
			return true;
		}
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", groupIds);
		boolean success = DataAccess.getInstance().delEntity(ContactsGroup.class, filters);
		if (success) {
			// Runs only after the group rows are deleted; it removes the relations of those groups
			// from the store along with their sync entries, before the cache and events are
			// updated.
			relDelRelationByGroupId(groupIds, forSync);
			for (String groupId : groupIds) {
				curGroups.remove(groupId);
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, groupId,
										 "4", forSync ? 1 : 0);
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.GROUP_DELETE, groupId));
			}
			logger.info("del groups success");
			if (!forSync) {
				ContactsAutoSyncManager.getInstance().checkAndDoSync();
			}
		}
		return success;
	}

	/**
	 * Removes store relations of the given groups without touching cached relation lists;
	 * delGroups drops the groups from curGroups itself.
	 */
	public void relDelRelationByGroupId(List<String> groupIds, boolean forSync) {
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("groupid", groupIds);
		// first record delete syncdata
		List<ContactsGroupRelation> relations = DataAccess.getInstance().get(ContactsGroupRelation.class,
				filters, null);
		if (!relations.isEmpty()) {
			for (ContactsGroupRelation pr : relations) {
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, pr.getId(),
						"5", forSync ? 1 : 0);
			}
		}
		// The delete comes last because the rows are read first to get their ids for the sync
		// records; after the delete there would be nothing to read.
		DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters);
	}

	/**
	 * contactId must not be null, since the cache scan calls contactId.equals. Cached relations
	 * are removed before the store delete, whatever that delete's outcome.
	 */
	public void relDelRelationByContactId(String contactId, boolean forSync) {
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("contactid", contactId);

		// first remove relation in memory
		for (ContactsGroup cg : curGroups.values()) {
			Iterator<ContactsGroupRelation> it = cg.getGroupRelations().iterator();
			while (it.hasNext()) {
				ContactsGroupRelation rel = it.next();
				if (contactId.equals(rel.getContactId())) {
					it.remove();
				}
			}
		}
		// second record delete syncdata
		List<ContactsGroupRelation> relations = DataAccess.getInstance().get(ContactsGroupRelation.class,
				filters, null);
		if (!relations.isEmpty()) {
			for (ContactsGroupRelation pr : relations) {
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, pr.getId(),
						"5", forSync ? 1 : 0);
			}
		}
		DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters);
	}

	/**
	 * Returns false for an id that is not cached or when the store update fails.
	 */
	public boolean updateGroup(ContactsGroup group, boolean forSync) {
		ContactsGroup oldGroup = curGroups.get(group.getId());
		if (oldGroup == null) {
			return false;
		}
		// Makes the stored updateTime move forward: a missing or non-newer time is replaced with
		// now. Example: cached 10:00, incoming 09:30; 09:30 is not after 10:00, so now is stored
		// instead.
		if (group.getUpdateTime() == null) {
			group.setUpdateTime(new Date());
		} else {
			try {
				if (!group.getUpdateTime().after(oldGroup.getUpdateTime())) {
					group.setUpdateTime(new Date());
				}
			} catch (Exception e) {
				// Date.after throws NullPointerException when the cached group has no updateTime;
				// the incoming time is then replaced with now as well.
				group.setUpdateTime(new Date());
			}
		}
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", group.getId());
		boolean success = DataAccess.getInstance().updateEntity(group, filters);
		if (success) {
			// Only name and updateTime are copied into the cached group, which stays the instance
			// held in curGroups; the event carries its copyFull.
			oldGroup.setName(group.getName());
			oldGroup.setUpdateTime(group.getUpdateTime());
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, group.getId(),
					"4", forSync ? 1 : 0);
			ContactsListenerManager.getInstance().fireChanged(
					new ContactsEvent(ContactsEvent.GROUP_UPDATE, oldGroup.copyFull()));
			if (!forSync) {
				ContactsAutoSyncManager.getInstance().checkAndDoSync();
			}
		}
		return success;
	}

	/**
	 * Attaches every relation whose removed flag is false to the first loaded group with a
	 * matching id; relations whose group id matches no group are left out. Cost grows as relations
	 * times groups.
	 */
	private void requireRelations(List<ContactsGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("removed", false);
		List<ContactsGroupRelation> relations = DataAccess.getInstance().get(
				ContactsGroupRelation.class, filters, null);
		for (ContactsGroupRelation relation : relations) {
			for (ContactsGroup g : groups) {
				if (g.getId().equals(relation.getGroupId())) {
					g.getGroupRelations().add(relation);
					break;
				}
			}
		}
	}

	/**
	 * Upserts relations: a relation whose group and contact pair already has a stored row takes
	 * that row's id, the old row is deleted, and the relation is saved in its place. Relations
	 * missing a group or contact id are removed from the caller's list and skipped. Returns false
	 * if the delete or the save fails.
	 */
	public boolean saveGroupRelations(List<ContactsGroupRelation> newRelations, boolean needNotify,
			boolean forSync) {
		if (newRelations == null || newRelations.isEmpty()) {
			return true;
		}
		HashMap<String, Object> filters = new HashMap<String, Object>();
		List<String> groupIds = new ArrayList<String>();
		List<String> contactIds = new ArrayList<String>();
		// first look for relation
		for (ContactsGroupRelation relation : newRelations) {
			if (!groupIds.contains(relation.getGroupId())) {
				groupIds.add(relation.getGroupId());
			}
			if (!contactIds.contains(relation.getContactId())) {
				contactIds.add(relation.getContactId());
			}
		}
		// The query pairs any listed group id with any listed contact id, so it may return rows
		// for pairs not in newRelations; the exact pair check below filters those out. Example:
		// input (g1,c1) and (g2,c2) can fetch a stored (g1,c2), which matches neither and is left
		// alone.
		filters.put("groupid", groupIds);
		filters.put("contactid", contactIds);
		List<ContactsGroupRelation> deledRelations = DataAccess.getInstance().get(
				ContactsGroupRelation.class, filters, null);
		List<String> deletedIds = new ArrayList<String>();
		for (Iterator<ContactsGroupRelation> it = newRelations.iterator(); it.hasNext();) {
			ContactsGroupRelation relation = it.next();
			if (relation.getGroupId() == null || relation.getContactId() == null) {
				it.remove();
				continue;
			}
			for (ContactsGroupRelation deledRelation : deledRelations) {
				if (deledRelation.getGroupId().equals(relation.getGroupId())
						&& deledRelation.getContactId().equals(relation.getContactId())) {
					deletedIds.add(deledRelation.getId());
					relation.setId(deledRelation.getId());
					break;
				}
			}
			// No stored match: an id already set by the caller is kept, otherwise a new global id
			// is made.
			if (relation.getId() == null) {
				relation.setId(DataStoreUtil.createGlobalID());
			}
			if (relation.getUpdateTime() == null) {
				relation.setUpdateTime(new Date());
			}
			if (relation.getRemoved() == null) {
				relation.setRemoved(false);
			}
		}
		// Replaced rows are deleted from store and cache before saving, so the cache ends up
		// holding only the new object for each reused id.
		if (!deletedIds.isEmpty()) {
			filters.clear();
			filters.put("id", deletedIds);
			boolean delSuccess = DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters);
			if (!delSuccess) {
				return false;
			}
			// delete and remove in memory
			for (ContactsGroup cg : curGroups.values()) {
				Iterator<ContactsGroupRelation> it = cg.getGroupRelations().iterator();
				while (it.hasNext()) {
					ContactsGroupRelation del = it.next();
					if (deletedIds.contains(del.getId())) {
						it.remove();
					}
				}
			}
		}

		// then save new and existing relations
		if (!DataAccess.getInstance().saveEntities(newRelations)) {
			return false;
		}
		// update local cache and syncdata record
		for (ContactsGroupRelation relation : newRelations) {
			// Each relation's group must already be cached. Reused ids are recorded with 2 and new
			// ones with 1, the same values updateGroup and saveGroup pass.
			curGroups.get(relation.getGroupId()).getGroupRelations().add(relation);
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
					deletedIds.contains(relation.getId()) ? 2 : 1,
					relation.getId(), "5", forSync ? 1 : 0);
		}
		// Relations saved with removed true are reported as deletions by id; all others are
		// reported as creations with the relation objects.
		if (needNotify) {
			List<ContactsGroupRelation> adds = new ArrayList<ContactsGroupRelation>();
			List<String> dels = new ArrayList<String>();
			for (ContactsGroupRelation relation : newRelations) {
				if (relation.getRemoved() != null && relation.getRemoved()) {
					dels.add(relation.getId());
				} else {
					adds.add(relation);
				}
			}
			if (!adds.isEmpty()) {
				ContactsListenerManager.getInstance().fireChanged(
						new ContactsEvent(ContactsEvent.GROUPRELATION_CREATE, adds));
			}
			if (!dels.isEmpty()) {
				ContactsListenerManager.getInstance().fireChanged(
						new ContactsEvent(ContactsEvent.GROUPRELATION_DELETE, dels));
			}
			if (!forSync) {
				ContactsAutoSyncManager.getInstance().checkAndDoSync();
			}
		}
		return true;
	}

	/**
	 * isTrueDel true deletes the rows; false keeps them and sets removed true with a fresh
	 * updateTime on every matching id. Either way they leave the cache, and the sync code differs:
	 * 3 for the delete, 2 for the update.
	 */
	@SuppressWarnings("unchecked")
	public boolean delGroupRelations(List<String> relationIds, boolean isTrueDel, boolean forSync) {
		if (relationIds == null || relationIds.isEmpty()) {
			return true;
		}
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", relationIds);
		if (isTrueDel) {
			if (!DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters)) {
				return false;
			}
		} else {
			ContactsGroupRelation upRelation = new ContactsGroupRelation();
			upRelation.setRemoved(true);
			upRelation.setUpdateTime(new Date());
			if (!DataAccess.getInstance().updateEntities(upRelation, filters)) {
				return false;
			}
		}
		// remove in memory list
		for (ContactsGroup cg : curGroups.values()) {
			Iterator<ContactsGroupRelation> it = cg.getGroupRelations().iterator();
			while (it.hasNext()) {
				ContactsGroupRelation rel = it.next();
				if (relationIds.contains(rel.getId())) {
					it.remove();
				}
			}
		}
		for (String relationId : relationIds) {
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
					isTrueDel ? 3 : 2, relationId,
					"5", forSync ? 1 : 0);
		}
		ContactsListenerManager.getInstance().fireChanged(
				new ContactsEvent(ContactsEvent.GROUPRELATION_DELETE, relationIds));
		if (!forSync) {
			ContactsAutoSyncManager.getInstance().checkAndDoSync();
		}
		return true;
	}

	/**
	 * Queries the store by contact id with no removed filter, unlike requireRelations, so rows
	 * with removed set to true are not excluded.
	 */
	@SuppressWarnings("unchecked")
	protected List<ContactsGroupRelation> getContactRelations(String contactId) {
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("contactid", contactId);
		List<ContactsGroupRelation> relations = DataAccess.getInstance().get(
				ContactsGroupRelation.class, filters, null);
		return relations;
	}

	/**
	 * Case-insensitive substring match on the cached names; a null or empty keyword returns all
	 * groups, and groups without a name never match. Example: keyword "Fam" is lowered to "fam"
	 * and matches "Family".
	 */
	public List<ContactsGroup> lookNameGroups(String keyword) {
		if (keyword == null || keyword.isEmpty()) {
			return getAllGroups();
		}
		List<ContactsGroup> ret = new ArrayList<ContactsGroup>();
		keyword = keyword.toLowerCase();
		for (ContactsGroup g : curGroups.values()) {
			if (g.getName() != null && (g.getName().toLowerCase()).contains(keyword)) {
				ret.add(g.copyFull());
			}
		}
		return ret;
	}

	/**
	 * Scans the cache for the group and returns its relations' contact ids in list order; an
	 * unknown, null or empty id gives an empty list.
	 */
	public List<String> getGroupContactIds(String groupId) {
		List<String> ret = new ArrayList<String>();
		if (groupId == null || groupId.isEmpty()) {
			return ret;
		}
		for (ContactsGroup g : curGroups.values()) {
			if (g.getId().equals(groupId)) {
				for (ContactsGroupRelation ship : g.getGroupRelations()) {
					ret.add(ship.getContactId());
				}
				break;
			}
		}
		return ret;
	}

}
