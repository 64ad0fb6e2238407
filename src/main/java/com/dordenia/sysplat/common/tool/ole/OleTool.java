package com.dordenia.sysplat.common.tool.ole;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

/**
 * Each call creates a new native object and returns its result unchanged.
 */
public class OleTool {
	public static long GetDocServerState(String docPath)
	{
		ONativeFunctions nat = new ONativeFunctions();
		long ret = nat.GetDocServerState(docPath); 
		return ret;
	}
	
	public static String GetRunningDocs()
	{
		ONativeFunctions nat = new ONativeFunctions();
		String docs = nat.GetRunningDocs();
		return docs;
	}
}
