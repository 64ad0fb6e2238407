/*
 * Builds and rebuilds a folding schedule list of to-do cards, with title rows that hold person
 * rows and individual to-do rows. Each public load method first saves the rows on screen into
 * oldItemList and clears the list. It then groups the incoming items by overdue/today,
 * tomorrow/future or month, collapses each recurring series to one occurrence and merges items per
 * contact. Rows are built through getOrCreateFoldListItem, which reuses an old row with the same
 * id so its state carries across the reload. For users without VIP or function access,
 * showItemCount stops rendering after three to-do rows and a VIP button row is appended. Child row
 * clicks reach actionPerformed, which forwards them, and most loads then fire "refreshitem" or
 * "removedetail" to report the selection.
 */
package com.dordenia.app.contacts.todo.fold;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.comp.fold.FoldList;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.common.comp.fold.TitleListItem;
import com.dordenia.app.contacts.common.comp.fold.VipButtonListItem;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.entity.ContactsTodoItem;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * @title 折叠式列表，日程
 */
public class TodoList extends FoldList implements ActionListener {

    /**
     * Localized group labels, read once when the class loads; they serve as group map keys, as
     * visible titles and as part of row ids, so the same label gives the same row id on every
     * reload.
     */
    public static final String POSTPONE = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Postpone");// 延后
    public static final String TODAY = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Today");// 今日
    public static final String TOMORROW = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Tomorrow");// 明天
    public static final String FUTURE = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Future");// 将来

    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Rows that were on screen before the current reload; filled at the start of each load method,
     * searched by getOrCreateFoldListItem, and cleared once the new rows are built, so reuse only
     * ever matches the immediately previous rendering.
     */
    private List<FoldListItem> oldItemList;

    /**
     * Set during a reload when any previous top-level row was selected; if the rebuilt list then
     * has no selected row, the load fires "removedetail".
     */
    private boolean existedSelectedItem;

    /**
     * 当前显示的item数(子项以title计）
     */
    private int showItemCount = 0;

    /**
     * 搜索命中值
     * key : ContactsTodoItem
     * value : 搜索结果
     */
    private Map<ContactsTodoItem, Map> hitValueMap;

    /**
     * 搜索关键字
     */
    private List<String> searchKeys;

    /**
     * Decides whether rows receive search keys, hit values, notes and types (SEARCH) or have keys
     * and hits set to null, and which rights code the VIP button opens.
     */
    private SceneMode sceneMode;

    public TodoList(SceneMode sceneMode) {
        this.sceneMode = sceneMode;
        this.setOpaque(false);
        this.setGap(space * 2, 0);
        this.setRoundStrategy(FoldListItemsPane.RoundStrategy.AUTO_MULTIPLE);
        oldItemList = new ArrayList<FoldListItem>();
        // Filled by the cache manager during a search and read per item in createFoldListItem, so
        // lookups rely on how ContactsTodoItem defines equals and hashCode.
        hitValueMap = new HashMap<>();
    }

