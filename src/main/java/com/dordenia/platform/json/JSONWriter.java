package com.dordenia.platform.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Writes JSON text to a Writer step by step: object()/key()/value()/endObject(), array()/value()/endArray().
 * mode is 'i' at the start, 'o' where a key is due, 'k' where its value is due, 'a' in an array, 'd' when done.
 */
public class JSONWriter {
    private boolean comma;
    protected char mode;
    protected Writer writer;
    private final ArrayList<HashSet<String>> stack = new ArrayList<HashSet<String>>();

    public JSONWriter(Writer w) {
        this.comma = false;
        this.mode = 'i';
        this.writer = w;
    }

    private JSONWriter append(String string) {
        if (string == null) {
            throw new JSONException("Null pointer");
        }
        if (this.mode == 'o' || this.mode == 'a') {
            try {
                if (this.comma && this.mode == 'a') {
                    this.writer.write(',');
                }
                this.writer.write(string);
            } catch (IOException e) {
                throw new JSONException(e);
            }
            if (this.mode == 'o') {
                this.mode = 'k';
            }
            this.comma = true;
            return this;
        }
        throw new JSONException("Value out of sequence.");
    }

    public JSONWriter array() {
        if (this.mode == 'i' || this.mode == 'o' || this.mode == 'a') {
            push(null);
            append("[");
            this.comma = false;
            return this;
        }
        throw new JSONException("Misplaced array.");
    }

    private JSONWriter end(char m, char c) {
        if (this.mode != m) {
            throw new JSONException(m == 'a' ? "Misplaced endArray." : "Misplaced endObject.");
        }
        pop(m);
        try {
            this.writer.write(c);
        } catch (IOException e) {
            throw new JSONException(e);
        }
        this.comma = true;
        return this;
    }

    public JSONWriter endArray() {
        return end('a', ']');
    }

    public JSONWriter endObject() {
        return end('k', '}');
    }

    public JSONWriter key(String string) {
        if (string == null) {
            throw new JSONException("Null key.");
        }
        if (this.mode == 'k') {
            if (!this.stack.get(this.stack.size() - 1).add(string)) {
                throw new JSONException("Duplicate key \"" + string + "\"");
            }
            try {
                if (this.comma) {
                    this.writer.write(',');
                }
                this.writer.write(JSONObject.quote(string));
                this.writer.write(':');
            } catch (IOException e) {
                throw new JSONException(e);
            }
            this.comma = false;
            this.mode = 'o';
            return this;
        }
        throw new JSONException("Misplaced key.");
    }

    public JSONWriter object() {
        if (this.mode == 'i') {
            this.mode = 'o';
        }
        if (this.mode == 'o' || this.mode == 'a') {
            append("{");
            push(new HashSet<String>());
            this.comma = false;
            return this;
        }
        throw new JSONException("Misplaced object.");
    }

    private void pop(char c) {
        if (this.stack.isEmpty() || (this.stack.get(this.stack.size() - 1) == null) != (c == 'a')) {
            throw new JSONException("Nesting error.");
        }
        this.stack.remove(this.stack.size() - 1);
        this.mode = this.stack.isEmpty() ? 'd' : this.stack.get(this.stack.size() - 1) == null ? 'a' : 'k';
    }

    private void push(HashSet<String> jo) {
        this.stack.add(jo);
        this.mode = jo == null ? 'a' : 'k';
    }

    public JSONWriter value(boolean b) {
        return append(b ? "true" : "false");
    }

    public JSONWriter value(double d) {
        return value(Double.valueOf(d));
    }

    public JSONWriter value(long l) {
        return append(Long.toString(l));
    }

    public JSONWriter value(Object object) {
        return append(JSONObject.valueToString(object));
    }
}
