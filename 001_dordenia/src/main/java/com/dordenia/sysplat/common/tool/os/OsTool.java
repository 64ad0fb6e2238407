/*
 * Reports the operating system version and word size. getOsVersion fills a static cache once: with
 * the native result, else with the os.name property when that result is null or empty, else with a
 * fixed text if the native call throws.
 */
package com.dordenia.sysplat.common.tool.os;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class OsTool {
	private static Logger logger = OriLog.getLogger(OsTool.class);
	
	private static String version = null;
	public static String getOsVersion()
	{
		if (version == null)
		{
			try
			{
				ONativeFunctions nat = new ONativeFunctions();
				String ret = nat.GetOsVersion();
				if (ret == null || ret.isEmpty())
				{
					version = System.getProperty("os.name");
				}
				else
				{
					version = ret;
				}
				nat = null;
			}catch(Throwable ex) {
				version = "unknown os"; //if jni load failed
				logger.error(OriLog.logStack(ex));
			}
		}
		return version;
	}
	
	public static int getOsBits()
	{
		String arch = System.getenv("PROCESSOR_ARCHITECTURE"); 
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432"); 
        // PROCESSOR_ARCHITEW6432 is set for 32-bit processes on 64-bit Windows, so either variable
        // ending in 64 yields 64.
        if((arch!=null&& arch.endsWith("64"))||(wow64Arch!=null&& wow64Arch.endsWith("64")))  
        {
        	return 64;
        }
        return 32;
	}
}
