/*
 * Contact picker built on BaseSelectPane that adds a ContactList in the third layout row and
 * implements the search hooks by switching between SELECT and SELECT_SEARCH and reloading the
 * list. The title shows the result count while searching, and while browsing it shows the heading
 * of the group at the top of the view, recomputed on each scroll and resize from a cached map of
 * group y-ranges. checkItem and unCheckItem keep check state in step across visible items and the
 * list's old-item map, each firing "checkchanged". getCheckedContacts gathers enabled checked
 * items, one per contact id, in check order, while handleCheckedContacts marks given contacts
 * checked and disabled so that gathering skips them.
 */
package com.dordenia.app.contacts.selector;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.common.comp.fold.TextListItem;
import com.dordenia.app.contacts.contact.fold.ContactList;
import com.dordenia.app.contacts.contact.fold.ContactListItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人选择界面
 *
 */
public class ContactSelectPane extends BaseSelectPane {
    private ContactList contactList;

    // 保存上一次scrollbar的value，用于判断滚动方向
    private int scrollValue = 0;

    /**
     * Must be set before createComps runs because the list takes it on creation.
     */
    private int selectorMode;

    public ContactSelectPane(int selectorMode) {
        super();

        this.selectorMode = selectorMode;
        // Format string filled with the result count in doSearch.
        this.searchResultTip = uiAdapter.getLocalString("Contacts_Contact_Label_SearchResult");
        createComps();
    }

