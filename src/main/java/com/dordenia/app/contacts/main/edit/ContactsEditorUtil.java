/*
 * Converts contact entities to and from the flat key/value map used by the contact editor. upMap
 * fills an editor map from a ContactsContact, ContactsVcard or ContactsInitVcard through the
 * entity's JSON form. upEntity goes the other way: it rebuilds the entity from JSON and
 * regenerates its property list from the phone, email, address and fax groups. For
 * ContactsInitVcard, both directions unpack and repack the fields in initVcardStructDataFields
 * through the structdata JSON string. Property labels pass through localized strings in
 * getProShowType and getProSaveType, and phone rows are merged with their "lazy" id rows before an
 * asynchronous cloud lookup of the phones starts.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.CalendarType;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Description : 编辑器辅助类
 */
public class ContactsEditorUtil {

    /**
     * The save types that getProSaveType can recover from a localized label. A type not listed
     * here, such as "cydowid.default", has no reverse mapping, and its label resolves to null.
     */
    private static String[] proTypes = {
            ContactsProperty.PHONE_MOBILE,
            ContactsProperty.PHONE_WORK,
            ContactsProperty.PHONE_HOME,
            ContactsProperty.EMAIL_PERSONAL,
            ContactsProperty.EMAIL_WORK,
            ContactsProperty.FAX_DEFAULT,
            ContactsProperty.ADDRESS_HOME,
            ContactsProperty.ADDRESS_WORK,
    };

    /**
     * Fields that a ContactsInitVcard keeps inside its structdata JSON string instead of as entity
     * fields. upMap lifts them to the top level for the editor, and upEntity packs them back
     * before rebuilding the entity.
     */
    private static String[] initVcardStructDataFields = {"headportrait", "gender", "birthday", "calendartype", "company", "logo",
            "department", "position", "comwebsite", "city", "district", "interests", "importance", "remarks",
            "anothernames","maritalstatus","childstatus"};

