/*
 * Holds values in an ArrayList in insertion order and turns them to and from JSON text. Text is
 * parsed by read through a JSONTokener, each element coming from the tokenizer's nextValue. It is
 * written by write, which hands each element to JSONObject.writeValue, so nested objects and
 * arrays recurse into their own write. Typed getters go through get, which throws when the index
 * is out of range; each opt variant calls the matching getter and turns any exception into a
 * default. Collections, maps and arrays given to constructors are converted element by element by
 * JSONObject.wrap.
 */
package com.dordenia.platform.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/** An ordered sequence of values, written and read as JSON text (see JSONObject). */
public class JSONArray implements Iterable<Object> {
    private final ArrayList<Object> list;

    public JSONArray() {
        this.list = new ArrayList<Object>();
    }

    /**
     * A null collection gives an empty array. Each element goes through JSONObject.wrap, so a
     * nested List becomes a nested JSONArray and a Map becomes a JSONObject.
     */
    public JSONArray(Collection collection) {
        this();
        if (collection != null) {
            for (Object o : collection) {
                this.list.add(JSONObject.wrap(o));
            }
        }
    }

    /**
     * Accepts any Java array, primitive ones included, read through reflection, and a non-array
     * argument throws. For example an int[]{1,2} becomes [1,2] holding Integer values.
     */
    public JSONArray(Object array) {
        this();
        if (!array.getClass().isArray()) {
            throw new JSONException("JSONArray initial value should be a string or collection or array.");
        }
        for (int i = 0, n = Array.getLength(array); i < n; i += 1) {
            this.list.add(JSONObject.wrap(Array.get(array, i)));
        }
    }

