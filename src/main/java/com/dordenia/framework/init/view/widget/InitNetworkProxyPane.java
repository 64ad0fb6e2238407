/*
 * Builds the network-proxy step of system initialization. A white panel with absolute positioning
 * sits horizontally centred in the frame and holds a CardLayout container whose only card is a
 * NetworkProxyPanel in page-init mode, with proxy use off at start. doInit brings that card to the
 * front. Commands from the proxy panel come back through actionPerformed, where "go_login"
 * schedules a navigation event with page type 4 on the Swing event thread.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.user.view.NetworkProxyPanel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 系统初始化，网络代理设置界面。
 * <p>
 * 
 */
public class InitNetworkProxyPane extends InitBusinessPane implements
		ActionListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * The base spacing unit; every inset and offset below is a multiple of it.
	 */
	private int space = adapter.getGlobalBaseSize("SPACING");

	private JPanel panelContent;
	private NetworkProxyPanel panelSet;

	private CardLayout layoutContent;

	public InitNetworkProxyPane() {
		super();
		initComponents();
	}

	private void initComponents() {

		JPanel panel = new JPanel();
		panel.setBackground(adapter.getGlobalColor("WHITE"));
		panel.setOpaque(true);
		// With no layout manager, the setBounds call on panelContent alone decides where the card
		// container appears.
		panel.setLayout(null);

		panelContent = new JPanel();
		panelContent.setOpaque(false);
		layoutContent = new CardLayout();
		panelContent.setLayout(layoutContent);

		/** 代理设置面板 */
		panelSet = new NetworkProxyPanel(NetworkProxyPanel.UseType.PAGE_INIT);
		panelSet.getButtonLast().setVisible(true);
		panelSet.setUseProxy(false, null);
		panelSet.addActionListener(this);
		// The card name "fs" must match the name passed to layoutContent.show in doInit.
		panelContent.add(panelSet, "fs");

		// 设置workpane的位置和大小
		int contentW = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_WIDTH");
		int contentH = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_HEIGHT");
		// Centres the panel horizontally: for a frame 1024 wide and a pane 600 wide, offsetx is
		// (1024 - 600) / 2 = 212.
		int offsetx = (adapter.getFrameWidth() - contentW) / 2;
		panel.setBounds(offsetx, space * 10, contentW, contentH);

		// The content is inset by space * 10 on every side, so it loses space * 20 in width and
		// height: with space 5 and a pane 600 by 400, it sits at (50, 50) and is 500 by 300.
		int mainW = contentW - space * 20;
		panelContent.setBounds(space * 10, space * 10, mainW, contentH - space
				* 20);

		panel.add(panelContent);

		add(panel);
	}

	@Override
	public void doInit() {
		layoutContent.show(panelContent, "fs");
	}

	@Override
	public String getNaviTitle() {
		return adapter.getGlobalString("NetworkProxy_Title_NetworkProxy");
	}

	/**
	 * 设置跳转
	 * 
	 * @param pagetype
	 */
	private void goToPage(final int pagetype) {
		// Posting to the event queue fires the navigation only after the current action handling
		// has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				NaviChangeEvent event = new NaviChangeEvent(pagetype);
				fireNavigationChanged(event);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("go_login")) {
			goToPage(4);
		} else if (cmd.equals("complete_set_proxy")) {
		}
	}

}
