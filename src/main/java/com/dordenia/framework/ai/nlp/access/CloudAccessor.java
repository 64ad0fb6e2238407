/*
 * Posts a list of texts to the cloud city lookup endpoint and folds the outcome into one JSON
 * object holding returncode, returnmsg and, on success, the parsed response body under result.
 * Failures never throw; they become codes in that object.
 */
package com.dordenia.framework.ai.nlp.access;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 云端回话访问器类
 * 
 */
public class CloudAccessor {
	private Logger logger = OriLog.getLogger(CloudAccessor.class);
	
	
	/**
	 * 通过文本获取城市及县区
	 * @param  paramArray
	 * @return 城市及县区获取结果
	 */
	public JSONObject getCityByText(JSONArray paramArray){
		JSONObject retObj = new JSONObject();
		try{
			JSONObject obj = new JSONObject();
			obj.put("textlist", paramArray);
			
			String url = "/ai/nlp/getcitybytext";
			CloudResponse response = CloudClientUtil.postJson(url, obj.toString());
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200){
				// A 200 reply with a null or empty body is reported as code 450, so callers never
				// read a missing result.
				if(body!=null&& body.length() > 0){
					retObj.put("result", new JSONObject(body));
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		}catch(Throwable ex){
			try{
				// Code -3 marks any thrown error, including a body that is not valid JSON, and the
				// message is the throwable's text.
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}

}
