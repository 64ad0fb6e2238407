/*
 * Sends one request through PipsClientUtil.getBigBinary and turns the outcome into a JSONObject
 * with returncode, returnmsg and, on success, result. A 200 code with a non-null body passes the
 * body, code and message through. Any other code passes only its code and message. A null body
 * under 200, or any Throwable, becomes -3.
 */
package com.dordenia.framework.datastore.file;

import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class FileStorageAdapter {
	private Logger logger=OriLog.getLogger(this.getClass());
	/**
	 * 访问PIPS并将返回码、返回信息和结果封装为JSONObject
	 */
	public JSONObject get(String url){
		JSONObject retObj=new JSONObject();
		PipsResponse response=null;
		JSONArray array=null;
		try{
			response=PipsClientUtil.getBigBinary(url);
			int code=response.getReturnCode();
			String msg=response.getReturnMsg();
			String body=response.getBody();
			if(code==200){
				if(body!=null && body.length()>=0){
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}else{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			}else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		}catch(Throwable ex){
			try {
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());		
				logger.error(OriLog.logStack(ex));
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
}
