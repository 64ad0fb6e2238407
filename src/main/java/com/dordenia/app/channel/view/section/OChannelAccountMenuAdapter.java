/*
 * Wraps a single OChannelAccountMenu in a popup and gives it a back-reference so that a selection
 * inside the list closes the popup. show places the popup below the invoker and slightly to its
 * left using the global spacing size, and showByCom anchors that placement at the invoker's
 * origin. Selection listeners are passed straight to the inner list.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;

import java.awt.Component;

/*******************************************************************************
 * 描述：聊天菜单帐号列表适配器
 * <br>
 *******************************************************************************/
public class OChannelAccountMenuAdapter extends OPopupMenu {

    // --------------------------------成员变量--------------------------------------------------
    private OChannelAccountMenu innerMenu; //内在菜单
    private int space;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    // --------------------------------构造和初始化函数------------------------------------------
    public OChannelAccountMenuAdapter() {
        space = adapter.getGlobalBaseSize("SPACING");
        innerMenu = new OChannelAccountMenu();
        // The back-reference lets the inner menu hide this popup after a press selects an item.
        innerMenu.setAdapter(this);
        add(innerMenu);
    }

    public OChannelAccountMenu getInnerMenu() {
        return innerMenu;
    }

    @Override
    public void show(Component invoker, int x, int y) {
        // For example, spacing 10, an invoker height of 30 and x = y = 0 place the popup at (-5,
        // 40), just below the invoker.
        int posx = x - space / 2;
        int posy = y + invoker.getHeight() + space;
        super.show(invoker, posx, posy);
    }

    public void showByCom(Component invoker) {
        this.show(invoker, 0, 0);
    }

    public void addItemSelectionListener(NormalSelectListener listener) {
        this.innerMenu.addItemSelectionListener(listener);
    }

    public void removeItemSelectionListener(NormalSelectListener listener) {
        this.innerMenu.removeItemSelectionListener(listener);
    }
}
