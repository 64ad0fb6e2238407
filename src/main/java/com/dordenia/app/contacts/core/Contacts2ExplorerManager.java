/*
 * Keeps contacts and vcards in step with info snippets in the explorer, in both directions. Going
 * out, the add and update methods fill a snippet through ContactsInfoConverter. They number it
 * against same-named entries by a serial number or a version string, then create or update it
 * through ContactsExplorerAccess. Coming in, the *FromInfo methods turn snippets back into
 * entities, trim contacts to their type with verifyFields, and save them through the entity
 * managers. deleteContactFromInfo parks the deleted contact and its group relations in two shared
 * lists. A later addContactFromInfo or addContactsFromInfo for the same info id reuses that
 * contact and restores those relations, so the delete must come first.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.toexplorer.ContactsExplorerAccess;
import com.dordenia.app.contacts.toexplorer.ContactsExplorerListener;
import com.dordenia.app.contacts.toexplorer.ContactsInfoConverter;
import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton; the only instance comes from getInstance, so the explorer listener and the two parked
 * lists exist once per process.
 */
public class Contacts2ExplorerManager {

    private Logger logger = OriLog.getLogger(Contacts2ExplorerManager.class);

    /**
     * Created lazily on the first getInstance call and never replaced.
     */
    private static Contacts2ExplorerManager inst;
    private ContactsInfoConverter converter;
    /**
     * Contacts removed by an explorer delete, waiting to be reused when a snippet with the same
     * info id is added again; each one is taken out when it is matched, so it is reused at most
     * once.
     */
    private List<ContactsContact> deletedContacts;
    /**
     * Group relations of parked contacts, restored once a contact with the matching id is added
     * back from the explorer.
     */
    private List<ContactsGroupRelation> deletedRelations;

