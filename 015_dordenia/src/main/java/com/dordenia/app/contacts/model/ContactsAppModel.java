/*
 * Keeps the contacts application's in-memory state (vcards, contacts, groups with their member
 * relations, type definitions, channel messages and the current selections) and tells registered
 * ContactsAppModelListener objects when that state changes. Writes go through ContactsProcessor,
 * and the lists here are brought up to date in changed(), which receives ContactsProcessor's
 * events and re-fires them under the model's own event numbers. The constructor registers the
 * model with ContactsProcessor and doAfterClose() removes it, so each instance must be closed once
 * it is no longer used. checkAndLoad() must run before the lookups here return anything, because
 * until then the type, vcard, contact, group and message lists are empty.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.share.ContactsShareModel;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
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

/**
 * desc : 产品模型层
 */
public class ContactsAppModel implements ContactsListener {

    private Logger logger;

    /**
     * Every known type, loaded by checkAndLoad; node id "1580" separates vcard types from contact
     * types in the getters below.
     */
    private List<ContactsType> types = new ArrayList<>();

    /**
     * Wrapped as a synchronized list because changed() can add to it and remove from it while
     * other methods iterate it.
     */
    private List<ContactsVcard> vcards = Collections.synchronizedList(new ArrayList<ContactsVcard>());

    /**
     * The caller's own list is stored by the setter, so clear() in delSelected and share also
     * empties the caller's list.
     */
    private List<String> selectedVcardIds = new ArrayList<>();

    private List<ContactsContact> contacts = Collections.synchronizedList(new ArrayList<ContactsContact>());

    /**
     * Result of the last searchContacts call; after an empty search it is the same list object as
     * contacts, so changes to one show in the other.
     */
    private List<ContactsContact> searchContacts;

    private List<String> selectedContactIds = new ArrayList<>();

    private List<String> selectedGroupIds = new ArrayList<>();

    /**
     * Plain ArrayList with no synchronization; it is changed only through the add/remove methods
     * and doAfterClose.
     */
    private List<ContactsAppModelListener> listeners;

    /**
     * Channel messages with no level-2 entries and no repeated msgid, as filtered by
     * addChannelMessage.
     */
    private List<DordeniaChannelMessage> messages;
    /**
     * checkAndLoad replaces this wrapper with the list returned by ContactsProcessor, so after
     * loading it is no longer the synchronized wrapper.
     */
    private List<ContactsGroup> groups = Collections.synchronizedList(new ArrayList<ContactsGroup>());

    /**
     * Set once by checkAndLoad and never reset, so a second call does no loading, even after
     * doAfterClose.
     */
    private boolean hasLoaded;

    public ContactsAppModel() {
        logger = OriLog.getLogger(ContactsAppModel.class);
        listeners = new ArrayList<ContactsAppModelListener>();
        messages = Collections.synchronizedList(new ArrayList<DordeniaChannelMessage>());
        searchContacts = new ArrayList<>();
        hasLoaded = false;
        // Registration means changed() may be called as soon as construction ends; doAfterClose
        // undoes it.
        ContactsProcessor.addContactsListener(this);
    }

    //加载查询出的Vcards信息
    public synchronized boolean checkAndLoad() {
        // Returns true when data was already loaded and false when this call did the load. It is
        // synchronized with share and addChannelMessage, so a load does not overlap them.
        if (hasLoaded) {
            return true;
        }
        ContactsVcard vcardEntity = new ContactsVcard();
        vcardEntity.setDeleted(false);
        vcards.addAll((List) ContactsProcessor.getSelectiveOnes(vcardEntity));

        //加载查询的联系人信息
        ContactsContact contactEntity = new ContactsContact();
        contactEntity.setDeleted(false);
        contacts.addAll((List) ContactsProcessor.getSelectiveOnes(contactEntity));
        // Unlike vcards and contacts, groups gets no deleted=false filter, and the list is
        // replaced rather than appended to.
        groups = (List) ContactsProcessor.getSelectiveOnes(new ContactsGroup());
        types = ContactsProcessor.getTypes(true);

        // notify is false because the single event 6 below announces the whole load; the sort puts
        // the merged messages in receive-time order.
        addChannelMessage(ContactsProcessor.getNewMsgs(), false);
        sortMessages();
        hasLoaded = true;

        // Event 6 with no data tells listeners that everything was loaded at once.
        ContactsAppModelEvent modelEvent = new ContactsAppModelEvent(6, null);
        fireAppModelChanged(modelEvent);
        return false;
    }

