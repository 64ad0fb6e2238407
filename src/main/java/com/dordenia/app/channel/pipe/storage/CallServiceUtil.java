/*
 * Runs named methods of an OriChannelService by reflection with a JSON request. The key/value
 * overload builds a one-entry request and feeds the general overload. That overload wraps HashMap
 * values, nests the request under "request", invokes the method with an empty result package and
 * reads back "result". Errors are logged and turned into null.
 */
package com.dordenia.app.channel.pipe.storage;

import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.service.OriChannelService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CallServiceUtil {
	
	private final static Logger logger = OriLog.getLogger(CallServiceUtil.class.getName());
	
	private OriChannelService chnlService; 
	private static CallServiceUtil inst = null;
	
	/**
	 * Synchronized so that concurrent first calls create one shared instance; the constructor
	 * stays public, so other instances can still be made.
	 */
	public static synchronized CallServiceUtil getInstance() {
		if (null == inst) {
			inst = new CallServiceUtil();
		}
		return inst;
	} 
	
	public CallServiceUtil() {
		// The field is always null at this point, so each construction creates its own
		// OriChannelService.
		if(this.chnlService == null){
			this.chnlService = new OriChannelService();
		}
	}
	
	public void initChannelService() {
		this.chnlService = new OriChannelService();
	}
	
	public Object callService(String funcName, String key, Object obj) {
		Object ret = null;		
		// A null or empty function name, or a null key or value, returns null without calling the
		// service.
		if (funcName == null || "".equals(funcName)) {
			return ret;
		}
		
		if (key == null || obj == null) {
			return ret;
		}
		
		JSONObject data = new JSONObject();
		
		try {
			data.put(key, obj);
			
			ret = this.callService(funcName, data);
			
		} catch ( Exception ex ) {
			logger.error(OriLog.logStack(ex));
		}
		
		return ret;
	}
	
	
	@SuppressWarnings("unchecked")
	public Object callService(String funcName, JSONObject data) {
		
	
		if (funcName == null || "".equals(funcName)) {
			return null;
		}
		
		Object retObj = null;
		JSONObject retPackage = new JSONObject();
		JSONObject info = new JSONObject();
		try {
			// wrap plain maps so the service side receives its adapter type
			if (data != null && data.length() != 0) {
				// Values are replaced in the caller's own data object, so after the call it holds
				// ChannelMapAdapter instances where it held HashMaps.
				for (Map.Entry<String, Object> me : data.getMap().entrySet()) {
					if (me.getValue() != null) {
						if (me.getValue() instanceof HashMap) {
							data.put(me.getKey(), new ChannelMapAdapter((HashMap<String, Object>) me.getValue()));
						} 
					}      
				}
			}					
			info.put("request", data);
			
			// the service method is looked up by name and called as (result, info)
			Method funcMethod = chnlService.getClass().getDeclaredMethod(funcName, JSONObject.class, JSONObject.class);
			funcMethod.invoke(chnlService, retPackage, info);

			// The invoked method reports back by putting "result" into retPackage; if it sets
			// nothing, null is returned.
			if (!retPackage.isNull("result")) {
				retObj = retPackage.get("result");
			} 
			
			if (retObj != null) {
				// A ChannelListAdapter result is unwrapped so callers get the inner list instead
				// of the adapter.
				if (retObj instanceof ChannelListAdapter) {
					retObj = ((ChannelListAdapter) retObj).getInnerList();
				}    
			} 
					
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			retObj = null;
		}
		
		return retObj;
	}
	
	
}
