/*
 * Builds and refreshes a two-level fold list of contact groups. Auto groups are derived from each
 * cached contact's city and company, and real groups come from the cache's stored groups. loadData
 * snapshots the current items into oldItemList so getOrCreateFoldListItem can reuse any item whose
 * id matches. It then clears the list, builds auto groups (unless the scene or selector mode hides
 * them) and real groups, filters both through ContactsSearchHelper, and re-fires the surviving
 * selection. handleGroupListItem sets each item's check, select, count, fold and search flags from
 * sceneMode, selectorMode and searchKeys, and the shared inner Handler turns item clicks into list
 * action events. changeCheck, setListItemSelected, refreshSelectListItem and doPosition later
 * adjust check and selection state on the items already built.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.common.comp.fold.FoldList;
import com.dordenia.app.contacts.common.comp.fold.FoldListConstants;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 分组列表
 */
public class GroupList extends FoldList {

    private Logger logger = OriLog.getLogger(getClass());

    /**
     * One listener instance, attached to every parent and child item by buildGroupListItem;
     * refreshSelectListItem also calls it directly so synthetic clicks follow the same rules.
     */
    private Handler handler;
    private SceneMode sceneMode; // 场景
    /**
     * Only the values 1 and 3 are tested here: 3 hides auto groups entirely, and both 1 and 3 stop
     * top-level auto items from being checked or selected; 1 also enables the 500-contact limit in
     * handleCheckItem.
     */
    private int selectorMode; // 选择的模式(普通，多选一，多选多)
    /**
     * Filled at the start of loadData and emptied again before it returns, so item reuse by id
     * only happens within a single load.
     */
    private List<FoldListItem> oldItemList; // 上次加载的元素,用于恢复数据
    /**
     * Set when a selectable item is clicked and by doPosition; refreshSelectListItem finds it
     * again by identity, which works across reloads because items with the same id are reused.
     */
    private FoldListItem selectedListItem; // 当前选中的分组元素
    private boolean showAutoGroup; // 进入页面时是否显示自动分组
    /**
     * Number of top-level auto groups built in the last load, counted before search filtering;
     * reset to 0 at the start of every loadData call.
     */
    private int autoGroupCount; // 自动分组的数量
    /**
     * These localized labels double as auto-group names, ids and map keys, so the no-city and
     * no-company texts also identify the fixed "none" children that buildGroupListItem moves to
     * the end.
     */
    private String cityText;
    private String noCityText;
    private String companyText;
    private String noCompanyText;
    /**
     * Kept between loads so loadData can detect the switch from non-empty to empty keys;
     * handleGroupListItem and the Handler also read it.
     */
    private List<String> searchKeys; // 上一次的搜索关键字

    // 构造函数
    public GroupList(SceneMode sceneMode) {
        this.sceneMode = sceneMode;
        setOpaque(false);
        this.setGap(0, 0);
        this.setRoundStrategy(FoldListItemsPane.RoundStrategy.AUTO_SINGLE);
        // Created once, because loadData removes listeners from reused items and
        // buildGroupListItem adds this same instance back.
        handler = new Handler();
        oldItemList = new ArrayList<>();
        this.showAutoGroup = true; // 默认进入页面时显示多功能分组

        // Looked up once here; the auto-group ids and the "none" detection built later all compare
        // against these stored strings.
        cityText = adapterUtil.getLocalString("Contacts_Group_AutoType_City");
        noCityText = adapterUtil.getLocalString("Contacts_Group_AutoType_NoCity");
        companyText = adapterUtil.getLocalString("Contacts_Group_AutoType_Company");
        noCompanyText = adapterUtil.getLocalString("Contacts_Group_AutoType_NoCompany");
    }

