/*
 * Checked exception carrying an EventProcErrorCode that callers read back through getError.
 * Constructors without a message use the code's enum name, such as UNKNOWN_ERROR, as the message.
 */
package com.dordenia.framework.widget.basic.controller;

/**
 * <p>
 * 自定义异常。
 * </p>
 *
 */
public class EntProcBindException extends Exception {

	private static final long serialVersionUID = 1L;

	private EventProcErrorCode errorCode;

	public EntProcBindException(EventProcErrorCode errorCode) {
		super(errorCode.toString());
		this.errorCode = errorCode;
	}

	public EntProcBindException(EventProcErrorCode errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public EntProcBindException(EventProcErrorCode errorCode, Throwable e) {
		super(errorCode.toString(), e);
		this.errorCode = errorCode;
	}

	public EventProcErrorCode getError() {
		return this.errorCode;
	}

	public enum EventProcErrorCode {

		NONE_CORRECT_PANNEL, UNKNOWN_ERROR;

	}
}
