/*
 * Runs a two-step internal frame that registers a cloud user by mobile number. A CardLayout
 * switches between a mobile-entry card and a verification-code card, and each switch relabels the
 * shared Yes/No buttons and gives them new action commands. Every click goes to actionPerformed,
 * which dispatches on the command. "Next" and "ReSend" request an SMS through
 * UserCloudManageService and keep the returned code in sendsms; "Complete" compares the typed code
 * with it, then registers, logs in and adds the id to the vCard. A background thread counts down
 * the resend button until the volatile stop flag is set, and registered listeners get an "ok"
 * event after success.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Listens to its own buttons, checkbox and link as an ActionListener, and to both text fields as a
 * DocumentListener so that any edit hides the error labels.
 */
public class RegisterCloudUserFrame extends ONormalFrame implements ActionListener, DocumentListener {

    /**
     * logger
     */
    private static Logger logger = OriLog.getLogger(RegisterCloudUserFrame.class);
    /**
     * Holds both cards under the names "FirstPanel" and "SecondPanel"; goFirstPanel picks which
     * one layoutMain shows.
     */
    private JPanel panelMain;
    private CardLayout layoutMain;
    private JPanel panelFirstReg;
    private JPanel panelSecondReg;
    private JPanel panelThirdReg;
    /**
     * The number the whole flow works on. It comes from the constructor argument, the current user
     * or the text field on "Next", and is later used by ReSend and Complete.
     */
    private String mobilecode;
    private UIAdapterUtil adapter;

    /**
     * Row height and gap read once from global base sizes; both layout managers compute every
     * position from them.
     */
    private int compHeight;
    private int space;
    private Font descFont;
    private JLabel labelTip; // 输入手机号码
    private JLabel label; // 手机号码
    private JLabel labelInputMobileError; // 输入手机号码 错误提醒
    private OTextField textfield;   // 手机号码 输入框

    private OCheckBox checkbox;     // 同意条款
    private OHref href;             // 服务条款

    private JLabel labelTipInputIdentifyCode1; // 手机号码验证界面 提示1
    private JLabel labelTipInputIdentifyCodeMobile; // 手机号码验证界面 手机号码
    private JLabel labelTipInputIdentifyCode2; // 手机号码验证界面 提示2
    private OTextField textfieldInputIdentifyCode; // 手机号码验证界面 验证码输入框
    private OButtonEx btnReSendIdentifyCode; // 重新发送
    private JLabel labelErrorInputIdentifyCode; // 错误提醒

    /**
     * 获取到的验证码
     */
    private String sendsms;

    /**
     * 线程停止标识
     */
    private volatile boolean stop = false;

    /**
     * 计数
     */
    private int count;

    /**
     * Receives the "ok" event fired after a successful registration, in registration order.
     */
    private List<ActionListener> listeners;

    /**
     * Both cards are built before any branch below runs, because the branches write to textfield,
     * labelInputMobileError and btnReSendIdentifyCode, which the two create methods assign.
     */
    public RegisterCloudUserFrame(String mobile) {
        super("", "", true, new boolean[] { true, true, false });

        adapter = UIAdapterUtil.getInstance();
        // Assigned before the panels are built, since createInputIdentifyCodePanel formats its tip
        // labels with mobilecode.
        this.mobilecode = mobile;

        listeners = new ArrayList<ActionListener>();

        setTitle(adapter.getGlobalString("CloudUser_Title_Register"));
        compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
        descFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        panelMain = new JPanel();
        panelMain.setOpaque(false);
        layoutMain = new CardLayout();
        panelMain.setLayout(layoutMain);

        panelFirstReg = createInputMobilePanel();
        panelSecondReg = createInputIdentifyCodePanel();

        panelMain.add(panelFirstReg, "FirstPanel");
        panelMain.add(panelSecondReg, "SecondPanel");

        // Each button gets one listener; goFirstPanel later changes only its text and action
        // command, so actionPerformed tells the steps apart by command alone.
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);

