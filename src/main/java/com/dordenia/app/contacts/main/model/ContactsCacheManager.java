/*
 * Static registry for the contacts app that lives for the whole process. It holds the controller,
 * frame and message area under fixed string keys, one lazily created model, and editors and
 * selectors indexed by contact, record, entry ID or group. Callers store an object with a setter
 * and fetch it later by the same key, and getters return null until then. clear() drops everything
 * and nulls the model, which getAppModel then recreates.
 */
package com.dordenia.app.contacts.main.model;

import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.main.ContactsIFrame;
import com.dordenia.app.contacts.main.controller.ContactsAppController;
import com.dordenia.app.contacts.main.edit.ContactsEditor;
import com.dordenia.app.contacts.main.edit.GroupEditor;
import com.dordenia.app.contacts.newmsg.ContactsReceiptMsgs;
import com.dordenia.app.contacts.record.edit.RecordEditor;
import com.dordenia.app.contacts.selector.ContactsSelector;
import com.dordenia.app.contacts.todo.TodoEntityDetailPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存管理器
 */
public class ContactsCacheManager {

    //普通缓存
    private static Map<String, Object> cacheMap = Collections.synchronizedMap(new HashMap<String, Object>());
    //模型对象
    private static ContactsAppModel appModel = new ContactsAppModel();
    //编辑器
    private static Map<String, ContactsEditor> editors = Collections.synchronizedMap(new HashMap<String, ContactsEditor>());

    //选择器
    public static List<ContactsSelector> selectors = Collections.synchronizedList(new ArrayList<ContactsSelector>());

    //分组编辑器
    private static Map<ContactsGroup, GroupEditor> groupEditors = Collections.synchronizedMap(new HashMap<ContactsGroup, GroupEditor>());

    /**
     * Record editors keyed by record ID, emptied along with the rest in clear().
     */
    private static Map<String, RecordEditor> recordEditors = Collections.synchronizedMap(new HashMap<String, RecordEditor>());

    /**
     * Detail panes keyed by the elId passed to setCommuEditor.
     */
    private static Map<String, TodoEntityDetailPane> commuEditors = Collections.synchronizedMap(new HashMap<String, TodoEntityDetailPane>());

    /**
     * 单例模型管理
     *
     * @return
     */
    public static ContactsAppModel getAppModel() {
        // Recreates the model after clear() has set it to null, so this never returns null.
        if (appModel == null) {
            appModel = new ContactsAppModel();
        }
        return appModel;
    }

    /**
     * Returns false only between clear() and the next getAppModel call, so callers can check
     * without creating a model.
     */
    public static boolean appModelExist() {
        return appModel != null;
    }

    /**
     * 缓存总控器
     *
     * @param appController
     */
    public static void setAppController(ContactsAppController appController) {
        cacheMap.put("appController", appController);
    }

    /**
     * 获取总控器
     *
     * @return
     */
    public static ContactsAppController getAppController() {
        // Returns null if no controller was cached or after clear(); the cast fails only if
        // another type was put under this key, which none of these setters does.
        return (ContactsAppController) cacheMap.get("appController");
    }

    /**
     * 缓存主C区域容器
     *
     * @param appFrame
     */
    public static void setAppFrame(ContactsIFrame appFrame) {
        cacheMap.put("appFrame", appFrame);
    }

    /**
     * 获取主C区域容器
     *
     * @return
     */
    public static ContactsIFrame getAppFrame() {
        return (ContactsIFrame) cacheMap.get("appFrame");
    }

    /*缓存MSG区域容器*/
    public static void setContactsReceiptMsgs(ContactsReceiptMsgs NEWMSG) {
        cacheMap.put("contactsReceiptMsgs", NEWMSG);
    }

    /*获取MSG区域容器*/
    public static ContactsReceiptMsgs getContactsReceiptMsgs() {
        return (ContactsReceiptMsgs) cacheMap.get("contactsReceiptMsgs");
    }

    /**
     * 清除所有缓存，请慎用！
     */
    public static void clear() {
        // The model is set to null rather than emptied, so the next getAppModel builds a new one;
        // the public selectors list is emptied in place, so references held elsewhere see it
        // empty.
        appModel = null;
        cacheMap.clear();
        editors.clear();
        selectors.clear();
        groupEditors.clear();
        recordEditors.clear();
        commuEditors.clear();
    }

    /**
     * 缓存编辑器
     *
     * @param contactId
     * @param editor
     */
    public static void setEditor(String contactId, ContactsEditor editor) {
        editors.put(contactId, editor);
    }

    /**
     * 获取指定编辑器
     *
     * @param contactIdOrEmail
     * @return
     */
    public static ContactsEditor getEditor(String contactIdOrEmail) {
        // Null or empty IDs return null at once, so an editor stored under a null or empty key is
        // never returned here.
        return contactIdOrEmail == null || contactIdOrEmail.isEmpty() ? null : editors.get(contactIdOrEmail);
    }

    /**
     * 缓存动态编辑器
     *
     * @param recordId
     * @param editor
     */
    public static void setRecordEditor(String recordId, RecordEditor editor) {
        recordEditors.put(recordId, editor);
    }

    /**
     * 获取指定动态编辑器
     *
     * @param recordId
     * @return
     */
    public static RecordEditor getRecordEditor(String recordId) {
        // Same null-or-empty guard as getEditor.
        return recordId == null || recordId.isEmpty() ? null : recordEditors.get(recordId);
    }

    /**
     * 缓存八卦编辑器
     *
     * @param elId
     * @param editor
     */
    public static void setCommuEditor(String elId, TodoEntityDetailPane editor) {
        commuEditors.put(elId, editor);
    }

    /**
     * 获取指定八卦编辑器
     *
     * @param elId
     * @return
     */
    public static TodoEntityDetailPane getCommuEditor(String elId) {
        return elId == null || elId.isEmpty() ? null : commuEditors.get(elId);
    }

    /**
     * 缓存组编辑器
     *
     * @param group
     * @param editor
     */
    public static void setGroupEditor(ContactsGroup group, GroupEditor editor) {
        // Lookups use ContactsGroup's equals and hashCode, so any group object that compares equal
        // finds the same editor; there is no null guard here.
        groupEditors.put(group, editor);
    }

    /**
     * 获取指定组编辑器
     *
     * @param group
     * @return
     */
    public static GroupEditor getGroupEditor(ContactsGroup group) {
        return groupEditors.get(group);
    }

    /**
     * Returns the live synchronized map, not a copy, so changes made through it affect this cache,
     * and iterating it requires synchronizing on the map as Collections.synchronizedMap demands.
     */
    public static Map<String, ContactsEditor> getEditors() {
        return editors;
    }

    public static Map<String, RecordEditor> getRecordEditors() {
        return recordEditors;
    }

    public static Map<String, TodoEntityDetailPane> getCommuEditors() {
        return commuEditors;
    }

    /**
     * Same live list as the public selectors field; iterating it must hold its lock.
     */
    public static List<ContactsSelector> getSelectors() {
        return selectors;
    }

    public static Map<ContactsGroup, GroupEditor> getGroupEditors() {
        return groupEditors;
    }
}
