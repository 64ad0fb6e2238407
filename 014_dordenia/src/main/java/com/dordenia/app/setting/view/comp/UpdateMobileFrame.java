/*
 * A dialog frame that moves the signed-in user's account to a new mobile number, confirmed by an
 * SMS code. Typing in the number field triggers a live format check through the document listener.
 * The verify-code field's send action calls sendCheck, which validates the number, requests an SMS
 * of type "4" and sets hasSendSms. Pressing OK runs actionPerformed, which checks the number and
 * code again, verifies the SMS, asks the cloud service to rebind with the stored password, and
 * then updates the local user records. Last, it closes the frame and tells registered listeners.
 * The mobile field is shared by all three paths and keeps whichever value was read last.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OVerifyCodeField;
import com.dordenia.framework.widget.basic.validate.OValidatePanel.TipIconType;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.framework.widget.basic.validate.OValidateVerifyCodeField;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.core.IsMobile;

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

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

/**
 * Listens to its own OK button as an ActionListener and to the input documents as a
 * DocumentListener, and also relays a success event to outside ActionListeners.
 */
public class UpdateMobileFrame extends ONormalFrame implements ActionListener, DocumentListener {

    protected UIAdapterUtil adapter;
    protected Logger log;
    protected Font fontTip;
    /**
     * Base spacing unit read from the adapter; the layout and frame size use multiples of it.
     */
    protected int space;
    private JPanel workpane;
    private OValidateTextField textMobilecode;   // 手机号码
    private OValidateVerifyCodeField textIdentifyCode;   // 短信验证码
    /**
     * Trimmed text of the number field, rewritten by checkMobileWhenInput on each edit, by
     * sendCheck and by the OK handler.
     */
    private String mobile;
    /**
     * Set true only when sendCheck gets returncode 1 with a non-empty result; nothing in this
     * class sets it back to false.
     */
    private boolean hasSendSms = false;
    /**
     * Kept from the constructor and passed unchanged to changeBindMobile.
     */
    private String password;
    private JLabel labelTip;

    /**
     * Outside observers; they are called only after a successful rebind.
     */
    private List<ActionListener> listeners;

    public UpdateMobileFrame(String password) {
        super("", "", true, new boolean[]{true, false, true});
        this.password = password;
        init();
    }

