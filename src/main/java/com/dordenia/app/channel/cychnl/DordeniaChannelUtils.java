/*
 * Converts contact full names between the text form "name<id>;" and a JSON id-to-name object,
 * joins names for display, and builds local attachment paths under the temp directory.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.io.File;
import java.util.Iterator;

public class DordeniaChannelUtils {

    /**
     * Attachments are stored as ATTACH_DIR/msgid/attachid.
     */
    public static final String ATTACH_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP +
                                            "channel" + File.separator +
                                            "CyChnlMessageAttachment" + File.separator;

    /**
     * 将JSONObject类型的全名对象（键为ID，值为名称）转为字符串全名，
     * 每一项格式为：名称<ID>;
     * json fullname to string fullname
     * @param fullNameObj
     * @return
     */
    public static String changeJsonToFullName(JSONObject fullNameObj) {
        // Example: {"u1":"Ann","u2":"Bob"} gives "Ann<u1>;Bob<u2>;" in key order, with each entry
        // ending in a semicolon; an empty object gives "".
        String ret = "";
        Iterator<?> keys = fullNameObj.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            String value = fullNameObj.optString(key);
            ret = ret + value + "<" + key + ">" + ";";
        }

        return ret;
    }

    /**
     * 将字符串全名转为JSONObject类型的全名对象，结果包含以分号分隔的ID串"id"和ID到名称的映射"name"
     * string fullname to json fullname
     * @param fullname
     * @return
     * @throws JSONException
     */
    public static JSONObject changeFullNameToJson(String fullname) throws JSONException {
        JSONObject retObj = new JSONObject();
        String id = "";
        JSONObject nameObj = new JSONObject();
        // Example: "Ann<u1>;Bob" gives id "u1;Bob" and name {"u1":"Ann","Bob":"Bob"}; empty
        // pieces, such as the one after a trailing semicolon, are skipped.
        String[] nameArray = fullname.split(";");
        for (int i = 0; i < nameArray.length; i++) {
            String name = nameArray[i];
            if (name.isEmpty()) {
                continue;
            }
            if (name.contains("<")) {
                String value = name.substring(0, name.indexOf("<"));
                // An entry with "<" but no ">" makes substring throw
                // StringIndexOutOfBoundsException; a repeated id is appended to id again while its
                // name is overwritten.
                String key = name.substring(name.indexOf("<") + 1, name.indexOf(">"));
                id += key + ";";
                nameObj.put(key, value);
            } else {
                // Text without an id is used as both key and name.
                nameObj.put(name, name);
                id += name + ";";
            }
        }

        // 去掉末尾的分号
        if (!id.isEmpty()) {
            id = id.substring(0, id.length() - 1);
        }
        retObj.put("id", id);
        retObj.put("name", nameObj);

        return retObj;
    }

    public static String getAttachmentLocalPath(String msgid, String attachid) {
        return ATTACH_DIR + msgid + File.separator + attachid;
    }

    /**
     * Joins the values with commas, so {"u1":"Ann","u2":"Bob"} gives "Ann,Bob" in key iteration
     * order. An empty object gives "".
     */
    public static String getNameFromJson(JSONObject fullNameObj)
    {
        String ret = "";
        
        Iterator keys = fullNameObj.keys();
        
        while (keys.hasNext())
        {
            String key = keys.next().toString();
            String value = fullNameObj.optString(key);
            
            ret += value + ",";
        }
        
        // The last comma is always the one appended after the final value, so commas inside values
        // stay.
        if (!ret.isEmpty()) {
            ret = ret.substring(0, ret.lastIndexOf(","));
        }
        return ret;
    }
}
