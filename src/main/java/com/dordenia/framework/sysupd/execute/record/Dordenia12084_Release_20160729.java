/*
 * Calls OriExplorerService.handleWrongData once when constructed, passing version
 * 1.2.084_Release_20160729 under DORDENIA_VESION_NO through the service bus. Any exception is
 * logged and not rethrown.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia12084_Release_20160729 {
	
	private static final Logger logger = OriLog.getLogger(Dordenia12084_Release_20160729.class);
	
	public Dordenia12084_Release_20160729(){
		//处理热点库中的错误数据
		oriExplorerUpdate();
	}
	
	private void oriExplorerUpdate(){
		try {
			JSONObject Info = new JSONObject();
			// The version is a literal here rather than a parameter, so changing it means editing
			// this line.
			Info.put("DORDENIA_VESION_NO", "1.2.084_Release_20160729");
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

}
