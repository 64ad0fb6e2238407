/*
 * Holds shared constants: tool event type names, which ToolManager.stateChanged compares with
 * equals, and result codes for opening a file.
 */
package com.dordenia.framework.tool.toolmanager;

public class ToolUtility {
	
	//###########################################
	//for toolevent 
	public static final String Zip_DoubleClick="Zip_DoubleClick";
	public static final String Zip_DecompressOver="Zip_DecompressOver";
	public static final String Zip_UpdateState="Zip_UpdateState";
	
	public static final String Pdf_Unknown="Pdf_Unknown";
	
	public static final String Office_Unknown="Office_Unknown";
	
	public static final String Image_Unknown="Image_Unknown";
	//###########################################
	//for toolevent state
	public static final int OPEN_SUCCESS=0;
	public static final int OPEN_FAIL_UNKNOWN=1;
	public static final int OPEN_FAIL_FILE_NOT_FOUND=4;
	public static final int OPEN_FAIL_FILE_ERROR=2;
	public static final int OPEN_FAIL_MEMORY_NOT_ENOUGH=3;
}
