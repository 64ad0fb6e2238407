/*
 * Shows the account and security settings page: an avatar row and a name row, then either ID,
 * mobile and password rows with their edit buttons, or a separator and a login button when the
 * model reports no Dordenia ID. A controller wired to the model listens to every edit button by
 * action command and to the MessageCenter from construction until doBeforeClosed. refresh() reads
 * the current cloud user and PIPS user into the labels and toggles visibility. reLayout() places
 * components by absolute bounds, stopping after the login button in the no-ID case.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.DordeniaAccountSettingPageController;
import com.dordenia.app.setting.model.DordeniaAccountSettingPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Settings page under the ID constant; it uses a null layout, so every child is positioned only by
 * reLayout.
 */
public class DordeniaAccountSettingPage extends BaseSettingPage {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    public static final String ID = "OriSetting.AccountSettingPage";

    /**
     * The model is created in initComponents before refresh runs, because refresh reads
     * isHasDordeniaId from it.
     */
    private DordeniaAccountSettingPageModel model;
    private DordeniaAccountSettingPageController controller;

    private OTitleLine title;

    // 头像
    private JLabel labUserhead;
    // 昵称
    private JLabel labName;
    // CYDOWID
    private JLabel labCydowid;
    // 手机号码
    private JLabel labMobile;
    // 密码
    private JLabel labPwd;
    // 头像
    private OUserHeadIcon userhead;
    // 昵称
    private JLabel textName;
    // CYDOWID
    private JLabel textCydowid;
    // 手机号码
    private JLabel textMobile;
    // 密码
    private JLabel textPwd;

    private OButtonEx btnLogin;
    private OButtonEx btnUserhead;
    private OButtonEx btnName;
    private OButtonEx btnMobile;
    private OButtonEx btnPwd;

    /**
     * Both are read from global base sizes in addComponents; space is the unit for every gap and
     * indent in reLayout.
     */
    private int compHeight;
    private int space;

    /**
     * A one-pixel-high gray separator, laid out and visible only when the user has no Dordenia ID.
     */
    private JPanel panelLine;

    public DordeniaAccountSettingPage() {
        super(ID);
        init();
    }

    /**
     * Components must exist before addComponents adds them, so initComponents runs first.
     */
    private void init() {
        initComponents();
        calParameters();
        addComponents();

        // The controller stays registered for the page's lifetime and is removed in
        // doBeforeClosed; skipping that removal would keep it receiving messages after the page
        // closes.
        MessageCenter.getInstance().registerMessageListener(controller);
    }

