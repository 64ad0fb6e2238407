/*
 * Keeps an in-memory map of contact vCards, keyed by id, that is filled once from the data store
 * with each vCard's properties attached. Every add, update and delete goes through the same steps
 * in order: the info node, the store rows, the cache, the time-flow default handling, a cloud sync
 * record, listener events and, for local changes, an auto-sync check. The default flag is managed
 * across vCards. A local save of a new default clears the old one, and after local deletes or
 * un-defaulting, the vCard with the latest creation time becomes default. Readers get copyFull
 * results of cached entries, and the one instance comes from the synchronized getInstance.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.totimeflow.ContactsTimeFlowAccess;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 联系人名片管理器
 */
public class ContactsVcardManager {

	private Logger logger = OriLog.getLogger(ContactsVcardManager.class);
	/**
	 * Created lazily, and only inside the synchronized getInstance.
	 */
	private static ContactsVcardManager inst;
	// 联系人列表
	private ConcurrentHashMap<String, ContactsVcard> curVcards;
	private CloudDataSyncService syncService = CloudDataSyncService
			.getInstance();
	/**
	 * Codes passed to handleDefaultVcard: add when a vCard becomes default, update when it stays
	 * default, delete when it loses the flag or is removed.
	 */
	private static final int DEFAULT_OPERATE_ADD = 1;
	private static final int DEFAULT_OPERATE_UPDATE = 2;
	private static final int DEFAULT_OPERATE_DELETE = 3;

	// TODO 需要同步锁控制
	private ContactsVcardManager() {
		// Null filters load every vCard row. Properties are attached before the map is filled, so
		// each cached vCard already carries its properties; if two rows share an id, the later one
		// wins.
		List<ContactsVcard> vcards = DataAccess.getInstance().get(
				ContactsVcard.class, null, null);
		requireProperties(vcards);
		curVcards = new ConcurrentHashMap<String, ContactsVcard>();
		for (ContactsVcard vcard : vcards) {
			curVcards.put(vcard.getId(), vcard);
		}
	}

	/**
	 * Synchronized so that two first callers cannot both build a manager and load the store twice.
	 */
	public static synchronized ContactsVcardManager getInstance() {
		if (inst == null) {
			inst = new ContactsVcardManager();
		}
		return inst;
	}