    /**
     * 以人为组装载组织数据
     *
     * @param todoItems
     * @return 日程项总数
     */
    public int loadFutureDatas(Map<String, List<ContactsTodoItem>> todoItems) {
        // Resets the cap counter; createFoldListItem raises it per rendered to-do row for users
        // without extra access.
        this.showItemCount = 0;
        int count = 0;
        try {
            Component[] componentArray = getItemsPane().getComponents();
            oldItemList.clear();
            existedSelectedItem = false;
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;
                // Listeners are detached before a row can be reused, because every build step adds
                // this list as a listener again; without this, repeated loads would register it
                // several times on the same row.
                listItem.clearActionListener();
                if (listItem.isSelected()) {
                    this.existedSelectedItem = true;
                }
                oldItemList.add(listItem);
            }
            // Removes the rows from the pane; the old instances survive in oldItemList until the
            // new rows are built.
            this.clear();

            //first group
            Map<String, List<ContactsTodoItem>> groupMap = groupByFuture(todoItems);
            //second merge
            Map<String, List<List<ContactsTodoItem>>> mergeMap = new LinkedHashMap<String, List<List<ContactsTodoItem>>>();
            // count adds the items of every group after recurring series were collapsed, so it is
            // the full total even when the cap stops rendering early.
            for (Map.Entry<String, List<ContactsTodoItem>> entry : groupMap.entrySet()) {
                String key = entry.getKey();
                List<ContactsTodoItem> value = entry.getValue();
                List<List<ContactsTodoItem>> itemList = mergeByPerson(value);
                mergeMap.put(key, itemList);
                count += value.size();
            }
            //generate
            for (Map.Entry<String, List<List<ContactsTodoItem>>> entry : mergeMap.entrySet()) {
                // Cap check: three rendered rows bump the counter to four, which ends the loop and
                // adds the VIP button below. Example: a non-VIP user whose first group fills
                // exactly three rows finds showItemCount at 3 here, it becomes 4 and the next
                // group is skipped; with only one group of three rows the counter stays 3 and no
                // button appears.
                if (this.showItemCount == 3) {
                    this.showItemCount += 1;
                }
                if (this.showItemCount > 3) {
                    break;
                }

                // needCheckVip true makes these rows count toward the cap; showDelay false hides
                // backlog days.
                FoldListItem item = createFoldListItem(entry.getKey(), entry.getValue(), false, true);
                if (item != null) {
                    this.addItem(item);
                }
            }
            // The button id distinguishes this list kind; its clicks reach actionPerformed, which
            // opens the rights view.
            if (this.showItemCount > 3) {
                VipButtonListItem vipButtonListItem = new VipButtonListItem();
                vipButtonListItem.setId("Todo_Future_Vip");
                vipButtonListItem.addActionListener(this);
                this.addItem(vipButtonListItem);
            }

            // Old rows that were not reused are released here; only rows placed back in the pane
            // remain.
            oldItemList.clear();
            componentArray = getItemsPane().getComponents();
            boolean hasSelectedItem = false;
            // Only components placed directly in the items pane are checked; the first selected
            // one is announced with a "refreshitem" event whose source is that row.
            for (Component component : componentArray) {
                if (((FoldListItem) component).isSelected()) {
                    hasSelectedItem = true;
                    ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "refreshitem");
                    fireActionEvent(event);
                    break;
                }
            }
            // A selection that existed before the reload but is gone now is reported as
            // "removedetail", with this list as the event source.
            if (this.existedSelectedItem && !hasSelectedItem) {
                ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "removedetail");
                fireActionEvent(event);
            }
        } catch (Exception ex) {
            // Any failure during the rebuild is only logged; the count gathered so far is still
            // returned and the list may stay partly built.
            logger.error(OriLog.logStack(ex));
        }
        return count;
    }

    /**
     * 按延后、今日分组装载组织数据
     *
     * @param todoItems
     * @return 日程项总数
     */
    public int loadTodayDatas(List<ContactsTodoItem> todoItems) {
        // showItemCount is not reset here and both createFoldListItem calls pass needCheckVip
        // false, so this load never raises the counter and adds no VIP button.
        int count = 0;
        try {
            Component[] componentArray = getItemsPane().getComponents();
            oldItemList.clear();
            existedSelectedItem = false;
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;
                listItem.clearActionListener();
                if (listItem.isSelected()) {
                    this.existedSelectedItem = true;
                }
                oldItemList.add(listItem);
            }
            this.clear();

            //一次组装
            Map<String, List<ContactsTodoItem>> groupMap = groupByToday(todoItems);

            //延后的组按结束时间（结束时间类型为2时按开始时间）升序排序
            String postponeGroup = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Postpone");
            // Sorted in place inside groupMap before merging, so the merged person groups and
            // their rows follow this date order.
            List<ContactsTodoItem> postponeTempList = groupMap.get(postponeGroup);
            if (postponeTempList != null && !postponeTempList.isEmpty()) {
                // Ascending by end date, or by start date for cards whose end time type is 2; e.g.
                // a card that ended three days ago sorts before one that ended yesterday.
                Collections.sort(postponeTempList, (ContactsTodoItem o1, ContactsTodoItem o2) -> {
                    Date o1Date = o1.getCard().getEnd();
                    if (o1.getCard().getEndTimeType() == 2) {
                        o1Date = o1.getCard().getStart();
                    }
                    Date o2Date = o2.getCard().getEnd();
                    if (o2.getCard().getEndTimeType() == 2) {
                        o2Date = o2.getCard().getStart();
                    }
                    return o1Date.compareTo(o2Date);
                });
            }

            //二次组装
            Map<String, List<List<ContactsTodoItem>>> mergeMap = new HashMap<String, List<List<ContactsTodoItem>>>();
            for (Map.Entry<String, List<ContactsTodoItem>> entry : groupMap.entrySet()) {
                String key = entry.getKey();
                List<ContactsTodoItem> value = entry.getValue();
                List<List<ContactsTodoItem>> itemList = mergeByPerson(value);
                mergeMap.put(key, itemList);
            }

            //生成
            List<List<ContactsTodoItem>> postponeList = mergeMap.get(POSTPONE);
            // count sums the items of all merged person groups, which equals the group's item
            // count.
            if (postponeList != null && !postponeList.isEmpty()) {
                for (List<ContactsTodoItem> list : postponeList) {
                    count += list.size();
                }
                // Overdue rows pass showDelay true so each to-do row can show its backlog.
                FoldListItem todayListItem = createFoldListItem(POSTPONE, postponeList, true, false);
                if (todayListItem != null) {
                    this.addItem(todayListItem);
                }
            }

            // Today's group is always added after the postponed one, whatever order the HashMap
            // iterates in.
            List<List<ContactsTodoItem>> todayList = mergeMap.get(TODAY);
            if (todayList != null && !todayList.isEmpty()) {
                for (List<ContactsTodoItem> list : todayList) {
                    count += list.size();
                }
                FoldListItem todayListItem = createFoldListItem(TODAY, todayList, false, false);
                if (todayListItem != null) {
                    this.addItem(todayListItem);
                }
            }

            oldItemList.clear();
            componentArray = getItemsPane().getComponents();
            boolean hasSelectedItem = false;
            for (Component component : componentArray) {
                if (((FoldListItem) component).isSelected()) {
                    hasSelectedItem = true;
                    ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "refreshitem");
                    fireActionEvent(event);
                    break;
                }
            }
            if (this.existedSelectedItem && !hasSelectedItem) {
                ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "removedetail");
                fireActionEvent(event);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return count;
    }

    public int loadPersonDatas(List<ContactsTodoItem> todoItems) {
        this.showItemCount = 0;
        int count = 0;
        try {
            Component[] componentArray = getItemsPane().getComponents();
            oldItemList.clear();
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;
                listItem.clearActionListener();
                oldItemList.add(listItem);
            }
            this.clear();

            // The reversal changes the caller's list; groupByMonth is then told not to reverse
            // each recurring series again.
            Collections.reverse(todoItems);
            Map<String, List<ContactsTodoItem>> groupMap = groupByMonth(todoItems, false);
            for (Map.Entry<String, List<ContactsTodoItem>> entry : groupMap.entrySet()) {
                if (this.showItemCount == 3) {
                    this.showItemCount += 1;
                }
                if (this.showItemCount > 3) {
                    break;
                }

                String key = entry.getKey();
                List<ContactsTodoItem> value = entry.getValue();
                FoldListItem foldListItem = createFoldListItemInMonth(key, value);
                if (foldListItem != null) {
                    this.addItem(foldListItem);
                }
                // Counts each group that reached this point, including the one in which the cap
                // was hit.
                count += 1;
            }
            if (this.showItemCount > 3) {
                VipButtonListItem vipButtonListItem = new VipButtonListItem();
                vipButtonListItem.setId("Todo_Person_Vip");
                vipButtonListItem.addActionListener(this);
                this.addItem(vipButtonListItem);
            }

            oldItemList.clear();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return count;
    }

    /**
     * Reloads search results grouped by month and merged per contact, and returns the number of
     * matched items across all groups. The previous searchKeys are compared before the field is
     * replaced, so the order of these first lines matters.
     */
    public int loadPersonsBySearch(List<String> searchKeys) {

        // 从有关键字变为无关键字时不加载数据
        boolean needLoadAllWhenSearchNull = true;
        // Example: keys ["a"] followed by [""] or null skips the fetch and renders an empty list;
        // an empty search after another empty search still fetches every item.
        if (!this.isEmptyKeys(this.searchKeys) && this.isEmptyKeys(searchKeys)) {
            needLoadAllWhenSearchNull = false;
        }
        this.searchKeys = searchKeys;

        this.showItemCount = 0;
        int count = 0;
        try {
            Component[] componentArray = getItemsPane().getComponents();
            oldItemList.clear();
            existedSelectedItem = false;
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;
                listItem.clearActionListener();
                if (listItem.isSelected()) {
                    this.existedSelectedItem = true;
                }
                oldItemList.add(listItem);
            }
            this.clear();

            //命中需要拉所有datas
            hitValueMap.clear();
            // hitValueMap is cleared before the fetch so only hits of this search remain; the
            // cache manager fills it while returning the items.
            List<ContactsTodoItem> todoItems = new ArrayList<>();
            if (needLoadAllWhenSearchNull) {
                todoItems = ContactsCacheManager.getAppModel().getTodoItemsByFutureSearch(searchKeys, hitValueMap);
            }

            //一次组装
            Map<String, List<ContactsTodoItem>> groupMap = groupByMonth(todoItems, true);
            //二次组装
            Map<String, List<List<ContactsTodoItem>>> mergeMap = new LinkedHashMap<String, List<List<ContactsTodoItem>>>();
            // count is the item total per month after recurring series were collapsed, independent
            // of the cap.
            for (Map.Entry<String, List<ContactsTodoItem>> entry : groupMap.entrySet()) {
                String key = entry.getKey();
                List<ContactsTodoItem> value = entry.getValue();
                List<List<ContactsTodoItem>> itemList = mergeByPerson(value);
                mergeMap.put(key, itemList);
                count += value.size();
            }
            //生成
            for (Map.Entry<String, List<List<ContactsTodoItem>>> entry : mergeMap.entrySet()) {
                if (this.showItemCount == 3) {
                    this.showItemCount += 1;
                }
                if (this.showItemCount > 3) {
                    break;
                }

                // needCheckVip true makes these rows count toward the three-row cap.
                FoldListItem item = createFoldListItem(entry.getKey(), entry.getValue(), false, true);
                if (item != null) {
                    this.addItem(item);
                }
            }
            if (this.showItemCount > 3) {
                VipButtonListItem vipButtonListItem = new VipButtonListItem();
                vipButtonListItem.setId("Todo_Future_Vip");
                vipButtonListItem.addActionListener(this);
                this.addItem(vipButtonListItem);
            }

            oldItemList.clear();
            componentArray = getItemsPane().getComponents();
            boolean hasSelectedItem = false;
            for (Component component : componentArray) {
                if (((FoldListItem) component).isSelected()) {
                    hasSelectedItem = true;
                    ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "refreshitem");
                    fireActionEvent(event);
                    break;
                }
            }
            if (this.existedSelectedItem && !hasSelectedItem) {
                ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "removedetail");
                fireActionEvent(event);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return count;
    }

    /**
     * 查找旧list，若未找到则Create, 并设置ID
     *
     * @param itemId
     * @param itemClass
     * @return
     */
    private FoldListItem getOrCreateFoldListItem(String itemId, Class itemClass) {
        //get
        FoldListItem foldListItem = null;
        // Linear search by id; rows with an empty id never match.
        for (FoldListItem listItem : oldItemList) {
            if (StringUtils.isEmpty(listItem.getId())) {
                continue;
            }
            if (listItem.getId().equals(itemId)) {
                foldListItem = listItem;
                break;
            }
        }
        //create
        if (foldListItem == null) {
            // Only a newly created title starts expanded; a reused title keeps whatever expanded
            // state it had.
            if (itemClass == TitleListItem.class) {
                foldListItem = new TitleListItem();
                foldListItem.setExpanded(true);
            } else if (itemClass == PersonListItem.class) {
                foldListItem = new PersonListItem();
            } else if (itemClass == TodoListItem.class) {
                // Any other class gives null.
                foldListItem = new TodoListItem();
            }
        }
        //setId
        if (foldListItem != null) {
            // Set on reused rows too, where it already equals itemId.
            foldListItem.setId(itemId);
        }
        return foldListItem;
    }

    /**
     * Builds the header row for one merged person group and adds it to the title. Its id mirrors
     * the key used by mergeByPerson: the single person's contact id, or the name when the contact
     * id is empty, and the card id when the card has several persons or none. The group title is
     * part of the id, so the same person under two titles gets two distinct rows.
     */
    private PersonListItem createPersonListItem(ContactsTodoItem todoItem, TitleListItem titleListItem, String title) {
        List<ContactPerson> personList = todoItem.getPersons();
        PersonListItem personListItem = null;
        String itemId = "PersonListItem_" + title + "_";
        if (personList.size() == 1) {
            ContactPerson person = personList.get(0);
            String contactId = person.getContactId();
            String name = person.getName();
            itemId += StringUtils.isEmpty(contactId) ? name : contactId;
        } else {
            itemId += todoItem.getCard().getId();
        }
        personListItem = (PersonListItem) getOrCreateFoldListItem(itemId, PersonListItem.class);
        personListItem.setTitle(todoItem.getCard().getTitle());
        personListItem.setContactPersonList(personList);

        personListItem.addActionListener(this);
        // Search keys are set only in SEARCH mode; otherwise null is passed.
        if (sceneMode == SceneMode.SEARCH) {
            personListItem.setSearchKeys(this.searchKeys);
        } else {
            personListItem.setSearchKeys(null);
        }
        titleListItem.addChildItem(personListItem);
        return personListItem;
    }

    /**
     * @param itemList    按联系人合并后的日程列表
     * @param showDelay   是否显示积压的天数
     * @param needCheckVip 是否需要判断权限并计数
     * @return
     */
    private FoldListItem createFoldListItem(String title, List<List<ContactsTodoItem>> itemList, boolean showDelay, boolean needCheckVip) {
        // A missing or empty group gives null, and the load methods then add nothing for it.
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }
        String itemId = "TitleListItem_" + title;
        TitleListItem titleListItem = (TitleListItem) getOrCreateFoldListItem(itemId, TitleListItem.class);
        // Children of a reused title are cleared so each load fills it afresh.
        titleListItem.getChildren().clear();
        titleListItem.addActionListener(this);
        //generate child
        int count = 0;
        // The title's count shows every item of the group, including rows cut off by the cap.
        for (List<ContactsTodoItem> list : itemList) {
            count += list.size();
        }
        // Each merged group yields a person row followed by its to-do rows; the cap is checked
        // before each group and again before each row.
        for (List<ContactsTodoItem> list : itemList) {
            //若显示的item数大于3，则退出不在添加
            if (this.showItemCount == 3) {
                this.showItemCount += 1;
            }
            if (this.showItemCount > 3) {
                break;
            }

            // The person row uses the group's first item; in a merged group all items share the
            // same single person.
            createPersonListItem(list.get(0), titleListItem, title);
            for (int i = 0; i < list.size(); i++) {
                if (this.showItemCount == 3) {
                    this.showItemCount += 1;
                    break;
                }

                ContactsTodoItem item = list.get(i);
                // The id combines group title and card id, so the same card under another title is
                // a separate row.
                itemId = "TodoListItem_" + title + "_" + item.getCard().getId();
                TodoListItem todoListItem = (TodoListItem) getOrCreateFoldListItem(itemId, TodoListItem.class);
                todoListItem.setAlignType(2);
                todoListItem.setTimecard(item.getCard());
                todoListItem.addActionListener(this);
                todoListItem.setShowDelay(showDelay);
                // Only the last row of each person group gets the completion separator.
                todoListItem.setShowCompleteSeparator(i == list.size() - 1);
                if (sceneMode == SceneMode.SEARCH) {
                    // Search mode passes the hit data recorded for this item together with the
                    // note and type.
                    todoListItem.setHitValue(hitValueMap.get(item));
                    todoListItem.setSearchKeys(this.searchKeys);
                    todoListItem.setNote(item.getNote());
                    todoListItem.setType(item.getType());
                } else {
                    todoListItem.setHitValue(null);
                    todoListItem.setSearchKeys(null);
                }

                // Called after every content setter so the size is computed from the final
                // content.
                todoListItem.resetPreferredSize();
                titleListItem.addChildItem(todoListItem);

                //判断是否需要折叠
                if (needCheckVip) {
                    //非权限，则计数
                    if (!this.canAccessMoreData()) {
                        // Only users without VIP or function access raise the counter; for others
                        // showItemCount never grows, so they never see the VIP button.
                        this.showItemCount += 1;
                    }
                }
            }
        }
        // Title text and count are set after the children, from the full group size computed
        // above.
        titleListItem.setTitle(title);
        titleListItem.setCount(String.valueOf(count));
        return titleListItem;
    }

    /**
     * 本月,xxxx年xx月日程 组装
     *
     * @param title
     * @param list
     */
    private FoldListItem createFoldListItemInMonth(String title, List<ContactsTodoItem> list) {
        // Builds a month title with indented to-do rows and no person rows. The counter rises
        // whenever the user lacks extra access, with no needCheckVip switch, and rows stop once
        // three are shown.
        if (list == null || list.isEmpty()) {
            return null;
        }
        String itemId = "TitleListItem_" + title;
        TitleListItem titleListItem = (TitleListItem) getOrCreateFoldListItem(itemId, TitleListItem.class);
        titleListItem.getChildren().clear();
        titleListItem.addActionListener(this);
        //generate child
        int count = list.size();
        // Uses the same cap rule as createFoldListItem: reaching three bumps the counter to four
        // and ends both this loop and the caller's loop.
        for (ContactsTodoItem item : list) {
            if (this.showItemCount == 3) {
                this.showItemCount += 1;
                break;
            }

            itemId = "TodoListItem_" + title + "_" + item.getCard().getId();
            TodoListItem todoListItem = (TodoListItem) getOrCreateFoldListItem(itemId, TodoListItem.class);
            // These rows cannot be selected and never show backlog days.
            todoListItem.setSupportSelect(false);
            todoListItem.setShowDelay(false);
            todoListItem.setAlignType(1);
            // Rows and the title both get a left gap of six space units.
            todoListItem.setGapLeft(space * 6);
            todoListItem.setTimecard(item.getCard());
            todoListItem.addActionListener(this);
            if (sceneMode == SceneMode.SEARCH) {
                todoListItem.setSearchKeys(this.searchKeys);
            } else {
                todoListItem.setSearchKeys(null);
            }

            titleListItem.addChildItem(todoListItem);

            //判断是否需要折叠
            if (!this.canAccessMoreData()) {
                this.showItemCount += 1;
            }
        }

        titleListItem.setTitle(title);
        titleListItem.setCount(String.valueOf(count));
        titleListItem.setGapLeft(space * 6);
        return titleListItem;
    }

    /**
     * 根据联系人Id进行合并
     *
     * @param items
     * @return
     */
    public static List<List<ContactsTodoItem>> mergeByPerson(List<ContactsTodoItem> items) {
        // Groups come out in the order their first item appears; the map only locates an existing
        // group. Example: items A (person p1), B (p1 and p2), C (p1) give [[A, C], [B]].
        List<List<ContactsTodoItem>> mergeList = new ArrayList<List<ContactsTodoItem>>();
        Map<String, List<ContactsTodoItem>> tempMap = new HashMap<String, List<ContactsTodoItem>>();

        for (ContactsTodoItem item : items) {
            if (item.getPersons().size() == 1) {
                ContactPerson person = item.getPersons().get(0);
                // Contact id is the key, falling back to the name when the contact id is empty, so
                // persons without a contact id merge by name.
                String tempKey = StringUtils.isEmpty(person.getContactId()) ? person.getName() : person.getContactId();
                List<ContactsTodoItem> its = tempMap.get(tempKey);
                if (its == null) {
                    its = new ArrayList<ContactsTodoItem>();
                    tempMap.put(tempKey, its);
                    mergeList.add(its);
                }
                its.add(item);
            } else {
                // Items with several persons, or none, are never merged and each forms its own
                // group.
                List<ContactsTodoItem> its = new ArrayList<ContactsTodoItem>();
                its.add(item);
                mergeList.add(its);
            }
        }

        return mergeList;
    }

    /**
     * 根据延后，今日日程进行分组
     *
     * @param items
     * @return
     */
    public static Map<String, List<ContactsTodoItem>> groupByToday(List<ContactsTodoItem> items) {
        List<ContactsTodoItem> postponeList = new ArrayList<ContactsTodoItem>(); // 延后
        List<ContactsTodoItem> todayList = new ArrayList<ContactsTodoItem>(); // 今日
        Date todayZero = getTodayZeroClock();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(todayZero);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrowZero = calendar.getTime();

        for (ContactsTodoItem item : items) {
            // Overdue: ended before today's midnight.
            if (item.getCard().getEnd().before(todayZero)) {
                postponeList.add(item);
            }
            // Today: starts before tomorrow's midnight and ends after today's midnight. The two
            // tests exclude each other, and an item ending exactly at today's midnight fits
            // neither and is left out.
            if (item.getCard().getStart().before(tomorrowZero) && item.getCard().getEnd().after(todayZero)) {
                todayList.add(item);
            }
        }

        // Empty groups get no key, so callers receive null for them.
        Map<String, List<ContactsTodoItem>> groupMap = new HashMap<String, List<ContactsTodoItem>>();
        if (!postponeList.isEmpty()) {
            // Each recurring series in the group keeps only the occurrence whose start is nearest
            // today's midnight.
            handleCycleCards(postponeList, todayZero);
            String postponeGroup = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Postpone"); // 延后
            groupMap.put(postponeGroup, postponeList);
        }
        if (!todayList.isEmpty()) {
            handleCycleCards(todayList, todayZero);
            String todayGroup = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Today"); // 今日
            groupMap.put(todayGroup, todayList);
        }
        return groupMap;
    }

    /**
     * 根据明日，"未来日程"进行分组
     *
     * @param items
     * @return
     */
    public static Map<String, List<ContactsTodoItem>> groupByFuture(Map<String, List<ContactsTodoItem>> items) {

        Map<String, List<ContactsTodoItem>> groupMap = new HashMap<String, List<ContactsTodoItem>>();
        Date todayZero = getTodayZeroClock();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(todayZero);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        //calender --> tomorrow
        Date tomorrowZero = calendar.getTime();
        // One more day gives the midnight after tomorrow, the reference point for the future
        // group.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date futureZero = calendar.getTime();

        // With more than one entry the input must hold both the tomorrow and the future key; their
        // lists are copied so collapsing recurring series leaves the caller's lists unchanged.
        if (items.size() > 1) {
            List<ContactsTodoItem> tomorrowList = new ArrayList<>(); // 明日
            List<ContactsTodoItem> futureList = new ArrayList<>();  // 未来日程

            String tomorrowGroup = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Tomorrow"); // 明天
            String futureGroup = UIAdapterUtil.getInstance().getLocalString("Contacts_Todo_Label_Future"); // 未来日程

            tomorrowList.addAll(items.get(tomorrowGroup));
            futureList.addAll(items.get(futureGroup));

            //该分组中存在的数据，判之中的周期性日程；
            if (!items.get(tomorrowGroup).isEmpty()) {
                // Tomorrow's series keep the occurrence nearest tomorrow's midnight, future series
                // the one nearest the midnight after tomorrow.
                handleCycleCards(tomorrowList, tomorrowZero);
                groupMap.put(tomorrowGroup, tomorrowList);
            }
            if (!futureList.isEmpty()) {
                handleCycleCards(futureList, futureZero);
                groupMap.put(futureGroup, futureList);
            }
        } else {
            // With at most one entry, that entry's own list is collapsed in place against
            // tomorrow's midnight, whatever its label, and the whole input map is copied into the
            // result.
            for (Map.Entry<String, List<ContactsTodoItem>> entry : items.entrySet()) {
                handleCycleCards(entry.getValue(), tomorrowZero);
                groupMap.putAll(items);
            }
        }
        return groupMap;
    }

    /**
     * 根据月份手动分组
     *
     * @param items
     * @param needReverse 是否需要倒序
     * @return
     */
    public static Map<String, List<ContactsTodoItem>> groupByMonth(List<ContactsTodoItem> items, boolean needReverse) {
        // Series are collapsed before grouping, so each series lands in the month of the
        // occurrence that was kept; the given list itself shrinks.
        handleCycleCardsInMonth(items, needReverse);// 处理周期性日程
        Map<String, List<ContactsTodoItem>> groupMap = new LinkedHashMap<String, List<ContactsTodoItem>>();
        for (ContactsTodoItem item : items) {
            // The key is year and month of the start date; the LinkedHashMap keeps groups in order
            // of their first item, so month order follows item order.
            String group = OriDate.formatDate(item.getCard().getStart(), "yyyy年MM月");
            List<ContactsTodoItem> list = groupMap.get(group);
            if (list == null) {
                list = new ArrayList<ContactsTodoItem>();
                groupMap.put(group, list);
            }
            list.add(item);
        }

        return groupMap;
    }

    /**
     * 获取当天零点
     *
     * @return
     */
    private static Date getTodayZeroClock() {
        // Midnight at the start of the current day, in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 获取两个日期间隔的天数
     *
     * @param date
     * @param time
     * @return
     */
    private static long getIntervalDays(Date date, Date time) {
        // Whole days between the two instants, never negative: rounded down when date is after
        // time, rounded up when date is before it. Example: 36 hours after gives 1, 36 hours
        // before gives 2, exactly 48 hours before gives 2.
        long diff = date.getTime() - time.getTime();
        long dayMills = 24 * 60 * 60 * 1000;
        if (diff < 0) {
            long temp = time.getTime() - date.getTime();
            return (temp % dayMills == 0) ? (temp / dayMills) : (temp / dayMills + 1);
        }
        return diff / dayMills;
    }

    /**
     * 查看一个周期中最接近一个时间点的card
     *
     * @param cycleItems
     * @param time
     * @return
     */
    private static ContactsTodoItem findCardInCycle(List<ContactsTodoItem> cycleItems, Date time) {
        // Keeps the first item with the fewest days between its start and time; a tie keeps the
        // earlier item and an empty list returns null. Because earlier starts round up, an
        // occurrence 36 hours before time (2 days) loses to one 36 hours after (1 day).
        ContactsTodoItem ret = null;
        long minDays = 0;
        for (ContactsTodoItem item : cycleItems) {
            if (ret == null) {
                ret = item;
                minDays = getIntervalDays(item.getCard().getStart(), time);
                continue;
            }
            long days = getIntervalDays(item.getCard().getStart(), time);
            if (minDays > days) {
                ret = item;
                minDays = days;
            }

        }
        return ret;
    }

    /**
     * 处理周期性日程的投影（只取一条：最接近指定时间的一条）
     *
     * @param items
     */
    private static void handleCycleCards(List<ContactsTodoItem> items, Date time) {
        // Series are keyed by getInfoId; every item of a series other than the chosen one is
        // removed from the given list itself, so the caller's list shrinks.
        Map<String, List<ContactsTodoItem>> cycleItems = new HashMap<String, List<ContactsTodoItem>>();
        for (ContactsTodoItem item : items) {
            List<ContactsTodoItem> list = cycleItems.get(item.getInfoId());
            if (list == null) {
                list = new ArrayList<ContactsTodoItem>();
                cycleItems.put(item.getInfoId(), list);
            }
            list.add(item);
        }

        for (Map.Entry<String, List<ContactsTodoItem>> entry : cycleItems.entrySet()) {
            List<ContactsTodoItem> value = entry.getValue();
            if (value.size() > 1) {
                ContactsTodoItem selectItem = findCardInCycle(value, time);
                for (ContactsTodoItem cti : value) {
                    if (cti != selectItem) {
                        items.remove(cti);
                    }
                }
            }
        }
    }

    /**
     * 处理周期性日程的投影
     */
    private static void handleCycleCardsInMonth(List<ContactsTodoItem> items, boolean needReverse) {
        // Series are keyed here by the card's getIsid, not by getInfoId as in handleCycleCards.
        Map<String, List<ContactsTodoItem>> cycleMap = new HashMap<>();
        for (ContactsTodoItem item : items) {
            List<ContactsTodoItem> cycle = cycleMap.get(item.getCard().getIsid());
            if (cycle == null) {
                cycle = new ArrayList<>();
                cycleMap.put(item.getCard().getIsid(), cycle);
            }
            cycle.add(item);
        }

        if (!cycleMap.isEmpty()) {
            Date todayZeroDate = getTodayZeroClock();
            for (Map.Entry<String, List<ContactsTodoItem>> entry : cycleMap.entrySet()) {
                List<ContactsTodoItem> list = entry.getValue();
                // 需要倒序时先倒序，否则保持正序
                if (needReverse) {
                    // Only the per-series list is reversed; the order of items is left as it was.
                    Collections.reverse(list);
                }

                if (list.size() > 1) {
                    ContactsTodoItem keepItem = null;
                    // If the last entry starts after today's midnight it is kept; if the first
                    // entry starts before midnight the first is kept; otherwise the first entry
                    // before midnight is compared with its predecessor and the one with fewer days
                    // to midnight wins, a tie going to the predecessor.
                    if (list.get(list.size() - 1).getCard().getStart().after(todayZeroDate)) {
                        keepItem = list.get(list.size() - 1);
                    } else if (!list.get(0).getCard().getStart().before(todayZeroDate)) {
                        // Example with midnight starts and today the 6th: series [10th, 5th, 1st]
                        // has a last entry not after today and a first not before, so index
                        // becomes 1; the 10th is 4 days away and the 5th 1 day, so the 5th is kept
                        // and the other two are removed.
                        int index = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getCard().getStart().before(todayZeroDate)) {
                                index = i;
                                break;
                            }
                        }

                        // If no entry starts before midnight, index stays 0 and the first entry is
                        // kept.
                        if (index > 0) {
                            long days1 = getIntervalDays(list.get(index - 1).getCard().getStart(), todayZeroDate);
                            long days2 = getIntervalDays(list.get(index).getCard().getStart(), todayZeroDate);
                            if (days1 > days2) {
                                keepItem = list.get(index);
                            } else {
                                keepItem = list.get(index - 1);
                            }
                        } else {
                            keepItem = list.get(0);
                        }
                    } else {
                        keepItem = list.get(0);
                    }

                    // Removal edits the list passed in, which groupByMonth iterates next.
                    for (ContactsTodoItem cti : list) {
                        if (cti != keepItem) {
                            items.remove(cti);
                        }
                    }
                }
            }

        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * True for null, an empty list, or a list whose entries are all null or empty.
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
     * VIP status, or this function access code, lifts the three-row cap.
     */
    private boolean canAccessMoreData() {
        return VipUtil.isVip() || VipUtil.hasFuncAccess("005001001");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Clicks on the VIP button open the rights view with a code chosen by scene mode; every
        // other event from child rows is passed on unchanged to this list's own listeners.
        if (e.getSource() instanceof VipButtonListItem) {
            if (sceneMode == SceneMode.SEARCH) {
                VipUtil.lookVipRights("005003001");
            } else {
                VipUtil.lookVipRights("005001001");
            }
        } else {
            this.fireActionEvent(e);
        }
    }
}
