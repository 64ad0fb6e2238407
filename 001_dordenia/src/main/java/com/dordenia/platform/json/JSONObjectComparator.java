/*
 * Orders JSONObject instances by the value each holds under one configured key, for use when
 * sorting. The two values are compared only when both are present and of the same supported type;
 * every other pairing counts as equal.
 */
package com.dordenia.platform.json;

import java.util.Comparator;
import java.util.Date;

public class JSONObjectComparator implements Comparator {
    /**
     * The default "id" is always replaced, because the class's one constructor assigns its
     * argument, null included.
     */
    String key = "id";
    public JSONObjectComparator(String key) {
        this.key = key;
    }

    public int compare(Object object1, Object object2) {
        if (object1 instanceof JSONObject && object2 instanceof JSONObject) {
            Object obj1 = ((JSONObject) object1).opt(this.key);
            Object obj2 = ((JSONObject) object2).opt(this.key);
                if (obj1 != null && obj2 != null) {
                    if (obj1 instanceof JSONObject && obj2 instanceof JSONObject) {
                            // Nested objects are compared by the same key one level down: with key
                            // "id", {"id":{"id":3}} against {"id":{"id":5}} compares 3 with 5 and
                            // gives a negative result.
                            return this.compare(obj1, obj2);
                    } else if (obj1 instanceof String && obj2 instanceof String) {
                            return ((String) obj1).compareTo((String) obj2);
                    } else if (obj1 instanceof Integer && obj2 instanceof Integer) {
                            return ((Integer) obj1).compareTo((Integer) obj2);
                    } else if (obj1 instanceof Double && obj2 instanceof Double) {
                            return ((Double) obj1).compareTo((Double) obj2);
                    } else if (obj1 instanceof Long && obj2 instanceof Long) {
                            return ((Long) obj1).compareTo((Long) obj2);
                    } else if (obj1 instanceof Date && obj2 instanceof Date) {
                            return ((Date) obj1).compareTo((Date) obj2);
                    }
                    // Mixed types such as Integer 3 against Long 5 land here and compare as equal,
                    // not numerically.
                    return 0;
                } else {
                    return 0;
                }
        } else {
            return 0;
        }
    }
}
