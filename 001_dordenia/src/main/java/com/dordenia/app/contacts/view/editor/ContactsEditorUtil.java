/*
 * Converts between contact entities and the flat key/value maps that the editor form uses.
 * upEntity turns form values into the stored format (dates to strings, comma lists to JSON arrays,
 * type names to node ids, gender labels to "0"/"1") and builds a new entity through JSON. upMap
 * does the reverse in place, filling the map's existing keys from the entity. Both go through
 * LDataConverter's JSON form of the entity, log any exception and stop. upEntity then returns
 * null, and upMap leaves the map partly updated.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.converter.JDataConverter;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsEditorUtil {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T upEntity(T t, Map<String, Object> map) {
        List<String> listFields = new ArrayList<>();
        // Form fields that hold several values as one comma-separated string and are stored as
        // JSON arrays.
        listFields.add("mobilephone");
        listFields.add("emailaddr");
        listFields.add("ownemailaddr");
        listFields.add("fixphone");
        listFields.add("jobphone");
        listFields.add("jobemailaddr");
        listFields.add("homephone");
        listFields.add("groups");

        List<String> dateFields = new ArrayList<>();
        dateFields.add("birthday");
        dateFields.add("starttime");
        dateFields.add("endtime");

        try {
            JSONObject json = LDataConverter.getInstance().entityToJson(t, false);
            JSONObject newJson = new JSONObject();
            newJson.put("id", json.opt("id"));
            newJson.put("cydowid", json.opt("cydowid"));
            newJson.put("infoid", json.opt("infoid"));
            newJson.put("createtime", json.opt("createtime"));
            newJson.put("updatetime", json.opt("updatetime"));
            newJson.put("deleted", json.opt("deleted"));
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    if (entry.getValue() instanceof java.util.Date) {
                        java.util.Date date = (java.util.Date) entry.getValue();
                        // Formatting and parsing with "yyyy-MM-dd" drops the time of day:
                        // 1990-05-17 14:30 becomes 1990-05-17 00:00 before it is turned into a
                        // string.
                        if (entry.getKey().equals("birthday")) {          //日期格式调整
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String s = sdf.format(date);
                            date = sdf.parse(s);
                        }
                        newJson.put(entry.getKey(), DataStoreUtil.getStringFromDate(date));
                    } else if (entry.getValue() instanceof MainStruct) {
                        JSONObject mJson = new JSONObject();
                        // Nested structures are stored as their JSON text.
                        mJson.getMap().putAll((HashMap) entry.getValue());
                        newJson.put(entry.getKey(), mJson.toString());
                    } else if (listFields.contains(entry.getKey())) {
                        if (entry.getValue().toString().isEmpty()) {
                            continue;
                        }
                        JSONArray array = new JSONArray();
                        // Empty pieces are dropped: "a,,b," becomes ["a","b"].
                        String[] split = entry.getValue().toString().split(",");
                        for (String str : split) {
                            if (!str.isEmpty()) {
                                array.getList().add(str);
                            }
                        }
                        newJson.put(entry.getKey(), array.toString());
                    } else if (entry.getKey().equals("type")) {
                        // The form shows the type's name; the stored value is that type's node id,
                        // looked up in the cached app model.
                        newJson.put(entry.getKey(), ContactsCacheManager.getAppModel().getContactType((String) entry.getValue()).getNodeId());
                    } else if (entry.getKey().equals("gender")) {
                        // Only the exact localized woman label maps to "0"; any other value,
                        // including an unrecognized one, is stored as "1".
                        if (entry.getValue().equals(UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_woman"))) {
                            newJson.put(entry.getKey(), "0");
                        } else {
                            newJson.put(entry.getKey(), "1");
                        }
                    } else {
                        newJson.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            t = (T) JDataConverter.getInstance().jsonToEntity(newJson, t.getClass());
            return t;
        } catch (Exception e) {
            OriLog.getLogger(ContactsEditorUtil.class).error(e);
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void upMap(T t, Map<String, Object> map) {
        List<String> listFields = new ArrayList<>();
        listFields.add("mobilephone");
        listFields.add("emailaddr");
        listFields.add("ownemailaddr");
        listFields.add("fixphone");
        listFields.add("jobphone");
        listFields.add("jobemailaddr");
        listFields.add("homephone");
        listFields.add("groups");

        List<String> dateFields = new ArrayList<>();
        dateFields.add("birthday");
        dateFields.add("starttime");
        dateFields.add("endtime");

        try {
            JSONObject json = LDataConverter.getInstance().entityToJson(t, false);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (json.opt(entry.getKey()) != null) {
                    if (dateFields.contains(entry.getKey())) {
                        map.put(entry.getKey(), DataStoreUtil.getDateFromString(json.optString(entry.getKey())));
                    } else if (entry.getValue() instanceof MainStruct) {
                        if (json.optString(entry.getKey()).isEmpty()) {
                            // An empty stored value becomes an empty MainStruct rather than being
                            // parsed.
                            map.put(entry.getKey(), new MainStruct());
                            continue;
                        }
                        JSONObject innerObj = new JSONObject(json.optString(entry.getKey()));
                        MainStruct mainStruct = new MainStruct();
                        mainStruct.putAll((HashMap) innerObj.getMap());
                        map.put(entry.getKey(), mainStruct);
                    } else if (listFields.contains(entry.getKey())) {
                        JSONArray array = new JSONArray(json.optString(entry.getKey()));
                        // The list's toString gives "[a, b]"; removing the brackets and the space
                        // after each comma gives "a,b", which is the form that upEntity splits.
                        String ls = array.getList().toString().replaceAll("[\\[\\]]", "").replaceAll(", ", ",");
                        map.put(entry.getKey(), ls);
                    } else if (entry.getKey().equals("headportrait")) {
                        map.put(entry.getKey(), (byte[]) json.opt(entry.getKey()));
                    } else if (entry.getKey().equals("type")) {
                        // Reverses upEntity: the stored node id is turned back into the type's
                        // display name.
                        map.put(entry.getKey(), ContactsCacheManager.getAppModel().getContactType(json.optString(entry.getKey())).getName());
                    } else if (entry.getKey().equals("gender")) {
                        String gender = json.optString(entry.getKey());
                        // "0" shows the woman label; any other stored value, including empty,
                        // shows the man label.
                        if (gender.equals("0")) {
                            map.put(entry.getKey(), UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_woman"));
                        } else {
                            map.put(entry.getKey(), UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_man"));
                        }
                    } else {
                        map.put(entry.getKey(), json.optString(entry.getKey()));
                    }
                } else if (entry.getKey().equals("starttime") || entry.getKey().equals("endtime") || entry.getKey().equals("birthday")) {
                    map.put(entry.getKey(), null);
                }
            }
        } catch (Exception e) {
            OriLog.getLogger(ContactsEditorUtil.class).error(e);
        }
    }
}
