/*
 * Wraps a HashMap whose keys and values share type T, storing the given map itself so changes to
 * it show through getInnerMap.
 */
package com.dordenia.app.channel.data.util;

import java.util.HashMap;

public class ChannelMapAdapter<T> {
    private HashMap<T, T> innerMap;

    public ChannelMapAdapter(HashMap<T, T> innerMap) {
        this.innerMap = innerMap;
    }

    public HashMap<T, T> getInnerMap() {
        return this.innerMap;
    }

    public void setInnerMap(HashMap<T, T> innerMap) {
        this.innerMap = innerMap;
    }
}
