package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * 选中或取消操作，可选选中更新按钮操作
 */
public interface ItemSelectionListener {
	
	/**
	 * TreeTable对象选中或取消选中后的操作监听
	 * @Title: itemSelected 
	 * @param evt
	 */
	void itemSelected(ItemSelectionEvent evt);
}