    private void init() {
        log = OriLog.getLogger(this.getClass());
        adapter = UIAdapterUtil.getInstance();
        listeners = new ArrayList<ActionListener>();
        fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");

        setTitle(adapter.getLocalString("Set_Title_UpdateMobile"));
        setMaximizable(false);
        setIconifiable(false);
        setClosable(true);
        // The height adds two spacing units to the base frame height, e.g. space 4 adds 8 pixels.
        setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"), adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT")
                        + 2 * space);
        workpane = new JPanel();
        workpane.setOpaque(false);
        workpane.setLayout(new WorkPaneLayout());

        textMobilecode = new OValidateTextField();
        textMobilecode.getInputFiled().setCaption(adapter.getLocalString("Setting_Account_Caption_InputMobile"));
        // Both documents register this listener, but textChanged reacts only to the mobile
        // document.
        textMobilecode.getInputFiled().getDocument().addDocumentListener(this);

        // The getter's sendCheck decides whether a code may be sent and performs the send.
        textIdentifyCode = new OValidateVerifyCodeField(new UpdMoboleVerifyCodeGetter());
        textIdentifyCode.getInputFiled().setCaption(adapter.getGlobalString("Login_Caption_InputSmsCode"));
        textIdentifyCode.getInputFiled().getDocument().addDocumentListener(this);

        labelTip = new JLabel(adapter.getLocalString("Setting_Account_Tip_ChangeMobileErr_Bottom"));
        labelTip.setFont(fontTip);
        labelTip.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        // Stays hidden until the server reports the number is already registered (800201 on
        // rebind, 900803 on send).
        labelTip.setVisible(false);

        // The "ok" command is the only one actionPerformed handles.
        getBtnYes().setActionCommand("ok");
        getBtnYes().addActionListener(this);
        getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));

        workpane.add(textMobilecode);
        workpane.add(textIdentifyCode);
        workpane.add(labelTip);
        setWorkPane(workpane);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * Listeners are called in order of registration, synchronously, on the caller's thread.
     */
    public void fireActionPerformed(ActionEvent e) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).actionPerformed(e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // The source is cast to JComponent so the wait cursor can be set on the button that fired.
        JComponent comp = (JComponent) e.getSource();

        if (cmd.equals("ok")) {
            // Network is checked before any input, so with no network only the code field shows a
            // tip.
            boolean networkConnection = NetWorkManager.isInternetReachable();
            if (!networkConnection) {
                textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
                return;
            }

            // 获取新手机号码
            mobile = textMobilecode.getInputFiled().getText();
            if (mobile == null || mobile.trim().isEmpty()) {
                textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileNull"));
                textMobilecode.setTipIcon(TipIconType.ERR);
                return;
            }
            mobile = mobile.trim();
            // The format check here uses UserCloudFrameFactory, while sendCheck uses IsMobile, so
            // each step applies its own rule.
            boolean checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(mobile);
            if (!checkMobilePhone) {
                textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileFormatError"));
                textMobilecode.setTipIcon(TipIconType.ERR);
                return;
            }

            // 校验短信验证码
            String identifyCode = textIdentifyCode.getInputFiled().getText();
            identifyCode = identifyCode.trim();
            if (identifyCode == null || identifyCode.isEmpty()) {
                textIdentifyCode.setTipString(adapter.getGlobalString("Login_Caption_InputSmsCode"));
                textIdentifyCode.setTipIcon(TipIconType.ERR);
                return;
            }
            // A code typed before any SMS was requested is rejected without calling the server.
            if (!hasSendSms) {
                textIdentifyCode.setTipString(adapter.getGlobalString("Login_Err_GoGetSms"));
                textIdentifyCode.setTipIcon(TipIconType.ERR);
                return;
            }
            // Type "4" matches the type used in sendSms, so the code is checked against the same
            // request.
            boolean checkCode = CloudUserManageService.getInstance().vertifySms(mobile, "4", identifyCode);
            if (!checkCode) {
                textIdentifyCode.setTipString(adapter.getGlobalString("Login_Err_Sms"));
                textIdentifyCode.setTipIcon(TipIconType.ERR);
                return;
            }

            // From here on, every exit path sets the cursor back to null.
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            JSONObject changeBindMobile = CloudUserManageService.getInstance().changeBindMobile(mobile, password,
                            identifyCode);
            int returnCode = changeBindMobile.optInt("returncode");
            // Any return code other than 1 is a failure: 800201 shows the already-registered tip
            // and the bottom label, and every other code shows a generic rebind error.
            if (returnCode != 1) {
                if (returnCode == 800201) {
                    textIdentifyCode.setTipString(adapter.getGlobalString("Login_Err_MobiletReged"));
                    textIdentifyCode.setTipIcon(TipIconType.ERR);
                    labelTip.setVisible(true);
                    comp.setCursor(null);
                    return;
                }
                textIdentifyCode.setTipString(adapter.getLocalString("Set_Err_ChangeBindMobile"));
                textIdentifyCode.setTipIcon(TipIconType.ERR);
                comp.setCursor(null);
                return;
            }
            // Both local user records take the new number so they agree with the server after the
            // rebind.
            PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
            pipsUser.setMobileNo(mobile);
            PipsUserManageService.getInstance().updateUser(pipsUser);
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            cloudUser.setMobile(mobile);
            CloudUserManageService.getInstance().updateUserToLocal(cloudUser);
            // The social user data for this user id is refreshed from the cloud after the local
            // save.
            SocialNetService.getInstance().refreshUsersFromCloudByUserId(cloudUser.getUserId());
            comp.setCursor(null);

            // 通知用户状态改变
            CloudUserManageService.getInstance().fireUserStateChanged(
                            new UserChangedEvent(1, null));
            // The frame is closed before listeners get the event, whose source is this frame and
            // whose command is "updatemobile_success".
            this.close();
            fireActionPerformed(new ActionEvent(this, 0, "updatemobile_success"));
        }
    }

    /**
     * All three document callbacks route to textChanged with the changed document.
     */
    public void insertUpdate(DocumentEvent e) {
        textChanged(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
        textChanged(e.getDocument());
    }

    public void changedUpdate(DocumentEvent e) {
        textChanged(e.getDocument());
    }

    private void textChanged(Document doc) {
        // Edits to the SMS code field fall through here and do nothing.
        if (doc.equals(textMobilecode.getInputFiled().getDocument())) {
            checkMobileWhenInput();
        }
    }

    /**
     * Clears the tip and hides the bottom label on every call, then returns false only when the
     * field is empty or blank. A valid number gets the OK icon. An invalid one such as "13" keeps
     * no icon and still returns true.
     */
    public boolean checkMobileWhenInput() {
        // 默认先清空
        textMobilecode.setTipString("");
        textMobilecode.setTipIcon(TipIconType.NULL);
        labelTip.setVisible(false);

        mobile = textMobilecode.getInputFiled().getText();
        if (mobile == null || mobile.trim().isEmpty()) {
            return false;
        }
        mobile = mobile.trim();
        boolean checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(mobile);
        if (checkMobilePhone) {
            textMobilecode.setTipString("");
            textMobilecode.setTipIcon(TipIconType.OK);
            return true;
        }
        return true;
    }

    /**
     * Places the three children at fixed computed positions; the preferred size is a constant 100
     * by 100 whatever the children need.
     */
    class WorkPaneLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(100, 100);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();

            // With space 4 and a parent 400 wide, both margins are 40, contentW is 320, and the
            // first field starts at (40, 40).
            int leftMarign = space * 10;
            int offsetx = leftMarign;
            int offsety = space * 10;
            int contentW = width - leftMarign * 2;
            textMobilecode.setBounds(offsetx, offsety, contentW + textMobilecode.getIconAreaWidth(),
                            textMobilecode.getDefaultHeight());
            offsety += textMobilecode.getBounds().height;
            offsety += space;

            // The second row reuses the mobile field's icon width and default height, so both rows
            // are the same size, one spacing unit apart.
            textIdentifyCode.setBounds(offsetx, offsety, contentW + textMobilecode.getIconAreaWidth(),
                            textMobilecode.getDefaultHeight());

            int strH = adapter.getStringH(fontTip);
            // The tip label sits one spacing unit above the bottom edge, starts at x = 4*space and
            // spans the full parent width.
            labelTip.setBounds(space * 4, height - strH - space, width, strH);
        }
    }

    /**
     * doSend is empty; the sending happens inside sendCheck.
     */
    class UpdMoboleVerifyCodeGetter implements OVerifyCodeField.VerifyCodeGetter {

        public void doSend() {

        }

        /**
         * Returns true only when the number is non-empty and matches IsMobile, the network is
         * reachable, and the send returns code 1 with a non-empty result.
         */
        public boolean sendCheck() {
            mobile = textMobilecode.getInputFiled().getText();
            if (mobile == null || mobile.trim().isEmpty()) {
                textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileNull"));
                textMobilecode.setTipIcon(TipIconType.ERR);
                return false;
            }
            mobile = mobile.trim();
            IsMobile isMobile = IsMobile.isMobile();
            if (!isMobile.matches(mobile)) {
                textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileFormatError"));
                textMobilecode.setTipIcon(TipIconType.ERR);
                return false;
            }
            boolean networkConnection = NetWorkManager.isInternetReachable();
            if (!networkConnection) {
                textIdentifyCode.setTipString(adapter.getGlobalString("Reg_Err_SendSms_NoNet"));
                textIdentifyCode.setTipIcon(TipIconType.ERR);
                return false;
            }
            JSONObject sendsmsRet = CloudUserManageService.getInstance().sendSms(mobile, "4");
            int returncode = sendsmsRet.optInt("returncode");
            // Code 1 with an empty result still counts as a failure and leaves hasSendSms
            // unchanged.
            if (returncode == 1) {
                String sendRet = sendsmsRet.optString("result");
                log.info("sendsms success for change bindmobile : " + mobile);
                if (sendRet == null || sendRet.isEmpty()) {
                    textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                    textIdentifyCode.setTipIcon(TipIconType.ERR);
                    return false;
                }
                hasSendSms = true;
                return true;
            }
            log.error("sendsms failed for change bindmobile : " + mobile + " " + returncode + " "
                            + sendsmsRet.optString("returnmsg"));
            // 900803 puts the already-registered tip on the number field and shows the bottom
            // label; every other code shows a generic send error on the code field.
            if (returncode == 900803) {
                textMobilecode.setTipString(adapter.getGlobalString("Login_Err_MobiletReged"));
                textMobilecode.setTipIcon(TipIconType.ERR);
                labelTip.setVisible(true);
                return false;
            }
            textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
            textIdentifyCode.setTipIcon(TipIconType.ERR);
            return false;
        }
    }
}
