/*
 * Wraps contacts, channel and explorer operations as calls on a service bus. Each wrapper packs
 * its arguments into a JSONObject under fixed keys, passes it to Service.execute with an operation
 * name such as OriContactsService.saveOne, and casts the returned Object to the declared type. The
 * class keeps no state besides its logger. The contact type lookups are built on getTypes, and
 * searchUserecords filters its query result in memory through getPersonName. Most wrappers catch
 * any exception, log its stack and return null or false, so such a result can mean either nothing
 * found or a failed call.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.framework.transmit.entity.TransMessageView;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * All members are static. The casts on service results are not checked ahead of time: a result of
 * another type throws ClassCastException, and in the wrappers with a catch block that becomes the
 * fallback value. List casts are raw, so their elements are only checked when a caller reads them.
 */
public class ContactsProcessor {
    private final static Logger logger = OriLog.getLogger(ContactsProcessor.class);

    /**
     * 保存一个对象
     *
     * @return -> 那个 one 的 id 字段值
     */
    public static String saveOne(Object one, boolean forSync,
                                 JSONObject archivedInfo) {
        try {
            // The arguments are sent under the fixed keys one, forSync and archivedInfo. The saved
            // object's id comes back as the call result and is cast to String.
            JSONObject Info = new JSONObject();
            Info.put("one", one);
            Info.put("forSync", forSync);
            Info.put("archivedInfo", archivedInfo);
            // The trailing true is passed unchanged here and in every other wrapper except
            // shareInfoSnippet, which uses the two-argument form.
            String id = (String) Service.execute("OriContactsService.saveOne",
                    Info, true);
            return id;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 批量保存 ContactsContact
     */
    public static boolean saveContacts(List<ContactsContact> contacts,
                                       boolean forSync, JSONObject archivedInfo) {
        try {
            JSONObject Info = new JSONObject();
            // The whole list goes out in one request, so the result is a single flag for the
            // batch, not one per contact.
            Info.put("contacts", contacts);
            Info.put("forSync", forSync);
            Info.put("archivedInfo", archivedInfo);
            Boolean ret = (Boolean) Service.execute(
                    "OriContactsService.saveContacts", Info, true);
            // The Boolean is unboxed on return. A null service result therefore throws inside the
            // try, and the method reports false.
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * The Class object itself, not its name, is put into the request next to the ids. Because the
     * return type is Boolean, a null service result passes through as null rather than false.
     */
    public static Boolean delByIds2(List<String> ids, Class clazz,
                                    boolean isTrueDel, boolean forSync) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("ids", ids);
            Info.put("forSync", forSync);
            Info.put("clazz", clazz);
            Info.put("isTrueDel", isTrueDel);
            Boolean ret = (Boolean) Service.execute(
                    "OriContactsService.delByIds", Info, true);
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Single-id form of delByIds2. It wraps id in a one-element list and calls the same delByIds
     * operation, so a null id is sent as a list holding null. Unlike delByIds2, the boolean return
     * turns a null result into false through the catch.
     */
    public static boolean delById2(String id, Class clazz, boolean isTrueDel,
                                   boolean forSync) {
        try {
            JSONObject Info = new JSONObject();
            List<String> ids = new ArrayList<String>();
            ids.add(id);
            Info.put("ids", ids);
            Info.put("forSync", forSync);
            Info.put("clazz", clazz);
            Info.put("isTrueDel", isTrueDel);
            Boolean ret = (Boolean) Service.execute(
                    "OriContactsService.delByIds", Info, true);
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * The return type is Boolean, so a null service result reaches the caller as null.
     */
    public static Boolean updateOne(Object one, boolean forSync) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("one", one);
            Info.put("forSync", forSync);
            Boolean ret = (Boolean) Service.execute(
                    "OriContactsService.updateOne", Info, true);
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Uses the same updateOne operation as updateOne, but also sends changeType set to true and
     * the infoSnippet. Plain updateOne sends neither of these keys.
     */
    public static Boolean updateContactType(Object one, InfoSnippet infoSnippet, boolean forSync) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("one", one);
            Info.put("changeType", true);
            Info.put("infoSnippet", infoSnippet);
            Info.put("forSync", forSync);
            Boolean ret = (Boolean) Service.execute(
                    "OriContactsService.updateOne", Info, true);
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    public static String getDordeniaIdByPhone(String phone, boolean fromCloud) {
        // The number is normalized first. If the result is null or empty, the method returns null
        // without calling the service.
        phone = ContactsDataUtil.getRealMobileNum(phone);
        if (StringUtils.isEmpty(phone)) {
            return null;
        }
        try {
            JSONObject Info = new JSONObject();
            Info.put("phone", phone);
            Info.put("fromCloud", fromCloud);
            return (String) Service.execute(
                    "OriContactsService.getDordeniaIdByPhone", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * The searchKey is forwarded as given, with no escaping in this method.
     */
    public static List<ContactsContact> searchAllFields(String searchKey,
                                                        Class clazz) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("searchKey", searchKey);
            Info.put("clazz", clazz);
            return (List) Service.execute(
                    "OriContactsService.searchAllFields", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * The service result must be a JSONArray, and its getList() is what the type lookups below
     * iterate. With reLoad false those lookups ask for the list without forcing a reload.
     */
    public static List<ContactsType> getTypes(boolean reLoad) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("reLoad", reLoad);
            JSONArray array = (JSONArray) Service.execute(
                    "OriContactsService.getTypes", Info, true);
            return array.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * The listener object itself travels in the request. Callers must keep the same reference to
     * pass later to removeContactsListener.
     */
    public static void addContactsListener(ContactsListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            Service.execute("OriContactsService.addContactsListener", Info,
                    true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public static void removeContactsListener(ContactsListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            Service.execute("OriContactsService.removeContactsListener", Info,
                    true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * The String the channel service returns is handed back as is; null means the call failed or
     * the service returned null.
     */
    public static String sendCyChnlMessage(DordeniaChannelMessage message) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("message", message);
            return (String) Service.execute(
                    "OriChannelService.sendCyChnlMessage", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static DordeniaChannelMessage getNewMsg(String msgId) {
        try {
            JSONObject Info = new JSONObject();
            // 单引号转义, 防止 SQL 注入
            Info.put(
                    "condition",
                    "handlestate=0 and transtype=1 and msgid='"
                            + (msgId == null ? null : msgId.replace("'", "''"))
                            + "'");
            // A null msgId is concatenated as the text null, which gives msgid='null' in the
            // condition. The handlestate and transtype filters are fixed parts of the condition.
            JSONArray array = (JSONArray) Service.execute(
                    "OriChannelService.queryCyChnlMessageFromLocal", Info, true);
            ArrayList list = array.getList();
            // Only the first matching row is used. An empty result gives null.
            if (list.isEmpty()) {
                return null;
            }
            return (DordeniaChannelMessage) list.get(0);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Unlike its neighbours, this method has no catch, so service failures and a null array reach
     * the caller as exceptions. It sends a one-element msgIds list to the batch operation and
     * returns the first view, or null when none comes back.
     */
    public static TransMessageView getMsgViewFromCloudCache(String msgId) throws Exception {
        JSONObject Info = new JSONObject();
        ArrayList<String> msgIds = new ArrayList<String>();
        msgIds.add(msgId);
        Info.put("msgIds", msgIds);
        JSONArray array = (JSONArray) Service.execute(
                "OriChannelService.getMsgViewsFromCloudCache", Info, true);
        ArrayList list = array.getList();
        if (!list.isEmpty()) {
            return (TransMessageView) list.get(0);
        }
        return null;
    }

    /**
     * onlyLocal is forwarded with the message. The Boolean return lets a null result through as
     * null.
     */
    public static Boolean updateCyChnlMessageFromLocal(
            DordeniaChannelMessage message, boolean onlyLocal) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("message", message);
            Info.put("onlyLocal", onlyLocal);
            return (Boolean) Service.execute(
                    "OriChannelService.updateCyChnlMessageFromLocal", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    public static Boolean deleteCyChnlMessageFromLocal(
            DordeniaChannelMessage message) {
        try {
            JSONObject Info = new JSONObject();
            // Only the message id is sent. A null message throws here inside the try, and the
            // method returns false.
            Info.put("msgid", message.getMsgid());
            return (Boolean) Service.execute(
                    "OriChannelService.deleteCyChnlMessageFromLocal", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Registers under the fixed channel key contact, the same key removeCyChnlListener sends.
     */
    public static void addCyChnlListener(DordeniaChannelListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("channel", "contact");
            Info.put("listener", listener);
            Service.execute("OriChannelService.addCyChnlListener", Info,
                    true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public static void removeCyChnlListener() {
        try {
            JSONObject Info = new JSONObject();
            // Only the channel key is sent, with no listener reference, so nothing here selects
            // one listener among several.
            Info.put("channel", "contact");

            Service.execute("OriChannelService.removeCyChnlListener", Info,
                    true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Failures here and in the search-record methods below are swallowed without logging. Those
     * methods return false or null.
     */
    public static void checkPhoneAndDordeniaID() {
        try {
            // The request is empty; this operation takes no arguments from this side.
            JSONObject Info = new JSONObject();
            Service.execute("OriContactsService.checkPhoneAndDordeniaID", Info,
                    true);
        } catch (Exception ex) {

        }
    }

    /**
     * The phone is forwarded exactly as given, while getDordeniaIdByPhone normalizes the number
     * before its lookup.
     */
    public static void addPhoneCydowid(String phone, String cydowid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("phone", phone);
            Info.put("cydowid", cydowid);
            Service.execute("OriContactsService.addPhoneCydowid", Info,
                    true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 根据类型名或类型nodeId, 返回一种 VCard 名片类型;
     * type 为空时返回 nodeId 为 "1580" 的类型
     *
     * @return 如果没有找到类型, 返回 null
     */
    public static ContactsType getVcardType(String type) {
        List<ContactsType> types = getTypes(false);
        // Types are tested in list order against both rules, and the first type matching either
        // one wins. With a null type only the node-id fallback can match, because
        // getName().equals(null) is false.
        for (ContactsType contactsType : types) {
            if ((type == null || type.isEmpty())
                    && contactsType.getNodeId().equals("1580")) {
                return contactsType;
            }
            if (contactsType.getName().equals(type)
                    || contactsType.getNodeId().equals(type)) {
                return contactsType;
            }
        }
        return null;
    }

    /**
     * 根据类型名或类型nodeId, 返回一种名片类型
     *
     * @return 如果没有找到类型, 返回 null
     */
    public static ContactsType getContactType(String type) {
        List<ContactsType> types = getTypes(false);
        // Unlike getVcardType, a null or empty type gives null here rather than a fallback type.
        if (type == null || type.isEmpty()) {
            return null;
        }
        for (ContactsType contactsType : types) {
            if (contactsType.getName().equals(type)
                    || contactsType.getNodeId().equals(type)) {
                return contactsType;
            }
        }
        return null;
    }

    /**
     * 返回默认名片类型(nodeId = "1136")
     */
    public static ContactsType getContactDefaultType() {
        List<ContactsType> types = getTypes(false);
        // Returns the first type in list order whose node id equals the fixed value, or null if
        // none does.
        for (ContactsType contactsType : types) {
            if (contactsType.getNodeId().equals("1136")) {
                return contactsType;
            }
        }
        return null;
    }

    /**
     * 保存组与vcard的关联关系
     */
    public static boolean saveGroupRelations(List<ContactsGroupRelation> relations,
                                             boolean forSync) {
        try {
            JSONObject Info = new JSONObject();
            // All relations go in one request together with forSync. The Boolean is unboxed on
            // return, so a null result gives false through the catch.
            Info.put("relations", relations);
            Info.put("forSync", forSync);
            return (Boolean) Service.execute(
                    "OriContactsService.saveGroupRelations", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    public static List<SearchRecord> getRecords(int limit) {
        try {
            JSONObject Info = new JSONObject();
            // limit is sent as given; the method does no range check on it.
            Info.put("limit", limit);
            return (List) Service.execute("OriContactsService.getRecords",
                    Info, true);
        } catch (Exception ex) {

        }
        return null;
    }

    public static boolean saveRecord(SearchRecord record) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("record", record);
            // The (boolean) cast on an Object first casts to Boolean and then unboxes, so a null
            // or non-Boolean result throws, and the method returns false.
            return (boolean) Service.execute("OriContactsService.saveRecord",
                    Info, true);
        } catch (Exception ex) {

        }
        return false;
    }

    public static boolean delRecord(SearchRecord record) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("record", record);
            // Same cast and unboxing as saveRecord: a null result becomes false.
            return (boolean) Service.execute("OriContactsService.delRecord",
                    Info, true);
        } catch (Exception ex) {

        }
        return false;
    }

    public static boolean delAllRecord() {
        try {
            JSONObject Info = new JSONObject();
            // The request is empty, so the operation has no filter from this side.
            return (boolean) Service.execute("OriContactsService.delAllRecord",
                    Info, true);
        } catch (Exception ex) {

        }
        return false;
    }

    public static List<UseRecordView> searchUserecords(String keyword) {
        try {
            // Escapes the keyword for use inside LIKE. The raw keyword is still used below for the
            // in-memory match.
            String sqlKey = DataStoreUtil.sqlEscapeLikeSelect(keyword);
            JSONObject Info = new JSONObject();
            // Groups by infoid and fromperson and keeps the latest labeltime of each group, so
            // each pair of info and person list appears once.
            Info.put("fields", "infoid, max(labeltime) as labeltime, fromperson");
            // 分享到微信和QQ的记录不搜索
            Info.put("condition", "sharechannel!='微信' and sharechannel!='QQ' and fromperson like '%" + sqlKey + "%' " +
                    " escape '/' " + " group by infoid, fromperson");
            // The condition declares '/' as the LIKE escape character and wraps the escaped
            // keyword in %, giving a substring match against the whole fromperson text.
            List<UseRecordView> recordViews = ((JSONArray) Service.execute("OriExplorerService.lookUserecords", Info,
                    true)).getList();
            // The database match also covers the bracketed parts of fromperson, so each row is
            // checked again in memory. Only the name part of each entry is compared, ignoring
            // case.
            if (recordViews != null && !recordViews.isEmpty()) {
                Iterator<UseRecordView> it = recordViews.iterator();
                while (it.hasNext()) {
                    UseRecordView useRecordView = it.next();
                    String fromPerson = useRecordView.getFromPerson();
                    boolean needRemove = true;
                    // Rows with a null or empty fromperson skip this check and are kept unchanged,
                    // because removal happens only inside this branch.
                    if (fromPerson != null && !fromPerson.isEmpty()) {
                        List<String> retPersons = new ArrayList<String>();
                        // Example: fromperson 'Ann <123456789>;Bob' with keyword 'an' splits into
                        // two entries. getPersonName gives 'Ann ' and 'Bob', and only 'Ann '
                        // contains 'an' ignoring case, so the row stays with fromperson rewritten
                        // to the matching names.
                        String[] persons = fromPerson.split(";");
                        for (String person : persons) {
                            String personName = getPersonName(person);
                            if (personName.toLowerCase().contains(keyword.toLowerCase())) {
                                retPersons.add(personName);
                                needRemove = false;
                            }
                        }
                        // needRemove stays true only when no entry matched. The iterator's remove
                        // then drops the row from the returned list in place.
                        if (needRemove) {
                            it.remove();
                        } else if (!retPersons.isEmpty()) {
                            // The matching names are passed with ';' as the separator argument, so
                            // the returned fromperson holds names only, without any bracketed
                            // part.
                            useRecordView.setFromPerson(Utils.changeListToString(retPersons, "", ";"));
                        }
                    }

                }
            }
            return recordViews;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Group 1 captures the text before a '<'. The part inside the angle brackets must be either an
     * address-like form of word characters, '@' and dotted labels, or exactly nine digits.
     */
    private static final String EMAIL_PATTERN = "([^<]*)<(\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*|[0-9]{9})>";

    private static String getPersonName(String person) {
        // find() searches anywhere in the entry. For example, 'Ann <123456789>' yields 'Ann ' with
        // its trailing space kept, while an entry with no valid bracketed part is returned whole.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(person);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return person;
        }
    }

    /**
     * Passes the caller's requestData straight through, with no keys added, using the two-argument
     * Service.execute. The result is unboxed into a boolean, so a null result ends in the catch
     * and the method returns false.
     */
    public static boolean shareInfoSnippet(JSONObject requestData) {
        try {
            boolean ret = (Boolean) Service.execute(
                    "OriChannelService.sendShareISMessage", requestData);
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    public static List<ContactsVcard> getAllVcards() {
        try {
            JSONObject Info = new JSONObject();
            // Sends an empty request, so no filter is applied from this side; the list is cast
            // without checking its elements.
            return (List) Service.execute(
                    "OriContactsService.getAllVcards", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static ContactsVcard getVcardById(String id) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // Looks up a single vcard by id; null means none was returned or the call failed.
            return (ContactsVcard) Service.execute(
                    "OriContactsService.getVcardById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static List<ContactsVcard> getVcardsById(List<String> ids) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("ids", ids);
            // Batch form of getVcardById: the whole ids list goes out in one request.
            return (List) Service.execute(
                    "OriContactsService.getVcardsById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static ContactsVcard getVcardByInfod(String infoid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infoid", infoid);
            // Looks up by infoid rather than id, through a separate operation.
            return (ContactsVcard) Service.execute(
                    "OriContactsService.getVcardByInfod", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static List<ContactsContact> getAllContacts() {
        try {
            JSONObject Info = new JSONObject();
            // Sends an empty request, like getAllVcards, and returns the raw-cast list.
            return (List) Service.execute(
                    "OriContactsService.getAllContacts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static ContactsContact getContactById(String id) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // Single contact by id; a failed call and a missing contact both give null.
            return (ContactsContact) Service.execute(
                    "OriContactsService.getContactById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static List<ContactsContact> getContactsById(List<String> ids) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("ids", ids);
            // Batch form of getContactById: the whole ids list goes out in one request.
            return (List) Service.execute(
                    "OriContactsService.getContactsById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static ContactsContact getContactByInfod(String infoid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infoid", infoid);
            // Looks up by infoid through its own operation, mirroring getVcardByInfod.
            return (ContactsContact) Service.execute(
                    "OriContactsService.getContactByInfod", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static List<ContactsGroup> getAllGroups() {
        try {
            JSONObject Info = new JSONObject();
            // Sends an empty request and returns every group the service yields, as a raw-cast
            // list.
            return (List) Service.execute(
                    "OriContactsService.getAllGroups", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static ContactsGroup getGroupById(String id) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            // Single group by id; null covers both a missing group and a failed call.
            return (ContactsGroup) Service.execute(
                    "OriContactsService.getGroupById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    public static List<ContactsGroupRelation> getGroupRelationBySelective(ContactsGroupRelation selective) {
        try {
            JSONObject Info = new JSONObject();
            // The given relation object itself is sent under the selective key. The result list is
            // cast without checking its elements.
            Info.put("selective", selective);
            return (List) Service.execute(
                    "OriContactsService.getGroupRelationBySelective", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    public static boolean removeGroupRelations(List<String> ids, boolean forSync) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("ids", ids);
            Info.put("forSync", forSync);
            // All ids are removed in one request. The Boolean is unboxed on return, so a null
            // result gives false through the catch.
            Boolean ret = (Boolean)Service.execute("OriContactsService.removeGroupRelations",
                    Info, true);
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
}