    @Override
    public void initComponents() {

        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        model = new DordeniaAccountSettingPageModel();
        controller = new DordeniaAccountSettingPageController();
        // The controller gets both the view and the model before any button adds it as a listener.
        controller.setView(this);
        controller.setModel(model);

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Account_And_Security"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        labUserhead = new JLabel(adapter.getLocalString("Setting_Account_Label_Userhead"), SwingConstants.RIGHT);
        labUserhead.setAlignmentX(4.0F);
        labUserhead.setAlignmentY(Component.TOP_ALIGNMENT);
        labUserhead.setFont(desFont);

        userhead = new OUserHeadIcon();
        userhead.setIsNeedClick(false);

        // All edit buttons and the login button share one controller instance as their
        // ActionListener, and it tells them apart only by these action command strings.
        btnUserhead = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Userhead"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnUserhead.setActionCommand("update_userhead");
        btnUserhead.addActionListener(controller);

        labName = new JLabel(adapter.getLocalString("Setting_Account_Label_Username"), SwingConstants.RIGHT);
        labName.setFont(desFont);

        textName = new JLabel();
        textName.setAlignmentX(4.0F);
        textName.setFont(desFont);

        btnName = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Username"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnName.setActionCommand("update_username");
        btnName.addActionListener(controller);

        btnLogin = new OButtonEx(adapter.getLocalString("Set_Btn_Login"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnLogin.setActionCommand("login");
        btnLogin.addActionListener(controller);

        labCydowid = new JLabel(adapter.getLocalString("Setting_Account_Label_DordeniaId"), SwingConstants.RIGHT);
        labCydowid.setFont(desFont);

        textCydowid = new JLabel();
        textCydowid.setAlignmentX(4.0F);
        textCydowid.setFont(desFont);

        labMobile = new JLabel(adapter.getLocalString("Setting_Account_Label_Mobile"), SwingConstants.RIGHT);
        labMobile.setFont(desFont);

        textMobile = new JLabel();
        textMobile.setAlignmentX(4.0F);
        textMobile.setFont(desFont);

        btnMobile = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Mobile"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnMobile.setActionCommand("update_mobile");
        btnMobile.addActionListener(controller);

        labPwd = new JLabel(adapter.getLocalString("Setting_Account_Label_Password"), SwingConstants.RIGHT);
        labPwd.setFont(desFont);

        textPwd = new JLabel();
        textPwd.setAlignmentX(4.0F);
        textPwd.setFont(desFont);

        btnPwd = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Passowrd"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnPwd.setActionCommand("update_password");
        btnPwd.addActionListener(controller);

        panelLine = new JPanel();
        panelLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        // Fills the texts and visibility once at construction; later changes to the account need
        // another call to refresh.
        refresh();
    }

    /**
     * Exposes the avatar widget so its image can be replaced from outside refresh.
     */
    public OUserHeadIcon getUserhead() {
        return userhead;
    }

    /**
     * Every id-dependent row and btnLogin/panelLine flip together on isHasDordeniaId(), so that
     * exactly one of the two layouts in reLayout is visible.
     */
    public void refresh() {
        btnLogin.setVisible(!model.isHasDordeniaId());
        labCydowid.setVisible(model.isHasDordeniaId());
        labMobile.setVisible(model.isHasDordeniaId());
        labPwd.setVisible(model.isHasDordeniaId());

        textCydowid.setVisible(model.isHasDordeniaId());
        textMobile.setVisible(model.isHasDordeniaId());
        textPwd.setVisible(model.isHasDordeniaId());
        btnMobile.setVisible(model.isHasDordeniaId());
        btnPwd.setVisible(model.isHasDordeniaId());

        panelLine.setVisible(!model.isHasDordeniaId());

        // With an ID, the cloud user's data wins and the PIPS user's data is the fallback; without
        // one, only the PIPS user is consulted.
        if (model.isHasDordeniaId()) {
            PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
            DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();

            // Avatar chain: cloud user bytes first, then PIPS user bytes, then the bundled default
            // head image.
            if (currentUser.getUserhead() != null) {
                userhead.setImage(OFileTool.bytesToImage(currentUser.getUserhead()));
            } else if (pipsUser.getUserhead() != null) {
                userhead.setImage(OFileTool.bytesToImage(pipsUser.getUserhead()));
            } else {
                userhead.setImage(adapter.getGlobalImage("/basic/head/head.png"));
            }

            // A null or empty cloud full name falls back to the PIPS user's full name.
            if (currentUser.getFullName() != null && !currentUser.getFullName().isEmpty()) {
                textName.setText(currentUser.getFullName());
            } else {
                textName.setText(pipsUser.getFullName());
            }

            textCydowid.setText(currentUser.getUserId());
            // The mobile is masked through getShowMobile before it is shown.
            textMobile.setText(getShowMobile(currentUser.getMobile()));
            // The password is never read; a fixed six-asterisk placeholder stands in for it.
            textPwd.setText("******");
        } else {
            PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();

            textName.setText(pipsUser.getFullName());

            if (pipsUser.getUserhead() != null) {
                userhead.setImage(OFileTool.bytesToImage(pipsUser.getUserhead()));
            } else {
                userhead.setImage(adapter.getGlobalImage("/basic/head/head.png"));
            }
        }
    }

    /**
     * Masks an 11-character number by keeping its first three and last four characters, e.g.
     * "12345678901" becomes "123****8901".
     */
    public String getShowMobile(String mobile) {
        // Null, empty or whitespace-only input yields an empty string rather than null.
        if (mobile == null || mobile.trim().isEmpty()) {
            return "";
        }
        mobile = mobile.trim();
        // Any other length after trimming, such as "12345", comes back trimmed but unmasked.
        if (mobile.length() != 11) {
            return mobile;
        }
        StringBuilder ret = new StringBuilder();
        ret.append(mobile.substring(0, 3)).append("****").append(mobile.substring(7, 11));
        return ret.toString();
    }

    @Override
    public void doBeforeClosed() {
        // remove listener
        MessageCenter.getInstance().removeMessageListener(controller);
    }

    @Override
    public void addComponents() {
        // These sizes are fetched here, not in the constructor path before it, so reLayout relies
        // on addComponents having already run.
        compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");

        // The null layout means children are added in any order and are sized only by reLayout;
        // the z-order follows this add order.
        setLayout(null);
        add(title);
        add(labUserhead);
        add(labName);
        add(labCydowid);
        add(labMobile);
        add(labPwd);


        add(userhead);
        add(textName);
        add(textCydowid);
        add(textMobile);
        add(textPwd);


        add(btnLogin);
        add(btnUserhead);
        add(btnName);
        add(btnMobile);
        add(btnPwd);


        add(panelLine);
    }

    /**
     * Stacks rows top to bottom: each row has a right-aligned label at a fixed x, its value after
     * a 4*space gap, and its button right-aligned at the content width.
     */
    @Override
    protected void reLayout() {
        int offsetx = space * 6;
		int offsety = space * 4;
		int width = getWidth();
		// Before the page has been sized there is nothing to lay out, so the method returns
		// without touching bounds.
		if (width <= 0) {
			return;
		}

        int contentWidth = LayoutUtil.getPageContentWidth();

        FontMetrics fontMetrics = getFontMetrics(labUserhead.getFont());
        // The label column width is five CJK glyph widths of the label font, so every label column
        // lines up regardless of its text.
        int lblwidth = fontMetrics.stringWidth("测") * 5;

        int lineH = adapter.getStringH(title.getNameTextFont());
        // The title spans the page width minus equal margins on both sides and is two text lines
        // tall.
        title.setBounds(offsetx, offsety, width - offsetx * 2, lineH * 2);
        offsety += lineH * 2;
        offsety += space;
        offsetx += space * 4;

        lineH = adapter.getStringH(labUserhead.getFont());

        offsety += space * 3;
        // Rows restart at a fixed indent of 10*space, e.g. 50 pixels when space is 5.
        offsetx = space * 10;

        int headW = adapter.getGlobalBaseSize("USERHEAD_SIZE");
        labUserhead.setBounds(offsetx, offsety, lblwidth, headW);
        offsetx += lblwidth;
        offsetx += space * 4;
        userhead.setBounds(offsetx, offsety, headW, headW);
        int btnW = btnUserhead.getDefaultSize().width;
        int btnH = btnUserhead.getDefaultSize().height;
        // The button is centered on the avatar's height: with headW 60 and btnH 28 it sits 16
        // pixels below the row top.
        btnUserhead.setBounds(contentWidth - btnW, offsety + (headW - btnH) / 2, btnW, btnH);
        offsety += space * 3;
        offsety += userhead.getBounds().height;

        offsetx = space * 10;
        labName.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        textName.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        btnName.setBounds(contentWidth - btnW, offsety, btnW, btnH);
        // Rows advance by the button height, not the text height, so rows with and without buttons
        // keep the same pitch.
        offsety += btnH;

        offsety += space * 3;

        // Only the separator and login button are placed here; the ID rows are hidden by refresh
        // and keep whatever bounds they had.
        if (!model.isHasDordeniaId()) {
            offsetx = space * 10;
            panelLine.setBounds(offsetx, offsety, contentWidth, 1);

            offsety += space * 4;

            // The login button takes a third of the content width, centered: with contentWidth 600
            // it is 200 wide and offset 200 from the indent.
            int btnWidth = contentWidth / 3;
            int offsetBtnx = (contentWidth - btnWidth) / 2;

            btnLogin.setBounds(offsetx + offsetBtnx, offsety, btnWidth, btnH);
            offsety += btnH;
            return;
        }

        offsetx = space * 10;
        labCydowid.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        textCydowid.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        // The ID row has no button but still advances by btnH so that the mobile and password rows
        // line up with the rows above.
        offsety += btnH;

        offsety += space * 3;
        offsetx = space * 10;
        labMobile.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        textMobile.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        btnMobile.setBounds(contentWidth - btnW, offsety, btnW, btnH);
        offsety += btnH;

        offsety += space * 3;
        offsetx = space * 10;
        labPwd.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        textPwd.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        btnPwd.setBounds(contentWidth - btnW, offsety, btnW, btnH);
    }

}
