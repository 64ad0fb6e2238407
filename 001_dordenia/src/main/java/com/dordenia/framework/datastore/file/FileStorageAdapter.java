/*
 * Fetches a URL through PipsClientUtil.getBigBinary and folds the response into a JSON object
 * holding returncode, returnmsg and, on a 200 with a body, result. Any thrown error becomes
 * returncode -3 with the error text, so callers receive an object instead of an exception.
 */
package com.dordenia.framework.datastore.file;

import com.dordenia.framework.pips.PipsClientUtil;
import com.dordenia.framework.pips.PipsResponse;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class FileStorageAdapter {

	private Logger logger = OriLog.getLogger(this.getClass());
	
	public JSONObject get(String url) {
		JSONObject retObj = new JSONObject();
		JSONArray array = null;
		try {
			PipsResponse response = PipsClientUtil.getBigBinary(url);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody(); 
			if(code==200) {
				// At code 200 a null body is reported as -3 with no result key.
				if(body==null || body.length()<0) {
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				} else {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
			}else {
				// Non-200 codes and messages are passed through unchanged, with no result key.
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}	

		} catch (Throwable ex) {
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));	
			}
			catch (Exception e) {
				logger.error(OriLog.logStack(e));	
			}
		}
		return retObj;
	}

}
