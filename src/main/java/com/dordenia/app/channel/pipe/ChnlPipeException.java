/*
 * Checked exception raised by channel clients that carries an error code from a fixed enum, so
 * callers can branch on the kind of failure instead of parsing the message.
 */
package com.dordenia.app.channel.pipe;

public class ChnlPipeException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum ChnlPipeErrorCode {

		INVALID_PARAMETER, // 参数错误
		UNEXPECTED_RESPONSE, // 响应不正确
		INVALID_USER, // 用户名错误
		WRONG_PASSWORD, // 密码错误
		WRONG_CAPTCHA, // 验证码错误
		NEED_CAPTCHA, // 需要验证码
		IO_ERROR, // 通信错误
		IO_TIMEOUT, // 连接超时
		USER_NOT_FOUND, // 用户不存在
		WRONG_ANSWER, // 密码问题的答案错误
		INVALID_RESPONSE, // 非法的响应
		ERROR_HTTP_STATUS, // HTTP错误
		INIT_ERROR, // 一些初始化错误
		CANCELED, // 请求被取消
		UNABLE_CANCEL, // 无法取消请求
		JSON_ERROR, // JSON格式错误
		UNKNOWN_ERROR, // 未知错误
		WAIT_INTERUPPTED, // 等待被中断
		WAIT_TIMEOUT	// 等待超时
	}

	private ChnlPipeErrorCode errorCode;

	/**
	 * Without an explicit message, the code's enum name becomes the exception message; for
	 * example, IO_TIMEOUT yields "IO_TIMEOUT".
	 */
	public ChnlPipeException(ChnlPipeErrorCode error){
		super(error.toString());
		errorCode = error;
	}

	public ChnlPipeException(ChnlPipeErrorCode error, String msg) {
		super(msg);
		errorCode = error;
	}

	/**
	 * Keeps the underlying cause for stack traces, with the code's name as the message.
	 */
	public ChnlPipeException(ChnlPipeErrorCode error, Throwable throwable) {
		super(error.toString(), throwable);
		errorCode = error;
	}

	public ChnlPipeErrorCode getError() {
		return errorCode;
	}
}
