package com.dordenia.app.contacts.main.model;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.model.entity.ContactsTodoItem;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;
import com.dordenia.app.contacts.selector.ContactsSelector;
import com.dordenia.app.contacts.share.ContactsShareModel;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.framework.ai.nlp.service.NlpService;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.task.listener.TaskEvent;
import com.dordenia.framework.task.listener.TaskListener;
import com.dordenia.framework.task.service.TaskService;
import com.dordenia.framework.task.util.TaskConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import java.util.Calendar;

/**
 * Registered with ContactsProcessor as a contacts and time-flow listener in the constructor; it
 * becomes a task listener only through addTaskListener.
 */
public class ContactsAppModel implements ContactsListener, TimeFlowListener, TaskListener {

    private final Logger logger = OriLog.getLogger(ContactsAppModel.class);

    /**
     * Holds every type returned by ContactsProcessor.getTypes(true); the entry with node id "1580"
     * is treated as the card type and the rest as contact types. The reference is swapped
     * wholesale on reload, and the type getters build a new list on each call.
     */
    private List<ContactsType> types = new ArrayList<>();

    // 联系电子名片
    private final List<ContactsVcard> vcards = Collections.synchronizedList(new ArrayList<ContactsVcard>());
    // 已被选中的联系电子名片UID
    private List<String> selectedVcardIds = new ArrayList<>();

    // 联系人
    private final Map<String, ContactsContact> contactMap = Collections.synchronizedMap(new HashMap<>());
    // 联系电子首牌
    private final Map<String, ContactsInitVcard> initVcardMap = Collections.synchronizedMap(new HashMap<>());
    // 已被选中的联系人UID
    private List<String> selectedContactIds = new ArrayList<>();

    // 已被选中的分组UID
    private List<String> selectedGroupIds = new ArrayList<>();

    // 联系人分组
    private final List<ContactsGroup> groups = Collections.synchronizedList(new ArrayList<ContactsGroup>());

    // 已选中的筛选项
    Map<ContactsFilterHelper.Filter, List<ContactsFilterHelper.FilterCondition>> filterSelectedMap = Collections.synchronizedMap(new HashMap<ContactsFilterHelper.Filter, List<ContactsFilterHelper.FilterCondition>>());

    // 监听者
    private final List<ContactsAppModelListener> listeners = new ArrayList<>();

    // 是否已经加载默认数据
    private boolean hasLoaded = false;

    // 最近联系人
    private final List<ContactPerson> latestContactPersonList = Collections.synchronizedList(new ArrayList<ContactPerson>());
    // 历史记录
    private final List<SearchRecord> history;

    // 代办事项
    private final List<ContactsTodoItem> todoItems = Collections.synchronizedList(new ArrayList<ContactsTodoItem>());

    // 社交记录
    private final List<ContactRelationInfo> socialRecords = Collections.synchronizedList(new ArrayList<ContactRelationInfo>());
    /**
     * Set at the start of loadSocialRecordData, so getSocialRecords and getSocialRecordsByFilter
     * load on first use only; later reloads come from changed().
     */
    private boolean hasLoadedRecord = false;

    /**
     * Gate for loadPersonForFileData: while false that load returns at once and
     * allPersonForFileList keeps its current content, which is empty until a load has run.
     * setNeedLoadFile sets it and doAfterClose clears it.
     */
    private boolean needLoadFile = false;
    // 最近联系人（附件选择）
    private final List<ContactPerson> allPersonForFileList = Collections.synchronizedList(new ArrayList<ContactPerson>());
    /**
     * True once loadPersonForFileData has passed its gate; getAllPersonsForFile triggers a load
     * only while it is false.
     */
    private boolean hasLoadedFile = false;

    /**
     * Same gate as needLoadFile, for loadRelInfoForFile and allRelInfoForFile.
     */
    private boolean needLoadSearchFile = false;
    // 所有信息点附件（搜索附件）
    private final List<ContactRelationInfo> allRelInfoForFile = Collections.synchronizedList(new ArrayList<ContactRelationInfo>());
    /**
     * True once loadRelInfoForFile has passed its gate; getRelInfoForFile triggers a load only
     * while it is false.
     */
    private boolean hasLoadedSearchFile = false;

    // 最近来自对方的事项
    private final List<ContactPerson> allPersonForSharefrom = Collections.synchronizedList(new ArrayList<ContactPerson>());
    // 最近发给对方的事项
    private final List<ContactPerson> allPersonForShareto = Collections.synchronizedList(new ArrayList<ContactPerson>());

    // 联系人专用存放高亮搜索key
    private final Map<String, List<String>> searchKeys = Collections.synchronizedMap(new HashMap<String, List<String>>());// key:type ,value:keys

    // 刷新界面最小时间间隙
    private long timeStamp = 0;

    /**
     * Starts with empty caches and every load flag false; nothing is read from ContactsProcessor
     * until checkAndLoadDefaultData or loadDefaultData runs.
     */
    public ContactsAppModel() {
        hasLoaded = false;
        hasLoadedRecord = false;
        needLoadFile = false;
        needLoadSearchFile = false;
        hasLoadedFile = false;
        hasLoadedSearchFile = false;
        history = new ArrayList<>();

        // From here on changed() and timeFlowChanged() can be called for processor events, even
        // before the caches have been loaded.
        ContactsProcessor.addContactsListener(this);
        ContactsProcessor.addTimeFlowListener(this);

        // Only properties of these types are matched by searchAllContactFields; properties of any
        // other type are skipped during a search.
        searchPropertyTypes = Arrays.asList(
                ContactsProperty.PHONE_MOBILE,
                ContactsProperty.PHONE_WORK,
                ContactsProperty.PHONE_HOME,
                ContactsProperty.CYDOWID_DEFAULT,
                ContactsProperty.ADDRESS_HOME,
                ContactsProperty.ADDRESS_WORK);
    }

    /**
     * Loads once per model; call loadDefaultData directly to force a reload. Both methods are
     * synchronized on this instance, so they cannot interleave.
     */
    public synchronized void checkAndLoadDefaultData() {
        if (hasLoaded) return;
        loadDefaultData();
    }

    /**
     * Each cache is cleared and refilled in place, so callers holding the lists from getVcards,
     * getGroups or getHistory see the new contents; types is the exception and is reassigned.
     * hasLoaded is set only after every step, so an exception part way leaves it false and the
     * next checkAndLoadDefaultData tries again.
     */
    public synchronized void loadDefaultData() {
        vcards.clear();
        vcards.addAll(ContactsProcessor.getAllVcards());

        List<ContactsContact> allContacts = ContactsProcessor.getAllContacts();
        contactMap.clear();
        // Keyed by contact id; if two contacts share an id, the later one in the list wins.
        allContacts.forEach(contact -> {
            contactMap.put(contact.getId(), contact);
        });

        List<ContactsInitVcard> allInitVcards = ContactsProcessor.getAllInitVcards();
        initVcardMap.clear();
        allInitVcards.forEach(initVcard -> {
            initVcardMap.put(initVcard.getId(), initVcard);
        });

        groups.clear();
        groups.addAll(ContactsProcessor.getAllGroups());

        // Reassigned rather than refilled; the type getters build their lists per call, so they
        // pick up the new set on the next call.
        types = ContactsProcessor.getTypes(true);

        history.clear();
        // Up to 10 search records are loaded, the same cap that saveSearchRecord keeps when it
        // adds entries.
        history.addAll(ContactsProcessor.getRecords(10));

        loadLatestContactPersonData();

        hasLoaded = true;
    }

    public synchronized void loadLatestContactPersonData() {
        // Asks for at most 20 persons and replaces the list contents in place, so the object
        // returned by getLatestContactPersons stays the same.
        List<ContactPerson> latestPersons = ContactsProcessor.queryLatestContactPerson(20);
        latestContactPersonList.clear();
        latestContactPersonList.addAll(latestPersons);
    }

    public List<ContactPerson> getLatestContactPersons() {
        return latestContactPersonList;
    }

    public boolean isHasLoaded() {
        return hasLoaded;
    }

    public List<ContactsType> getVcardTypes() {
        List<ContactsType> vcTypes = new ArrayList<>();
        // Keeps only types whose node id is "1580", the complement of getContactAllTypes; order
        // follows the types list.
        types.stream().filter((type) -> (type.getNodeId().equals("1580"))).forEachOrdered((type) -> {
            vcTypes.add(type);
        });
        return vcTypes;
    }

    public List<ContactsType> getContactEnabledTypes() {
        List<ContactsType> contactTypes = new ArrayList<>();
        // Enabled types other than node id "1580"; disabled types are dropped here but kept by
        // getContactAllTypes.
        types.stream().filter((type) -> (type.isEnabled()) && !(type.getNodeId().equals("1580"))).forEachOrdered((type) -> {
            contactTypes.add(type);
        });
        return contactTypes;
    }


    public List<ContactsType> getContactAllTypes() {
        List<ContactsType> contactTypes = new ArrayList<>();
        // Every type other than node id "1580", disabled ones included.
        types.stream().filter((type) -> !(type.getNodeId().equals("1580"))).forEachOrdered((type) -> {
            contactTypes.add(type);
        });
        return contactTypes;
    }

    public void reloadContactTypes() {
        // Replaces only the type list; the other caches and hasLoaded are untouched.
        types = ContactsProcessor.getTypes(true);
    }

