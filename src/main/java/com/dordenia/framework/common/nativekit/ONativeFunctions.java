/*
 * Declares Java entry points into the native OriSystem library. They cover input-language queries,
 * document server and office suite detection, Friso word segmentation, thumbnails, OS version and
 * window control. The library is loaded once when the class initialises, and every native method
 * needs it.
 */
package com.dordenia.framework.common.nativekit;

import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class ONativeFunctions {
	protected static Logger log = OriLog.getLogger(ONativeFunctions.class);
	static {
		// System.loadLibrary maps the name to the platform file name and searches
		// java.library.path. If that fails, an UnsatisfiedLinkError aborts class initialisation,
		// and later uses of the class fail with NoClassDefFoundError.
		System.loadLibrary("OriSystem");
	}

	// input language
	public native boolean activeInputLanguage(String inLanguageName);

	public native String[] loadInputLanguage();

	public native String getCurrentInputLanguage();

	public native String getCurrentThreadInputLanguage();

	public native void startOsk();

	public native void startTabtip();

	// self service
	public native long GetDocServerState(String windowKey);

	public native String GetRunningDocs();

	public native boolean checkMsWordInstalled();

	public native boolean checkMsPptInstalled();

	public native boolean checkMsExcelInstalled();

	public native boolean checkOfficeActiveXInstalled();

	public native boolean checkWpsInstalled();

	public native boolean checkOfficeOpen();

	public native boolean checkOfficeOpenEx();

	public native String GetWpsVersion();

	public native String GetWpsInstalledPath();

	// openoffice
	public native boolean SetOpenOffice(String openofficehome);
	
	// friso analysis
	public native int InitFriso();

	public native int FinalizeFriso();

	public native String GetSplittedWords(String sentence);

	public native int AddUserAnno(String word, int instances);

	public native int AddUserAnnos(String word, int[] instances);

	public native int AddUserAnnoEx(String[] words, int[] instances);

	public native int AddBlackList(String blackList);

	public native int ClearUserfile();

	public native int WordExists(String word);

	public native int RegAnnoTagToWord();

	// aero
	public native boolean CreateThumbnail(String filename, String outfile, int height);

	public native String GetOsVersion();

	public native String GetOsBuildNumber();

	public native boolean flashWindow(String title, int type);

	public native boolean closeWindow(String title);

	public native boolean checkUMPOfficeInstalled();

	/**
	 * The only method with a Java body; it writes the given message at error level through the
	 * shared logger, whatever the message contains.
	 */
	public void LogToDll(String msg) {
		log.error(msg);
	}
}
