/*
 * Holds the file list's data and display settings and runs background thumbnail loading. Item
 * changes pass through the filters and are announced to FileListPaneModelListeners as
 * FileListPaneModelEvents; view type, grouping, multi-select and message changes are announced the
 * same way, while sort key and type are stored without an event. startLoadThumbnail copies and
 * sorts the given view data, then runs LoadThumbnailThread on the shared pool, and later calls
 * during a load merge new items into the same array. The worker and startLoadThumbnail share
 * changedDatas, sorter and thumbnailIndex under thumbnailLock, while the loadingThumbnail,
 * stopLoadThumbnail and block flags coordinate starting, stopping and pausing.
 */
package com.dordenia.framework.widget.basic.fileList.model;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelEvent;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelListener;
import com.dordenia.framework.widget.basic.fileList.util.FileListPaneUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * 文件列表模型
 */
public class FileListPaneModel {

	/**
	 * 数据列表
	 */
	private List<FileItem> dataList;

	/**
	 * 列表列信息
	 */
	private List<Map<String, String>> columnList;

	/**
	 * 当前视图模式
	 */
	private int curViewType;

	/**
	 * Type in force before the last setCurrentViewType call; it equals curViewType after
	 * construction or reset.
	 */
	private int lastViewType;

	/**
	 * 列表模型监听器列表
	 */
	private List<FileListPaneModelListener> listenerList;

	/**
	 * isListView监听器列表
	 */
	private List<IsListViewListener> listViewListenerList;

	/**
	 * 键盘监听列表
	 */
	private List<KeyListener> keyListeners;

	/**
	 * 组类型
	 */
	private int viewGroupType;

	/**
	 * 单元格索引 渲染器
	 */
	private Map<Integer, TableCellRenderer> cellRendererMap;

	/**
	 * 表头 渲染器
	 */
	private TableCellRenderer tableHeaderCellRenderer;

	/**
	 * 是否正在加载缩略图
	 */
	private boolean loadingThumbnail;
	
	/**
	 * 显示的消息
	 */
	private String showMsg;
	
	/**
	 * 是否停止并放弃加载缩略图的操作。
	 */
	private boolean stopLoadThumbnail;

	/**
	 * 后台thread 获取缩略图
	 */
	private LoadThumbnailThread loadThumbnailThread;

	/**
	 * Guards changedDatas, sorter and thumbnailIndex between the worker and startLoadThumbnail.
	 */
	private final Object thumbnailLock = new Object();

	/**
	 * 获取的缩略图列表
	 */
	private Map<String, Image> thumbnailMap;

	/**
	 * 排序键
	 */
	private String sortKey;

	/**
	 * 排序类型（升序或降序）
	 */
	private int sortType;

	/**
	 * 修改后的数据项
	 */
	private BasicViewData[] changedDatas;

	/**
	 * block thread
	 */
	private boolean block;

	/**
	 * finish
	 */
	private boolean finish;

	/**
	 * 当前缩略图索引
	 */
	private int thumbnailIndex;

	/**
	 * 排序类
	 */
	private FileListPaneSorter sorter;

	/**
	 * 是否可以多选
	 */
	private boolean multiChoose;

	/**
	 * 控制缩略图显示参数
	 */
	private int num;

	/**
	 * 列表过滤器
	 */
	private List<OListTableFilter> filters;

    /**
     * Used only by the thumbnail worker, to pull thumbnails for phone-sourced files.
     */
    private FileItemManager manager = new FileItemManager();

    protected static Logger log = OriLog.getLogger(FileListPaneModel.class);

