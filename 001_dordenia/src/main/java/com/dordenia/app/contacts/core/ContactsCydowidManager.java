/*
 * Keeps a map from normalized phone numbers to cydowids, loaded from the contacts.phone_cydowid
 * table when the singleton is built and mirrored into that table on each change. A check gathers
 * phone values from contact properties and the map, queries the cloud for them in batches of 100,
 * saves each match and removes each checked number the cloud did not return. It then sends the
 * stored cydowids that phone pass did not confirm to an unregistered-user query and purges each
 * one reported. Saves and removals notify the vcard and contact managers and fire event 11 with
 * the phone.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * cydow用户信息管理
 */
public class ContactsCydowidManager {
	
	private static ContactsCydowidManager inst;

	/**
	 * Keys are phones and values cydowids; saveCydowid keeps both sides unique, so each id maps
	 * back to one phone.
	 */
	private Map<String, String> phoneDordeniaID;
	
	private SocialNetService socialNetService;
	
	/**
	 * Set under the instance lock and cleared in checkAllPhones' finally, so a second check
	 * returns at once while one is running.
	 */
	private boolean checkIsRunning;
	
	public static synchronized ContactsCydowidManager getInstance() {
		if (null == inst) {
			inst = new ContactsCydowidManager();
		}
		
		return inst;
	}
	
	/**
	 * Loading the table here means the first getInstance call reads the database.
	 */
	private ContactsCydowidManager() {
		this.phoneDordeniaID = Collections.synchronizedMap(new HashMap<String, String>());
		this.socialNetService = SocialNetService.getInstance();
		
		this.initLocalPhoneCydowid();
	}
	
	private void initLocalPhoneCydowid() {
		JSONArray localCydowidInfo = DataAccess.getInstance().excuteSQL("select * from contacts.phone_cydowid");
		
		if ((null != localCydowidInfo) && (0 < localCydowidInfo.length())) {
			for (int i = 0; i < localCydowidInfo.length(); ++i) {
				try {
					JSONObject infoItem = localCydowidInfo.getJSONObject(i);
					
					this.phoneDordeniaID.put(infoItem.optString("phone"), infoItem.optString("cydowid"));
				} catch (JSONException ex) {
					
				}
			}
		}
	}
	
