/*
 * Stores name/value pairs and converts them to and from JSON text, and to and from an XML element
 * form built with dom4j. Text is read by read through a JSONTokener, each key and value coming
 * from nextValue and stored by putOnce. It is written by write, which passes each value to
 * writeValue so nested objects and arrays recurse into their own write. The static helpers wrap,
 * testValidity, valueToString, writeValue and indent are shared with JSONArray. Typed getters go
 * through get, which throws on a missing key, and each opt variant catches any exception and
 * returns a default.
 */
package com.dordenia.platform.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.dordenia.platform.util.ObjectUtils;

/**
 * An unordered collection of name/value pairs, written and read as JSON text. Values are Boolean, Number, String,
 * JSONObject, JSONArray or JSONObject.NULL. Quoting, number writing and the scanning of text are handed on to org.json.
 */
public class JSONObject {
    /**
     * Marker for an explicit JSON null, the same object org.json uses. It differs from Java null,
     * which here means the key is absent.
     */
    public static final Object NULL = org.json.JSONObject.NULL;

    private final HashMap<String, Object> map;

    public JSONObject() {
        // A LinkedHashMap keeps keys in insertion order, so written text and XML list pairs in the
        // order they were put.
        this.map = new LinkedHashMap<String, Object>();
    }

    public JSONObject(Map map) {
        this();
        if (map != null) {
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // Null values are skipped so their keys are not created. Keys become text through
                // String.valueOf, and nested maps, collections and arrays are converted by wrap.
                if (e.getValue() != null) {
                    this.map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                }
            }
        }
    }

    public JSONObject(String source) {
        // The whole string must hold one object, and text after the closing brace throws.
        // Tokenizer errors of type org.json.JSONException are rethrown as this package's
        // JSONException.
        this();
        try {
            JSONTokener x = new JSONTokener(source);
            read(x);
            if (x.nextClean() != 0) {
                throw x.error("Unexpected text after the object");
            }
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    JSONObject(JSONTokener x) {
        // Reads one object and leaves any further input of the tokenizer to the caller.
        this();
        read(x);
    }

    private void read(JSONTokener x) {
        if (x.nextClean() != '{') {
            throw x.error("A JSONObject text must begin with '{'");
        }
        for (;;) {
            char c = x.nextClean();
            switch (c) {
            // End of input before the closing brace is an error; an immediately closing brace ends
            // the object, so "{}" gives an empty one.
            case 0:
                throw x.error("A JSONObject text must end with '}'");
            case '}':
                return;
            default:
                x.back();
                // The key is the tokenizer's next value turned to text through toString.
                String key = x.nextValue().toString();
                c = x.nextClean();
                // Besides ':', a key may be followed by '=' or '=>'. After '=' the next character
                // is pushed back unless it is '>'.
                if (c == '=') {
                    if (x.next() != '>') {
                        x.back();
                    }
                } else if (c != ':') {
                    throw x.error("Expected a ':' after a key");
                }
                // putOnce makes a repeated key an error, so {"a":1,"a":2} throws.
                putOnce(key, x.nextValue());
            }
            // As in JSONArray, ';' works like ',', and a separator directly before '}' ends the
            // object, so a trailing comma is allowed.
            switch (x.nextClean()) {
            case ';':
            case ',':
                if (x.nextClean() == '}') {
                    return;
                }
                x.back();
                break;
            case '}':
                return;
            default:
                throw x.error("Expected a ',' or '}'");
            }
        }
    }

    /**
     * Reads a record in the XML form of the data layer (see toElement): field elements become values of their
     * datatype, collection elements objects, block elements arrays.
     */
    public JSONObject(Element element) {
        this();
        // Children without a name attribute are stored under the empty key. Elements with other
        // tags are ignored, and a later child with the same name replaces an earlier one.
        for (Element child : element.elements()) {
            String key = child.attributeValue("name");
            if (key == null) {
                key = "";
            }
            String tag = child.getName();
            if ("field".equalsIgnoreCase(tag)) {
                String type = child.attributeValue("datatype");
                // The text is trimmed and converted by ObjectUtils.ConvertString according to the
                // datatype attribute, which defaults to string when absent.
                this.map.put(key, ObjectUtils.ConvertString(key, child.getText().trim(), type == null ? "string" : type));
            } else if ("block".equalsIgnoreCase(tag)) {
                JSONArray ja = new JSONArray();
                for (Element item : child.elements()) {
                    // Only collection children of a block are read, and each one becomes an
                    // object.
                    if ("collection".equalsIgnoreCase(item.getName())) {
                        JSONObject jo = new JSONObject(item);
                        // When that object has a value under the empty key, that value is stored
                        // instead of the object. This reads back plain array items, which
                        // toElement writes as a collection holding one unnamed field, so a block
                        // of two such collections holding a and b gives ["a","b"].
                        Object only = jo.opt("");
                        ja.put(only != null ? only : jo);
                    }
                }
                // A block with no children gives an empty array only when its size attribute is
                // "0". Otherwise, including when size is missing, it holds one empty string.
                if (child.elements().isEmpty() && !"0".equals(child.attributeValue("size"))) {
                    ja.put("");
                }
                this.map.put(key, ja);
            } else if ("collection".equalsIgnoreCase(tag)) {
                this.map.put(key, new JSONObject(child));
            }
        }
    }

    /**
     * This record in the XML form of the data layer: a collection element named by the table, holding
     * &lt;field name datatype&gt;value&lt;/field&gt; for plain values, &lt;collection name&gt; for objects and
     * &lt;block name size&gt; of &lt;collection&gt; items for arrays. Null values are left out.
     */
    public Element toElement(String table) {
        Element e = toElement(this, "collection");
        // A null table leaves the root collection without a name attribute.
        if (table != null) {
            e.addAttribute("name", table);
        }
        return e;
    }

    private static Element toElement(JSONObject jo, String tag) {
        Element element = DocumentHelper.createElement(tag);
        for (Map.Entry<String, Object> entry : jo.map.entrySet()) {
            Object value = entry.getValue();
            // Absent and explicit nulls write nothing, so they read back as missing keys.
            if (value == null || NULL.equals(value)) {
                continue;
            }
            Element sub;
            if (value instanceof JSONArray) {
                JSONArray ja = (JSONArray) value;
                sub = DocumentHelper.createElement("block");
                // The size attribute is the full array length with NULL items counted, though NULL
                // items write no element.
                sub.addAttribute("size", "" + ja.length());
                for (Object item : ja.getList()) {
                    if (item instanceof JSONObject) {
                        sub.add(toElement((JSONObject) item, "collection"));
                    } else if (item != null && !NULL.equals(item)) {
                        Element val = DocumentHelper.createElement("collection");
                        val.add(field(item));
                        sub.add(val);
                    }
                }
            } else if (value instanceof JSONObject) {
                // An empty nested object writes nothing and reads back as a missing key.
                if (((JSONObject) value).length() == 0) {
                    continue;
                }
                sub = toElement((JSONObject) value, "collection");
            } else {
                sub = field(value);
            }
            sub.addAttribute("name", entry.getKey());
            element.add(sub);
        }
        return element;
    }

    private static Element field(Object value) {
        Element field = DocumentHelper.createElement("field");
        // The text comes from ObjectUtils.ConvertObject to string. The datatype comes from
        // ObjectUtils.getType, and the Element constructor passes it to ObjectUtils.ConvertString
        // when reading.
        field.setText(String.valueOf(ObjectUtils.ConvertObject(value, "string")));
        field.addAttribute("datatype", ObjectUtils.getType(value));
        return field;
    }

    /** The pairs themselves (not a copy). */
    public HashMap<String, Object> getMap() {
        return this.map;
    }

    public JSONObject append(String key, Object value) {
        // Collects values under a key as an array. An absent key gets a new one-element array, an
        // existing JSONArray gets the value added, and any other stored value, JSONObject.NULL
        // included, throws.
        testValidity(value);
        Object object = opt(key);
        if (object == null) {
            put(key, new JSONArray().put(value));
        } else if (object instanceof JSONArray) {
            ((JSONArray) object).put(value);
        } else {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
        }
        return this;
    }

    /** Copies every pair of the other object into this one. */
    public JSONObject append(JSONObject other) {
        // Keys already present are overwritten by the other object's values. The values are
        // shared, not copied, and testValidity is not run on them.
        if (other != null) {
            this.map.putAll(other.map);
        }
        return this;
    }

    public Object get(String key) {
        // A stored JSONObject.NULL counts as present and is returned; only an absent key throws.
        Object object = opt(key);
        if (object == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return object;
    }

    public boolean getBoolean(String key) {
        // Accepts Boolean values and "true" or "false" text in any letter case; any other value
        // throws.
        Object object = get(key);
        if (object.equals(Boolean.FALSE) || (object instanceof String && ((String) object).equalsIgnoreCase("false"))) {
            return false;
        } else if (object.equals(Boolean.TRUE) || (object instanceof String && ((String) object).equalsIgnoreCase("true"))) {
            return true;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
    }

    public double getDouble(String key) {
        Object object = get(key);
        try {
            return object instanceof Number ? ((Number) object).doubleValue() : Double.parseDouble(object.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }

    public int getInt(String key) {
        // Text goes through getDouble and is truncated toward zero, so "7.8" gives 7.
        Object object = get(key);
        return object instanceof Number ? ((Number) object).intValue() : (int) getDouble(key);
    }

    public long getLong(String key) {
        // Whole-number text is parsed as a long first to keep full precision. Otherwise
        // getDouble's truncated value is used, so "9.5" gives 9.
        Object object = get(key);
        if (object instanceof Number) {
            return ((Number) object).longValue();
        }
        try {
            return Long.parseLong(object.toString());
        } catch (NumberFormatException e) {
            return (long) getDouble(key);
        }
    }

    public String getString(String key) {
        return get(key).toString();
    }

    public JSONArray getJSONArray(String key) {
        Object object = get(key);
        if (object instanceof JSONArray) {
            return (JSONArray) object;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    public JSONObject getJSONObject(String key) {
        Object object = get(key);
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    public boolean has(String key) {
        // True even when the stored value is JSONObject.NULL; isNull tells that case apart.
        return this.map.containsKey(key);
    }

    public boolean containsKey(String key) {
        return this.map.containsKey(key);
    }

    public boolean isNull(String key) {
        return NULL.equals(opt(key));
    }

    public Iterator<String> keys() {
        return this.map.keySet().iterator();
    }

    public Set<String> keySet() {
        return this.map.keySet();
    }

    public int length() {
        return this.map.size();
    }

    public Object opt(String key) {
        // A null key yields null rather than a lookup.
        return key == null ? null : this.map.get(key);
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        // Any failure, absent key or wrong type, returns the default. The numeric opt methods
        // follow the same pattern, with 0 or NaN as their defaults.
        try {
            return getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public double optDouble(String key) {
        return optDouble(key, Double.NaN);
    }

    public double optDouble(String key, double defaultValue) {
        try {
            return getDouble(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        try {
            return getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long optLong(String key) {
        return optLong(key, 0);
    }

    public long optLong(String key, long defaultValue) {
        try {
            return getLong(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object object = opt(key);
        // Absent keys and JSONObject.NULL both give the default.
        return object == null || NULL.equals(object) ? defaultValue : object.toString();
    }

    public JSONArray optJSONArray(String key) {
        Object o = opt(key);
        return o instanceof JSONArray ? (JSONArray) o : null;
    }

    public JSONObject optJSONObject(String key) {
        Object o = opt(key);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    public JSONObject put(String key, boolean value) {
        return put(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public JSONObject put(String key, double value) {
        return put(key, Double.valueOf(value));
    }

    public JSONObject put(String key, int value) {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, Collection value) {
        return put(key, (Object) new JSONArray(value));
    }

    public JSONObject put(String key, Map value) {
        return put(key, (Object) new JSONObject(value));
    }

    /** Puts the value under the key, or removes the key when the value is null. */
    public JSONObject put(String key, Object value) {
        // A null key throws before the value is looked at. A value is checked by testValidity, so
        // Double.NaN throws, and it is stored without wrapping.
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (value != null) {
            testValidity(value);
            this.map.put(key, value);
        } else {
            remove(key);
        }
        return this;
    }

    private JSONObject putOnce(String key, Object value) {
        // Used by read. A null key or value is skipped silently, and a key already holding a
        // non-null value throws.
        if (key != null && value != null) {
            if (opt(key) != null) {
                throw new JSONException("Duplicate key \"" + key + "\"");
            }
            put(key, value);
        }
        return this;
    }

    public Object remove(String key) {
        return this.map.remove(key);
    }

    static String quote(String string) {
        return org.json.JSONObject.quote(string);
    }

    static String numberToString(Number number) {
        // Null is rejected with its own message, and non-finite values by testValidity, before
        // org.json formats the number.
        if (number == null) {
            throw new JSONException("Null pointer");
        }
        testValidity(number);
        return org.json.JSONObject.numberToString(number);
    }
    static void testValidity(Object o) {
        // Only Double and Float can hold NaN or infinity; all other values, null included, pass.
        if (o instanceof Double && (((Double) o).isInfinite() || ((Double) o).isNaN())
                || o instanceof Float && (((Float) o).isInfinite() || ((Float) o).isNaN())) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
    }

    /** Maps, collections and arrays as JSONObject/JSONArray; other values as they are. */
    static Object wrap(Object object) {
        // Conversion recurses: a Map of Lists becomes a JSONObject of JSONArrays because the
        // nested constructors wrap each element.
        if (object instanceof Map) {
            return new JSONObject((Map) object);
        }
        if (object instanceof Collection) {
            return new JSONArray((Collection) object);
        }
        // Byte arrays are left as they are rather than turned into an array of numbers.
        if (object != null && object.getClass().isArray() && !(object instanceof byte[])) {
            return new JSONArray(object);
        }
        return object;
    }

    static String valueToString(Object value) {
        // value.equals(null) catches JSONObject.NULL, whose equals reports true for null, so both
        // kinds of null write as null.
        if (value == null || value.equals(null)) {
            return "null";
        }
        // Values implementing JSONString supply their own text, written as given without quoting;
        // a null result throws.
        if (value instanceof JSONString) {
            String s = ((JSONString) value).toJSONString();
            if (s == null) {
                throw new JSONException("Bad value from toJSONString: null");
            }
            return s;
        }
        if (value instanceof Number) {
            return numberToString((Number) value);
        }
        if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        // Raw maps, collections and arrays are wrapped first so they write as JSON. Every other
        // value, Strings included, is written as quoted toString text.
        if (value instanceof Map || value instanceof Collection || value.getClass().isArray() && !(value instanceof byte[])) {
            return wrap(value).toString();
        }
        return quote(value.toString());
    }

    static void writeValue(Writer writer, Object value, int indentFactor, int indent) throws IOException {
        if (value instanceof JSONObject) {
            ((JSONObject) value).write(writer, indentFactor, indent);
        } else if (value instanceof JSONArray) {
            ((JSONArray) value).write(writer, indentFactor, indent);
        } else {
            writer.write(valueToString(value));
        }
    }

    static void indent(Writer writer, int indent) throws IOException {
        for (int i = 0; i < indent; i += 1) {
            writer.write(' ');
        }
    }

    Writer write(Writer writer, int indentFactor, int indent) throws IOException {
        // Follows the same layout rules as JSONArray.write: compact when indentFactor is 0,
        // otherwise one pair per line with ": " between key and value. With factor 2, an object
        // holding a=1 writes "{", then "a": 1 indented two spaces on the next line, then "}" on
        // its own line.
        boolean comma = false;
        writer.write('{');
        for (Map.Entry<String, Object> e : this.map.entrySet()) {
            if (comma) {
                writer.write(',');
            }
            if (indentFactor > 0) {
                writer.write('\n');
                indent(writer, indent + indentFactor);
            }
            writer.write(quote(e.getKey()));
            writer.write(':');
            if (indentFactor > 0) {
                writer.write(' ');
            }
            writeValue(writer, e.getValue(), indentFactor, indent + indentFactor);
            comma = true;
        }
        // The closing brace goes on its own line only when a pair was written, so an empty object
        // stays {}.
        if (indentFactor > 0 && comma) {
            writer.write('\n');
            indent(writer, indent);
        }
        writer.write('}');
        return writer;
    }

    public String toString(int indentFactor) {
        try {
            return write(new StringWriter(), indentFactor, 0).toString();
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    public String toString() {
        // Any exception while writing yields null rather than propagating, unlike toString(int).
        try {
            return write(new StringWriter(), 0, 0).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