	/**
	 * 构造
	 */
	public FileListPaneModel() {
		// Each list call is synchronized on the list itself; the add, delete and update methods
		// also synchronize on the model.
		this.dataList = Collections
				.synchronizedList(new ArrayList<FileItem>());
		this.curViewType = IListView.ListView_table;
		this.lastViewType = this.curViewType;
		this.listenerList = new ArrayList<FileListPaneModelListener>();
		this.listViewListenerList = new ArrayList<IsListViewListener>();
		this.keyListeners = new ArrayList<KeyListener>();
		this.viewGroupType = IListView.GROUP_NONE;
		this.cellRendererMap = new HashMap<Integer, TableCellRenderer>();
		this.columnList = new ArrayList<Map<String, String>>();
		this.sortKey = "";
		// Together with the empty sortKey, which getColumnList fills with the updated-time column,
		// the default order is descending on updated time.
		this.sortType = IListView.SORT_DESCENDING;
		this.loadingThumbnail = false;
		// Concurrent because the worker puts entries into it while the same map object is handed
		// out in THUMBNAIL_UPDATE events and by getThumbnailMap.
		this.thumbnailMap = new ConcurrentHashMap<String, Image>();
		this.block = false;
		this.finish = false;
		// -1 means no load has started yet.
		this.thumbnailIndex = -1;
		this.sorter = new FileListPaneSorter();
		this.multiChoose = true;
		this.filters = new ArrayList<OListTableFilter>();
		this.showMsg = "";
		this.stopLoadThumbnail = false;
		// Batch size for thumbnail notifications: a load of more than this many items notifies
		// only every num items and at the end.
		this.num = 5;
	}

	/**
	 * 清空
	 */
	public void reSetModel() {
		// Resets data, view, column, sort and thumbnail state but keeps the registered listeners,
		// key listeners, filters, header renderer and message.
		this.dataList = Collections
				.synchronizedList(new ArrayList<FileItem>());
		this.curViewType = IListView.ListView_table;
		this.lastViewType = this.curViewType;
		this.viewGroupType = IListView.GROUP_NONE;
		this.cellRendererMap = new HashMap<Integer, TableCellRenderer>();
		this.columnList = new ArrayList<Map<String, String>>();
		this.sortKey = "";
		this.sortType = IListView.SORT_DESCENDING;
		this.loadingThumbnail = false;
		this.thumbnailMap = new ConcurrentHashMap<String, Image>();
		this.block = false;
		this.finish = false;
		this.thumbnailIndex = -1;
		this.sorter = new FileListPaneSorter();
		this.multiChoose = true;
		// Clearing the current worker makes a running worker see loadThumbnailThread != this at
		// its next item and exit without touching loadingThumbnail, which was already cleared
		// above.
		this.loadThumbnailThread = null;
	}

	/**
	 * 添加列表模型监听
	 * 
	 * @param l
	 */
	public void addFileListPaneModelListener(FileListPaneModelListener l) {
		this.listenerList.add(l);
	}

	/**
	 * 删除列表模型监听
	 * 
	 * @param l
	 */
	public void removeFileListPaneModelListener(FileListPaneModelListener l) {
		this.listenerList.remove(l);
	}

	/**
	 * 添加isListView监听
	 *
	 * @param l
	 */
	public void addIsListViewListener(IsListViewListener l) {
		this.listViewListenerList.add(l);
	}

	/**
	 * 删除isListView监听
	 *
	 * @param l
	 */
	public void removeIsListViewListener(IsListViewListener l) {
		this.listViewListenerList.remove(l);
	}

	/**
	 * 添加键盘监听
	 * 
	 * @param l
	 */
	public void addKeyListener(KeyListener l) {
		this.keyListeners.add(l);
	}

	/**
	 * 删除键盘监听
	 * 
	 * @param l
	 */
	public void removeKeyListener(KeyListener l) {
		this.keyListeners.remove(l);
	}

	/**
	 * FileListPane触发模型改变。
	 * 
	 * @param event
	 */
	private void fireIsListPaneChanged(FileListPaneModelEvent event) {
		// Listeners run in registration order on the calling thread, so thumbnail events arrive on
		// the pool thread while it holds thumbnailLock.
		for (int i = 0; i < this.listenerList.size(); i++) {
			this.listenerList.get(i).fileListPaneChanged(event);
		}
	}

	/**
	 * 获得当前视图模式
	 * 
	 * @return
	 */
	public int getCurrentViewType() {
		return curViewType;
	}

