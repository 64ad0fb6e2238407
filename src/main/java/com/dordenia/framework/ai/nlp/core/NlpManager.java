/*
 * Lazily created singleton that copies a list of strings into a JSON array, asks CloudAccessor for
 * the city lookup, and unwraps the nested reply down to its data object. A non-200 code, a nonzero
 * inner code or any exception is logged, and the method then returns an empty JSON object instead
 * of throwing.
 */
package com.dordenia.framework.ai.nlp.core;

import com.dordenia.framework.ai.nlp.access.CloudAccessor;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 自然语言处理管理类
 * 
 */
public class NlpManager {
	private Logger logger = OriLog.getLogger(NlpManager.class);
	private static NlpManager inst = null;
	private CloudAccessor cloudAccessor = null;
	private NlpManager(){
		cloudAccessor	 = new CloudAccessor();
	}
	
	public static synchronized NlpManager getInstance() {
		if (inst == null) {
			inst = new NlpManager();
		}
		return inst;
	}
	
	/**
	 * 从文本列表中获取到城市及区/县
	 * @param textList 文本列表
	 * @return 获取的城市及区/县
	 */
	public JSONObject getCityByText(final List<String> textList){
		JSONObject cityDistrictObj = new JSONObject();

		try{
			JSONArray paramArray = new JSONArray();
			// A null list throws here inside the try, so it ends as an empty result.
			for(String text : textList){
				paramArray.put(text);
			}
			
			JSONObject proObj = cloudAccessor.getCityByText(paramArray);
			int retCode = proObj.getInt("returncode");
			String retMsg = proObj.optString("returnmsg");
			if(retCode == 200){
				JSONObject retObj = proObj.optJSONObject("result");
				// The cloud body carries its own code field, and only 0 counts as success. Its
				// data field holds JSON text that is parsed a second time here.
				if(retObj.optInt("code") == 0){
					JSONObject obj = new JSONObject(retObj.optString("data"));
					cityDistrictObj = obj;
				}else{
					logger.error("getcitybytext failed : " + retObj.toString());
				}
			}else{
				logger.error("getcitybytext failed : " + retCode + " "
						+ retMsg);
			}

		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			logger.error("getcitybytext meet an exception");
		}
		return cityDistrictObj;
	}

}
