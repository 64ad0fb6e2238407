/*
 * When constructed, changes datatype from 'timecard' to "1" on the matching rows of
 * dordenia_sys.datasync_updrecord, saving each row back through SQLService. It then sends version
 * 1.7.089_Release_20170428 to the timeflow monitor service and then to the explorer service. Each
 * of the three steps catches and logs its own exceptions, so a failure in one does not stop the
 * next.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia17089_Release_20170428 {

	private static final Logger logger = OriLog.getLogger(Dordenia17089_Release_20170428.class);
	private SQLService sqlService = SQLService.getDao();
	
	public Dordenia17089_Release_20170428(){
		frameworkUpdate();
		// The same version literal is passed to both service calls.
		oriTimeFlowUpdate("1.7.089_Release_20170428");
		oriExplorerUpdate("1.7.089_Release_20170428");
	}
	
	private void frameworkUpdate(){
		try {
			// Only 'timecard' rows are selected. Once rewritten to "1" they no longer match, so a
			// second run finds nothing to change.
			String sql = "select * from dordenia_sys.datasync_updrecord where datatype='timecard'";
			JSONObject ret = this.sqlService.execute(sql);
			JSONArray udpRecordArray = null;
			if(ret.optInt("returncode")!=1){
				logger.error("datasync_updrecord error: "+ret.toString());
			}else{
				// The rows sit one level down, inside the result array of the first element of the
				// outer result.
				udpRecordArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(udpRecordArray!=null&&udpRecordArray.length()>0){
					for (int i = 0; i < udpRecordArray.length(); i++) {
						JSONObject updObj = udpRecordArray.getJSONObject(i);
						// The full row is saved back with only datatype changed, and the result of
						// save is not checked.
						updObj.put("datatype", "1");
						this.sqlService.save("dordenia_sys.datasync_updrecord",updObj);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void oriTimeFlowUpdate(String code){
		try {
			logger.info("DORDENIA_VESION_NO : "+code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("TimeflowMoniterService.handleOldData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
	
	private void oriExplorerUpdate(String code){
		try {
			logger.info("DORDENIA_VESION_NO : "+code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}	
	}
	
}
