/*
 * Runs a single explorer data repair when constructed. It passes the patch number
 * 1.4.086_Release_20161202_patch to OriExplorerService.handleWrongData through the service bus.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia14086_Release_20161202_patch {

	private static final Logger logger = OriLog
			.getLogger(Dordenia14086_Release_20161202_patch.class);
	
	public Dordenia14086_Release_20161202_patch(){
		// The patch number is fixed in the constructor and handed to the method, which holds no
		// literal of its own.
		String verNo = "1.4.086_Release_20161202_patch";
		oriExplorerUpdate(verNo);
	}
	
	/**
	 * Sends the code under the DORDENIA_PATCH_NO key to the explorer service. Exceptions are logged
	 * and swallowed.
	 */
	private void oriExplorerUpdate(String code) {
		try {
			logger.info("DORDENIA_PATCH_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_PATCH_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
	
}
