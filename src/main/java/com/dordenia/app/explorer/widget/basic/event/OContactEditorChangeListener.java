package com.dordenia.app.explorer.widget.basic.event;

/**
 * 联系人编辑器变更监听器
 *
 */
public interface OContactEditorChangeListener {

	/**
	 * 联系人编辑器变更处理
	 * @param event 变更事件
	 */
	public void contactEditorChanged(OContactEditorChangeEvent event);
}
