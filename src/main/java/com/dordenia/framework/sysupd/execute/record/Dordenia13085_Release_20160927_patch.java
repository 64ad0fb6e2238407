/*
 * Runs a single explorer data repair when constructed. It passes the patch number
 * 1.3.085_Release_20160927_patch to OriExplorerService.handleWrongData through the service bus.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia13085_Release_20160927_patch {

	private static final Logger logger = OriLog.getLogger(Dordenia13085_Release_20160927_patch.class);
	
	public Dordenia13085_Release_20160927_patch(){
		//处理热点库中的错误数据
		String verno = "1.3.085_Release_20160927_patch";
		oriExplorerUpdate(verno);
	}
	
	/**
	 * Sends the code under DORDENIA_PATCH_NO instead of DORDENIA_VESION_NO. Any exception is logged, not
	 * rethrown.
	 */
	private void oriExplorerUpdate(String code){
		try {
			logger.info("DORDENIA_PATCH_NO : "+code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_PATCH_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

}
