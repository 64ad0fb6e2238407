/*
 * Holds response values by key; null values are never stored, so a lookup returns null both for
 * absent keys and for values put as null.
 */
package com.dordenia.app.channel.pipe.service;

import java.util.HashMap;
import java.util.Map;

public class HttpResponseArgs {
    Map<String,Object> data = new HashMap<>();
    public void putResponseArg(String key, Object value)
    {
        if(value == null)
            return;
        data.put(key,value);
    }

    public Object getResponseArg(String key)
    {
        if(data.containsKey(key)) {
            return data.get(key);
        }

        return null;
    }
}
