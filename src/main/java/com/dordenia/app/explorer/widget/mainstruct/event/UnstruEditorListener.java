package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * 非结构化编辑器监听器
 */
public interface UnstruEditorListener {

	/**
	 * 数据加载完成后调用
	 * 
	 * @Title: loadUnstruDataCompleted 
	 * @param evt
	 */
	public void loadUnstruDataCompleted(UnstruEditorEvent evt);
}
