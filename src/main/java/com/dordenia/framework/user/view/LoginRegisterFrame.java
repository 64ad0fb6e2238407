/*
 * Hosts the login panel, the registration panel and the two steps of password recovery in one
 * closable dialog, switching among them with a CardLayout. Every panel reports to a single inner
 * Handler. Handler maps each command string to a card and a matching title. For a completed login
 * or registration it closes the frame and re-fires the completion to the frame's own listeners.
 * Before showing the second recovery step, it copies the mobile number and sms value over from the
 * first.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class LoginRegisterFrame extends ONormalFrame
{

    private UIAdapterUtil adapter;

    private JPanel panelContent;

    private LoginPanel panelLogin;

    private RegisterPanel panelRegister;

    private ForgetpwdSendsmsPanel panelFS;

    private ForgetpwdInputnewpwdPanel panelFI;

    private CardLayout layoutContent;

    private Handler handler;

    private List<ActionListener> listeners;

    public LoginRegisterFrame()
    {
        super("", "", false,
                new boolean[] { false, false, false });
        init();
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
        this.panelLogin = new LoginPanel();
        this.panelLogin.addActionListener(this.handler);
        this.panelRegister = new RegisterPanel();
        this.panelRegister.addActionListener(this.handler);
        this.panelFS = new ForgetpwdSendsmsPanel();
        this.panelFS.addActionListener(this.handler);
        this.panelFI = new ForgetpwdInputnewpwdPanel();
        this.panelFI.addActionListener(this.handler);
        // The card names login, register, fs and fi are the keys Handler passes to show; login,
        // added first, is the card visible at start.
        this.panelContent.add(this.panelLogin, "login");
        this.panelContent.add(this.panelRegister, "register");
        this.panelContent.add(this.panelFS, "fs");
        this.panelContent.add(this.panelFI, "fi");
        this.setFrameIconShowed(false);
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setClosable(true);
        this.setTitle(this.adapter.getGlobalString("Login_Button_Login"));
        this.setSize(this.adapter.getGlobalBaseSize("LOGIN_DIALOG_WIDTH"),
                this.adapter.getGlobalBaseSize("LOGIN_DIALOG_HEIGHT"));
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
     * Index loop over the live list, so a listener added during dispatch is also called in the
     * same pass.
     */
    public void fireActionPerformed(ActionEvent e)
    {
        for (int i = 0; i < this.listeners.size(); i++)
        {
            listeners.get(i).actionPerformed(e);
        }
    }

    /**
     * Commands with no branch here are ignored.
     */
    class Handler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();
            if (cmd.equals("go_register"))
            {
                setTitle(adapter.getGlobalString("Login_Button_Reg"));
                layoutContent.show(panelContent, "register");
            }
            else if (cmd.equals("go_login"))
            {
                setTitle(adapter.getGlobalString("Login_Button_Login"));
                layoutContent.show(panelContent, "login");
            }
            else if (cmd.equals("go_forgetpwd_sendsms"))
            {
                setTitle(adapter.getGlobalString("Login_Title_ForgetPwd"));
                // Both recovery panels are cleared each time recovery starts, so no earlier input
                // survives.
                panelFS.clearCompValue();
                panelFI.clearCompValue();
                layoutContent.show(panelContent, "fs");
            }
            else if (cmd.equals("go_forgetpwd_inputpwd"))
            {
                // The second recovery step needs the mobile number and sms value from the first,
                // so they are copied before it is shown.
                panelFI.setMobile(panelFS.getMobile());
                panelFI.setSendsms(panelFS.getSendsms());
                setTitle(adapter.getGlobalString("Login_Title_ForgetPwd"));
                layoutContent.show(panelContent, "fi");
            }
            else if (cmd.equals("complete_login"))
            {
                // The frame closes before its listeners hear complete_login, and the event's
                // source is this Handler, not the frame.
                close();
                fireActionPerformed(new ActionEvent(this, 0,
                        "complete_login"));
            }
            else if (cmd.equals("complete_register"))
            {
                close();
                // After registration the contacts app is asked to run its autoCreateVcard action
                // before listeners are told.
                OAppManager.getInstance().execAction("OriContacts",
                        "autoCreateVcard", new Object[0], false);
                fireActionPerformed(new ActionEvent(this, 0,
                        "complete_register"));
            }
            else if (cmd.equals("complete_forgetpwd"))
            {
                // Finishing or cancelling recovery both return to the login card and its title.
                setTitle(adapter.getGlobalString("Login_Button_Login"));
                layoutContent.show(panelContent, "login");
            }
            else if (cmd.equals("cancel_forgetpwd"))
            {
                setTitle(adapter.getGlobalString("Login_Button_Login"));
                layoutContent.show(panelContent, "login");
            }
        }
    }

}
