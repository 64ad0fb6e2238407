/*
 * Calls TimeflowMoniterService.handleOldData once when constructed. It logs and then sends version
 * 1.4.086_Release_20161118 under DORDENIA_VESION_NO, and logs any exception instead of rethrowing
 * it.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia14086_Release_20161118 {

	private static final Logger logger = OriLog.getLogger(Dordenia14086_Release_20161118.class);
	
	public Dordenia14086_Release_20161118(){
		oriTimeFlowUpdate();
	}
	
	private void oriTimeFlowUpdate(){
		try {
			logger.info("DORDENIA_VESION_NO : 1.4.086_Release_20161118");
			JSONObject Info = new JSONObject();
			// The log line above repeats this literal, so both must be changed together.
			Info.put("DORDENIA_VESION_NO", "1.4.086_Release_20161118");
			Service.execute("TimeflowMoniterService.handleOldData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

}
