/*
 * Converts between a JSON object that maps ids to display names and a flat "name<id>;" string, and
 * builds local attachment paths under ATTACH_DIR. Output of changeJsonToFullName parses back with
 * changeFullNameToJson as long as no name or id contains ';', '<' or '>'.
 */
package com.dordenia.framework.transmit.util;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class TransmitUtils {

    /**
     * Appends "value<key>;" for each key in the object's iteration order and keeps the trailing
     * semicolon. For example, {"id1":"nameA"} gives "nameA<id1>;", and an empty object gives an
     * empty string.
     */
    public static String changeJsonToFullName(JSONObject fullNameObj){
        String ret = "" ;
        Iterator keys = fullNameObj.keys() ;
        while(keys.hasNext()){
            String key = keys.next().toString() ;
            String value = fullNameObj.optString(key) ;
            ret = ret + value + "<"+key+">;" ;
        }

        return ret ;
    }


    public static JSONObject changeFullNameToJson(String fullName) throws JSONException {
        JSONObject retObj = new JSONObject() ;
        String id = "" ;
        JSONObject nameObj = new JSONObject() ;

        // Returns {"id": keys joined by ";", "name": key-to-value object}. For example,
        // "nameA<id1>;id2" gives id "id1;id2" and name {"id1":"nameA","id2":"id2"}. Empty segments
        // from ";;" or a trailing ";" are skipped.
        String[] nameArray = fullName.split(";") ;
        for (int i=0;i<nameArray.length;i++){
            String name = nameArray[i] ;
            if(name.isEmpty()){
                continue;
            }

            // The value is the text before the first '<' and the key ends at the first '>'. A
            // segment whose first '>' is missing or comes before '<' makes substring throw. A
            // repeated key appears twice in id but once in name.
            if(name.contains("<")){
                String value = name.substring(0 , name.indexOf("<")) ;
                String key = name.substring(name.indexOf("<")+1 , name.indexOf(">")) ;
                id = id + key+";";
                nameObj.put(key , value);
            }else{
                nameObj.put(name , name);
                id = id + name + ";";
            }
        }



        //去掉末尾的分号
        retObj.put("id", id.isEmpty() ? id : id.substring(0 , id.length()-1)) ;
        retObj.put("name" , nameObj);
        return retObj ;

    }

    /**
     * A null or empty format leaves the file without an extension. For example, m1, a1 and jpg
     * give ATTACH_DIR + "m1/a1.jpg" where the separator is a slash.
     */
    public static String getAttachmentLocalPath(String msgid , String attachid , String format){
        String localPath = TransmitConstants.ATTACH_DIR + msgid+ File.separator +attachid ;
        if(!StringUtils.isEmpty(format)){
            localPath = localPath +"." +format;
        }

        return localPath ;
    }



}
