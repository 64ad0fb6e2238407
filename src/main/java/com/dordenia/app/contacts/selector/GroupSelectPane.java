/*
 * Lists contact groups in the selector's group tab, lets the user tick them, and filters them by
 * keyword. Search text goes through ContactsSearchHelper into GroupList.loadData, and the count it
 * returns fills the search result title. The shared sceneMode decides whether the search text is
 * read at all, so doSearch and doCancelSearch set it on this pane and on the list before
 * reloading. Checked state lives on the GroupListItem components; callers read it back in checking
 * order and can tick items by id or untick them by GroupItem.
 */
package com.dordenia.app.contacts.selector;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.contact.fold.GroupList;
import com.dordenia.app.contacts.contact.fold.GroupListItem;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人选择面板-群组Tab
 */
public class GroupSelectPane extends BaseSelectPane {

    private GroupList groupList;
    /**
     * 联系人选择器模式
     */
    private int selectorMode;

    /**
     * The result tip is read here so doSearch can format it later, and selectorMode must be set
     * before createComps hands it to the list.
     */
    public GroupSelectPane(int selectorMode) {
        this.selectorMode = selectorMode;
        searchResultTip = uiAdapter.getLocalString("Contacts_Group_Label_SearchResult");
        createComps();
    }

    private void createComps() {
        searchField.setCaption(uiAdapter.getLocalString("Contacts_Group_Label_SearchCaption"));

        groupList = new GroupList(SceneMode.SELECT);
        groupList.setSelectorMode(selectorMode);
        groupList.addActionListener(this.handler);

        // The list fills row 2 of the inherited layout, indented by two spacing units on each
        // side.
        add(groupList, "cell 0 2, grow,gapleft " + (2 * space) + ",gapright " + (2 * space)
                + ",gapbottom " + space);
    }

    @Override
    protected int loadData() {
        return loadData(true);
    }

    @Override
    protected int loadData(boolean showAllWhenSearchKeyEmpty) {
        // Outside SELECT_SEARCH the keyword stays null, so any text left in the search field is
        // ignored and the list loads from what splitKeywords gives for null.
        String keyWord = null;
        if (sceneMode == SceneMode.SELECT_SEARCH) {
            keyWord = searchField.getText();
        }
        List<String> keywords = ContactsSearchHelper.splitKeywords(keyWord);
        int count = groupList.loadData(keywords);
        revalidate();
        repaint();
        return count;
    }

    /**
     * 获取所有群组数量
     */
    public int getAllGroupCount() {
        // Only top-level groups count, since StringUtils.isEmpty is true for a null or empty
        // parent id: groups A and B without parent, C with parent A, plus 2 auto groups gives 2 +
        // 2 = 4.
        int realGroupCount = 0;
        List<ContactsGroup> contactsGroupList = appModel.getGroups();
        for (ContactsGroup contactsGroup : contactsGroupList) {
            if (StringUtils.isEmpty(contactsGroup.getParentId())) {
                realGroupCount++;
            }
        }
        int autoGroupCount = groupList.getAutoGroupCount();
        return realGroupCount + autoGroupCount;
    }

    public void handleCheckedGroups(List<String> checkedList) {
        // Null or empty input does nothing; this method only ever ticks items, never unticks them,
        // and ids matching no item are skipped.
        if (checkedList == null || checkedList.isEmpty()) {
            return;
        }
        // 循环选择已选择的群组
        Component[] componentArray = groupList.getItemsPane().getComponents();
        for (Component component : componentArray) {
            if (component instanceof GroupListItem) {
                GroupListItem groupListItem = (GroupListItem) component;
                GroupItem groupItem = groupListItem.getGroupItem();
                boolean find = false;
                for (String groupId : checkedList) {
                    if (groupId.equals(groupItem.getId())) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    groupListItem.setChecked(true);
                }
            }
        }
    }

    public List<GroupItem> getCheckedGroups() {
        List<GroupItem> checkedList = new ArrayList<GroupItem>();
        List<FoldListItem> checkedItemList = groupList.getCheckedItems();
        if (checkedItemList != null && !checkedItemList.isEmpty()) {

            // Sorting by check timestamp, ascending, returns the groups in the order the user
            // ticked them.
            Collections.sort(checkedItemList, (f1, f2) -> {
                return f1.getCheckTimestamp().compareTo(f2.getCheckTimestamp());
            });

        }
        checkedItemList.forEach(item -> {
            if (item instanceof GroupListItem) {
                GroupListItem groupListItem = (GroupListItem) item;
                GroupItem groupItem = groupListItem.getGroupItem();
                checkedList.add(groupItem);
            }
        });

        return checkedList;
    }

    /**
     * 取消已选群组
     *
     * @param groupItem 群组
     */
    public void unCheckItem(GroupItem groupItem) {
        List<FoldListItem> checkedItemList = groupList.getCheckedItems();
        checkedItemList.forEach(item -> {
            if (item instanceof GroupListItem) {
                GroupListItem groupListItem = (GroupListItem) item;
                GroupItem checkedGroupItem = groupListItem.getGroupItem();
                // Matching relies on GroupItem.equals; the checkchanged event below is fired even
                // when no item matched.
                if (checkedGroupItem.equals(groupItem)) {
                    groupListItem.setChecked(false);
                    // 更新子组件
                    groupListItem.repaint();
                }
            }
        });
        ActionEvent event = new ActionEvent(this, 0, "checkchanged");
        fireActionEvent(event);
    }

    public void setShowAutoGroup(boolean showAutoGroup) {
        groupList.setShowAutoGroup(showAutoGroup);
    }

    @Override
    protected int doSearch(boolean showAllWhenSearchKeyEmpty) {

        // The mode must be SELECT_SEARCH before loadData runs, otherwise the search text would not
        // be read.
        sceneMode = SceneMode.SELECT_SEARCH;
        groupList.setSceneMode(sceneMode);

        int searchCount = loadData();
        // searchResultTip is a format string that takes the match count, so 3 matches put 3 into
        // the title.
        titleLabel.setText(String.format(searchResultTip, searchCount));
        cancelBtn.setVisible(true);
        return searchCount;
    }

    @Override
    protected void doCancelSearch() {

        // The field is cleared silently first, then the mode reset, so the reload below shows the
        // full list without filtering.
        clearSearchFieldSilently();
        sceneMode = SceneMode.SELECT;
        groupList.setSceneMode(sceneMode);

        loadData();
        // 更新标题
        titleLabel.setText("");
        cancelBtn.setVisible(false);
    }
}
