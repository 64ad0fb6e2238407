/*
 * Holds the state behind a list pane of time-flow nodes: the stored nodes, view and grouping
 * types, sort settings, column metadata, cell renderers and row filters. It tells registered
 * listeners about changes through events that name their kind. Adds run each node through every
 * filter before storing it, while deletes match on getId and updates on getTfId. Column metadata
 * is built from the layout template on the first getColumnList call, which also picks the sort
 * key, so setLayouttemplate must come first. reSetModel restores most defaults but keeps
 * listeners, filters, templates and cell sizes.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneSorter;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;
import com.dordenia.framework.widget.basic.listView.IListView;

public class TimeFlowISListPaneModel {
    private TimePeriod timePeriod;
    private Percnode percnode;
    private List<TimeFlowISNode> dataList = new ArrayList<TimeFlowISNode>();
    private Istemplate istemplate;
    private Layouttemplate layouttemplate;
    private List<Map<String, String>> columnList;
    /**
     * curViewType starts at 0, and lastViewType starts equal to it until the first
     * setCurrentViewType call.
     */
    private int curViewType = 0;
    private int lastViewType = curViewType;
    private List<IsListPaneModelListener> listenerList = new ArrayList<IsListPaneModelListener>();
    /**
     * Default grouping code, which reSetModel restores; changing it through setViewGroupType sends
     * LISTVIEW_GROUP.
     */
    private int viewGroupType = 100;
    private Map<Integer, TableCellRenderer> cellRendererMap = new HashMap<Integer, TableCellRenderer>();
    private TableCellRenderer tableHeaderCellRenderer;
    /**
     * An empty sortKey tells getColumnList to take the sname of the "updatedtime" column.
     */
    private String sortKey;
    private int sortType;
    private BasicViewData[] changedDatas;
    private boolean block;
    private boolean finish;//已办标记
    private IsListPaneSorter sorter;
    private boolean multiChoose;
    private List<OListTableFilter> filters;
    private int cellWidth;
    private int cellHeight;

    public TimeFlowISListPaneModel() {

        this.columnList = new ArrayList<Map<String, String>>();
        this.sortKey = "";
        this.sortType = IListView.SORT_DESCENDING;
        this.block = false;//true 分组
        this.finish = false;
        this.sorter = new IsListPaneSorter();
        this.multiChoose = false;
        this.filters = new ArrayList<OListTableFilter>();
    }

    /**
     * Replaces the list, renderer map and column list with new instances, so references obtained
     * earlier from the getters stop tracking the model. No event is sent, and filters, listeners
     * and templates are left as they are.
     */
    public void reSetModel() {
        this.dataList = new ArrayList<TimeFlowISNode>();
        this.curViewType = 0;
        this.lastViewType = curViewType;
        this.viewGroupType = 100;
        this.cellRendererMap = new HashMap<Integer, TableCellRenderer>();
        this.columnList = new ArrayList<Map<String, String>>();
        this.sortKey = "";
        this.sortType = IListView.SORT_DESCENDING;
        this.block = false;//true 分组
        this.finish = false;
        this.sorter = new IsListPaneSorter();
        this.multiChoose = false;
    }

    public void addIsListPaneModelListener(IsListPaneModelListener l) {
        listenerList.add(l);
    }

    public void removeIsListPaneModelListener(IsListPaneModelListener l) {
        listenerList.remove(l);
    }

    /**
     * Listeners are called in the order they were added. The indexed loop reads the size again on
     * each pass, so a listener added during dispatch is also called.
     */
    private void fireIsListPaneChanged(IsListPaneModelEvent event) {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).isListPaneChanged(event);
        }
    }

    public int getCurrentViewType() {
        return curViewType;
    }

    public void setCurrentViewType(int newViewType) {
        // The old value is saved before it is overwritten, so getLastViewType returns the type in
        // force before this call. Setting the same value still sends LISTVIEW_CHANGE.
        lastViewType = curViewType;
        curViewType = newViewType;
        fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.LISTVIEW_CHANGE, curViewType));
    }

    public void addTimeFlowIS(TimeFlowISNode tfis) {
        // A node that any filter rejects is dropped without an event.
        if (isFilter(tfis)) {
            dataList.add(tfis);
            fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_ADD, tfis));
        }

    }

    /**
     * Unlike addTimeFlowIS, this always sends ISVIEW_ADD. The payload is the list of accepted
     * nodes, which is empty when the input is null or every node is rejected.
     */
    public void addIsList(List<TimeFlowISNode> list) {
        List<TimeFlowISNode> newList = new ArrayList<TimeFlowISNode>();
        if (list != null) {
            for (TimeFlowISNode isv : list) {
                if (isFilter(isv)) {
                    newList.add(isv);
                }
            }
        }

        this.dataList.addAll(newList);
        this.fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_ADD, newList));
    }

    /**
     * Matches are collected first and removed afterwards, so the index loop never sees a list that
     * shrinks under it. Every node with that id is removed, and nothing happens when none matches.
     */
    public void deleteTimeFlowIS(String isid) {
        List<TimeFlowISNode> tfis = new ArrayList<TimeFlowISNode>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getId().equals(isid)) {
                TimeFlowISNode view = dataList.get(i);
                tfis.add(view);
            }
        }
        if ((tfis != null) && (tfis.size() > 0)) {
            if (tfis.size() == 1) {
                dataList.remove(tfis.get(0));
                fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_DELETE, tfis.get(0)));
            } else {
                // With several matches, all of them are removed before any event is sent, so
                // listeners always see the list with every match already gone.
                for (TimeFlowISNode node : tfis) {
                    dataList.remove(node);
                }
                for (TimeFlowISNode node : tfis) {
                    fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_DELETE, node));
                }

            }
        }
    }

    /**
     * Matches on tfId rather than id, replaces only the first match and sends one ISVIEW_UPDATE.
     * With no match the node is not added and no event is sent; filters are not applied here.
     */
    public void updateTimeFlowIS(TimeFlowISNode tis) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getTfId().equals(tis.getTfId())) {
                dataList.set(i, tis);
                fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_UPDATE, tis));
                break;
            }
        }
    }

    public List<TimeFlowISNode> getDataList() {
        return dataList;
    }

    public int getViewGroupType() {
        return viewGroupType;
    }

    public void setViewGroupType(int viewGroupType) {
        this.viewGroupType = viewGroupType;
        fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.LISTVIEW_GROUP, viewGroupType));
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }

    public Percnode getPercnode() {
        return percnode;
    }

    public void setPercnode(Percnode percnode) {
        this.percnode = percnode;
    }

    /**
     * Stores the given list itself, with no filtering and no event.
     */
    public void setDataList(List<TimeFlowISNode> dataList) {
        this.dataList = dataList;
    }

    public Istemplate getIstemplate() {
        return istemplate;
    }

    public void setIstemplate(Istemplate istemplate) {
        this.istemplate = istemplate;
    }

    public Layouttemplate getLayouttemplate() {
        return layouttemplate;
    }

    public void setLayouttemplate(Layouttemplate layouttemplate) {
        this.layouttemplate = layouttemplate;
    }

    public Map<Integer, TableCellRenderer> getCellRendererMap() {
        return cellRendererMap;
    }

    public void setCellRendererMap(Map<Integer, TableCellRenderer> cellRendererMap) {
        this.cellRendererMap = cellRendererMap;
    }

    /**
     * Builds the columns only while the list is empty and a layout template is set. It looks for
     * the Tabletpl named "iscolumn" and turns each Td of its first row into a map with "name" and
     * "sname". For example, a Td with name "updatedtime" and sname "ut" adds {name=updatedtime,
     * sname=ut}, and while sortKey is empty the second step then sets sortKey to "ut".
     */
    public List<Map<String, String>> getColumnList() {
        Map<String, String> colMap = null;
        if (columnList.isEmpty() && layouttemplate != null) {
            List<Tabletpl> tplList = layouttemplate.getTabletpl();
            Tabletpl colTpl = null;
            for (int i = 0; i < tplList.size(); i++) {
                if (tplList.get(i).getName().equals("iscolumn")) {
                    colTpl = tplList.get(i);
                    break;
                }
            }
            if (colTpl != null) {
                List<Td> tdList = colTpl.getTr().get(0).getTd();
                for (int i = 0; i < tdList.size(); i++) {
                    colMap = new HashMap<String, String>();
                    colMap.put("name", tdList.get(i).getName());
                    colMap.put("sname", tdList.get(i).getSname());
                    columnList.add(colMap);
                }
            }
        }
        // 初始化排序列信息
        if (this.sortKey.isEmpty()) {
            // The loop does not break, so if several columns are named "updatedtime" the last one
            // wins. While no column matches, this scan runs again on every call.
            Iterator<Map<String, String>> it = this.columnList.iterator();
            while (it.hasNext()) {
                Map<String, String> map = it.next();
                if (map.get("name").equals("updatedtime")) {
                    this.sortKey = map.get("sname");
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

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isMultiChoose() {
        return this.multiChoose;
    }

    public void setMultiChoose(boolean multiChoose) {
        // Sends MULTIPLE_CHOOSE with the new flag.
        this.multiChoose = multiChoose;
        this.fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.MULTIPLE_CHOOSE, multiChoose));
    }

    public List<OListTableFilter> getFilters() {
        return this.filters;
    }

    public void setFilters(List<OListTableFilter> filters) {
        // Nodes already stored are not checked against the new filters. The filters only act on
        // later adds, and DATA_RELOAD hands listeners the current list.
        this.filters = filters;
        this.fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.DATA_RELOAD, this.dataList));
    }

    public void addFilter(OListTableFilter filter) {
        this.filters.add(filter);
        this.fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.DATA_RELOAD, this.dataList));
    }

    private boolean isFilter(TimeFlowISNode isv)   //过滤条件的展示与隐藏
    {
        // Filters are combined with AND: the first rejection returns false, and an empty filter
        // list accepts every node.
        boolean accepted = true;
        if (!filters.isEmpty()) {
            for (OListTableFilter filter : getFilters()) {
                accepted = filter.filterData(isv);
                if (!accepted) {
                    return accepted;
                }
            }
        }
        return accepted;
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
