/*
 * Checks a cloud endpoint for pending sensestru record updates and can trigger that sync through
 * the platform service bus. isNeedSyncSensestruForInit calls getSyncInfo, which sends the current
 * access ticket from CloudUserManageService. getSyncInfo returns the response's data object only
 * when HTTP status is 200 and the body's code is 0; any other case or exception makes the check
 * return false. syncSensestruNow dispatches OriExplorerService.syncSensestru with empty params and
 * logs errors instead of rethrowing. getInstance lazily creates and returns one shared instance.
 */
package com.dordenia.framework.pips.sync;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class PipsCloudSyncService {

	private Logger logger = OriLog.getLogger(this.getClass());
	private static PipsCloudSyncService inst=null;
	private static String transcode = "1";
	
	/**
	 * synchronized so that two threads making the first call cannot each create an instance.
	 */
	public synchronized static PipsCloudSyncService getInstance() 
	{
		if (inst == null) 
			inst = new PipsCloudSyncService();

		return inst;
	}
	
	public boolean isNeedSyncSensestruForInit()
	{
		try {
			JSONObject retObj = getSyncInfo();
			if(retObj==null) return false;
			// optInt yields 0 when updcount is absent, so a missing count means no sync is needed.
			int updcount = retObj.optInt("updcount");
			if(updcount==0)
				return false;
			else
				return true;
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return false;
	}
	
	private JSONObject getSyncInfo() throws Exception {
		String action = "/infosync/record/getsyncinfo?transcode="+transcode;
		String AccessTicket = CloudUserManageService.getInstance().getAccessTicket();
		CloudResponse response = CloudClientUtil.get(action,AccessTicket);
		int returnCode = response.getReturnCode();
		if(returnCode==200){
			JSONObject retObj = new JSONObject(response.getBody());
			int code = retObj.optInt("code");
			if(code==0)  return retObj.optJSONObject("data");
			else logger.error(response.getBody());
		}else
			logger.error(response.getReturnMsg());
		return null;
	}

	public void syncSensestruNow() {
		try {
			JSONObject params = new JSONObject();
			Service.execute("OriExplorerService.syncSensestru", params,true);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
	}
}
