/*
 * Uses the basic internal-frame UI unchanged, except that the north pane is an OBaseFrameTitlePane
 * built for the frame. createUI casts its argument, so it accepts only JInternalFrame components.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.OBaseFrameTitlePane;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * 用来设置子窗体的UI
 * 
 */
public class OBaseFrameUI extends BasicInternalFrameUI {

	/**
	 * 构造方法，根据子窗体创建
	 */
	public OBaseFrameUI(JInternalFrame internalFrame) {
		super(internalFrame);
	}

	/**
	 * 创建UI
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OBaseFrameUI((JInternalFrame) c);
	}

	/**
	 * 使用自定义的标题栏
	 */
	@Override
	protected JComponent createNorthPane(JInternalFrame w) {
		return new OBaseFrameTitlePane(w);
	}
}
