/*
 * Starts an update check through CheckSysUpdateHandler. It passes the last element of params as
 * the parent frame only when that element is an OBaseFrame; null or empty params, or any other
 * last element, give a null parent.
 */
package com.dordenia.app.setting.action;

import com.dordenia.app.setting.sysupd.CheckSysUpdateHandler;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class SystemUpdateActionProvider
{
	private Logger logger = OriLog.getLogger(this.getClass());

	/**
	 * 检测新版本，params 最后一个元素若为 OBaseFrame 则作为父窗口
	 * 
	 * @param params
	 */
	public void checkNewVersion(Object[] params)
	{
		OBaseFrame parent = null;
		if (params != null && params.length > 0)
		{
			if (params[params.length - 1] instanceof OBaseFrame)
			{
				parent = (OBaseFrame) params[params.length - 1];
			}
		}

		CheckSysUpdateHandler.getInstance().startCheck(parent);
	}
}
