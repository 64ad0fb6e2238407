/*
 * Keeps channel contact data in step with the contacts module and looks up contact items for
 * channel recipients. `changed` queues each incoming contacts event, and a single worker thread
 * started by the constructor drains that queue, refreshing cached heads and passing updates or
 * deletions to the channel app model. Lookups go through a person data loader, optionally topped
 * up with matching email channel accounts it did not return, and two helpers narrow the results to
 * one item by email address or key. The constructor registers the instance as a channel cache
 * singleton, and `stop` ends the worker.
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

/**
 * 渠道：联系人监听器实现、联系人查询实现、从收件人中查询等
 *
 */
public class ChannelContactHelper implements ContactsListener, DataLoader<OContactItem> {

	private Logger logger = OriLog.getLogger(ChannelContactHelper.class);
	/** 事件队列 */
	private CopyOnWriteArrayList<ContactsEvent> eventList;
	/**
	 * Monitor the worker waits on while the queue is empty; `changed` notifies it after adding an
	 * event.
	 */
	private final Object waitLock;
	private Thread handleThread;
	/**
	 * Volatile so the worker thread sees the false written by `stop`.
	 */
	private volatile boolean loop;

	public ChannelContactHelper() {
		// `pipsDataLoader` is already built here: field initializers run before the constructor
		// body, even though the field is declared at the end of the class.
		pipsDataLoader.setContactEditorMode(OContactEditorMode.ACCOUNT_EMAIL);
		eventList = new CopyOnWriteArrayList<ContactsEvent>();

		waitLock = new Object();
		loop = true;
		handleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				handleContactsEvent();
			}
		});
		handleThread.setName("ChannelContactsListenerThread");
		handleThread.start();
		// 设置单例
		ChannelCache.setClassSingle(this);
	}

	/**
	 * 后台处理事件
	 */
	private void handleContactsEvent() {
		while (loop) {
			try {
				// The emptiness check and the wait share one lock, and `changed` must take that
				// lock to notify, so an event added just after the check is not missed: its notify
				// can only come once wait has released the lock.
				synchronized (waitLock) {
					if (eventList.isEmpty()) {
						waitLock.wait();
					}
				}
				// Reads the head with `get(0)` and removes it only after handling, so the
				// duplicate check in `changed` still sees an event while it is being processed.
				while (!eventList.isEmpty()) {
					ContactsEvent event = eventList.get(0);
					try {
						Object data = event.getData();
						if (data instanceof ContactsContact) {
							ContactsContact contact = (ContactsContact) data;
							// IDs 3 and 4 are handled the same way; other IDs, and payloads that
							// are neither contacts nor strings, are ignored.
							if (event.getEventID() == 3) {
								ChannelCache.refreshHead(contact);
								ChannelCache.getClassSingle(ChannelAppModel.class).contactsUpdate(contact);
							} else if (event.getEventID() == 4) {
								ChannelCache.refreshHead(contact);
								ChannelCache.getClassSingle(ChannelAppModel.class).contactsUpdate(contact);
							}
						}

						if (data instanceof String) {
							String id = (String) data;
							// A String payload is a contact id, and ID 5 removes that contact from
							// the app model.
							if (event.getEventID() == 5) {
								ChannelCache.getClassSingle(ChannelAppModel.class).contactsDel(id);
							}
						}
					} catch (Exception e) {
						logger.error(OriLog.logStack(e));
					}
					// Runs even when handling threw, so a failing event is logged once and cannot
					// block the queue.
					eventList.remove(0);
				}
			} catch (Throwable ex) {
				logger.error(ex);
			}
		}

	}

	public void stop() {
		loop = false;
		// The interrupt wakes a worker blocked in wait, so it can see `loop` is false.
		handleThread.interrupt();
	}

	@Override
	public void changed(ContactsEvent event) {
		// An event equal to one still queued is logged and dropped.
		if (!eventList.contains(event)) {
			eventList.add(event);
			synchronized (waitLock) {
				waitLock.notify();
			}
		} else {
			logger.error("event has been added");
		}
	}

	// *************************************联系人查询*************************************
	@Override
	public List<OContactItem> queryDatas(String key) {
		return queryDatas(key, true);
	}

	/**
	 * 查询
	 * 
	 * @param key
	 *            关键字
	 * @param full
	 *            是否查询邮箱账户
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<OContactItem> queryDatas(String key, boolean full) {
		// In the full case, adds email accounts matching the key that the loader did not return.
		// Example: the loader returns a@x and the search finds a@x and b@x, so only b@x is
		// resolved, adding one MAIL item with an empty id for its contact.
		List<OContactItem> retDatas = pipsDataLoader.queryDatas(key);
		if (full) {
			Set<String> tempData = new HashSet<String>();
			for (OContactItem item : retDatas) {
				tempData.add(item.getContactAccount());
			}
			List<ContactAccount> searchContactAccount = ChannelProcessor.searchContactAccount(key, ChannelType.EMAIL);
			Iterator<ContactAccount> iterator = searchContactAccount.iterator();
			while (iterator.hasNext()) {
				ContactAccount contactAccount = iterator.next();
				if (tempData.contains(contactAccount.getConAccount())) {
					iterator.remove();
				}
			}
			if (!searchContactAccount.isEmpty()) {
				List<Contact> contactByAccs = ChannelProcessor.getContactByAccs(searchContactAccount);
				for (Contact contact : contactByAccs) {
					for (ContactAccount contactAccount : searchContactAccount) {
						if (contact.getContactId().equals(contactAccount.getContactId())) {
							retDatas.add(new OContactItem("", OContactType.SINGLE, contact.getContactName(),
									OContactChannelType.MAIL, contactAccount.getConAccount()));
						}
					}
				}
			}
		}
		return retDatas;
	}

	/**
	 * 按邮箱地址从通讯录中查找联系人项
	 * 
	 * @param addr
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public OContactItem getItmeFromContacts(String addr) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("email", addr);
			List<ContactsContact> list = (List<ContactsContact>) Service
					.execute("OriContactsService.getContactsByEmail", Info, true);

			if (list != null && !list.isEmpty()) {
				// Newest update time first; the comparator never returns 0, and equal times
				// compare as 1.
				Collections.sort(list, new Comparator<ContactsContact>() {
					@Override
					public int compare(ContactsContact o1, ContactsContact o2) {
						if (o1.getUpdateTime().after(o2.getUpdateTime())) {
							return -1;
						} else {
							return 1;
						}
					}
				});
				// Returns the first contact that has a non-blank name, or else a non-blank goods
				// name, and skips the rest; null if none qualify or the service call fails.
				for (ContactsContact contact : list) {
					OContactItem item = new OContactItem();
					item.setContactId(contact.getId());
					item.setContactChannelType(OContactChannelType.MAIL);
					String name = contact.getName();
					if (name == null || name.trim().isEmpty()) {
						name = contact.getGoodsName();
						if (name == null || name.trim().isEmpty()) {
							continue;
						}
					}
					item.setName(name);
					item.setContactType(OContactType.SINGLE);
					item.setContact(contact);
					item.setContactAccount(addr);
					return item;
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * 按关键字从全部数据中查找联系人项
	 * 
	 * @param key
	 * @return
	 */
	public OContactItem getItmeFromALl(String key) {
		List<OContactItem> retDatas = queryDatas(key);
		// First choice is an item whose contact lists the key among its email properties, with its
		// account reset to the key.
		for (OContactItem contactItem : retDatas) {// 找contact的对应邮箱属性，并优先使用
			if (contactItem.getContact() != null && contactItem.getContact().getProperties(ContactsProperty.EMAIL).contains(key)) {
				contactItem.setContactAccount(key);
				return contactItem;
			}
		}
		for (OContactItem contactItem : retDatas) {//找独立的人脉成员信息
			// Otherwise takes an item with no contact whose account equals the key exactly.
			if (contactItem.getContact() == null && contactItem.getContactAccount().equals(key)) {
				return contactItem;
			}
		}
		return null;
	}

	private PersonDataLoader pipsDataLoader = new PersonDataLoader();
}
