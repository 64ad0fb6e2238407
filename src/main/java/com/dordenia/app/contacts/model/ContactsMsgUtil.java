/*
 * Converts contacts, business cards (vcards), groups and group relations to and from the JSON
 * bodies sent over the channel. On the sending side, getContactSendJson and getVcardSendJson can
 * add cydowid properties for mobile numbers, then getSendJson copies the entity's type fields into
 * flat JSON, turns date fields into millisecond strings, sends properties and phone/cydowid pairs
 * as JSON text, and optionally adds legacy flat fields. On the receiving side, getReceiveJson
 * picks the fields of the type named by "type" and reverses the date and image encodings;
 * properties are then rebuilt from the "properties" array, or from legacy flat fields when the
 * message body has no "transcode". Node id "1580" marks a vcard throughout, and most public
 * methods log or swallow failures and return null.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.converter.JDataConverter;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通讯录消息处理工具类
 */
public class ContactsMsgUtil {
    /**
     * 将收到的消息体转成联系人
     *
     * @param msg 消息内容
     * @return 联系人
     */
    public static ContactsContact getContactFromMsg(DordeniaChannelMessage msg) {
        try {
            // If the body has no "data" object this is null, and the next call throws a
            // NullPointerException that the catch below turns into a null result.
            JSONObject rawJson = msg.getBody().optJSONObject("data");
            // Passing true makes getReceiveJson base64-decode headportrait, matching the encoding
            // getSendJson applies when sharing; a null result here also ends in the catch.
            JSONObject json = getReceiveJson(rawJson, true);
            // isNull is true for an absent key or a JSON null, so only a present, non-null infoid
            // is blanked, and the entity is built without the sender's infoid value.
            if (!json.isNull("infoid")) {
                json.put("infoid", "");
            }
            // A shared vcard is first remapped onto the default contact type's fields by
            // vcardToContact, so both branches produce a ContactsContact.
            if (rawJson.optString("type").equals("1580")) {
                ContactsContact contact = (ContactsContact) JDataConverter.getInstance().jsonToEntity(vcardToContact(json), ContactsContact.class);
                // The "transcode" key is read from the message body, not from "data"; without it
                // the properties come from legacy flat fields, otherwise from the "properties"
                // array text.
                if (msg.getBody().isNull("transcode")) {
                    requireFromeOldJson(rawJson, contact);
                } else {
                    requireProperties(rawJson, contact);
                }
                return contact;
            }
            ContactsContact contact = (ContactsContact) JDataConverter.getInstance().jsonToEntity(json, ContactsContact.class);
            if (msg.getBody().isNull("transcode")) {
                requireFromeOldJson(rawJson, contact);
            } else {
                requireProperties(rawJson, contact);
            }
            return contact;
        } catch (Exception e) {
            // Any failure in conversion or property parsing yields null, so callers must check the
            // result.
            return null;
        }
    }

    /**
     * 是否为联系人分享（名片分享返回false）
     *
     * @param msg 消息内容
     * @return 是否
     */
    public static boolean isFromContact(DordeniaChannelMessage msg) {
        JSONObject rawJson = msg.getBody().optJSONObject("data");
        // Node id "1580" means a business card was shared; every other type counts as a contact. A
        // missing "data" object makes this throw rather than return a value.
        if (rawJson.optString("type").equals("1580")) {
            return false;
        }
        return true;
    }

