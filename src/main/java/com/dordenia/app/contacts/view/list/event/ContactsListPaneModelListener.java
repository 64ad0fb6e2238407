package com.dordenia.app.contacts.view.list.event;

/**
 * @Title: ContactsListPaneModelListener.java
 * @Package com.dordenia.app.contacts.view.list.event
 * @Description: listView事件接口
 */
public interface ContactsListPaneModelListener {

    /**
     * @Methods Name contactListPaneChanged
     * @param event listView事件
     * @return void
     */
    public void contactListPaneChanged(ContactsListPaneModelEvent event);
}