    /**
     * Rebuilds all items and returns the number of top-level groups shown after search filtering
     * (auto plus real); on an exception it logs and returns the count reached so far.
     */
    public synchronized int loadData(List<String> searchKeys) {

        // 从有输入关键字的搜索状态切换到无关键字时，不重新加载分组数据
        boolean needLoadData = true;
        // A search scene moving from keys such as ["ab"] to no keys skips both cache reads below,
        // so the auto block is not built and the real-group list passed to the search stays empty.
        if (this.isSearch(sceneMode) && !this.isEmptyKeys(this.searchKeys) && this.isEmptyKeys(searchKeys)) {
            needLoadData = false;
        }

        int count = 0;
        autoGroupCount = 0;

        // Stored before any item is built, because handleGroupListItem reads this.searchKeys while
        // configuring each item.
        this.searchKeys = searchKeys;

        try {

            // 取出上次加载的分组Items
            Component[] componentArray = getItemsPane().getComponents();
            oldItemList.clear();

            // 保存旧的分组选中的元素
            boolean existedSelectedItem = false; // 之前是否有选中的元素
            for (Component component : componentArray) {
                // The cast assumes every component in the items pane is a FoldListItem; any other
                // component throws, and the exception is caught and logged below.
                FoldListItem listItem = (FoldListItem) component;
                // 先清除侦听器
                listItem.clearActionListener();

                // In delete and share scenes every reload starts with all checks cleared,
                // including on items that will be reused.
                if (this.sceneMode == SceneMode.DELETE || this.sceneMode == SceneMode.SEARCH_DELETE || this.sceneMode == SceneMode.SEARCH_SHARE) {
                    listItem.setChecked(false);
                }

                // Remembers whether anything was selected before the reload, so a "removedetail"
                // event can be fired if that selection does not survive.
                if (listItem.isSelected()) {
                    existedSelectedItem = true;
                }

                oldItemList.add(listItem);
            }

            // 清空之前的分组Item
            this.clear();

            boolean needBuildChild = true;
            // While searching with keys, only top-level items are built and no children are
            // attached.
            if (this.isSearch(sceneMode) && !this.isEmptyKeys(searchKeys)) {
                needBuildChild = false;
            }

            /*===============创建多功能分组===============*/
            if (this.showAutoGroup(sceneMode) && needLoadData) {

                List<GroupItem> autoGroupItemList = new ArrayList<>();

                // 取联系人
                List<ContactsContact> contactList = ContactsCacheManager.getAppModel().getContacts();

                Map<String, GroupItem> autoGroupMap = new HashMap<>();

                // Each contact is added to exactly two auto children: one under the city parent
                // and one under the company parent.
                this.buildAutoGroupItem(contactList, autoGroupMap);

                autoGroupCount = autoGroupMap.size();

                autoGroupMap.forEach((key, group) -> autoGroupItemList.add(group));
                // Top-level auto groups are ordered by pinyin before filtering, and filtering
                // keeps that order for the items that are added.
                Collections.sort(autoGroupItemList, (o1, o2) -> o1.getPinyin().compareTo(o2.getPinyin()));
                List<GroupItem> searchAutoGroupItemList = ContactsSearchHelper.doSearchInGroup(searchKeys, autoGroupItemList);
                buildGroupListItem(searchAutoGroupItemList, needBuildChild);

                count += searchAutoGroupItemList.size();
            }
            /*============================================*/


            /*===============创建真实分组========================*/

            List<GroupItem> realGroupItemList = new ArrayList<>();
            if (needLoadData) {
                // 取得真实分组
                List<ContactsGroup> realGroupList = ContactsCacheManager.getAppModel().getGroups();
                // Top-level groups are built first, and their children are attached beneath them;
                // the list receives only top-level items.
                buildRealGroupItem(realGroupList, realGroupItemList);

                // 给GroupItem排序
                this.sortGroupItems(realGroupItemList);
            }
            List<GroupItem> searchGroupItemList = ContactsSearchHelper.doSearchInGroup(searchKeys, realGroupItemList);

            buildGroupListItem(searchGroupItemList, needBuildChild);
            count += searchGroupItemList.size();
            /*============================================*/

            oldItemList.clear();

            // 自动选中之前的元素
            componentArray = getItemsPane().getComponents();
            boolean hasSelectedItem = false;
            // A reused item keeps its earlier selected flag, so the first selected item found is
            // announced with "refreshitem" so listeners can reload its details.
            for (Component component : componentArray) {
                if (((FoldListItem) component).isSelected()) {
                    hasSelectedItem = true;
                    ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "refreshitem");
                    this.fireActionEvent(event);
                    break;
                }
            }

            // The selection existed before but no longer does, so listeners are told to clear the
            // detail view; a blank GroupListItem serves as the event source.
            if (existedSelectedItem && !hasSelectedItem) {
                ActionEvent event = new ActionEvent(new GroupListItem(), ActionEvent.ACTION_PERFORMED, "removedetail");
                this.fireActionEvent(event);
            }

            return count;

        } catch (Exception ex) {
            // Items added before the failure stay in the list, and count reflects only the groups
            // counted up to that point.
            logger.error(OriLog.logStack(ex));
        }

