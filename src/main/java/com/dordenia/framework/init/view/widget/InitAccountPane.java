/*
 * Builds the first-run account step: a two-tab pane (login and registration) with a statement
 * label under it, laid out by absolute bounds computed from UIAdapterUtil sizes. Every input
 * document, button, link, the checkbox and the tab list report to one InitAccountPaneController,
 * which calls back into the public check methods here. Each check reads its field, trims where
 * text is involved, caches the value (username, passwordLogin, mobile, passwordReg) and sets a tip
 * string and icon on the field. The "WhenInput" variants first clear the tip and stay silent on
 * errors during typing, while the plain variants show error tips. The SMS getter performs the send
 * and stores the returned code in sendsms for later comparison.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.view.widget.controller.InitAccountPaneController;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OVerifyCodeField;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.validate.OValidatePanel;
import com.dordenia.framework.widget.basic.validate.OValidatePasswordField;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.framework.widget.basic.validate.OValidateVerifyCodeField;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaPsw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class InitAccountPane extends InitBusinessPane{
    
    /**
     * The log lines in the SMS getter write the mobile number and the service's return code and
     * message.
     */
    private Logger logger = OriLog.getLogger(InitAccountPane.class);
    
    /**
     * Item IDs for the two tabs; getNaviTitle and requestFocusDefault compare the selected tab ID
     * against LOGIN_PANE to choose their result.
     */
    public  final static String LOGIN_PANE = "login_pane";
    public  final static String REG_PANE = "reg_pane";
    
    private OTabbedPane tabpane;
    
    private OValidateTextField textUsername;
    private OValidatePasswordField passwordFieldLogin;
    
    private OHref hrefQuickUse;
    private OHref hrefForgetpwd;
    private OButtonEx buttonLogin;    
    private JLabel labelTipRecover;
    private OHref hrefRecover;
    private OHref hrefNetworkProxy;
    
    private OHref hrefNetworkProxyInReg;
  
    private JLabel labelTipWhyReg;
    private OValidateTextField textMobilecode;
    private OValidatePasswordField passwordFieldReg;
    private OValidatePasswordField passwordFieldRe;
    private OValidateVerifyCodeField textIdentifyCode;
    private OButtonEx buttonRegister;
    private OCheckBox checkAgree;
    private OHref hrefService;
    
    private UIAdapterUtil adapter;
    private int space;
    private Font fontTip;
    
    /**
     * Cached values from the latest check calls; the controller reads them through the getters
     * below.
     */
    private String username;
    private String passwordLogin;
    
    /**
     * True when the last username check matched the mobile-phone format; stays false when it
     * matched only the cloud ID format.
     */
    private boolean checkMobilePhone;
    private String mobile;
    
    /**
     * Result returned by a successful sendSms call; checkIdentifyCodeWhenInput compares typed
     * codes against it, and it keeps its previous value when a later send fails.
     */
    private String sendsms;
    private String passwordReg;
    /**
     * Created in the field initializer, so it already exists when the constructor body reaches
     * initComponents and registers it as a listener on every widget.
     */
    private InitAccountPaneController controller = new InitAccountPaneController(this);
    
    /**
     * adapter, fontTip and space must be set before initComponents, because the panel builders use
     * fontTip and both layout managers read space and adapter.
     */
    public InitAccountPane() {
        adapter = UIAdapterUtil.getInstance();
        fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");
        initComponents();
    }
    
    /**
     * contentPane uses a null layout, so every child needs explicit bounds: the tab pane fills the
     * top contentH - 15*space pixels and the statement label starts exactly at that y.
     */
    private void initComponents(){
   
        int contentW = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_WIDTH");
        int contentH = adapter.getGlobalBaseSize("INIT_LOGIN_PANE_HEIGHT");
        JPanel contentPane = new JPanel();
        contentPane.setLayout(null);
        contentPane.setBackground(adapter.getGlobalColor("WHITE"));
        
        // Wrapping the text in html tags makes the JLabel render it as HTML, which lets a long
        // statement wrap inside the two-line height given below.
        JLabel labelState = new JLabel("<html>" + adapter.getGlobalString("Global_Cloud_Statement") + "<html>");
        labelState.setForeground(adapter.getGlobalColor("DEEP_BLUE2"));
        labelState.setFont(fontTip);
        
        tabpane = new OTabbedPane();
        tabpane.getModel().setItemHeight(adapter.getGlobalBaseSize("LOGIN_REG_TITLE_HEIGHT"));
        tabpane.getTablist().getModel().setTxtFont(adapter.getGlobalFont("BODY_FONT"));
        tabpane.getTablist().getModel().setItemSpace(0);
        tabpane.getTablist().getModel().setHeaderSpace(0);
        tabpane.getTablist().getModel().setLeftSpace(0);
        tabpane.getTablist().getModel().setRoundSize(0);
        tabpane.getTablist().getModel().setHasAddBtn(false);
        tabpane.getTablist().getModel().setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);
        tabpane.getTablist().getModel().setItemSelectedTxtColor(adapter.getGlobalColor("DEEP_BLUE"));
        tabpane.getTablist().getModel().setItemHoverBackColor(adapter.getGlobalColor("LIGHT_BLUE"));
        tabpane.getTablist().getModel().setItemPressedBackColor(adapter.getGlobalColor("LIGHT_BLUE"));
        tabpane.getTablist().getModel().setItemNoSelectedBackColor(adapter.getGlobalColor("SOFT_BLUE"));
        tabpane.getTablist().getModel().setItemSelectedBackColor(adapter.getGlobalColor("WHITE"));
        tabpane.addItem(LOGIN_PANE, adapter.getGlobalString("Login_Button_Login"), createLoginPanel());
        tabpane.addItem(REG_PANE, adapter.getGlobalString("Login_Button_Reg"), createRegPanel());
        // The login tab is selected before the controller is added as selection listener, so the
        // controller is not notified of this initial selection.
        tabpane.selectItem(0);
        tabpane.getTablist().addItemSelectionListener(controller);
        tabpane.setBounds(0, 0, contentW, contentH - 15 * space);
        

        int strH = adapter.getStringH(labelState.getFont());
        // Inset by 10*space on each side, so the width is contentW - 20*space; the height of two
        // text lines leaves room for one wrap.
        labelState.setBounds(space * 10, 
                contentH - space * 15, contentW - space * 20, strH * 2);

        // Centers the content horizontally in the frame, e.g. frame width 1000 and contentW 600
        // give offsetx 200; the vertical offset is a fixed 10*space.
        int offsetx = (adapter.getFrameWidth() - contentW) / 2;
        contentPane.setBounds(offsetx, space * 10, contentW, contentH);
        
        contentPane.add(tabpane);
        contentPane.add(labelState);
        add(contentPane); 
 
    }
    

    @Override
    public String getNaviTitle() {
        // Title follows the selected tab, so the navigation text changes when the user switches
        // between login and registration.
        if(tabpane.getSelectedItemID().equals(LOGIN_PANE)) return adapter.getGlobalString("Init_Navi_Account_Login");
        
        else return adapter.getGlobalString("Init_Navi_Account_Reg");
    }
    
    @Override
    public void requestFocusDefault(){
        // Moves focus to the first input of whichever tab is selected: the username on login, the
        // mobile number on registration.
        if(tabpane.getSelectedItemID().equals(LOGIN_PANE)) textUsername.getInputFiled().requestFocus();
        else textMobilecode.getInputFiled().requestFocus();
    }
    
    /**
     * Stacks the login widgets top to bottom with a running offsety; positions depend only on the
     * parent's width, and the parent height is read but not used.
     */
    class LoginPanelLayout implements LayoutManager{
        
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Fixed preferred size; the actual area comes from the tab pane, and layoutContainer
            // works from whatever size the parent has.
            return new Dimension(1000, 1000);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            
            // With space 5 the margin is 100, so a 600-pixel parent gives contentW 400 and buttons
            // and links run from x 100 to x 500.
            int leftMarign = space * 20;//account模块左边预留的空白
            int offsetx = leftMarign;
            int offsety = space * 10;
            int contentW = width - leftMarign * 2;//宽度
            
            int tipH = adapter.getStringH(hrefForgetpwd.getFont());
           
            // Field width is contentW plus the field's icon area width, so text fields stretch
            // past the right edge of the button by that amount.
            textUsername.setBounds(offsetx, offsety, 
                    contentW + textUsername.getIconAreaWidth(), 
                    textUsername.getDefaultHeight());
            offsety += textUsername.getDefaultHeight();
            offsety += space;
            
            passwordFieldLogin.setBounds(offsetx, offsety, 
                    contentW + passwordFieldLogin.getIconAreaWidth(), 
                    passwordFieldLogin.getDefaultHeight());
            offsety += passwordFieldLogin.getDefaultHeight();
            offsety += space;
            
            int hrefW = adapter.getStringW(hrefQuickUse.getFont(), hrefQuickUse.getText());
            // Quick-use link is left-aligned and the forgot-password link is right-aligned on the
            // same row, since offsety is only advanced after both are placed.
            hrefQuickUse.setBounds(offsetx, 
                    offsety, 
                    hrefW, 
                    tipH);
           
            hrefW = adapter.getStringW(hrefForgetpwd.getFont(), hrefForgetpwd.getText());
            hrefForgetpwd.setBounds(offsetx + contentW - hrefW, 
                    offsety, 
                    hrefW, 
                    tipH);
            // The row height is tipH, the line height of the link font, followed by a 15*space gap
            // above the login button.
            offsety += hrefForgetpwd.getBounds().height;
            offsety += space * 15;
            
            buttonLogin.setBounds(offsetx, offsety, 
                    contentW, 
                    buttonLogin.getDefaultSize().height);
            offsety += buttonLogin.getDefaultSize().height;
            offsety += space * 2;
            
            // The recover label and link share one row: offsetx moves past the label plus one
            // space so the link follows it directly.
            hrefW = adapter.getStringW(labelTipRecover.getFont(), labelTipRecover.getText());
            labelTipRecover.setBounds(offsetx, 
                    offsety, 
                    hrefW, 
                    tipH);
            offsetx += hrefW;
            offsetx += space;
            
            hrefW = adapter.getStringW(hrefRecover.getFont(), hrefRecover.getText());
            hrefRecover.setBounds(offsetx, 
                    offsety, 
                    hrefW, 
                    tipH);
         
            hrefW = adapter.getStringW(hrefNetworkProxy.getFont(), hrefNetworkProxy.getText());
            // Right-aligned from width - leftMarign rather than from offsetx, because offsetx was
            // already shifted by the recover label and link.
            hrefNetworkProxy.setBounds(width - leftMarign - hrefW, 
                    offsety, 
                    hrefW, 
                    tipH);
            
        }
        
    }
    
    /**
     * Hooks the SMS send into the verify-code field: sendCheck does all the work and returns
     * whether the send succeeded, while doSend does nothing.
     */
    class RegVerifyCodeGetter implements OVerifyCodeField.VerifyCodeGetter{
        
        @Override
        public void doSend() {            
        }       
        @Override
        public boolean sendCheck() {    
            // checkMobileFormat both validates the field and stores the trimmed number in mobile,
            // which the sendSms call below uses; on failure it has already set the error tip.
            boolean checkMobileFormat = checkMobileFormat();
            if(!checkMobileFormat){
                return false;
            }else{
                // Without internet access the request is not attempted and the error appears under
                // the code field.
                boolean networkConnection = NetWorkManager.isInternetReachable();
                if(!networkConnection){
                    textIdentifyCode.setTipString(adapter.getGlobalString("Reg_Err_SendSms_NoNet"));
                    textIdentifyCode.setTipIcon(OValidatePanel.TipIconType.ERR);
                    return false;
                }
                
                // Return code 1 means success and the code is read from "result"; a success with
                // an empty result is still treated as a failed send.
                JSONObject sendsmsRet = CloudUserManageService.getInstance().sendSms(mobile, "1");
                int returncode = sendsmsRet.optInt("returncode");
                if(returncode == 1){
                    sendsms = sendsmsRet.optString("result");
                    logger.info("sendsms success for register cydowid : " + mobile);
                    if(sendsms == null || sendsms.isEmpty()){
                        textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                        textIdentifyCode.setTipIcon(OValidatePanel.TipIconType.ERR);
                        return false;
                    }
                    return true;
                }else{ 
                    logger.error("sendsms failed for register cydowid : " + mobile + " " + returncode + " " + sendsmsRet.optString("returnmsg"));
                    // 900803 puts the error on the mobile field instead of the code field, using
                    // the "mobile registered" message; every other code gets the generic send
                    // error under the code field.
                    if(returncode == 900803){
                        textMobilecode.setTipString(adapter.getGlobalString("CloudUser_RegSendsmsError_MobileReged"));
                        textMobilecode.setTipIcon(OValidatePanel.TipIconType.ERR);
                        return false;
                    }else {                       
                        textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
                        textIdentifyCode.setTipIcon(OValidatePanel.TipIconType.ERR);
                        return false;
                    }
                }
            }
        }
        
    }
    
    /**
     * Same running-offset scheme as the login layout, with the registration rows in order: tip
     * label, mobile, password, confirmation, SMS code, register button, agreement row.
     */
    class RegPanelLayout implements LayoutManager{

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(1000, 1000);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            
            int leftMarign = space * 20;//account模块左边预留的空白
            int offsetx = leftMarign;
            // Starts at 4*space instead of 10*space, since this tab has more rows to fit.
            int offsety = space * 4;
            int contentW = width - leftMarign * 2;//宽度
            
            int strH = adapter.getStringH(labelTipWhyReg.getFont());
            // Two lines of height for the wrapped HTML tip, then a 5*space gap before the first
            // field.
            labelTipWhyReg.setBounds(offsetx, offsety, contentW, strH * 2);
            offsety += labelTipWhyReg.getBounds().height;
            offsety += space * 5;
            
            textMobilecode.setBounds(offsetx, offsety, 
                    contentW + textMobilecode.getIconAreaWidth(), 
                    textMobilecode.getDefaultHeight());
            offsety += textMobilecode.getBounds().height;
            offsety += space;
            
            passwordFieldReg.setBounds(offsetx, offsety, 
                    contentW + passwordFieldReg.getIconAreaWidth(), 
                    passwordFieldReg.getDefaultHeight());
            offsety += passwordFieldReg.getDefaultHeight();
            offsety += space;
            
            // The confirmation and SMS code fields take their width and height from
            // passwordFieldReg's metrics, while offsety advances by each field's own default
            // height.
            passwordFieldRe.setBounds(offsetx, offsety, 
                    contentW + passwordFieldReg.getIconAreaWidth(), 
                    passwordFieldReg.getDefaultHeight());
            offsety += passwordFieldRe.getDefaultHeight();
            offsety += space;
            
            textIdentifyCode.setBounds(offsetx, offsety, 
                    contentW + passwordFieldReg.getIconAreaWidth(), 
                    passwordFieldReg.getDefaultHeight());
            offsety += textIdentifyCode.getDefaultHeight();
            offsety += space * 4;
            
            buttonRegister.setBounds(offsetx, offsety, 
                    contentW, 
                    buttonRegister.getDefaultSize().height);
            offsety += buttonRegister.getBounds().height;
            offsety += space * 4;
            
            // The checkbox and the service link sit side by side with no gap, the link reusing the
            // checkbox height so both share one baseline row.
            checkAgree.setBounds(offsetx, offsety, 
                    checkAgree.getDefaultDimension().width, 
                    checkAgree.getDefaultDimension().height);
            offsetx += checkAgree.getDefaultDimension().width;
            
            int hrefW = adapter.getStringW(hrefService.getFont(), hrefService.getText());
            hrefService.setBounds(offsetx, offsety, hrefW, checkAgree.getDefaultDimension().height);
            
            hrefW = adapter.getStringW(hrefNetworkProxyInReg.getFont(), hrefNetworkProxyInReg.getText());
            // Right-aligned on the same row as the agreement checkbox, mirroring the proxy link on
            // the login tab.
            hrefNetworkProxyInReg.setBounds(width - leftMarign - hrefW, offsety, hrefW, checkAgree.getDefaultDimension().height);   
        }
        
    }
       
    /**
     * Panel is non-opaque so the white contentPane shows through; LoginPanelLayout sets all child
     * bounds, so add order doesn't decide positions.
     */
    private JPanel createLoginPanel(){        
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new LoginPanelLayout());

        textUsername = new OValidateTextField();
        textUsername.getInputFiled().setCaption(adapter.getGlobalString("CloudUser_Caption_Username"));
        // Document listeners let the controller run the "WhenInput" checks on every edit of the
        // field.
        textUsername.getInputFiled().getDocument().addDocumentListener(controller);
        
        passwordFieldLogin = new OValidatePasswordField();
        passwordFieldLogin.getInputFiled().setCaption(adapter.getGlobalString("CloudUser_Caption_Password"));
        passwordFieldLogin.getInputFiled().getDocument().addDocumentListener(controller);
        
        hrefQuickUse = new OHref(adapter.getGlobalString("Login_Button_QuickUse"));
        // The action command strings are what the controller receives to tell the links and
        // buttons apart.
        hrefQuickUse.setActionCommand("use");
        hrefQuickUse.addActionListener(controller);
        
        hrefForgetpwd = new OHref(adapter.getGlobalString("Login_Button_ForgetPwd"));
        hrefForgetpwd.setActionCommand("forgetpassowrd");
        hrefForgetpwd.addActionListener(controller);
        
        buttonLogin = new OButtonEx(adapter.getGlobalString("Login_Button_Login"), 
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        buttonLogin.setActionCommand("login");
        buttonLogin.addActionListener(controller);
        
        labelTipRecover = new JLabel(adapter.getGlobalString("Login_Tip_GoRecover"));
        labelTipRecover.setFont(fontTip);
        labelTipRecover.setForeground(adapter.getGlobalColor("BLACK"));
        
        hrefRecover = new OHref(adapter.getGlobalString("Login_Href_GoRecover"));
        hrefRecover.setActionCommand("login_recover");
        hrefRecover.addActionListener(controller);
        
        hrefNetworkProxy = new OHref(adapter.getGlobalString("NetworkProxy_Title_NetworkProxy"));
        hrefNetworkProxy.setActionCommand("login_network_proxy");
        // Uses the same "login_network_proxy" command as the proxy link on the registration tab,
        // so both reach the controller with one command.
        hrefNetworkProxy.addActionListener(controller);
       
        panel.add(textUsername);
        panel.add(passwordFieldLogin);
        panel.add(hrefQuickUse);
        panel.add(hrefForgetpwd);
        panel.add(buttonLogin);
        panel.add(labelTipRecover);
        panel.add(hrefRecover);
        panel.add(hrefNetworkProxy);
        
        return panel;
    }
    
    /**
     * Builds the registration widgets; RegPanelLayout places them, so the add order below differs
     * from the visual order without effect on positions.
     */
    private JPanel createRegPanel(){
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new RegPanelLayout());
                
        labelTipWhyReg = new JLabel("<html>"+ adapter.getGlobalString("Reg_Tip_WhyReg") + "<html>");
        labelTipWhyReg.setFont(fontTip);
        
        textMobilecode = new OValidateTextField();
        textMobilecode.getInputFiled().setCaption(adapter.getGlobalString("CloudUser_Caption_InputMobile"));           
        textMobilecode.getInputFiled().getDocument().addDocumentListener(controller);
        
        passwordFieldReg = new OValidatePasswordField();
        passwordFieldReg.getInputFiled().setCaption(adapter.getGlobalString("Reg_Caption_InputPwd"));
        passwordFieldReg.setTipString(adapter.getGlobalString("Init_Regist_Tip_Password"));
        passwordFieldReg.getInputFiled().getDocument().addDocumentListener(controller);
        
        passwordFieldRe = new OValidatePasswordField();
        passwordFieldRe.getInputFiled().setCaption(adapter.getGlobalString("Reg_Caption_InputPwdRe"));
        // The confirmation field starts disabled and is only enabled through setPasswordReEnable
        // once a password has been entered.
        passwordFieldRe.getInputFiled().setEnabled(false);
        passwordFieldRe.getInputFiled().getDocument().addDocumentListener(controller);
        
        // The getter instance gives the verify-code field its send behaviour; it reads
        // textMobilecode and textIdentifyCode at call time, which are assigned by then.
        textIdentifyCode = new OValidateVerifyCodeField(new RegVerifyCodeGetter()); 
        textIdentifyCode.getInputFiled().setCaption(adapter.getGlobalString("Login_Caption_InputSmsCode"));
        textIdentifyCode.getInputFiled().getDocument().addDocumentListener(controller);
        
        buttonRegister = new OButtonEx(adapter.getGlobalString("Login_Button_Reg"), 
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        buttonRegister.setActionCommand("register");
        buttonRegister.addActionListener(controller);
        
        checkAgree = new OCheckBox(adapter.getGlobalString("Reg_Check_Agree"));
        checkAgree.setFont(fontTip);
        // The agreement box starts checked, so registration does not first require the user to
        // tick it.
        checkAgree.setSelected(true);
        checkAgree.setActionCommand("agree_userservice");
        checkAgree.addActionListener(controller);
        
        hrefService = new OHref(adapter.getGlobalString("Reg_Href_UserService"));
        hrefService.setActionCommand("show_userservice");
        hrefService.addActionListener(controller);
        
        hrefNetworkProxyInReg = new OHref(adapter.getGlobalString("NetworkProxy_Title_NetworkProxy"));
        hrefNetworkProxyInReg.setActionCommand("login_network_proxy");
        hrefNetworkProxyInReg.addActionListener(controller);
        
        panel.add(labelTipWhyReg);
        panel.add(textMobilecode);
        panel.add(textIdentifyCode);
        panel.add(passwordFieldReg);
        panel.add(passwordFieldRe);
        panel.add(buttonRegister);
        panel.add(checkAgree);
        panel.add(hrefService);
        panel.add(hrefNetworkProxyInReg);
        
        return panel;
    }
    
    /**
     * Accepts either a mobile number or a cloud ID; stores the trimmed text in username and the
     * mobile match in checkMobilePhone, and marks the field with an error or OK icon.
     */
    public boolean checkUsername(){
        username = textUsername.getInputFiled().getText();
        // When the text is blank, username keeps the raw untrimmed value, e.g. "   ", and
        // checkMobilePhone keeps its previous result.
        if(username == null || username.trim().isEmpty()){
            textUsername.setTipString(adapter.getGlobalString("CloudUser_Error_UsernameNull"));
            textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
            return false;
        }else{
            username = username.trim();
            checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(username);
            boolean checkDordeniaID = UserCloudFrameFactory.checkDordeniaCloudID(username);
            if(!checkMobilePhone && !checkDordeniaID){
                textUsername.setTipString(adapter.getGlobalString("CloudUser_Error_UsernameFormatError"));
                textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
                return false;
            }else{
                textUsername.setTipString("");
                textUsername.setTipIcon(OValidatePanel.TipIconType.OK);
                return true;
            }
        }
    }
    
    /**
     * Typing variant: clears any earlier tip first, then shows only the OK icon for a valid name,
     * leaving blank or malformed input unmarked.
     */
    public boolean checkUsernameWhenInput(){
        textUsername.setTipString("");
        textUsername.setTipIcon(OValidatePanel.TipIconType.NULL);
        username = textUsername.getInputFiled().getText();
        if(username == null || username.trim().isEmpty()){
            return false;
        }else{
            username = username.trim();
            checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(username);
            boolean checkDordeniaID = UserCloudFrameFactory.checkDordeniaCloudID(username);
            if(!checkMobilePhone && !checkDordeniaID){
                return false;
            }else{
                textUsername.setTipString("");
                textUsername.setTipIcon(OValidatePanel.TipIconType.OK);
                return true;
            }
        }
    }
    
    /**
     * getPassword returns a char array, so the new String is never null and only emptiness is
     * checked; a non-empty password gets the NULL icon rather than OK.
     */
    public boolean checkPasswordLogin(){
        passwordLogin = new String(passwordFieldLogin.getInputFiled().getPassword());
        if(passwordLogin.isEmpty()){
            passwordFieldLogin.setTipString(adapter.getGlobalString("CloudUser_Error_PasswordNull"));
            passwordFieldLogin.setTipIcon(OValidatePanel.TipIconType.ERR);
            return false;
        }else{
            passwordFieldLogin.setTipString("");
            passwordFieldLogin.setTipIcon(OValidatePanel.TipIconType.NULL);
            return true;
        }
    }
    
    /**
     * Caches the password on each edit and reports whether it is non-empty, showing no tip either
     * way.
     */
    public boolean checkPasswordLoginWhenInput(){
        passwordFieldLogin.setTipString("");
        passwordFieldLogin.setTipIcon(OValidatePanel.TipIconType.NULL);
        passwordLogin = new String(passwordFieldLogin.getInputFiled().getPassword());
        if(passwordLogin.isEmpty()){
            return false;
        }else{
            return true;
        }
    }
       
    /**
     * Validates the registration mobile number and stores it trimmed in mobile, which sendCheck
     * then passes to sendSms.
     */
    public boolean checkMobileFormat(){
        mobile = textMobilecode.getInputFiled().getText();
        if(mobile == null || mobile.trim().isEmpty()){
            textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileNull"));
            textMobilecode.setTipIcon(OValidatePanel.TipIconType.ERR);
            return false;
        }else{
            mobile = mobile.trim();
            boolean checkMobile = UserCloudFrameFactory.checkMobilePhone(mobile);
            if(checkMobile){
                textMobilecode.setTipString("");
                textMobilecode.setTipIcon(OValidatePanel.TipIconType.OK);
                return true;
            }else{
                textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileFormatError"));
                textMobilecode.setTipIcon(OValidatePanel.TipIconType.ERR);
                return false;
            }
        }
    }
    
    /**
     * Returns false only for blank text; any non-blank text returns true, and the OK icon appears
     * only when the number matches the mobile format.
     */
    public boolean checkMobileFormatWhenInput(){
        textMobilecode.setTipString("");
        textMobilecode.setTipIcon(OValidatePanel.TipIconType.NULL);
        mobile = textMobilecode.getInputFiled().getText();
        if(mobile == null || mobile.trim().isEmpty()){
            return false;
        }else{
            mobile = mobile.trim();
            boolean checkMobile = UserCloudFrameFactory.checkMobilePhone(mobile);
            if(checkMobile){
                textMobilecode.setTipString("");
                textMobilecode.setTipIcon(OValidatePanel.TipIconType.OK);
                return true;
            }else{
                return true;
            }
        }
    }
    
    /**
     * Empty input disables and clears the confirmation field; otherwise the confirmation field is
     * enabled before the IsDordeniaPsw rule is checked, so it stays enabled even when that rule
     * fails.
     */
    public boolean checkPasswordReg(){
        passwordReg = new String(passwordFieldReg.getInputFiled().getPassword());
        if(passwordReg.isEmpty()){
            passwordFieldReg.setTipString(adapter.getGlobalString("Reg_Caption_InputPwd"));
            passwordFieldReg.setTipIcon(OValidatePanel.TipIconType.ERR);
            setPasswordReEnable(false);
            return false;
        }else{
            setPasswordReEnable(true);
            IsDordeniaPsw isDordeniaPsw = IsDordeniaPsw.isDordeniaPsw();
            // On mismatch the tip shows the validator's own error message rather than a global
            // string.
            if(!isDordeniaPsw.matches(passwordReg)){
                passwordFieldReg.setTipString(isDordeniaPsw.getErrorMsg());
                passwordFieldReg.setTipIcon(OValidatePanel.TipIconType.ERR);
                return false;
            }else{
                passwordFieldReg.setTipString("");
                passwordFieldReg.setTipIcon(OValidatePanel.TipIconType.OK);
                return true;
            }
        }        
    }
    
    /**
     * Each edit first disables and clears the confirmation field and re-enables it only when the
     * password passes IsDordeniaPsw, so changing the password always discards a typed
     * confirmation.
     */
    public boolean checkPasswordRegWhenInput(){
        passwordFieldReg.setTipString("");
        passwordFieldReg.setTipIcon(OValidatePanel.TipIconType.NULL);
        setPasswordReEnable(false);
        passwordReg = new String(passwordFieldReg.getInputFiled().getPassword());
        if(passwordReg.isEmpty()){           
            // An empty password shows the password hint with no icon instead of an error.
            passwordFieldReg.setTipString(adapter.getGlobalString("Init_Regist_Tip_Password"));
            return false;
        }else{           
            IsDordeniaPsw isDordeniaPsw = IsDordeniaPsw.isDordeniaPsw();
            if(!isDordeniaPsw.matches(passwordReg)){
                passwordFieldReg.setTipString(isDordeniaPsw.getErrorMsg());
                passwordFieldReg.setTipIcon(OValidatePanel.TipIconType.ERR);
                return false;
            }else{
                setPasswordReEnable(true);
                passwordFieldReg.setTipString("");
                passwordFieldReg.setTipIcon(OValidatePanel.TipIconType.OK);
                return true;
            }
        }        
    }
    
    /**
     * Resets the confirmation tip every time; disabling also clears its text so an old
     * confirmation can't survive.
     */
    public void setPasswordReEnable(boolean enable){
        passwordFieldRe.setTipString("");
        passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.NULL);
        passwordFieldRe.getInputFiled().setEnabled(enable);
        if(!enable){
            passwordFieldRe.getInputFiled().setText("");
        }
    }
       
    /**
     * passwordReg must already be set by checkPasswordReg or checkPasswordRegWhenInput; it stays
     * null until one of them runs, and equals would then throw NullPointerException.
     */
    public boolean checkPasswordReReg(){
        String passwordRe = new String(passwordFieldRe.getInputFiled().getPassword());
        if (passwordRe.isEmpty()) {
            passwordFieldRe.setTipString(adapter.getGlobalString("Reg_Caption_InputPwdRe"));
            passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.ERR);
            return false;
        } else if (!passwordReg.equals(passwordRe)) {
            passwordFieldRe.setTipString(adapter.getGlobalString("Init_Regist_Tip_RePassNotEqual"));
            passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.ERR);
            return false;
        } else {
            passwordFieldRe.setTipString("");
            passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.OK);
            return true;
        }
    }
    
    /**
     * Typing variant: an empty confirmation stays unmarked, while a mismatch is flagged at once
     * because both values are already known.
     */
    public boolean checkPasswordReRegWhenInput() {
        passwordFieldRe.setTipString("");
        passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.NULL);
        String passwordRe = new String(passwordFieldRe.getInputFiled().getPassword());
        if (passwordRe.isEmpty()) {
            return false;
        } else if (!passwordReg.equals(passwordRe)) {
            passwordFieldRe.setTipString(adapter.getGlobalString("Init_Regist_Tip_RePassNotEqual"));
            passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.ERR);
            return false;
        } else {
            passwordFieldRe.setTipString("");
            passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.OK);
            return true;
        }
    }
    
    /**
     * False when the code is blank or no code has been stored yet; otherwise true, with the OK
     * icon only when the trimmed input equals sendsms, e.g. " 1234 " matches a stored "1234".
     */
    public boolean checkIdentifyCodeWhenInput(){
        textIdentifyCode.setTipString("");
        textIdentifyCode.setTipIcon(OValidatePanel.TipIconType.NULL);
        String identifyCode = textIdentifyCode.getInputFiled().getText();
        if(identifyCode == null || identifyCode.trim().isEmpty()){
            return false;
        }else{
            if(sendsms == null || sendsms.trim().isEmpty()){
                return false;
            }else{
                identifyCode = identifyCode.trim();
                if(identifyCode.equals(sendsms)){
                    textIdentifyCode.setTipString("");
                    textIdentifyCode.setTipIcon(OValidatePanel.TipIconType.OK);
                    return true;
                }else{
                    return true;
                }
            }
        }
    }

    /**
     * Reflects the last username check, telling the caller whether the login name was a mobile
     * number rather than a cloud ID.
     */
    public boolean isCheckMobilePhone() {
        return checkMobilePhone;
    }

    public String getMobile() {
        return mobile;
    }

    public OValidatePasswordField getPasswordFieldLogin() {
        return passwordFieldLogin;
    }

    public OValidatePasswordField getPasswordFieldRe() {
        return passwordFieldRe;
    }

    public OValidatePasswordField getPasswordFieldReg() {
        return passwordFieldReg;
    }

    public String getPasswordLogin() {
        return passwordLogin;
    }

    public String getPasswordReg() {
        return passwordReg;
    }

    /**
     * Null until a send succeeds; afterwards the code from the last successful send.
     */
    public String getSendsms() {
        return sendsms;
    }

    public OValidateVerifyCodeField getTextIdentifyCode() {
        return textIdentifyCode;
    }

    public OValidateTextField getTextMobilecode() {
        return textMobilecode;
    }

    public OValidateTextField getTextUsername() {
        return textUsername;
    }

    public String getUsername() {
        return username;
    }

    public OCheckBox getCheckAgree() {
        return checkAgree;
    }

    public OButtonEx getButtonLogin() {
        return buttonLogin;
    }

    public OButtonEx getButtonRegister() {
        return buttonRegister;
    }

    
    
}