        // With a number given, an SMS is requested right away and the frame opens on the
        // verification card.
        if (mobile != null && !mobile.isEmpty()) { // 手机号码验证界面
            textfield.setText(this.mobilecode);

            // 发送验证码
            JSONObject sendsmsRet = UserCloudManageService.getInstance().sendsms(mobilecode, "1");
            int returncode = sendsmsRet.optInt("returncode");
            if (returncode == 1) {
                goFirstPanel(false);
                sendsms = sendsmsRet.optString("result");
                // An empty result counts as a failed send: resend is enabled at once so the user
                // can retry, and no countdown starts.
                if (sendsms == null || sendsms.isEmpty()) {
                    btnReSendIdentifyCode.setEnabled(true);
                    labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                    labelInputMobileError.setVisible(true);
                    return;
                }
                startCountResend();
            } else if (returncode == 900803) {
                goFirstPanel(true);
                btnReSendIdentifyCode.setEnabled(false);
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_RegSendsmsError_MobileReged"));
                labelInputMobileError.setVisible(true);
            } else {
                goFirstPanel(false);
                btnReSendIdentifyCode.setEnabled(true);
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                labelInputMobileError.setVisible(true);
            }
        } else { // 输入手机号码界面
            // Without a number, the field is prefilled from the current user's mobile if there is
            // one, and the mobile card is shown.
            mobilecode = UserManageService.getInstance().getCurrentUser().getMobileNo();
            if (mobilecode != null && !mobilecode.isEmpty()) {
                textfield.setText(this.mobilecode);
            }

            goFirstPanel(true);
        }

