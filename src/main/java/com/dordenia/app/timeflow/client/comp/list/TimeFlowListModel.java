/*
 * Holds the data and display state of the TimeFlow list: rows as TimeFlowISNode arrays, view type,
 * grouping, columns, renderers, sort key and order, multi-select and cell size. The mutators for
 * view type, grouping, multi-select and row loading synchronously notify registered
 * TimeFlowListModelListener objects with a TimeFlowListModelEvent carrying the new value. The
 * other setters change state silently, so views must read it back themselves. reSetModel restores
 * most fields to their defaults and also drops all listeners, so they must be registered again
 * afterwards.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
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
import com.dordenia.framework.widget.basic.listView.IListView;

/**
 * <p/>
 * 显示列表的数据模型（典型的mvc）
 */
public class TimeFlowListModel {

    /**
     * Each single call such as add, clear or addAll takes the list's lock, but iterating it is not
     * covered by that lock.
     */
    private List<TimeFlowISNode[]> dataList = Collections.synchronizedList(new ArrayList<TimeFlowISNode[]>());


    //表格列
    private List<Map<String, String>> columnList;

    //当前视图类型
    private int curViewType = 0x0000000C;
    //前一次视图类型
    private int lastViewType = curViewType;

    //视图变化事件监听列表
    private List<TimeFlowListModelListener> listenerList = new ArrayList<TimeFlowListModelListener>();
    //IS文件收发回执监听列表
    private List<IsListViewListener> viewListenerList = new ArrayList<IsListViewListener>();

    /**
     * Default grouping value, also restored by reSetModel.
     */
    private int viewGroupType = 100;
    private Map<Integer, TableCellRenderer> cellRendererMap = new HashMap<Integer, TableCellRenderer>();

    //TableHeader渲染
    private TableCellRenderer tableHeaderCellRenderer;

    /**
     * An empty sortKey counts as unset: getColumnList then replaces it with the header text of the
     * updatedtime column, not with its name.
     */
    private String sortKey;

    private int sortType;

    private BasicViewData[] changedDatas;

    //是否多选
    private boolean multiChoose;

    private int cellHeight;

    private int cellWidth;

    public TimeFlowListModel() {
        columnList = new ArrayList<Map<String, String>>();
        sortKey = "";
        // Rows sort descending until setSortType says otherwise.
        sortType = IListView.SORT_DESCENDING;
        multiChoose = false;
    }

    /**
     * Restores defaults and discards both listener lists without firing any event;
     * tableHeaderCellRenderer, changedDatas and the cell sizes keep their values.
     */
    public void reSetModel() {
        // A new list replaces the old one instead of clearing it, so a list obtained earlier from
        // getDataList keeps its rows and is no longer the model's.
        dataList = Collections.synchronizedList(new ArrayList<TimeFlowISNode[]>());

        //当前视图类型
        curViewType = 0x0000000C;
        //前一次视图类型
        lastViewType = curViewType;

        //视图变化事件监听列表
        listenerList = new ArrayList<TimeFlowListModelListener>();
        //IS文件收发回执监听列表
        viewListenerList = new ArrayList<IsListViewListener>();

        //视图分组方式
        viewGroupType = 100;

        //表格列渲染器
        cellRendererMap = new HashMap<Integer, TableCellRenderer>();
        //表格列
        columnList = new ArrayList<Map<String, String>>();

        sortKey = "";
        sortType = IListView.SORT_DESCENDING;

        //多选标记
        multiChoose = false;
    }

    public void addTimeFlowListModelListener(TimeFlowListModelListener l) {
        listenerList.add(l);
    }

    public void removeTimeFlowListModelListener(TimeFlowListModelListener l) {
        listenerList.remove(l);
    }

    public void addIsListViewListener(IsListViewListener l) {
        viewListenerList.add(l);
    }

    public void removeIsListViewListener(IsListViewListener l) {
        viewListenerList.remove(l);
    }

    /**
     * Calls listeners in registration order on the caller's thread; if one throws, those after it
     * are not called.
     */
    private void fireListModelChanged(TimeFlowListModelEvent event) {
        for (int i = 0; i < listenerList.size(); i++) {
            TimeFlowListModelListener listener = listenerList.get(i);
            listener.listModelChanged(event);
        }
    }

