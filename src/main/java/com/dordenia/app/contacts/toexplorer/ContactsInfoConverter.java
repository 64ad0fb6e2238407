/*
 * Copies contact data in both directions between contact or vCard entities and the mainstruct map
 * of an InfoSnippet. Each public method turns the entity into a JSONObject with JsonUtil and
 * passes it, with the entity's property list, to localToInfo or infoToLocal, which map field by
 * field. Scalar fields live in the JSON object. Phones, emails and addresses live as typed
 * ContactsProperty rows and travel as comma-joined strings. Converting towards the entity edits
 * that property list in place and rebuilds a new entity from the edited JSON. Converting towards
 * the snippet writes into the snippet's mainstruct.
 */
package com.dordenia.app.contacts.toexplorer;

import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsInfoConverter {

    /**
     * Used only to log exceptions thrown during mapping, which every public method catches instead
     * of passing on.
     */
    private Logger logger = OriLog.getLogger(ContactsInfoConverter.class);

    /**
     * Returns a new ContactsContact built from the contact's own fields overlaid with the
     * snippet's values; the contact passed in only supplies the starting JSON and the property
     * list.
     */
    public ContactsContact infoSnippetToContact(final InfoSnippet information, final ContactsContact contact) {
        JSONObject local = JsonUtil.entityToJson(contact, true, true);
        List<ContactsProperty> properties = contact.getProperties();
        try {
            // infoToLocal edits both local and the properties list in place; if it throws midway,
            // the error is logged and the partly updated JSON is still turned into an entity
            // below.
            infoToLocal(local, information, properties);
        } catch(Exception e) {
            logger.error(OriLog.logStack(e));
        }
        ContactsContact newContact = JsonUtil.jsonToEntity(local, ContactsContact.class);
        // The property list is not carried through the JSON round trip, so the edited list is
        // attached to the rebuilt entity here.
        newContact.setProperties(properties);
        return newContact;
    }

    /**
     * Same flow as infoSnippetToContact, producing a ContactsVcard.
     */
    public ContactsVcard infoSnippetToVcard(final InfoSnippet information, final ContactsVcard vcard) {
        JSONObject local = JsonUtil.entityToJson(vcard, true, true);
        List<ContactsProperty> properties = vcard.getProperties();
        try {
            infoToLocal(local, information, properties);
        } catch(Exception e) {
            logger.error(OriLog.logStack(e));
        }
        ContactsVcard newContact = JsonUtil.jsonToEntity(local, ContactsVcard.class);
        newContact.setProperties(properties);
        return newContact;
    }

    /**
     * Writes the vCard's data into the snippet's mainstruct; nothing is returned and a failure is
     * only logged, which can leave the snippet partly updated.
     */
    public void vcardToInfoSnippet(final ContactsVcard vcard, final InfoSnippet snippet) {
        JSONObject local = JsonUtil.entityToJson(vcard, true, true);
        List<ContactsProperty> properties = vcard.getProperties();
        try {
            localToInfo(local, snippet, properties);
        } catch(Exception e) {
            logger.error(OriLog.logStack(e));
        }
    }

    /**
     * Same as vcardToInfoSnippet but reads from a ContactsContact.
     */
    public void contactToInfoSnippet(final ContactsContact contact, final InfoSnippet snippet) {
        JSONObject local = JsonUtil.entityToJson(contact, true, true);
        List<ContactsProperty> properties = contact.getProperties();
        try {
            localToInfo(local, snippet, properties);
        } catch(Exception e) {
            logger.error(OriLog.logStack(e));
        }
    }

    /**
     * Fills mainstruct from the entity JSON and property list. Scalar keys are written only when
     * mainstruct already has them, so the snippet's existing key set acts as its template.
     * mobilephoneno is the exception and is always written.
     */
    private void localToInfo(final JSONObject local,
                             final InfoSnippet infoSnippet, final List<ContactsProperty> properties) throws Exception {
        MainStruct mainstruct = infoSnippet.getMainstruct();
        if (mainstruct.containsKey("personphoto")) {
            mainstruct.put("personphoto", local.opt("headportrait"));
        }
        if (mainstruct.containsKey("localtitle")) {
            mainstruct.put("localtitle", local.opt("goodsname"));
        }
        if (mainstruct.containsKey("protagonist")) {
            mainstruct.put("protagonist", local.opt("name"));
        }
        if (mainstruct.containsKey("gender")) {
            // transGender maps a code such as "1" to its display text here; infoToLocal maps it
            // back.
            mainstruct.put("gender", this.transGender((String) local.opt("gender")));
        }
        if (mainstruct.containsKey("birthday")) {
            // A missing or empty birthday becomes null rather than being parsed.
            if (local.opt("birthday") == null || local.opt("birthday").toString().isEmpty()) {
                mainstruct.put("birthday", null);
            } else {
                mainstruct.put("birthday", DataStoreUtil.getDateFromString(local.optString("birthday")));
            }
        }
        if (mainstruct.containsKey("calendartype")) {
            mainstruct.put("calendartype", local.opt("calendartype"));
        }
        if (mainstruct.containsKey("affiorganization")) {
            mainstruct.put("affiorganization", local.opt("company"));
        }
        // Both "class" and "department" are filled from the same department field; infoToLocal
        // lets "class" win over "department" when both are set.
        if (mainstruct.containsKey("class")) {
            mainstruct.put("class", local.opt("department"));
        }
        if (mainstruct.containsKey("department")) {
            mainstruct.put("department", local.opt("department"));
        }
        if (mainstruct.containsKey("position")) {
            mainstruct.put("position", local.opt("position"));
        }
        if (mainstruct.containsKey("url")) {
            // Prefers website and falls back to comwebsite only when website is absent or JSON
            // null.
            mainstruct.put("url", (!local.isNull("website")) ? local.opt("website") : local.opt("comwebsite"));
        }
        if (mainstruct.containsKey("note")) {
            mainstruct.put("note", local.opt("remarks"));
        }
        if (mainstruct.containsKey("effecttime")) {
            mainstruct.put("effecttime", DataStoreUtil.getDateFromString(local.optString("starttime")));
        }
        if (mainstruct.containsKey("expiretime")) {
            mainstruct.put("expiretime", DataStoreUtil.getDateFromString(local.optString("endtime")));
        }
        // Every mobile property is joined into one string, for example values 138, 139 become
        // "138,139"; with no mobile rows this is "".
        mainstruct.put("mobilephoneno", this.listToString(this.getProperties(properties, ContactsProperty.PHONE_MOBILE)));
        // A nested telephoneno map gets separate work and family strings; a null or plain string
        // slot instead gets a single string, with work numbers chosen over home numbers.
        if (mainstruct.get("telephoneno") != null && mainstruct.get("telephoneno") instanceof MainStruct) {
            MainStruct telephoneno = (MainStruct) mainstruct.get("telephoneno");
            telephoneno.put("work", this.listToString(this.getProperties(properties, ContactsProperty.PHONE_WORK)));
            telephoneno.put("family", this.listToString(this.getProperties(properties, ContactsProperty.PHONE_HOME)));
            mainstruct.put("telephoneno", telephoneno);
        } else if (mainstruct.containsKey("telephoneno") &&
                (mainstruct.get("telephoneno") == null || mainstruct.get("telephoneno") instanceof String)) {
            if (!this.getProperties(properties, ContactsProperty.PHONE_WORK).isEmpty()) {
                mainstruct.put("telephoneno", this.listToString(this.getProperties(properties,
                        ContactsProperty.PHONE_WORK)));
            } else if (!this.getProperties(properties, ContactsProperty.PHONE_HOME).isEmpty()){
                mainstruct.put("telephoneno", this.listToString(this.getProperties(properties,
                        ContactsProperty.PHONE_HOME)));
            } else {
                // Neither kind exists, so the slot is set to "" rather than left null.
                mainstruct.put("telephoneno", "");
            }
        }
        // Same layout choice as telephoneno, with work and personal emails.
        if (mainstruct.get("emailbox") != null && mainstruct.get("emailbox") instanceof MainStruct) {
            MainStruct emailbox = (MainStruct) mainstruct.get("emailbox");
            emailbox.put("work", this.listToString(this.getProperties(properties, ContactsProperty.EMAIL_WORK)));
            emailbox.put("personal", this.listToString(this.getProperties(properties, ContactsProperty.EMAIL_PERSONAL)));
            mainstruct.put("emailbox", emailbox);
        } else if (mainstruct.containsKey("emailbox") &&
                (mainstruct.get("emailbox") == null || mainstruct.get("emailbox") instanceof String)) {
            if (!this.getProperties(properties, ContactsProperty.EMAIL_WORK).isEmpty()) {
                mainstruct.put("emailbox", this.listToString(this.getProperties(properties,
                        ContactsProperty.EMAIL_WORK)));
            } else if (!this.getProperties(properties, ContactsProperty.EMAIL_PERSONAL).isEmpty()){
                mainstruct.put("emailbox", this.listToString(this.getProperties(properties,
                        ContactsProperty.EMAIL_PERSONAL)));
            } else {
                mainstruct.put("emailbox", "");
            }
        }
        // Same layout choice for addresses, with work and family entries.
        if (mainstruct.get("physiaddress") != null && mainstruct.get("physiaddress") instanceof MainStruct) {
            MainStruct physiaddress = (MainStruct) mainstruct.get("physiaddress");
            physiaddress.put("work", this.listToString(this.getProperties(properties, ContactsProperty.ADDRESS_WORK)));
            physiaddress.put("family", this.listToString(this.getProperties(properties, ContactsProperty.ADDRESS_HOME)));
            mainstruct.put("physiaddress", physiaddress);
        } else if (mainstruct.containsKey("physiaddress") &&
                (mainstruct.get("physiaddress") == null || mainstruct.get("physiaddress") instanceof String)) {
            if (!this.getProperties(properties, ContactsProperty.ADDRESS_WORK).isEmpty()) {
                mainstruct.put("physiaddress", this.listToString(this.getProperties(properties,
                        ContactsProperty.ADDRESS_WORK)));
            } else if (!this.getProperties(properties, ContactsProperty.ADDRESS_HOME).isEmpty()){
                mainstruct.put("physiaddress", this.listToString(this.getProperties(properties,
                        ContactsProperty.ADDRESS_HOME)));
            } else {
                mainstruct.put("physiaddress", "");
            }
        }
        // Stores the map back on the snippet after filling it.
        infoSnippet.setMainstruct(mainstruct);
    }

    /**
     * Writes snippet data into the entity JSON and rebuilds the phone, email and address rows of
     * properties. The rows are cleared first and then re-added from mainstruct, so repeated calls
     * do not pile up duplicates.
     */
    private void infoToLocal(final JSONObject local, final InfoSnippet information,
                                     final List<ContactsProperty> properties) throws Exception{
        // getProperties and removeProperties match by substring, so this removes every row whose
        // type contains the PHONE text, including any subtype constant that embeds it.
        this.removeProperties(properties, ContactsProperty.PHONE);
        this.removeProperties(properties, ContactsProperty.EMAIL);
        this.removeProperties(properties, ContactsProperty.ADDRESS);
        MainStruct mainstruct = information.getMainstruct();
        // Ties the entity to the snippet by storing the snippet id as infoid.
        local.put("infoid", information.getId());
        if (mainstruct.containsKey("personphoto"))
            local.put("headportrait", mainstruct.get("personphoto"));
        local.put("goodsname", mainstruct.get("localtitle"));
        local.put("name", mainstruct.get("protagonist"));
        // Reverses the mapping used by localToInfo: display text becomes the stored code, and
        // anything unknown becomes "".
        local.put("gender", this.transGender((String) mainstruct.get("gender")));
        if (mainstruct.get("birthday") != null) {
            // A null birthday, effecttime or expiretime is stored as "", the same empty value that
            // localToInfo turns back into null for birthday.
            local.put("birthday", DataStoreUtil.getStringFromDate((Date)mainstruct.get("birthday")));
        } else {
            local.put("birthday", "");
        }
        local.put("calendartype", mainstruct.get("calendartype"));
        local.put("company", mainstruct.get("affiorganization"));
        // The single url value is written to both website and comwebsite.
        local.put("website", mainstruct.get("url"));
        local.put("comwebsite", mainstruct.get("url"));
        local.put("department", mainstruct.get("department"));
        local.put("remarks", mainstruct.get("note"));
        local.put("position", mainstruct.get("position"));
        if (mainstruct.containsKey("city"))
            local.put("city", mainstruct.get("city"));
        if (mainstruct.containsKey("district"))
            local.put("district", mainstruct.get("district"));
        // The item links the first interaction record as firstsocialrecord {"relInfoid": id}.
        if (mainstruct.get("firstsocialrecord") instanceof MainStruct)
            local.put("initialrecordid", ((MainStruct) mainstruct.get("firstsocialrecord")).get("relInfoid"));
        // This runs after department is written, so a non-null class replaces it.
        if (mainstruct.get("class") != null)
            local.put("department", mainstruct.get("class"));
        if (mainstruct.get("effecttime") != null) {
            local.put("starttime", DataStoreUtil.getStringFromDate((Date)mainstruct.get("effecttime")));
        } else {
            local.put("starttime", "");
        }
        if (mainstruct.get("expiretime") != null) {
            local.put("endtime", DataStoreUtil.getStringFromDate((Date)mainstruct.get("expiretime")));
        } else {
            local.put("endtime", "");
        }
        // Audit times are copied only when present; otherwise the values from the original entity
        // are kept.
        Property property = information.getProperty();
        if (property.get("createdtime") != null) {
            local.put("createtime", DataStoreUtil.getStringFromDate((Date)property.get("createdtime")));
        }
        if (property.get("updatedtime") != null) {
            local.put("updatetime", DataStoreUtil.getStringFromDate((Date)property.get("updatedtime")));
        }
        // New property rows are keyed by the entity id already in the JSON. It is cast to String,
        // so a non-string id there would throw and be logged by the caller.
        String localId = (String) local.opt("id");
        if (mainstruct.get("mobilephoneno") != null) {
            // Comma-separated input becomes one row per value: "138,139" yields two PHONE_MOBILE
            // rows. An empty string still splits into one empty value and so adds one row with an
            // empty value.
            String[] values = mainstruct.get("mobilephoneno").toString().split(",");
            for (String value : values) {
                properties.add(new ContactsProperty(localId, ContactsProperty.PHONE_MOBILE, value));
            }
        }
        // A nested map keeps work and family apart; a plain string gives no type, so each value is
        // added as both a work and a home phone.
        if (mainstruct.get("telephoneno") != null && mainstruct.get("telephoneno") instanceof MainStruct) {
            MainStruct telephoneno = (MainStruct) mainstruct.get("telephoneno");
            if (telephoneno.get("work") != null) {
                String[] values = telephoneno.get("work").toString().split(",");
                for (String value : values) {
                    properties.add(new ContactsProperty(localId, ContactsProperty.PHONE_WORK, value));
                }
            }
            if (telephoneno.get("family") != null) {
                String[] values = telephoneno.get("family").toString().split(",");
                for (String value : values) {
                    properties.add(new ContactsProperty(localId, ContactsProperty.PHONE_HOME, value));
                }
            }
        } else if (mainstruct.get("telephoneno") != null && mainstruct.get("telephoneno") instanceof String) {
            // For "010,020" this adds four rows: work and home for each number.
            String[] values = mainstruct.get("telephoneno").toString().split(",");
            for (String value : values) {
                properties.add(new ContactsProperty(localId, ContactsProperty.PHONE_WORK, value));
                properties.add(new ContactsProperty(localId, ContactsProperty.PHONE_HOME, value));
            }
        }
        if (mainstruct.get("emailbox") != null && mainstruct.get("emailbox") instanceof MainStruct) {
            MainStruct emailbox = (MainStruct) mainstruct.get("emailbox");
            if (emailbox.get("work") != null) {
                String[] values = emailbox.get("work").toString().split(",");
                for (String value : values) {
                    properties.add(new ContactsProperty(localId, ContactsProperty.EMAIL_WORK, value));
                }
            }
            if (emailbox.get("personal") != null) {
                String[] values = emailbox.get("personal").toString().split(",");
                for (String value : values) {
                    properties.add(new ContactsProperty(localId, ContactsProperty.EMAIL_PERSONAL, value));
                }
            }
        } else if (mainstruct.get("emailbox") != null && mainstruct.get("emailbox") instanceof String) {
            // A plain email string is treated as work email only, unlike phones and addresses.
            String[] values = mainstruct.get("emailbox").toString().split(",");
            for (String value : values) {
                properties.add(new ContactsProperty(localId, ContactsProperty.EMAIL_WORK, value));
            }
        }
        if (mainstruct.get("physiaddress") != null && mainstruct.get("physiaddress") instanceof MainStruct) {
            MainStruct physiaddress = (MainStruct) mainstruct.get("physiaddress");
            if (physiaddress.get("work") != null) {
                String[] values = physiaddress.get("work").toString().split(",");
                for (String value : values) {
                    properties.add(new ContactsProperty(localId, ContactsProperty.ADDRESS_WORK, value));
                }
            }
            if (physiaddress.get("family") != null) {
                String[] values = physiaddress.get("family").toString().split(",");
                for (String value : values) {
                    properties.add(new ContactsProperty(localId, ContactsProperty.ADDRESS_HOME, value));
                }
            }
        } else if (mainstruct.get("physiaddress") != null && mainstruct.get("physiaddress") instanceof String) {
            // The address string is not split on commas: the whole text becomes one value, added
            // as both work and home address.
            String[] values = {mainstruct.get("physiaddress").toString()};
            for (String value : values) {
                properties.add(new ContactsProperty(localId, ContactsProperty.ADDRESS_WORK, value));
                properties.add(new ContactsProperty(localId, ContactsProperty.ADDRESS_HOME, value));
            }
        }
    }

    /**
     * Collects the values of every row whose type contains the given text, in list order; an empty
     * list gives an empty result.
     */
    private List<String> getProperties(final List<ContactsProperty> properties, String type) {
        List<String> ret = new ArrayList<>();
        for (ContactsProperty property : properties) {
            // contains rather than equals lets a broader type text match every subtype that embeds
            // it.
            if (property.getType().contains(type)) {
                ret.add(property.getValue());
            }
        }
        return ret;
    }

    /**
     * Deletes through the iterator so the list can change during the scan without a
     * ConcurrentModificationException; it uses the same substring match as getProperties.
     */
    private void removeProperties(List<ContactsProperty> properties, String type) {
        Iterator<ContactsProperty> iterator = properties.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType().contains(type)) {
                iterator.remove();
            }
        }
    }

    // Joins the values with commas, without the brackets of List.toString()
    private String listToString(List<String> list) {
        // For ["a", "b"] the toString text "[a, b]" loses its brackets to give "a, b", then "a,b";
        // an empty list gives "". This matches the comma split in infoToLocal.
        return list.toString().replaceAll("[\\[\\]]", "").replaceAll(", ", ",");
    }

    // Maps between gender codes ("0"/"1") and their display text, in both directions
    public String transGender(String gender) {
        // A null gender maps to "", as does any value other than the four listed.
        if (gender == null)
            return "";
        if (gender.equals("0"))
            return "女";
        if (gender.equals("1"))
            return "男";
        if (gender.equals("女"))
            return "0";
        if (gender.equals("男"))
            return "1";
        return "";
    }
}
