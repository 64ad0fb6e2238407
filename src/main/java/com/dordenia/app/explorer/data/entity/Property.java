/*
 * HashMap whose getFieldNames needs every key to be a String.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.HashMap;

public class Property extends HashMap<Object, Object> {
    public String[] getFieldNames() {
        return this.keySet().toArray(new String[0]);
    }
}
