package com.dordenia.app.contacts.view.list.model;

import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.view.list.event.ContactsListPaneModelEvent;
import com.dordenia.app.contacts.view.list.event.ContactsListPaneModelListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;
import com.dordenia.framework.widget.basic.listView.IListView;

/**
 * @Title: ContactsListPaneModel.java
 * @Package com.dordenia.app.contacts.view.list.model
 * @Description: 伙伴listView数据模型
 */
public class ContactsListPaneModel {
    /**
     * Holds only items that every filter accepted when they were added; setDataList and edits
     * through getDataList bypass the filters.
     */
    private List<ContactsItem> dataList = new ArrayList<ContactsItem>();

    private List<Map<String, String>> columnList;

    private int curViewType = 0;
    /**
     * Copied from curViewType just before each change, so it names the view shown before the
     * latest LISTVIEW_CHANGE.
     */
    private int lastViewType = curViewType;

    private List<ContactsListPaneModelListener> listenerList = new ArrayList<ContactsListPaneModelListener>();

    private List<IsListViewListener> listViewListenerList = new ArrayList<IsListViewListener>();
    private List<KeyListener> keyListeners = new ArrayList<KeyListener>();

    /**
     * Default group type, restored by reSetModel.
     */
    private int viewGroupType = 100;

    private Map<Integer, TableCellRenderer> cellRendererMap = new HashMap<Integer, TableCellRenderer>();
    private TableCellRenderer tableHeaderCellRenderer;
    //排序属性
    private String sortKey;
    /**
     * 300 is ascending and 301 is descending, as in ContactsListPaneSorter.
     */
    private int sortType;
    private BasicViewData[] changedDatas;
    private ContactsListPaneSorter sorter;

    private boolean multiChoose;

    private List<OListTableFilter> filters;

    private String showMsg;
    private int cellWidth;

    //日志
    protected static Logger log = OriLog.getLogger(ContactsListPaneModel.class);

    /**
     * Description: ContactsListPaneModel构造函数
     */
    public ContactsListPaneModel() {
        columnList = new ArrayList<Map<String, String>>();
        // Starts empty so the first getColumnList call fills it with the label of the name column.
        sortKey = "";
        sortType = IListView.SORT_ASCENDING;
        sorter = new ContactsListPaneSorter();
        multiChoose = true;
        filters = new ArrayList<OListTableFilter>();
        showMsg = "";
        cellWidth = 470;
    }

    /**
     * @Methods Name reSetModel
     * @return void
     */
    public void reSetModel() {
        // Returns the view state to the constructor defaults without firing any event. Listeners,
        // filters, showMsg, cellWidth and the header renderer are kept. The new sorter drops any
        // earlier sort result.
        dataList = new ArrayList<ContactsItem>();
        curViewType = 0;
        lastViewType = curViewType;

        viewGroupType = 100;

        cellRendererMap = new HashMap<Integer, TableCellRenderer>();
        columnList = new ArrayList<Map<String, String>>();
        sortKey = "";
        sortType = IListView.SORT_ASCENDING;
        sorter = new ContactsListPaneSorter();
        multiChoose = true;
    }

    /**
     * @Methods Name addContactsListPaneModelListener
     * @param l  ContactsListPaneModelListener
     * @return void
     */
    public void addContactsListPaneModelListener(ContactsListPaneModelListener l) {
        listenerList.add(l);
    }

    /**
     * @Methods Name removeContactsListPaneModelListener
     * @param l ContactsListPaneModelListener
     * @return void
     */
    public void removeContactsListPaneModelListener(ContactsListPaneModelListener l) {
        listenerList.remove(l);
    }

    /**
     * @Methods Name addIsListViewListener
     * @param l IsListViewListener
     * @return void
     */
    public void addIsListViewListener(IsListViewListener l) {
        listViewListenerList.add(l);
    }

