/*
 * Wraps native checks for installed office suites and components, plus one setter, as static
 * methods over ONativeFunctions. Every method follows the same pattern: create a fresh
 * ONativeFunctions, make one native call, drop the reference, and return the boolean unchanged. No
 * state is kept between calls, so they can be made in any order.
 */
package com.dordenia.sysplat.common.tool.registery;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

/**
 * 注册表操作相关
 */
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
    
    /**
     * Calls the separate native checkOfficeOpenEx instead of checkOfficeOpen, so the two methods
     * can give different results.
     */
    public static boolean checkOfficeOpenEx() {
        ONativeFunctions nat = new ONativeFunctions();
        boolean bool = nat.checkOfficeOpenEx();
        nat = null;
        return bool;
    }
    
    
    public static boolean checkWpsInstalled() {
        ONativeFunctions nat = new ONativeFunctions();
        boolean installed = nat.checkWpsInstalled();
        nat = null;
        return installed;
    }
    
    /**
     * Passes the command string to the native SetOpenOffice unchanged. The returned flag is that
     * call's result, even though the local variable is named installed.
     */
    public static boolean setOpenOffice(String command) {
        ONativeFunctions nat = new ONativeFunctions();
        boolean installed = nat.SetOpenOffice(command);
        nat = null;
        return installed;
    }

    public static boolean checkUMPOfficeInstalled() {
        ONativeFunctions nat = new ONativeFunctions();
        boolean installed = nat.checkUMPOfficeInstalled();
        nat = null;
        return installed;
    }
}
