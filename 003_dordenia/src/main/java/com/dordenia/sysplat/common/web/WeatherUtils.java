/*
 * Fetches a forecast for a province and city only when the network is reachable. It returns the
 * first result row, but only if that row has a temperature entry.
 */
package com.dordenia.sysplat.common.web;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.sysplat.common.web.core.WeatherForcast;

import java.util.List;
import java.util.Map;

/**
 * 天气资讯的获取类
 */
public class WeatherUtils {

	/**
	 * 获取天气资讯信息
	 * <p>
	 * 返回天气信息，类型为Map；无网络或结果中不含气温时返回null
	 * </p>
	 * 
	 * @param province
	 *            省份
	 * @param city
	 *            城市
	 * @param type
	 *            天气类型
	 * @return 天气信息
	 */
	public static Map<String, String> getWeatherInfo(String province,
			String city, Integer type) {
		if(NetWorkManager.isInternetReachable() == false){
			return null;
		}
		
		WeatherForcast forecast = new WeatherForcast("");
		// type is unboxed here, so a null type throws NullPointerException once the network check
		// has passed.
		List<Map<String, String>> result = forecast.fetchWeather(province,
				city, type.intValue());
		if (result != null && !result.isEmpty()) {
			Map<String, String> retMap = result.get(0);
			if (retMap.containsKey("气温")) {
				return retMap;
			}
			return null;
		} else {
			return null;
		}
	}
}
