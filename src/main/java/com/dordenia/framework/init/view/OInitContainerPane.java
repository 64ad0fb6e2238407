/*
 * Hosts four step panels in a fixed order under a main title, a navigation bar and a subtitle. It
 * shows exactly one panel at a time in an absolute layout. Steps report navigation events here;
 * the handler swaps the child panel, moves the bar's selected index, and re-initializes and
 * focuses the new panel. Back from the first step goes to the owning desktop pane through the
 * ActionListener from setDesktopInitPane, which must be set before that happens. Bottom-left
 * taskbar buttons offer confirmed exit, minimizing the desktop frame and the virtual keyboard.
 * They are hidden once the last step is reached.
 */
package com.dordenia.framework.init.view;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.desktop.utils.DesktopUtils;
import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.event.NavigationChangeListener;
import com.dordenia.framework.init.widget.model.OInitNaviBarModel;
import com.dordenia.framework.init.widget.view.OInitExecutePane;
import com.dordenia.framework.init.widget.view.OInitNaviBar;
import com.dordenia.framework.init.widget.view.OInitPerInfoPane;
import com.dordenia.framework.init.widget.view.OInitPipsSetPane;
import com.dordenia.framework.init.widget.view.OInitRegPane;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 初始化主表面容器类，所有初始化业务界面的容器
 * </p>
 * <p>
 * Description: 初始化主表面容器类，初始化过程中的业务界面都由该类提供容器和界面的切换，
 *                                   每个界面继承 OInitBasePane 
 * </p>
 */
