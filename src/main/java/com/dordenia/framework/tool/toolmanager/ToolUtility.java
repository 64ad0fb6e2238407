/*
 * Shared constants for the tool layer: string names for document and media types, event-name
 * strings and integer result codes for opening a file.
 */
package com.dordenia.framework.tool.toolmanager;

public class ToolUtility {
	public static final String HTML_TYPE="html";
	public static final String WORD_TYPE="word";
	public static final String EXCEL_TYPE="excel";
	public static final String PPT_TYPE="ppt";
	public static final String AUDIO_TYPE="audio";
	public static final String VIDEO_TYPE="video";
	public static final String IMAGE_TYPE="image";
	public static final String IMGLIST_TYPE="imglist";
	public static final String PDF_TYPE="pdf";
	public static final String COMPRESS_TYPE="compress";
	public static final String IS_TYPE="is";
	public static final String CYMIND_TYPE="cymind";
	public static final String XMIND_TYPE="xmind";
	
	/**
	 * These four fields are not final, so other code can reassign them at runtime; LOCAL_DFORMAT
	 * and DFORMAT_IS both start as IS_TYPE ("is") and DEFAULT_DFORMAT starts as HTML_TYPE
	 * ("html").
	 */
	public static String LOCAL_DFORMAT=IS_TYPE;
	public static String DFORMAT_IS=IS_TYPE;
	public static String DFORMAT_IS_GROUP="isg";
	public static String DEFAULT_DFORMAT=HTML_TYPE;
	
	public static final String Zip_DoubleClick = "Zip_DoubleClick";
	public static final String Zip_DecompressOver = "Zip_DecompressOver";
	public static final String Zip_UpdateState = "Zip_UpdateState";
	public static final String Pdf_Unknown = "Pdf_Unknown";
	public static final String Office_Unknown = "Office_Unknown";
	public static final String Image_Unknown = "Image_Unknown";
	/**
	 * Open result codes: 0 means success and 1 to 5 each name a distinct failure reason, so
	 * callers can test for OPEN_SUCCESS alone to detect any failure.
	 */
	public static final int OPEN_SUCCESS = 0;
	public static final int OPEN_FAIL_UNKNOWN = 1;
	public static final int OPEN_FAIL_FILE_NOT_FOUND = 2;
	public static final int OPEN_FAIL_FILE_ERROR = 3;
	public static final int OPEN_FAIL_MEMORY_NOT_ENOUGH = 4;
	public static final int OPEN_FAIL_FILE_ENCRYPTED = 5;
}
