/*
 * Static helpers for search keywords: stripping markup and whitespace from text, spotting lone
 * bracket tokens, and splitting space-separated keywords into non-empty tokens.
 */
package com.dordenia.app.query.blutil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class QueryUtil {

    public static final String KEY_SEP = " ";

    /**
     * 过滤HTML标签
     */
    public static String getSubData(String str){
        // Matches tags with trailing whitespace, tabs, newlines, carriage returns and &nbsp;
        // entities.
        String regEx = "<[^>]+>\\s*|\t|\n|\r|&nbsp;";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String result = str;
        if (m.find()) {
            result = m.replaceAll("");
        }
        // Also drops every space and stray angle bracket, so "<b>a b</b>" becomes "ab".
        result = result.replace(" ", "").replace(">", "").replace("<","");
        return result;
    }
    /**
     * check 特殊字符串
     */
    public static boolean checkSpecialChars(String key){
        boolean ret = false;
        // Only exact matches count, so "{a" returns false.
        if(key.equals("{") || key.equals("[") ||
           key.equals("]") || key.equals("}") ||
           key.equals("{}") || key.equals("[]"))
            ret = true;
        return ret;
    }

    /**
     * 分割以空格分隔的关键词
     */
    public static List<String> splitKeywords(String keywords){
        List<String> result = new ArrayList<String>();
        if(StringUtils.isEmpty(keywords))
            return result;
        // Runs of spaces yield empty strings, e.g. "a  b" gives "a", "", "b"; the loop drops them.
        String[] keys = keywords.split(KEY_SEP);
        for(String key:keys){
            if(!StringUtils.isEmpty(key)){
                result.add(key);
            }
        }
        return result;
    }

}
