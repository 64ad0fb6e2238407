package com.dordenia.app.explorer.widget.mainstruct;

import java.util.Map;

/**
 * 界面内容工厂.
 * 
 */
public class TabelPanelFactory {

	/**
	 * 根据模版创建面板.
	 * 
	 * @param filepathTpl
	 *            模版文件路径
	 * @return 主内容面板
	 */
	public static MainContentPanel createPanel(String filepathTpl) {
		// A null path leaves the returned panel empty, with no parser set.
		MainContentPanel panel = new MainContentPanel();
		panel.generatePanel(filepathTpl, null);
		return panel;
	}

	/**
	 * 根据模版创建面板.
	 * 
	 * @param filepathTpl
	 *            模版文件路径
	 * @param initDataMap
	 *            模版数据
	 * @return 主内容面板
	 */
	public static MainContentPanel createPanel(String filepathTpl, Map<String, Object> initDataMap) {
		MainContentPanel panel = new MainContentPanel();
		panel.generatePanel(filepathTpl, initDataMap);
		return panel;
	}
}
