/*
 * Hosts the initialization screen: a navigation bar at the top, a tool bar at the bottom, one
 * business pane between them, and a full-size guide page. Business panes report each step through
 * naviChanged, which picks the next of seven prebuilt panes by action type and may record the init
 * type in InitCache. It then swaps that pane in and reruns its doInit. When execution completes, a
 * new user is shown the guide page; the guide page's completion and the completion for other users
 * both fire the register action from this panel's action map.
 */
package com.dordenia.framework.init.view;

import com.dordenia.framework.desktop.guide.InitGuidePage;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.view.event.NaviChangeListener;
import com.dordenia.framework.init.view.widget.InitAccountPane;
import com.dordenia.framework.init.view.widget.InitBusinessPane;
import com.dordenia.framework.init.view.widget.InitExecutePane;
import com.dordenia.framework.init.view.widget.InitForgetPassPane;
import com.dordenia.framework.init.view.widget.InitNaviBar;
import com.dordenia.framework.init.view.widget.InitNetworkProxyPane;
import com.dordenia.framework.init.view.widget.InitPerInfoPane;
import com.dordenia.framework.init.view.widget.InitPipsSetPane;
import com.dordenia.framework.init.view.widget.InitToolBar;
import com.dordenia.framework.init.view.widget.InitWelcomePane;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * 系统初始化主界面
 *
 */
public class InitContainerPane extends JPanel implements NaviChangeListener, GuidePageChangeListener {
    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
    private InitNaviBar naviBar;
    /**
     * Fixed slots that naviChanged addresses by index: 0 account, 1 forgot password, 2 welcome, 3
     * personal info, 4 template setup, 5 execute, 6 network proxy.
     */
    private InitBusinessPane[] bsnPanes;
    private BaseGuidePage guidePage;
    /**
     * Only this pane of the array is attached as a child. naviChanged removes the old pane before
     * adding the new one.
     */
    private InitBusinessPane curBsnPane;
    private InitToolBar toolBar;

