/*
 * Shows a warning dialog for a user found to be unregistered, then steps through several screens
 * using the same two buttons. Each button press arrives at actionPerformed as an action command.
 * Each handled step relabels the buttons, swaps the icon and text, and gives the buttons new
 * commands for the next step. Both paths end in DordeniaSystem.exit, with code 2213 after the
 * delete confirmations or 2212 after cancelling. The inner ContentPanelLayout reads the shared
 * size, image and component fields to place the icon and the two text areas, and picks its
 * arrangement by whether tipContent is visible.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * 用户校验未注册时候的提示窗口
 */
public class CheckedUserUnRegisteredFrame extends ONormalFrame implements ActionListener
{
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private JLabel labelIcon;
	private JTextArea tipTitle;
	private JTextArea tipContent;

	/**
	 * Only this image's width and height size and place the icon label, even after the label shows
	 * the confirm or info image.
	 */
	private Image imageErr;
	private Image imageConfirm;
	private Image imageInfo;

	/**
	 * Base sizes from the adapter, read by ContentPanelLayout on each layout pass.
	 */
	private int compHeight;
	private int space;
	private Font bodyFont;
	private Font descFont;

	public CheckedUserUnRegisteredFrame()
	{
		super("", "", true, new boolean[] { true, true, false });
		this.setTitle(adapter.getGlobalString("Global_Title_Alert"));
		JPanel panelMain = new JPanel();
		panelMain.setOpaque(false);
		panelMain.setLayout(new ContentPanelLayout());

		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");
		bodyFont = adapter.getGlobalFont("BODY_FONT");
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		imageErr = adapter.getGlobalImage("/basic/dialog/warning.png");
		imageConfirm = adapter.getGlobalImage("/basic/dialog/confirm.png");
		imageInfo = adapter.getGlobalImage("/basic/dialog/information.png");

		labelIcon = new JLabel();
		labelIcon.setIcon(new ImageIcon(imageErr));
		tipTitle = new JTextArea(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_1"));
		tipTitle.setFont(this.bodyFont);
		tipTitle.setLineWrap(true);
		tipTitle.setOpaque(false);
		tipTitle.setEditable(false);
		tipContent = new JTextArea(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_2"));
		tipContent.setFont(this.descFont);
		tipContent.setLineWrap(true);
		tipContent.setOpaque(false);
		tipContent.setEditable(false);

		panelMain.add(labelIcon);
		panelMain.add(tipTitle);
		panelMain.add(tipContent);

		// The Yes button is hidden and has no command yet, but its listener is attached now so it
		// works once a later step shows it.
		this.getBtnYes().setVisible(false);
		this.getBtnYes().addActionListener(this);

		this.getBtnNo().setText(adapter.getGlobalString("Init_Regist_Button_Next"));
		// "next" is the first command, and each later step rewrites the commands of these same two
		// buttons.
		this.getBtnNo().setActionCommand("next");
		this.getBtnNo().addActionListener(this);
		this.setFrameIconShowed(false);
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.setClosable(true);
		this.setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
		this.setWorkPane(panelMain);
		this.setCloseButtonEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.equals("next"))
		{
			// After this step, Yes carries "confirmDeleleAll" and No carries "cancelDeleleAll", so
			// the next press picks one of the two paths below.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					CheckedUserUnRegisteredFrame.this.labelIcon.setIcon(new ImageIcon(imageConfirm));
					CheckedUserUnRegisteredFrame.this.tipTitle.setText(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_3"));
					CheckedUserUnRegisteredFrame.this.tipContent.setText(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_4"));
					CheckedUserUnRegisteredFrame.this.getBtnYes().setVisible(true);

					CheckedUserUnRegisteredFrame.this.getBtnYes().setText(adapter.getGlobalString("Global_Button_Del"));
					CheckedUserUnRegisteredFrame.this.getBtnYes().setActionCommand("confirmDeleleAll");

					CheckedUserUnRegisteredFrame.this.getBtnNo().setText(adapter.getGlobalString("Global_Button_Cancel"));
					CheckedUserUnRegisteredFrame.this.getBtnNo().setActionCommand("cancelDeleleAll");
				}
			});
		}
		else if (command.equals("confirmDeleleAll"))
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					CheckedUserUnRegisteredFrame.this.tipTitle.setText(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_5"));
					// Hiding tipContent makes the layout use its single-line branch the next time
					// the panel is laid out.
					CheckedUserUnRegisteredFrame.this.tipContent.setVisible(false);
					CheckedUserUnRegisteredFrame.this.getBtnYes().setText(adapter.getGlobalString("Global_Button_Del"));
					CheckedUserUnRegisteredFrame.this.getBtnYes().setActionCommand("deleleAll");
				}
			});
		}
		else if (command.equals("deleleAll"))
		{
			// The second Delete press on the delete path ends the application through
			// DordeniaSystem with code 2213.
			DordeniaSystem.getInstance().exit(2213);
		}
		else if (command.equals("cancelDeleleAll"))
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					// The cancel path leaves only the No button, now labelled OK, whose
					// "deleleUserData" command exits with code 2212.
					CheckedUserUnRegisteredFrame.this.labelIcon.setIcon(new ImageIcon(imageInfo));
					CheckedUserUnRegisteredFrame.this.tipTitle.setText(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_6"));
					CheckedUserUnRegisteredFrame.this.tipContent.setVisible(false);
					CheckedUserUnRegisteredFrame.this.getBtnYes().setVisible(false);
					CheckedUserUnRegisteredFrame.this.getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
					CheckedUserUnRegisteredFrame.this.getBtnNo().setActionCommand("deleleUserData");
				}
			});
		}
		else if (command.equals("deleleUserData"))
		{
			DordeniaSystem.getInstance().exit(2212);
		}
	}

	class ContentPanelLayout implements LayoutManager
	{
		@Override
		public void addLayoutComponent(String name, Component comp)
		{}

		@Override
		public void removeLayoutComponent(Component comp)
		{}

		@Override
		public Dimension preferredLayoutSize(Container parent)
		{
			// A fixed preferred size, also used as the minimum; the real bounds come from the
			// frame size.
			return new Dimension(1000, 1000);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent)
		{
			return this.preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent)
		{
			// Example: width 600, height 300, space 4, compHeight 30, image 48 wide gives offsetx
			// 32, widthlabel 600-64-48-20 = 468, offsety (300-60-20)/2 = 110.
			int height = parent.getHeight();
			int offsetx = space * 8;
			int widthlabel = parent.getWidth() - offsetx * 2 - imageErr.getWidth(null) - space * 5;
			int offsety = (height - compHeight * 2 - space * 5) / 2;

			if (!tipContent.isVisible())
			{
				// Single-line arrangement: the icon is centred vertically, and the title is
				// centred by its font's string height but still gets compHeight of height.
				labelIcon.setBounds(offsetx, (height - imageErr.getHeight(null)) / 2, imageErr.getWidth(null), imageErr.getHeight(null));
				offsetx += imageErr.getWidth(null);
				offsetx += space * 5;
				offsety = (height - adapter.getStringH(tipTitle.getFont())) / 2;
				tipTitle.setBounds(offsetx, offsety, widthlabel, compHeight);
			}
			else
			{
				// Two-line arrangement: the icon's top lines up with the title, and the content
				// sits one space below the title at twice compHeight tall.
				labelIcon.setBounds(offsetx, offsety, imageErr.getWidth(null), imageErr.getHeight(null));
				offsetx += imageErr.getWidth(null);
				offsetx += space * 5;
				tipTitle.setBounds(offsetx, offsety, widthlabel, compHeight);
				offsety += compHeight;
				offsety += space;
				tipContent.setBounds(offsetx, offsety, widthlabel, compHeight * 2);
			}
		}
	}
}
