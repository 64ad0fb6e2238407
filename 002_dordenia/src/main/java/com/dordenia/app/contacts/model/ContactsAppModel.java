/*
 * Caches the contacts app's vcards, contacts, groups, contact types, channel messages and search
 * history. checkAndLoad fills the cache once, and the changed callback, registered on
 * ContactsProcessor at construction, keeps it in step with storage. Most write methods only stamp
 * times and hand entities to ContactsProcessor; changed edits the cached lists when a
 * ContactsEvent arrives and re-fires it to listeners as a numbered ContactsAppModelEvent. The UI
 * sets the selection id lists, and delSelected and share consume them. doAfterClose empties the
 * caches and unregisters the model, but hasLoaded stays true, so a closed instance is never
 * reloaded.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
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
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ContactsAppModel implements ContactsListener{
	
	private Logger logger = OriLog.getLogger(ContactsAppModel.class);
	/**
	 * Holds every loaded type; node id "1580" splits vcard types from contact types in the getters
	 * below.
	 */
	private List<ContactsType> types = new ArrayList<ContactsType>();
	/**
	 * The wrapper synchronizes single calls such as add and remove; the loops over this list
	 * elsewhere take no lock on it.
	 */
	private List<ContactsVcard> vcards = Collections.synchronizedList(new ArrayList<ContactsVcard>())  ; 
	/**
	 * Replaced wholesale by its setter; read and cleared by delSelected and share.
	 */
	private List<String> selectedVcardIds = new ArrayList<String>();
	private List<ContactsContact> contacts = Collections.synchronizedList(new ArrayList<ContactsContact>()) ;
	private List<String> selectedContactIds = new ArrayList<String>();
	private List<String> selectedGroupIds = new ArrayList<String>();
	private List<ContactsAppModelListener> listeners = new ArrayList<ContactsAppModelListener>();
	/**
	 * Channel messages not yet handled; addChannelMessage filters out level 2 messages and
	 * already-held message ids.
	 */
	private List<DordeniaChannelMessage> messages = Collections.synchronizedList(new ArrayList<DordeniaChannelMessage>());
	/**
	 * Set only by checkAndLoad and never reset, not even by doAfterClose.
	 */
	private boolean hasLoaded = false;
	/**
	 * Replaced, not filled, during loading; each group carries its own relation list, which
	 * changed edits in place.
	 */
	private List<ContactsGroup> groups = Collections.synchronizedList(new ArrayList<ContactsGroup>()) ;
	/**
	 * Newest search first, trimmed to 10 entries by saveSearchRecord.
	 */
	private List<SearchRecord> history = new ArrayList<SearchRecord>();
	
	/**
	 * Registration lasts until doAfterClose removes it, so every model made must be closed.
	 */
	public ContactsAppModel(){
		ContactsProcessor.addContactsListener(this);
	}
	
	/**
	 * Returns true without work once loaded and false on the call that loads. Vcards and contacts
	 * are added into the existing lists, while groups and types are replaced. Messages merge
	 * without notification because the single event 6 fired afterwards covers them. History is
	 * read only after event 6 fires, so listeners reacting to that event still see an empty
	 * history.
	 */
	public synchronized boolean checkAndLoad(){
		
		if(hasLoaded){
			return true;
		}
		ContactsVcard vcard = new ContactsVcard();
		vcards.addAll((List) ContactsProcessor.getSelectiveOnes(vcard) );
		ContactsContact contact = new ContactsContact();
		contacts.addAll((List) ContactsProcessor.getSelectiveOnes(contact));
		groups = (List) ContactsProcessor.getSelectiveOnes(new ContactsGroup());
		types = ContactsProcessor.getTypes(true);
		addChannelMessage(ContactsProcessor.getNewMsgs(),false);
		sortMessages();
		hasLoaded = true;
		ContactsAppModelEvent event = new ContactsAppModelEvent(6, null);
		fireAppModelChanged(event);
		// The 10 here matches the cap that saveSearchRecord keeps.
		history.addAll(ContactsProcessor.getRecords(10));
		return false;
	}
	
	public boolean isHasLoaded() {
		return hasLoaded;
	}

	
	/**
	 * Builds a fresh list on each call, holding the types whose node id is "1580", enabled or not.
	 */
	public List<ContactsType> getVcardTypes() {
		List<ContactsType> vcTypes = new ArrayList<ContactsType>();
		for(ContactsType type:types){
			if(type.getNodeId().equals("1580")){
				vcTypes.add(type);
			}
		}
		return vcTypes;
	}
	
	/**
	 * Keeps types that are enabled and whose node id is not "1580".
	 */
	public List<ContactsType> getContactEnabledTypes() {
		List<ContactsType> contactTypes = new ArrayList<ContactsType>();
		for(ContactsType type:types){
			if(type.isEnabled() && !type.getNodeId().equals("1580")){
				contactTypes.add(type);
			}
		}
		return contactTypes;
	}
	
	/**
	 * Like getContactEnabledTypes but keeps disabled types too.
	 */
	public List<ContactsType> getContactAllTypes() {
		List<ContactsType> contactTypes = new ArrayList<ContactsType>();
		for(ContactsType type:types){
			if(!type.getNodeId().equals("1580")){
				contactTypes.add(type);
			}
		}
		return contactTypes;
	}
	
	public List<ContactsVcard> getVcards() {
		return vcards;
	}
	
	/**
	 * Returns the first flagged vcard in list order, or null when none is flagged;
	 * checkAndMakeNewDefault is what restores a default.
	 */
	public ContactsVcard getDefaultVcard() {
		for (ContactsVcard contactsVcard : vcards) {
			if(contactsVcard.getDefaultflag())
				return contactsVcard;
		}
		return null;
	}
	
	/**
	 * Returns the live synchronized list, not a copy.
	 */
	public List<ContactsContact> getContacts() {
		return contacts;
	}
	
	/**
	 * An existing create time is kept and only the update time is renewed; the cached list is left
	 * alone here.
	 */
	public void addVcard(ContactsVcard vcard){
		if(vcard.getCreateTime() == null){
			vcard.setCreateTime(new Date());
		}
		vcard.setUpdateTime(new Date());
		ContactsProcessor.saveOne(vcard, false);
	}
	
	/**
	 * A type that is not an enabled loaded type falls back to the default type (node id "1136").
	 * Fields are cleared before the switch: company and department for "1151", goods name for
	 * "1025". Example: a contact of disabled type "1025" loses its goods name and becomes "1136".
	 * Requires a loaded type with node id "1136".
	 */
	public void addContact(ContactsContact contact){
		if(getContactEnabledType(contact.getType()) == null){
			if("1151".equals(contact.getType())){
				contact.setCompany(null);
				contact.setDepartment(null);
			}
			if("1025".equals(contact.getType())){
				contact.setGoodsName(null);
			}
			contact.setType(getContactDefaultType().getNodeId());
		}
		if(contact.getCreateTime() == null){
			contact.setCreateTime(new Date());
		}
		contact.setUpdateTime(new Date());
		ContactsProcessor.saveOne(contact, false);
	}
	
	/**
	 * Also rewrites the contact's type the same way addContact does. It then scans cached contacts
	 * of the same type, skipping the one with the same id. A null id skips none. Example: a new
	 * contact named "A" matches any cached contact of its type named "A".
	 */
	public boolean hasContactName(ContactsContact contact) {
		if(getContactEnabledType(contact.getType()) == null){
			contact.setType(getContactDefaultType().getNodeId());
		}
		for (ContactsContact contactsContact : contacts) {
			if(contact.getType().equals(contactsContact.getType())){
				if(contact.getId() == null || !contact.getId().equals(contactsContact.getId())){
					if(contact.getType().equals("1025")){
						if(contact.getGoodsName().equals(contactsContact.getGoodsName())){
							return true;
						}
						// For "1025" only goods names are compared, never names.
						continue;
					}
					if(contact.getName().equals(contactsContact.getName())){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Stamps a new update time; creation time is left as it is.
	 */
	public void updateVcard(ContactsVcard vcard){
		vcard.setUpdateTime(new Date());
		ContactsProcessor.updateOne(vcard, false);
	}
	
	/**
	 * src supplies only the old type. A changed type moves the contact's info snippet to the new
	 * type's node before updateContactType stores the contact.
	 */
	public void updateContact(ContactsContact src,ContactsContact contact){
		contact.setUpdateTime(new Date());
		if(contact.getType().equals(src.getType())){
			ContactsProcessor.updateOne(contact, false);
		}else{
			InfoSnippet infoSnippet = getMovedInfoSnippet(contact);
            ContactsProcessor.updateContactType(contact, infoSnippet);
		}
	}
	
	
	/**
	 * Looks up the node of the contact's current type and picks the last non-user-defined child,
	 * or the node itself when there is none. Example: children [A user-defined, B, C user-defined]
	 * give B; [B, D] give D, because the loop never breaks. The returned snippet gets the
	 * contact's info id as its id.
	 */
	public InfoSnippet getMovedInfoSnippet(ContactsContact contact){
        Percnode percNode = OISEditorProcessor.getPercNode(null,contact.getType() , false,false);
        List<Percnode> children = percNode.getChildren();
        String toNode = percNode.getId();
        if(!children.isEmpty()){
            for(Percnode child:children){
                if(!child.isIsUserDefined()){
                    toNode = child.getId();
                }
            }
        }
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
	 * The size is re-read on each pass, so a listener added during a callback is also called in
	 * this round.
	 */
	private void fireAppModelChanged(ContactsAppModelEvent event) {
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).appModelChanged(event);
		}
	}
	
	/**
	 * Stores the caller's list itself, so delSelected and share clearing it also empties the
	 * caller's list.
	 */
	public void setSelectedVcardIds(List<String> selectedVcardIds) {
		this.selectedVcardIds = selectedVcardIds;
	}
	
	public void setSelectedContactIds(List<String> selectedContactIds) {
		this.selectedContactIds = selectedContactIds;
	}
	
	/**
	 * Each kind is deleted on its own. Its ids are cleared only when delByIds reports success, so
	 * a failed deletion leaves them selected.
	 */
	public void delSelected() {
		if(!selectedVcardIds.isEmpty()){
			Boolean delOnes = ContactsProcessor.delByIds(selectedVcardIds,ContactsVcard.class,true, false);
			if(delOnes){
				selectedVcardIds.clear();
			}
		}
		if(!selectedContactIds.isEmpty()){
			Boolean delOnes = ContactsProcessor.delByIds(selectedContactIds,ContactsContact.class,true, false);
			if(delOnes){
				selectedContactIds.clear();
			}
		}
		if(!selectedGroupIds.isEmpty()){
			Boolean delOnes = ContactsProcessor.delByIds(selectedGroupIds,ContactsGroup.class,true, false);
			if(delOnes){
				selectedGroupIds.clear();
			}
		}
	}
	
	/**
	 * A non-empty keyword searches all fields in storage and merges use records. Null or empty
	 * returns every cached contact wrapped, with no share person.
	 */
	public List<ContactsItem> searchContacts(String keyword) {
		if(keyword != null && !keyword.isEmpty()){
			List<ContactsContact> searchContacts = (List) ContactsProcessor.searchAllFields(keyword,ContactsContact.class);
			return searchWithUserecord(keyword, searchContacts);
		}else{
			ArrayList<ContactsItem> items = new ArrayList<ContactsItem>();
			for (ContactsContact contactsContact : contacts) {
				items.add(new ContactsItem(contactsContact ));
			}
			return items;
		}
	}

	/**
	 * In the first pass, each searched contact takes the sharer of the first use record with its
	 * info id. That record is removed from the list searchUserecords returned, so it cannot match
	 * twice. The second pass adds cached contacts for the leftover records. Example: results [X
	 * with i1] plus records i1 from P and i2 from Q, with cached Y having i2, give X with P and Y
	 * with Q.
	 */
	public List<ContactsItem> searchWithUserecord(String keyword,
			List<ContactsContact> searchContacts) {
		List<ContactsItem> items = new ArrayList<ContactsItem>();
		List<UseRecordView> lookUserecords = ContactsProcessor.searchUserecords(keyword);
		Set<String> infoIds= new  HashSet<String>();
		for (ContactsContact contact : searchContacts) {
			ContactsItem item = new ContactsItem(contact );
			if(lookUserecords != null && !lookUserecords.isEmpty()){
				for(Iterator<UseRecordView> it =  lookUserecords.iterator();it.hasNext();){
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
		// Only records that matched no searched contact remain here, and they can only be resolved
		// through the cache.
		if(lookUserecords != null && !lookUserecords.isEmpty() && !contacts.isEmpty() ){
			for(UseRecordView useRecordView:lookUserecords){
				// infoIds stops two leftover records with the same info id from adding the same
				// contact twice.
				if(!infoIds.contains(useRecordView.getInfoid())){
					for (ContactsContact contactsContact : contacts) {
						if(useRecordView.getInfoid().equals(contactsContact.getInfoId())){
							ContactsItem item = new ContactsItem(contactsContact );
							item.setSharePerson(useRecordView.getFromPerson());
							items.add(item);
							infoIds.add(useRecordView.getInfoid());
							break;
						}
					}
				}
			}
		}
		return items;
	}
	
	/**
	 * An empty keyword is ignored. A keyword already in history reuses its record and moves it to
	 * the front instead of duplicating it. The front insert happens only after saveRecord
	 * succeeds. Example: with 10 records held, saving "abc" makes 11, and the record at index 10,
	 * the oldest, is deleted from storage and memory. Always returns true.
	 */
	public synchronized boolean saveSearchRecord(String keyword){
		if(keyword.isEmpty()){
			return true;
		}
		SearchRecord record = null;
		for(Iterator<SearchRecord> it = history.iterator();it.hasNext();){
			SearchRecord next = it.next();
			if(next.getContent().equals(keyword)){
				record = next;
				it.remove();
				break;
			}
		}
		if(record == null){
			record = new SearchRecord();
			record.setContent(keyword);
		}
		boolean ret = ContactsProcessor.saveRecord(record);
		if(ret){
			history.add(0,record);
			if(history.size() > 10){
				SearchRecord del = history.get(10);
				ContactsProcessor.delRecord(del);
				history.remove(del);
			}
		}
		return true;
	}

	public List<SearchRecord> getHistory() {
		return history;
	}
	
	/**
	 * Removes the first match from memory before deleting it in storage and returns the storage
	 * result; it returns true when nothing matches.
	 */
	public boolean delRecordByKeyword(String keyword){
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
	 * Memory is cleared whatever storage returns.
	 */
	public boolean delAllRecord(){
		history.clear();
		return ContactsProcessor.delAllRecord();
	}
	
	
	/**
	 * Dispatches on the data type and then the event id. Vcard 0 or 1 becomes event 0 or 2.
	 * Contact 3 or 4 becomes 1 or 3, and group 6 or 7 becomes 10 or 11. A String id with 2, 5, 8
	 * or 11 becomes 4, 5, 12 or 13. A List with 9 or 10 fires 11 once per touched group.
	 */
	@Override
	public void changed(ContactsEvent ce) {
		ContactsAppModelEvent event = null;
		Object data = ce.getData();
		if(data instanceof ContactsVcard){
			ContactsVcard vcard = (ContactsVcard)data;
			// Appended before the id check, whatever the event id.
			vcards.add(vcard);
			if(ce.getEventID() == 0){
				event = new ContactsAppModelEvent(0, vcard);
			}
			if(ce.getEventID() == 1){
				// Because the new vcard was already appended, this removes the earliest entry with
				// its id. That is the earlier copy when one is held, otherwise the vcard just
				// added.
				for(Iterator<ContactsVcard> it = vcards.iterator();it.hasNext();){
					ContactsVcard oldVcard = it.next();
					if(vcard.getId().equals(oldVcard.getId())){
						it.remove();
						break;
					}
				}
				event = new ContactsAppModelEvent(2, vcard);
			}
			fireAppModelChanged(event );
			return;
		}
		if(data instanceof ContactsContact){
			ContactsContact contact = (ContactsContact)data;
			if(ce.getEventID() == 3){
				contacts.add(contact);
				event = new ContactsAppModelEvent(1, contact);
			}else if(ce.getEventID() == 4){
				for(Iterator<ContactsContact> it = contacts.iterator();it.hasNext();){
					ContactsContact oldContact = it.next();
					if(contact.getId().equals(oldContact.getId())){
						it.remove();
						break;
					}
				}
				contacts.add(contact);
				event = new ContactsAppModelEvent(3, contact);
			}
			fireAppModelChanged(event );
			return;
		}
		if(data instanceof ContactsGroup){
			ContactsGroup group = (ContactsGroup)data;
			if(ce.getEventID() == 6){
				groups.add(group);
				event = new ContactsAppModelEvent(10, group);
			}else if(ce.getEventID() == 7){
				for(Iterator<ContactsGroup> it = groups.iterator();it.hasNext();){
					ContactsGroup oldGroup = it.next();
					if(group.getId().equals(oldGroup.getId())){
						it.remove();
						break;
					}
				}
				groups.add(group);
				event = new ContactsAppModelEvent(11, group);
			}
			fireAppModelChanged(event );
			return;
		}
		
		// The string is a deleted entity's id, or a phone number for event 11.
		if(data instanceof String){
			String id = (String)data;
			if(ce.getEventID() == 2){
				
				for(Iterator<ContactsVcard> it = vcards.iterator();it.hasNext();){
					ContactsVcard oldVcard = it.next();
					if(id.equals(oldVcard.getId())){
						it.remove();
						break;
					}
				}
				event = new ContactsAppModelEvent(4, id);
				
			}
			if(ce.getEventID() == 5){
				
				for(Iterator<ContactsContact> it = contacts.iterator();it.hasNext();){
					ContactsContact oldContact = it.next();
					if(id.equals(oldContact.getId())){
						it.remove();
						break;
					}
				}
				event = new ContactsAppModelEvent(5, id);
				// Strips the first relation to the removed contact from each group and fires 11
				// for every group, touched or not; event 5 itself fires only after these.
				for (ContactsGroup group : groups) {
					for(Iterator<ContactsGroupRelation> it1 = group.getGroupRelations().iterator();it1.hasNext();){
						ContactsGroupRelation relation = it1.next();
						if(id.equals(relation.getContactId())){
							it1.remove();
							break;
						}
					}
					fireAppModelChanged(new ContactsAppModelEvent(11, group));
				}
				
			}
			if(ce.getEventID() == 8){
				
				for(Iterator<ContactsGroup> it = groups.iterator();it.hasNext();){
					ContactsGroup oldGroup = it.next();
					if(id.equals(oldGroup.getId())){
						it.remove();
						break;
					}
				}
				event = new ContactsAppModelEvent(12, id);
				
			}
			// Looks up the id for the phone and attaches it to matching cached entries before
			// event 13.
			if(ce.getEventID() == 11){
				String phone = (String) data;
				updateCydowid(phone,ContactsProcessor.getDordeniaIdByPhone(phone,false));
				event = new ContactsAppModelEvent(13, phone);
			}
			// Ids other than 2, 5, 8 and 11 leave event null, and nothing is fired.
			if(event != null ){
				fireAppModelChanged(event );
			}
			return;
		}
		
		if(data instanceof List){
			if(ce.getEventID() == 9){
				// The set makes each group fire once, however many relations land in it; a
				// relation whose group id is not cached is dropped.
				Set<ContactsGroup> needRefresh = new HashSet<ContactsGroup>();
				List<ContactsGroupRelation> addRelations = (List<ContactsGroupRelation>) data;
				for (ContactsGroupRelation relation : addRelations) {
					for (ContactsGroup group : groups) {
						if(group.getId().equals(relation.getGroupId())){
							group.getGroupRelations().add(relation);
							needRefresh.add(group);
							break;
						}
					}
				}
				for (ContactsGroup group : needRefresh) {
					fireAppModelChanged(new ContactsAppModelEvent(11, group));
				}
			}
			if(ce.getEventID() == 10){
				Set<ContactsGroup> needRefresh = new HashSet<ContactsGroup>();
				List<String> delRelationIds = (List<String>) data;
				for (String relationId : delRelationIds) {
					// Stops scanning further groups once the relation id is found, so a removed id
					// counts only once.
					boolean out = false;
					for (ContactsGroup group : groups) {
						for(Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();it.hasNext();){
							ContactsGroupRelation relation =  it.next();
							if(relationId.equals(relation.getId())){
								it.remove();
								needRefresh.add(group);
								out = true;
								break;
							}
						}
						if(out){
							break;
						}
					}
				}
				for (ContactsGroup group : needRefresh) {
					fireAppModelChanged(new ContactsAppModelEvent(11, group));
				}
			}
			return;
		}
	}
	
	/**
	 * Each cached vcard or contact whose PHONE properties contain the phone and whose CYDOWID
	 * properties lack the id gets a CYDOWID_DEFAULT property. Each one changed fires event 2 for a
	 * vcard or 3 for a contact. Only memory changes; nothing is saved here.
	 */
	public void updateCydowid(String phone,String cydowid){
		Iterator<ContactsVcard> vcardsIterator = vcards.iterator();
		while(vcardsIterator.hasNext()){
			ContactsVcard vcard = vcardsIterator.next();
			if(!vcard.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && vcard.getProperties(ContactsProperty.PHONE).contains(phone)){
				vcard.getProperties().add(new ContactsProperty(vcard.getId(),ContactsProperty.CYDOWID_DEFAULT,cydowid));
				ContactsAppModelEvent event = new ContactsAppModelEvent(2, vcard);
				fireAppModelChanged(event );
			}
		}

		Iterator<ContactsContact> contactsIterator = contacts.iterator();
		while(contactsIterator.hasNext()){
			ContactsContact contact = contactsIterator.next();
			if(!contact.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && contact.getProperties(ContactsProperty.PHONE).contains(phone)){
				contact.getProperties().add(new ContactsProperty(contact.getId(),ContactsProperty.CYDOWID_DEFAULT,cydowid));
				ContactsAppModelEvent event = new ContactsAppModelEvent(3, contact);
				fireAppModelChanged(event );
			}
		}
	}
	
	/**
	 * A non-empty type is matched by name or node id against all loaded types, including contact
	 * and disabled ones. The result is null when nothing matches.
	 */
	public ContactsType getVcardType(String type) {
		for(ContactsType contactsType:types){
			// Without a type, the first vcard type is taken
			if((type == null || type.isEmpty()) && contactsType.getNodeId().equals("1580")){
				return contactsType;
			}
			if(contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)){
				return contactsType;
			}
		}
		return null;
	}
	
	/**
	 * Copies the newest-created vcard, which need not be the default, into a non-default template.
	 * It is valid from now until OriDate.dateAdd(start, 1, 10). Sorting happens on a separate
	 * list, so the cache order is untouched.
	 */
	public ContactsVcard getNewEditVcard() {
		ContactsVcard vcard = new ContactsVcard();
		List<ContactsVcard> vs = new ArrayList<ContactsVcard>();
		if(!vcards.isEmpty()){
			vs.addAll(vcards);
		}else{
			// Falls back to storage when the cache is empty, for example before checkAndLoad.
			vs = (List) ContactsProcessor.getSelectiveOnes(new ContactsVcard());
		}
		if(!vs.isEmpty()){
			Collections.sort(vs,new Comparator<ContactsVcard>() {

				@Override
				public int compare(ContactsVcard o1, ContactsVcard o2) {
					if(o1.getCreateTime().after(o2.getCreateTime())){
						return -1;
					}
					return 1;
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
	 * Gathers the cached vcards and contacts whose ids are selected and clears both selections. A
	 * fresh ContactsShareModel then shares them. Selected ids missing from the cache are dropped,
	 * and selected group ids are not used.
	 */
	public synchronized void share(List<OContactItem> listcontact,String shareNote,boolean isDordeniaCloudType){
		List<ContactsVcard> shareVcards = new ArrayList<ContactsVcard>();
		List<ContactsContact> shareContacts = new ArrayList<ContactsContact>();
		if(!selectedVcardIds.isEmpty()){
			for(ContactsVcard vcard:vcards){
				if(selectedVcardIds.contains(vcard.getId())){
					shareVcards.add(vcard);
				}
			}
			selectedVcardIds.clear();
		}
		
		if(!selectedContactIds.isEmpty()){
			for(ContactsContact contact:contacts){
				if(selectedContactIds.contains(contact.getId())){
					shareContacts.add(contact);
				}
			}
			selectedContactIds.clear();
		}
		
		new ContactsShareModel().doShare(listcontact, shareVcards, shareContacts, shareNote,isDordeniaCloudType);
	}
	
	/**
	 * Sorts the live list in place, oldest receive time first.
	 */
	public void sortMessages(){
		Collections.sort(messages, new Comparator<DordeniaChannelMessage>() {

			@Override
			public int compare(DordeniaChannelMessage o1, DordeniaChannelMessage o2) {
				return o1.getReceiveTime().compareTo(o2.getReceiveTime());
			}
		});
	}
	
	public List<DordeniaChannelMessage> getMessages() {
		return messages;
	}
	
	/**
	 * Mutates the caller's list, so it must be modifiable. Level 2 messages and message ids
	 * already held are removed from it, but duplicates within msgs itself stay. Survivors are
	 * appended unsorted, and event 8 fires only if something was added and needNotify is set.
	 */
	public synchronized void addChannelMessage(List<DordeniaChannelMessage> msgs,boolean needNotify){
		for (Iterator<DordeniaChannelMessage> iterator = msgs.iterator(); iterator.hasNext();) {
			DordeniaChannelMessage next = iterator.next();
			if(next.getLevel() == 2){
				iterator.remove();
				continue;
			}
			for (DordeniaChannelMessage curMsg : messages) {
				if(curMsg.getMsgid().equals(next.getMsgid())){
					iterator.remove();
					break;
				}
			}
		}
		if(!msgs.isEmpty()){
			messages.addAll(msgs);
			if(needNotify){
				ContactsAppModelEvent event = new ContactsAppModelEvent(8, null);
				fireAppModelChanged(event );
			}
		}
	}
	
	/**
	 * Matches by equals; returns false if the message is not held. Otherwise the message is
	 * dropped from the cache, marked with handle state 1, pushed to storage, and event 9 fires.
	 */
	public boolean handleMsg(DordeniaChannelMessage message) {
		if(!messages.contains(message)){
			return false;
		}
		messages.remove(message);
		message.setHandleState(1);
		ContactsProcessor.updateCyChnlMessageFromLocal(message);
		ContactsAppModelEvent event = new ContactsAppModelEvent(9, null);
		fireAppModelChanged(event );
		return true;
	}
	
	
	/**
	 * Matches by name or node id among enabled types only, "1580" types included; null or empty
	 * input gives null.
	 */
	public ContactsType getContactEnabledType(String type) {
		if(type != null && !type.isEmpty()){
			for(ContactsType contactsType:types){
				if(contactsType.isEnabled() && (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) ){
					return contactsType;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same match as getContactEnabledType, but disabled types count too.
	 */
	public ContactsType getContactType(String type) {
		if(type != null && !type.isEmpty()){
			for(ContactsType contactsType:types){
				if(contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)){
					return contactsType;
				}
			}
		}
		return null;
	}
	
	/**
	 * addContact and hasContactName rely on this returning non-null.
	 */
	public ContactsType getContactDefaultType() {
		for(ContactsType contactsType:types){
			if(contactsType.getNodeId().equals("1136")){
				return contactsType;
			}
		}
		return null;
	}
	
	
	/**
	 * History, the selection lists and hasLoaded are left as they are.
	 */
	public void doAfterClose() {
		contacts.clear();
		listeners.clear();
		messages.clear();
		types.clear();
		vcards.clear();
		groups.clear();
		ContactsProcessor.removeContactsListener(this);
	}
	
	/**
	 * Relations are built with null relation and group ids and saved together with the group; the
	 * cache changes only through changed.
	 */
	public void createGroup(ContactsGroup group,List<String> contactIds) {
		for (String contactId : contactIds) {
			group.getGroupRelations().add(new ContactsGroupRelation(null,null,contactId,new Date()));
		}
		ContactsProcessor.saveOne(group, false);
	}
	
	public void updateGroup(ContactsGroup group) {
		group.setUpdateTime(new Date());
		ContactsProcessor.updateOne(group, false);
	}
	
	/**
	 * Diffs the contact's cached memberships against groupIds. A listed group it is not in gets a
	 * new relation. An unlisted group it is in loses the first relation for it. Deletions are sent
	 * before additions. Example: member of G1 and G2, with groupIds [G2, G3], deletes G1's
	 * relation, adds one to G3, and leaves G2 alone. Ids of uncached groups are ignored.
	 */
	public void updateGroup(ContactsContact contact,List<String> groupIds) {
		
		List<String> delRelations = new ArrayList<String>();
		List<ContactsGroupRelation> addRelations = new ArrayList<ContactsGroupRelation>();
		for (ContactsGroup group : groups) {
			// Membership here counts only relations whose contact is in the cache, and the call
			// also re-sorts the group's relations.
			List<ContactsContact> groupContacts = getGroupContacts(group);
			boolean in = false;
			for (ContactsContact groupContact : groupContacts) {
				if(groupContact.getId().equals(contact.getId())){
					in = true;
				}
			}
			if(groupIds.contains(group.getId())){
				if(in){
					continue;
				}else{
					ContactsGroupRelation relation = new ContactsGroupRelation(null,group.getId(),contact.getId(),new Date());
					addRelations.add(relation);
				}
			}else{
				if(in){
					for (Iterator<ContactsGroupRelation> iterator = group.getGroupRelations().iterator(); iterator.hasNext();) {
						ContactsGroupRelation groupRelation = iterator.next();
						if(groupRelation.getContactId().equals(contact.getId())){
							delRelations.add(groupRelation.getId());
							break;
						}
					}
				}
			}
		}
		if(!delRelations.isEmpty()){
			ContactsProcessor.delByIds(delRelations,ContactsGroupRelation.class,true,false);
		}
		if(!addRelations.isEmpty()){
			ContactsProcessor.saveGroupRelations(addRelations);
		}
	}
	
	public List<ContactsGroup> getGroups() {
		return groups;
	}
	
	/**
	 * Sorts the group's own relation list in place, oldest update time first, then maps each
	 * relation to its cached contact. Relations to contacts not cached are skipped.
	 */
	public List<ContactsContact> getGroupContacts(ContactsGroup group) {
		List<ContactsContact> groupContacts = new ArrayList<ContactsContact>();
		Collections.sort(group.getGroupRelations(), new Comparator<ContactsGroupRelation>() {

			@Override
			public int compare(ContactsGroupRelation o1, ContactsGroupRelation o2) {
				if(o1.getUpdateTime().after(o2.getUpdateTime())){
					return 1;
				}
				return -1;
			}
		});
		for (ContactsGroupRelation groupRelation : group.getGroupRelations()) {
			for (ContactsContact contactsContact : contacts) {
				if(contactsContact.getId().equals(groupRelation.getContactId())){
					groupContacts.add(contactsContact);
					break;
				}
			}
		}
		return groupContacts;
	}
	
	/**
	 * A contact without an id has no relations to match and yields an empty list; each group
	 * appears at most once.
	 */
	public List<ContactsGroup> getContactsGroups(ContactsContact contact) {
		List<ContactsGroup> contactsGroups = new ArrayList<ContactsGroup>();
		if(contact.getId() == null){
			return contactsGroups;
		}
		for (ContactsGroup group : groups) {
			for (ContactsGroupRelation groupRelation : group.getGroupRelations()) {
				if(contact.getId().equals(groupRelation.getContactId())){
					contactsGroups.add(group);
					break;
				}
			}
		}
		return contactsGroups;
	}
	
	/**
	 * Builds one relation per id with this group's id and saves them in a single call; an empty id
	 * list sends nothing.
	 */
	public void addGroupMembers(ContactsGroup group,List<String> contactIds) {
		List<ContactsGroupRelation> addRelations = new ArrayList<ContactsGroupRelation>();
		for (String contactId : contactIds) {
			ContactsGroupRelation relation = new ContactsGroupRelation(null,group.getId(),contactId,new Date());
			addRelations.add(relation);
		}
		if(!addRelations.isEmpty()){
			ContactsProcessor.saveGroupRelations(addRelations);
		}
	}
	
	/**
	 * Only the first group with this id is searched, and every relation of a listed contact is
	 * collected. An unknown group id deletes nothing.
	 */
	public void removeGroupMembers(String groupId,List<String> contactIds) {
		List<String> delRelations = new ArrayList<String>();
		for (ContactsGroup group : groups) {
			if(group.getId().equals(groupId)){
				for (Iterator<ContactsGroupRelation> iterator = group.getGroupRelations().iterator(); iterator.hasNext();) {
					ContactsGroupRelation groupRelation = iterator.next();
					if(contactIds.contains(groupRelation.getContactId())){
						delRelations.add(groupRelation.getId());
					}
				}
				break;
			}
		}
		if(!delRelations.isEmpty()){
			ContactsProcessor.delByIds(delRelations,ContactsGroupRelation.class,true,false);
		}
	}
	
	public void setSelectedGroupIds(List<String> selectedGroupIds) {
		this.selectedGroupIds = selectedGroupIds;
	}
	
	/**
	 * Returns false when another group already has the name. For a new group with a null id, any
	 * group counts; an existing group is excluded by id, so renaming g1 to its own name returns
	 * true.
	 */
	public boolean checkGroupName(ContactsGroup group,String groupName){
		for (ContactsGroup contactsGroup : groups) {
			if(group.getId() == null && contactsGroup.getName().equals(groupName)){
				return false;
			}
			if(group.getId() != null && !group.getId().equals(contactsGroup.getId()) &&  contactsGroup.getName().equals(groupName)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Does nothing when the cache is empty or some vcard is already default. Otherwise a full copy
	 * of the newest-created vcard is flagged default and sent to updateOne; the cached instance is
	 * not changed here.
	 */
	public synchronized void checkAndMakeNewDefault(){
		if(vcards.isEmpty()){
			return;
		}
		for (ContactsVcard contactsVcard : vcards) {
			if(contactsVcard.getDefaultflag()){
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
				}
				return 1;
			}
		});
		ContactsVcard vcard = tmp.get(0).copyFull();
		vcard.setDefaultflag(true);
		ContactsProcessor.updateOne(vcard, false);
	}
	
}
