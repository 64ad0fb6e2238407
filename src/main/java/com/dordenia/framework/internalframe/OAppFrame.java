/*
 * An internal frame that arranges up to three regions inside its content pane: a top panel, a left
 * menu and a work pane. The constructor records which optional regions exist. init then reads
 * default sizes from UIAdapterUtil, installs LayoutHandler and adds the menu and top panel.
 * Whenever the content pane is laid out, LayoutHandler hands its size to relayout, which stacks
 * the regions. Showing the frame forces it to maximum size and removes its maximize control.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * 应用项目基本框架类
 */
public class OAppFrame extends OBaseFrame {
    /**
     * 用户面板区
     */
    private Component workPane;

    /**
     * 工具条区域
     */
    private Component toolBar;

    /**
     * 菜单区域是否可见
     */
    private boolean showMenu;

    /**
     * 菜单区
     */
    private OMenu menu;

    /**
     * 导航区宽度
     */
    private int menuWidth;

    /**
     * 顶部区域面板
     */
    private JPanel topPanel;

    /**
     * 顶部面板是否可见
     */
    private boolean showTopPanel;

    /**
     * 顶部面板高度
     */
    private int topPanelHeight;

    /**
     * 定义适配类
     */
    private UIAdapterUtil adapter;

    public OAppFrame(String title,String frameClass,boolean showMenu,boolean showTopPanel){
        super(title, frameClass, true, true, true, true);
        this.showMenu=showMenu;
        this.showTopPanel=showTopPanel;
        // init reads showMenu and showTopPanel, so both fields must be assigned before it runs.
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        adapter = UIAdapterUtil.getInstance();
        // These defaults come from global settings looked up by key; setMenuWidth and
        // setTopPanelHeight can override them later, taking effect at the next layout pass.
        this.menuWidth = adapter.getGlobalBaseSize("APP_MENU_WIDTH");
        this.topPanelHeight = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        //添加布局
        this.getContentPane().setLayout(new LayoutHandler());
        //是否显示菜单
        if (showMenu) {
            // The menu exists only when showMenu was true at construction; otherwise getMenu
            // returns null, so the createMenu methods need a frame built with the menu enabled.
            this.menu = new OMenu();
            this.getMenu().setVisible(true);
            this.getContentPane().add(this.getMenu());
        }
        //是否显示顶部区域
        if (isShowTopPanel()) {
            // BorderLayout lets setToolBar place the toolbar in the CENTER of this panel.
            this.topPanel = new OBackPanel(new BorderLayout());
            this.getContentPane().add(topPanel);
        }

        // Runs on every componentShown event, not just the first.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                OBaseFrame frame = (OBaseFrame)e.getSource();
                try {
                    // 强制全屏
                    frame.setMaximum(true);
                }
                catch (Exception ex) {
                    // setMaximum can throw PropertyVetoException; the failure is only logged, and
                    // maximizing is still disabled below.
                    log.error(ex);
                }
                // 禁止最大化
                frame.setMaximizable(false);
            }
        });
    }


    /**
     * 创建主菜单
     *
     * @param image 菜单头像
     * @param strName 菜单名称
     * @param strCount 菜单项个数
     * @param menuItemTotal 子菜单项个数
     * @param attachedObjects 返回方法设置
     * @return OMenu
     */
    public OMenu createMenu(Image[] image, String[] strName, String[] strCount,
                            int menuItemTotal, Object[] attachedObjects) {
        // Delegates to the menu and returns that same menu, so the caller can keep configuring it.
        this.getMenu().createMenu(image, strName, strCount, menuItemTotal, attachedObjects);
        return this.getMenu();
    }

    /**
     * 定制子菜单外观
     *
     * @param menuIcon        Image[]：菜单图标
     * @param menuName        String[]：菜单名称
     * @param isMenuItemCircle Boolean[]：子菜单是否圆角
     * @param isDrawLine      Boolean[]:是否绘制直线
     * @return OMenu
     */
    public OMenu createMenu(Image[] menuIcon, String[] menuName,
                            Boolean[] isMenuItemCircle, Boolean[] isDrawLine,
                            int menuTotal, Object[] attachedObjects) {
        this.getMenu().createMenu(menuIcon, menuName, isMenuItemCircle, isDrawLine,
                menuTotal, attachedObjects);
        return this.getMenu();
    }

    /**
     * 设置工作区域
     *
     * @param comp Component
     */
    public void setWorkPane(Component comp) {
        if (comp == null) {
            return;
        }
        // Only one work pane stays in the content pane: the previous one is removed before the new
        // one is added, and a null argument leaves the current pane untouched.
        if (null != this.workPane) {
            this.getContentPane().remove(this.workPane);
        }
        this.getContentPane().add(comp);
        this.workPane = comp;
    }

    /**
     * 得到工作区域
     *
     * @return Component 如果没有返回null，需要程序员自行处理
     */
    public Component getWorkPane() {
        return this.workPane;
    }

    /**
     * 设置顶部面板高度
     *
     * @param topPanelHeight int
     */
    public void setTopPanelHeight(int topPanelHeight) {
        // Only stores the value; the new height is applied at the next relayout.
        this.topPanelHeight = topPanelHeight;
    }

    /**
     * 获取顶部面板
     *
     * @return JPanel
     */
    public JPanel getTopPanel() {
        return this.topPanel;
    }

    /**
     * 设置顶部面板
     *
     * @param topPanel JPanel
     */
    public void setTopPanel(JPanel topPanel) {
        // Ignored when the top region is disabled; otherwise the old panel is swapped out of the
        // content pane for the new one.
        if (!showTopPanel) {
            return;
        }
        this.getContentPane().remove(this.topPanel);
        this.getContentPane().add(topPanel);
        this.topPanel = topPanel;
    }

    public boolean isShowTopPanel() {
        return showTopPanel;
    }

    /**
     * 是否显示顶部区域
     *
     * @param showTopPanel boolean
     */
    public void setShowTopPanel(boolean showTopPanel) {
        // Only toggles visibility of an existing panel; relayout checks both this flag and
        // isVisible, so hiding the panel hands its height to the menu and work pane.
        this.showTopPanel = showTopPanel;
        if (topPanel != null) {
            topPanel.setVisible(showTopPanel);
        }
    }

    /**
     * 获取顶部面板高度
     *
     * @return int
     */
    public int getTopPanelHeight() {
        return this.topPanelHeight;
    }

    /**
     * 获取菜单面板
     *
     * @return OMenu
     */
    public OMenu getMenu() {
        return menu;
    }

    public void setMenu(OMenu menu) {
        this.menu = menu;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    /**
     * 是否显示菜单区
     *
     * @param showMenu boolean
     */
    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
        if (menu != null) {
            menu.setVisible(showMenu);
        }
    }

    /**
     * 获取菜单面板宽度
     *
     * @return int
     */
    public int getMenuWidth() {
        return menuWidth;
    }

    /**
     * 设置菜单总宽
     *
     * @param menuWidth int
     */
    public void setMenuWidth(int menuWidth) {
        this.menuWidth = menuWidth;
    }

    /**
     * 设置工具条
     * @param toolBar Component
     */
    public void setToolBar(Component toolBar) {
        // The toolbar is accepted only when the top region is enabled; otherwise the stored
        // toolBar is left unchanged.
        if (isShowTopPanel() && null != toolBar) {
            this.toolBar = toolBar;
            this.topPanel.add(toolBar, BorderLayout.CENTER);
        }
    }

    /**
     * 获取工具条
     * @return Component
     */
    public Component getToolBar() {
        return this.toolBar;
    }

    /**
     * 重新布局
     * @param width int
     * @param height int
     */
    public void relayout(int width, int height) {
        // Example: width 1200, height 800, top height 80, menu width 200 gives top panel
        // (0,0,1200,80), menu (0,80,200,720), work pane (200,80,1000,720).
        int offsetx = 0;
        int offsety = 0;
        if (showTopPanel && topPanel != null && topPanel.isVisible()) {
            topPanel.setBounds(offsetx, offsety, width, getTopPanelHeight());
            offsety = offsety + getTopPanelHeight();
        }
        if (showMenu && getMenu() != null && getMenu().isVisible()) {
            getMenu().setBounds(offsetx, offsety, menuWidth, height - offsety);
            offsetx = offsetx + menuWidth;
        }
        // Revalidate and repaint happen only once a work pane has been set.
        if (null != workPane) {
            workPane.setBounds(offsetx, offsety, width - offsetx, height - offsety);
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * 布局器:
     */
    public class LayoutHandler
            implements LayoutManager {
        /**
         * Positions come from the enclosing frame's fields rather than from per-component
         * constraints, so the add and remove callbacks have nothing to record.
         */
        public LayoutHandler() {
        }

        public void addLayoutComponent(String name, Component comp) {}

        public void removeLayoutComponent(Component comp) {}

        public Dimension preferredLayoutSize(Container parent) {
            // Preferred size equals minimum size, a fixed 1000 by 1000 regardless of the children.
            return minimumLayoutSize(parent);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(1000, 1000);
        }

        public void layoutContainer(Container parent) {
            // parent is the content pane, so the regions are sized to its inner area.
            int width = parent.getWidth();
            int height = parent.getHeight();
            relayout(width, height);
        }
    }
}
