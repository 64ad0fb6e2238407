/*
 * Converts between a JSON object of key-to-name pairs and a text form in which each entry is
 * written as name<key>; and joins the names for display. changeJsonToFullName and
 * changeFullNameToJson mirror each other: {a: Ann} becomes Ann<a>; and back.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.Iterator;

public class DordeniaChannelUtils
{
    /**
     * Entries follow the key iterator's order; an empty object gives an empty string.
     */
    public static String changeJsonToFullName(JSONObject fullNameObj)
    {
        String ret = "";
        
        Iterator keys = fullNameObj.keys();
        
        while (keys.hasNext())
        {
            String key = keys.next().toString();
            String value = fullNameObj.optString(key);
            
            ret += value + "<" + key + ">;";
        }
        
        return ret;
    }
    
    public static JSONObject changeFullNameToJson(String fullName)
        throws JSONException
    {
        JSONObject retObj = new JSONObject();
        
        String id = "";
        JSONObject nameObj = new JSONObject();
        
        // Example: Ann<a>;Bob gives name {a: Ann, Bob: Bob} and id a;Bob. A part without < is used
        // as both key and name, and empty parts are skipped.
        String[] nameArray = fullName.split(";");
        for (int i = 0; i < nameArray.length; i++)
        {
            String name = nameArray[i];
            
            if (name.isEmpty())
            {
                continue;
            }
            
            if (name.contains("<"))
            {
                String value = name.substring(0, name.indexOf("<"));
                
                String key = name.substring(name.indexOf("<") + 1, name.indexOf(">"));
                
                id += key + ";";
                
                nameObj.put(key, value);
            }
            else
            {
                nameObj.put(name, name);
                
                id += name + ";";
            }
        }
        
        // Drops the trailing semicolon; when no part is left, id is empty and substring(0, -1)
        // throws.
        retObj.put("id", id.substring(0, id.length() - 1));
        retObj.put("name", nameObj);
        
        return retObj;
    }
    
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
        
        // An empty object leaves ret empty, so lastIndexOf gives -1 and substring throws.
        ret = ret.substring(0, ret.lastIndexOf(","));
        return ret;
    }
}
