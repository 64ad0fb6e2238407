/*
 * Runs a two-step password reset inside a fixed-size white card that is centered horizontally in
 * the frame. A CardLayout switches between the SMS-sending panel and the new-password panel. This
 * pane listens to both panels and dispatches on each action command. Going to step two copies the
 * mobile number and code out of step one, while returning to step one or calling doInit clears
 * both panels. The remaining commands become navigation events, which are fired later on the Swing
 * event thread.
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

    /**
     * Read once when the field is initialized; every offset and inset below is a multiple of it.
     */
    private int space = adapter.getGlobalBaseSize("SPACING");

    /**
     * 页面内容Panel
     */
    private JPanel panelContent;

    /**
     * 第一步：发送短信
     */
    private ForgetpwdSendsmsPanel panelFS;

    /**
     * 第二步：输入新密码
     */
    private ForgetpwdInputnewpwdPanel panelFI;

    private CardLayout layoutContent;

    public InitForgetPassPane() {
        initComponents();
    }

    private void initComponents() {
        JPanel panel = new JPanel();
        panel.setBackground(adapter.getGlobalColor("WHITE"));
        panel.setOpaque(true);
        // A null layout is used so that the setBounds calls below decide the card's position and
        // size.
        panel.setLayout(null);

        panelContent = new JPanel();
        panelContent.setOpaque(false);
        layoutContent = new CardLayout();
        panelContent.setLayout(layoutContent);

        panelFS = new ForgetpwdSendsmsPanel();
        // 修改下一步按钮文字
        panelFS.getButtonNext().setText(adapter.getGlobalString("Login_Button_Next"));
        // Both panels report their buttons to this pane, where actionPerformed dispatches on the
        // command string.
        panelFS.addActionListener(this);

        panelFI = new ForgetpwdInputnewpwdPanel();
        panelFI.addActionListener(this);

        // The card names "fs" and "fi" must match the names passed to layoutContent.show elsewhere
        // in this class.
        panelContent.add(panelFS, "fs");
        panelContent.add(panelFI, "fi");

        // LoginPanel的面板宽
        int contentW = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_WIDTH");
        // LoginPanel的面板高
        int contentH = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_HEIGHT");
        // LoginPanel面板的位置X轴方向上距离
        int offsetx = (adapter.getFrameWidth() - contentW) / 2;

        // For example, a frame width of 1000 and a contentW of 400 give offsetx = 300, and the
        // card sits 10 * space below the top.
        panel.setBounds(offsetx, 10 * space, contentW, contentH);

        // 要加进来20 * space是因为面板本身和父面板有一定距离10 * space左右
        int mainW = contentW - 20 * space;
        // For example, with space = 2 and contentW = 400, the content is inset by 20 on every side
        // and mainW = 360.
        panelContent.setBounds(10 * space, 10 * space, mainW, contentH - 20 * space);

        panel.add(panelContent);
        add(panel);
    }

    @Override
    public void doInit() {
        // 清空第一步数据
        panelFS.clearCompValue();
        // 清空第二步数据
        panelFI.clearCompValue();
        // 显示第一步
        layoutContent.show(panelContent, "fs");
    }

    @Override
    public String getNaviTitle() {
        return adapter.getGlobalString("Init_Navi_Account_ForgetPwd");
    }

    /**
     * 该方法提供跳转到指定页面
     * 
     * @param pagetype
     */
    private void goToPage(final int pagetype) {
        // Deferring the navigation event lets the current button event finish before listeners
        // swap pages.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                NaviChangeEvent event = new NaviChangeEvent(pagetype);
                fireNavigationChanged(event);
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // 返回第一步发送短信
        if (cmd.equals("go_forgetpwd_sendsms")) {
            panelFS.clearCompValue();
            panelFI.clearCompValue();
            layoutContent.show(panelContent, "fs");
        } else if (cmd.equals("go_forgetpwd_inputpwd")) {
            // 第一步获取到的验证信息将在第二步界面中自动带出
            panelFI.setMobile(panelFS.getMobile());
            // The identify code from step one is passed to step two through setSendsms.
            panelFI.setSendsms(panelFS.getIdentifyCode());
            layoutContent.show(panelContent, "fi");
        }
        // 由于网速或其他因素导致短信没有及时收到时，点击返回上一步返回登录页面
        else if (cmd.equals("go_login")) {
            goToPage(4);
        }
        // 确定按钮
        else if (cmd.equals("complete_forgetpwd")) {
            // Confirm and cancel both navigate with page type 5, so they currently lead to the
            // same page.
            goToPage(5);
        }
        // 取消按钮
        else if (cmd.equals("cancel_forgetpwd")) {
            goToPage(5);
        }
    }

}
