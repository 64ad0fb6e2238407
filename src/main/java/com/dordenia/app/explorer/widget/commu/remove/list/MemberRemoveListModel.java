/*
 * Holds the rows and view settings of a member-removal list and notifies registered listeners of
 * changes. Adding or reloading rows, and changing the view type, grouping or multi-select flag,
 * each build a MemberRemoveListModelEvent and dispatch it synchronously. Setters for sort,
 * renderers, columns and cell size only store values and fire nothing, so a view must re-read them
 * itself. getColumnList supplies default columns and a default sort key on first use.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

public class MemberRemoveListModel {

    /**
     * Wrapped by Collections.synchronizedList, so each single call locks the list; iterating it
     * still needs the caller to hold that lock.
     */
    private List<MemberRemoveData[]> dataList;
    private int curViewType;
    private int lastViewType;
    private List<MemberRemoveListModelListener> listenerList;
    private List<IsListViewListener> viewListenerList;
    private int viewGroupType;
    private Map<Integer, TableCellRenderer> cellRendererMap;
    private TableCellRenderer tableHeaderCellRenderer;
    private List<Map<String, String>> columnList;
    /**
     * Empty until set, or until getColumnList fills it with a column label.
     */
    private String sortKey;
    private int sortType;
    private BasicViewData[] changedDatas;
    private boolean multiChoose;
    private int cellWidth;
    private int cellHeight;

    /**
     * Defaults are view type 12 (also copied as the last type), group type 100, sort type 301, no
     * sort key and single selection.
     */
    public MemberRemoveListModel() {
        dataList = Collections.synchronizedList(new ArrayList<MemberRemoveData[]>());
        curViewType = 12;
        lastViewType = curViewType;
        listenerList = new ArrayList<>();
        viewListenerList = new ArrayList<>();
        viewGroupType = 100;
        cellRendererMap = new HashMap<>();
        columnList = new ArrayList<>();
        sortKey = "";
        sortType = 301;
        multiChoose = false;
    }

    /**
     * Restores the constructor defaults by replacing every collection, which also drops all
     * registered listeners. The header renderer, changed data and cell sizes keep their values.
     */
    public void reSetModel() {

        dataList = Collections.synchronizedList(new ArrayList<MemberRemoveData[]>());
        curViewType = 12;
        lastViewType = curViewType;
        listenerList = new ArrayList<>();
        viewListenerList = new ArrayList<>();
        viewGroupType = 100;
        cellRendererMap = new HashMap<>();
        columnList = new ArrayList<>();
        sortKey = "";
        sortType = 301;
        multiChoose = false;
    }

    public void addTimeFlowListModelListener(MemberRemoveListModelListener l) {
        listenerList.add(l);
    }

    public void removeTimeFlowListModelListener(MemberRemoveListModelListener l) {
        listenerList.remove(l);
    }

    public void addIsListViewListener(IsListViewListener l) {
        viewListenerList.add(l);
    }

    public void removeIsListViewListener(IsListViewListener l) {
        viewListenerList.remove(l);
    }

    /**
     * Calls listeners on the caller's thread in registration order; a listener that throws stops
     * delivery to those after it.
     */
    private void fireListModelChanged(MemberRemoveListModelEvent event) {

        for (int i = 0; i < listenerList.size(); i++) {
            MemberRemoveListModelListener timeFlowModelListener = listenerList.get(i);
            timeFlowModelListener.listModelChanged(event);
        }
    }

    public int getCurrentViewType() {
        return curViewType;
    }

    /**
     * Always records the old type and fires VIEW_CHANGE, even for an unchanged value. For example,
     * moving from 12 to 5 leaves last 12 and current 5, and setting 5 again leaves both at 5.
     */
    public void setCurrentViewType(int newViewType) {
        lastViewType = curViewType;
        curViewType = newViewType;
        fireListModelChanged(new MemberRemoveListModelEvent(this, MemberRemoveListModelEvent.VIEW_CHANGE, curViewType));
    }

    /**
     * Copies the incoming rows into a new list so the event payload does not share the caller's
     * list, though the arrays are shared. A null list counts as empty and still fires VIEW_ADD.
     */
    public void addIsList(List<MemberRemoveData[]> list) {
        List<MemberRemoveData[]> newList = new ArrayList<>();
        if (null != list) {
            for (MemberRemoveData[] isv : list) {
                newList.add(isv);
            }
        }
        dataList.addAll(newList);
        fireListModelChanged(new MemberRemoveListModelEvent(this, MemberRemoveListModelEvent.VIEW_ADD, newList));
    }

    /**
     * Same copying as addIsList, but clears existing rows first and fires DATA_RELOAD. The clear
     * and the add are two separate locked calls, so another thread can see the empty list between
     * them.
     */
    public void reLoadData(List<MemberRemoveData[]> list) {
        List<MemberRemoveData[]> newList = new ArrayList<>();
        if (null != list) {
            for (MemberRemoveData[] isv : list) {
                newList.add(isv);
            }
        }
        dataList.clear();
        dataList.addAll(newList);
        fireListModelChanged(new MemberRemoveListModelEvent(this, MemberRemoveListModelEvent.DATA_RELOAD, newList));
    }

    /**
     * Unlike reLoadData this fires no event, so listeners are not told the rows are gone.
     */
    public void clearDataList() {
        if (null != dataList) {
            dataList.clear();
        }
    }

    public List<MemberRemoveData[]> getDataList() {
        return dataList;
    }

    public int getViewGroupType() {
        return viewGroupType;
    }

    public void setViewGroupType(int viewGroupType) {
        this.viewGroupType = viewGroupType;
        fireListModelChanged(new MemberRemoveListModelEvent(this, MemberRemoveListModelEvent.VIEW_GROUP, viewGroupType));
    }

    /**
     * Keeps the given list itself, without copying or wrapping it, and fires no event.
     */
    public void setDataList(List<MemberRemoveData[]> dataList) {
        this.dataList = dataList;
    }

    public Map<Integer, TableCellRenderer> getCellRendererMap() {
        return cellRendererMap;
    }

    public void setCellRendererMap(Map<Integer, TableCellRenderer> cellRendererMap) {
        this.cellRendererMap = cellRendererMap;
    }

    /**
     * When no columns exist, adds four defaults keyed by name (localtitle, updatedtime, dsize,
     * dformat) with labels looked up through UIAdapterUtil. An empty sort key becomes the sname
     * label of the updatedtime column, so every column map needs a name entry. A list without
     * updatedtime leaves the key empty.
     */
    public List<Map<String, String>> getColumnList() {

        Map<String, String> colMap = null;

        if (columnList.isEmpty()) {
            colMap = new HashMap<>();
            colMap.put("name", "localtitle");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Title"));
            columnList.add(colMap);
            colMap = new HashMap<>();
            colMap.put("name", "updatedtime");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Updatedtime"));
            columnList.add(colMap);
            colMap = new HashMap<>();
            colMap.put("name", "dsize");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Size"));
            columnList.add(colMap);
            colMap = new HashMap<>();
            colMap.put("name", "dformat");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Format"));
            columnList.add(colMap);
        }
        if (sortKey.isEmpty()) {
            Iterator<Map<String, String>> iterator = columnList.iterator();
            while (iterator.hasNext()) {
                Map<String, String> map = iterator.next();
                if (map.get("name").equals("updatedtime")) {
                    sortKey = map.get("sname");
                }
            }
        }
        return columnList;
    }

    public void setColumnList(List<Map<String, String>> columnList) {
        this.columnList = columnList;
    }

    public int getLastViewType() {
        return lastViewType;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public BasicViewData[] getChangedDatas() {
        return changedDatas;
    }

    public void setChangedDatas(BasicViewData[] changedDatas) {
        this.changedDatas = changedDatas;
    }

    public boolean isMultiChoose() {
        return multiChoose;
    }

    /**
     * Fires MULTIPLE_CHOOSE with the new flag even when it is unchanged.
     */
    public void setMultiChoose(boolean multiChoose) {
        this.multiChoose = multiChoose;
        fireListModelChanged(new MemberRemoveListModelEvent(this, MemberRemoveListModelEvent.MULTIPLE_CHOOSE, multiChoose));
    }

    public TableCellRenderer getTableHeaderCellRenderer() {
        return tableHeaderCellRenderer;
    }

    public void setTableHeaderCellRenderer(TableCellRenderer tableHeaderCellRenderer) {
        this.tableHeaderCellRenderer = tableHeaderCellRenderer;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }
}
