/*
 * Supplies contact suggestions for a typed key. queryDatas first rejects keys that are a lone
 * special character or only dots, then getContacts looks up contacts for the current channel and
 * turns each valid name and address pair into a ContactItem. The channel starts as EMAIL, and
 * setChannelType switches both the lookup and the address pattern used by validateEmail. item and
 * mapContactItem are shared state, rebuilt on every query, and the map links each listed item back
 * to its source contact so that update times can be compared when two contacts share an address.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suggests contacts for a search key on the current channel. Each channel address appears at most
 * once in the result.
 */
public class ContactDataLoader implements DataLoader<ContactItem> {
    private List<ContactItem> item = new ArrayList<>();
    private Map<ContactItem, ContactsContact> mapContactItem = new HashMap<>();
    private ChannelType channelType;

    public ContactDataLoader() {
        ChannelType channelType = this.channelType;
        // The channel defaults to EMAIL. setChannelType can change it before the next query.
        this.channelType = ChannelType.EMAIL;
    }

    @Override
    public List<ContactItem> queryDatas(String key) {
        List<ContactItem> retDatas = new ArrayList<>();
        // A rejected key gets a fresh empty list, and the shared item list from the previous query
        // is left untouched.
        if (!checkSpecialChars(key)) {
            return retDatas;
        }

        retDatas = getContacts(key);
        return retDatas;
    }

    /**
     * The special-character tests compare the whole key, so only single-character keys are
     * rejected. "a.b" passes.
     */
    private boolean checkSpecialChars(String key) {
        boolean ret = true;

        //转义字符
        if (key.equals("\"") || key.equals("\\") || key.equals("/")
                || key.equals("\b") || key.equals("\f") || key.equals("\n")
                || key.equals("\r") || key.equals("\t")) {
            ret = false;
        }

        //特殊字符
        if (key.equals("?") || key.equals("^") || key.equals("$") || key.equals("*") || key.equals("@")
                || key.equals(".") || key.equals("%") || key.equals("^") || key.equals("|")) {
            ret = false;
        }

        //只有点的情况
        if (key.replace(".", "").isEmpty()) {
            ret = false;
        }

        return ret;
    }

    /**
     * item and mapContactItem are reused and cleared on each query. The returned list is that same
     * instance, so it changes on the next query.
     */
    private List<ContactItem> getContacts(String key) {
        item.clear();
        mapContactItem.clear();
        List<ContactsContact> lookInfos = null;
        if (channelType.equals(ChannelType.EMAIL)) {
            lookInfos = OISEditorProcessor.lookEmailContacts(key);
        } else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
            lookInfos = OISEditorProcessor.lookCydowidContacts(key);
        }

        // A channel other than EMAIL or CYDOWCLOUD finds nothing and returns the empty list.
        if (lookInfos == null || lookInfos.isEmpty()) {
            return item;
        }

        ContactsContact info = null;
        String name = null;
        Date updateTime = null;

        List<String> listContactString = new ArrayList<>();

        for (int i = 0; i < lookInfos.size(); ++i) {
            info = lookInfos.get(i);
            updateTime = info.getUpdateTime();
            name = info.getName();

            if (channelType.equals(ChannelType.EMAIL)) {
                // The list is reused for every contact, so it is cleared first to keep the
                // previous contact's addresses from carrying over.
                listContactString.clear();
                listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));
                if (listContactString == null || listContactString.isEmpty()) {
                    continue;
                }
            } else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
                listContactString.clear();
                listContactString.addAll(info.getProperties(ContactsProperty.CYDOWID));
                if (listContactString == null || listContactString.isEmpty()) {
                    continue;
                }
            }

            // The update time is required because duplicates of an address are resolved by
            // comparing update times below.
            if (name == null || name.trim().isEmpty() || updateTime == null || updateTime.toString().trim().isEmpty()) {
                continue;
            }
            name = name.trim().toString();
            for (int j = 0; j < listContactString.size(); ++j) {
                String innerText = listContactString.get(j);
                if (innerText == null || innerText.trim().isEmpty()) {
                    continue;
                }
                innerText = innerText.trim();
                // Kept when the address or the name contains the key (case-sensitive), the address
                // is valid for the channel, and this name and address pair is not already listed.
                if ((!innerText.contains(key)) && (!name.contains(key)) || !validateEmail(innerText) || isExist(name, innerText)) {
                    continue;
                }

                // For the same address under another name, the entry with the later update time
                // wins. An equal or older time drops the new one.
                ContactItem sameEmailContact = getSameEmailContact(innerText);
                if (sameEmailContact != null) {
                    // Every entry in item was put into mapContactItem at the same time, so the
                    // lookup finds the source contact of the earlier entry.
                    ContactsContact oldInfo = mapContactItem.get(sameEmailContact);
                    Date oldDate = oldInfo.getUpdateTime();
                    Date newDate = updateTime;

                    if (newDate.after(oldDate)) {
                        // item and mapContactItem stay in step, because every add and every remove
                        // touches both.
                        item.remove(sameEmailContact);
                        mapContactItem.remove(sameEmailContact);
                    } else {
                        continue;
                    }

                }

                ContactItem contact = new ContactItem();
                contact.setName(name);
                contact.setChlanchor(innerText);
                contact.setChltype(channelType.getType());
                item.add(contact);

                mapContactItem.put(contact, info);
            }
        }


        return item;
    }

    /**
     * This runs before the update-time comparison, so a repeat of the same name and address is
     * skipped even if its update time is newer.
     */
    private boolean isExist(String name, String email) {
        boolean exist = false;
        for (int i = 0; i < item.size(); ++i) {
            ContactItem contact = item.get(i);
            if (contact.getName().equals(name) && contact.getChlanchor().equals(email)) {
                exist = true;
                break;
            }

        }

        return exist;
    }

    /**
     * This returns the first entry with the address. Only one can exist, because an older entry is
     * removed before a newer one is added.
     */
    private ContactItem getSameEmailContact(String email) {
        ContactItem ret = null;
        for (int i = 0; i < item.size(); ++i) {
            ContactItem contact = item.get(i);
            if (contact.getChlanchor().equals(email)) {
                ret = contact;
                break;
            }
        }

        return ret;
    }

    /**
     * 按当前渠道类型验证邮箱地址或云号是否合法
     */

    private boolean validateEmail(String email) {
        boolean ret = false;
        email = email.trim();
        if (email != null) {
            String check = "";
            if (channelType.equals(ChannelType.EMAIL)) {
                check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
            } else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
                // Exactly nine digits, for example "123456789".
                check = "^(\\d){9}+$";
            }
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(email);
            ret = mat.find();

        }
        return ret;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    /**
     * The new channel controls which lookup and which pattern the next query uses. The items from
     * the last query stay in place until getContacts clears them.
     */
    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }
}