    public boolean isHasLoaded() {
        return hasLoaded;
    }

    /**
     * Keeps the types whose node id is "1580"; getContactTypes returns the rest, so the two
     * results together cover types.
     */
    public List<ContactsType> getVcardTypes() {
        List<ContactsType> vcTypes = new ArrayList<>();
        for (ContactsType type : types) {
            if (type.getNodeId().equals("1580")) {
                vcTypes.add(type);
            }
        }

        return vcTypes;
    }

    public List<ContactsType> getContactTypes() {
        List<ContactsType> contactTypes = new ArrayList<>();
        for (ContactsType type : types) {
            if (!type.getNodeId().equals("1580")) {
                contactTypes.add(type);
            }
        }

        return contactTypes;
    }

    public List<ContactsVcard> getVcards() {
        return vcards;
    }

    public List<ContactsContact> getContacts() {
        return contacts;
    }

    public List<ContactsContact> getSearchContacts() {
        return searchContacts;
    }

    /**
     * Nothing is added to vcards here; the copy in memory only changes when ContactsProcessor
     * reports the save back through changed().
     */
    public void addVcard(ContactsVcard vcard) {
        ContactsProcessor.saveOne(vcard);
    }

    public void addContact(ContactsContact contact) {
        // getContactType returns null for an unknown type, so such a contact is given the default
        // type (node id "1136"). Before that, the fields kept only by raw types "1151" and "1025"
        // are cleared.
        if (getContactType(contact.getType()) == null) {
            //无具体类型的话，修改为默认类型
            if (contact.getType().equals("1151")) {
                contact.setCompany(null);
                contact.setDepartment(null);
            }

            if (contact.getType().equals("1025")) {
                contact.setGoodsName(null);
            }
            contact.setType(getContactDefaultType().getNodeId());
        }

        ContactsProcessor.saveOne(contact);
    }

