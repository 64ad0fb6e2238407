/*
 * Callback contract through which list mouse actions reach their handler.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

public interface MemberRemoveListActionListener {

    public void executeListAction(MemberRemoveListActionEvent event);
}
