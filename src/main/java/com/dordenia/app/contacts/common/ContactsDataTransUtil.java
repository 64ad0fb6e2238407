/*
 * Converts contacts entities to and from the JSON form used for sync, and builds display data for
 * init vcards and for the latest collaboration message of an info snippet. On export, getSyncJson
 * runs getExportDataJson, which turns dates into millisecond strings and flattens morefields. It
 * then runs appendExportProperties and adds a version pair read from the parallel class and
 * version lists. On import, checkSyncVersion gates the data. getSyncEntity then reverses the dates
 * with getImportJson, splits keys into entity fields and morefields using static field lists or
 * the per-type cache, and hands properties and phone relations to appendImportProperties and
 * savePhoneDordeniaID. On the collaboration side, showCommuRoom opens a room frame, and
 * getCommuEditorData finds the newest message and formats it through buildMessageBody and
 * buildReceiverNamesByIds.
 */
package com.dordenia.app.contacts.common;

import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.ContactsVcardSharePerson;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.record.edit.RecordEditorModel;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrame;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrameManager;
import com.dordenia.app.explorer.widget.commu.listener.CommuInfoDownloadListener;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;

public class ContactsDataTransUtil {

    /**
     * The three lists are parallel: the versions at index i in dataCurVersion and dataMinVersion
     * belong to the class at index i here. A new synced class needs one entry in each list. For a
     * class missing from this list, indexOf returns -1 and the version lookups throw
     * IndexOutOfBoundsException.
     */
    private final static List<Class<? extends Object>> dataClasses = Arrays.asList(ContactsVcard.class, ContactsContact.class, ContactsGroup.class, ContactsGroupRelation.class, UseRecordView.class, ContactsLatestPerson.class, ContactsVcardSharePerson.class, ContactsInitVcard.class);
    /**
     * Current data version per class, in the same order as dataClasses. getVersionJson sends it as
     * "cur", and checkSyncVersion compares incoming data against it.
     */
    private final static List<Integer> dataCurVersion = Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1);
    /**
     * Minimum version per class, in dataClasses order. It goes out as "min", and a receiver
     * accepts the data only when this number is at most its own current version for that class.
     */
    private final static List<Integer> dataMinVersion = Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1);

    /**
     * Version pair for receipts, kept apart from the per-class lists and exposed as public
     * constants.
     */
    public final static int ReceiptCurVersion = 1;
    public final static int ReceiptMinVersion = 1;

    /**
     * indexOf compares Class objects, so only the exact runtime class matches; an instance of a
     * subclass of a listed class is not found.
     */
    private static int getDataCurVersion(Class clazz) {
        return dataCurVersion.get(dataClasses.indexOf(clazz));
    }

    /**
     * Same lookup as getDataCurVersion but for the minimum. In this class it is read only by
     * getVersionJson when exporting.
     */
    private static int getDataMinVersion(Class clazz) {
        return dataMinVersion.get(dataClasses.indexOf(clazz));
    }

    /**
     * Lazily filled by getCardFieldsByType and never cleared, so changes to a contact type's field
     * list after its first lookup are not seen here.
     */
    private final static Map<String, List<String>> cardTypeFields = new HashMap<String, List<String>>();
    /**
     * getSyncEntity copies only these keys into the group entity JSON; any other key in the
     * incoming data is gathered into morefields.
     */
    private final static List<String> groupFields = new ArrayList<String>(Arrays.asList("id", "name", "createtime", "updatetime", "parentid", "morefields"));
    /**
     * Field list for init vcards. It includes "properties" so appendImportProperties can read
     * them, but not "cydowidrelation".
     */
    private final static List<String> initVcardFields = new ArrayList<String>(Arrays.asList("id", "type", "goodsname", "name", "structdata", "properties", "createtime", "updatetime", "morefields"));
    /**
     * Field list for group relations; a relation carries no morefields, so unknown keys still end
     * up under a "morefields" key that this list does not name.
     */
    private final static List<String> relationFields = new ArrayList<String>(Arrays.asList("id", "groupid", "contactid", "updatetime", "removed"));
    /**
     * Field list for latest-contact entries; "eventtime" is also one of the date keys converted on
     * export and import.
     */
    private final static List<String> latestContactFields = new ArrayList<String>(Arrays.asList("id", "channeltype", "channelaccount", "username", "userid", "localcontactid", "eventtime", "createtime", "updatetime", "morefields"));
    /**
     * Field list for vcard share persons; it matches the latest-contact list except that it has no
     * "eventtime".
     */
    private final static List<String> vcardSharePersonFields = new ArrayList<String>(Arrays.asList("id", "channeltype", "channelaccount", "username", "userid", "localcontactid", "createtime", "updatetime", "morefields"));


    /**
     * Field lists are cached per card type in a plain HashMap, which is why this method is
     * synchronized. The returned list is the cached instance shared by all callers, so changing it
     * changes every later lookup for that type. The contact type's fields are read only once per
     * type.
     */
    public static synchronized List<String> getCardFieldsByType(String type) {
        List<String> fields = cardTypeFields.get(type);
        if (fields == null) {
            ContactsType contactType = ContactsProcessor.getContactType(type);
            // The contact type's field list is copied into a new ArrayList, so the additions below
            // change only the cached list and not the contact type's own list.
            fields = new ArrayList<String>(contactType.getFields());
            // "properties" and "cydowidrelation" are added so getSyncEntity keeps them as entity
            // JSON keys, where appendImportProperties and savePhoneDordeniaID read them, instead
            // of pushing them into morefields.
            fields.add("properties");
            fields.add("cydowidrelation");
            // Vcards are exported with type "1580", so for that type "type" is kept as a regular
            // field instead of going into morefields on import.
            if (type.equals("1580")) {
                fields.add("type");
            }
            cardTypeFields.put(type, fields);
        }
        return fields;
    }

    /**
     * Returns a fresh copy on each call, with no caching. appendImportProperties uses it to decide
     * which incoming property types become real properties of the card.
     */
    private static List<String> getPropertyTypesByCardType(String type) {
        ContactsType contactType = ContactsProcessor.getContactType(type);
        return new ArrayList<String>(contactType.getPropertyTypes());
    }

    /**
     * Wraps an entity as {"data": ..., "version": {"cur", "min"}}. Use records get a hand-built
     * data object. All other classes go through getExportDataJson, with properties added for cards
     * and init vcards. The class of obj must be listed in dataClasses, or the version lookup
     * throws.
     */
    public static JSONObject getSyncJson(Object obj) throws Exception {
        JSONObject syncJson = new JSONObject();
        if (obj instanceof UseRecordView) {
            // Use records skip getExportDataJson entirely, so no date-string conversion or
            // morefields flattening happens for them.
            JSONObject dataJson = getUseRecordDataJson((UseRecordView) obj);
            syncJson.put("data", dataJson);
        } else {
            JSONObject jsonForSync = getExportDataJson(obj);
            // Init vcards are synced without the deleted flag and pinyin.
            if (obj instanceof ContactsInitVcard) {
                jsonForSync.remove("deleted");
                jsonForSync.remove("pinyin");
            }
            if (obj instanceof ContactsVcard || obj instanceof ContactsContact || obj instanceof ContactsInitVcard) {
                appendExportProperties(jsonForSync, obj);
            }
            syncJson.put("data", jsonForSync);
        }
        syncJson.put("version", getVersionJson(obj));
        return syncJson;
    }

    /**
     * The versions come from the entity's runtime class. For example, a ContactsGroup sits at
     * index 2 in dataClasses, so it reads cur 1 and min 1 and gives {"cur":1,"min":1}.
     */
    public static JSONObject getVersionJson(Object obj) throws Exception {
        int curVersion = getDataCurVersion(obj.getClass());
        int minVersion = getDataMinVersion(obj.getClass());
        JSONObject version = new JSONObject();
        version.put("cur", curVersion);
        version.put("min", minVersion);
        return version;
    }

    /**
     * Builds the export form of an entity. Date fields become epoch milliseconds as strings, and
     * empty dates become "". structdata is JSON text: the same date keys are converted inside it
     * and it is written back as text, with an empty structdata becoming "{}".
     */
    public static JSONObject getExportDataJson(Object entity) throws Exception {
        // "structdata" is in this list so the loop reaches it; it is then handled as nested JSON
        // text rather than as a date, and the same list drives the conversion of its inner keys.
        List<String> dateFields = new ArrayList<>();
        dateFields.add("starttime");
        dateFields.add("endtime");
        dateFields.add("birthday");
        dateFields.add("createtime");
        dateFields.add("updatetime");
        dateFields.add("eventtime");
        dateFields.add("structdata");
        // The loop below rewrites date keys in place in this object, so every later step sees the
        // converted values.
        JSONObject json = JsonUtil.entityToJson(entity, true, false);
        for (String dateField : dateFields) {
            // Keys that are absent or JSON null are skipped and left exactly as entityToJson
            // produced them.
            if (!json.isNull(dateField)) {
                Object value = json.opt(dateField);
                if (dateField.equals("structdata")) {
                    if (!value.toString().isEmpty()) {
                        // The nested object is rebuilt and then serialized again below, so
                        // structdata stays a string in the export.
                        JSONObject structData = new JSONObject(value.toString());
                        for (String field : dateFields) {
                            if (!structData.isNull(field)) {
                                Object val = structData.opt(field);
                                if (!val.toString().isEmpty()) {
                                    // Only non-numeric values are parsed as dates. A value that is
                                    // already numeric, such as "1500000000000", is kept as it is,
                                    // so converting an exported value again does not fail.
                                    if (!ContactsComUtil.isNumeric(val.toString())) {
                                        val = DataStoreUtil.getDateFromString(val.toString()).getTime() + "";
                                    }
                                } else {
                                    // An empty nested date is written as "", the same as an empty
                                    // top-level date.
                                    val = "";
                                }
                                structData.put(field, val);
                            }
                        }
                        value = structData;
                    } else {
                        value = new JSONObject();
                    }
                    // Both branches reach this line, so the exported structdata is always text:
                    // the converted object, or "{}" when it was empty.
                    value = value.toString();
                } else {
                    //将JSON中的date时间转换成long型
                    if (!value.toString().isEmpty()) {
                        // Top-level date values are always parsed here, so they must be readable
                        // by DataStoreUtil.getDateFromString.
                        value = DataStoreUtil.getDateFromString(value.toString()).getTime() + "";
                    } else {
                        value = "";
                    }
                }
                // Replaces the original value under the same key, so the export has no second copy
                // of the date.
                json.put(dateField, value);
            }
        }
        // The morefields object is taken out and its entries are appended to the top level. On
        // import, getSyncEntity collects the unknown keys back into morefields.
        if (!json.isNull("morefields")) {
            JSONObject morefields = json.optJSONObject("morefields");
            json.remove("morefields");
            // The merge happens after the date loop, so date-named keys that lived inside
            // morefields are not converted.
            json.append(morefields);
        }
        if (entity instanceof ContactsVcard) {
            // Set after the generic conversion, so a vcard always goes out with type "1580"
            // whatever its own type field held. The importer chooses the card field list from this
            // value.
            json.put("type", "1580");
        }
        return json;
    }

    /**
     * Appends the entity's properties to any "properties" array already in json, dropping each
     * property's id and deleted flag, and writes the result back as a JSON string rather than an
     * array. For each phone property with a known cydowid, a {phone, cydowid} pair is collected
     * into "cydowidrelation", also stored as a string. Init vcards get no relation list.
     */
    public static void appendExportProperties(JSONObject json, Object entity) throws Exception {
        // Only the three card classes supply properties; for any other entity the list stays null
        // and only the existing or an empty array is written.
        List<ContactsProperty> properties = null;
        if (entity instanceof ContactsVcard) {
            properties = ((ContactsVcard) entity).getProperties();
        }
        if (entity instanceof ContactsContact) {
            properties = ((ContactsContact) entity).getProperties();
        }
        if (entity instanceof ContactsInitVcard) {
            properties = ((ContactsInitVcard) entity).getProperties();
        }
        // An array that entityToJson already placed under "properties" is kept, and the entity's
        // properties are added after its entries.
        JSONArray proArray = json.optJSONArray("properties");
        if (proArray == null) {
            proArray = new JSONArray();
        }
        JSONArray relationArray = new JSONArray();
        if (properties != null && !properties.isEmpty()) {
            for (ContactsProperty property : properties) {
                // id and deleted are dropped because import rebuilds each property from type and
                // value alone under the receiving card's id.
                JSONObject propertyJson = JsonUtil.entityToJson(property, true, false);
                propertyJson.remove("id");
                propertyJson.remove("deleted");
                proArray.put(propertyJson);
                //设置手机号码list
                if (property.getType().contains(ContactsProperty.PHONE)) {
                    // Phones with no known cydowid are left out of the relation list. The lookup
                    // is repeated to get the value that is stored.
                    if (ContactsProcessor.getDordeniaIdByPhone(property.getValue(), false) != null) {
                        JSONObject relation = new JSONObject();
                        relation.put("phone", property.getValue());
                        relation.put("cydowid", ContactsProcessor.getDordeniaIdByPhone(property.getValue(), false));
                        relationArray.put(relation);
                    }
                }
            }
        }
        // Stored as text; appendImportProperties parses it back with new JSONArray.
        json.put("properties", proArray.toString());
        if (!(entity instanceof ContactsInitVcard)) {
            json.put("cydowidrelation", relationArray.toString());
        }
    }

    /**
     * Type code 1 is written as a "use" record with the destination person and organization. Every
     * other code is written as "share" with the source person and organization. labeltime must be
     * set, and a missing syscall is sent as SYSTEM.
     */
    private static JSONObject getUseRecordDataJson(UseRecordView record) throws Exception {
        JSONObject mobileRecord = new JSONObject();
        int type = record.getType().getCode();
        // Every type code other than 1 takes the share branch, so there is no separate check for
        // unknown codes.
        if (type == 1) {
            mobileRecord.put("dataid", record.getDataid());
            mobileRecord.put("type", "use");
            mobileRecord.put("isid", record.getInfoid());
            mobileRecord.put("personname", record.getToPerson());
            // labeltime is sent as a number from getTime, not as the string form that
            // getExportDataJson gives to dates.
            mobileRecord.put("labeltime", record.getLabeltime().getTime());
            // Concatenating with "" sends the format as text whatever its type, and a null format
            // becomes the text "null".
            mobileRecord.put("useformat", record.getUseFormat() + "");
            mobileRecord.put("applyevent", record.getApplyevent());
            mobileRecord.put("applyproc", record.getApplyproc());
            mobileRecord.put("destorganization", record.getToOrganization());
            if (record.getSyscall() != null) {
                mobileRecord.put("syscall", record.getSyscall().getType());
            } else {
                mobileRecord.put("syscall", SysCallType.SYSTEM.getType());
            }
        } else {
            mobileRecord.put("dataid", record.getDataid());
            mobileRecord.put("type", "share");
            mobileRecord.put("isid", record.getInfoid());
            mobileRecord.put("personname", record.getFromPerson());
            mobileRecord.put("labeltime", record.getLabeltime().getTime());
            // Share records add sharechannel and put the source organization under the same
            // destorganization key that use records fill with the destination.
            mobileRecord.put("sharechannel", record.getSharechannel());
            mobileRecord.put("shareformat", record.getShareFormat() + "");
            mobileRecord.put("applyevent", record.getApplyevent());
            mobileRecord.put("applyproc", record.getApplyproc());
            mobileRecord.put("destorganization", record.getFromOrganization());
            if (record.getSyscall() != null) {
                mobileRecord.put("syscall", record.getSyscall().getType());
            } else {
                mobileRecord.put("syscall", SysCallType.SYSTEM.getType());
            }
        }
        return mobileRecord;
    }


    /*
     *   新增同步数据
     * */

    public static boolean checkSyncVersion(Class clazz, JSONObject json) {
        // Data with no version is accepted. Otherwise it passes when the sender's minimum is at
        // most the local current version: with local cur 1, min 1 passes and min 2 fails. A
        // missing "min" reads as 0 and passes. Any exception, including the lookup failure for an
        // unlisted class, is logged and gives false.
        try {
            if (json.isNull("version")) {
                return true;
            }
            return json.optJSONObject("version").optInt("min") <= getDataCurVersion(clazz);
        } catch (Exception e) {
            OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(e));
            return false;
        }
    }

    /**
     * Only the six classes named below are handled. For any other class curFields stays null and
     * the copy loop throws. A null from getImportJson also makes the first use of ret throw, so
     * bad dates fail the whole import.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSyncEntity(Class<T> clazz, JSONObject json) throws Exception {
        JSONObject ret = getImportJson(json.optJSONObject("data"));
        List<String> curFields = null;
        if (clazz.equals(ContactsVcard.class) || clazz.equals(ContactsContact.class)) {
            // Cards pick their field list by the incoming "type" value, so that value must already
            // be in the data. Vcards are always exported with type "1580".
            curFields = getCardFieldsByType(ret.optString("type"));
        } else if (clazz.equals(ContactsGroup.class)) {
            curFields = groupFields;
        } else if (clazz.equals(ContactsGroupRelation.class)) {
            curFields = relationFields;
        } else if (clazz.equals(ContactsLatestPerson.class)) {
            curFields = latestContactFields;
        } else if (clazz.equals(ContactsVcardSharePerson.class)) {
            curFields = vcardSharePersonFields;
        } else if (clazz.equals(ContactsInitVcard.class)) {
            curFields = initVcardFields;
        }
        JSONObject entityJson = new JSONObject();
        // Example: for ContactsGroup, data {"id":"g1","name":"A","color":"red"} gives entityJson
        // {"id":"g1","name":"A","morefields":{"color":"red"}}.
        for (String field : curFields) {
            // Each copied field is removed from ret, so after the loop ret holds only the keys
            // that are not in the field list.
            if (!ret.isNull(field)) {
                entityJson.put(field, ret.get(field));
                ret.remove(field);
            }
        }
        // The leftover keys go in as a JSONObject under "morefields"; appendImportProperties later
        // reads it back from entityJson with optJSONObject.
        if (ret.length() > 0) {//others
            entityJson.put("morefields", ret);
        }
        // Date keys reach jsonToEntity as the strings produced by getImportJson.
        Object entity = JsonUtil.jsonToEntity(entityJson, clazz);
        if (clazz.equals(ContactsVcard.class) || clazz.equals(ContactsContact.class) || clazz.equals(ContactsInitVcard.class)) {
            // Properties and phone relations are read from entityJson, so they arrive only when
            // "properties" and "cydowidrelation" are in the field list for the class. Cards get
            // both from getCardFieldsByType. For init vcards, "cydowidrelation" is not in
            // initVcardFields, so it ends up inside morefields and no relations are saved.
            appendImportProperties(entityJson, entity, entityJson.optString("type"));
        }
        return (T) entity;
    }

    /**
     * Reverses the export conversion: millisecond strings become date strings, and empty values
     * become null. Top-level date values must be numeric; a non-numeric one makes Long.parseLong
     * throw, which is logged and turns the whole result into null. Inside structdata, non-numeric
     * values are left unchanged, and an empty structdata becomes "{}".
     */
    public static JSONObject getImportJson(JSONObject json) {
        List<String> dateFields = new ArrayList<>();
        dateFields.add("starttime");
        dateFields.add("endtime");
        dateFields.add("birthday");
        dateFields.add("createtime");
        dateFields.add("updatetime");
        dateFields.add("eventtime");
        dateFields.add("structdata");
        JSONObject ret = new JSONObject();
        // All conversions below put values into ret, a new object, so the assignments never target
        // json itself.
        ret.append(json);
        try {
            for (String dateField : dateFields) {
                if (!ret.isNull(dateField)) {
                    Object value = ret.opt(dateField);
                    if (dateField.equals("structdata")) {//转换structdata中的date字段
                        if (!value.toString().isEmpty()) {
                            JSONObject structData = new JSONObject(value.toString());
                            for (String field : dateFields) {
                                if (!structData.isNull(field)) {
                                    Object val = structData.opt(field);
                                    if (!val.toString().isEmpty()) {
                                        // A numeric nested value, such as "1500000000000", becomes
                                        // new Date(1500000000000L) formatted by DataStoreUtil.
                                        // This turns the export's millisecond strings back into
                                        // date text.
                                        if (ContactsComUtil.isNumeric(val.toString())) {
                                            val = DataStoreUtil.getStringFromDate(new Date(Long.parseLong(val.toString())));
                                        }
                                    } else {
                                        // An empty nested date becomes null here, where export
                                        // wrote "".
                                        val = null;
                                    }
                                    structData.put(field, val);
                                }
                            }
                            value = structData;
                        } else {
                            value = new JSONObject();
                        }
                        // As on export, structdata leaves as text, and an empty one becomes "{}".
                        value = value.toString();
                    } else {
                        //将JSON中的long型时间转换成date字符串
                        if (!value.toString().isEmpty()) {
                            value = DataStoreUtil.getStringFromDate(new Date(Long.parseLong(value.toString())));
                        } else {
                            // An empty top-level date also becomes null rather than "".
                            value = null;
                        }
                    }
                    ret.put(dateField, value);
                }
            }
            return ret;
        } catch (Exception ex) {
            OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(ex));
        }
        return null;
    }

    //解析properties属性
    public static void appendImportProperties(JSONObject json, Object card, String type) throws Exception {
        // Export stores properties as JSON text, so they are read with optString and parsed. An
        // empty or missing value leaves array null, and no property is added.
        String propertiesJson = json.optString("properties");
        JSONArray array = null;
        if (!StringUtils.isEmpty(propertiesJson)) {
            array = new JSONArray(propertiesJson);
        }
        // The card type chooses the accepted property types. getSyncEntity passes the incoming
        // "type", so an init vcard is checked against its own type.
        List<String> propertyTypes = getPropertyTypesByCardType(type);
        //防止others属性丢失所以也需要除去type,value情况
        JSONObject moreFields = json.optJSONObject("morefields");
        if (moreFields == null) {
            moreFields = new JSONObject();
        }
        // Unmatched properties are added to any "properties" array already inside morefields.
        JSONArray moreProperties = moreFields.optJSONArray("properties");
        if (moreProperties == null) {
            moreProperties = new JSONArray();
        }
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject pro = array.getJSONObject(i);
                // An entry that lacks either type or value is dropped entirely; it is neither
                // added to the card nor kept in morefields.
                if (pro.optString("type").isEmpty() || pro.optString("value").isEmpty()) {
                    continue;
                }
                // The test is an exact match against the card type's property types. A property
                // whose type is not listed goes into morefields whole, with all its keys.
                if (propertyTypes.contains(pro.optString("type"))) {
                    if (card instanceof ContactsVcard) {
                        ContactsVcard vcard = (ContactsVcard) card;
                        // Each accepted property is rebuilt from the card's id, type and value
                        // only, so any other exported property keys are not restored.
                        vcard.getProperties().add(new ContactsProperty(vcard.getId(), pro.optString("type"), pro.optString("value")));
                    } else if (card instanceof ContactsContact) {
                        ContactsContact contact = (ContactsContact) card;
                        contact.getProperties().add(new ContactsProperty(contact.getId(), pro.optString("type"), pro.optString("value")));
                    } else if (card instanceof ContactsInitVcard) {
                        ContactsInitVcard initVcard = (ContactsInitVcard) card;
                        initVcard.getProperties().add(new ContactsProperty(initVcard.getId(), pro.optString("type"), pro.optString("value")));
                    }

                } else {
                    moreProperties.put(pro);
                }
            }
        }
        // morefields on the entity is replaced only when there are unmatched properties; otherwise
        // whatever jsonToEntity set is left alone. The object written still holds the other extra
        // fields from the sync data.
        if (moreProperties.length() > 0) {
            moreFields.put("properties", moreProperties);
            if (card instanceof ContactsVcard) {
                ContactsVcard vcard = (ContactsVcard) card;
                vcard.setMoreFields(moreFields.toString());
            } else if (card instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) card;
                contact.setMoreFields(moreFields.toString());
            } else if (card instanceof ContactsInitVcard) {
                ContactsInitVcard initVcard = (ContactsInitVcard) card;
                initVcard.setMoreFields(moreFields.toString());
            }

        }
        //插入手机关联关系
        savePhoneDordeniaID(json);
    }

    //  保存手机与CydowID的关联关系
    private static void savePhoneDordeniaID(JSONObject json) {
        try {
            // Relations arrive as JSON text written by appendExportProperties, and an empty value
            // skips the whole step.
            String dordeniaIdRelation = json.optString("cydowidrelation");
            if (!StringUtils.isEmpty(dordeniaIdRelation)) {
                JSONArray array = new JSONArray(dordeniaIdRelation);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject pro = array.getJSONObject(i);
                        // A pair missing its phone or its cydowid is skipped, and the remaining
                        // pairs are still saved.
                        if (pro.optString("phone").isEmpty() || pro.optString("cydowid").isEmpty()) {
                            continue;
                        }
                        ContactsProcessor.addPhoneCydowid(pro.optString("phone"), pro.optString("cydowid"));
                    }
                }
            }
        } catch (JSONException ex) {
            OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(ex));
        }
    }

    //转化性别gender
    public static String transGender(String gender) {
        // Works in both directions: codes "0" and "1" map to their label strings, and those labels
        // map back to the codes. Null or any other input gives "".
        if (gender == null) {
            return "";
        }
        if (gender.equals("0")) {
            return "女";
        }
        if (gender.equals("1")) {
            return "男";
        }
        if (gender.equals("女")) {
            return "0";
        }
        if (gender.equals("男")) {
            return "1";
        }
        return "";
    }

    //转化重要程度importance
    public static String transImportance(String importance) {
        // Returns the value of the first "important_degree" dictionary item whose code equals the
        // argument, or null when none matches, including a null argument.
        List<DatadictItem> items = OISEditorProcessor.lookDatadicts("important_degree").getDictItems();
        for (DatadictItem item : items) {
            if (item.getCode().equals(importance)) {
                return item.getValue();
            }
        }
        return null;
    }

    //转化婚姻状况maritalstatus
    public static String transMaritalStatus(String maritalstatus) {
        // Same lookup as transImportance, over the "marital_status" dictionary, with null when no
        // code matches.
        List<DatadictItem> items = OISEditorProcessor.lookDatadicts("marital_status").getDictItems();
        for (DatadictItem item : items) {
            if (item.getCode().equals(maritalstatus)) {
                return item.getValue();
            }
        }
        return null;
    }

    //转化子女状况childstatus
    public static String transChildStatus(String childstatus) {
        // Same lookup as transImportance, over the "child_status" dictionary, with null when no
        // code matches.
        List<DatadictItem> items = OISEditorProcessor.lookDatadicts("child_status").getDictItems();
        for (DatadictItem item : items) {
            if (item.getCode().equals(childstatus)) {
                return item.getValue();
            }
        }
        return null;
    }

    //获取主卡首页显示信息的map集合
    public static HashMap<String, Object> getInitVcardMap(ContactsInitVcard initVcard) {
        // A null init vcard gives a null map, not an empty one.
        HashMap<String, Object> map = null;
        if (initVcard != null) {
            map = new HashMap<>();
            map.put("id", initVcard.getId());
            // The goods name is shown when the card's own name is null or empty.
            String name = !StringUtils.isEmpty(initVcard.getName()) ? initVcard.getName() : initVcard.getGoodsName();
            map.put("name", name);
            //显示头像
            String structData = initVcard.getStructData();
            if (!StringUtils.isEmpty(structData)) {
                try {
                    JSONObject structDataJson = new JSONObject(structData);
                    byte[] headBytes = null;
                    //获取头像base64字符串
                    if (structDataJson.has("headportrait")) {
                        String base64HeadStr = structDataJson.optString("headportrait");
                        // The Base64 text is turned into UTF-8 bytes and decoded. Without a
                        // "headportrait" key, headBytes stays null and is passed to getAvatar as
                        // null.
                        byte[] base64HeadBytes = base64HeadStr.getBytes("utf-8");
                        headBytes = Base64.getDecoder().decode(base64HeadBytes);
                    }
                    UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
                    int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
                    int space = adapterUtil.getGlobalBaseSize("SPACING");
                    // The avatar width is two component heights minus three spacings; for example,
                    // COMP_HEIGHT 40 and SPACING 5 give 80 - 15 = 65.
                    int avatarWidth = compHeight * 2 - 3 * space;
                    // The avatar is requested by card id, width and the decoded bytes. A failed
                    // decode or JSON parse jumps to the catch, which skips the avatar and the
                    // company, city and district entries.
                    map.put("avatar", ContactsCacheAvatarManager.getAvatar(initVcard.getId(), avatarWidth, headBytes));
                    //设置额外信息:公司+省市区
                    if (structDataJson.has("company")) {
                        map.put("company", structDataJson.optString("company"));
                    }
                    if (structDataJson.has("city")) {
                        map.put("city", structDataJson.optString("city"));
                    }
                    if (structDataJson.has("district")) {
                        map.put("district", structDataJson.optString("district"));
                    }
                } catch (Exception ex) {
                    OriLog.getLogger(RecordEditorModel.class).error(OriLog.logStack(ex));
                }
            }
            // Read outside the try block, so phone and cydowid are still filled when structdata is
            // empty or unreadable.
            String[] phoneAndDordeniaId = ContactsComUtil.getDisplayPhoneAndDordeniaId(initVcard.getProperties());
            // Filled only when the helper returns exactly two entries: first the cydowid, then the
            // phone.
            if (phoneAndDordeniaId != null && phoneAndDordeniaId.length == 2) {
                map.put("cydowid", phoneAndDordeniaId[0]);
                map.put("phone", phoneAndDordeniaId[1]);
            }
        }
        return map;
    }


    /*
     *    协同消息    打开对应房间的协同面板或者 打开协同编辑器
     * */
    //打开对应的协同面板
    public static void showCommuRoom(InfoSnippet info, OBaseFrame lockFrame, CommuInfoDownloadListener listener) {
        // Without a login, only the login frame is shown and no room is opened.
        if (!DordeniaUtil.isLogin()) {
            DordeniaUtil.showLoginFrame(lockFrame);
            return;
        }
        String infoId = info.getId();
        // A null id means the info has not been stored yet, so a warning alert locked to lockFrame
        // is shown instead of a room.
        if (infoId != null) {
            CommuRoom room = null;
            List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(infoId);
            CommuRoom latestRoom = null;
            // The first room is the default. It is replaced by the room of the latest message
            // across all rooms of the info. With no rooms, null is passed to openCommuRoom.
            if (rooms != null && !rooms.isEmpty() && rooms != null && rooms.size() > 0) {
                latestRoom = rooms.get(0);
                CommuMessage commuMessage = CommuTool.getLastMessageByInfoid(rooms);
                if (commuMessage != null) {
                    latestRoom = CommuService.getInstance().getRoom(commuMessage.getRoomId());
                }
            }
            // The listener is attached to the frame returned for this room, so download events
            // from that frame reach the caller.
            CommuRoomFrame roomFrame = CommuRoomFrameManager.getInstance().openCommuRoom(latestRoom, info, lockFrame);
            roomFrame.setCommuInfoDownloadListener(listener);
        } else {
            String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Unsaved_Tip");
            OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN);
            alertdialog.open();
            alertdialog.lockFrame(lockFrame);
        }

    }

    //获取协同编辑器所需要的数据 --todo item 和 memorial item 都需要显示
    public static HashMap getCommuEditorData(InfoSnippet info) {
        // data_tip is always present. enable is false for a null or empty id. The message keys are
        // added only when a latest message is found and its room is among this info's rooms.
        HashMap<String, Object> result = new HashMap<>();
        result.put("data_tip", UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_NoMessage_Tip"));
        String infoId = info.getId();
        if (infoId == null || (infoId != null && infoId.isEmpty())) {
            //主卡没有存储
            result.put("enable", false);
        } else {
            result.put("enable", true);
            CommuService service = CommuService.getInstance();
            List<CommuRoom> rooms = service.getRoomsByInfoId(infoId);
            if (rooms != null && !rooms.isEmpty()) {
                //获取所有room中的最新记录
                int[] roomIds = new int[rooms.size()];
                for (int i = 0; i < rooms.size(); i++) {
                    roomIds[i] = rooms.get(i).getRoomId();
                }
                CommuMessage message = service.getLastMessageByRoomIds(roomIds);
                if (message != null) {
                    CommuRoom room = null;
                    // The loop has no break, so the last room with a matching id is used. With no
                    // match, no message fields are set.
                    for (CommuRoom rm : rooms) {
                        if (rm.getRoomId() == message.getRoomId()) {
                            room = rm;
                        }
                    }
                    if (room != null) {
                        String uName = null;
                        BufferedImage avatar = null;
                        // The sender is looked up as a member of the message's room and may be
                        // null; buildMessageBody receives it as is.
                        CommuMember sender = service.getMemberByUserId(room.getRoomId(), message.getSender());
                        int bsnType = message.getBsnType();
                        // These business types are system messages and show the system name and
                        // avatar; the others show the sender.
                        if (bsnType == 2 || bsnType == 6 || bsnType == 7 || bsnType == 8 || bsnType == 9 || bsnType == 10 || bsnType == 11) {
                            //系统消息用系统头像和名称
                            uName = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType1");
                            avatar = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("basic/head/system_head.png");
                        } else {
                            if (sender != null) {
                                uName = sender.getFullName();
                            }
                            // Falls back to the sender id when the member is unknown or has no
                            // name. The avatar falls back to the default head image when the bytes
                            // are missing or cannot be decoded.
                            uName = uName != null ? uName : message.getSender();
                            if (sender != null && sender.getAvatar() != null) {
                                try {
                                    avatar = ImageIO.read(new ByteArrayInputStream(sender.getAvatar()));
                                } catch (IOException ex) {
                                    OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(ex));
                                }
                            }
                            if (avatar == null) {
                                avatar = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("basic/head/head.png");
                            }
                        }
                        result.put("message_sender", uName);
                        result.put("message_headportrait", avatar);
                        //获取协同消息内容
                        //当前人ID
                        String currUserId = null;
                        // currUserId stays null when there is no current user; it is passed on for
                        // naming receivers of comment messages.
                        DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
                        if (cloudUser != null) {
                            currUserId = cloudUser.getUserId();
                        }
                        //判断是否是待办类型
                        String content = buildMessageBody(message, sender, currUserId, info.getFullpathList().contains("2005"));
                        result.put("message_content", content);
                        // The time is sent as epoch milliseconds, and the count is taken from the
                        // matched room.
                        result.put("message_time", message.getReceiveTime().getTime());
                        result.put("message_count", room.getMsgCount());
                    }
                }
            }
        }
        return result;
    }


    //按消息业务类型生成显示内容
    private static String buildMessageBody(CommuMessage message, CommuMember sender, String currUserId, boolean isTodo) {
        // Types 1, 3, 4, 5 and unknown types return at once. The other types break out and return
        // content, which stays "" when data is missing or of another kind.
        String content = "";
        int bsnType = message.getBsnType();
        switch (bsnType) {
            case 1:
                // A plain message is the "data" text of the body, or "" when it is missing.
                return message.getContent().getBody().optString("data", "");
            case 2:
                JSONObject body = message.getContent().getBody();
                Object data = body.opt("data");
                if (data == null) {
                    break;
                }
                // A plain string is the id of a member who joined; an object carries the inviter
                // and invitee ids. The current user is shown with the self label, and others by
                // member name, or by id when no member is found.
                if (data instanceof String) {
                    CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), body.optString("data"));
                    String uName = (member != null && member.getFullName() != null) ? member.getFullName() : body.optString("data");
                    content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType2") + uName + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_MessageBox_JoinCommu");
                } else if (data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    String inviterUserId = jsonData.optString("inviter", "");
                    String inviteeUserId = jsonData.optString("invitee", "");
                    // The system-message branches read the current user directly, so they need a
                    // logged-in user; the currUserId parameter is used only by types 3 and 4.
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    String inviterName = inviterUserId;
                    if (curUserId.equals(inviterUserId)) {
                        //当前人
                        inviterName = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Label_YourSelf");
                    } else {
                        CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), inviterUserId);
                        if (member != null) {
                            inviterName = member.getFullName();
                        }
                    }
                    String inviteeName = inviteeUserId;
                    if (curUserId.equals(inviteeUserId)) {
                        //当前人
                        inviteeName = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Label_YourSelf");
                    } else {
                        CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), inviteeUserId);
                        if (member != null) {
                            inviteeName = member.getFullName();
                        }
                    }
                    content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType2") + inviterName + " " + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Tip_Member_Invite1") + " " + inviteeName + " " + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Tip_Member_Invite2");
                }
                break;

            case 3:
            case 4:
                JSONObject bodyJson = message.getContent().getBody();
                String comment = bodyJson.optString("data", "");
                // Comment messages combine the prefix tip, the receiver names, the suffix tip and
                // the comment text, with no spaces added.
                String names = buildReceiverNamesByIds(message, currUserId);
                String tipPre = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_MessageBox_CommentTip_Pre");
                String tipPost = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_MessageBox_CommentTip_Post");
                content = tipPre + names + tipPost + comment;
                return content;
            case 5:
                // sender must be non-null for this type.
                String name = sender.getFullName();
                name = name != null ? name : "";
                String modifyTip = null;
                if (isTodo) {
                    modifyTip = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_MessageBox_Todo_ModifyInformTip");
                } else {
                    modifyTip = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_MessageBox_Memorail_ModifyInformTip");
                }
                content = name + modifyTip;
                return content;
            case 6:
                body = message.getContent().getBody();
                data = body.opt("data");
                if (data == null) {
                    break;
                }
                if (data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    // optInt gives 0 when "quittype" is missing, which selects no wording.
                    int quitType = jsonData.optInt("quittype");
                    String userIds = jsonData.optString("quituserids", "");
                    // The current user is always moved to the front. For example, quituserids
                    // "a,me,b" with "me" as the current user gives the self label, then a's name,
                    // then b's name, joined by "、".
                    String[] userIdArr = userIds.split(",");
                    // Room members are loaded once for the whole list; an id with no matching
                    // member is shown as the id itself.
                    List<CommuMember> members = CommuService.getInstance().queryMemberByRoomId(message.getRoomId());
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    StringBuilder uNames = new StringBuilder();
                    for (String userId : userIdArr) {
                        if (curUserId.equals(userId)) {
                            //当前人
                            if (uNames.length() > 0) {
                                uNames.insert(0, UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Label_YourSelf") + "、");
                            } else {
                                uNames.insert(0, UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Label_YourSelf"));
                            }
                        } else {
                            CommuMember member = null;
                            for (CommuMember mem : members) {
                                if (mem.getUserId().equals(userId)) {
                                    member = mem;
                                    break;
                                }
                            }
                            String uName = userId;
                            if (member != null) {
                                uName = member.getFullName();
                            }

                            if (uNames.length() > 0) {
                                uNames.append("、").append(uName);
                            } else {
                                uNames.append(uName);
                            }
                        }
                    }
                    String tip = "";
                    // quittype 1 uses the quit wording and 2 the removal wording; any other value
                    // adds no wording.
                    if (1 == quitType) {
                        tip = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Tip_Member_Quit");
                    } else if (2 == quitType) {
                        tip = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Tip_Member_Remove");
                    }
                    content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType2") + uNames.toString() + " " + tip;
                }
                break;
            case 7:
                // Types 7, 8 and 9 carry no body data; each one shows the system prefix followed
                // by a fixed tip.
                content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType2") + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Tip_RoomSuspend");
                break;
            case 8:
                content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType2") + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Tip_RoomRecover");
                break;
            case 9:
                content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType2") + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Tip_RoomDisband");
                break;
            case 10:
                body = message.getContent().getBody();
                data = body.opt("data");
                if (data == null) {
                    break;
                }
                if (data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    String userId = jsonData.optString("userid", "");
                    String userName = userId;
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    if (curUserId.equals(userId)) {
                        //当前人
                        userName = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Label_YourSelf");
                    } else {
                        CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), userId);
                        if (member != null) {
                            userName = member.getFullName();
                        }
                    }
                    // The room title is read from the service, and it stays "" when the room is
                    // not found.
                    CommuRoom room = CommuService.getInstance().getRoom(message.getRoomId());
                    String title = "";
                    if (room != null) {
                        title = room.getRoomName();
                    }
                    content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType2") + userName + " " + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Tip_InfoUpd") + title;
                }
                break;
            case 11:
                body = message.getContent().getBody();
                data = body.opt("data");
                if (data == null) {
                    break;
                }
                if (data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    String userId = jsonData.optString("userid", "");
                    // Unlike type 10, the new room name comes from the message body, not from the
                    // stored room.
                    String rName = jsonData.optString("roomname", "");
                    String userName = userId;
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    if (curUserId.equals(userId)) {
                        //当前人
                        userName = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_Label_YourSelf");
                    } else {
                        CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), userId);
                        if (member != null) {
                            userName = member.getFullName();
                        }
                    }
                    content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_SystemType2") + userName + " " + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_RoomNameUpd_1") + rName + UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_RoomNameUpd_2");
                }
                break;
            default:
                // Any business type not handled above gets a not-supported text rather than an
                // empty string.
                content = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_CommuMessage_NotSupport");
                return content;
        }
        return content;
    }

    //根据userId到本地数据库中查找名称
    private static String buildReceiverNamesByIds(CommuMessage message, String currUserId) {
        String ids = message.getReceivers();
        // Receivers are a comma-separated id string; null or empty gives "".
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        String sender = message.getSender();
        // When the current user appears among the receivers of a message sent by someone else, a
        // single self label replaces the whole list. The check is a substring test on the joined
        // id string.
        if (ids.contains(currUserId) && (sender != null && !sender.equals(currUserId))) {
            return UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Commu_MessageBox_Self");
        }
        String[] receiverArr = ids.split(",");
        // Each id is named from the room's members first, then from local social users, and
        // finally by the raw id. Names are joined with ",". For example, "u1,u2", where u1 is a
        // member without a full name and u2 is unknown everywhere, gives "u1,u2".
        List<CommuMember> mems = CommuService.getInstance().queryMemberByRoomId(message.getRoomId());
        StringBuilder names = new StringBuilder();
        for (String id : receiverArr) {
            boolean find = false;
            for (CommuMember mem : mems) {
                if (id != null && id.equals(mem.getUserId())) {
                    find = true;
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        String uName = (mem.getFullName() != null) ? mem.getFullName() : mem.getUserId();
                        names.append(",").append(uName);
                    } else {
                        String uName = (mem.getFullName() != null) ? mem.getFullName() : mem.getUserId();
                        names.append(uName);
                    }
                }
            }
            // The social-user lookup runs only for ids that matched no room member, and it falls
            // back to the user id when the full name is null.
            if (!find) {
                SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(id);
                if (socialUser != null) {
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        String uName = (socialUser.getFullName() != null) ? socialUser.getFullName() : socialUser.getUserId();
                        names.append(",").append(uName);
                    } else {
                        String uName = (socialUser.getFullName() != null) ? socialUser.getFullName() : socialUser.getUserId();
                        names.append(uName);
                    }
                } else {
                    String uName = id;
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        names.append(",").append(uName);
                    } else {
                        names.append(uName);
                    }
                }
            }
        }
        return names.toString();
    }
}
