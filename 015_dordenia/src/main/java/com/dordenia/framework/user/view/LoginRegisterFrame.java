/*
 * A login window that holds four cards in one CardLayout: login, register, forgot-password
 * send-SMS and forgot-password new password. The inner Handler receives commands from all four
 * panels and changes the title and the visible card together. Login and register completions close
 * the frame and pass the event on to outside listeners. Before that, register also asks the app
 * manager to run "autoCreateVcard" in "OriContacts". Forgot-password completion or cancel stays
 * inside the frame and returns to the login card without notifying anyone.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class LoginRegisterFrame extends ONormalFrame {

    private UIAdapterUtil adapter;
    private JPanel panelContent;
    private LoginPanel panelLogin;
    private RegisterPanel panelRegister;
    private ForgetpwdSendsmsPanel panelFS;
    private ForgetpwdInputnewpwdPanel panelFI;
    /**
     * Card names are "login", "register", "fs" and "fi"; show calls in Handler must use these same
     * strings.
     */
    private CardLayout layoutContent;

    private Handler handler;
    private List<ActionListener> listeners;

    public LoginRegisterFrame (){
        super("", "", false, new boolean[]{false, false, false});
        init();
    }

    private void init() {
        log = OriLog.getLogger(LoginRegisterFrame.class);
        adapter = UIAdapterUtil.getInstance();
        listeners = new ArrayList<ActionListener>();
        handler = new Handler();

        panelContent = new JPanel();
        panelContent.setOpaque(false);
        layoutContent = new CardLayout();
        panelContent.setLayout(layoutContent);

        panelLogin = new LoginPanel();
        panelLogin.addActionListener(handler);
        panelRegister = new RegisterPanel();
        panelRegister.addActionListener(handler);
        panelFS = new ForgetpwdSendsmsPanel();
        panelFS.addActionListener(handler);
        panelFI = new ForgetpwdInputnewpwdPanel();
        panelFI.addActionListener(handler);

        // The first card added, "login", is the one shown at start, which matches the login title
        // set below.
        panelContent.add(panelLogin, "login");
        panelContent.add(panelRegister, "register");
        panelContent.add(panelFS, "fs");
        panelContent.add(panelFI, "fi");

        this.setFrameIconShowed(false);
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setClosable(true);
        this.setTitle(adapter.getGlobalString("Login_Button_Login"));
        this.setSize(adapter.getGlobalBaseSize("LOGIN_DIALOG_WIDTH"), adapter.getGlobalBaseSize("LOGIN_DIALOG_HEIGHT"));

        this.setWorkPane(panelContent);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * Listeners run in registration order; the size is read again each pass, so one added during
     * dispatch is also called.
     */
    public void fireActionPerformed(ActionEvent e) {
        for (int i=0; i<listeners.size(); i++) {
            ActionListener listener = listeners.get(i);
            listener.actionPerformed(e);
        }
    }

    class Handler implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            // Each navigation branch sets the title and shows the card together, so the two stay
            // consistent.
            if (cmd.equals("go_register")) {
                setTitle(adapter.getGlobalString( "Login_Button_Reg"));
                layoutContent.show(panelContent, "register");
            } else if (cmd.equals("go_login")) {
                setTitle(adapter.getGlobalString( "Login_Button_Login"));
                layoutContent.show(panelContent, "login");
            } else if (cmd.equals("go_forgetpwd_sendsms")) {
                setTitle(adapter.getGlobalString( "Login_Title_ForgetPwd"));
                // Both forgot-password panels are cleared on entry, so an earlier attempt leaves
                // no input behind.
                panelFS.clearCompValue();
                panelFI.clearCompValue();
                layoutContent.show(panelContent, "fs");
            } else if (cmd.equals("go_forgetpwd_inputpwd")) {
                // The mobile number and SMS value from step one are copied into step two; on this
                // path the new-password panel is not cleared, unlike in ForgetpwdFrame.
                panelFI.setMobile(panelFS.getMobile());
                panelFI.setSendsms(panelFS.getSendsms());
                setTitle(adapter.getGlobalString( "Login_Title_ForgetPwd"));
                layoutContent.show(panelContent, "fi");
            } else if (cmd.equals("complete_login")) {
                // The frame is closed before listeners are told of the login.
                close();
                fireActionPerformed(new ActionEvent(this, 0, "complete_login"));
            } else if (cmd.equals("complete_register")) {
                close();
                // The vcard action runs synchronously here, with no arguments and a false flag,
                // and it finishes before listeners hear "complete_register".
                OAppManager.getInstance().execAction("OriContacts", "autoCreateVcard", new Object[0], false);
                fireActionPerformed(new ActionEvent(this, 0, "complete_register"));
            } else if (cmd.equals("complete_forgetpwd")) {
                // Forgot-password completion and cancel do the same thing here: they return to the
                // login card and title, and outside listeners are not notified.
                setTitle(adapter.getGlobalString( "Login_Button_Login"));
                layoutContent.show(panelContent, "login");
            } else if (cmd.equals("cancel_forgetpwd")) {
                setTitle(adapter.getGlobalString( "Login_Button_Login"));
                layoutContent.show(panelContent, "login");
            }
        }
    }
}
