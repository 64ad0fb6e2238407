/*
 * Calls OriExplorerService.handleWrongData once when constructed. It logs and then sends version
 * 1.3.085_Release_20160914 under DORDENIA_VESION_NO, and logs any exception instead of rethrowing
 * it.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia13085_Release_20160914 {

	private static final Logger logger = OriLog.getLogger(Dordenia13085_Release_20160914.class);
	
	public Dordenia13085_Release_20160914(){
		//处理热点库中的错误数据
		oriExplorerUpdate();
	}
	
	private void oriExplorerUpdate(){
		try {
			logger.info("DORDENIA_VESION_NO : 1.3.085_Release_20160914");
			JSONObject Info = new JSONObject();
			// The same literal appears in the log line above, so both must be changed together.
			Info.put("DORDENIA_VESION_NO", "1.3.085_Release_20160914");
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

}
