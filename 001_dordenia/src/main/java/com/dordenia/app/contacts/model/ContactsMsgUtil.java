/*
 * Converts contact and vcard data between entity objects and the JSON carried in channel messages.
 * getSendJson flattens an entity into the fields its ContactsType lists, encoding dates as
 * millisecond strings and byte arrays as Base64. getReceiveJson reverses those encodings for an
 * incoming message, and getContactFromMsg chains it with vcardToContact and JDataConverter to
 * build a ContactsContact. Field lists come from types held by ContactsCacheManager, so on both
 * sides the output carries only fields the chosen type declares, plus "type".
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.converter.JDataConverter;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsMsgUtil {
    public ContactsMsgUtil() {
    }

    /**
     * Reads the "data" object of the message body and normalizes it through getReceiveJson. For a
     * vcard it then remaps the fields onto the default contact type before conversion. Any
     * exception along the way returns null instead of throwing, for example one caused by a null
     * from getReceiveJson or a failed conversion.
     */
    public static ContactsContact getContactFromMsg(DordeniaChannelMessage message) {
        try {
            JSONObject entity = message.getBody().optJSONObject("data");

            entity = getReceiveJson(entity);
            // Checks the type that getReceiveJson wrote back, not the raw incoming one. When the
            // incoming type was unknown, this is the default contact type's node id.
            if (entity.optString("type").equals("1580")) {
                ContactsContact contact = (ContactsContact) JDataConverter.getInstance().jsonToEntity(vcardToContact(entity),
                        ContactsContact.class);
                return contact;
            }
            ContactsContact contact = (ContactsContact) JDataConverter.getInstance().jsonToEntity(entity, ContactsContact.class);
            return contact;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The sender JSON is keyed by sender id, and a missing entry yields an empty string.
     */
    public static String getSenderName(DordeniaChannelMessage message) {
        return message.getSender().optString(message.getSenderId(), "");
    }

 

    /**
     * Output keys follow the type's field list, so entity properties outside it are dropped. A
     * ContactsVcard uses the cached vcard type and a ContactsContact uses its own type; any other
     * object keeps a freshly built ContactsType. Returns null after logging if conversion fails.
     */
    public static JSONObject getSendJson(Object entity) {
        List<String> listFields = new ArrayList<String>();
        listFields.add("mobilephone");
        listFields.add("emailaddr");
        listFields.add("ownemailaddr");
        listFields.add("fixphone");
        listFields.add("jobphone");
        listFields.add("jobemailaddr");
        listFields.add("homephone");
        listFields.add("groups");
        List<String> dateFields = new ArrayList<String>();
        dateFields.add("starttime");
        dateFields.add("endtime");
        dateFields.add("birthday");
        ContactsType type = new ContactsType();

        if (entity instanceof ContactsVcard) {
            type = ContactsCacheManager.getAppModel().getVcardType(null);
        }
        if (entity instanceof ContactsContact) {
            type = ContactsCacheManager.getAppModel().getContactType(((ContactsContact) entity).getType());
        }
        try {
            JSONObject json = LDataConverter.getInstance().entityToJson(entity, false);
            JSONObject sendJson = new JSONObject();
            for (String field : type.getFields()) {
                Object value = json.opt(field);
                // Absent fields are still sent, so every field of the type appears in the output.
                // List fields get the string form of an empty JSONArray, and all others get an
                // empty string.
                if (value == null && listFields.contains(field)) {
                    value = new JSONArray().toString();
                } else  if(value == null) {
                    value = new String();
                }
                // Byte arrays become Base64 text. getReceiveJson decodes only the "headportrait"
                // field back to bytes.
                if (value instanceof byte[]) {
                    value = Base64.encode((byte[]) value);
                }
                // Dates travel as epoch milliseconds in decimal text: the stored date string is
                // parsed by DataStoreUtil and its getTime() is appended to "". For example, a date
                // whose getTime() is 1000 is sent as "1000". An empty value stays empty.
                if (dateFields.contains(field))
                {
                	if(value == null || value.toString().isEmpty())
                	{
                		value = "";
                	}
                	else
                	{
                		value = DataStoreUtil.getDateFromString(value.toString()).getTime() + "";
                	}
                }
                sendJson.put(field, value);
            }
            // The node id of the type that shaped the output goes in "type", which getReceiveJson
            // reads to pick the type on the receiving side.
            sendJson.put("type", type.getNodeId());
            return sendJson;
        } catch (Exception ex) {
            OriLog.getLogger(ContactsMsgUtil.class).error(ex);
        }
        return null;
    }

    /**
     * Unlike getSendJson, this leaves absent or empty fields out rather than defaulting them. Date
     * and portrait values are cast to String, so a non-string value throws, is logged, and the
     * method returns null.
     */
    public static JSONObject getReceiveJson(JSONObject json) {
    	List<String> dateFields = new ArrayList<String>();
        dateFields.add("starttime");
        dateFields.add("endtime");
        dateFields.add("birthday");
        ContactsType type1 = null;
        String nodeId = json.optString("type");
        if (nodeId.equals("1580")) {
            type1 = ContactsCacheManager.getAppModel().getVcardType(nodeId);
        } else {
            type1 = ContactsCacheManager.getAppModel().getContactType(nodeId);
        }
        // An unknown or missing node id falls back to the default contact type, so the result's
        // "type" can differ from the incoming one.
        if (type1 == null) {
            type1 = ContactsCacheManager.getAppModel().getContactDefaultType();
        }
        final ContactsType type = type1;
        try {
            JSONObject receiveJson = new JSONObject();
            for (String field : type.getFields()) {
                Object value = json.opt(field);
                if (value == null) {
                    continue;
                }
                if (dateFields.contains(field))
                {
                	if(((String)value).isEmpty())
                	{
                		continue;
                	}
                	// Reverses the sender's encoding: "1000" becomes new Date(1000), formatted by
                	// DataStoreUtil.getStringFromDate. A non-numeric string throws
                	// NumberFormatException, which leads to a null result.
                	Long l = Long.parseLong((String)value);
                	value = DataStoreUtil.getStringFromDate(new Date(l.longValue()));
                }
                if (field.equals("headportrait")) {
                	if(((String)value).isEmpty())
                	{
                		continue;
                	}
                    // Turns Base64 text back into bytes, matching how getSendJson encodes byte[]
                    // values.
                    value = Base64.decode((String) value);
                }

                receiveJson.put(field, value);
            }
            receiveJson.put("type", type.getNodeId());
            return receiveJson;
        } catch (Exception ex) {
            OriLog.getLogger(ContactsMsgUtil.class).error(ex);
        }
        return null;
    }

    /**
     * Builds contact JSON on the default contact type from a vcard. Keys of vToC are contact
     * fields and the values are the vcard fields they copy from. So contact "jobemailaddr" takes
     * vcard "emailaddr", and contact "comaddr" takes vcard "address". Other fields are copied
     * under the same name. Any exception yields null.
     */
    public static JSONObject vcardToContact(JSONObject vcard) {
        Map<String, String> vToC = new HashMap<String, String>();
        vToC.put("jobemailaddr", "emailaddr");
        vToC.put("comaddr", "address");
        vToC.put("comwebsite", "website");
        try {
            JSONObject contact = new JSONObject();
            ContactsType type = ContactsCacheManager.getAppModel().getContactDefaultType();
            for (String field : type.getFields()) {
                Object value = vcard.opt(field);
                if (vToC.keySet().contains(field)) {
                    value = vcard.opt(vToC.get(field));
                }

                contact.put(field, value);
            }
            contact.put("type", type.getNodeId());
            return contact;
        } catch (Exception e) {
            return null;
        }
    }
}