        setFrameIconShowed(false);
        setMaximizable(false);
        setIconifiable(false);
        setClosable(true);
        setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
        setWorkPane(panelMain);
    }

    /**
     * Assigns the widget fields as it creates them. FirstRegPanelLayout positions them through
     * those fields, not through the order they are added.
     */
    private JPanel createInputMobilePanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);

        labelTip = new JLabel(adapter.getGlobalString("CloudUser_Tip_InputMobile"));
        labelTip.setFont(descFont);

        label = new JLabel(adapter.getGlobalString("CloudUser_Tip_MobileCode"));
        label.setFont(descFont);

        labelInputMobileError = new JLabel();
        labelInputMobileError.setFont(descFont);
        labelInputMobileError.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
        labelInputMobileError.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png")));
        labelInputMobileError.setVisible(false);

        textfield = new OTextField();
        // Edits call textUpdate, which hides a stale error once the user starts correcting input.
        textfield.getDocument().addDocumentListener(this);
        textfield.setCaption(adapter.getGlobalString("CloudUser_Caption_InputMobile"));

        checkbox = new OCheckBox(adapter.getGlobalString("CloudUser_Checkbox_Service"));
        checkbox.setFont(descFont);
        // Starts checked, so "Next" is enabled at first; unchecking sends "AgreeService", which
        // disables the Yes button.
        checkbox.setSelected(true);
        checkbox.setActionCommand("AgreeService");
        checkbox.addActionListener(this);

        href = new OHref(adapter.getGlobalString("CloudUser_Href_Service"));
        href.setFont(descFont);
        href.setActionCommand("ShowServiceStatement");
        href.addActionListener(this);

        panel.setLayout(new FirstRegPanelLayout());
        panel.add(labelTip);
        panel.add(label);
        panel.add(labelInputMobileError);
        panel.add(textfield);
        panel.add(checkbox);
        panel.add(href);

        return panel;
    }

    private JPanel createInputIdentifyCodePanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);

        // These labels are formatted once, with mobilecode as it is at construction; later only
        // labelTipInputIdentifyCodeMobile is reset, on "Next".
        labelTipInputIdentifyCode1 = new JLabel(String.format(adapter.getGlobalString("CloudUser_Tip_InputIdentifyCode1"), mobilecode));
        labelTipInputIdentifyCode1.setFont(descFont);

        labelTipInputIdentifyCodeMobile = new JLabel(String.format("+86 %s", mobilecode));
        labelTipInputIdentifyCodeMobile.setFont(descFont);
        labelTipInputIdentifyCodeMobile.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        labelTipInputIdentifyCode2 = new JLabel(String.format(adapter.getGlobalString("CloudUser_Tip_InputIdentifyCode2"), mobilecode));
        labelTipInputIdentifyCode2.setFont(descFont);

        textfieldInputIdentifyCode = new OTextField();
        textfieldInputIdentifyCode.getDocument().addDocumentListener(this);
        textfieldInputIdentifyCode.setCaption(adapter.getGlobalString("CloudUser_Caption_InputIdentifyCode"));

        // The resend format string gets "" when idle and "(n)" during the countdown, so one
        // resource key serves both states.
        btnReSendIdentifyCode = new OButtonEx(String.format(adapter.getGlobalString("CloudUser_Button_ReSend"), ""),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnReSendIdentifyCode.setActionCommand("ReSend");
        btnReSendIdentifyCode.addActionListener(this);

        labelErrorInputIdentifyCode = new JLabel();
        labelErrorInputIdentifyCode.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png")));
        labelErrorInputIdentifyCode.setFont(descFont);
        labelErrorInputIdentifyCode.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
        labelErrorInputIdentifyCode.setVisible(false);

        panel.setLayout(new SecondRegPanelLayout());
        panel.add(labelTipInputIdentifyCode1);
        panel.add(labelTipInputIdentifyCodeMobile);
        panel.add(labelTipInputIdentifyCode2);
        panel.add(textfieldInputIdentifyCode);
        panel.add(btnReSendIdentifyCode);
        panel.add(labelErrorInputIdentifyCode);

        return panel;
    }

    /**
     * Resets stop and count, disables resend, then starts a thread that rewrites the button text
     * each second. The loop runs while count > -1, so it shows 60 down to 0 (61 ticks of about one
     * second each) before restoring the text and enabling the button. Setting stop ends the loop
     * after at most the current sleep.
     */
    private void startCountResend() {
        stop = false;
        count = 60;
        btnReSendIdentifyCode.setEnabled(false);
        Thread t = new Thread() {
            public void run() {
                while (stop == false && count > -1) {
                    try {
                        btnReSendIdentifyCode.setText(String.format(adapter.getGlobalString("CloudUser_Button_ReSend"), "(" + count + ")"));
                        Thread.sleep(1000);
                        // The decrement comes after the sleep inside the try, so an interrupt
                        // skips it and that pass repeats the same number.
                        count--;
                    } catch (InterruptedException ex) {
                    }
                }
                btnReSendIdentifyCode.setText(String.format(adapter.getGlobalString("CloudUser_Button_ReSend"), ""));
                btnReSendIdentifyCode.setEnabled(true);
            }
        };
        t.setName("RegCloudUser_ReSendCountThread");
        t.start();
    }

    public void addActionListener(ActionListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Calls each listener in turn on the caller's thread, indexing the list in the order listeners
     * were added.
     */
    public void fireActionPerformed(ActionEvent e) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).actionPerformed(e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // The cast assumes every event source is a JComponent; the wait cursor below is set on
        // whichever component was clicked.
        JComponent comp = (JComponent) e.getSource();
        if (command.equals("Next")) { // 已有登录名，上传验证码 发送验证码
            // Checks run in order: empty, format, network, then the SMS request. Each failure
            // shows a message on labelInputMobileError and returns.
            mobilecode = textfield.getText().trim();

            // 验证手机号
            if (mobilecode.isEmpty()) {
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Error_MobileNull"));
                labelInputMobileError.setVisible(true);
                return;
            }
            boolean checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(mobilecode);
            if (!checkMobilePhone) {
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Error_MobileFormatError"));
                labelInputMobileError.setVisible(true);
                return;
            }

            // The wait cursor is set only after the local checks, so every later return path must
            // reset it with setCursor(null).
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // 验证网络
            boolean networkConnection = NetWorkUtils.isInternetReachable();
            if (!networkConnection) {
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
                labelInputMobileError.setVisible(true);
                comp.setCursor(null);
                return;
            }

            // 发送验证码
            JSONObject sendsmsRet = UserCloudManageService.getInstance().sendsms(mobilecode, "1");
            int returncode = sendsmsRet.optInt("returncode");
            if (returncode == 1) {
                sendsms = sendsmsRet.optString("result");
                if (sendsms == null || sendsms.isEmpty()) {
                    labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                    labelInputMobileError.setVisible(true);
                    comp.setCursor(null);
                    return;
                }
                comp.setCursor(null);
                // Refreshed here because the label was formatted at construction with a number
                // that may since have changed in the field.
                labelTipInputIdentifyCodeMobile.setText(String.format("+86 %s", mobilecode));
                goFirstPanel(false);
                startCountResend();
            } else if (returncode == 900803) {
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_RegSendsmsError_MobileReged"));
                labelInputMobileError.setVisible(true);
                comp.setCursor(null);
                return;
            } else {
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                labelInputMobileError.setVisible(true);
                comp.setCursor(null);
                return;
            }
        } else if (command.equals("Cancel")) { // 取消
            close();
        } else if (command.equals("ReInput")) { // 验证界面 --> 手机号码输入界面
            // Stopping the countdown lets its thread re-enable the resend button before the user
            // returns to the mobile card.
            stop = true;
            if (mobilecode != null && !mobilecode.isEmpty()) {
                textfield.setText(this.mobilecode);
            }
            goFirstPanel(true);
        } else if (command.equals("Complete")) { // 完成设置
            // 验证数据
            String identifyCode = textfieldInputIdentifyCode.getText().trim();
            if (identifyCode.isEmpty()) {
                labelErrorInputIdentifyCode.setText(adapter.getGlobalString("CloudUser_Error_IdentifyCodeNull"));
                labelErrorInputIdentifyCode.setVisible(true);
                return;
            }
            boolean checkIdentifyCode = UserCloudFrameFactory.checkIdentifyCode(identifyCode);
            if (!checkIdentifyCode) {
                labelErrorInputIdentifyCode.setText(adapter.getGlobalString("CloudUser_Error_IdentifyCodeFormatError"));
                labelErrorInputIdentifyCode.setVisible(true);
                return;
            }
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // 验证网络
            boolean networkConnection = NetWorkUtils.isInternetReachable();
            if (!networkConnection) {
                labelErrorInputIdentifyCode.setText(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
                labelErrorInputIdentifyCode.setVisible(true);
                comp.setCursor(null);
                return;
            }

            // 验证验证码是否正确
            if (!identifyCode.equals(sendsms)) {
                comp.setCursor(null);
                labelErrorInputIdentifyCode.setText(adapter.getGlobalString("CloudUser_Error_IdentifyCodeFormatError"));
                labelErrorInputIdentifyCode.setVisible(true);
                return;
            }

            // The mobile number is used as both user name and mobile. Full name and password come
            // from the "username" and "password" system properties, and the password is hashed
            // with SHA-256 before it is sent.
            DordeniaCloudUser user = new DordeniaCloudUser();
            user.setUserName(mobilecode);
            user.setMobile(mobilecode);
            user.setFullName(DordeniaSystem.getInstance().getProperty("username").toString());
            String password = DordeniaSystem.getInstance().getProperty("password").toString();
            user.setPassword(DataStoreUtil.encryptStrBySHA256(password));
            JSONObject registerCloudUser = UserCloudManageService.getInstance().registerCloudUser(user, identifyCode);
            // returncode 1 continues below. 900801 shows the format error, 800201 closes this
            // frame and opens an alert, and any other code shows the server error; all three
            // return.
            if (registerCloudUser.optInt("returncode") != 1) {
                if (registerCloudUser.optInt("returncode") == 900801) {
                    labelErrorInputIdentifyCode.setText(adapter.getGlobalString("CloudUser_Error_IdentifyCodeFormatError"));
                    labelErrorInputIdentifyCode.setVisible(true);
                    comp.setCursor(null);
                    return;
                } else if (registerCloudUser.optInt("returncode") == 800201) {
                    labelErrorInputIdentifyCode.setText(adapter.getGlobalString("CloudUser_RegError_MobileReged"));
                    labelErrorInputIdentifyCode.setVisible(true);
                    comp.setCursor(null);
                    close();
                    // The parent is looked up after close. If there is none, frameclass stays ""
                    // and the alert is opened without being locked to a parent.
                    OBaseFrame parentframe = FrameUtil.getParentFrame(this);
                    String frameclass = "";
                    if (parentframe != null) {
                        frameclass = parentframe.getFrameClass();
                    }
                    OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), frameclass,
                            adapter.getGlobalString("CloudUser_RegError_MobileReged"), OConfirmFrame.ConfirmType.INFORMATION);
                    alert.getBtnYes().setText(adapter.getGlobalString("CloudUser_Guide_Button_Known"));
                    if (parentframe != null) {
                        alert.lockFrame(parentframe);
                    }
                    alert.open();
                    return;
                } else {
                    labelErrorInputIdentifyCode.setText(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
                    labelErrorInputIdentifyCode.setVisible(true);
                    comp.setCursor(null);
                    return;
                }
            }
            // On success the "result" field is the new user id, set on the user before it is saved
            // locally.
            String userid = registerCloudUser.optString("result");
            user.setUserId(userid);
            UserCloudManageService.getInstance().addLocalCloudUser(user);

            comp.setCursor(null);

            // 把当前注册的用户放进系统变量
            DordeniaSystem.getInstance().putProperty("cydowuser", user);
            // Logs in with the already-hashed password that getPassword returns.
            JSONObject retObj = UserCloudManageService.getInstance().login(user.getMobile(), user.getPassword());
            if (retObj.optInt("returncode") != 1) {
                logger.error("dordenia cloud user login failed : " + retObj.optInt("returncode") + " " + retObj.optString("returnmsg"));
            }

            // 添加到vcard
            addDordeniaIDToVcard(userid);

            // Closes first, which also stops the countdown, then fires "ok" with id 0 so that
            // listeners run after the frame is gone.
            close();
            fireActionPerformed(new ActionEvent(this, 0, "ok"));

        } else if (command.equals("AgreeService")) {
            // Yes is enabled exactly when the service terms checkbox is checked.
            if (checkbox.isSelected()) {
                getBtnYes().setEnabled(true);
            } else {
                getBtnYes().setEnabled(false);
            }
        } else if (command.equals("ShowServiceStatement")) {
            showServiceStatement();
        } else if (command.equals("ReSend")) { // 重发发送验证码
            // Resends to the stored mobilecode and clears the cursor right after the call. Success
            // restarts the countdown, which disables the button; every failure path enables it.
            // Errors appear on the mobile card's label.
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            JSONObject sendsmsRet = UserCloudManageService.getInstance().sendsms(mobilecode, "1");
            comp.setCursor(null);
            int returncode = sendsmsRet.optInt("returncode");
            if (returncode == 1) {
                sendsms = sendsmsRet.optString("result");
                if (sendsms == null || sendsms.isEmpty()) {
                    btnReSendIdentifyCode.setEnabled(true);
                    labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                    labelInputMobileError.setVisible(true);
                    return;
                }
                startCountResend();
            } else if (returncode == 900803) {
                btnReSendIdentifyCode.setEnabled(true);
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_RegSendsmsError_MobileReged"));
                labelInputMobileError.setVisible(true);
            } else {
                btnReSendIdentifyCode.setEnabled(true);
                labelInputMobileError.setText(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                labelInputMobileError.setVisible(true);
            }
        }
    }

    /**
     * 把cydowID添加到vCard中<br>
     *
     * 增加vcard节点
     */
    public boolean addDordeniaIDToVcard(String cydowid) {
        // Sends the id under the key "cydowid" to the "OriContactsService.addDordeniaIDToVcard"
        // service and casts its result to Boolean. Any exception, including from the cast, is
        // logged and yields false.
        try {
            JSONObject Info = new JSONObject();
            Info.put("cydowid", cydowid);
            return (Boolean) Service.execute("OriContactsService.addDordeniaIDToVcard", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    private void showServiceStatement() {
        CloudUserServiceStatementPane.showDialog(this);
    }

    /**
     * true shows FirstPanel with Next/Cancel; false shows SecondPanel with ReInput on Yes and
     * Complete on No. Components are relaid out before the card changes.
     */
    private void goFirstPanel(boolean flag) {
        if (flag) {
            getBtnYes().setText(adapter.getGlobalString("CloudUser_Button_Next"));
            getBtnYes().setActionCommand("Next");
            getBtnNo().setText(adapter.getGlobalString("Global_Button_Cancel"));
            getBtnNo().setActionCommand("Cancel");
            layoutComponents();
            layoutMain.show(panelMain, "FirstPanel");
        } else {
            getBtnYes().setText(adapter.getGlobalString("CloudUser_Button_ReInput"));
            getBtnYes().setActionCommand("ReInput");
            getBtnNo().setText(adapter.getGlobalString("CloudUser_Button_Complete"));
            getBtnNo().setActionCommand("Complete");
            layoutComponents();
            layoutMain.show(panelMain, "SecondPanel");
        }
    }

    /**
     * Setting stop here ends a running countdown thread so it does not keep updating the button
     * after the frame is closed.
     */
    @Override
    public void close() {
        super.close();
        stop = true;
    }

    public void insertUpdate(DocumentEvent e) {
        textUpdate();
    }

    public void removeUpdate(DocumentEvent e) {
        textUpdate();
    }

    public void changedUpdate(DocumentEvent e) {
        textUpdate();
    }

    /**
     * Both fields share this listener, so an edit in either one hides both error labels.
     */
    private void textUpdate() {
        if (labelInputMobileError.isVisible()) {
            labelInputMobileError.setVisible(false);
        }

        if (labelErrorInputIdentifyCode.isVisible()) {
            labelErrorInputIdentifyCode.setVisible(false);
        }
    }

    /**
     * Places components at absolute positions. The add and remove hooks do nothing because
     * components are reached through fields, and preferred and minimum sizes are a fixed 1000 by
     * 1000.
     */
    class FirstRegPanelLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(1000, 1000);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            int offset = 50;

            int offsetx = 50;
            int offsety = 30;
            // Width is the parent width minus a 50 margin on each side. For example, with parent
            // 600, label 80 and space 10, labelTip is 500 wide and textfield starts at 150 with
            // width 400, so both end at 550.
            labelTip.setBounds(offsetx, offsety, parent.getWidth() - 2 * offset, compHeight);
            offsety += compHeight;
            offsety += space;

            int widthlabel = adapter.getStringW(label.getFont(), label.getText());
            label.setBounds(offsetx, offsety, widthlabel, compHeight);

            offsetx += widthlabel;
            offsetx += space * 2;
            textfield.setBounds(offsetx, offsety, labelTip.getBounds().width - widthlabel - space * 2, compHeight);
            offsety += compHeight;
            offsety += space;

            offsetx = 50;
            labelInputMobileError.setBounds(offsetx, offsety, labelTip.getBounds().width, compHeight);
            offsety += compHeight;
            offsety += space;

            // The checkbox is measured with the label's font plus twice RDO_HEIGHT to leave room
            // for the box, and the link is placed immediately to its right.
            widthlabel = adapter.getStringW(label.getFont(), checkbox.getText());
            checkbox.setBounds(offsetx, offsety, widthlabel + adapter.getGlobalBaseSize("RDO_HEIGHT") * 2, compHeight);
            offsetx += checkbox.getBounds().width;

            widthlabel = adapter.getStringW(label.getFont(), href.getText());
            href.setBounds(offsetx, offsety, widthlabel, compHeight);
        }

    }

    /**
     * Row one puts the three tip labels left to right, 2*space apart. Row two has a fixed 400-wide
     * code field followed by the resend button at its default size, and row three holds the error
     * label spanning the parent width minus 100.
     */
    class SecondRegPanelLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(1000, 1000);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            int offset = 50;

            int offsetx = 50;
            int offsety = 50;
            int labW = adapter.getStringW(descFont, labelTipInputIdentifyCode1.getText());
            labelTipInputIdentifyCode1.setBounds(offsetx, offsety, labW, compHeight);
            offsetx += labW;
            offsetx += space * 2;

            labW = adapter.getStringW(descFont, labelTipInputIdentifyCodeMobile.getText());
            labelTipInputIdentifyCodeMobile.setBounds(offsetx, offsety, labW, compHeight);
            offsetx += labW;
            offsetx += space * 2;

            labW = adapter.getStringW(descFont, labelTipInputIdentifyCode2.getText());
            labelTipInputIdentifyCode2.setBounds(offsetx, offsety, labW, compHeight);

            offsety += compHeight;
            offsety += space;

            offsetx = 50;
            // With space 10, the resend button starts at x = 50 + 400 + 10 = 460.
            textfieldInputIdentifyCode.setBounds(offsetx, offsety, 400, compHeight);
            offsetx += 400;
            offsetx += space;
            btnReSendIdentifyCode.setBounds(offsetx, offsety, btnReSendIdentifyCode.getDefaultSize().width,
                    btnReSendIdentifyCode.getDefaultSize().height);

            offsety += compHeight;
            offsety += space;
            offsetx = 50;
            labelErrorInputIdentifyCode.setBounds(offsetx, offsety, parent.getWidth() - offset * 2, compHeight);
        }

    }
}
