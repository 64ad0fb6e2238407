/*
 * Callback invoked with the menu entry that was clicked.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.model.OMenuModel;

import java.util.EventListener;

public interface MenuItemListener extends EventListener {
    void clickMenuItem(OMenuModel.MenuBean item);
}