	/**
	 * 检测所有手机号码与cydowID的对应关系
	 */
	public synchronized void checkPhoneAndDordeniaID() {
		// The whole check runs under the instance lock, so a pool-started check waits at
		// checkAllPhones' synchronized block until this one ends, then runs again.
		if (!NetWorkManager.isInternetReachable()) {
			return;
		}
		
		this.checkAllPhones();
	}
	
	
	/**
	 * 实时更新此手机与cydow ID的对应关系
	 */
	public void checkDordeniaIDForRegister() {
		if (!NetWorkManager.isInternetReachable()) {
			return;
		}
		
		// Same check as checkPhoneAndDordeniaID, but on the pool, so the caller does not wait.
		FixedThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				ContactsCydowidManager.this.checkAllPhones();
			}
			
		});
	}
	
	private void checkAllPhones() {
		synchronized (this) {
			// A caller that finds a check running returns at once and does not queue another
			// check.
			if (this.checkIsRunning) {
				return;
			}
			
			this.checkIsRunning = true;
		}
		
		try {
		Set<String> hasPhoneIds = new HashSet<String>();
		
		// 获取手机列表
		ContactsProperty condition = new ContactsProperty(null, ContactsProperty.PHONE, null);
		// The entity becomes the search condition map, selecting properties of the PHONE type.
		HashMap<String, Object> conMap = JsonUtil.entityToJson(condition, false, true).getMap();
		
		List<ContactsProperty> valueList = DataAccess.getInstance().search(
				ContactsProperty.class, conMap, true, "", null);
		
		List<String> phoneNumbers = new ArrayList<String>();
		
		if ((null != valueList) && !valueList.isEmpty()) {
			for (ContactsProperty item: valueList) {
				String phone = item.getValue();
				
				// List contains keeps first-seen order while dropping exact duplicates; normalized
				// duplicates are caught later.
				if (!phoneNumbers.contains(phone)) {
					phoneNumbers.add(phone);
				}
			}
		}
		
		// 从本地手机与cydowID对应关系中也加入需要检测的手机
		for (String item: this.phoneDordeniaID.keySet()) {
			if (!phoneNumbers.contains(item)) {
				phoneNumbers.add(item);
			}
		}
		
		if (!phoneNumbers.isEmpty()) { // 开始检测
			Set<String> checkedNumbers = new HashSet<String>();
			Set<String> hasDordeniaIdNumbers = new HashSet<String>();
			
			String numbers = "";
			
			for (int i = 0; i <phoneNumbers.size(); ++i) {
				// 过滤重复手机号码, 和非法手机号
				String realMobile = ContactsDataUtil.getRealMobileNum(phoneNumbers.get(i));
				
				if ((null != realMobile) && !checkedNumbers.contains(realMobile)) {
					numbers += "," + realMobile;
					checkedNumbers.add(realMobile);
				} else if (i != (phoneNumbers.size() - 1)) {
					continue;
				}
				
				// With 250 distinct valid numbers, queries fire after the 100th and 200th numbers
				// are added, then at the last index with the remaining 50.
				if (!numbers.isEmpty() && 
						((0 < checkedNumbers.size()) && (0 == (checkedNumbers.size() % 100)) || 
								(i == (phoneNumbers.size() - 1)))) {
					// Drops the leading comma that each append adds.
					numbers = numbers.substring(1);
					
					List<SocialUser> dordeniaUsers = this.socialNetService.queryUsersFromCloudByMobile(numbers);
					
					if (null == dordeniaUsers) {
						// A null reply aborts the rest of the check, including the removal below,
						// so a failed batch deletes no mappings; the finally block still clears
						// the flag.
						return;
					}
					
					for (SocialUser item: dordeniaUsers) {
						String phone = item.getMobile();
						String dordeniaID = item.getUserId();
						
						this.saveCydowid(phone, dordeniaID);
						hasDordeniaIdNumbers.add(phone);
						
						// These ids were just confirmed by phone, so the second pass does not send
						// them to the cloud again.
						hasPhoneIds.add(dordeniaID);
					}
					
					numbers = "";
				}
			}
			
			// 处理已经没有cydowID的手机号码 
			checkedNumbers.removeAll(hasDordeniaIdNumbers);
			
			if (!checkedNumbers.isEmpty()) {
				for (String item: checkedNumbers) {
					this.phoneDordeniaID.remove(item);
					// Deletes the table row and fires the event for each such number, even one
					// that had no mapping.
					DataAccess.getInstance().excuteSQL("delete from contacts.phone_cydowid where phone='" + escapeSql(item) + "'");
					ContactsListenerManager.getInstance().fireChanged(
							new ContactsEvent(11, item));
				}
			}
		}
		
		// 检测本地cydowID的未注册列表
		condition = new ContactsProperty(null, ContactsProperty.CYDOWID, null);
		conMap = JsonUtil.entityToJson(condition, false, true).getMap();
		
		valueList = DataAccess.getInstance().search(
				ContactsProperty.class, conMap, true, "", null);
		
		List<String> ids = new ArrayList<String>();
		
		if ((null != valueList) && !valueList.isEmpty()) {
			for (ContactsProperty item: valueList) {
				String id = item.getValue();
				
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		
		// phone和cydowID中都要检测
		for (String item: this.phoneDordeniaID.values()) {
			if (!ids.contains(item)) {
				ids.add(item);
			}
		}
		
		if (!ids.isEmpty()) { // 开始检测
			Set<String> checkedIds = new HashSet<String>();
			String idString = "";
			
			for (int i = 0; i <ids.size(); ++i) {
				String id = ids.get(i);
				
				// Only nine-digit ids are queried; others are skipped like duplicates.
				if (!checkedIds.contains(id) && Pattern.matches("^[0-9]{9}$", id)) {
					if (hasPhoneIds.contains(id)) {
						// A confirmed id is skipped unless it is the last one, which must still
						// reach the flush test.
						if (i != (ids.size() - 1)) {
							continue;
						}
					} else {
						idString += "," + id;
						checkedIds.add(id);
					}
				} else if (i != (ids.size() - 1)) {
					continue;
				}
				
				if (!idString.isEmpty() && 
						((0 < checkedIds.size()) && (0 == (checkedIds.size() % 100)) || 
								(i == (ids.size() - 1)))) {
					idString = idString.substring(1);
					
					List<SocialUser> checkList = this.socialNetService.queryUnregsFromCloudByUserId(idString);
					
					if (null != checkList) {
						for (SocialUser item: checkList) {
							// Each reported id is purged from the table, the map, contact
							// properties and both managers.
							this.removeDordeniaId(item.getUserId(), true);
						}
					}
					
					idString = "";
				}
			}
		}
		
		} finally {
			this.checkIsRunning = false;
		}
	}
	
	/**
	 * 通过手机号码获取cydowID
	 * 
	 * @param phone
	 *            手机号码
	 * @param fromCloud
	 *            是否从网络侧获取
	 * @return dordeniaID
	 */
	public String getDordeniaIdByPhone(String phone, boolean fromCloud) {
		// A number that normalizes to null yields null without any cloud call.
		phone = ContactsDataUtil.getRealMobileNum(phone);
		
		if (null == phone) {
			return null;
		}
		
		if (fromCloud) {
			List<SocialUser> dordeniaUsers = this.socialNetService.queryUsersFromCloudByMobile(phone);
			
			if ((null != dordeniaUsers) && !dordeniaUsers.isEmpty()) {
				// Only the first returned user is used; an empty or null reply falls back to the
				// local map.
				String cydowid = dordeniaUsers.get(0).getUserId();
				this.saveCydowid(phone, cydowid);
				
				return cydowid;
			}
		}
		
		return this.phoneDordeniaID.get(phone);
	}
	
	/**
	 * 部分接口中返回cydowID,提前把对应关系放入本地
	 * 
	 * @param phone
	 *            手机号码
	 * @param cydowid
	 *            dordeniaID
	 */
	public void addPhoneCydowid(String phone, String cydowid) {
		// Normalization may return null, which saveCydowid then ignores.
		phone = ContactsDataUtil.getRealMobileNum(phone);
		
		this.saveCydowid(phone, cydowid);
	}
	
	private void saveCydowid(String phone, String cydowid) {
		if ((null == phone) || phone.isEmpty() || (null == cydowid) || cydowid.isEmpty()) {
			return;
		}
		
		// Storage is rewritten only when the pair is new or changed, but the managers are notified
		// and the event fires on every valid call.
		if (!this.phoneDordeniaID.containsKey(phone) || !this.phoneDordeniaID.get(phone).equals(cydowid)) {
			// phone不能重复
			if (this.phoneDordeniaID.containsKey(phone)) {
				DataAccess.getInstance().excuteSQL("delete from contacts.phone_cydowid where phone='" + escapeSql(phone) + "'");
				this.phoneDordeniaID.remove(phone);
			}
			
			// cydowid不能重复
			if (this.phoneDordeniaID.containsValue(cydowid)) {
				// Example: with A mapped to X, saving B with X removes the X row and entry A
				// (firing an event for A), then stores B to X.
				this.removeDordeniaId(cydowid, false);
			}
			
			this.phoneDordeniaID.put(phone, cydowid);
			DataAccess.getInstance().excuteSQL("insert into contacts.phone_cydowid(phone, cydowid) values('" +
					escapeSql(phone) + "', '" + escapeSql(cydowid) + "')");
		}
		
		ContactsVcardManager.getInstance().addDordeniaIdFromPhone(phone, cydowid);
		ContactsContactManager.getInstance().addDordeniaIdFromPhone(phone, cydowid);
		
		ContactsListenerManager.getInstance().fireChanged(
				new ContactsEvent(11, phone));
	}
	
	private void removeDordeniaId(String cydowid, boolean full) {
		// 从表中删除
		DataAccess.getInstance().excuteSQL("delete from contacts.phone_cydowid where cydowid='" + escapeSql(cydowid) + "'");
		
		// Iterating a synchronized map needs its own lock, or another thread could change it
		// mid-loop.
		synchronized (this.phoneDordeniaID) {
		Iterator<Map.Entry<String, String>> iterator = this.phoneDordeniaID.entrySet().iterator();
		
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			
			if (entry.getValue().equals(cydowid)) {
				iterator.remove();
				
				ContactsListenerManager.getInstance().fireChanged(
						new ContactsEvent(11, entry.getKey()));
				
				// Stopping after the first match relies on cydowids being unique in the map.
				break;
			}
		}
		}
		
		if (full) {
			// 表中已经被标记为不存在的cydowID
			DataAccess.getInstance().excuteSQL("delete from contacts.properties where type like '%" + 
					ContactsProperty.CYDOWID + "%'" + "and value='" + escapeSql(cydowid) + "'");
			
			ContactsContactManager.getInstance().removeDordeniaIdFromCheck(cydowid);
			ContactsVcardManager.getInstance().removeDordeniaIdFromCheck(cydowid);
		}
	}
	
	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		if (null == value) {
			return null;
		}
		
		// Doubles each single quote so the value stays inside its SQL literal: O'Neil becomes
		// O''Neil.
		return value.replace("'", "''");
	}
	
}
