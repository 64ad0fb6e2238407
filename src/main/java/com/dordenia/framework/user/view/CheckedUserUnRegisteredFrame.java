/*
 * Shows an alert dialog for a user who is not registered, and walks the user through a short
 * series of stages before calling the system singleton's exit with one of two codes. The
 * constructor builds the icon and two text areas on a panel. The Yes and No buttons both report to
 * actionPerformed, which swaps the icon, texts, button labels and action commands to move to the
 * next stage. ContentPanelLayout places the icon and text areas. It switches between a two-block
 * and a centred single-line arrangement depending on whether tipContent is visible.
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
	当用户未注册时提示 
 */

public class CheckedUserUnRegisteredFrame extends ONormalFrame implements ActionListener
{
	private UIAdapterUtil adapter;
	private JLabel labelIcon;
	private JTextArea tipTitle, tipContent;
	/**
	 * One icon per stage: warning at the start, confirm after Next, information after cancelling.
	 * The layout sizes and places whichever icon is shown using imageErr's width and height.
	 */
	private Image imageErr, imageConfirm, imageInfo; 
	
	/**
	 * Read once in the constructor and used by ContentPanelLayout for every placement.
	 */
	private int compHeight, space;
	private Font bodyFont, descFont;
	
	public CheckedUserUnRegisteredFrame() {
		super("", "", true, new boolean[]{true, true, false});
		
		adapter = UIAdapterUtil.getInstance();
		setTitle(adapter.getGlobalString("Global_Title_Alert"));
		
		JPanel panelMain = new JPanel();
		panelMain.setOpaque(false);
		panelMain.setLayout(new ContentPanelLayout());
		
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");
		bodyFont = adapter.getGlobalFont("BODY_FONT");
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		imageErr =  adapter.getGlobalImage("/basic/dialog/warning.png");
		imageConfirm = adapter.getGlobalImage("/basic/dialog/confirm.png");
		imageInfo = adapter.getGlobalImage("/basic/dialog/information.png");
		
		labelIcon = new JLabel();
		// The dialog starts in the warning stage with both text areas visible.
		labelIcon.setIcon(new ImageIcon(imageErr));
		
		tipTitle = new JTextArea(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_1"));
		tipTitle.setFont(bodyFont);
		tipTitle.setLineWrap(true);
		tipTitle.setOpaque(false);
		tipTitle.setEditable(false);
		
		tipContent = new JTextArea(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_2"));
		tipContent.setFont(descFont);
		tipContent.setLineWrap(true);
		tipContent.setOpaque(false);
		tipContent.setEditable(false);
		
		panelMain.add(labelIcon);
		panelMain.add(tipTitle);
		panelMain.add(tipContent);
		
		// In the first stage only the No button is shown, relabelled as Next. Its command "next"
		// is what advances the dialog.
		getBtnYes().setVisible(false);
		getBtnYes().addActionListener(this);
		
		getBtnNo().setText(adapter.getGlobalString("Init_Regist_Button_Next"));
		getBtnNo().setActionCommand("next");
		getBtnNo().addActionListener(this);
		
		setFrameIconShowed(false);
		setMaximizable(false);
		setIconifiable(false);
		setClosable(true);
		
		setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
		setWorkPane(panelMain);
		setCloseButtonEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The branches below rewrite the buttons' action commands, so the same two buttons carry
		// different commands in each stage. "next" leads to a delete confirmation,
		// "confirmDeleleAll" leads to a second confirmation, and "cancelDeleleAll" leads to an
		// information notice. Commands matching no branch are ignored.
		String command = e.getActionCommand();
		if(command.equals("next")){
			// UI changes are queued on the event dispatch thread and run after this event handler
			// returns.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					labelIcon.setIcon(new ImageIcon(imageConfirm));
					tipTitle.setText(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_3"));
					tipContent.setText(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_4"));
					getBtnYes().setVisible(true);
					getBtnYes().setText(adapter.getGlobalString("Global_Button_Del"));
					// From here Yes asks for a second confirmation, while No ("cancelDeleleAll")
					// turns to the information notice.
					getBtnYes().setActionCommand("confirmDeleleAll");
					getBtnNo().setText(adapter.getGlobalString("Global_Button_Cancel"));
					getBtnNo().setActionCommand("cancelDeleleAll");
				}
			});
		} else if(command.equals("confirmDeleleAll")){
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tipTitle.setText(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_5"));
					// Hiding tipContent makes ContentPanelLayout take its single-line branch,
					// which centres the title beside the icon.
					tipContent.setVisible(false);
					getBtnYes().setText(adapter.getGlobalString("Global_Button_Del"));
					// The label stays the same but the command changes, so only a second press of
					// Yes reaches the "deleleAll" exit.
					getBtnYes().setActionCommand("deleleAll");
				}
			});
		} else if(command.equals("deleleAll")){
			// The delete path exits with code 2213, distinct from the 2212 used after cancelling.
			DordeniaSystem.getInstance().exit(2213);
		} else if(command.equals("cancelDeleleAll")){
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					labelIcon.setIcon(new ImageIcon(imageInfo));
					tipTitle.setText(adapter.getGlobalString("CloudUser_TipErr_UserUnregistered_6"));
					tipContent.setVisible(false);
					// Only the OK button remains in this stage, and it now carries
					// "deleleUserData".
					getBtnYes().setVisible(false);
					getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
					getBtnNo().setActionCommand("deleleUserData");
				}
			});
		} else if(command.equals("deleleUserData")){
			DordeniaSystem.getInstance().exit(2212);
		}
	}
	
	class ContentPanelLayout implements LayoutManager{

		@Override
		public void addLayoutComponent(String name, Component comp) {}

		@Override
		public void removeLayoutComponent(Component comp) {}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Returns a fixed size whatever the children are, and minimumLayoutSize returns the
			// same value.
			return new Dimension(1000, 1000);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			int height = parent.getHeight();
			int offsetx = space * 8, offsety;
			// The text column runs from after the icon and a 5-space gap to a right margin equal
			// to the left one. For example, with width 500, space 4 and a 48-pixel-wide icon:
			// offsetx is 32 and widthlabel is 500-64-48-20 = 368. The text then starts at 32+48+20
			// = 100 and ends at 468, leaving 32 pixels on the right.
			int widthlabel = parent.getWidth() - offsetx * 2 - imageErr.getWidth(null) - space * 5;
			// Top of the icon and title in the two-block case. With height 300, compHeight 30 and
			// space 4, this gives (300-60-20)/2 = 110.
			offsety = (height - compHeight * 2 - space * 5) / 2;
			
			if(!tipContent.isVisible()) {
				labelIcon.setBounds(offsetx, (height - imageErr.getHeight(null)) / 2, imageErr.getWidth(null), imageErr.getHeight(null));
				
				offsetx += imageErr.getWidth(null);
				offsetx += space * 5;
				// The single-line case centres the title by the measured string height of its
				// font, not by compHeight. The icon is centred by its own height.
				offsety = (height - adapter.getStringH(tipTitle.getFont())) / 2;
				tipTitle.setBounds(offsetx, offsety, widthlabel, compHeight);
			} else {
				labelIcon.setBounds(offsetx, offsety, imageErr.getWidth(null), imageErr.getHeight(null));
				
				offsetx += imageErr.getWidth(null);
				offsetx += space * 5;
				tipTitle.setBounds(offsetx, offsety, widthlabel, compHeight);
				
				// tipContent sits one row plus one space below the title and is two rows tall.
				// With the numbers above it gets y 144 and height 60.
				offsety += compHeight;
				offsety += space;
				tipContent.setBounds(offsetx, offsety, widthlabel, compHeight * 2);
			}
		}
		
	}
	
}
