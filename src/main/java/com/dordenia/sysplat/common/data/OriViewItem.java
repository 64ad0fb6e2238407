/*
 * Stores view blocks by path, keeping a map for lookup and a list that records the order in which
 * paths were added. iterKeys follows that insertion order, while iterator follows the hash map's
 * own order.
 */
package com.dordenia.sysplat.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Description:
 * ITM多视角展现格式
 */
public class OriViewItem {
    
    String id;
   
    Map<String, OriViewBlock> _itms;
    List<String> _keys;

    public OriViewItem() {
    	_itms = new HashMap<String, OriViewBlock>();
    	_keys = new ArrayList<String>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Adding a path again replaces its block in the map but lists the path twice in iterKeys.
     */
    public void addData(String path, OriViewBlock data) {
        _keys.add(path);
        _itms.put(path, data);
    }
    
    public Iterator<String> iterKeys() {
   	 return _keys.iterator();
    }        
    
   	public Iterator<String> iterator() {
        return _itms.keySet().iterator();
   	}
   	
    public OriViewBlock getData(String path) {
    	if (_itms.containsKey(path))
    		return _itms.get(path);
    	return null;
    }
	
}
