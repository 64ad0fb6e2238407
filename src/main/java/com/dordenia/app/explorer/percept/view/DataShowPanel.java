/*
 * Abstract transparent layered pane for showing data; subclasses override loadData, which does
 * nothing by default.
 */
package com.dordenia.app.explorer.percept.view;

import javax.swing.JLayeredPane;

/**
 * Use : PerceptApp 具体的IS 展示面板，主要用来展示IS
 */
public abstract class DataShowPanel extends JLayeredPane {
	public DataShowPanel(){
		this.setOpaque(false);
	}
	
	/*
	 * 加载数据
	 */
	public void loadData(Object model) {
		
	}
}