        return count;
    }

    /**
     * Auto groups are hidden in DELETE and SEARCH_DELETE scenes and whenever selectorMode is 3;
     * every other combination shows them.
     */
    private boolean showAutoGroup(SceneMode sceneMode) {
        if (sceneMode == SceneMode.DELETE || sceneMode == SceneMode.SEARCH_DELETE ||
                selectorMode == 3) {
            return false;
        }

        return true;
    }

    /**
     * Walks every cached contact once and files it under a city child and a company child through
     * createAutoGroup; autoGroupMap ends up holding at most the two parents keyed by cityText and
     * companyText.
     */
    private void buildAutoGroupItem(List<ContactsContact> contactList,
                                    Map<String, GroupItem> autoGroupMap) {
        // 按联系人 生成自动分组的数据
        contactList.forEach(contact -> {

            // 构建地区
            String city = contact.getCity();
            if (!StringUtils.isEmpty(city)) {
                // The child is named by the display text built from city and district, while
                // bsnData keeps the raw city and district for the region sort in
                // sortAutoGroupItemsForCity.
                city = ProvinceCityUtils.getShowCityDistrict(contact.getCity(), contact.getDistrict(), "");
                // 放入地区
                JSONObject bsnData = new JSONObject();
                try {
                    bsnData.put("city", contact.getCity());
                    bsnData.put("district", contact.getDistrict());
                } catch (JSONException ex) {
                    logger.error(OriLog.logStack(ex));
                }
                createAutoGroup(autoGroupMap, contact, city, cityText, false, bsnData);
            } else {
                // Contacts without a city go into a fixed child named noCityText with no bsnData;
                // that child is later moved out before the region sort, which needs bsnData.
                createAutoGroup(autoGroupMap, contact, noCityText, cityText, true, null);
            }

            // 公司
            String company = contact.getCompany();
            if (!StringUtils.isEmpty(company)) {
                createAutoGroup(autoGroupMap, contact, company, companyText, false, null);
            } else {
                createAutoGroup(autoGroupMap, contact, noCompanyText, companyText, true, null);
            }
        });
    }

    /**
     * Converts cached groups into GroupItems with only two levels: groups with an empty parentId
     * become top-level items appended to realGroupItemList, and other groups are attached only
     * when their parent is one of those top-level groups.
     */
    private void buildRealGroupItem(List<ContactsGroup> realGroupList, List<GroupItem> realGroupItemList) {

        // 分为两级分组放入
        List<ContactsGroup> realParentLevelGroupList = new ArrayList<>(); // 没有父级的是第1级分组
        List<ContactsGroup> realChildLevelGroupList = new ArrayList<>();
        realGroupList.forEach(realGroup -> {
            if (StringUtils.isEmpty(realGroup.getParentId())) { // 没有父级的
                realParentLevelGroupList.add(realGroup);
            } else {
                realChildLevelGroupList.add(realGroup);
            }
        });


        // 先处理第1级的分组
        Map<String, GroupItem> realGroupMap = new HashMap<>(); // 先装父级子级处理方便

        realParentLevelGroupList.forEach(realGroup -> {

            // A repeated top-level id keeps the first group seen, and later duplicates are ignored
            // along with their relations.
            GroupItem parentGroupItem = realGroupMap.get(realGroup.getId());

            if (parentGroupItem == null) {

                parentGroupItem = new GroupItem();
                parentGroupItem.setId(realGroup.getId());
                parentGroupItem.setParentId(realGroup.getParentId());
                parentGroupItem.setName(realGroup.getName());

                realGroupMap.put(realGroup.getId(), parentGroupItem);

                realGroupItemList.add(parentGroupItem);


                // 放入联系人
                List<ContactsGroupRelation> relationList = realGroup.getGroupRelations();
                // Contacts are added in relation order using whatever the cache returns for each
                // contact id.
                for (ContactsGroupRelation relation : relationList) {
                    ContactsContact contact = ContactsCacheManager.getAppModel().getContact(relation.getContactId());
                    parentGroupItem.getContactList().add(contact);
                }
            }
        });

        // 再处理第2级分组
        realChildLevelGroupList.forEach(realGroup -> {
            String parentId = realGroup.getParentId();

            GroupItem parentGroup = realGroupMap.get(parentId);

            // A group whose parent is not a top-level group, for example a third-level group, is
            // left out together with its contacts.
            if (parentGroup != null) {

                GroupItem childGroupItem = new GroupItem();
                childGroupItem.setId(realGroup.getId());
                childGroupItem.setParentId(realGroup.getParentId());
                childGroupItem.setName(realGroup.getName());

                parentGroup.getChildGroupMap().put(realGroup.getId(), childGroupItem);
                parentGroup.getChildGroupList().add(childGroupItem);

                // 放入联系人
                List<ContactsGroupRelation> relationList = realGroup.getGroupRelations();
                for (ContactsGroupRelation relation : relationList) {
                    ContactsContact contact = ContactsCacheManager.getAppModel().getContact(relation.getContactId());
                    childGroupItem.getContactList().add(contact);
                }
            }
        });
    }

    /**
     * Turns GroupItems into list items, attaching sorted children when buildChild is true; every
     * item gets the shared handler and the flags from handleGroupListItem.
     */
    private void buildGroupListItem(List<GroupItem> groupItems,
                                    boolean buildChild) {

        groupItems.forEach(group -> {
            // 第一层
            String typeKey = group.isAuto() ?
                    (group.isFixed() ? "GroupListItem_Auto_Fixed_" : "GroupListItem_Auto_") : "GroupListItem_Real_";
            // Ids stay stable across loads so the same component is reused; for example, real
            // group "g1" becomes "GroupListItem_Real_g1".
            String itemId = typeKey + group.getId();
            if (group.isAuto()) {
                itemId = typeKey + group.getName();
            }

            GroupListItem listItem = createGroupListItem(itemId, group);
            listItem.setNeedFireClickItemAfterFoldByClickSpace(true); // 首级分组可以点击空白进行展开
            listItem.setItemData(group);

            // 第二层
            if (buildChild) {
                List<GroupItem> childGroupList = group.getChildGroupList();

                // Auto children are sorted with the fixed "none" child set aside, then that child
                // is appended so it always ends up last.
                if (group.isAuto()) {
                    // 挑出最后的无
                    GroupItem noXGroupItem = null;
                    for (GroupItem childGroup : childGroupList) {
                        if (childGroup.isFixed() && (childGroup.getName().equals(noCityText)
                                || childGroup.getName().equals(noCompanyText))) {
                            noXGroupItem = childGroup;
                            // The loop breaks immediately after the removal, so the list is not
                            // iterated again after being modified.
                            childGroupList.remove(childGroup);
                            break;
                        }
                    }

                    // 地区特殊排序
                    if (group.getName().equals(cityText) && group.isFixed()) {
                        // The city parent uses the region sort; other auto parents list children
                        // by contact count, largest first.
                        sortAutoGroupItemsForCity(childGroupList);
                    } else {
                        Collections.sort(childGroupList,
                                (o1, o2) -> o2.getContactCount().compareTo(o1.getContactCount()));
                    }

                    // 加上刚才的无
                    if (noXGroupItem != null) {
                        childGroupList.add(noXGroupItem);
                    }
                } else {
                    // 给GroupItem排序
                    sortGroupItems(childGroupList);
                }


                childGroupList.forEach(childGroup -> {
                    // Child ids extend the parent id; for example, real child "c2" of "g1" becomes
                    // "GroupListItem_Real_g1_c2".
                    String childItemId = typeKey + group.getId() + "_" + childGroup.getId();
                    if (group.isAuto()) {
                        childItemId = typeKey + group.getName() + "_" + childGroup.getName();
                    }

                    GroupListItem childListItem = createGroupListItem(childItemId, childGroup);
                    childListItem.setItemData(childGroup);

                    listItem.addChildItem(childListItem);


                    // 设置子节点的属性
                    this.handleGroupListItem(childListItem, sceneMode);
                    childListItem.addActionListener(handler);
                });

            }

            // 设置父节点的属性
            this.handleGroupListItem(listItem, sceneMode);

            // 加入此节点
            listItem.addActionListener(handler);
            this.addItem(listItem);
        });
    }

    /**
     * Returns a reused or new item with its former parent link and children cleared; the caller
     * then attaches the GroupItem with setItemData.
     */
    private GroupListItem createGroupListItem(String itemId, GroupItem groupItem) {
        GroupListItem listItem = (GroupListItem) this.getOrCreateFoldListItem(itemId, GroupListItem.class);
        listItem.setParentItem(null);
        listItem.clearChilds();

        return listItem;
    }

    /**
     * Configures one item's interaction and display flags from the scene mode, selectorMode and
     * the current searchKeys; it must run after the item's children are attached, because fold
     * support depends on them.
     */
    public void handleGroupListItem(GroupListItem listItem, SceneMode mode) {
        if (mode == SceneMode.DELETE || mode == SceneMode.SEARCH_DELETE ||
                mode == SceneMode.SEARCH_SHARE || mode == SceneMode.SELECT || mode == SceneMode.SELECT_SEARCH) {

            // Check support exists only in delete, share and select scenes, and even there
            // top-level auto items cannot be checked when selectorMode is 1 or 3.
            if (listItem.getGroupItem().isAuto() && StringUtils.isEmpty(listItem.getGroupItem().getParentId()) &&
                    (this.selectorMode == 1 ||
                            this.selectorMode == 3)) {
                listItem.setSupportCheck(false);
            } else {
                listItem.setSupportCheck(true);
            }
        } else {
            listItem.setSupportCheck(false);
        }

        // 如果当前支持打勾，则不支持选择了
        if (listItem.isSupportCheck()) {
            // A checkable item cannot also be selected, and its hover and selected backgrounds are
            // set to its normal background so clicking it gives no highlight.
            listItem.setSupportSelect(false);
            listItem.setHoverBgColor(listItem.getBgColor());
            listItem.setSelectedBgColor(listItem.getBgColor());
        } else {

            // The same top-level auto items under selectorMode 1 or 3 are neither checkable nor
            // selectable, so they only act as fold headers.
            if (listItem.getGroupItem().isAuto() && StringUtils.isEmpty(listItem.getGroupItem().getParentId()) &&
                    (this.selectorMode == 1 ||
                            this.selectorMode == 3)) {
                listItem.setSupportSelect(false);
                listItem.setHoverBgColor(listItem.getBgColor());
                listItem.setSelectedBgColor(listItem.getBgColor());
            } else {
                listItem.setSupportSelect(true);
                listItem.setHoverBgColor(FoldListConstants.hoverBgColor);
                listItem.setSelectedBgColor(FoldListConstants.selectedBgColor);
            }
        }

        // 是否显示本分组计数
        if (StringUtils.isEmpty(listItem.getGroupItem().getParentId())) { // 父级分组处理

            if (!listItem.getGroupItem().isAuto() && listItem.isSupportCheck()) { // 只有支持勾选的才显示计数(单选多选时无)
                listItem.setShowSelfCount(true);
            } else {
                listItem.setShowSelfCount(false);
            }
        } else { // 子级分组处理
            listItem.setShowSelfCount(true);

        }

        // 是否显示子级分组数目
        if (StringUtils.isEmpty(listItem.getGroupItem().getParentId())) {
            // Top-level items show their child count except during a search with keys in
            // selectorMode 1; child items never show it.
            if (this.selectorMode == 1 && !this.isEmptyKeys(searchKeys)) { // 单选模式下的搜索隐藏计数
                listItem.setShowCount(false);
            } else {
                listItem.setShowCount(true);
            }
        } else {
            listItem.setShowCount(false);
        }

        // 是否属于搜索模式
        if (mode == SceneMode.SEARCH || mode == SceneMode.SEARCH_DELETE ||
                mode == SceneMode.SEARCH_SHARE || mode == SceneMode.SELECT_SEARCH) {
            listItem.setSearchMode(true);
            listItem.setSearchKeys(searchKeys);
        } else {
            listItem.setSearchMode(false);
            listItem.setSearchKeys(null);
        }

        // 是否支持折叠功能 两个地方。1：箭头的位置，2：点击空白部分
        if (listItem.getChildren().isEmpty()) {
            listItem.setSupportFold(false);
        } else {
            listItem.setSupportFold(true);
        }

        // 是否在折叠按钮的位置绘制其他功能
        if (mode == SceneMode.SEARCH && !this.isEmptyKeys(searchKeys)) {
            listItem.setHasOtherFuncInFoldRect(true);
        } else {
            listItem.setHasOtherFuncInFoldRect(false);
        }
    }

    /**
     * Reorders the list in place: groups whose pinyin starts with a letter come first, then all
     * others, each part sorted by pinyin; for example, "beta" and "alpha" come before "1st". Items
     * with null or empty pinyin fall into neither part and are removed from the list.
     */
    private void sortGroupItems(List<GroupItem> groupItemList) {

        // #分类放到最后
        List<GroupItem> letterList = new ArrayList<>();
        List<GroupItem> otherList = new ArrayList<>();
        groupItemList.forEach(groupItem -> {
            String pinyin = groupItem.getPinyin();
            if (!StringUtils.isEmpty(pinyin)) {
                char charKey = pinyin.substring(0, 1).toUpperCase().charAt(0);

                if (charKey >= 'A' && charKey <= 'Z') { // 字母
                    letterList.add(groupItem);
                } else { // 其他
                    otherList.add(groupItem);
                }
            }
        });

        Collections.sort(letterList, (o1, o2) -> o1.getPinyin().compareTo(o2.getPinyin()));
        Collections.sort(otherList, (o1, o2) -> o1.getPinyin().compareTo(o2.getPinyin()));

        groupItemList.clear();
        groupItemList.addAll(letterList);
        groupItemList.addAll(otherList);
    }


    // 地区的排序
    private void sortAutoGroupItemsForCity(List<GroupItem> groupItemList) {

        // 相同的地区合并数量进行处理
        Map<String, List<GroupItem>> cityGroupItemMap = new HashMap<>();
        Map<String, Integer> cityCountMap = new HashMap<>();
        groupItemList.forEach(groupItem -> {
            try {
                // The caller has already moved the "none" child aside, since its bsnData is null;
                // any item whose lookups throw is logged and missing from the rebuilt list.
                JSONObject bsnData = groupItem.getBsnData();
                String city = bsnData.getString("city");
                String district = "";
                if (!bsnData.isNull("district")) {
                    district = bsnData.getString("district");
                }

                // 增加特殊区判断，如果是特殊区则用区，否则用市
                if (!StringUtils.isEmpty(district) && ProvinceCityUtils.isSpecialDistrict(city, district)) {
                    city = district;
                }


                List<GroupItem> cityGroupItemList = cityGroupItemMap.get(city);
                if (cityGroupItemList == null) {
                    cityGroupItemList = new ArrayList<>();
                    cityGroupItemMap.put(city, cityGroupItemList);
                }

                cityGroupItemList.add(groupItem);

                Integer count = cityCountMap.get(city);
                if (count == null) {
                    count = 0;
                }

                count += groupItem.getContactCount();

                cityCountMap.put(city, count);

            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        });

        // 对每一个List里面的元素进行排序
        cityGroupItemMap.forEach((city, cityGroupItemList) -> {

            List<GroupItem> otherCityGroupItemList = new ArrayList<>();
            GroupItem cityGroupItem = null;
            for (GroupItem groupItem : cityGroupItemList) {
                // Within a key, the child whose display name equals the key itself comes first,
                // and the rest follow by contact count, largest first.
                if (groupItem.getName().equals(city)) {
                    cityGroupItem = groupItem;
                } else {
                    otherCityGroupItemList.add(groupItem);
                }
            }

            Collections.sort(otherCityGroupItemList,
                    (o1, o2) -> o2.getContactCount().compareTo(o1.getContactCount()));

            cityGroupItemList.clear();
            if (cityGroupItem != null) {
                cityGroupItemList.add(cityGroupItem);
            }

            cityGroupItemList.addAll(otherCityGroupItemList);
        });

        // 重新生成List
        groupItemList.clear();
        // Keys with equal totals keep HashMap iteration order, which is unspecified.
        cityCountMap.entrySet().stream().sorted(Collections.reverseOrder(Map.Entry.comparingByValue())).forEach((entry -> {

            groupItemList.addAll(cityGroupItemMap.get(entry.getKey()));
        }));

    }

    /**
     * Creates the parent keyed by parentGroupName and the child keyed by groupName on first use,
     * then adds the contact to both. Because each contact reaches each parent once, a parent's
     * list matches the number of contacts filed under it. The child's fixed flag and bsnData come
     * from whichever contact created it first.
     */
    private void createAutoGroup(Map<String, GroupItem> autoGroupMap,
                                 ContactsContact contact,
                                 String groupName,
                                 String parentGroupName,
                                 boolean groupNameFixed,
                                 JSONObject bsnData) {
        GroupItem group = autoGroupMap.get(parentGroupName);
        if (group == null) {
            group = new GroupItem();
            group.setId(parentGroupName);
            group.setAuto(true);
            group.setName(parentGroupName);
            group.setBsnData(bsnData);
            group.setFixed(true); // 父自分组都是固定的
            autoGroupMap.put(parentGroupName, group);
        }

        // 子自分组
        GroupItem childGroup = group.getChildGroupMap().get(groupName);
        if (childGroup == null) {
            childGroup = new GroupItem();
            childGroup.setId(groupName);
            childGroup.setParentId(group.getId());
            childGroup.setAuto(true);
            childGroup.setName(groupName);
            childGroup.setFixed(groupNameFixed);
            childGroup.setBsnData(bsnData);

            group.getChildGroupMap().put(groupName, childGroup);
            group.getChildGroupList().add(childGroup);
        }

        group.getContactList().add(contact);
        childGroup.getContactList().add(contact);
    }

    /**
     * Reuses the first snapshot item with a non-empty id equal to itemId, otherwise creates a new
     * GroupListItem, and in both cases resets the id, children and parent link.
     */
    private FoldListItem getOrCreateFoldListItem(String itemId, Class itemClass) {
        FoldListItem foldListItem = null;
        for (FoldListItem listItem : oldItemList) {
            if ((!StringUtils.isEmpty(listItem.getId()) && listItem.getId().equals(itemId))) {
                foldListItem = listItem;
                break;
            }
        }
        if (foldListItem == null) {
            if (itemClass == GroupListItem.class) {
                foldListItem = new GroupListItem();
            }
        }

        foldListItem.setId(itemId);
        foldListItem.clearChilds();
        foldListItem.setParentItem(null);

        return foldListItem;
    }

    /**
     * Receives clicks from every item and re-fires them as list events according to the item's
     * select, check and fold flags.
     */
    class Handler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String cmd = e.getActionCommand();

            if (source instanceof GroupListItem) {
                GroupListItem listItem = (GroupListItem) source;

                // Selectable items become the remembered selection. Checkable items toggle only
                // when they cannot fold, so clicking blank space on a parent with children just
                // folds it, and their clicks are forwarded only in select scenes; other items
                // always forward the click.
                if ("clickitem".equals(cmd)) {
                    if (source instanceof GroupListItem) {

                        if (listItem.isSupportSelect()) {
                            selectedListItem = listItem;
                        }

                        if (listItem.isSupportCheck()) {

                            if (!listItem.isSupportFold()) { // 折叠时点击空白不钩选
                                handleCheckItem(listItem, e);
                            }

                            if (sceneMode == SceneMode.SELECT ||
                                    sceneMode == SceneMode.SELECT_SEARCH) {
                                fireActionEvent(e);
                            }
                        } else {
                            fireActionEvent(e);
                        }
                    }
                } else if ("clickfoldrect".equals(cmd)) {
                    if (source instanceof GroupListItem) {
                        GroupListItem grouplistItem = (GroupListItem) source;
                        GroupItem groupItem = grouplistItem.getGroupItem();

                        // Opening an auto group requires login, and opening a real child group
                        // requires the given function access; in either case the method returns
                        // without firing "skipgroup".
                        if (groupItem.isAuto() && !DordeniaUtil.isLogin()) {
                            DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(GroupList.this));
                            return;
                        } else if (!groupItem.isAuto()
                                && !StringUtils.isEmpty(groupItem.getParentId())
                                && !VipUtil.hasFuncAccess("005002002")) {
                            VipUtil.lookVipRights("005002002");
                            return;
                        }

                        ActionEvent ae = new ActionEvent(e.getSource(), e.getID(), "skipgroup");
                        GroupList.this.fireActionEvent(ae);
                    }
                } else if ("clickcheckrect".equals(cmd)) {
                    // A click on the check box toggles the item even when it supports folding,
                    // unlike a plain "clickitem".
                    handleCheckItem(listItem, e);
                }
            }
        }

        /**
         * Toggles the check state and fires "checkitem". In selectorMode 1, a group with more than
         * 500 contacts (for example 501) shows an alert and stays unchanged, while 500 still
         * toggles.
         */
        private void handleCheckItem(GroupListItem listItem, ActionEvent e) {

            // 单选模式下分组联系人超过500个时提示
            int contactCount = listItem.getGroupItem().getContactCount();
            if (selectorMode == 1 && contactCount > 500) {
                OBaseFrame parentFrame = FrameUtil.getParentFrame(GroupList.this);
                ContactsAlertFactoty.alert(41, parentFrame);
            } else {
                listItem.setChecked(!listItem.isChecked());
                listItem.repaint();

                boolean fireCheckItem = true;
                // In SEARCH_DELETE with keys the toggle is only drawn, and listeners hear nothing.
                if (sceneMode == SceneMode.SEARCH_DELETE && !GroupList.this.isEmptyKeys(searchKeys)) {
                    fireCheckItem = false; // 删除模式下搜索时，取消点击分组后的所有处理，只是钩选
                }

                if (fireCheckItem) {
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "checkitem");
                    GroupList.this.fireActionEvent(event);
                }
            }
        }
    }

    public boolean isShowAutoGroup() {
        return showAutoGroup;
    }

    public void setShowAutoGroup(boolean showAutoGroup) {
        this.showAutoGroup = showAutoGroup;
    }

    public int getAutoGroupCount() {
        return autoGroupCount;
    }

    public void setSceneMode(SceneMode sceneMode) {
        this.sceneMode = sceneMode;
    }

    public void setSelectorMode(int selectorMode) {
        this.selectorMode = selectorMode;
    }

    public List<String> getSearchKeys() {
        return searchKeys;
    }

    /**
     * Returns true for null, an empty list or a list of only null or empty strings; ["", "a"]
     * gives false, and a space-only key also counts as non-empty.
     */
    private boolean isEmptyKeys(List<String> searchKeys) {
        if (searchKeys != null) {
            for (String key : searchKeys) {
                if (!StringUtils.isEmpty(key)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True for the four search scenes; handleGroupListItem repeats the same set inline for its
     * search-mode flag.
     */
    private boolean isSearch(SceneMode sceneMode) {
        if (sceneMode == SceneMode.SEARCH || sceneMode == SceneMode.SEARCH_DELETE ||
                sceneMode == SceneMode.SEARCH_SHARE || sceneMode == SceneMode.SELECT_SEARCH) {
            return true;
        }

        return false;
    }

    /**
     * 修改指定分组的check
     *
     * @param groupId  指定分组ID
     * @param check    钩选
     * @param parentId 父分组ID
     */
    public void changeCheck(String groupId, boolean check, String parentId) {
        // Syncs checks between levels. For a top-level group, every item whose parentId equals
        // groupId gets the new state. For a child that is unchecked, its parent is unchecked, but
        // checking a child never checks the parent. The list is repainted only if something
        // changed.
        boolean refresh = false;
        if (StringUtils.isEmpty(parentId)) { // 没有父分组，同步子级的勾选

            Component[] componentArray = getItemsPane().getComponents();
            for (Component component : componentArray) {
                if (component instanceof GroupListItem) {
                    GroupListItem listItem = (GroupListItem) component;

                    if (groupId.equals(listItem.getGroupItem().getParentId())) {
                        listItem.setChecked(check);
                        refresh = true;
                    }
                }
            }
        } else {
            if (!check) { // 子级分组取消勾选时取消父级的勾选
                Component[] componentArray = getItemsPane().getComponents();

                for (Component component : componentArray) {
                    if (component instanceof GroupListItem) {
                        GroupListItem listItem = (GroupListItem) component;

                        if (parentId.equals(listItem.getGroupItem().getId())) {
                            listItem.setChecked(false);
                            refresh = true;
                        }
                    }
                }
            }
        }
        if (refresh) {
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Selects the first real item whose id matches, expands a collapsed parent first, and fires
     * "clickitem" straight to list listeners; it bypasses the Handler, so selectedListItem is not
     * updated here.
     */
    public void setListItemSelected(ContactsGroup group) {
        Component[] componentArray = getItemsPane().getComponents();
        for (Component component : componentArray) {
            if (component instanceof GroupListItem) {
                GroupListItem listItem = (GroupListItem) component;

                GroupItem groupItem = listItem.getGroupItem();
                if (!groupItem.isAuto() && groupItem.getId().equals(group.getId())) {

                    if (listItem.getParentItem() != null && !listItem.getParentItem().isExpanded()) {
                        // 父分组的折叠
                        listItem.getParentItem().setExpanded(true);
                    }

                    listItem.setSelected(true);
                    ActionEvent event = new ActionEvent(listItem, 0, "clickitem");
                    fireActionEvent(event);
                    break;
                }
            }
        }
    }

    /**
     * Restores the remembered selection by identity outside the delete and share scenes. With
     * fireEvent, it builds a "clickitem" that carries the modifiers of the AWT event being
     * dispatched and routes it through the Handler, so the usual select and check rules apply.
     */
    public void refreshSelectListItem(boolean fireEvent) {
        if (selectedListItem != null) {
            Component[] componentArray = getItemsPane().getComponents();
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;

                // 删除和分享模式下不选中
                if (sceneMode != SceneMode.DELETE && sceneMode != SceneMode.SEARCH_DELETE &&
                        sceneMode != SceneMode.SEARCH_SHARE) {
                    if (listItem == selectedListItem) {
                        listItem.setSelected(true);

                        if (fireEvent) {
                            int modifiers = 0;
                            AWTEvent currentEvent = EventQueue.getCurrentEvent();
                            if (currentEvent instanceof InputEvent) {
                                modifiers = ((InputEvent) currentEvent).getModifiers();
                            } else if (currentEvent instanceof ActionEvent) {
                                modifiers = ((ActionEvent) currentEvent).getModifiers();
                            }
                            ActionEvent e = new ActionEvent(listItem, ActionEvent.ACTION_PERFORMED, "clickitem", EventQueue.getMostRecentEventTime(), modifiers);

                            handler.actionPerformed(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the selection on every top-level item and its children, then selects the first item
     * whose GroupItem id matches, checking a top-level item before its children. A matching child
     * expands its parent, and the match becomes the remembered selection.
     */
    public FoldListItem doPosition(GroupItem item) {
        Component[] componentArray = getItemsPane().getComponents();

        FoldListItem position = null;

        for (Component component : componentArray) {
            if (component instanceof GroupListItem) {
                GroupListItem listItem = (GroupListItem) component;
                listItem.setSelected(false);

                if (position == null && listItem.getGroupItem().getId().equals(item.getId())) {
                    position = listItem;
                } else {
                    if (listItem.getChildren() != null) {
                        List<FoldListItem> childGroups = listItem.getChildren();
                        for (FoldListItem child : childGroups) {
                            if (child instanceof GroupListItem) {
                                GroupListItem childListItem = (GroupListItem) child;
                                childListItem.setSelected(false);
                                if (position == null && childListItem.getGroupItem().getId().equals(item.getId())) {
                                    listItem.setExpanded(true);
                                    position = childListItem;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (position != null) {
            selectedListItem = position;
            position.setSelected(true);
            position.revalidate();
            this.revalidate();
            this.repaint();

            // 异步滚动到选中的分组
            FixedThreadPool.getInstance().execute(() -> SwingUtilities.invokeLater(() -> {
                int offsex = selectedListItem.getY();
                getVerticalScrollBar().setValue(offsex);
                revalidate();
                repaint();
            }));
        }

        return position;
    }
}
