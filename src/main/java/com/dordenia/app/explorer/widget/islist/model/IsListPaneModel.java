/*
 * Holds the state behind an IS list pane: the filtered list of IsView items, the table columns,
 * view and group types, sort key and direction, and thumbnails loaded in the background. Changes
 * that views must show are reported through fireIsListPaneChanged, which calls every registered
 * IsListPaneModelListener on the caller's thread. Thumbnail loading links startLoadThumbnail with
 * the inner LoadThumbnailThread, which run on different threads and share changedDatas, the
 * sorter, thumbnailIndex, block and thumbnailLock; the loader walks changedDatas in the sorter's
 * view order, and a later startLoadThumbnail call merges its items in and restarts the walk.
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
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.winshell.WinShellTool;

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

public class IsListPaneModel
{
	//当前清单模型的时间区间参数
	private TimePeriod timePeriod;
	//当前清单模型的视图参数
	private Percnode percnode;
	//IS视图列表
	private List<IsView> dataList;
	//模板对象
	private Istemplate istemplate;
	//布局模板对象
	private Layouttemplate layouttemplate;
	//表格列对象列表
	private List<Map<String, String>> columnList;
	//当前视图方式
	private int curViewType;
	/**
	 * Previous value of curViewType, saved by setCurrentViewType before each change.
	 */
	private int lastViewType;
	//监听器列表
	private List<IsListPaneModelListener> listenerList;
	//清单事件监听器列表
	private List<IsListViewListener> listViewListenerList;
	//清单键盘事件监听器列表
	private List<KeyListener> keyListeners;
	//分组类型
	private int viewGroupType;
	//表格字段渲染器
	private Map<Integer, TableCellRenderer> cellRendererMap;
	//表格表头渲染器
	private TableCellRenderer tableHeaderCellRenderer;
	//排序参数字段
	private String sortKey;
	//  300: ASCENDING 301：DESCENDING
	private int sortType;
	//当前是否正在进行缩略图加载
	private volatile boolean loadingThumbnail;
	//加载缩略图线程
	private LoadThumbnailThread loadThumbnailThread;
	//已加载的缩略图
	private Map<String, Image> thumbnailMap;
	/**
	 * Only handed out by getIsViewMap; nothing in this class puts entries into it.
	 */
	private Map<Integer, Object> isViewMap = new HashMap<Integer, Object>();
	//排序后的与Datamap进行关联的dataList
	private volatile BasicViewData[] changedDatas;
	//为true时加载线程暂停等待
	private volatile boolean block;
	/**
	 * Held by the loader while it works on an item and by startLoadThumbnail while it rebuilds the
	 * list. Fair, so the loader, letting it go after each item, lets a waiting rebuild in first.
	 */
	private final ReentrantLock thumbnailLock = new ReentrantLock ( true );
	/**
	 * Set to false by the loader after each item and otherwise changed only through setFinish.
	 */
	private boolean finish;
	/**
	 * Position in the sorter's view order that the loader is at; shared with startLoadThumbnail,
	 * which sets 0 before a new loader starts and -1 to make a running loader begin again at 0.
	 */
	private int thumbnailIndex;
	//自定义排序器
	private IsListPaneSorter sorter;
	//是否可以多选
	private boolean multiChoose;
	//列表过滤器列表
	private List<OListTableFilter> filters;
	//日志记录者
	protected static Logger log = OriLog.getLogger( IsListPaneModel.class );
	//停止加载缩略图
	private boolean stopLoadThumbnail;
	//刷新图片个数
	private int refreshNum;
	//查询缩略图个数
	private int queryNum;
	//大图标
	private Image bigCard;
	
	/**
	 * Defaults: view type 0, group type 100, an empty sortKey so getColumnList picks the update
	 * time column, sort type 301, and thumbnails fetched and reported in steps of 20. bigCard is
	 * loaded here because its width and height are the size every thumbnail is scaled to.
	 */
	public IsListPaneModel() {
		dataList = new ArrayList<IsView>();
		curViewType = 0;
		lastViewType = curViewType;
		listenerList = new ArrayList<IsListPaneModelListener>();
		listViewListenerList = new ArrayList<IsListViewListener>();
		keyListeners = new ArrayList<KeyListener>();
		viewGroupType = 100;
		cellRendererMap = new HashMap<Integer, TableCellRenderer>();
		columnList = new ArrayList<Map<String, String>>();
		
		sortKey = "";
		sortType = 301;
		loadingThumbnail = false;
		thumbnailMap = new ConcurrentHashMap<String, Image>();
		block = false;
		finish = false;
		thumbnailIndex = -1;
		sorter = new IsListPaneSorter();
		
		multiChoose = true;
		filters = new ArrayList<OListTableFilter>();
		
		stopLoadThumbnail = false;
		refreshNum = 20;
		queryNum = 20;
		bigCard = UIAdapterUtil.getInstance().getLocalImage( "explorer/content/snapshot/notepad.png" );
	}
	
	/**
	 * Returns the data, view, sort and thumbnail state to the constructor's defaults. Listeners,
	 * filters, the time period, percnode, both templates and the step sizes are kept, so the next
	 * getColumnList call rebuilds the emptied columns from the same layout template.
	 */
	public void reSetModel() {
		dataList = new ArrayList<IsView>();
		curViewType = 0;
		lastViewType = curViewType;
		viewGroupType = 100;
		cellRendererMap = new HashMap<Integer, TableCellRenderer>();
		columnList = new ArrayList<Map<String, String>>();
		
		sortKey = "";
		sortType = 301;
		loadingThumbnail = false;
		thumbnailMap = new ConcurrentHashMap<String, Image>();
		block = false;
		finish = false;
		thumbnailIndex = -1;
		sorter = new IsListPaneSorter();
		
		multiChoose = true;
	}
	
	/**
	 * 向模型添加事件监听器
	 * @param l IsListPaneModelListener 事件监听器实例
	 */
	public void addIsListPaneModelListener( IsListPaneModelListener l ) {
		listenerList.add( l );
	}
	
	/**
	 * 向模型移除事件监听器
	 * @param l IsListPaneModelListener 事件监听器实例
	 */
	public void removeIsListPaneModelListener( IsListPaneModelListener l ) {
		listenerList.remove( l );
	}
	
	/**
	 * 向模型添加ViewList事件监听器
	 * @param l IsListViewListener 事件监听器实例
	 */
	public void addIsListViewListener( IsListViewListener l ) {
		listViewListenerList.add( l );
	}
	
	/**
	 * 向模型移除ViewList事件监听器
	 * @param l IsListViewListener 事件监听器实例
	 */
	public void removeIsListViewListener( IsListViewListener l ) {
		listViewListenerList.remove( l );
	}
	
	/**
	 * 清单列表添加键盘事件监听器
	 * @param l KeyListener 事件监听器实例
	 */
	public void addKeyListener( KeyListener l ) {
		keyListeners.add( l );
	}
	
	/**
	 * 清单列表移除键盘事件监听器
	 * @param l KeyListener 事件监听器实例
	 */
	public void removeKeyListener( KeyListener l ) {
		keyListeners.remove( l );
	}
	
	/**
	 * 通知所有监听器模型已改变
	 * @param event IsListPaneModelEvent 事件实例
	 */
	private void fireIsListPaneChanged( IsListPaneModelEvent event ) {
		// Listeners run in the order they were added and before the firing method returns;
		// THUMBNAIL_UPDATE is fired from the loader, so those calls run on the pool thread.
		for ( int i = 0; i < listenerList.size(); i ++ ) {
			listenerList.get( i ).isListPaneChanged( event );
		}
	}
	
	/**
	 * 获取当前视图模式
	 * @return int 当前视图模式
	 */
	public int getCurrentViewType() {
		return curViewType;
	}
	
	/**
	 * 设置当前视图模式
	 */
	public void setCurrentViewType( int newViewType ) {
		// Saved first so getLastViewType returns the type shown before this call; the event is
		// fired even when the new type equals the old one.
		lastViewType = curViewType;
		curViewType = newViewType;
		fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.LISTVIEW_CHANGE, curViewType ) );
	}
	
	/**
	 * 向模型中添加IsView
	 * @param isView IsView 组件类型
	 */
	public void addIsView( IsView isView ) {
		// Items rejected by any filter are dropped silently, with no event.
		if ( isFilter ( isView ) )
		{
			dataList.add( isView );
			fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.ISVIEW_ADD, isView ) );
		}
	}
	
	/**
	 * 向模型添加IsView列表
	 * @param list IsView列表
	 */
	public void addIsList( List<IsView> list ) {
		// Keeps only items that pass every filter and reports them in one ISVIEW_ADD event whose
		// data is the List rather than a single IsView, so a listener for that ID receives either
		// form.
		List<IsView> newList = new ArrayList<IsView>();
		for ( IsView isv : list )
		{
			if ( isFilter ( isv ) )
			{
				newList.add ( isv );
			}
		}
		// No event at all when the input was empty or every item was filtered out.
		if ( newList.isEmpty () )
		{
			return;
		}
		dataList.addAll( newList );
		fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.ISVIEW_ADD, newList ) );
		
	}
	
	/**
	 * 从模型中删除IsView根据IsKEY
	 * @param isid IsKEY
	 */
	public void deleteIsView( String isid ) {
		// Removes only the first item with that id; if none matches, nothing changes and no event
		// is fired.
		for ( int i = 0; i < dataList.size(); i ++ ) {
			if ( dataList.get( i ).getId().equals( isid ) ) {
				IsView view = dataList.get( i );
				dataList.remove( i );
				fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.ISVIEW_DELETE, view ) );
				break;
			}
		}
	}
	
	/**
	 * 从模型中删除全部IsView（每个都发出删除事件）
	 */
	public void deleteAllIsView() {
		// Walks a copy so removing from dataList cannot disturb the iteration; listeners get one
		// ISVIEW_DELETE per item and see the list shrink one item at a time.
		for (IsView view : new ArrayList<IsView>(dataList)) {
			dataList.remove(view);
			fireIsListPaneChanged(new IsListPaneModelEvent(this, IsListPaneModelEvent.ISVIEW_DELETE, view));
		}
	}

	/**
	 * 已建立的清单视图，按视图类型
	 */
	public Map<Integer, Object> getIsViewMap() {
		return isViewMap;
	}

	/**
	 * 更新模型里面和参数的ID相等的IsView
	 * @param isView IsView 更新的对象模型
	 */
	public void updateIsView( IsView isView ) {
		// Replaces the first item whose id matches, without running the filters; an IsView with no
		// match is ignored rather than added.
		for ( int i = 0; i < dataList.size(); i ++ ) {
			if ( dataList.get( i ).getId().equals( isView.getId() ) ) {
				dataList.set( i, isView );
				fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.ISVIEW_UPDATE, isView ) );
				break;
			}
		}
	}
	
	/**
	 * 获取模型中IsView集合
	 * @return 返回IsView集合
	 */
	public List<IsView> getDataList() {
		return dataList;
	}
	
	/**
	 * 获取分组类型
	 * @return int 分组类型
	 */
	public int getViewGroupType() {
		return viewGroupType;
	}
	
	/**
	 * 设置分组类型
	 * @param viewGroupType 分组类型
	 */
	public void setViewGroupType( int viewGroupType ) {
		this.viewGroupType = viewGroupType;
		// The event data is the new group type as an Integer, fired even if it did not change.
		fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.LISTVIEW_GROUP, viewGroupType ) );
	}
	
	public TimePeriod getTimePeriod()
	{
		return timePeriod;
	}
	
	public void setTimePeriod ( TimePeriod timePeriod )
	{
		this.timePeriod = timePeriod;
	}
	
	public Percnode getPercnode()
	{
		return percnode;
	}
	
	public void setPercnode ( Percnode percnode )
	{
		this.percnode = percnode;
	}
	
	public void setDataList ( List<IsView> dataList )
	{
		this.dataList = dataList;
	}
	
	public Istemplate getIstemplate()
	{
		return istemplate;
	}
	
	public void setIstemplate ( Istemplate istemplate )
	{
		this.istemplate = istemplate;
	}
	
	public Layouttemplate getLayouttemplate()
	{
		return layouttemplate;
	}
	
	public void setLayouttemplate ( Layouttemplate layouttemplate )
	{
		this.layouttemplate = layouttemplate;
	}
	
	public Map<Integer, TableCellRenderer> getCellRendererMap()
	{
		return cellRendererMap;
	}
	
	public void setCellRendererMap ( Map<Integer, TableCellRenderer> cellRendererMap )
	{
		this.cellRendererMap = cellRendererMap;
	}
	
	public List<Map<String, String>> getColumnList()
	{
		// Builds the column list lazily whenever it is empty and fixes a default sortKey. Each
		// column is a map with "name" for the field and "sname" for its display label.
		Map<String, String> colMap = null;
		//如果列对象列表为空的话
		if ( columnList.isEmpty() )
		{
			//如果布局模板不为空
			if ( layouttemplate != null )
			{
				//获取布局模板中所有标签列表
				List<Tabletpl> tplList = layouttemplate.getTabletpl();
				Tabletpl colTpl = null;
				//遍历标签列表如果查找到iscolumn则结束循环
				for ( int i = 0; i < tplList.size(); i ++ )
				{
					// Only the first template named iscolumn is used.
					if ( tplList.get ( i ).getName().equals ( "iscolumn" ) )
					{
						colTpl = tplList.get ( i );
						break;
					}
				}
				// If no iscolumn template exists the list stays empty and this search runs again
				// on the next call.
				if ( colTpl != null )
				{
					// Only the first row's cells define columns, in their order.
					List<Td> tdList = colTpl.getTr().get ( 0 ).getTd();
					for ( int i = 0; i < tdList.size(); i ++ )
					{
						colMap = new HashMap<String, String>();
						colMap.put ( "name", tdList.get ( i ).getName() );
						colMap.put ( "sname", tdList.get ( i ).getSname() );
						columnList.add ( colMap );
					}
				}
			}
			//默认Title,更新时间，大小，格式
			else
			{
				// Without a layout template the four default columns are title, update time, size
				// and format, labelled from the global string table.
				colMap = new HashMap<String, String>();
				colMap.put ( "name", "localtitle" );
				colMap.put ( "sname", UIAdapterUtil.getInstance ().getGlobalString ( "Widget_FileList_Title" ) );
				columnList.add ( colMap );
				
				colMap = new HashMap<String, String>();
				colMap.put ( "name", "updatedtime" );
				colMap.put ( "sname", UIAdapterUtil.getInstance ().getGlobalString ( "Widget_FileList_Updatedtime" ) );
				columnList.add ( colMap );
				
				colMap = new HashMap<String, String>();
				colMap.put ( "name", "dsize" );
				colMap.put ( "sname", UIAdapterUtil.getInstance ().getGlobalString ( "Widget_FileList_Size" ) );
				columnList.add ( colMap );
				
				colMap = new HashMap<String, String>();
				colMap.put ( "name", "dformat" );
				colMap.put ( "sname", UIAdapterUtil.getInstance ().getGlobalString ( "Widget_FileList_Format" ) );
				columnList.add ( colMap );
			}
		}
		//如果首次进入 默认是按照更新时间进行排序
		if ( sortKey.isEmpty() )
		{
			// sortKey is set to the display label (sname) of the updatedtime column, not its field
			// name; with several such columns the last one wins, and with none sortKey stays
			// empty.
			Iterator<Map<String, String>> it = columnList.iterator();
			while ( it.hasNext() )
			{
				Map<String, String> map = it.next();
				if ( map.get ( "name" ).equals ( "updatedtime" ) )
				{
					sortKey = map.get ( "sname" );
				}
			}
		}
		return columnList;
	}
	
	public void setColumnList ( List<Map<String, String>> columnList )
	{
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
	
	public void setSortKey ( String sortKey )
	{
		this.sortKey = sortKey;
	}
	
	public int getSortType()
	{
		return sortType;
	}
	
	public void setSortType ( int sortType )
	{
		this.sortType = sortType;
	}
	
	/**
	 * 开始加载缩略图
	 * @param viewDatas 所有显示的数据
	 */
	public void startLoadThumbnail ( BasicViewData[] viewDatas )
	{
		// Chooses which of the given items get thumbnails, then either starts a loader or merges
		// them into the running one. The selection runs without the lock; only the shared loader
		// state is touched under thumbnailLock.
		BasicViewData basicViewData = null;
		IconTableData iconTableData = null;
		String dformat = "";
		List<BasicViewData> viewDataList = new ArrayList<BasicViewData>();
		for ( int i = 0; i < viewDatas.length; i++ )
		{
			basicViewData = viewDatas[i];
			//如果基础对象是IconTableData类
			if ( basicViewData instanceof IconTableData )
			{
				iconTableData = ( IconTableData ) basicViewData;
				IsView isView = ( IsView ) iconTableData.getBusinessData();
				// A group is replaced by a representative child: groups with no child views are
				// skipped, serial groups use the child with the smallest sortnum, version groups
				// the one with the largest, and other groups keep the group entry itself.
				if ( isView.isGroup() )
				{
					if ( isView.getIsViews ().isEmpty() )
					{
						continue;
					}
					//如果是串联分组 获取sortnum最小的对象显示
					if ( isView.isSerialGroup() )
					{
						iconTableData = getMinSerilno ( iconTableData );
					}
					//如果是版本分组 获取当前版本 sortnum最大的对象显示
					else if ( isView.isVersionGroup() )
					{
						iconTableData = getCurVersion ( iconTableData );
					}
				}
				// Only entries whose data map has a non-null dformat that WinShellTool accepts for
				// thumbnails are queued.
				if ( iconTableData.getDataMap().containsKey ( "dformat" ) && iconTableData.getDataMap().get ( "dformat" ) != null )
				{
					dformat = iconTableData.getDataMap().get ( "dformat" ).toString();
					if ( WinShellTool.isEnableThumbnailByExtname ( dformat ) )
					{
						viewDataList.add ( iconTableData );
					}
				}
			}
		}
		BasicViewData[] datas = null;
		// datas stays null when nothing qualifies, and then neither branch below does anything.
		if ( viewDataList != null && !viewDataList.isEmpty() )
		{
			datas = viewDataList.toArray ( new BasicViewData[viewDataList.size()] );
		}
		thumbnailLock.lock();
		try
		{
		//如果当前未在加载缩略图则新启动一个线程进行获取缩略图
		if ( !loadingThumbnail )
		{
			if ( datas != null && datas.length > 0 )
			{
				changedDatas = new BasicViewData[datas.length];
				thumbnailIndex = 0;
				System.arraycopy ( datas, 0, changedDatas, 0, datas.length );
				sorter.setViewDatas ( changedDatas );
				sorter.setColumnList ( columnList );
				// The sorter gets the current sortKey and sortType, so the loader walks the items
				// in the sorter's view order for that key and direction.
				sorter.sort ( sortKey, sortType );
				loadThumbnailThread = new LoadThumbnailThread();
				// Set before the loader is handed to the pool, so a call arriving before the
				// loader's run begins merges into changedDatas instead of starting a second
				// loader.
				loadingThumbnail = true;
				FixedThreadPool.getInstance().execute ( loadThumbnailThread );
			}
		}
		//如果已经存在 则将其按照参数重新排序 排在前面
		else
		{
			if ( datas != null && datas.length > 0 )
			{
				// The loader waits at thumbnailLock after its current item while changedDatas and
				// the sorter are rebuilt.
				block = true;
				// leftLength starts at the old count and drops once per new entry with the same
				// id, ending as the number of old entries kept. Example: old ids A, B, C and new
				// ids C, D give leftLength 2, list [A, B] and the merged array [C, D, A, B].
				int leftLength = changedDatas.length;
				ArrayList<BasicViewData> list = new ArrayList<BasicViewData>();
				boolean contains = false;
				for ( int i = 0; i < changedDatas.length; i++ )
				{
					contains = false;
					for ( int j = 0; j < datas.length; j++ )
					{
						if ( datas[j].getId().equals ( changedDatas[i].getId() ) )
						{
							leftLength--;
							contains = true;
						}
					}
					if ( !contains )
					{
						list.add ( changedDatas[i] );
					}
				}
				int length = datas.length + leftLength;
				BasicViewData[] tmpDatas = new BasicViewData[length];
				System.arraycopy ( datas, 0, tmpDatas, 0, datas.length );
				System.arraycopy ( list.toArray(), 0, tmpDatas, datas.length, leftLength );
				changedDatas = tmpDatas;
				sorter.setViewDatas ( changedDatas );
				sorter.setColumnList ( columnList );
				sorter.sort ( sortKey, sortType );
				// After the lock is released the loader's loop increments this to 0, so loading
				// starts again from the top of the re-sorted list.
				thumbnailIndex = -1;
				block = false;
			}
		}
		} finally
		{
			// Also after a failed rebuild, so the loader never waits on block while it holds the
			// lock.
			block = false;
			thumbnailLock.unlock();
		}
	}
	
	/**
	 * 获取串联group中sortnum最小的一个子节点
	 * @param tableData 数据对象
	 * @return 节点对象
	 */
	private IconTableData getMinSerilno ( IconTableData tableData )
	{
		// Returns the child with the smallest sortnum view field, parsed as an int; on a tie the
		// later child wins because only a larger value is skipped, so sortnums 3, 1, 1 return the
		// third child. A sortnum that is not a whole number makes Integer.parseInt throw.
		List<IconTableData> list = tableData.getSubList();
		IconTableData minData = null;
		minData = list.get ( 0 );
		IsView minView = ( IsView ) minData.getBusinessData();
		int sortnum = Integer.parseInt( minView.getViewfields ().get ( "sortnum" ).toString() );
		for ( IconTableData child : list )
		{
			IsView isv = ( IsView ) child.getBusinessData();
			int isvSortnum = Integer.parseInt( isv.getViewfields ().get ( "sortnum" ).toString() );
			if ( isvSortnum > sortnum )
			{
				continue;
			}
			else
			{
				sortnum = isvSortnum;
				minData = child;
			}
		}
		return minData;
	}
	
	/**
	 * 获取跨版本分组中sortnum最大的一个节点，即当前版本
	 * @param tableData 数据对象
	 * @return 节点对象
	 */
	private IconTableData getCurVersion ( IconTableData tableData )
	{
		// Mirror of getMinSerilno: keeps the child with the largest sortnum and, on a tie, the
		// later one, so sortnums 2, 5, 5 return the third child.
		List<IconTableData> list = tableData.getSubList();
		IconTableData maxData = null;
		maxData = list.get ( 0 );
		IsView maxView = ( IsView ) maxData.getBusinessData();
		int sortnum = Integer.parseInt( maxView.getViewfields ().get ( "sortnum" ).toString() );
		for ( IconTableData child : list )
		{
			IsView isv = ( IsView ) child.getBusinessData();
			int isvSortnum = Integer.parseInt( isv.getViewfields ().get ( "sortnum" ).toString() );
			if ( isvSortnum < sortnum )
			{
				continue;
			}
			else
			{
				sortnum = isvSortnum;
				maxData = child;
			}
		}
		return maxData;
	}
	
	/**
	 * 停止线程
	 */
	public void stopLoadThumbnail()
	{
		try
		{
			// If no loader was ever created there is nothing to stop. Otherwise only the flag is
			// set: the loader checks it at the start of each item, so the item in progress
			// finishes first, and a loader whose run has not yet begun clears the flag when it
			// starts.
			if ( loadThumbnailThread == null )
			{
				return;
			}
			stopLoadThumbnail = true;
		} catch ( Exception ex )
		{
			log.error( OriLog.logStack( ex ) );
		}
	}
	
	/**
	 * 加载缩略图线程
	 */
	class LoadThumbnailThread implements Runnable
	{
		@Override
		public void run()
		{
			loadingThumbnail = true;
			stopLoadThumbnail = false;
			block = false;
			String isid = "";
			String ids = "";
			StringBuilder stringBuilder = new StringBuilder();
			List<ThumbImage> thumbImages = null;
			ThumbImage thumbImage = null;
			Image image = null;
			BufferedImage newImage = null;
			// Held for the whole walk except at the hand-off after each item, so
			// startLoadThumbnail can only rebuild the list between items.
			thumbnailLock.lock();
			try
			{
			if ( changedDatas != null && changedDatas.length > 0 )
			{
				// Loops on the shared field rather than a local, so when startLoadThumbnail sets
				// it to -1 the next increment restarts at 0 over the re-sorted list.
				for ( thumbnailIndex = 0; thumbnailIndex < changedDatas.length; thumbnailIndex++ )
				{
					// Returning here still releases the lock in the finally block and clears
					// loadingThumbnail, so the next startLoadThumbnail starts a new loader.
					if ( stopLoadThumbnail )
					{
						loadingThumbnail = false;
						return;
					}
					if ( changedDatas != null && changedDatas.length > 0 && sorter.getViewToModel() != null && sorter.getViewToModel().length > 0 )
					{
						try
						{
							// thumbnailIndex is a view position; the sorter maps it to the
							// matching index in changedDatas.
							BasicViewData data = changedDatas[sorter.getViewToModel()[thumbnailIndex].getModelIndex()];
							isid = data.getId();
							stringBuilder.append ( isid ).append ( "," );
							if ( ( ( ( thumbnailIndex >= 0 ) && ( thumbnailIndex % queryNum == 0 ) ) || ( thumbnailIndex <= changedDatas.length - 1 ) ) )
							{
								// Sends the gathered ids, comma-separated with a trailing comma,
								// in one query and starts a new batch; each returned image is
								// decoded from its bytes, scaled to bigCard's width and height and
								// stored under its isid, replacing any earlier image for that id.
								ids = stringBuilder.toString();
								stringBuilder = new StringBuilder();
								thumbImages = OISEditorProcessor.queryThumbImages ( ids );
								if ( thumbImages != null && !thumbImages.isEmpty() )
								{
									for ( int i = 0; i < thumbImages.size(); i++ )
									{
										thumbImage = thumbImages.get ( i );
										image = OFileTool.bytesToImage ( thumbImage.getThumbImage() );
										newImage = IsListPaneUtil.imageScale ( ( BufferedImage ) image, bigCard.getWidth ( null ), bigCard.getHeight ( null ) );
										thumbnailMap.put ( thumbImage.getIsid(), newImage );
									}
								}
							}
							finish = false;
							// Reports the whole map, only when it is non-empty, at every
							// refreshNum-th position after 0 and at the last one; with 45 items
							// and refreshNum 20 that is at 20, 40 and 44.
							if ( !thumbnailMap.isEmpty() && ( ( ( thumbnailIndex > 0 ) && ( thumbnailIndex % refreshNum == 0 ) ) || thumbnailIndex == changedDatas.length - 1 ) )
							{
								fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.THUMBNAIL_UPDATE, thumbnailMap ) );
							}
							// Waits while block is set through setBlock, checking every 50 ms.
							// startLoadThumbnail's rebuild waits on thumbnailLock instead.
							while ( block )
							{
								try
								{
									Thread.sleep ( 50 );
								} catch ( InterruptedException ex )
								{
									log.error( OriLog.logStack( ex ) );
								}
							}
						} catch ( Exception e )
						{
							log.error( OriLog.logStack( e ) );
							log.info ( "LoadThumbnail Exception" );
						}
					}
					else
					{
						// Without a view-to-model mapping the walk ends early; the finally block
						// still releases the lock.
						log.info( "data or sorter is null" );
						loadingThumbnail = false;
						return;
					}
					// Lets a waiting startLoadThumbnail rebuild the list before the next item.
					thumbnailLock.unlock();
					thumbnailLock.lock();
				}
				// Cleared only after the whole list was walked, so any startLoadThumbnail call
				// made before this point merged into this loader.
				loadingThumbnail = false;
			}
			} finally
			{
				thumbnailLock.unlock();
			}
		}
	}
	
	public Map<String, Image> getThumbnailMap()
	{
		// Written by the loader thread while the UI may read it; by default a ConcurrentHashMap.
		return thumbnailMap;
	}
	
	public void setThumbnailMap ( Map<String, Image> thumbnailMap )
	{
		this.thumbnailMap = thumbnailMap;
	}
	
	public BasicViewData[] getChangedDatas()
	{
		return changedDatas;
	}
	
	public void setChangedDatas ( BasicViewData[] changedDatas )
	{
		this.changedDatas = changedDatas;
	}
	
	public boolean isBlock()
	{
		return block;
	}
	
	public void setBlock ( boolean block )
	{
		// While true the loader, after its current item, sleeps in 50 ms steps still holding
		// thumbnailLock, so a startLoadThumbnail call waits at the lock until this is cleared.
		this.block = block;
	}
	
	public boolean isFinish()
	{
		return finish;
	}
	
	public void setFinish ( boolean finish )
	{
		this.finish = finish;
	}
	
	public List<IsListViewListener> getListViewListenerList()
	{
		return listViewListenerList;
	}
	
	public void setListViewListenerList ( List<IsListViewListener> listViewListenerList )
	{
		this.listViewListenerList = listViewListenerList;
	}
	
	public boolean isMultiChoose()
	{
		return multiChoose;
	}
	
	public void setMultiChoose ( boolean multiChoose )
	{
		this.multiChoose = multiChoose;
		fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.MULTIPLE_CHOOSE, multiChoose ) );
	}
	
	public List<KeyListener> getKeyListeners()
	{
		return keyListeners;
	}
	
	public void setKeyListeners ( List<KeyListener> keyListeners )
	{
		this.keyListeners = keyListeners;
	}
	
	public List<OListTableFilter> getFilters()
	{
		return filters;
	}
	
	public void setFilters ( List<OListTableFilter> filters )
	{
		this.filters = filters;
		// Items already in dataList are not filtered here; the DATA_RELOAD event carries the full
		// current list.
		fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.DATA_RELOAD, dataList ) );
	}
	
	/**
	 * 添加查询效果对象
	 * @param filter 查询对象
	 */
	public void addFilter ( OListTableFilter filter )
	{
		// The new filter affects only later isFilter calls; dataList keeps its present items.
		filters.add ( filter );
		fireIsListPaneChanged( new IsListPaneModelEvent( this, IsListPaneModelEvent.DATA_RELOAD, dataList ) );
	}
	
	/**
	 * 判断IsView是否符合查询效果
	 * @param isv IsView对象
	 * @return 是否符合 符合查询返回true
	 */
	private boolean isFilter ( IsView isv )
	{
		// True when there are no filters; otherwise every filter must accept the item, and
		// checking stops at the first one that rejects it.
		boolean flag = true;
		if ( !filters.isEmpty() )
		{
			List<OListTableFilter> filters = getFilters();
			for ( OListTableFilter filter : filters )
			{
				flag = filter.filterData ( isv );
				if ( !flag )
				{
					break;
				}
			}
		}
		return flag;
	}
	
	public TableCellRenderer getTableHeaderCellRenderer()
	{
		return tableHeaderCellRenderer;
	}
	
	public void setTableHeaderCellRenderer ( TableCellRenderer tableHeaderCellRenderer )
	{
		this.tableHeaderCellRenderer = tableHeaderCellRenderer;
	}
	
}
