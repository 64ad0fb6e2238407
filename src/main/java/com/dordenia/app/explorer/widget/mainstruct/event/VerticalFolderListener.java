package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * 上下展开折叠事件
 */
public interface VerticalFolderListener {

	/**
	 * 是否上
	 * @param evt
	 */
	void verticalFolded(VerticalFolderEvent evt);

}