	/**
	 * 设置当前视图模式
	 * 
	 * @param newViewType
	 */
	public void setCurrentViewType(int newViewType) {
		// Saving the old type first lets getLastViewType return the type shown before this change;
		// setting the same type again makes both equal.
		this.lastViewType = this.curViewType;
		this.curViewType = newViewType;
		this.fireIsListPaneChanged(new FileListPaneModelEvent(this,
				FileListPaneModelEvent.LISTVIEW_CHANGE,
				this.curViewType));
	}

	/**
	 * 添加文件
	 * 
	 * @param file
	 */
	public synchronized void addFile(FileItem file) {
		// An item rejected by any filter is dropped with no event.
		if (this.isFilter(file)) {
			this.dataList.add(file);
			this.fireIsListPaneChanged(new FileListPaneModelEvent(this,
					FileListPaneModelEvent.FILEVIEW_ADD, file));
		}
	}

	/**
	 * 添加文件列表
	 * 
	 * @param list
	 */
	public synchronized void addFileList(List<FileItem> list) {
		// Filters into a new list, so the caller's list is left unchanged.
		List<FileItem> newList = new ArrayList<FileItem>();
		for (FileItem file : list) {
			if (this.isFilter(file)) {
				newList.add(file);
			}
		}
		// No event fires when the input was empty or every item was filtered out.
		if (newList.isEmpty()) {
			return;
		}
		this.dataList.addAll(newList);
		// One FILEVIEW_ADD event carries the whole accepted list rather than one event per item.
		this.fireIsListPaneChanged(new FileListPaneModelEvent(this,
				FileListPaneModelEvent.FILEVIEW_ADD, newList));
	}

