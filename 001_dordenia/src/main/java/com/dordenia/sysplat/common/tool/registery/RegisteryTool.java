/*
 * Static wrappers that each create a fresh native function object, forward one call and return its
 * boolean result, keeping no state between calls. The checks ask whether various office components
 * are installed or an office program is open, and setOpenOffice hands a command string to native
 * code.
 */
package com.dordenia.sysplat.common.tool.registery;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

public class RegisteryTool {
	public static boolean checkOfficeActiveXInstalled() {
		ONativeFunctions nat = new ONativeFunctions();
		boolean installed = nat.checkOfficeActiveXInstalled();
		nat = null;
		return installed;
	}		
	
	public static boolean checkMsWordInstalled() {
		ONativeFunctions nat = new ONativeFunctions();
		boolean installed = nat.checkMsWordInstalled();
		nat = null;
		return installed;
	}
	
	public static boolean checkMsPptInstalled() {
		ONativeFunctions nat = new ONativeFunctions();
		boolean installed = nat.checkMsPptInstalled();
		nat = null;
		return installed;
	}
	
	public static boolean checkMsExcelInstalled() {
		ONativeFunctions nat = new ONativeFunctions();
		boolean installed = nat.checkMsExcelInstalled();
		nat = null;
		return installed;
	}
	
	public static boolean checkOfficeOpen() {
		ONativeFunctions nat = new ONativeFunctions();
		boolean bool = nat.checkOfficeOpen();
		nat = null;
		return bool;
	}
	
	public static boolean checkWpsInstalled() {
		ONativeFunctions nat = new ONativeFunctions();
		boolean installed = nat.checkWpsInstalled();
		nat = null;
		return installed;
	}


	public static boolean setOpenOffice(String command) {
        ONativeFunctions nat = new ONativeFunctions();
        // The boolean is the native SetOpenOffice result for the given command, passed back
        // unchanged.
        boolean installed = nat.SetOpenOffice(command);
        nat = null;
        return installed;
    }
}
