/*
 * Builds the mail settings view: an account-name label above a tabbed pane that holds the account
 * panel and the common settings panel, with the common settings inside a scroll pane. Both child
 * panels get the same confirm and cancel actions, so either tab reports through the same
 * callbacks. setChannelAccount then passes one account to both panels and the label, using the
 * fields created during construction.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCTabbedPane;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class MailSettingPanel extends JPanel {
	/**
	 * 邮件设置界面
	 */
	private static final long serialVersionUID = 4126463063918220918L;

	private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private JLabel mailAddressLabel;// 邮箱地址标签
	private JTabbedPane tabbedPane;// 标签面板
	private MailAccountPanel mailAccountPanel;// 账号设置面板
	private MailCommonSettingPanel commonSettingPanel;// 通用设置面板
	private JScrollPane commSettingScrollPane;// 通用设置面板的滚动面板

	/**
	 * 构造函数
	 */
	public MailSettingPanel(ChnlAccAction toConfirmHelper,
			ChnlAccAction toCancelHelper) {
		// SPACING scales every gap here; with a value of 5, the right inset becomes 30 and the gap
		// between the label row and the tab row becomes 20 pixels.
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// MigLayout insets run top, left, bottom, right, so only the right edge gets the extra
		// margin, and "n" keeps the default bottom inset.
		String layoutConstraints = String.format("fillx, insets 0 0 n %d",
				space * 6);
		String rowConstraints = String.format("[top]%d[]", space * 4);
		this.setLayout(new MigLayout(layoutConstraints, "[grow]",
				rowConstraints));

		this.setOpaque(false);

		mailAddressLabel = new JLabel();
		mailAddressLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		mailAddressLabel.setForeground(adapterUtil
				.getGlobalColor("DEEP_BLUE"));
		// "wrap" ends the first row, so the tabbed pane goes into the second row below the label.
		this.add(mailAddressLabel, "wrap");

		this.add(createTabbedPane(toConfirmHelper,
				toCancelHelper));
	}

	/*
	 * 创建标签面板
	 */
	private JTabbedPane createTabbedPane(
			final ChnlAccAction toConfirmHelper,
			final ChnlAccAction toCancelHelper) {
		tabbedPane = new OCTabbedPane() {
			private static final long serialVersionUID = 5925963907002632128L;

			// Returning null hides any tab icon the base class would draw, so only the padded
			// titles show.
			@Override
			public Icon getIconAt(int index) {
				return null;
			}
		};
		// Moving focus into the newly selected tab lets keyboard input reach it without a click;
		// for the second tab the selected component is the scroll pane, not the settings panel.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				((JTabbedPane) e.getSource()).getSelectedComponent()
						.requestFocusInWindow();
			}
		});
		mailAccountPanel = new MailAccountPanel(
				false, toConfirmHelper, toCancelHelper);
		mailAccountPanel.setOpaque(true);
		mailAccountPanel.setBackground(Color.WHITE);
		// Four spaces on each side of the localized title widen the tab.
		tabbedPane.addTab("    "
				+ adapterUtil.getLocalString("Channel_Setting_AccSetting")
				+ "    ", mailAccountPanel);

		commonSettingPanel = new MailCommonSettingPanel(toConfirmHelper, toCancelHelper);
		commonSettingPanel.setOpaque(true);
		commonSettingPanel.setBackground(Color.WHITE);
		commSettingScrollPane = new JScrollPane(commonSettingPanel);
		commSettingScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		commSettingScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The custom vertical bar takes the light gray text color; horizontal scrolling is turned
		// off, so the settings panel must fit the available width.
		commSettingScrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY")));
		commSettingScrollPane.setBorder(null);
		// The pane and its viewport are transparent, and the white background comes from the
		// opaque settings panel itself.
		commSettingScrollPane.setOpaque(false);
		commSettingScrollPane.getViewport().setOpaque(false);
		commSettingScrollPane.setEnabled(true);
		tabbedPane.addTab("    "
				+ adapterUtil.getLocalString("Channel_Setting_Common")
				+ "    ", commSettingScrollPane);
		tabbedPane.setSelectedIndex(0);
		return tabbedPane;
	}

	/**
	 * Returns to the account tab; the change listener then moves focus to the account panel.
	 */
	public void setFirstTabSelected() {
		tabbedPane.setSelectedIndex(0);
	}

	/*
	 * 设置邮箱账号
	 */
	public void setChannelAccount(ChannelAccount channelAccount) {
		// channelAccount must not be null, because getAccountname is called on it; the scroll
		// reset puts the common settings back at the top so a newly shown account does not open
		// mid-page.
		mailAccountPanel.setChannelAccount(channelAccount);
		commonSettingPanel.setChannelAccount(channelAccount);
		mailAddressLabel.setText(channelAccount.getAccountname());
		commSettingScrollPane.getVerticalScrollBar().setValue(0);
	}
}
