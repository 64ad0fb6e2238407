/*
 * Keeps the in-memory state of the contacts app: vcards, contacts, types, search results,
 * selections and pending channel messages. The constructor registers the instance with
 * ContactsProcessor for contact and channel events and with ContactsCacheManager. loadData fills
 * the lists once. After that, changed edits vcards and contacts, and messageNotify and handleMsg
 * edit messages. The add, update and delete methods hand work to ContactsProcessor without
 * touching the lists. Each list change is passed to the registered ContactsAppModelListeners as a
 * ContactsAppModelEvent. doAfterClose empties everything and drops both processor registrations.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelEvent;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsBasicInfo;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsJobInfo;
import com.dordenia.app.contacts.data.entity.ContactsOtherInfo;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.share.ContactsShareModel;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsAppModel implements ContactsListener, DordeniaChannelListener {

    private Logger logger = OriLog.getLogger(ContactsAppModel.class);

    private List<ContactsType> types = new ArrayList<ContactsType>();
    /**
     * The synchronized wrapper lasts only until loadData replaces the list with the one the
     * processor returns.
     */
    private List<ContactsVcard> vcards = Collections.synchronizedList(new ArrayList<ContactsVcard>());
    /**
     * setSelectedVcardIds stores the caller's own list, so the clear() calls in delSelected and
     * share also empty the caller's list.
     */
    private List<String> selectedVcardIds = new ArrayList<String>();
    private List<ContactsContact> contacts = Collections.synchronizedList(new ArrayList<ContactsContact>());
    /**
     * Starts empty and holds the result of the last searchContacts call. After an empty key it is
     * the contacts list itself, not a copy.
     */
    private List<ContactsContact> searchContacts = new ArrayList<ContactsContact>();
    private List<String> selectedContactIds = new ArrayList<String>();

    private List<ContactsAppModelListener> listeners = new ArrayList<ContactsAppModelListener>();

    private List<DordeniaChannelMessage> messages = Collections.synchronizedList(new ArrayList<DordeniaChannelMessage>());

    /**
     * Set only after every fetch in loadData has returned, so a load that throws partway leaves it
     * false and loadData can run again.
     */
    private boolean hasLoaded = false;

    /**
     * Registering in the constructor means events can reach changed and messageNotify before
     * loadData runs. doAfterClose undoes the two ContactsProcessor registrations.
     */
    public ContactsAppModel() {
        ContactsProcessor.addContactsListener(this);
        ContactsProcessor.addCyChnlListener(this);
        ContactsCacheManager.setAppModel(this);
    }

    public void loadData() {
        //防止重复加载
        if (hasLoaded) return;

        ContactsVcard vcard = new ContactsVcard();
        vcard.setDeleted(false);
        // The example object with deleted set to false selects only undeleted cards. The result
        // replaces the field's list rather than being copied into it.
        vcards = (List<ContactsVcard>) ContactsProcessor.getSelectiveOnes(vcard);

        ContactsContact contact = new ContactsContact();
        contact.setDeleted(false);
        contacts = (List<ContactsContact>) ContactsProcessor.getSelectiveOnes(contact);

        types = ContactsProcessor.getTypes();

        messages = ContactsProcessor.getNewMsgs();
        // Puts the freshly fetched messages oldest first before listeners are told.
        sortMessages();

        hasLoaded = true;

        // Fired only on the first successful load and carries no data, so listeners must read the
        // lists themselves.
        ContactsAppModelEvent event = new ContactsAppModelEvent(
                ContactsAppModelEvent.REFRESH_DEFAULT, null);
        fireAppModelChanged(event);
    }

    /**
     * 获得专用类型（名片侠专用）
     */
    public List<ContactsType> getVcardTypes() {
        // Keeps the types whose node id is "1580". getContactTypes keeps exactly the rest, so each
        // type lands in one of the two lists.
        List<ContactsType> vcTypes = new ArrayList<ContactsType>();
        for (ContactsType type : types) {
            if (type.getNodeId().equals("1580")) {
                vcTypes.add(type);
            }
        }
        return vcTypes;
    }

    /**
     * 获得通用类型（名片侠和名片夹共用）
     */
    public List<ContactsType> getContactTypes() {
        List<ContactsType> contactTypes = new ArrayList<ContactsType>();
        for (ContactsType type : types) {
            if (!type.getNodeId().equals("1580")) {
                contactTypes.add(type);
            }
        }
        return contactTypes;
    }


    /**
     * Returns the live list, so later edits by changed or doAfterClose show through to the caller.
     */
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
     * 添加单张名片
     */
    public void addVcard(ContactsVcard vcard) {
        // Only hands the card to the processor. vcards grows only when changed handles an add
        // event carrying the card.
        ContactsProcessor.saveOne(vcard);
    }

    /**
     * 添加联系人
     */
    public void addContact(ContactsContact contact) {
        ContactsProcessor.saveOne(contact);
    }

    /**
     * 修改名片
     */
    public void updateVcard(ContactsVcard vcard) {
        ContactsProcessor.updateOne(vcard);
    }

    /**
     * 修改联系人
     */
    public void updateContact(ContactsContact src, ContactsContact contact) {
        // With an unchanged type this is a plain update. A new type also moves the contact's info
        // snippet to the new type's node before the type change is saved.
        if (contact.getType().equals(src.getType())) {
            ContactsProcessor.updateOne(contact);
        } else {
            InfoSnippet infoSnippet = getMovedInfoSnippet(contact);
            ContactsProcessor.updateContactType(contact, infoSnippet);
        }
    }

    /**
     * Finds the node for the contact's type and moves the contact's info snippet there. The target
     * is the node itself when it has no children. Otherwise the loop never breaks, so the last
     * child that is not user-defined wins. If every child is user-defined, the node itself stays
     * the target. The returned snippet gets its id set back to the contact's info id.
     */
    public InfoSnippet getMovedInfoSnippet(ContactsContact contact) {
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
        infoSnippet.setId(contact.getInfoId());
        return infoSnippet;
    }

    public void addContactsAppModelListener(ContactsAppModelListener l) {
        this.listeners.add(l);
    }

    public void removeContactsAppModelListener(ContactsAppModelListener l) {
        this.listeners.remove(l);
    }

    /**
     * Notifies listeners in the order they were added.
     */
    private void fireAppModelChanged(ContactsAppModelEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).appModelChanged(event);
        }
    }

    public void setSelectedVcardIds(List<String> selectedIds) {
        this.selectedVcardIds = selectedIds;
    }

    public void setSelectedContactIds(List<String> selectedIds) {
        this.selectedContactIds = selectedIds;
    }

    /**
     * 批量删除
     */
    public void delSelected() {
        // A selection is cleared only when delByIds returns true, so after a failed delete the ids
        // stay selected. Neither list is changed here.
        if (!selectedVcardIds.isEmpty()) {
            Boolean delOnes = ContactsProcessor.delByIds(selectedVcardIds, ContactsVcard.class, false);
            if (delOnes) {
                selectedVcardIds.clear();
            }
        }
        if (!selectedContactIds.isEmpty()) {
            Boolean delOnes = ContactsProcessor.delByIds(selectedContactIds, ContactsContact.class, false);
            if (delOnes) {
                selectedContactIds.clear();
            }
        }
    }

    /**
     * 查找联系人
     *
     * @param type all/name/company/position/address
     */
    public void searchContacts(String type, String searchKey) {
        // A null or empty key shows every loaded contact by aliasing the contacts list. In this
        // case type is never read.
        if (searchKey == null || searchKey.isEmpty()) {
            ContactsContact contact = new ContactsContact();
            contact.setDeleted(false);
            searchContacts = contacts;
        } else {
            if (type.equals("all")) {
                // "all" hands the key to a search across all fields of ContactsContact.
                searchContacts = (List<ContactsContact>) ContactsProcessor.searchAllFields(searchKey, ContactsContact.class);
            } else {
                // The sub-objects are created so that the setters below have something to write
                // into. A type other than the four listed sends an example with no search fields
                // set.
                ContactsContact like = new ContactsContact();
                like.setBasicInfo(new ContactsBasicInfo());
                like.setJobInfo(new ContactsJobInfo());
                like.setOtherInfo(new ContactsOtherInfo());
                // "name" fills both the name and the goods name, and "address" fills both the
                // company and home addresses. This lets one key match either field.
                if (type.equals("name")) {
                    like.getBasicInfo().setName(searchKey);
                    like.getBasicInfo().setGoodsName(searchKey);//商业品牌
                }
                if (type.equals("company")) {
                    like.getJobInfo().setCompany(searchKey);
                }
                if (type.equals("position")) {
                    like.getJobInfo().setPosition(searchKey);
                }
                if (type.equals("address")) {
                    like.getJobInfo().setComAddr(searchKey);
                    like.getOtherInfo().setHomeAddr(searchKey);
                }
                searchContacts = (List<ContactsContact>) ContactsProcessor.searchOnes(like);
            }
        }
    }

    /**
     * Event id 0 appends the carried item, 2 replaces the item with the same id, and 4 removes by
     * id. Each branch fires the matching VCARD_ or CONTACT_ event only when it changed a list.
     */
    public void changed(ContactsEvent ce) {
        if (ce.getEventID() == 0) {
            Object data = ce.getData();
            if (data instanceof ContactsVcard) {
                ContactsVcard vcard = (ContactsVcard) data;
                vcards.add(vcard);
                ContactsAppModelEvent event = new ContactsAppModelEvent(
                        ContactsAppModelEvent.VCARD_ADD, vcard);
                fireAppModelChanged(event);
                return;
            }
            if (data instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) data;
                contacts.add(contact);
                ContactsAppModelEvent event = new ContactsAppModelEvent(
                        ContactsAppModelEvent.CONTACT_ADD, contact);
                fireAppModelChanged(event);
                return;
            }
        }

        if (ce.getEventID() == 2) {
            Object data = ce.getData();
            if (data instanceof ContactsVcard) {
                ContactsVcard vcard = (ContactsVcard) data;
                // The old entry is removed and the new one appended, so an updated item moves to
                // the end of the list. If no entry has the id, nothing changes and no event fires.
                Iterator<ContactsVcard> it = vcards.iterator();
                while (it.hasNext()) {
                    ContactsVcard oldVcard = it.next();
                    if (vcard.getId().equals(oldVcard.getId())) {
                        it.remove();
                        vcards.add(vcard);
                        ContactsAppModelEvent event = new ContactsAppModelEvent(
                                ContactsAppModelEvent.VCARD_UPDATE, vcard);
                        fireAppModelChanged(event);
                        return;
                    }
                }
            }
            if (data instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) data;
                Iterator<ContactsContact> it = contacts.iterator();
                while (it.hasNext()) {
                    ContactsContact oldContact = it.next();
                    if (contact.getId().equals(oldContact.getId())) {
                        it.remove();
                        contacts.add(contact);
                        ContactsAppModelEvent event = new ContactsAppModelEvent(
                                ContactsAppModelEvent.CONTACT_UPDATE, contact);
                        fireAppModelChanged(event);
                        return;
                    }
                }
            }
        }

        if (ce.getEventID() == 4) {
            // The delete event carries only the id string. vcards is searched first and the first
            // match returns, so an id present in both lists removes just the card.
            String id = (String) ce.getData();
            Iterator<ContactsVcard> vcardsIterator = vcards.iterator();
            while (vcardsIterator.hasNext()) {
                ContactsVcard vcard = vcardsIterator.next();
                if (vcard.getId().equals(id)) {
                    vcardsIterator.remove();
                    ContactsAppModelEvent event = new ContactsAppModelEvent(
                            ContactsAppModelEvent.VCARD_DEL, id);
                    fireAppModelChanged(event);
                    return;
                }
            }
            Iterator<ContactsContact> contactsIterator = contacts.iterator();
            while (contactsIterator.hasNext()) {
                ContactsContact contact = contactsIterator.next();
                if (contact.getId().equals(id)) {
                    contactsIterator.remove();
                    ContactsAppModelEvent event = new ContactsAppModelEvent(
                            ContactsAppModelEvent.CONTACT_DEL, id);
                    fireAppModelChanged(event);
                    return;
                }
            }
        }
    }

    public ContactsContact detectConflict(ContactsContact newContact) {
        ContactsContact conflictContact = ContactsProcessor
                .getConflictContact(newContact);
        return conflictContact;
    }

    /**
     * A null or empty type picks the first type whose node id is "1580". Otherwise the first type
     * whose name or node id equals the argument is returned, or null if none does.
     */
    public ContactsType getVcardType(String type) {
        for (ContactsType contactsType : types) {
            if ((type == null || type.isEmpty()) && contactsType.getNodeId().equals("1580")) {
                return contactsType;
            }
            if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                return contactsType;
            }
        }
        return null;
    }

    /**
     * 获得最新一张名片供编辑
     */
    public ContactsVcard getNewEditVcard() {
        ContactsVcard vcard = new ContactsVcard();
        List<ContactsVcard> vs = new ArrayList<ContactsVcard>();
        // Uses the loaded cards when there are any. Otherwise it fetches with a blank example,
        // which sets no deleted filter, unlike loadData.
        if (!vcards.isEmpty()) {
            vs = vcards;
        } else {
            vs = (List<ContactsVcard>) ContactsProcessor.getSelectiveOnes(new ContactsVcard());
        }
        try {
            // Sorts vs in place, newest creation time first. When vs is vcards, this reorders the
            // model's own list.
            Collections.sort(vs, new Comparator<ContactsVcard>() {
                public int compare(ContactsVcard o1, ContactsVcard o2) {
                    return o2.getCreateTime().compareTo(o1.getCreateTime());
                }
            });
            // With no cards, or on clone failure, a blank card is returned, still with its
            // times set.
            if (!vs.isEmpty()) {
                // Hands out a clone of the newest card rather than the list's entry.
                vcard = (ContactsVcard) vs.get(0).clone();
            }
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
        Date start = new Date();
        vcard.setStartTime(start);
        vcard.setEndTime(OriDate.dateAdd(start, 1, 10));
        return vcard;
    }

    /**
     * 分享多个名片或联系人给多个用户
     */
    public synchronized void share(List<String> listcontact, String shareNote, boolean isDordeniaCloudType) {
        // Collected cards and contacts follow the order of the lists, not the order of the
        // selection. Ids with no match are dropped. Both selections are cleared before doShare
        // runs.
        List<ContactsVcard> shareVcards = new ArrayList<ContactsVcard>();
        List<ContactsContact> shareContacts = new ArrayList<ContactsContact>();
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
        ContactsShareModel shareModel = new ContactsShareModel();
        shareModel.doShare(listcontact, shareVcards, shareContacts, shareNote, isDordeniaCloudType);
    }

    /**
     * 将新消息按接收时间排序
     */
    public void sortMessages() {
        // Ascending receive time, so the oldest message is first. The shared list is sorted in
        // place.
        Collections.sort(messages, new Comparator<DordeniaChannelMessage>() {
            public int compare(DordeniaChannelMessage o1, DordeniaChannelMessage o2) {
                return o1.getReceiveTime().compareTo(o2.getReceiveTime());
            }
        });
    }

    public List<DordeniaChannelMessage> getMessages() {
        return messages;
    }

    /**
     * 收到新消息通知
     */
    public void messageNotify(DordeniaChannelEvent cce) {
        DordeniaChannelMessage message = cce.getMessage();
        // Appended to the end without calling sortMessages. The MSG_NEW event carries no data.
        messages.add(message);
        ContactsAppModelEvent event = new ContactsAppModelEvent(
                ContactsAppModelEvent.MSG_NEW, null);
        fireAppModelChanged(event);
    }

    public boolean handleMsg(DordeniaChannelMessage message) {
        // Membership and removal go through the message's equals. A message not in the list is
        // left alone and false is returned.
        if (!messages.contains(message)) {
            return false;
        } else {
            messages.remove(message);
            // The handle state is set before the message is written back through
            // ContactsProcessor.
            message.setHandleState(1);
            ContactsProcessor.updateLocalCyChnlMessage(message);
            ContactsAppModelEvent event = new ContactsAppModelEvent(
                    ContactsAppModelEvent.MSG_PASS, null);
            fireAppModelChanged(event);
            return true;
        }
    }

    public ContactsType getContactType(String type) {
        // Unlike getVcardType, a null or empty type returns null instead of a default.
        if (type == null || type.isEmpty()) return null;
        for (ContactsType contactsType : types) {
            if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                return contactsType;
            }
        }
        return null;
    }

    public ContactsType getContactDefaultType() {
        // Returns the first type whose node id is "1136", or null when types holds none or is not
        // loaded yet.
        for (ContactsType contactsType : types) {
            if (contactsType.getNodeId().equals("1136")) {
                return contactsType;
            }
        }
        return null;
    }

    /**
     * 退出应用做的一些操作
     */
    public void doAfterClose() {
        // Listeners are cleared as well, so nothing registered earlier hears from this instance
        // again.
        contacts.clear();
        listeners.clear();
        messages.clear();
        searchContacts.clear();
        types.clear();
        vcards.clear();

        ContactsProcessor.removeContactsListener(this);
        ContactsProcessor.removeCyChnlListener();
    }

}
