/*
 * A two-step password-reset window that shows a send-SMS panel and then a new-password panel as
 * cards of one CardLayout. The inner Handler receives the commands of both panels and switches
 * cards. Going to the second step copies the mobile number and SMS value from the first panel into
 * the second. Completion closes the frame and then passes "complete_forgetpwd" on to listeners
 * added through addActionListener, while cancel only closes it.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ForgetpwdFrame extends ONormalFrame {

    private UIAdapterUtil adapter;
    private JPanel panelContent;
    private ForgetpwdSendsmsPanel panelFS;
    private ForgetpwdInputnewpwdPanel panelFI;
    /**
     * Cards are keyed "fs" and "fi"; the names given to add and to show must match exactly.
     */
    private CardLayout layoutContent;

    private Handler handler;
    /**
     * Outside listeners hear only about completion, never about moves between steps.
     */
    private List<ActionListener> listeners;

    public ForgetpwdFrame (){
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

        panelFS = new ForgetpwdSendsmsPanel();
        // The first step has its back button hidden and its next button relabelled from a global
        // string.
        panelFS.getButtonLast().setVisible(false);
        panelFS.getButtonNext().setText(adapter.getGlobalString("Login_Button_Next"));
        panelFS.addActionListener(handler);
        panelFI = new ForgetpwdInputnewpwdPanel();
        panelFI.addActionListener(handler);

        // CardLayout shows the first card added, so the frame opens on the send-SMS step.
        panelContent.add(panelFS, "fs");
        panelContent.add(panelFI, "fi");

        this.setFrameIconShowed(false);
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setClosable(true);
        this.setTitle(adapter.getGlobalString("Login_Title_ForgetPwd"));
        this.setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));

        this.setWorkPane(panelContent);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * Listeners are called in registration order on the caller's thread, and the size is read
     * again on each pass, so a listener added during dispatch is also called.
     */
    public void fireActionPerformed(ActionEvent e) {
        for (int i=0; i<listeners.size(); i++) {
            ActionListener listener = listeners.get(i);
            listener.actionPerformed(e);
        }
    }

    /**
     * Delegates to the new-password panel, so the result reflects whatever that panel holds when
     * this is called.
     */
    public String getEncryptNewPass() {
        return panelFI.getEncryptNewPass();
    }

    class Handler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            // The command must not be null; any command not matched below is ignored.
            if (cmd.equals("go_forgetpwd_sendsms")) {
                // Both panels are cleared when returning to step one, so a restart never shows
                // earlier input.
                panelFS.clearCompValue();
                panelFI.clearCompValue();
                layoutContent.show(panelContent, "fs");
            } else if (cmd.equals("go_forgetpwd_inputpwd")) {
                // The mobile number and SMS value must be copied before the card is shown, because
                // the new-password panel depends on them.
                panelFI.setMobile(panelFS.getMobile());
                panelFI.setSendsms(panelFS.getSendsms());
                panelFI.clearCompValue();
                layoutContent.show(panelContent, "fi");
            } else if (cmd.equals("complete_forgetpwd")) {
                // The frame is closed before listeners run, so they see it already closed.
                close();
                fireActionPerformed(new ActionEvent(this, 0, "complete_forgetpwd"));
            } else if (cmd.equals("cancel_forgetpwd")) {
                close();
            }
        }
    }
}
