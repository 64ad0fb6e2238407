/*
 * Keeps an in-memory cache of contacts not marked deleted, loaded once with their properties.
 * Every add, update and delete goes through the data store, the explorer info entries, the
 * calendar default hook, the sync log and the change listeners. The save, update and delete
 * methods write the store first and then bring the cache into line, so getVcards answers from the
 * cache alone and hands out full copies. The code aims to keep one default contact: saving or
 * updating a default demotes the previous one, and removing or clearing it promotes the newest
 * remaining contact. Where a forSync flag is accepted, it skips that default bookkeeping.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.totimeflow.ContactsTimeFlowAccess;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 联系人的管理单元
 */
public class ContactsVcardManager {

	private Logger logger = OriLog.getLogger(ContactsVcardManager.class);

	private static ContactsVcardManager inst;

	/**
	 * Cache of contacts not marked deleted, built by initLoad as a CopyOnWriteArrayList so readers
	 * can iterate without locking while writers add and remove; it is null only before initLoad
	 * runs.
	 */
	private List<ContactsVcard> curVcards;

	private DataSyncService syncService = DataSyncService.getInstance();
	
	//插入默认日历到新联系人
	private static final int DEFAULT_OPERATE_ADD = 1;
	
	//变更默认日历
	private static final int DEFAULT_OPERATE_UPDATE = 2;
	
	//删除联系人
	private static final int DEFAULT_OPERATE_DELETE = 3;
	
	/**
	 * Loading happens inside the constructor, so the cache is filled before getInstance hands out
	 * the single instance.
	 */
	private ContactsVcardManager() {
		initLoad();
	}

	/**
	 * Synchronized so concurrent first calls build only one manager.
	 */
	public static synchronized ContactsVcardManager getInstance() {
		if (inst == null) {
			inst = new ContactsVcardManager();
		}

		return inst;
	}

	/**
	 * 初始化加载
	 * 
	 * */
	@SuppressWarnings("unchecked")
	private synchronized void initLoad() {
		if (curVcards != null)
			return;

		// A probe entity with only the deleted flag set is turned into the filter map, so the
		// query returns the contacts whose deleted flag is false.
		ContactsVcard selective = new ContactsVcard();
		selective.setDeleted(false);

		HashMap<String, Object> filters = LDataConverter.getInstance()
				.entityToJson(selective, false).getMap();
		List<ContactsVcard> vcards = DataAccess.getInstance().get(
				ContactsVcard.class, filters, null);

		// Properties are attached before the list is wrapped, so the cache never holds a loaded
		// contact without its properties.
		requireProperties(vcards);
		
		curVcards = new CopyOnWriteArrayList<ContactsVcard>(vcards);
	}

