/*
 * Keeps a cache, curVcards, of non-deleted cards together with their properties; initLoad fills it
 * once from DataAccess. Each save, update and delete first writes the info snippet through
 * Contacts2ExplorerManager, or the store, then patches the cache. After that it records a sync
 * entry with code 1, 2 or 3 for save, update or delete, and fires a ContactsEvent of type 0, 1 or
 * 2. saveVcard and getVcards load the cache. delVcards, delVcardByInfoId and updateVcard read
 * curVcards without loading it, so the cache must already be loaded when they are called.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.event.ContactsEvent;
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
 * 名片的管理类。
 */
public class ContactsVcardManager {
	private Logger logger = OriLog.getLogger(ContactsVcardManager.class);

	private static ContactsVcardManager inst;
	/**
	 * Null until initLoad runs. As a CopyOnWriteArrayList, its iterators walk a snapshot, so the
	 * loops below can call curVcards.remove while iterating; Iterator.remove is not supported on
	 * it.
	 */
	private List<ContactsVcard> curVcards;
	private DataSyncService syncService;
	
	private ContactsVcardManager() {
		 this.syncService = DataSyncService.getInstance();
	}

	public static synchronized ContactsVcardManager getInstance() {
		if (inst == null) {
			inst = new ContactsVcardManager();
		}
		return inst;
	}

	/** 初始化加载初始数据 */
	private synchronized void initLoad() {
		// Returning early when the cache exists keeps later calls from reloading it and discarding
		// changes made in memory.
		if (curVcards != null) {
			return;
		}
		// 加载所有
		ContactsVcard selective = new ContactsVcard();
		// The filter comes from a probe entity on which only the deleted flag is set to false.
		selective.setDeleted(false);
		HashMap<String, Object> filters = LDataConverter.getInstance()
				.entityToJson(selective, false).getMap();
		List<ContactsVcard> vcards = DataAccess.getInstance().get(
				ContactsVcard.class, filters, null);
		// Properties are attached before the list is wrapped, so every cached card already carries
		// its properties.
		requireProperties(vcards);
		curVcards = new CopyOnWriteArrayList<ContactsVcard>(vcards);
	}

