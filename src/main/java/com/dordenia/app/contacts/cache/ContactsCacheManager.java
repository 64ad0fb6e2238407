/*
 * Static, process-wide registries shared by the contacts frames: one string-keyed map holds the
 * app model, controller, main frame and search frame, and three more collections track open
 * contact editors by id, open selectors, and group editors by group. The model is created lazily
 * by getAppModel, while the controller and frames are stored by whoever calls the setters. The
 * controller checks the editor and selector collections on close and calls clear() only when both
 * are empty, which drops every entry so the next getAppModel builds a fresh model.
 */
package com.dordenia.app.contacts.cache;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.controller.ContactsAppController;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.view.editor.ContactsEditor;
import com.dordenia.app.contacts.view.editor.GroupEditor;
import com.dordenia.app.contacts.view.search.ContactsSearchor;
import com.dordenia.app.contacts.view.selector.ContactsSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsCacheManager {

    /**
     * Values live under the fixed keys "appModel", "appController", "appFrame" and "searchFrame"
     * and are cast back in each getter, so storing another type under one of these keys makes that
     * getter throw ClassCastException.
     */
    private static Map<String, Object> cacheMap = Collections.synchronizedMap(new HashMap<String, Object>());
    private static Map<String, ContactsEditor> editors = Collections.synchronizedMap(new HashMap<String, ContactsEditor>());
    public static List<ContactsSelector> selectors = Collections.synchronizedList(new ArrayList<ContactsSelector>());
    private static Map<ContactsGroup, GroupEditor> groupEditors = Collections.synchronizedMap(new HashMap<ContactsGroup, GroupEditor>());

    /**
     * The first call creates the model and every later call returns that same instance until
     * clear() removes it; the call after a clear() builds a new one.
     */
    public static ContactsAppModel getAppModel() {
        if (cacheMap.get("appModel") == null) {
            cacheMap.put("appModel", new ContactsAppModel());
        }
        return (ContactsAppModel) cacheMap.get("appModel");
    }

    /**
     * Unlike getAppModel, this only checks and never creates the model.
     */
    public static boolean appModelExist() {
        return cacheMap.get("appModel") != null;
    }

    /**
     * Passing null stores a null value, after which getAppController returns null just as if
     * nothing had been set.
     */
    public static void setAppController(ContactsAppController appController) {
        cacheMap.put("appController", appController);
    }

    public static ContactsAppController getAppController() {
        return (ContactsAppController) cacheMap.get("appController");
    }

    public static void setAppFrame(ContactsIFrame appFrame) {
        cacheMap.put("appFrame", appFrame);
    }

    public static ContactsIFrame getAppFrame() {
        return (ContactsIFrame) cacheMap.get("appFrame");
    }

    public static void setSearchFrame(ContactsSearchor searchFrame) {
        cacheMap.put("searchFrame", searchFrame);
    }

    public static ContactsSearchor getSearchFrame() {
        return (ContactsSearchor) cacheMap.get("searchFrame");
    }

    /**
     * All four registries are emptied; controller and frame getters then return null until set
     * again.
     */
    public static void clear() {
        cacheMap.clear();
        editors.clear();
        selectors.clear();
        groupEditors.clear();
    }

    public static void setEditor(String id, ContactsEditor editor) {
        editors.put(id, editor);
    }

    /**
     * A null or empty id returns null without consulting the map.
     */
    public static ContactsEditor getEditor(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        return editors.get(id);
    }

    /**
     * The group object itself is the key, so lookups follow whatever equals and hashCode
     * ContactsGroup defines.
     */
    public static void setGroupEditor(ContactsGroup group, GroupEditor editor) {
        groupEditors.put(group, editor);
    }

    public static GroupEditor getGroupEditor(ContactsGroup group) {
        return groupEditors.get(group);
    }

    /**
     * This returns the live map rather than a copy, so removing an editor through it changes what
     * the controller sees when it checks for open editors on close.
     */
    public static Map<String, ContactsEditor> getEditors() {
        return editors;
    }

    public static List<ContactsSelector> getSelectors() {
        return selectors;
    }

    public static Map<ContactsGroup, GroupEditor> getGroupEditors() {
        return groupEditors;
    }

}
