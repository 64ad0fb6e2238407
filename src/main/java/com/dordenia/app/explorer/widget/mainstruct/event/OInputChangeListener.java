package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * 文本框内容发生改变事件
 */
public interface OInputChangeListener {

	/**
	 * 输入内容变化
	 * @param evt
	 */
	void inputChanged(OInputChangeEvent evt);

}
