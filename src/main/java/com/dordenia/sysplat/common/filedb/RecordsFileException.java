package com.dordenia.sysplat.common.filedb;

/**
 * 记录文件相关异常
 *
 */
@SuppressWarnings("serial")
public class RecordsFileException extends Exception {

	/**
	 * <p><b>方法中文名：</b>记录文件相关异常</p>
	 * <p><b>方法说明：</b>记录文件相关异常</p>
	 * @param msg 异常信息
	 */
	public RecordsFileException(String msg) {
		// Checked exception, so callers must catch or declare it; it carries only a message.
		super(msg);
	}
}
