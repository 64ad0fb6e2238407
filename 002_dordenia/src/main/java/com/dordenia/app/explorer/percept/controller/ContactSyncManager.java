/*
 * Keeps explorer person records in step with contact changes, working on a background thread so
 * the caller of changed() never waits for database work. changed() appends each new event to a
 * shared copy-on-write queue and wakes the worker through waitLock. The worker thread, started by
 * the constructor, drains the queue oldest first. Update events (ID 4 with a ContactsContact)
 * rewrite linked person names and the info snippets that show them. Delete events (ID 5 with a
 * String ID) unlink the contact from persons. stop() clears the loop flag and interrupts the
 * thread.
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

public class ContactSyncManager implements ContactsListener {
    
    private Logger logger = OriLog.getLogger(ContactSyncManager.class);
    
    
    /**
     * Shared between the listener thread that appends and the worker that reads and removes, so it
     * uses a thread-safe list instead of external locking.
     */
    private CopyOnWriteArrayList<ContactsEvent> eventList=new CopyOnWriteArrayList<ContactsEvent>();
    /**
     * Used only as the wait/notify monitor between changed() and the worker, never to guard the
     * list itself.
     */
    private  Object waitLock=new Object();
    private Thread handleThread;                //contacts数据处理线程
    /**
     * Volatile so that when stop() runs on another thread, the worker loop sees the cleared flag.
     */
    private volatile boolean loop=true;
    public ContactSyncManager(){
		
		// Each instance starts its own worker thread at once, and it keeps running until stop() is
		// called.
		handleThread = new Thread(new Runnable(){
			@Override
			public void run(){
				handleContactsEvent();
			}
		});
		handleThread.setName("ExplorerContactSyncThread");
		handleThread.start();
	}
    
    /**
     * Sleeps while the queue is empty, then handles the head event until the queue drains. The
     * head is removed only after it is handled, so changed() still sees the event as queued while
     * it is in progress.
     */
    private void handleContactsEvent(){
		
		while(loop){
			try {
				synchronized(waitLock){
					if(eventList.isEmpty()){
						waitLock.wait();
					}
				}
				// Index 0 is always the oldest event because changed() appends to the end.
				while(!eventList.isEmpty()){
					
					ContactsEvent event = eventList.get(0);
					try {
						Object data = event.getData();
						if(data!=null && data instanceof ContactsContact){
							ContactsContact contact = (ContactsContact)data;
							if(event.getEventID()==3){   // 创建
							}
							if(event.getEventID()==4){   // 更新
								SyncByContactUpdate(contact);
							}
						}
						if(data!=null && data instanceof String){
							String id = (String)data;
							if(event.getEventID()==5){   // 删除
								SyncByContactDelete(id);
							}
						}
					} catch (Exception e) {
						// A failing event is logged and dropped, so one bad event cannot block the
						// rest of the queue.
						logger.error("contact sync event failed", e);
						eventList.remove(0);
						continue;
					}
					eventList.remove(0);
				}
			} catch (Throwable ex){
				logger.error(ex);
			}	
		}
	}
	
    /**
     * Looks up the persons linked to the contact and groups them by isid. It loads the matching
     * info snippets, and for each snippet whose persons show an outdated name it renames the
     * items, writes each person's name string into the snippet's main struct, and then saves the
     * snippet followed by its persons.
     */
    private void SyncByContactUpdate(ContactsContact contact){
		
		String contactId = contact.getId();
		String name = contact.getName();
		if(name==null || name.isEmpty()){
			name = contact.getGoodsName();
		}
		// Single quotes are doubled for the SQL literal. LIKE matches any substring of
		// relationContactIds, so the items are matched again with equals() further down.
		String condition = "relationContactIds like '%"+String.valueOf(contactId).replace("'", "''")+"%'";  // 查询关联了该联系人的人员
		List<Person> personlist = OISEditorProcessor.queryPerson(condition);
		
		if(personlist!=null && !personlist.isEmpty()){
			List<String> isids = new ArrayList<String>();
			Map<String,List<Person>> is_person = new HashMap<String,List<Person>>();
			List<Person> tempList = null;
			StringBuilder builder= new StringBuilder();
			Person person = null;
			String isid="";
			
			// Builds a quoted list of distinct isids and groups persons by isid. For example,
			// persons with isids A, B, A give "'A','B'," and the map A->[p1,p3], B->[p2].
			for(int i=0;i<personlist.size();i++){  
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
			// Strips the trailing comma, so "'A','B'," becomes "'A','B'".
			if(!isidString.isEmpty()){
				isidString = isidString.substring(0, isidString.lastIndexOf(","));
			}
			condition = "infoId in ("+isidString+")";
			List<InfoSnippet> infoSnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
			
			String field = "";
			String nameString = "";
			MainStruct mainStruct=null;
			boolean isChanged = false;
			
			for(int i=0;i<infoSnippets.size();i++){
				InfoSnippet infoSnippet = infoSnippets.get(i);
				mainStruct = infoSnippet.getMainstruct();
				
				// A snippet's ID is the isid used as the grouping key, because the query selected
				// snippets by infoId in that isid list.
				tempList = is_person.get(infoSnippet.getId());
				isChanged = checkPersonsName(tempList,contactId,name);
				if(isChanged){
					tempList = updatePersons(tempList,contactId,name);
					
					for(int j=0;j<tempList.size();j++){
						person = tempList.get(j);
						field = person.getFieldName();
						nameString = person.getNameString();
						mainStruct.put(field, nameString);
					}
					// The snippet is saved before its persons are saved.
					OISEditorProcessor.updateInfoSnippet(infoSnippet);
					for(int j=0;j<tempList.size();j++){
						person = tempList.get(j);
						OISEditorProcessor.updatePerson(person);
					}
					
				}
				
				
			}
			
		}
		
		
		
	}
	
    /**
     * Mutates the items in place and returns the same list it was given.
     */
    private List<Person> updatePersons(List<Person> list,String contactId,String name){

		Person person = null;
		if(list!=null && !list.isEmpty()){
			List<PersonItem> items = null;
			
			
			for(int j=0;j<list.size();j++){
				person = list.get(j);
				items = person.getData();
				for(int i=0;i<items.size();i++){
					PersonItem personItem = items.get(i);
					if(contactId.equals(personItem.getContactId())){
						personItem.setName(name);
					}
				}
				
			}

		}

		return list;
		
	}
	
    /**
     * Returns true at the first item linked to the contact whose stored name is non-empty and
     * differs from the new name. Null or empty stored names never count as a change.
     */
    private boolean checkPersonsName(List<Person> list,String contactId,String name){
		boolean flag=false;
		Person person = null;
		String itemName = "";
		
		if(list!=null && !list.isEmpty()){
			List<PersonItem> items = null;
			
			for(int j=0;j<list.size();j++){
				person = list.get(j);
				items = person.getData();
				for(int i=0;i<items.size();i++){
					PersonItem personItem = items.get(i);
					if(contactId.equals(personItem.getContactId())){
						itemName = personItem.getName();
						if(itemName!=null&&!itemName.isEmpty()&&!itemName.equals(name)){
							flag = true;
							return flag;
						}
						
					}
				}
				
			}
			
		}
		
		return flag;
		
		
	}
	
    /**
     * Clears contactId and infoId on every item linked to the contact, then removes the contact
     * and its info ID from each person's comma-separated relation lists. Afterwards every queried
     * person is saved.
     */
    private void SyncByContactDelete(String contactId){
	
		String condition  = "relationContactIds like '%"+String.valueOf(contactId).replace("'", "''")+"%'";
		List<Person> list = OISEditorProcessor.queryPerson(condition);
		Person person = null;
		String infoId="",infoids="",tempInfoid="";
		List<String> infoidlist = new ArrayList<String>();
		String contactids = "",tempContactid="";
		List<String> contactidlist = new ArrayList<String>();
		String[] ids = null;
		
		if(list!=null && !list.isEmpty()){
			List<PersonItem> items = null;
			
			for(int j=0;j<list.size();j++){
				person = list.get(j);
				items = person.getData();
				for(int i=0;i<items.size();i++){
					PersonItem personItem = items.get(i);
					if(contactId.equals(personItem.getContactId())){
						// The info ID is captured once, from the first linked item that has one,
						// and the same value is reused for all later persons.
						if(infoId.isEmpty()){
							if(personItem.getInfoId()!=null && !personItem.getInfoId().isEmpty()){
								infoId = personItem.getInfoId();
							}
						}
						personItem.setContactId("");
						personItem.setInfoId("");
					}
				}
				
				infoids = person.getRelationInfoIds();   //处理infoids
				// Example: "a,b,c" with infoId "b" becomes "a,c". While infoId is still empty,
				// contains() is true for any non-null string, so only empty entries are dropped.
				if(infoids!=null&&infoids.contains(infoId)){
					ids = infoids.split(",");
					infoidlist.clear();
					infoidlist.addAll(Arrays.asList(ids));
					for(int i=0;i<infoidlist.size();i++){
						tempInfoid = infoidlist.get(i);
						if(tempInfoid.equals(infoId)){
							infoidlist.remove(i);
						}
					}
					infoids = String.join(",", infoidlist);
					person.setRelationInfoIds(infoids);
				}
				
				contactids = person.getRelationContactIds();   //处理contactids
				// Same rebuild as for infoids, applied to the contact ID. For example, "7,9" with
				// contact "9" becomes "7".
				if(contactids!=null&&contactids.contains(contactId)){
					ids = contactids.split(",");
					contactidlist.clear();
					contactidlist.addAll(Arrays.asList(ids));
					for(int i=0;i<contactidlist.size();i++){
						tempContactid = contactidlist.get(i);
						if(tempContactid.equals(contactId)){
							contactidlist.remove(i);
						}
					}
					contactids = String.join(",", contactidlist);
					person.setRelationContactIds(contactids);
				}

			}
		}
		
		// Runs even when no item matched, so every person the query returned is saved.
		for(int j=0;list!=null && j<list.size();j++){
			person = list.get(j);
			OISEditorProcessor.updatePerson(person);
		}
		
	}
	
	public void stop(){
		loop=false;
		// The interrupt wakes the worker if it is in wait(), so it can notice that loop is false.
		handleThread.interrupt();
	}
	
	public void changed(ContactsEvent event) {
		
		// Duplicate events (by equals) are logged and not queued again. The notify comes after the
		// add, so the woken worker finds the event.
		if(!eventList.contains(event)){
			eventList.add(event);
			synchronized(waitLock){
				waitLock.notify();
			}
		}else{
			logger.error("event has been added");
		}
		
	}
    
}
