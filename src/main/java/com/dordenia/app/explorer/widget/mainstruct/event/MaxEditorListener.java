package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * 放大编辑器类型变化事件
 * 
 */
public interface MaxEditorListener {

	/**
	 * 是否最大化
	 * @param evt
	 */
	void maxEditorChanged(MaxEditorEvent evt);

}
