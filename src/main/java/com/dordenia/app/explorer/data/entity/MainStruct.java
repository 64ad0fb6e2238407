/*
 * Keeps nested data in a HashMap whose values may be further MainStruct maps, lists, dates or
 * plain objects, and deep-copies it through clone. clone first takes HashMap's shallow copy, then
 * toMainContent walks its keys into a fresh map. Nested maps and lists of maps are copied
 * recursively, other lists are copied one level deep, dates go through a format test, and every
 * other value is shared.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.platform.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 主流程数据主要结构说明
 *
 */
public class MainStruct extends HashMap<Object, Object> {
    public String[] getFieldNames() {
        return this.keySet().toArray(new String[0]);
    }

    @Override
    public Object clone() {
        // The shallow copy serves only as the source being walked. The map returned is the fresh
        // one that toMainContent fills.
        MainStruct mainstruct = (MainStruct) super.clone();
        MainStruct mainStruct = new MainStruct();
        return toMainContent(mainstruct, mainStruct);
    }

    /**
     * Fills obj from content and returns obj. Any exception raised during the walk makes it return
     * null instead, so clone, or a parent entry holding a nested result, can end up null.
     */
    private MainStruct toMainContent(MainStruct content, MainStruct obj) {
        try {
            String[] keys = content.getFieldNames();
            MainStruct subobj = null;
            Object val = null;
            ArrayList list = null;
            ArrayList array = null;
            String format = null;
            for (int i = 0; i < keys.length; i++) {
                val = content.get(keys[i]);
                if (val instanceof MainStruct) { //是个HashMap
                    subobj = new MainStruct();
                    obj.put(keys[i], toMainContent((MainStruct) val, subobj));
                } else if (val instanceof ArrayList) {
                    list = (ArrayList) val;
                    // The continue skips an empty list, so its key does not appear in the copy.
                    if (list.isEmpty())
                        continue;
                    // The first element alone decides how the whole list is copied. In this branch
                    // every element is cast to MainStruct and copied recursively.
                    if (list.get(0) instanceof MainStruct) {
                        array = new ArrayList<Object>();
                        for (int j = 0; j < list.size(); j++) {
                            MainStruct mainobj = new MainStruct();
                            array.add(toMainContent((MainStruct) list.get(j), mainobj));
                        }
                        obj.put(keys[i], array);
                    } else {
                        array = new ArrayList<Object>((ArrayList) val);
                        obj.put(keys[i], array);
                    }
                } else if (val instanceof Date) {
                    // The Date is formatted with the formatter from Utils.getSDF(). If the text
                    // begins with "000", the key is kept with a null value. Otherwise the same
                    // Date object is stored.
                    format = Utils.getSDF().format((Date) val);
                    if (format.startsWith("000"))
                        obj.put(keys[i], null);
                    else
                        obj.put(keys[i], val);
                } else {
                    obj.put(keys[i], val);
                }
            }
            return obj;
        } catch (Exception e) {
            return null;
        }
    }
}