    /**
     * @Methods Name removeIsListViewListener
     * @param l IsListViewListener
     * @return void
     */
    public void removeIsListViewListener(IsListViewListener l) {
        listViewListenerList.remove(l);
    }

    /**
     * @Methods Name addKeyListener
     * @param l KeyListener
     * @return void
     */
    public void addKeyListener(KeyListener l) {
        keyListeners.add(l);
    }

    /**
     * @Methods Name removeKeyListener
     * @param l KeyListener
     * @return void
     */
    public void removeKeyListener(KeyListener l) {
        keyListeners.remove(l);
    }

    /**
     * @Methods Name fireIsListPaneChanged
     * @param event ContactsListPaneModelEvent
     * @return void
     */
    private void fireIsListPaneChanged(ContactsListPaneModelEvent event) {
        // Listeners run in registration order on the calling thread. An exception from one of them
        // stops the remaining listeners.
        for (int i = 0; i < listenerList.size(); i++) {
            ContactsListPaneModelListener listener = listenerList.get(i);
            listener.contactListPaneChanged(event);
        }
    }

    /**
     * @Methods Name getCurrentViewType
     * @return int
     */
    public int getCurrentViewType() {
        return curViewType;
    }

    /**
     * @Methods Name setCurrentViewType
     * @param newViewType int
     * @return void
     */
    public void setCurrentViewType(int newViewType) {
        // The old type is saved before it is overwritten, so getLastViewType already reports the
        // previous view while listeners handle the event. The event carries the new type.
        lastViewType = curViewType;
        curViewType = newViewType;
        fireIsListPaneChanged(new ContactsListPaneModelEvent(this, ContactsListPaneModelEvent.LISTVIEW_CHANGE, curViewType));
    }

    /**
     * @Methods Name addItem
     * @param file ContactsItem
     * @return void
     */
    public void addItem(ContactsItem file) {
        // An item that a filter rejects is dropped with no event.
        if (isFilter(file)) {
            dataList.add(file);
            fireIsListPaneChanged(new ContactsListPaneModelEvent(this, ContactsListPaneModelEvent.VIEW_ADD, file));
        }
    }

    /**
     * @Methods Name addItems
     * @param list List<ContactsItem>
     * @return void
     */
    public void addItems(List<ContactsItem> list) {
        // Filters first and then adds the accepted items in one batch. Listeners get a single
        // VIEW_ADD whose data is the List of accepted items. If no item passes, nothing is added
        // and no event fires.
        List<ContactsItem> newList = new ArrayList<ContactsItem>();
        for (ContactsItem file : list) {
            if (isFilter(file)) {
                newList.add(file);
            }
        }
        if (newList.isEmpty()) {
            return;
        }
        dataList.addAll(newList);
        fireIsListPaneChanged(new ContactsListPaneModelEvent(this, ContactsListPaneModelEvent.VIEW_ADD, newList));
    }

