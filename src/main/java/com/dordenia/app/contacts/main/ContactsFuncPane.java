/*
 * Builds the left column of the contacts window, with a menu list in the top 40% and a filter
 * panel in the bottom 60%, drawn over a gradient between two locally configured colors. Both
 * children report to one inner Handler. On a menu event the Handler switches the filter to the
 * matching type or hides it. It then forwards every event, from menu or filter, to the listeners
 * registered on this pane, so the frame sees a single event stream. refreshData pushes new state
 * down to both children.
 */
package com.dordenia.app.contacts.main;

import com.dordenia.app.contacts.main.filter.ContactsFilter;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.leftmenu.ContactsLeftMenu;
import com.dordenia.app.contacts.main.leftmenu.ContactsLeftMenuHelper;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 通讯录左侧功能面板
 */
public class ContactsFuncPane extends JPanel {
    /**
     * Global SPACING size, used as the top gap above the menu.
     */
    private int space;

    private ContactsLeftMenu leftMenu;
    private ContactsFilter filter;

    /**
     * Single listener shared by menu and filter; it is created before createComps because
     * createComps registers it on both children.
     */
    private Handler handler;
    /**
     * Listeners receiving forwarded events; addActionListener keeps it free of duplicates.
     */
    private List<ActionListener> listeners;

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private Color bgColorTop;
    private Color bgColorBottom;

    public ContactsFuncPane() {
        this.space = this.adapterUtil.getGlobalBaseSize("SPACING");
        this.bgColorTop = this.adapterUtil.getLocalColor("CONTACTS_FUNC_BG_TOP");
        this.bgColorBottom = this.adapterUtil.getLocalColor("CONTACTS_FUNC_BG_BOTTOM");

        // One growing column and two rows sized 40% and 60%: menu on top, filter below.
        this.setLayout(new MigLayout("inset 0", "[grow]", "[40%][60%]"));

        this.handler = new Handler();
        this.listeners = new ArrayList<>();

        this.createComps();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawn after the default painting over the full width and height, so the gradient forms
        // the visible background.
        OriPainter.fillGradientRoundRectangle(g, 0, 0, this.getWidth(), this.getHeight(), 0, 0, this.bgColorTop, this.bgColorBottom, true);
    }

    private void createComps() {
        this.leftMenu = this.createLeftMenu();
        this.leftMenu.addActionListener(this.handler);
        this.filter = this.createFilter();
        this.filter.addActionListener(this.handler);

        this.add(this.leftMenu, "cell 0 0, grow,gaptop " + this.space);
        // hidemode 3 makes MigLayout give no space to the filter while it is hidden, so its row
        // collapses when the Handler hides it.
        this.add(this.filter, "cell 0 1, grow,hidemode 3,gaptop " + this.adapterUtil.getLocalBaseSize("CONTACTS_LEFTMENU_FILTER_GAPTOP"));
    }

    private ContactsLeftMenu createLeftMenu() {
        // Menu items and the initially selected item come from the helper's defaults.
        List<String> data = ContactsLeftMenuHelper.getInstance().getDefaultData();
        String selectedData = ContactsLeftMenuHelper.getInstance().getDefaultSelectedData();
        return new ContactsLeftMenu(data, selectedData);
    }

    private ContactsFilter createFilter() {
        Map<ContactsFilterHelper.Filter, List<ContactsFilterHelper.FilterOption>> data =
                ContactsFilterHelper.getInstance().getDefaultData();
        Map<ContactsFilterHelper.Filter, List<ContactsFilterHelper.FilterOption>> selectedData =
                ContactsFilterHelper.getInstance().getDefaultSelectedData();
        // The filter starts with the helper's default type and selection; the Handler later
        // changes the type with switchType.
        ContactsFilterHelper.Filter type = ContactsFilterHelper.getInstance().getDefaultFilter();
        return new ContactsFilter(data, type, selectedData);
    }

    public Map<String, List<String>> getFilterOptions() {
        return null;
    }

    public void addActionListener(ActionListener l) {
        // contains uses equals, so registering the same listener twice has no effect and it never
        // gets an event twice.
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }

    /**
     * Listeners are called in registration order. One that adds or removes listeners inside
     * actionPerformed would make the ArrayList iterator throw ConcurrentModificationException.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : this.listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Sets the menu selection to the given item, then has the filter reload its own data.
     */
    public void refreshData(String selectedLeftItem) {
        this.leftMenu.refreshData(selectedLeftItem);
        this.filter.refreshData();
    }

    class Handler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            String cmd = e.getActionCommand();

            // Only menu events change the filter; events from the filter itself skip this block
            // and are only forwarded.
            if (obj instanceof ContactsLeftMenu) {
                /**
                 * 设置过滤器类型
                 */
                if (ContactsLeftMenuHelper.MenuItem.CONTACTS.getName().equals(cmd)) {
                    ContactsFuncPane.this.filter.switchType(ContactsFilterHelper.Filter.IMPORTANCE);

                    if (!ContactsFuncPane.this.filter.isVisible()) {
                        ContactsFuncPane.this.filter.setVisible(true);
                    }
                    // Revalidate is needed because a type switch or visibility change can alter
                    // the filter's size inside the MigLayout row.
                    ContactsFuncPane.this.filter.revalidate();
                    ContactsFuncPane.this.filter.repaint();

                } else if (ContactsLeftMenuHelper.MenuItem.TODO.getName().equals(cmd)) {
                    ContactsFuncPane.this.filter.switchType(ContactsFilterHelper.Filter.TIME);

                    if (!ContactsFuncPane.this.filter.isVisible()) {
                        ContactsFuncPane.this.filter.setVisible(true);
                    }
                    ContactsFuncPane.this.filter.revalidate();
                    ContactsFuncPane.this.filter.repaint();

                } else if (ContactsLeftMenuHelper.MenuItem.RECORD.getName().equals(cmd)) {
                    ContactsFuncPane.this.filter.switchType(ContactsFilterHelper.Filter.TIME_INTERVAL);

                    if (!ContactsFuncPane.this.filter.isVisible()) {
                        ContactsFuncPane.this.filter.setVisible(true);
                    }
                    ContactsFuncPane.this.filter.revalidate();
                    ContactsFuncPane.this.filter.repaint();

                } else { // 其他菜单项，不需要过滤器
                    // Any other menu item hides the filter, and thanks to hidemode 3 the menu is
                    // left alone in the column.
                    if (ContactsFuncPane.this.filter.isVisible()) {
                        ContactsFuncPane.this.filter.setVisible(false);
                    }
                    ContactsFuncPane.this.filter.revalidate();
                    ContactsFuncPane.this.filter.repaint();
                }
            }

            // Runs after the filter update, so listeners already see the switched or hidden filter
            // when they handle the event.
            ContactsFuncPane.this.fireActionEvent(e);
        }
    }
}