	/**
	 * 删除一个数据项。
	 * 
	 * @param url
	 */
	public synchronized void deleteFile(String url) {
		// Only the first item whose URI string equals url is removed, and then the scan stops;
		// with no match nothing changes and no event fires.
		for (int i = 0; i < this.dataList.size(); i++) {
			try {
				if (this.dataList.get(i).getURIString().equals(url)) {
					FileItem file = this.dataList.get(i);
					this.dataList.remove(i);
					this.fireIsListPaneChanged(new FileListPaneModelEvent(this,
							FileListPaneModelEvent.FILEVIEW_DELETE, file));
					return;
				}
			} catch (Exception ex) {
                // An exception while reading one item is logged and the scan moves on to the next
                // index.
                log.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 更新一个数据项
	 * 
	 * @param file
	 */
	public synchronized void updateFile(FileItem file) {
		for (int i = 0; i < this.dataList.size(); i++) {
			try {
				if (this.dataList.get(i).getURIString()
						.equals(file.getURIString())) {
					// Replaces the item in place, so it keeps its position; the match is by URI
					// string, and an unmatched item is not added.
					this.dataList.set(i, file);
					this.fireIsListPaneChanged(new FileListPaneModelEvent(this,
							FileListPaneModelEvent.FILEVIEW_UPDATE, file));
					return;
				}
			} catch (Exception ex) {
                log.error(OriLog.logStack(ex));
			}
		}
	}

	public List<FileItem> getDataList() {
		// Returns the live list, not a copy.
		return dataList;
	}

	/**
	 * 获得视图分组类型
	 * 
	 * @return
	 */
	public int getViewGroupType() {
		return viewGroupType;
	}

	/**
	 * 设置视图分组类型
	 * 
	 * @param viewGroupType
	 */
	public void setViewGroupType(int viewGroupType) {
		this.viewGroupType = viewGroupType;
		this.fireIsListPaneChanged(new FileListPaneModelEvent(this,
				FileListPaneModelEvent.LISTVIEW_GROUP, viewGroupType));
	}

	/**
	 * 设置数据项列表
	 * 
	 * @param dataList
	 */
	public synchronized void setDataList(List<FileItem> dataList) {
		// Stored as given, without the synchronized wrapper that the constructor and reSetModel
		// apply.
		this.dataList = dataList;
	}

	/**
	 * 获得单元格渲染列表
	 * 
	 * @return
	 */
	public Map<Integer, TableCellRenderer> getCellRendererMap() {
		return cellRendererMap;
	}

	/**
	 * 设置单元格渲染列表
	 * 
	 * @param cellRendererMap
	 */
	public void setCellRendererMap(
			Map<Integer, TableCellRenderer> cellRendererMap) {
		this.cellRendererMap = cellRendererMap;
	}

	/**
	 * 获得列表mapkey sname=国际化名称 name=英文名
	 * 
	 * @return
	 */
	public List<Map<String, String>> getColumnList() {
		// Builds four default columns on the first call when none were set; each map has a name
		// entry used as the key and an sname entry holding the localized header.
		if (this.columnList.isEmpty()) {
			Map<String, String> colMap = null;
			colMap = new HashMap<String, String>();
			colMap.put("name", "localtitle");
			colMap.put(
					"sname",
					UIAdapterUtil.getInstance().getGlobalString(
							"Widget_FileList_Title"));
			this.columnList.add(colMap);

			colMap = new HashMap<String, String>();
			colMap.put("name", "updatedtime");
			colMap.put(
					"sname",
					UIAdapterUtil.getInstance().getGlobalString(
							"Widget_FileList_Updatedtime"));
			this.columnList.add(colMap);

			colMap = new HashMap<String, String>();
			colMap.put("name", "dsize");
			colMap.put(
					"sname",
					UIAdapterUtil.getInstance().getGlobalString(
							"Widget_FileList_Size"));
			this.columnList.add(colMap);

			colMap = new HashMap<String, String>();
			colMap.put("name", "dformat");
			colMap.put(
					"sname",
					UIAdapterUtil.getInstance().getGlobalString(
							"Widget_FileList_Format"));
			this.columnList.add(colMap);
		}
		// With no sort key set, the key becomes the sname of the updatedtime column, so it holds
		// header text; every column map needs a name entry for this check.
		if (this.sortKey.isEmpty()) {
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

	/**
	 * 设置列表mapkey sname=国际化名称 name=英文名
	 * 
	 * @param columnList
	 */
	public void setColumnList(List<Map<String, String>> columnList) {
		this.columnList = columnList;
	}

	/**
	 * 上一展示模式
	 * 
	 * @return
	 */
	public int getLastViewType() {
		return lastViewType;
	}

	/**
	 * 获得排序键
	 * 
	 * @return
	 */
	public String getSortKey() {
		return sortKey;
	}

	/**
	 * 设置排序键
	 * 
	 * @param sortKey
	 */
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * 获得排序类型
	 * 
	 * @return
	 */
	public int getSortType() {
		return sortType;
	}

	/**
	 * 设置排序类型
	 * 
	 * @param sortType
	 */
	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	/**
	 * 内部类获取缩略图
	 * 
	 */
	class LoadThumbnailThread implements Runnable {
		/**
		 * Walks changedDatas in the sorter's view order, one item per pass under thumbnailLock,
		 * builds a scaled thumbnail for each local or phone file, stores it by data id and
		 * notifies listeners in batches.
		 */
		@Override
		public void run() {
			if (changedDatas != null && changedDatas.length > 0) {
				BufferedImage image = null;
				BufferedImage newImage = null;
				// Every thumbnail is scaled to this image's width and height.
				Image bigCard = UIAdapterUtil
						.getInstance()
						.getGlobalImage("basic/filelist/notepad.png");
				// Phone thumbnails are written under a per-run directory in the system temp dir,
				// named from the current time, and each file is deleted after reading.
				String tempPath = new File(System.getProperty("java.io.tmpdir"),
						new Date().getTime() + "thumbnails").getPath();
				// generate thumbnail
				thumbnailIndex = 0;
				while (thumbnailIndex < changedDatas.length) {
					synchronized (thumbnailLock) {
					// The loop ends once stopLoadThumbnail was called or this worker was replaced
					// or cleared by reSetModel.
					if (!stopLoadThumbnail && loadThumbnailThread == this) {
						if (changedDatas != null && changedDatas.length > 0
								&& sorter.getViewToModel() != null
								&& sorter.getViewToModel().length > 0) {
							try {
								BasicViewData data = null;
								try {
									// Maps the view row to the model index, so thumbnails load in
									// displayed order; for example, if the sorted view shows model
									// item 3 first, changedDatas[3] is handled at index 0.
									data = changedDatas[sorter.getViewToModel()[thumbnailIndex]
											.getModelIndex()];
								} catch (Exception e) {
                                    log.error(OriLog.logStack(e));
								}
								FileItem fileItem = (FileItem) data.getBusinessData();
								File file = fileItem.getFile();
								if (file != null && fileItem.source.equals(DataSource.System)) {
									// The second argument is true when the path is not a regular
									// file.
									image = FileIconUtil.getBigIcon(file,
											file.isFile() ? false : true);
									if (image != null) {
										newImage = FileListPaneUtil
												.imageScale(image,
														bigCard.getWidth(null),
														bigCard.getHeight(null));
										thumbnailMap.put(data.getId(), newImage);
									}
								} else if (fileItem.source
										.equals(DataSource.Phone) && fileItem.isIsFile()) {
									List<FileItem> items = new ArrayList<FileItem>();
									items.add(fileItem);
									List<String> thumbnailsPaths = manager
											.getThrumbNailFromDevice(items,
													tempPath);
									if (thumbnailsPaths != null
											&& !thumbnailsPaths.isEmpty()) {
										Iterator<String> it = thumbnailsPaths
												.iterator();
										// Each returned path is read, deleted and scaled; if
										// several are returned, the last readable one is the entry
										// kept for this data id.
										while (it.hasNext()) {
											String path = it.next();
											file = new File(path);
											if (file != null && file.exists()) {
												try {
													image = ImageIO.read(file);
												} catch (IOException ex) {
                                                    log.error(OriLog.logStack(ex));
													image = null;
												}
												file.delete();
												if (image != null) {
													newImage = FileListPaneUtil
															.imageScale(
																	image,
																	bigCard.getWidth(null),
																	bigCard.getHeight(null));
													thumbnailMap.put(
															data.getId(),
															newImage);
												}
											}
										}
									}
								}
								finish = false;
								// 大于控制参数时做分次更新处理。
								if (changedDatas.length > num) {
									// 第num的倍数时更新。
									if (thumbnailIndex > 0
											&& thumbnailIndex % num == 0
											&& thumbnailMap.size() > 0) {
										// The event carries the whole shared map, including
										// thumbnails from earlier batches.
										fireIsListPaneChanged(new FileListPaneModelEvent(
												FileListPaneModel.this,
												FileListPaneModelEvent.THUMBNAIL_UPDATE,
												thumbnailMap));
									} else if (thumbnailIndex == changedDatas.length - 1
											&& thumbnailMap.size() > 0) {
										fireIsListPaneChanged(new FileListPaneModelEvent(
												FileListPaneModel.this,
												FileListPaneModelEvent.THUMBNAIL_UPDATE,
												thumbnailMap));
									}
								} else {
									// 每加载一项都通知。
									if (thumbnailMap.size() > 0) {
										fireIsListPaneChanged(new FileListPaneModelEvent(
												FileListPaneModel.this,
												FileListPaneModelEvent.THUMBNAIL_UPDATE,
												thumbnailMap));
									}
								}
								// startLoadThumbnail holds thumbnailLock while it replaces changedDatas;
								// the worker also waits here, checking every 50 ms, while block is set.
								while (block) {
									try {
										Thread.sleep(50);
									} catch (InterruptedException ex) {
                                        log.error(OriLog.logStack(ex));
									}
								}
							} catch (Exception e) {
                                // A failure on one item is logged, and the loop still advances to
                                // the next index.
                                log.error(OriLog.logStack(e));
                                log.info("loadingThumbnail Exception");
							}
							// Incremented inside the lock, so a merge in startLoadThumbnail that
							// resets the index to 0 is never overwritten by a stale increment.
							thumbnailIndex++;
						} else {
                            // Reached when changedDatas is empty or the sorter has no
                            // view-to-model mapping, which ends loading early.
                            log.info("data or sorter is null");
							finishLoading();
							return;
						}
					} else {
						finishLoading();
						return;
					}
					}
				}
				// Normal end after the last index.
				finishLoading();
			}
		}

		/**
		 * Clears loadingThumbnail only while this worker is still the current one.
		 */
		private void finishLoading() {
			if (loadThumbnailThread == this) {
				loadingThumbnail = false;
			}
		}
	}

	/**
	 * 开始创建缩略图线程。
	 * 
	 * @param datas
	 */
	public void startLoadThumbnail(BasicViewData[] datas) {
		// Holding thumbnailLock means a merge can only run between two worker items, never during
		// one.
		synchronized (thumbnailLock) {
		// With no load running, the input is copied, sorted and handed to a new pooled worker;
		// null or empty input starts nothing.
		if (!loadingThumbnail) {
			if (datas != null && datas.length > 0) {
				changedDatas = new BasicViewData[datas.length];
				thumbnailIndex = 0;
				// Copies the array, not the items, so later changes to the caller's array do not
				// reach the worker.
				System.arraycopy(datas, 0, changedDatas, 0, datas.length);
				// 排序
				sorter.setViewDatas(changedDatas);
				sorter.setColumnList(columnList);
				// Sorting before the worker starts gives it the view-to-model mapping it follows.
				sorter.sort(sortKey, sortType);
				// The worker is assigned and the flags are set before execute, so the worker sees
				// itself as current and not stopped.
				loadThumbnailThread = new LoadThumbnailThread();
				loadingThumbnail = true;
				stopLoadThumbnail = false;
				block = false;
				FixedThreadPool.getInstance().execute(loadThumbnailThread);
			}
		} else {
			// While a load runs, new items are merged into the current array instead of starting a
			// second worker; null or empty input is ignored.
			if (datas != null && datas.length > 0) {
				// 挂起线程。
				block = true;

				// 插入新数据的处理。
				int leftLength = changedDatas.length;
				List<BasicViewData> list = new ArrayList<BasicViewData>();
				boolean contains = false;
				// Keeps each old item whose id is not in datas; for example, old [a,b,c] and new
				// [b,d] leave [a,c] with leftLength 2, giving the merged array [b,d,a,c] of length
				// 4.
				for (int i = 0; i < changedDatas.length; i++) {
					contains = false;
					for (int j = 0; j < datas.length; j++) {
						if (datas[j].getId().equals(changedDatas[i].getId())) {
							// 如果存在此对象则去掉插入新的。
							leftLength--;
							contains = true;
						}
					}
					if (!contains) {
						list.add(changedDatas[i]);
					}
				}
				int length = datas.length + leftLength;
				BasicViewData[] tmpDatas = new BasicViewData[length];
				// 新的放到前面。
				System.arraycopy(datas, 0, tmpDatas, 0, datas.length);
				System.arraycopy(list.toArray(), 0, tmpDatas, datas.length,
						leftLength);
				changedDatas = tmpDatas;

				// 排序
				sorter.setViewDatas(changedDatas);
				sorter.setColumnList(columnList);
				// Re-sorting rebuilds the view order over the merged array before the worker
				// resumes from index 0, so items already done are visited again.
				sorter.sort(sortKey, sortType);
				// 从头重新加载并恢复线程。
				thumbnailIndex = 0;
				// Releases the worker, which waits on thumbnailLock; it restarts from the first row
				// of the merged array.
				block = false;
			}
		}
		}
	}

	/**
	 * 停止加载缩略图的线程。
	 */
	public void stopLoadThumbnail() {
		try {
			// Nothing is flagged if no worker was ever started or the model was reset.
			if (loadThumbnailThread == null) {
				return;
			}
			// The worker checks this flag at its next item and stops; only a fresh start in
			// startLoadThumbnail clears it.
			stopLoadThumbnail = true;
		} catch (Exception ex) {
            log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 获取缩略图列表
	 * 
	 * @return
	 */
	public Map<String, Image> getThumbnailMap() {
		return thumbnailMap;
	}

	/**
	 * 设置缩略图列表
	 * 
	 * @param thumbnailMap
	 */
	public void setThumbnailMap(Map<String, Image> thumbnailMap) {
		// Replaces the map that the worker writes to from then on.
		this.thumbnailMap = thumbnailMap;
	}

	/**
	 * 获取修改数据项列表
	 * 
	 * @return
	 */
	public BasicViewData[] getChangedDatas() {
		return changedDatas;
	}

	/**
	 * 设置修改数据项列表
	 * 
	 * @param changedDatas
	 */
	public void setChangedDatas(BasicViewData[] changedDatas) {
		this.changedDatas = changedDatas;
	}

	/**
	 * 获得是否挂起状态
	 * 
	 * @return
	 */
	public boolean isBlock() {
		return block;
	}

	/**
	 * 设置挂起状态
	 * 
	 * @param block
	 */
	public void setBlock(boolean block) {
		// Written without thumbnailLock; the worker sleeps in 50 ms steps while this is true.
		this.block = block;
	}

	/**
	 * 获得是否完成状态
	 * 
	 * @return
	 */
	public boolean isFinish() {
		return finish;
	}

	/**
	 * 设置完成状态
	 * 
	 * @param finish
	 */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	/**
	 * 获取isListView监听列表
	 * 
	 * @return
	 */
	public List<IsListViewListener> getListViewListenerList() {
		return listViewListenerList;
	}

	/**
	 * 设置isListView监听列表
	 * 
	 * @param listViewListenerList
	 */
	public void setListViewListenerList(
			List<IsListViewListener> listViewListenerList) {
		this.listViewListenerList = listViewListenerList;
	}

	/**
	 * 获取键盘监听列表
	 * 
	 * @return
	 */
	public List<KeyListener> getKeyListeners() {
		return keyListeners;
	}

	/**
	 * 设置键盘监听列表
	 * 
	 * @param keyListeners
	 */
	public void setKeyListeners(List<KeyListener> keyListeners) {
		this.keyListeners = keyListeners;
	}

	/**
	 * 获得是否可以多选
	 * 
	 * @return
	 */
	public boolean isMultiChoose() {
		return multiChoose;
	}

	/**
	 * 设置是否可以多选
	 * 
	 * @param multiChoose
	 */
	public void setMultiChoose(boolean multiChoose) {
		this.multiChoose = multiChoose;
		// Fires MULTIPLE_CHOOSE with the new value even when it did not change.
		this.fireIsListPaneChanged(new FileListPaneModelEvent(this,
				FileListPaneModelEvent.MULTIPLE_CHOOSE, multiChoose));
	}

	/**
	 * 列表过滤器
	 * 
	 * @return
	 */
	public List<OListTableFilter> getFilters() {
		return filters;
	}

	/**
	 * 列表过滤器
	 * 
	 * @param filters
	 */
	public void setFilters(List<OListTableFilter> filters) {
		// Replaces the list that addFilter appends to; filters apply only to items added
		// afterwards.
		this.filters = filters;
	}

	/**
	 * 增加过滤器
	 * 
	 * @param filter
	 */
	public void addFilter(OListTableFilter filter) {
		this.filters.add(filter);
	}

	/**
	 * 是否满足过滤条件
	 * 
	 * @param file
	 * @return
	 */
	private boolean isFilter(FileItem file) {
		// True when no filters are set; otherwise the first filter that rejects the item ends the
		// check, so every filter must accept it.
		boolean flag = true;
		if (!this.filters.isEmpty()) {
			for (OListTableFilter filter : this.getFilters()) {
				flag = filter.filterData(file);
				if (!flag) {
					return flag;
				}
			}
		}
		return flag;
	}

	/**
	 * 表头渲染器
	 * 
	 * @return
	 */
	public TableCellRenderer getTableHeaderCellRenderer() {
		return tableHeaderCellRenderer;
	}

	/**
	 * 表头渲染器
	 * 
	 * @param tableHeaderCellRenderer
	 */
	public void setTableHeaderCellRenderer(
			TableCellRenderer tableHeaderCellRenderer) {
		this.tableHeaderCellRenderer = tableHeaderCellRenderer;
	}

	/**
	 * 获取显示的消息
	 * 
	 * @return
	 */
	public String getShowMsg() {
		return showMsg;
	}
	
	/**
	 * 设置显示的消息
	 * 
	 * @param showMsg
	 */
	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
		// Fires FILEVIEW_SHOWMSG on every call.
		this.fireIsListPaneChanged(new FileListPaneModelEvent(this,
				FileListPaneModelEvent.FILEVIEW_SHOWMSG, showMsg));
	}
}
