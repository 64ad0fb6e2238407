/*
 * Hosts the login and first-run setup flow as one panel: a navigation bar on top, a tool bar at
 * the bottom and one of six business panes between them. Each business pane reports navigation
 * through naviChanged, which maps the event's action type to a target pane, swaps the shown child
 * and updates the bar title. It then re-initializes the pane and lays the panel out again. For
 * login, auto-login and registration it also records the init type in InitCache and picks the
 * welcome or execute pane from the isnewuser system property. The private layout manager positions
 * the three children on every layout pass.
 */
package com.dordenia.framework.init.view;

import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.view.event.NaviChangeListener;
import com.dordenia.framework.init.view.widget.InitAccountPane;
import com.dordenia.framework.init.view.widget.InitBusinessPane;
import com.dordenia.framework.init.view.widget.InitExecutePane;
import com.dordenia.framework.init.view.widget.InitForgetPassPane;
import com.dordenia.framework.init.view.widget.InitNaviBar;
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

import javax.swing.JPanel;

/**
 * Init（系统初始化）组件容器面板
 *
 */
public class InitContainerPane extends JPanel implements NaviChangeListener {

    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
    
    private InitNaviBar naviBar;
    /**
     * naviChanged addresses panes only by index, so reordering this array changes every navigation
     * target.
     */
    private InitBusinessPane[] bsnPanes;
    /**
     * The only business pane that is a child of this panel at any time, and the only one the
     * layout sizes.
     */
    private InitBusinessPane curBsnPane;
    private InitToolBar toolBar;

