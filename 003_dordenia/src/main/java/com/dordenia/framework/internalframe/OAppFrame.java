/*
 * Lays out an internal frame in up to three regions: an optional top panel across the full width,
 * an optional menu column on the left under it, and a work pane that fills the rest. The content
 * pane uses its own LayoutHandler, which passes the container size to relayout, and relayout sets
 * every child's bounds from menuWidth and topPanelHeight. Both sizes start from the UI adapter's
 * global base sizes. The frame maximizes itself whenever it is shown. The two createMenu overloads
 * forward their arrays to the OMenu.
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
 * AppFrame是程序基类，提供Frame区域的显示和管理
 */
public class OAppFrame extends OBaseFrame {
    /**
     * Width of the left menu column. relayout reads it on every layout, so a change takes effect
     * at the next layout pass.
     */
    private int menuWidth;
    private Component workPane;
    private JPanel topPanel;
    /**
     * Assigned before init runs, and init creates topPanel only when this is true.
     */
    private boolean showTopPanel;
    private int topPanelHeight;
    private Component toolBar;
    private OMenu menu;
    private boolean showMenu;
    private UIAdapterUtil adapter;

    /**
     * The superclass is built resizable, closable, maximizable and iconifiable. The two flags must
     * be set before init() because init decides from them which children to create.
     */
    public OAppFrame(String title, String frameClass, boolean showMenu, boolean showTopPanel) {
        super(title, frameClass, true, true, true, true);
        this.showMenu = showMenu;
        this.showTopPanel = showTopPanel;
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        menuWidth = adapter
                .getGlobalBaseSize("APP_MENU_WIDTH");
        topPanelHeight = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        // Replaces the BorderLayout set by the OBaseFrame constructor, so children are placed by
        // relayout and not by layout constraints.
        getContentPane().setLayout(new LayoutHandler());
        if (showMenu) {
            menu = new OMenu();
            getMenu().setVisible(true);
            getContentPane().add(getMenu());
        }
        if (isShowTopPanel()) {
            topPanel = new OBackPanel(new BorderLayout());
            getContentPane().add(topPanel);
        }
        // On each componentShown the frame asks to be maximized. A failure, such as a veto, is
        // only logged. OBaseFrame.setMaximum does nothing while the frame is locked, and the
        // maximize button is disabled afterwards in either case.
        this.addComponentListener(new ComponentAdapter() {
            //窗口加载最大化
            @Override
            public void componentShown(ComponentEvent e) {
                OBaseFrame f = (OBaseFrame) e.getSource();
                try {
                    f.setMaximum(true);
                } catch (Exception ex) {
                    log.error(ex);
                }
                f.setMaximizable(false);//窗口最大化后，不可以点最大化按钮
            }
        });
    }

    /**
     * 创建一个4级菜单，
     * 如果不是最底层，那么最底层的图标和名称给null；先从上往下找，找到为null的图标数组，从为null的下一个数组为起点往下找，找到true为终点返回
     *
     * @param menuIcon         一级菜单图片
     * @param menuName         菜单名称
     * @param isMenuItemCircle 对应的截止点
     * @param isDrawLine       是否在菜单下面加分割线
     * @param menuTotal        一级菜单个数
     * @param obj              传给菜单的附加对象
     * @return OMenu
     */
    public OMenu createMenu(Image[] menuIcon, String[] menuName, Boolean[] isMenuItemCircle, Boolean[] isDrawLine,
                            int menuTotal, Object[] obj) {
        // Works through getMenu(), so the frame must have been built with showMenu true or been
        // given a menu through setMenu first.
        getMenu().createMenu(menuIcon, menuName, isMenuItemCircle, isDrawLine, menuTotal, obj);
        return getMenu();
    }

    /**
     * 创建一个4级菜单，
     * 如果不是最底层，那么最底层的图标和名称给null；先从上往下找，找到为null的图标数组，从为null的下一个数组为起点往下找，找到0为终点返回
     *
     * @param image    一级菜单图片
     * @param strName  菜单名称
     * @param strCount 对应的截止点
     * @return OMenu
     */
    public OMenu createMenu(Image[] image, String[] strName, String[] strCount, int menuTotal, Object[] obj) {
        getMenu().createMenu(image, strName, strCount, menuTotal, obj);
        return getMenu();
    }

