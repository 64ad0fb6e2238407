/*
 * Holds the rows, columns, view settings and filters behind a list pane, and tells registered
 * IsListPaneModelListener objects about each change through an IsListPaneModelEvent whose integer
 * code gives the kind: 0 add, 1 update, 2 delete, 3 view type, 4 group type, 5 thumbnails, 6
 * selection mode, 7 filters. Rows pass through the filters only when they are added, not again
 * later. Thumbnails load on a pool thread: startLoadThumbnail copies and sorts the given view
 * data, and the loader walks it in sorted order, caching scaled images by id in thumbnailMap. A
 * second start while loading merges its data into the running pass under thumbnailLock and
 * restarts the walk from the top.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class IsListPaneModel {

	private TimePeriod timePeriod;//时间级别
	private Percnode percnode;//节点
	
	
	private List<IsView> dataList = new ArrayList<IsView>();
	
	private Istemplate istemplate;
	private Layouttemplate layouttemplate;//记录iscolumn
	
	private List<Map<String,String>> columnList;
	
	private int curViewType = 0;
	
	/**
	 * The value curViewType had before the latest setCurrentViewType call.
	 */
	private int lastViewType = curViewType;
	
	private List<IsListPaneModelListener> listenerList = new ArrayList<IsListPaneModelListener>();
	
	private List<IsListViewListener> listViewListenerList = new ArrayList<IsListViewListener>();
	
	private List<KeyListener> keyListeners = new ArrayList<KeyListener>();
	
	private int viewGroupType = 100;
	
	private Map<Integer, TableCellRenderer> cellRendererMap = new HashMap<Integer, TableCellRenderer>();
	
	private TableCellRenderer tableHeaderCellRenderer;
	
	private  String sortKey;
	
	private int sortType;        //升序降序
	
	/**
	 * True from a start until the loader ends or is stopped; startLoadThumbnail reads it to choose
	 * between launching a loader and merging into the running one, so it is shared across threads.
	 */
	private volatile boolean loadingThumbnail;
	
	private LoadThumbnailThread loadThumbnailThread;
	
	/**
	 * Scaled thumbnails keyed by view id, written by the loader while listeners may read it.
	 */
	private Map<String,Image> thumbnailMap;
	
	/**
	 * The rows the loader walks; a merge swaps in a new array rather than changing this one in
	 * place.
	 */
	private volatile BasicViewData[] changedDatas;
	
	private volatile boolean block;
	
	/**
	 * Held by the loader while it works on an item and by startLoadThumbnail while it rebuilds the
	 * list. Fair, so the loader, letting it go after each item, lets a waiting rebuild in first.
	 */
	private final ReentrantLock thumbnailLock = new ReentrantLock(true);
	
	/**
	 * The loader clears this after every item; in the shown code only setFinish can set it.
	 */
	private boolean finish;
	
	/**
	 * The view row the loader is on; -1 before any load and right after a merge.
	 */
	private int thumbnailIndex;
	
	/**
	 * Maps sorted view rows to positions in changedDatas, which gives the loader its order.
	 */
	private IsListPaneSorter sorter;
	
	private boolean multiChoose; // 默认为多选
	
	private List<OListTableFilter> filters;
	
	
	protected static Logger log = OriLog.getLogger(IsListPaneModel.class);

	public IsListPaneModel(){
		columnList = new ArrayList<Map<String,String>>();
		sortKey = "";
		sortType = 301;
		loadingThumbnail = false;
		thumbnailMap = new ConcurrentHashMap<String,Image>();
		block = false;
		finish = false;
		thumbnailIndex = -1;
		sorter = new IsListPaneSorter();
		multiChoose = true;
		filters = new ArrayList<OListTableFilter>();
	}
	
	/**
	 * Restores view, sort, column and thumbnail state to the constructor's values; listeners,
	 * filters, templates, timePeriod, percnode and the header renderer are kept, and a running
	 * loader is not told to stop.
	 */
	public void reSetModel(){
		
		dataList = new ArrayList<IsView>();
		
		curViewType = 0;
		
		lastViewType = curViewType;
		
		viewGroupType = 100;
		
		cellRendererMap = new HashMap<Integer, TableCellRenderer>();
		
		columnList = new ArrayList<Map<String,String>>();
		
		sortKey = "";
		
		sortType = 301;
		
		loadingThumbnail = false;
		
		thumbnailMap = new ConcurrentHashMap<String,Image>();
		
		block = false;
		
		finish = false;
		
		thumbnailIndex = -1;
		
		sorter = new IsListPaneSorter() ;
		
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
	
	public void addKeyListener(KeyListener l){
		keyListeners.add(l);
	}
	
	public void removeKeyListener(KeyListener l){
		keyListeners.remove(l);
	}
	
	/**
	 * Calls listeners in registration order on the calling thread, which for code 5 events is the
	 * loader's pool thread.
	 */
	private void fireIsListPaneChanged(IsListPaneModelEvent event){
		
		for(int i = 0; i < listenerList.size();i++){
			listenerList.get(i).isListPaneChanged(event);
		}
		
	}
	public int getCurrentViewType(){
		return curViewType;
	}
	
	/**
	 * Fires code 3 even when the new value equals the current one, in which case lastViewType ends
	 * up equal to curViewType.
	 */
	public void setCurrentViewType(int newViewType){
		lastViewType = curViewType;
		curViewType = newViewType;
		fireIsListPaneChanged(new IsListPaneModelEvent(this,3,curViewType));
		
	}
	
	/**
	 * A row rejected by a filter is dropped without any event.
	 */
	public void addIsView(IsView isView) {
		if (isFilter(isView)) {
			dataList.add(isView);
			fireIsListPaneChanged(new IsListPaneModelEvent(this,
					0, isView));
		}
	}
	
	/**
	 * Only rows passing every filter are appended, in their given order, and one code 0 event
	 * carries that sublist; if none pass, nothing is fired.
	 */
	public void addIsList(List<IsView> list) {
		List<IsView> newList = new ArrayList<IsView>();
		for (IsView isv : list) {
			if (isFilter(isv)) {
				newList.add(isv);
			}
		}
		if (newList.isEmpty()) {
			return;
		}
		
		dataList.addAll(newList);
		fireIsListPaneChanged(new IsListPaneModelEvent(this,0,newList));
	}
	
	
	/**
	 * Removes only the first row with that id and fires code 2 with it; an unknown id changes
	 * nothing and fires nothing.
	 */
	public void deleteIsView(String isid){
		for(int i = 0 ; i < dataList.size();i++){
			if(dataList.get(i).getId().equals(isid)){
				IsView view = dataList.get(i);
				dataList.remove(i);
				fireIsListPaneChanged(new IsListPaneModelEvent(this,2,view));
				break;
			}
		}
	}
	
	/**
	 * Replaces the first row with a matching id in place; a view with an unknown id is not added
	 * and fires no event.
	 */
	public void updateIsView(IsView isView){
        for(int i=0;i< dataList.size();i++){
            if(dataList.get(i).getId().equals(isView.getId())){
                dataList.set(i,isView);
                fireIsListPaneChanged(new IsListPaneModelEvent(this,1, isView));
                break;
            }
        }
    }
	
	/**
	 * Returns the live list; changes made through it fire no events.
	 */
	public List<IsView> getDataList() {
		return dataList;
	}

	public int getViewGroupType() {
		return viewGroupType;
	}

	public void setViewGroupType(int viewGroupType) {
		this.viewGroupType = viewGroupType;
		
		fireIsListPaneChanged(new IsListPaneModelEvent(this,4,viewGroupType));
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
	 * The list is used as given, without filtering and without an event.
	 */
	public void setDataList(List<IsView> dataList) {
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
	
	//获得列表的具体项目
	public List<Map<String,String>> getColumnList(){
		
		// Builds the columns once, on the first call: from the first row of the "iscolumn" table
		// template when a layout template is set, otherwise four default columns with localized
		// titles. With a layout template that lacks "iscolumn", the list stays empty and the next
		// call tries again.
		Map<String,String> colMap = null;
		if(columnList.isEmpty()){
			if(layouttemplate != null){
				List<Tabletpl> tplList = layouttemplate.getTabletpl();
				Tabletpl colTpl = null;
				for(int i = 0 ; i < tplList.size();i++){
					if(tplList.get(i).getName().equals("iscolumn")){
						colTpl = tplList.get(i);
						break;
					}
				}
				if(colTpl != null){
					// Each cell of that first row becomes one column map with keys "name" and
					// "sname".
					List<Td> tdList = ((Tr) colTpl.getTr().get(0)).getTd();
					for(int i = 0; i < tdList.size(); i ++){
						colMap = new HashMap<String,String>();
						colMap.put("name", tdList.get(i).getName());
						colMap.put("sname", tdList.get(i).getSname());
						columnList.add(colMap);
					}	
				}
			}else{
				//默认情况
				colMap = new HashMap<String,String>();
				colMap.put("name", "localtitle");
				colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Title"));
				columnList.add(colMap);
				
				colMap = new HashMap<String,String>();
				colMap.put("name", "updatedtime");
				colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Updatedtime"));
				columnList.add(colMap);
				
				colMap = new HashMap<String,String>();
				colMap.put("name", "dsize");
				colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Size"));
				columnList.add(colMap);
				
				colMap = new HashMap<String,String>();
				colMap.put("name", "dformat");
				colMap.put("sname", UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_Format"));
				columnList.add(colMap);
			}
		}
		// With no sort key yet, takes the display title (sname) of the "updatedtime" column, so
		// the key holds a title, not a field name; without such a column it stays empty and this
		// runs again on the next call.
		if(sortKey.isEmpty()){
			Iterator<Map<String, String>> it = columnList.iterator();
			while(it.hasNext()){
				Map<String, String> map = it.next();
				if(map.get("name").equals("updatedtime")){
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

	public void startLoadThumbnail(BasicViewData[] datas){
		// The lock makes this call wait until the loader finishes its current item. Null or empty
		// data does nothing in either branch.
		thumbnailLock.lock();
		try {
		if(!loadingThumbnail){
			
			if(datas != null && datas.length > 0){
				
				// A copy, so later changes to the caller's array do not reach the loader; the
				// elements themselves are shared.
				changedDatas = new BasicViewData[datas.length];
				
				thumbnailIndex = 0;

				System.arraycopy(datas, 0, changedDatas, 0, datas.length);
			
				sorter.setViewDatas(changedDatas);
				sorter.setColumnList(this.columnList);
				// Sorting before the loader starts makes it fetch thumbnails in the displayed
				// order.
				sorter.sort(sortKey, sortType);
				
				loadThumbnailThread = new LoadThumbnailThread();
				// Set here, before the task runs, so a second call made before the loader starts
				// already takes the merge branch.
				loadingThumbnail = true;
				FixedThreadPool.getInstance().execute(loadThumbnailThread);
				
			}
			
		}else{
			
			if(datas != null && datas.length > 0){
				// The loader waits at thumbnailLock after its current item until the merged array
				// and the new sort are in place.
				block = true;
				
				// Merge: new rows first, then old rows whose id is not among them. Example: old
				// [A,B,C], new [B,D]: B matches, leftLength goes 3 to 2, list is [A,C], and the
				// result is [B,D,A,C] of length 4.
				int leftLength = changedDatas.length;
				
				ArrayList<BasicViewData> list = new ArrayList<BasicViewData>();
				
				boolean contains = false;
				for(int i = 0; i < changedDatas.length; i ++){
					contains = false;
					for(int j = 0; j < datas.length; j ++){
						if(datas[j].getId().equals(changedDatas[i].getId())){
							leftLength --;
							contains = true;
						}
					}
					
					if(!contains){
						list.add(changedDatas[i]);
					}
				}
				
				int length = datas.length + leftLength;
				
				BasicViewData[] tmpDatas = new BasicViewData[length];
				
				System.arraycopy(datas, 0, tmpDatas, 0, datas.length);
				
				System.arraycopy(list.toArray(), 0, tmpDatas, datas.length, leftLength);
			
				changedDatas = tmpDatas;
				
				sorter.setViewDatas(changedDatas);

				sorter.setColumnList(this.columnList);
				
				sorter.sort(sortKey, sortType);
				
				// The loader increments the index once it has the lock again, so -1 makes it
				// restart from the first row of the new sort.
				thumbnailIndex = -1;
				
				block = false;
			}
		}
		} finally {
			// Also after a failed rebuild, so the loader never waits on block while it holds the
			// lock.
			block = false;
			thumbnailLock.unlock();
		}
	}
	
	/**
	 * Set by stopLoadThumbnail(), checked by the loader before each item, and cleared by the
	 * loader when it starts.
	 */
	private boolean stopLoadThumbnail = false;
	/**
	 * Batch size for code 5 events once there are more rows than this.
	 */
	private int num = 5;
	
	/**
	 * Walks changedDatas in sorted order while holding thumbnailLock, loading one thumbnail per
	 * view row and letting the lock go between rows.
	 */
	class LoadThumbnailThread implements Runnable{
		@Override
		public void run() {	
			loadingThumbnail = true;
			
			// Cleared on every run, so a stop request only affects a loader that is already
			// running.
			stopLoadThumbnail = false;
			
			block = false;
			
			thumbnailLock.lock();
			try {
			if(changedDatas != null && changedDatas.length > 0){
				
				thumbnailIndex = 0;

				// The bound is read again on each pass, since a merge can swap in a longer or
				// shorter array.
				while(thumbnailIndex < changedDatas.length){
					
					if(!stopLoadThumbnail){
						if(changedDatas != null && changedDatas.length > 0 && sorter.getViewToModel() != null && sorter.getViewToModel().length > 0){
							try {
								
								// View row thumbnailIndex maps through the sorter to an index into
								// changedDatas.
								BasicViewData data = changedDatas[sorter.getViewToModel()[thumbnailIndex].getModelIndex()];
								
								String isid = data.getId();
								
								//根据isid查询缩略图并缩放到默认图标大小
								List<ThumbImage> thumbImages = OISEditorProcessor.queryThumbImages(isid);
												
								if(thumbImages != null && !thumbImages.isEmpty()){
									// Only the first thumbnail is used, scaled to the size of the
									// notepad icon; a row without thumbnails gets no map entry but
									// still counts toward events.
									Image image =OFileTool.bytesToImage(thumbImages.get(0).getThumbImage());
									Image bigCard = UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/notepad.png");
									BufferedImage bi = IsListPaneUtil.imageScale((BufferedImage)image, bigCard.getWidth(null), bigCard.getHeight(null));
									thumbnailMap.put(isid, bi);
								}
								finish = false;
								
								// With num 5 and 12 rows, events fire after rows 5, 10 and 11;
								// with 5 rows or fewer, after every row.
								if(changedDatas.length > num){
									// 每num个或最后一个时通知刷新
									if(thumbnailIndex > 0 && thumbnailIndex % num ==0){
											// Inside this runnable, this is the
											// LoadThumbnailThread instance, not the model, and the
											// payload is the live map.
											fireIsListPaneChanged(new IsListPaneModelEvent(this, 5, thumbnailMap)); 
										}else if(thumbnailIndex == changedDatas.length - 1){
											fireIsListPaneChanged(new IsListPaneModelEvent(this, 5, thumbnailMap)); 
									}
								}else{
									fireIsListPaneChanged(new IsListPaneModelEvent(this, 5, thumbnailMap)); 
								}
				
							while(block){
								try {
									Thread.sleep(50);
								} catch (InterruptedException ex) {
									log.error(OriLog.logStack(ex));
								}
							}
														
							} catch (Exception e1) {
								log.error(OriLog.logStack(e1));
								log.info("加载缩略图出现异常");
							}
												
							// Lets a waiting startLoadThumbnail rebuild the list before the next item.
							thumbnailLock.unlock();
							thumbnailLock.lock();
							// After a merge this takes thumbnailIndex from -1 to 0.
							thumbnailIndex ++;
							
						}else{
							log.info("出现空的data或sorter");
							
							// The loader ends when the sorter has no mapping; the finally releases
							// the lock.
							loadingThumbnail = false;
							
							return;
						}
					}else{
						
						// On a stop request the loader ends before the next row, and the finally
						// releases the lock.
						loadingThumbnail = false;
						
						return;
					}
					
				}
				loadingThumbnail = false;

			}
			} finally {
				thumbnailLock.unlock();
			}

		}

	}

	public Map<String,Image> getThumbnailMap() {
		return thumbnailMap;
	}

	public void setThumbnailMap(Map<String,Image> thumbnailMap) {
		this.thumbnailMap = thumbnailMap;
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

	/**
	 * Only asks for a stop: the loader notices before its next row, so the current query finishes
	 * first. Does nothing if no loader was ever created.
	 */
	public void stopLoadThumbnail() {
		try {
			if(loadThumbnailThread == null){
				return;
			}else{
				stopLoadThumbnail = true;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	public boolean isMultiChoose() {
		return multiChoose;
	}

	public void setMultiChoose(boolean multiChoose) {
		this.multiChoose = multiChoose;
		// Fires code 6 even when the value is unchanged.
		fireIsListPaneChanged(new IsListPaneModelEvent(this,6,multiChoose));
	}

	public List<KeyListener> getKeyListeners() {
		return keyListeners;
	}

	public void setKeyListeners(List<KeyListener> keyListeners) {
		this.keyListeners = keyListeners;
	}

	public List<OListTableFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<OListTableFilter> filters) {
		this.filters = filters;
		// Fires code 7 with the current rows but does not filter rows already in dataList again.
		fireIsListPaneChanged(new IsListPaneModelEvent(this,7, dataList));
	}
	public void addFilter(OListTableFilter filter){
		this.filters.add(filter);
		fireIsListPaneChanged(new IsListPaneModelEvent(this,7, dataList));
	}
	
	/**
	 * True when there are no filters; otherwise every filter must accept, and the first rejection
	 * ends the check.
	 */
	private boolean isFilter(IsView isv){
		// 应用过滤
		boolean flag = true;
		if (!this.filters.isEmpty()) {
			for (OListTableFilter filter : this.getFilters()) {
				flag = filter.filterData(isv);
				if (!flag) {
					return flag;
				}
			}
		}
		return flag;
	}

	public TableCellRenderer getTableHeaderCellRenderer() {
		return tableHeaderCellRenderer;
	}

	public void setTableHeaderCellRenderer(
			TableCellRenderer tableHeaderCellRenderer) {
		this.tableHeaderCellRenderer = tableHeaderCellRenderer;
	}
}
