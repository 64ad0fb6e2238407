/*
 * Transparent layered pane that holds references to one data panel and one navigation panel. The
 * setters only store these references and do not add either panel as a child component.
 */
package com.dordenia.app.explorer.percept.view;

import javax.swing.JLayeredPane;

/**
 * Use : DataShowPanel(主要用来展示数据文件) + NavigationPanel（主要用来展示导航二级表格）
 */
public class MainPanel extends JLayeredPane {
	//数据展示面板
	private DataShowPanel dataShowPane;
	//浏览器
	private NavigationPanel navigationPane;
	
	public MainPanel(){
		this.setOpaque(false);
	}
	
	public DataShowPanel getDataShowPane() {
		return dataShowPane;
	}

	public void setDataShowPane(DataShowPanel dataShowPane) {
		this.dataShowPane = dataShowPane;
	}

	public NavigationPanel getNavigationPane() {
		return navigationPane;
	}

	public void setNavigationPane(NavigationPanel navigationPane) {
		this.navigationPane = navigationPane;
	}

}
