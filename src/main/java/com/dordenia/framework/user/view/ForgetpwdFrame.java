/*
 * Runs a two-step forgotten-password flow in one internal frame, using a card layout that holds a
 * send-SMS panel and a new-password panel. Both panels report to one Handler, which switches
 * cards, copies the mobile and SMS values forward, and clears fields. Outside code registers
 * listeners and receives "complete_forgetpwd" or "user_unregistered" just before the frame closes.
 * After completion, listeners can read the encrypted new password through getEncryptNewPass.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
	用户忘记密码
 */

public class ForgetpwdFrame extends ONormalFrame
{
	private UIAdapterUtil adapter;
	private JPanel panelContent;
	private ForgetpwdSendsmsPanel panelFS;
	private ForgetpwdInputnewpwdPanel panelFI;
	
	/**
	 * Switches panelContent between the cards named "fs" and "fi".
	 */
	private CardLayout layoutContent;
	private Handler handler;
	/**
	 * External listeners, called in the order they were added. The same listener added twice is
	 * called twice, and removeActionListener drops only its first occurrence.
	 */
	private List<ActionListener> listeners;
	
	public ForgetpwdFrame() 
	{
		super("", "OriSetting", false, new boolean[]{false, false, false});
		init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		listeners = new ArrayList<ActionListener>();
		handler = new Handler();
		
		panelContent = new JPanel();
		panelContent.setOpaque(false);
		layoutContent = new CardLayout();
		panelContent.setLayout(layoutContent);
		
		panelFS = new ForgetpwdSendsmsPanel();
		// The first card has no back step, so its Last button is hidden.
		panelFS.getButtonLast().setVisible(false);
		panelFS.getButtonNext().setText(adapter.getGlobalString("Login_Button_Next"));
		panelFS.addActionListener(handler);
		
		panelFI = new ForgetpwdInputnewpwdPanel();
		panelFI.addActionListener(handler);
		
		panelContent.add(panelFS, "fs");
		panelContent.add(panelFI, "fi");
		
		setFrameIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/setting.png")));
		setMaximizable(false);
		setIconifiable(false);
		setClosable(true);
		setTitle(adapter.getGlobalString("Login_Title_ForgetPwd"));
		
		setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
		setWorkPane(panelContent);
	}
	
	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}
	
	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}
	
	public void fireActionPerformed(ActionEvent e) {
		// The size is re-read on each pass, so a listener added during dispatch is also called in
		// that same pass.
		for(int i = 0; i < listeners.size(); i++){
			listeners.get(i).actionPerformed(e);
		}
	}
	
	/**
	 * Reads from the second card. It is meant to be read after "complete_forgetpwd" is received,
	 * since listeners get that event before the frame closes.
	 */
	public String getEncryptNewPass() {
		return panelFI.getEncryptNewPass();
	}
	
	class Handler implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if(cmd.equals("go_forgetpwd_sendsms")){
				// Going back to the first card clears both panels, so no half-entered values
				// remain in either step.
				panelFS.clearCompValue();
				panelFI.clearCompValue();
				layoutContent.show(panelContent, "fs");
			}
			else if(cmd.equals("go_forgetpwd_inputpwd")){
				// The mobile number and SMS value from step one are copied into step two before
				// its own fields are cleared and the card is shown.
				panelFI.setMobile(panelFS.getMobile());
				panelFI.setSendsms(panelFS.getSendsms());
				panelFI.clearCompValue();
				layoutContent.show(panelContent, "fi");
			}
			else if(cmd.equals("complete_forgetpwd")){
				// The event source is this Handler, not the frame. The event is fired before
				// close() so that listeners can still query panelFI.
				fireActionPerformed(new ActionEvent(this, 0, "complete_forgetpwd"));
				close();
			}
			else if(cmd.equals("cancel_forgetpwd")){
				close();
			}
			else if(cmd.equals("user_unregistered")){
				fireActionPerformed(new ActionEvent(this, 0, "user_unregistered"));
				close();
			}
		}
	}
}
