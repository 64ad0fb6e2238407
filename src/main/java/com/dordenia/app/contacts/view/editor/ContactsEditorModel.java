/*
 * Holds the editing state for one vcard or one contact shown in the editor: the source entity, its
 * list of types, the layout template, and the key-value maps behind the form. getEntityKvs fills
 * the edit map from the entity through ContactsEditorUtil.upMap, copies it into allKvs and gathers
 * phone, email and address rows into valuesCache. setEditedKvs, setEditorKvs and updateByType take
 * form values back in. saveCur writes the edit map into the entity with upEntity, adds or updates
 * it through the app model, and then resets the change flag. Each constructor sets only one of
 * vcard or contact.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsAppModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsEditorModel {

    private ContactsVcard vcard;
    private ContactsContact contact;

    private ContactsAppModel appModel;
    private List<ContactsType> types;

    private String template;
    /**
     * upMap only fills keys that are already present, so the callers' choice of keys here decides
     * which entity fields get loaded.
     */
    private Map<String, Object> editKvs;    //编辑页面的字段
    /**
     * Keys are added but never removed, so values entered under one template survive a template
     * change and are read back by getEditedKvs.
     */
    private Map<String, Object> allKvs;     //所有字段
    /**
     * Each row is a map with "key" (a localized label), "value" and "lazy". The row maps are
     * shared by reference with the "values" lists inside editKvs.
     */
    private List<Map<String, String>> valuesCache;	//编辑页面的三个张表（电话、邮件、地址）全部字段

    private List<String> groupIds;  //联系人所在分组ID

    /**
     * Passed to updateContact as the previous contact, and compared by hasContactName to spot a
     * name and type that have not changed.
     */
    private Object srcObject;   //最原始的对象

    private String qrcodePath;  //二维码临时文件地址

    /**
     * Set by updateByType and cleared by saveCur.
     */
    private boolean dataChange;

    private String id;  //id

    /**
     * groupIds stays null in this mode; only the contact constructor creates it.
     */
    public ContactsEditorModel(ContactsVcard vcard) {
        this.vcard = vcard;
        this.srcObject = vcard;
        appModel = ContactsCacheManager.getAppModel();
        this.types = appModel.getVcardTypes();

        ContactsType type = appModel.getVcardType(null);
        this.template = type.getTemplate();

        editKvs = new HashMap<String, Object>();
        allKvs = new HashMap<String, Object>();
        valuesCache = new ArrayList<Map<String,String>>();
    }

    /**
     * isEdit picks the enabled types instead of all types. A contact with no type first gets the
     * default type's node id, so the template lookup below has a type to work with.
     */
    public ContactsEditorModel(ContactsContact contact, boolean isEdit) {
        this.contact = contact;
        this.srcObject = contact;
        appModel = ContactsCacheManager.getAppModel();
        this.types = isEdit ? appModel.getContactEnabledTypes() : appModel.getContactAllTypes();

        if(this.contact.getType() == null)
            this.contact.setType(appModel.getContactDefaultType().getNodeId());

        ContactsType type = appModel.getContactType(this.contact.getType());
        this.template = type.getTemplate();

        editKvs = new HashMap<String, Object>();
        allKvs = new HashMap<String, Object>();
        valuesCache = new ArrayList<Map<String,String>>();
        this.groupIds = new ArrayList<String>();
    }

    /**
     * The id is resolved once and cached: from the vcard, otherwise from the contact, otherwise
     * the current time in milliseconds as a string. saveCur later replaces it with the saved
     * entity's id.
     */
    public String getId() {
		if(this.id == null || this.id.isEmpty()) {
			if(vcard != null)
				this.id = this.vcard.getId();
			else if(contact != null)
				this.id = this.contact.getId();
		}

		if(this.id == null || this.id.isEmpty())
			this.id = (System.currentTimeMillis() + "");

		return this.id;
	}

    /**
     * Clears valuesCache and rebuilds it from scratch on each call. Only phone, email and address
     * entries whose value is a Map add rows, so fax rows never enter the cache. For a contact,
     * groupIds is refreshed from the app model and the joined group names are stored under
     * "groups" before editKvs is copied into allKvs.
     */
    public Map<String, Object> getEntityKvs() {
        valuesCache.clear();
        if(vcard != null) {
            ContactsEditorUtil.upMap(vcard, editKvs);
            allKvs.putAll(editKvs);
            for(String key : editKvs.keySet()) {
                if((key.equals("phone") || key.equals("email") || key.equals("address"))
                        && (editKvs.get(key) instanceof Map)) {
                    valuesCache.addAll((List<Map<String, String>>)((Map)editKvs.get(key)).get("values"));
                }
            }
        }

        if(contact != null) {
            ContactsEditorUtil.upMap(contact, editKvs);

            groupIds.clear();
            List<ContactsGroup> groups = appModel.getContactsGroups(contact);
            for(ContactsGroup group : groups) {
                groupIds.add(group.getId());
            }
            editKvs.put("groups", getGroupNames());

            allKvs.putAll(editKvs);
            for(String key : editKvs.keySet()) {
                if((key.equals("phone") || key.equals("email") || key.equals("address"))
                		&& (editKvs.get(key) instanceof Map)) {
                    valuesCache.addAll((List<Map<String, String>>) ((Map) editKvs.get(key)).get("values"));
                }
            }
        }
        return editKvs;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    /**
     * Walks every group in the app model's order and joins the names of selected groups with a
     * full-width comma, then trims the trailing comma. Example: groups A, B, C with B and C
     * selected give "B，C"; no selection gives "".
     */
    public synchronized String getGroupNames() {
        String all = "";
        List<ContactsGroup> groups = appModel.getGroups();
        for(ContactsGroup group : groups)
            if(groupIds.contains(group.getId()))
                all += (group.getName() + "，");

        if(!all.isEmpty())
            all = all.substring(0, all.length() - 1);
        return all;
    }

    /**
     * Each key of the edit map takes its value from allKvs; a key that is missing from allKvs
     * becomes null.
     */
    public Map<String, Object> getEditedKvs() {
    	for(String key : editKvs.keySet())
    		editKvs.put(key, allKvs.get(key));
        return editKvs;
    }

    /**
     * Only keys new to allKvs are copied in, so values already held in allKvs win at the next
     * getEditedKvs.
     */
    public void setEditorKvs(Map<String, Object> kvs) {
    	this.editKvs = kvs;
    	for(String key : editKvs.keySet())
    		if(!allKvs.containsKey(key))
    			allKvs.put(key, editKvs.get(key));
    }

    /**
     * The new values overwrite allKvs. With reload the row cache is emptied; otherwise the rows
     * from kvs are appended to the rows already cached.
     */
    public void setEditedKvs(Map<String, Object> kvs, boolean reload) {
    	this.editKvs = kvs;
    	allKvs.putAll(editKvs);
    	if(reload) {
            valuesCache.clear();
        }
        else {
            for(String key : kvs.keySet()) {
                if((key.equals("phone") || key.equals("email") || key.equals("address"))
                        && (kvs.get(key) instanceof Map)) {
                	valuesCache.addAll((List<Map<String, String>>)((Map)kvs.get(key)).get("values"));
                }
            }
        }
    }

    /**
     * Removes, in place, every row whose "value" and "lazy" are both null or empty. Example:
     * {value:"", lazy:""} is removed, while {value:"", lazy:"x"} is kept.
     */
    public List<Map<String, String>> getValuesCache() {
        for(Iterator<Map<String, String>> iterator = valuesCache.iterator();
            iterator.hasNext();) {
            Map<String, String> value = iterator.next();
            if(((value.get("value") == null || value.get("value").isEmpty())
                    && (value.get("lazy") == null || value.get("lazy").isEmpty())))
                iterator.remove();
        }
        return valuesCache;
    }

    /**
     * A template "abc" gives "layout/contacts/abc.xml".
     */
    public String getTplPath() {
        return String.format("layout/contacts/%s.xml", this.template);
    }

    public String getTemplate() {
        return template;
    }

    public ContactsVcard getVcard() {
        return vcard;
    }

    public ContactsContact getContact() {
        return contact;
    }

    public void setContact(ContactsContact contact) {
        this.contact = contact;
    }

    public List<ContactsType> getTypes() {
        return types;
    }

    /**
     * Compares against the "type" stored in allKvs, so that key must be present. When the type
     * differs, kvs is stored first, then the template is switched, the data is flagged as changed,
     * and the method returns true.
     */
    public boolean updateByType(String type, Map<String, Object> kvs) {
        if(!this.allKvs.get("type").equals(type)) {
        	setEditedKvs(kvs, false);
            ContactsType c = appModel.getContactType(type);
            template = c.getTemplate();
            dataChange = true;
            return true;
        }
        return false;
    }

    /**
     * Refreshes the list to the enabled types and looks up kvs's "type" by name. If that type is
     * no longer enabled, the template and kvs's "type" fall back to the default type and kvs is
     * stored. Returns whether the type was still enabled; a vcard model always returns false.
     */
    public boolean reloadContactTypes(Map<String, Object> kvs) {
        if(this.contact != null) {
            String type = (String) kvs.get("type");
            this.types = appModel.getContactEnabledTypes();

            boolean exists = false;
            for(ContactsType t : types)
                if(t.getName().equals(type)) {
                    exists = true;
                    break;
                }

            if(!exists) {
                //类型不可用时将联系人置为默认类型
                ContactsType adType = appModel.getContactDefaultType();
                this.template = adType.getTemplate();
                kvs.put("type", adType.getName());
                setEditedKvs(kvs, false);
            }
            return exists;
        }
        return false;
    }

    /**
     * A null or empty id means the entity is added; otherwise it is updated. A contact's groups
     * are written from groupIds after the add or update. The held entity is then replaced by
     * copyFull's result, and the id is taken from it.
     */
    public void saveCur() {
        if(vcard != null) {
            this.vcard = ContactsEditorUtil.upEntity(vcard, editKvs);
            if(this.vcard.getId() == null || this.vcard.getId().isEmpty())
                appModel.addVcard(vcard, null);
            else
                appModel.updateVcard(vcard);
            this.vcard = vcard.copyFull();
            this.id = this.vcard.getId();
        }
        if(contact != null) {
            this.contact = ContactsEditorUtil.upEntity(contact, editKvs);
            if(this.contact.getId() == null || this.contact.getId().isEmpty())
                appModel.addContact(contact, null);
            else
                appModel.updateContact((ContactsContact) srcObject, contact);
            appModel.updateGroup(contact, groupIds);
            this.contact = contact.copyFull();
            this.id = this.contact.getId();
        }
        //清除二维码临时文件
        if(this.qrcodePath != null) {
            File qrcode = new File(qrcodePath);
            if(qrcode.exists())
                qrcode.delete();
            this.qrcodePath = null;
        }
        // Any temporary QR code file is deleted above before the change flag is cleared.
        this.dataChange = false;
    }

    /**
     * Applies the current edits to the contact first, which changes the held contact. For a
     * contact with an id, an unchanged name and type compared with srcObject answers false without
     * asking the app model. Type "1025" compares the goods name instead of the name.
     */
    public boolean hasContactName() {
        if(contact != null) {
            this.contact = ContactsEditorUtil.upEntity(contact, editKvs);
            if(contact.getId() != null) {
                ContactsContact temp = (ContactsContact) srcObject;
                if(contact.getType().equals("1025") && temp.getGoodsName() != null && temp.getGoodsName().equals(contact.getGoodsName())
                		&& temp.getType().equals(contact.getType()))
                    return false;

                if(!contact.getType().equals("1025") && temp.getName() != null && temp.getName().equals(contact.getName())
                		&& temp.getType().equals(contact.getType()))
                    return false;
            }
            return appModel.hasContactName(contact);
        }
        return false;
    }

    public Object getSrcObject() {
        return srcObject;
    }

    public void setSrcObject(Object object) {
        this.srcObject = object;
    }

    /**
     * The vcard takes priority when both are set.
     */
    public Object getCurObject() {
        if(vcard != null)
            return vcard;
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

    public void setDataChange(boolean dataChange) {
        this.dataChange = dataChange;
    }

    /**
     * For a contact, a non-empty goods name is used before the name.
     */
    public String getTitle() {
    	String tmpName = "";
        if(vcard != null) {
        	tmpName = vcard.getName();
        }else {
        	if(contact.getGoodsName() != null && !contact.getGoodsName().isEmpty()) {
        		tmpName = contact.getGoodsName();
        	} else {
        		tmpName = contact.getName();
        	}
        }
        return tmpName;
    }
}
