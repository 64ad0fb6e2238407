/*
 * Keeps an in-memory cache of vcards, contacts keyed by id, groups with their relations, contact
 * types and search history, loaded once from ContactsProcessor and then kept current through the
 * ContactsEvents it registers for on construction. Write methods stamp times and pass entities to
 * ContactsProcessor. Apart from updateCydowid, the cached vcards, contacts and groups change only
 * when changed receives the matching event. changed then tells ContactsAppModelListeners through
 * fireAppModelChanged. The UI hands in selected id lists that delSelected and share consume.
 * doAfterClose empties the cache and unregisters the model.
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
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.share.ContactsShareModel;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import java.util.Calendar;

public class ContactsAppModel implements ContactsListener {

    private final Logger logger = OriLog.getLogger(ContactsAppModel.class);
    /**
     * Replaced as a whole by getTypes(true) on load and in reloadContactTypes. Every type lookup
     * below scans it in order, so the first match wins.
     */
    private List<ContactsType> types = new ArrayList<>();
    /**
     * The synchronized wrapper locks each single call. Walking it with a for-each or an iterator
     * takes no lock.
     */
    private final List<ContactsVcard> vcards = Collections.synchronizedList(new ArrayList<>());
    /**
     * The setter stores the caller's list itself. delSelected and share clear it in place, so the
     * caller's list is emptied as well.
     */
    private List<String> selectedVcardIds = new ArrayList<>();
    /**
     * Keyed by contact id, so a put for an id already present replaces the cached contact.
     */
    private final Map<String, ContactsContact> contacts = Collections.synchronizedMap(new HashMap<>());
    private List<String> selectedContactIds = new ArrayList<>();
    private List<String> selectedGroupIds = new ArrayList<>();
    /**
     * A plain list, read by index in fireAppModelChanged.
     */
    private final List<ContactsAppModelListener> listeners = new ArrayList<>();
    /**
     * Set once by checkAndLoad. Nothing in this class sets it back to false.
     */
    private boolean hasLoaded = false;
    /**
     * Each group carries its own relation list, which changed edits in place on relation and
     * contact delete events.
     */
    private final List<ContactsGroup> groups = Collections.synchronizedList(new ArrayList<>());

    /**
     * Registers for ContactsProcessor events. doAfterClose removes the registration.
     */
    public ContactsAppModel() {
        ContactsProcessor.addContactsListener(this);
    }

    /**
     * Returns true when the cache was already filled and false when this call filled it. Either
     * way listeners get REFRESH_DEFAULT. It is synchronized with saveSearchRecord, share and
     * checkAndMakeNewDefault on this model.
     */
    public synchronized boolean checkAndLoad() {
        if (hasLoaded) {
            // Already loaded: listeners only re-read the cache and nothing is fetched again.
            ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.REFRESH_DEFAULT, null);
            fireAppModelChanged(event);
            return true;
        } else {
            // addAll appends to whatever the lists already hold rather than replacing them.
            vcards.addAll(ContactsProcessor.getAllVcards());
            List<ContactsContact> allContacts = ContactsProcessor.getAllContacts();
            allContacts.forEach(contact -> {
                contacts.put(contact.getId(), contact);
            });
            groups.addAll(ContactsProcessor.getAllGroups());
            types = ContactsProcessor.getTypes(true);
            // Set before the event fires, so listeners calling isHasLoaded during the callback see
            // true.
            hasLoaded = true;
            ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.REFRESH_DEFAULT, null);
            fireAppModelChanged(event);
            // History is filled after REFRESH_DEFAULT fires, so listeners reacting to that first
            // event still see an empty history. The count of 10 matches the cap kept by
            // saveSearchRecord.
            history.addAll(ContactsProcessor.getRecords(10));
            return false;
        }
    }

    public boolean isHasLoaded() {
        return hasLoaded;
    }

    public List<ContactsType> getVcardTypes() {
        List<ContactsType> vcTypes = new ArrayList<>();
        // The node id "1580" splits the types: matching ones are returned here, and both
        // contact-type getters below exclude them.
        types.stream().filter((type) -> (type.getNodeId().equals("1580"))).forEachOrdered((type) -> {
            vcTypes.add(type);
        });
        return vcTypes;
    }

    public List<ContactsType> getContactEnabledTypes() {
        List<ContactsType> contactTypes = new ArrayList<>();
        // Same split as getContactAllTypes, but disabled types are dropped as well.
        types.stream().filter((type) -> (type.isEnabled() && !type.getNodeId().equals("1580"))).forEachOrdered((type) -> {
            contactTypes.add(type);
        });
        return contactTypes;
    }

    public List<ContactsType> getContactAllTypes() {
        List<ContactsType> contactTypes = new ArrayList<>();
        types.stream().filter((type) -> (!type.getNodeId().equals("1580"))).forEachOrdered((type) -> {
            contactTypes.add(type);
        });
        return contactTypes;
    }

    public void reloadContactTypes() {
        // Replaces the list. Lists already returned by the getters above are separate copies and
        // keep the old types.
        types = ContactsProcessor.getTypes(true);
    }

    /**
     * Returns the live cached list, not a copy, so callers see later event changes.
     */
    public List<ContactsVcard> getVcards() {
        return vcards;
    }

    /**
     * First vcard in list order whose default flag is set, or null when none is.
     */
    public ContactsVcard getDefaultVcard() {
        for (ContactsVcard contactsVcard : vcards) {
            if (contactsVcard.getDefaultflag()) {
                return contactsVcard;
            }
        }
        return null;
    }

    public List<ContactsContact> getContacts() {
        // A new list each call. Its order follows the HashMap, so it is not fixed.
        return new ArrayList<>(contacts.values());
    }

    public ContactsContact getContact(String contactId) {
        // Null for an unknown id.
        return contacts.get(contactId);
    }

    /**
     * An existing create time is kept and the update time is always refreshed. The cached list
     * gains the vcard only when changed receives VCARD_CREATE.
     */
    public void addVcard(final ContactsVcard vcard, JSONObject archivedInfo) {
        if (vcard.getCreateTime() == null) {
            vcard.setCreateTime(new Date());
        }
        vcard.setUpdateTime(new Date());
        ContactsProcessor.saveOne(vcard, false, archivedInfo);
    }

    public void addContact(final ContactsContact contact, JSONObject archivedInfo) {
        // A type that matches no enabled type, by name or node id, is replaced by the default
        // type's node id. Before that, company and department are cleared for "1151" and the goods
        // name for "1025". Example: a "1151" contact whose type is not enabled loses its company
        // and department and becomes type "1136".
        if (getContactEnabledType(contact.getType()) == null) {
            if ("1151".equals(contact.getType())) {
                contact.setCompany(null);
                contact.setDepartment(null);
            }
            if ("1025".equals(contact.getType())) {
                contact.setGoodsName(null);
            }
            contact.setType(getContactDefaultType().getNodeId());
        }
        // Only an unsaved contact without a create time gets one here.
        if (contact.getCreateTime() == null) {
            contact.setCreateTime(new Date());
        }
        contact.setUpdateTime(new Date());
        ContactsProcessor.saveOne(contact, false, archivedInfo);
    }

    /**
     * Side effect: like addContact, it rewrites a non-enabled type to the default type before
     * comparing. Only contacts of the same type are compared. For "1025" goods names must match
     * exactly, for any other type names must. Example: a new contact (null id) named "Ann" whose
     * type is already held by a cached "Ann" gives true.
     */
    public boolean hasContactName(final ContactsContact contact) {
        if (getContactEnabledType(contact.getType()) == null) {
            contact.setType(getContactDefaultType().getNodeId());
        }
        for (ContactsContact contactsContact : contacts.values()) {
            if (contact.getType().equals(contactsContact.getType())) {
                // Skips the cached copy of the contact being edited, so renaming a contact never
                // clashes with itself. A null id means a new contact, so nothing is skipped.
                if (contact.getId() != null && contact.getId().equals(contactsContact.getId())) {
                    continue;
                } else {
                    if (contact.getType().equals("1025") && contact.getGoodsName().equals(contactsContact.getGoodsName())) {
                        return true;
                    }
                    if (!contact.getType().equals("1025") && contact.getName().equals(contactsContact.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void updateVcard(final ContactsVcard vcard) {
        // The cached list changes only when changed receives VCARD_UPDATE.
        vcard.setUpdateTime(new Date());
        ContactsProcessor.updateOne(vcard, false);
    }

    public void updateContact(final ContactsContact src, final ContactsContact contact) {
        // Only src's type is read. An unchanged type is a plain update. A changed type first moves
        // the contact's info snippet under the new type's node.
        contact.setUpdateTime(new Date());
        if (contact.getType().equals(src.getType())) {
            ContactsProcessor.updateOne(contact, false);
        } else {
            InfoSnippet infoSnippet = getMovedInfoSnippet(contact);
            ContactsProcessor.updateContactType(contact, infoSnippet, false);
        }
    }

    /**
     * Target node is the perc node of the contact's type. When that node has children, the loop
     * keeps overwriting toNode, so the last non-user-defined child wins. Example: children [A
     * system, B user, C system] gives C. All user-defined children leave the node itself.
     */
    public InfoSnippet getMovedInfoSnippet(final ContactsContact contact) {
        Percnode percNode = OISEditorProcessor.getPercNode(null, contact.getType(), false, false);
        List<Percnode> children = percNode.getChildren();
        String toNode = percNode.getId();
        if (!children.isEmpty()) {
            for (Percnode child : children) {
                if (!child.isIsUserDefined()) {
                    toNode = child.getId();
                }
            }
        }
        InfoSnippet infoSnippet = OISEditorProcessor.moveInfoSnippet(contact.getInfoId(), toNode);
        // The returned snippet's id is forced to the contact's info id before it goes to
        // updateContactType.
        infoSnippet.setId(contact.getInfoId());
        return infoSnippet;
    }

    public void addContactsAppModelListener(ContactsAppModelListener l) {
        listeners.add(l);
    }

    public void removeContactsAppModelListener(ContactsAppModelListener l) {
        // Removes the first listener equal to l. An unknown listener is ignored.
        listeners.remove(l);
    }

    private void fireAppModelChanged(ContactsAppModelEvent event) {
        // size() is read on each pass, so a listener added during a callback is also called in the
        // same round.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).appModelChanged(event);
        }
    }

    public void setSelectedVcardIds(List<String> selectedVcardIds) {
        this.selectedVcardIds = selectedVcardIds;
    }

    public void setSelectedContactIds(List<String> selectedContactIds) {
        this.selectedContactIds = selectedContactIds;
    }

    /**
     * Each non-empty selection goes out as one batch. A list is cleared only when its batch
     * reports true, so on failure those ids stay selected for another try. The cached entries go
     * when the delete events arrive in changed.
     */
    public void delSelected() {
        if (!selectedVcardIds.isEmpty()) {
            Boolean delOnes = ContactsProcessor.delByIds2(selectedVcardIds, ContactsVcard.class, false, false);
            if (delOnes) {
                selectedVcardIds.clear();
            }
        }
        if (!selectedContactIds.isEmpty()) {
            Boolean delOnes = ContactsProcessor.delByIds2(selectedContactIds, ContactsContact.class, false, false);
            if (delOnes) {
                selectedContactIds.clear();
            }
        }
        if (!selectedGroupIds.isEmpty()) {
            Boolean delOnes = ContactsProcessor.delByIds2(selectedGroupIds, ContactsGroup.class, false, false);
            if (delOnes) {
                selectedGroupIds.clear();
            }
        }
    }
    //begin for ContactsSearchList

    List<String> searchPropertyTypes;
    {
        // Property types whose values searchAllFields also matches. Properties of any other type
        // are ignored.
        searchPropertyTypes = Arrays.asList(ContactsProperty.PHONE_MOBILE, ContactsProperty.PHONE_WORK, ContactsProperty.PHONE_HOME,
                ContactsProperty.CYDOWID_DEFAULT, ContactsProperty.ADDRESS_HOME, ContactsProperty.ADDRESS_WORK);
    }

    public List<ContactsItem> searchContacts(String keyword) {
        // Null or empty keyword: every cached contact is returned, without consulting use records.
        if (keyword == null || keyword.isEmpty()) {
            ArrayList<ContactsItem> items = new ArrayList<>();
            contacts.values().forEach(contactsContact -> {
                items.add(new ContactsItem(contactsContact));
            });
            return items;
        }
        List<ContactsContact> searchContacts = searchAllFields(keyword);
        return searchWithUserecord(keyword, searchContacts);
    }

    /**
     * Case-insensitive substring match. Name, goods name, company and position are tried in that
     * order, then the listed property types. The first hit adds the contact and moves on, so each
     * contact appears at most once. Example: key "ANN" matches the name "Joanna".
     */
    private List<ContactsContact> searchAllFields(String searchKey) {
        searchKey = searchKey.toLowerCase();
        List<ContactsContact> ret = new ArrayList<>();
        for (ContactsContact contact : contacts.values()) {
            String fieldValue = null;
            //name,goodsName,company,position
            fieldValue = contact.getName();
            if (fieldValue != null && !fieldValue.isEmpty() && fieldValue.toLowerCase().contains(searchKey)) {
                ret.add(contact);
                continue;
            }

            fieldValue = contact.getGoodsName();
            if (fieldValue != null && !fieldValue.isEmpty() && fieldValue.toLowerCase().contains(searchKey)) {
                ret.add(contact);
                continue;
            }

            fieldValue = contact.getCompany();
            if (fieldValue != null && !fieldValue.isEmpty() && fieldValue.toLowerCase().contains(searchKey)) {
                ret.add(contact);
                continue;
            }

            fieldValue = contact.getPosition();
            if (fieldValue != null && !fieldValue.isEmpty() && fieldValue.toLowerCase().contains(searchKey)) {
                ret.add(contact);
                continue;
            }

            for (ContactsProperty property : contact.getProperties()) {
                if (searchPropertyTypes.contains(property.getType())) {
                    if (property.getValue().toLowerCase().contains(searchKey)) {
                        ret.add(contact);
                        // One matching property is enough, so the property loop stops there.
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Contacts matched by keyword come first, each taking its first use record. Each
     * use record is consumed once. A second pass appends contacts matched only through remaining
     * use records, and infoIds stops any contact from being listed twice. Example: keyword matches
     * A; records exist for A and B; result is [A, B]. The list from
     * searchUserecords is modified through its iterator.
     */
    public List<ContactsItem> searchWithUserecord(String keyword, List<ContactsContact> searchContacts) {
        List<ContactsItem> items = new ArrayList<>();
        // A null result is handled like an empty one throughout.
        List<UseRecordView> lookUserecords = ContactsProcessor.searchUserecords(keyword);
        Set<String> infoIds = new HashSet<>();
        for (ContactsContact contact : searchContacts) {
            ContactsItem item = new ContactsItem(contact);
            if (lookUserecords != null && !lookUserecords.isEmpty()) {
                Iterator<UseRecordView> it = lookUserecords.iterator();
                while (it.hasNext()) {
                    UseRecordView useRecordView = it.next();
                    if (useRecordView.getInfoid().equals(contact.getInfoId())) {
                        it.remove();
                        infoIds.add(contact.getInfoId());
                        break;
                    }
                }
            }
            items.add(item);
        }
        // The second pass compares each remaining record with the whole cache, so its cost grows
        // with records times contacts.
        if (lookUserecords != null && !lookUserecords.isEmpty() && !contacts.isEmpty()) {
            for (UseRecordView useRecordView : lookUserecords) {
                // Records left over for a contact already listed are skipped. Example: records [A,
                // A, B] with A matched: the first pass consumes one A, and here the second A is
                // skipped because infoIds holds it.
                if (infoIds.contains(useRecordView.getInfoid())) {
                    continue;
                }
                for (ContactsContact contact : contacts.values()) {
                    if (useRecordView.getInfoid().equals(contact.getInfoId())) {
                        ContactsItem item = new ContactsItem(contact);
                        items.add(item);
                        infoIds.add(useRecordView.getInfoid());
                        break;
                    }
                }
            }
        }
        return items;
    }

    /**
     * The return value is what saveRecord reports. An existing record with the
     * same text is reused and moved to the front, so each keyword appears once. The history holds
     * at most 10 entries. With 10 stored, adding a new keyword makes 11 and the entry at index 10,
     * the oldest, is deleted both in storage and in memory.
     */
    public synchronized boolean saveSearchRecord(String keyword) {
        // An empty keyword is reported as saved without calling ContactsProcessor.
        if (keyword.isEmpty()) {
            return true;
        }
        SearchRecord record = null;
        // pos counts the records before the match, so a failed save can put the match back at the
        // same index.
        int pos = 0;
        Iterator<SearchRecord> it = history.iterator();
        while (it.hasNext()) {
            SearchRecord next = it.next();
            if (next.getContent().equals(keyword)) {
                record = next;
                it.remove();
                break;
            }
            pos++;
        }
        // If saveRecord fails, a matching record removed above is put back in its place.
        boolean existed = record != null;
        if (record == null) {
            record = new SearchRecord();
            record.setContent(keyword);
        }
        boolean ret = ContactsProcessor.saveRecord(record);
        if (ret) {
            history.add(0, record);
            if (history.size() > 10) {
                // After adding at the front, index 10 is the eleventh, oldest entry.
                SearchRecord del = history.get(10);
                ContactsProcessor.delRecord(del);
                history.remove(del);
            }
        } else if (existed) {
            history.add(pos, record);
        }
        return ret;
    }
    /**
     * Newest first. Instance fields are initialized before the constructor body, so this list
     * already exists when checkAndLoad runs, despite where it is declared.
     */
    private final List<SearchRecord> history = new ArrayList<>();

    public List<SearchRecord> getHistory() {
        // Live list, not a copy.
        return history;
    }

    /**
     * The first record with that exact content leaves memory before storage is asked to delete it,
     * so it stays gone from memory even if delRecord returns false. Returns true when no record
     * matches.
     */
    public boolean delRecordByKeyword(String keyword) {
        Iterator<SearchRecord> it = history.iterator();
        while (it.hasNext()) {
            SearchRecord record = it.next();
            if (record.getContent().equals(keyword)) {
                it.remove();
                return ContactsProcessor.delRecord(record);
            }
        }
        return true;
    }

    public boolean delAllRecord() {
        // Memory is cleared whatever delAllRecord reports.
        history.clear();
        return ContactsProcessor.delAllRecord();
    }
    //end

    @Override
    public void changed(ContactsEvent ce) {
        // Dispatches on the payload: an entity for create and update, a String for deletes and
        // REFRESH_CYDOWID, and a List for group relation create and delete. Event ids are compared
        // with ==.
        ContactsAppModelEvent event = null;
        Object data = ce.getData();
        if (data instanceof ContactsVcard) {
            ContactsVcard vcard = (ContactsVcard) data;
            // Appended for every vcard event. On VCARD_UPDATE the loop then removes the first
            // vcard with the same id. Example: [v1 old] becomes [v1 old, v1 new] and then [v1
            // new].
            vcards.add(vcard);
            if (ce.getEventID() == ContactsEvent.VCARD_CREATE) {
                event = new ContactsAppModelEvent(ContactsAppModelEvent.VCARD_ADD, vcard);
            }
            if (ce.getEventID() == ContactsEvent.VCARD_UPDATE) {
                Iterator<ContactsVcard> it = vcards.iterator();
                while (it.hasNext()) {
                    ContactsVcard oldVcard = it.next();
                    if (vcard.getId().equals(oldVcard.getId())) {
                        it.remove();
                        break;
                    }
                }
                event = new ContactsAppModelEvent(ContactsAppModelEvent.VCARD_UPDATE, vcard);
            }
            fireAppModelChanged(event);
        } else if (data instanceof ContactsContact) {
            ContactsContact contact = (ContactsContact) data;
            if (ce.getEventID() == ContactsEvent.CONTACT_CREATE) {
                // put replaces any cached contact with the same id, so create and update both
                // leave one entry.
                contacts.put(contact.getId(), contact);
                event = new ContactsAppModelEvent(ContactsAppModelEvent.CONTACT_ADD, contact);
            } else if (ce.getEventID() == ContactsEvent.CONTACT_UPDATE) {
                contacts.put(contact.getId(), contact);
                event = new ContactsAppModelEvent(ContactsAppModelEvent.CONTACT_UPDATE, contact);
            }
            fireAppModelChanged(event);
        } else if (data instanceof ContactsGroup) {
            ContactsGroup group = (ContactsGroup) data;
            if (ce.getEventID() == ContactsEvent.GROUP_CREATE) {
                groups.add(group);
                event = new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_ADD, group);
            } else if (ce.getEventID() == ContactsEvent.GROUP_UPDATE) {
                Iterator<ContactsGroup> it = groups.iterator();
                while (it.hasNext()) {
                    ContactsGroup oldGroup = it.next();
                    if (group.getId().equals(oldGroup.getId())) {
                        it.remove();
                        break;
                    }
                }
                // The updated group is re-added at the end, so it moves to the end of the list.
                groups.add(group);
                event = new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_UPDATE, group);
            }
            fireAppModelChanged(event);
        } else if (data instanceof String) {
            String id = (String) data;
            if (ce.getEventID() == ContactsEvent.VCARD_DELETE) {
                Iterator<ContactsVcard> it = vcards.iterator();
                while (it.hasNext()) {
                    ContactsVcard oldVcard = it.next();
                    if (id.equals(oldVcard.getId())) {
                        it.remove();
                        break;
                    }
                }
                event = new ContactsAppModelEvent(ContactsAppModelEvent.VCARD_DEL, id);
            }
            if (ce.getEventID() == ContactsEvent.CONTACT_DELETE) {
                // The contact leaves the cache, then at most one of its relations is removed from
                // each group. GROUP_UPDATE fires for every group, changed or not, before
                // CONTACT_DEL fires below.
                contacts.remove(id);
                event = new ContactsAppModelEvent(ContactsAppModelEvent.CONTACT_DEL, id);
                for (ContactsGroup group : groups) {
                    Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();
                    while (it.hasNext()) {
                        ContactsGroupRelation relation = it.next();
                        if (id.equals(relation.getContactId())) {
                            it.remove();
                            break;
                        }
                    }
                    fireAppModelChanged(new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_UPDATE, group));
                }
            }
            if (ce.getEventID() == ContactsEvent.GROUP_DELETE) {
                Iterator<ContactsGroup> it = groups.iterator();
                while (it.hasNext()) {
                    ContactsGroup oldGroup = it.next();
                    if (id.equals(oldGroup.getId())) {
                        it.remove();
                        break;
                    }
                }
                event = new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_DEL, id);
            }
            if (ce.getEventID() == ContactsEvent.REFRESH_CYDOWID) {
                // The String payload here is a phone number. updateCydowid fires its own vcard and
                // contact updates before REFRESH_CYDOWID is sent.
                String phone = (String) data;
                updateCydowid(phone, ContactsProcessor.getDordeniaIdByPhone(phone, false));
                event = new ContactsAppModelEvent(ContactsAppModelEvent.REFRESH_CYDOWID, phone);
            }
            if (event != null) {
                fireAppModelChanged(event);
            }
        } else if (data instanceof List) {
            if (ce.getEventID() == ContactsEvent.GROUPRELATION_CREATE) {
                // Relations whose group id matches no cached group are dropped. The set sends one
                // GROUP_UPDATE per touched group, even when it gains several relations.
                Set<ContactsGroup> needRefresh = new HashSet<>();
                List<ContactsGroupRelation> addRelations = (List) data;
                for (ContactsGroupRelation relation : addRelations) {
                    for (ContactsGroup group : groups) {
                        if (group.getId().equals(relation.getGroupId())) {
                            group.getGroupRelations().add(relation);
                            needRefresh.add(group);
                            break;
                        }
                    }
                }
                needRefresh.forEach(group -> {
                    fireAppModelChanged(new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_UPDATE, group));
                });
            }
            if (ce.getEventID() == ContactsEvent.GROUPRELATION_DELETE) {
                Set<ContactsGroup> needRefresh = new HashSet<>();
                List<String> delRelationIds = (List) data;
                label:
                for (String relationId : delRelationIds) {
                    for (ContactsGroup group : groups) {
                        Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();
                        while (it.hasNext()) {
                            ContactsGroupRelation relation = it.next();
                            if (relationId.equals(relation.getId())) {
                                it.remove();
                                needRefresh.add(group);
                                // Once a relation id is found, the search jumps to the next id
                                // without scanning the remaining groups.
                                continue label;
                            }
                        }
                    }
                }
                needRefresh.forEach(group -> {
                    fireAppModelChanged(new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_UPDATE, group));
                });
            }
        }
    }

    /**
     * A null or empty cydowid changes nothing. Every vcard and contact whose PHONE properties
     * contain the phone but whose CYDOWID properties lack the cydowid gets a CYDOWID_DEFAULT
     * property and an update event. The change is made in memory only; no save call is made here.
     */
    public void updateCydowid(String phone, String cydowid) {
        if (StringUtils.isEmpty(cydowid)) {
            return;
        }
        Iterator<ContactsVcard> vcardsIterator = vcards.iterator();
        while (vcardsIterator.hasNext()) {
            ContactsVcard vcard = vcardsIterator.next();
            if (!vcard.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && vcard.getProperties(ContactsProperty.PHONE).contains(phone)) {
                vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.VCARD_UPDATE, vcard);
                fireAppModelChanged(event);
            }
        }
        Iterator<ContactsContact> contactsIterator = contacts.values().iterator();
        while (contactsIterator.hasNext()) {
            ContactsContact contact = contactsIterator.next();
            if (!contact.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && contact.getProperties(ContactsProperty.PHONE).contains(phone)) {
                contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.CONTACT_UPDATE, contact);
                fireAppModelChanged(event);
            }
        }
    }

    public ContactsType getVcardType(String type) {
        for (ContactsType contactsType : types) {
            // With a type given, the first type matching by name or node id is returned. With none
            // given, the first type with node id "1580" is returned.
            if (type != null && !type.isEmpty() || !contactsType.getNodeId().equals("1580")) {
                if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                    return contactsType;
                }
            } else {
                // no type given: the first vcard type is used
                return contactsType;
            }
        }
        return null;
    }

    public ContactsVcard getNewEditVcard() {
        // Sorting a copy leaves the cached list's order untouched.
        List<ContactsVcard> vs = new ArrayList<>();
        vs.addAll(vcards);
        ContactsVcard vcard;
        if (!vs.isEmpty()) {
            // Newest create time first, so the copy is taken from the most recently created vcard.
            Collections.sort(vs, (o1, o2) -> o2.getCreateTime().compareTo(o1.getCreateTime()));
            vcard = vs.get(0).copyNew();
        } else {
            vcard = new ContactsVcard();
        }
        vcard.setDefaultflag(false);
        Date start = new Date();
        vcard.setStartTime(start);
        // Example: a vcard started now ends at the same moment 10 years later.
        vcard.setEndTime(OriDate.dateAdd(start, Calendar.YEAR, 10));
        return vcard;
    }

    /**
     * Selected ids are resolved against the cache in selection order and unknown ids are skipped.
     * Both selections are cleared before doShare runs, whatever it returns.
     */
    public synchronized ShareResult share(final List<OContactItem> listcontact, final String shareNote, boolean isDordeniaCloudType) {
        List<ContactsVcard> shareVcards = new ArrayList<>();
        List<ContactsContact> shareContacts = new ArrayList<>();
        if (selectedVcardIds != null && !selectedVcardIds.isEmpty()) {
            for (String vid : selectedVcardIds) {
                for (ContactsVcard vcard : vcards) {
                    if (vcard.getId().equals(vid)) {
                        shareVcards.add(vcard);
                        break;
                    }
                }
            }
            selectedVcardIds.clear();
        }
        if (selectedContactIds != null && !selectedContactIds.isEmpty()) {
            for (String cid : selectedContactIds) {
                ContactsContact get = contacts.get(cid);
                if (get != null) {
                    shareContacts.add(get);
                }
            }
            selectedContactIds.clear();
        }
        return new ContactsShareModel().doShare(listcontact, shareVcards, shareContacts, shareNote, isDordeniaCloudType);
    }

    /**
     * Like getContactType, but disabled types never match. Null or empty input gives null.
     */
    public ContactsType getContactEnabledType(String type) {
        if (type != null && !type.isEmpty()) {
            for (ContactsType contactsType : types) {
                if (contactsType.isEnabled()) {
                    if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                        return contactsType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches by name or node id, enabled or not. Null or empty input gives null.
     */
    public ContactsType getContactType(String type) {
        if (type != null && !type.isEmpty()) {
            for (ContactsType contactsType : types) {
                if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                    return contactsType;
                }
            }
        }
        return null;
    }

    /**
     * The type with node id "1136", or null when types holds none.
     */
    public ContactsType getContactDefaultType() {
        for (ContactsType contactsType : types) {
            if (contactsType.getNodeId().equals("1136")) {
                return contactsType;
            }
        }
        return null;
    }

    public void doAfterClose() {
        // History, selections and hasLoaded are left as they are. Only the caches and listeners
        // are cleared.
        contacts.clear();
        listeners.clear();
        types.clear();
        vcards.clear();
        groups.clear();
        ContactsProcessor.removeContactsListener(this);
    }

    public void createGroup(ContactsGroup group, List<String> contactIds) {
        // Relations start with null relation and group ids and are attached to the group before
        // saveOne.
        contactIds.forEach(contactId -> {
            group.getGroupRelations().add(new ContactsGroupRelation(null, null, contactId, new Date()));
        });
        ContactsProcessor.saveOne(group, false, null);
    }

    public void updateGroup(ContactsGroup group) {
        group.setUpdateTime(new Date());
        ContactsProcessor.updateOne(group, false);
    }

    /**
     * Brings the contact's membership in line with groupIds. Listed groups without the contact
     * gain a relation. Unlisted groups that hold it lose its first relation. Removals are sent
     * before additions, each as one batch. Example: contact in G1 and G2 with groupIds [G2, G3]
     * removes the G1 relation and adds G3.
     */
    public void updateGroup(ContactsContact contact, List<String> groupIds) {
        List<String> removeRelations = new ArrayList<>();
        List<ContactsGroupRelation> addRelations = new ArrayList<>();
        for (ContactsGroup group : groups) {
            boolean in = false;
            for (ContactsGroupRelation relation : group.getGroupRelations()) {
                if (relation.getContactId().equals(contact.getId())) {
                    in = true;
                    break;
                }
            }
            if (groupIds.contains(group.getId())) {
                if (in) {
                    continue;
                }
                ContactsGroupRelation relation = new ContactsGroupRelation(null, group.getId(), contact.getId(), new Date());
                addRelations.add(relation);
            } else {
                if (in) {
                    for (ContactsGroupRelation groupRelation : group.getGroupRelations()) {
                        if (groupRelation.getContactId().equals(contact.getId())) {
                            removeRelations.add(groupRelation.getId());
                            break;
                        }
                    }
                }
            }
        }
        if (!removeRelations.isEmpty()) {
            ContactsProcessor.removeGroupRelations(removeRelations, false);
        }
        if (!addRelations.isEmpty()) {
            ContactsProcessor.saveGroupRelations(addRelations, false);
        }
    }

    public List<ContactsGroup> getGroups() {
        return groups;
    }

    public List<ContactsContact> getGroupContacts(ContactsGroup group) {
        // Relation order is kept. An id missing from the cache adds a null entry.
        List<ContactsContact> groupContacts = new ArrayList<>();
        List<String> contactIds = new ArrayList<>();
        group.getGroupRelations().forEach(relation -> {
            contactIds.add(relation.getContactId());
        });
        contactIds.forEach(contactId -> {
            groupContacts.add(contacts.get(contactId));
        });
        return groupContacts;
    }

    /**
     * Sorts a copy of the group's relation list, newest update time first. At most newTop
     * contacts are taken; a newTop of zero or less never meets the size check, so all are taken.
     * Ids missing from the cache are dropped after the limit, so fewer than newTop may be
     * returned. Example: newTop 3 with 5 relations gives the 3 newest.
     */
    public List<ContactsContact> getGroupContacts(ContactsGroup group, int newTop) {
        List<ContactsContact> groupContacts = new ArrayList<>();
        List<ContactsGroupRelation> relations = new ArrayList<>(group.getGroupRelations());
        Collections.sort(relations, (o1, o2) -> o2.getUpdateTime().compareTo(o1.getUpdateTime()));
        List<String> contactIds = new ArrayList<>();
        for (ContactsGroupRelation relation : relations) {
            contactIds.add(relation.getContactId());
            if (contactIds.size() == newTop) {
                break;
            }
        }
        contactIds.stream().map(contactId -> contacts.get(contactId)).filter(get -> (get != null)).forEachOrdered(get -> {
            groupContacts.add(get);
        });
        return groupContacts;
    }

    /**
     * An unsaved contact (null id) belongs to no group. Each group is listed once, even if it
     * holds several relations to the contact.
     */
    public List<ContactsGroup> getContactsGroups(ContactsContact contact) {
        List<ContactsGroup> contactsGroups = new ArrayList<>();
        if (contact.getId() == null) {
            return contactsGroups;
        }
        for (ContactsGroup group : groups) {
            for (ContactsGroupRelation groupRelation : group.getGroupRelations()) {
                if (contact.getId().equals(groupRelation.getContactId())) {
                    contactsGroups.add(group);
                    break;
                }
            }
        }
        return contactsGroups;
    }

    /**
     * One new relation per id, in list order, saved as one batch. Membership already present is
     * not checked here. An empty list sends nothing.
     */
    public void addGroupMembers(ContactsGroup group, List<String> contactIds) {
        List<ContactsGroupRelation> addRelations = new ArrayList<>();
        contactIds.stream().map(contactId
                -> new ContactsGroupRelation(null, group.getId(), contactId, new Date())).forEachOrdered(relation -> {
                    addRelations.add(relation);
                });
        if (!addRelations.isEmpty()) {
            ContactsProcessor.saveGroupRelations(addRelations, false);
        }
    }

    /**
     * Only the first group with that id is searched. An unknown group id, or contacts with no
     * relation, send nothing.
     */
    public void removeGroupMembers(String groupId, List<String> contactIds) {
        List<String> removeRelations = new ArrayList<>();
        for (ContactsGroup group : groups) {
            if (group.getId().equals(groupId)) {
                group.getGroupRelations().stream().filter((groupRelation) -> (contactIds.contains(groupRelation.getContactId()))).forEachOrdered((groupRelation) -> {
                    removeRelations.add(groupRelation.getId());
                });
                break;
            }
        }
        if (!removeRelations.isEmpty()) {
            ContactsProcessor.removeGroupRelations(removeRelations, false);
        }
    }

    public void setSelectedGroupIds(List<String> selectedGroupIds) {
        this.selectedGroupIds = selectedGroupIds;
    }

    /**
     * Returns true when the name is free. A new group (null id) clashes with any cached group of
     * that name. A saved group ignores itself. Example: renaming group G to its own name gives
     * true.
     */
    public boolean checkGroupName(ContactsGroup group, String groupName) {
        for (ContactsGroup contactsGroup : groups) {
            if (group.getId() == null) {
                if (contactsGroup.getName().equals(groupName)) {
                    return false;
                }
            } else {
                if (!group.getId().equals(contactsGroup.getId())) {
                    if (contactsGroup.getName().equals(groupName)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Acts only when vcards exist and none is flagged default. A full copy of the newest-created
     * vcard is flagged default and updated. The cached list changes when changed receives
     * VCARD_UPDATE.
     */
    public synchronized void checkAndMakeNewDefault() {
        if (vcards.isEmpty()) {
            return;
        }
        for (ContactsVcard contactsVcard : vcards) {
            if (contactsVcard.getDefaultflag()) {
                return;
            }
        }
        List<ContactsVcard> tmp = new ArrayList<>();
        tmp.addAll(vcards);
        Collections.sort(tmp, (o1, o2) -> o2.getCreateTime().compareTo(o1.getCreateTime()));
        ContactsVcard vcard = tmp.get(0).copyFull();
        vcard.setDefaultflag(true);
        ContactsProcessor.updateOne(vcard, false);
    }
}
