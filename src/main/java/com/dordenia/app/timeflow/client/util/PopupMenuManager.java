package com.dordenia.app.timeflow.client.util;

import java.awt.Color;
import java.awt.event.ActionListener;

import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;

/**
 * <p>
 * Description: [卡片菜单: the menus of a time card in the time line, the tiles and the lists. Each item
 * carries one of the EDIT_ commands of TimeFlowClientConstants; the view's handler carries it out. The
 * VIP functions (postpone, copy, deleting part of a series) show the VIP mark to unpaid users.]
 * </p>
 */
public class PopupMenuManager {

    private static OMenuItem item(String key, String cmd, boolean vip, ActionListener listener) {
        OMenuItem menuItem = new OMenuItem(UIAdapterUtil.getInstance().getLocalString(key),
                UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") * 20);
        menuItem.setShowVip(vip && !VipUtils.isVip());
        menuItem.setActionCommand(cmd);
        menuItem.addActionListener(listener);
        return menuItem;
    }

    /** The card's "more" menu: share, complete (to-dos and lessons), postpone, copy, colour, collaborate, delete. */
    public static OPopupMenu createMorePopupMenu(TimeFlowISNode node, ActionListener listener, boolean multi) {
        OPopupMenu menu = new OPopupMenu();
        boolean todo = TimeFlowUtil.isTodo(node.getCategories());
        menu.add(item("TimeFlow_CardFunc_Share", TimeFlowClientConstants.EDIT_SHARE, false, listener));
        if (todo || TimeFlowUtil.isLesson(node.getCategories())) {
            if (node.isCompleted()) {
                menu.add(item("TimeFlow_CardFunc_UnCompleted", TimeFlowClientConstants.EDIT_UNCOMPLETED, false, listener));
            } else {
                menu.add(item("TimeFlow_CardFunc_Completed", TimeFlowClientConstants.EDIT_COMPLETED, false, listener));
            }
        }
        if (!multi) {
            if (todo) {
                menu.add(item("TimeFlow_CardFunc_Postpone", TimeFlowClientConstants.EDIT_POSTPONE, true, listener));
            }
            menu.add(item("TimeFlow_CardFunc_Copy", TimeFlowClientConstants.EDIT_COPY, true, listener));
            menu.add(item("TimeFlow_CardFunc_Color", TimeFlowClientConstants.EDIT_COLOR, false, listener));
            menu.add(item("TimeFlow_CardFunc_Commu", TimeFlowClientConstants.EDIT_COMMU, false, listener));
        }
        OMenuItem delete = item("TimeFlow_CardFunc_Delete", TimeFlowClientConstants.EDIT_DELETE, false, listener);
        ((OMenuItemModel) delete.getModel()).setTxtNormalColor(new Color(204, 0, 0));
        menu.add(delete);
        return menu;
    }

    /** Copy a repeating to-do: this card alone or the whole series. */
    public static OPopupMenu createCopyPopupMenu(TimeFlowISNode node, ActionListener listener) {
        OPopupMenu menu = new OPopupMenu();
        menu.add(item("TimeFlow_CardFunc_CopyOne", TimeFlowClientConstants.EDIT_COPY_ONE, true, listener));
        menu.add(item("TimeFlow_CardFunc_CopyAll", TimeFlowClientConstants.EDIT_COPY_ALL, true, listener));
        return menu;
    }

    /** Delete from a repeating to-do: this card, this and the later ones, all, the completed ones. */
    public static OPopupMenu createDeletePopupMenu(TimeFlowISNode node, ActionListener listener) {
        OPopupMenu menu = new OPopupMenu();
        menu.add(item("TimeFlow_CardFunc_DeleteOne", TimeFlowClientConstants.EDIT_DELETE_ONE, true, listener));
        menu.add(item("TimeFlow_CardFunc_DeleteOneAfter", TimeFlowClientConstants.EDIT_DELETE_ONEANDAFTER, true, listener));
        menu.add(item("TimeFlow_CardFunc_DeleteAll", TimeFlowClientConstants.EDIT_DELETE_ALL, false, listener));
        OMenuItem completed = item("TimeFlow_CardFunc_DeleteCompleted", TimeFlowClientConstants.EDIT_DELETE_COMPLETED, true,
                listener);
        ((OMenuItemModel) completed.getModel()).setTxtNormalColor(new Color(204, 0, 0));
        menu.add(completed);
        return menu;
    }

    /** Collaboration on the card's info: open a new room, or look at the rooms there are. */
    public static OPopupMenu createCommuPopupMenu(TimeFlowISNode node, ActionListener listener) {
        OPopupMenu menu = new OPopupMenu();
        menu.add(item("TimeFlow_CardFunc_CommuCreate", TimeFlowClientConstants.EDIT_COMMU_CREATE, false, listener));
        menu.add(item("TimeFlow_CardFunc_CommuCheck", TimeFlowClientConstants.EDIT_COMMU_CHECK, false, listener));
        return menu;
    }

    /** A card waiting to be dealt with: make it a to-do, or set its time. */
    public static OPopupMenu createQuickDoPopupMenu(ActionListener listener, TimeFlowISNode node) {
        OPopupMenu menu = new OPopupMenu();
        menu.add(item("TimeFlow_CardFunc_Untreated_Todo", TimeFlowClientConstants.EDIT_UNTREATED_TODO, false, listener));
        menu.add(item("TimeFlow_CardFunc_Untreated_ToSet", TimeFlowClientConstants.EDIT_UNTREATED_TOSET, false, listener));
        return menu;
    }
}