    public int getCurrentViewType() {
        return curViewType;
    }

    public void setCurrentViewType(int newViewType) {

        // lastViewType takes the previous type even when newViewType equals it, and the event
        // fires in either case.
        this.lastViewType = curViewType;
        this.curViewType = newViewType;
        fireListModelChanged(new TimeFlowListModelEvent(this, TimeFlowListModelEvent.VIEW_CHANGE, this.curViewType));
    }

    public void addIsList(List<TimeFlowISNode[]> list) {
        // The copy gives listeners only the rows added by this call, not all of dataList; a null
        // argument adds nothing but still fires VIEW_ADD with an empty list.
        List<TimeFlowISNode[]> nList = new ArrayList<TimeFlowISNode[]>();
        if (list != null) {
            for (TimeFlowISNode[] isv : list) {
                nList.add(isv);
            }
        }
        dataList.addAll(nList);
        fireListModelChanged(new TimeFlowListModelEvent(this, TimeFlowListModelEvent.VIEW_ADD, nList));
    }

    //重新刷新数据
    public void reLoadData(List<TimeFlowISNode[]> list) {
        // A null argument leaves dataList empty and still fires DATA_RELOAD, with an empty list as
        // its data.
        List<TimeFlowISNode[]> nList = new ArrayList<TimeFlowISNode[]>();
        if (list != null) {
            for (TimeFlowISNode[] isv : list) {
                nList.add(isv);
            }
        }
        dataList.clear();
        dataList.addAll(nList);
        fireListModelChanged(new TimeFlowListModelEvent(this, TimeFlowListModelEvent.DATA_RELOAD, nList));
    }

    //重新清空数据
    public void clearDataList() {
        // No event is fired here; the null check covers a null list passed to setDataList.
        if (this.dataList != null) {
            this.dataList.clear();
        }
    }

    public List<TimeFlowISNode[]> getDataList() {
        return dataList;
    }

    public int getViewGroupType() {
        return viewGroupType;
    }

    public void setViewGroupType(int viewGroupType) {
        this.viewGroupType = viewGroupType;
        // The grouping value is boxed to an Integer as the event data.
        fireListModelChanged(new TimeFlowListModelEvent(this, TimeFlowListModelEvent.VIEW_GROUP, viewGroupType));
    }

    public void setDataList(List<TimeFlowISNode[]> dataList) {
        // The list is stored without the synchronizedList wrapper and without firing an event.
        this.dataList = dataList;
    }

    public Map<Integer, TableCellRenderer> getCellRendererMap() {
        return cellRendererMap;
    }

    public void setCellRendererMap(Map<Integer, TableCellRenderer> cellRendererMap) {
        this.cellRendererMap = cellRendererMap;
    }

    /**
     * On a call that finds the list empty, this adds four default columns, each a map with name as
     * the data key and sname as the localized header. Example: with columnList and sortKey both
     * empty, one call adds localtitle, updatedtime, dsize and dformat, then sets sortKey to
     * updatedtime's header text. columnList must not be null.
     */
    public List<Map<String, String>> getColumnList() {
        Map<String, String> colMap = null;
        if (columnList.isEmpty()) {
            colMap = new HashMap<String, String>();
            colMap.put("name", "localtitle");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Title"));
            columnList.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "updatedtime");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Updatedtime"));
            columnList.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "dsize");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Size"));
            columnList.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "dformat");
            colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Format"));
            columnList.add(colMap);
        }
        if (sortKey.isEmpty()) {
            for (Iterator<Map<String, String>> it = columnList.iterator(); it.hasNext(); ) {
                Map<String, String> map = it.next();
                // Every column, including ones from setColumnList, needs a name entry or equals
                // throws; if no column is named updatedtime, sortKey stays empty and this scan
                // repeats on the next call.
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

    /**
     * sortKey must not be null, since getColumnList calls isEmpty on it.
     */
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

    public void setMultiChoose(boolean multiChoose) {
        this.multiChoose = multiChoose;
        // The flag is boxed to a Boolean as the event data.
        fireListModelChanged(new TimeFlowListModelEvent(this, TimeFlowListModelEvent.MULTIPLE_CHOOSE, multiChoose));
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
