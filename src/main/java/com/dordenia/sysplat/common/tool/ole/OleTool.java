/*
 * Static wrappers that create a native function object per call and return its document server
 * state or running-documents result unchanged.
 */
package com.dordenia.sysplat.common.tool.ole;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

public class OleTool {
	public static long GetDocServerState(String docPath)
	{
		ONativeFunctions nat = new ONativeFunctions();
		return nat.GetDocServerState(docPath);
	}
	
	public static String GetRunningDocs()
	{
		ONativeFunctions nat = new ONativeFunctions();
		return nat.GetRunningDocs();
	}
}
