package com.dordenia.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;

/**
 * Values of the data layer and their type names: int, long, float, datetime, binary, block, boolean, collection,
 * string. Dates are written "yyyy-MM-dd HH:mm:ss.SSS"; binary data as Base64, or as the id itself when it starts
 * with an object id.
 */
public class ObjectUtils {
    private static final String DATETIME = "yyyy-MM-dd HH:mm:ss.SSS";

    /** The type name of the value. */
    public static String getType(Object o) {
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return "int";
        } else if (o instanceof Long) {
            return "long";
        } else if (o instanceof Number) {
            return "float";
        } else if (o instanceof Date) {
            return "datetime";
        } else if (o instanceof byte[]) {
            return "binary";
        } else if (o instanceof Collection || o instanceof JSONArray) {
            return "block";
        } else if (o instanceof Boolean) {
            return "boolean";
        } else if (o instanceof Map || o instanceof JSONObject) {
            return "collection";
        }
        return "string";
    }

    /** The text value (of the field key) as a value of the type; the text itself for string and unknown types. */
    public static Object ConvertString(String key, String value, String type) {
        if (value == null || type == null) {
            return value;
        }
        String v = value.trim();
        try {
            if (type.equalsIgnoreCase("int")) {
                return Integer.valueOf(v);
            } else if (type.equalsIgnoreCase("long")) {
                return Long.valueOf(v.endsWith("L") || v.endsWith("l") ? v.substring(0, v.length() - 1) : v);
            } else if (type.equalsIgnoreCase("float")) {
                return Double.valueOf(v);
            } else if (type.equalsIgnoreCase("boolean")) {
                return Boolean.valueOf(v);
            } else if (type.equalsIgnoreCase("datetime")) {
                return new SimpleDateFormat(DATETIME).parse(v);
            } else if (type.equalsIgnoreCase("binary")) {
                byte[] b = v.getBytes();
                if (b.length >= 24 && ObjectId.isValid(v.substring(0, 24))) {
                    return b;
                }
                return Base64.decodeBase64(b);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(key + ": " + value + " is not " + type);
        }
        return value;
    }

    /** The value turned into the type (through its text); for "string" the text as the records write it. */
    public static Object ConvertObject(Object value, String type) {
        if (value == null) {
            return null;
        }
        String text;
        if (value instanceof Date) {
            text = new SimpleDateFormat(DATETIME).format((Date) value);
        } else if (value instanceof byte[]) {
            byte[] b = (byte[]) value;
            text = b.length >= 24 && ObjectId.isValid(new String(b, 0, 24)) ? new String(b) : new String(Base64.encodeBase64(b));
        } else {
            text = value.toString();
        }
        return "string".equalsIgnoreCase(type) ? text : ConvertString("", text, type);
    }

    /** Whether the list holds only simple values (no objects, maps or lists). */
    public static boolean isSampleList(List list) {
        if (list == null) {
            return false;
        }
        for (Object o : list) {
            if (o instanceof JSONObject || o instanceof JSONArray || o instanceof Map || o instanceof Collection) {
                return false;
            }
        }
        return true;
    }

    /**
     * The JSON objects of a text that holds several (one after the other, or as the items of an array), each as
     * its own text.
     */
    public static List<String> parseJsonItemsFile(String text) {
        List<String> ret = new ArrayList<String>();
        if (text == null) {
            return ret;
        }
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                if (depth++ == 0) {
                    start = i;
                }
            } else if (c == '}' && depth > 0) {
                if (--depth == 0) {
                    ret.add(text.substring(start, i + 1));
                }
            }
        }
        return ret;
    }
}
