/*
 * Shows the welcome view after an account is saved: a heading, a subtitle and a bottom button bar.
 * Enter and Cancel set their action commands, and actionPerformed routes on those strings to the
 * setup controller's enterApp or cancel. Sizes come from the global SPACING and COMP_HEIGHT
 * values, so every gap scales with them.
 */
package com.dordenia.app.channel.init;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class InitResultPane extends JPanel implements ActionListener {

	private UIAdapterUtil adapterUtil;
	private int space;
	private OButtonEx enter;
	private OButtonEx cancel;
	private ChannelInitController controller;

	public InitResultPane(ChannelInitController controller) {
		this.controller = controller;
		this.setOpaque(false);
		adapterUtil = UIAdapterUtil.getInstance();
		// Base spacing unit; the insets, row heights and button gaps below are multiples of it.
		space = adapterUtil.getGlobalBaseSize("SPACING");
		createComps();
	}

	private void createComps() {
		// Content sits at the top of an 80% row and the button bar at the bottom of a 20% row.
		this.setLayout(new MigLayout("insets 0", "100%!", "[80%, top][20%, bottom]"));
		int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

		JPanel contentPanel = new JPanel(
				new MigLayout("insets 0 " + space * 2 + " 0 0", "[16%][84%]", compHeight + space * 2 + "!"));
		contentPanel.setOpaque(false);
		add(contentPanel, "span, w 100%!");

		JLabel welcome = new JLabel(adapterUtil.getLocalString("Channel_Init_Title"));
		welcome.setFont(adapterUtil.getGlobalFont("APPLICATIOIN_FONT"));
		contentPanel.add(welcome, "span");

		JLabel createTip = new JLabel(adapterUtil.getLocalString("Channel_Init_SubTitle2"));
		createTip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		contentPanel.add(createTip, "span");

		// function panel
		JPanel functionPanel = new JPanel(new MigLayout("insets 0", "[80%, left][20%, right]", "[100%, center]"));
		functionPanel.setOpaque(false);
		// A one-pixel top border separates the button bar from the content.
		functionPanel.setBorder(BorderFactory
				.createMatteBorder(1, 0, 0, 0, adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY")));
		// Bar height is fixed at compHeight plus 6 spaces, for example 30 + 30 = 60 px.
		add(functionPanel, "w 100%!, h " + (compHeight + space * 6) + "!");

		enter = new OButtonEx();
		enter.setText(adapterUtil.getLocalString("Channel_Init_Into"));
		enter.setActionCommand("Enter");
		enter.addActionListener(this);
		// Both buttons go into cell 1 0, so they flow side by side in the right-hand 20% column,
		// each with a fixed default width.
		functionPanel.add(enter,
				"cell 1 0, w " + enter.getDefaultSize().width + "!, h " + compHeight + "!, gapright " + space * 2);
		cancel = new OButtonEx();
		cancel.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(this);
		functionPanel.add(cancel,
				"cell 1 0, w " + cancel.getDefaultSize().width + "!, h " + compHeight + "!, gapright " + space * 4);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The strings must match the setActionCommand values above; any other command does
		// nothing.
		if (e.getActionCommand().equals("Enter")) {
			controller.enterApp();
		}
		if (e.getActionCommand().equals("Cancel")) {
			controller.cancel();
		}
	}
}
