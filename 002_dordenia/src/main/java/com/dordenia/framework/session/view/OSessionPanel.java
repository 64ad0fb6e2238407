/*
 * Builds the login and unlock screen: a solid background with a centred logo, a bottom-left block
 * with the user's head icon, name, ID line, password field, OK button, forgot-password link,
 * status label and statement text, and three taskbar buttons along the bottom. The constructor
 * creates the model and the controller, which listens to the panel, the model and the widgets. It
 * then runs initComponents, calParameters and addComponents in that order. The rectangles computed
 * in calParameters go through setCompParams, and addComponents places the entries of the component
 * map inside the block. The public actions dispatch named entries of the ActionMap, while the
 * status methods rewrite the single status label.
 */
package com.dordenia.framework.session.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.session.controller.OSessionController;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.ForgetpwdFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 登录
 */
public class OSessionPanel extends DordeniaBasePanel {

    //UI
    private OUserHeadIcon headPanel;
    /**
     * Shows either the ID label followed by the user id, when the model is in LOGOUT state with a
     * non-empty id, or the lock label.
     */
    private JLabel lineNearName;
    /**
     * Reused for the error, progress and success messages, each shown with its own icon.
     */
    private JLabel labelPassowrd;    //包含提示和loading的label
    private JLabel labelStatement;
    //all controller
    private OSessionController controller;
    //Model
    private OSessionModel model;
    /**
     * Built once, on the first paint, from the panel size at that time, and reused by every later
     * paint.
     */
    private Area panelArea;//所有界面的Area
    //uiWidth
    private int headWidth;
    private int headHeight;//head头像大小
    private int space;//基本间隔
    private int compHeight;//组件的高度
    private int btnWidth;
    private int btnHeight;//button类组件的大小
    //Panel bounds
    private Rectangle pLeftBottomRect;// 左下控件包含按钮、密码框
    private JPanel pLeftBottom;
    //text
    private String passwordError;
    private Icon errIcon;
    //components
    private OHref hrefForgetPwd;// 找回密码
    //taskbar
    protected OTaskbarButton taskbarExit;
    protected OTaskbarButton taskbarMinimize;
    private OTaskbarButton taskbarKeyboard;
    /**
     * Logo drawn centred horizontally above the bottom-left block; its width and height drive the
     * logo rectangle.
     */
    private BufferedImage image;
    private Icon okIcon;
    /**
     * Built from a resource URL rather than an Image so that the GIF plays as an animation.
     */
    private ImageIcon loadingIcon;


    /**
     * 构造函数
     */
    public OSessionPanel() {
        initTestPanel();
    }

    /**
     * 初始化面板
     */
    private void initTestPanel() {
        // uIAdapterUtil is inherited; it must be set before anything below reads sizes, fonts or
        // strings.
        uIAdapterUtil = UIAdapterUtil.getInstance();
        this.model = new OSessionModel();
        // The model and controller must exist before the listener registrations and before
        // initComponents, which wires widgets to this controller.
        this.controller = new OSessionController(this, this.model);
        this.setLayout(null);
        this.addMouseListener(this.controller);
        this.addMouseMotionListener(this.controller);
        this.addKeyListener(this.controller);
        this.model.addChangeListener(this.controller);
        // Cast to BufferedImage because paintComponent reads its width and height directly.
        image = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/launch_special.png");
        // initComponents must come first: calParameters reads the fonts and the model widgets it
        // creates, and addComponents uses the rectangles calParameters produces.
        this.initComponents();
        this.calParameters();
        this.addComponents();
    }

    /**
     * 登录
     */
    public void login() {
        // The busy state is queued before the action fires, so the field, button and link are
        // disabled while the login runs.
        setLoginState(true);
        // ActionMap.get returns null when nothing is bound under the key, so "login", "unLock",
        // "exitDordenia", "minDordenia" and "showKeyboard" must be registered before these methods are
        // used. The action receives a null event.
        this.getActionMap().get("login").actionPerformed(null);
    }

    /**
     * 解锁
     */
    public void unlock() {
        setLoginState(true);
        this.getActionMap().get("unLock").actionPerformed(null);
    }

    /**
     * 退出系统
     */
    public void exitDordenia() {
        this.getActionMap().get("exitDordenia").actionPerformed(null);
    }

    /**
     * 最小化
     */
    public void minDordenia() {
        this.getActionMap().get("minDordenia").actionPerformed(null);
    }

