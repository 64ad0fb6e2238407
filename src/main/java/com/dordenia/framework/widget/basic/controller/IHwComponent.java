package com.dordenia.framework.widget.basic.controller;

/**
 * Implemented by widgets that can be asked to print or take focus.
 */
public interface IHwComponent{

	
	/**
	 * 打印.
	 * <br>
	 * 
	 */
	void firePrint();
	
	/**
	 * 获取焦点.
	 * <br>
	 * 
	 */
	void gainFocus();
}
