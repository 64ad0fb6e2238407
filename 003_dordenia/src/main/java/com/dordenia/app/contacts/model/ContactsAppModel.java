/*
 * Keeps an in-memory cache of the contacts app's vcards, contacts, groups, contact types and
 * search history, and serves lookups, searches and edits against it. checkAndLoad fills the cache
 * once from ContactsProcessor, and the other reads assume it has run. Most writes are handed to
 * ContactsProcessor without touching the cache. The cache is then updated when ContactsProcessor
 * calls back changed(), which applies the change and forwards a ContactsAppModelEvent to every
 * registered listener. Selection lists set through the setters drive delSelected and share, and
 * doAfterClose empties the cache and unregisters the callback that the constructor added.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.share.ContactsShareModel;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContactsAppModel implements ContactsListener{
	private Logger logger = OriLog.getLogger(ContactsAppModel.class);
	private List<ContactsType> types = new ArrayList<ContactsType>();
	/**
	 * Wrapped as synchronized because changed() can update it from ContactsProcessor callbacks
	 * while UI code reads it; contacts and groups are wrapped the same way.
	 */
	private List<ContactsVcard> vcards = Collections.synchronizedList(new ArrayList<ContactsVcard>());
	private List<String> selectedVcardIds = new ArrayList<String>();
	/**
	 * Keyed by contact id. Lookups by id such as getContact, share and getGroupContacts go through
	 * this map instead of scanning.
	 */
	private Map<String,ContactsContact> contacts = Collections.synchronizedMap(new HashMap<String,ContactsContact>());
	private List<String> selectedContactIds = new ArrayList<String>();;
	private List<String> selectedGroupIds = new ArrayList<String>();;
	/**
	 * Plain list walked by index in fireAppModelChanged; each listener gets every event in the
	 * order it was added.
	 */
	private List<ContactsAppModelListener> listeners = new ArrayList<ContactsAppModelListener>();
	/**
	 * Set only by checkAndLoad; it makes every later call skip the ContactsProcessor fetch.
	 */
	private boolean hasLoaded = false;
	private List<ContactsGroup> groups = Collections.synchronizedList(new ArrayList<ContactsGroup>());
	/**
	 * Newest keyword first, at most ten entries: checkAndLoad reads ten records and
	 * saveSearchRecord trims past ten.
	 */
	private List<SearchRecord> history = new ArrayList<SearchRecord>();
	
	/**
	 * Property types whose values searchAllFields also matches against; other property types are
	 * ignored by search.
	 */
	List<String> searchPropertyTypes;
	

	
	

	/**
	 * Registering here means this instance receives change callbacks from construction on;
	 * doAfterClose is the matching unregister.
	 */
	public ContactsAppModel(){
		ContactsProcessor.addContactsListener(this);
		searchPropertyTypes = Arrays.asList(
				ContactsProperty.PHONE_MOBILE,
				ContactsProperty.PHONE_WORK,
				ContactsProperty.PHONE_HOME,
				ContactsProperty.CYDOWID_DEFAULT,
				ContactsProperty.ADDRESS_HOME,
				ContactsProperty.ADDRESS_WORK
				);
	}

	/**
	 * Returns true when the data was already loaded and false after a first load. Both paths fire
	 * event 6 so listeners refresh either way.
	 */
	public synchronized boolean checkAndLoad(){
		if(this.hasLoaded){
			ContactsAppModelEvent event = new ContactsAppModelEvent(6,null);
			fireAppModelChanged(event);
			
			return true;
		}
		
		// The lists are appended to, not replaced, so this must run only once per instance;
		// hasLoaded guards that.
		vcards.addAll(ContactsProcessor.getAllVcards());
		List<ContactsContact> allContacts = ContactsProcessor.getAllContacts();
		for (ContactsContact contact : allContacts) {
			contacts.put(contact.getId(), contact);
		}
		this.groups.addAll(ContactsProcessor.getAllGroups());
		this.types = ContactsProcessor.getTypes(true);
		this.hasLoaded = true;
		
		ContactsAppModelEvent event = new ContactsAppModelEvent(6,null);
		fireAppModelChanged(event);
		
		// History is filled after event 6 has been fired, so a listener that reads getHistory
		// while handling that event sees it still empty on the first load.
		history.addAll(ContactsProcessor.getRecords(10));
		return false;
	}
	
	public boolean isHasLoaded() {
		return hasLoaded;
	}
	
	/**
	 * Types are split by node id "1580": types with that id are returned here, and the two methods
	 * below return the other types.
	 */
	public List<ContactsType> getVcardTypes(){
	      List<ContactsType> vcTypes = new ArrayList<ContactsType>();
	      for(ContactsType type : this.types)
	      {
		  if(type.getNodeId().equals("1580"))
		      vcTypes.add(type);
	      }
	      return vcTypes;
	}
	/**
	 * Keeps only enabled types; getContactAllTypes below keeps disabled ones as well.
	 */
	public List<ContactsType> getContactEnabledTypes(){
	      List<ContactsType> contactTypes = new ArrayList<ContactsType>();
	      for(ContactsType type : this.types)
	      {
		  if(type.isEnabled() && !type.getNodeId().equals("1580"))
		      contactTypes.add(type);
	      }
	      return contactTypes;
	}
	public List<ContactsType> getContactAllTypes(){
	      List<ContactsType> contactTypes = new ArrayList<ContactsType>();
	      for(ContactsType type : this.types)
	      {
		  if(!type.getNodeId().equals("1580"))
		      contactTypes.add(type);
	      }
	      return contactTypes;
	}
	
	/**
	 * Replaces the list with a fresh fetch; nothing is fired, so listeners are not told.
	 */
	public void reloadContactTypes() {
		this.types = ContactsProcessor.getTypes(true);
	}

	/**
	 * 联系人
	 */
	public List<ContactsVcard> getVcards() {
		// Returns the cached list itself, so callers see later changes made by changed() and must
		// not modify it.
		return vcards;
	}
	
	/**
	 * 联系人
	 */
	public ContactsVcard getDefaultVcard() {
		// Returns the first vcard flagged default in list order, or null when none is flagged;
		// checkAndMakeNewDefault is what creates one.
		for (ContactsVcard contactsVcard : vcards) {
			if(contactsVcard.getDefaultflag()) return contactsVcard;
		}
		return null;
	}
	
	/**
	 * 联系方式 (Contacts)
	 */
	public List<ContactsContact> getContacts() {
		// Returns a new list on each call, so the caller may sort or change it without touching
		// the map.
		return new ArrayList<ContactsContact>(this.contacts.values());
	}
	
	public ContactsContact getContact(String contactId){
		return contacts.get(contactId);
	}
	
	/**
	 * A create time already set is kept and only the update time is refreshed; the cache is
	 * updated later through changed().
	 */
	public void addVcard(ContactsVcard vcard, JSONObject archivedInfo){
		if(vcard.getCreateTime() == null){
			vcard.setCreateTime(new Date());
		}
		vcard.setUpdateTime(new Date());
		ContactsProcessor.saveOne(vcard, false, archivedInfo);
	}

	public void addContact(ContactsContact contact, JSONObject archivedInfo){
	
		// A type that is unknown or disabled is replaced by the default type (node id "1136").
		// Fields tied to the old type are cleared first: company and department for "1151", goods
		// name for "1025".
		if(getContactEnabledType(contact.getType()) == null ){
			if(contact.getType().equals("1151")){
				contact.setCompany(null);
				contact.setDepartment(null);
			}
			
			if(contact.getType().equals("1025")){
				contact.setGoodsName(null);
			}
			
			contact.setType(getContactDefaultType().getNodeId());
		}
		if(contact.getCreateTime() == null){
			contact.setCreateTime(new Date());
		}
		contact.setUpdateTime(new Date());
		ContactsProcessor.saveOne(contact,false,archivedInfo);
		
	}
	
	/**
	 * Duplicate check among cached contacts of the same type, excluding the contact itself by id.
	 * Type "1025" compares goods names and any other type compares names. Like addContact, it
	 * first moves an unknown or disabled type to the default type, changing the argument.
	 */
	public boolean hasContactName(ContactsContact contact){
		if(getContactEnabledType(contact.getType()) == null ){
			contact.setType(getContactDefaultType().getNodeId());
		}
		
		for(ContactsContact contactsContact : contacts.values()){
			// A null id means a new contact, so every same-type contact is compared; otherwise the
			// entry with the same id is skipped so an edit does not match itself.
			if(contact.getType().equals(contactsContact.getType()) && (contact.getId() == null || !contact.getId().equals(contactsContact.getId()) )){
				
				if(contact.getType().equals("1025") && contact.getGoodsName().equals(contactsContact.getGoodsName()) ){	
					return true;
				}
				
				if(!contact.getType().equals("1025") && contact.getName().equals(contactsContact.getName()) ){	
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void updateVcard(ContactsVcard vcard){
		vcard.setUpdateTime(new Date());
		ContactsProcessor.updateOne(vcard,false);
	}
	
	/**
	 * src is the state before editing. When the type differs, the contact's info snippet is first
	 * moved under the new type's node, and the change is sent through updateContactType instead of
	 * updateOne.
	 */
	public void updateContact(ContactsContact src,ContactsContact contact){
		contact.setUpdateTime(new Date());
		if(contact.getType().equals(src.getType())){
			ContactsProcessor.updateOne(contact,false);
		}else{
			InfoSnippet infoSnippet = getMovedInfoSnippet(contact);
			ContactsProcessor.updateContactType(contact, infoSnippet,false);
		}
	}
	
	/**
	 * Finds the node for the contact's new type through OISEditorProcessor and moves the contact's
	 * info snippet there. The target starts as that node's id and is replaced by each child that
	 * is not user defined, so the last such child wins. For example, children A (user defined), B
	 * and C give C; with no children the node itself is used.
	 */
	public InfoSnippet getMovedInfoSnippet(ContactsContact contact){
		Percnode percNode = OISEditorProcessor.getPercNode(null, contact.getType(), false, false);
		List<Percnode> children = percNode.getChildren();
        String toNode = percNode.getId();
		if(!children.isEmpty()){
			for(Percnode child :children ){
				if(!child.isIsUserDefined()){
					toNode = child.getId();
				}
			}
		}
		// The returned snippet is given the contact's info id so updateContactType receives it
		// under the same id.
		InfoSnippet infoSnippet = OISEditorProcessor.moveInfoSnippet(contact.getInfoId(), toNode);
		infoSnippet.setId(contact.getInfoId());		
		return infoSnippet;
	}
	
	public void addContactsAppModelListener(ContactsAppModelListener l){
		listeners.add(l);
	}
	
	public void removeContactsAppModelListener(ContactsAppModelListener l){
		listeners.remove(l);
	}
	
	/**
	 * Walks by index instead of with an iterator, so a listener added during delivery is also
	 * reached in the same pass.
	 */
	private void fireAppModelChanged(ContactsAppModelEvent event){
		for(int i = 0 ;i < listeners.size() ;i++){
			listeners.get(i).appModelChanged(event);
		}
	}
	
	/**
	 * The caller's list is stored as is, so clearing it in delSelected or share also empties the
	 * caller's list.
	 */
	public void setSelectedVcardIds(List<String> selectedVcardIds) {
		this.selectedVcardIds = selectedVcardIds;
	}

	public void setSelectedContactIds(List<String> selectedContactIds) {
		this.selectedContactIds = selectedContactIds;
	}
/**
 * 删除联系人数据
 */
	public void delSelected(){
		// Deletes the selected vcards, contacts and groups through ContactsProcessor, one call per
		// kind. A selection list is cleared only when its delete reports success, so a failed
		// delete keeps those ids selected. The cache is not changed here; it follows the removal
		// callbacks sent to changed().
		if(!selectedVcardIds.isEmpty()){
			Boolean delOnes = ContactsProcessor.delByIds(selectedVcardIds,ContactsVcard.class,true,false);
			if(delOnes){
				selectedVcardIds.clear();
			}
		}
		if(!selectedContactIds.isEmpty()){
			Boolean delOnes = ContactsProcessor.delByIds(selectedContactIds,ContactsContact.class,true,false);
			if(delOnes){
				selectedContactIds.clear();
			}
		}
		if(!selectedGroupIds.isEmpty()){
			Boolean delOnes = ContactsProcessor.delByIds(selectedGroupIds,ContactsGroup.class,true,false);
			if(delOnes){
				selectedGroupIds.clear();
			}
		}
	}

	/**
	 * A null or empty keyword returns every cached contact with no share person set. Otherwise
	 * keyword matches are merged with use records found for the keyword.
	 */
	public List<ContactsItem> searchContacts(String keyword){
		if(keyword != null && !keyword.isEmpty()){
			 List<ContactsContact> searchContacts = searchAllFields(keyword);
			 return searchWithUserecord(keyword, searchContacts);
		}
		else {
			ArrayList<ContactsItem> items = new ArrayList<ContactsItem>();
			for(ContactsContact contactsContact : contacts.values()){
				items.add(new ContactsItem(contactsContact));
			}
			return items;
		}
	}

	/**
	 * Case-insensitive substring match. The fields are checked in order (name, goods name,
	 * company, position, then values of the listed property types), and the continue and break
	 * statements add each contact at most once. For example, the keyword "LI" becomes "li" and
	 * matches a contact named "Alice" at the name step.
	 */
	private List<ContactsContact> searchAllFields(String searchKey) {
		searchKey = searchKey.toLowerCase();
		List<ContactsContact> ret = new ArrayList<ContactsContact>();
		for(ContactsContact contact : this.contacts.values())
		{
			String fieldValue = contact.getName();
			if(fieldValue != null && !fieldValue.isEmpty() && fieldValue.toLowerCase().contains(searchKey))
			{
				ret.add(contact);
				continue;
			}

			fieldValue = contact.getGoodsName();
			if(fieldValue != null && !fieldValue.isEmpty() && fieldValue.toLowerCase().contains(searchKey))
			{
				ret.add(contact);
				continue;
			}

			fieldValue = contact.getCompany();
			if(fieldValue != null && !fieldValue.isEmpty() && fieldValue.toLowerCase().contains(searchKey))
			{
				ret.add(contact);
				continue;
			}
			
			fieldValue = contact.getPosition();
			if(fieldValue != null && !fieldValue.isEmpty() && fieldValue.toLowerCase().contains(searchKey))
			{
				ret.add(contact);
				continue;
			}
			
			for(ContactsProperty property : contact.getProperties())
			{
				if(searchPropertyTypes.contains(property.getType()) && property.getValue().toLowerCase().contains(searchKey))
				{
					ret.add(contact);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Each matched contact gets the share person of the first use record with the same info id,
	 * and that record is removed so it is used once. Each use record left over whose info id
	 * belongs to any cached contact then adds that contact as an extra item, even if the keyword
	 * did not match it. infoIds stops one info id from being added twice.
	 */
	public List<ContactsItem> searchWithUserecord(String keyword,
			List<ContactsContact> searchContacts) {
		List<ContactsItem> items = new ArrayList<ContactsItem>();
		List<UseRecordView> lookUserecords = ContactsProcessor.searchUserecords(keyword);
		Set<String> infoIds = new HashSet<String>();
	
		for(ContactsContact contact : searchContacts){
			ContactsItem item = new ContactsItem(contact);
			if(lookUserecords != null && !lookUserecords.isEmpty()){
				for(Iterator<UseRecordView>it = lookUserecords.iterator();it.hasNext();){
					UseRecordView useRecordView = it.next();
					if(useRecordView.getInfoid().equals(contact.getInfoId())){
						item.setSharePerson(useRecordView.getFromPerson());
						it.remove();
						infoIds.add(contact.getInfoId());
						break;
					}
				}
			}
			items.add(item);
		}
		
		// lookUserecords now holds only records not consumed above. infoIds still lists the info
		// ids already given a share person, so those are skipped.
		if(lookUserecords != null && !lookUserecords.isEmpty() && !contacts.isEmpty()){
			for(UseRecordView useRecordView : lookUserecords){
				if(infoIds.contains(useRecordView.getInfoid())){
					continue;
				}
				
				for(ContactsContact contactsContact :contacts.values()){
					if(useRecordView.getInfoid().equals(contactsContact.getInfoId())){
						ContactsItem item = new ContactsItem(contactsContact);
						item.setSharePerson(useRecordView.getFromPerson());
						items.add(item);
						infoIds.add(useRecordView.getInfoid());
						break;
					}
				}
			}
			
		}
		
		return items;
	}

	public synchronized boolean saveSearchRecord(String keyword) {
		// An empty keyword is not stored. A null keyword throws here. Otherwise the method returns
		// what saveRecord reports.
		if(keyword.isEmpty()){
			return true;
		}
		// pos ends at the index of the matching entry, so a failed save can put it back where it
		// was.
		SearchRecord record = null;
		int pos = 0;
		for(Iterator<SearchRecord> it = history.iterator();it.hasNext();){
			SearchRecord next = it.next();
			if(next.getContent().equals(keyword)){
				record = next;
				it.remove();
				break;
			}
			pos++;
		}
		boolean existed = record != null;
		if(record == null){
			record = new SearchRecord();
			record.setContent(keyword);
		}
		// On success the record goes to the front. The entry pushed to index 10 is removed from
		// the store and the list: with ten entries and a new keyword the size becomes 11, and the
		// oldest, now at index 10, is deleted.
		boolean ret = ContactsProcessor.saveRecord(record);
		if(ret){
			history.add(0, record);
			if(history.size() > 10){
				SearchRecord del = history.get(10);
				ContactsProcessor.delRecord(del);
				history.remove(del);
			}
		}else if(existed){
			// A failed save of a new keyword changes nothing; an existing one is reinserted at its
			// old position.
			history.add(pos, record);
		}
		return ret;
	}

	public List<SearchRecord> getHistory() {
		return history;
	}

	/**
	 * The entry leaves the in-memory list before the store delete, so it is gone from history even
	 * when delRecord returns false. A keyword not in history returns true.
	 */
	public boolean delRecordByKeyword(String keyword) {
		for(Iterator<SearchRecord> it = history.iterator();it.hasNext();){
			SearchRecord record = it.next();
			if(record.getContent().equals(keyword)){
				it.remove();
				return ContactsProcessor.delRecord(record);
			}
		}
		return true;
	}

	/**
	 * The in-memory history is emptied whatever delAllRecord returns.
	 */
	public boolean delAllRecord() {
		history.clear();
		return ContactsProcessor.delAllRecord();
	}
	
	/**
	 * Applies a ContactsProcessor change to the cache and forwards it to listeners under a new
	 * event id. Vcard events 0 and 1 become 0 and 2, contact events 3 and 4 become 1 and 3, group
	 * events 6 and 7 become 10 and 11. String-id events 2, 5, 8 and 11 become 4, 5, 12 and 13.
	 * List events 9 and 10 add or remove group relations and fire 11 once per changed group.
	 */
	@Override
	public void changed(ContactsEvent ce) {
		ContactsAppModelEvent event = null;
		Object data = ce.getData();
		// The vcard is appended before the event id is checked. For event 1 the loop below starts
		// at the front, so an earlier entry with the same id is found before the appended one.
		if(data instanceof ContactsVcard){
			ContactsVcard vcard = (ContactsVcard)data;
			vcards.add(vcard);
			if(ce.getEventID() == 0){
				event = new ContactsAppModelEvent(0,vcard);
			}
			if(ce.getEventID() == 1){
				
				for(Iterator<ContactsVcard> it = vcards.iterator();it.hasNext();){
					ContactsVcard oldVcard = it.next();
					if (vcard.getId().equals(oldVcard.getId())) {
						it.remove();
						break;
					}
				}
				event = new ContactsAppModelEvent(2,vcard);
			}
			fireAppModelChanged(event);
			return;
		}
		// Both contact events put the object under its id, so an existing entry with that id is
		// replaced.
		if(data instanceof ContactsContact){
			ContactsContact contact = (ContactsContact)data;
			if(ce.getEventID() == 3){
				contacts.put(contact.getId(), contact);
				 event = new ContactsAppModelEvent(1,contact);
			}
			else if(ce.getEventID() == 4){
				contacts.put(contact.getId(),contact);
				 event = new ContactsAppModelEvent(3,contact);
			}
			fireAppModelChanged(event);
			return;
		}
		if(data instanceof ContactsGroup){
			ContactsGroup group = (ContactsGroup)data;
			if(ce.getEventID() == 6){
				groups.add(group);
				 event = new ContactsAppModelEvent(10,group);
			}
			else if(ce.getEventID() == 7){
				// An update replaces the old group object, and the new one goes to the end of the
				// list.
				for(Iterator<ContactsGroup> it = groups.iterator();it.hasNext();){
					ContactsGroup oldGroup = it.next();
					if (group.getId().equals(oldGroup.getId())) {
						it.remove();
						break;
					}
				}
				
				groups.add(group);
				event = new ContactsAppModelEvent(11,group);
			}
			fireAppModelChanged(event);
			return;
		}
		// For string data the payload is an id (or a phone for event 11), and event stays null for
		// ids not handled, so nothing is fired then.
		if(data instanceof String){
			String id = (String)data;
			if(ce.getEventID() == 2){
				
				for(Iterator<ContactsVcard> it = vcards.iterator();it.hasNext();){
					ContactsVcard oldVcard = it.next();
					if (id.equals(oldVcard.getId())) {
						it.remove();
						break;
					}
				}
				event = new ContactsAppModelEvent(4,id);
			}
			if(ce.getEventID() == 5){
				contacts.remove(id);
				 event = new ContactsAppModelEvent(5,id);
				 
				 // Removing a contact also removes its first relation in each group. Event 11 is
				 // fired for every group, changed or not.
				 for(ContactsGroup group : groups){
					 for(Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();it.hasNext();){
						 ContactsGroupRelation relation = it.next();
						 if(id.equals(relation.getContactId())){
							 it.remove();
							 break;
						 }
						 
					 }
					 fireAppModelChanged(new ContactsAppModelEvent(11,group));
				 }
			}
			if(ce.getEventID() == 8){
				
				for(Iterator<ContactsGroup> it = groups.iterator();it.hasNext();){
					ContactsGroup oldGroup = it.next();
					if (id.equals(oldGroup.getId())) {
						it.remove();
						break;
					}
				}
				
				event = new ContactsAppModelEvent(12,id);
			}
			
			// The phone is looked up through ContactsProcessor and its dordenia id is added to
			// matching vcards and contacts before event 13 is fired.
			if(ce.getEventID() == 11){
				String phone = (String)data;
				
				updateCydowid(phone,ContactsProcessor.getDordeniaIdByPhone(phone,false));
				
				event = new ContactsAppModelEvent(13,phone);
				
			}
			if (event!=null) 
				fireAppModelChanged(event);
			return;
		}
		if(data instanceof List){
			// Each relation id is removed from the first group holding it. needRefresh is a set,
			// so a group that lost several relations is fired once.
			if(ce.getEventID() == 10){
				Set<ContactsGroup> needRefresh = new HashSet<ContactsGroup>();
				List<String> delRelationIds = (List<String>)data;
				for(String id : delRelationIds){
					boolean out = false;
					for(ContactsGroup group : groups){
						for(Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator(); it.hasNext();){
							ContactsGroupRelation relation = it.next();
							if(id.equals(relation.getId())){
								it.remove();
								needRefresh.add(group);
								out = true;
								break;
							}
						}
						if(out) break;
					}
					
				}
				 for(ContactsGroup group : needRefresh){
					 fireAppModelChanged(new ContactsAppModelEvent(11,group));
				 }
			}
			
			// Each new relation is attached to the first group whose id matches its group id.
			// Relations with no cached group are dropped.
			if(ce.getEventID() == 9){
				Set<ContactsGroup> needRefresh = new HashSet<ContactsGroup>();
				List<ContactsGroupRelation> addRelations = (List<ContactsGroupRelation>)data;
				for(ContactsGroupRelation relation : addRelations){
					for(ContactsGroup group : groups){
						if(group.getId().equals(relation.getGroupId())){
							group.getGroupRelations().add(relation);
							needRefresh.add(group);
							break;
						}
					}
					
				}
				 for(ContactsGroup group : needRefresh){
					 fireAppModelChanged(new ContactsAppModelEvent(11,group));
				 }
			}
			return;
		}
	
	
	}
	
	/**
	 * An empty or null id returns at once. Only the in-memory objects change; no ContactsProcessor
	 * save is made here. Events 2 and 3 are the same ids changed() uses for vcard and contact
	 * updates.
	 */
	public void updateCydowid(String phone,String cydowid){
		if(StringUtils.isEmpty(cydowid)){
			return;
		}
		for(Iterator<ContactsVcard> vcardsIterator = vcards.iterator(); vcardsIterator.hasNext();){
			ContactsVcard vcard = vcardsIterator.next();
			// A dordenia id property is added to every vcard, and below to every contact, that has
			// this phone and lacks this id. One event is fired per changed item.
			if(!vcard.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && vcard.getProperties(ContactsProperty.PHONE).contains(phone)){
				vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
				ContactsAppModelEvent event = new ContactsAppModelEvent(2,vcard);
				fireAppModelChanged(event);
			}
		}
		for(Iterator<ContactsContact> contactsIterator = contacts.values().iterator(); contactsIterator.hasNext();){
			ContactsContact contact = contactsIterator.next();
			if(!contact.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && contact.getProperties(ContactsProperty.PHONE).contains(phone)){
				contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
				ContactsAppModelEvent event = new ContactsAppModelEvent(3,contact);
				fireAppModelChanged(event);
			}
		}
	}

	/**
	 * Returns the first type matching by name or node id. A null or empty type returns the first
	 * type with node id "1580". Returns null when nothing matches.
	 */
	public ContactsType getVcardType(String type) {
		for(ContactsType contactsType : this.types){
			if((type == null || type.isEmpty())&& contactsType.getNodeId().equals("1580")){
				return contactsType;
			}
			if(contactsType.getName().equals(type)|| contactsType.getNodeId().equals(type)){
				return contactsType;	
			}
		}
		return null;
	}

	/**
	 * Builds a vcard to edit from a non-default copy (copyNew) of the vcard with the latest create
	 * time, or an empty one when none is cached. Its start time is now and its end time comes from
	 * OriDate.dateAdd on that start.
	 */
	public ContactsVcard getNewEditVcard() {
		ContactsVcard vcard = new ContactsVcard();
		List<ContactsVcard> vs = new ArrayList<ContactsVcard>();
		vs.addAll(vcards);
		if(!vs.isEmpty()){
			Collections.sort(vs,new Comparator<ContactsVcard>() {
				@Override
				public int compare(ContactsVcard o1, ContactsVcard o2) {
					if(o1.getCreateTime().after(o2.getCreateTime())){
						return -1;
					}else{
						return 1;
					}
				}
			});
			vcard = vs.get(0).copyNew();
		}else{
			vcard = new ContactsVcard();
		}
		vcard.setDefaultflag(false);
		Date start = new Date();
		vcard.setStartTime(start);
		vcard.setEndTime(OriDate.dateAdd(start, 1, 10));
		return vcard;
	}

	/**
	 * The selected vcards and contacts are resolved from the cache in selection order. Ids with no
	 * cached entry are skipped. Both selections are cleared before doShare runs, so they are gone
	 * whatever the share returns.
	 */
	public synchronized String[] share(List<OContactItem> listcontact,String shareNote, boolean isDordeniaCloudType) {
		List<ContactsVcard> shareVcards = new ArrayList<ContactsVcard>();
		List<ContactsContact> shareContacts = new ArrayList<ContactsContact>();
		
		if(this.selectedVcardIds != null && !this.selectedVcardIds.isEmpty()){
			for(String vid : this.selectedVcardIds){
				for(ContactsVcard vcard : vcards){
					if(vcard.getId().equals(vid)){
						shareVcards.add(vcard);
						break;
					}
				}
			}
			this.selectedVcardIds.clear();
		}
		if(this.selectedContactIds != null && !this.selectedContactIds.isEmpty()){
			for(String cid : this.selectedContactIds){
				ContactsContact get = contacts.get(cid);
				if(get != null){
					shareContacts.add(get);
				}
			}
			this.selectedContactIds.clear();
		}
		ContactsShareModel contactShareModel = new ContactsShareModel();
		return contactShareModel.doShare(listcontact,shareVcards,shareContacts,shareNote,isDordeniaCloudType);

	}

	/**
	 * Like getContactType below but ignores disabled types. A null or empty type returns null
	 * without scanning.
	 */
	public ContactsType getContactEnabledType(String type) {
		if(type != null && !type.isEmpty()){
			for(ContactsType contactsType : this.types){
				if(contactsType.isEnabled() && (contactsType.getName().equals(type)|| contactsType.getNodeId().equals(type))){
					return contactsType;	
				}
			}
		}
		return null;
	}
	
	public ContactsType getContactType(String type) {
		if(type != null && !type.isEmpty()){
			for(ContactsType contactsType : this.types){
				
				if(contactsType.getName().equals(type)|| contactsType.getNodeId().equals(type)){
					return contactsType;	
				}
			}
		}
		return null;
	}

	
	
	/**
	 * Returns the type with node id "1136", or null if the loaded types lack it. addContact and
	 * hasContactName depend on it to replace an unknown type.
	 */
	public ContactsType getContactDefaultType() {
		for(ContactsType contactsType : this.types){
			if(contactsType.getNodeId().equals("1136")){
				return contactsType;
			}
		}
		return null;
	}

	/**
	 * 关闭资源
	 */
	public void doAfterClose() {
		// Empties the cached collections and listeners and unregisters from ContactsProcessor, so
		// changes made after this are no longer applied or forwarded.
		contacts.clear();
		listeners.clear();
		types.clear();
		vcards.clear();
		groups.clear();
		ContactsProcessor.removeContactsListener(this);
		
	}

	/**
	 * Relations are built with no id and no group id because the group is not saved yet; the group
	 * and its relations are passed to saveOne together.
	 */
	public void createGroup(ContactsGroup group,List<String> contactIds){
		for(String contactId : contactIds){
			group.getGroupRelations().add(new ContactsGroupRelation(null, null, contactId, new Date()));
		}
		ContactsProcessor.saveOne(group,false,null);
	}
	
	public void updateGroup(ContactsGroup group){
		group.setUpdateTime(new Date());
		ContactsProcessor.updateOne(group,false);
	}
	
	/**
	 * Makes the contact's group membership match groupIds. A relation is queued for each listed
	 * group the contact is not in. For each unlisted group it is in, the id of the first relation
	 * for the contact is queued for deletion. Deletes go first, then adds, each as one
	 * ContactsProcessor call.
	 */
	public void updateGroup(ContactsContact contact, List<String> groupIds){
		List<String> delRelations = new ArrayList<String>();
		List<ContactsGroupRelation> addRelations = new ArrayList<ContactsGroupRelation>();
		
		for(ContactsGroup group : groups){
			boolean in = false;
			for(ContactsGroupRelation relation : group.getGroupRelations()){
					if(relation.getContactId().equals(contact.getId())){
						in = true;
						break;
					}
				}
			if(groupIds.contains(group.getId())){
				if(in) continue;
				ContactsGroupRelation relation = new ContactsGroupRelation(null, group.getId(), contact.getId(), new Date());	
				addRelations.add(relation);
			}else{
				if(!in) continue;
				for(Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();it.hasNext();){
					ContactsGroupRelation groupRelation = it.next();
					if(groupRelation.getContactId().equals(contact.getId())){
						delRelations.add(groupRelation.getId());
						break;
					}
				}
			}
						
		}
		if(!delRelations.isEmpty()){
			ContactsProcessor.delByIds(delRelations, ContactsGroupRelation.class, true,false);
		}
		if(!addRelations.isEmpty()){
			ContactsProcessor.saveGroupRelations(addRelations, false);
		}
	}
	
	public List<ContactsGroup> getGroups() {
		return groups;
	}

	/**
	 * Returns contacts in relation order and looks each id up in the cache, one entry per
	 * relation.
	 */
	public List<ContactsContact> getGroupContacts(ContactsGroup group){
		List<ContactsContact> groupContacts = new ArrayList<ContactsContact>();
		List<String> contactIds = new ArrayList<String>();
		
		for(ContactsGroupRelation relation : group.getGroupRelations()){
			contactIds.add(relation.getContactId());
		}
		for(String contactId : contactIds){
			groupContacts.add(contacts.get(contactId));
		}
		
		return groupContacts;
	}
	
	/**
	 * Ids with no cached contact are dropped after the cut, so fewer than newTop contacts can come
	 * back. A newTop of zero or less never equals the size and so takes every relation.
	 */
	public List<ContactsContact> getGroupContacts(ContactsGroup group,int newTop){

		List<ContactsContact> groupContacts = new ArrayList<ContactsContact>();
		// This sorts a copy of the group's relation list, newest update time first. With 5
		// relations and newTop 3, the ids of the 3 newest are taken.
		List<ContactsGroupRelation> relations = new ArrayList<ContactsGroupRelation>(group.getGroupRelations());
		Collections.sort(relations,new Comparator<ContactsGroupRelation>() {
			@Override
			public int compare(ContactsGroupRelation o1, ContactsGroupRelation o2) {
				return o2.getUpdateTime().compareTo(o1.getUpdateTime());
			}
		});
		List<String> contactIds = new ArrayList<String>();
		for(ContactsGroupRelation relation : relations){
			contactIds.add(relation.getContactId());
			if(contactIds.size() == newTop) break;
		}
		for(String contactId : contactIds){
			ContactsContact get = contacts.get(contactId);
			if(get != null){
				groupContacts.add(get);
			}
		}
		
		return groupContacts;
	}

	/**
	 * Each group is added at most once, at its first relation with this contact. A contact without
	 * an id is in no group.
	 */
	public List<ContactsGroup> getContactsGroups(ContactsContact contact){
		List<ContactsGroup> contactsGroups = new ArrayList<ContactsGroup>();
		if(contact.getId() == null){
			return contactsGroups;
		}
		for(ContactsGroup group :groups){
			for(ContactsGroupRelation groupRelation :group.getGroupRelations()){
				if(contact.getId().equals(groupRelation.getContactId())){
					contactsGroups.add(group);
					break;
				}
			}
		}
		
		return contactsGroups;
	}
	
	/**
	 * A relation is queued for every id given, with no check against existing membership, and the
	 * save is sent only when the list is not empty.
	 */
	public void addGroupMembers(ContactsGroup group, List<String> contactIds){
		List<ContactsGroupRelation> addRelations = new ArrayList<ContactsGroupRelation>();
		for(String contactId : contactIds){
			ContactsGroupRelation relation = new ContactsGroupRelation(null, group.getId(), contactId, new Date());		
			addRelations.add(relation);
		}
		if(!addRelations.isEmpty()){
			ContactsProcessor.saveGroupRelations(addRelations, false);
		}
	}
	
	/**
	 * Only the first cached group with groupId is searched. Every relation in it whose contact id
	 * is listed is queued for deletion.
	 */
	public void removeGroupMembers(String groupId, List<String> contactIds){
		List<String> delRelations = new ArrayList<String>();	
		for(ContactsGroup group :groups){
			if(!group.getId().equals(groupId)) continue;
			for(Iterator<ContactsGroupRelation> it1 = group.getGroupRelations().iterator();it1.hasNext();){
				ContactsGroupRelation groupRelation = it1.next();
				if(contactIds.contains(groupRelation.getContactId())){
					delRelations.add(groupRelation.getId());
				}	
			}
			break;
		}
		
		if(!delRelations.isEmpty()){
			ContactsProcessor.delByIds(delRelations, ContactsGroupRelation.class, false,false);
		}
	}

	public void setSelectedGroupIds(List<String> selectedGroupIds) {
		this.selectedGroupIds = selectedGroupIds;
	}

	/**
	 * Returns false when another group already uses groupName. A new group (null id) is compared
	 * with every group, and an existing one with all groups except itself.
	 */
	public boolean checkGroupName(ContactsGroup group, String groupName) {

		for(ContactsGroup contactsGroup : groups){
			if(group.getId() == null && contactsGroup.getName().equals(groupName)){
				return false;
			}
			if(group.getId() != null && !group.getId().equals(contactsGroup.getId())
					&& contactsGroup.getName().equals(groupName)){
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Does nothing when there are no vcards or one is already default. Otherwise a full copy of
	 * the vcard with the latest create time is flagged default and sent to updateOne. The cached
	 * list itself is not changed here.
	 */
	public  synchronized void checkAndMakeNewDefault() {
		if (vcards.isEmpty()) return;
		for (ContactsVcard contactsVcard : vcards) {
			if (contactsVcard.getDefaultflag()) {
				return;
			}
		}
		List<ContactsVcard> tmp = new ArrayList<ContactsVcard>();
		tmp.addAll(vcards);
		Collections.sort(tmp,new Comparator<ContactsVcard>() {
			@Override
			public int compare(ContactsVcard o1, ContactsVcard o2) {
				if(o1.getCreateTime().after(o2.getCreateTime())){
					return -1;
				}else{
					return 1;
				}
			}
		});
		ContactsVcard vcard = tmp.get(0).copyFull();
		vcard.setDefaultflag(true);
		ContactsProcessor.updateOne(vcard, false);
	}

}
