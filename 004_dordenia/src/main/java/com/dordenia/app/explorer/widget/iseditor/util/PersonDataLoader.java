/*
 * Looks up the contacts and groups that match a typed key for a contact picker, choosing the
 * lookup by the current editor mode. queryDatas first screens the key with checkSpecialChars. It
 * then calls getContacts, which rebuilds the item list and its mapContactItem twin, and appends
 * group matches from lookNameGroups after the people. Within one query, items that share an
 * account are deduplicated by keeping the one from the contact with the later update time, so each
 * item is mapped back to its source contact. Both fields are cleared at the start of every
 * getContacts call, so they hold only the latest query's people.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.framework.widget.basic.controller.DataLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonDataLoader implements DataLoader<OContactItem> {
    /**
     * Contact items built by the latest getContacts call; getSameEmailContact searches this list
     * for an existing item with the same account.
     */
    private List<OContactItem> item = new ArrayList<OContactItem>();
    /**
     * Maps each entry in item to the contact it was built from, so a duplicate's update time can
     * be compared; every add to or remove from item is mirrored here.
     */
    private Map<OContactItem, ContactsContact> mapContactItem = new HashMap<OContactItem, ContactsContact>();
    /**
     * Chooses which lookup getContacts uses and how accounts are matched; the no-argument
     * constructor sets it to ACCOUNT_EMAIL.
     */
    private OContactEditorMode contactEditorMode;

    public PersonDataLoader() {
        this(OContactEditorMode.ACCOUNT_EMAIL);
    }

    public PersonDataLoader(OContactEditorMode contactEditorMode) {
        this.contactEditorMode = contactEditorMode;
    }

    /**
     * Returns people first and then groups; a rejected key yields an empty list without any
     * lookup. retDatas is a new list, so the group entries are not added to the item field.
     */
    @Override
    public List<OContactItem> queryDatas(String key) {
        List<OContactItem> retDatas = new ArrayList<OContactItem>();
        if (!checkSpecialChars(key)) {
            return retDatas;
        }

        // 获取人员信息
        List<OContactItem> lookItemInfos = getContacts(key);
        retDatas.addAll(lookItemInfos);

        // 获取组信息
        List<ContactsGroup> contactsGroups = OISEditorProcessor.lookNameGroups(key);
        if (contactsGroups == null || contactsGroups.isEmpty()) {
            return retDatas;
        }
        ContactsGroup contactsGroup = null;
        OContactItem contactItem = new OContactItem();
        // Each group becomes a GROUP item carrying the group's id, name and the group object
        // itself, with a fresh item made for every group.
        for (int i = 0; i < contactsGroups.size(); i++) {
            contactItem = new OContactItem();
            contactsGroup = contactsGroups.get(i);
            contactItem.setContactType(OContactType.GROUP);
            contactItem.setContactId(contactsGroup.getId());
            contactItem.setName(contactsGroup.getName());
            contactItem.setContactGroup(contactsGroup);
            retDatas.add(contactItem);
        }
        return retDatas;
    }

    /**
     * Rejects a key that is exactly one reserved or control character, or one made only of dots;
     * key must be non-null because equals is called on it. For example "@" and "..." return false,
     * while "a@" and "a.b" (which becomes "ab" once dots are removed) return true.
     */
    private boolean checkSpecialChars(String key) {
        boolean ret = true;
        if (key.equals("\"") || key.equals("\\") || key.equals("/")
                || key.equals("\b") || key.equals("\f") || key.equals("\n")
                || key.equals("\r") || key.equals("\t")) {
            ret = false;
        }
        if (key.equals("?") || key.equals("^") || key.equals("$")
                || key.equals("*") || key.equals("@") || key.equals(".")
                || key.equals("%") || key.equals("^") || key.equals("|")) {
            ret = false;
        }
        if (key.replace(".", "").isEmpty()) {
            ret = false;
        }

        return ret;
    }

    /**
     * A mode other than the four handled here leaves lookInfos null, so the method returns the
     * just-cleared, empty item list.
     */
    private List<OContactItem> getContacts(String key) {
        item.clear();
        mapContactItem.clear();
        List<ContactsContact> lookInfos = null;
        if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)) {
            lookInfos = OISEditorProcessor.lookEmailContacts(key);
        } else if (contactEditorMode
                .equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)) {
            lookInfos = OISEditorProcessor.lookCydowidContacts(key);
        } else if (contactEditorMode.equals(OContactEditorMode.NAME)) {
            lookInfos = OISEditorProcessor.lookNameContacts(key);
        } else if (contactEditorMode
                .equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE)) {
            lookInfos = OISEditorProcessor.lookCydowidOrPhoneContacts(key);
        }
        if (lookInfos == null || lookInfos.isEmpty()) {
            return item;
        }
        ContactsContact info = null;
        String name = null;
        Date updateTime = null;
        List<String> listContactString = new ArrayList<String>();
        for (int i = 0; i < lookInfos.size(); i++) {
            info = lookInfos.get(i);
            updateTime = info.getUpdateTime();
            // Contacts without an update time are skipped, because the deduplication below
            // compares update times.
            if (updateTime == null || updateTime.toString().trim().isEmpty()) {
                continue;
            }
            name = info.getName();
            // Falls back to getGoodsName for the display name; a contact with neither name is
            // dropped.
            if (name == null || name.trim().isEmpty()) {
                name = info.getGoodsName();
                if (name == null || name.trim().isEmpty()) {
                    continue;
                }
            }
            name = name.trim();
            Map<String, String> mapCydowidToPhone = new HashMap<String, String>();
            // getAccounts fills listContactString and mapCydowidToPhone for this contact and mode;
            // listContactString is a single list reused across all contacts, while the map is
            // created fresh for each contact.
            OContactEditorUtil.getAccounts(info, contactEditorMode, listContactString, mapCydowidToPhone);
            // In NAME mode a contact yields at most one item, and only when its name contains the
            // key ignoring case; its accounts are not expanded into separate items.
            if (contactEditorMode.equals(OContactEditorMode.NAME)) {
                // 按名字查询的联系人，只取一条返回数据
                if (name.toLowerCase().contains(key.toLowerCase())) {
                    OContactItem contact = OContactEditorUtil.createDefaultContactItem(info, name, contactEditorMode);
                    item.add(contact);
                    mapContactItem.put(contact, info);
                }
                continue;
            }
            // A contact with no accounts still appears once, as a default item, without taking
            // part in the account deduplication below.
            if (listContactString == null || listContactString.isEmpty()) {
                OContactItem contact = OContactEditorUtil.createDefaultContactItem(info, name, contactEditorMode);
                item.add(contact);
                mapContactItem.put(contact, info);
                continue;
            }
            // Otherwise the contact yields one item per non-blank account, and each item carries
            // that trimmed account as its contact account.
            for (int j = 0; j < listContactString.size(); j++) {
                String innerText = listContactString.get(j);
                if (innerText == null || innerText.trim().isEmpty()) {
                    continue;
                }
                innerText = innerText.trim();

                // 如果Modlist中已存在属于这个人的数据对象，则有更新的存更新的
                OContactItem sameEmailContact = getSameEmailContact(innerText);
                // When an earlier item already holds this account, the later-updated contact wins.
                // If the new contact's time is after the old one, the old item is removed;
                // otherwise this account is skipped, so equal times keep the first one seen.
                if (sameEmailContact != null) {
                    ContactsContact oldInfo = mapContactItem
                            .get(sameEmailContact);
                    Date oldDate = oldInfo.getUpdateTime();
                    Date newDate = updateTime;
                    if (newDate.after(oldDate)) {
                        item.remove(sameEmailContact);
                        mapContactItem.remove(sameEmailContact);
                    } else {
                        continue;
                    }
                }

                // 将联系人数据对象封装到OContactItem
                OContactItem contact = OContactEditorUtil.convertToContactItem(info, contactEditorMode,
                        listContactString, mapCydowidToPhone);
                contact.setContactAccount(innerText);
                boolean isMatch = false;
                // An item is kept if the name contains the key ignoring case, or the account
                // contains it, or the phone mapped to that account contains it. For example, key
                // "138" keeps an account whose mapped phone is "13800000000". The account and
                // phone checks are case-sensitive. Other modes keep every account.
                if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE)) {
                    if (name.toLowerCase().contains(key.toLowerCase())) {
                        isMatch = true;
                    } else {
                        Map<String, String> map = contact.getMapCydowidMobile();
                        if (innerText.contains(key)) {
                            isMatch = true;
                        } else if (map != null && !map.isEmpty() && map.get(innerText) != null && map.get(innerText).contains(key)) {
                            isMatch = true;
                        }
                    }
                } else {
                    isMatch = true;
                }
                if (isMatch) {
                    item.add(contact);
                    mapContactItem.put(contact, info);
                }
            }
        }
        return item;
    }

    /**
     * 根据Account判断是否已存在数据对象
     */
    private boolean isExist(String name, String account) {
        boolean exist = false;
        OContactItem contact = null;
        for (int i = 0; i < item.size(); i++) {
            contact = item.get(i);
            if (contactEditorMode.equals(OContactEditorMode.NAME)) {
                continue;
            }
            if (contact.getName().equals(name)
                    && contact.getContactAccount().equals(account)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Finds the first item whose contact account equals the given string exactly,
     * case-sensitively; items without an account are ignored. Returns null when none matches.
     */
    private OContactItem getSameEmailContact(String email) {
        OContactItem ret = null;
        OContactItem contact = null;
        for (int i = 0; i < item.size(); i++) {
            contact = item.get(i);
            if (contact.getContactAccount() == null) {
                continue;
            }
            if (contact.getContactAccount().equals(email)) {
                ret = contact;
                break;
            }
        }
        return ret;
    }

    /**
     * Trims the data and tests it with find against a pattern chosen by mode; the anchors make the
     * whole string match, and null data gives false.
     */
    private boolean validateData(String data) {
        boolean ret = false;
        if (data != null) {
            data = data.trim();
            String check = "";
            if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)) {
                check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
            } else if (contactEditorMode
                    .equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)) {
                // Exactly nine digits, so "123456789" passes and "12345678" fails.
                check = "^(\\d){9}+$";
            } else if (contactEditorMode.equals(OContactEditorMode.NAME)) {
                check = ".*";
            }
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(data);
            boolean r1 = mat.find();
            ret = r1;
        }
        return ret;
    }

    public OContactEditorMode getContactEditorMode() {
        return contactEditorMode;
    }

    /**
     * Takes effect on the next queryDatas call, because getContacts reads the mode each time it
     * runs.
     */
    public void setContactEditorMode(OContactEditorMode contactEditorMode) {
        this.contactEditorMode = contactEditorMode;
    }

}
