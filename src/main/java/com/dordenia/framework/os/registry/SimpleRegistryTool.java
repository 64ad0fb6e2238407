package com.dordenia.framework.os.registry;

import java.util.prefs.Preferences;

public class SimpleRegistryTool {
	private static final String nodeName="Dordenia";
	
    //读取注册表的键值
    public static String readValueFromUserRoot(String key){
    	Preferences pre=Preferences.userRoot().node(nodeName);
	    // Returns an empty string, not null, when the key is absent under the Dordenia node.
	    return pre.get(key,"");
	    } 
    //设置注册表信息
    public  static void writeValueToUserRoot(String key,String value) {
    	Preferences pre=Preferences.userRoot().node(nodeName);
    	pre.put(key, value);
    }
}
