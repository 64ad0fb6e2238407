/*
 * When constructed, sets datatype to "1" on every row of dordenia_sys.datasync_updrecord and
 * dordenia_sys.datasync_syncrecord, saving each row back through SQLService. It then sends version
 * 1.6.088_Release_20170306 to the explorer and timeflow monitor services. Both tables are
 * rewritten inside one try block, so an exception while handling the first table skips the second.
 * Each service call has its own handler.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia16088_Release_20170306 {

	private static final Logger logger = OriLog
			.getLogger(Dordenia16088_Release_20170306.class);
	private SQLService sqlService = SQLService.getDao();
	
	public Dordenia16088_Release_20170306(){
		frameworkUpdate();
		oriExplorerUpdate();
		oriTimeFlowUpdate();
	}
	
	private void frameworkUpdate(){
		try {
			String sql = "select * from dordenia_sys.datasync_updrecord";
			JSONObject ret = this.sqlService.execute(sql);
			JSONArray udpRecordArray = null;
			// A returncode other than 1 is logged and the second table is still processed.
			if(ret.optInt("returncode")!=1){
				logger.error("datasync_updrecord error: "+ret.toString());
			}else{
				// The rows sit one level down, inside the result array of the first element of the
				// outer result.
				udpRecordArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(udpRecordArray!=null&&udpRecordArray.length()>0){
					for (int i = 0; i < udpRecordArray.length(); i++) {
						JSONObject updObj = udpRecordArray.getJSONObject(i);
						// Every row is overwritten with datatype "1" whatever it held before. The
						// full row, keys included, is passed to save, and the result of save is
						// not checked.
						updObj.put("datatype", "1");
						this.sqlService.save("dordenia_sys.datasync_updrecord",updObj);
					}
				}
			}
			
			sql = "select * from dordenia_sys.datasync_syncrecord";
			ret = this.sqlService.execute(sql);
			JSONArray syncRecordArray = null;
			if(ret.optInt("returncode")!=1){
				logger.error("datasync_syncrecord error: "+ret.toString());
			}else{
				// The rows are unwrapped with the same nested layout as the first table.
				syncRecordArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(syncRecordArray!=null&&syncRecordArray.length()>0){
					for (int i = 0; i < syncRecordArray.length(); i++) {
						JSONObject syncObj = syncRecordArray.getJSONObject(i);
						syncObj.put("datatype", "1");
						this.sqlService.save("dordenia_sys.datasync_syncrecord",syncObj);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void oriExplorerUpdate(){
		try {
			logger.info("DORDENIA_VESION_NO : 1.6.088_Release_20170306");
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", "1.6.088_Release_20170306");
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}	
	}
	
	/**
	 * The timeflow call runs after the explorer call and sends the same version number.
	 */
	private void oriTimeFlowUpdate(){
		try {
			logger.info("DORDENIA_VESION_NO : 1.6.088_Release_20170306");
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", "1.6.088_Release_20170306");
			Service.execute("TimeflowMoniterService.handleOldData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