    public List<ContactsVcard> getVcards() {
        return vcards;
    }

    // 获取默认名片，默认名片只有一个（可以为空）
    public ContactsVcard getDefaultVcard() {
        // Returns the first card flagged default in list order, or null when none is flagged;
        // checkAndMakeNewDefault fills that gap.
        for (ContactsVcard contactsVcard : vcards) {
            if (contactsVcard.getDefaultflag()) {
                return contactsVcard;
            }
        }
        return null;
    }

    // 根据当前重要性筛选获取联系人
    public List<ContactsContact> getContactsByFilter() {
        List<ContactsContact> result = new ArrayList<>();
        // Null when no importance filter has been chosen, and ContactsFilterHelper.filter receives
        // that null as it is. The result is a new list in contactMap value order, which a HashMap
        // does not fix.
        List<ContactsFilterHelper.FilterCondition> filterValue = filterSelectedMap.get(ContactsFilterHelper.Filter.IMPORTANCE);
        for (ContactsContact contact : contactMap.values()) {
            if (ContactsFilterHelper.filter(contact, filterValue)) {
                result.add(contact);
            }
        }
        return result;
    }

    // 获取全部联系人
    public List<ContactsContact> getContacts() {
        // Copies the values, so callers may sort or alter the list without touching contactMap;
        // the contact objects themselves are shared.
        return new ArrayList<>(contactMap.values());
    }

    public ContactsContact getContact(String contactId) {
        // Null when the id is unknown or the caches have not been loaded yet.
        return contactMap.get(contactId);
    }

    public List<ContactsContact> getContactsByGroupId(String groupId) {
        return null;
    }

    public ContactsInitVcard getInitVcard(String initVcardId) {
        return initVcardMap.get(initVcardId);
    }

    public void addVcard(ContactsVcard vcard, JSONObject archivedInfo) {
        // A creation time already set by the caller is kept; the update time is always reset to
        // now. The card is not added to vcards here.
        if (vcard.getCreateTime() == null) {
            vcard.setCreateTime(new Date());
        }
        vcard.setUpdateTime(new Date());
        ContactsProcessor.saveOne(vcard, false, archivedInfo);
    }

    // 新建联系人, 返回ID
    public String addContact(ContactsContact contact, JSONObject archivedInfo) {
        // 如果类型不在启用的类型里，则归档到默认类型
        if (getContactEnabledType(contact.getType()) == null) {
            // Before falling back to the default type, fields that belong only to types "1151" and
            // "1025" are cleared. A null type goes straight to the default type.
            if ("1151".equals(contact.getType())) {
                contact.setCompany(null);
                contact.setDepartment(null);
            }
            if ("1025".equals(contact.getType())) {
                contact.setGoodsName(null);
            }
            // The fallback is the type with node id "1136" from getContactDefaultType; the contact
            // passed in is modified in place.
            contact.setType(getContactDefaultType().getNodeId());
        }
        if (contact.getCreateTime() == null) {
            contact.setCreateTime(new Date());
        }
        contact.setUpdateTime(new Date());
        // Returns the id from saveOne; the contact is not put into contactMap here.
        return ContactsProcessor.saveOne(contact, false, archivedInfo);
    }

