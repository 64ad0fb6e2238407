/*
 * Builds a maximised application frame whose content pane is laid out by hand. An optional top
 * panel spans the full width, an optional menu column sits on the left below it, and a work pane
 * fills the rest. Which parts exist is fixed at construction by showMenu and showTopPanel; the
 * show setters only hide or reveal what init created. The inner LayoutHandler ignores constraints
 * and calls relayout with the content pane size on each layout pass, so changed sizes and
 * visibility take effect at the next layout.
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
import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class OAppFrame extends OBaseFrame {

    private Component workPane;
    private Component toolBar;
    private boolean showMenu;
    private OMenu menu;
    private int menuWidth;
    private JPanel topPanel; //顶部通用面板
    private boolean showTopPanel;
    private int topPanelHeight;
    private UIAdapterUtil adapter;


    /**
     * Creates new form OAppFrame
     */
    public OAppFrame(String title, String frameClass, boolean showMenu, boolean showTopPanel) {
        super(title, frameClass, true, true, true, true);
        this.showMenu = showMenu;
        this.showTopPanel = showTopPanel;
        init();
    }

    private void init() {
        // The menu width and top panel height start from adapter sizes. Their setters replace them
        // for later layouts only and do not trigger one.
        adapter = UIAdapterUtil.getInstance();
        menuWidth = adapter.getGlobalBaseSize("APP_MENU_WIDTH");
        topPanelHeight = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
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
        Image image = adapter.getGlobalImage("/basic/background/background.png");
        this.setBackgroundImage(image);
        // Each time the frame is shown it maximises itself and then disables the maximise control.
        // A vetoed maximise is logged, and the control is still disabled.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                OBaseFrame frame = (OBaseFrame) e.getSource();
                try {
                    frame.setMaximum(true);
                } catch (PropertyVetoException ex) {
                    Logger.getLogger(OAppFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
                frame.setMaximizable(false);
            }
        });
    }

    /**
     * 生成菜单
     */
    public OMenu createMenu(Image[] image, String[] strName, String[] strCount, int menuItemTotal, Object[] obj) {
        // A menu is required. One exists only if showMenu was true at construction or a menu was
        // given through setMenu; otherwise getMenu() returns null and this call throws
        // NullPointerException.
        getMenu().createMenu(image, strName, strCount, menuItemTotal, obj);
        return this.getMenu();
    }

    /**
     * 生成菜单
     */
    public OMenu createMenu(Image[] menuIcon, String[] menuName, Boolean[] isMenuItemCircle, Boolean[] isDrawLine, int menuTotal, Object[] obj) {
        getMenu().createMenu(menuIcon, menuName, isMenuItemCircle, isDrawLine, menuTotal, obj);
        return this.getMenu();
    }

    public void setWorkPane(Component comp) {
        if (comp == null) {
            return;
        }
        // A second work pane is added without removing the first. Only the newest one is
        // positioned by relayout.
        workPane = comp;
        getContentPane().add(comp);
    }

    public Component getWorkPane() {
        return this.workPane;
    }

    public void setTopPanelHeight(int topPanelHeight) {
        this.topPanelHeight = topPanelHeight;
    }

    public JPanel getTopPanel() {
        return topPanel;
    }

    public void setTopPanel(JPanel topPanel) {
        if (!showTopPanel) {
            return;
        }
        // The panel created by init must be present. The new panel takes its place in the content
        // pane and becomes the one relayout positions.
        getContentPane().remove(this.topPanel);
        getContentPane().add(topPanel);
        this.topPanel = topPanel;
    }

    public boolean isShowTopPanel() {
        return showTopPanel;
    }

    public void setShowTopPanel(boolean showTopPanel) {
        this.showTopPanel = showTopPanel;
        if (topPanel != null) {
            topPanel.setVisible(showTopPanel);
        }
    }

    public int getTopPanelHeight() {
        return topPanelHeight;
    }

    public OMenu getMenu() {
        return menu;
    }

    public void setMenu(OMenu menu) {
        // Only the reference changes; the given menu is not added to the content pane here.
        this.menu = menu;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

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

    public void setToolBar(Component toolBar) {
        if (!isShowTopPanel() || toolBar == null) {
            return;
        }
        // The toolbar goes into the centre region of the top panel's BorderLayout.
        this.toolBar = toolBar;
        topPanel.add(toolBar, BorderLayout.CENTER);
    }

    public Component getToolBar() {
        return this.toolBar;
    }

    public void relayout(int width, int height) {
        // The top panel takes the full width, the menu takes the left column below it, and the
        // work pane gets the remainder. For example, at 1200×800 with a top height of 60 and a
        // menu width of 200, the bounds are (0,0,1200,60), (0,60,200,740) and (200,60,1000,740). A
        // hidden part is skipped, and its space goes to the work pane.
        int offsetx = 0;
        int offsety = 0;
        if (showTopPanel && topPanel != null && topPanel.isVisible()) {
            topPanel.setBounds(offsetx, offsety, width, getTopPanelHeight());
            offsety += getTopPanelHeight();
        }

        if (showMenu && getMenu() != null && getMenu().isVisible()) {
            getMenu().setBounds(offsetx, offsety, menuWidth, height - offsety);
            offsetx += menuWidth;
        }

        if (workPane != null) {
            workPane.setBounds(offsetx, offsety, width - offsetx, height - offsety);
            // revalidate and repaint run only when a work pane exists.
            revalidate();
            repaint();
        }
    }

    public class LayoutHandler implements LayoutManager {

        /**
         * Components are positioned by relayout from this frame's fields, so add and remove
         * notifications need no bookkeeping.
         */
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // The preferred and minimum sizes are both a fixed 1000 × 1000.
            return new Dimension(1000, 1000);
        }

        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            relayout(width, height);
        }
    }
}
