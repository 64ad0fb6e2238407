/*
 * Loads a directory's entries into the shared data list and, on a later call, searches those
 * entries recursively for file names that contain keywords. loadPage takes a Map to list a local
 * or phone directory through FileItemManager; any other argument is treated as a keyword list and
 * starts doSearch over the current data. The search walks subdirectories depth-first, publishes
 * matches to searchData in batches, and reports progress, batches and completion to
 * PropertyChangeListeners as searchPercent, searchData and searchEnd. A running search ends early
 * once setStopSearch(true) is called, because each loop and recursion step checks that flag.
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

public class LocalWindowDataLoader implements ListPageDataLoader<FileItem> {

  private Logger logger = OriLog.getLogger(this.getClass());

  /**
   * Directory listing that later searches start from; being copy-on-write, the search's for-each
   * walks a snapshot even if setData or loadPage refill the list meanwhile.
   */
  private CopyOnWriteArrayList<FileItem> data = new CopyOnWriteArrayList<FileItem>();
  /**
   * Holds only the latest batch of matches, not the whole result; each setSearchData call replaces
   * its contents.
   */
  private CopyOnWriteArrayList<FileItem> searchData = new CopyOnWriteArrayList<FileItem>();
  private Map pathMap;
  private String type;
  private String path;
  /**
   * Batch size: the first 19 matches are published one by one, after which matches are published
   * 20 at a time.
   */
  private final int FILE_COUNT = 20;
  private int resultSize;
  /**
   * Volatile, so a cancel written by another thread is seen by the running search's checks.
   */
  private volatile boolean stopSearch;
  private boolean searchEnd;
  private int searchPercent;
  private int directoryCount;
  /**
   * Progress table: row 0 lists directory counts and row 1 the percent reported when exactly that
   * many directories have been visited, e.g. the 200th directory sets 25.
   */
  private int[][] searchSpeed = {{50, 200, 300, 500, 1000, 2000, 3000, 4000}, {15, 25, 35, 45, 55, 65, 75, 85}};
  private Thread searchThread;
  private FileItemManager manager = new FileItemManager();

  public LocalWindowDataLoader() {
    stopSearch = false;
    searchEnd = false;
  }

  @Override
  public void loadPage(Object pathMap2, ListViewPage page) throws Exception {
    if (pathMap2 instanceof Map){
      pathMap = (Map) pathMap2;
      path = (String) pathMap.get("path");

      if (((DataSource) pathMap.get("datasource")).equals(DataSource.System)) {

        List<FileItem> files = null;
        try {
          FileSystemView fileSystemView = FileSystemView.getFileSystemView();
          File f = new File(path);
          FileItem fp = new FileItem();
          fp.setPath(path);
          fp.setSource(DataSource.System);
          fp.setFile(f);

          //特殊情况判断
          if (path.equals(getComputerName()) ||
              fileSystemView.isTraversable(f)) {
            logger.info(" SystemFile getFileList start");
            //特殊情况
            if (checkSystemRoot(path)) {
              logger.info("checkSystemRoot path=" + path);
              path = getComputerName();
              f = fileSystemView.getRoots()[0].listFiles()[0];
              fp.setFile(f);
              files = manager
                  .listFileItems(fp);
            } else {
              if (path.equals(getComputerName()) ||
                  path.equals(FileUtils.getComputerDispName())) {
                try {
                  logger.info("getComputerName() path=" + path);
                  f = fileSystemView.getRoots()[0].listFiles()[0];
                  fp.setFile(f);
                  files = manager
                      .listFileItems(fp);
                } catch (Exception ex) {
                  logger.error(OriLog.logStack(ex));
                  // This rethrow is caught by the outer catch and replaced with the
                  // SystemFileLoadFailed exception.
                  throw ex;
                }
              } else {
                logger.info("else path=" + path);
                files = manager
                    .listFileItems(fp);
              }
            }
          } else {
            logger.info("no access path=" + path);
          }
          logger.info(" SystemFile getFileList end");

        } catch (Exception ex) {
          logger.error(OriLog.logStack(ex));
          //加入错误提示
          throw new Exception("SystemFileLoadFailed");
        }

        // Reached only after a successful listing, so a failed load throws before touching the
        // previous contents.
        data.clear();
        if (files != null) {
          data.addAll(files);
        }
      }
      //手机端
      else if (((DataSource) pathMap.get("datasource")).equals(DataSource.Phone)) {
        List<FileItem> files = null;
        FileItem fp = (FileItem) pathMap.get("fileitem");
        logger.info("PhoneFile getFileList start");
        try {
          files = manager
              .listFileItems(fp);
        } catch (Exception ex) {
          logger.error(OriLog.logStack(ex));
          //加入错误提示
          throw new Exception("PhoneFileLoadFailed");
        }

        logger.info("PhoneFile getFileList end");

        data.clear();
        if (files != null) {
          data.addAll(files);
        }
      }

    }else {

      // A non-map argument is cast to a list of keyword strings inside doSearch.
      doSearch(pathMap2,page);
    }
  }

  /**
   * Runs synchronously on the calling thread; because setSearchData blocks on
   * SwingUtilities.invokeAndWait, this must not run on the Swing event thread. Counters and
   * progress are reset first, so a repeated search starts again from 0 percent.
   */
  private void doSearch(Object o,ListViewPage page) throws Exception {
    logger.info(" doSearch start ");
    List<String> keys = (List<String>) o;
    List<FileItem> items = data;
    searchEnd = false;
    resultSize = 0;
    setSearchPercent(0);
    List<FileItem> files = new CopyOnWriteArrayList<FileItem>();
    List<FileItem> result = new CopyOnWriteArrayList<FileItem>();
    directoryCount = 0;
    for (FileItem item : items) {
      if (isStopSearch()) {
        logger.info(" doSearch stop ");
        setSearchEnd(true);
        return;
      }
      directoryFiles(files, item, result, keys);
    }

    // Flushes the partial batch left after the last full one: with 45 matches, 1 to 19 went out
    // singly, 20 alone, 21 to 40 together, and 41 to 45 go out here. With exactly 20 or 40 nothing
    // remains, and below 20 every match was already sent.
    if (resultSize > FILE_COUNT &&
        resultSize % FILE_COUNT > 0 && !isStopSearch()) {
      setSearchData(result);
      result.clear();
      resultSize = 0;
    }
    // setSearchEnd also forces searchPercent to 100.
    setSearchEnd(true);
    logger.info(" doSearch end ");
  }

  /**
   * Depth-first walk: a directory advances the progress counter and is expanded through the
   * manager, while a file is tested against every keyword.
   */
  private void directoryFiles(List<FileItem> files, FileItem file, List<FileItem> result, List<String> keys)
      throws
      Exception {
    if (isStopSearch()) {
      setSearchEnd(true);
      OriLog.getLogger(LocalWindowDataLoader.class).info("doSearch stop");
      return;
    }
    if (!file.isIsFile()) {
      directoryCount++;
      // Below 10 directories the percent equals the directory count; from 10 on it changes only
      // when the count hits a value in searchSpeed row 0, so it stays at 9 until the 50th
      // directory sets 15.
      if (directoryCount >= 10) {
        for (int i = 0; i < searchSpeed[0].length; i++) {
          int count = searchSpeed[0][i];
          if (directoryCount == count) {
            setSearchPercent(searchSpeed[1][i]);
            break;
          }
        }
      } else {
        setSearchPercent(directoryCount);
      }

      // A listing failure ends the search and is rethrown with the load-failure message for the
      // item's source.
      List<FileItem> fs = null;
      try {
        fs = getManager().listFileItems(file);
      } catch (Exception ex) {
        logger.error(OriLog.logStack(ex));
        setSearchEnd(true);
        //加入错误提示
        if (file.source.equals(DataSource.Phone)) {
          throw new Exception("PhoneFileLoadFailed");

        } else if (file.source.equals(DataSource.System)) {
          throw new Exception("SystemFileLoadFailed");
        }

      }

      Iterator<FileItem> it = fs.iterator();
      while (it.hasNext()) {
        if (isStopSearch()) {
          setSearchEnd(true);
          break;
        }
        FileItem fileItem = it.next();
        directoryFiles(files, fileItem, result, keys);
      }

    } else {
      if (conform(file, keys)) {
        files.add(file);
        result.add(file);
        resultSize++;
        // Trace with FILE_COUNT 20: matches 1 to 19 take this branch and go out singly; the 20th
        // goes out alone because 20 % 20 is 0; 21 to 39 accumulate and go out together at 40.
        if (resultSize < FILE_COUNT && !isStopSearch()) {
          setSearchData(result);
          result.clear();
        } else {
          if (resultSize % FILE_COUNT == 0 && !isStopSearch()) {
            setSearchData(result);
            result.clear();
          }
        }
      }
    }
  }

  /**
   * Formats epoch milliseconds with two spaces between date and time; each call builds its own
   * SimpleDateFormat, so no instance is shared between threads.
   */
  public static String format(long date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    String ret = sdf.format(date);
    return ret;
  }

  public List<FileItem> getData() {
    return data;
  }

  /**
   * Copies into the existing list rather than replacing it, so holders of the reference from
   * getData see the new contents.
   */
  public void setData(List<FileItem> datalist) {
    data.clear();
    data.addAll(datalist);
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Display name of the first child of the first FileSystemView root; loadPage compares paths
   * against it to recognise the computer entry.
   */
  public String getComputerName() {
    FileSystemView fileSystemView = FileSystemView.getFileSystemView();
    return fileSystemView.getSystemDisplayName(fileSystemView
        .getRoots()[0].listFiles()[0]);
  }

  /**
   * True only when the path's parent is the JVM working directory (user.dir) and the path ends
   * with the fixed suffix below; a path without a parent gives false.
   */
  public boolean checkSystemRoot(String path) {
    File file = FileSystemView.getFileSystemView().createFileObject(path);
    File pFile = file.getParentFile();
    if (pFile == null) {
      return false;
    } else {
      if (pFile.getAbsolutePath().equals(System.getProperty("user.dir"))) {
        if (file.getAbsolutePath().endsWith(
            "::{20D04FE0-3AEA-1069-A2D8-08002B30309D}")) {
          return true;
        } else {
          return false;
        }
      }
    }
    return false;
  }

  private boolean conform(Object isv, List<String> bean) {
    List<String> keywords = bean;
    if (textsContains(keywords, isv))
      return true;

    return false;
  }

  /**
   * Every key must be a case-sensitive substring of the name: keys ["ab","c"] match abc.txt but
   * not ab.txt. A null or empty key list matches any item with a non-null name; a null name never
   * matches.
   */
  private boolean textsContains(List<String> keys, Object isv) {
    FileItem item = (FileItem) isv;
    String title = item.getName();
    if (title == null) {
      return false;
    } else {
      boolean result = true;
      if (keys != null && !keys.isEmpty()) {
        for (String key : keys) {
          if (!title.contains(key)) {
            result = false;
          }
        }
        return result;
      }
      return true;
    }

  }

  public List<FileItem> getSearchData() {
    return searchData;
  }

  /**
   * Pauses 300 ms per batch, copies the batch into searchData, then fires searchData on the Swing
   * event thread and waits for listeners to finish; callers clear their batch right after, so
   * listeners read this copy. The empty-string old value never equals the list, so the event
   * always fires; errors, interruption included, are only logged.
   */
  public void setSearchData(final List<FileItem> searchData) {
    try {
      Thread.sleep(300);
      this.searchData.clear();
      this.searchData.addAll(searchData);
      SwingUtilities.invokeAndWait(new Runnable() {

        @Override
        public void run() {
          firePropertyChange("searchData", "", LocalWindowDataLoader.this.searchData);
        }
      });
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
    }
  }

  public boolean isStopSearch() {
    return stopSearch;
  }

  public void setStopSearch(boolean stopSearch) {
    boolean oldValue = this.stopSearch;
    this.stopSearch = stopSearch;
  }

  public boolean isSearchEnd() {
    return searchEnd;
  }

  /**
   * Fires searchEnd and then sets progress to 100, so cancellation, listing failure and normal
   * completion all finish at 100 percent.
   */
  public void setSearchEnd(boolean searchEnd) {
    boolean oldValue = this.searchEnd;
    this.searchEnd = searchEnd;
    firePropertyChange("searchEnd", oldValue, searchEnd);
    setSearchPercent(100);
  }

  public int getSearchPercent() {
    return searchPercent;
  }

  /**
   * PropertyChangeSupport skips the event when old and new percent are equal, e.g. a repeated 100.
   */
  public void setSearchPercent(int searchPercent) {
    int oldValue = this.searchPercent;
    this.searchPercent = searchPercent;
    firePropertyChange("searchPercent", oldValue, searchPercent);
  }

  /**
   * searchEnd and searchPercent events fire on whichever thread calls the setter; only searchData
   * is moved to the Swing event thread.
   */
  PropertyChangeSupport listeners = new PropertyChangeSupport(this);

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    listeners.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    listeners.removePropertyChangeListener(listener);
  }

  protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
    listeners.firePropertyChange(prop, oldValue, newValue);
  }

  public Thread getSearchThread() {
    return searchThread;
  }

  /**
   * Only stored for callers; nothing in this class starts or joins it.
   */
  public void setSearchThread(Thread searchThread) {
    this.searchThread = searchThread;
  }

  public FileItemManager getManager() {
    return manager;
  }

  public void setManager(FileItemManager manager) {
    this.manager = manager;
  }

}
