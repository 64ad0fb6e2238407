/*
 * Forgot-password step of the init flow: a white panel, centred using the adapter's screen width,
 * holds a card layout with an "fs" card for sending the SMS and an "fi" card for entering the new
 * password. The pane handles the action commands of both cards. Moving to "fi" carries the mobile
 * number and the SMS value over from "fs". The login, complete and cancel commands fire navigation
 * events. doInit clears both cards and shows "fs" again.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.user.view.ForgetpwdInputnewpwdPanel;
import com.dordenia.framework.user.view.ForgetpwdSendsmsPanel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * forgot-password panel of the init flow.
 */
public class InitForgetPassPane extends InitBusinessPane implements
		ActionListener {

	/**
	 * UI adapter for global utils.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * base spacing.
	 */
	private int space = adapter.getGlobalBaseSize("SPACING");

	private JPanel panelContent;

	private ForgetpwdSendsmsPanel panelFS;
	private ForgetpwdInputnewpwdPanel panelFI;

	private CardLayout layoutContent;

	public InitForgetPassPane() {
		super();

		initComponents();

	}

	/**
	 * initComponents.
	 */
	private void initComponents() {

		JPanel panel = new JPanel();
		panel.setBackground(adapter.getGlobalColor("WHITE"));
		panel.setOpaque(true);
		panel.setLayout(null);

		panelContent = new JPanel();
		panelContent.setOpaque(false);
	        layoutContent = new CardLayout();
		panelContent.setLayout(layoutContent);
		panelFS = new ForgetpwdSendsmsPanel();
		panelFS.getButtonNext().setText(adapter.getGlobalString("Login_Button_Next"));
		panelFS.addActionListener(this);
		panelFI = new ForgetpwdInputnewpwdPanel();
		panelFI.addActionListener(this);
		
		panelContent.add(panelFS, "fs");
		panelContent.add(panelFI, "fi");
		
		int contentW = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_WIDTH");
		int contentH = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_HEIGHT");
		// Centres the white panel horizontally on the screen width rather than on this pane's own
		// width.
		int offsetx = (adapter.screenWidth - contentW) / 2;
		panel.setBounds(offsetx, space * 10, contentW, contentH);

		
		// Insets the card area by ten spacings on every side. For example, width 600 and spacing 4
		// give a 520-wide area at x = 40.
		int mainW = contentW - space * 20;
		panelContent.setBounds(space * 10, space * 10, mainW, contentH - space * 20);

		panel.add(panelContent);
		add(panel);
		

	}

	/**
	 * doInit.
	 */
	public void doInit() {
		
		panelFS.clearCompValue();
		panelFI.clearCompValue();
		
		layoutContent.show(panelContent, "fs");
	}

	public String getNaviTitle() {
		return adapter.getGlobalString("Init_Navi_Account_ForgetPwd");
	}

	private void goToPage(final int pagetype) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				NaviChangeEvent event = new NaviChangeEvent(pagetype);

				fireNavigationChanged(event);
			}
		});

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();

		// Unrecognised commands are ignored.
		if (cmd.equals("go_forgetpwd_sendsms")) {

			panelFS.clearCompValue();
			panelFI.clearCompValue();
			layoutContent.show(panelContent, "fs");

		} else if (cmd.equals("go_forgetpwd_inputpwd")) {

			// The values are copied from the "fs" card before the "fi" card is shown, so the
			// second card works with the mobile number just entered.
			panelFI.setMobile(panelFS.getMobile());
			panelFI.setSendsms(panelFS.getSendsms());
			layoutContent.show(panelContent, "fi");

		} else if (cmd.equals("go_login")) {

			goToPage(4);

		} else if (cmd.equals("complete_forgetpwd")) {

			// Completing and cancelling both fire the same page number.
			goToPage(5);

		} else if (cmd.equals("cancel_forgetpwd")) {

			goToPage(5);

		}

	}

}
