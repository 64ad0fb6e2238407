/*
 * Lazily creates one shared instance and one shared OToolTip; synchronized creation means
 * concurrent callers receive the same objects.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.widget.basic.OToolTip;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class LocalResCache {
    
    private Map<String,BufferedImage> cache = null;
    private OToolTip tip ;
    private static LocalResCache inst;

    protected LocalResCache() {
	cache = new HashMap<String,BufferedImage>();
    }
    
    public static synchronized LocalResCache getInstance(){
	if(null == inst){
	   inst = new LocalResCache();
	}
	return inst;
    }
    
    public synchronized OToolTip getTip(){
	if( tip == null){
	   tip = new OToolTip();
	}
	return tip;
    }
}