    // 判断是否有已有联系人
    public boolean hasContactName(ContactsContact contact) {
        // Like addContact, this rewrites the contact's type to the default type when its type is
        // not an enabled one, so the caller's object changes even though the method only checks.
        // Names are compared only against cached contacts of that same type.
        if (getContactEnabledType(contact.getType()) == null) {
            // 如果类型不在启用的类型里，则归档到默认类型
            contact.setType(getContactDefaultType().getNodeId());
        }
        for (ContactsContact contactsContact : contactMap.values()) {
            // 查询时要加上类型条件
            if (!contact.getType().equals(contactsContact.getType())) {
                continue;
            }
            // 如果是本人,保存时排除本人名字判断
            if (contact.getId() != null && contact.getId().equals(contactsContact.getId())) {
                continue;
            }
            // For type "1025" the goods name is the duplicate key, for every other type the name;
            // both are exact, case-sensitive matches, so "Li" and "li" do not count as duplicates.
            if (contact.getType().equals("1025")) {
                if (contact.getGoodsName().equals(contactsContact.getGoodsName())) {
                    return true;
                }
            } else {
                if (contact.getName().equals(contactsContact.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateVcard(ContactsVcard vcard) {
        vcard.setUpdateTime(new Date());
        ContactsProcessor.updateOne(vcard, false);
    }

    public boolean updateContactCity(ContactsContact contact) {
        // Passes true as the extra third argument that updateContact never sends; extractAutoGroup
        // saves its city and district copies through here.
        return ContactsProcessor.updateOne(contact, false, true);
    }

    public boolean updateContact(ContactsContact src, ContactsContact contact) {
        boolean ret = false;
        contact.setUpdateTime(new Date());
        // If the type is unchanged, this is a plain updateOne. A changed type first moves the
        // contact's info snippet under the new type's node and hands that snippet to
        // updateContactType. src is used only for its type.
        if (contact.getType().equals(src.getType())) {
            ret = ContactsProcessor.updateOne(contact, false);
        } else {
            InfoSnippet infoSnippet = getMovedInfoSnippet(contact);
            ret = ContactsProcessor.updateContactType(contact, infoSnippet, false);
        }
        return ret;
    }

    public void updateContactsInitVcard(ContactsInitVcard initVcard) {
        initVcard.setUpdateTime(new Date());
        ContactsProcessor.addOrUpdateInitVcard(initVcard, false);
    }

    public boolean updateInitVcard() {
        return false;
    }

    public InfoSnippet getMovedInfoSnippet(ContactsContact contact) {
        // Resolves the node for the contact's current type, which updateContact has already set to
        // the new type.
        Percnode percNode = OISEditorProcessor.getPercNode(null, contact.getType(), false, false);
        List<Percnode> children = percNode.getChildren();
        String toNode = percNode.getId();
        if (!children.isEmpty()) {
            for (Percnode child : children) {
                // The loop does not break, so toNode ends as the last child that is not user
                // defined; with no such child, or no children at all, the snippet moves to the
                // type node itself. Example: children [A user-defined, B, C] give C.
                if (!child.isIsUserDefined()) {
                    toNode = child.getId();
                }
            }
        }
        InfoSnippet infoSnippet = OISEditorProcessor.moveInfoSnippet(contact.getInfoId(), toNode);
        // infoid 必须赋值
        infoSnippet.setId(contact.getInfoId());
        return infoSnippet;
    }

    public void addContactsAppModelListener(ContactsAppModelListener l) {
        // 避免重复监听
        if (!listeners.contains(l)) {
            // Membership is tested with equals, so adding the same listener twice leaves one entry
            // and one notification per event.
            listeners.add(l);
        }
    }

    public void removeContactsAppModelListener(ContactsAppModelListener l) {
        // Removes the first equal entry; an unknown listener is ignored.
        listeners.remove(l);
    }

    private void fireAppModelChanged(ContactsAppModelEvent event) {
        // A null event is dropped; changed() relies on this when an event id matched none of the
        // branches for its data type.
        if (event == null) return;
        // Throttling applies only while a data-sync or batch task runs; otherwise every event goes
        // to every listener unchanged.
        boolean isInProcess = TaskService.getInstance().isTaskProcessing(TaskConstants.TYPE_DATASYNC) ||
                TaskService.getInstance().isTaskProcessing(TaskConstants.TYPE_BATCH);

        if (isInProcess) {
            // 任务执行中时限制刷新频率，统一发送刷新全部事件
            long curTimeStamp = System.currentTimeMillis();
            // Passes when more than 3000 ms have gone by since the last forwarded refresh, or when
            // the event is itself REFRESH_ALL; anything else is dropped, not queued. Example: with
            // timeStamp at 10000, an event at 12000 is dropped, and one at 13500 passes and moves
            // timeStamp to 13500. The initial 0 lets the first event through.
            if (curTimeStamp - timeStamp > 3000L || event.getEventID() == ContactsAppModelEvent.REFRESH_ALL) {
                // Listeners receive a data-less REFRESH_ALL in place of the specific event, so
                // they must rebuild from the model rather than rely on the payload.
                ContactsAppModelEvent modelEvent = new ContactsAppModelEvent(ContactsAppModelEvent.REFRESH_ALL, null);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).appModelChanged(modelEvent);
                }
                timeStamp = curTimeStamp;
            }
        } else {
            // Listeners are called in registration order on the caller's thread; a listener that
            // throws stops delivery to the ones after it.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).appModelChanged(event);
            }
        }
    }

    @Deprecated
    public void setSelectedVcardIds(List<String> selectedVcardIds) {
        // The list is stored by reference; share and delSelected later call clear on it, which
        // empties the caller's own list too.
        this.selectedVcardIds = selectedVcardIds;
    }

    @Deprecated
    public void setSelectedContactIds(List<String> selectedContactIds) {
        this.selectedContactIds = selectedContactIds;
    }

    public void deleteContacts(List<String> contactList) {
        // A null or empty list is a no-op. contactMap is left as it is; only changed() removes
        // entries, on CONTACT_DELETE.
        if (contactList == null || contactList.isEmpty()) {
            return;
        }
        ContactsProcessor.delByIds2(contactList, ContactsContact.class, false, false);
    }

    public void deleteGroups(List<String> groupList) {
        if (groupList == null || groupList.isEmpty()) {
            return;
        }
        // Same rule as deleteContacts: groups stay cached until changed() handles GROUP_DELETE.
        ContactsProcessor.delByIds2(groupList, ContactsGroup.class, false, false);
    }

    @Deprecated
    public void delSelected() {
        // Each of the three selections is deleted separately and cleared only when its delete
        // reports true. A failed batch therefore stays selected, and the later batches still run.
        if (!selectedVcardIds.isEmpty()) {
            Boolean delOnes = ContactsProcessor.delByIds2(selectedVcardIds, ContactsVcard.class, false, false);
            if (delOnes) selectedVcardIds.clear();
        }
        if (!selectedContactIds.isEmpty()) {
            Boolean delOnes = ContactsProcessor.delByIds2(selectedContactIds, ContactsContact.class, false, false);
            if (delOnes) selectedContactIds.clear();
        }
        if (!selectedGroupIds.isEmpty()) {
            Boolean delOnes = ContactsProcessor.delByIds2(selectedGroupIds, ContactsGroup.class, false, false);
            if (delOnes) selectedGroupIds.clear();
        }
    }

    /**
     * Filled in the constructor with the property types that searchAllContactFields looks at.
     */
    List<String> searchPropertyTypes;

    public List<ContactsContact> searchContactsByFilter(String keyword, Map<ContactsContact, String> hitValueMap) {
        if (keyword == null || keyword.isEmpty()) {
            // A null or empty keyword returns the importance-filtered contacts and leaves
            // hitValueMap untouched.
            return getContactsByFilter();
        } else {
            return searchAllContactFields(keyword, hitValueMap, true);
        }
    }

    // 搜索全部联系人
    public List<ContactsContact> searchContacts(String keyword, Map<ContactsContact, String> hitValueMap) {
        if (keyword == null || keyword.isEmpty()) {
            // Same rule as searchContactsByFilter, but the fallback is every cached contact with
            // no filter applied.
            return getContacts();
        } else {
            return searchAllContactFields(keyword, hitValueMap, false);
        }
    }

    // 用户输入的搜索字符转换为小写后，逐个查询ContactsContact的所有字段,包括ContactsProperty
    private List<ContactsContact> searchAllContactFields(String searchKey, Map<ContactsContact, String> hitValueMap, boolean useFilter) {
        // Matching is a case-insensitive substring test on lowercased values, using the default
        // locale's toLowerCase.
        searchKey = searchKey.toLowerCase();
        List<ContactsContact> ret = new ArrayList<>();
        // useFilter picks the importance-filtered set or all contacts; both are new lists built
        // from contactMap.
        List<ContactsContact> allContactList = useFilter ? getContactsByFilter() : getContacts();

        for (ContactsContact contact : allContactList) {
            boolean isHit = false;
            String hitValue = null;

            // A hit on the name or goods name counts as a match but sets no hit value.
            String fieldValue = contact.getName();
            if (!StringUtils.isEmpty(fieldValue)) {
                if (fieldValue.toLowerCase().contains(searchKey)) {
                    isHit = true;
                }
            }

            fieldValue = contact.getGoodsName();
            if (!StringUtils.isEmpty(fieldValue)) {
                if (fieldValue.toLowerCase().contains(searchKey)) {
                    isHit = true;
                }
            }

            // Hit values take the form "<order>_<text>", where the order is 1 company, 2 address,
            // 3 position, 4 city/district and 5 remarks. Within one contact the first matching
            // field in this sequence wins, because each later field sets hitValue only while it is
            // still null. Example: keyword "tech" found in company "Techno" and in remarks gives
            // "1_Techno".
            fieldValue = contact.getCompany();
            if (!StringUtils.isEmpty(fieldValue)) {
                if (fieldValue.toLowerCase().contains(searchKey)) {
                    isHit = true;
                    if (hitValue == null) {
                        hitValue = "1" + "_" + fieldValue;
                    }
                }
            }

            // 如果有多个，地址只显示1个（家庭地址-->单位地址）
            String tmpHitAddress = null;
            // Phone and CYDOWID_DEFAULT hits set isHit but leave no hit value; only address hits
            // are remembered, in tmpHitAddress.
            for (ContactsProperty property : contact.getProperties()) {
                if (!searchPropertyTypes.contains(property.getType())) {
                    continue;
                }
                if (property.getValue().toLowerCase().contains(searchKey)) {
                    isHit = true;
                    if (property.getType().contains(ContactsProperty.ADDRESS)) {
                        if (tmpHitAddress == null) {
                            tmpHitAddress = property.getType() + "_" + property.getValue();
                        } else {
                            // Once the held address string contains the home-address type, a later
                            // work-address hit replaces it, and any other later address hit is
                            // ignored. A home hit followed by a work hit therefore shows the work
                            // address.
                            if (tmpHitAddress.contains(ContactsProperty.ADDRESS_HOME)) {
                                if (property.getType().equals(ContactsProperty.ADDRESS_WORK)) {
                                    tmpHitAddress = property.getType() + "_" + property.getValue();
                                }
                            }
                        }
                    }
                }
            }
            if (isHit && hitValue == null) {
                if (tmpHitAddress != null) {
                    // Drops the type prefix by keeping the text after the first underscore and
                    // tags the result with order 2; this applies only when no company hit has
                    // already set the value.
                    hitValue = "2" + "_" + tmpHitAddress.substring(tmpHitAddress.indexOf("_") + 1);
                }
            }

            fieldValue = contact.getPosition();
            if (!StringUtils.isEmpty(fieldValue)) {
                if (fieldValue.toLowerCase().contains(searchKey)) {
                    isHit = true;
                    if (hitValue == null) {
                        hitValue = "3" + "_" + fieldValue;
                    }
                }
            }

            // The searched text is the display form from ProvinceCityUtils.getShowCityDistrict
            // with "" as its third argument, not the raw city and district fields.
            fieldValue = ProvinceCityUtils.getShowCityDistrict(contact.getCity(), contact.getDistrict(), "");
            if (!StringUtils.isEmpty(fieldValue)) {
                if (fieldValue.toLowerCase().contains(searchKey)) {
                    isHit = true;
                    if (hitValue == null) {
                        hitValue = "4" + "_" + fieldValue;
                    }
                }
            }

            fieldValue = contact.getRemarks();
            if (!StringUtils.isEmpty(fieldValue)) {
                if (fieldValue.toLowerCase().contains(searchKey)) {
                    isHit = true;
                    if (hitValue == null) {
                        hitValue = "5" + "_" + fieldValue;
                    }
                }
            }

            // Each matching contact is added once, however many of its fields matched.
            if (isHit) {
                ret.add(contact);
                if (hitValue != null && hitValueMap != null) {
                    // hitValueMap may be shared across calls; a stored entry is replaced only when
                    // the new order digit is larger, and ties keep the old value. Example: with
                    // "1_Techno" stored, a new "4_…" replaces it but a new "1_…" does not. Only
                    // the first character is parsed, which works while orders stay single digits.
                    if (hitValueMap.get(contact) != null) {
                        String lastHitValue = hitValueMap.get(contact);
                        int lastOrder = Integer.valueOf(lastHitValue.substring(0, 1));
                        int order = Integer.valueOf(hitValue.substring(0, 1));
                        if (order > lastOrder) {
                            hitValueMap.put(contact, hitValue);
                        }
                    } else {
                        hitValueMap.put(contact, hitValue);
                    }
                }

            }
        }
        return ret;
    }

    /**
     * Keeps history newest first, with at most 10 entries, and returns false only when saveRecord
     * fails. Blank or whitespace-only keywords and a repeat of the newest keyword are ignored.
     */
    public synchronized boolean saveSearchRecord(String keyword) {
        // Keywords that are null, empty, or made only of space characters return true without
        // saving anything.
        if (keyword == null || keyword.isEmpty() || keyword.replace(" ", "").isEmpty()) {
            return true;
        }
        if (history.size() > 0 && history.get(0).getContent().equals(keyword)) {
            return true;
        }
        SearchRecord record = null;
        int pos = 0;
        // Finds an earlier copy of the keyword and its index pos, and removes it so the record
        // moves to the front instead of appearing twice.
        Iterator<SearchRecord> it = history.iterator();
        while (it.hasNext()) {
            SearchRecord next = it.next();
            if (next.getContent().equals(keyword)) {
                record = next;
                it.remove();
                break;
            }
            pos++;
        }
        boolean existed = record != null;
        if (record == null) {
            record = new SearchRecord();
            record.setContent(keyword);
        }
        // When the keyword was found, that same record object goes to saveRecord; otherwise a new
        // record carrying only the content is saved.
        boolean ret = ContactsProcessor.saveRecord(record);
        if (ret) {
            history.add(0, record);
            // Example: with 10 entries and a new keyword, it goes to index 0, the list reaches 11,
            // and the entry now at index 10, the oldest, is deleted from the store and from the
            // list. A keyword that only moved keeps the size unchanged, so nothing is dropped.
            if (history.size() > 10) {
                SearchRecord del = history.get(10);
                ContactsProcessor.delRecord(del);
                history.remove(del);
            }
        } else if (existed) {
            // On a failed save, a moved keyword goes back to its old index. Example: for history
            // [a, b, c] and keyword "b", pos is 1; success gives [b, a, c] and failure restores
            // [a, b, c]. A new keyword is simply not added.
            history.add(pos, record);
        }
        return ret;
    }

    public List<SearchRecord> getHistory() {
        return history;
    }

    public boolean delRecordByKeyword(String keyword) {
        // Only the first matching entry is removed, first from memory and then from the store, and
        // the store's result is returned; with no match the method returns true and changes
        // nothing.
        Iterator<SearchRecord> it = history.iterator();
        while (it.hasNext()) {
            SearchRecord record = it.next();
            if (record.getContent().equals(keyword)) {
                it.remove();
                // Because the memory removal comes first, a failed store delete still leaves the
                // keyword out of history until the next loadDefaultData.
                return ContactsProcessor.delRecord(record);
            }
        }
        return true;
    }

    public boolean delAllRecord() {
        // The in-memory list is cleared even when the store delete returns false.
        history.clear();
        return ContactsProcessor.delAllRecord();
    }


    // 加载社交记录
    public synchronized void loadSocialRecordData() {
        // The flag is set before the query, so an exception during the query still marks records
        // as loaded, and the getters will not retry until changed() reloads. Records whose person
        // list is null or empty are left out.
        hasLoadedRecord = true;
        socialRecords.clear();
        List<ContactRelationInfo> list = ContactsProcessor.queryAllHasPersonSocialRecords();
        if (list != null && !list.isEmpty()) {
            for (ContactRelationInfo relInfo : list) {
                List<ContactPerson> personList = relInfo.getPersonList();
                if (personList != null && !personList.isEmpty()) {
                    socialRecords.add(relInfo);
                }
            }
        }
    }

    // 根据筛选条件来获取社交记录（最近联系人）
    public JSONArray getSocialRecordsByFilter() {
        if (!hasLoadedRecord) {
            loadSocialRecordData();
        }
        JSONArray socialRecordArray = new JSONArray();
        if (socialRecords != null && !socialRecords.isEmpty()) {

            // Only the first TIME_INTERVAL condition is used. With none selected, every record
            // passes and addToGroupByMonthArray receives a null condition, as in getSocialRecords.
            List<ContactsFilterHelper.FilterCondition> filterValue = filterSelectedMap.get(ContactsFilterHelper.Filter.TIME_INTERVAL);
            ContactsFilterHelper.FilterCondition filterConditon = null;
            if (filterValue != null && !filterValue.isEmpty()) {
                filterConditon = filterValue.get(0);
            }
            for (ContactRelationInfo relInfo : socialRecords) {
                if (filterConditon != null) {
                    if (!ContactsFilterHelper.filter(relInfo, filterConditon)) {
                        continue;
                    }
                }
                ContactPersonUtil.addToGroupByMonthArray(relInfo, socialRecordArray, filterConditon);
            }
        }
        return socialRecordArray;
    }

    // 获取社交记录（最近联系人）
    public JSONArray getSocialRecords() {
        if (!hasLoadedRecord) {
            loadSocialRecordData();
        }
        JSONArray socialRecordArray = new JSONArray();
        if (socialRecords != null && !socialRecords.isEmpty()) {
            for (ContactRelationInfo relInfo : socialRecords) {
                ContactPersonUtil.addToGroupByMonthArray(relInfo, socialRecordArray, null);
            }
        }
        return socialRecordArray;
    }

    @Override
    public void timeFlowChanged(TimeFlowEvent tfe) {
        int eventId = tfe.getEventID();
        // 代办事项相关信息点变化
        if (eventId == 60 || eventId == 70
                || eventId == 80 || eventId == 90
                || eventId == 130) {
            loadTodoData();
            ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.TODO_CHANGE, null);
            fireAppModelChanged(event);
        }
    }

    // 加载 代办事项 数据
    public synchronized void loadTodoData() {
        // 查询所有 待办tab 下信息点ISID对应的联系人数据
        List<TimeCard> timeCards = ContactsProcessor.getPersonTodos();
        List<ContactsTodoItem> items = new ArrayList<>();
        if (timeCards != null && !timeCards.isEmpty()) {
            List<String> infoIds = new ArrayList<>();
            // Distinct info ids in first-seen order, gathered for a single batch person query.
            for (TimeCard tc : timeCards) {
                if (!infoIds.contains(tc.getIsid())) {
                    infoIds.add(tc.getIsid());
                }
            }
            Map<String, List<ContactPerson>> personMap = ContactsProcessor.queryPersonsByInfoidList(infoIds);
            if (personMap != null && !personMap.isEmpty()) {
                for (TimeCard card : timeCards) {
                    String isid = card.getIsid();
                    List<ContactPerson> persons = personMap.get(isid);
                    // 没有关联人物的事项不在事项列表中显示
                    if (persons == null || persons.isEmpty()) {
                        continue;
                    }
                    items.add(new ContactsTodoItem(isid, card, persons));
                }
            }
        }

        todoItems.clear();
        todoItems.addAll(items);

        // 加载最近来自对方的事项
        loadTodoSharefromData();
        // 加载最近发给对方的事项
        loadTodoSharetoData();
    }

    // 加载最近来自对方的事项
    public synchronized void loadTodoSharefromData() {
        // Replaced in place, so getTodoItemsByPersonSharefrom reads the new entries on its next
        // call.
        List<ContactPerson> persons = ContactsProcessor.querySharefromPersonsOfTodo();
        allPersonForSharefrom.clear();
        allPersonForSharefrom.addAll(persons);
    }

    // 加载最近发给对方的事项
    public synchronized void loadTodoSharetoData() {
        List<ContactPerson> persons = ContactsProcessor.querySharetoPersonsOfTodo();
        allPersonForShareto.clear();
        allPersonForShareto.addAll(persons);
    }


    // 获取未完成的待办事项
    public synchronized List<ContactsTodoItem> getTodoItemsByToday() {
        // A card whose completed flag is null counts as not completed and is kept; no date test is
        // made here.
        List<ContactsTodoItem> list = new ArrayList<>();
        for (ContactsTodoItem item : todoItems) {
            if (item.getCard().getCompleted() != null && item.getCard().getCompleted()) {// 已完成的待办
                continue;
            }
            list.add(item);
        }
        return list;
    }

    // 以map形式获取后面的待办事项, map的key为筛选项的显示名称
    public synchronized Map<String, List<ContactsTodoItem>> getTodoItemsByFuture() {
        // LinkedHashMap keeps insertion order, so callers see tomorrow before future.
        Map<String, List<ContactsTodoItem>> map = new LinkedHashMap<>();

        // Only the first selected TIME condition is used.
        List<ContactsFilterHelper.FilterCondition> selectType = filterSelectedMap.get(ContactsFilterHelper.Filter.TIME);
        ContactsFilterHelper.FilterCondition selectValue = null;
        if (selectType != null && !selectType.isEmpty()) {
            selectValue = selectType.get(0);
        }
        // 按照过滤条件过滤
        if (selectValue != null && selectValue.getOption() != ContactsFilterHelper.FilterOption.TIME_ALL) {
            // With a specific time option, the result has one entry, keyed by that option's
            // display name, holding the uncompleted items it matches.
            List<ContactsTodoItem> list = new ArrayList<>();
            for (ContactsTodoItem item : todoItems) {
                if (item.getCard().getCompleted() != null && item.getCard().getCompleted()) {// 已完成的待办
                    continue;
                }
                if (ContactsFilterHelper.filter(item, selectValue.getOption())) {
                    list.add(item);
                }
            }
            map.put(ContactsFilterHelper.getFilterOptionShowName(selectValue.getOption()), list);
        } else {
            // With no TIME filter, or TIME_ALL, each uncompleted item is tested against
            // TIME_TOMORROW and TIME_FUTURE separately. An item passing both lands in both lists,
            // and one passing neither is left out.
            List<ContactsTodoItem> tomorrow = new ArrayList<>();
            List<ContactsTodoItem> future = new ArrayList<>();
            for (ContactsTodoItem item : todoItems) {
                if (item.getCard().getCompleted() != null && item.getCard().getCompleted()) {// 已完成的待办
                    continue;
                }
                // 明天
                if (ContactsFilterHelper.filter(item, ContactsFilterHelper.FilterOption.TIME_TOMORROW)) {
                    tomorrow.add(item);
                }
                // 未来
                if (ContactsFilterHelper.filter(item, ContactsFilterHelper.FilterOption.TIME_FUTURE)) {
                    future.add(item);
                }
            }

            map.put(ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_TOMORROW), tomorrow);
            map.put(ContactsFilterHelper.getFilterOptionShowName(ContactsFilterHelper.FilterOption.TIME_FUTURE), future);
        }


        return map;
    }