	/**
	 * 
	 * functional description 保存联系人
	 * 
	 * @param vcard
	 *            联系人
	 * @param forSync
	 *            是否同步
	 * @param archivedInfo
	 *            待加入新的时间流信息
	 * @return 联系人的数据库的id
	 */
	public String saveVcard(ContactsVcard vcard, boolean forSync,
			JSONObject archivedInfo, boolean byInfoSync, Date recordTime) {
		// An empty id gets a new global id. A given id already in the cache is rejected with null
		// before anything is written.
		String id = vcard.getId();
		if (id == null || id.isEmpty()) {
			id = DataStoreUtil.createGlobalID();
			vcard.setId(id);
		} else {
			if (curVcards.containsKey(id)) {
				logger.error("contact id is repeated :" + id);
				return null;
			}
		}
		// Null fields get defaults here, so the stored row and the cached entry never hold null
		// for these four.
		if (vcard.getGender() == null) {
			vcard.setGender("");
		}
		if (vcard.getDeleted() == null) {
			vcard.setDeleted(false);
		}
		if (vcard.getCreateTime() == null) {
			vcard.setCreateTime(new Date());
		}
		if (vcard.getUpdateTime() == null) {
			vcard.setUpdateTime(new Date());
		}
		// Default choice applies only to local saves. The first vCard saved into an empty cache
		// becomes default.
		if (forSync == false && curVcards.isEmpty()) {
			vcard.setDefaultflag(true);
		}
		if (forSync == false && vcard.getDefaultflag()) {
			// Runs before the new vCard is in the cache; the scan skips its id in any case.
			checkAndChangeOldDefault(vcard, forSync);
		}
		// 需要建立info节点
		if (vcard.getInfoId() == null || vcard.getInfoId().isEmpty()) {
			String infoid = Contacts2ExplorerManager.getInstance()
					.addVcardToInfo(vcard, archivedInfo);
			if (infoid == null || infoid.isEmpty()) {
				logger.error("vcard no infoid" + vcard.getName());
				return null;
			}
			vcard.setInfoId(infoid);
		}
		if (DataAccess.getInstance().saveEntity(vcard)) {// 添加号码属性
			// Properties with a null or empty value are removed from the vCard's own list. The
			// rest get the vCard's id as their owner key, which is the same key the delete methods
			// filter on.
			for (Iterator<ContactsProperty> it = vcard.getProperties()
					.iterator(); it.hasNext();) {
				ContactsProperty property = it.next();
				if (property.getValue() != null
						&& !property.getValue().isEmpty()) {
					property.setId(vcard.getId());
				} else {
					it.remove();
				}
			}
			DataAccess.getInstance().saveEntities(vcard.getProperties());
			curVcards.put(vcard.getId(), vcard);
			if (vcard.getDefaultflag()) {
				ContactsTimeFlowAccess.getInstance().handleDefaultVcard(
						vcard.getInfoId(), DEFAULT_OPERATE_ADD);
			}
			// Sync-driven saves always record flag 1 with the given recordTime; otherwise the flag
			// follows forSync. The second argument is 1 here, 2 in updates and 3 in deletes.
			if (!byInfoSync) {
				// 上传到同步云
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
						1, id, "3", forSync ? 1 : 0);
			} else {
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
						1, id, "3", 1, recordTime);
			}
			ContactsListenerManager.getInstance().fireChanged(
					new ContactsEvent(ContactsEvent.VCARD_CREATE, vcard.copyFull()));
			logger.info("add vcard success name:" + vcard.getName());
			// Only local changes start an auto-sync check, so changes that arrive from sync do not
			// trigger another round.
			if (!forSync) {
				ContactsAutoSyncManager.getInstance().checkAndDoSync();
			}
			return id;
		} else {
			return null;
		}
	}

	/**
	 * 如果有旧的默认联系人，将其置下一个,加同步锁较好
	 * 
	 * @param vcard
	 * @param forSync
	 */
	private synchronized void checkAndChangeOldDefault(ContactsVcard vcard,
			boolean forSync) {
		// If more than one other vCard is default, only the last one met in map iteration order is
		// cleared.
		if (!vcard.getDefaultflag()) {
			return;
		}
		ContactsVcard oldDefault = null;
		for (ContactsVcard contactsVcard : curVcards.values()) {
			if (!contactsVcard.getId().equals(vcard.getId())
					&& contactsVcard.getDefaultflag()) {
				oldDefault = contactsVcard;
			}
		}
		if (oldDefault != null) {
			// The flag is cleared on the copyFull result. doUpdate then reads the cached entry's
			// old flag (true), so it sends the time-flow delete for the old default.
			oldDefault = oldDefault.copyFull();
			oldDefault.setDefaultflag(false);
			doUpdate(oldDefault, true, forSync, false, null);
		}
	}

	/**
	 * 如果没有默认联系人，将创建时间最近的置为默认，加同步锁较好
	 * 
	 * @param forSync
	 */
	public synchronized void checkAndMakeNewDefault(boolean forSync) {
		// Does nothing if the cache is empty or any vCard is already default.
		if (curVcards.isEmpty()) {
			return;
		}
		for (ContactsVcard contactsVcard : curVcards.values()) {
			if (contactsVcard.getDefaultflag()) {
				return;
			}
		}
		// 排序创建最近的
		List<ContactsVcard> vcards = new ArrayList<ContactsVcard>();
		vcards.addAll(curVcards.values());
		Collections.sort(vcards, new Comparator<ContactsVcard>() {

			@Override
			public int compare(ContactsVcard o1, ContactsVcard o2) {
				// o2 before o1 sorts newest first. For example, creation times 10 and 20 put the
				// vCard with 20 at index 0, and that vCard becomes the new default.
				return o2.getCreateTime().compareTo(o1.getCreateTime());
			}
		});
		ContactsVcard vcard = vcards.get(0).copyFull();
		vcard.setDefaultflag(true);
		doUpdate(vcard, true, forSync, false, null);
	}

	/**
	 * 
	 * functional description 删除vcard信息
	 * 
	 * @param ids
	 */
	public synchronized boolean delVcards(List<String> ids, boolean forSync,
			boolean byInfoSync, Date recordTime) {
		// Null or empty input counts as success. Unknown ids are logged and skipped, so the method
		// always returns true.
		if (ids == null || ids.isEmpty()) {
			return true;
		}
		HashMap<String, Object> filters = new HashMap<String, Object>();
		for (String id : ids) {
			ContactsVcard vcard = curVcards.get(id);
			if (vcard == null) {
				logger.error("vcard not existed: " + id);
				continue;
			} else {
				// 删除info文件
				if (!Contacts2ExplorerManager.getInstance().deleteToInfo(
						vcard.getInfoId(), true)) {
					logger.error("delete InfoSnippet failed: "
							+ vcard.getInfoId());
				}
				// The filter is cleared for each id so it matches only this vCard. The same filter
				// removes both the vCard row and its property rows, because properties store the
				// vCard id in their id field.
				filters.clear();
				filters.put("id", vcard.getId());
				DataAccess.getInstance().delEntity(ContactsVcard.class, filters);
				DataAccess.getInstance().delEntity(ContactsProperty.class,
						filters);
				curVcards.remove(id);
				if (vcard.getDefaultflag()) {
					ContactsTimeFlowAccess.getInstance().handleDefaultVcard(
							vcard.getInfoId(), DEFAULT_OPERATE_DELETE);
				}
				if (!byInfoSync) {
					// 上传到同步云
					syncService.recordUpdate(
							"d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,
							vcard.getId(), "3", forSync ? 1 : 0);
				} else {
					syncService.recordUpdate(
							"d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,
							vcard.getId(), "3", 1, recordTime);
				}
				ContactsListenerManager.getInstance().fireChanged(
						new ContactsEvent(ContactsEvent.VCARD_DELETE, vcard.getId()));
				logger.info("del vcard success :" + vcard.getId());
			}
		}
		// After all ids are processed, a new default is chosen at most once, and only for local
		// deletes.
		if (!forSync) {
			checkAndMakeNewDefault(forSync);
		}
		if (!forSync) {
			ContactsAutoSyncManager.getInstance().checkAndDoSync();
		}
		return true;
	}

	/**
	 * 
	 * functional description 更新联系人
	 * 
	 * @param vcard
	 */
	public boolean updateVcard(ContactsVcard vcard, boolean toIs,
			boolean forSync, boolean byInfoSync, Date recordTime) {
		if (vcard.getDeleted() == null) {
			vcard.setDeleted(false);
		}
		// Default handling runs only for local changes with toIs set. A vcard that is not default
		// may trigger choosing a new default after this update is written.
		if (forSync == false && toIs && vcard.getDefaultflag()) {
			checkAndChangeOldDefault(vcard, forSync);
		}
		boolean ret = doUpdate(vcard, toIs, forSync, byInfoSync, recordTime);
		// Runs after the write, so the cache already shows the cleared flag. If the only vCard is
		// un-defaulted, the scan finds no default and makes that same vCard default again.
		if (forSync == false && toIs && !vcard.getDefaultflag()) {
			checkAndMakeNewDefault(forSync);
		}
		return ret;
	}

	/**
	 * Expects the vCard's id to already be in the cache, because oldVcard is read for the time
	 * check and for the default transition.
	 */
	private boolean doUpdate(ContactsVcard vcard, boolean toIs, boolean forSync,
			boolean byInfoSync, Date recordTime) {
		if (vcard.getDeleted() == null) {
			vcard.setDeleted(false);
		}
		ContactsVcard oldVcard = curVcards.get(vcard.getId());
		if (vcard.getUpdateTime() == null) {
			vcard.setUpdateTime(new Date());
		} else {
			// An incoming update time that is not later than the cached one is replaced with the
			// current time. For example, an equal time becomes now.
			if (!vcard.getUpdateTime().after(oldVcard.getUpdateTime())) {
				vcard.setUpdateTime(new Date());
			}
		}
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", vcard.getId());
		// With toIs set, the info node is updated from the old and new vCard. A missing or
		// different info id is only logged, and the update continues.
		if (toIs) {
			String infoid = Contacts2ExplorerManager.getInstance()
					.updateVcardToInfo(vcard, oldVcard);
			if (infoid == null || !infoid.equals(vcard.getInfoId())) {
				logger.error("vcard's info is not exist! infoid: "
						+ vcard.getInfoId());
			}
		}
		// Properties are replaced rather than merged: the row is updated, all property rows for
		// the id are deleted, then the non-empty properties are saved. If any step returns false,
		// the method returns false without touching the cache or firing events.
		if (DataAccess.getInstance().updateEntity(vcard, filters)) {
			if (DataAccess.getInstance()
					.delEntity(ContactsProperty.class, filters)) {
				for (Iterator<ContactsProperty> it = vcard.getProperties()
						.iterator(); it.hasNext();) {
					ContactsProperty property = it.next();
					if (property.getValue() != null
							&& !property.getValue().isEmpty()) {
						property.setId(vcard.getId());
					} else {
						it.remove();
					}
				}
				if (DataAccess.getInstance()
						.saveEntities(vcard.getProperties())) {
					curVcards.put(vcard.getId(), vcard);
					// The old and new flags select the operation. false→true sends add, true→true
					// sends update, true→false sends delete, and false→false sends nothing.
					if (vcard.getDefaultflag()) {
						if (oldVcard.getDefaultflag()) {
							ContactsTimeFlowAccess.getInstance()
									.handleDefaultVcard(vcard.getInfoId(),
											DEFAULT_OPERATE_UPDATE);
						} else {
							ContactsTimeFlowAccess.getInstance()
									.handleDefaultVcard(vcard.getInfoId(),
											DEFAULT_OPERATE_ADD);
						}
					} else {
						if (oldVcard.getDefaultflag()) {
							ContactsTimeFlowAccess.getInstance()
									.handleDefaultVcard(vcard.getInfoId(),
											DEFAULT_OPERATE_DELETE);
						}
					}
					if (!byInfoSync) {
						// 上传到同步云
						syncService.recordUpdate(
								"d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,
								vcard.getId(), "3", forSync ? 1 : 0);
					} else {
						syncService.recordUpdate(
								"d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,
								vcard.getId(), "3", 1, recordTime);
					}
					ContactsListenerManager.getInstance().fireChanged(
							new ContactsEvent(ContactsEvent.VCARD_UPDATE, vcard.copyFull()));
					logger.info("update vcard success name:" + vcard.getName());
					if (!forSync) {
						ContactsAutoSyncManager.getInstance().checkAndDoSync();
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * functional description 获取所有联系人名片
	 */
	public List<ContactsVcard> getAllContacts() {
		// Each entry is returned through copyFull; the list follows map iteration order, not
		// creation order.
		List<ContactsVcard> ret = new ArrayList<ContactsVcard>();
		for (ContactsVcard vcard : curVcards.values()) {
			ret.add(vcard.copyFull());
		}
		return ret;
	}

	/**
	 * 
	 * functional description 通过联系人信息ID，获取名片
	 * 
	 * @param infoid
	 *            info id
	 */
	/**
	 * The names of the own vCards, in a list the caller may extend.
	 */
	public List<String> getAllVcardNames() {
		// vCards with a null or empty name are left out.
		List<String> ret = new ArrayList<String>();
		for (ContactsVcard vcard : curVcards.values()) {
			if (vcard.getName() != null && !vcard.getName().isEmpty()) {
				ret.add(vcard.getName());
			}
		}
		return ret;
	}

    /**
     * Reads the store, not the cache: the rows whose columns equal the selective's set fields.
     */
    public List<ContactsVcard> getVcards(ContactsVcard selective) {
        // Only set fields become filters, through entityToJson's flags. The result is neither
        // merged with the cache nor given properties.
        HashMap<String, Object> filters = JsonUtil.entityToJson(selective, false, true).getMap();
        return DataAccess.getInstance().get(ContactsVcard.class, filters, null);
    }

	public ContactsVcard getVcardByInfod(String infoid) {
		// Linear scan of the cache. The first vCard whose info id matches is returned, and a null
		// or empty infoid returns null at once.
		if (infoid != null && !infoid.isEmpty()) {
			for (ContactsVcard vcard : curVcards.values()) {
				if (infoid.equals(vcard.getInfoId())) {
					return vcard.copyFull();
				}
			}
		}
		return null;
	}

	public ContactsVcard getVcardById(String id) {
		ContactsVcard get = curVcards.get(id);
		if (get != null) {
			return get.copyFull();
		}
		return null;
	}

	/**
	 * 
	 * functional description 获取多个联系人
	 * 
	 * @param ids
	 */
	public List<ContactsVcard> getVcardsById(List<String> ids) {
		// Ids that are not cached are dropped without logging; the result follows the order of
		// ids.
		List<ContactsVcard> ret = new ArrayList<ContactsVcard>();
		if (ids != null && !ids.isEmpty()) {
			for (String id : ids) {
				ContactsVcard vcard = curVcards.get(id);
				if (vcard != null) {
					ret.add(vcard.copyFull());
				}
			}
		}
		return ret;
	}

	/**
	 * 从数据库删除vcard数据
	 */
	public boolean delVcardByInfoId(String infoid, boolean byInfoSync,
			Date recordTime) {
		HashMap<String, Object> filters = new HashMap<String, Object>();
		ContactsVcard vcard = getVcardByInfod(infoid);
		boolean ret = false;
		// A vCard that is missing for this info id counts as success. Unlike delVcards, this path
		// does not delete the info node.
		if (vcard == null) {
			logger.error("vcard no existed, infoid： " + infoid);
			return true;
		} else {
			filters.clear();
			filters.put("id", vcard.getId());
			ret = DataAccess.getInstance().delEntity(ContactsVcard.class,
					filters);
			// If the vCard row delete fails, properties and cache are left alone. If the property
			// delete fails, the cache still holds the vCard and no events are sent.
			if (!ret) {
				logger.error("delete vcard failed: " + vcard.getInfoId());
				return ret;
			}
			ret = DataAccess.getInstance().delEntity(ContactsProperty.class,
					filters);
			if (ret) {
				curVcards.remove(vcard.getId());
				// A new default is chosen only when the removed vCard was the default; this path
				// always runs it as a local change.
				if (vcard.getDefaultflag()) {
					ContactsTimeFlowAccess.getInstance().handleDefaultVcard(
							vcard.getInfoId(), DEFAULT_OPERATE_DELETE);
					checkAndMakeNewDefault(false);
				}
				if (!byInfoSync) {
					// 上传到同步云
					syncService.recordUpdate(
							"d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,
							vcard.getId(), "3");
				} else {
					syncService.recordUpdate(
							"d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,
							vcard.getId(), "3", 1, recordTime);
				}
				ContactsListenerManager.getInstance().fireChanged(
						new ContactsEvent(ContactsEvent.VCARD_DELETE, vcard.getId()));
				logger.info("del vcards success");
				// Auto-sync is checked on every successful delete here, whatever the caller.
				ContactsAutoSyncManager.getInstance().checkAndDoSync();
			}
			return ret;
		}
	}

	/**
	 * 为联系人添加属性
	 * 
	 * @param vcards
	 */
	private void requireProperties(List<ContactsVcard> vcards) {
		// One query with the list of ids loads all properties. Each property is attached to the
		// first vCard with the same id; properties with no matching vCard are dropped.
		if (vcards == null || vcards.isEmpty()) {
			return;
		}
		HashMap<String, Object> filters = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		for (ContactsVcard vcard : vcards) {
			ids.add(vcard.getId());
		}
		filters.put("id", ids);
		List<ContactsProperty> properties = DataAccess.getInstance().get(
				ContactsProperty.class, filters, null);
		for (ContactsProperty property : properties) {
			for (ContactsVcard vcard : vcards) {
				if (vcard.getId().equals(property.getId())) {
					vcard.getProperties().add(property);
					break;
				}
			}
		}
	}


	/**
	 * 为phone匹配上联系人，添加cydowid
	 * 
	 * @param phone
	 *            电话号码
	 * @param cydowid
	 */
	public void addDordeniaIdFromPhone(String phone, String cydowid) {
		List<ContactsProperty> newProperties = new ArrayList<ContactsProperty>();
		// Each vCard that does not already hold this cydowid is checked; the first phone whose
		// normalized form equals phone gets a new property. phone must already be in the
		// normalized form for a match.
		for (ContactsVcard vcard : curVcards.values()) {
			List<String> cCydowids = vcard
					.getProperties(ContactsProperty.CYDOWID);
			// 1、已经绑定了cydowid
			if (cCydowids.contains(cydowid)) {
				continue;
			}
			List<String> cPhones = vcard.getProperties(ContactsProperty.PHONE);
			for (String cPhone : cPhones) {
				String realMobileNum = ContactsDataUtil.getRealMobileNum(cPhone);
				if (realMobileNum == null) {
					continue;
				}
				if (realMobileNum.equals(phone)) {
					// 添加cydowid
					ContactsProperty newProperty = new ContactsProperty(
							vcard.getId(),
							ContactsProperty.CYDOWID_DEFAULT, cydowid);
					// The cached vCard's list is changed right away, and its event fires before
					// the batch save.
					vcard.getProperties().add(newProperty);
					newProperties.add(newProperty);
					ContactsListenerManager.getInstance().fireChanged(
							new ContactsEvent(ContactsEvent.VCARD_UPDATE, vcard.copyFull()));
					break;
				}
			}
		}
		// New properties are written in one batch after the scan; vCards already holding the id
		// add nothing.
		if (!newProperties.isEmpty()) {
			DataAccess.getInstance().saveEntities(newProperties);
		}
	}

	/**
	 * 获取不了好友信息，重置check信息
	 * 
	 * @param cydowid
	 */
	public void removeDordeniaIdFromCheck(String cydowid) {
		// 1、找到属性，并去除
		for (ContactsVcard vcard : curVcards.values()) {
			// Matching properties are removed only from the cached lists; no store write happens
			// here. A property matches when its type contains the CYDOWID marker and its value
			// equals cydowid.
			if (vcard.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
				// 去除
				for (Iterator<ContactsProperty> iterator = vcard.getProperties()
						.iterator(); iterator.hasNext();) {
					ContactsProperty contactsProperty = iterator.next();
					if (contactsProperty.getType().contains(
							ContactsProperty.CYDOWID)
							&& contactsProperty.getValue().equals(cydowid)) {
						iterator.remove();
					}
				}
				ContactsListenerManager.getInstance().fireChanged(
						new ContactsEvent(ContactsEvent.VCARD_UPDATE, vcard.copyFull()));
			}
		}
	}

}
