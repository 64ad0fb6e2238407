/*
 * Wraps three calls to OriExplorerService through Service.execute: starting its explorer enable
 * engine, and adding or removing an explorer enable listener. Each call reports success as a
 * boolean.
 */
package com.dordenia.framework.pips;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

/**
 * 资源管理器服务连接类。
 */
public class AppEnableConsumerManager
{
	public static boolean startExplorerEnableEngine()
	{
		try {
			JSONObject Info = new JSONObject();
			// A null result fails when unboxed to boolean, and that error is caught like any other
			// failure of the call, so the caller sees false in both cases.
			return (Boolean) Service.execute("OriExplorerService.startExplorerEnableEngine", Info, true);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean addExplorerEnableListener(Object listener)
	{
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerEnableListener", listener);
			return (Boolean) Service.execute("OriExplorerService.addExplorerEnableListener", Info, true);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean removeExplorerEnableListener(Object listener)
	{
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerEnableListener", listener);
			return (Boolean) Service.execute("OriExplorerService.removeExplorerEnableListener", Info, true);
		} catch (Exception e) {
			return false;
		}
	}

}
