/*
 * Loads a folder listing into a shared list and runs a keyword search over it, reporting progress
 * through property change events. loadPage takes either a map, which lists a local or phone folder
 * through FileItemManager into data, or a keyword list, which walks every item of data
 * recursively. The walk publishes matches in batches into searchData and fires searchData,
 * searchPercent and searchEnd events to registered listeners; only the searchData event is
 * delivered on the Swing event thread. A search starts from data, so it should follow a listing
 * load, and the volatile stop flag lets another thread cut the walk short.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.data.ListPageDataLoader;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class LocalWindowDataLoader implements ListPageDataLoader<FileItem>
{
    private Logger logger = OriLog.getLogger(this.getClass());
	private CopyOnWriteArrayList<FileItem> data;
	private CopyOnWriteArrayList<FileItem> searchData;
	private Map pathMap;
	private String type;//文件类型
	private String path;//文件路径
	/**
	 * Batch size for publishing results: the first 20 matches go out one at a time, and after that
	 * every 20th match flushes the batch.
	 */
	private final int FILE_COUNT=20;
	private int resultSize;
	/**
	 * Volatile because it is set from another thread and read at every step of the walk; true
	 * makes doSearch and directoryFiles return early.
	 */
	private volatile boolean stopSearch;//停止搜索标识
	private boolean searchEnd;//搜索结束标识
	private int searchPercent;//搜索百分比
	private int directoryCount;//搜索目录总数
	/**
	 * Row 0 lists directory counts and row 1 the percent shown when the walk reaches exactly that
	 * count, e.g. the 300th directory sets 35.
	 */
	private int[][] searchSpeed;//搜索速度
	private Thread searchThread;
	private FileItemManager manager;//文件管理器

	PropertyChangeSupport listeners= new PropertyChangeSupport(this);
	
	public LocalWindowDataLoader()
	{
		data=new CopyOnWriteArrayList<FileItem>();
		searchData=new CopyOnWriteArrayList<FileItem>();
		manager=new FileItemManager();
       stopSearch=false;//停止搜索默认是false
       searchEnd=false;
       searchSpeed=new int[][]{{50,200,300,500,1000,2000,3000,4000},// searchSpeed[directoryCount]
                               {15,  25, 35, 45, 55,  65,  75,  85}};//searchSpeed[searchPercent]
	}
	
	@Override
	public void loadPage(Object condition, ListViewPage page) throws Exception {
		// A map names a folder to list; any other condition is cast to a keyword list and
		// searched.
		if (condition instanceof Map)
		{
			pathMap=(Map) condition;
			path=(String) pathMap.get("path");
			List<FileItem> files=null;
			// The System branch reads "path", while the phone branch lists the FileItem stored
			// under "fileitem".
			if (((DataSource)pathMap.get("datasource")).equals(DataSource.System))
			{
				try {
					FileSystemView fileSystemView = FileSystemView.getFileSystemView();
					File f = new File(path);
					FileItem file=new FileItem();
					file.setPath(path);
					file.setSource(DataSource.System);
					file.setFile(f);
					// An untraversable path other than the computer node is only logged, so files
					// stays null and data ends up empty.
					if (!path.equals(this.getComputerName()) && !fileSystemView.isTraversable(f))
					{
						logger.info("no access path=" + path);
					} else {
						  logger.info(" SystemFile getFileList start");
						  // Both the root check and the name match below list the first child of
						  // the first file system root instead of path itself.
						  if (this.checkSystemRoot(path)) {
							  logger.info("checkSystemRoot path=" + path);
							  // this is my pc node
							  path = this.getComputerName();
							  f = fileSystemView.getRoots()[0].listFiles()[0];
							  file.setFile(f);
							  files = this.manager.listFileItems(file);
						  } else{
							  if (path.equals(this.getComputerName()) || path.equals(FileUtils.getComputerDispName()))
							  {
								  try{
									  logger.info("getComputerName() path=" + path);
									  f = fileSystemView.getRoots()[0].listFiles()[0];					
									  file.setFile(f);
									  files = this.manager.listFileItems(file);
								  }catch(Exception e){
					                    logger.error(OriLog.logStack(e));
					                    // This rethrow is caught by the outer catch and turned
					                    // into SystemFileLoadFailed.
					                    throw e;
								  }
							  } else{
								  logger.info("else path=" + path);
								  files = this.manager.listFileItems(file);								  
							  }
						  }
					}
					logger.info(" SystemFile getFileList end");
				}
				catch (Exception ex) {
                    // Any failure is logged and rethrown as an Exception carrying only the
                    // source-specific message, so callers can tell local failures from phone
                    // failures.
                    logger.error(OriLog.logStack(ex));
					throw new Exception("SystemFileLoadFailed");//File description failed to load file list
				}
				// data is replaced only after a successful listing; on failure the old contents
				// stay.
				data.clear();
				if (files !=null) {
					data.addAll(files);
				}	
			}
			else if (((DataSource)pathMap.get("datasource")).equals(DataSource.Phone))
			{
				FileItem file=(FileItem) pathMap.get("fileitem");
				logger.info("PhoneFile getFileList start");
				try {
					files = this.manager.listFileItems(file);
				}
				catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
					throw new Exception("PhoneFileLoadFailed");//Mobile phone file list description failed
				}
				logger.info("PhoneFile getFileList end");
				data.clear();
				if (files !=null) {
					data.addAll(files);
				}
			}
		}
		else
		{
			doSearch(condition, page);
		}

	}
	
	/**
	 * Walks every entry in data depth-first after resetting the counters and progress, and fires
	 * searchEnd both on a normal finish and on a stop.
	 */
	private void doSearch(Object condition, ListViewPage page) throws Exception
	{
        logger.info(" doSearch start ");
        List<String> keys =(List<String>) condition;//本地搜索关键字
        // Iterating a CopyOnWriteArrayList uses a snapshot, so a concurrent setData does not
        // disturb this loop.
        List<FileItem> items = data;
        this.searchEnd=false;
        this.setSearchPercent(0);
        List<FileItem> files=new CopyOnWriteArrayList<FileItem>();
        List<FileItem> result = new CopyOnWriteArrayList<FileItem>();//本地搜索结果
        directoryCount=0;
        resultSize=0;
		for (FileItem item : items) {
			if (isStopSearch())
			{
				logger.info(" doSearch stop ");
				setSearchEnd(true);
				return;
			}
			directoryFiles(files, item, result, keys);
		}
		
		// Flushes a final partial batch: with 45 matches, matches 21 to 40 were already sent
		// together and this sends 41 to 45. Counts of 20 or less were already published one by
		// one.
		if (resultSize > FILE_COUNT && resultSize%FILE_COUNT > 0 && !isStopSearch())
		{
			this.setSearchData(result);	
			result.clear();
			resultSize=0;
		}
		setSearchEnd(true);	
	   logger.info(" doSearch end ");
	}
	
	
	/**
	 * 遍历当前节点下所有文件
	 * @param files 匹配到的文件集合
	 * @param file 当前遍历节点
	 * @param result 待发布的搜索结果
	 * @param keys 搜索关键字
	 * @throws Exception 
	 */
	private void directoryFiles(List<FileItem> files, FileItem file, List<FileItem> result, List<String> keys) throws Exception 
	{
		// Checked on entry and again before each child, so a stop request takes effect within one
		// item.
		if (isStopSearch())
		{
			setSearchEnd(true);
			OriLog.getLogger(LocalWindowDataLoader.class).info("doSearch stop");
			return;
		}
		
		if (!file.isIsFile()) 
		{
			// Below 10 directories the percent equals the count; from 10 on it changes only when
			// the count hits a searchSpeed entry, so 150 directories still show 15, the value set
			// at 50.
			directoryCount++;
			if (directoryCount >= 10) 
			{
				for(int i=0;i<searchSpeed[0].length;i++)
				{	
					int count=searchSpeed[0][i];
					if (directoryCount == count) {
						this.setSearchPercent(searchSpeed[1][i]);
						break;
					}
				}
			}
			else
			{
				this.setSearchPercent(directoryCount);
			}
			List<FileItem> fs = null;
			try {
				// A listing failure of a phone or local item aborts the whole search with the
				// matching message.
				fs = this.getManager().listFileItems(file);
			} catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
				if (file.source.equals(DataSource.Phone))
				{
					throw new Exception("PhoneFileLoadFailed");//Mobile phone file list description failed
				}
				else if (file.source.equals(DataSource.System))
				{
					throw new Exception("SystemFileLoadFailed");//File description failed to load file list
				}
			}
			Iterator<FileItem> it= fs.iterator();
			while (it.hasNext()) 
			{
				if (isStopSearch())
				{
					setSearchEnd(true);
					return;
				}
				FileItem fileItem=it.next();
				directoryFiles(files, fileItem, result, keys);
			}
		} else 
		{
            // Only files are matched; directories are descended into but never added.
            if (conform(file, keys)) {
                files.add(file);
                result.add(file);
                resultSize++;
				// searchData receives only the current batch, since setSearchData replaces its
				// contents: matches 1 to 20 arrive singly, then 21 to 40 arrive together at match
				// 40.
				if (resultSize < FILE_COUNT && !isStopSearch())
				{
					setSearchData(result);
					result.clear();
				}
				else if (resultSize % FILE_COUNT == 0 && !isStopSearch())
				{
					setSearchData(result);
					result.clear();
				}
            }
		}
		return;
	}
	
    /**
     * A new formatter per call keeps this static method free of shared state, since
     * SimpleDateFormat instances are not thread-safe. The argument is epoch milliseconds.
     */
    public static String format(long date)
    {
    	  SimpleDateFormat sdf=
                  new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    	  String ret=sdf.format(date);
    	  return ret;
    }

	@Override
	public List<FileItem> getData() {
		return data;
	}
	
	/**
	 * Copies into the existing list, so references handed out by getData stay valid.
	 */
	public void setData(List<FileItem> datalist) {
		data.clear();
		data.addAll(datalist);
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * 获取我的电脑节点的显示名称
	 * @return 文件系统根目录下第一个节点的显示名称
	 */
	public  String getComputerName() {
		FileSystemView fileSystemView = FileSystemView.getFileSystemView();
		return fileSystemView.getSystemDisplayName((File) fileSystemView
				.getRoots()[0].listFiles()[0]);
	}
	
	/**
	 * 根据目录名，判断是否在我的电脑目录
	 * @param path 当前搜索路径
	 * @return 是否是我的电脑节点
	 */
	public boolean checkSystemRoot(String path){
		// True only when the parent of path is the working directory and path ends with the fixed
		// suffix tested here; any other path, or one with no parent, gives false.
		File file = FileSystemView.getFileSystemView().createFileObject(path);
		File pFile = file.getParentFile();
		if (pFile == null ) return false;
		if (pFile.getAbsolutePath().equals(System.getProperty("user.dir"))){
			if (file.getAbsolutePath().endsWith("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))
				return true;
			else
				return false;
		}else return false;
	}
	
	private boolean conform(Object file, List<String> keys) {
		List<String> keywords = keys;
		if (textsContains(keywords, file)) {
			return true;
		}
		return false;
	}
	
	private boolean textsContains(List<String> keys, Object isv)
	{
        FileItem item=(FileItem) isv;
		String title = item.getName();//获取文件显示名称
		if (title == null) {
			return false;
		}
		// Every key must occur in the name, case-sensitively, e.g. keys [a, b] match "ab.txt" but
		// not "a.txt". Null or empty keys match any item with a name, and a null name matches
		// nothing.
		boolean result = true;
		if(keys != null && !keys.isEmpty()){
			for (String key : keys){
				if (!title.contains(key)) {
					result = false;
				} 
			}
		} else {
			return true;
		}
		return result;
	}

	public List<FileItem> getSearchData() {
		return searchData;
	}

	public void setSearchData(List<FileItem> searchData) {
		// Sleeps 300 ms before each publish, then swaps the contents and fires on the Swing event
		// thread, waiting for the listeners. It must be called off that thread, because
		// invokeAndWait rejects calls from it. The old value "" never equals the list, so the
		// event is never suppressed as unchanged.
		try {
			Thread.sleep(300);
		    this.searchData.clear();
			this.searchData.addAll(searchData);
		    SwingUtilities.invokeAndWait(new Runnable()
		    {
		        @Override
		        public void run()
		        {
                   firePropertyChange("searchData","",LocalWindowDataLoader.this.searchData);
		        }
		    });
		}
        catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
	}


	public boolean isStopSearch() {
		return stopSearch;
	}


	public void setStopSearch(boolean stopSearch) {
        // Sets the flag without firing an event; a true value stays until it is set back to false,
        // so a later search started before that also stops at once.
        boolean oldValue = this.stopSearch;
		this.stopSearch = stopSearch;
	}


	public boolean isSearchEnd() {
		return searchEnd;
	}


	public void setSearchEnd(boolean searchEnd) {
        boolean oldValue = this.searchEnd;
		this.searchEnd = searchEnd;
		// Fires searchEnd and then forces the percent to 100, so listeners see completion even
		// after a stop.
		this.firePropertyChange("searchEnd",oldValue,searchEnd);
		this.setSearchPercent(100);
	}


	public int getSearchPercent() {
		return searchPercent;
	}


	public void setSearchPercent(int searchPercent) {
        int oldValue = this.searchPercent;
		this.searchPercent = searchPercent;
		// PropertyChangeSupport skips the event when the old and new values are equal, so a
		// repeated percent fires only once.
		firePropertyChange("searchPercent",oldValue,searchPercent);
	}



	/**
	 * @param listener the listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.addPropertyChangeListener(listener);
	}


	/**
	 * @param listener the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.removePropertyChangeListener(listener);
	}


	/**
	 * 触发属性变化事件
	 */
    protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
       this.listeners.firePropertyChange( prop, oldValue, newValue) ;
    }


	/**
	 * @return the searchThread
	 */
	public Thread getSearchThread() {
		return searchThread;
	}


	/**
	 * @param searchThread the searchThread to set
	 */
	public void setSearchThread(Thread searchThread) {
		this.searchThread = searchThread;
	}


	/**
	 * @return the manager
	 */
	public FileItemManager getManager() {
		return manager;
	}


	/**
	 * @param manager the manager to set
	 */
	public void setManager(FileItemManager manager) {
		this.manager = manager;
	}

}
