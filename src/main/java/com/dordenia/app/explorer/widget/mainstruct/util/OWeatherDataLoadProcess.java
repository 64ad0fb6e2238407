/*
 * Implements the OWeatherDataLoader callback with a loadData that ignores its service name,
 * request map and user id and always returns null.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.framework.widget.desktop.event.OWeatherDataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OWeatherDataLoadProcess implements OWeatherDataLoader{

	@Override
	public List<Map<String, String>> loadData(String service, HashMap requestData, String userId) throws Exception {
		return null;
	}

}
