/*
 * Converts contacts entities and use records to and from the JSON exchanged during sync. Export
 * wraps each entity as a data object plus a version object: dates become epoch-millisecond
 * strings, morefields are flattened into the top level, and cards gain their properties and
 * phone-to-cydowid relations as JSON array strings. Import reverses this: checkSyncVersion decides
 * whether a payload is readable, and getSyncEntity turns dates back into date strings and moves
 * keys unknown to the type into morefields. It then builds the entity, restores properties and
 * registers the phone relations.
 */
package com.dordenia.app.contacts.util;

import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsDataTransUtil
{
    public ContactsDataTransUtil()
    {
    }

    /**
     * Parallel to both version lists and matched on exact runtime class; a class not listed gives
     * index -1 and the version lookup throws.
     */
    private static final List<Class<? extends Object>> dataClasses = Arrays.asList(ContactsVcard.class,
            ContactsContact.class, ContactsGroup.class, ContactsGroupRelation.class, UseRecordView.class);

    private static final List<Integer> dataCurVersion = Arrays.asList(1, 1, 1, 1, 1);

    private static final List<Integer> dataMinVersion = Arrays.asList(1, 1, 1, 1, 1);

    private static int getDataCurVersion(Class clazz)
    {
        return dataCurVersion.get(dataClasses.indexOf(clazz));
    }

    private static int getDataMinVersion(Class clazz)
    {
        return dataMinVersion.get(dataClasses.indexOf(clazz));
    }

    private static final Map<String, List<String>> cardTypeFields = new HashMap<String, List<String>>();

    /**
     * Built once per type string and cached. properties and cydowidrelation are added so the
     * serialized strings stay in entityJson as fields instead of falling into morefields on
     * import.
     */
    public static synchronized List<String> getCardFieldsByType(String type)
    {
        List<String> ret = cardTypeFields.get(type);
        if (ret == null)
        {
            ContactsType cardType = ContactsProcessor.getContactType(type);
            ret = new ArrayList<String>(cardType.getFields());
            ret.add("properties");
            ret.add("cydowidrelation");
            //1580 is the vcard type, which also keeps its type field
            if (type.equals("1580"))
            {
                ret.add("type");
            }
            cardTypeFields.put(type, ret);
        }
        return ret;
    }

    /**
     * Property types accepted on import for this card type; others are kept in morefields by
     * appendImportProperties.
     */
    private static List<String> getPropertyTypesByCardType(String type)
    {
        ContactsType cardType = ContactsProcessor.getContactType(type);
        return new ArrayList<String>(cardType.getPropertyTypes());
    }

    /**
     * Use records have their own data layout; every other entity goes through the generic export,
     * and only vcards and contacts get properties. The version object is added in every case, so
     * the class must be listed in dataClasses.
     */
    public static JSONObject getSyncJson(Object obj) throws Exception
    {
        JSONObject ret = new JSONObject();
        if (obj instanceof UseRecordView)
        {
            ret.put("data", getUseRecordDataJson((UseRecordView) obj));
        }
        else
        {
            JSONObject data = getExportDataJson(obj);
            if (obj instanceof ContactsVcard || obj instanceof ContactsContact)
            {
                appendExportProperties(data, obj);
            }
            ret.put("data", data);
        }
        ret.put("version", getVersionJson(obj));
        return ret;
    }

    public static JSONObject getVersionJson(Object obj) throws Exception
    {
        int curVersion = getDataCurVersion(obj.getClass());
        int minVersion = getDataMinVersion(obj.getClass());
        JSONObject version = new JSONObject();
        version.put("cur", curVersion);
        version.put("min", minVersion);
        return version;
    }

    public static JSONObject getExportDataJson(Object entity) throws Exception
    {
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("starttime");
        dateFields.add("endtime");
        dateFields.add("birthday");
        dateFields.add("createtime");
        dateFields.add("updatetime");
        JSONObject json = JsonUtil.entityToJson(entity, true, false);
        // Each non-empty date is parsed with DataStoreUtil and replaced by its epoch milliseconds
        // as a string, while an empty value stays empty, the inverse of getImportJson.
        for (String dateField : dateFields)
        {
            if (!json.isNull(dateField))
            {
                Object value = json.opt(dateField);
                if (!value.toString().isEmpty())
                {
                    value = DataStoreUtil.getDateFromString(value.toString()).getTime() + "";
                }
                else
                {
                    value = "";
                }
                json.put(dateField, value);
            }
        }
        // The stored morefields object is removed and appended at the top level, so unknown keys
        // kept from an earlier import travel as plain fields and getSyncEntity gathers them back.
        if (!json.isNull("morefields"))
        {
            JSONObject morefields = json.optJSONObject("morefields");
            json.remove("morefields");
            json.append(morefields);
        }
        // Set after the merge, so a type carried in morefields cannot replace the vcard marker
        // that getSyncEntity uses to choose the field list.
        if (entity instanceof ContactsVcard)
        {
            //vcard type
            json.put("type", "1580");
        }
        return json;
    }

    //append the card's property json and its phone cydowid relation to the json
    public static void appendExportProperties(JSONObject json, Object entity) throws Exception
    {
        List<ContactsProperty> properties = null;
        if (entity instanceof ContactsVcard)
        {
            properties = ((ContactsVcard) entity).getProperties();
        }
        if (entity instanceof ContactsContact)
        {
            properties = ((ContactsContact) entity).getProperties();
        }
        JSONArray proArray = json.optJSONArray("properties");
        if (proArray == null)
        {
            proArray = new JSONArray();
        }
        JSONArray relationArray = new JSONArray();
        if (properties != null && !properties.isEmpty())
        {
            for (ContactsProperty property : properties)
            {
                JSONObject propertyJson = JsonUtil.entityToJson(property, true, false);
                // id and deleted are dropped because import rebuilds each property from type and
                // value with the card's id.
                propertyJson.remove("id");
                propertyJson.remove("deleted");
                proArray.put(propertyJson);
                //cydowid
                if (property.getType().contains(ContactsProperty.PHONE) && ContactsProcessor.getDordeniaIdByPhone(property.getValue(), false) != null)
                {
                    JSONObject relation = new JSONObject();
                    relation.put("phone", property.getValue());
                    relation.put("cydowid", ContactsProcessor.getDordeniaIdByPhone(property.getValue(), false));
                    relationArray.put(relation);
                }
            }
        }
        // Both arrays are sent as strings, not nested arrays, which is why import parses them back
        // with new JSONArray from optString. With no properties the relation field becomes an
        // empty array string.
        json.put("properties", proArray.toString());
        //phone cydowid relation
        json.put("cydowidrelation", relationArray.toString());
    }

    private static JSONObject getUseRecordDataJson(UseRecordView record) throws Exception
    {
        JSONObject mobileRecord = new JSONObject();
        int type = record.getType().getCode();
        // Code 1 becomes a use record with the recipient person and organization and the use
        // format. Any other code becomes a share record with the sender side, share channel and
        // share format. Both use the SYSTEM syscall type when none is set.
        if (type == 1)
        {
            mobileRecord.put("dataid", record.getDataid());
            mobileRecord.put("type", "use");
            mobileRecord.put("isid", record.getInfoid());
            mobileRecord.put("personname", record.getToPerson());
            mobileRecord.put("labeltime", record.getLabeltime().getTime());
            mobileRecord.put("useformat", record.getUseFormat() + "");
            mobileRecord.put("applyevent", record.getApplyevent());
            mobileRecord.put("applyproc", record.getApplyproc());
            mobileRecord.put("destorganization", record.getToOrganization());
            if(record.getSyscall()!=null){
                mobileRecord.put("syscall", record.getSyscall().getType());
            }else{
                mobileRecord.put("syscall", SysCallType.SYSTEM.getType());
            }
        }
        else
        {
            mobileRecord.put("dataid", record.getDataid());
            mobileRecord.put("type", "share");
            mobileRecord.put("isid", record.getInfoid());
            mobileRecord.put("personname", record.getFromPerson());
            mobileRecord.put("labeltime", record.getLabeltime().getTime());
            mobileRecord.put("sharechannel", record.getSharechannel());
            mobileRecord.put("shareformat", record.getShareFormat() + "");
            mobileRecord.put("applyevent", record.getApplyevent());
            mobileRecord.put("applyproc", record.getApplyproc());
            mobileRecord.put("destorganization", record.getFromOrganization());
            if(record.getSyscall()!=null){
                mobileRecord.put("syscall", record.getSyscall().getType());
            }else{
                mobileRecord.put("syscall", SysCallType.SYSTEM.getType());
            }
        }
        return mobileRecord;
    }

    public static boolean checkSyncVersion(Class clazz, JSONObject json)
    {
        try
        {
            // A payload without a version is accepted. Otherwise it is readable when its minimum
            // version is at most the local current one, so min 2 against current 1 returns false.
            // Any exception, such as clazz not listed in dataClasses, is logged and rejects the
            // payload.
            if (json.isNull("version"))
            {
                return true;
            }
            return json.optJSONObject("version").optInt("min") <= getDataCurVersion(clazz);
        }
        catch (Exception e)
        {
            OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(e));
            return false;
        }
    }

    public static <T> T getSyncEntity(Class<T> clazz, JSONObject json) throws Exception
    {
        // Works on a copy of the data with dates converted back to date strings.
        JSONObject ret = getImportJson(json.optJSONObject("data"));
        List<String> curFields = null;
        // Cards choose their field list by the incoming type, so a payload with type 1580 uses the
        // vcard list; groups and group relations use the fixed lists below.
        if (clazz.equals(ContactsVcard.class) || clazz.equals(ContactsContact.class))
        {
            curFields = getCardFieldsByType(ret.optString("type"));
        }
        else if (clazz.equals(ContactsGroup.class))
        {
            curFields = groupFields;
        }
        else if (clazz.equals(ContactsGroupRelation.class))
        {
            curFields = relationFields;
        }
        JSONObject entityJson = new JSONObject();
        // Known fields move into entityJson and are removed from ret, so what remains is unknown
        // to this type.
        for (String field : curFields)
        {
            if (!ret.isNull(field))
            {
                entityJson.put(field, ret.get(field));
                ret.remove(field);
            }
        }
        // Example: a group payload with id, name and color gives entityJson with id, name and a
        // morefields object holding color.
        if (ret.length() > 0)
        {
            entityJson.put("morefields", ret);
        }
        Object entity = JsonUtil.jsonToEntity(entityJson, clazz);
        if (clazz.equals(ContactsVcard.class) || clazz.equals(ContactsContact.class))
        {
            // Runs after jsonToEntity so properties go onto the built entity; it reads the
            // property and relation strings that stayed in entityJson as card fields.
            appendImportProperties(entityJson, entity, entityJson.optString("type"));
        }
        return (T) entity;
    }

    /**
     * Includes morefields itself, so an incoming morefields key on a group is kept as a field
     * rather than nested inside the leftovers.
     */
    private static final List<String> groupFields = new ArrayList<String>(Arrays.asList("id", "name", "createtime",
            "updatetime", "morefields"));

    private static final List<String> relationFields = new ArrayList<String>(Arrays.asList("id", "groupid", "contactid",
            "updatetime", "removed"));

    public static JSONObject getImportJson(JSONObject json)
    {
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("starttime");
        dateFields.add("endtime");
        dateFields.add("birthday");
        dateFields.add("createtime");
        dateFields.add("updatetime");
        //这样避免修改原来的json，这不是必须的
        JSONObject ret = new JSONObject();
        ret.append(json);
        try
        {
            // Each non-empty date is read as epoch milliseconds and replaced with a DataStoreUtil
            // date string, and an empty one is put as null. A value that is not a number makes
            // parseLong throw; the whole call then logs and returns null.
            for (String dateField : dateFields)
            {
                if (!ret.isNull(dateField))
                {
                    Object value = ret.opt(dateField);
                    if (!value.toString().isEmpty())
                    {
                        value = DataStoreUtil.getStringFromDate(new Date(Long.parseLong(value.toString())));
                    }
                    else
                    {
                        value = null;
                    }
                    ret.put(dateField, value);
                }
            }
            return ret;
        }
        catch (Exception ex)
        {
            OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(ex));
            return null;
        }
    }

    public static void appendImportProperties(JSONObject json, Object card, String type) throws Exception
    {
        // The properties field holds the array string written by appendExportProperties.
        JSONArray array = new JSONArray(json.optString("properties"));
        List<String> propertyTypes = getPropertyTypesByCardType(type);
        // Starts from the morefields built by getSyncEntity, so unknown properties are stored
        // beside the unknown fields.
        JSONObject moreFields = json.optJSONObject("morefields");
        if (moreFields == null)
        {
            moreFields = new JSONObject();
        }
        JSONArray moreProperties = moreFields.optJSONArray("properties");
        if (moreProperties == null)
        {
            moreProperties = new JSONArray();
        }
        if (array != null && array.length() > 0)
        {
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject pro = array.getJSONObject(i);
                // Entries lacking a type or value are dropped entirely, not kept in morefields.
                if (pro.optString("type").isEmpty() || pro.optString("value").isEmpty())
                {
                    continue;
                }
                // Known types become new properties owned by the card's id and are added straight
                // to the card's existing property list.
                if (propertyTypes.contains(pro.optString("type")))
                {
                    if (card instanceof ContactsVcard)
                    {
                        ContactsVcard vcard = (ContactsVcard) card;
                        vcard.getProperties().add(new ContactsProperty(vcard.getId(), pro.optString("type"), pro.optString("value")));
                    }
                    else if (card instanceof ContactsContact)
                    {
                        ContactsContact contact = (ContactsContact) card;
                        contact.getProperties().add(new ContactsProperty(contact.getId(), pro.optString("type"), pro.optString("value")));
                    }
                }
                else
                {
                    moreProperties.put(pro);
                }
            }
        }
        // Only when some property went to morefields is the card's morefields replaced by this
        // object serialized, which also carries the leftover fields; otherwise the value set by
        // jsonToEntity is kept.
        if (moreProperties.length() > 0)
        {
            moreFields.put("properties", moreProperties);
            if (card instanceof ContactsVcard)
            {
                ContactsVcard vcard = (ContactsVcard) card;
                vcard.setMoreFields(moreFields.toString());
            }
            else if (card instanceof ContactsContact)
            {
                ContactsContact contact = (ContactsContact) card;
                contact.setMoreFields(moreFields.toString());
            }
        }
        //phone dordenia relation
        savePhoneDordeniaID(json);
    }

    /**
     * Registers each phone and cydowid pair through ContactsProcessor, skipping pairs with either
     * part empty. A malformed relation string is logged and not rethrown, so it does not fail the
     * card import.
     */
    private static void savePhoneDordeniaID(JSONObject json)
    {
        try
        {
            JSONArray array = new JSONArray(json.optString("cydowidrelation"));
            if (array != null && array.length() > 0)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject pro = array.getJSONObject(i);
                    if (pro.optString("phone").isEmpty() || pro.optString("cydowid").isEmpty())
                    {
                        continue;
                    }
                    ContactsProcessor.addPhoneCydowid(pro.optString("phone"), pro.optString("cydowid"));
                }
            }
        }
        catch (JSONException ex)
        {
            OriLog.getLogger(ContactsDataTransUtil.class).error(OriLog.logStack(ex));
        }
    }
}