	/**
	 * 保存一个联系人
	 * 
	 * @param vcard
	 *            需要存储的联系人信息
	 * @param forSync
	 *            是否与同步有关 如果是与同步有关 则不能产生新的同步记录
	 * @return 操作结果 操作后保存好的联系人的ID
	 */
	@SuppressWarnings("unchecked")
	public String saveVcard(ContactsVcard vcard, boolean forSync) {
		// 预处理一下看看是不是按照规范来的数据
		if (vcard.getGender() == null) {
			// Missing fields get defaults here so later reads of deleted and the timestamps, and
			// the stored row, do not see nulls.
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

		String id = vcard.getId();
		// Both null and empty IDs get a new global ID, which is also the value returned on
		// success.
		if (id == null || id.isEmpty()) {
			// 如果没有ID 需要预先建立一个
			id = DataStoreUtil.createGlobalID();
			vcard.setId(id);
		}
		
		/**
		 * 如果是新的需要检查是否已经有默认联系人 
		 * 如果是与同步无关的操作，
		 * 
		 * 那就表示没设置为默认的时候就为默认操作
		 */
		if (!forSync && curVcards.isEmpty()) {
			// The first contact saved outside sync into an empty cache becomes the default; with
			// zero cached contacts, a user-added card gets defaultflag true even if the caller
			// left it false.
			vcard.setDefaultflag(true);
		}

		/**
		 * 如果保存的信息是默认联系人并且不仅仅与同步有关
		 * 那么就需要变更旧默认联系人
		 */
		if (!forSync && vcard.getDefaultflag()) {
			// Runs before the save so the previous default is already cleared in the store and
			// cache when this one is added.
			checkAndChangeOldDefault(vcard);
		}
		
		/**
		 * 向Explorer中插入联系人的主要信息
		 */
		if (vcard.getInfoId() == null || vcard.getInfoId().isEmpty()) {
			// The explorer entry is created first because the contact row stores its infoid; if
			// that yields nothing, the method returns null without touching the store.
			String infoid = Contacts2ExplorerManager.getInstance()
					.addVcardToInfo(vcard);
			if (infoid == null || infoid.isEmpty()) {
				logger.error("vcard no infoid" + vcard.getName());
				return null;
			} else {
				vcard.setInfoId(infoid);
			}
		}

		boolean isOK = DataAccess.getInstance().saveEntity(vcard);
		if (isOK) {
			// 将属性也插入数据库中
			for (Iterator iterator = vcard.getProperties().iterator(); iterator
					.hasNext();) {
				ContactsProperty property = (ContactsProperty) iterator.next();
				// Empty-valued properties are removed from the contact's own list, so the caller's
				// object and the cached entry lose them too.
				if (property.getValue() == null || property.getValue().isEmpty()) {
					// 为空的属性没有意义
					iterator.remove();
					continue;
				}

				// Each property is keyed by the contact ID, which is how requireProperties and the
				// delete filters find them later.
				property.setId(vcard.getId());
			}

			DataAccess.getInstance().saveEntities(vcard.getProperties());

			// The saved object itself, not a copy, goes into the cache, so later changes the
			// caller makes to it show up there.
			curVcards.add(vcard);

			/**
			 * 如果是设置了默认联系人则需要变更日历，即使与同步有关
			 */
			if (vcard.getDefaultflag()) {
				ContactsTimeFlowAccess.getInstance().handleDefaultVcard(vcard.getInfoId(), DEFAULT_OPERATE_ADD);
			}

			// On this path the sync record uses kind 1; the update path uses 2 and the delete
			// paths use 3.
			if (!forSync) {
				syncService.recordUpdate(
						"d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
						1, id,
						"3");
			}

			// Listeners receive a full copy with event type 0 on this path, so they cannot alter
			// the cached object.
			ContactsListenerManager.getInstance().fireChanged(
					new ContactsEvent(0, vcard
							.copyFull()));

			logger.info("add vcard success name:" + vcard.getName());

			return id;
		}

		return null;
	}
	
	/**
	 * 检查旧的默认联系人并且如果新的是默认联系人则立即变更之
	 * @param vcard
	 */
	private synchronized void checkAndChangeOldDefault(ContactsVcard vcard) {
		// Returns at once for a non-default card, so callers may pass any card.
		if (vcard.getDefaultflag() == false) {
			return;
		}

		ContactsVcard oldDefault = null;
		// Scans all cached contacts and keeps the last one, other than this card, that is flagged
		// default; the card's own entry is skipped, so re-saving the current default demotes
		// nothing.
		for (ContactsVcard contactsVcard : curVcards) {
			if (!contactsVcard.getId().equals(vcard.getId())
					&& contactsVcard.getDefaultflag()) {
				oldDefault = contactsVcard;
			}
		}

		if (oldDefault != null) {
			// A copy is demoted so the cached object stays unchanged until doUpdate swaps it out;
			// toIs true also pushes the change to the explorer info.
			oldDefault = oldDefault.copyFull();
			oldDefault.setDefaultflag(false);
			doUpdate(oldDefault, true);
		}
	}

	/**
	 * 检查默认联系人并且在需要的情况下变更默认联系人
	 */
	public synchronized void checkAndMakeNewDefault() {
		if (curVcards.isEmpty()) {
			return;
		}
		
		/**
		 * 先遍历一遍检查是否有默认联系人
		 * 
		 */
		for (ContactsVcard contactsVcard : curVcards) {
			// Any existing default ends the check, so this method never creates a second default.
			if (contactsVcard.getDefaultflag() == true) {
				return;
			}
		}
		
		/**
		 * 无默认联系人的处理 前面return了。。。
		 */
		List<ContactsVcard> vcards = new ArrayList<ContactsVcard>();
		// Sorting a copy leaves the cache order untouched.
		vcards.addAll(curVcards);

		/**
		 * 根据创建时间排序
		 */
		Collections.sort(vcards, new Comparator<ContactsVcard>() {

			// Sorts by creation time, newest first: a card created at 11:00 sorts ahead of one
			// created at 10:00, so index 0 is the newest contact.
			public int compare(ContactsVcard o1, ContactsVcard o2) {
				if (o1.getCreateTime().after(o2.getCreateTime())) {
					return -1;
				} else {
					return 1;
				}
			}

		});
		
		/**
		 * 最末创建者为第一个联系人
		 */
		ContactsVcard vcard = vcards.get(0).copyFull();
		// The newest contact, copied, is flagged default and written through doUpdate, which
		// replaces the cache entry and sends the calendar the add operation because it was not
		// default before.
		vcard.setDefaultflag(true);
		
		/**
		 * 更新之
		 */
		doUpdate(vcard, true);
	}

	/**
	 * 删除联系人
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean delVcards(List<String> ids, boolean isTrueDel,
			boolean forSync) {
		// One filter map and one update probe are reused for every matching ID; the probe carries
		// only the deleted flag and the update time.
		HashMap<String, Object> filters = new HashMap<String, Object>();

		ContactsVcard delVcard = new ContactsVcard();

		// Walks the cache, not the ID list, so IDs with no cached contact are ignored.
		for (Iterator iterator = curVcards.iterator(); iterator.hasNext();) {
			ContactsVcard vcard = (ContactsVcard) iterator.next();

			if (!ids.contains(vcard.getId())) {
				continue;
			}

			// The explorer entry is deleted first; if that fails, the contact stays in store and
			// cache and the loop moves on to the next one.
			if (!Contacts2ExplorerManager.getInstance().deleteToInfo(
					vcard.getInfoId(), isTrueDel)) {
				logger.error("delete InfoSnippet failed: " + vcard.getInfoId());
				continue;
			}

			// delete the card
			filters.clear();
			filters.put("id", vcard.getId());
			// A true delete removes the rows; otherwise the contact and its properties are only
			// flagged deleted, which keeps them out of the next initLoad.
			if (isTrueDel) {
				DataAccess.getInstance().delEntity(ContactsVcard.class, filters);
				DataAccess.getInstance().delEntity(ContactsProperty.class, filters);
			} else {
				delVcard.setDeleted(true);
				delVcard.setUpdateTime(new Date());
				DataAccess.getInstance().updateEntities(delVcard, filters);

				ContactsProperty property = new ContactsProperty();
				property.setDeleted(true);
				DataAccess.getInstance().updateEntities(property, filters);
			}
			// Removing during iteration is allowed because the cache is copy-on-write and the
			// iterator works on a snapshot.
			curVcards.remove(vcard);
			
			if (vcard.getDefaultflag()) {
				ContactsTimeFlowAccess.getInstance().handleDefaultVcard(vcard.getInfoId(), DEFAULT_OPERATE_DELETE);
			}
			
			// Unlike saveVcard, this sync record is written even when forSync is true.
			syncService.recordUpdate(
					"d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
					3, vcard.getId(),
					"3");

			ContactsListenerManager.getInstance().fireChanged(
					new ContactsEvent(2, vcard.getId()));
		}
		
		// Promotion runs once after the loop, so deleting several contacts, the default among
		// them, picks one new default from what remains.
		if (!forSync) {
			checkAndMakeNewDefault();
		}

		// The result is true even when some IDs were skipped.
		return true;
	}

	/**
	 * 更新联系人
	 */
	public boolean updateVcard(ContactsVcard vcard, boolean toIs,
			boolean forSync) {
		boolean retOK = true;
		
		// A default vcard demotes the others. Otherwise a default is chosen from the cache after
		// this update.
		if (!forSync  && vcard.getDefaultflag()) {
			checkAndChangeOldDefault(vcard);
		}

		retOK = doUpdate(vcard, toIs);

		// This check sees the cache after doUpdate replaced the entry, so clearing the only
		// default promotes the newest contact, which may be this same card.
		if (!forSync && !vcard.getDefaultflag()) {
			checkAndMakeNewDefault();
		}

		return retOK;
	}

	/**
	 * 真正的更新联系人
	 * 
	 * @param vcard
	 *            需要更新的联系人信息
	 * @param toIs
	 *            是否更新其里面的主要信息
	 * @return 操作结果
	 */
	private boolean doUpdate(ContactsVcard vcard, boolean toIs) {
		/**
		 * 更新时间的处理
		 */
		if (vcard.getUpdateTime() == null) {
			vcard.setUpdateTime(new Date());
		} else {
			// The update time must move forward: if the incoming time is not after the cached one,
			// it is reset to now. A card cached at 12:00 that arrives with 12:00 or 11:59 gets the
			// current time.
			for (Iterator iterator = curVcards.iterator(); iterator.hasNext();) {
				ContactsVcard old = (ContactsVcard) iterator.next();

				if (old.getId().equals(vcard.getId())) {
					if (!vcard.getUpdateTime().after(old.getUpdateTime())) {
						vcard.setUpdateTime(new Date());
					}
					break;
				}
			}

		}

		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", vcard.getId());

		// With toIs, the explorer entry is updated first and the returned infoid must match the
		// card's own; a null or different ID aborts before the store is touched.
		if (toIs) {
			String infoid = Contacts2ExplorerManager.getInstance()
					.updateVcardToInfo(vcard);
			if (infoid == null) {
				return false;
			}

			if (!infoid.equals(vcard.getInfoId())) {
				return false;
			}
		}

		// Properties are replaced wholesale: every row with this ID is deleted, and the non-empty
		// ones from the card are saved again.
		if (DataAccess.getInstance().updateEntity(vcard, filters)) {
			if (DataAccess.getInstance().delEntity(ContactsProperty.class,
					filters) == false) {
				return false;
			}

			for (Iterator iterator = vcard.getProperties().iterator(); iterator
					.hasNext();) {
				ContactsProperty property = (ContactsProperty) iterator.next();
				if (property.getValue() == null || property.getValue().isEmpty()) {
					// 为空的属性没有意义
					iterator.remove();
					continue;
				}

				property.setId(vcard.getId());
			}

			if (DataAccess.getInstance().saveEntities(vcard.getProperties()) == false) {
				return false;
			}

			boolean oldDefault = false;
			// The old cached entry supplies the previous default flag, which picks the calendar
			// operation below.
			for (Iterator iterator = curVcards.iterator(); iterator.hasNext();) {
				ContactsVcard contactsVcard = (ContactsVcard) iterator.next();
				if (contactsVcard.getId().equals(vcard.getId())) {
					curVcards.remove(contactsVcard);
					oldDefault = contactsVcard.getDefaultflag();
					break;
				}
			}

			// The card object itself becomes the cached entry, appended at the end of the list.
			curVcards.add(vcard);
			
			/*
			根据新旧默认状态通知日程
			 */
			if (vcard.getDefaultflag()) {
				if (oldDefault) {
					ContactsTimeFlowAccess.getInstance().handleDefaultVcard(vcard.getInfoId(), DEFAULT_OPERATE_UPDATE);
				} else {
					ContactsTimeFlowAccess.getInstance().handleDefaultVcard(vcard.getInfoId(), DEFAULT_OPERATE_ADD);
				}
			} else {
				if (oldDefault) {
					ContactsTimeFlowAccess.getInstance().handleDefaultVcard(vcard.getInfoId(), DEFAULT_OPERATE_DELETE);
				}
			}

			syncService.recordUpdate(
					"d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
					2, vcard.getId(),
					"3");

			ContactsListenerManager.getInstance().fireChanged(
					new ContactsEvent(1, vcard
							.copyFull()));

			logger.info("update vcard success name:" + vcard.getName());

			return true;
		}

		return false;
	}

	public List<ContactsVcard> getVcards(ContactsVcard selective) {
		if (curVcards == null) {
			initLoad();
		}

		List<ContactsVcard> ret = new ArrayList<ContactsVcard>();

		// The fields the probe emits act as equality filters; an empty map means no filter, and
		// copies of all cached contacts are returned.
		JSONObject sJson = LDataConverter.getInstance().entityToJson(selective,
				false);

		if (sJson.getMap().isEmpty()) {
			for (Iterator iterator = curVcards.iterator(); iterator.hasNext();) {
				ContactsVcard vcard = (ContactsVcard) iterator.next();
				ret.add(vcard.copyFull());
			}
		} else {
			for (Iterator iterator = curVcards.iterator(); iterator.hasNext();) {
				ContactsVcard vcard = (ContactsVcard) iterator.next();
				JSONObject vJson = LDataConverter.getInstance().entityToJson(
						vcard, false);

				boolean need = true;
				for (Iterator iterator2 = sJson.keys(); iterator2.hasNext();) {
					String key = iterator2.next().toString();

					// Every filter key must match the cached contact's value compared as strings,
					// and one mismatch drops the contact.
					if (!vJson.optString(key).equals(sJson.optString(key))) {
						need = false;
						break;
					}
				}

				if (need) {
					ret.add(vcard.copyFull());
				}
			}
		}

		return ret;
	}

	/**
	 * 根据infoid删除联系人
	 */
	@SuppressWarnings("unchecked")
	public boolean delVcardByInfoId(String infoid, boolean isTrueDel) {
		HashMap<String, Object> filters = new HashMap<String, Object>();

		ContactsVcard vcard = null;
		// Finds the cached contact with this infoid, if any.
		for (Iterator iterator = curVcards.iterator(); iterator.hasNext();) {
			ContactsVcard contactsVcard = (ContactsVcard) iterator.next();
			if (contactsVcard.getInfoId().equals(infoid)) {
				vcard = contactsVcard;
				break;
			}
		}

		boolean ret = false;
		if (isTrueDel) {
			// Get it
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

			// Delete
			filters.clear();
			filters.put("id", vcard.getId());

			ret = DataAccess.getInstance()
					.delEntity(ContactsVcard.class, filters);
			if (ret == false) {
				logger.error("delete vcard failed: " + vcard.getInfoId());
				return ret;
			}

			ret = DataAccess.getInstance().delEntity(ContactsProperty.class,
					filters);
		} else {
			// A soft delete only acts on cached contacts; an uncached infoid returns true with
			// nothing changed.
			if (vcard == null) {
				return true;
			}
			filters.clear();
			filters.put("id", vcard.getId());

			ContactsVcard up = new ContactsVcard();
			up.setDeleted(true);
			up.setUpdateTime(new Date());

			ret = DataAccess.getInstance().updateEntities(up, filters);

			ContactsProperty property = new ContactsProperty();
			property.setDeleted(true);

			ret = DataAccess.getInstance().updateEntities(property, filters);
		}

		// Cache removal, calendar, sync and listener steps run only when the store step succeeded;
		// removing a contact fetched from the store but never cached leaves the cache as it was.
		if (ret) {
			curVcards.remove(vcard);
			
			if (vcard.getDefaultflag()) {
				ContactsTimeFlowAccess.getInstance().handleDefaultVcard(vcard.getInfoId(), DEFAULT_OPERATE_DELETE);
				// Unlike delVcards, promotion here runs only when the removed contact was the
				// default.
				checkAndMakeNewDefault();
			}

			if (isTrueDel) {
				syncService.recordUpdate(
						"d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
						3, vcard.getId(),
						"3");
			} else {
				syncService.recordUpdate(
						"d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
						3, vcard.getId(),
						"3");
			}

			ContactsListenerManager.getInstance().fireChanged(
					new ContactsEvent(2, vcard.getId()));

			logger.info("del vcards success");
		}

		return ret;
	}

	/**
	 * get the properties from listed vcards
	 */
	@SuppressWarnings("unchecked")
	private void requireProperties(List<ContactsVcard> vcards) {
		HashMap<String, Object> filters = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		for (Iterator iterator = vcards.iterator(); iterator.hasNext();) {
			ContactsVcard vcard = (ContactsVcard) iterator.next();
			ids.add(vcard.getId());
		}
		// All IDs go into one filter as a list, so the properties of every contact come back from
		// a single query.
		filters.put("id", ids);

		List<ContactsProperty> properties = DataAccess.getInstance().get(
				ContactsProperty.class, filters, null);
		for (Iterator iterator2 = properties.iterator(); iterator2.hasNext();) {
			ContactsProperty property = (ContactsProperty) iterator2.next();
			// Each property is attached to the first contact with the same ID; the nested scan
			// costs properties times contacts.
			for (Iterator iterator = vcards.iterator(); iterator.hasNext();) {
				ContactsVcard vcard = (ContactsVcard) iterator.next();

				if (vcard.getId().equals(property.getId())) {
					vcard.getProperties().add(property);
					break;
				}
			}
		}
	}
}
