/*
 * Callback contract that is given a layout template, its table, and lookup maps from string keys
 * to tds, cells and Swing components, along with a content model, and is then asked to set up
 * component properties.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.util.HashMap;

import javax.swing.JComponent;

public interface ILayoutTplListener {
	
	/**
	 * 获取组件，方便要对外暴露给组件使用者，比如：右键用户操作等等
	 */
	void setView(Tabletpl tabletpl, Table table, HashMap<String, Td> tdMap, HashMap<String, Cell> cellMap,
			HashMap<String, JComponent> compMap);
	
	/**
	 * Hands over the content model separately from the view objects given to setView; the
	 * interface itself fixes no order between these calls.
	 */
	void setModel(MainContentModel model);
	
	/**
	 * Controller初始化时需要进行相关的处理
	 */
	void initCompProperties();
	

}
