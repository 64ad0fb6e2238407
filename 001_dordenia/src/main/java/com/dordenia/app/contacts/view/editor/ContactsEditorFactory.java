/*
 * Opens editors for vcards and contacts through the cache manager's editor map, keyed by entity. A
 * cached editor is brought to the front. Otherwise a frame, model and panel are built, titled,
 * registered and opened. closeEditor finds an editor by entity id and closes it without the
 * unsaved-changes prompt.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * descript: 编辑窗口工厂
 */
public class ContactsEditorFactory {
	
	public static void getVcardEditor(ContactsVcard vcard) {
		ContactsEditor editor = ContactsCacheManager.getEditor(vcard);
		if (editor == null) {
			editor = new ContactsEditor();
			ContactsEditorModel model = new ContactsEditorModel(vcard);
			ContactsEditorPanel view = new ContactsEditorPanel(model);
			// The work pane is installed before titling and opening so the controller is already
			// linked to the frame.
			editor.setWorkPane(view);
			String title = model.getTitle();
			// An entity with no title yet gets the localized new-vcard caption.
			if (title == null || title.isEmpty()) {
				title = UIAdapterUtil.getInstance().getLocalString("Contacts_Toolbar_NewVcard");
			}
			editor.setTitle(title);
			ContactsCacheManager.setEditor(vcard, editor);
			editor.setFrameOwner(ContactsCacheManager.getAppFrame());
			editor.open();
		} else {
			editor.active();
		}
	}
	
	public static void getContactEditor(ContactsContact contact) {
		ContactsEditor editor = ContactsCacheManager.getEditor(contact);
		if (editor == null) {
			editor = new ContactsEditor();
			ContactsEditorModel model = new ContactsEditorModel(contact);
			ContactsEditorPanel view = new ContactsEditorPanel(model);
			editor.setWorkPane(view);
			String title = model.getTitle();
			// An unnamed contact gets the localized new-contact caption.
			if (title == null || title.isEmpty()) {
				title = UIAdapterUtil.getInstance().getLocalString("Contacts_Toolbar_NewContact");
			}
			editor.setTitle(title);
			ContactsCacheManager.setEditor(contact, editor);
			editor.setFrameOwner(ContactsCacheManager.getAppFrame());
			editor.open();
		} else {
			editor.active();
		}
	}
	
	public static void closeEditor(String id) {
		ContactsEditor editor = null;
		Object key = null;
		Object editorKey = null;
		Map<Object, ContactsEditor> editors = ContactsCacheManager.getEditors();
		// Every key is scanned and the last one whose id matches wins; keys with a null id never
		// match, and no match leaves everything open.
		Iterator<Object> keys = editors.keySet().iterator();
		while (keys.hasNext()) {
			key = keys.next();
			if (key instanceof ContactsVcard) {
				ContactsVcard vcard = (ContactsVcard)key;
				if (vcard.getId() != null && vcard.getId().equals(id)) {
					editor = editors.get(key);
					editorKey = key;
				}
			}
			if (key instanceof ContactsContact) {
				ContactsContact contact = (ContactsContact)key;
				if (contact.getId() != null && contact.getId().equals(id)) {
					editor = editors.get(key);
					editorKey = key;
				}
			}
		}
		if (editor != null) {
			editor.closeIgnoreEdit();
			ContactsCacheManager.removeEditor(editorKey);
		}
	}
}