    /**
     * The whole string must be one array, so any non-blank character left after read returns is an
     * error: "[1] x" throws. Tokenizer errors of type org.json.JSONException are rethrown as this
     * package's JSONException, keeping the cause.
     */
    public JSONArray(String source) {
        this();
        try {
            JSONTokener x = new JSONTokener(source);
            read(x);
            if (x.nextClean() != 0) {
                throw x.error("Unexpected text after the array");
            }
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    /**
     * Reads only up to the closing bracket and leaves the rest of the tokenizer's input to the
     * caller.
     */
    JSONArray(JSONTokener x) {
        this();
        read(x);
    }

    private void read(JSONTokener x) {
        char c = x.nextClean();
        if (c != '[') {
            throw x.error("A JSONArray text must start with '['");
        }
        // An immediately closing bracket gives an empty array; otherwise the peeked character is
        // pushed back so the loop sees it.
        if (x.nextClean() == ']') {
            return;
        }
        x.back();
        for (;;) {
            // A comma where a value should be marks an empty slot, stored as JSONObject.NULL. The
            // comma is pushed back so the separator switch below consumes it, so "[,1]" reads as
            // [null, 1].
            if (x.nextClean() == ',') {
                x.back();
                this.list.add(JSONObject.NULL);
            } else {
                x.back();
                this.list.add(x.nextValue());
            }
            // A semicolon is accepted as a separator like a comma. A separator followed directly
            // by ']' ends the array, so "[1,2,]" has length 2. Any other character, end of input
            // included, throws.
            switch (x.nextClean()) {
            case ';':
            case ',':
                if (x.nextClean() == ']') {
                    return;
                }
                x.back();
                break;
            case ']':
                return;
            default:
                throw x.error("Expected a ',' or ']'");
            }
        }
    }

    /** The first object whose value under the key reads as the given text, or null. */
    public JSONObject getJSONObjectByKey(String key, String value) {
        // Matching is by toString, so a stored number 7 matches the text "7"; items that are not
        // objects are skipped.
        for (Object o : this.list) {
            if (o instanceof JSONObject) {
                Object v = ((JSONObject) o).opt(key);
                if (v != null && v.toString().equals(value)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    /** The values themselves (not a copy). */
    public ArrayList getList() {
        return this.list;
    }

    public Iterator<Object> iterator() {
        return this.list.iterator();
    }

    public Object get(int index) {
        // Unlike opt, a missing index is an error here. A stored JSONObject.NULL is not Java null,
        // so it is returned rather than reported as missing.
        Object object = opt(index);
        if (object == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return object;
    }

    public boolean getBoolean(int index) {
        // Accepts Boolean values and the strings "true" or "false" in any letter case; anything
        // else, such as 1 or "yes", throws.
        Object object = get(index);
        if (object.equals(Boolean.FALSE) || (object instanceof String && ((String) object).equalsIgnoreCase("false"))) {
            return false;
        } else if (object.equals(Boolean.TRUE) || (object instanceof String && ((String) object).equalsIgnoreCase("true"))) {
            return true;
        }
        throw new JSONException("JSONArray[" + index + "] is not a boolean.");
    }

    public double getDouble(int index) {
        // Numbers convert directly. Other values are parsed from their toString, so "2.5" gives
        // 2.5, while JSONObject.NULL fails to parse and throws.
        Object object = get(index);
        try {
            return object instanceof Number ? ((Number) object).doubleValue() : Double.parseDouble(object.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONArray[" + index + "] is not a number.");
        }
    }

    public int getInt(int index) {
        // A non-number goes through getDouble and is truncated toward zero, so "3.9" gives 3; a
        // double outside int range is clamped by the cast.
        Object object = get(index);
        return object instanceof Number ? ((Number) object).intValue() : (int) getDouble(index);
    }

    public long getLong(int index) {
        // Text is first parsed as a whole long so large values keep full precision. Only if that
        // fails, as for "1e3" or "2.5", does it fall back to getDouble, giving 1000 and 2.
        Object object = get(index);
        if (object instanceof Number) {
            return ((Number) object).longValue();
        }
        try {
            return Long.parseLong(object.toString());
        } catch (NumberFormatException e) {
            return (long) getDouble(index);
        }
    }

    public String getString(int index) {
        return get(index).toString();
    }

    public JSONArray getJSONArray(int index) {
        Object object = get(index);
        if (object instanceof JSONArray) {
            return (JSONArray) object;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
    }

    public JSONObject getJSONObject(int index) {
        Object object = get(index);
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public boolean isNull(int index) {
        // True only for a stored JSONObject.NULL; an index out of range gives false because opt
        // returns null.
        return JSONObject.NULL.equals(opt(index));
    }

    public String join(String separator) {
        // Each element is written as JSON text, so strings keep their quotes and no brackets are
        // added: ["a",1] joined with "-" gives "a"-1 with the quotes.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.list.size(); i += 1) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(JSONObject.valueToString(this.list.get(i)));
        }
        return sb.toString();
    }

    public int length() {
        return this.list.size();
    }

    public Object opt(int index) {
        // Never throws: a negative or too large index yields null.
        return index < 0 || index >= this.list.size() ? null : this.list.get(index);
    }

    public boolean optBoolean(int index) {
        return optBoolean(index, false);
    }

    public boolean optBoolean(int index, boolean defaultValue) {
        // Any failure, whether a missing index or a value of the wrong type, returns the default;
        // the other opt methods follow the same pattern, optDouble defaulting to NaN so callers
        // can test it with Double.isNaN.
        try {
            return getBoolean(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public double optDouble(int index) {
        return optDouble(index, Double.NaN);
    }

    public double optDouble(int index, double defaultValue) {
        try {
            return getDouble(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int optInt(int index) {
        return optInt(index, 0);
    }

    public int optInt(int index, int defaultValue) {
        try {
            return getInt(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long optLong(int index) {
        return optLong(index, 0);
    }

    public long optLong(int index, long defaultValue) {
        try {
            return getLong(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String optString(int index) {
        return optString(index, "");
    }

    public String optString(int index, String defaultValue) {
        // Both a missing index and a stored JSONObject.NULL give the default. Any other value is
        // returned through toString, so the number 5 gives "5".
        Object object = opt(index);
        return object == null || JSONObject.NULL.equals(object) ? defaultValue : object.toString();
    }

    public JSONArray optJSONArray(int index) {
        Object o = opt(index);
        return o instanceof JSONArray ? (JSONArray) o : null;
    }

    public JSONObject optJSONObject(int index) {
        Object o = opt(index);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    public JSONArray put(boolean value) {
        return put(value ? Boolean.TRUE : Boolean.FALSE);
    }

    public JSONArray put(double value) {
        return put(Double.valueOf(value));
    }

    public JSONArray put(int value) {
        return put(Integer.valueOf(value));
    }

    public JSONArray put(long value) {
        return put(Long.valueOf(value));
    }

    public JSONArray put(Collection value) {
        // The collection is converted to a nested JSONArray first; the cast to Object routes the
        // call to put(Object) rather than back to this overload.
        return put((Object) new JSONArray(value));
    }

    public JSONArray put(Map value) {
        return put((Object) new JSONObject(value));
    }

    public JSONArray put(Object value) {
        // Non-finite doubles and floats are rejected before adding. The value itself is appended
        // without wrapping.
        JSONObject.testValidity(value);
        this.list.add(value);
        return this;
    }

    public JSONArray put(int index, boolean value) {
        return put(index, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public JSONArray put(int index, double value) {
        return put(index, Double.valueOf(value));
    }

    public JSONArray put(int index, int value) {
        return put(index, Integer.valueOf(value));
    }

    public JSONArray put(int index, long value) {
        return put(index, Long.valueOf(value));
    }

    public JSONArray put(int index, Collection value) {
        return put(index, (Object) new JSONArray(value));
    }

    public JSONArray put(int index, Map value) {
        return put(index, (Object) new JSONObject(value));
    }

    /** Puts the value at the index, padding with NULL when the index lies past the end. */
    public JSONArray put(int index, Object value) {
        JSONObject.testValidity(value);
        if (index < 0) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        if (index < length()) {
            this.list.set(index, value);
        } else {
            // Past the end, the gap is filled with JSONObject.NULL before the value is appended:
            // on a length-2 array, index 4 stores NULL at 2 and 3 and the value at 4.
            while (index != length()) {
                put(JSONObject.NULL);
            }
            put(value);
        }
        return this;
    }

    public Object remove(int index) {
        // Returns the removed value, or null without changing the list when the index is out of
        // range.
        Object o = opt(index);
        if (o != null) {
            this.list.remove(index);
        }
        return o;
    }

    Writer write(Writer writer, int indentFactor, int indent) throws IOException {
        // An indentFactor of 0 writes compact text. A positive factor starts each element on a new
        // line indented by indent plus the factor, with nested values one factor deeper. The
        // closing bracket goes back to the outer indent on its own line only when the array has
        // elements, so an empty array is always [].
        writer.write('[');
        for (int i = 0; i < this.list.size(); i += 1) {
            if (i > 0) {
                writer.write(',');
            }
            if (indentFactor > 0) {
                writer.write('\n');
                JSONObject.indent(writer, indent + indentFactor);
            }
            JSONObject.writeValue(writer, this.list.get(i), indentFactor, indent + indentFactor);
        }
        if (indentFactor > 0 && !this.list.isEmpty()) {
            writer.write('\n');
            JSONObject.indent(writer, indent);
        }
        writer.write(']');
        return writer;
    }

    public String toString(int indentFactor) {
        // Throws JSONException on a writer failure, whereas toString() without an argument returns
        // null instead.
        try {
            return write(new StringWriter(), indentFactor, 0).toString();
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    public String toString() {
        try {
            return write(new StringWriter(), 0, 0).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
