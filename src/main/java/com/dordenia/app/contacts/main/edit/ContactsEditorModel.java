/*
 * Holds the editing state for one entity of one of three kinds, chosen by the constructor used: a
 * vcard, a contact, or an init vcard. getEntityKvs turns the entity into a key-value map through
 * ContactsEditorUtil.upMap. The editor hands edited maps back through setEditorKvs, setEditedKvs
 * or updateByType, and saveCur writes editKvs into the entity with upEntity and stores it through
 * the shared ContactsAppModel. allKvs gathers every value seen across template switches, and
 * getEditedKvs restores from it. tpl names the layout template and follows the current type;
 * saveCur notifies listeners only when it saves an init vcard.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.widget.iseditor.util.InfoBussinessUtil;
import com.dordenia.framework.ai.nlp.service.NlpService;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ContactsEditorModel {
    private ContactsVcard vcard;
    private ContactsContact contact;
    private ContactsInitVcard initVcard;
    /**
     * Map currently bound to the editor; setEditorKvs and setEditedKvs replace it with the
     * caller's map instead of copying it.
     */
    private Map<String, Object> editKvs;
    /**
     * Union of all values seen; no shown code removes keys, so fields hidden by a type's template
     * keep their values and reappear after switching back.
     */
    private Map<String, Object> allKvs;
    private String tpl;
    private ContactsAppModel appModel;
    private List<ContactsType> types;
    /**
     * The entity as passed to the constructor; it serves as the before-edit state for
     * updateContact, hasContactName and isAddressOrCompanyChanged.
     */
    private Object srcObject;
    private String qrcodePath;
    /**
     * Set by updateByType and cleared by saveCur.
     */
    private boolean dataChange;
    /**
     * Entries from the "values" lists of the phone, email and address maps, gathered by
     * getEntityKvs and setEditedKvs.
     */
    private List<Map<String, String>> valuesCache;
    /**
     * Filled by getEntityKvs from the app model's groups for the contact, then passed to
     * updateGroup on save.
     */
    private List<String> groupIds;
    private String id;
    private List<ActionListener> listeners;
    private boolean disableGroup;
    private ContactsComUtil.Callback callback;

    /**
     * A vcard takes its template from getVcardType(null) and lists every vcard type.
     */
    public ContactsEditorModel(ContactsVcard vcard) {
        this.vcard = vcard;
        this.srcObject = vcard;
        this.appModel = ContactsCacheManager.getAppModel();
        this.types = appModel.getVcardTypes();
        this.tpl = appModel.getVcardType(null).getTemplate();
        this.editKvs = new HashMap<String, Object>();
        this.allKvs = new HashMap<String, Object>();
        this.valuesCache = new ArrayList<Map<String, String>>();
        this.listeners = new ArrayList<ActionListener>();
    }

    public ContactsEditorModel(ContactsContact contact, boolean canEdit) {
        this(contact, canEdit, false, null);
    }

    /**
     * canEdit picks between enabled and all contact types; a contact with no type is given the
     * default type's node id on the passed object itself, before the template is looked up.
     */
    public ContactsEditorModel(ContactsContact contact, boolean canEdit, boolean disableGroup, ContactsComUtil.Callback callback) {
        this.contact = contact;
        this.disableGroup = disableGroup;
        this.callback = callback;
        this.srcObject = contact;
        this.appModel = ContactsCacheManager.getAppModel();
        this.types = canEdit ? appModel.getContactEnabledTypes() : appModel.getContactAllTypes();
        if (contact.getType() == null) {
            contact.setType(appModel.getContactDefaultType().getNodeId());
        }
        if (disableGroup) {
            this.tpl = appModel.getContactType(this.contact.getType()).getDisableGroupTemplate();
        } else {
            this.tpl = appModel.getContactType(this.contact.getType()).getTemplate();
        }
        this.editKvs = new HashMap<String, Object>();
        this.allKvs = new HashMap<String, Object>();
        this.valuesCache = new ArrayList<Map<String, String>>();
        this.groupIds = new ArrayList<String>();
        this.listeners = new ArrayList<ActionListener>();
    }

    /**
     * An init vcard lists every contact type and uses its type's init vcard template.
     */
    public ContactsEditorModel(ContactsInitVcard initVcard) {
        this.initVcard = initVcard;
        this.srcObject = initVcard;
        this.appModel = ContactsCacheManager.getAppModel();
        this.types = appModel.getContactAllTypes();
        this.tpl = appModel.getContactType(this.initVcard.getType()).getInitVcardTemplate();
        this.editKvs = new HashMap<String, Object>();
        this.allKvs = new HashMap<String, Object>();
        this.valuesCache = new ArrayList<Map<String, String>>();
        this.groupIds = new ArrayList<String>();
        this.listeners = new ArrayList<ActionListener>();
    }

    /**
     * Computed once and cached: the id of whichever entity is set, or the current time in
     * milliseconds as text when that id is null or empty. For example, a new contact edited at
     * 1700000000000 ms keeps "1700000000000" on every later call until saveCur overwrites the
     * field.
     */
    public String getId() {
        if (id == null || id.isEmpty()) {
            if (vcard != null) {
                id = vcard.getId();
            } else if (contact != null) {
                id = contact.getId();
            } else if (initVcard != null) {
                id = initVcard.getId();
            }

            if (id == null || id.isEmpty()) {
                id = System.currentTimeMillis() + "";
            }
        }
        return id;
    }

    /**
     * Reads the entities' ids directly rather than the cached id field, so the time-based fallback
     * from getId never turns a new entity into an existing one.
     */
    public boolean isCreate() {
        boolean ret = true;
        if (vcard != null && vcard.getId() != null && !vcard.getId().isEmpty()) {
            ret = false;
        } else if (contact != null && contact.getId() != null && !contact.getId().isEmpty()) {
            ret = false;
        } else if (initVcard != null && initVcard.getId() != null && !initVcard.getId().isEmpty()) {
            ret = false;
        }
        return ret;
    }

    /**
     * Clearing first keeps repeated calls from piling up duplicate entries in the cache.
     */
    public Map<String, Object> getEntityKvs() {
        valuesCache.clear();
        if (vcard != null) {
            ContactsEditorUtil.upMap(vcard, editKvs);
            this.allKvs.putAll(this.editKvs);
            for (String key : editKvs.keySet()) {
                if ((key.equals("phone") || key.equals("email") || key.equals("address")) && editKvs.get(key) instanceof Map) {
                    valuesCache.addAll((List) ((Map) editKvs.get(key)).get("values"));
                }
            }
        }
        // For contacts, group membership is reloaded from the app model and the "groups" entry is
        // replaced by the joined names before the merge into allKvs.
        if (contact != null) {
            ContactsEditorUtil.upMap(contact, editKvs);
            groupIds.clear();
            List<ContactsGroup> contactsGroups = appModel.getContactsGroups(contact);
            for (ContactsGroup group : contactsGroups) {
                groupIds.add(group.getId());
            }
            editKvs.put("groups", getGroupNames());
            this.allKvs.putAll(this.editKvs);
            for (String key : editKvs.keySet()) {
                // Multi-value fields arrive as maps whose "values" list holds one map per entry;
                // those entries are collected here.
                if ((key.equals("phone") || key.equals("email") || key.equals("address")) && editKvs.get(key) instanceof Map) {
                    valuesCache.addAll((List) ((Map) editKvs.get(key)).get("values"));
                }
            }
        }
        if (initVcard != null) {
            ContactsEditorUtil.upMap(initVcard, editKvs);
            this.allKvs.putAll(this.editKvs);
            for (String key : editKvs.keySet()) {
                if ((key.equals("phone") || key.equals("email") || key.equals("address")) && editKvs.get(key) instanceof Map) {
                    valuesCache.addAll((List) ((Map) editKvs.get(key)).get("values"));
                }
            }
        }
        return editKvs;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    /**
     * Walks the app model's groups in their own order and keeps those whose id is in groupIds,
     * joined with a full-width comma. Two matching groups A and B give "A，B", and no match gives
     * "".
     */
    public synchronized String getGroupNames() {
        String groupNames = "";
        for (ContactsGroup group : appModel.getGroups()) {
            if (groupIds.contains(group.getId())) {
                groupNames += group.getName() + "，";
            }
        }
        if (!groupNames.isEmpty()) {
            // Drops the one trailing separator character added after the last name.
            groupNames = groupNames.substring(0, groupNames.length() - 1);
        }
        return groupNames;
    }

    /**
     * Replaces each value in editKvs with the one held in allKvs, adding no keys. Putting values
     * under existing keys does not structurally change the HashMap, so this loop does not fail
     * during iteration.
     */
    public Map<String, Object> getEditedKvs() {
        for (String key : editKvs.keySet()) {
            editKvs.put(key, allKvs.get(key));
        }
        return editKvs;
    }

    /**
     * Keys already in allKvs keep their earlier values, so a later getEditedKvs puts those back
     * over what this map holds for shared keys.
     */
    public void setEditorKvs(Map<String, Object> editKvs) {
        this.editKvs = editKvs;
        for (String key : editKvs.keySet()) {
            if (!allKvs.containsKey(key)) {
                allKvs.put(key, editKvs.get(key));
            }
        }
    }

    /**
     * Unlike setEditorKvs, this overwrites allKvs with every incoming value. With clearCache
     * false, the new multi-value entries are appended to the existing cache without clearing it.
     */
    public void setEditedKvs(Map<String, Object> kvs, boolean clearCache) {
        editKvs = kvs;
        allKvs.putAll(editKvs);
        if (clearCache) {
            valuesCache.clear();
        } else {
            for (String key : kvs.keySet()) {
                if ((key.equals("phone") || key.equals("email") || key.equals("address")) && kvs.get(key) instanceof Map) {
                    valuesCache.addAll((List) ((Map) kvs.get(key)).get("values"));
                }
            }
        }
    }

    /**
     * Prunes the live list in place, dropping entries whose "value" and "lazy" are both null or
     * empty, and returns the field itself rather than a copy.
     */
    public List<Map<String, String>> getValuesCache() {
        Iterator<Map<String, String>> iterator = valuesCache.iterator();
        while (iterator.hasNext()) {
            Map<String, String> value = iterator.next();
            if ((value.get("value") == null || value.get("value").isEmpty()) && (value.get("lazy") == null || value.get("lazy").isEmpty())) {
                iterator.remove();
            }
        }
        return valuesCache;
    }

    public String getTplPath() {
        // A tpl of "x" yields "layout/contacts/x.xml".
        return String.format("layout/contacts/%s.xml", tpl);
    }

    public String getTemplate() {
        return tpl;
    }

    public ContactsVcard getVcard() {
        return vcard;
    }

    public ContactsContact getContact() {
        return contact;
    }

    public ContactsInitVcard getInitVcard() {
        return initVcard;
    }

    public void setInitVcard(ContactsInitVcard initVcard) {
        this.initVcard = initVcard;
    }

    public void setContact(ContactsContact contact) {
        this.contact = contact;
    }

    public List<ContactsType> getTypes() {
        return types;
    }

    /**
     * Requires allKvs to hold a "type" entry, as put there by getEntityKvs or setEditedKvs. When
     * the type differs, the incoming values are merged and the template switched, honouring
     * disableGroup. It returns true so the caller can rebuild the layout; an unchanged type leaves
     * everything as is.
     */
    public boolean updateByType(String type, Map<String, Object> kvs) {
        if (!allKvs.get("type").equals(type)) {
            setEditedKvs(kvs, false);
            if (disableGroup) {
                tpl = appModel.getContactType(type).getDisableGroupTemplate();
            } else {
                tpl = appModel.getContactType(type).getTemplate();
            }
            dataChange = true;
            return true;
        }
        return false;
    }

    /**
     * Refreshes the list to enabled types only and checks, by name, that the map's current type is
     * still among them. If not, the default type's template and name replace the current ones and
     * the map is adopted through setEditedKvs. It returns whether the type survived and always
     * returns false when no contact is being edited.
     */
    public boolean reloadContactTypes(Map<String, Object> editKvs) {
        if (contact != null) {
            String curType = (String) editKvs.get("type");
            types = appModel.getContactEnabledTypes();
            boolean has = false;
            for (ContactsType contactsType : types) {
                if (contactsType.getName().equals(curType)) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                ContactsType contactDefaultType = appModel.getContactDefaultType();
                if (disableGroup) {
                    tpl = contactDefaultType.getDisableGroupTemplate();
                } else {
                    tpl = contactDefaultType.getTemplate();
                }
                editKvs.put("type", contactDefaultType.getName());
                setEditedKvs(editKvs, false);
            }
            return has;
        }
        return false;
    }

    /**
     * Writes the edits into whichever entity is set. A null or empty id means add; otherwise
     * update. Afterwards the held reference is replaced by copyFull's result and id takes the
     * stored entity's id.
     */
    public void saveCur() {
        if (vcard != null) {
            vcard = ContactsEditorUtil.upEntity(vcard, editKvs);
            if (vcard.getId() == null || vcard.getId().isEmpty()) {
                appModel.addVcard(vcard, null);
            } else {
                appModel.updateVcard(vcard);
            }
            vcard = vcard.copyFull();
            id = vcard.getId();
        }
        if (contact != null) {
            contact = ContactsEditorUtil.upEntity(contact, editKvs);
            if (contact.getId() == null || contact.getId().isEmpty()) {
                appModel.addContact(contact, null);
            } else {
                // The update is given the constructor-time object as the old state and the edited
                // one as the new state.
                appModel.updateContact((ContactsContact) srcObject, contact);
            }
            // Runs after add or update, and the callback is given the copied contact.
            appModel.updateGroup(contact, groupIds);
            contact = contact.copyFull();
            id = contact.getId();
            if (callback != null) {
                callback.execute(contact);
            }
        }
        if (initVcard != null) {
            initVcard = ContactsEditorUtil.upEntity(initVcard, editKvs);
            // An init vcard is only updated when it already has an id; no add path exists for it
            // here.
            if (initVcard.getId() != null && !initVcard.getId().isEmpty()) {
                appModel.updateContactsInitVcard(initVcard);
            }
            initVcard = initVcard.copyFull();
            id = initVcard.getId();

            // Listeners get the init vcard as a map, with action id 1 and command "save", and are
            // skipped when that map is null.
            HashMap initVcardMap = ContactsDataTransUtil.getInitVcardMap(initVcard);
            if (initVcardMap != null) {
                this.fireActionEvent(new ActionEvent(initVcardMap, 1, "save"));
            }
        }
        // The QR code image is deleted once the entity has been stored, and the path is forgotten
        // whether or not the file existed.
        if (qrcodePath != null) {
            File file = new File(qrcodePath);
            if (file.exists()) {
                file.delete();
            }
            qrcodePath = null;
        }
        dataChange = false;
    }

    /**
     * Applies editKvs to the contact first, so that side effect happens even when the answer is
     * false. For an existing contact whose type and compared name match srcObject, it answers
     * false without asking the app model. Type "1025" compares the goods name instead of the name.
     */
    public boolean hasContactName() {
        if (contact != null) {
            contact = ContactsEditorUtil.upEntity(contact, editKvs);
            if (contact.getId() != null) {
                ContactsContact srcContact = (ContactsContact) srcObject;
                if (contact.getType().equals("1025") && srcContact.getGoodsName() != null && srcContact.getGoodsName().equals(contact.getGoodsName()) && srcContact.getType().equals(contact.getType())) {
                    return false;
                } else if (!contact.getType().equals("1025") && srcContact.getName() != null && srcContact.getName().equals(contact.getName()) && srcContact.getType().equals(contact.getType())) {
                    return false;
                }
            }
            return appModel.hasContactName(contact);
        } else {
            return false;
        }
    }

    /**
     * Only address entries whose label equals the localized work or home label are used; others
     * are skipped. The text list is ordered work addresses, then the company, then home addresses.
     * An empty list returns an empty JSONObject without calling NlpService.
     */
    public JSONObject extractCity() {
        List<String> list = new ArrayList<String>();
        String WORK = UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Property_address.work");
        String HOME = UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Property_address.home");
        List<String> workList = new ArrayList<String>();
        List<String> homeList = new ArrayList<String>();
        Map<String, List> addressMap = (Map<String, List>) editKvs.get("address");
        if (addressMap != null && addressMap.get("values") != null) {
            List values = addressMap.get("values");
            for (Object value : values) {
                if (value instanceof Map) {
                    Map<String, String> address = (Map<String, String>) value;
                    String addressType = address.get("key");
                    String addressValue = address.get("value");

                    if (StringUtils.isEmpty(addressType) || StringUtils.isEmpty(addressValue)) {
                        continue;
                    }

                    if (addressType.equals(WORK)) {
                        workList.add(addressValue);
                        continue;
                    }

                    if (addressType.equals(HOME)) {
                        homeList.add(addressValue);
                    }
                }
            }
        }
        list.addAll(workList);

        if (editKvs.get("company,logo") != null) {
            String company = ((JSONObject) editKvs.get("company,logo")).optString("company");
            if (!StringUtils.isEmpty(company)) {
                list.add(company);
            }
        }

        list.addAll(homeList);

        if (list.isEmpty()) {
            return new JSONObject();
        }
        return NlpService.getInstance().getCityDistrictByText(list);
    }

    /**
     * Plain concatenation of the two fields; a city "A" with a district "B" gives "AB".
     */
    public String getCityDistrictStr(JSONObject obj) {
        String city = obj.optString("city");
        String district = obj.optString("district");
        return city + district;
    }

    public JSONObject getCityDistrictObj() {
        return (JSONObject) editKvs.get("city,district");
    }

    public String getShowCityDistrictStr(JSONObject obj) {
        return ProvinceCityUtils.getShowCityDistrict(obj.optString("city"), obj.optString("district"), "");
    }

    /**
     * Changes the JSON objects held in both maps. If either entry is missing or not a JSONObject,
     * the exception is logged and any change already made to the editKvs object stays.
     */
    public void replaceCity(JSONObject obj) {
        try {
            JSONObject jsondata = (JSONObject) editKvs.get("city,district");
            jsondata.put("city", obj.optString("city"));
            jsondata.put("district", obj.optString("district"));

            jsondata = (JSONObject) allKvs.get("city,district");
            jsondata.put("city", obj.optString("city"));
            jsondata.put("district", obj.optString("district"));

        } catch (Exception e) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
    }

    public List<String> getAnothernames() {
        return (List) editKvs.get("anothernames");

    }

    /**
     * Set in both maps so that a later getEditedKvs does not restore the old list from allKvs.
     */
    public void replaceAnothernames(List<String> names) {
        editKvs.put("anothernames", names);
        allKvs.put("anothernames", names);
    }

    /**
     * Takes the old company and addresses from srcObject according to its kind. The company is
     * compared first and wins when changed. The addresses are then compared as joined strings of
     * every labelled, non-empty address value, whatever the label.
     */
    public boolean isAddressOrCompanyChanged() {
        String oldCompany = null;
        String oldAddress = null;

        if (srcObject instanceof ContactsContact) {
            ContactsContact contactSrc = (ContactsContact) srcObject;
            oldCompany = contactSrc.getCompany();
            oldAddress = Utils.changeListToString(contactSrc.getProperties(ContactsProperty.ADDRESS));
        } else if (srcObject instanceof ContactsVcard) {
            ContactsVcard contactSrc = (ContactsVcard) srcObject;
            oldCompany = contactSrc.getCompany();
            oldAddress = Utils.changeListToString(contactSrc.getProperties(ContactsProperty.ADDRESS));
        } else if (srcObject instanceof ContactsInitVcard) {
            ContactsInitVcard contactSrc = (ContactsInitVcard) srcObject;

            // For an init vcard the old company comes from its struct data JSON; a parse failure
            // is logged and leaves the old company null.
            String structdata = contactSrc.getStructData();
            JSONObject initVcardStructDataJson = null;
            if (!StringUtils.isEmpty(structdata)) {
                try {
                    initVcardStructDataJson = new JSONObject(structdata);
                } catch (Exception e) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(e));
                }
            }

            if (initVcardStructDataJson != null) {
                oldCompany = initVcardStructDataJson.optString("company");
            }
            oldAddress = Utils.changeListToString(contactSrc.getProperties(ContactsProperty.ADDRESS));
        }

        String newCompany = null;
        if (editKvs.get("company,logo") != null) {
            newCompany = ((JSONObject) editKvs.get("company,logo")).optString("company");
        }
        if (InfoBussinessUtil.isChanged(oldCompany, newCompany)) {
            return true;
        }

        List<String> addressList = new ArrayList<String>();
        Map<String, List> addressMap = (Map<String, List>) editKvs.get("address");
        if (addressMap != null && addressMap.get("values") != null) {
            List values = addressMap.get("values");
            for (Object value : values) {
                if (value instanceof Map) {
                    Map<String, String> address = (Map<String, String>) value;
                    String addressType = address.get("key");
                    String addressValue = address.get("value");

                    if (StringUtils.isEmpty(addressType) || StringUtils.isEmpty(addressValue)) {
                        continue;
                    }

                    addressList.add(addressValue);
                }
            }
        }
        String newAddress = Utils.changeListToString(addressList);
        // Exactly one null side means changed, and both null means unchanged; only two non-null
        // strings go to InfoBussinessUtil.isChanged.
        if (oldAddress == null && newAddress != null) {
            return true;
        } else if (oldAddress != null && newAddress == null) {
            return true;
        } else if (oldAddress == null && newAddress == null) {
            return false;
        }
        return InfoBussinessUtil.isChanged(oldAddress, newAddress);
    }

    public Object getSrcObject() {
        return srcObject;
    }

    public void setSrcObject(Object srcObject) {
        this.srcObject = srcObject;
    }

    /**
     * Returns null when only an init vcard is being edited.
     */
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

    public void setDataChange(boolean dataChange) {
        this.dataChange = dataChange;
    }

    /**
     * A contact's goods name, when non-empty, takes precedence over its name; an init vcard uses a
     * localized fixed title.
     */
    public String getTitle() {
        if (vcard != null) {
            return vcard.getName();
        } else if (contact != null) {
            if (contact.getGoodsName() != null && !contact.getGoodsName().isEmpty()) {
                return contact.getGoodsName();
            }
            return contact.getName();
        }
        return UIAdapterUtil.getInstance().getLocalString("Contacts_InitVcard_Title");
    }

    public boolean isDisableGroup() {
        return disableGroup;
    }

    /**
     * The contains check keeps the same listener from being registered twice, so it is notified
     * once per event.
     */
    public void addActionListener(ActionListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Calls listeners synchronously, in registration order, on the caller's thread.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }
}
