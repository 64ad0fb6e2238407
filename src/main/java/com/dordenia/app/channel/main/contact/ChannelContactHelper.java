/*
 * Has two jobs: applying contacts-book change events to the channel model on its own thread, and
 * answering contact lookups. changed queues an event and wakes the thread, and handleContactsEvent
 * drains the queue front to back. Events 3 and 4 with a contact refresh its head and merge it into
 * the model; event 5 with a string id deletes it. queryDatas merges the person loader's matches
 * with email accounts found by ChannelProcessor. The two single-item lookups pick one match from
 * the contacts service or from that merged list.
 */
package com.dordenia.app.channel.main.contact;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDataLoader;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ChannelContactHelper
		implements ContactsListener, DataLoader<OContactItem> {

	private Logger logger = OriLog.getLogger(ChannelContactHelper.class);

	/**
	 * 事件队列
	 */
	private CopyOnWriteArrayList<ContactsEvent> eventList;

	/**************** 同步对象 ****************/
	private final Object waitLock;

	/**************** 独立线程处理 ****************/
	private Thread handleThread;

	/**************** 启动标志 ****************/
	private volatile boolean loop;

	private PersonDataLoader pipsDataLoader;

	public ChannelContactHelper() {
		pipsDataLoader = new PersonDataLoader();
		// The loader runs in ACCOUNT_EMAIL mode, so its items carry the email accounts that
		// queryDatas deduplicates against.
		pipsDataLoader.setContactEditorMode(OContactEditorMode.ACCOUNT_EMAIL);
		eventList = new CopyOnWriteArrayList<ContactsEvent>();
		waitLock = new Object();
		this.loop = true;
		handleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				handleContactsEvent();
			}
		});
		handleThread.setName("ChannelContactsListenerThread");
		handleThread.start();
		// The handler thread is already running when the helper registers itself in ChannelCache.
		ChannelCache.setClassSingle(this);
	}

	/**
	 * 处理事件方法
	 */
	private void handleContactsEvent() {
		while (loop) {
			try {
				// The empty check and the wait happen under the lock, and changed notifies under
				// the same lock. An event added after the check is therefore signalled only once
				// the thread is waiting.
				synchronized (waitLock) {
					if (eventList.isEmpty()) {
						waitLock.wait();
					}
				}
				while (!eventList.isEmpty()) {
					// The event stays at the front until handled, so changed still rejects an
					// equal duplicate while it is being processed.
					ContactsEvent event = eventList.get(0);
					try {
						Object data = event.getData();
						if (data instanceof ContactsContact) {
							ContactsContact contact = (ContactsContact) data;
							if (event.getEventID() == 3) {
								ChannelCache.refreshHead(contact);
								ChannelCache.getClassSingle(
										ChannelAppModel.class)
										.mergeNewContactsContact(contact);
							} else if (event
									.getEventID() == 4) {
								ChannelCache.refreshHead(contact);
								ChannelCache.getClassSingle(
										ChannelAppModel.class)
										.mergeNewContactsContact(contact);
							}
						}
						if (data instanceof String) {
							String id = (String) data;
							if (event
									.getEventID() == 5) {
								ChannelCache.getClassSingle(
										ChannelAppModel.class)
										.delContactsContact(id);
							}
						}
					} catch (Exception e) {
						// A failing event is logged and still removed so it cannot block the
						// events queued behind it.
						logger.error(OriLog.logStack(e));
						eventList.remove(0);
						continue;
					}
					eventList.remove(0);
				}
			} catch (Throwable ex) {
				logger.error(ex);
			}
		}
	}

	public void stop() {
		// The flag is set before the interrupt, so the woken thread sees it and leaves the loop.
		this.loop = false;
		handleThread.interrupt();
	}

	/**
	 * 事件处理 将事件加入队列
	 */
	@Override
	public void changed(ContactsEvent event) {
		// An event equal to one still queued is not added again, only logged.
		if (!eventList.contains(event)) {
			eventList.add(event);
			synchronized (waitLock) {
				waitLock.notify();
			}
		} else {
			logger.error("event has been added");
		}
	}

	@Override
	public List<OContactItem> queryDatas(String key) {
		return queryDatas(key, true);
	}

	private List<OContactItem> queryDatas(String key, boolean full) {
		List<OContactItem> retDatas = pipsDataLoader.queryDatas(key);
		if (full) {
			// Accounts the loader already returned, used to drop the same addresses from the
			// search results.
			Set<String> tempData = new HashSet<String>();
			for (OContactItem item : retDatas) {
				tempData.add(item.getContactAccount());
			}
			// prompt result 就是根据key 查找
			List<ContactAccount> searchContactAccount = ChannelProcessor
					.searchContactAccount(key, ChannelType.EMAIL);
			// 将联系人下带的相同的的邮箱放掉
			Iterator<ContactAccount> iterator = searchContactAccount.iterator();
			while (iterator.hasNext()) {
				ContactAccount contactAccount = iterator.next();
				if (tempData.contains(contactAccount.getConAccount())) {
					// 说明有相同
					iterator.remove();
				}
			}
			if (!searchContactAccount.isEmpty()) {
				// Example: the loader returned a@x and the search found a@x and b@x. a@x was
				// removed above, and b@x gets an item named after its contact, with an empty id.
				List<Contact> contactByAccs = ChannelProcessor
						.getContactByAccs(searchContactAccount);
				for (Contact contact : contactByAccs) {
					for (ContactAccount contactAccount : searchContactAccount) {
						if (contact.getContactId()
								.equals(contactAccount.getContactId())) {
							retDatas.add(new OContactItem("", OContactType.SINGLE,
									contact.getContactName(), OContactChannelType.MAIL,
									contactAccount.getConAccount()));
						}
					}
				}
			}

		}
		return retDatas;
	}

	/**
	 * Asks the contacts service for contacts with this email and returns the newest one that has a
	 * non-blank name or goods name. It returns null on an empty result, no named contact, or any
	 * exception.
	 */
	public OContactItem getItmeFromContacts(String addr) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("email", addr);
			List<ContactsContact> list = (List<ContactsContact>) Service.execute(
					"OriContactsService.getContactsByEmail",
					Info, true);
			if (list == null || list.isEmpty()) {
				return null;
			}
			Collections.sort(list, new Comparator<ContactsContact>() {
				@Override
				public int compare(ContactsContact o1,
						ContactsContact o2) {
					// Compares o2 to o1, giving descending update time, newest first.
					return o2.getUpdateTime().compareTo(o1.getUpdateTime());
				}
			});
			for (ContactsContact con : list) {
				OContactItem item = new OContactItem();
				item.setContactId(con.getId());
				item.setContactChannelType(OContactChannelType.MAIL);
				String conName = con.getName();
				if (conName == null || conName.trim().isEmpty()) {
					conName = con.getGoodsName();
					if (conName == null || conName.trim().isEmpty()) {
						continue;
					}
				}
				item.setName(conName);
				item.setContactType(OContactType.SINGLE);
				item.setContact(con);
				item.setContactAccount(addr);
				return item;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * First prefers an item whose contact lists the key among its email properties, setting its
	 * account to the key. Failing that, it takes a contact-less item whose account equals the key;
	 * otherwise it returns null.
	 */
	public OContactItem getItmeFromALl(String key) {
		List<OContactItem> retDatas = queryDatas(key);
		for (OContactItem contactItem : retDatas) {
			if (contactItem.getContact() != null && contactItem.getContact()
					.getProperties(ContactsProperty.EMAIL).contains(key)) {
				contactItem.setContactAccount(key);
				return contactItem;
			}
		}
		for (OContactItem contactItem : retDatas) {
			if (contactItem.getContact() == null
					&& contactItem.getContactAccount().equals(key)) {
				return contactItem;
			}
		}
		return null;
	}

}
