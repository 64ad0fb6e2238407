package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;

/**
 * “设置时间段”页面 CardLayout 中名为 "mainpanel" 的首张卡片
 */
public class TPMainPanel extends BasePanel {

	public TPMainPanel() {
		setOpaque(false);
	}
}