    /**
     * A null component is ignored. Otherwise the component is added to the content pane and
     * recorded, and relayout sizes only the component stored here.
     */
    public void setWorkPane(Component comp) {
        if (comp == null) {
            return;
        }
        workPane = comp;
        getContentPane().add(comp);
    }

    /**
     * 获得工作区(中央区域)
     *
     * @return
     */
    public Component getWorkPane() {
        return workPane;
    }

    /**
     * Does not trigger a layout, so the new height applies at the next layoutContainer call.
     */
    public void setTopPanelHeight(int h) {
        topPanelHeight = h;
    }

    /**
     * 获得工作区顶部panel
     *
     * @return
     */
    public JPanel getTopPanel() {
        return topPanel;
    }

    /**
     * Does nothing unless the frame was built with a top panel. It swaps the old panel out of the
     * content pane, and a toolbar added earlier stays inside the old panel.
     */
    public void setTopPanel(JPanel topPanel) {
        if (!showTopPanel) {
            return;
        }
        getContentPane().remove(this.topPanel);
        getContentPane().add(topPanel);
        this.topPanel = topPanel;
    }

    public boolean isShowTopPanel() {
        return showTopPanel;
    }

    /**
     * Changes only visibility. relayout skips an invisible top panel, so the menu and work pane
     * move up to y = 0.
     */
    public void setShowTopPanel(boolean showTopPanel) {
        this.showTopPanel = showTopPanel;
        if (topPanel != null) {
            topPanel.setVisible(showTopPanel);
        }
    }

    public int getTopPanelHeight() {
        return topPanelHeight;
    }

    /**
     * 获得菜单
     *
     * @return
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
     * Changes only visibility. relayout skips an invisible menu, so the work pane starts at x = 0.
     */
    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
        if (menu != null) {
            menu.setVisible(showMenu);
        }
    }

    public int getMenuWidth() {
        return menuWidth;
    }

    public void setMenuWidth(int menuWidth) {
        this.menuWidth = menuWidth;
    }

    /**
     * 设置工具栏
     *
     * @param toolBar
     */
    public void setToolBar(Component toolBar) {
        // Places the toolbar in the CENTER of the top panel's BorderLayout. The call is ignored
        // when there is no top panel or the toolbar is null.
        if (isShowTopPanel() && toolBar != null) {
            this.toolBar = toolBar;
            topPanel.add(toolBar, BorderLayout.CENTER);
        }
    }

    /** 获得工具栏
     * @return
     */
    public Component getToolBar() {
        return toolBar;
    }

    /**
     * The add and remove callbacks are empty because placement comes from the frame's fields, not
     * from constraints. The preferred size equals the fixed 1000x1000 minimum.
     */
    public class LayoutHandler implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(1000, 1000);
        }

        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            relayout(width, height);
        }
    }

    /**
     * Offsets grow as each region is placed. For example, with width 1200, height 800, top height
     * 60 and menu width 200, the top panel gets (0,0,1200,60), the menu gets (0,60,200,740) and
     * the work pane gets (200,60,1000,740).
     */
    public void relayout(int width, int height) {
        int offsetx = 0;
        int offsety = 0;
        if (this.showTopPanel) {
            if (topPanel.isVisible()) {
                topPanel.setBounds(offsetx, offsety, width,
                        getTopPanelHeight());
                offsety += getTopPanelHeight();
            }
        }
        if (this.showMenu) {
            if (getMenu().isVisible()) {
                getMenu().setBounds(offsetx, offsety, menuWidth, height - offsety);
                offsetx += menuWidth;
            }
        }
        if (workPane != null) {
            workPane.setBounds(offsetx, offsety, width - offsetx, height
                    - offsety);
            // Revalidation and repaint happen only when a work pane exists.
            revalidate();
            repaint();
        }
    }
}
