/*
 * Singleton entry point for city and district lookup. It passes non-empty text lists to NlpManager
 * and answers a null or empty list with an empty JSON object, making no cloud call.
 */
package com.dordenia.framework.ai.nlp.service;

import com.dordenia.framework.ai.nlp.core.NlpManager;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

/**
 * 自然语言处理服务类
 * 
 */
public class NlpService {
	private static NlpService inst = null;
	/**
	 * Fetched when this service is constructed, so the manager singleton exists once this service
	 * does.
	 */
	private NlpManager nlpManager = NlpManager.getInstance();
	private NlpService(){
	}
	
	public static synchronized NlpService getInstance() {
		if (inst == null) {
			inst = new NlpService();
		}
		return inst;
	}
	
	/**
	 * 从文本列表中获取城市及县区
	 * @param textList
	 * @return  获取结果；文本列表为空时返回空对象
	 */
	public JSONObject getCityDistrictByText(final List<String> textList) {
		if (textList != null && !textList.isEmpty()) {
			return nlpManager.getCityByText(textList);
		}else {
			return new JSONObject();
		}
	}
	
	

}