    // 获取后面的待办事项（基于搜索）
    public synchronized List<ContactsTodoItem> getTodoItemsByFutureSearch(List<String> searchKeys, Map<ContactsTodoItem, Map> hitValueMap) {
        List<ContactsTodoItem> list = new ArrayList<>();
        Map<String, List<ContactsTodoItem>> map = getTodoItemsByFuture();

        Set<String> infoIds = new HashSet<>();
        // Flattens the grouped map into one list without duplicates (list.contains uses equals)
        // and gathers the info ids of the kept items.
        for (Map.Entry<String, List<ContactsTodoItem>> entry : map.entrySet()) {
            List<ContactsTodoItem> items = entry.getValue();
            for (ContactsTodoItem item : items) {
                if (!list.contains(item)) {
                    list.add(item);
                    infoIds.add(item.getInfoId());
                }
            }
        }

        // Stays empty when there are no items, so doSearchInTodo then receives an empty snippet
        // list.
        List<InfoSnippet> infoSnippets = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String infoId : infoIds) {
            // 转义单引号，避免拼接出错误的sql
            sb.append("'")
                    .append(String.valueOf(infoId).replace("'", "''"))
                    .append("'")
                    .append(",");
        }
        String isidString = sb.toString();
        if (!StringUtils.isEmpty(isidString)) {// 可能为空，所以要判断，否则sql出错
            // Example: ids a and b'c build "'a','b''c',"; cutting the trailing comma gives the
            // condition infoId in ('a','b''c'). The HashSet gives the ids no fixed order.
            isidString = isidString.substring(0, isidString.lastIndexOf(","));
            String condition = "infoId in (" + isidString + ")";
            infoSnippets = OISEditorProcessor.lookInfosnippets("*", condition, "", false);
        }

