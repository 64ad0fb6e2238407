/*
 * Password-recovery setup pane that swaps between an SMS-verification card and a new-password
 * card, both inside a white centred panel. The cards report their buttons through action commands
 * handled here. Commands that leave the pane become navigation events fired on the Swing thread.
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

public class InitForgetPassPane extends InitBusinessPane implements ActionListener {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private int space = adapter.getGlobalBaseSize("SPACING");
    private JPanel panelContent;
    private ForgetpwdSendsmsPanel panelFS;
    private ForgetpwdInputnewpwdPanel panelFI;
    private CardLayout layoutContent;

    public InitForgetPassPane() {
        initComponents();
    }

    /**
     * The base class has no layout, so the white panel and the card container are placed with
     * explicit bounds. The card area is inset ten spacings on each side: with content width 600
     * and spacing 8, it is 440 wide at x=80.
     */
    private void initComponents(){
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
        panelContent.add(panelFS,"fs");
        panelContent.add(panelFI, "fi");

        int contentW = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_WIDTH");
        int contentH = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_HEIGHT");
        int offsetx = (adapter.getFrameWidth() - contentW) / 2;
        panel.setBounds(offsetx, space * 10, contentW, contentH);
        int mainW = contentW - space * 20;
        panelContent.setBounds(space * 10,space * 10, mainW, contentH - 20 * space);
        panel.add(panelContent);

        this.add(panel);
    }

    /**
     * Clears both cards and shows the SMS card, so each visit starts from an empty first step.
     */
    public void doInit(){
        panelFS.clearCompValue();
        panelFI.clearCompValue();
        layoutContent.show(panelContent, "fs");
    }
    public String getNaviTitle(){
        return adapter.getGlobalString("Init_Navi_Account_ForgetPwd");
    }
    /**
     * Defers the event with invokeLater so the listener runs after the current action handling has
     * finished.
     */
    private void goToPage(int pagetype){
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                NaviChangeEvent e = new NaviChangeEvent(pagetype);
                fireNavigationChanged(e);
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if(cmd.equals("go_forgetpwd_sendsms")) {
            panelFS.clearCompValue();
            panelFI.clearCompValue();
            layoutContent.show(panelContent, "fs");
        }else if(cmd.equals("go_forgetpwd_inputpwd")) {
            // The mobile number and SMS value entered on the first card are copied to the second
            // before it is shown.
            panelFI.setMobile(panelFS.getMobile());
            panelFI.setSendsms(panelFS.getSendsms());
            layoutContent.show(panelContent, "fi");
        }else if(cmd.equals("go_login")) {
            goToPage(4);
        }else if(cmd.equals("complete_forgetpwd")) {
            goToPage(5);
        }else if(cmd.equals("cancel_forgetpwd")) {
            goToPage(5);
        }
    }
}