    /**
     * 将收到的数据转为本地联系人
     *
     * @param json 联系人
     * @return 联系人
     */
    public static ContactsContact getContactFromSync(JSONObject json) {
        try {
            // forShare is false, so headportrait is kept as received. The sync path always uses
            // the "properties" array and never the legacy fields.
            JSONObject receiveJson = getReceiveJson(json, false);
            ContactsContact contact = (ContactsContact) JDataConverter.getInstance().jsonToEntity(receiveJson, ContactsContact.class);
            requireProperties(json, contact);
            return contact;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将收到的数据转为本地名片
     *
     * @param json 收到的数据
     * @return 名片
     */
    public static ContactsVcard getVcardFromSync(JSONObject json) {
        try {
            // The type, and so the field list, comes from the received "type"; vcard data with
            // "1580" is read with the vcard type's fields.
            JSONObject receiveJson = getReceiveJson(json, false);
            ContactsVcard vcard = (ContactsVcard) JDataConverter.getInstance().jsonToEntity(receiveJson, ContactsVcard.class);
            requireProperties(json, vcard);
            return vcard;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取消息发送者的别名
     *
     * @param msg 消息内容
     * @return 名字
     */
    public static String getSenderName(DordeniaChannelMessage msg) {
        // The sender object maps dordenia ids to display names; "" is returned when it has no
        // entry for the sender id.
        return msg.getSender().optString(msg.getSenderId(), "");
    }

    /**
     * 获取消息接收者的别名
     *
     * @param msg 消息内容
     * @return 名字
     */
    public static String getReceiverName(DordeniaChannelMessage msg) {
        // Names are joined in the receiver object's key iteration order, e.g. two receivers named
        // "A" and "B" give "A,B", and an empty receiver object gives "".
        String receivers = "";
        Iterator<?> ites = msg.getReceiver().keys();
        while (ites.hasNext()) {
            String dordeniaId = ites.next().toString();
            String name = msg.getReceiver().optString(dordeniaId);
            receivers += name + ",";
        }
        // lastIndexOf finds the comma appended last, so only that trailing separator is cut and
        // commas inside names stay.
        if (receivers.endsWith(",")) {
            receivers = receivers.substring(0, receivers.lastIndexOf(","));
        }
        return receivers;
    }

    /**
     * 获取名片发送消息体
     *
     * @param vcard      名片
     * @param requireOld 是否需要新旧转换
     * @param forShare   是否用于分享
     * @return json
     */
    public static JSONObject getVcardSendJson(ContactsVcard vcard, boolean requireOld, boolean forShare) {
        // Only when sharing, each phone of 11 digits that starts with 1 followed by a digit from 3
        // to 9 is looked up; e.g. "13800000000" matches and "12345678901" does not.
        if (forShare) {
            for (String phone : vcard.getProperties(ContactsProperty.PHONE)) {
                if (Pattern.matches("^[1][3456789][0-9]{9}$", phone)) {
                    String cydowid = ContactsProcessor.getDordeniaIdByPhone(phone, true);
                    // The contains test on existing CYDOWID values keeps an id that is already on
                    // the card from being added again.
                    if (cydowid != null && !cydowid.isEmpty() && !vcard.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
                        // The found id is added as a CYDOWID_DEFAULT property through the vcard's
                        // own property list before the send JSON is built, so it is included in
                        // "properties".
                        vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                    }
                }
            }
        }
        return getSendJson(vcard, requireOld, forShare);
    }

    /**
     * 获取联系人发送消息体
     *
     * @param contact    联系人
     * @param requireOld 是否需要新旧转换
     * @param forShare   是否用于分享
     * @return json
     */
    public static JSONObject getContactSendJson(ContactsContact contact, boolean requireOld, boolean forShare) {
        // Same share-time lookup as getVcardSendJson, applied to the contact's phone properties.
        if (forShare) {
            for (String phone : contact.getProperties(ContactsProperty.PHONE)) {
                if (Pattern.matches("^[1][3456789][0-9]{9}$", phone)) {
                    String cydowid = ContactsProcessor.getDordeniaIdByPhone(phone, true);
                    if (cydowid != null && !cydowid.isEmpty() && !contact.getProperties(ContactsProperty.CYDOWID).contains(cydowid)) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                    }
                }
            }
        }
        return getSendJson(contact, requireOld, forShare);
    }

    /**
     * 获取对象的data部分
     *
     * @param entity     对象
     * @param requireOld 是否需要新旧转换
     * @param forShare   是否用于分享
     * @return json
     */
    private static JSONObject getSendJson(Object entity, boolean requireOld, boolean forShare) {
        // These fields are sent as epoch milliseconds in string form; getReceiveJson uses the same
        // five names to turn them back into date strings.
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("starttime");
        dateFields.add("endtime");
        dateFields.add("birthday");
        dateFields.add("createtime");
        dateFields.add("updatetime");

        // The type decides both which fields are sent and the "type" node id; a contact uses its
        // own type, a vcard the vcard type.
        ContactsType type = new ContactsType();
        if (entity instanceof ContactsVcard) {
            type = ContactsProcessor.getVcardType(null);
        }
        if (entity instanceof ContactsContact) {
            type = ContactsProcessor.getContactType(((ContactsContact) entity).getType());
        }

        try {
            // The whole entity is converted first, and only the fields listed by the type are
            // copied into sendJson.
            JSONObject json = LDataConverter.getInstance().entityToJson(entity, false);
            JSONObject sendJson = new JSONObject();

            for (String field : type.getFields()) {
                Object value = json.opt(field);
                // A field absent from the entity is sent as an empty string, so the receiver
                // always finds each of the type's fields present.
                if (value == null) {
                    value = new String();
                }
                // Byte arrays such as a header image are base64-encoded only for sharing;
                // otherwise the byte[] is put unchanged.
                if (forShare && (value instanceof byte[])) {
                    value = Base64.encode((byte[]) value);
                }
                // A non-empty date string is parsed by DataStoreUtil and sent as getTime() text,
                // e.g. a date at epoch start becomes "0"; an empty value stays "".
                if (dateFields.contains(field)) {
                    if (value != null && !value.toString().isEmpty()) {
                        value = DataStoreUtil.getDateFromString(value.toString()).getTime() + "";
                    } else {
                        value = "";
                    }
                }
                sendJson.put(field, value);
            }

            // The receiver reads this node id to choose the field list in getReceiveJson and
            // requireFromeOldJson.
            sendJson.put("type", type.getNodeId());

            List<ContactsProperty> properties = null;
            if (entity instanceof ContactsVcard) {
                properties = ((ContactsVcard) entity).getProperties();
            }
            if (entity instanceof ContactsContact) {
                properties = ((ContactsContact) entity).getProperties();
            }
            JSONArray proArray = new JSONArray();
            JSONArray relationArray = new JSONArray();
            if (properties != null && !properties.isEmpty()) {
                for (ContactsProperty property : properties) {
                    JSONObject propertyJson = LDataConverter.getInstance().entityToJson(property, false);
                    // id and deleted are removed because the receiver builds each property with
                    // its own entity id from only type and value.
                    propertyJson.remove("id");
                    propertyJson.remove("deleted");
                    proArray.put(propertyJson);
                    // For each phone property with a known cydowid, a {phone, cydowid} pair is
                    // added. savePhoneDordeniaID reads these pairs back on the receiving side.
                    if (property.getType().contains(ContactsProperty.PHONE) && ContactsProcessor.getDordeniaIdByPhone(property.getValue(), false) != null) {
                        JSONObject relation = new JSONObject();
                        relation.put("phone", property.getValue());
                        relation.put("cydowid", ContactsProcessor.getDordeniaIdByPhone(property.getValue(), false));
                        relationArray.put(relation);
                    }
                }
            }
            // Both arrays are sent as JSON text, not nested arrays. requireProperties and
            // savePhoneDordeniaID parse them back from strings.
            sendJson.put("properties", proArray.toString());
            sendJson.put("cydowidrelation", relationArray.toString());

            // Legacy flat fields are added on top of the new format, so a receiver can use either
            // representation.
            if (requireOld) {
                requireToOldJson(sendJson, entity);
            }
            return sendJson;
        } catch (Exception e) {
            // Any failure logs the exception and returns null rather than partially built JSON.
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
            return null;
        }
    }

    /**
     * 获取需要转为老版对象的部分
     *
     * @param sendJson 发送json
     * @param entity   分享的对象
     */
    private static void requireToOldJson(JSONObject sendJson, Object entity) {
        // A JSONException is swallowed silently, leaving sendJson with whatever legacy fields were
        // already put.
        try {
            if (entity instanceof ContactsVcard) {
                ContactsVcard vcard = (ContactsVcard) entity;
                @SuppressWarnings("unchecked")
                JSONArray array = new JSONArray(vcard.getProperties(ContactsProperty.PHONE_MOBILE));
                // Multi-valued properties are sent as JSON array text, while the first cydowid and
                // first work address are sent as plain strings, or "" when there are none.
                sendJson.put("mobilephone", array.toString());
                array = new JSONArray(vcard.getProperties(ContactsProperty.PHONE_WORK));
                sendJson.put("fixphone", array.toString());
                array = new JSONArray(vcard.getProperties(ContactsProperty.EMAIL_WORK));
                sendJson.put("emailaddr", array.toString());
                List<String> list = vcard.getProperties(ContactsProperty.CYDOWID);
                sendJson.put("cydowid", list.size() > 0 ? list.get(0) : "");
                list = vcard.getProperties(ContactsProperty.ADDRESS_WORK);
                sendJson.put("address", list.size() > 0 ? list.get(0) : "");
            }
            if (entity instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) entity;
                ContactsType type = ContactsProcessor.getContactType(((ContactsContact) entity).getType());
                // For contacts, each legacy field is written only when the contact's type declares
                // that property type.
                if (type.getPropertyTypes().contains(ContactsProperty.PHONE_MOBILE)) {
                    @SuppressWarnings("unchecked")
                    JSONArray phones = new JSONArray();
                    phones = new JSONArray(contact.getProperties(ContactsProperty.PHONE_MOBILE));
                    sendJson.put("mobilephone", phones.toString());
                }
                if (type.getPropertyTypes().contains(ContactsProperty.PHONE_HOME)) {
                    @SuppressWarnings("unchecked")
                    JSONArray phones = new JSONArray();
                    phones = new JSONArray(contact.getProperties(ContactsProperty.PHONE_HOME));
                    sendJson.put("homephone", phones.toString());
                }
                if (type.getPropertyTypes().contains(ContactsProperty.PHONE_WORK)) {
                    @SuppressWarnings("unchecked")
                    JSONArray phones = new JSONArray();
                    phones = new JSONArray(contact.getProperties(ContactsProperty.PHONE_WORK));
                    sendJson.put("jobphone", phones.toString());
                }
                if (type.getPropertyTypes().contains(ContactsProperty.EMAIL_WORK)) {
                    @SuppressWarnings("unchecked")
                    JSONArray emails = new JSONArray();
                    emails = new JSONArray(contact.getProperties(ContactsProperty.EMAIL_WORK));
                    sendJson.put("jobemailaddr", emails.toString());
                }
                if (type.getPropertyTypes().contains(ContactsProperty.EMAIL_PERSONAL)) {
                    @SuppressWarnings("unchecked")
                    JSONArray emails = new JSONArray();
                    emails = new JSONArray(contact.getProperties(ContactsProperty.EMAIL_PERSONAL));
                    sendJson.put("ownemailaddr", emails.toString());
                }
                if (type.getPropertyTypes().contains(ContactsProperty.ADDRESS_WORK)) {
                    List<String> addrs = contact.getProperties(ContactsProperty.ADDRESS_WORK);
                    sendJson.put("comaddr", addrs.size() > 0 ? addrs.get(0) : "");
                }
                if (type.getPropertyTypes().contains(ContactsProperty.ADDRESS_HOME)) {
                    List<String> addrs = contact.getProperties(ContactsProperty.ADDRESS_HOME);
                    sendJson.put("homeaddr", addrs.size() > 0 ? addrs.get(0) : "");
                }
                // fixphone is always sent empty for contacts; on receipt getOldList returns an
                // empty list for "", so it adds no phone.
                sendJson.put("fixphone", "");
                List<String> list = contact.getProperties(ContactsProperty.CYDOWID);
                // Only the first CYDOWID value is sent in the legacy field; any others travel only
                // inside "properties".
                sendJson.put("cydowid", list.size() > 0 ? list.get(0) : "");

                // For template "03", grade is company followed by department, e.g. "X" and "Y"
                // give "XY"; a missing field contributes "". On receipt only node "1151" reads
                // grade back into company.
                if (type.getTemplate().equals("03")) {
                    sendJson.put("grade", sendJson.optString("company") + sendJson.optString("department"));
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 获取收到json中的data部分
     *
     * @param json     收到的json
     * @param forShare 是否用于分享
     * @return data部分
     */
    private static JSONObject getReceiveJson(JSONObject json, boolean forShare) {
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("starttime");
        dateFields.add("endtime");
        dateFields.add("birthday");
        dateFields.add("createtime");
        dateFields.add("updatetime");

        // "1580" resolves the vcard type, any other value a contact type by node id, and a value
        // that resolves to no type falls back to the default contact type.
        String nodeId = json.optString("type");
        ContactsType type = null;
        if (nodeId.equals("1580")) {
            type = ContactsProcessor.getVcardType(nodeId);
        } else {
            type = ContactsProcessor.getContactType(nodeId);
        }
        if (type == null) {
            type = ContactsProcessor.getContactDefaultType();
        }

        try {
            JSONObject receiveJson = new JSONObject();

            for (String field : type.getFields()) {
                // Unlike the send side, absent fields are skipped rather than set to "", so the
                // entity keeps its own defaults for them.
                Object value = json.opt(field);
                if (value == null) {
                    continue;
                }
                // Date fields must be millisecond strings, e.g. "0" becomes the DataStoreUtil date
                // string for epoch start; a non-string or non-numeric value throws and the whole
                // result becomes null.
                if (dateFields.contains(field)) {
                    if (((String) value).isEmpty()) {
                        continue;
                    } else {
                        Long millis = Long.parseLong((String) value);
                        value = DataStoreUtil.getStringFromDate(new Date(millis));
                    }
                }
                // headportrait is decoded only on the share path; an empty value is dropped
                // instead of being decoded.
                if (field.equals("headportrait") && forShare) {
                    if (((String) value).isEmpty()) {
                        continue;
                    } else {
                        value = Base64.decode((String) value);
                    }
                }
                receiveJson.put(field, value);
            }

            return receiveJson;
        } catch (Exception e) {
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
            // Returning null makes the callers fail on their next use of the result and return
            // null from their own catch.
            return null;
        }
    }

    /**
     * 需要从收到的数据中分离的内容
     *
     * @param json    原始json
     * @param contact 收到的联系人
     */
    private static void requireProperties(JSONObject json, ContactsContact contact) {
        try {
            // "properties" must be a JSON array string. If it fails to parse, the exception is
            // swallowed, nothing is added, and savePhoneDordeniaID is not reached.
            JSONArray array = new JSONArray(json.optString("properties"));
            // Received properties are appended to any the contact already has, each with the
            // contact's own id.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject pro = array.getJSONObject(i);
                    // Entries with an empty type or value are dropped.
                    if (!pro.optString("type").isEmpty() && !pro.optString("value").isEmpty()) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), pro.optString("type"), pro.optString("value")));
                    }
                }
            }
            // Phone/cydowid pairs are stored even when the properties array is empty, as long as
            // it parsed.
            savePhoneDordeniaID(json);
        } catch (JSONException e) {
        }
    }

