/*
 * Marks menu actions with their own ActionEvent subclass, passing source, id and command through
 * unchanged.
 */
package com.dordenia.app.contacts.main.event;

import java.awt.event.ActionEvent;

/**
 * 菜单动作事件
 */
public class MenuActionEvent extends ActionEvent {

    public MenuActionEvent(Object source, int id, String command) {
        super(source, id, command);
    }

}