public class OInitContainerPane extends DordeniaBasePanel implements
        NavigationChangeListener, MouseListener, KeyListener,
        MouseMotionListener {
    protected static Logger log = OriLog.getLogger(OInitContainerPane.class);

    /**
     * Set by the owning desktop pane. If it is still null, a Back event on the first step throws
     * NullPointerException.
     */
    private ActionListener desktopInitPane;
    private JLabel lblMainTitle;
    private JLabel lblSubTitle;
    private OInitNaviBar naviBar;
    /**
     * The array order is the navigation order, and index i here matches item i of the navigation
     * bar.
     */
    private OInitBasePane[] bsnPanes;

    private UserLogger userLogger = OriLog.getUserLogger("System");

    // 界面左下角的任务栏按钮（如：退出、最小化等）
    protected OTaskbarButton taskbarExit;
    protected OTaskbarButton taskbarMinimize;
    protected OTaskbarButton taskbarKeyboard;

    /**
     * 初始化主表面容器类源生组件构造函数
     */
    public OInitContainerPane() {
        // 定位
        uIAdapterUtil = UIAdapterUtil.getInstance();
        final int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        // Null layout, so every child's position comes from the setBounds override below.
        setLayout(null);
        setBackground(uIAdapterUtil.getGlobalColor("DEEP_BLUE"));

        // 标题区域的标签
        lblMainTitle = new JLabel(
                uIAdapterUtil.getGlobalString("Init_Regist_Label_Guide"));
        lblMainTitle.setFont(uIAdapterUtil.getGlobalFont("TITLE_FONT"));
        lblMainTitle.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
        lblMainTitle.setHorizontalAlignment(SwingUtilities.LEFT);

        lblSubTitle = new JLabel();
        lblSubTitle.setFont(uIAdapterUtil.getGlobalFont("SUBJECT_FONT"));
        lblSubTitle.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
        lblSubTitle.setHorizontalAlignment(SwingUtilities.LEFT);

        // 初始化大型业务表面设置
        bsnPanes = new OInitBasePane[4];
        bsnPanes[0] = new OInitRegPane();
        bsnPanes[1] = new OInitPerInfoPane();
        bsnPanes[2] = new OInitPipsSetPane();
        bsnPanes[3] = new OInitExecutePane();

        // 设置主表面上提供导航的面板
        naviBar = new OInitNaviBar();
        // Titles are gathered in array order from each panel's getNaviTitle.
        Object[] titles = new Object[bsnPanes.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = bsnPanes[i].getNaviTitle();
        }
        OInitNaviBarModel model = new OInitNaviBarModel(titles);
        // 设置与状态条对齐，因为固定的，所以仅取一条的状态，其他的都与这一条一致就OK
        model.setBarItemWidth(uIAdapterUtil.getStringW(naviBar.getModel()
                .getNaviFont(), "2、填写个人信息")
                + 5 * space); // 稍微宽点即可
        // If selection fails, the error is logged and the subtitle stays empty.
        try {
            model.setSelectIndex(0);
            lblSubTitle.setText(bsnPanes[model.getSelectIndex()].getNaviTip());
        } catch (Exception ex) {
            log.error(ex);
        }

        naviBar.setModel(model);

        this.add(lblMainTitle);
        this.add(naviBar);
        this.add(lblSubTitle);

        // 设置各个大块的切换监听
        for (int i = 0; i < bsnPanes.length; i++) {
            // Every step reports to this container, which is why navigationChanged can swap among
            // all four panels.
            bsnPanes[i].setNavigationChangeListener(this);
        }

        // Only the selected panel, index 0 at start, is a child; the others are added and removed
        // as navigation moves.
        this.add(bsnPanes[naviBar.getSelectIndex()]);

        // taskbar退出按钮
        taskbarExit = new OTaskbarButton();
        Image icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/exit.png");
        taskbarExit.setIcon(icon);
        taskbarExit.setToolTipText(uIAdapterUtil
                .getGlobalString("Shortcut_Label_Exit"));
        // Acts on mouse release, not on press or click.
        taskbarExit.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // 忽略右键操作
                if (e.isMetaDown()) {
                    return;
                }

                exitDordenia();
            }
        });

        // taskbar最小化按钮
        taskbarMinimize = new OTaskbarButton();
        icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/mincydow.png");
        taskbarMinimize.setIcon(icon);
        taskbarMinimize.setToolTipText(uIAdapterUtil
                .getGlobalString("Widget_Tip_MinDordenia"));
        taskbarMinimize.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // 忽略右键操作
                if (e.isMetaDown()) {
                    return;
                }

                minDordenia();
            }
        });

        // taskbar打开屏幕键盘
        taskbarKeyboard = new OTaskbarButton();
        icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/keyboard.png");
        taskbarKeyboard.setIcon(icon);
        taskbarKeyboard.setToolTipText(uIAdapterUtil
                .getGlobalString("Widget_Tip_Keyboard"));
        taskbarKeyboard.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // 忽略右键操作
                if (e.isMetaDown()) {
                    return;
                }

                showKeyboard();
            }
        });

        this.add(taskbarExit);
        this.add(taskbarMinimize);
        this.add(taskbarKeyboard);

        // Adding these listeners enables mouse and key events on this panel, so Swing delivers
        // events on its blank areas here. The empty handlers below then ignore them.
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
    }

    /**
     * 设置taskbar按钮是否可见
     * @param visible
     */
    private void setTaskbarVisible(boolean visible) {
        taskbarExit.setVisible(visible);
        taskbarMinimize.setVisible(visible);
        taskbarKeyboard.setVisible(visible);
    }

    /**
     * 导航监听后，根据对应的事件类型进行统一处理，包括前进、后退和退出等标志
     *
     * @param e
     */
    public void navigationChanged(NavigationChangeEvent e) {
        // Types: 0 returns to registration, 2 exits, -1 goes back, 1 goes forward; other values do
        // nothing. The register and exitDordenia actions must be in this panel's action map, or get
        // returns null.
        if (e.getType() == 0) // 回到注册状态
        {
            // The container hides itself but keeps the bar's current index.
            this.setVisible(false);
            this.getActionMap().get("register").actionPerformed(null);
        } else if (e.getType() == 2) // 退出系统
        {
            // Passes this panel as source with id 0 and an empty command string.
            ActionEvent event = new ActionEvent(this, 0,
                    "");
            this.getActionMap()
                    .get("exitDordenia").actionPerformed(event);
        } else if (e.getType() == -1) { // 后退
            // At index 0, Back leaves the container, and the desktop pane swaps in the
            // register-or-recover panel instead.
            if (naviBar.getSelectIndex() == 0) {
                this
                        .desktopInitPane
                        .actionPerformed(new ActionEvent(OInitContainerPane.this
                                .getClass(), 0,
                                "backRegOrRecover"));
                return;
            }
            // The current panel must be removed before the index changes, because the index is
            // what identifies it.
            this.remove(bsnPanes[naviBar.getSelectIndex()]);
            try {
                // The type -1 is added to the index, so 2 becomes 1. If the bar throws, the error
                // is logged and the code continues with whatever index the bar then reports.
                naviBar.setSelectIndex(naviBar.getSelectIndex() + e.getType());
            } catch (Exception ex) {
                log.error(ex);
            }
            this.add(bsnPanes[naviBar.getSelectIndex()]);
            lblSubTitle.setText(bsnPanes[naviBar.getSelectIndex()].getNaviTip());

            // 回调的时候进行一次初始化，因为是全新加载
            bsnPanes[naviBar.getSelectIndex()].doInit();
            // 默认获取焦点
            bsnPanes[naviBar.getSelectIndex()].requestFocusDefault();

            // Only repaint is needed, since with a null layout the panels already have their
            // bounds from setBounds.
            repaint();
        } else if (e.getType() == 1) { // 前进
            this.remove(bsnPanes[naviBar.getSelectIndex()]);
            try {
                naviBar.setSelectIndex(naviBar.getSelectIndex() + e.getType());
            } catch (Exception ex) {
                log.error(ex);
            }
            // With four panels the last index is 3, and reaching it hides all three taskbar
            // buttons.
            if (naviBar.getSelectIndex() == bsnPanes.length - 1) {
                this.setTaskbarVisible(false);
            }
            this.add(bsnPanes[naviBar.getSelectIndex()]);
            lblSubTitle.setText(bsnPanes[naviBar.getSelectIndex()].getNaviTip());

            // 前进的时候进行一次初始化，因为是全新加载
            bsnPanes[naviBar.getSelectIndex()].doInit();
            // 默认获取焦点
            bsnPanes[naviBar.getSelectIndex()].requestFocusDefault();

            repaint();
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        // Children stack down from the configured block's top, each offset measured from that top.
        // With block y 100, title height 30, space 4, navigation font height 20 and subtitle
        // height 20, the bar is at 158 (height 30), the subtitle at 200 and the step panels at
        // 240.
        int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        Rectangle rectBlock = uIAdapterUtil
                .getGlobalBlockParams("REGIST_INFO.CENTER");

        int mainTitleHeight = uIAdapterUtil.getStringH(lblMainTitle.getFont());
        lblMainTitle.setBounds(rectBlock.x, rectBlock.y, rectBlock.width,
                mainTitleHeight);

        int naviBarHeight = uIAdapterUtil.getStringH(naviBar.getModel()
                .getNaviFont())
                + 10;
        naviBar.setBounds(rectBlock.x, rectBlock.y + mainTitleHeight + 7
                * space, rectBlock.width, naviBarHeight);

        int subTitleHeight = uIAdapterUtil.getStringH(lblSubTitle.getFont());
        lblSubTitle.setBounds(rectBlock.x, rectBlock.y + mainTitleHeight
                + naviBarHeight + 10 * space, rectBlock.width, subTitleHeight);

        for (int i = 0; i < bsnPanes.length; i++) {
            // Every panel gets bounds, even those not currently added, so a panel has its place as
            // soon as navigation adds it. Its height is its getMinHeight.
            bsnPanes[i].setBounds(rectBlock.x, rectBlock.y + mainTitleHeight
                    + naviBarHeight + subTitleHeight + 15 * space,
                    rectBlock.width, bsnPanes[i].getMinHeight());
        }

        // Runs after super.setBounds because the buttons are placed against this panel's new
        // height.
        setBoundsTaskbar();
    }

    /**
     * 设置taskbar位置
     */
    public void setBoundsTaskbar() {
        // Places the buttons left to right, starting 2 spaces from the left edge with 1 space
        // between them. All three share one y taken from the exit icon: 10 px above the bottom.
        // With space 4, 32x32 icons and height 768, exit sits at (8, 726) and minimize at (44,
        // 726).
        int space = uIAdapterUtil.getGlobalBaseSize("SPACING");

        // 缓存taskbar按钮大小，用于taskbar按钮定位
        int imageW;
        int imageH;

        // 定位按钮宽度
        Image icon = taskbarExit.getIcon();
        // An AWT Image reports -1 here while its size is not yet known.
        imageW = icon.getWidth(null);
        imageH = icon.getHeight(null);

        // 设定退出按钮位置：距左边两个间隔，距底部10px
        int offsetx = 2 * space;
        int offsety = this.getHeight() - imageH - 10;
        taskbarExit.setBounds(offsetx, offsety, imageW, imageH);

        // 设置最小化按钮位置
        offsetx += imageW; // 加上按钮宽度
        offsetx += space; // 加上图标间的间隔
        icon = taskbarMinimize.getIcon();
        imageW = icon.getWidth(null);
        imageH = icon.getHeight(null);
        taskbarMinimize.setBounds(offsetx, offsety, imageW, imageH);

        // 设置屏幕键盘按钮位置
        offsetx += imageW; // 加上按钮宽度
        offsetx += space; // 加上图标间的间隔
        icon = taskbarKeyboard.getIcon();
        imageW = icon.getWidth(null);
        imageH = icon.getHeight(null);
        taskbarKeyboard.setBounds(offsetx, offsety, imageW, imageH);
    }

    /**
     * 退出系统
     */
    public void exitDordenia() {
        // The overridden btnOkClick logs, records the user action, closes the native interface and
        // then calls exit(0) on the system instance.
        OConfirmFrame confirmFrame = new OConfirmFrame(uIAdapterUtil
                .getGlobalString("Login_Warn_Topic_ExitTopic"), "exitDordenia",
                uIAdapterUtil.getGlobalString("Login_Warn_Memo_ExitContext"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true,
                        false }) {
            public void btnOkClick() {
                log.info("exit Dordenia");

                // 记录系统用户行为日志
                userLogger.record(UserLogger.UserAction.exitDordenia, "");

                // 关闭原生界面接口
                NativeInterface.close();

                // 关闭JVM
                DordeniaSystem.getInstance().exit(0);
            }
        };
        // The frame is opened first and then set to lock the system.
        confirmFrame.open();
        confirmFrame.setLockSystem(true);
    }

    /**
     * 最小化Cydow
     */
    public void minDordenia() {
        // Minimizes the desktop frame obtained from the desktop model, not a window found from
        // this panel.
        DesktopUtils.getDeskTopModel().getDesktopFrame().setExtendedState(
                Frame.ICONIFIED);
    }

    /**
     * 显示虚拟键盘
     */
    public void showKeyboard() {
        KeyboardTool.startVirtualKeyboard();
    }

    public ActionListener getDesktopInitPane() {
        return desktopInitPane;
    }

    /**
     * Called by the desktop pane's constructor with itself.
     */
    public void setDesktopInitPane(ActionListener desktopInitPane) {
        this.desktopInitPane = desktopInitPane;
    }

    /**
     * 焦点显示默认定位
     */
    public void requestFocusDefault() {
        // Delegates to whichever step panel is currently selected in the bar.
        bsnPanes[naviBar.getSelectIndex()].requestFocusDefault();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

}
