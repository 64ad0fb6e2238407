/*
 * Builds a Swing settings page with two sections: the cloud account's id, user name and mobile
 * number with register and login buttons, and a change-password form. The constructor builds every
 * widget and wires each button, password field and field document to one controller that shares a
 * page model. It then places everything on a null-layout panel, and reLayout sets the absolute
 * bounds from running x/y offsets scaled by the global spacing unit. updateCloudUserView fills the
 * account section and can be called again later. Public getters expose the password widgets,
 * message labels, strength widgets, validator and save button to other code.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.AccountPageController;
import com.dordenia.app.setting.model.AccountPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OPasswordLevelPane;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.DefaultValidationBuilder;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaPsw;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class AccountSettingPage extends BaseSettingPage {

    /**
     * Singleton that supplies every font, color, localized string and base size used on this page.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Page identifier passed to the base class constructor.
     */
    public static final String ID = "OriSetting.AccountSettingPage";


    /**
     * The model and controller are created in initComponents, and the controller is given this
     * page through setView.
     */
    private AccountPageModel model;
    private AccountPageController controller;

    private OTitleLine title;
    private JLabel labDordeniaCloudUser;
    private JLabel labChangePass;
    private JLabel labDordeniaCloudUserId;
    /**
     * Holds the id value shown next to labDordeniaCloudUserId; updateCloudUserView sets its text.
     */
    private JLabel textareaDordeniaCloudUserId;
    private JLabel labDordeniaCloudUserName;
    private JLabel textareaDordeniaCloudUserName;
    private JLabel labDordeniaCloudUserMobile;
    private JLabel textareaDordeniaCloudUserMobile;
    private OButtonEx btnRegDordeniaCloudUser;
    private JTextArea labRegDordeniaCloudUser;
    private OButtonEx btnLoginDordeniaCloudUser;
    private JTextArea labLoginDordeniaCloudUser;
    private JLabel oldlbl;
    private JLabel newlbl;
    private JLabel reNewlbl;
    private OPasswordField passOldPass;
    private JLabel labelOldPass;
    private OPasswordField passFieldNewPass;
    private JLabel labelNewPass;
    /**
     * Password strength pane and its caption start hidden and are not shown anywhere in this
     * class.
     */
    private OPasswordLevelPane oplp;
    private JLabel labPasswordLevel;
    private OPasswordField passFieldReNewPass;
    private JLabel labelReNewPass;
    private OButtonEx buttonSave;

    /**
     * Layout sizes are read in calParameters and stay zero until then, so reLayout depends on
     * calParameters having run.
     */
    private int compHeight;
    private int space;
    private int btnWidth;
    private int btnHeight;

    /**
     * Collects one rule registration per password field, each tied to the IsDordeniaPsw check and
     * the controller.
     */
    private DefaultValidationBuilder validatorBuilder;

    /**
     * Registers the page under ID with the base class, then builds and adds the widgets in one
     * pass.
     */
    public AccountSettingPage() {
        super(ID);
        init();
    }

    /**
     * initComponents must come first, because calParameters adds the component fields to the panel
     * and they would still be null otherwise.
     */
    private void init(){
        initComponents();
        calParameters();
        addComponents();
    }

    /**
     * Creates every widget with localized text and global fonts and colors, and connects the
     * interactive ones to the single controller. The final call fills the account section from the
     * locally stored cloud user.
     */
    @Override
    public void initComponents() {
        validatorBuilder = new DefaultValidationBuilder();
        Font bodyFont = adapter.getGlobalFont("BODY_FONT");
        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        model = new AccountPageModel();
        // The controller is built around the model before any listener registration below hands it
        // out.
        controller = new AccountPageController(model);
        controller.setView(this);
        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Account_And_Security"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        labDordeniaCloudUser = new JLabel(adapter.getLocalString("Setting_Account_Label_DordeniaCloudUser"), SwingConstants.LEFT);
        labDordeniaCloudUser.setForeground(adapter.getGlobalColor("DEEP_BLUE"));
        labDordeniaCloudUser.setFont(bodyFont);
        labDordeniaCloudUserId = new JLabel(adapter.getLocalString("Setting_Account_Label_DordeniaCloudUserID"), SwingConstants.RIGHT);
        labDordeniaCloudUserId.setFont(desFont);
        textareaDordeniaCloudUserId = new JLabel();
        textareaDordeniaCloudUserId.setAlignmentX(SwingConstants.RIGHT);
        textareaDordeniaCloudUserId.setFont(desFont);
        textareaDordeniaCloudUserId.setOpaque(false);
        labDordeniaCloudUserName = new JLabel(adapter.getLocalString("Setting_Account_Label_DordeniaCloudUserName"), SwingConstants.RIGHT);
        labDordeniaCloudUserName.setFont(desFont);
        textareaDordeniaCloudUserName = new JLabel();
        textareaDordeniaCloudUserName.setAlignmentX(SwingConstants.RIGHT);
        textareaDordeniaCloudUserName.setFont(desFont);
        textareaDordeniaCloudUserName.setOpaque(false);
        labDordeniaCloudUserMobile = new JLabel(adapter.getLocalString("Setting_Account_Label_Mobile"), SwingConstants.RIGHT);
        labDordeniaCloudUserMobile.setFont(desFont);
        textareaDordeniaCloudUserMobile = new JLabel();
        textareaDordeniaCloudUserMobile.setAlignmentX(SwingConstants.RIGHT);
        textareaDordeniaCloudUserMobile.setFont(desFont);
        textareaDordeniaCloudUserMobile.setOpaque(false);

        btnRegDordeniaCloudUser = new OButtonEx(adapter.getLocalString("Setting_Account_Label_RegDordeniaCloudUser"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // Distinct action commands let the one controller tell the register, login and save
        // buttons apart.
        btnRegDordeniaCloudUser.setActionCommand("RegDordeniaCloudUser");
        btnRegDordeniaCloudUser.addActionListener(controller);
        // A non-editable, transparent JTextArea with line wrap shows a tip that can span more than
        // one line.
        labRegDordeniaCloudUser = new JTextArea(adapter.getLocalString("Setting_Account_Label_Tip_RegDordeniaCloudUser"));
        labRegDordeniaCloudUser.setLineWrap(true);
        labRegDordeniaCloudUser.setOpaque(false);
        labRegDordeniaCloudUser.setEditable(false);
        labRegDordeniaCloudUser.setForeground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        labRegDordeniaCloudUser.setFont(desFont);

        btnLoginDordeniaCloudUser = new OButtonEx(adapter.getLocalString("Setting_Account_Label_LoginDordeniaCloudUser"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnLoginDordeniaCloudUser.setActionCommand("LoginDordeniaCloudUser");
        btnLoginDordeniaCloudUser.addActionListener(controller);
        labLoginDordeniaCloudUser = new JTextArea(adapter.getLocalString("Setting_Account_Label_Tip_LoginDordeniaCloudUser"));
        labLoginDordeniaCloudUser.setFont(desFont);
        labLoginDordeniaCloudUser.setLineWrap(true);
        labLoginDordeniaCloudUser.setOpaque(false);
        labLoginDordeniaCloudUser.setEditable(false);
        labLoginDordeniaCloudUser.setForeground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));

        labChangePass = new JLabel(adapter.getLocalString("Setting_Account_Subtopic_ChangePass"), SwingConstants.LEFT);
        labChangePass.setForeground(adapter.getGlobalColor("DEEP_BLUE"));
        labChangePass.setFont(bodyFont);

        //更改密碼
        oldlbl = new JLabel(adapter.getLocalString("Setting_Account_Label_OldPass"), SwingConstants.RIGHT);
        oldlbl.setFont(desFont);
        passOldPass = new OPasswordField();
        passOldPass.setCaption(adapter.getLocalString("Setting_Account_Memo_OldPass"));

        passOldPass.addInputClearListener(controller);
        // Registers the old-password field with the validator, reading it through its getPassword
        // method name and checking it with IsDordeniaPsw; the controller is the third argument.
        // The new and re-entered fields are registered the same way below.
        validatorBuilder.that(Cardinality.cardi(passOldPass, "getPassword"), IsDordeniaPsw.isDordeniaPsw(), controller);
        // The controller is notified of every insert and removal in the old-password text.
        passOldPass.getDocument().addDocumentListener(controller);
        labelOldPass = new JLabel();
        labelOldPass.setAlignmentX(SwingConstants.LEFT);
        labelOldPass.setFont(desFont);
        labelOldPass.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        newlbl = new JLabel(adapter.getLocalString("Setting_Account_Label_NewPass"), SwingConstants.RIGHT);
        newlbl.setFont(desFont);
        passFieldNewPass = new OPasswordField();
        passFieldNewPass.setCaption(adapter.getLocalString("Setting_Account_Memo_NewPass"));
        passFieldNewPass.addInputClearListener(controller);
        validatorBuilder.that(Cardinality.cardi(passFieldNewPass, "getPassword"), IsDordeniaPsw.isDordeniaPsw(), controller);
        passFieldNewPass.getDocument().addDocumentListener(controller);
        // The new-password field starts disabled, as do the re-entry field and the save button.
        // Nothing in this class enables them.
        passFieldNewPass.setEnabled(false);
        labelNewPass = new JLabel();
        labelNewPass.setAlignmentX(0.0F);
        labelNewPass.setFont(desFont);
        labelNewPass.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        oplp = new OPasswordLevelPane();
        oplp.setVisible(false);
        labPasswordLevel = new JLabel(adapter.getLocalString("Setting_AccountSettingPage_Password_Strength"));
        labPasswordLevel.setAlignmentX(0.0F);
        labPasswordLevel.setFont(desFont);
        labPasswordLevel.setForeground(adapter.getGlobalColor("LIGHT_BLUE"));
        labPasswordLevel.setVisible(false);

        reNewlbl = new JLabel(adapter.getLocalString("Setting_Account_Label_ReNewPass"), SwingConstants.RIGHT);
        reNewlbl.setFont(desFont);
        passFieldReNewPass = new OPasswordField();
        passFieldReNewPass.setCaption(adapter.getLocalString("Setting_Account_Memo_ReNewPass"));
        passFieldReNewPass.addInputClearListener(controller);
        validatorBuilder.that(Cardinality.cardi(passFieldReNewPass, "getPassword"), IsDordeniaPsw.isDordeniaPsw(), controller);
        passFieldReNewPass.getDocument().addDocumentListener(controller);
        passFieldReNewPass.setEnabled(false);
        labelReNewPass = new JLabel();
        labelReNewPass.setFont(desFont);
        labelReNewPass.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        buttonSave = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        buttonSave.setActionCommand("save");
        buttonSave.setEnabled(false);
        buttonSave.addActionListener(controller);

        // Pressing Enter in the old-password field also fires an action event to the controller.
        passOldPass.addActionListener(controller);

        // Runs last because it writes into the value labels and hides the buttons created above.
        updateCloudUserView(UserCloudManageService.getInstance().getDordeniaCloudUserLocal());
    }

    /**
     * Fills the account section from the given cloud user. With a user, it hides both buttons and
     * both tips and shows the cloud id and mobile, or the localized empty-value text when either
     * is null or empty. With null, it takes the name and mobile from the current local user and
     * shows the empty-value text for the id. The null branch does not show the buttons again.
     */
    public void updateCloudUserView(DordeniaCloudUser user){
        if(user == null){
            // The current user is dereferenced without a check, so it must be non-null here.
            DordeniaUser currentUser = UserManageService.getInstance().getCurrentUser();
            // Unlike the non-null branch, this sets the name as given, without replacing a null or
            // empty name with the empty-value text.
            textareaDordeniaCloudUserName.setText(currentUser.getUserName());
            textareaDordeniaCloudUserId.setText(adapter.getLocalString("Setting_Account_Label_ValueNull"));
            String mobileNo = currentUser.getMobileNo();
            if(mobileNo != null && !mobileNo.isEmpty()){
                textareaDordeniaCloudUserMobile.setText(mobileNo);
            }else{
                textareaDordeniaCloudUserMobile.setText(adapter.getLocalString("Setting_Account_Label_ValueNull"));
            }
            return;
        }
        btnRegDordeniaCloudUser.setVisible(false);
        btnLoginDordeniaCloudUser.setVisible(false);
        labRegDordeniaCloudUser.setVisible(false);
        labLoginDordeniaCloudUser.setVisible(false);
        String userid = user.getUserId();
        if(userid != null && !userid.isEmpty()){
            textareaDordeniaCloudUserId.setText(userid);
        }else{
            textareaDordeniaCloudUserId.setText(adapter.getLocalString("Setting_Account_Label_ValueNull"));
        }
        // The displayed name always comes from the current local user, not from the cloud user
        // object.
        String username = UserManageService.getInstance().getCurrentUser().getUserName();
        if(username != null && !username.isEmpty()){
            textareaDordeniaCloudUserName.setText(username);
        }else{
            textareaDordeniaCloudUserName.setText(adapter.getLocalString("Setting_Account_Label_ValueNull"));
        }
        String mobile = user.getMobile();
        if(mobile != null && !mobile.isEmpty()){
            textareaDordeniaCloudUserMobile.setText(mobile);
        }else{
            textareaDordeniaCloudUserMobile.setText(adapter.getLocalString("Setting_Account_Label_ValueNull"));
        }
    }

    /**
     * Reads the spacing and size units, then switches to absolute positioning. Every component
     * added here therefore shows only once reLayout gives it bounds.
     */
    @Override
    public void calParameters() {
        compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
        btnWidth = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH") ;
        btnHeight = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") ;
        setLayout(null);
        add(title);
        add(labDordeniaCloudUser);
        add(labDordeniaCloudUserId);
        add(labDordeniaCloudUserName);
        add(labDordeniaCloudUserMobile);
        add(textareaDordeniaCloudUserId);
        add(textareaDordeniaCloudUserName);
        add(textareaDordeniaCloudUserMobile);
        add(btnRegDordeniaCloudUser);
        add(btnLoginDordeniaCloudUser);
        add(labRegDordeniaCloudUser);
        add(labLoginDordeniaCloudUser);
        add(labChangePass);
        add(oldlbl);
        add(passOldPass);
        add(labelOldPass);
        add(newlbl);
        add(passFieldNewPass);
        add(labelNewPass);
        add(oplp);
        add(labPasswordLevel);
        add(reNewlbl);
        add(passFieldReNewPass);
        add(labelReNewPass);
        add(buttonSave);
    }

    /**
     * Places every component top to bottom, advancing offsety by each row's height plus a multiple
     * of space. Example with space 5 and width 1000: offsetx starts at 30 and offsety at 20, the
     * title spans 940 px, and rwidth is 400.0.
     */
    @Override
    protected void reLayout() {
        int offsetx = space * 6;
        int offsety = space * 4;
        int width = getWidth();
        // Skips layout while the panel has no width yet, for example before it is first sized.
        if (width <= 0) {
            return;
        }
        Double rwidth = width * 0.4;
        FontMetrics fontMetrics = getFontMetrics(oldlbl.getFont());
        // The width of the re-entry caption, in the description font, sets the caption column
        // width for every labelled row below.
        int lblwidth = fontMetrics.stringWidth(reNewlbl.getText());
        // The title is given two text lines of height measured in its own font.
        int lineH = adapter.getStringH(title.getNameTextFont());

        title.setBounds(offsetx, offsety, width - offsetx * 2, lineH * 2);
        offsety += lineH * 2;
        offsety += space;

        offsetx += space * 4;
        int labTitleW = getFontMetrics(labDordeniaCloudUser.getFont()).stringWidth(labDordeniaCloudUser.getText());
        lineH = adapter.getStringH(labDordeniaCloudUser.getFont());
        labDordeniaCloudUser.setBounds(offsetx, offsety, labTitleW, lineH);

        offsety += lineH;
        offsety += space * 3;
        // Rows restart at space*10, which matches the heading's 6+4 spacing units, so captions
        // line up under the section heading.
        offsetx = space * 10;
        labDordeniaCloudUserName.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        textareaDordeniaCloudUserName.setBounds(offsetx, offsety, lblwidth * 3, lineH);

        offsety += lineH;
        offsety += space * 3;
        offsetx = space * 10;
        labDordeniaCloudUserMobile.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        textareaDordeniaCloudUserMobile.setBounds(offsetx, offsety, lblwidth * 3, lineH);

        offsety += lineH;
        offsety += space * 3;
        offsetx = space * 10;
        lineH = adapter.getStringH(labDordeniaCloudUserId.getFont());
        labDordeniaCloudUserId.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        // The id value gets one caption width plus six spacing units, and the register and login
        // buttons follow it on the same row.
        textareaDordeniaCloudUserId.setBounds(offsetx, offsety, lblwidth+space*6, lineH);
        offsetx += lblwidth +space*6;
        // Both buttons start space*2 above the row top and use the register button's default
        // height. The login button sits btnWidth plus four spacing units to the right.
        btnRegDordeniaCloudUser.setBounds(offsetx, offsety-space*2, btnWidth, btnRegDordeniaCloudUser.getDefaultSize().height);
        offsetx += btnWidth;
        offsetx += space*4;
        btnLoginDordeniaCloudUser.setBounds(offsetx, offsety-space*2, btnWidth, btnRegDordeniaCloudUser.getDefaultSize().height);
        offsetx = space * 10;

        offsety += btnRegDordeniaCloudUser.getDefaultSize().height;
        offsety += space * 2;
        // Tips are indented by the width of one CJK character in the id font.
        int offset = adapter.getStringW(labDordeniaCloudUserId.getFont(), "新");
        // The register tip is two lines tall to leave room for wrapping, and the login tip below
        // gets one line.
        labRegDordeniaCloudUser.setBounds(offsetx + offset, offsety, LayoutUtil.getPageContentWidth(), lineH * 2);

        offsety += lineH * 2;
        offsety += space;
        labLoginDordeniaCloudUser.setBounds(offsetx + offset, offsety, LayoutUtil.getPageContentWidth(), lineH);

        offsety += lineH * 3;
        // The heading is measured with labDordeniaCloudUser's font, which is the same body font
        // labChangePass uses.
        labTitleW = getFontMetrics(labDordeniaCloudUser.getFont()).stringWidth(labChangePass.getText());
        labChangePass.setBounds(offsetx, offsety, labTitleW, compHeight);

        offsety += compHeight;
        offsety += space * 3;
        oldlbl.setBounds(offsetx, offsety, lblwidth, compHeight);
        // Each password row splits into caption, field and message. Example with offsetx 50,
        // lblwidth 80, space 5 and rwidth 400: the field runs from x=135 with width 315 and ends
        // at 450. The message label starts at 455 and is 400 wide.
        passOldPass.setBounds(offsetx + lblwidth + space, offsety, rwidth.intValue() - lblwidth - space, compHeight);
        labelOldPass.setBounds(rwidth.intValue() + offsetx + space, offsety, rwidth.intValue(), compHeight);

        offsety += compHeight;
        offsety += space;
        newlbl.setBounds(offsetx, offsety, lblwidth, compHeight);
        passFieldNewPass.setBounds(offsetx + lblwidth + space, offsety, rwidth.intValue() - lblwidth - space, compHeight);
        labelNewPass.setBounds(rwidth.intValue() + offsetx + space, offsety, rwidth.intValue(), compHeight);

        // The strength caption is measured with the description-font metrics taken from oldlbl,
        // the font it also uses.
        int labLevelW = fontMetrics.stringWidth(labPasswordLevel.getText());
        int iconW = model.getImageOk().getWidth(null);
        // Skips the width of the model's OK image so the strength caption starts past an icon of
        // that size at the head of the message column.
        labPasswordLevel.setBounds(rwidth.intValue() + iconW + offsetx + 2 * space, offsety, labLevelW, compHeight);
        // The strength pane is fixed at 180 px wide and 80% of the row height, and is centered
        // vertically. With compHeight 30 it is 24 tall and 3 px below the row top.
        int levelPaneH = compHeight * 8 / 10;
        oplp.setBounds(rwidth.intValue() + iconW + offsetx + labLevelW + 2 * space, offsety + (compHeight - levelPaneH) / 2, 180, levelPaneH);

        offsety += compHeight;
        offsety += space;
        reNewlbl.setBounds(offsetx, offsety, lblwidth, compHeight);
        passFieldReNewPass.setBounds(offsetx + lblwidth + space, offsety, rwidth.intValue() - lblwidth - space, compHeight);
        labelReNewPass.setBounds(rwidth.intValue() + offsetx + space, offsety, rwidth.intValue(), compHeight);

        offsety += compHeight;
        offsety += space*4;

        // LayoutUtil draws a separator at the current position between the last password row and
        // the save button.
        LayoutUtil.addLine(this, offsetx, offsety);

        offsety += space * 4;
        // Right-aligns the save button with the right edge of the password fields at offsetx +
        // rwidth.
        buttonSave.setBounds(rwidth.intValue() + offsetx - btnWidth, offsety, btnWidth, btnHeight);
    }

    /**
     * These getters return the live widget instances, so callers change what is on screen
     * directly.
     */
    public OPasswordField getPassFieldNewPass() {
        return passFieldNewPass;
    }

    public OPasswordField getPassFieldReNewPass() {
        return passFieldReNewPass;
    }

    public OPasswordField getPassOldPass() {
        return passOldPass;
    }

    public JLabel getLabelNewPass() {
        return labelNewPass;
    }

    public JLabel getLabelOldPass() {
        return labelOldPass;
    }

    public JLabel getLabelReNewPass() {
        return labelReNewPass;
    }

    /**
     * Returns the builder that holds the three password-field registrations made in
     * initComponents.
     */
    public DefaultValidationBuilder getValidatorBuilder() {
        return validatorBuilder;
    }

    public OButtonEx getButtonSave() {
        return buttonSave;
    }

    public JLabel getLabPasswordLevel() {
        return labPasswordLevel;
    }

    /**
     * Returns the hidden strength pane so other code can show and update it.
     */
    public OPasswordLevelPane getOplp() {
        return oplp;
    }
}
