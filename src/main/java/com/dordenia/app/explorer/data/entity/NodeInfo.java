/*
 * Holds a node's dynamic attributes as a HashMap and deep-copies them through clone. clone takes
 * HashMap's shallow copy and walks it into a new NodeInfo. Nested NodeInfo values and lists headed
 * by a NodeInfo are rebuilt recursively. Other lists are copied one level deep. Dates pass a
 * format test, and all other values are shared.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.platform.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NodeInfo extends HashMap<Object, Object>{

    public String[] getFieldNames() {
        return this.keySet().toArray(new String[0]);
    }

    @Override
    public Object clone() {
        // This shallow copy is only the source for toNodeInfo. The returned object is the freshly
        // filled one.
        NodeInfo nodeinfo = (NodeInfo) super.clone();
        NodeInfo nodeInfo = new NodeInfo();
        return toNodeInfo(nodeinfo, nodeInfo);
    }

    /**
     * Returns the filled obj, or null if anything throws during the walk. A nested null result is
     * stored under its key as null.
     */
    private NodeInfo toNodeInfo(NodeInfo content, NodeInfo obj) {
        try {
            String[] keys = content.getFieldNames();
            NodeInfo subobj = null;
            Object val = null;
            ArrayList list = null;
            ArrayList array = null;
            String format = null;
            for (int i = 0; i < keys.length; i++) {
                val = content.get(keys[i]);
                if (val instanceof NodeInfo) { //是个HashMap
                    subobj = new NodeInfo();
                    obj.put(keys[i], toNodeInfo((NodeInfo) val, subobj));
                } else if (val instanceof ArrayList) {
                    list = (ArrayList) val;
                    // The key of an empty list is left out of the copy.
                    if (list.isEmpty())
                        continue;
                    // Only the first element is checked. When it is a NodeInfo, every element is
                    // cast and copied recursively.
                    if (list.get(0) instanceof NodeInfo) {
                        array = new ArrayList<Object>();
                        for (int j = 0; j < list.size(); j++) {
                            NodeInfo mainobj = new NodeInfo();
                            array.add(toNodeInfo((NodeInfo) list.get(j), mainobj));
                        }
                        obj.put(keys[i], array);
                    } else {
                        array = new ArrayList<Object>((ArrayList) val);
                        obj.put(keys[i], array);
                    }
                } else if (val instanceof Date) {
                    // Text from the Utils.getSDF() formatter that begins with "000" stores null
                    // for the key. Any other date keeps the same Date object.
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
