package com.dordenia.platform.json;

import java.math.BigDecimal;

/** Reads JSON text into this package's JSONObject/JSONArray; the served org.json tokener does the scanning. */
class JSONTokener extends org.json.JSONTokener {
    JSONTokener(String s) {
        super(s);
    }

    public Object nextValue() {
        char c = nextClean();
        back();
        if (c == '{') {
            return new JSONObject(this);
        }
        if (c == '[') {
            return new JSONArray(this);
        }
        Object value = super.nextValue();
        return value instanceof BigDecimal ? Double.valueOf(((BigDecimal) value).doubleValue()) : value;
    }

    JSONException error(String message) {
        return new JSONException(message + toString());
    }
}