    public InitContainerPane() {
        setBackground(uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
        initComponents();
    }

    /**
     * 初始化操作界面的组件
     */
    private void initComponents() {
        naviBar = new InitNaviBar();
        bsnPanes = new InitBusinessPane[7];
        bsnPanes[0] = new InitAccountPane(); //默认首次登录
        bsnPanes[1] = new InitForgetPassPane();
        bsnPanes[2] = new InitWelcomePane();
        bsnPanes[3] = new InitPerInfoPane();
        bsnPanes[4] = new InitPipsSetPane();
        bsnPanes[5] = new InitExecutePane();
        bsnPanes[6] = new InitNetworkProxyPane();
        curBsnPane = bsnPanes[0];//默认选择登录界面
        toolBar = new InitToolBar();

        //初始化配置项
        for(int i=0; i<bsnPanes.length; i++) {
            //初始化导航变换监听器
            bsnPanes[i].setNaviChangeListener(this);
        }
        naviBar.setText(curBsnPane.getNaviTitle());

        guidePage = new InitGuidePage();
        guidePage.addGuidePageChangeListener(this);

        // Added first, so it holds child index 0, which Swing paints above any later siblings that
        // overlap it.
        add(guidePage, new Integer(JLayeredPane.DEFAULT_LAYER));
        add(naviBar);
        add(curBsnPane);
        add(toolBar);
        // The layout ignores add and remove callbacks and reads the fields directly, so setting it
        // after the adds loses nothing.
        setLayout(new InitContainerPaneLayout());
    }

    /* 处理导航消息 */
    @Override
    public void naviChanged(NaviChangeEvent e) {
        int actionType = e.getActionType();
        // Kept so the old pane can be detached once the branches below have chosen a new one.
        InitBusinessPane tmpOldBsnPane = curBsnPane;
        Boolean isNewUser = (Boolean) DordeniaSystem.getInstance().getProperty("isnewuser");
        if(actionType == InitConstants.ACTION_TYPE_LOGIN) {
            // This is an identity test: only the Boolean.TRUE instance picks the welcome pane, and
            // false or a missing property goes to the execute pane. For example, action 1 for a
            // new user shows index 2 and caches init type 0.
            if(isNewUser == Boolean.TRUE) { //如果首次登录
                curBsnPane = bsnPanes[2];
            } else {
                curBsnPane = bsnPanes[5];
            }
            //设置是登录初始化
            InitCache.putDataToCache(InitConstants.CACHE_INIT_TYPE, InitConstants.INIT_TYPE_LOGIN);
        } else if(actionType == InitConstants.ACTION_TYPE_USE) {
            if(isNewUser == Boolean.TRUE) { //如果首次登录
                curBsnPane = bsnPanes[2];
            } else {
                curBsnPane = bsnPanes[5];
            }
            //设置是注册后初始时使用
            InitCache.putDataToCache(InitConstants.CACHE_INIT_TYPE, InitConstants.INIT_TYPE_USE);
		} else if(actionType == InitConstants.ACTION_TYPE_NETWORK_PROXY) {
			curBsnPane = bsnPanes[6];
        } else if(actionType == InitConstants.ACTION_TYPE_FORGETPASS) {
            curBsnPane = bsnPanes[1];
        } else if(actionType == InitConstants.ACTION_TYPE_FORGETPASS_LAST || actionType == InitConstants.ACTION_TYPE_FORGETPASS_OK) {
            curBsnPane = bsnPanes[0];
        } else if(actionType == InitConstants.ACTION_TYPE_REG) {
            if(isNewUser == Boolean.TRUE) { //如果首次登录
                curBsnPane = bsnPanes[2];
            } else {
                curBsnPane = bsnPanes[5];
            }
            //设置是注册初始化
            InitCache.putDataToCache(InitConstants.CACHE_INIT_TYPE, InitConstants.INIT_TYPE_REG);
        } else if(actionType == InitConstants.ACTION_TYPE_WELCOME) {
            curBsnPane = bsnPanes[3];
        } else if(actionType == InitConstants.ACTION_TYPE_PERINFO_NEXT) {
            curBsnPane = bsnPanes[4];
        } else if(actionType == InitConstants.ACTION_TYPE_PIPSSET_LAST) {
            curBsnPane = bsnPanes[3];
        } else if(actionType == InitConstants.ACTION_TYPE_PIPSSET_OK) {
            curBsnPane = bsnPanes[5];
        } else if(actionType == InitConstants.ACTION_TYPE_EXECUTE_COMPLETE) {
            // Both branches return without swapping panes. A new user sees the guide page with the
            // current pane hidden. Otherwise the action registered under BUTTON_ACTION_REG runs
            // with a null event, so that action must already be in the action map.
            if(Boolean.TRUE.equals(isNewUser)) { //注册成功后的引导
                guidePage.showGuidePage();
                curBsnPane.setVisible(false);
                return;
            } else {
                getActionMap().get(InitConstants.BUTTON_ACTION_REG).actionPerformed(null);
                return;
            }
        }
        // Codes with no branch above leave the same pane in place, so no swap happens, but the
        // title, focus and init below still run.
        if(tmpOldBsnPane != curBsnPane) {
            remove(tmpOldBsnPane);
            add(curBsnPane);
        }
        // Hiding the bar for the welcome pane does not move that pane, because the layout still
        // places the business pane below the bar's height.
        if(curBsnPane instanceof InitWelcomePane) {
            naviBar.setVisible(false);
        } else {
            if(!naviBar.isVisible()) {
                naviBar.setVisible(true);
            }
        }

        naviBar.setText(curBsnPane.getNaviTitle());

        requestFocusDefault(); //默认焦点

        // Runs on every navigation event, including a return to a pane already shown. revalidate
        // then lays out the newly added pane.
        curBsnPane.doInit(); //进行当前页面的初始化
        revalidate();
        repaint();
    }

    /*
     * 处理新老用户升级为升级用户
     */
    public void handleForUpgradeUser() {
        OAlertFrame alert = new OAlertFrame(
                uIAdapterUtil.getGlobalString("Global_Title_Alert"),
                "",
                "",
                OConfirmFrame.ConfirmType.INFORMATION);
        alert.getBtnYes().setText(uIAdapterUtil.getGlobalString("Global_Button_Know_Simple"));
        alert.setSize(
                uIAdapterUtil.getGlobalBaseSize("INIT_USER_UPGRADE_DIALOG_WIDTH"),
                uIAdapterUtil.getGlobalBaseSize("INIT_USER_UPGRADE_DIALOG_HEIGHT"));
        alert.setSupportHTML(true);
        String alertMsg = uIAdapterUtil.getGlobalString("Init_Account_Label_Upgrade");
        int size = uIAdapterUtil.getGlobalFont("MIN_FONT").getSize();
        // The same minimum font size is supplied for each of the three format arguments that the
        // localized HTML template can use.
        alertMsg = String.format(alertMsg, size, size, size);
        alert.setAlertMsg(alertMsg);
        alert.setLockSystem(true);
        alert.open();
        alert.forceToSelect();
    }

    /**
     * @return the guidePane
     */
    public BaseGuidePage getGuidePane() {
        return guidePage;
    }

    /**
     * Any event type ending in "completed" starts the register action, the same action used for
     * users who are not new.
     */
    @Override
    public void guidePageChanged(GuidePageChangeEvent e) {
        //引导页完成后需要提交身份确定数据
        if(e.getType().endsWith("completed")) {
            //进行注册事件处理
            getActionMap().get(InitConstants.BUTTON_ACTION_REG).actionPerformed(null);
        }
    }

    /**
     * 默认的焦点
     */
    public void requestFocusDefault() {
        // Delegates to whichever business pane is current.
        curBsnPane.requestFocusDefault();
    }

    /**
     * Sets every child's bounds from the parent's own size and reports zero preferred and minimum
     * sizes, so only the size given to the parent matters.
     */
    private class InitContainerPaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            // Example: an 800 by 600 parent with a 40 pixel navigation bar and a 50 pixel tool bar
            // gives the bar the bounds 0,0,800,40. The tool bar starts at y 550, and the business
            // pane starts at y 40 with height 510.
            int width = parent.getWidth();
            int height = parent.getHeight();
            guidePage.setBounds(0, 0, parent.getWidth(), parent.getHeight());

            //系统导航条的高度
            int naviBarHeight = uIAdapterUtil.getGlobalBaseSize("INIT_NAVIBAR_HEIGHT");
            naviBar.setBounds(0, 0, width, naviBarHeight);

            int toolBarHeight = toolBar.getHeightByButtonIcon();
            toolBar.setBounds(0, height - toolBarHeight, width, toolBarHeight);

            curBsnPane.setBounds(0, naviBarHeight, width, height - naviBarHeight - toolBarHeight);
        }
    }
}
