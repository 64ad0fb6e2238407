/*
 * Holds the state behind a list pane of TimeFlowIS items: the item list, view and grouping mode,
 * column definitions, sort key and order, multi-select flags, cell renderers and filters. Changes
 * to data, view type, grouping, multi-select mode and filters are reported synchronously to
 * registered IsListPaneModelListener objects through one dispatch method, each event carrying a
 * kind and a payload. Items added through the add methods must first pass every filter. Columns
 * are built lazily from the layout template on the first getColumnList call, which also picks a
 * default sort key. Plain setters for templates, renderers, sort settings and flags fire no event.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneSorter;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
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

public class TimeFlowISListPaneModel
{   
   private TimePeriod timePeriod;   //时段
   private Percnode percnode;
   private List<TimeFlowIS> dataList = new ArrayList<TimeFlowIS>(); //数据
   private Istemplate istemplate;
   private Layouttemplate layouttemplate;
   private List<Map<String, String>> columnList;  //整个列表每个列的名称
   /**
    * lastViewType holds the value curViewType had before the latest setCurrentViewType call;
    * reSetModel puts both back to 0.
    */
   private int curViewType = 0;
   private int lastViewType = curViewType;
   /**
    * Only listeners in this list receive events from fireIsListPaneChanged.
    */
   private List<IsListPaneModelListener> listenerList = new ArrayList<IsListPaneModelListener>();
   private List<IsListViewListener> listViewListenerList = new ArrayList<IsListViewListener>();
   private int viewGroupType = 100;          //分组方式
   private Map<Integer, TableCellRenderer> cellRendererMap = new HashMap<Integer, TableCellRenderer>();  //单元格渲染器MAP
   private TableCellRenderer tableHeaderCellRenderer;  //表头渲染器
   /**
    * An empty sortKey makes getColumnList choose a default key from the column list.
    */
   private String sortKey;  //排序Key
   private int sortType;  //排序Type
   private BasicViewData[] changedDatas;  //保存多选事件的所有行对象
   private boolean block;                   //多选的时候修改状态，是否置灰列表
   private boolean finish;                  //多选的时候修改状态，否置灰完成按钮
   private IsListPaneSorter sorter;          //表格排序工具类
   private boolean multiChoose;           //记录当前是否在多选模式
   private List<OListTableFilter> filters;            //表格数据过滤器
   
   /**
    * Sets the same defaults that reSetModel restores, and also creates the filter list, which
    * reSetModel keeps.
    */
   public TimeFlowISListPaneModel(){
      columnList = new ArrayList<Map<String, String>>();
      sortKey = "";
      sortType = IListView.SORT_DESCENDING;
      block = false;
      finish =false;
      sorter = new IsListPaneSorter();
      multiChoose = true;
      filters = new ArrayList<OListTableFilter>();
   }
   
   /**
    * Returns data, view, grouping, renderer map, column, sort and selection state to the
    * constructor defaults without firing any event. Filters, listeners, time period, percnode,
    * templates, header renderer and changedDatas keep their values, so filters set before a reset
    * still screen later adds.
    */
   public void reSetModel(){
      this.dataList = new ArrayList<TimeFlowIS>(); //数据
      this.curViewType = 0;
      this.lastViewType = curViewType;
      this.viewGroupType = 100;
      this.cellRendererMap = new HashMap<Integer, TableCellRenderer>();
      columnList = new ArrayList<Map<String, String>>();
      sortKey = "";
      sortType = IListView.SORT_DESCENDING;
      block = false;
      finish = false;
      sorter = new IsListPaneSorter();
      multiChoose = true;
   }
   public void addIsListPaneModelListener(IsListPaneModelListener l){
      listenerList.add(l);
   }
   public void removeIsListPaneModelListener(IsListPaneModelListener l){
      listenerList.remove(l);
   }
   public void addIsListViewListener(IsListViewListener l){
      listViewListenerList.add(l);
   }
   public void removeIsListViewListener(IsListViewListener l){
      listViewListenerList.remove(l);
   }
   
   /**
    * Listeners run one after another on the calling thread in registration order; size() is read
    * again on each pass, so a listener added during dispatch is also called in the same pass.
    */
   private void fireIsListPaneChanged(IsListPaneModelEvent event){
      for(int i = 0; i < listenerList.size(); i++){   
         listenerList.get(i).isListPaneChanged(event);
      }
   }

   public int getCurrentViewType(){
      return curViewType;
   }
   /**
    * The old value is saved before the new one is stored, and the event fires even when the new
    * type equals the current one.
    */
   public void setCurrentViewType(int newViewType){
      this.lastViewType = curViewType;
      this.curViewType = newViewType;
      fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.LISTVIEW_CHANGE, curViewType));
   }

   /**
    * An item rejected by any filter is dropped silently, with no event.
    */
   public void addTimeFlowIS(TimeFlowIS tfis){
	  if(isFilter(tfis)){
		  dataList.add(tfis);
	      fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_ADD, tfis));
	  }
   }
   /**
    * A null list is treated as empty, yet the add event still fires, carrying an empty list. Every
    * item is checked against the filters on its own.
    */
   public void addIsList(List<TimeFlowIS> list){
      List<TimeFlowIS> newList = new ArrayList<TimeFlowIS>();
      if(list != null){
    	  for(TimeFlowIS isv:list){
    		  if(isFilter(isv)){
    			  newList.add(isv);
    		  }
    	  }
      }
      // Accepted items are appended together and reported in one event carrying the whole accepted
      // batch.
      dataList.addAll(newList);
      fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_ADD, newList));
   }

   /**
    * Matches on getISID rather than getID, which updateTimeFlowIS uses. When nothing matches, the
    * list is unchanged and no event fires.
    */
   public void deleteTimeFlowIS(String isid){
      List<TimeFlowIS> tfislist = new ArrayList<TimeFlowIS>();
      for(int i=0; i<dataList.size(); i++){
         if(dataList.get(i).getISID().equals(isid)){
            TimeFlowIS view = dataList.get(i);
            tfislist.add(view);
         }
      }
      if(tfislist != null && tfislist.size() > 0){
    	  if(tfislist.size()==1){
    		  // List.remove(Object) drops the first element equal to the match, using TimeFlowIS
    		  // equality.
    		  dataList.remove(tfislist.get(0));
    		  fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_DELETE, tfislist.get(0)));
    	  }else{
    		  // Every match is removed, and each removed item gets its own type 2 event.
    		  for (TimeFlowIS view : tfislist) {
    			  dataList.remove(view);
    		  }
    		  for (TimeFlowIS view : tfislist) {
    			  fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_DELETE, view));
    		  }
    	  }
      }
   }

   /**
    * Replaces only the first item whose getID equals the argument's ID, keeping its position.
    * Filters are not applied, and when no ID matches, the item is not added and no event fires.
    */
   public void updateTimeFlowIS(TimeFlowIS tis){
      for(int i=0; i<dataList.size(); i++)
      {
         if(dataList.get(i).getID().equals(tis.getID())){
			dataList.set(i, tis);
            fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_UPDATE,tis));
            break;
         }
      }
   }
   /**
    * Returns the live list, so callers' changes bypass filters and events.
    */
   public List<TimeFlowIS> getDataList(){
      return dataList;
   }
   public int getViewGroupType(){
      return viewGroupType;
   }
   public void setViewGroupType(int viewGroupType){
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
    * Replaces the list as is: no filtering and no event, so listeners are not told.
    */
   public void setDataList(List<TimeFlowIS> dataList) {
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
 * Column maps hold the keys "name" and "sname". They are built only while the list is empty and a
 * layout template is set, so a list given through setColumnList, or one built earlier, is returned
 * unchanged.
 */
@SuppressWarnings("unchecked")
public List<Map<String, String>> getColumnList() {
      Map<String, String> colMap = null;
      if(columnList.isEmpty() &&  this.layouttemplate != null)
      {
         List<Tabletpl> tplList = this.layouttemplate.getTabletpl();
         Tabletpl colTpl = null;
         // Only the first table template named "iscolumn" is used.
         for(int i = 0; i < tplList.size(); i++)
         {
            if(tplList.get(i).getName().equals("iscolumn"))
            {
               colTpl = tplList.get(i);
               break;
            }
         }
         if(colTpl != null)
         {
            // Columns come from the first row's cells only; the template must have at least one
            // row.
            List<Td> tdList = colTpl.getTr().get(0).getTd();
            for(int i = 0; i < tdList.size(); i++)
            {
               colMap = new HashMap<String, String>();
               colMap.put("name", tdList.get(i).getName());
               colMap.put("sname", tdList.get(i).getSname());
               columnList.add(colMap);
            }
         }
      }
      // Runs on every call while sortKey is still empty, so if no column is named "updatedtime"
      // the scan repeats each time.
      if(this.sortKey.isEmpty())
      {
         Map<String, String> map;
         for(Iterator<Map<String, String>> iterator = columnList.iterator(); iterator.hasNext();)
         {
            map = iterator.next();
            // There is no break, so the last matching column wins. With columns {name "title",
            // sname "t"} and {name "updatedtime", sname "u"}, sortKey becomes "u".
            if(map.get("name").equals("updatedtime"))
               sortKey = map.get("sname");
         }

      }
      return columnList;
   }
   public void setColumnList(List<Map<String, String>> columnList) {
      this.columnList = columnList;
   }
   public int getLastViewType()
   {
      return lastViewType;
   }
   public String getSortKey()
   {
      return sortKey;
   }
   public void setSortKey(String sortKey)
   {
      this.sortKey = sortKey;
   }
   public int getSortType()
   {
      return sortType;
   }
   public void setSortType(int sortType)
   {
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

   public List<IsListViewListener> getListViewListenerList() {
      return listViewListenerList;
   }

   public void setListViewListenerList(List<IsListViewListener> listViewListenerList) {
      this.listViewListenerList = listViewListenerList;
   }

   public boolean isMultiChoose() {
      return multiChoose;
   }

   /**
    * Fires an event even when the mode does not change.
    */
   public void setMultiChoose(boolean multiChoose) {
      this.multiChoose = multiChoose;
      fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.MULTIPLE_CHOOSE,multiChoose));
   }
   
   public List<OListTableFilter> getFilters() {
		return filters;
	}

	/**
	 * Replaces the filters and asks listeners to reload the current data list. Items already
	 * stored are not re-filtered here; the new filters only screen later adds.
	 */
	public void setFilters(List<OListTableFilter> filters) {
		this.filters = filters;
		fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.DATA_RELOAD,dataList));
	}
	/**
	 * Appends a filter and fires the same reload event with the full current list.
	 */
	public void addFilter(OListTableFilter filter){
		filters.add(filter);
		fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.DATA_RELOAD,dataList));
	}
	
	/**
	 * An item is accepted only if every filter accepts it; checking stops at the first rejection,
	 * and an empty filter list accepts everything.
	 */
	private boolean isFilter(TimeFlowIS isv){
		boolean accepted = true;
		if(!filters.isEmpty()){
			for(OListTableFilter filter:getFilters()){
				accepted = filter.filterData(isv);
				if(!accepted){
					return accepted;
				}
			}
		}
		return accepted;
	}

   public TableCellRenderer getTableHeaderCellRenderer()
   {
      return tableHeaderCellRenderer;
   }

   public void setTableHeaderCellRenderer(TableCellRenderer tableHeaderCellRenderer)
   {
      this.tableHeaderCellRenderer = tableHeaderCellRenderer;
   }

}