    /**
     * Reports whether another contact of the same type already uses this contact's name. Type
     * "1025" compares goodsName, and every other type compares name. Like addContact, it first
     * changes an unknown type to the default. For example, a new contact with a null id, named
     * "Li", matches any stored contact of the same type named "Li". When editing, the record with
     * the same id is skipped so the contact does not clash with itself.
     */
    public boolean hasContactName(ContactsContact contact) {
        if (getContactType(contact.getType()) == null) {
            //无具体类型的话，修改为默认类型
            contact.setType(getContactDefaultType().getNodeId());
        }
        for (ContactsContact contact1 : contacts) {
            if (contact.getType().equals(contact1.getType())) {
                //修改名字的话,id不为空
                if (contact.getId() == null || !contact.getId().equals(contact1.getId())) {
                    if (contact.getType().equals("1025") && contact.getGoodsName().equals(contact1.getGoodsName())) {
                        return true;
                    }

                    if (!contact.getType().equals("1025") && contact.getName().equals(contact1.getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    //保存到数据库
    public void updateVcard(ContactsVcard vcard) {
        ContactsProcessor.updateOne(vcard);
    }

    //保存到数据库
    public void updateContact(ContactsContact oldContact, ContactsContact contact) {
        // When the type changes, the contact's info snippet has to be moved to the new type's node
        // before updateContactType saves both.
        if (contact.getType().equals(oldContact.getType())) {
            ContactsProcessor.updateOne(contact);
        } else {
            InfoSnippet snippet = getMovedInfoSnippet(contact);
            ContactsProcessor.updateContactType(contact, snippet);
        }
    }

    /**
     * Finds the target node for the contact's type. If that node has children, the last child that
     * is not user-defined wins. For example, children [A user-defined, B, C] give C, and only
     * user-defined children give the parent itself. The contact's info snippet is moved there, and
     * the result gets the contact's infoId as its id.
     */
    public InfoSnippet getMovedInfoSnippet(ContactsContact contact) {
        Percnode parent = OISEditorProcessor.getPercNode(null, contact.getType(), false, false);
        List<Percnode> children = parent.getChildren();
        String toNode = parent.getId();
        if (!children.isEmpty()) {
            for (Percnode node : children) {
                if (!node.isIsUserDefined()) {
                    toNode = node.getId();
                }
            }
        }

        InfoSnippet snippet = OISEditorProcessor.moveInfoSnippet(contact.getInfoId(), toNode);
        snippet.setId(contact.getInfoId());
        return snippet;
    }

    public void addContactsAppModelListener(ContactsAppModelListener listener) {
        listeners.add(listener);
    }

    public void removeContactsAppModelListener(ContactsAppModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * The index loop reads size() again on each pass, so a listener added during dispatch also
     * gets the current event.
     */
    private void fireAppModelChanged(ContactsAppModelEvent appModelEvent) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).appModelChanged(appModelEvent);
        }
    }

    public void setSelectedVcardIds(List<String> selectedVcardIds) {
        this.selectedVcardIds = selectedVcardIds;
    }

    public void setSelectedContactIds(List<String> selectedContactIds) {
        this.selectedContactIds = selectedContactIds;
    }

    /**
     * Each selection is cleared only when its delete reports success, so after a failure those ids
     * stay selected for another attempt. The lists in memory are updated later through changed().
     */
    public void delSelected() {
        if (!selectedVcardIds.isEmpty()) {
            Boolean delVcard = ContactsProcessor.delByIds(selectedVcardIds, ContactsVcard.class, false);
            if (delVcard) {
                selectedVcardIds.clear();
            }
        }

        if (!selectedContactIds.isEmpty()) {
            Boolean delContact = ContactsProcessor.delByIds(selectedContactIds, ContactsContact.class, false);
            if (delContact) {
                selectedContactIds.clear();
            }
        }

        if (!selectedGroupIds.isEmpty()) {
            Boolean delGroups = ContactsProcessor.delByIds(selectedGroupIds, ContactsGroup.class, false);
            if (delGroups) {
                selectedGroupIds.clear();
            }
        }
    }

    //搜索联系人
    public void searchContacts(String type, String searchKey) {
        // An empty key shares the full contacts list itself and does not copy it; the unused
        // sample there has no effect.
        if (searchKey == null || searchKey.isEmpty()) {
            ContactsContact esample = new ContactsContact();
            esample.setDeleted(false);
            searchContacts = contacts;
        } else {
            if (type.equals("all")) {//搜索全部字段
                // "all" searches every field of ContactsContact on the processor side.
                searchContacts = (List) ContactsProcessor.searchAllFields(searchKey, ContactsContact.class);
            } else {
                ContactsContact sample = new ContactsContact();
                // A "name" search sets both name and goodsName, so products of type "1025" are
                // found by the same key.
                if (type.equals("name")) {
                    sample.setName(searchKey);
                    sample.setGoodsName(searchKey);
                }
                if (type.equals("company")) {
                    sample.setCompany(searchKey);
                }
                if (type.equals("position")) {
                    sample.setPosition(searchKey);
                }

                if (type.equals("address")) {
                    // An address search becomes a property on the sample, with a null owner id
                    // because the sample has never been saved.
                    sample.getProperties().add(new ContactsProperty(sample.getId(), ContactsProperty.ADDRESS, searchKey));
                }

                // Any other type value leaves the sample blank, and the search depends entirely on
                // what searchOnes does with an empty sample.
                searchContacts = (List) ContactsProcessor.searchOnes(sample);
            }
        }
    }

    /**
     * Keeps the lists in memory in step with ContactsProcessor and converts its event ids to model
     * event ids. Vcard 0→0 and 1→2, contact 3→1 and 4→3, group 6→10 and 7→11. An id string gives
     * 2→4, 5→5, 8→12 and 11→13, and relation lists (9 and 10) give 11 for each group they touch.
     */
    @Override
    public void changed(ContactsEvent contactsEvent) {
        ContactsAppModelEvent modelEvent = null;
        Object data = contactsEvent.getData();

        // The branches are chosen by the payload's runtime class, and each one ends with return,
        // so at most one branch runs per event.
        if (data instanceof ContactsVcard) {
            ContactsVcard vcard = (ContactsVcard) data;
            vcards.add(vcard);
            if (contactsEvent.getEventID() == 0) {
                modelEvent = new ContactsAppModelEvent(0, vcard);
            }

            if (contactsEvent.getEventID() == 1) {
                for (Iterator<ContactsVcard> iter = vcards.iterator(); iter.hasNext(); ) {
                    ContactsVcard ov = iter.next();
                    if (vcard.getId().equals(ov.getId())) {
                        iter.remove();
                        break;
                    }
                }
                modelEvent = new ContactsAppModelEvent(2, vcard);
            }

            fireAppModelChanged(modelEvent);
            return;
        }

        if (data instanceof ContactsContact) {
            ContactsContact contact = (ContactsContact) data;
            // An update (4) removes the old entry with the same id and appends the new object, so
            // the updated contact moves to the end of the list.
            if (contactsEvent.getEventID() == 3) {
                contacts.add(contact);
                modelEvent = new ContactsAppModelEvent(1, contact);
            } else if (contactsEvent.getEventID() == 4) {
                for (Iterator<ContactsContact> iter = contacts.iterator(); iter.hasNext(); ) {
                    ContactsContact oc = iter.next();
                    if (contact.getId().equals(oc.getId())) {
                        iter.remove();
                        break;
                    }
                }
                contacts.add(contact);
                modelEvent = new ContactsAppModelEvent(3, contact);
            }
            fireAppModelChanged(modelEvent);
            return;
        }

        if (data instanceof ContactsGroup) {
            ContactsGroup group = (ContactsGroup) data;
            if (contactsEvent.getEventID() == 6) {//create
                groups.add(group);
                modelEvent = new ContactsAppModelEvent(10, group);
            } else if (contactsEvent.getEventID() == 7) {//update
                for (Iterator<ContactsGroup> iterator = groups.iterator(); iterator.hasNext(); ) {
                    ContactsGroup oldGroup = iterator.next();
                    if (group.getId().equals(oldGroup.getId())) {
                        iterator.remove();
                        break;
                    }
                }
                groups.add(group);
                modelEvent = new ContactsAppModelEvent(11, group);
            }
            fireAppModelChanged(modelEvent);
            return;
        }

        if (data instanceof String) {
            String id = (String) data;
            if (contactsEvent.getEventID() == 2) {//删除vcard
                for (Iterator<ContactsVcard> iter = vcards.iterator(); iter.hasNext(); ) {
                    ContactsVcard ov = iter.next();
                    if (id.equals(ov.getId())) {
                        iter.remove();
                        break;
                    }
                }
                modelEvent = new ContactsAppModelEvent(4, id);
            }

            if (contactsEvent.getEventID() == 5) {//删除一个contact
                for (Iterator<ContactsContact> iter = contacts.iterator(); iter.hasNext(); ) {
                    ContactsContact oc = iter.next();
                    if (id.equals(oc.getId())) {
                        iter.remove();
                        break;
                    }
                }
                modelEvent = new ContactsAppModelEvent(5, id);

                //联系人删除的话，要到对应的组里面修改
                for (ContactsGroup group : groups) {
                    for (Iterator<ContactsGroupRelation> iterator = group.getGroupRelations().iterator(); iterator.hasNext(); ) {
                        ContactsGroupRelation groupRelation = iterator.next();
                        if (id.equals(groupRelation.getContactId())) {
                            iterator.remove();
                            break;
                        }
                    }
                    // Event 11 is sent for every group after a contact is deleted, whether or not
                    // that group had a relation to it; only the first matching relation in each
                    // group is removed.
                    fireAppModelChanged(new ContactsAppModelEvent(11, group));
                }
            }

            if (contactsEvent.getEventID() == 8) {//删除group
                for (Iterator<ContactsGroup> iterator = groups.iterator(); iterator.hasNext(); ) {
                    ContactsGroup oldGroup = iterator.next();
                    if (id.equals(oldGroup.getId())) {
                        iterator.remove();
                        break;
                    }
                }
                modelEvent = new ContactsAppModelEvent(12, id);
            }

            // The payload is a phone number here; the matching id is looked up and added to vcards
            // and contacts that list that phone.
            if (contactsEvent.getEventID() == 11) {//添加cydowId
                String phone = (String) data;
                updateCydowid(phone, ContactsProcessor.getDordeniaIdByPhone(phone, false));
                modelEvent = new ContactsAppModelEvent(13, phone);
            }

            // Only the String branch checks for null here, because its event ids do not all set
            // modelEvent.
            if (modelEvent != null) {
                fireAppModelChanged(modelEvent);
            }
            return;
        }

        if (data instanceof List) {
            if (contactsEvent.getEventID() == 9) {//添加组关系
                Set<ContactsGroup> needRefresh = new HashSet<>();
                // Each new relation is added to the first group with a matching groupId, and
                // relations with no loaded group are dropped. The set makes sure each touched
                // group is announced once, however many relations it received.
                List<ContactsGroupRelation> addRelations = (List<ContactsGroupRelation>) data;
                for (ContactsGroupRelation groupRelation : addRelations) {
                    for (ContactsGroup group : groups) {
                        if (group.getId().equals(groupRelation.getGroupId())) {
                            group.getGroupRelations().add(groupRelation);
                            needRefresh.add(group);
                            break;
                        }
                    }
                }

                for (ContactsGroup group : needRefresh) {
                    fireAppModelChanged(new ContactsAppModelEvent(11, group));
                }
            }
            if (contactsEvent.getEventID() == 10) {//删除组关系
                Set<ContactsGroup> needRefresh = new HashSet<>();
                List<String> delRelationIds = (List<String>) data;
                for (String relationId : delRelationIds) {
                    // out stops the search across groups once a relation id is found, since a
                    // relation id belongs to only one group.
                    boolean out = false;

                    for (ContactsGroup group : groups) {
                        Iterator<ContactsGroupRelation> iterator = group.getGroupRelations().iterator();

                        while (iterator.hasNext()) {
                            ContactsGroupRelation relation = iterator.next();
                            if (relationId.equals(relation.getId())) {
                                iterator.remove();
                                needRefresh.add(group);
                                out = true;
                                break;
                            }
                        }

                        if (out) {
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
     * Adds the id, as a CYDOWID_DEFAULT property, to each vcard and contact whose PHONE properties
     * contain the phone. Records already listing that id among their CYDOWID properties are
     * skipped, so repeated calls do not add it twice. Only the objects in memory change here,
     * because the method calls nothing that saves.
     */
    public void updateCydowid(String phone, String cydowid) {
        Iterator<ContactsVcard> vunit = vcards.iterator();
        while (vunit.hasNext()) {
            ContactsVcard vcard = vunit.next();
            if (vcard.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
                continue;
            }

            if (vcard.getProperties(ContactsProperty.PHONE).contains(phone)) {
                vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                ContactsAppModelEvent appModelEvent = new ContactsAppModelEvent(2, vcard);
                fireAppModelChanged(appModelEvent);
            }
        }

        Iterator<ContactsContact> cunit = contacts.iterator();
        while (cunit.hasNext()) {
            ContactsContact contact = cunit.next();
            if (contact.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
                continue;
            }

            if (contact.getProperties(ContactsProperty.PHONE).contains(phone)) {
                contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                ContactsAppModelEvent appModelEvent = new ContactsAppModelEvent(3, contact);
                fireAppModelChanged(appModelEvent);
            }
        }
    }

    /**
     * A null or empty key returns the first type with node id "1580"; otherwise a type is matched
     * by name or node id, whichever comes first in types.
     */
    public ContactsType getVcardType(String sortOrName) {
        for (ContactsType type : types) {
            if ((sortOrName == null || sortOrName.isEmpty()) && type.getNodeId().equals("1580")) {
                return type;
            }

            if (type.getName().equals(sortOrName) || type.getNodeId().equals(sortOrName)) {
                return type;
            }
        }

        return null;
    }

    /**
     * Builds a vcard to edit from a clone of the newest existing one, or from a blank vcard. When
     * vcards is not empty, the model's own list is sorted in place, newest createTime first.
     */
    public ContactsVcard getNewEditVcard() {
        ContactsVcard vcard = new ContactsVcard();

        List<ContactsVcard> vs = new ArrayList<>();

        if (!vcards.isEmpty()) {
            vs = vcards;
        } else {
            vs = (List) ContactsProcessor.getSelectiveOnes(new ContactsVcard());
        }

        // Any failure, such as an empty list making get(0) throw, is logged, and a blank vcard is
        // used instead.
        try {
            //按创建时间倒序
            Collections.sort(vs, new Comparator<ContactsVcard>() {
                @Override
                public int compare(ContactsVcard o1, ContactsVcard o2) {
                    if (o1.getCreateTime().after(o2.getCreateTime())) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            vcard = (ContactsVcard) vs.get(0).clone();
        } catch (Exception ex) {
            logger.error(ex);
            vcard = new ContactsVcard();
        }

        // The validity window always starts now, whether the vcard was cloned or blank.
        Date start = new Date();
        vcard.setStartTime(start);
        vcard.setEndTime(OriDate.dateAdd(start, 1, 10));

        return vcard;
    }

    /**
     * Shares the selected vcards and contacts, taking objects from the loaded lists, so a selected
     * id with no loaded record is skipped. Selections are cleared before the share request, so
     * they are gone even if doShare fails.
     */
    public synchronized void share(List<OContactItem> listcontact, String shareNote, boolean isDordeniaCloudType) {
        List<ContactsVcard> shareVcards = new ArrayList<>();
        List<ContactsContact> shareContacts = new ArrayList<>();
        if (!selectedVcardIds.isEmpty()) {
            for (ContactsVcard vcard : vcards) {
                if (selectedVcardIds.contains(vcard.getId())) {
                    shareVcards.add(vcard);
                }
            }

            selectedVcardIds.clear();
        }

        if (!selectedContactIds.isEmpty()) {
            for (ContactsContact contact : contacts) {
                if (selectedContactIds.contains(contact.getId())) {
                    shareContacts.add(contact);
                }
            }

            selectedContactIds.clear();
        }

        //发送请求
        new ContactsShareModel().doShare(listcontact, shareVcards, shareContacts, shareNote, isDordeniaCloudType);
    }

    /**
     * Sorts messages in place by receiveTime, oldest first, and equal times compare as 0.
     */
    public void sortMessages() {
        Collections.sort(messages, new Comparator<DordeniaChannelMessage>() {
            @Override
            public int compare(DordeniaChannelMessage o1, DordeniaChannelMessage o2) {
                if (o1.getReceiveTime().after(o2.getReceiveTime())) {
                    return 1;
                } else if (o1.getReceiveTime().before(o2.getReceiveTime())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    public List<DordeniaChannelMessage> getMessages() {
        return messages;
    }

    /**
     * Removes from the caller's msgs list, in place, every level-2 message and every message whose
     * msgid is already held. Whatever remains is appended. When notify is true, listeners get
     * event 8, but only if something was added. The caller's list is changed by this call, and no
     * sort happens here.
     */
    public synchronized void addChannelMessage(List<DordeniaChannelMessage> msgs, boolean notify) {
        for (Iterator<DordeniaChannelMessage> iter = msgs.iterator(); iter.hasNext(); ) {
            DordeniaChannelMessage nmsg = iter.next();
            //level为2的消息，删除掉
            if (nmsg.getLevel() == 2) {
                iter.remove();
                continue;
            }

            //已经存在的消息，也需要删除掉
            for (DordeniaChannelMessage cmsg : messages) {
                if (cmsg.getMsgid().equals(nmsg.getMsgid())) {
                    iter.remove();
                    break;
                }
            }
        }

        if (!msgs.isEmpty()) {
            messages.addAll(msgs);
            if (notify) {
                ContactsAppModelEvent event = new ContactsAppModelEvent(8, null);
                fireAppModelChanged(event);
            }
        }
    }

    /**
     * Returns false when the message is not held, using the list's equals-based lookup. Otherwise
     * it removes the message, marks it handled with state 1, saves that through ContactsProcessor
     * and fires event 9.
     */
    public boolean handleMsg(DordeniaChannelMessage message) {
        if (!messages.contains(message)) {
            return false;
        }

        messages.remove(message);
        //说明已经处理过了
        message.setHandleState(1);

        ContactsProcessor.updateCyChnlMessageFromLocal(message);

        ContactsAppModelEvent event = new ContactsAppModelEvent(9, null);
        fireAppModelChanged(event);
        return true;
    }

    /**
     * Unlike getVcardType, a null or empty key returns null, which addContact and hasContactName
     * read as "use the default type".
     */
    public ContactsType getContactType(String sortOrName) {
        if (sortOrName == null || sortOrName.isEmpty()) {
            return null;
        }

        for (ContactsType type : types) {
            if (type.getName().equals(sortOrName) || type.getNodeId().equals(sortOrName)) {
                return type;
            }
        }

        return null;
    }

    /**
     * Returns null when no type has node id "1136", including before checkAndLoad has filled
     * types.
     */
    public ContactsType getContactDefaultType() {
        for (ContactsType type : types) {
            if (type.getNodeId().equals("1136")) {
                return type;
            }
        }

        return null;
    }

    /**
     * Empties every list and stops receiving ContactsProcessor events. Because of the listener
     * clear, nothing is told about the close. hasLoaded stays true, so checkAndLoad will not
     * reload afterwards.
     */
    public void doAfterClose() {
        contacts.clear();
        listeners.clear();
        messages.clear();
        searchContacts.clear();
        types.clear();
        vcards.clear();
        groups.clear();
        ContactsProcessor.removeContactsListener(this);
    }

    public void createGroup(ContactsGroup group, List<String> contactIds) {
        for (String contactId : contactIds) {
            // The relations have no id or group id yet, because the group itself has no id before
            // saving.
            group.getGroupRelations().add(new ContactsGroupRelation(null, null, contactId, new Date()));
        }

        ContactsProcessor.saveOne(group);
    }

    public void updateGroup(ContactsGroup group) {
        ContactsProcessor.updateOne(group);
    }

    /**
     * Makes the contact's group membership match groupIds. It creates a relation for each listed
     * group that lacks the contact and deletes the relation for each other group that has it. For
     * example, membership {A, B} with groupIds [B, C] adds C and deletes the relation in A. The
     * groups in memory are not changed here; changed() applies the relation lists when events 9
     * and 10 arrive.
     */
    public void updateGroup(ContactsContact contact, List<String> groupIds) {
        List<String> delRelations = new ArrayList<>();
        List<ContactsGroupRelation> addRelations = new ArrayList<>();
        for (ContactsGroup group : groups) {
            if (groupIds.contains(group.getId())) {
                // getGroupContacts sorts each group's relation list in place as a side effect of
                // this check.
                if (getGroupContacts(group).contains(contact)) {
                    continue;
                } else {
                    ContactsGroupRelation relation = new ContactsGroupRelation(null, group.getId(), contact.getId(), new Date());
                    addRelations.add(relation);
                }
            } else {
                if (getGroupContacts(group).contains(contact)) {
                    Iterator<ContactsGroupRelation> iterator = group.getGroupRelations().iterator();
                    while (iterator.hasNext()) {
                        ContactsGroupRelation groupRelation = iterator.next();
                        if (groupRelation.getContactId().equals(contact.getId())) {
                            // Only the first relation for the contact in that group is deleted.
                            delRelations.add(groupRelation.getId());
                            break;
                        }
                    }
                }
            }
        }
        if (!delRelations.isEmpty()) {
            ContactsProcessor.delByIds(delRelations, ContactsGroupRelation.class, true);
        }
        if (!addRelations.isEmpty()) {
            ContactsProcessor.saveGroupRelations(addRelations);
        }
    }

    public List<ContactsGroup> getGroups() {
        return groups;
    }

    //获取组中的成员信息
    public List<ContactsContact> getGroupContacts(ContactsGroup group) {
        // Returns the group's members in the order of their relations, sorted in place by
        // updateTime, oldest first. Relations whose contact is not in contacts are skipped, so the
        // result can be shorter than the relation list.
        List<ContactsContact> groupContacts = new ArrayList<>();

        //排序
        Collections.sort(group.getGroupRelations(), new Comparator<ContactsGroupRelation>() {
            @Override
            public int compare(ContactsGroupRelation o1, ContactsGroupRelation o2) {
                if (o1.getUpdateTime().after(o2.getUpdateTime())) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        for (ContactsGroupRelation groupRelation : group.getGroupRelations()) {
            for (ContactsContact contact : contacts) {
                if (contact.getId().equals(groupRelation.getContactId())) {
                    groupContacts.add(contact);
                    break;
                }
            }
        }

        return groupContacts;
    }

    //获取联系人所在的组信息
    public List<ContactsGroup> getContactsGroups(ContactsContact contact) {
        // A contact that has never been saved has a null id and belongs to no group, so an empty
        // list is returned without checking any group.
        List<ContactsGroup> contactsGroups = new ArrayList<>();
        if (contact.getId() == null) {
            return contactsGroups;
        }

        for (ContactsGroup group : groups) {
            for (ContactsGroupRelation relation : group.getGroupRelations()) {
                if (contact.getId().equals(relation.getContactId())) {
                    contactsGroups.add(group);
                    break;
                }
            }
        }

        return contactsGroups;
    }

    /**
     * Ids that are already members are not checked, so the same contact can get a second relation
     * in the group.
     */
    public void addGroupMembers(ContactsGroup group, List<String> contactIds) {
        List<ContactsGroupRelation> addRelations = new ArrayList<>();
        for (String contactId : contactIds) {
            ContactsGroupRelation relation = new ContactsGroupRelation(null, group.getId(), contactId, new Date());
            addRelations.add(relation);
        }
        if (!addRelations.isEmpty()) {
            ContactsProcessor.saveGroupRelations(addRelations);
        }
    }

    /**
     * Only the first group with the matching id is searched; the deletes reach memory later
     * through event 10 in changed().
     */
    public void removeGroupMembers(String groupId, List<String> contactIds) {
        List<String> delRelations = new ArrayList<>();
        for (ContactsGroup group : groups) {
            if (group.getId().equals(groupId)) {
                Iterator<ContactsGroupRelation> iterator = group.getGroupRelations().iterator();
                while (iterator.hasNext()) {
                    ContactsGroupRelation groupRelation = iterator.next();
                    if (contactIds.contains(groupRelation.getContactId())) {

                        delRelations.add(groupRelation.getId());
                    }
                }
                break;
            }
        }
        if (!delRelations.isEmpty()) {
            ContactsProcessor.delByIds(delRelations, ContactsGroupRelation.class, true);
        }
    }

    public void setSelectedGroupIds(List<String> selectedGroupIds) {
        this.selectedGroupIds = selectedGroupIds;
    }

    /**
     * Returns false when the name is already taken. For a new group (null id), any group with that
     * name counts. When editing, only a group with a different id counts, so an edited group can
     * keep its own name.
     */
    public boolean checkGroupName(ContactsGroup group, String groupName) {
        for (ContactsGroup g : groups) {
            //添加的情况下，id为空。修改的情况下，id不会为空
            if (group.getId() == null && g.getName().equals(groupName)) {
                return false;
            }

            //修改的情况下。两者id不相同，却又名字相同了
            if (group.getId() != null && !group.getId().equals(g.getId()) && g.getName().equals(groupName)) {
                return false;
            }
        }

        return true;
    }
}
