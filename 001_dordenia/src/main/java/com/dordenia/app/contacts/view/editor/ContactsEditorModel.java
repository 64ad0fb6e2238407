/*
 * Holds the editing state for one vcard or contact; each constructor sets only one of the two.
 * editKvs is the field map being edited, while allKvs gathers every value seen so values survive a
 * template switch. tplPath names the layout XML chosen by type. srcObject is the entity the editor
 * opened with, replaced by the saved entity after each save. dataChange marks changes the edit
 * area does not report.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.platform.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * descript: 编辑器数据模型
 */
public class ContactsEditorModel {
	
	private ContactsVcard vcard;
	
	private ContactsContact contact;
	
	private Map<String, Object> editKvs;
	
	private Map<String, Object> allKvs;
	
	private String tplPath;
	
	private ContactsAppModel appModel;
	
	private List<ContactsType> types;
	
	private Object srcObject;
	
	private String qrcodePath;
	
	private boolean dataChange;
	
	// 构造名片数据模型
	public ContactsEditorModel(ContactsVcard vcard) {
		this.vcard = vcard;
		this.srcObject = vcard;
		appModel = ContactsCacheManager.getAppModel();
		types = appModel.getVcardTypes();
		// A template named x gives the path layout/contacts/x.xml.
		tplPath = String.format("layout/contacts/%s.xml", appModel.getVcardType(null).getTemplate());
		editKvs = new HashMap<String, Object>();
		allKvs = new HashMap<String, Object>();
		// A vcard without an id has never been saved, so it counts as changed from the start.
		if (vcard.getId() == null) {
			dataChange = true;
		}
	}
	
	// 构造联系人数据模型
	public ContactsEditorModel(ContactsContact contact) {
		this.contact = contact;
		this.srcObject = contact;
		appModel = ContactsCacheManager.getAppModel();
		types = appModel.getContactTypes();
		// A contact without a type gets the default type's node id before its template is looked
		// up.
		if (contact.getType() == null) {
			contact.setType(appModel.getContactDefaultType().getNodeId());
		}
		tplPath = String.format("layout/contacts/%s.xml", appModel.getContactType(this.contact.getType()).getTemplate());
		editKvs = new HashMap<String, Object>();
		allKvs = new HashMap<String, Object>();
	}
	
	/**
	 * Fills editKvs from the entity with upMap and copies the values into allKvs.
	 */
	public Map<String, Object> getEntityKvs() {
		if (vcard != null) {
			ContactsEditorUtil.upMap(vcard, editKvs);
			allKvs.putAll(editKvs);
		}
		if (contact != null) {
			ContactsEditorUtil.upMap(contact, editKvs);
			allKvs.putAll(editKvs);
		}
		return editKvs;
	}
	
	/**
	 * Replaces each editKvs value with the one in allKvs; only existing keys are rewritten, so
	 * iterating the key set stays valid.
	 */
	public Map<String, Object> getEditedKvs() {
		Set<String> keys = editKvs.keySet();
		for (String key : keys) {
			editKvs.put(key, allKvs.get(key));
		}
		return editKvs;
	}
	
	/**
	 * Adds only the keys allKvs lacks, so values kept from earlier edits win, whereas setEditedKvs
	 * overwrites them.
	 */
	public void setEditorKvs(Map<String, Object> kvs) {
		editKvs = kvs;
		Set<String> keys = editKvs.keySet();
		for (String key : keys) {
			if (!allKvs.containsKey(key)) {
				allKvs.put(key, editKvs.get(key));	
			}
		}
	}
	
	public void setEditedKvs(Map<String, Object> kvs) {
		editKvs = kvs;
		allKvs.putAll(editKvs);
	}
	
	public String getTplPath() {
		return tplPath;
	}
	
	public ContactsVcard getVcard() {
		return vcard;
	}
	
	public ContactsContact getContact() {
		return contact;
	}
	
	public List<ContactsType> getTypes() {
		return types;
	}
	
	public boolean updateByType(String newType, Map<String, Object> kvs) {
		// Requires a "type" entry in allKvs, normally put there by getEntityKvs.
		if (!allKvs.get("type").equals(newType)) {
			setEditedKvs(kvs);
			tplPath = String.format("layout/contacts/%s.xml", appModel.getContactType(newType).getTemplate());
			dataChange = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when no conflict exists; a vcard model always returns true.
	 */
	public boolean detectConflict() {
		if (contact != null) {
			// The upEntity result replaces contact, so the check also writes the edits into the
			// contact.
			contact = ContactsEditorUtil.upEntity(contact, editKvs);
			if (appModel.detectConflict(contact) != null) {
				return false;
			}
		}
		return true;
	}
	
	public void saveCur() {
		if (vcard != null) {
			vcard = ContactsEditorUtil.upEntity(vcard, editKvs);
			// A non-empty id means an update; otherwise the entity is added.
			if (vcard.getId() != null && !vcard.getId().isEmpty()) {
				appModel.updateVcard(vcard);
			} else {
				appModel.addVcard(vcard);
			}
		}
		if (contact != null) {
			contact = ContactsEditorUtil.upEntity(contact, editKvs);
			if (contact.getId() != null && !contact.getId().isEmpty()) {
				appModel.updateContact((ContactsContact)srcObject, contact);
			} else {
				appModel.addContact(contact);
			}
		}
		// After a save, any QR code image in the temp directory is deleted and its path cleared.
		if (qrcodePath != null) {
			File file = new File(Utils.TEMP_DIR + qrcodePath + ".jpg");
			if (file.exists()) {
				file.delete();
			}
			qrcodePath = null;
		}
		dataChange = false;
	}
	
	public Object getSrcObject() {
		return srcObject;
	}
	
	public void setSrcObject(Object srcObject) {
		this.srcObject = srcObject;
	}
	
	public Object getCurObject() {
		if (vcard != null) {
			return vcard;
		}
		return contact;
	}

	public String getQrcodePath() {
		return qrcodePath;
	}

	public void setQrcodePath(String qrcodePath) {
		this.qrcodePath = qrcodePath;
	}
	
	public boolean isDataChange() {
		return dataChange;
	}
	
	/**
	 * A vcard uses its name; a contact uses its goods name when non-empty, else its basic-info
	 * name.
	 */
	public String getTitle() {
		if (vcard != null) {
			return vcard.getName();
		}
		if (contact.getBasicInfo().getGoodsName() != null && !contact.getBasicInfo().getGoodsName().isEmpty()) {
			return contact.getBasicInfo().getGoodsName();
		}
		return contact.getBasicInfo().getName();
	}
}
