/*
 * Static, process-wide registry holding the current contacts frame, controller and model under
 * fixed string keys, plus editors keyed by any object. The getters return null until the matching
 * setter runs, and again after clear().
 */
package com.dordenia.app.contacts.cache;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.controller.ContactsAppController;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.view.editor.ContactsEditor;

import java.util.HashMap;
import java.util.Map;

public class ContactsCacheManager {

	/**
	 * Keys "appModel", "appController" and "appFrame" each hold one object; setting a key again
	 * replaces the earlier one.
	 */
	private static Map<String, Object> cacheMap = new HashMap<String, Object>();
	private static Map<Object, ContactsEditor> editors = new HashMap<Object, ContactsEditor>();

	public static void setAppModel(ContactsAppModel appModel) {
		cacheMap.put("appModel", appModel);
	}
	public static ContactsAppModel getAppModel() {
		return (ContactsAppModel)cacheMap.get("appModel");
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

	/**
	 * Called from the controller's doAfterClose; afterwards getAppFrame returns null, so
	 * ContactsActionProvider skips its reload.
	 */
	public static void clear() {
		cacheMap.clear();
		editors.clear();
	}

	public static void setEditor(Object object, ContactsEditor editor ) {
		editors.put(object, editor);
	}
	public static ContactsEditor getEditor(Object object) {
		return editors.get(object);
	}
	public static void removeEditor(Object object) {
		editors.remove(object);
	}
	/**
	 * Returns the live map itself, so changes made through it change the registry.
	 */
	public static Map<Object, ContactsEditor> getEditors() {
		return editors;
	}

}
