/*
 * Single-method callback that receives a model event object.
 */
package com.dordenia.app.contacts.main.model;

/**
 * 监听接口
 */
public interface ContactsAppModelListener {

    void appModelChanged(ContactsAppModelEvent ame);

}
