/*
 * Static helpers that turn a contact record's stored phone, cydowid and email properties into the
 * editor's contact items, with accounts keyed by channel type. An editor mode picks the channel an
 * item uses, and getContactEditorMode maps a channel back to a mode; getAccounts then builds the
 * account list for that mode, and the item-filling helpers store it on the item. In the
 * cydowid-or-mobile and name modes, a phone equal to the number looked up for one of the record's
 * cydowids is dropped from the phone list. That pairing is kept in a cydowid-to-phone map that the
 * helpers store on the item. Other helpers check typed text against a channel, pick channel icons,
 * and query the social network service for users by mobile number in batches, so callers can split
 * mobile contacts into those with and without a cloud account.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaId;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class OContactEditorUtil {
    public static Image getImageByChannelType(OContactChannelType chType) {
        if(chType == null)
            return null;

        if(chType == OContactChannelType.MAIL) {
            return UIAdapterUtil.getInstance().getLocalImage("/channel/mail.png");
        }
        else if(chType == OContactChannelType.CYDOWCLOUD) {
            return UIAdapterUtil.getInstance().getLocalImage("/channel/cydowcloud.png");
        }
        else if(chType == OContactChannelType.MOBILE) {
            // Mobile and the combined channel reuse the cydowcloud icon, so only mail has its own
            // picture.
            return UIAdapterUtil.getInstance().getLocalImage("/channel/cydowcloud.png");
        }
        else if(chType == OContactChannelType.CYDOWCLOUD_OR_MOBILE) {
            return UIAdapterUtil.getInstance().getLocalImage("/channel/cydowcloud.png");
        }
        // Reached only for channel values other than the four above.
        return null;
    }
    public static int getImageChannelTypeWidth() {
        // The mail icon stands in for every channel icon's width; AWT's getWidth(null) gives -1
        // while the image's width is not yet known.
        return UIAdapterUtil.getInstance().getLocalImage("/channel/mail.png").getWidth(null);
    };
    public static boolean retrieveData(String text, OContactChannelType chType) {
        if(text == null || text.trim().isEmpty())
            return false;
        if(chType == null)
            return true;

        boolean ret = false;
        text = text.trim();
        if(chType.equals(OContactChannelType.MAIL)) {
            return IsEmail.isEmail().matches(text);
        }
        else if(chType.equals(OContactChannelType.CYDOWCLOUD)) {
            return IsDordeniaId.IsDordeniaId().matches(text);
        }
        else if(chType.equals(OContactChannelType.MOBILE)) {
            return ContactsDataUtil.isMobileNum(text);
        }
        else if(chType.equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)) {
            return IsDordeniaId.IsDordeniaId().matches(text) || ContactsDataUtil.isMobileNum(text);
        }

        // Still false here, so a channel value outside the four checked above rejects all text.
        return ret;
    }
    /**
     * Builds a single-contact item from a record, shown under the record's display name. The mode
     * decides whether the item is tied to one channel or keeps accounts for every channel.
     */
    public static OContactItem convertToContactItem(ContactsContact info, OContactEditorMode contactEditorMode,
                                        List<String> accounts, Map<String, String> mapCydowidToPhone) {
        OContactItem contact = new OContactItem();
        contact.setContactId(info.getId());
        contact.setName(info.getShowName());
        contact.setContactType(OContactType.SINGLE);

        // NAME leaves the channel null; each account mode sets the matching channel and the item's
        // own default account for that channel.
        if(contactEditorMode.equals(OContactEditorMode.NAME)) {
            contact.setContactChannelType(null);
        }
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)) {
            contact.setContactChannelType(OContactChannelType.MAIL);
            contact.setContactAccount(contact.getDefaultContactAccount(OContactChannelType.MAIL));
        }
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)) {
            contact.setContactChannelType(OContactChannelType.CYDOWCLOUD);
            contact.setContactAccount(contact.getDefaultContactAccount(OContactChannelType.CYDOWCLOUD));
        }
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_MOBILE)) {
            contact.setContactChannelType(OContactChannelType.MOBILE);
            contact.setContactAccount(contact.getDefaultContactAccount(OContactChannelType.MOBILE));
        }
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE)) {
            contact.setContactChannelType(OContactChannelType.CYDOWCLOUD_OR_MOBILE);
            contact.setContactAccount(contact.getDefaultContactAccount(OContactChannelType.CYDOWCLOUD_OR_MOBILE));
        }

        if(mapCydowidToPhone != null)
            contact.setMapCydowidMobile(mapCydowidToPhone);

        // With a channel, only that channel's entry is filled, from a fresh copy of accounts
        // (empty when accounts is null), so later edits to the caller's list do not reach the
        // item. Without a channel, as in NAME mode, the item gets all three channel lists read
        // straight from the record.
        if(contact.getContactChannelType() != null) {
            List<String> list = new ArrayList<String>();
            if(accounts != null)
                list.addAll(accounts);
            contact.getAccounts().put(contact.getContactChannelType(), list);
        }
        else
            contact.setAccounts(getAllChannelAccounts(info));


        contact.setContact(info);

        return contact;
    }
    /**
     * Maps MOBILE, CYDOWCLOUD and MAIL to the record's PHONE, CYDOWID and EMAIL properties with no
     * merging, and puts no entry for the combined channel.
     */
    public static Map<OContactChannelType, List<String>> getAllChannelAccounts(ContactsContact contact) {
        Map<OContactChannelType, List<String>> accounts = new HashMap<>();
        accounts.put(OContactChannelType.MOBILE, contact.getProperties(ContactsProperty.PHONE));
        accounts.put(OContactChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
        accounts.put(OContactChannelType.MAIL, contact.getProperties(ContactsProperty.EMAIL));

        return accounts;
    }
    /**
     * A non-null listContactString is cleared and refilled, and the same object is returned; a
     * null one is replaced by a new list. A null map is replaced by a local one, so the caller
     * cannot see the pairs found. The three single-channel modes copy one property, and a mode not
     * handled below adds nothing.
     */
    public static List<String> getAccounts(ContactsContact info, OContactEditorMode contactEditorMode,
                                    List<String> listContactString, Map<String, String> mapCydowidToPhone) {
        if(listContactString == null)
            listContactString = new ArrayList<String>();
        else
            listContactString.clear();

        if(mapCydowidToPhone == null)
            mapCydowidToPhone = new HashMap<>();

        if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
            listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
            listContactString.addAll(info.getProperties(ContactsProperty.CYDOWID));
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_MOBILE))
            listContactString.addAll(info.getProperties(ContactsProperty.PHONE));
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE)) {
            // Merge step: a phone that matches a cydowid's own number is removed, so a person
            // reachable both ways is listed once, under the cydowid. If phones is ["A","B"] and
            // getRealMobileNum("B") equals getPhoneByDordeniaId("id1"), the list is [id1, A] and the
            // map holds id1→B.
            List<String> cydowids = info.getProperties(ContactsProperty.CYDOWID);
            List<String> phones = info.getProperties(ContactsProperty.PHONE);
            // Each cydowid is looked up once; when its number matches a stored phone, that stored
            // entry is removed from the phones list obtained above, so it cannot match a second
            // cydowid.
            for(int j=0; j < cydowids.size(); j++) {
                String cydowid = cydowids.get(j);
                String phone = OISEditorProcessor.getPhoneByDordeniaId(cydowid);
                //phones中包含phone则从phones中删除该phone，并记录cydowid对应的原号码

                String oriPhone = null;
                if(!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(oriPhone = getContainsOriPhone(phones, phone))) {
                    mapCydowidToPhone.put(cydowid, oriPhone);
                    phones.remove(oriPhone);
                }
            }

            // Ids come first, then the phones left unmatched.
            listContactString.addAll(cydowids);
            listContactString.addAll(phones);
        }
        else if(contactEditorMode.equals(OContactEditorMode.NAME)) {

            // Same merge as the combined mode, then emails are appended last, so the order is ids,
            // unmatched phones, emails.
            List<String> cydowids = info.getProperties(ContactsProperty.CYDOWID);
            List<String> phones = info.getProperties(ContactsProperty.PHONE);
            for(int j=0; j < cydowids.size(); j++) {
                String cydowid = cydowids.get(j);
                String phone = OISEditorProcessor.getPhoneByDordeniaId(cydowid);
                //phones中包含phone则从phones中删除该phone，并记录cydowid对应的原号码

                String oriPhone = null;
                if(!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(oriPhone = getContainsOriPhone(phones, phone))) {
                    mapCydowidToPhone.put(cydowid, oriPhone);
                    phones.remove(oriPhone);
                }
            }

            listContactString.addAll(cydowids);
            listContactString.addAll(phones);
            listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));
        }

        return listContactString;
    }

    /**
     * Compares each stored entry by its normalized number but returns the entry as stored, so the
     * caller can remove it from the same list. Empty entries and entries that do not normalize are
     * skipped, the first match wins, and null means no match; for example, ["", "X"] with X
     * normalizing to phone returns "X".
     */
    public static String getContainsOriPhone(List<String> phones, String phone) {
        String ret = null;

        for(String str : phones) {
            if(StringUtils.isEmpty(str))
                continue;

            String realMobileNum = ContactsDataUtil.getRealMobileNum(str);
            if(StringUtils.isEmpty(realMobileNum))
                continue;

            if(realMobileNum.equals(phone)) {
                ret = str;
                break;
            }
        }

        return ret;
    }

    /**
     * channelType must be non-null because equals is called on it; each of the four channel types
     * maps to its account mode, and any other value falls back to NAME.
     */
    public static OContactEditorMode getContactEditorMode(OContactChannelType channelType) {
        if(channelType.equals(OContactChannelType.MAIL))
            return OContactEditorMode.ACCOUNT_EMAIL;
        else if(channelType.equals(OContactChannelType.CYDOWCLOUD))
            return OContactEditorMode.ACCOUNT_CYDOWCLOUD;
        else if(channelType.equals(OContactChannelType.MOBILE))
            return OContactEditorMode.ACCOUNT_MOBILE;
        else if(channelType.equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE))
            return OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE;
        else if(channelType.equals(OContactEditorMode.NAME))
            return OContactEditorMode.NAME;

        return OContactEditorMode.NAME;
    }

    /**
     * Replaces the item's whole account map with three entries: raw cydowids, raw emails, and the
     * merged cydowid-or-mobile list. There is no MOBILE key, and the item's cydowid-to-phone map
     * is replaced too.
     */
    public static void setAllTypeAccounts(OContactItem item, ContactsContact contact) {
        List<String> listAccounts = new ArrayList<String>();
        Map<OContactChannelType, List<String>> accounts = new HashMap<>();
        accounts.put(OContactChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
        accounts.put(OContactChannelType.MAIL, contact.getProperties(ContactsProperty.EMAIL));
        Map<String, String> mapCydowidToPhone = new HashMap<>();
        // The merge fills both listAccounts and mapCydowidToPhone.
        OContactEditorUtil.getAccounts(contact, OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE, listAccounts, mapCydowidToPhone);
        // The merged list is copied before being stored, so the item holds its own list.
        List<String> list = new ArrayList<>();
        list.addAll(listAccounts);
        accounts.put(OContactChannelType.CYDOWCLOUD_OR_MOBILE, list);
        item.setAccounts(accounts);
        item.setMapCydowidMobile(mapCydowidToPhone);
    }
    /**
     * Same steps as the OContactItem overload, applied to an inner block.
     */
    public static void setAllTypeAccounts(OContactInnerBlock item, ContactsContact contact) {
        List<String> listAccounts = new ArrayList<String>();
        Map<OContactChannelType, List<String>> accounts = new HashMap<>();
        accounts.put(OContactChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
        accounts.put(OContactChannelType.MAIL, contact.getProperties(ContactsProperty.EMAIL));
        Map<String, String> mapCydowidToPhone = new HashMap<>();
        OContactEditorUtil.getAccounts(contact, OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE, listAccounts, mapCydowidToPhone);
        List<String> list = new ArrayList<>();
        list.addAll(listAccounts);
        accounts.put(OContactChannelType.CYDOWCLOUD_OR_MOBILE, list);
        item.setAccounts(accounts);
        item.setMapCydowidMobile(mapCydowidToPhone);
    }
    /**
     * Only the entry for channelType is replaced and other channels' lists stay as they were,
     * while the cydowid-to-phone map is replaced outright. A channel with no matching mode gets
     * the NAME list of ids, phones and emails.
     */
    public static void setContactAccounts(OContactItem contactItem, ContactsContact info, OContactChannelType channelType) {
        contactItem.setContact(info);
        Map<String, String> mapCydowidToPhone = new HashMap<>();
        List<String> listContactString = new ArrayList<String>();
        getAccounts(info, getContactEditorMode(channelType), listContactString, mapCydowidToPhone);
        contactItem.getAccounts().put(channelType, listContactString);
        contactItem.setMapCydowidMobile(mapCydowidToPhone);
    }
    /**
     * Unlike convertToContactItem, the caller supplies the name, and no accounts or default
     * account are set; only the channel follows the mode.
     */
    public static OContactItem createDefaultContactItem(ContactsContact info, String name, OContactEditorMode contactEditorMode) {
        OContactItem contact = new OContactItem();
        contact.setContactId(info.getId());
        contact.setName(name);
        contact.setContactType(OContactType.SINGLE);
        contact.setContact(info);

        if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL))
            contact.setContactChannelType(OContactChannelType.MAIL);
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD))
            contact.setContactChannelType(OContactChannelType.CYDOWCLOUD);
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_MOBILE))
            contact.setContactChannelType(OContactChannelType.MOBILE);
        else if(contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE))
            contact.setContactChannelType(OContactChannelType.CYDOWCLOUD_OR_MOBILE);
        else if(contactEditorMode.equals(OContactEditorMode.NAME))
            contact.setContactChannelType(null);


        return contact;
    }
    public static void addContactFromInnerBlock() {
    }
    // 根据手机号批量查询用户
    public static List<SocialUser> queryUsersFromCloudByMobile(List<String> allMobile) {
        // Returns every user the service finds for the given numbers, across batches. Null or
        // empty input returns an empty list without calling the service.
        List<SocialUser> ret = new ArrayList<>();

        if(allMobile == null || allMobile.isEmpty())
            return ret;

        // checkedMobiles removes duplicates among normalized numbers; hasIdMobiles gathers the
        // mobile of each returned user.
        Set<String> checkedMobiles = new HashSet<String>();
        Set<String> hasIdMobiles = new HashSet<String>();

        String mobiles = "";
        String mobile = null;

        for(int i=0; i < allMobile.size(); i++) {
            // Numbers that do not normalize come back null and are never sent.
            mobile = ContactsDataUtil.getRealMobileNum(allMobile.get(i));
            if(mobile != null && !checkedMobiles.contains(mobile)) {
                mobiles += "," + mobile;
                checkedMobiles.add(mobile);
            }
            else {
                // A skipped element continues only when it is not the last one, so the last
                // element always reaches the send check and flushes the pending numbers.
                if(i != allMobile.size() - 1)
                    continue;
            }

            //每100个查询一次
            if(!mobiles.isEmpty() && ((checkedMobiles.size() > 0) && (checkedMobiles.size() % 100 == 0)
                || i == allMobile.size() - 1)) {
                // A batch is sent whenever the count of distinct numbers hits a multiple of 100,
                // or at the last element; the substring drops the leading comma. For example, 250
                // distinct numbers give calls of 100, 100 and 50.
                mobiles = mobiles.substring(1);

                List<SocialUser> socialUsers = SocialNetService.getInstance().queryUsersFromCloudByMobile(mobiles);
                for(SocialUser socialUser : socialUsers) {
                    hasIdMobiles.add(socialUser.getMobile());
                    ret.add(socialUser);
                }

                // Cleared so the next batch starts empty.
                mobiles = "";
            }
        }

        checkedMobiles.removeAll(hasIdMobiles);

        return ret;
    }
    /**
     * Keeps the items whose current account passes the mobile-number check, in input order.
     */
    public static List<OContactItem> getMobileContacts(List<OContactItem> items) {
        List<OContactItem> allMobileContacts = new ArrayList<>();
        for(OContactItem item : items) {
            if(ContactsDataUtil.isMobileNum(item.getContactAccount())) {
                allMobileContacts.add(item);
            }
        }


        return allMobileContacts;
    }
    /**
     * Sends each item's account as given; the batch query normalizes and removes duplicates.
     */
    public static List<SocialUser> queryUsersFromCloudByContacts(List<OContactItem> allMobileContacts) {
        List<SocialUser> ret = new ArrayList<>();
        if(allMobileContacts.isEmpty())
            return ret;

        return OContactEditorUtil.queryUsersFromCloudByMobile(allMobileContacts.stream().map(OContactItem::getContactAccount).collect(Collectors.toList()));
    }
    /**
     * Keeps the items whose normalized number is not in hasIdMobiles, so hasIdMobiles must be
     * non-null when the list is not empty. Items whose account does not normalize are dropped
     * rather than kept.
     */
    public static List<OContactItem> getNoDordeniaAccountContacts(List<OContactItem> allMobileContacts, List<String> hasIdMobiles) {
        List<OContactItem> ret = new ArrayList<>();
        if(allMobileContacts.isEmpty())
            return ret;


        for(OContactItem item : allMobileContacts) {
            String realMobileNum = ContactsDataUtil.getRealMobileNum(item.getContactAccount());
            if(realMobileNum != null && !hasIdMobiles.contains(realMobileNum))
                ret.add(item);
        }

        return ret;
    }

}
