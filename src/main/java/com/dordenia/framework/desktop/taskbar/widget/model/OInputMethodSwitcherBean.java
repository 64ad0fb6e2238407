/*
 * Pair of an input method's code and display name, set once in the constructor and exposed through
 * getters only.
 */
package com.dordenia.framework.desktop.taskbar.widget.model;

/**
 * <p>
 * Description: [输入法: 代码与名称]
 * </p>
 */
public class OInputMethodSwitcherBean {

	private String ilCode;

	private String ilName;

	public OInputMethodSwitcherBean(String ilCode, String ilName) {
		this.ilCode = ilCode;
		this.ilName = ilName;
	}

	public String getIlCode() {
		return ilCode;
	}

	public String getIlName() {
		return ilName;
	}
}
