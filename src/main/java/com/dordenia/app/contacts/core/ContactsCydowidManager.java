/*
 * Keeps a map from mobile phone numbers to cydowid values, loaded once from the
 * contacts_phone_cydowid table and filled further from cloud user lookups. checkAllPhones collects
 * every non-deleted phone property shaped like a mobile number and asks the social service for the
 * matching users. saveCydowid then records each pair in the table and adds a CYDOWID_DEFAULT
 * property to each contact holding that phone. It also fires a REFRESH_CYDOWID event, and a
 * checkIsRunning flag makes an overlapping scan return at once.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactsCydowidManager {
    private static ContactsCydowidManager inst;
    private boolean hasCache;
    private boolean checkIsRunning;
    /**
     * The map is wrapped as synchronized because lookups run without the instance lock; iterating
     * over it still needs an explicit lock on the map, as the methods below do.
     */
    private Map<String, String> phoneDordeniaID = Collections.synchronizedMap(new HashMap<String, String>());
    private CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();

    public static synchronized ContactsCydowidManager getInstance() {
        if (inst == null) {
            inst = new ContactsCydowidManager();
        }
        return inst;
    }

    private ContactsCydowidManager() {

    }

    /**
     * The table is read into the map only on the first call, and rows that fail to parse are
     * skipped without notice. The cache counts as loaded even when the table is empty. Here the
     * scan runs on the caller's thread, unlike in checkDordeniaIDForRegister.
     */
    public synchronized void checkPhoneAndDordeniaID() {
        if (!hasCache) {
            JSONArray cacheArray = DataAccess.getInstance().excuteSQL("select * from contacts_phone_cydowid");
            if (cacheArray != null && cacheArray.length() > 0) {
                for (int i = 0; i < cacheArray.length(); i++) {
                    try {
                        JSONObject cache = cacheArray.getJSONObject(i);
                        phoneDordeniaID.put(cache.optString("phone"), cache.optString("cydowid"));
                    } catch (JSONException e) {
                    }
                }
            }
            hasCache = true;
        }
        if (!NetWorkUtils.isInternetReachable()) return;
        checkAllPhones();
    }

    /**
     * The scan runs on a pool thread so the caller does not wait; nothing happens when the network
     * is unreachable.
     */
    public void checkDordeniaIDForRegister() {
        if (!NetWorkUtils.isInternetReachable()) return;
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                checkAllPhones();
            }
        });
    }

    /**
     * The flag is tested and set under the instance lock, but the scan runs outside it, so a
     * second caller returns at once instead of waiting. The finally block clears the flag even
     * when a lookup throws or the method returns early.
     */
    private void checkAllPhones() {
        synchronized (this) {
            if (checkIsRunning) return;
            checkIsRunning = true;
        }
        try {
        String phoneString = "";
        ContactsProperty property = new ContactsProperty(null, "phone", null);
        HashMap<String, Object> condition = LDataConverter.getInstance().entityToJson(property, false).getMap();
        String appender = " and deleted=0";
        List<ContactsProperty> propertys = DataAccess.getInstance().search(ContactsProperty.class, condition, true, appender, null);
        for (ContactsProperty contactsProperty : propertys) {
            // Only exactly eleven digits pass, with a first digit of 1 and a second digit from 3
            // to 9; numbers with spaces, dashes or a country prefix are skipped.
            if (!Pattern.matches("^[1][3456789][0-9]{9}$", contactsProperty.getValue())) {
                continue;
            }
            // Numbers are joined behind a leading comma that is stripped afterwards; a phone
            // stored on several contacts appears more than once.
            phoneString += "," + contactsProperty.getValue();
        }
        if (!phoneString.isEmpty()) {
            phoneString = phoneString.substring(1);
            // More than one number goes through the batch lookup, and a single number goes through
            // the one-user lookup.
            if (phoneString.contains(",")) {
                List<SocialUser> cloudUsers = SocialNetService.getInstance().queryUsersFromCloudByMobile(phoneString);
                if (cloudUsers == null) return;
                for (SocialUser cloudUser : cloudUsers) {
                    saveCydowid(cloudUser.getMobile(), cloudUser.getUserId());
                }
            } else {
                SocialUser cloudUser = SocialNetService.getInstance().getUserFromCloudByMobile(phoneString);
                if (cloudUser != null) {
                    saveCydowid(cloudUser.getMobile(), cloudUser.getUserId());
                }
            }
        }
        } finally {
        synchronized (this) {
            checkIsRunning = false;
        }
        }
    }

    /**
     * The map is checked first, and the cloud is asked only on a miss with needQuery set; a found
     * id is stored through saveCydowid. Returns null when neither source has the phone.
     */
    public String getDordeniaIdByPhone(String phone, boolean needQuery) {
        String cydowid = phoneDordeniaID.get(phone);
        if (cydowid != null) return cydowid;
        if (needQuery) {
            SocialUser cloudUser = SocialNetService.getInstance().getUserFromCloudByMobile(phone);
            if (cloudUser != null) {
                cydowid = cloudUser.getUserId();
                saveCydowid(phone, cydowid);
            }
        }
        return cydowid;
    }

    /** The phone number known for the cydowid, or null. */
    public String getPhoneByDordeniaId(String cydowid) {
        synchronized (phoneDordeniaID) {
            for (Map.Entry<String, String> e : phoneDordeniaID.entrySet()) {
                if (e.getValue().equals(cydowid)) return e.getKey();
            }
        }
        return null;
    }

    /** A copy of the known phone-to-cydowid pairs. */
    public Map<String, String> getAllPhoneCydowidRel() {
        synchronized (phoneDordeniaID) {
            return new HashMap<String, String>(phoneDordeniaID);
        }
    }

    public void addPhoneCydowid(String phone, String cydowid) {
        saveCydowid(phone, cydowid);
    }

    /**
     * A null or empty phone or cydowid is ignored, and so is a pair the map already holds. When a
     * known phone gets a different cydowid, its table row is deleted and then inserted again.
     */
    private synchronized void saveCydowid(String mobilephone, String cydowid) {
        if (mobilephone == null || mobilephone.isEmpty()) return;
        if (cydowid == null || cydowid.isEmpty()) return;
        if (phoneDordeniaID.containsKey(mobilephone) && phoneDordeniaID.get(mobilephone).equals(cydowid))
            return;
        // quotes are doubled so the values stay literals inside the SQL text
        String safePhone = mobilephone.replace("'", "''");
        String safeCydowid = cydowid.replace("'", "''");
        if (phoneDordeniaID.containsKey(mobilephone)) {
            DataAccess.getInstance().excuteSQL("delete from contacts_phone_cydowid where phone='" + safePhone + "'");
        }
        phoneDordeniaID.put(mobilephone, cydowid);
        DataAccess.getInstance().excuteSQL("insert into contacts_phone_cydowid(phone, cydowid) values('" +
                safePhone + "', '" + safeCydowid + "')");

        // The search finds non-deleted phone properties with this number whose id has no
        // cydowid-type property with this value, so saving the same pair again adds no duplicate.
        ContactsProperty property = new ContactsProperty(null, "phone", mobilephone);
        HashMap<String, Object> condition = LDataConverter.getInstance().entityToJson(property, false).getMap();
        String appender = " and deleted=0 and id not in (select id from contacts_properties where type" +
                " like '%cydowid%' and value='" + safeCydowid + "')";
        List<ContactsProperty> propertys = DataAccess.getInstance().search(ContactsProperty.class, condition, true, appender, null);

        List<ContactsProperty> newPropertys = new ArrayList<>();
        for (ContactsProperty contactsProperty : propertys) {
            // Exact equality with the phone is checked again on each result before a property is
            // made.
            if (contactsProperty.getValue().equals(mobilephone)) {
                newPropertys.add(new ContactsProperty(contactsProperty.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
            }
        }
        DataAccess.getInstance().saveEntities(newPropertys);
        // Listeners are told even when no contact gained a property.
        ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(ContactsEvent.REFRESH_CYDOWID, mobilephone));
    }

}
