/*
 * Forwards explorer-enable requests to a bus service. Each static method puts its argument in a
 * JSONObject, calls Service.execute with the service method name and casts the result to Boolean.
 * Any exception ends in false.
 */
package com.dordenia.framework.pips;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

public class AppEnableConsumerManager {

	public static boolean startExplorerEnableEngine() {
		try {
			JSONObject Info = new JSONObject();

			Boolean result = (Boolean) Service.execute("OriExplorerService.startExplorerEnableEngine", Info, true);

			// A null result fails on unboxing and a non-Boolean result fails the cast. Both throw
			// inside the try, so the catch returns false.
			return result;

		} catch (Exception ex) {

			return false;
		}
	}

	public static boolean addExplorerEnableListener(Object listener) {
		try {
			JSONObject Info = new JSONObject();

			// Add and remove both send the listener under the key ExplorerEnableListener.
			Info.put("ExplorerEnableListener", listener);

			Boolean result = (Boolean) Service.execute("OriExplorerService.addExplorerEnableListener", Info, true);

			return result;

		} catch (Exception ex) {

			return false;
		}

	}



	public static boolean removeExplorerEnableListener(Object listener) {
		try {
			JSONObject Info = new JSONObject();

			Info.put("ExplorerEnableListener", listener);

			Boolean result = (Boolean) Service.execute("OriExplorerService.removeExplorerEnableListener", Info, true);

			return result;

		} catch (Exception ex) {

			return false;
		}
	}
}
