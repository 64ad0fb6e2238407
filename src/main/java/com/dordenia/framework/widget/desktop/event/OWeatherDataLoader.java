package com.dordenia.framework.widget.desktop.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 天气数据的载入者：由调用天气控件的应用提供
 */
public interface OWeatherDataLoader {

	/**
	 * 载入天气数据
	 * @param service 服务名
	 * @param requestData 请求参数(省份、城市、获取类型)
	 * @param userId 用户id
	 * @return 每条天气记录一个键值表
	 */
	List<Map<String, String>> loadData(String service, HashMap requestData, String userId) throws Exception;
}
