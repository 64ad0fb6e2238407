/*
 * Subclass of OConfirmFrame whose constructors only forward to the parent and fill in defaults:
 * the shorter forms pass the button-state array {true, false, false} and, when no type is given,
 * ConfirmType.WARN.
 */
package com.dordenia.framework.widget.basic.frame;

/**
 * 提示框：只有确定与关闭按钮的OConfirmFrame，确定按钮缺省关闭提示框
 */
public class OAlertFrame extends OConfirmFrame {

	public OAlertFrame(String title, String className, String alertMsg, ConfirmType type, boolean[] btnState, boolean supportHTML) {
		super(title, className, alertMsg, type, btnState, supportHTML);
	}

	public OAlertFrame(String title, String className, String alertMsg, ConfirmType type, boolean[] btnState) {
		super(title, className, alertMsg, type, btnState);
	}

	public OAlertFrame(String title, String className, String alertMsg, ConfirmType type) {
		// Only the first of the three flags is set; what each flag controls is decided by
		// OConfirmFrame.
		this(title, className, alertMsg, type, new boolean[] { true, false, false });
	}

	public OAlertFrame(String title, String className, String alertMsg) {
		this(title, className, alertMsg, ConfirmType.WARN);
	}
}
