/*
 * Runs password recovery as two cards in a CardLayout: the SMS panel "fs", then the new-password
 * panel "fi". Both panels send their commands to one shared Handler. The Handler switches cards
 * and copies the mobile number and SMS data from the first panel into the second. On completion or
 * an unregistered user, it passes a new event to the frame's own listeners and then closes the
 * frame.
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
 * 找回密码窗口
 */
public class ForgetpwdFrame extends ONormalFrame
{
	private UIAdapterUtil adapter;
	private JPanel panelContent;
	private ForgetpwdSendsmsPanel panelFS;
	private ForgetpwdInputnewpwdPanel panelFI;
	private CardLayout layoutContent;
	/**
	 * A single instance is registered on both panels, so it receives the commands from either
	 * step.
	 */
	private Handler handler;
	private List<ActionListener> listeners;

	public ForgetpwdFrame()
	{
		super("", "OriSetting", false, new boolean[] { false, false, false });
		this.init();
	}

	private void init()
	{
		this.adapter = UIAdapterUtil.getInstance();
		this.listeners = new ArrayList<ActionListener>();
		this.handler = new Handler();
		this.panelContent = new JPanel();
		this.panelContent.setOpaque(false);
		this.layoutContent = new CardLayout();
		this.panelContent.setLayout(this.layoutContent);
		this.panelFS = new ForgetpwdSendsmsPanel();
		// The first step shows no Back button and gets a Next label.
		this.panelFS.getButtonLast().setVisible(false);
		this.panelFS.getButtonNext().setText(adapter.getGlobalString("Login_Button_Next"));
		this.panelFS.addActionListener(this.handler);
		this.panelFI = new ForgetpwdInputnewpwdPanel();
		this.panelFI.addActionListener(this.handler);
		// The names "fs" and "fi" must match the Handler's show calls, and "fs", added first, is
		// the card shown at start.
		this.panelContent.add(this.panelFS, "fs");
		this.panelContent.add(this.panelFI, "fi");

		this.setFrameIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/setting.png")));
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.setClosable(true);
		this.setTitle(adapter.getGlobalString("Login_Title_ForgetPwd"));
		this.setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
		this.setWorkPane(this.panelContent);
	}

	public void addActionListener(ActionListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeActionListener(ActionListener l)
	{
		this.listeners.remove(l);
	}

	/**
	 * Listeners are called in registration order, and the size is read on each pass, so a listener
	 * added during dispatch is also called.
	 */
	public void fireActionPerformed(ActionEvent e)
	{
		for (int i = 0; i < this.listeners.size(); i++)
		{
			((ActionListener) this.listeners.get(i)).actionPerformed(e);
		}
	}

	/**
	 * Read from the new-password panel.
	 */
	public String getEncryptNewPass()
	{
		return this.panelFI.getEncryptNewPass();
	}

	class Handler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String cmd = e.getActionCommand();

			if (cmd.equals("go_forgetpwd_sendsms"))
			{
				// Going back to the first step clears both panels.
				ForgetpwdFrame.this.panelFS.clearCompValue();
				ForgetpwdFrame.this.panelFI.clearCompValue();
				ForgetpwdFrame.this.layoutContent.show(ForgetpwdFrame.this.panelContent, "fs");
			}
			else if (cmd.equals("go_forgetpwd_inputpwd"))
			{
				// The mobile number and SMS data are copied from the first panel before
				// clearCompValue runs on the second panel.
				ForgetpwdFrame.this.panelFI.setMobile(ForgetpwdFrame.this.panelFS.getMobile());
				ForgetpwdFrame.this.panelFI.setSendsms(ForgetpwdFrame.this.panelFS.getSendsms());
				ForgetpwdFrame.this.panelFI.clearCompValue();
				ForgetpwdFrame.this.layoutContent.show(ForgetpwdFrame.this.panelContent, "fi");
			}
			else if (cmd.equals("complete_forgetpwd"))
			{
				// The new event's source is the Handler, not the frame, and listeners hear it
				// before the frame closes.
				ForgetpwdFrame.this.fireActionPerformed(new ActionEvent(this, 0, "complete_forgetpwd"));
				ForgetpwdFrame.this.close();
			}
			else if (cmd.equals("cancel_forgetpwd"))
			{
				ForgetpwdFrame.this.close();
			}
			else if (cmd.equals("user_unregistered"))
			{
				// Same pattern as completion: listeners are told first, then the frame closes.
				ForgetpwdFrame.this.fireActionPerformed(new ActionEvent(this, 0, "user_unregistered"));
				ForgetpwdFrame.this.close();
			}
		}
	}
}
