/*
 * Keeps an in-memory cache of non-deleted contacts, each with its properties attached, and runs
 * every create, update, delete and search against it. Writes go in a fixed order: the linked info
 * snippet through Contacts2ExplorerManager, then the contact row, then its property rows, then the
 * cache. Only after that does the code record a sync update and fire a ContactsEvent carrying a
 * copy or an id. Searches never touch storage: they convert each cached contact to JSON with
 * LDataConverter and compare field strings, returning copyFull copies so callers cannot alter the
 * cache.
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ContactsContactManager {
	private Logger logger = OriLog.getLogger(ContactsContactManager.class);
	
	/**
	 * Sole instance, created lazily by getInstance; building it runs initLoad, so the first call
	 * pays for loading every contact and its properties.
	 */
	private static ContactsContactManager inst;
	/**
	 * Cache of contacts whose deleted flag was false at load, plus those added since. A
	 * CopyOnWriteArrayList lets the delete loops remove entries while iterating, since its
	 * iterators read a fixed snapshot.
	 */
	private List<ContactsContact> curContacts;
	private DataSyncService syncService = DataSyncService.getInstance();
	/**
	 * 单例
	 */
	private ContactsContactManager() {
		initLoad();
	}
	/**
	 * Synchronized so two threads cannot both see inst as null and build two managers that each
	 * load their own cache.
	 */
	public synchronized static ContactsContactManager getInstance() {
		if(inst==null) {
			inst = new ContactsContactManager();
		}
		return inst;
	}
	/**
	 * 初始化加载
	 */
	private synchronized void initLoad() {
		// Makes the load idempotent: once the cache exists, the callers that invoke this on a null
		// cache do not reload.
		if(curContacts!=null) {
			return;
		}
		ContactsContact selective = new ContactsContact();
		selective.setDeleted(false);
		HashMap<String, Object> filters = LDataConverter.getInstance().entityToJson(selective, false).getMap();
		List<ContactsContact> cs = DataAccess.getInstance().get(ContactsContact.class, filters, null);
		// Properties are attached before the list is wrapped, so the cache never exposes a contact
		// without its properties.
		requireProperties(cs);
		this.curContacts = new CopyOnWriteArrayList(cs);
	}
	/**
	 * 保存data-contacts数据
	 * 属性会自动赋予属性id
	 * @param contact
	 * @return
	 */
	public String saveContact(ContactsContact contact) {
		// Returns the contact's id on success, or null when the id is already cached, the info
		// snippet cannot be created, or the contact row fails to save.
		String id = contact.getId();
		//1.check id
		if(id==null||id.isEmpty()) {
			id = DataStoreUtil.createGlobalID();
			contact.setId(id);
		} else {
			ContactsContact selective = new ContactsContact();
			selective.setId(contact.getId());
			// A caller-supplied id is rejected if getContacts finds it in the cache. Ids that
			// exist only as soft-deleted rows are not in the cache, so they are not caught here.
			List<ContactsContact> contacts = getContacts(selective);
			if(contacts!=null&&!contacts.isEmpty()) {
				logger.error("contact id is repeated :"+contact.getId());
				return null;
			}
		}
		//2.check not null
		if(contact.getGender()==null) {
			contact.setGender("");
		}
		if(contact.getDeleted()==null) {
			contact.setDeleted(false);
		}
		if(contact.getCreateTime()==null) {
			contact.setCreateTime(new Date());
		}
		if(contact.getUpdateTime()==null) {
			contact.setUpdateTime(new Date());
		}
		//3.insert to infosnippet
		if(contact.getInfoId()==null||contact.getInfoId().isEmpty()) {
			String infoid = Contacts2ExplorerManager.getInstance().addContactToInfo(contact);
			if(infoid==null||infoid.isEmpty()) {
				logger.error("contact no infoid name:"+contact.getName());
				return null;
			}
			contact.setInfoId(infoid);
		}
		//4.
		if(DataAccess.getInstance().saveEntity(contact)) {
			//check
			for(Iterator<ContactsProperty> it = contact.getProperties().iterator();it.hasNext();) {
				ContactsProperty property = it.next();
				if(property.getValue()==null||property.getValue().isEmpty()) {
					it.remove();continue;
				}
				property.setId(contact.getId());
			}
			DataAccess.getInstance().saveEntities(contact.getProperties());
			
			if(this.curContacts==null) {
				initLoad();
			} else {
				this.curContacts.add(contact);
			}
			// Sync kind 1 is passed for saves here, 2 for updates and 3 for deletes. The event
			// carries a copy so listeners cannot change the cached object.
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, id, "2");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(3, contact.copyFull()));//发送新对象
			logger.info("add contact success name:"+contact.getName());
			return id;
		} else {
			return null;
		}
	}

	/**
	 * 批量插入
	 * @param contacts 
	 * @return
	 */
	public boolean saveContacts(List<ContactsContact> contacts) {
		//1.check id, not null
		for(Iterator<ContactsContact> it = contacts.iterator();it.hasNext();) {
			ContactsContact contact = it.next();
			String id = contact.getId();
			if(id==null||id.isEmpty()) {
				id = DataStoreUtil.createGlobalID();
				contact.setId(id);
			} else {
				ContactsContact selective = new ContactsContact();
				selective.setId(contact.getId());
				List<ContactsContact> gets = getContacts(selective);
				if(gets!=null&&!gets.isEmpty()) {
					logger.error("contact id is repeated :"+contact.getId());
					// A contact whose id is already cached is removed from the caller's list, so
					// later steps skip it without failing the batch.
					it.remove();
				}	
			}
			if(contact.getGender()==null) {
				contact.setGender("");
			}
			if(contact.getDeleted()==null) {
				contact.setDeleted(false);
			}
			if(contact.getCreateTime()==null) {
				contact.setCreateTime(new Date());
			}
			if(contact.getUpdateTime()==null) {
				contact.setUpdateTime(new Date());
			}
		}
		//3.insert to infosnippet
		List<ContactsContact> addToInfos = new ArrayList();
		for(ContactsContact contact:contacts) {
			if(contact.getInfoId()!=null&&!contact.getInfoId().isEmpty()) {continue;}
			addToInfos.add(contact);
		}
		if(!addToInfos.isEmpty()) {
			// Ids are assigned by position: the i-th returned id goes to the i-th contact that
			// lacked one. For example, with contacts A (has infoId), B and C, the ids [x, y] give
			// B x and C y.
			List<String> infoids = Contacts2ExplorerManager.getInstance().addContactsToInfo(addToInfos);
			if(infoids==null||infoids.isEmpty()) {
				logger.error("add contacts to info failed");
				return false;
			} else {
				for(int i=0;i<infoids.size();i++) {
					addToInfos.get(i).setInfoId(infoids.get(i));
				}
			}
		}
		//4.
		if(!contacts.isEmpty()&&DataAccess.getInstance().saveEntities(contacts)) {
			List<ContactsProperty> properties = new ArrayList();
			for(ContactsContact contact:contacts) {
				for(Iterator<ContactsProperty> it = contact.getProperties().iterator();it.hasNext();) {
					ContactsProperty property = it.next();
					if(property.getValue()==null||property.getValue().isEmpty()) {
						it.remove();continue;
					}
					property.setId(contact.getId());
				}
				properties.addAll(contact.getProperties());
			}
			// All property rows go in one batch after every contact row exists. The save result is
			// not checked.
			DataAccess.getInstance().saveEntities(properties);
			
			if(this.curContacts==null) {
				initLoad();
			} else {
				this.curContacts.addAll(contacts);
			}

			for(ContactsContact contact:contacts) {
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1, contact.getId(), "2");
			}
			for(ContactsContact contact:contacts) {
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(3, contact.copyFull()));//发送新对象
			}
			logger.info("add contacts success size:"+contacts.size());
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 删除联系人
	 * @param ids
	 * @param isTrueDel
	 * @return
	 */
	public synchronized boolean delContacts(List<String> ids, boolean isTrueDel) {
		HashMap<String, Object> filters = new HashMap();
		ContactsContact delContact = new ContactsContact();
		boolean ret = true;
		// Removing from curContacts inside this loop is allowed because the iterator walks a
		// snapshot of the copy-on-write list.
		for(Iterator<ContactsContact> it = this.curContacts.iterator();it.hasNext();) {
			ContactsContact contact = it.next();
			if(!ids.contains(contact.getId())) {continue;}
			//delete from infosnippet
			if(!Contacts2ExplorerManager.getInstance().deleteToInfo(contact.getInfoId(), isTrueDel)) {
				logger.error("delete InfoSnippet failed: "+contact.getInfoId());
				ret = false;
				continue;
			}
			//delete and update
			filters.clear();
			filters.put("id", contact.getId());
			// A hard delete removes the contact and property rows. Otherwise both are marked
			// deleted, and the contact's updateTime is set, through update-by-filter calls. Either
			// way the contact leaves the cache.
			if(isTrueDel) {
				DataAccess.getInstance().delEntity(ContactsContact.class, filters);
				DataAccess.getInstance().delEntity(ContactsProperty.class, filters);
			} else {
				delContact.setDeleted(true);
				delContact.setUpdateTime(new Date());
				DataAccess.getInstance().updateEntities(delContact, filters);
				ContactsProperty property = new ContactsProperty();
				property.setDeleted(true);
				DataAccess.getInstance().updateEntities(property, filters);
			}
			//删除关联关系
			filters.clear();
			filters.put("contactid", contact.getId());
			DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters);
			//delete from list
			this.curContacts.remove(contact);
			//同步记录
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, contact.getId(), "2");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(5, contact.getId()));
			logger.info("del contact success :"+contact.getId());
		}
		return ret;
	}
	/**
	 * 更新联系人类型
	 * @param contact
	 * @param infoSnippet
	 * @return
	 */
	public boolean updateContactType(ContactsContact contact, InfoSnippet infoSnippet) {
		// The contact row is written only if the explorer returns the same infoId the contact
		// already holds; any other result, including null, leaves ret false.
		String infoid = Contacts2ExplorerManager.getInstance().updateContactTypeToInfo(contact, infoSnippet);
		HashMap<String, Object> filters = new HashMap();
		filters.put("id", contact.getId());
		boolean ret = false;
		if(infoid!=null&&infoid.equals(contact.getInfoId())) {
			// Keeps the stored updateTime moving forward. If the cached copy shows 10:00 and the
			// incoming time is 10:00 or earlier, it is replaced with now. A later incoming time is
			// kept, and so is any time when the id is not cached.
			if(contact.getUpdateTime()!=null) {
				for(ContactsContact contactsContact:this.curContacts) {
					if(contactsContact.getId().equals(contact.getId())) {
						if(!contact.getUpdateTime().after(contactsContact.getUpdateTime())) {
							contact.setUpdateTime(new Date());
						}
						break;
					}
				}
			} else {
				contact.setUpdateTime(new Date());
			}
			ret = DataAccess.getInstance().updateEntity(contact, filters);
		}
		if(ret) {
			// Properties are replaced wholesale: every stored row for the id is deleted, then the
			// non-blank ones from the contact are inserted again.
			if(!DataAccess.getInstance().delEntity(ContactsProperty.class, filters)) {
				return false;
			}
			for(Iterator<ContactsProperty> it = contact.getProperties().iterator();it.hasNext();) {
				ContactsProperty property = it.next();
				if(property.getValue()==null||property.getValue().isEmpty()) {
					it.remove();continue;
				}
				property.setId(contact.getId());
			}
			if(!DataAccess.getInstance().saveEntities(contact.getProperties())) {
				return false;
			}
			// The cached entry is swapped for the caller's object itself, not a copy, so later
			// changes the caller makes to it show in the cache.
			for(ContactsContact contactsContact:this.curContacts) {
				if(contactsContact.getId().equals(contact.getId())) {
					this.curContacts.remove(contactsContact);
					break;
				}
			}
			this.curContacts.add(contact);
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, contact.getId(), "2");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(4, contact.copyFull()));
			logger.info("update contact success: "+contact.getId());
		}
		return ret;
	}
	/**
	 * 更新联系人信息
	 * @param contact
	 * @param toIs
	 * @return
	 */
	public boolean updateContact(ContactsContact contact, boolean toIs) {
		// The same forward-only updateTime rule as in updateContactType, applied before any write.
		if(contact.getUpdateTime()!=null) {
			for(ContactsContact contactsContact:this.curContacts) {
				if(contactsContact.getId().equals(contact.getId())) {
					if(!contact.getUpdateTime().after(contactsContact.getUpdateTime())) {
						contact.setUpdateTime(new Date());
					}
					break;
				}
			}
		} else {
			contact.setUpdateTime(new Date());
		}
		HashMap<String, Object> filters = new HashMap();
		filters.put("id", contact.getId());
		// With toIs false the info snippet is left alone and only the contact and property rows
		// change.
		if(toIs) {
			String infoid = Contacts2ExplorerManager.getInstance().updateContactToInfo(contact);
			if(!(infoid!=null&&infoid.equals(contact.getInfoId()))) {
				return false;
			}
		}
		if(DataAccess.getInstance().updateEntity(contact, filters)) {
			if(!DataAccess.getInstance().delEntity(ContactsProperty.class, filters)) {
				return false;
			}
			for(Iterator<ContactsProperty> it = contact.getProperties().iterator();it.hasNext();) {
				ContactsProperty property = it.next();
				if(property.getValue()==null||property.getValue().isEmpty()) {
					it.remove();continue;
				}
				property.setId(contact.getId());
			}
			if(!DataAccess.getInstance().saveEntities(contact.getProperties())) {
				return false;
			}
			for(ContactsContact contactsContact:this.curContacts) {
				if(contactsContact.getId().equals(contact.getId())) {
					this.curContacts.remove(contactsContact);
					break;
				}
			}
			this.curContacts.add(contact);
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2, contact.getId(), "2");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(4, contact.copyFull()));
			logger.info("update contact success: "+contact.getId());
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 通过任意属性获取contact
	 * 必需保证和入参对象完全一致时才使用，将采用equal
	 * @param selective
	 * @return
	 */
	public List<ContactsContact> getContacts(ContactsContact selective) {
		if(curContacts==null) {
			initLoad();
		}
		List<ContactsContact> ret = new ArrayList();
		JSONObject sJson = LDataConverter.getInstance().entityToJson(selective, false);
		if(sJson.getMap().isEmpty()) {
			for(ContactsContact contactsContact:curContacts) {
				ret.add(contactsContact.copyFull());
			}
		} else {
			for(ContactsContact contact:curContacts) {
				JSONObject vJson = LDataConverter.getInstance().entityToJson(contact, false);
				boolean need = true;
				for(Iterator it = sJson.keys();it.hasNext();) {
					String key = it.next().toString();
					// Values are compared as strings through optString. For example, selective
					// {id:"a"} matches only cached contacts whose JSON id string is exactly "a".
					if(!vJson.optString(key).equals(sJson.optString(key))) {
						need = false;break;
					}
				}
				if(need) {ret.add(contact.copyFull());}
			}
		}
		return ret;
	}
	/**
	 * 模糊查询，每个字段都contains查询模糊匹配
	 * 依据命中的字段数量判断是否匹配
	 * @param like
	 * @param conditionAnd
	 * @return
	 */
	public List<ContactsContact> searchContacts(ContactsContact like, boolean conditionAnd) {
		if(curContacts==null) {
			initLoad();
		}
		List<ContactsContact> ret = new ArrayList();
		JSONObject sJson = LDataConverter.getInstance().entityToJson(like, false);
		if(sJson.getMap().isEmpty()&&(like.getProperties()==null||like.getProperties().isEmpty())) {
			for(ContactsContact contactsContact:curContacts) {
				ret.add(contactsContact.copyFull());
			}
		} else {
			for(ContactsContact contact:curContacts) {
				JSONObject vJson = LDataConverter.getInstance().entityToJson(contact, false);
				int match = 0;
				for(Iterator it = sJson.keys();it.hasNext();) {
					String key = it.next().toString();
					if(vJson.optString(key).toLowerCase().contains(sJson.optString(key).toLowerCase())) {
						match++;
						// In OR mode the field loop stops at the first hit, since one match
						// already qualifies the contact.
						if(!conditionAnd) {break;}
					}
				}
				//propertylist check
				if(like.getProperties()!=null&&!like.getProperties().isEmpty()) {
					for(ContactsProperty lProperty:like.getProperties()) {
						for(ContactsProperty cProperty:contact.getProperties()) {
							//check type
							if(cProperty.getType().contains(lProperty.getType())&&cProperty.getValue().toLowerCase().contains(lProperty.getValue().toLowerCase())) {
								match++;
								break;
							}
						}
						if(!conditionAnd&&match>1) {break;}
					}
				}
				// Worked AND case: a probe with name and company set plus one phone property needs
				// match == 2 + 1 = 3. A contact hitting the name and phone but not the company
				// scores 2 and is left out.
				if((!conditionAnd)&&match>0 || conditionAnd&&match==sJson.length()+like.getProperties().size()) {
					ret.add(contact.copyFull());
				}
			}
		}
		return ret;
	}
	/**
	 * 在指定字段及电话、cydowid、地址属性中搜索
	 * @param searchKey
	 * @return
	 */
	public List<ContactsContact> searchAllFields(String searchKey) {
		if(searchKey==null) {
			return new ArrayList();
		}
		searchKey = searchKey.toLowerCase();
		if(curContacts==null) {
			initLoad();
		}
		List<String> keys = Arrays.asList(
				"name",
				"goodsname", 
				"company", 
				"position");
		List<ContactsContact> ret = new ArrayList();
		// Each contact is added at most once: as soon as it hits in one group, retIds makes the
		// later groups skip it.
		Set<String> retIds = new HashSet();//用于去重
		for(ContactsContact contactsContact:curContacts) {
			JSONObject cjson = LDataConverter.getInstance().entityToJson(contactsContact, false);
			for(Iterator it = cjson.keys();it.hasNext();) {
				String key = it.next().toString();
				if(!keys.contains(key)) {
					continue;
				}
				if(cjson.optString(key, "").toLowerCase().contains(searchKey)) {
					ret.add(contactsContact.copyFull());
					retIds.add(contactsContact.getId());
					break;//检索一个就够了，进入下一个对象循环
				}
			}
			//手机号
			if(!retIds.contains(contactsContact.getId())) {
				for(String propertyV:contactsContact.getProperties(ContactsProperty.PHONE)) {
					if(propertyV.toLowerCase().contains(searchKey)) {
						ret.add(contactsContact.copyFull());
						retIds.add(contactsContact.getId());
						break;
					}
				}
			} else {continue;}
			if(retIds.contains(contactsContact.getId())) {continue;}
			//cydowid
			for(String propertyV:contactsContact.getProperties(ContactsProperty.CYDOWID)) {
				if(propertyV.toLowerCase().contains(searchKey)) {
					ret.add(contactsContact.copyFull());
					retIds.add(contactsContact.getId());
					break;
				}
			}
			if(retIds.contains(contactsContact.getId())) {continue;}
			//地址
			for(String propertyV:contactsContact.getProperties(ContactsProperty.ADDRESS)) {
				if(propertyV.toLowerCase().contains(searchKey)) {
					ret.add(contactsContact.copyFull());
					retIds.add(contactsContact.getId());
					break;
				}
			}
		}
		return ret;
	}
	/**
	 * 从infosnippet端delete后的内部联系人删除
	 * @param infoId
	 * @param isTrueDel 是否从数据库彻底删除
	 * @return
	 */
	public synchronized boolean delContactByInfoId(String infoId, boolean isTrueDel) {
		HashMap<String, Object> filters = new HashMap();
		ContactsContact contact = null;
		for(Iterator<ContactsContact> it = this.curContacts.iterator();it.hasNext();) {
			ContactsContact contactsContact = it.next();
			if(contactsContact.getInfoId().equals(infoId)) {
				contact = contactsContact;
				break;
			}
		}
		boolean ret = false;
		// A hard delete falls back to a storage lookup by infoid. This reaches rows missing from
		// the cache, such as soft-deleted contacts, because initLoad skips those.
		if(isTrueDel) {
			if(contact==null) {
				//但还是要删除
				filters.clear();
				filters.put("infoid", infoId);
				List<ContactsContact> get = DataAccess.getInstance().get(ContactsContact.class, filters, null);
				if(get.isEmpty()) {
					return true;
				} else {
					contact = get.get(0);
				}
			}
			filters.clear();
			filters.put("id", contact.getId());
			ret = DataAccess.getInstance().delEntity(ContactsContact.class, filters);
			ret = DataAccess.getInstance().delEntity(ContactsProperty.class, filters);
		} else {
			// A soft delete only acts on cached contacts; an uncached infoId counts as already
			// done.
			if(contact==null) {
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
		//删除关联关系
		filters.clear();
		filters.put("contactid", contact.getId());
		DataAccess.getInstance().delEntity(ContactsGroupRelation.class, filters);
		if(ret) {
			this.curContacts.remove(contact);
			if(isTrueDel) {
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, contact.getId(), "2");
			} else {
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3, contact.getId(), "2");
			}
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(5, contact.getId()));
			logger.info("del contacts from infosnippet success");
		}
		return ret;
	}
	/**
	 * 为联系人列表加载属性
	 * @param contacts
	 */
	public void requireProperties(List<ContactsContact> contacts) {
		if(contacts==null||contacts.isEmpty()) {
			return;
		}
		HashMap<String, Object> filters = new HashMap();
		List<String> ids = new ArrayList();
		for(ContactsContact contact:contacts) {
			ids.add(contact.getId());
		}
		filters.put("id", ids);
		List<ContactsProperty> properties = DataAccess.getInstance().get(ContactsProperty.class, filters, null);
		for(ContactsProperty property:properties) {
			for(ContactsContact contact:contacts) {
				// The property's id field holds its owning contact's id, the link set by the save
				// and update methods.
				if(contact.getId().equals(property.getId())) {
					contact.getProperties().add(property);
					break;
				}
			}
		}
	}
}