	/**
	 * 保存名片 , 非空 Gender ,Deleted , InfoId ,CreateTime ,UpdateTime ,Id
	 * */
	public String saveVcard(ContactsVcard vcard) {
		// 验证
		if (vcard.getGender() == null) {
			// Gender and Deleted get defaults so that these columns, which the doc comment lists
			// as non-null, are filled before storing.
			vcard.setGender("");
		}
		if (vcard.getDeleted() == null) {
			vcard.setDeleted(false);
		}
		// 是否作为信息片断 (新增)
		if (vcard.getInfoId() == null || vcard.getInfoId().isEmpty()) {
			// A card with no infoid first gets a new info snippet; if that returns null or empty,
			// nothing is stored and the method returns null.
			String infoid = Contacts2ExplorerManager.getInstance()
					.addVcardToInfo(vcard);
			if (infoid == null || infoid.isEmpty()) {
				logger.error("vcard no infoid" + vcard.getName());
				return null;
			}
			vcard.setInfoId(infoid);
		}
		// 默认属性
		if (vcard.getCreateTime() == null) {
			vcard.setCreateTime(new Date());
		}
		if (vcard.getUpdateTime() == null) {
			vcard.setUpdateTime(new Date());
		}
		// 生成唯一ID，如不已有ID
		String id = vcard.getId();
		// A caller-supplied id is kept; a global id is generated only when the id is null or
		// empty.
		if (id == null || id.isEmpty()) {
			id = DataStoreUtil.createGlobalID();
			vcard.setId(id);
		}
		// 数据存储
		initLoad();
		if (DataAccess.getInstance().saveEntity(vcard)) {
			// This edits the caller's own property list. Properties with null or empty values are
			// removed, and each remaining one is keyed to the card by setting its id to the card
			// id.
			Iterator<ContactsProperty> it = vcard.getProperties().iterator();
			while (it.hasNext()) {
				ContactsProperty property = it.next();
				if (property.getValue() == null || property.getValue().isEmpty()) {
					it.remove();
				}else {
					property.setId(vcard.getId());
				}
			}
			DataAccess.getInstance().saveEntities(vcard.getProperties());
			// 有变动
			curVcards.add(vcard);
			// add to sync list with source = 名片
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "3");
			// Fire
			ContactsListenerManager.getInstance().fireChanged(
					new ContactsEvent(0, vcard));
			logger.info("add vcard success name:" + vcard.getName());
			return id;
		}
		// Returns null when saveEntity reports failure; in that case the cache, the sync record
		// and the listeners are left untouched.
		return null;
	}

	/** 删除名片 */
	public synchronized boolean delVcards(List<String> ids, boolean isTrueDel) {
		// Matching runs over the cache only, so ids that are not cached are ignored. The probe
		// entity is reused for every match, with the same fields set each time.
		HashMap<String, Object> filters = new HashMap<String, Object>();
		ContactsVcard delVcard = new ContactsVcard();
		for (Iterator<ContactsVcard> it = curVcards.iterator(); it.hasNext();) {
			ContactsVcard vcard = it.next();
			// 符合
			if (!ids.contains(vcard.getId())) {
				continue;
			}
			// 信息片段
			if (!Contacts2ExplorerManager.getInstance().deleteToInfo(
					vcard.getInfoId(), isTrueDel)) {
				// If the snippet delete fails, that card stays in the store and in the cache, and
				// the loop moves on to the next id.
				logger.error("delete InfoSnippet failed: " + vcard.getInfoId());
				continue;
			}
			// 删除名片和属性
			filters.clear();
			filters.put("id", vcard.getId());
			// isTrueDel true removes the card and property rows. False only sets their deleted
			// flag and stamps the card's update time.
			if (isTrueDel) {
				DataAccess.getInstance().delEntity(ContactsVcard.class, filters);
				DataAccess.getInstance().delEntity(ContactsProperty.class,
						filters);
			} else {
				delVcard.setDeleted(true);
                delVcard.setUpdateTime(new Date());
				DataAccess.getInstance().updateEntities(delVcard, filters);

				ContactsProperty property = new ContactsProperty();
				property.setDeleted(true);
				DataAccess.getInstance().updateEntities(property, filters);
			}
			//缓存
			curVcards.remove(vcard);
			//待同步
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, vcard.getId(), "3");
			//观察者
			ContactsListenerManager.getInstance().fireChanged(
			new ContactsEvent(2,
											vcard.getId()));
		}
		// Returns true whatever happened in the loop, even when no id matched or a deletion
		// failed.
		return true;
	}

	/** 更新名片[ toIs = 是否同时更新信息片断 ] */
	public boolean updateVcard(ContactsVcard vcard, boolean toIs) {
		// The update time is set before anything else, so the snippet update and the store write
		// both see the new time.
		vcard.setUpdateTime(new Date());
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", vcard.getId());
		// 更新信息片断
		if (toIs) {
			// When toIs is set, the snippet update must return the card's current infoid.
			// Otherwise the method returns false before any store write.
			String infoid = Contacts2ExplorerManager.getInstance()
					.updateVcardToInfo(vcard);
			if (infoid == null || !infoid.equals(vcard.getInfoId())) {
				return false;
			}
		}
		// 更新名片和属性
		if (DataAccess.getInstance().updateEntity(vcard, filters)) {
			// Properties are replaced as a whole: every stored row for this id is deleted, and
			// then the non-empty values are saved again.
			if (!DataAccess.getInstance()
					.delEntity(ContactsProperty.class, filters)) {
				return false;
			}
			Iterator<ContactsProperty> it = vcard.getProperties().iterator();
			while (it.hasNext()) {
				ContactsProperty property =  it.next();
				if (property.getValue() == null || property.getValue().isEmpty()) {
					it.remove();
				}else {
					property.setId(vcard.getId());
				}
			}
			if(!DataAccess.getInstance().saveEntities(vcard.getProperties())){
				return false;
			}
			// Replaces the cached card that has the same id; if none is found, the card is simply
			// appended.
			for (Iterator<ContactsVcard> iterator = curVcards.iterator(); iterator.hasNext();) {
				ContactsVcard contactsVcard =  iterator.next();
				if (contactsVcard.getId().equals(vcard.getId())) {
					curVcards.remove(contactsVcard);
					break;
				}
			}
			curVcards.add(vcard);
			//待同步
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, vcard.getId(), "3");
			//观察者
			ContactsListenerManager.getInstance().fireChanged(
							new ContactsEvent(1,
											vcard));
			logger.info("update vcard success name:" + vcard.getName());
		}else{
			return false;
		}
		return true;
	}

	/** 根据查询条件查询名片（基本属性：完全匹配） */
	public List<ContactsVcard> getVcards(ContactsVcard selective) {
		// getVcards loads the cache on first use.
		if (curVcards == null) {
			initLoad();
		}
		JSONObject sJson = LDataConverter.getInstance().entityToJson(selective,
				false);
		// An empty probe returns the live cache list itself, so a caller who changes it changes
		// the cache.
		if (sJson.getMap().isEmpty()) {
			return curVcards;
		}
		List<ContactsVcard> ret = new ArrayList<ContactsVcard>();
		for (ContactsVcard vcard : curVcards) {
			JSONObject vJson = LDataConverter.getInstance().entityToJson(vcard,
					false);
			boolean need = true;
			for (Iterator<?> it = sJson.keys(); it.hasNext();) {
				String key = it.next().toString();
				// Each key set on the probe must match as a string. For example, a probe with
				// gender "male" keeps only cards whose gender string is "male"; keys the probe
				// leaves unset are not compared.
				if (!vJson.optString(key).equals(sJson.optString(key))) {
					need = false;
					break;
				}
			}
			if (need) {
				ret.add(vcard);
			}
		}
		return ret;
	}

	/** 根据名片信息片断的id删除名片 */
	public boolean delVcardByInfoId(String infoid, boolean isTrueDel) {
		// 删除名片和属性
		HashMap<String, Object> filters = new HashMap<String, Object>();
		
		// Holds the cached card whose infoid matches, or null when none does.
		ContactsVcard vcard = null;
		// The cache is searched first. For a delete that misses the cache, the store is
		// queried by infoid and its first match is used; no match counts as success.
		for (Iterator<ContactsVcard> it = curVcards.iterator(); it.hasNext();) {
			ContactsVcard contactsVcard =  it.next();
			if (contactsVcard.getInfoId().equals(infoid)) {
				vcard =  contactsVcard;
				break;
			}
		}
		boolean ret = false;
		if (isTrueDel) {
			if (vcard == null) {
				filters.clear();
				filters.put("infoid", infoid);
				List<ContactsVcard> get = DataAccess.getInstance().get(
						ContactsVcard.class, filters, null);
				// When the store has no card with this infoid either, there is nothing to delete,
				// and that counts as success.
				if (get.isEmpty()) {
					return true;
				}
				vcard = get.get(0);
			}

			filters.clear();
			filters.put("id", vcard.getId());
			// The card row is deleted first; if that fails, the method returns before touching the
			// properties. Otherwise the result of the property delete becomes the return value.
			ret = DataAccess.getInstance().delEntity(ContactsVcard.class,
					filters);
			if (!ret) {
				logger.error("delete vcard failed: " + vcard.getInfoId());
				return ret;
			}
			ret = DataAccess.getInstance().delEntity(ContactsProperty.class,
					filters);
		} else {
			if (vcard == null) {
				filters.clear();
				filters.put("infoid", infoid);
				List<ContactsVcard> get = DataAccess.getInstance().get(
						ContactsVcard.class, filters, null);
				if (get.isEmpty()) {
					return true;
				}
				vcard = get.get(0);
			}

			// 删除名片和属性
			filters.clear();
			filters.put("id", vcard.getId());
			
			// A soft delete marks the card deleted and stamps its update time, then marks its
			// properties deleted.
			ContactsVcard up = new ContactsVcard();
			up.setDeleted(true);
			up.setUpdateTime(new Date());
			ret = DataAccess.getInstance().updateEntities(up, filters);
			if (!ret) {
				logger.error("delete vcard failed: " + vcard.getInfoId());
				return ret;
			}

			ContactsProperty property = new ContactsProperty();
			property.setDeleted(true);
			
			ret = DataAccess.getInstance().updateEntities(property, filters);
			
		}
		// On success the card leaves the cache; for a card found only in the store this remove
		// does nothing. Both branches record the same sync code 3.
		if (ret) {
			curVcards.remove(vcard);
			if(isTrueDel){
				//sync
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, vcard.getId(), "3");
			}else{
				//sync
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, vcard.getId(), "3");
			}
			ContactsListenerManager.getInstance().fireChanged(
					new ContactsEvent(2, vcard
							.getId()));
			// no need to update info
			logger.info("del vcards success");
		}
		return ret;
	}

	/**添加名片属性值 
	 * */
	public boolean addPropertyToAll(ContactsProperty property) {
		// Reads from the store, not the cache: every card not marked deleted, with its properties
		// attached.
		ContactsVcard condition = new ContactsVcard();
		condition.setDeleted(false);
		HashMap<String, Object> filters = LDataConverter.getInstance().entityToJson(condition,
				false).getMap();
		List<ContactsVcard> vcards = DataAccess.getInstance().get(
				ContactsVcard.class, filters, null);
		requireProperties(vcards);
		// 只保存名片中尚不存在的属性值
		List<ContactsProperty> properties = new ArrayList<ContactsProperty>();
		for (ContactsVcard vcard : vcards) {
			// A card that already has this value under this type is skipped. For example, a card
			// holding "X" under "cydowid.default" gets no second "X".
			if (!vcard.getProperties(property.getType()).contains(property.getValue())) {
				ContactsProperty newProperty = new ContactsProperty(vcard.getId(),property.getType(), property.getValue());
				properties.add(newProperty);
				vcard.getProperties().add(newProperty);
			}
		}
		// 保存
		if (!DataAccess.getInstance().saveEntities(properties)) {
			logger.info("add cydowid failed: " + property.getValue());
			return false;
		}
		// The condition entity, still carrying deleted=false, also gets a new update time. The
		// update then stamps every non-deleted card, including cards that got no new property.
		condition.setUpdateTime(new Date());
		// 更新
		Boolean updated = DataAccess.getInstance().updateEntities(condition,
				filters);
		if (updated) {
			// update infosnippets
			for (ContactsVcard vcard : vcards) {
				String infoid = Contacts2ExplorerManager.getInstance()
						.updateVcardToInfo(vcard);
				// A failed snippet update is only logged; the cache update, the sync record and
				// the event for that card still go ahead.
				if (infoid == null || !infoid.equals(vcard.getInfoId())) {
					// TODO 回滚?
					logger.error("update InfoSnippet failed: "+ vcard.getInfoId());
				}
				// Only cards already in the cache are swapped for the fresh copy; cards that are
				// not cached are not added.
				if (curVcards != null) {
					for (ContactsVcard cached : curVcards) {
						if (cached.getId().equals(vcard.getId())) {
							curVcards.remove(cached);
							curVcards.add(vcard);
							break;
						}
					}
				}
				//待同步
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, vcard.getId(), "3");
				//观察者
				ContactsListenerManager.getInstance().fireChanged(
								new ContactsEvent(1,
												vcard));
			}
			logger.info("update vcards success");
		}
		return updated;
	}

	/** 获取名片属性，并附加到名片
	 * */
	private void requireProperties(List<ContactsVcard> vcards) {
		// 获取属性
		HashMap<String, Object> filters = new HashMap<String, Object>();
		// Fetches the properties of all the cards in one query by their list of ids, then attaches
		// each property to the card whose id equals the property's id.
		List<String> ids = new ArrayList<String>();
		for (ContactsVcard vcard : vcards) {
			ids.add(vcard.getId());
		}
		filters.put("id", ids);
		List<ContactsProperty> properties = DataAccess.getInstance().get(
				ContactsProperty.class, filters, null);
		// 匹配
		for (ContactsProperty property : properties) {
			for (ContactsVcard vcard : vcards) {
				if (vcard.getId().equals(property.getId())) {
					vcard.getProperties().add(property);
					break;
				}
			}
		}
	}
}