    /**
     * @Methods Name deleteItem
     * @param id String
     * @return void
     */
    public void deleteItem(String id) {
        // Removes only the first item with a matching id, then stops. The event carries the
        // removed item. An unknown id changes nothing and fires no event. An entry whose check
        // throws is logged and skipped.
        for (int i = 0; i < dataList.size(); i++) {
            try {
                if (dataList.get(i).getId().equals(id)) {
                    ContactsItem item = dataList.get(i);
                    dataList.remove(i);
                    fireIsListPaneChanged(new ContactsListPaneModelEvent(this, ContactsListPaneModelEvent.VIEW_DELETE, item));
                    return;
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }

        }
    }

    /**
     * @Methods Name updateItem
     * @param item ContactsItem
     * @return void
     */
    public void updateItem(ContactsItem item) {
        // Replaces the first item with the same id in place, so it keeps its position. If no id
        // matches, the item is not added and no event fires.
        for (int i = 0; i < dataList.size(); i++) {
            try {
                if (dataList.get(i).getId().equals(item.getId())) {
                    dataList.set(i, item);
                    fireIsListPaneChanged(new ContactsListPaneModelEvent(this, ContactsListPaneModelEvent.VIEW_UPDATE, item));
                    return;
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * @Methods Name getDataList
     * @return List<ContactsItem>
     */
    public List<ContactsItem> getDataList() {
        // Returns the live list, not a copy; changes made through it fire no events.
        return dataList;
    }

    /**
     * @Methods Name getViewGroupType
     * @return int
     */
    public int getViewGroupType() {
        return viewGroupType;
    }

    /**
     * @Methods Name setViewGroupType
     * @param viewGroupType int
     * @return void
     */
    public void setViewGroupType(int viewGroupType) {
        this.viewGroupType = viewGroupType;
        fireIsListPaneChanged(new ContactsListPaneModelEvent(this, ContactsListPaneModelEvent.LISTVIEW_GROUP, viewGroupType));
    }

    /**
     * @Methods Name setDataList
     * @param dataList List<ContactsItem>
     * @return void
     */
    public void setDataList(List<ContactsItem> dataList) {
        // Replaces the list without applying filters or firing an event.
        this.dataList = dataList;
    }

    /**
     * @Methods Name getCellRendererMap
     * @return Map<Integer,TableCellRenderer>
     */
    public Map<Integer, TableCellRenderer> getCellRendererMap() {
        return cellRendererMap;
    }

    /**
     * @Methods Name setCellRendererMap
     * @param cellRendererMap Map<Integer,TableCellRenderer>
     * @return void
     */
    public void setCellRendererMap(Map<Integer, TableCellRenderer> cellRendererMap) {
        this.cellRendererMap = cellRendererMap;
    }

    /**
     * @Methods Name getColumnList
     * @return List<Map<String,String>>
     */
    public List<Map<String, String>> getColumnList() {
        // Builds the three default sort columns when the list is empty. Each map holds the data
        // key under "name" and the localized label under "sname"; the data keys match the keys
        // that ContactsViewConverter writes into rows.
        Map<String, String> colMap = null;
        // 初始化排序属性列表并设定默认值
        if (columnList.isEmpty()) {
            colMap = new HashMap<String, String>();
            colMap.put("name", "name");
            colMap.put("sname", UIAdapterUtil.getInstance().getLocalString("Contacts_Sort_name"));
            columnList.add(colMap);

            //创建时间
            colMap = new HashMap<String, String>();
            colMap.put("name", "createTime");
            colMap.put("sname", UIAdapterUtil.getInstance().getLocalString("Contacts_Sort_createtime"));
            columnList.add(colMap);

            //更新时间
            colMap = new HashMap<String, String>();
            colMap.put("name", "updateTime");
            colMap.put("sname", UIAdapterUtil.getInstance().getLocalString("Contacts_Sort_updatetime"));
            columnList.add(colMap);
        }
        // While no sort key is set, it defaults to the label of the "name" column. The sort key
        // always stores a label, not a data key.
        if (sortKey.isEmpty()) {
            for (Iterator<Map<String, String>> it = columnList.iterator(); it.hasNext(); ) {
                Map<String, String> map = it.next();
                if (map.get("name").equals("name")) {
                    sortKey = map.get("sname");
                }
            }
        }
        return columnList;
    }

    /**
     * @Methods Name setColumnList
     * @param columnList List<Map<String,String>>
     * @return void
     */
    public void setColumnList(List<Map<String, String>> columnList) {
        this.columnList = columnList;
    }

    /**
     * @Methods Name getLastViewType
     * @return int
     */
    public int getLastViewType() {
        return lastViewType;
    }

    /**
     * @Methods Name getSortKey
     * @return String
     */
    public String getSortKey() {
        return sortKey;
    }

    /**
     * @Methods Name setSortKey
     * @param sortKey String
     * @return void
     */
    public void setSortKey(String sortKey) {
        // Only stores the value; no sort runs and no event fires. The same holds for setSortType.
        this.sortKey = sortKey;
    }

    /**
     * @return the sortType
     */
    public int getSortType() {
        return sortType;
    }

    /**
     * @param sortType the sortType to set
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * @return the changedDatas
     */
    public BasicViewData[] getChangedDatas() {
        return changedDatas;
    }

    /**
     * @param changedDatas the changedDatas to set
     */
    public void setChangedDatas(BasicViewData[] changedDatas) {
        this.changedDatas = changedDatas;
    }

    /**
     * @return the listViewListenerList
     */
    public List<IsListViewListener> getListViewListenerList() {
        return listViewListenerList;
    }

    /**
     * @param listViewListenerList the listViewListenerList to set
     */
    public void setListViewListenerList(List<IsListViewListener> listViewListenerList) {
        this.listViewListenerList = listViewListenerList;
    }

    /**
     * @return the keyListeners
     */
    public List<KeyListener> getKeyListeners() {
        return keyListeners;
    }

    /**
     * @param keyListeners the keyListeners to set
     */
    public void setKeyListeners(List<KeyListener> keyListeners) {
        this.keyListeners = keyListeners;
    }

    /**
     * @return the multiChoose
     */
    public boolean isMultiChoose() {
        return multiChoose;
    }

    /**
     * @param multiChoose the multiChoose to set
     */
    public void setMultiChoose(boolean multiChoose) {
        this.multiChoose = multiChoose;
        // The event data is the boxed boolean.
        fireIsListPaneChanged(new ContactsListPaneModelEvent(this, ContactsListPaneModelEvent.MULTIPLE_CHOOSE, multiChoose));
    }

    /**
     * @return the filters
     */
    public List<OListTableFilter> getFilters() {
        return filters;
    }

    /**
     * @param filters the filters to set
     */
    public void setFilters(List<OListTableFilter> filters) {
        this.filters = filters;
    }

    /**
     * @Methods Name addFilter
     * @param filter OListTableFilter
     * @return void
     */
    public void addFilter(OListTableFilter filter) {
        // Applies only to items added later; items already in dataList are not checked again.
        filters.add(filter);
    }

    /**
     * @Methods Name isFilter
     * @param file ContactsItem
     * @return boolean
     */
    private boolean isFilter(ContactsItem file) {
        // Returns true to keep the item. With no filters every item is kept. Otherwise every
        // filter must accept it, and checking stops at the first filter that rejects it.
        boolean accepted = true;
        if (!filters.isEmpty()) {
            for (OListTableFilter filter : getFilters()) {
                accepted = filter.filterData(file);
                if (!accepted) {
                    return accepted;
                }
            }
        }
        return accepted;
    }

    /**
     * @return the tableHeaderCellRenderer
     */
    public TableCellRenderer getTableHeaderCellRenderer() {
        return tableHeaderCellRenderer;
    }

    /**
     * @param tableHeaderCellRenderer the tableHeaderCellRenderer to set
     */
    public void setTableHeaderCellRenderer(TableCellRenderer tableHeaderCellRenderer) {
        this.tableHeaderCellRenderer = tableHeaderCellRenderer;
    }

    /**
     * @return the showMsg
     */
    public String getShowMsg() {
        return showMsg;
    }

    /**
     * @param showMsg the showMsg to set
     */
    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
        // The event carries the message. ContactsViewConverter turns a String into a row that
        // holds it under "showMsg".
        fireIsListPaneChanged(new ContactsListPaneModelEvent(this, ContactsListPaneModelEvent.VIEW_SHOWMSG, showMsg));
    }

    /**
     * @return the cellWidth
     */
    public int getCellWidth() {
        return cellWidth;
    }

    /**
     * @param cellWidth the cellWidth to set
     */
    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    /**
     * @return the sorter
     */
    public ContactsListPaneSorter getSorter() {
        return sorter;
    }

    /**
     * @param sorter the sorter to set
     */
    public void setSorter(ContactsListPaneSorter sorter) {
        this.sorter = sorter;
    }


}