    /**
     * 编辑器更新实体
     */
    public static <T> T upEntity(T t, Map<String, Object> map) {
        // Any exception in the conversion is logged, and null is returned instead of a half-built
        // entity, so callers must check the result.
        try {
            JSONObject json = JsonUtil.entityToJson(t, false, false);
            JSONObject newJson = new JSONObject();

            // Only these bookkeeping fields are copied from the current entity. Every other field
            // reaches the JSON passed to jsonToEntity only if the editor map supplies it, or, for
            // ContactsInitVcard, through the unpacked structdata below.
            newJson.put("id", json.opt("id"));
            newJson.put("infoid", json.opt("infoid"));
            newJson.put("createtime", json.opt("createtime"));
            newJson.put("updatetime", json.opt("updatetime"));
            newJson.put("deleted", json.opt("deleted"));
            newJson.put("morefields", json.opt("morefields"));
            newJson.put("origin", json.opt("origin"));
            newJson.put("presrc", json.opt("presrc"));
            newJson.put("defaultflag", json.opt("defaultflag"));
            // Unpacking structdata first lets editor values below overwrite individual struct
            // fields, while struct fields the editor does not touch keep their stored values.
            if (t instanceof ContactsInitVcard) {
                newJson.put("type", json.opt("type"));
                //如果有结构化数据字段，末尾去掉 然后在添加为新字段
                if (json.has("structdata")) {
                    String structdata = json.optString("structdata");
                    if (!StringUtils.isEmpty(structdata)) {
                        JSONObject structDataJson = new JSONObject(structdata);
                        for (String field : initVcardStructDataFields) {
                            if (structDataJson.has(field)) {
                                newJson.put(field, structDataJson.opt(field));
                            }
                        }
                    }
                }
            }

            // Null editor values are skipped, so the copied value stays in place. For example, a
            // null "defaultflag" keeps the entity's existing flag instead of clearing it.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    if (entry.getValue() instanceof Date) {
                        Date date = (Date) entry.getValue();
                        // Dates are stored in the JSON as strings produced by DataStoreUtil,
                        // matching what upMap parses back with getDateFromString.
                        newJson.put(entry.getKey(), DataStoreUtil.getStringFromDate(date));
                    } else if (entry.getValue() instanceof MainStruct) {
                        JSONObject mJson = new JSONObject();
                        mJson.getMap().putAll((HashMap) entry.getValue());
                        newJson.put(entry.getKey(), mJson.toString());
                    } else {
                        if (entry.getKey().equals("type")) {
                            // The editor holds the contact type by name. The entity stores the
                            // node id of the type resolved through the app model, which is the
                            // reverse of the getName lookup in upMap.
                            newJson.put(entry.getKey(), ContactsCacheManager.getAppModel().getContactType((String) entry.getValue()).getNodeId());
                        } else if (entry.getKey().equals("defaultflag")) {
                            // The editor uses a boolean, and the entity uses 1 or 0; upMap turns
                            // the stored value back into a boolean by comparing it with 1.
                            newJson.put(entry.getKey(), (null != entry.getValue() && ((boolean) entry.getValue()) ? 1 : 0));
                        } else if (entry.getKey().equals("gender")) {
                            // Gender arrives as a localized label and is stored as "0" for woman
                            // or "1" for man. A label matching neither writes nothing, so the
                            // field is then absent unless structdata supplied it.
                            if (entry.getValue().equals(UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_woman"))) {
                                newJson.put(entry.getKey(), "0");
                            } else if (entry.getValue().equals(UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_man"))) {
                                newJson.put(entry.getKey(), "1");
                            }
                        } else if (entry.getKey().equals("birthday")) {
                            // The birthday value is a map holding the Date under "date" and the
                            // calendar type under "calendartype". Both are written as separate
                            // fields.
                            HashMap<String, Object> value = (HashMap<String, Object>) entry.getValue();
                            newJson.put("birthday", DataStoreUtil.getStringFromDate((Date) value.get("date")));
                            newJson.put("calendartype", value.get("calendartype"));
                            // A formatted date beginning with "000" is treated as no birthday: the
                            // field is blanked and the calendar type reset to "0".
                            if(newJson.optString("birthday").startsWith("000")){
                                newJson.put("birthday","");
                                newJson.put("calendartype","0");
                            }
                        } else if (entry.getKey().equals("company1")) {
                            newJson.put("company", entry.getValue());
                        } else if (entry.getKey().equals("company,logo")) {
                            JSONObject jsondata = (JSONObject) entry.getValue();
                            newJson.put("company", jsondata.optString("company"));
                            newJson.put("logo", jsondata.opt("logo"));
                        } else if (entry.getKey().equals("city,district")) {
                            JSONObject jsondata = (JSONObject) entry.getValue();
                            newJson.put("city", jsondata.optString("city"));
                            newJson.put("district", jsondata.optString("district"));
                        } else if (entry.getKey().equals("firstsocialrecord")) {
                            // The editor key "firstsocialrecord" is stored under the entity field
                            // "initialrecordid".
                            newJson.put("initialrecordid", entry.getValue());
                        } else if (entry.getKey().equals("importance")) {
                            newJson.put("importance", entry.getValue());
                        } else if (entry.getKey().equals("maritalstatus")) {
                            newJson.put("maritalstatus", entry.getValue());
                        } else if (entry.getKey().equals("childstatus")) {
                            newJson.put("childstatus", entry.getValue());
                        } else if (entry.getKey().equals("anothernames")) {
                            // Only a List value is copied; anything else is stored as an empty
                            // list, so the field is still written.
                            List<String> anotherNames = new ArrayList<>();
                            if (null != entry.getValue() && entry.getValue() instanceof List) {
                                anotherNames.addAll((List) entry.getValue());
                            }
                            newJson.put("anothernames", anotherNames);
                        } else if (entry.getKey().equals("department1")) {
                            newJson.put("department", entry.getValue());
                        } else {
                            newJson.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

            //如果有结构化数据字段，末尾去掉 然后在添加为新字段
            if (t instanceof ContactsInitVcard) {
                JSONObject structDataJson = new JSONObject();
                for (String field : initVcardStructDataFields) {
                    if (newJson.has(field)) {
                        structDataJson.put(field, newJson.opt(field));
                        newJson.remove(field);
                    }
                }
                newJson.put("structdata", structDataJson.toString());
            }

            // A new entity instance of the same class is built from the JSON, so the caller must
            // use the returned object rather than the argument.
            t = JsonUtil.jsonToEntity(newJson, (Class<T>) t.getClass());

            // Each group is expected to be a HashMap whose "values" entry is a list of row maps
            // with "key" (the localized label), "value" and optionally "lazy". Rows from all four
            // groups go into one list.
            List<Map<String, String>> properties = new ArrayList<>();
            if (null != map.get("phone")) {
                HashMap<String, Object> phones = (HashMap<String, Object>) map.get("phone");
                properties.addAll((List<Map<String, String>>) phones.get("values"));
            }
            if (null != map.get("email")) {
                HashMap<String, Object> phones = (HashMap<String, Object>) map.get("email");
                properties.addAll((List<Map<String, String>>) phones.get("values"));
            }
            if (null != map.get("address") && map.get("address") instanceof Map) {
                HashMap<String, Object> phones = (HashMap<String, Object>) map.get("address");
                properties.addAll((List<Map<String, String>>) phones.get("values"));
            }
            if (null != map.get("fax")) {
                HashMap<String, Object> phones = (HashMap<String, Object>) map.get("fax");
                properties.addAll((List<Map<String, String>>) phones.get("values"));
            }

            if (t instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) t;
                // The property list is cleared and rebuilt entirely from the editor rows, so a
                // property missing from every group is dropped. If the map has none of the four
                // groups, the entity ends up with no properties.
                contact.getProperties().clear();
                for (Map<String, String> property : properties) {
                    // Each row can yield up to two properties: one for the value, typed via
                    // getProSaveType from its label, and one of type "cydowid.default" for a
                    // non-empty "lazy" id. A pure id row from upMap has an empty value, so it
                    // yields only the second property.
                    if (null != property.get("value") && !property.get("value").isEmpty()) {
                        contact.getProperties().add(new ContactsProperty(
                                contact.getId(),
                                getProSaveType(property.get("key")),
                                property.get("value")));
                    }
                    if (null != property.get("lazy") && !property.get("lazy").isEmpty()) {
                        contact.getProperties().add(new ContactsProperty(
                                contact.getId(),
                                "cydowid.default",
                                property.get("lazy")));
                    }
                }
            }
            // The same row-to-property conversion as above, for ContactsVcard.
            if (t instanceof ContactsVcard) {
                ContactsVcard vcard = (ContactsVcard) t;
                vcard.getProperties().clear();
                for (Map<String, String> property : properties) {
                    if (null != property.get("value") && !property.get("value").isEmpty()) {
                        vcard.getProperties().add(new ContactsProperty(
                                vcard.getId(),
                                getProSaveType(property.get("key")),
                                property.get("value")));
                    }
                    if (null != property.get("lazy") && !property.get("lazy").isEmpty()) {
                        vcard.getProperties().add(new ContactsProperty(
                                vcard.getId(),
                                "cydowid.default",
                                property.get("lazy")));
                    }
                }

            }
            // The same row-to-property conversion again, for ContactsInitVcard.
            if (t instanceof ContactsInitVcard) {
                ContactsInitVcard initVcard = (ContactsInitVcard) t;
                initVcard.getProperties().clear();
                for (Map<String, String> property : properties) {
                    if (null != property.get("value") && !property.get("value").isEmpty()) {
                        initVcard.getProperties().add(new ContactsProperty(
                                initVcard.getId(),
                                getProSaveType(property.get("key")),
                                property.get("value")));
                    }
                    if (null != property.get("lazy") && !property.get("lazy").isEmpty()) {
                        initVcard.getProperties().add(new ContactsProperty(
                                initVcard.getId(),
                                "cydowid.default",
                                property.get("lazy")));
                    }
                }
            }
        } catch (Exception ex) {
            OriLog.getLogger(ContactsEditorUtil.class).error(OriLog.logStack(ex));
            t = null;
        }
        return t;
    }

    /**
     * 编辑器编辑实体map转换
     */
    public static <T> void upMap(T t, Map<String, Object> map) {
        // These two keys are parsed back into Date objects instead of being passed through as
        // strings.
        List<String> dateFields = new ArrayList<>();
        dateFields.add("starttime");
        dateFields.add("endtime");

        try {
            JSONObject json = JsonUtil.entityToJson(t, false, false);
            // structdata is flattened and removed, so struct fields such as gender or birthday are
            // found by the same key lookups as ordinary fields.
            if (t instanceof ContactsInitVcard) {
                //如果有结构化数据字段，末尾去掉 然后在添加为新字段
                if (json.has("structdata")) {
                    String structdata = json.optString("structdata");
                    if (!StringUtils.isEmpty(structdata)) {
                        JSONObject structDataJson = new JSONObject(structdata);
                        for (String field : initVcardStructDataFields) {
                            if (structDataJson.has(field)) {
                                json.put(field, structDataJson.opt(field));
                            }
                        }
                    }
                    json.remove("structdata");
                }
            }
            // Only keys already present in the editor map are filled; the entity's other fields
            // are never added.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Keys with a null JSON value skip this conversion block, and the map keeps its
                // current value except for the resets below.
                if (null != json.opt(entry.getKey())) {
                    if (dateFields.contains(entry.getKey())) {
                        map.put(entry.getKey(), DataStoreUtil.getDateFromString(json.optString(entry.getKey())));
                        continue;
                    } else if (entry.getKey().equals("birthday")) {
                        HashMap<String, Object> value = new HashMap<>();
                        value.put("date", json.opt("birthday"));
                        // The calendar type defaults to the solar value when the entity has none
                        // stored.
                        value.put("calendartype", json.optString("calendartype", CalendarType.SOLAR.getValue()));
                        map.put("birthday", value);
                        continue;
                    } else if (entry.getKey().equals("headportrait")) {
                        Object headObj = json.opt(entry.getKey());
                        if (headObj instanceof String) {
                            // The portrait may come out of the JSON as a Base64 string, which is
                            // decoded to bytes for the editor.
                            map.put(entry.getKey(), Base64.getDecoder().decode((String) headObj));
                        } else {
                            map.put(entry.getKey(), (byte[]) headObj);
                        }
                        continue;
                    } else if (entry.getKey().equals("companylogo")) {
                        map.put(entry.getKey(), (byte[]) json.opt(entry.getKey()));
                        continue;
                    } else if (entry.getKey().equals("type")) {
                        map.put(entry.getKey(), ContactsCacheManager.getAppModel().getContactType(json.optString(entry.getKey())).getName());
                        continue;
                    } else if (entry.getKey().equals("defaultflag")) {
                        int defaultflag = json.optInt(entry.getKey(), 0);
                        map.put(entry.getKey(), defaultflag == 1);
                        continue;
                    } else if (entry.getKey().equals("gender")) {
                        String gender = json.optString(entry.getKey());
                        if (gender.equals("0")) {
                            map.put(entry.getKey(), UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_woman"));
                        } else if (gender.equals("1")) {
                            map.put(entry.getKey(), UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_man"));
                        }
                        continue;
                    } else {
                        // Plain keys take the string form of the field and then fall through to
                        // the alias handling below, which for keys like "importance" writes the
                        // same string again.
                        map.put(entry.getKey(), json.optString(entry.getKey()));
                    }
                }
                // This point is reached for these keys only when the entity has no value for them,
                // because a present value exits with continue above. Resetting to null keeps a
                // value left from a previous contact from showing.
                if (entry.getKey().equals("starttime") || entry.getKey().equals("endtime") || entry.getKey().equals("birthday")) {
                    map.put(entry.getKey(), null);
                }

                // Alias and composite keys are derived from their underlying entity fields here.
                // For example, "company,logo" becomes a JSONObject whose logo is Base64-decoded
                // when stored as a string.
                if (entry.getKey().equals("company1")) {
                    map.put(entry.getKey(), json.optString("company"));
                } else if (entry.getKey().equals("company,logo")) {
                    JSONObject jsondata = new JSONObject();
                    jsondata.put("company", json.optString("company"));

                    Object logoObj = json.opt("logo");
                    if (logoObj instanceof String) {
                        jsondata.put("logo", Base64.getDecoder().decode((String) logoObj));
                    } else {
                        jsondata.put("logo", (byte[]) logoObj);
                    }

                    map.put(entry.getKey(), jsondata);
                } else if (entry.getKey().equals("city,district")) {
                    JSONObject jsondata = new JSONObject();
                    jsondata.put("city", json.optString("city"));
                    jsondata.put("district", json.opt("district"));
                    map.put(entry.getKey(), jsondata);
                } else if (entry.getKey().equals("firstsocialrecord")) {
                    map.put("firstsocialrecord", json.opt("initialrecordid"));
                } else if (entry.getKey().equals("importance")) {
                    map.put("importance", json.optString("importance"));
                } else if (entry.getKey().equals("maritalstatus")) {
                    map.put("maritalstatus", json.optString("maritalstatus"));
                } else if (entry.getKey().equals("childstatus")) {
                    map.put("childstatus", json.optString("childstatus"));
                } else if (entry.getKey().equals("anothernames")) {
                    List<String> anotherNames = new ArrayList<>();
                    if (!StringUtils.isEmpty(json.optString("anothernames"))) {
                        // "anothernames" is held as a JSON array string and becomes a list. An
                        // empty string gives an empty list.
                        JSONArray array = new JSONArray(json.optString("anothernames"));
                        anotherNames.addAll(array.getList());
                    }
                    map.put("anothernames", anotherNames);
                } else if (entry.getKey().equals("department1")) {
                    map.put(entry.getKey(), json.optString("department"));
                }
            }

            // Any group may be absent from the editor map; its rows are still collected but only
            // assigned if the group exists.
            HashMap<String, Object> phones = (HashMap<String, Object>) map.get("phone");
            HashMap<String, Object> emails = (HashMap<String, Object>) map.get("email");
            HashMap<String, Object> addresses = (HashMap<String, Object>) map.get("address");
            HashMap<String, Object> faxes = (HashMap<String, Object>) map.get("fax");

            List<Map<String, String>> phoneValues = new ArrayList<>();
            List<Map<String, String>> emailValues = new ArrayList<>();
            List<Map<String, String>> addressValues = new ArrayList<>();
            List<Map<String, String>> faxValues = new ArrayList<>();

            // Entities other than the three handled types fail this cast, and the exception is
            // caught and logged below, leaving the property rows unset.
            List<ContactsProperty> lists = t instanceof ContactsContact ? ((ContactsContact) t).getProperties() : t instanceof ContactsVcard ? ((ContactsVcard) t).getProperties() : ((ContactsInitVcard) t).getProperties();
            for (ContactsProperty property : lists) {
                Map<String, String> entry = new HashMap<>();
                // Any property whose type contains "cydowid" becomes a phone row with an empty
                // value and the id under "lazy". The merge step below may then attach that id to a
                // matching phone row.
                if (property.getType().contains("cydowid")) {
                    entry.put("key", "cydowid");
                    entry.put("value", "");
                    entry.put("lazy", property.getValue());
                    phoneValues.add(entry);
                    continue;
                }
                entry.put("key", getProShowType(property.getType()));
                entry.put("value", property.getValue());

                // These substring checks are independent, so a type containing more than one of
                // the words lands in each matching list.
                if (property.getType().contains("phone")) {
                    phoneValues.add(entry);
                }
                if (property.getType().contains("email")) {
                    emailValues.add(entry);
                }
                if (property.getType().contains("address")) {
                    addressValues.add(entry);
                }
                if (property.getType().contains("fax")) {
                    faxValues.add(entry);
                }
            }
            // Merges id rows into phone rows and, with true, starts an asynchronous cloud lookup
            // for every phone.
            moveDordeniaIdToPhone(phoneValues, true);
            if (null != phones) {
                phones.put("values", phoneValues);
            }
            if (null != emails) {
                emails.put("values", emailValues);
            }
            if (null != addresses) {
                addresses.put("values", addressValues);
            }
            if (null != faxes) {
                faxes.put("values", faxValues);
            }
        } catch (Exception ex) {
            OriLog.getLogger(ContactsEditorUtil.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * 通过保存类型获取显示类型
     *
     * @param saveType 保存类型
     * @return 显示类型
     */
    public static String getProShowType(String saveType) {
        // The label is the localized string keyed by the save type, so getProSaveType can invert
        // it only for the types in proTypes.
        return UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Property_" + saveType);
    }

    /**
     * 通过显示类型获取保存类型
     *
     * @param showType 显示类型
     * @return 保存类型
     */
    public static String getProSaveType(String showType) {
        // Inverts getProShowType by comparing the label with each of the eight proTypes labels in
        // order and returning the first match. It returns null when none match, and showType must
        // not be null.
        for (String saveType : proTypes) {
            if (showType.equals(UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Property_" + saveType))) {
                return saveType;
            }
        }
        return null;
    }

    /**
     * 将联系人中的cydowid间隔地址簿号码插入到地址簿中的手机号后面
     */
    public static void moveDordeniaIdToPhone(List<Map<String, String>> phoneValues, boolean fromCloud) {
        // Walks the rows with a manual index because rows are inserted and removed while
        // iterating. Each row may hold a phone under "value" and an id under "lazy".
        int line = 0;

        Set<String> allPhone = new HashSet<>();
        Set<String> getIds = new HashSet<>();
        // getIds gathers the ids found locally for phones processed so far. An id row is split off
        // only if no earlier phone already resolved to it.
        while (line < phoneValues.size()) {
            Map<String, String> one = phoneValues.get(line);
            String phone = one.get("value");
            if (!StringUtils.isEmpty(phone)) {
                allPhone.add(phone);
            }
            String cydowid = one.get("lazy");

            if (!StringUtils.isEmpty(phone)) {
                // Resolves the phone to an id locally; false means no cloud request here.
                String getId = ContactsProcessor.getDordeniaIdByPhone(phone, false);
                if (!StringUtils.isEmpty(getId)) {
                    getIds.add(getId);
                }
                if (!StringUtils.isEmpty(cydowid)) {
                    // When the stored id differs from the locally found id, the row is split in
                    // two. Example: the row {value:"138", lazy:"A"}, where "138" resolves to "B",
                    // becomes {value:"138"} followed by {lazy:"A"}, and the index skips past both.
                    // If "A" was already found for an earlier phone, the id is simply dropped from
                    // the row.
                    if (StringUtils.isEmpty(getId) || !getId.equals(cydowid)) {
                        if (!getIds.contains(cydowid)) {
                            Map<String, String> n = new HashMap<>();
                            n.putAll(one);
                            one.remove("lazy");
                            n.remove("value");
                            phoneValues.add(line + 1, n);
                            line++;
                        } else {
                            one.remove("lazy");
                        }
                    }
                    line++;
                } else {
                    // A phone with no stored id but a resolved one absorbs it. Every phone-less
                    // row carrying that id is removed, and the id is set on this row. Example:
                    // [{lazy:"B"}, {value:"138"}], where "138" resolves to "B", becomes
                    // [{value:"138", lazy:"B"}].
                    if (!StringUtils.isEmpty(getId)) {
                        Iterator<Map<String, String>> it = phoneValues.iterator();
                        while (it.hasNext()) {
                            Map<String, String> compareOne = it.next();
                            String comparePhone = compareOne.get("value");
                            String compareCydowid = compareOne.get("lazy");
                            if (!StringUtils.isEmpty(compareCydowid) && getId.equals(compareCydowid) && StringUtils.isEmpty(comparePhone)) {
                                it.remove();
                            }
                        }
                        one.put("lazy", getId);
                        // Removals may have shifted this row to an earlier index, so the walk
                        // resumes just after the row's current position rather than at line + 1.
                        line = phoneValues.indexOf(one) + 1;
                    } else {
                        line++;
                    }
                }
            } else {
                line++;
            }
        }
        // The cloud lookup is given each distinct non-empty phone once, since allPhone is a set.
        if (fromCloud && !allPhone.isEmpty()) {
            getDordeniaIdFromCloud(new ArrayList<>(allPhone));
        }
    }

    /**
     * 查云端的地址簿号
     */
    public static void getDordeniaIdFromCloud(String phone) {
        // Wraps a single phone in a list for the list overload.
        List<String> phones = new ArrayList<>();
        phones.add(phone);
        getDordeniaIdFromCloud(phones);
    }

    /**
     * 查云端的地址簿号
     */
    private static void getDordeniaIdFromCloud(List<String> phones) {
        // Does nothing for a null or empty list, so no task is queued.
        if (null == phones || phones.isEmpty()) {
            return;
        }
        // Queues one pool task that looks up each phone in turn with the cloud flag set. The call
        // returns at once, and no result comes back to the caller.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String phone : phones) {
                    ContactsProcessor.getDordeniaIdByPhone(phone, true);
                }
            }
        });
    }
}
