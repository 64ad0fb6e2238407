/*
 * Swing settings page that shows the current user's avatar and name and, when the model reports an
 * ID account, also the ID, a masked mobile number, a password placeholder, cloud-space usage and
 * whether this machine is the main device, each row with its own action button. Every button and
 * the device-intro icon carries an action command and forwards clicks to one shared controller,
 * which also receives message-center and user-change notifications registered in init and removed
 * in doBeforeClosed. refresh reads the model and the current users from the user-manage services
 * to decide which rows are visible and what they say. reLayout places every component by absolute
 * bounds, row by row. Device data comes from the cloud user service: checkLocalDeviceMain drives
 * the device-type label, and fetchDeviceObjects builds the ordered list that showDeviceList opens
 * when refreshPage receives a "check_device" action and a background reachability check succeeds.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.DordeniaAccountSettingPageController;
import com.dordenia.app.setting.model.DordeniaAccountSettingPageModel;
import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingUtil;
import com.dordenia.app.setting.view.comp.DeviceViewFrame;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.user.data.CloudSpaceState;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 帐号和安全
 */
public class DordeniaAccountSettingPage extends BaseSettingPage {

    /**
     * Shared singleton that supplies the localized strings, fonts, colors, images and base sizes
     * used throughout the page.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Page identifier handed to the base class in the constructor.
     */
    public static final String ID = "OriSetting.AccountSettingPage";

    //model
    private DordeniaAccountSettingPageModel model;
    //controller
    private DordeniaAccountSettingPageController controller;
    //组件
    private OTitleLine title;
    /**
     * Left-column captions; in reLayout each lab* shares a row with its text* value and, for most
     * rows, a btn* action button.
     */
    private JLabel labUserhead;
    private JLabel labName;
    private JLabel labCydowid;
    private JLabel labMobile;
    private JLabel labPwd;
    private JLabel labCloudSpace;
    private JLabel labDeviceType;
    private OUserHeadIcon userhead;
    private JLabel textName;
    private JLabel textCydowid;
    private JLabel textMobile;
    private JLabel textPwd;
    private JLabel textCloudSpace;
    /**
     * A panel rather than a label, because it must hold the subDeviceContent text and the
     * subDeviceIntro icon button side by side.
     */
    private JPanel textDeviceType;
    //子组件
    private JLabel subDeviceContent;
    private JButton subDeviceIntro;
    private OButtonEx btnLogin;
    private OButtonEx btnUserhead;
    private OButtonEx btnName;
    private OButtonEx btnMobile;
    private OButtonEx btnPwd;
    private OButtonEx btnCloudSpace;
    private OButtonEx btnDeviceType;

    /**
     * Both are read from global base sizes in addComponents. space is the unit for every offset in
     * reLayout, so a layout pass before addComponents would use zero spacing.
     */
    private int compHeight;
    private int space;

    /**
     * One-pixel divider that refresh shows only when there is no ID account, above the login
     * button.
     */
    private JPanel panelLine;

    public DordeniaAccountSettingPage() {
        super(ID);
        init();
    }

    /**
     * Order matters: initComponents creates the controller and all widgets (and calls refresh), so
     * the listener registration below must come after it or it would register a null controller.
     */
    private void init() {
        //初始化组件
        initComponents();
        //计算参数
        calParameters();
        //对组件布局
        addComponents();

        //注册监听
        MessageCenter.getInstance().registerMessageNotifyListener(controller);
        // These two registrations are undone in doBeforeClosed; a page that is never closed keeps
        // the controller registered with both singletons.
        CloudUserManageService.getInstance().addUserChangedListener(controller);
    }

