/*
 * Converts between JSON array text and a flat map, splits text holding several objects in a row
 * into one string per object, and computes or applies differences between two JSON object trees.
 * compareJSONObject and mergeJSONObject both walk the keys of the new object and label each value
 * with getType. They recurse into nested objects and pair up elements of object arrays by a key
 * field. compareJSONObject builds a separate diff, while mergeJSONObject writes into oldval in
 * place.
 */
package com.dordenia.platform.util;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSONUtils {
    /**
     * Wraps the map as the only element of a new array, so the text has the form [{...}], the
     * shape that jsonArray2Map reads back.
     */
    public static String map2JsonArray(Map<String, Object> map) {
        JSONArray arry = new JSONArray();
        arry.put(map);
        String facts = arry.toString();
        return facts;
    }

    /**
     * Copies the keys of every object in the array into one flat map, and on a shared key the
     * later object wins. For example, [{"a":1},{"a":2,"b":3}] gives a=2 and b=3.
     */
    public static Map<String, Object> jsonArray2Map(String json) {
        Map<String, Object> ret = new HashMap<String, Object>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Iterator<String> iter = obj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    ret.put(key, obj.get(key));
                }
            }
            return ret;
        } catch (JSONException ex) {
            return ret;
        } catch (Throwable e) {
            return ret;
        }

    }

    /**
     * Each time the brace depth falls back to zero, the text from the end of the previous item
     * through this closing brace becomes one item. For "{a}{b{c}}" the result is "{a}" and
     * "{b{c}}". A separator stays at the front of the next item, so "{a}, {b}" gives "{a}" and ",
     * {b}". Text after the last closing brace is dropped, and null or empty input yields an empty
     * list.
     */
    public static List<String> parseJsonItemsFile(String data) {
        List<String> dim = new ArrayList<String>();
        if (data != null && data.length() > 0) {
            // 这里假设 json 文件中左括号和右括号是需要相互匹配的
            int start = 0;
            int stack = 0;
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) == '{') {
                    stack++;
                }
                if (data.charAt(i) == '}') {
                    if (--stack == 0) {
                        dim.add(data.substring(start, i + 1));
                        start = i + 1;
                    }
                }
            }
        }
        return dim;
    }

    /**
     * 传入旧值和新值，输出差异
     */
    public static JSONObject compareJSONObject(JSONObject newval, JSONObject oldval)
            throws Exception {
        // Uses "id" as the field that pairs up elements of object arrays.
        return compareJSONObject(newval, oldval, "id");
    }

    /**
     * Returns only what newval adds or changes against oldval, and keys found only in oldval never
     * appear. For example, new {"a":1,"b":{"c":2}} against old {"a":1,"b":{"c":3}} gives
     * {"b":{"c":2}}.
     */
    public static JSONObject compareJSONObject(JSONObject newval, JSONObject oldval, String keyname)
            throws Exception {
        JSONObject diff = new JSONObject();
        for (Map.Entry<String, Object> entry : newval.getMap().entrySet()) {
            String key = entry.getKey();
            Object newobj = entry.getValue();
            final Object oldobj = oldval.opt(key);

            String newtype = getType(newobj);
            String oldtype = getType(oldobj);
            // A key missing from oldval, or a value whose getType label differs (an Integer
            // against a Long, say), is reported with the whole new value and compared no further.
            if (oldobj == null || !newtype.equals(oldtype)) {
                diff.put(key, newobj);
                continue;
            }
            if ("collection".equalsIgnoreCase(newtype)) {
                JSONObject subdiff = compareJSONObject((JSONObject) newobj, (JSONObject) oldobj, keyname);
                if (subdiff.length() == 0) {
                    continue;
                }
                diff.put(key, subdiff);
            } else if ("block".equals(newtype)) {
                JSONArray objs = (JSONArray) newobj;
                JSONArray oldobjs = (JSONArray) oldobj;
                // For arrays that ObjectUtils.isSampleList accepts, the two lists are compared by
                // their toString text, and any difference reports the whole new array.
                if (ObjectUtils.isSampleList(objs.getList())) {
                    if (!objs.getList().toString().equals(oldobjs.getList().toString())) {
                        diff.put(key, objs);
                    }
                } else {
                    // Otherwise each object element is matched in oldobjs through
                    // getJSONObjectByKey on keyname and the string form of its value. Elements
                    // that are not JSONObject are left out of sublist, and elements present only
                    // in oldobjs are not reported.
                    List sublist = new ArrayList();
                    for (int i = 0; i < objs.length(); i++) {
                        Object element = objs.get(i);
                        if (element instanceof JSONObject) {
                            Object subKeyVal = ((JSONObject) element).opt(keyname);
                            if (subKeyVal != null) {
                                if (((JSONObject) element).length() == 1) { // 子对象只有一个keyName
                                    sublist.add(element);
                                } else {
                                    JSONObject old = oldobjs.getJSONObjectByKey(keyname,
                                            subKeyVal.toString());
                                    if (old != null) {
                                        JSONObject diffobj = compareJSONObject(((JSONObject) element), old,
                                                keyname);
                                        if (diffobj.length() > 0) {
                                            // The matched old element's "id" is copied into the
                                            // partial diff so the diff still names its element,
                                            // even when keyname is another field; an empty id is
                                            // not copied.
                                            String subid = old.optString("id");
                                            if (subid.length() > 0) {
                                                diffobj.put("id", subid);
                                            }
                                            sublist.add(diffobj);
                                        }
                                    } else {
                                        // 这个对象不存在，则是新建
                                        sublist.add(element);
                                    }
                                }
                            } else {
                                // 增加的对象
                                sublist.add(element);
                            }
                        }
                    }
                    if (sublist.size() > 0) {
                        diff.put(key, sublist);
                    }
                }
            } else {
                // Binary values are compared through their Utils.binaryToString text, ignoring
                // case.
                if (newobj instanceof byte[]) {
                    String newStr = Utils.binaryToString((byte[]) newobj);
                    String oldStr = Utils.binaryToString((byte[]) oldobj);
                    if (!newStr.equalsIgnoreCase(oldStr)) {
                        diff.put(key, newobj);
                    }
                } else if (newobj instanceof Date) {
                    Date oldDate = (Date) oldobj;
                    Date newDate = (Date) newobj;
                    // Dates compare by millisecond value, and other scalars compare by their
                    // toString text.
                    if (newDate.getTime() != oldDate.getTime()) {
                        diff.put(key, newobj);
                    }
                } else {
                    if (!newobj.toString().equals(oldobj.toString())) {
                        diff.put(key, newobj);
                    }
                }
            }
        }
        return diff;
    }

    /**
     * 合并结构体
     */
    public static void mergeJSONObject(JSONObject newval, JSONObject oldval) throws Exception {
        // Keys that are missing, change type or hold scalars are replaced in oldval, nested
        // objects merge recursively, and keys found only in oldval are kept. Array elements are
        // always paired by "id" here, whatever key compareJSONObject was given.
        for (Map.Entry<String, Object> entry : newval.getMap().entrySet()) {
            String key = entry.getKey();
            Object newobj = entry.getValue();
            final Object oldobj = oldval.opt(key);

            String newtype = getType(newobj);
            String oldtype = getType(oldobj);
            if (oldobj == null || !newtype.equals(oldtype)) {
                oldval.put(key, newobj);
                continue;
            }
            if ("collection".equalsIgnoreCase(newtype)) {
                mergeJSONObject((JSONObject) newobj, (JSONObject) oldobj);
            } else if ("block".equals(newtype)) {
                JSONArray objs = (JSONArray) newobj;
                JSONArray oldobjs = (JSONArray) oldobj;
                // Arrays accepted by isSampleList replace the old array whole, with no element
                // matching.
                if (ObjectUtils.isSampleList(objs.getList())) {
                    oldval.put(key, newobj);
                    continue;
                }
                // A new object element whose "id" matches an old element merges into that element.
                // Every other element, including those that are not objects, is appended to the
                // old array.
                for (int i = 0; i < objs.length(); i++) {
                    Object element = objs.get(i);
                    if (element instanceof JSONObject) {
                        Object subKeyVal = ((JSONObject) element).opt("id");
                        if (subKeyVal != null) {
                            JSONObject old = oldobjs.getJSONObjectByKey("id",
                                    subKeyVal.toString());
                            if (old != null) {
                                mergeJSONObject((JSONObject) element, old);
                            } else {
                                oldobjs.put(element);
                            }
                        } else {
                            oldobjs.put(element);
                        }
                    } else {
                        oldobjs.put(element);
                    }
                }
            } else {
                oldval.put(key, newobj);
            }
        }
    }

    /**
     * Gives the label that compare and merge use to decide whether two values are of the same
     * kind. Integer, Short and Byte all map to "int". Null, and types not listed here such as
     * String, fall back to "string".
     */
    protected static String getType(Object o) {
        String type = "string";
        if (o == null) {
            return type;
        }
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            type = "int";
        } else if (o instanceof Long) {
            type = "long";
        } else if (o instanceof Number) {
            type = "float";
        } else if (o instanceof Date) {
            type = "datetime";
        } else if (o instanceof byte[]) {// 各种OID的二进制数据
            type = "binary";
        } else if (o instanceof Boolean) {
            type = "boolean";
        } else if (o instanceof JSONObject) {
            type = "collection";
        } else if (o instanceof JSONArray) {
            type = "block";
        }
        return type;
    }
}