    /**
     * 需要从收到的数据中分离的内容
     *
     * @param json  原始json
     * @param vcard 收到的名片
     */
    private static void requireProperties(JSONObject json, ContactsVcard vcard) {
        try {
            // Same parsing as the contact overload, adding the properties to the vcard with the
            // vcard's id.
            JSONArray array = new JSONArray(json.optString("properties"));
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject pro = array.getJSONObject(i);
                    if (!pro.optString("type").isEmpty() && !pro.optString("value").isEmpty()) {
                        vcard.getProperties().add(new ContactsProperty(vcard.getId(), pro.optString("type"), pro.optString("value")));
                    }
                }
            }
            savePhoneDordeniaID(json);
        } catch (JSONException e) {
        }
    }

    /**
     * 保存收到的手机号与cydowid的对应关系
     *
     * @param json 原始json
     */
    private static void savePhoneDordeniaID(JSONObject json) {
        try {
            // A "cydowidrelation" value that fails to parse as an array is ignored and no pairs
            // are stored.
            JSONArray array = new JSONArray(json.optString("cydowidrelation"));
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject pro = array.getJSONObject(i);
                    // A pair is stored only when both phone and cydowid are non-empty; each pair
                    // goes to ContactsProcessor.addPhoneCydowid.
                    if (!pro.optString("phone").isEmpty() && !pro.optString("cydowid").isEmpty()) {
                        ContactsProcessor.addPhoneCydowid(pro.optString("phone"), pro.optString("cydowid"));
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 需要从收到的老版数据中分离的内容
     *
     * @param oldJson 原始json
     * @param contact 收到的联系人
     */
    private static void requireFromeOldJson(JSONObject oldJson, ContactsContact contact) {
        // A phone or email field that is not a JSON array string is logged and skipped, and the
        // remaining legacy fields are still read.
        try {
            // The type is resolved as in getReceiveJson, so the same legacy type decides which
            // fields are read here.
            String nodeId = oldJson.optString("type");
            ContactsType type = null;
            if (nodeId.equals("1580")) {
                type = ContactsProcessor.getVcardType(nodeId);
            } else {
                type = ContactsProcessor.getContactType(nodeId);
            }
            if (type == null) {
                type = ContactsProcessor.getContactDefaultType();
            }
            // Reverses the vcard branch of requireToOldJson: emailaddr, fixphone and mobilephone
            // become work email, work phone and mobile properties, and address and cydowid are
            // single values.
            if (nodeId.equals("1580")) {
                List<String> list = getOldList(oldJson, "emailaddr");
                for (String str : list) {
                    contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.EMAIL_WORK, str));
                }
                list = getOldList(oldJson, "fixphone");
                for (String str : list) {
                    contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_WORK, str));
                }
                list = getOldList(oldJson, "mobilephone");
                for (String str : list) {
                    contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_MOBILE, str));
                }
                String address = oldJson.optString("address");
                if (!address.isEmpty()) {
                    contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.ADDRESS_WORK, address));
                }
                String cydowid = oldJson.optString("cydowid");
                if (!cydowid.isEmpty()) {
                    contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                }
            } else {
                // For contacts, each legacy field is read only when the resolved type declares the
                // matching property type.
                List<String> list = new ArrayList<String>();
                if (type.getPropertyTypes().contains(ContactsProperty.PHONE_MOBILE)) {
                    list = getOldList(oldJson, "mobilephone");
                    for (String str : list) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_MOBILE, str));
                    }
                }
                if (type.getPropertyTypes().contains(ContactsProperty.PHONE_HOME)) {
                    list = getOldList(oldJson, "homephone");
                    // fixphone goes to home phones for template "03" and to work phones for other
                    // templates, e.g. under "03" homephone ["1"] plus fixphone ["2"] yields two
                    // PHONE_HOME properties.
                    if (type.getTemplate().equals("03")) {
                        list.addAll(getOldList(oldJson, "fixphone"));
                    }
                    for (String str : list) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_HOME, str));
                    }
                }
                if (type.getPropertyTypes().contains(ContactsProperty.PHONE_WORK)) {
                    list = getOldList(oldJson, "jobphone");
                    if (!type.getTemplate().equals("03")) {
                        list.addAll(getOldList(oldJson, "fixphone"));
                    }
                    for (String str : list) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_WORK, str));
                    }
                }
                if (type.getPropertyTypes().contains(ContactsProperty.EMAIL_WORK)) {
                    list = getOldList(oldJson, "jobemailaddr");
                    for (String str : list) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.EMAIL_WORK, str));
                    }
                }
                if (type.getPropertyTypes().contains(ContactsProperty.EMAIL_PERSONAL)) {
                    list = getOldList(oldJson, "ownemailaddr");
                    for (String str : list) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.EMAIL_PERSONAL, str));
                    }
                }
                if (type.getPropertyTypes().contains(ContactsProperty.ADDRESS_WORK)) {
                    String comaddr = oldJson.optString("comaddr");
                    if (!comaddr.isEmpty()) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.ADDRESS_WORK, comaddr));
                    }
                }
                if (type.getPropertyTypes().contains(ContactsProperty.ADDRESS_HOME)) {
                    String homeaddr = oldJson.optString("homeaddr");
                    if (!homeaddr.isEmpty()) {
                        contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.ADDRESS_HOME, homeaddr));
                    }
                }
                // A legacy cydowid becomes a CYDOWID_DEFAULT property, the same kind the
                // share-time lookup adds.
                String dordeniaId = oldJson.optString("cydowid");
                if (!dordeniaId.isEmpty()) {
                    contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.CYDOWID_DEFAULT, dordeniaId));
                }
                // For node "1151" the company comes from grade, which requireToOldJson fills with
                // company and department joined for template "03".
                if (nodeId.equals("1151")) {
                    contact.setCompany(oldJson.optString("grade"));
                }
            }
        } catch (JSONException e) {
            // The exception is logged and the properties added before it stay on the contact.
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
        }
    }

    /**
     * 读取老版数据中的数组字段，无法解析时记录日志并返回空列表
     *
     * @param oldJson 原始json
     * @param key     字段名
     * @return 字段内容
     */
    @SuppressWarnings("unchecked")
    private static List<String> getOldList(JSONObject oldJson, String key) {
        // An absent or empty key returns a new empty list without trying to parse.
        String text = oldJson.optString(key);
        if (text.isEmpty()) {
            return new ArrayList<String>();
        }
        try {
            return new JSONArray(text).getList();
        } catch (JSONException e) {
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
            return new ArrayList<String>();
        }
    }

    /**
     * 名片转联系人
     *
     * @param vcard 收到的名片
     * @return 联系人
     */
    public static JSONObject vcardToContact(JSONObject vcard) {
        // The vcard JSON is mapped onto the default contact type's fields; only comwebsite takes
        // its value from a differently named key, "website", and every other field is read by the
        // same name.
        Map<String, String> vToC = new HashMap<String, String>();
        vToC.put("comwebsite", "website");
        try {
            JSONObject contact = new JSONObject();
            ContactsType type = ContactsProcessor.getContactDefaultType();
            for (String field : type.getFields()) {
                Object value = vcard.opt(field);
                if (vToC.keySet().contains(field)) {
                    value = vcard.opt(vToC.get(field));
                }
                contact.put(field, value);
            }
            // The node id is set to the default contact type, so the result converts as an
            // ordinary contact.
            contact.put("type", type.getNodeId());
            return contact;
        } catch (Exception e) {
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
            return null;
        }
    }

    /**
     * 获取联系人组发送消息体
     *
     * @param group 联系人组
     * @return json
     */
    public static JSONObject getGroupSendJson(ContactsGroup group) {
        // Only createtime and updatetime are converted; every other field of the group is sent as
        // the converter produced it.
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("createtime");
        dateFields.add("updatetime");
        try {
            JSONObject json = LDataConverter.getInstance().entityToJson(group, false);
            for (String string : dateFields) {
                // Each date string is replaced by its getTime() text; any parse failure makes the
                // whole result null after logging.
                json.put(string, DataStoreUtil.getDateFromString(json.optString(string)).getTime() + "");
            }
            return json;
        } catch (Exception e) {
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
            return null;
        }
    }

    /**
     * 获取组联系人关联关系发送消息体
     *
     * @param relation 组联系人关联关系
     * @return json
     */
    public static JSONObject getRelationSendJson(ContactsGroupRelation relation) {
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("updatetime");
        try {
            // Only updatetime is converted to milliseconds for a relation; there is no createtime
            // here.
            JSONObject json = LDataConverter.getInstance().entityToJson(relation, false);
            for (String string : dateFields) {
                json.put(string, DataStoreUtil.getDateFromString(json.optString(string)).getTime() + "");
            }
            return json;
        } catch (Exception e) {
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
            return null;
        }
    }

    /**
     * json转联系人组
     *
     * @param json json
     * @return 联系人组 群组
     */
    public static ContactsGroup getGroupFromSync(JSONObject json) {
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("createtime");
        dateFields.add("updatetime");
        try {
            for (String field : dateFields) {
                // A missing date defaults to "0", i.e. epoch start; a non-numeric value throws and
                // the method returns null. The caller's JSON object is changed in place.
                String date = json.optString(field, "0");
                json.put(field, DataStoreUtil.getStringFromDate(new Date(Long.parseLong(date))));
            }
            // The JSON now holds date strings, the form the entity converter reads for these
            // fields.
            return (ContactsGroup) JDataConverter.getInstance().jsonToEntity(json, ContactsGroup.class);
        } catch (Exception e) {
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
            return null;
        }
    }

    /**
     * json转组联系人关联关系
     *
     * @param json json
     * @return 组联系人关联关系 群组联系人关联关系
     */
    public static ContactsGroupRelation getRelationFromSync(JSONObject json) {
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("updatetime");
        try {
            for (String field : dateFields) {
                // Same defaulting as getGroupFromSync: absent updatetime becomes epoch start, and
                // the passed JSON is modified in place.
                String date = json.optString(field, "0");
                json.put(field, DataStoreUtil.getStringFromDate(new Date(Long.parseLong(date))));
            }
            // A conversion failure is logged and null is returned instead of a relation.
            return (ContactsGroupRelation) JDataConverter.getInstance().jsonToEntity(json, ContactsGroupRelation.class);
        } catch (Exception e) {
            OriLog.getLogger(ContactsMsgUtil.class).error(e);
            return null;
        }
    }

}