    @Override
    public void initComponents() {
        // One description font shared by every caption and value label, so all rows measure to the
        // same line height in reLayout.
        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        //model
        model = new DordeniaAccountSettingPageModel();
        //controller
        controller = new DordeniaAccountSettingPageController();
        // The controller gets its view and model before any button adds it as an action listener
        // below.
        controller.setView(this);
        controller.setModel(model);

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));//没有什么作用
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Account_And_Security"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        //头像
        labUserhead = new JLabel(adapter.getLocalString("Setting_Account_Label_Userhead"), JLabel.RIGHT);
        labUserhead.setAlignmentX(JLabel.RIGHT);
        labUserhead.setAlignmentY(JLabel.TOP_ALIGNMENT);
        labUserhead.setFont(desFont);

        userhead = new OUserHeadIcon();
        userhead.setIsNeedClick(false);

        btnUserhead = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Userhead"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // All buttons share the one controller listener, so the action command string is the only
        // thing that tells their clicks apart.
        btnUserhead.setActionCommand("update_userhead");
        btnUserhead.addActionListener(controller);

        //姓名
        labName = new JLabel(adapter.getLocalString("Setting_Account_Label_Username"), JLabel.RIGHT);
        labName.setFont(desFont);
        textName = new JLabel();
        textName.setAlignmentX(JLabel.RIGHT);
        textName.setFont(desFont);
        btnName = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Username"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnName.setActionCommand("update_username");
        btnName.addActionListener(controller);

        //登录账号
        btnLogin = new OButtonEx(adapter.getLocalString("Set_Btn_Login"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnLogin.setActionCommand("login");
        btnLogin.addActionListener(controller);

        labCydowid = new JLabel(adapter.getLocalString("Setting_Account_Label_DordeniaId"),
                JLabel.RIGHT);
        labCydowid.setFont(desFont);
        textCydowid = new JLabel();
        textCydowid.setAlignmentX(JLabel.RIGHT);
        textCydowid.setFont(desFont);
        //手机号
        labMobile = new JLabel(adapter.getLocalString("Setting_Account_Label_Mobile"),
                JLabel.RIGHT);
        labMobile.setFont(desFont);
        textMobile = new JLabel();
        textMobile.setAlignmentX(JLabel.RIGHT);
        textMobile.setFont(desFont);
        btnMobile = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Mobile"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnMobile.setActionCommand("update_mobile");
        btnMobile.addActionListener(controller);

        //密码
        labPwd = new JLabel(adapter.getLocalString("Setting_Account_Label_Password"),
                JLabel.RIGHT);
        labPwd.setFont(desFont);
        textPwd = new JLabel();
        textPwd.setAlignmentX(JLabel.RIGHT);
        textPwd.setFont(desFont);
        btnPwd = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Passowrd"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnPwd.setActionCommand("update_password");
        btnPwd.addActionListener(controller);

        //云空间
        labCloudSpace = new JLabel(adapter.getLocalString("Setting_Account_Label_CloudSpace"),
                JLabel.RIGHT);
        labCloudSpace.setFont(desFont);
        textCloudSpace = new JLabel();
        textCloudSpace.setAlignmentX(JLabel.RIGHT);
        textCloudSpace.setFont(desFont);
        btnCloudSpace = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_CloudSpace"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCloudSpace.setActionCommand("check_cloudspace");
        btnCloudSpace.addActionListener(controller);

        labDeviceType = new JLabel(adapter.getLocalString("Setting_Account_Label_DeviceType"), JLabel.RIGHT);
        labDeviceType.setFont(desFont);
        // Left-aligned FlowLayout keeps its default horizontal and vertical gaps; reLayout offsets
        // this panel by those gaps so its content lines up with the other value labels.
        textDeviceType = new JPanel(new FlowLayout(FlowLayout.LEFT));
        textDeviceType.setBackground(Color.WHITE);
        subDeviceContent = new JLabel();
        subDeviceContent.setFont(desFont);
        subDeviceContent.setAlignmentX(JLabel.RIGHT);
        subDeviceIntro = new JButton();
        // Cast to BufferedImage so the icon's own width and height can size the button exactly;
        // this assumes the adapter returns a BufferedImage for this path.
        BufferedImage imgIntro = (BufferedImage) adapter.getLocalImage("/setting/content/listicon.png");
        subDeviceIntro.setIcon(new ImageIcon(imgIntro));
        subDeviceIntro.setPreferredSize(new Dimension(imgIntro.getWidth(), imgIntro.getHeight()));
        subDeviceIntro.setFocusPainted(false);
        // With no border and a white background the button shows only its icon, matching the white
        // textDeviceType panel it sits in.
        subDeviceIntro.setBorder(null);
        subDeviceIntro.setBackground(Color.WHITE);
        // Switches to a hand cursor while the pointer is over the icon and back to the default
        // when it leaves, so the icon reads as clickable.
        subDeviceIntro.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                subDeviceIntro.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));//手型
            }

            @Override
            public void mouseExited(MouseEvent e) {
                subDeviceIntro.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        subDeviceIntro.setActionCommand("intro_device");
        subDeviceIntro.addActionListener(controller);
        btnDeviceType = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_DeviceType"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnDeviceType.setActionCommand("check_device");
        btnDeviceType.addActionListener(controller);

        panelLine = new JPanel();
        panelLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        // Called last because it sets visibility and text on every widget built above, so it fills
        // the page before it is added to the layout.
        refresh();
    }

    public OUserHeadIcon getUserhead() {
        return userhead;
    }

    /**
     * Recomputes visibility and content from the model's ID flag and the current users. It runs at
     * construction and can be called again to redraw after a user change.
     */
    public void refresh() {
        // The login button and the divider are shown only without an ID; the ID, mobile, password,
        // cloud-space and device rows are shown only with one.
        btnLogin.setVisible(!model.isHasDordeniaId());

        labCydowid.setVisible(model.isHasDordeniaId());
        labMobile.setVisible(model.isHasDordeniaId());
        labPwd.setVisible(model.isHasDordeniaId());
        labCloudSpace.setVisible(model.isHasDordeniaId());
        labDeviceType.setVisible(model.isHasDordeniaId());

        textCydowid.setVisible(model.isHasDordeniaId());
        textMobile.setVisible(model.isHasDordeniaId());
        textPwd.setVisible(model.isHasDordeniaId());
        textCloudSpace.setVisible(model.isHasDordeniaId());
        textDeviceType.setVisible(model.isHasDordeniaId());

        btnMobile.setVisible(model.isHasDordeniaId());
        btnPwd.setVisible(model.isHasDordeniaId());
        btnCloudSpace.setVisible(model.isHasDordeniaId());
        btnDeviceType.setVisible(model.isHasDordeniaId());

        panelLine.setVisible(!model.isHasDordeniaId());

        // Avatar falls back in order: cloud user's image bytes, then the local user's bytes, then
        // the global default head image; a null or zero-length array counts as absent.
        if (model.isHasDordeniaId()) {
            PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
            DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
            //头像
            if (currentUser.getUserhead() != null && currentUser.getUserhead().length > 0) {
                userhead.setImage(OFileTool.bytesToImage(currentUser.getUserhead()));
            } else {
                if (pipsUser.getUserhead() != null && pipsUser.getUserhead().length > 0) {
                    userhead.setImage(OFileTool.bytesToImage(pipsUser.getUserhead()));
                } else {
                    userhead.setImage(adapter.getGlobalImage("/basic/head/head.png"));
                }
            }

            //姓名
            if (currentUser.getFullName() != null && !currentUser.getFullName().isEmpty()) {
                textName.setText(currentUser.getFullName());
            } else {
                textName.setText(pipsUser.getFullName());
            }
            textCydowid.setText(currentUser.getUserId());
            //显示手机号时，中间四位以****代替
            textMobile.setText(getShowMobile(currentUser.getMobile()));

            //密码
            textPwd.setText("******");

            // Result of checkLocalDeviceMain: -1 when no device list came back, 1 when this
            // machine is the main device, 0 otherwise. Any value of 0 or above enables the
            // cloud-space and device rows.
            int index = checkLocalDeviceMain();
            if (index >= 0) {
                btnCloudSpace.setVisible(true);
                textCloudSpace.setForeground(labCloudSpace.getForeground());
                String cloudSpaceText = getCloudSpaceInfo();
                textCloudSpace.setText(cloudSpaceText);

                btnDeviceType.setVisible(true);
                subDeviceIntro.setVisible(true);
                subDeviceContent.setForeground(labDeviceType.getForeground());
                // For example, index 1 gives the main-device label and index 0 gives the
                // vice-device label.
                String text = index == 1 ? adapter.getLocalString("Setting_Account_Label_MainDevice") :
                        adapter.getLocalString("Setting_Account_Label_ViceDevice");
                subDeviceContent.setText(text);
            } else {
                // The no-list case is shown like a network failure: action buttons hidden and the
                // values greyed out with the network-failure tip.
                btnCloudSpace.setVisible(false);
                textCloudSpace.setForeground(Color.LIGHT_GRAY);
                textCloudSpace.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));

                btnDeviceType.setVisible(false);
                subDeviceIntro.setVisible(false);
                subDeviceContent.setForeground(Color.LIGHT_GRAY);
                subDeviceContent.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
            }
        } else {
            // Without an ID only the local user's name and avatar are filled; the avatar falls
            // back to the default head image when the bytes are null or empty.
            PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
            //姓名
            textName.setText(pipsUser.getFullName());
            if (pipsUser.getUserhead() != null && pipsUser.getUserhead().length > 0) {
                userhead.setImage(OFileTool.bytesToImage(pipsUser.getUserhead()));
            } else {
                userhead.setImage(adapter.getGlobalImage("/basic/head/head.png"));
            }
        }
    }

    /**
     * Masks the middle four digits of an 11-character number after trimming. For example
     * "12345678901" gives "123" + "****" + "8901" = "123****8901". Null or blank input gives an
     * empty string.
     */
    public String getShowMobile(String mobile) {
        if (mobile == null || mobile.trim().isEmpty()) {
            return "";
        }
        mobile = mobile.trim();
        // Any other length, such as "12345", comes back trimmed but unmasked.
        if (mobile.length() != 11) {
            return mobile;
        }
        StringBuilder ret = new StringBuilder();
        ret.append(mobile.substring(0, 3));
        ret.append("****");
        ret.append(mobile.substring(7, 11));
        return ret.toString();
    }

    /**
     * Removes exactly the two listeners that init registered, so the controller stops receiving
     * notifications after the page closes.
     */
    @Override
    public void doBeforeClosed() {
        //注销监听
        MessageCenter.getInstance().removeMessageNotifyListener(controller);
        CloudUserManageService.getInstance().removeUserChangedListener(controller);
    }

    @Override
    public void addComponents() {
        // These sizes must be loaded before the first reLayout, since every offset there is a
        // multiple of space.
        compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");

        // Null layout: nothing is positioned until reLayout sets explicit bounds on each
        // component.
        setLayout(null);
        add(title);
        add(labUserhead);
        add(labName);
        add(labCydowid);
        add(labMobile);
        add(labPwd);
        add(labCloudSpace);
        add(labDeviceType);
        add(userhead);
        add(textName);
        add(textCydowid);
        add(textMobile);
        add(textPwd);
        add(textCloudSpace);
        add(textDeviceType);
        // The device text and intro icon live inside textDeviceType, so they move with that panel
        // and are placed by its FlowLayout rather than by reLayout.
        textDeviceType.add(subDeviceContent);
        textDeviceType.add(subDeviceIntro);
        add(btnLogin);
        add(btnUserhead);
        add(btnName);
        add(btnMobile);
        add(btnPwd);
        add(btnCloudSpace);
        add(btnDeviceType);
        add(panelLine);
    }

    @Override
    protected void reLayout() {
        int offsetx = space * 6;
        int offsety = space * 4;
        int width = getWidth();
        // Skips layout while the page has no width yet, to avoid computing bounds against a
        // zero-sized page.
        if (width <= 0) {
            return;
        }
        //内容区的宽度
        int contentWidth = LayoutUtil.getPageContentWidth();

        //固定的宽度
        FontMetrics fontMetrics = this.getFontMetrics(labUserhead.getFont());
        // Caption column width is five times the width of one wide character in the caption font,
        // so every caption column is the same width.
        int lblwidth = fontMetrics.stringWidth("测") * 5;

        //title
        int lineH = adapter.getStringH(title.getNameTextFont());
        // Title spans the page width minus the left offset on both sides and is two text lines
        // tall.
        title.setBounds(offsetx, offsety,
                width - offsetx * 2, lineH * 2);
        offsety += lineH * 2;
        offsety += space;

        //对于文字开头/结尾/行宽
        offsetx += space * 4;
        lineH = adapter.getStringH(labUserhead.getFont());
        offsety += space * 3;
        //头像左边标签label
        offsetx = space * 10;
        int headW = adapter.getGlobalBaseSize("USERHEAD_SIZE");
        labUserhead.setBounds(offsetx, offsety, lblwidth, headW);
        //userhead ,圆形，保持正形
        offsetx += lblwidth;
        offsetx += space * 4;
        userhead.setBounds(offsetx, offsety, headW, headW);
        //修改头像
        int btnW = btnUserhead.getDefaultSize().width;
        int btnH = btnUserhead.getDefaultSize().height;
        // Vertically centers the button on the avatar. For example, with headW 60 and btnH 24 the
        // button sits 18 pixels below the avatar's top.
        btnUserhead.setBounds(contentWidth - btnW, offsety + (headW - btnH) / 2, btnW, btnH);

        offsety += space * 3;
        // Advances past the avatar using its laid-out height, which equals headW.
        offsety += userhead.getBounds().height;
        //用户名
        offsetx = space * 10;
        labName.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        // Value labels are three caption widths wide and start four spacing units after the
        // caption.
        textName.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        //修改用户名
        btnName.setBounds(contentWidth - btnW, offsety, btnW, btnH);
        offsety += btnH;
        offsety += space * 3;

        // Without an ID the layout stops after the name row: divider, then the login button, and
        // the ID rows are not positioned.
        if (!model.isHasDordeniaId()) {
            offsetx = space * 10;
            panelLine.setBounds(offsetx, offsety, contentWidth, 1);
            offsety += space * 4;
            // Login button is a third of the content width, centered within it. For example,
            // contentWidth 600 gives width 200 at x offset 200 past the label column.
            int btnWidth = contentWidth / 3;
            int offsetBtnx = (contentWidth - btnWidth) / 2;
            btnLogin.setBounds(offsetx + offsetBtnx, offsety,
                    btnWidth, btnH);
            offsety += btnH;
            return;
        }

        //云账号
        offsetx = space * 10;
        labCydowid.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        textCydowid.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        // The row steps by the button height even though this row has no button, so it keeps the
        // same spacing as the other rows.
        offsety += btnH;
        offsety += space * 3;

        //手机号
        offsetx = space * 10;
        labMobile.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        textMobile.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        //修改手机号
        btnMobile.setBounds(contentWidth - btnW, offsety, btnW, btnH);
        offsety += btnH;
        offsety += space * 3;

        //密码
        offsetx = space * 10;
        labPwd.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        textPwd.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        //修改密码
        btnPwd.setBounds(contentWidth - btnW, offsety, btnW, btnH);
        offsety += btnH;
        offsety += space * 3;

        //云空间
        offsetx = space * 10;
        labCloudSpace.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        textCloudSpace.setBounds(offsetx, offsety, lblwidth * 3, lineH);
        //管理云空间
        btnCloudSpace.setBounds(contentWidth - btnW, offsety, btnW, btnH);
        offsety += btnH;
        offsety += space * 3;

        //设备类型
        offsetx = space * 10;
        labDeviceType.setBounds(offsetx, offsety, lblwidth, lineH);
        offsetx += lblwidth;
        offsetx += space * 4;
        FlowLayout layout = (FlowLayout) textDeviceType.getLayout();
        // The panel is shifted left and up by the FlowLayout gaps and grown by the same amount, so
        // its first child, which FlowLayout places one gap in, lands at offsetx and offsety like
        // the other value labels.
        textDeviceType.setBounds(offsetx - layout.getHgap(), offsety - layout.getVgap(),
                lblwidth * 3 + layout.getHgap(), lineH + layout.getVgap());
        //管理设备
        btnDeviceType.setBounds(contentWidth - btnW, offsety, btnW, btnH);
    }

    /**
     * Opens the cloud-space frame under parent only when the internet is reachable. Otherwise it
     * greys out the cloud-space row as refresh does on failure and revalidates and repaints so the
     * change appears at once.
     */
    public void showCloudSpace(OBaseFrame parent) {
        if (!NetWorkManager.isInternetReachable()) {
            btnCloudSpace.setVisible(false);
            textCloudSpace.setForeground(Color.LIGHT_GRAY);
            textCloudSpace.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
            revalidate();
            repaint();
            return;
        }

        CloudSpaceUtils.openCloudSpaceFrame(parent);
    }

    /**
     * Formats cloud-space usage as "used/total", each part passed through
     * SettingUtil.getSpaceText; returns the localized unknown label when the service has no state.
     */
    public String getCloudSpaceInfo() {
        CloudSpaceState cloudSpaceState = CloudUserManageService.getInstance().getCloudSpaceState();
        if (cloudSpaceState != null) {
            String total = SettingUtil.getSpaceText(cloudSpaceState.getTotalSpace());
            String used = SettingUtil.getSpaceText(cloudSpaceState.getUsedSpace());
            return used + "/" + total;
        } else {
            return adapter.getLocalString("Setting_Account_Label_Unknown");
        }
    }

    /**
     * Opens an HTML viewer sized from the large-dialog base sizes, loading the localized document
     * at path. It copies the parent's frame class and icon, so parent must not be null.
     */
    public static void showDeviceHelp(String title, String path, OBaseFrame parent) {
        int width = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH");
        int height = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
        HtmlViewerFrame frame = new HtmlViewerFrame(title, width, height,
                UIAdapterUtil.getInstance().getLocalDocument(path));
        frame.setMaximizable(false);
        frame.setFrameClass(parent.getFrameClass());
        frame.setFrameIcon(parent.getFrameIcon());
        frame.open();
        frame.lockFrame(parent);
    }

    /**
     * Shows the device list in a new frame, or on a null result marks the device row as failed and
     * repaints it. The parent frame is found from this page's component hierarchy.
     */
    public void showDeviceList(String title) {
        //获取设备列表
        List<DeviceViewFrame.DeviceObject> data = fetchDeviceObjects();
        // A null list means the cloud returned no devices; it is shown with the same
        // network-failure tip as refresh uses.
        if (data == null) {
            //网络连接失败
            btnDeviceType.setVisible(false);
            subDeviceIntro.setVisible(false);
            subDeviceContent.setForeground(Color.LIGHT_GRAY);
            subDeviceContent.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
            revalidate();
            repaint();
            return;
        }
        int width = adapter.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
        int height = adapter.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
        DeviceViewFrame frame = new DeviceViewFrame(title);
        frame.setSize(width, height);
        // Class and icon come from the frame that contains this page, and the new frame is opened
        // and then locked to that frame.
        OBaseFrame parent = FrameUtil.getParentFrame(this);
        frame.setFrameClass(parent.getFrameClass());
        frame.setFrameIcon(parent.getFrameIcon());
        frame.loadData(data);
        frame.open();
        frame.lockFrame(parent);
    }

    /**
     * Fetches the cloud device list and checks only the first master entry: it returns 1 if its id
     * equals the local device id, and 0 if it does not or if no entry is a master. It returns -1
     * for a null or empty list.
     */
    public int checkLocalDeviceMain() {
        List<UserDevice> userDevices = CloudUserManageService.getInstance().getAllDevicesFromCloud();
        if (userDevices == null || userDevices.isEmpty()) {
            return -1;
        }
        String localId = DeviceUtils.getDeviceId();
        for (UserDevice uDevice : userDevices) {
            if (uDevice.isMaster()) {
                if (uDevice.getDeviceId().equals(localId)) {
                    return 1;
                }
                // Stops at the first master, so any later master entry is never compared.
                break;
            }
        }
        return 0;
    }

    /**
     * Builds display objects from the cloud device list: the entry matching this machine goes
     * first and the rest follow, newest last login first. It returns null when the list is null or
     * empty, which callers treat as a failure.
     */
    public List<DeviceViewFrame.DeviceObject> fetchDeviceObjects() {
        List<DeviceViewFrame.DeviceObject> deviceObjs = new ArrayList<>();
        List<UserDevice> userDevices = CloudUserManageService.getInstance().getAllDevicesFromCloud();
        DeviceViewFrame.DeviceObject localDevice = null;
        String localId = DeviceUtils.getDeviceId();
        if (userDevices != null && !userDevices.isEmpty()) {
            for (int i = 0; i < userDevices.size(); i++) {
                //1、名称
                String name = userDevices.get(i).getDeviceName();
                // A null or blank name or model is replaced by a localized unknown placeholder, so
                // every object has display text.
                if (name == null || name.trim().isEmpty()) {
                    name = adapter.getLocalString("Setting_Account_Label_DeviceNameUnknown");
                }
                //2、描述
                String desc = userDevices.get(i).getDeviceModel();
                if (desc == null || desc.trim().isEmpty()) {
                    desc = adapter.getLocalString("Setting_Account_Label_DeviceModelUnknown");
                }
                //3、设备类型
                DeviceViewFrame.DeviceType dType = DeviceViewFrame.DeviceType.PC;
                String deviceType = userDevices.get(i).getDeviceType();
                String deviceOs = userDevices.get(i).getDeviceOs();
                // Type "pc" maps to PC; otherwise the OS picks IPHONE for "ios" or ANDROID for
                // "android", and anything else, including null, falls back to PC. Matches are
                // exact and case-sensitive.
                if ("pc".equals(deviceType)) {
                    dType = DeviceViewFrame.DeviceType.PC;
                } else {
                    if ("ios".equals(deviceOs)) {
                        dType = DeviceViewFrame.DeviceType.IPHONE;
                    } else if ("android".equals(deviceOs)) {
                        dType = DeviceViewFrame.DeviceType.ANDROID;
                    } else {
                        dType = DeviceViewFrame.DeviceType.PC;
                    }
                }

                //4、首次登录时间
                Date firstLoginTime = userDevices.get(i).getFirstloginTime();
                //5、最后登录时间
                Date lastLoginTime = userDevices.get(i).getLastloginTime();
                //6、是否是主设备
                boolean master = userDevices.get(i).isMaster();
                String deviceId = userDevices.get(i).getDeviceId();
                // Local only when the machine has an id and it equals this entry's id; a null
                // local id marks nothing as local.
                boolean local = (localId != null && localId.equals(deviceId));

                DeviceViewFrame.DeviceObject device = new DeviceViewFrame.DeviceObject();
                device.setName(name);
                device.setDeviceDesc(desc);
                device.setDeviceType(dType);
                device.setFirstLoginTime(firstLoginTime);
                device.setLastLoginTime(lastLoginTime);
                device.setMain(master);
                device.setLocal(local);

                // The local entry is held aside so the sort cannot move it; if several entries
                // match, only the last one is kept.
                if (device.isLocal()) {
                    localDevice = device;
                } else {
                    deviceObjs.add(device);
                }
            }
            //进行时间降序排序
            Collections.sort(deviceObjs, new Comparator<DeviceViewFrame.DeviceObject>() {
                @Override
                public int compare(DeviceViewFrame.DeviceObject o1, DeviceViewFrame.DeviceObject o2) {
                    return o2.getLastLoginTime().compareTo(o1.getLastLoginTime());
                }
            });

            if (localDevice != null) {
                // Inserting at index 0 after sorting keeps this machine at the top regardless of
                // its login time.
                deviceObjs.add(0, localDevice);
            }

            return deviceObjs;
        } else {
            return null;
        }
    }

    @Override
    public void refreshPage(Object o) {
        // Unchecked cast: the caller must pass a HashMap of String keys, or this throws
        // ClassCastException.
        HashMap<String, Object> data = (HashMap<String, Object>) o;
        if (data == null || !data.containsKey("action")) {
            return;
        }
        Object action = data.get("action");
        if (action.equals("check_device")) {
            // The reachability check runs on a pool thread. Only when it succeeds is
            // showDeviceList posted to the Swing event thread with invokeLater, because Swing
            // components must be touched there. When unreachable, nothing is shown.
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (NetWorkManager.isInternetReachable()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                showDeviceList(adapter.getLocalString("Setting_Title_Device"));
                            }
                        });
                    }
                }
            });
        }
    }
}
