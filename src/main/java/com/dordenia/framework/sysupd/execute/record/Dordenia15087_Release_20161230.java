/*
 * Calls OriExplorerService.handleWrongData once when constructed. It logs and then sends version
 * 1.5.087_Release_20161230 under DORDENIA_VESION_NO, and logs any exception instead of rethrowing
 * it.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia15087_Release_20161230 {

	private static final Logger logger = OriLog.getLogger(Dordenia15087_Release_20161230.class);
	
	public Dordenia15087_Release_20161230(){
		oriExplorerUpdate();
	}
	
	private void oriExplorerUpdate(){
		try {
			logger.info("DORDENIA_VESION_NO : 1.5.087_Release_20161230");
			JSONObject Info = new JSONObject();
			// The log line above repeats this literal, so both must be changed together.
			Info.put("DORDENIA_VESION_NO", "1.5.087_Release_20161230");
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

}
