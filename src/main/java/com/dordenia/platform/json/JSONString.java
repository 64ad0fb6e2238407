/*
 * Lets an object supply its own JSON text through toJSONString.
 */
package com.dordenia.platform.json;

public interface JSONString {
    String toJSONString();
}