    private Contacts2ExplorerManager() {
        // 注册资源管理器监听器
        ContactsExplorerAccess.getInstance().addExplorerListener(new ContactsExplorerListener());

        converter = new ContactsInfoConverter();

        // Synchronized lists guard single calls only, so every iteration below is wrapped in a
        // synchronized block on the list, as Collections.synchronizedList requires.
        deletedContacts = Collections.synchronizedList(new ArrayList<>());
        deletedRelations = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Synchronized so that two threads cannot both see null and build two managers, which would
     * register the explorer listener twice.
     */
    public static synchronized Contacts2ExplorerManager getInstance() {
        if (inst == null) {
            inst = new Contacts2ExplorerManager();
        }
        return inst;
    }

    /**
     * Result order is node "1580" itself (when found) followed by the children of node "2002"; a
     * lookup that returns null simply adds nothing.
     */
    public List<Percnode> getAllNodes() {
        List<Percnode> nodes = new ArrayList<>();
        Percnode percNode = ContactsExplorerAccess.getInstance().getPercNode("1580", true);
        if (percNode != null) {
            nodes.add(percNode);
        }
        percNode = ContactsExplorerAccess.getInstance().getPercNode("2002", true);
        if (percNode != null) {
            nodes.addAll(percNode.getChildren());
        }

        return nodes;
    }

    /**
     * The snippet goes under the first non-user-defined child of the node named by the contact's
     * type.
     */
    public String addContactToInfo(ContactsContact contact, JSONObject archivedInfo) {
        String nodeId = getDefaultChild(contact.getType(), false);
        InfoSnippet initInfoSnippet = ContactsExplorerAccess.getInstance().initInfoSnippet(nodeId);

        converter.contactToInfoSnippet(contact, initInfoSnippet);

        // 设置版本号
        ContactsContact selective = new ContactsContact();
        selective.setDeleted(false);
        // Type "1025" is matched by goods name, every other type by name; the type must also
        // match, so namesakes of another type are not counted.
        if (contact.getType().equals("1025")) {
            selective.setGoodsName(contact.getGoodsName());
        } else {
            selective.setName(contact.getName());
        }
        selective.setType(contact.getType());

        List<ContactsContact> contacts = ContactsContactManager.getInstance().getContacts(selective);
        // Numbering and conflict resolution only happen when at least one non-deleted namesake
        // exists, otherwise the snippet keeps whatever the converter produced.
        if (!contacts.isEmpty()) {
            requireContactNo(contacts, initInfoSnippet);
        }

        // The source ties the snippet back to this contact's id, which is how the explorer side
        // can find the contact again.
        InfoSource infoSource = new InfoSource(contact.getId(), "OriContacts", 0);
        initInfoSnippet.setSource(infoSource);
        // 归档信息（接收分享时）：接收的渠道和分享带来的流转记录
        if (archivedInfo != null) {
            // opt returns the stored object as is and it is cast, so the archived JSON must hold a
            // ChannelType object under "channelType", not its text.
            initInfoSnippet.setArchivedChannelType((ChannelType) archivedInfo.opt("channelType"));
            initInfoSnippet.setArchivedChannelAccount(archivedInfo.optString("channelAccount"));
            if (archivedInfo.optJSONArray("travelrecord") != null) {
                initInfoSnippet.setTravelrecords(archivedInfo.optJSONArray("travelrecord").getList());
            }
        }

        return ContactsExplorerAccess.getInstance().createInfoSnippet(initInfoSnippet);
    }

    /**
     * Batch form of addContactToInfo that builds every snippet first and creates them in one
     * createInfoSnippets call, returning that call's list.
     */
    public List<String> addContactsToInfo(List<ContactsContact> contacts, JSONObject archivedInfo) {
        List<InfoSnippet> infoSnippets = new ArrayList<>();

        // 本地优化map
        Map<String, InfoSnippet> initInfos = new HashMap<>();
        // Keyed by name (or goods name) plus type; each list holds the stored snippets of
        // namesakes plus the snippets already numbered in this batch.
        Map<String, List<InfoSnippet>> oldConflict = new HashMap<>();

        for (ContactsContact contact : contacts) {
            String nodeId = getDefaultChild(contact.getType(), false);
            InfoSnippet infoSnippet = initInfos.get(nodeId);
            if (infoSnippet == null) {
                infoSnippet = ContactsExplorerAccess.getInstance().initInfoSnippet(nodeId);
                initInfos.put(nodeId, infoSnippet);
            }
            try {
                // Each contact gets its own clone of the cached template, so initInfoSnippet runs
                // once per node id rather than once per contact.
                infoSnippet = (InfoSnippet) infoSnippet.clone();
            } catch (CloneNotSupportedException ex) {
                logger.error(OriLog.logStack(ex));
            }
            converter.contactToInfoSnippet(contact, infoSnippet);

            // 设置版本号
            String tag = "";
            ContactsContact selective = new ContactsContact();
            if (contact.getType().equals("1025")) {
                selective.setGoodsName(contact.getGoodsName());
                tag += contact.getGoodsName();
            } else {
                selective.setName(contact.getName());
                tag += contact.getName();
            }
            selective.setType(contact.getType());
            tag += contact.getType();

            // The store is queried only the first time a tag is seen; later contacts with the same
            // tag reuse the list that earlier ones were appended to.
            List<InfoSnippet> oc = oldConflict.get(tag);
            if (oc == null) {
                oc = new ArrayList<>();
                List<ContactsContact> gets = ContactsContactManager.getInstance().getContacts(selective);
                if (gets != null && !gets.isEmpty()) {
                    getContactsInfo(oc, gets, nodeId);
                }

                oldConflict.put(tag, oc);
            }

            // Example with two new contacts named "Li" of one type and no stored namesakes. The
            // first finds an empty list and gets no serialno. The second finds the first, unsaved
            // and unnumbered, so the first is given 1 and the second gets 2.
            requireInfoNo(oc, infoSnippet);
            // Appending after numbering is what keeps same-named contacts within one batch from
            // receiving the same number.
            oc.add(infoSnippet);

            InfoSource infoSource = new InfoSource(contact.getId(), "OriContacts", 0);
            infoSnippet.setSource(infoSource);
            // 归档信息（接收分享时）：接收的渠道和分享带来的流转记录
            if (archivedInfo != null) {
                infoSnippet.setArchivedChannelType((ChannelType) archivedInfo.opt("channelType"));
                infoSnippet.setArchivedChannelAccount(archivedInfo.optString("channelAccount"));
                if (archivedInfo.optJSONArray("travelrecord") != null) {
                    infoSnippet.setTravelrecords(archivedInfo.optJSONArray("travelrecord").getList());
                }
            }

            infoSnippets.add(infoSnippet);
        }

        return ContactsExplorerAccess.getInstance().createInfoSnippets(infoSnippets);
    }

    /**
     * Looks up the snippets for the given contacts' info ids under nodeId and appends them to the
     * caller's list; a null lookup leaves the list unchanged.
     */
    private void getContactsInfo(List<InfoSnippet> infoSnippets, List<ContactsContact> contacts, String nodeId) {
        List<String> infoIds = new ArrayList<>();
        for (ContactsContact contactsContact : contacts) {
            infoIds.add(contactsContact.getInfoId());
        }
        List<InfoSnippet> getInfoSnippets = ContactsExplorerAccess.getInstance().getInfoSnippets(infoIds, nodeId);
        if (getInfoSnippets != null) {
            infoSnippets.addAll(getInfoSnippets);
        }
    }

    /**
     * Gives the new snippet the smallest positive serialno not used by the listed snippets; an
     * empty or null list leaves it unnumbered.
     */
    private void requireInfoNo(List<InfoSnippet> infoSnippets, InfoSnippet newInfoSnippet) {
        if (infoSnippets == null || infoSnippets.isEmpty()) {
            return;
        }

        int size = 1;
        List<String> serialnos = new ArrayList<>();

        newInfoSnippet.getMainstruct().put("serialno", size);
        for (InfoSnippet oldInfo : infoSnippets) {
            int no = 0;
            // The stored value is cast to int, so serialno must be kept as an Integer in the main
            // struct.
            if (oldInfo.getMainstruct().get("serialno") != null) {
                no = (int) oldInfo.getMainstruct().get("serialno");
            }
            // A missing or zero serialno counts as 1. An unsaved snippet (null or empty id) also
            // has 1 written into it, so it shows that number once created.
            if (no == 0) {
                if (oldInfo.getId() == null || oldInfo.getId().isEmpty()) {
                    oldInfo.getMainstruct().put("serialno", 1);
                }
                no = 1;
            }
            serialnos.add(String.valueOf(no));
            // size only grows and only past used values, so after the last snippet it is the
            // smallest free number. Example: used numbers 3 then 1 give 1, then 2.
            while (true) {
                if (serialnos.contains(String.valueOf(size))) {
                    size++;
                } else {
                    break;
                }
            }
            newInfoSnippet.getMainstruct().put("serialno", size);
        }

    }

    /**
     * Like requireInfoNo, but it reads each namesake's snippet from the explorer and counts only
     * those on the same node as the new snippet; the new snippet gets 1 even when none of them
     * match.
     */
    private void requireContactNo(List<ContactsContact> contacts, InfoSnippet newInfoSnippet) {

        int size = 1;
        int no;
        List<String> serialnos = new ArrayList<>();

        newInfoSnippet.getMainstruct().put("serialno", size);
        for (ContactsContact contactsContact : contacts) {
            InfoSnippet infoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(contactsContact.getInfoId());
            if (!infoSnippet.getNodeid().equals(newInfoSnippet.getNodeid())) {
                continue;
            }
            // A namesake with no serialno, or with 0, is counted as 1, so the newcomer starts at 2
            // in that case.
            no = 1;
            if (infoSnippet.getMainstruct().get("serialno") != null) {
                no = (int) infoSnippet.getMainstruct().get("serialno");
            }
            if (no == 0) {
                no = 1;
            }
            serialnos.add(String.valueOf(no));
            while (true) {
                if (serialnos.contains(String.valueOf(size))) {
                    size++;
                } else {
                    break;
                }
            }
            newInfoSnippet.getMainstruct().put("serialno", size);
        }

        // The namesake is kept as the explorer keeps a same-titled item: both join one serial
        // group (or one version group), so its create or update is no duplicate of the other.
        InfoSaveChecker checker = ContactsExplorerAccess.getInstance().getInfoSaveChecker(newInfoSnippet, null);
        if (checker != null && checker.startCheck()) {
            // MERGE2GROUP is preferred to VERSION; if the checker offers neither, nothing is
            // resolved here.
            if (checker.getMapResolutionType().get(InfoResolutionType.MERGE2GROUP)) {
                checker.resolutionConflict(InfoResolutionType.MERGE2GROUP);
            } else if (checker.getMapResolutionType().get(InfoResolutionType.VERSION)) {
                checker.resolutionConflict(InfoResolutionType.VERSION);
            }
        }
    }

    /**
     * Vcards always go under node "1580" and are matched by name only, among non-deleted vcards.
     */
    public String addVcardToInfo(ContactsVcard vcard, JSONObject archivedInfo) {
        InfoSnippet initInfoSnippet = ContactsExplorerAccess.getInstance().initInfoSnippet("1580");
        converter.vcardToInfoSnippet(vcard, initInfoSnippet);
        // 设置版本号
        ContactsVcard selective = new ContactsVcard();
        selective.setDeleted(false);
        selective.setName(vcard.getName());

        List<ContactsVcard> vcards = ContactsVcardManager.getInstance().getVcards(selective);
        if (!vcards.isEmpty()) {
            requireVcardNo(vcards, initInfoSnippet, vcard);
        }

        InfoSource infoSource = new InfoSource(vcard.getId(), "OriContacts", 0);
        initInfoSnippet.setSource(infoSource);

        return ContactsExplorerAccess.getInstance().createInfoSnippet(initInfoSnippet);
    }

    /**
     * Numbers the new vcard snippet from the count of same-named vcards upward. It uses a serialno
     * when any namesake has a positive one, otherwise a version string of name plus number.
     */
    private void requireVcardNo(List<ContactsVcard> vcards, InfoSnippet initInfoSnippet, ContactsVcard vcard) {
        int size = vcards.size();
        List<Integer> serialnos = new ArrayList<>();
        List<String> versions = new ArrayList<>();

        // Example: name "Ann" with one namesake sets "Ann1" first. If that namesake's version is
        // "Ann1", size moves to 2 and the version becomes "Ann2".
        initInfoSnippet.getMainstruct().put("version", vcard.getName() + size);
        for (ContactsVcard contactsVcard : vcards) {

            InfoSnippet infoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(contactsVcard.getInfoId());
            if (infoSnippet.getMainstruct().get("serialno") != null
                    && ((int) infoSnippet.getMainstruct().get("serialno")) > 0) {

                // Once any namesake carries a serialno, the version is dropped for good, because
                // the version branch below only writes while serialnos is still empty.
                initInfoSnippet.getMainstruct().remove("version");
                serialnos.add((int) infoSnippet.getMainstruct().get("serialno"));
                while (true) {
                    if (serialnos.contains(size)) {
                        size++;
                    } else {
                        break;
                    }
                }

                // Example: one namesake with serialno 1 starts size at 1, which is taken, so the
                // new snippet gets serialno 2.
                initInfoSnippet.getMainstruct().put("serialno", size);

            } else {
                // A namesake with neither a positive serialno nor a version changes nothing.
                if (infoSnippet.getMainstruct().get("version") != null) {
                    versions.add((String) infoSnippet.getMainstruct().get("version"));
                    while (true) {
                        if (versions.contains(vcard.getName() + size)) {
                            size++;
                        } else {
                            break;
                        }
                    }

                    if (serialnos.isEmpty()) {
                        initInfoSnippet.getMainstruct().put("version", vcard.getName() + size);
                    }
                }
            }
        }

    }

    /**
     * Refills the vcard's existing snippet and updates it in place rather than creating a new one.
     */
    public String updateVcardToInfo(ContactsVcard vcard, ContactsVcard oldVcard) {
        InfoSnippet initInfoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(vcard.getInfoId());
        converter.vcardToInfoSnippet(vcard, initInfoSnippet);

        // 设置版本号
        ContactsVcard selective = new ContactsVcard();
        selective.setDeleted(false);
        selective.setName(vcard.getName());

        boolean nameChange = true;
        List<ContactsVcard> vcards = ContactsVcardManager.getInstance().getVcards(selective);
        // nameChange stays true only if no non-deleted vcard under the current name has this id;
        // only then is the snippet renumbered among namesakes.
        for (ContactsVcard contactsVcard : vcards) {
            if (contactsVcard.getId().equals(vcard.getId())) {
                nameChange = false;
            }
        }
        if (nameChange && !vcards.isEmpty()) {
            requireVcardNo(vcards, initInfoSnippet, vcard);
        }

        return ContactsExplorerAccess.getInstance().updateInfoSnippet(initInfoSnippet);
    }

    /**
     * Same as updateContactToInfo for vcards, except that a listed contact counts as this one only
     * when both its id and its type match.
     */
    public String updateContactToInfo(ContactsContact contact, ContactsContact oldContact) {
        InfoSnippet initInfoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(contact.getInfoId());
        converter.contactToInfoSnippet(contact, initInfoSnippet);

        // 设置版本号
        ContactsContact selective = new ContactsContact();
        selective.setDeleted(false);
        if (contact.getType().equals("1025")) {
            selective.setGoodsName(contact.getGoodsName());
        } else {
            selective.setName(contact.getName());
        }
        selective.setType(contact.getType());

        boolean nameChange = true;
        List<ContactsContact> contacts = ContactsContactManager.getInstance().getContacts(selective);
        for (ContactsContact contactsContact : contacts) {
            if (contactsContact.getId().equals(contact.getId()) && contactsContact.getType().equals(contact.getType())) {
                nameChange = false;
            }
        }
        if (nameChange && !contacts.isEmpty()) {
            requireContactNo(contacts, initInfoSnippet);
        }

        return ContactsExplorerAccess.getInstance().updateInfoSnippet(initInfoSnippet);
    }

    /**
     * Removes the contact's current snippet, refills that same snippet object and creates it
     * again, returning the create result instead of an update result.
     */
    public String updateContactTypeToInfo(ContactsContact contact, InfoSnippet infoSnippet) {
        // Deletion comes before numbering and creation, so the old entry is already gone when the
        // refilled snippet is created.
        ContactsExplorerAccess.getInstance().deleteInfoSnippet(infoSnippet.getId(), true);
        converter.contactToInfoSnippet(contact, infoSnippet);

        // 设置版本号
        ContactsContact selective = new ContactsContact();
        selective.setDeleted(false);
        if (contact.getType().equals("1025")) {
            selective.setGoodsName(contact.getGoodsName());
        } else {
            selective.setName(contact.getName());
        }
        selective.setType(contact.getType());

        boolean nameChange = true;
        List<ContactsContact> contacts = ContactsContactManager.getInstance().getContacts(selective);
        for (ContactsContact contactsContact : contacts) {
            if (contactsContact.getId().equals(contact.getId()) && contactsContact.getType().equals(contact.getType())) {
                nameChange = false;
            }
        }
        if (nameChange && !contacts.isEmpty()) {
            requireContactNo(contacts, infoSnippet);
        }

        return ContactsExplorerAccess.getInstance().createInfoSnippet(infoSnippet);
    }

    public boolean deleteToInfo(String infoid, boolean isTrueDel) {

        return ContactsExplorerAccess.getInstance().deleteInfoSnippet(infoid, isTrueDel);
    }

    /**
     * Entry point for an explorer add. A parked contact with the same info id is used as the base,
     * so its stored fields, and its id if the type keeps that field, survive a delete followed by
     * an add.
     */
    public String addContactFromInfo(InfoSnippet infoSnippet, boolean byInfoSync, Date recordTime) {

        ContactsContact contact = new ContactsContact();
        synchronized (deletedContacts) {
            Iterator<ContactsContact> iterator = deletedContacts.iterator();
            while (iterator.hasNext()) {
                ContactsContact oldContact = iterator.next();
                if (oldContact.getInfoId().equals(infoSnippet.getId())) {
                    contact = oldContact;
                    iterator.remove();
                    break;
                }
            }
        }
        // The type comes from the snippet's full path and overwrites the contact's type with that
        // type's node id, after verifyFields has trimmed the fields.
        ContactsContact newContact = converter.infoSnippetToContact(infoSnippet, contact);
        ContactsType type = getTypeByFullpathList(infoSnippet.getFullpathList());
        newContact = verifyFields(newContact, type);
        newContact.setType(type.getNodeId());

        String id = ContactsContactManager.getInstance().saveContact(newContact, false, null, byInfoSync, recordTime);

        List<ContactsGroupRelation> relations = new ArrayList<>();
        synchronized (deletedRelations) {
            Iterator<ContactsGroupRelation> iterator1 = deletedRelations.iterator();
            while (iterator1.hasNext()) {
                ContactsGroupRelation relation = iterator1.next();
                // Relations are matched on the id of the base contact (the parked one, or the
                // fresh empty one when nothing matched), and every matching relation is taken, not
                // just the first.
                if (relation.getContactId().equals(contact.getId())) {
                    relations.add(relation);
                    iterator1.remove();
                }
            }
        }
        if (!relations.isEmpty()) {
            ContactsGroupManager.getInstance().saveGroupRelations(relations, true, true);
        }

        return id;
    }

    /**
     * Batch form of addContactFromInfo: all contacts are saved in one saveContacts call before any
     * relation is restored. Every path, including a null or empty list, returns true.
     */
    public boolean addContactsFromInfo(List<InfoSnippet> infos, boolean byInfoSync, Date recordTime) {
        if (infos == null || infos.isEmpty()) {
            return true;
        }

        List<ContactsContact> contacts = new ArrayList<>();
        for (InfoSnippet infoSnippet : infos) {
            ContactsContact contact = new ContactsContact();
            synchronized (deletedContacts) {
                Iterator<ContactsContact> iterator = deletedContacts.iterator();
                while (iterator.hasNext()) {
                    ContactsContact oldContact = iterator.next();
                    if (oldContact.getInfoId().equals(infoSnippet.getId())) {
                        contact = oldContact;
                        iterator.remove();
                        break;
                    }
                }
            }
            ContactsContact newContact = converter.infoSnippetToContact(infoSnippet, contact);
            ContactsType type = getTypeByFullpathList(infoSnippet.getFullpathList());
            newContact = verifyFields(newContact, type);
            newContact.setType(type.getNodeId());
            contacts.add(newContact);
        }
        ContactsContactManager.getInstance().saveContacts(contacts, false, null, byInfoSync, recordTime);

        List<ContactsGroupRelation> relations = new ArrayList<>();
        for (ContactsContact contact : contacts) {
            synchronized (deletedRelations) {
                Iterator<ContactsGroupRelation> iterator1 = deletedRelations.iterator();
                while (iterator1.hasNext()) {
                    ContactsGroupRelation relation = iterator1.next();
                    // Here relations are matched on the ids of the converted contacts that were
                    // passed to saveContacts.
                    if (relation.getContactId().equals(contact.getId())) {
                        relations.add(relation);
                        iterator1.remove();
                    }
                }
            }
        }
        if (!relations.isEmpty()) {
            ContactsGroupManager.getInstance().saveGroupRelations(relations, true, true);
        }

        return true;
    }

    /**
     * Vcards have no parking list and no field trimming; the converter fills a fresh vcard that is
     * saved directly.
     */
    public String addVcardFromInfo(InfoSnippet infoSnippet, boolean byInfoSync, Date recordTime) {

        ContactsVcard vcard = new ContactsVcard();
        vcard = converter.infoSnippetToVcard(infoSnippet, vcard);
        return ContactsVcardManager.getInstance().saveVcard(vcard, false, null, byInfoSync, recordTime);
    }

    public boolean updateVcardFromInfo(InfoSnippet infoSnippet, boolean byInfoSync, Date recordTime) {
        ContactsVcard vcard = new ContactsVcard();
        vcard.setInfoId(infoSnippet.getId());

        // The first vcard carrying the snippet's info id is updated. With none, a fresh vcard
        // holding only that info id is converted and passed to updateVcard.
        List<ContactsVcard> vcards = ContactsVcardManager.getInstance().getVcards(vcard);
        if (vcards != null && !vcards.isEmpty()) {
            vcard = vcards.get(0);
        }

        vcard = converter.infoSnippetToVcard(infoSnippet, vcard);
        return ContactsVcardManager.getInstance().updateVcard(vcard, false, false, byInfoSync, recordTime);
    }

    /**
     * The first contact with the snippet's info id is refilled and trimmed to the type found from
     * the path. Unlike the add path, the type field is not reassigned here.
     */
    public boolean updateContactFromInfo(InfoSnippet infoSnippet, boolean byInfoSync, Date recordTime) {
        ContactsContact contact = new ContactsContact();
        contact.setInfoId(infoSnippet.getId());

        List<ContactsContact> contacts = ContactsContactManager.getInstance().getContacts(contact);
        if (contacts != null && !contacts.isEmpty()) {
            contact = contacts.get(0);
        }
        contact = converter.infoSnippetToContact(infoSnippet, contact);
        ContactsType type = getTypeByFullpathList(infoSnippet.getFullpathList());
        contact = verifyFields(contact, type);
        return ContactsContactManager.getInstance().updateContact(contact, false, false, byInfoSync, recordTime);
    }

    /**
     * Deletes every vcard linked to the snippet's info id through the vcard manager.
     */
    public boolean deleteVcardFromInfo(InfoSnippet infoSnippet, boolean isTrueDel, boolean byInfoSync, Date recordTime) {
        return ContactsVcardManager.getInstance().delVcardByInfoId(infoSnippet.getId(), byInfoSync, recordTime);
    }

    public boolean deleteContactFromInfo(InfoSnippet infoSnippet, boolean isTrueDel, boolean byInfoSync, Date recordTime) {

        ContactsContact selective = new ContactsContact();
        selective.setInfoId(infoSnippet.getId());
        List<ContactsContact> contacts = ContactsContactManager.getInstance().getContacts(selective);
        // Parking happens before delContactByInfoId, while the contact and its relations can still
        // be read, so that a following add for the same info id can restore them.
        deletedContacts.addAll(contacts);

        ContactsGroupRelation relation = new ContactsGroupRelation();
        // Only the first matched contact's group relations are parked.
        relation.setContactId(contacts.get(0).getId());

        deletedRelations.addAll(ContactsGroupManager.getInstance().getGroupRelationBySelective(relation));

        return ContactsContactManager.getInstance().delContactByInfoId(infoSnippet.getId(), byInfoSync, recordTime);
    }

    /**
     * Returns the first type whose node id occurs anywhere in the path text. The list from
     * getTypes(false) is searched before the one from getTypes(true); it returns null when no type
     * matches.
     */
    public ContactsType getTypeByFullpathList(String fullpathList) {
        List<ContactsType> types = ContactsTypeManager.getInstance().getTypes(false);
        for (ContactsType contactsType : types) {
            if (fullpathList.contains(contactsType.getNodeId())) {
                return contactsType;
            }
        }

        types = ContactsTypeManager.getInstance().getTypes(true);
        for (ContactsType contactsType : types) {
            if (fullpathList.contains(contactsType.getNodeId())) {
                return contactsType;
            }
        }

        return null;
    }

    /**
     * Returns the id of the first child that is not user-defined. It returns null when every child
     * is user-defined or there are none, and also when any exception is thrown, such as
     * getPercNode returning null.
     */
    public String getDefaultChild(String nodeId, boolean containsDisabled) {
        try {
            Percnode percNode = ContactsExplorerAccess.getInstance().getPercNode(nodeId, containsDisabled);
            List<Percnode> children = percNode.getChildren();
            for (Percnode child : children) {
                if (child.isIsUserDefined()) {
                    continue;
                }
                return child.getId();
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Builds a new contact that carries only the fields the type lists, plus the type-supported
     * properties and the initial record id; every other field of the input is dropped.
     */
    public ContactsContact verifyFields(ContactsContact contact, ContactsType type) {
        List<ContactsProperty> properties = contact.getProperties();

        JSONObject srcJson = JsonUtil.entityToJson(contact, false, false);
        JSONObject resultJson = new JSONObject();

        List<String> fields = type.getFields();
        for (String field : fields) {
            try {
                // A field that the JSON lookup rejects with JSONException is skipped, so the
                // result simply lacks it.
                resultJson.put(field, srcJson.get(field));
            } catch (JSONException ex) {

            }
        }

        // 移除该类型不支持的属性
        Iterator<ContactsProperty> iterator = properties.iterator();
        // Filtering removes entries from the input contact's own property list, so the caller's
        // contact loses the unsupported properties too.
        while (iterator.hasNext()) {
            if (!type.getPropertyTypes().contains(iterator.next().getType())) {
                iterator.remove();
            }
        }

        // Example: a type listing only "name" and "phone" gives a contact with just those two
        // fields, the filtered properties and the copied initial record id.
        ContactsContact newContacts = JsonUtil.jsonToEntity(resultJson, ContactsContact.class);

        newContacts.setProperties(properties);
        // The link to the first interaction record is listed for no type, and every type keeps it.
        newContacts.setInitialrecordid(contact.getInitialrecordid());

        return newContacts;
    }

}
