/*
 * Keeps explorer Person records and their info snippets in step with contact changes. Events
 * arriving through changed are queued, and a worker thread started by the constructor drains the
 * queue. An update event writes the contact's name into matching person items and into the main
 * struct of the affected snippets. A delete event unlinks the contact id and one info id from
 * matching persons. The queue is shared between listener callers and the worker, and waitLock is
 * used only to park and wake the worker.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ContactSyncManager implements ContactsListener{

	private Logger logger = OriLog.getLogger(ContactSyncManager.class);
	
	/**
	 * Pending events in arrival order. The worker reads index 0 and removes it only after
	 * handling, so the duplicate check in changed still sees the event while it is being
	 * processed.
	 */
	private CopyOnWriteArrayList<ContactsEvent> eventList = new CopyOnWriteArrayList<>();
	
	private Object waitLock = new Object();
	
	private Thread handleThread;
	
	private volatile boolean loop = true;
	
	public ContactSyncManager(){
		handleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				handleContactsEvent();
			}
		});
		handleThread.setName("ExplorerContactSyncThread");
		handleThread.start();
	}
	
	private void handleContactsEvent(){
		while(loop){
			try {
				// changed takes this same lock to notify, so the wakeup is not lost. An event
				// added before this test skips the wait, and one added after it finds the worker
				// already waiting.
				synchronized (waitLock) {
					if(eventList.isEmpty()){
						waitLock.wait();
					}
				}
				
				while (!eventList.isEmpty()) {
					ContactsEvent event = eventList.get(0);
					try {
						Object data = event.getData();
						if (data != null && data instanceof ContactsContact) {
							ContactsContact contact = (ContactsContact)data;
							// Work is done only for event id 4 with a contact payload and event id
							// 5 with a String payload. Id 3 and every other combination are
							// dropped.
							if(event.getEventID() == 3){
								// do nothing
							}
							if(event.getEventID() == 4)
								SyncByContactUpdate(contact);
						}
						if (data != null && data instanceof String) {
							String id = (String) data;
							if(event.getEventID() == 5)
								SyncByContactDelete(id);
						}
					} catch (Exception e2) {
						// A failing event is logged and discarded rather than retried, so it
						// cannot block the queue.
						logger.error("contact sync event failed", e2);
						eventList.remove(0);
						continue;
					}
					
					eventList.remove(0);
				}
			} catch (Throwable e) {
				// Catching Throwable keeps the worker alive. After stop, wait throws
				// InterruptedException, which lands here, and the cleared loop flag then ends the
				// thread.
				logger.error(e);
			}
		}
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 更新联系人条目
	 * @param contact 
	 * @return void
	 */
	private void SyncByContactUpdate(ContactsContact contact){
		
		String contactId = contact.getId();
		String name = contact.getName();
		// With no contact name, the goods name is the value written into person items.
		if(name == null || name.isEmpty()) name = contact.getGoodsName();
		
		// This is a substring match on relationContactIds. Exact contactId matching happens per
		// item in the helpers below.
		String condition = "relationContactIds like '%"+escapeSql(contactId)+"%'";
		List<Person> personlist = OISEditorProcessor.queryPerson(condition);
		if(personlist == null || personlist.isEmpty()) return;
		List<String> isids = new ArrayList<String>();
		Map<String,List<Person>> is_person = new HashMap<String, List<Person>>();
		List<Person> tempList = null;
		
		StringBuilder builder = new StringBuilder();
		Person person = null;
		String isid = "";
		// Groups persons by snippet id and builds a quoted list of distinct ids for an IN clause.
		// For example, isids a, a, b give "'a','b',".
		for(int i = 0;i<personlist.size();i++){
			person = personlist.get(i);
			isid = person.getIsid();
			if(!isids.contains(isid)){
				isids.add(isid);
				builder.append("'");
				builder.append(isid);
				builder.append("'");
				builder.append(",");
			}
			if(!is_person.containsKey(isid)){
				tempList = new ArrayList<Person>();
				tempList.add(person);
				is_person.put(isid, tempList);
			}else{
				tempList = is_person.get(isid);
				tempList.add(person);
			}
		}
		String isidString = builder.toString();
		// Drops the trailing comma, so "'a','b'," becomes "'a','b'". The early return above
		// guarantees at least one id.
		if(!isidString.isEmpty()) isidString = isidString.substring(0,isidString.lastIndexOf(","));
		condition = "infoId in (" + isidString +")";
		List<InfoSnippet> infoSnippets = OISEditorProcessor.lookInfosnippets("*", condition, "", true);
		InfoSnippet infoSnippet = null;
		
		String field = "";
		String nameString = "";
		MainStruct mainStruct = null;
		boolean isChanged = false;
		for(int i = 0;i<infoSnippets.size();i++){
			infoSnippet = infoSnippets.get(i);
			mainStruct = infoSnippet.getMainstruct();
			
			// A snippet with no grouped persons yields null, which checkPersonsName reports as
			// unchanged.
			tempList = is_person.get(infoSnippet.getId());
			isChanged = checkPersonsName(tempList,contactId,name);
			// Persons are renamed in memory first. Each name string is then copied into the main
			// struct under the person's field name, and the snippet and every person are saved.
			if(isChanged){
				tempList = updatePersons(tempList,contactId,name);
				for(int j=0;j<tempList.size();j++){
					person = tempList.get(j);
					field = person.getFieldName();
					nameString = person.getNameString();
					mainStruct.put(field, nameString);
				}
				OISEditorProcessor.updateInfoSnippet(infoSnippet);
				for(int j=0;j<tempList.size();j++){
					person = tempList.get(j);
					OISEditorProcessor.updatePerson(person);
				}
			}
		}
	}
	
	/**
	 * Sets name on each item whose contact id equals contactId. The persons are changed in place
	 * and the same list is returned.
	 */
	private List<Person> updatePersons(List<Person> list,String contactId,String name){
		Person person = null;
		if(list!=null&&!list.isEmpty()){
			PersonItem personItem = null;
			List<PersonItem> items = null;
			for(int j=0;j<list.size();j++){
				person = list.get(j);
				items = person.getData();
				for(int i=0;i<items.size();i++){
					personItem = items.get(i);
					if(contactId.equals(personItem.getContactId())){
						personItem.setName(name);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns true as soon as an item linked to contactId has a non-empty name that differs from
	 * name. Null or empty item names never count. For example, an item named Li checked against
	 * Lee gives true.
	 */
	private boolean checkPersonsName(List<Person> list,String contactId,String name){
		boolean flag = false;
		Person person = null;
		if(list!=null&&!list.isEmpty()){
			PersonItem personItem = null;
			List<PersonItem> items = null;
			String itemName = "";
			for(int j=0;j<list.size();j++){
				person = list.get(j);
				items = person.getData();
				for(int i=0;i<items.size();i++){
					personItem = items.get(i);
					if(contactId.equals(personItem.getContactId())){
						itemName = personItem.getName();
						if(itemName!=null&&!itemName.isEmpty()){
							if(!itemName.equals(name)){
								flag = true;
								return flag;
							}
						}
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * 联系人被删除后，如果改联系人属于某个条目，则请掉关联关系。
	 * @param contactId 
	 * @return void
	 */
	private void SyncByContactDelete(String contactId){
		
		String condition = "relationContactIds like '%"+escapeSql(contactId)+"%'";
		List<Person> list = OISEditorProcessor.queryPerson(condition);
		Person person = null;
		
		String infoId = "";
		String infoids = "";
		String tempInfoid = "";
		List<String> infoidlist = new ArrayList<String>();
		String contactids = "";
		String tempContactid = "";
		List<String> contactidlist = new ArrayList<String>();
		
		String[] ids = null;
		
		
		// Clears contactId and infoId on each linked item and remembers the first non-empty infoId
		// seen across all persons. That single id is then removed from each person's
		// relationInfoIds.
		if(list!=null&&!list.isEmpty()){
			PersonItem personItem = null;
			List<PersonItem> items = null;
			for(int j=0;j<list.size();j++){
				person = list.get(j);
				items = person.getData();
				for(int i=0;i<items.size();i++){
					personItem = items.get(i);
					if(contactId.equals(personItem.getContactId())){
						if(infoId.isEmpty())
							if(personItem.getInfoId()!=null&&!personItem.getInfoId().isEmpty())
								infoId=personItem.getInfoId();
						personItem.setContactId("");
						personItem.setInfoId("");
					}
				}
				
				infoids = person.getRelationInfoIds();
				if(infoids!=null&&infoids.contains(infoId)){
					ids = infoids.split(",");
					infoidlist.clear();
					infoidlist.addAll(Arrays.asList(ids));
					for(int i=0;i<infoidlist.size();i++){
						tempInfoid = infoidlist.get(i);
						if(tempInfoid.equals(infoId)) infoidlist.remove(i);
					}
					infoids = String.join(",", infoidlist);
					person.setRelationInfoIds(infoids);
				}
				
				// Removes the contact from the comma-separated list, so c1,c2,c3 becomes c1,c3.
				contactids = person.getRelationContactIds();
				if(contactids!=null&&contactids.contains(contactId)){
					ids = contactids.split(",");
					contactidlist.clear();
					contactidlist.addAll(Arrays.asList(ids));
					for(int i=0;i<contactidlist.size();i++){
						tempContactid = contactidlist.get(i);
						if(tempContactid.equals(contactId)) contactidlist.remove(i);
					}
					contactids = String.join(",", contactidlist);
					person.setRelationContactIds(contactids);
				}
			}
		}
		
		// Every queried person is saved, even one whose lists did not change.
		for(int j=0;list!=null && j<list.size();j++){
			person = list.get(j);
			OISEditorProcessor.updatePerson(person);
		}
	}
	
	/**
	 * Interrupting wakes a worker blocked in wait(). loop is cleared first, so the worker exits
	 * when it next tests it.
	 */
	public void stop(){
		loop = false;
		handleThread.interrupt();
	}

	@Override
	public void changed(ContactsEvent event) {
		// An event equal to one still queued, including the one being handled, is logged and not
		// queued again.
		if(!eventList.contains(event)){
			eventList.add(event);
			synchronized (waitLock) {
				waitLock.notify();
			}
		}else{
			logger.error("event has been added");
		}
	}

}
