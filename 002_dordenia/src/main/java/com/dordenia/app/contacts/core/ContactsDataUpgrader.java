/*
 * Runs one-off contact data migrations, chosen by an exact version code. dataUpgrade sends each of
 * three known codes to its own private step, and it only logs failures rather than throwing them.
 * The largest step reads every old vcard and contact row and moves phones, emails, addresses and
 * cydowid values out of each row into a list of ContactsProperty records. It then rewrites the
 * matching infopiece's structured data through a remote table PUT. Finally it saves the trimmed
 * rows into contacts_vcard1 and contacts_contact1, and swaps them in for the old tables only when
 * every stage succeeded.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.toexplorer.ContactsExplorerAccess;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class ContactsDataUpgrader {
    private Logger logger = OriLog.getLogger(ContactsDataUpgrader.class);
    private static ContactsDataUpgrader inst;
    /**
     * The instance is created lazily on first use; the synchronized getter stops two first callers
     * from each making their own instance.
     */
    public static synchronized ContactsDataUpgrader getInstance() {
        if (inst == null) {
            inst = new ContactsDataUpgrader();
        }
        return inst;
    }

    private ContactsDataUpgrader(){
    }

    /**
     * Each known code is tested on its own with equals, so an unknown code does nothing, and null
     * or empty returns at once. Exceptions from any step are caught here and only logged, so
     * callers never see that an upgrade failed.
     */
    public void dataUpgrade(String versionCode) {
        if(versionCode == null || versionCode.isEmpty())return;
        try{
            if(versionCode.equals("2.1.091_Release_20170908")) {
                dataUpgrade20170908();
            }
            if(versionCode.equals("2.1.091_Release_20171220_patch")) {
                dataUpgrade20171220();
            }
            if(versionCode.equals("2.3.1")) {
                dataUpgrade2_3_1();
            }
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
    }

    /**
     * All the work is handed to ContactsVcardManager.checkAndMakeNewDefault.
     */
    private void dataUpgrade2_3_1() {
        ContactsVcardManager.getInstance().checkAndMakeNewDefault();
    }

    private void dataUpgrade20170908() {
        // Each info snippet returned for the code "2002" is handed to
        // Contacts2ExplorerManager.addContactFromInfo; a null or empty list means there is nothing
        // to import.
        List<InfoSnippet> list = ContactsExplorerAccess.getInstance().getInfoSnippets("2002");
        if (list == null || list.isEmpty()) return;
        for (InfoSnippet snippet : list) {
            Contacts2ExplorerManager.getInstance().addContactFromInfo(snippet);
        }
    }

    private void dataUpgrade20171220() {
        try{
            // Whole rows are selected so that, once the moved columns are removed, the remaining
            // JSON objects can be saved as they are into the new vcard table.
            JSONArray vcards = DataAccess.getInstance().excuteSQL("select * from contacts_vcard");
            List<ContactsProperty> propertys = new ArrayList<>();
            if (vcards != null) {
                for (int i = 0; i < vcards.length(); i++) {
                    JSONObject vcard = vcards.getJSONObject(i);

                    // Each column is read and then removed from the row object, so the row saved
                    // later no longer carries it; the value survives only as a property keyed by
                    // the row id. optString gives empty for a missing key, so an absent column
                    // adds no property.
                    String cydowid = vcard.optString("cydowid");
                    vcard.remove("cydowid");
                    if (!cydowid.isEmpty()) {
                        propertys.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                    }

                    // Multi-valued columns hold JSON array text, and an empty value is replaced by
                    // "[]" so parsing gives an empty list. Example: a mobilephone value of
                    // ["a","b"] yields two PHONE_MOBILE properties with the same row id.
                    List<String> mobilephone = new JSONArray(vcard.optString("mobilephone", "").isEmpty() ? "[]" : vcard.optString("mobilephone")).getList();
                    vcard.remove("mobilephone");
                    for (String phone : mobilephone) {
                        propertys.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.PHONE_MOBILE, phone));
                    }

                    List<String> fixphone = new JSONArray(vcard.optString("fixphone", "").isEmpty() ? "[]" : vcard.optString("fixphone")).getList();
                    vcard.remove("fixphone");
                    for (String fix : fixphone) {
                        propertys.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.PHONE_WORK, fix));
                    }

                    List<String> email = new JSONArray(vcard.optString("emailaddr", "").isEmpty() ? "[]" : vcard.optString("emailaddr")).getList();
                    vcard.remove("emailaddr");
                    for (String e : email) {
                        propertys.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.EMAIL_WORK, e));
                    }

                    String adress = vcard.optString("address");
                    vcard.remove("address");
                    if (!adress.isEmpty()) {
                        propertys.add(new ContactsProperty(vcard.optString("id"), ContactsProperty.ADDRESS_WORK, adress));
                    }
                }

                // newver stays true only while every contact is matched to its infopiece and every
                // remote update returns 200; it gates the table swap at the end.
                boolean newver = true;
                // One query loads every infopiece whose fullpathlist contains [2002], so each
                // contact is matched in memory by infoid instead of by a query per row.
                JSONObject returnObj = SQLStorageService.getInstance().query("user.infopiece", "infoid,modifydate,structedData",
                        "fullpathlist like '%[2002]%'", "");
                JSONArray infoArray = null;
                // A returncode other than 1 is only logged, and infoArray stays null.
                if (returnObj.optInt("returncode") == 1) {
                    infoArray = returnObj.optJSONArray("result");
                } else {
                    logger.error("通讯录信息片段查询失败：" + returnObj.optString("returnmsg"));
                }


                JSONArray contacts = DataAccess.getInstance().excuteSQL("select * from contacts_contact");
                if (contacts != null && contacts.length() > 0) {
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject contact = contacts.optJSONObject(i);
                        JSONObject currentInfo = null;
                        // A linear scan looks for the infopiece with the same infoid. A miss stops
                        // the whole loop with newver false, which leaves later contacts untouched
                        // and blocks the swap.
                        for (int j = 0; j < infoArray.length(); j++) {
                            JSONObject info = infoArray.optJSONObject(j);
                            if (info.optString("infoid").equals(contact.opt("infoid"))) {
                                currentInfo = info;
                                break;
                            }
                        }
                        if (currentInfo == null) {
                            newver = false;
                            logger.error("contact info piece not found: " + contact.optString("infoid"));
                            break;
                        }
                        // structeddata is parsed as a JSON object so single fields can be
                        // overwritten and then serialized back into the update payload below.
                        JSONObject oldInfo = new JSONObject(currentInfo.optString("structeddata"));
                        String cydowid = contact.optString("cydowid");
                        contact.remove("cydowid");
                        if (!cydowid.isEmpty()) {
                            propertys.add(new ContactsProperty(contact.optString("id"), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                        }

                        List<String> mobiles = new JSONArray(contact.optString("mobilephone", "").isEmpty() ? "[]" : contact.optString("mobilephone")).getList();
                        // For type "1151" the mobile list is also mirrored into the infopiece as
                        // one comma-joined string.
                        if(contact.optString("type").equals("1151")){
                            oldInfo.put("mobilephoneno", listToString(mobiles));
                        }
                        contact.remove("mobilephone");
                        for (String mobile : mobiles) {
                            propertys.add(new ContactsProperty(contact.optString("id"), ContactsProperty.PHONE_MOBILE, mobile));
                        }

                        List<String> work = new ArrayList<>();
                        List<String> jobphone = new JSONArray(contact.optString("jobphone", "").isEmpty() ? "[]" : contact.optString("jobphone")).getList();
                        work.addAll(jobphone);
                        contact.remove("jobphone");

                        List<String> home = new ArrayList<>();
                        List<String> homephone = new JSONArray(contact.optString("homephone", "").isEmpty() ? "[]" : contact.optString("homephone")).getList();
                        home.addAll(homephone);
                        contact.remove("homephone");
                        List<String> fixphone = new JSONArray(contact.optString("fixphone", "").isEmpty() ? "[]" : contact.optString("fixphone")).getList();
                        contact.remove("fixphone");

                        // Fixed phones join the home numbers for type "1151" and the work numbers
                        // for every other type. Example: type "1151" with homephone ["1"] and
                        // fixphone ["2"] writes telephoneno "1,2" and adds two PHONE_HOME
                        // properties.
                        if(contact.optString("type").equals("1151")){
                            home.addAll(fixphone);
                            for (String h : home) {
                                propertys.add(new ContactsProperty(contact.optString("id"), ContactsProperty.PHONE_HOME, h));
                            }
                            oldInfo.put("telephoneno", listToString(home));
                        }else{
                            work.addAll(fixphone);
                            for (String w : work) {
                                propertys.add(new ContactsProperty(contact.optString("id"), ContactsProperty.PHONE_WORK, w));
                            }
                            // For type "1025" telephoneno becomes a plain string. For any other
                            // non-"1151" type, the existing telephoneno is parsed as a JSON object
                            // and only its work key is replaced.
                            if(contact.optString("type").equals("1025")){
                                oldInfo.put("telephoneno", listToString(work));
                            }else{
                                JSONObject telNo = new JSONObject(oldInfo.optString("telephoneno"));
                                telNo.put("work", listToString(work));
                                oldInfo.put("telephoneno", telNo);
                            }
                        }

                        List<String> jobemail = new JSONArray(contact.optString("jobemailaddr", "").isEmpty() ? "[]" : contact.optString("jobemailaddr")).getList();
                        contact.remove("jobemailaddr");
                        for (String e : jobemail) {
                            propertys.add(new ContactsProperty(contact.optString("id"), ContactsProperty.EMAIL_WORK, e));
                        }

                        List<String> ownemail = new JSONArray(contact.optString("ownemailaddr", "").isEmpty() ? "[]" : contact.optString("ownemailaddr")).getList();
                        contact.remove("ownemailaddr");
                        for (String e : ownemail) {
                            propertys.add(new ContactsProperty(contact.optString("id"), ContactsProperty.EMAIL_PERSONAL, e));
                        }

                        String address = contact.optString("comaddr");
                        contact.remove("comaddr");
                        if (!address.isEmpty()){
                            propertys.add(new ContactsProperty(contact.optString("id"),ContactsProperty.ADDRESS_WORK,address));
                        }

                        address = contact.optString("homeaddr");
                        contact.remove("homeaddr");
                        if(!address.isEmpty()){
                            propertys.add(new ContactsProperty(contact.optString("id"),ContactsProperty.ADDRESS_HOME,address));
                        }

                        // For type "1151" the grade value is carried into company before grade is
                        // dropped; groups is dropped for every type.
                        if(contact.optString("type").equals("1151")){
                            contact.put("company",contact.optString("grade"));
                        }
                        contact.remove("grade");

                        contact.remove("groups");

                        // The payload keeps the infopiece's original modifydate, and update is
                        // called with keepmodifydatevalue "1". The condition matches on infoid
                        // alone.
                        JSONObject vcardData = new JSONObject();
                        vcardData.put("infoid", currentInfo.optString("infoid"));
                        vcardData.put("modifydate", currentInfo.optString("modifydate"));
                        vcardData.put("structeddata", oldInfo.toString());

                        PipsResponse response = update("1", "user.infopiece", vcardData, "infoid='" + currentInfo.optString("infoid") + "'");
                        // Any reply other than 200 stops the loop and blocks the swap, but rows
                        // already updated remotely stay changed.
                        if (response.getReturnCode() != 200) {
                            newver = false;
                            logger.error("旧数据处理-更新通讯录失败：" + response.getReturnMsg());
                            break;
                        }
                    }
                }

                // These saves run even when newver is false. All three results, together with
                // newver, must be true before the old tables are dropped.
                boolean saveVcard = DataAccess.getInstance().saveEntitiesByJson("contacts_vcard1", vcards.getList());
                boolean saveContact = DataAccess.getInstance().saveEntitiesByJson("contacts_contact1", contacts.getList());
                boolean saveProperty = DataAccess.getInstance().saveEntities(propertys);

                if(newver && saveVcard && saveContact && saveProperty){
                    // The old tables must be dropped before the renames can give the new tables
                    // their names.
                    DataAccess.getInstance().excuteSQL("drop table contacts_vcard");
                    DataAccess.getInstance().excuteSQL("drop table contacts_contact");
                    DataAccess.getInstance().excuteSQL("alter table contacts_vcard1 rename to contacts_vcard");
                    DataAccess.getInstance().excuteSQL("alter table contacts_contact1 rename to contacts_contact");

                    logger.info("contacts' data upgrade success!");
                }
            }
        }catch (Exception e){
            // Any exception ends the migration before the swap, and its stack is logged as an error.
            logger.error("contacts' data upgrade failed!");
            logger.error(OriLog.logStack(e));
        }
    }

    /**
     * Turns a list's toString into a comma-joined string: ["a", "b"] prints as "[a, b]", the
     * brackets are stripped and ", " becomes ",", giving "a,b". An empty list gives an empty
     * string, and brackets or ", " inside the values are altered too.
     */
    private String listToString(List<String> stringList){
        return stringList.toString().replaceAll("[\\[\\]]", "").replaceAll(", ",",");
    }

    /**
     * tablePath is split at dots into database and table, so "user.infopiece" gives db "user" and
     * table "infopiece"; any further parts are ignored. The JSON is logged, its single quotes are
     * then doubled, and every part goes as a multipart PUT to /table/ with the current user's
     * token. The PipsResponse is returned without being checked.
     */
    public PipsResponse update(String keepmodifydatevalue, String tablePath, JSONObject json, String condition) throws Exception {
        String[] tmp = tablePath.split("\\.");
        String jsonstr = json.toString();
        logger.info("executeUpdate ===》table:" + tablePath + " data:" + jsonstr);
        jsonstr = jsonstr.replaceAll("'","''");
        Part[] parts1 = {new StringPart("token", PipsUserManageService.getInstance().getToken()), new StringPart("db", tmp[0]), new StringPart("table", tmp[1]), new StringPart("json", jsonstr),
                new StringPart("cond", condition),new StringPart("keepmodifydatevalue", keepmodifydatevalue)};

        PipsResponse response = PipsClientUtil.put("/table/", parts1);

        return response;
    }
}