    private void createComps() {
        searchField.setCaption(uiAdapter.getLocalString("Contacts_Contact_Label_SearchCaption"));

        sceneMode = SceneMode.SELECT;
        contactList = new ContactList(sceneMode);
        contactList.setSelectorMode(selectorMode);
        // Routes list actions through the Handler so item "checkitem" actions reach outer
        // listeners as "checkchanged".
        contactList.addActionListener(handler);

        contactList.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                refreshTitle();
            }
        });

        contactList.getItemsPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                // Item positions change on resize, so the cached y-ranges are dropped and rebuilt
                // by refreshTitle.
                contactList.getItemYMap().clear();
                refreshTitle();
            }
        });

        add(contactList,
                "cell 0 2, grow,gapleft " + 2 * space + ",gapright " + 2 * space + ",gapbottom " + space);
    }

    /**
     * 刷新标题信息
     *
     */
    private void refreshTitle() {
        List<FoldListItem> itemList = contactList.getItems();
        // Skips search modes, whose title shows a count, as well as empty lists and a pane not yet
        // laid out.
        if (sceneMode == SceneMode.SEARCH || sceneMode == SceneMode.SELECT_SEARCH || itemList.isEmpty()
                || contactList.getItemsPane().getHeight() == 0) {
            return;
        }

        FoldListItemsPane itemPane = contactList.getItemsPane();
        int itemPaneY = itemPane.getY();
        Map<String, List<Integer>> itemYMap = contactList.getItemYMap();

        // Built once per cache clear: each contact item's heading text keys a [startY, endY] pair,
        // extended by each later item; items at y 40 and 90 of height 50 give [40, 90] then [40,
        // 140]. It stops at the first zero-height item, leaving later groups out.
        if (itemYMap.isEmpty()) {
            for (FoldListItem item : itemList) {
                if (!(item instanceof ContactListItem))
                    continue;

                int itemY = item.getY();
                int itemHeight = item.getHeight();
                if (itemHeight == 0)
                    break;

                TextListItem textListItem = (TextListItem) item.getOwner();
                String key = textListItem.getText();
                List<Integer> yList = itemYMap.get(key);
                if (yList == null) {
                    yList = new ArrayList();
                    itemYMap.put(key, yList);
                    yList.add(itemY);
                    yList.add(itemY + itemHeight);
                } else {
                    // The old end is removed and re-added plus this item's height, so the list
                    // always holds exactly two values.
                    int endY = yList.remove(1);
                    yList.add(endY + itemHeight);
                }
            }
        }

        int textListItemHeight = 0;
        int textBottomY = 0;
        // Height and text baseline come from the first heading only; every heading is taken to
        // match it.
        for (FoldListItem item : itemList) {
            if (item instanceof TextListItem) {
                TextListItem textListItem = (TextListItem) item;
                textListItemHeight = textListItem.getPreferredHeight();
                textBottomY = textListItem.getTextBottomY();
                break;
            }
        }

        int offset;

        int curScrollBarValue = contactList.getVerticalScrollBar().getValue();
        // 向上滚动时，需要计算文字距离顶部的距离
        if (curScrollBarValue > 0 && (scrollValue - curScrollBarValue) >= 0) {
            offset = -(textListItemHeight + space - textBottomY);
        } else {
            offset = textBottomY;
        }

        scrollValue = curScrollBarValue;

        // itemPaneY goes negative as the pane scrolls, so adding it places each range in view
        // coordinates; the title becomes each key whose range straddles the offset line, and the
        // lambda's return only moves on to the next entry.
        itemYMap.forEach((k, v) -> {
            if ((v.get(0) + itemPaneY - offset) < 0 && (v.get(1) + itemPaneY - offset) > 0) {
                titleLabel.setText(k);
                return;
            }
        });
    }

    @Override
    protected int loadData() {
        // In search modes a reload goes through doSearch so the title count is refreshed too.
        if (sceneMode == SceneMode.SEARCH || sceneMode == SceneMode.SELECT_SEARCH) {
            return doSearch(true);
        }
        return loadData(true);
    }

    @Override
    protected int loadData(boolean showAllWhenSearchKeyEmpty) {
        // Keywords are split from the field only in search modes and stay null otherwise; the flag
        // argument is not read here.
        List<String> keyWords = null;
        if (sceneMode == SceneMode.SEARCH || sceneMode == SceneMode.SELECT_SEARCH) {
            keyWords = ContactsSearchHelper.splitKeywords(searchField.getText());
        }

        int count = contactList.loadData(keyWords);

        // At the top no scroll change follows the reload, so the first item's text is set here
        // directly.
        if (contactList.getVerticalScrollBar().getValue() == 0) {
            titleLabel.setText(contactList.getFirstListItemText());
        }

        this.revalidate();
        this.repaint();

        return count;
    }

    /**
     * 获取所有联系人数量
     */
    public int getAllContacCount() {
        return appModel.getContacts().size();
    }

    /**
     * 将已选联系人标记为选中并禁用
     */
    public void handleCheckedContacts(List<ContactsContact> checkedList) {
        if (checkedList == null || checkedList.isEmpty()) {
            return;
        }

        // Only components now in the items pane are matched, by id; disabling them makes
        // getCheckedContacts, checkItem and unCheckItem skip them.
        Component[] componentArray = contactList.getItemsPane().getComponents();
        for (Component component : componentArray) {
            if (!(component instanceof ContactListItem)) {
                continue;
            }

            ContactListItem contactListItem = (ContactListItem) component;

            ContactsContact contact = contactListItem.getContactItem().getContact();
            boolean find = false;
            for (ContactsContact checkContact : checkedList) {
                if (checkContact.getId().equals(contact.getId())) {
                    find = true;
                    break;
                }
            }
            if (find) {
                contactListItem.setChecked(true);
                contactListItem.setEnabled(false);
            }
        }
    }

    /**
     * 获取选中联系人列表
     */
    public List<ContactsContact> getCheckedContacts() {
        List<ContactsContact> checkedList = new ArrayList<>();

        // key为联系人ID，value为联系人列表项
        Map<String, ContactListItem> checkedItemList = new HashMap<>();

        // The old-item map can hold several items for one contact id; the checked, enabled one
        // with the latest update time wins.
        contactList.getOldItemMap().forEach((k, oldItem) -> {
            if (!(oldItem instanceof ContactListItem)) {
                return;
            }

            ContactListItem contactListItem = (ContactListItem) oldItem;
            if (contactListItem.isEnabled() && contactListItem.isChecked()) {
                // id相同，选择修改时间最新的
                String key = contactListItem.getContactItem().getId();
                ContactListItem item = checkedItemList.get(key);
                if (item == null) {
                    checkedItemList.put(key, contactListItem);
                } else {
                    if (item.getContactItem().getUpdateTime().before(contactListItem.getContactItem().getUpdateTime())) {
                        checkedItemList.put(key, contactListItem);
                    }
                }
            }
        });

        List<ContactListItem> allContacts = new ArrayList<ContactListItem>(checkedItemList.values());
        if (!allContacts.isEmpty()) {
            // Ascending check timestamps give contacts in the order they were checked.
            Collections.sort(allContacts, (f1, f2) -> f1.getCheckTimestamp().compareTo(f2.getCheckTimestamp()));
        }

        allContacts.forEach(item -> {
            if (!(item instanceof ContactListItem)) {
                return;
            }

            ContactListItem contactListItem = item;
            if (!contactListItem.isEnabled()) {
                return;
            }

            ContactsContact contact = contactListItem.getContactItem().getContact();
            // Uses the contact's equals to drop repeats.
            if (!checkedList.contains(contact)) {
                checkedList.add(contact);
            }
        });

        return checkedList;
    }

    /**
     * 取消选中项
     */
    public void unCheckItem(ContactsContact contact) {
        // Unchecks among the list's checked items and then the old-item map, matching by id and
        // skipping disabled items.
        List<FoldListItem> checkedItemList = contactList.getCheckedItems();

        checkedItemList.forEach(item -> {
            if (!(item instanceof ContactListItem)) {
                return;
            }

            ContactListItem contactListItem = (ContactListItem) item;
            if (!contactListItem.isEnabled()) {
                return;
            }
            ContactsContact checkedContact = contactListItem.getContactItem().getContact();
            if (checkedContact.getId().equals(contact.getId())) {
                contactListItem.setChecked(false);
                contactListItem.repaint();
            }
        });

        contactList.getOldItemMap().forEach((k, oldItem) -> {
            if (!(oldItem instanceof ContactListItem)) {
                return;
            }

            ContactListItem contactListItem = (ContactListItem) oldItem;
            if (!contactListItem.isEnabled()) {
                return;
            }
            ContactsContact checkedContact = contactListItem.getContactItem().getContact();
            if (checkedContact.getId().equals(contact.getId())) {
                contactListItem.setChecked(false);
                contactListItem.repaint();
            }
        });

        // Fired with this pane as source and id 0, matching what the Handler re-sends for item
        // clicks.
        ActionEvent event = new ActionEvent(this, 0, "checkchanged");
        fireActionEvent(event);
    }

    /**
     * 添加选中项
     */
    public void checkItem(ContactsContact contact) {
        // Checks matching enabled items among all current items and then in the old-item map.
        List<FoldListItem> checkedItemList = contactList.getItems();
        checkedItemList.forEach(item -> {
            if (!(item instanceof ContactListItem)) {
                return;
            }

            ContactListItem contactListItem = (ContactListItem) item;
            if (!contactListItem.isEnabled()) {
                return;
            }
            ContactsContact checkedContact = contactListItem.getContactItem().getContact();
            if (checkedContact.getId().equals(contact.getId())) {
                contactListItem.setChecked(true);
                contactListItem.repaint();
            }
        });

        contactList.getOldItemMap().forEach((k, oldItem) -> {
            if (!(oldItem instanceof ContactListItem)) {
                return;
            }

            ContactListItem contactListItem = (ContactListItem) oldItem;
            if (!contactListItem.isEnabled()) {
                return;
            }
            ContactsContact checkedContact = contactListItem.getContactItem().getContact();
            if (checkedContact.getId().equals(contact.getId())) {
                contactListItem.setChecked(true);
                contactListItem.repaint();
            }
        });

        ActionEvent event = new ActionEvent(this, 0, "checkchanged");
        fireActionEvent(event);
    }

    @Override
    protected int doSearch(boolean showAllWhenSearchKeyEmpty) {
        // The list's mode must change before loadData, which reads sceneMode to decide whether to
        // split keywords.
        sceneMode = SceneMode.SELECT_SEARCH;
        // 先设置为搜索场景，然后才能正确搜索
        contactList.setSceneMode(sceneMode);

        int searchCount = loadData(showAllWhenSearchKeyEmpty);
        titleLabel.setText(String.format(searchResultTip, searchCount));

        cancelBtn.setVisible(true);

        return searchCount;
    }

    @Override
    protected void doCancelSearch() {
        // Saves and clears the text without triggering another search, then reloads in SELECT mode
        // with null keywords and hides the cancel button.
        clearSearchFieldSilently();

        sceneMode = SceneMode.SELECT;
        // 先设置为选择场景，然后才能正确搜索，取消搜索不要使用关键字
        contactList.setSceneMode(sceneMode);
        loadData(true);
        cancelBtn.setVisible(false);
    }
}