    public InitContainerPane() {
        super();
        setBackground(uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
        initComponents();
    }

    private void initComponents() {
        //初始化导航栏
        naviBar = new InitNaviBar();
        //初始化工作面板集
        bsnPanes = new InitBusinessPane[6];
        bsnPanes[0] = new InitAccountPane(); //账号登录面板
        bsnPanes[1] = new InitForgetPassPane(); //忘记密码面板
        bsnPanes[2] = new InitWelcomePane(); //首次使用，欢迎页面
        bsnPanes[3] = new InitPerInfoPane(); //个人信息设置面板
        bsnPanes[4] = new InitPipsSetPane(); //计划表设置面板
        bsnPanes[5] = new InitExecutePane(); //执行面板
        curBsnPane = bsnPanes[0];
        //初始化工作栏
        toolBar = new InitToolBar();
        //设置改变导航事件监听
        for (int i=0; i<bsnPanes.length; i++) {
            // Every pane is wired here, not just the visible one, so whichever pane is shown later
            // can trigger naviChanged.
            bsnPanes[i].setNaviChangeListener(this);
        }
        naviBar.setText(curBsnPane.getNaviTitle());  //设置导航条文本
        add(naviBar);
        add(curBsnPane);
        add(toolBar);
        // The custom layout ignores addLayoutComponent, so setting it after the adds loses
        // nothing.
        setLayout(new InitContainerPaneLayout());
    }
    
    /**
     * 导航事件改变动作
     */
    @Override
    public void naviChanged(NaviChangeEvent e) {
        int actionType = e.getActionType();
        InitBusinessPane tmpOldBsnPane = curBsnPane;
        // A null property is not equal to Boolean.TRUE, so a missing value routes the user as an
        // existing one to the execute pane.
        Boolean isNewUser = (Boolean)DordeniaSystem.getInstance().getProperty("isnewuser");
        //1.登录处理后的导航处理
        if(actionType == 1){
            //新用户进入欢迎导航，老用户进入执行面板
            if(Boolean.TRUE == isNewUser){
                curBsnPane = bsnPanes[2];
            }else{
                curBsnPane = bsnPanes[5];
            }
            // Types 1, 6 and 7 route alike and differ only in the init type recorded, which
            // InitCache.getInitType returns later.
            InitCache.putDataToCache("cache_init_type", InitConstants.INIT_TYPE_LOGIN);
        }
        //2.自动登录后的导航处理
        else if(actionType == 6){
            if(Boolean.TRUE == isNewUser){
                curBsnPane = bsnPanes[2];
            }else{
                curBsnPane = bsnPanes[5];
            }
            InitCache.putDataToCache("cache_init_type", InitConstants.INIT_TYPE_USE);
        } 
        //3.登录面板 -> 忘记密码面板，跳转过去
        //4.忘记密码面板 ->登录面板，跳转过去
        //5.发送验证码成功后，跳转到登录面板
        else if (actionType == 3) {
            curBsnPane = bsnPanes[1];
        } else if (actionType == 4 || actionType == 5) {
            // Types 4 and 5 both lead back to the login pane.
            curBsnPane = bsnPanes[0];
        }
        //6.自动登录失败，停留在当前面板
        else if (actionType == 2) {
        }
        //7.注册处理后的导航处理
        else if(actionType == 7){
            //新用户进入欢迎导航，老用户进入执行面板
            if(Boolean.TRUE == isNewUser){
                curBsnPane = bsnPanes[2];
            }else{
                curBsnPane = bsnPanes[5];
            }
            InitCache.putDataToCache("cache_init_type", InitConstants.INIT_TYPE_REG);
        }
        //8.欢迎页面创建账号，暂不切换面板
        else if(actionType == 8){
        }
        //9.个人信息设置出现校验问题，则返回个人信息面板
        else if(actionType == 9){
            curBsnPane = bsnPanes[3];
        }
        //10.健个人信息设置成功后，进入pips设置面板
        else if(actionType == 10){
            curBsnPane = bsnPanes[4];
        }
        //11.PIPS设置过程中，出现问题，则返回个人信息面板
        else if(actionType == 11){
            curBsnPane = bsnPanes[3];
        }
        //12.PIPS设置成功后，进入执行面板
        else if(actionType == 12){
            curBsnPane = bsnPanes[5];
        }
        // 13.执行注册动作
        else if (actionType == 13){
            // Runs the action bound to "register" in this panel's action map with a null event,
            // then returns before any swap or refresh; the binding must exist, since a missing key
            // gives null here.
            getActionMap().get("register").actionPerformed(null);
            return;
        }  
        //面板改变后替换显示的面板
        if(tmpOldBsnPane != curBsnPane){
            // The old pane is removed before the new one is added, so only one business pane is
            // ever a child; when the target equals the current pane nothing is swapped.
            remove(tmpOldBsnPane);
            add(curBsnPane);
        }
        //除了welcome page不显示navi bar，其余都显示
        if(curBsnPane instanceof InitWelcomePane){
            // The layout still reserves the 100-pixel bar strip, so on the welcome pane that strip
            // shows this panel's background.
            naviBar.setVisible(false);
        }else{
            if(!naviBar.isVisible()){
                naviBar.setVisible(true);
            }
        }
        // Runs for every type except 13, including 2, 8 and unlisted values that keep the current
        // pane, so doInit runs again on an unchanged pane.
        naviBar.setText(curBsnPane.getNaviTitle());  //设置导航条文本
        requestFocusDefault();                       //设置默认焦点
        curBsnPane.doInit();                         //初始化当前面板
        // Needed because add and remove on an already shown container do not trigger a new layout
        // pass by themselves.
        revalidate();                                //对 bsnPanel 重新布局
        repaint();                                   //重新绘制面板以更新界面
    }
    
    /**
     * Shows an information alert that locks the system and renders HTML, sized from the
     * INIT_USER_UPGRADE_DIALOG base sizes; the message is set after construction, which passes
     * empty strings.
     */
    public void handleForUpgradeUser(){
        // 通过OAlertFrame进行界面升级提示
        OAlertFrame alert = new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"), "", "", OConfirmFrame.ConfirmType.INFORMATION);
        alert.getBtnYes().setText(uIAdapterUtil.getGlobalString("Global_Button_Know_Simple"));
        alert.setSize(uIAdapterUtil.getGlobalBaseSize("INIT_USER_UPGRADE_DIALOG_WIDTH"), uIAdapterUtil.getGlobalBaseSize("INIT_USER_UPGRADE_DIALOG_HEIGHT"));
        alert.setSupportHTML(true);
        String alertMsg = uIAdapterUtil.getGlobalString("Init_Account_Label_Upgrade");
        int size = uIAdapterUtil.getGlobalFont("MIN_FONT").getSize();
        // Fills up to three format placeholders in the localized text with the MIN_FONT size; with
        // size 12, each becomes 12.
        alertMsg = String.format(alertMsg, size, size, size);
        alert.setAlertMsg(alertMsg);
        alert.setLockSystem(true);
        alert.open();
        //强制用本人选择
        alert.forceToSelect();
    }

    /**
     * 设置当前面板的默认焦点
     */
    public void requestFocusDefault(){
        // Delegates to whichever business pane naviChanged last selected.
        this.curBsnPane.requestFocusDefault();
    }

    /**
     * Init容器面板布局类
     *
     */
    private class InitContainerPaneLayout implements LayoutManager{

        @Override
        public void addLayoutComponent(String name, Component comp){
            //Not necessary
        }

        @Override
        public void removeLayoutComponent(Component comp){
            //Not necessary
        }

        @Override
        public Dimension preferredLayoutSize(Container parent){
            // Sizing comes from the parent's bounds, not from the children's preferred sizes.
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent){
            return new Dimension(0, 0);            
        }

        @Override
        public void layoutContainer(Container parent){
            int globalSpacing = uIAdapterUtil.getGlobalBaseSize("SPACING");  //全局间距
            int width = parent.getWidth();
            int height = parent.getHeight();
            // The bar height is fixed and does not come from the global base sizes.
            int naviBarHeight = 100;
            naviBar.setBounds(0, 0, width, naviBarHeight);
            int toolBarHeight = toolBar.getHeightByButtonIcon();
            // The tool bar takes its height from its button icons and is pinned to the bottom
            // edge.
            toolBar.setBounds(0, height - toolBarHeight, width, toolBarHeight);
            // The current pane fills the gap between the two bars; for example, a 700-pixel-high
            // parent with a 60-pixel tool bar gives the pane y 100 and height 540.
            curBsnPane.setBounds(0, naviBarHeight, width, height - naviBarHeight - toolBarHeight);
        }
        
    }
}
