package com.dordenia.framework.widget.basic;

import javax.swing.JPanel;

/**
 * 应用界面面板的基类：透明、无布局管理器，子类按尺寸自行摆放控件
 */
public class BasePanel extends JPanel {

	public BasePanel() {
		super(null);
		setOpaque(false);
	}

	/** Subclasses place their components themselves: this panel keeps no placement parameters to forget. */
	public void clearMapComponents() {
	}
}
