/*
 * A borderless, transparent JPopupMenu that holds one TimeperiodPopupMenu in a BorderLayout. It
 * gives the inner menu a link back to itself, so the inner menu's size changes also resize this
 * popup. show is overridden to place the popup centered above the invoker. Listener registration
 * is passed on to the inner menu.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.MenuItemListener;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

public class TimeperiodPopupMenuAdapter extends JPopupMenu {

    private TimeperiodPopupMenu innerMenu;

    private int space;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public TimeperiodPopupMenuAdapter() {
        // The gap between the popup's bottom edge and the invoker position.
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.setOpaque(false);
        this.setBorder(BorderFactory.createEmptyBorder());
        this.setLayout(new BorderLayout());
        innerMenu = new TimeperiodPopupMenu();
        innerMenu.setAdapter(this);
        this.add(innerMenu);

    }

    public TimeperiodPopupMenu getInnerMenu() {
        return innerMenu;
    }

    /**
     * 在调用组件上方水平居中显示
     */
    @Override
    public void show(Component invoker, int x, int y) {

        //向左移动
        int posx = x - (this.getWidth() - invoker.getWidth()) / 2;
        //向上移动一定距离
        int posy = y - this.getHeight() - space;
        super.show(invoker, posx, posy);
    }

    public void showByCom(Component invoker) {
        // Passes (0, 0), so the popup is centered over the invoker and raised above its top edge.
        this.show(invoker, 0, 0);
    }

    public void addMenuItemListener(MenuItemListener l) {
        innerMenu.addMenuItemListener(l);
    }

    public void removeMenuItemListener(MenuItemListener l) {
        innerMenu.removeMenuItemListener(l);
    }


}