    /**
     * 输入提示键盘
     */
    public void showKeyboard() {
        this.getActionMap().get("showKeyboard").actionPerformed(null);
    }

    /**
     * 设置登录状态
     *
     * @param state 是否正在登录
     */
    public void setLoginState(boolean state) {
        // With true the label shows the loading icon and the "logging in" text, and the password
        // field, OK button and forgot link are disabled. With false the label shows the error icon
        // with the model's error message, and the three controls are enabled again. The work is
        // queued on the event thread, so callers on any thread can use it.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                boolean realstate = !state;
                if (state) {
                    OSessionPanel.this.labelPassowrd.setIcon(loadingIcon);
                    OSessionPanel.this.labelPassowrd.setText(OSessionPanel.this.uIAdapterUtil.getGlobalString("Login_Tip_Logining"));
                    OSessionPanel.this.labelPassowrd.setVisible(true);
                } else {
                    OSessionPanel.this.labelPassowrd.setIcon(errIcon);
                    // The message is read when the queued task runs, not when setLoginState is
                    // called; this is what lets setError queue this first and store the error
                    // afterwards.
                    OSessionPanel.this.labelPassowrd.setText(OSessionPanel.this.getModel().getErrorMessage());
                    OSessionPanel.this.labelPassowrd.setVisible(true);
                }
                OSessionPanel.this.getModel().getPassword().setEnabled(realstate);
                OSessionPanel.this.getModel().getBtnOk().setEnabled(realstate);
                OSessionPanel.this.hrefForgetPwd.setEnabled(realstate);
            }
        };
        SwingUtilities.invokeLater(run);
    }

    /**
     * 登录成功
     */
    public void loginSuccess() {
        // Unlike the other status methods this one is not queued, so it should be called on the
        // event dispatch thread.
        this.labelPassowrd.setIcon(this.okIcon);
        this.labelPassowrd.setText(this.uIAdapterUtil.getGlobalString("Login_Tip_Pass"));
        this.labelPassowrd.setVisible(true);
    }

    /**
     * 登录过程中提示
     *
     * @param msg 提示信息
     */
    public void showLoginProcess(final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                OSessionPanel.this.labelPassowrd.setIcon(loadingIcon);
                OSessionPanel.this.labelPassowrd.setText(msg);
                OSessionPanel.this.labelPassowrd.setVisible(true);
            }
        });
    }

    /**
     * 重写paintComponent
     *
     * @param g Graphics
     */
    @Override
    public void paintComponent(Graphics g) {
        if (this.panelArea == null) {
            Rectangle r = new Rectangle(0, 0, this.getWidth(), this.getHeight());
            this.panelArea = new Area(r);
            r = null;
        }
        // The same colour is passed as both ends of the gradient, so the result is a flat fill.
        // super.paintComponent is not called, so this fill is the whole background.
        OriPainter.gradientFillArea(g, this.panelArea, this.uIAdapterUtil.getGlobalColor("DEEP_BLUE"),
                this.uIAdapterUtil.getGlobalColor("DEEP_BLUE"), true);
        // The logo is centred in the gap above the block, then shifted by a configured offset. For
        // example, a block y of 500 and a logo height of 100 give (500 - 100) / 2 = 200, plus
        // LAUNCH_LOGO_TOP_ADD.
        int top = (int) ((this.pLeftBottomRect.getY() - image.getHeight()) / 2.0) + uIAdapterUtil.getGlobalBaseSize("LAUNCH_LOGO_TOP_ADD");
        Rectangle logoRect = new Rectangle((this.getWidth() - image.getWidth()) / 2, top,
                image.getWidth(), image.getHeight());
        Area logoArea = new Area(logoRect);
        OriPainter.drawFitImageEx(g, image, logoArea);
        logoRect = null;
        logoArea = null;
        // Children are painted explicitly after the background and logo, so they appear on top.
        super.paintChildren(g);
    }

    /**
     * 获得错误提示图标
     *
     * @return 错误提示图标
     */
    public Icon getErrIcon() {
        return this.model.getErrIcon();
    }

    /**
     * 获取密码输入
     *
     * @return 密码
     */
    public String getPassword() {
        // Converts the field's char array to a String for the caller.
        return String.valueOf(this.model.getPassword().getPassword());
    }

    /**
     * 设置失败信息
     *
     * @param errno        错误号
     * @param errorMessage 错误提示
     */
    public void setError(int errno, String errorMessage) {
        // On the event thread the queued task runs after this method returns, so it shows the
        // message that model.setError stores on the next line.
        this.setLoginState(false);
        this.model.setError(errno, errorMessage);
        // Returns the caret to the password field so the user can retype at once.
        this.model.getPassword().requestFocus();
    }

    /**
     * 设置锁屏
     */
    public void setLock() {
        // The current state and error number are reset before the state switches to LOCKED.
        this.model.setCurstate(null);
        this.model.setErrorNo(0);
        this.model.setState(OSessionModel.SessionState.LOCKED);
    }

    /**
     * 设置用户
     * 1.设置头像
     * 2.根据用户状态设置内容
     *
     * @param user DordeniaCloudUser
     */
    public void setUser(DordeniaCloudUser user) {
        // The head image comes from the model's stored bytes when present, otherwise from the
        // default head picture.
        this.model.setUser(user);
        if (this.model.getShowUserHead() != null) {
            headPanel.setImage(OFileTool.bytesToImage(this.model.getShowUserHead()));
        } else {
            headPanel.setImage(this.uIAdapterUtil.getGlobalImage("/basic/head/head.png"));
        }
        // The head and name are clickable only when no password is needed; their click handlers
        // then call unlock directly.
        headPanel.setIsNeedClick(!this.model.needPassword());
        this.model.getLabelUserName().setText(this.model.getShowUserName());
        this.model.getLabelUserName().setEnabled(!this.model.needPassword());
        if (this.model.getState().equals(OSessionModel.SessionState.LOGOUT) && user.getUserId() != null && !user.getUserId().isEmpty()) {
            this.lineNearName.setText(this.uIAdapterUtil.getGlobalString("Login_Label_DordeniaID") + user.getUserId());
        } else {
            this.lineNearName.setText(this.uIAdapterUtil.getGlobalString("Login_Label_Lock"));
        }
        // The layout depends on needPassword, so the block is emptied and removed, the keyboard
        // button and component map are cleared, and the layout is recomputed and re-added from
        // scratch.
        this.remove(this.pLeftBottom);
        this.pLeftBottom.removeAll();
        this.remove(this.taskbarKeyboard);
        this.clearMapComponents();
        this.calParameters();
        this.addComponents();
    }

    /**
     * 初始化控件
     */
    public void initComponents() {
        //size
        this.headWidth = this.uIAdapterUtil.getGlobalBaseSize("HEADICON_WIDTH");
        this.headHeight = this.uIAdapterUtil.getGlobalBaseSize("HEADICON_HEIGHT");
        this.space = this.uIAdapterUtil.getGlobalBaseSize("SPACING");
        this.compHeight = this.uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        this.btnWidth = this.uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        this.btnHeight = this.uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        //Panel bounds
        this.pLeftBottomRect = this.uIAdapterUtil.getGlobalBlockParams("LOGIN.LOGIN_ALIGN");
        //fonts and colors
        Font textFont = this.uIAdapterUtil.getGlobalFont("APPLICATIOIN_FONT");
        Font smallFont = this.uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        Color textColor = this.uIAdapterUtil.getGlobalColor("WHITE");
        //text
        this.model.setLogin(this.uIAdapterUtil.getGlobalString("Login_Button_Login"));
        this.model.setUnLock(this.uIAdapterUtil.getGlobalString("Login_Button_Unlock"));
        this.model.setInputPasswordLogin(this.uIAdapterUtil.getGlobalString("Login_Tip_InputPassword"));
        this.model.setInputPasswordUnlock(this.uIAdapterUtil.getGlobalString("Login_Tip_InputPasswordUnlock"));
        this.passwordError = this.uIAdapterUtil.getGlobalString("Login_Tip_PassowrdError");
        //pLeftBottom
        this.pLeftBottom = new JPanel();
        this.pLeftBottom.setOpaque(false);
        this.pLeftBottom.setLayout(null);
        // A click unlocks only when the model reports that no password is needed; otherwise the
        // click does nothing.
        this.headPanel = new OUserHeadIcon() {
            /**
             * 重写单击事件
             *
             * @see com.dordenia.framework.widget.basic.OUserHeadIcon#mouseClicked(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!OSessionPanel.this.model.needPassword()) {
                    OSessionPanel.this.unlock();
                }
            }

        };
        this.lineNearName = new JLabel();
        this.lineNearName.setFont(smallFont);
        this.lineNearName.setForeground(textColor);
        // Same click rule as the head icon, so either the picture or the name can trigger an
        // unlock.
        this.model.setLabelUserName(new OHref() {
            /**
             * 重写单击事件
             */
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!OSessionPanel.this.model.needPassword()) {
                    OSessionPanel.this.unlock();
                }
            }

        });
        this.model.getLabelUserName().setShowLine(false);
        this.model.getLabelUserName().setFont(textFont);
        this.model.getLabelUserName().getHrefModel().setNormalColor(textColor);
        this.model.getLabelUserName().getHrefModel().setDiabledColor(textColor);
        // The action command "LOGOING" is what the controller receives when the OK button is
        // pressed.
        this.model.setBtnOk(new OButtonEx(this.model.getLogin(), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND));
        this.model.getBtnOk().setActionCommand("LOGOING");
        this.model.getBtnOk().addActionListener(this.controller);
        this.model.setPassword(new OPasswordField());
        this.model.getPassword().addInputClearListener(this.controller);
        this.model.getPassword().setCaption(this.model.getInputPasswordLogin());
        this.model.getPassword().addKeyListener(controller);
        // From here on the smaller description font is used for the status label, the statement
        // and the forgot link.
        textFont = this.uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        this.labelPassowrd = new JLabel(this.passwordError);
        this.labelPassowrd.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
        this.labelPassowrd.setFont(textFont);
        this.labelPassowrd.setVisible(false);
        // Wrapping the text in html lets the JLabel wrap it over the two lines it is given in
        // calParameters.
        this.labelStatement = new JLabel("<html>"
                + this.uIAdapterUtil.getGlobalString("Global_Cloud_Statement") + "</html>");
        this.labelStatement.setFont(textFont);
        this.labelStatement.setForeground(this.uIAdapterUtil.getGlobalColor("DEEP_BLUE2"));
        this.labelStatement.setHorizontalAlignment(JLabel.LEFT);
        this.labelStatement.setVerticalAlignment(JLabel.TOP);
        Image errInput = this.uIAdapterUtil.getGlobalImage("/basic/widget/input_error.png");
        this.errIcon = new ImageIcon(errInput);
        // The same error icon object is kept here and in the model.
        this.model.setErrIcon(this.errIcon);
        this.okIcon = new ImageIcon(this.uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png"));
        URL resource = this.getClass().getResource(uIAdapterUtil.getGlobalImagePath("/basic/widget/checking.gif"));
        loadingIcon = new ImageIcon(resource);
        this.hrefForgetPwd = new OHref(this.uIAdapterUtil.getGlobalString("Login_Button_ForgetPwd"));
        this.hrefForgetPwd.getHrefModel().setHoverColor(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
        this.hrefForgetPwd.getHrefModel().setNormalColor(uIAdapterUtil.getGlobalColor("WHITE"));
        this.hrefForgetPwd.setFont(textFont);
        this.hrefForgetPwd.setActionCommand("findpwd");
        this.hrefForgetPwd.addActionListener(this.controller);
        //taskbar
        taskbarExit = new OTaskbarButton();
        Image icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/exit.png");
        taskbarExit.setIcon(icon);
        taskbarExit.setToolTipText(uIAdapterUtil.getGlobalString("Shortcut_Label_Exit"));
        // The handler acts on mouse release and returns early for the button reported by
        // isMetaDown.
        taskbarExit.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isMetaDown()) {//判断是否是右键
                    return;
                }
                OSessionPanel.this.exitDordenia();
            }
        });

        taskbarMinimize = new OTaskbarButton();
        icon = uIAdapterUtil
                .getGlobalImage("/desktop/taskbar/mincydow.png");
        taskbarMinimize.setIcon(icon);
        taskbarMinimize.setToolTipText(uIAdapterUtil
                .getGlobalString("Widget_Tip_MinDordenia"));
        taskbarMinimize.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isMetaDown()) {//判断是否是右键
                    return;
                }
                OSessionPanel.this.minDordenia();
            }
        });

        taskbarKeyboard = new OTaskbarButton();
        icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/keyboard.png");
        taskbarKeyboard.setIcon(icon);
        taskbarKeyboard.setToolTipText(uIAdapterUtil.getGlobalString("Widget_Tip_Keyboard"));
        taskbarKeyboard.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isMetaDown()) {//判断是否是右键
                    return;
                }
                OSessionPanel.this.showKeyboard();
            }
        });
        // The taskbar buttons sit directly on this panel, not in the block, so setBoundsTaskbar
        // positions them relative to the panel height.
        this.add(this.taskbarExit);
        this.add(taskbarMinimize);
        this.add(taskbarKeyboard);
    }

    /**
     * 计算参数
     */
    public void calParameters() {
        //statement
        int lsHeight = uIAdapterUtil.getStringH(labelStatement.getFont());
        // The statement sits below the head row and one component height lower, spans the block
        // width minus a margin on each side, and is two text lines tall.
        Rectangle labelStatementRect = new Rectangle(space, space + headHeight + compHeight, pLeftBottomRect.width
                - (2 * space), lsHeight * 2);
        setCompParams(labelStatement, labelStatementRect);
        //head
        Rectangle headPanelRect = new Rectangle(space, space, headWidth, headHeight);
        setCompParams(headPanel, headPanelRect);
        // offsetY starts at the bottom edge of the head icon, and the rows above are stacked
        // upward from it.
        int offsetY = space + headHeight;
        if (model.needPassword()) {
            //Button
            int widthHrefFindPwd = UIAdapterUtil.getInstance().getStringW(hrefForgetPwd.getFont(),
                    hrefForgetPwd.getText());
            btnWidth = model.getBtnOk().getDefaultSize().width;
            // For example, with a block width of 600, a space of 10, an OK width of 100 and a link
            // width of 60, the button starts at x = 600 - 20 - 100 - 60 = 420 with its bottom on
            // the head's bottom edge, and the link starts at x = 530.
            Rectangle btnOkRect = new Rectangle(pLeftBottomRect.width - (space * 2) - btnWidth - widthHrefFindPwd,
                    offsetY - btnHeight, btnWidth, btnHeight);
            setCompParams(model.getBtnOk(), btnOkRect);
            Rectangle hrefpwdRect = new Rectangle(btnOkRect.x + btnOkRect.width + space, btnOkRect.y, widthHrefFindPwd,
                    compHeight);
            setCompParams(hrefForgetPwd, hrefpwdRect);
            // Password
            Rectangle passwordRect = new Rectangle(space * 3 + headWidth, offsetY - compHeight,
                    pLeftBottomRect.width - headWidth - (space * 6) - btnWidth - widthHrefFindPwd, compHeight);
            setCompParams(model.getPassword(), passwordRect);
            Rectangle labelPasswordRect = new Rectangle(space * 3 + headWidth, offsetY, pLeftBottomRect.width
                    - headWidth - (2 * space), compHeight);
            setCompParams(labelPassowrd, labelPasswordRect);
            // Moves the baseline up past the password row, so the ID line is placed above it
            // instead of overlapping it.
            offsetY -= compHeight;
        }

        //User ID
        int height = uIAdapterUtil.getStringH(lineNearName.getFont());
        // The ID line sits two spaces plus its own text height above the current baseline. For
        // example, a baseline of 90 with a space of 10 and a text height of 16 gives y = 54.
        offsetY -= (space * 2 + height);
        Rectangle dordeniaIdRect = new Rectangle(space * 3 + headWidth, offsetY,
                pLeftBottomRect.width - (space * 3) - headWidth, height);
        setCompParams(lineNearName, dordeniaIdRect);
        //User Name
        height = uIAdapterUtil.getStringH(model.getLabelUserName().getFont());
        // The name's width is measured from its text, so the clickable link is exactly as wide as
        // the name.
        int width = uIAdapterUtil.getStringW(model.getLabelUserName().getFont(), model.getShowUserName());
        // The name goes two spaces plus its height above the ID line.
        Rectangle labelUserNameRect = new Rectangle(space * 3 + headWidth, offsetY - 2 * space - height, width, height);
        setCompParams(model.getLabelUserName(), labelUserNameRect);
    }

    /**
     * add组件
     */
    @Override
    public void addComponents() {
        //pLeftBottom装载密码图片按钮框
        pLeftBottom.setBounds(pLeftBottomRect);
        Map<JComponent, Object> map = this.getCompMap();
        Iterator<Map.Entry<JComponent, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) it.next();
            JComponent comp = (JComponent) entry.getKey();
            // Each value in the map is expected to be a Rectangle, because it is cast directly and
            // applied as the component's bounds inside the block.
            comp.setBounds((Rectangle) entry.getValue());
            pLeftBottom.add(comp);
        }
        map = null;
        // The map is cleared after use so that a later rebuild in setUser starts from only the
        // entries calParameters adds again.
        this.clearMapComponents();
        this.add(pLeftBottom);
        // Re-added here because setUser removes the keyboard button before rebuilding.
        this.add(taskbarKeyboard);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {

        super.setBounds(x, y, width, height);
        // The taskbar buttons are anchored to the bottom edge, so they must be repositioned
        // whenever the panel's size changes.
        setBoundsTaskbar();
    }

    public void setBoundsTaskbar() {
        Image icon = taskbarExit.getIcon();
        int imageW = icon.getWidth(null);
        int imageH = icon.getHeight(null);
        // For example, with a space of 5, 32-pixel icons and a panel height of 700, exit sits at x
        // = 10, y = 658 with a width of 42. The next button starts 32 + 5 + 10 = 47 pixels further
        // right.
        int offsetx = space * 2;
        int offsety = this.getHeight() - imageH - 10;
        taskbarExit.setBounds(offsetx, offsety, imageW + space * 2,
                imageH);
        offsetx += imageW;
        offsetx += space;
        offsetx += space * 2;

        icon = taskbarMinimize.getIcon();
        imageW = icon.getWidth(null);
        imageH = icon.getHeight(null);
        taskbarMinimize.setBounds(offsetx, offsety, imageW + space * 2,
                imageH);
        offsetx += imageW;
        offsetx += space;
        offsetx += space * 2;

        icon = taskbarKeyboard.getIcon();
        imageW = icon.getWidth(null);
        imageH = icon.getHeight(null);
        // The keyboard button is two spaces taller than its icon.
        imageH += space * 2;
        // The offset centres the keyboard button vertically on the minimize button. With a
        // 32-pixel minimize height and a keyboard height of 42, the result is 700 + 5 - 42 - 10 =
        // 653, so both centres fall at 674.
        offsety = this.getHeight()
                - (taskbarMinimize.getBounds().height - imageH) / 2
                - imageH - 10;
        taskbarKeyboard.setBounds(offsetx, offsety, imageW + space * 2,
                imageH);
    }

    /**
     * 弹出找回密码窗口
     */
    public void showFindAnswer() {
        final ForgetpwdFrame forgetpwdFrame = new ForgetpwdFrame();
        forgetpwdFrame.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // 已经退出登录，则忽略所有回复动作
                if (model.getState().equals(OSessionModel.SessionState.LOGOUT)) {
                    return;
                }

                // 修改了密码，则尝试用新密码登录
                if (e.getActionCommand().equals("complete_forgetpwd")) {
                    // The new encrypted password is stored on the current user and tried against
                    // the cloud by mobile number. A return code other than 1 is only logged, and
                    // the user is saved locally either way.
                    CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();
                    DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentUser();
                    dordeniaCloudUser.setPassword(forgetpwdFrame.getEncryptNewPass());
                    JSONObject retObj = cloudUserManageService.loginByMobileToCloud(dordeniaCloudUser.getMobile(),
                            forgetpwdFrame.getEncryptNewPass());
                    if (retObj.optInt("returncode") != 1) {
                        OriLog.getLogger(this.getClass()).error("dordenia cloud user login failed : " + retObj.optInt("returncode") + " " + retObj.optString("returnmsg"));
                    }
                    cloudUserManageService.updateUserToLocal(dordeniaCloudUser);
                }
            }
        });
        forgetpwdFrame.setLockSystem(true);
        forgetpwdFrame.open();
    }

    public JLabel getLabelPassowrd() {
        return labelPassowrd;
    }

    public OSessionModel getModel() {
        return model;
    }

    /**
     * 云用户升级绑定提示，关闭提示后更新最后登录的设备ID
     */
    public void handleForUpgradeUser() {
        // close is overridden so that the last login device id is updated after the alert closes,
        // whichever control closes it.
        OAlertFrame alert = new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"), "",
                uIAdapterUtil.getGlobalString("Login_Tip_CloudUser_Upgrade"), OConfirmFrame.ConfirmType.INFORMATION) {
            @Override
            public void close() {
                super.close();
                model.updateLastLoginDeviceId();
            }
        };
        alert.getBtnYes().setText(uIAdapterUtil.getGlobalString("Global_Button_Know_Simple"));
        alert.setLockSystem(true);
        alert.open();
        alert.forceToSelect();
    }
}
