/*
 * Runs two data repairs for version 2.0.090_Release_20170715 as soon as it is constructed. It
 * sends the version number under DORDENIA_VESION_NO first to OriExplorerService.handleWrongData
 * and then to TimeFlowTimerService.handleOldData through the service bus. Each call catches and
 * logs its own exception, so a failure in the first does not stop the second.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia20090_Release_20170715 {

	private static final Logger logger = OriLog
			.getLogger(Dordenia20090_Release_20170715.class);

	public Dordenia20090_Release_20170715() {
		String verNo="2.0.090_Release_20170715";
		oriExplorerUpdate(verNo);
		oriTimeFlowUpdate(verNo);
	}

	private void oriExplorerUpdate(String code) {
		try {
			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void oriTimeFlowUpdate(String code) {
		try {
			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("TimeFlowTimerService.handleOldData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

}
