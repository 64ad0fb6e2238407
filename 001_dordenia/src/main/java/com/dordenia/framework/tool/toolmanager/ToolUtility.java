/*
 * Event names compared with equals in ToolManager.stateChanged, so each string must stay distinct;
 * only Zip_DecompressOver currently triggers work there.
 */
package com.dordenia.framework.tool.toolmanager;

/**
 * 工具中公用的一些常量定义
 */
public class ToolUtility {

	//Zip 压缩相关
	public static final String Zip_DoubleClick = "Zip_DoubleClick";
	public static final String Zip_DecompressOver = "Zip_DecompressOver";
	public static final String Zip_UpdateState = "Zip_UpdateState";

	//Pdf 文件相关
	public static final String Pdf_Unknown = "Pdf_Unknown";

	//Office 文件相关
	public static final String Office_Unknown = "Office_Unknown";

	//Image文件
	public static final String Image_Unknown = "Image_Unknown";
}
