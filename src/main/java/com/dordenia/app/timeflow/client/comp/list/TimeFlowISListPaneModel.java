/*
 * Holds the time-flow nodes shown in a list pane together with its view, grouping, sort, filter,
 * column and cell settings, and pushes changes to registered listeners. Adding nodes runs each one
 * through every registered filter first, so only accepted nodes enter the list; deletes match
 * nodes by getId while updates match by getTfId. View-type, grouping, multi-choose, add, delete,
 * update and filter changes each fire an IsListPaneModelEvent to every listener in registration
 * order, while plain setters such as the sort, cell-size and data-list setters fire nothing.
 * Column definitions are built lazily from the layout template on a getColumnList call, so the
 * template must be set before the first call that should see columns.
 */
package com.dordenia.app.timeflow.client.comp.list;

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
	
	private List<TimeFlowISNode> dataList = new ArrayList<TimeFlowISNode>();
	/**
	 * lastViewType keeps the view type that was current before the latest setCurrentViewType call.
	 */
	private int curViewType = 0;
    private int lastViewType = curViewType;
    /**
     * Default grouping value, also restored by reSetModel.
     */
    private int viewGroupType = 100;
    private List<IsListPaneModelListener> listenerList = new ArrayList<IsListPaneModelListener>();
    private TableCellRenderer tableHeaderCellRenderer;
    private int cellWidth;
    private int cellHeight;
    private Map<Integer, TableCellRenderer> cellRendererMap = new HashMap<Integer,TableCellRenderer>();
    private List<Map<String,String>> columnList = new ArrayList<Map<String,String>>();
    /**
     * An empty key means getColumnList will choose the sname of the updatedtime column as the
     * default.
     */
    private String sortKey = ""; //sname
    private int sortType = IListView.SORT_DESCENDING;
    private BasicViewData[] changedDatas;
    private boolean block = false;
    private boolean finish = false;
    private IsListPaneSorter sorter = new IsListPaneSorter();
    private boolean multiChoose = false;
    private List<OListTableFilter> filters = new ArrayList<OListTableFilter>();
    private TimePeriod timePeriod;
    private Percnode percnode;
    private Istemplate istemplate;
    private Layouttemplate layouttemplate;
    
    
    
    public TimeFlowISListPaneModel(){
    	
    }
    
    
    /**
     * Restores the list, view, column, sort and flag fields to their starting values with fresh
     * collections; listeners, filters, header renderer, cell sizes, changedDatas, time period,
     * node and templates are kept, and no event is fired.
     */
    public void reSetModel(){
    	dataList = new ArrayList<TimeFlowISNode>();
    	 curViewType = 0;
         lastViewType = curViewType;
         viewGroupType = 100;
         cellRendererMap = new HashMap<Integer,TableCellRenderer>();
         columnList = new ArrayList<Map<String,String>>();
         sortKey = ""; //sname
         sortType = IListView.SORT_DESCENDING;
         block = false;
         finish = false;
         sorter = new IsListPaneSorter();
         multiChoose = false;
    }
    
    public void addIsListPaneModelListener(IsListPaneModelListener l){
    	listenerList.add(l);
    }
    
    public void removeIsListPaneModelListener(IsListPaneModelListener l){
    	listenerList.remove(l);
    }
    
    /**
     * Listeners run synchronously on the caller's thread, indexed over the live list.
     */
    private void fireIsListPaneChanged(IsListPaneModelEvent event){
    	for (int i = 0; i < listenerList.size(); i++) {
    		listenerList.get(i).isListPaneChanged(event);
		}
    }
    
    public int getCurrentViewType() {
		return curViewType;
	}

	/**
	 * The old type is saved before it is overwritten, so a listener handling LISTVIEW_CHANGE can
	 * read the previous type via getLastViewType and the new one from the event.
	 */
	public void setCurrentViewType(int newViewType) {
		this.lastViewType = curViewType;
		this.curViewType = newViewType;
		fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.LISTVIEW_CHANGE,this.curViewType));
	}
	
	/**
	 * A node rejected by any filter is dropped without an event.
	 */
	public void addTimeFlowIS(TimeFlowISNode tfis){
		if(this.isFilter(tfis)){
			dataList.add(tfis);
			  fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.ISVIEW_ADD,tfis));
		}
	  
	}
	
	/**
	 * Filters the batch into a new list and fires one ISVIEW_ADD carrying that list, even when it
	 * is empty because the input was null or every node was rejected.
	 */
	public void addIsList(List<TimeFlowISNode> list){
		List<TimeFlowISNode> newList = new ArrayList<TimeFlowISNode>();
		if(list != null){
			for(TimeFlowISNode isv:list){
				if(this.isFilter(isv)){
					newList.add(isv);
				}
			}
		}
		dataList.addAll(newList);
		  fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.ISVIEW_ADD,newList));
	}
	
	/**
	 * Collects every node whose getId equals isid before removing any, so dataList is not changed
	 * while it is scanned; a single match fires one ISVIEW_DELETE, several matches are all removed
	 * before their events fire, and no match fires nothing.
	 */
	public void deleteTimeFlowIS(String isid){
		List<TimeFlowISNode> tfis = new ArrayList<TimeFlowISNode>();
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i).getId().equals(isid)){
				TimeFlowISNode view = dataList.get(i);
				tfis.add(view);
			}
		}
		if(tfis!=null && tfis.size()>0){
			if(tfis.size()==1){
				dataList.remove(tfis.get(0));
				fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.ISVIEW_DELETE,tfis.get(0)));
			}else{
				for (int i = 0; i < tfis.size(); i++) {
					dataList.remove(tfis.get(i));
				}
				for (int i = 0; i < tfis.size(); i++) {
					fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.ISVIEW_DELETE,tfis.get(i)));
				}
			}
		}
		
	}
	
	/**
	 * Replaces only the first node whose tfId equals the given node's tfId and fires
	 * ISVIEW_UPDATE; when none matches, nothing changes and no event is fired.
	 */
	public void updateTimeFlowIS(TimeFlowISNode tis){
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i).getTfId().equals(tis.getTfId())){
				dataList.set(i, tis);
				fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.ISVIEW_UPDATE,tis));
				break;
			}
		}
	}
	
	/**
	 * Returns the live list, so direct edits by callers skip both the filters and the events.
	 */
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
	 * Replaces the list as given, without filtering it or firing an event.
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







	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getColumnList() {
		// Columns are built only while the list is empty: the first Tabletpl named iscolumn is
		// found, and each Td of its first row becomes a map with name and sname keys; with no
		// template or no such table the list stays empty and the lookup runs again on the next
		// call.
		if(columnList.isEmpty()){
			if(layouttemplate!=null){
				List<Tabletpl> tplList = layouttemplate.getTabletpl();
				Tabletpl colTpl = null;
				for (int i = 0; i < tplList.size(); i++) {
					if(tplList.get(i).getName().equals("iscolumn")){
						colTpl = tplList.get(i);
						break;
					}
				}
				if(colTpl!=null){
					// Only the first Tr is read, so the iscolumn table needs at least one row.
					List<Td> tdList = colTpl.getTr().get(0).getTd();
					Map<String,String> colMap = null;
					for (int i = 0; i < tdList.size(); i++) {
						colMap = new HashMap<String, String>();
						colMap.put("name", tdList.get(i).getName());
						colMap.put("sname", tdList.get(i).getSname());
						columnList.add(colMap);
					}
				}
			}
		}
		// With no sort key set, the sname of the column named updatedtime becomes the key; the
		// loop runs to the end, so the last such column wins. For columns (updatedtime, ut) and
		// (title, t) the key becomes ut.
		if(this.sortKey.isEmpty()){
			  Iterator<Map<String,String>> it =  columnList.iterator();
			  while(it.hasNext()){
				  Map<String,String> map =  it.next();
				  if(map.get("name").equals("updatedtime")){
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
		return multiChoose;
	}








	public void setMultiChoose(boolean multiChoose) {
		this.multiChoose = multiChoose;
		this.fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.MULTIPLE_CHOOSE,multiChoose));
	}

	public List<OListTableFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<OListTableFilter> filters) {
		this.filters = filters;
		// Fires DATA_RELOAD with the current list but does not re-filter nodes already in it; the
		// new filters only screen later adds.
		this.fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.DATA_RELOAD,dataList));
	}
	
	public void addFilter(OListTableFilter filter){
		filters.add(filter);
		this.fireIsListPaneChanged(new IsListPaneModelEvent(this,IsListPaneModelEvent.DATA_RELOAD,dataList));
	}
	
	/**
	 * Returns true only if the node passes every filter, stopping at the first rejection; with no
	 * filters every node is accepted.
	 */
	private boolean isFilter(TimeFlowISNode isv){
		boolean accepted = true;
		if(!filters.isEmpty()){
			Iterator<OListTableFilter> it = this.getFilters().iterator();
			while(it.hasNext()){
				OListTableFilter filter = it.next();
				accepted = filter.filterData(isv);
				if(!accepted){
					return accepted;
				}
			}
		}
		return accepted;
	}


	public TableCellRenderer getTableHeaderCellRenderer() {
		return tableHeaderCellRenderer;
	}


	public void setTableHeaderCellRenderer(
			TableCellRenderer tableHeaderCellRenderer) {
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
