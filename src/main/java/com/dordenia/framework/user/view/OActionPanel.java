/*
 * Abstract transparent Swing panel whose layout manager hands every layout pass to the subclass's
 * layout method. It also keeps a list of ActionListeners that subclasses notify through
 * fireActionPerformed, and gives subclasses shared adapter, service, spacing and tip-font values.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * 账号相关操作面板（登录、注册、找回密码、网络代理）的基类：
 * 子类在 layout 中摆放组件，并以动作事件把操作结果通知其所在的窗口
 */
public abstract class OActionPanel extends JPanel {

	/**
	 * log is left null here, so a subclass has to assign it before using it.
	 */
	protected Logger log;

	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	protected CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();

	protected PipsUserManageService pipsUserManageService = PipsUserManageService.getInstance();

	/** 基本间距 */
	protected int space = adapter.getGlobalBaseSize("SPACING");

	/** 提示文字的字体 */
	protected Font fontTip = adapter.getGlobalFont("SMALL_TIP_FONT");

	private List<ActionListener> listeners = new ArrayList<ActionListener>();

	public OActionPanel() {
		setOpaque(false);
		setLayout(new ActionPanelLayout());
	}

	/**
	 * 摆放面板中的组件
	 */
	protected abstract void layout(Container parent);

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	protected void fireActionPerformed(ActionEvent e) {
		// Iterating over a copy lets a listener add listeners during dispatch without a
		// ConcurrentModificationException; any listener added that way is first called on the next
		// event.
		for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
			listener.actionPerformed(e);
		}
	}

	private class ActionPanelLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// The preferred size is whatever size the panel already has, so a panel that has not
			// been sized yet prefers 0 by 0.
			return parent.getSize();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		@Override
		public void layoutContainer(Container parent) {
			// This is the only method that places components; add and remove do nothing, so only
			// the subclass's layout decides where children go.
			layout(parent);
		}
	}
}
