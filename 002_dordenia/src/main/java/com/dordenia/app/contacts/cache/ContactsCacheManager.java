/*
 * Holds shared state for the contacts app in static synchronized collections. One keyed map stores
 * the app model, the controller, the main frame and the search frame. Three registries track open
 * contact editors by id, open selectors and group editors by group. The app model is created
 * lazily on first request, and the other entries are set by their owners; the controller registers
 * itself in its constructor and clears the frame and controller entries when it closes. clear()
 * empties every collection, so the next getAppModel call builds a fresh model.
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
     * Keyed by the fixed strings "appModel", "appController", "appFrame" and "searchFrame". Each
     * getter casts the stored value back to its type.
     */
    private static Map<String, Object> cacheMap = Collections.synchronizedMap(new HashMap<String, Object>());

    private static Map<String, ContactsEditor> editors = Collections.synchronizedMap(new HashMap<String, ContactsEditor>());

    public static List<ContactsSelector> selectors = Collections.synchronizedList(new ArrayList<ContactsSelector>());

    private static Map<ContactsGroup, GroupEditor> groupEditors = Collections.synchronizedMap(new HashMap<ContactsGroup, GroupEditor>());

    /**
     * The check and the put run as two separate calls. After clear(), the first call here creates
     * and stores a new ContactsAppModel.
     */
    public static ContactsAppModel getAppModel() {
        if (cacheMap.get("appModel") == null) {
            cacheMap.put("appModel", new ContactsAppModel());
        }
        return (ContactsAppModel) cacheMap.get("appModel");
    }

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

    public static void clear() {
        cacheMap.clear();
        editors.clear();
        selectors.clear();
        groupEditors.clear();
    }

    public static void setEditor(String id, ContactsEditor editor) {
        editors.put(id, editor);
    }

    public static ContactsEditor getEditor(String id) {
        // A null or empty id returns null without touching the map.
        if (id == null || id.isEmpty()) {
            return null;
        }
        return editors.get(id);
    }

    public static void setGroupEditor(ContactsGroup group, GroupEditor editor) {
        groupEditors.put(group, editor);
    }

    public static GroupEditor getGroupEditor(ContactsGroup group) {
        return groupEditors.get(group);
    }

    /**
     * These getters return the live shared collections, not copies. The controller reads them on
     * close to decide whether the model may be torn down.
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