        // Fetches the time-node map with the arguments shown and passes it, with the keys, items
        // and snippets, to ContactsSearchHelper.doSearchInTodo. That helper's result replaces the
        // list, and hitValueMap goes through this method untouched.
        Map<TimePercnode, List<TimePercnode>> nodeMap = ContactsProcessor.getTimePercnode(3, true, false, false);
        list = ContactsSearchHelper.doSearchInTodo(searchKeys, list, infoSnippets, nodeMap, hitValueMap);

        return list;
    }

    // 根据联系人Id查询所有有关联的代办事项
    public synchronized List<ContactsTodoItem> getTodoItemsByPerson(String personId) {
        List<ContactsTodoItem> list = new ArrayList<>();

        for (ContactsTodoItem item : todoItems) {
            List<ContactPerson> persons = item.getPersons();
            for (ContactPerson person : persons) {
                String id = person.getContactId();
                if (id == null || id.isEmpty()) {
                    continue;
                }
                if (id.equals(personId)) {
                    list.add(item);
                    break;
                }
            }
        }
        return list;
    }


    // 根据联系人Id查询最近来自对方的事项列表(来自该联系人)
    public synchronized List<ContactsTodoItem> getTodoItemsByPersonSharefrom(String contactId) {
        // Scans the share-from cache for entries of this contact and gathers the distinct info ids
        // of all their relations. contactId must not be null, because equals is called on it.
        List<ContactsTodoItem> list = new ArrayList<>();
        List<ContactPerson> personList = new ArrayList<>();
        List<String> infoIds = new ArrayList<>();
        for (ContactPerson item : allPersonForSharefrom) {
            if (contactId.equals(item.getContactId()) && item.getRelInfoList() != null) {
                for (ContactRelationInfo relInfo : item.getRelInfoList()) {// 同一人物下可能会有多个分享信息
                    if (!infoIds.contains(relInfo.getInfoid())) {
                        infoIds.add(relInfo.getInfoid());
                    }
                }
                // Only the first matching person object is kept, and that one-element list is
                // shared by every item built below. Example: two entries for the contact, with
                // relations {x} and {x, y}, give ids [x, y] but persons from the first entry
                // alone.
                if (personList.isEmpty()) {
                    personList.add(item);
                }
            }
        }
        if (!infoIds.isEmpty()) {
            List<TimeCard> timeCards = ContactsProcessor.getTodosByInfoIds(infoIds);
            if (timeCards != null) {
                for (TimeCard card : timeCards) {
                    String isid = card.getIsid();
                    list.add(new ContactsTodoItem(isid, card, personList));
                }
            }
        }
        return list;
    }

    // 根据联系人Id查询最近发给对方的事项列表(发给该联系人)
    public synchronized List<ContactsTodoItem> getTodoItemsByPersonShareto(String contactId) {
        // Mirror of getTodoItemsByPersonSharefrom over allPersonForShareto, with the same
        // first-person and distinct info-id rules.
        List<ContactsTodoItem> list = new ArrayList<>();
        List<ContactPerson> personList = new ArrayList<>();
        List<String> infoIds = new ArrayList<>();
        for (ContactPerson item : allPersonForShareto) {
            if (contactId.equals(item.getContactId()) && item.getRelInfoList() != null) {
                for (ContactRelationInfo relInfo : item.getRelInfoList()) {// 同一人物下可能会有多个分享信息
                    if (!infoIds.contains(relInfo.getInfoid())) {
                        infoIds.add(relInfo.getInfoid());
                    }
                }
                if (personList.isEmpty()) {
                    personList.add(item);
                }
            }
        }
        if (!infoIds.isEmpty()) {
            List<TimeCard> timeCards = ContactsProcessor.getTodosByInfoIds(infoIds);
            if (timeCards != null) {
                for (TimeCard card : timeCards) {
                    String isid = card.getIsid();
                    list.add(new ContactsTodoItem(isid, card, personList));
                }
            }
        }
        return list;
    }

    // 加载所有有信息点附件的人员
    public synchronized void loadPersonForFileData() {
        // Without needLoadFile this returns without setting hasLoadedFile, so getAllPersonsForFile
        // keeps calling back here until the flag is set. changed() calls it on several events,
        // which keeps the list current once loading is enabled.
        if (!needLoadFile) {
            return;
        }
        hasLoadedFile = true;
        List<ContactPerson> allPersonList = ContactsProcessor.queryAllHasInfoPersons();
        allPersonForFileList.clear();
        allPersonForFileList.addAll(allPersonList);
    }

    // 加载所有有关联人员的信息点
    public synchronized void loadRelInfoForFile() {
        // Same gating as loadPersonForFileData, using needLoadSearchFile and hasLoadedSearchFile.
        if (!needLoadSearchFile) {
            return;
        }
        hasLoadedSearchFile = true;
        List<ContactRelationInfo> allRelInfoList = ContactsProcessor.queryAllHasPersonInfos();
        allRelInfoForFile.clear();
        allRelInfoForFile.addAll(allRelInfoList);
    }

    // 获取所有有信息点附件的人员
    public List<ContactPerson> getAllPersonsForFile() {
        // Not synchronized itself; it returns the live list, which a later load clears and refills
        // in place.
        if (!hasLoadedFile) {
            loadPersonForFileData();
        }
        return allPersonForFileList;
    }

    // 获取所有有信息点附件的信息点
    public List<ContactRelationInfo> getRelInfoForFile() {
        if (!hasLoadedSearchFile) {
            loadRelInfoForFile();
        }
        return allRelInfoForFile;
    }

    /**
     * Setting the flag does not load anything by itself; the next getRelInfoForFile call or a
     * file-related event does.
     */
    public void setNeedLoadSearchFile(boolean needLoadSearchFile) {
        this.needLoadSearchFile = needLoadSearchFile;
    }

    @Override
    public void changed(ContactsEvent ce) {
        // event stays null unless a branch recognises the id, and fireAppModelChanged then drops
        // it.
        ContactsAppModelEvent event = null;
        Object data = ce.getData();
        int eventId = ce.getEventID();
        // The first four event groups are handled by id alone, whatever the data; each reloads
        // only the caches it concerns and then returns.
        if (eventId == ContactsEvent.FILE_CHANGE) {
            loadPersonForFileData();
            loadRelInfoForFile();
            event = new ContactsAppModelEvent(ContactsAppModelEvent.FILE_CHANGE, null);
            fireAppModelChanged(event);
            return;
        } else if (eventId == ContactsEvent.SOCIALRECORD_CHANGE) {
            loadLatestContactPersonData();
            loadSocialRecordData();
            event = new ContactsAppModelEvent(ContactsAppModelEvent.SOCIALRECORD_CHANGE, null);
            fireAppModelChanged(event);
            return;
        } else if (eventId == ContactsEvent.REFRESH_LATEST_CONTACT || eventId == ContactsEvent.REFRESH_VCARD_SHARE_PERSON) {
            loadLatestContactPersonData();
            loadPersonForFileData();
            loadRelInfoForFile();
            // Both REFRESH_LATEST_CONTACT and REFRESH_VCARD_SHARE_PERSON reach listeners as
            // REFRESH_LATEST_CONTACT.
            event = new ContactsAppModelEvent(ContactsAppModelEvent.REFRESH_LATEST_CONTACT, null);
            fireAppModelChanged(event);
            return;
        } else if (eventId == ContactsEvent.TODO_PERSON_SHARETO_CHANGE) {
            loadTodoData();
            event = new ContactsAppModelEvent(ContactsAppModelEvent.TODO_CHANGE, null);
            fireAppModelChanged(event);
            return;
        }
        // Every other event needs data; a null payload is ignored and no notification is sent.
        if (data != null) {
            if (ce.getEventID() != 11) {
                // 最近联系人等相关数据刷新
                loadLatestContactPersonData();
                loadTodoData();
                loadSocialRecordData();
                loadPersonForFileData();// 如果未加载数据，则不会触发界面刷新
                loadRelInfoForFile();
            }

            // The incoming card is appended first. On VCARD_UPDATE the scan then removes the first
            // card with the same id, which is the older copy when one was held and otherwise the
            // card just added. Any other id leaves the card appended and sends nothing.
            if (data instanceof ContactsVcard) {
                ContactsVcard vcard = (ContactsVcard) data;
                vcards.add(vcard);
                if (ce.getEventID() == ContactsEvent.VCARD_CREATE) {
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.VCARD_ADD, vcard);
                }
                if (ce.getEventID() == ContactsEvent.VCARD_UPDATE) {
                    Iterator<ContactsVcard> it = vcards.iterator();
                    while (it.hasNext()) {
                        ContactsVcard oldVcard = it.next();
                        if (vcard.getId().equals(oldVcard.getId())) {
                            it.remove();
                            break;
                        }
                    }
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.VCARD_UPDATE, vcard);
                }
                fireAppModelChanged(event);
                return;
            }

            if (data instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) data;
                // Create and update both put the contact under its id, replacing any held copy;
                // other ids send nothing.
                if (ce.getEventID() == ContactsEvent.CONTACT_CREATE) {
                    contactMap.put(contact.getId(), contact);
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.CONTACT_ADD, contact);
                } else if (ce.getEventID() == ContactsEvent.CONTACT_UPDATE) {
                    contactMap.put(contact.getId(), contact);
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.CONTACT_UPDATE, contact);
                }
                fireAppModelChanged(event);
                return;
            }
            // Same handling as contacts, applied to initVcardMap.
            if (data instanceof ContactsInitVcard) {
                ContactsInitVcard initVcard = (ContactsInitVcard) data;
                if (ce.getEventID() == ContactsEvent.INITVCARD_CREATE) {
                    initVcardMap.put(initVcard.getId(), initVcard);
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.INIT_VCARD_ADD, initVcard);
                } else if (ce.getEventID() == ContactsEvent.INITVCARD_UPDATE) {
                    initVcardMap.put(initVcard.getId(), initVcard);
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.INIT_VCARD_UPDATE, initVcard);
                }
                fireAppModelChanged(event);
                return;
            }
            if (data instanceof ContactsGroup) {
                ContactsGroup group = (ContactsGroup) data;
                // A created group is appended. An update removes the first group with the same id
                // and appends the new object, so the updated group moves to the end of groups.
                if (ce.getEventID() == ContactsEvent.GROUP_CREATE) {
                    groups.add(group);
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_ADD, group);
                } else if (ce.getEventID() == ContactsEvent.GROUP_UPDATE) {
                    Iterator<ContactsGroup> it = groups.iterator();
                    while (it.hasNext()) {
                        ContactsGroup oldGroup = it.next();
                        if (group.getId().equals(oldGroup.getId())) {
                            it.remove();
                            break;
                        }
                    }
                    groups.add(group);
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_UPDATE, group);
                }
                fireAppModelChanged(event);
                return;
            }
            // A String payload is the id of a deleted item, or the phone number for
            // REFRESH_CYDOWID; the checks are independent ifs on the event id.
            if (data instanceof String) {
                String id = (String) data;
                if (ce.getEventID() == ContactsEvent.VCARD_DELETE) {
                    Iterator<ContactsVcard> it = vcards.iterator();
                    while (it.hasNext()) {
                        ContactsVcard oldVcard = it.next();
                        if (id.equals(oldVcard.getId())) {
                            it.remove();
                            break;
                        }
                    }
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.VCARD_DEL, id);
                }
                // The group cleanup below runs after the contact has left contactMap, and the
                // CONTACT_DEL event goes out only at the end of this branch.
                if (ce.getEventID() == ContactsEvent.CONTACT_DELETE) {

                    contactMap.remove(id);
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.CONTACT_DEL, id);

                    // 联系人删除时解除与分组的关联
                    for (ContactsGroup group : groups) {
                        // Removes at most one relation per group for the deleted contact, then
                        // sends GROUP_UPDATE for each group in the list, whether or not it held
                        // the contact.
                        Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();
                        while (it.hasNext()) {
                            ContactsGroupRelation relation = it.next();
                            if (id.equals(relation.getContactId())) {
                                it.remove();
                                break;
                            }
                        }
                        fireAppModelChanged(new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_UPDATE, group));
                    }
                }
                if (ce.getEventID() == ContactsEvent.INITVCARD_DELETE) {
                    initVcardMap.remove(id);
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.INIT_VCARD_DEL, id);
                }
                if (ce.getEventID() == ContactsEvent.GROUP_DELETE) {
                    Iterator<ContactsGroup> it = groups.iterator();
                    while (it.hasNext()) {
                        ContactsGroup oldGroup = it.next();
                        if (id.equals(oldGroup.getId())) {
                            it.remove();
                            break;
                        }
                    }
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_DEL, id);
                }

                // The phone is resolved with getDordeniaIdByPhone(phone, false) and applied by
                // updateCydowid, which sends its own update events before this REFRESH_CYDOWID.
                if (ce.getEventID() == ContactsEvent.REFRESH_CYDOWID) {
                    String phone = (String) data;
                    //根据电话获取cydowid，并更新名片、联系人、电子首牌
                    updateCydowid(phone, ContactsProcessor.getDordeniaIdByPhone(phone, false));
                    event = new ContactsAppModelEvent(ContactsAppModelEvent.REFRESH_CYDOWID, phone);
                }

                if (event != null) {
                    fireAppModelChanged(event);
                }
                return;
            }
            // A List payload holds either new relations (GROUPRELATION_CREATE) or ids of removed
            // relations (GROUPRELATION_DELETE); other list events are ignored.
            if (data instanceof List) {
                if (ce.getEventID() == ContactsEvent.GROUPRELATION_CREATE) {
                    Set<ContactsGroup> needRefresh = new HashSet<>();
                    // The payload is cast without checks, and each relation is attached to the
                    // first group whose id matches; relations for groups that are not cached are
                    // dropped.
                    List<ContactsGroupRelation> addRelations = (List<ContactsGroupRelation>) data;
                    for (ContactsGroupRelation relation : addRelations) {
                        for (ContactsGroup group : groups) {
                            if (group.getId().equals(relation.getGroupId())) {
                                group.getGroupRelations().add(relation);
                                needRefresh.add(group);
                                break;
                            }
                        }
                    }
                    // Collecting groups in a set first sends one GROUP_UPDATE per changed group,
                    // however many of its relations changed.
                    needRefresh.forEach(group -> {
                        fireAppModelChanged(new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_UPDATE, group));
                    });
                }

                //  主要用于减少刷新次数
                if (ce.getEventID() == ContactsEvent.GROUPRELATION_DELETE) {
                    Set<ContactsGroup> needRefresh = new HashSet<>();
                    List<String> delRelationIds = (List<String>) data;
                    for (String relationId : delRelationIds) {
                        // For each relation id, the search stops at the first group holding it;
                        // out carries the inner break out of the group loop.
                        boolean out = false;
                        for (ContactsGroup group : groups) {
                            Iterator<ContactsGroupRelation> it = group.getGroupRelations().iterator();
                            while (it.hasNext()) {
                                ContactsGroupRelation relation = it.next();
                                if (relationId.equals(relation.getId())) {
                                    it.remove();
                                    needRefresh.add(group);
                                    out = true;
                                    break;
                                }
                            }
                            if (out) break;
                        }
                    }
                    needRefresh.forEach((group) -> {
                        fireAppModelChanged(new ContactsAppModelEvent(ContactsAppModelEvent.GROUP_UPDATE, group));
                    });
                }
                // Any other data type falls past every branch and sends no notification.
                return;
            }
        }
    }

    public void updateCydowid(String phone, String cydowid) {
        // A null or empty id changes nothing. Only the in-memory objects gain the property;
        // nothing here writes them back through ContactsProcessor.
        if (StringUtils.isEmpty(cydowid)) return;
        // Cards, contacts and init cards are scanned in that order. Each object whose CYDOWID
        // properties do not already contain the id, and whose PHONE properties contain the phone,
        // gets a CYDOWID_DEFAULT property and sends its own update event. A repeated call
        // therefore adds no duplicate.
        for (Iterator<ContactsVcard> vcardsIterator = vcards.iterator(); vcardsIterator.hasNext(); ) {
            ContactsVcard vcard = vcardsIterator.next();
            // 如果名片电话号码与手机号相同
            if (!vcard.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && vcard.getProperties(ContactsProperty.PHONE).contains(phone)) {
                vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.VCARD_UPDATE, vcard);
                fireAppModelChanged(event);
            }
        }
        for (Iterator<ContactsContact> contactsIterator = contactMap.values().iterator(); contactsIterator.hasNext(); ) {
            ContactsContact contact = contactsIterator.next();
            // 如果联系人电话号码与手机号相同
            if (!contact.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && contact.getProperties(ContactsProperty.PHONE).contains(phone)) {
                contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.CONTACT_UPDATE, contact);
                fireAppModelChanged(event);
            }
        }
        for (Iterator<ContactsInitVcard> initVcardIterator = initVcardMap.values().iterator(); initVcardIterator.hasNext(); ) {
            ContactsInitVcard initVcard = initVcardIterator.next();
            // 如果电子首牌电话号码与手机号相同
            if (!initVcard.getProperties(ContactsProperty.CYDOWID).contains(cydowid) && initVcard.getProperties(ContactsProperty.PHONE).contains(phone)) {
                initVcard.getProperties().add(new ContactsProperty(initVcard.getId(), ContactsProperty.CYDOWID_DEFAULT, cydowid));
                // Init cards are reported with event id 22, the id used for init card updates.
                ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.INIT_VCARD_UPDATE, initVcard);
                fireAppModelChanged(event);
            }
        }
    }

    /**
     * Stores the selection under its filter kind, replacing any earlier one, and keeps the list by
     * reference. TIME, IMPORTANCE and TIME_INTERVAL each send their own change event; any other
     * kind is stored silently.
     */
    public void updateFilter(ContactsFilterHelper.Filter type, List<ContactsFilterHelper.FilterCondition> selectedList) {
        if (filterSelectedMap == null) {
            filterSelectedMap = new HashMap<>();
        }
        filterSelectedMap.put(type, selectedList);
        if (ContactsFilterHelper.Filter.TIME == type) {
            ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.FILTER_TIME_CHANGE, null);
            fireAppModelChanged(event);
        } else if (ContactsFilterHelper.Filter.IMPORTANCE == type) {
            ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.FILTER_IMPORTANCE_CHANGE, null);
            fireAppModelChanged(event);
        } else if (ContactsFilterHelper.Filter.TIME_INTERVAL == type) {
            ContactsAppModelEvent event = new ContactsAppModelEvent(ContactsAppModelEvent.FILTER_TIME_INTERVAL_CHANGE, null);
            fireAppModelChanged(event);
        }
    }

    // 按名称或节点ID查找名片类型
    public ContactsType getVcardType(String type) {
        // A null or empty type returns the first type with node id "1580"; otherwise the result is
        // the first type, enabled or not, whose name or node id equals the argument, or null.
        for (ContactsType contactsType : types) {
            if (type == null || type.isEmpty()) {// 如果是空的，返回名片类型
                if (contactsType.getNodeId().equals("1580")) {
                    return contactsType;
                }
            }
            if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                return contactsType;
            }
        }
        return null;
    }

    // 获取一个空白电子名片
    public ContactsVcard getNewEditVcard() {
        // Sorts a copy, newest-created first, and uses copyNew on the newest card as a template;
        // with no cards, a blank card is used. The comparator never returns 0, so cards with equal
        // creation times have no defined order.
        List<ContactsVcard> vs = new ArrayList<>();
        vs.addAll(vcards);
        ContactsVcard vcard;
        if (!vs.isEmpty()) {
            Collections.sort(vs, (o1, o2) -> {
                if (o1.getCreateTime().after(o2.getCreateTime())) {// 时间晚的在前面
                    return -1;
                }
                return 1;
            });
            vcard = vs.get(0).copyNew();
        } else {
            vcard = new ContactsVcard();
        }
        // The template never carries over the default flag, and validity runs from now for 10
        // years via OriDate.dateAdd.
        vcard.setDefaultflag(false);//默认设置为false
        Date start = new Date();
        vcard.setStartTime(start);
        vcard.setEndTime(OriDate.dateAdd(start, Calendar.YEAR, 10));
        return vcard;
    }

    /**
     * Shares the cards and contacts named by the deprecated selection setters, then clears both
     * selections. A second call without new selections therefore passes empty card and contact
     * lists to doShare.
     */
    public synchronized ShareResult share(List<OContactItem> listcontact, String shareNote, boolean isDordeniaCloudType) {
        List<ContactsVcard> shareVcards = new ArrayList<>();
        List<ContactsContact> shareContacts = new ArrayList<>();
        // Each selected card id is matched by scanning vcards, and the first card with that id is
        // shared; ids found in neither cache are skipped silently.
        if (selectedVcardIds != null && !selectedVcardIds.isEmpty()) {
            for (String vid : selectedVcardIds) {
                for (ContactsVcard vcard : vcards) {
                    if (vcard.getId().equals(vid)) {
                        shareVcards.add(vcard);
                        break;
                    }
                }
            }
            selectedVcardIds.clear();
        }
        if (selectedContactIds != null && !selectedContactIds.isEmpty()) {
            for (String cid : selectedContactIds) {
                ContactsContact get = contactMap.get(cid);
                if (get != null) {
                    shareContacts.add(get);
                }
            }
            selectedContactIds.clear();
        }
        return new ContactsShareModel().doShare(listcontact, shareVcards, shareContacts, shareNote, isDordeniaCloudType);
    }

    /**
     * Matches by name or node id among enabled types only, and returns null for a null or empty
     * argument. addContact and hasContactName fall back to the default type when this returns
     * null.
     */
    public ContactsType getContactEnabledType(String type) {
        if (type == null || type.isEmpty()) {
            return null;
        }
        for (ContactsType contactsType : types) {
            if (contactsType.isEnabled()) {
                if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                    return contactsType;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getContactEnabledType, but over all types, enabled or not.
     */
    public ContactsType getContactType(String type) {
        if (type == null || type.isEmpty()) {
            return null;
        }
        for (ContactsType contactsType : types) {
            if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                return contactsType;
            }
        }
        return null;
    }

    /**
     * The default contact type is the one with node id "1136"; the result is null when types holds
     * none, as before loading.
     */
    public ContactsType getContactDefaultType() {
        for (ContactsType contactsType : types) {
            if (contactsType.getNodeId().equals("1136")) {
                return contactsType;
            }
        }
        return null;
    }

    /**
     * Resets the model for its next opening: filters and the throttle time are cleared, file loads
     * are gated off, and the model is removed as task listener and contacts listener.
     */
    public void doAfterClose() {
        filterSelectedMap.clear();
        timeStamp = 0;

        // 删除非选择器的listener，保留选择器listener
        for (int i = 0; i < listeners.size(); i++) {
            // Index loop with i-- after each removal, so the element shifted into slot i is still
            // checked; ContactsSelector listeners stay registered across closes.
            if (!(listeners.get(i) instanceof ContactsSelector)) {
                listeners.remove(i);
                i--;
            }
        }
        TaskService.getInstance().removeTaskListener(this);
        needLoadFile = false;
        needLoadSearchFile = false;
        ContactsProcessor.removeContactsListener(this);
    }

    /**
     * Each contact id gets a relation with null relation id and null group id; contactIds must not
     * be null. The new group's id is returned, and groups is not changed here.
     */
    public String createGroup(ContactsGroup group, List<String> contactIds) {
        contactIds.forEach((contactId) -> {
            group.getGroupRelations().add(new ContactsGroupRelation(null, null, contactId, new Date()));
        });
        return ContactsProcessor.saveOne(group, false, null);
    }

    public void updateGroup(ContactsGroup group) {
        group.setUpdateTime(new Date());
        ContactsProcessor.updateOne(group, false);
    }

    /**
     * Brings the contact's memberships in line with groupIds by comparing against the cached
     * groups. A relation is created for each listed group that lacks the contact, and the first
     * relation id is collected for each unlisted group that holds it; listed ids with no cached
     * group are ignored. Removals are sent before additions, and the cached groups are updated by
     * changed() on relation events, not here.
     */
    public void updateGroup(ContactsContact contact, List<String> groupIds) {
        List<String> removeRelations = new ArrayList<>();
        List<ContactsGroupRelation> addRelations = new ArrayList<>();
        for (ContactsGroup group : groups) {
            boolean in = false;
            for (ContactsGroupRelation relation : group.getGroupRelations()) {
                if (relation.getContactId().equals(contact.getId())) {
                    in = true;
                    break;
                }
            }
            if (groupIds.contains(group.getId())) {
                if (in) {
                    continue;
                } else {
                    ContactsGroupRelation relation = new ContactsGroupRelation(null, group.getId(), contact.getId(), new Date());
                    addRelations.add(relation);
                }
            } else if (in) {
                for (ContactsGroupRelation groupRelation : group.getGroupRelations()) {
                    if (groupRelation.getContactId().equals(contact.getId())) {
                        removeRelations.add(groupRelation.getId());
                        break;
                    }
                }
            }
        }

        if (!removeRelations.isEmpty()) {
            ContactsProcessor.removeGroupRelations(removeRelations, false);
        }
        if (!addRelations.isEmpty()) {
            ContactsProcessor.saveGroupRelations(addRelations, false);
        }
    }

    public List<ContactsGroup> getGroups() {
        return groups;
    }

    /**
     * Linear scan by id; returns null when no group matches.
     */
    public ContactsGroup getGroupById(String groupId) {
        ContactsGroup retGroup = null;
        for (ContactsGroup group : groups) {
            if (group.getId().equals(groupId)) {
                retGroup = group;
                break;
            }
        }
        return retGroup;
    }

    /**
     * Keeps relation order and duplicates; a relation whose contact is missing from contactMap
     * yields a null element, unlike the overload with a limit.
     */
    public List<ContactsContact> getGroupContacts(ContactsGroup group) {
        List<ContactsContact> groupContacts = new ArrayList<>();
        List<String> contactIds = new ArrayList<>();
        group.getGroupRelations().forEach((relation) -> {
            contactIds.add(relation.getContactId());
        });
        contactIds.forEach(contactId -> {
            groupContacts.add(contactMap.get(contactId));
        });
        return groupContacts;
    }

    //  get top newTop  contacts
    public List<ContactsContact> getGroupContacts(ContactsGroup group, int newTop) {
        // Returns at most newTop contacts from the most recently updated relations. A newTop of
        // zero or less never meets the size check, so every relation is taken. Ids missing from
        // contactMap are dropped after the cut. Example: with 5 relations and newTop 3, if one of
        // the 3 newest points to a deleted contact, 2 contacts come back.
        List<ContactsContact> groupContacts = new ArrayList<>();
        // Sorts a copy of the group's relation list, newest update time first.
        List<ContactsGroupRelation> relations = new ArrayList<>(group.getGroupRelations());
        Collections.sort(relations, (o1, o2) -> o2.getUpdateTime().compareTo(o1.getUpdateTime()));
        List<String> contactIds = new ArrayList<>();
        for (ContactsGroupRelation relation : relations) {
            contactIds.add(relation.getContactId());
            if (contactIds.size() == newTop) break;
        }
        contactIds.stream().map((contactId) -> contactMap.get(contactId)).filter((get) -> (get != null)).forEachOrdered((get) -> {
            groupContacts.add(get);
        });
        return groupContacts;
    }

    public List<ContactsGroup> getContactsGroups(ContactsContact contact) {
        List<ContactsGroup> contactsGroups = new ArrayList<>();
        // A contact without an id belongs to no group.
        if (contact.getId() == null) return contactsGroups;
        for (ContactsGroup group : groups) {
            for (ContactsGroupRelation groupRelation : group.getGroupRelations()) {
                if (contact.getId().equals(groupRelation.getContactId())) {
                    contactsGroups.add(group);
                    break;
                }
            }
        }
        return contactsGroups;
    }

    public void addGroupMembers(ContactsGroup group, List<String> contactIds) {
        List<ContactsGroupRelation> addRelations = new ArrayList<>();
        // One relation per id, duplicates included; nothing is saved for an empty list, and the
        // cached group is not touched here.
        contactIds.stream().map((contactId) -> new ContactsGroupRelation(null, group.getId(), contactId, new Date())).forEachOrdered((relation) -> {
            addRelations.add(relation);
        });
        if (!addRelations.isEmpty()) {
            ContactsProcessor.saveGroupRelations(addRelations, false);
        }
    }

    /**
     * Only the first group with groupId is searched; every relation in it whose contact id is
     * listed is removed, so duplicate memberships go too.
     */
    public void removeGroupMembers(String groupId, List<String> contactIds) {
        List<String> removeRelations = new ArrayList<>();
        for (ContactsGroup group : groups) {
            if (group.getId().equals(groupId)) {
                group.getGroupRelations().stream().filter((groupRelation) -> (contactIds.contains(groupRelation.getContactId()))).forEachOrdered((groupRelation) -> {
                    removeRelations.add(groupRelation.getId());
                });
                break;
            }
        }
        if (!removeRelations.isEmpty()) {
            ContactsProcessor.removeGroupRelations(removeRelations, false);
        }
    }

    // 提取自动分组：为没有城市的联系人提取城市和区县
    public void extractAutoGroup() {
        // Only contacts with an empty city are considered. A city found by extractCity is set on a
        // full copy, so the cached contact object itself is not modified here; contacts with no
        // city found are skipped, and the district may be empty.
        List<ContactsContact> extracts = new ArrayList<>();
        for (ContactsContact contact : contactMap.values()) {
            if (StringUtils.isEmpty(contact.getCity())) {
                JSONObject newCityDistrictObj = extractCity(contact);
                // optString yields "" when the key is absent, which includes the empty object
                // extractCity returns when there is no text.
                String newCity = newCityDistrictObj.optString("city");
                String newDistrict = newCityDistrictObj.optString("district");
                if (!StringUtils.isEmpty(newCity)) {
                    ContactsContact copy = contact.copyFull();
                    copy.setCity(newCity);
                    copy.setDistrict(newDistrict);
                    extracts.add(copy);
                }
            }
        }
        if (!extracts.isEmpty()) {
            for (ContactsContact contact : extracts) {
                updateContactCity(contact);
            }
        }
    }

    /**
     * Text is passed to getCityDistrictByText in this order: work addresses, then company, then
     * home addresses, with blank values skipped. Example: work "X Road", company "Y Ltd" and home
     * "Z Street" become [X Road, Y Ltd, Z Street]. With no text, an empty JSONObject is returned
     * and NlpService is not called.
     */
    public JSONObject extractCity(ContactsContact contact) {
        List<String> list = new ArrayList<>();
        List<ContactsProperty> workAddress = new ArrayList<>();
        List<ContactsProperty> homeAddress = new ArrayList<>();
        for (ContactsProperty property : contact.getProperties()) {
            if (property.getType().equals(ContactsProperty.ADDRESS_WORK)) {
                workAddress.add(property);
            }else if (property.getType().equals(ContactsProperty.ADDRESS_HOME)){
                homeAddress.add(property);
            }
        }
        for (ContactsProperty propety : workAddress) {
            if (!StringUtils.isEmpty(propety.getValue())) {
                list.add(propety.getValue());
            }
        }
        String company = contact.getCompany();
        if (!StringUtils.isEmpty(company)) {
            list.add(company);
        }

        for (ContactsProperty propety : homeAddress) {
            if (!StringUtils.isEmpty(propety.getValue())) {
                list.add(propety.getValue());
            }
        }
        if (list.isEmpty()) return new JSONObject();
        return NlpService.getInstance().getCityDistrictByText(list);
    }

    @Deprecated
    public void setSelectedGroupIds(List<String> selectedGroupIds) {
        this.selectedGroupIds = selectedGroupIds;
    }

    /**
     * Returns false when another group at the same level already has groupName; two empty parent
     * ids count as the same top level. A group without an id is compared against every same-level
     * group, and a group with an id against all of them except itself. Example: renaming g1 to
     * "Team" fails if sibling g2 is named "Team", but succeeds when only g1 has that name.
     */
    public boolean checkGroupName(ContactsGroup group, String groupName) {
        String parentId = group.getParentId();
        for (ContactsGroup contactsGroup : groups) {
            if (StringUtils.isEmpty(parentId) && StringUtils.isEmpty(contactsGroup.getParentId()) || (!StringUtils.isEmpty(parentId) && parentId.equals(contactsGroup.getParentId()))) {
                if (group.getId() == null && contactsGroup.getName().equals(groupName)) {
                    return false;
                } else if (group.getId() != null && !group.getId().equals(contactsGroup.getId())) {
                    if (contactsGroup.getName().equals(groupName)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // 如果没有默认名片，则在最新添加的电子名片中选择一个作为新的默认名片
    public synchronized void checkAndMakeNewDefault() {
        // Does nothing when there are no cards or one is already flagged default.
        if (vcards.isEmpty()) {
            return;
        }
        for (ContactsVcard contactsVcard : vcards) {
            if (contactsVcard.getDefaultflag()) {
                return;
            }
        }
        List<ContactsVcard> tmp = new ArrayList<>();
        tmp.addAll(vcards);
        // Same comparator as getNewEditVcard: later creation time first.
        Collections.sort(tmp, (o1, o2) -> {
            if (o1.getCreateTime().after(o2.getCreateTime())) {// 时间晚的在前面
                return -1;
            }
            return 1;
        });

        // copyFull keeps the flag change off the cached card; vcards holds the old objects until
        // changed() receives the update.
        ContactsVcard vcard = tmp.get(0).copyFull();
        vcard.setDefaultflag(true);
        ContactsProcessor.updateOne(vcard, false);
    }

    /**
     * Returns the stored list itself, or null when nothing was selected for that filter.
     */
    public List<ContactsFilterHelper.FilterCondition> getFilterValue(ContactsFilterHelper.Filter filter) {
        return filterSelectedMap.get(filter);
    }

    // 添加当前AM为TaskListener
    public void addTaskListener() {
        // Lets notifyTaskStateChanged receive task events; doAfterClose removes the registration.
        TaskService.getInstance().addTaskListener(this);
    }

    /**
     * 任务状态变化时，如果没有任务在执行则刷新数据
     *
     * @param event
     */
    @Override
    public void notifyTaskStateChanged(TaskEvent event) {
        // Sends REFRESH_ALL when getTaskState() is false. REFRESH_ALL always passes the throttle
        // in fireAppModelChanged, so listeners get it even if another task is still running.
        if (!event.getTaskState()) {
            fireRefreshAll();
        }
    }

    /**
     * Public entry point for forcing a full refresh; it goes through the same task check as any
     * other event.
     */
    public void fireRefreshAll() {
        ContactsAppModelEvent modelEvent = new ContactsAppModelEvent(ContactsAppModelEvent.REFRESH_ALL, null);
        fireAppModelChanged(modelEvent);
    }

    /**
     * Setting the flag does not load by itself; the next getAllPersonsForFile call or a
     * file-related event does.
     */
    public void setNeedLoadFile(boolean needLoadFile) {
        this.needLoadFile = needLoadFile;
    }

    //主要用于UI高亮显示
    public synchronized void setSearchKeys(String name, List<String> searchKeys) {
        // The key is a name chosen by the caller, and a later call replaces the list stored for
        // it; getSearchKeys returns null for a name never set.
        this.searchKeys.put(name, searchKeys);
    }

    public synchronized List<String> getSearchKeys(String name) {
        return searchKeys.get(name);
    }

}
