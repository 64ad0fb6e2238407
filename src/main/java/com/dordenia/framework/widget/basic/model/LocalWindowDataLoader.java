/*
 * Supplies file lists to a list page. Given a map, loadPage lists one folder, from the local
 * system or from a phone, into data. Given anything else, it treats the argument as a keyword list
 * and searches depth-first below every item of the last listing. Matches are published in batches
 * to searchData, and searchPercent and searchEnd changes are announced to PropertyChangeListeners.
 * The volatile stopSearch flag is checked at each step so another thread can cancel. The search
 * must run off the Swing event thread, because batches are published with
 * SwingUtilities.invokeAndWait.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.data.ListPageDataLoader;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class LocalWindowDataLoader implements ListPageDataLoader<FileItem> {
    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Copy-on-write lists let the UI iterate data and searchData while the loading or search
     * thread replaces their contents.
     */
    private CopyOnWriteArrayList<FileItem> data;
    private CopyOnWriteArrayList<FileItem> searchData;

    private Map pathMap;
    private String type;
    private String path;
    /**
     * Batch size for publishing search matches.
     */
    private final int FILE_COUNT = 20;
    private int resultSize;

    private volatile boolean stopSearch;//是否停止查询
    private boolean searchEnd;//是否查询结束
    private int searchPercent;
    private int directoryCount;
    /**
     * Row 0 holds directory counts and row 1 the progress percent to show when exactly that many
     * directories have been entered.
     */
    private int[][] searchSpeed;

    private Thread searchThread;

    private FileItemManager manager;

    PropertyChangeSupport listeners = new PropertyChangeSupport(this);


    public LocalWindowDataLoader() {
        this.data = new CopyOnWriteArrayList<FileItem>();
        this.searchData = new CopyOnWriteArrayList<FileItem>();
        manager = new FileItemManager();
        stopSearch = false;
        searchEnd = false;
        searchSpeed = new int[][]{{50, 200, 300, 500, 1000, 2000, 3000, 4000}, {15, 25, 35, 45, 55, 65, 75, 85}};
    }

    @Override
    public void loadPage(Object o, ListViewPage page) throws Exception {
        if (o instanceof Map) {
            pathMap = (Map) o;
            path = (String) pathMap.get("path");
            // A datasource other than System or Phone leaves data unchanged.
            if (((DataSource) pathMap.get("datasource")).equals(DataSource.System)) {
                try {
                    FileSystemView fileSystemView = FileSystemView.getFileSystemView();
                    List<FileItem> files = null;
                    File f = new File(path);
                    FileItem file = new FileItem();
                    file.setPath(path);
                    file.setSource(DataSource.System);
                    file.setFile(f);
                    // This only logs. Listing is still attempted below.
                    if (!path.equals(getComputerName()) && !fileSystemView.isTraversable(f)) {
                        logger.info("no access path=" + path);
                    }
                    // 适配windows版本
                    logger.info(" SystemFile getFileList start");
                    // When the path is the system root, the stored path is switched to the
                    // computer's display name and the computer entry is listed.
                    if (checkSystemRoot(path)) {
                        logger.info("checkSystemRoot path=" + path);
                        path = getComputerName();
                        f = fileSystemView.getRoots()[0].listFiles()[0];
                        file.setFile(f);
                        files = manager.listFileItems(file);
                    } else if (path.equals(getComputerName()) || path.equals("计算机")) {
                        try {
                            logger.info("getComputerName() path=" + path);
                            f = fileSystemView.getRoots()[0].listFiles()[0];//这里取出来的第一个是个电脑的概要信息
                            file.setFile(f);
                            files = manager.listFileItems(file);
                        } catch (Exception e) {
                            logger.error(OriLog.logStack(e));
                            throw e;
                        }
                    } else {//特殊情况
                        logger.info("else path=" + path);
                        files = manager.listFileItems(file);
                    }
                    logger.info(" SystemFile getFileList end");
                    // data is replaced only after listing succeeds, so a failure leaves the
                    // previous listing in place.
                    data.clear();
                    data.addAll(files);
                } catch (Exception e) {
                    logger.error(OriLog.logStack(e));
                    // Any failure, including the one rethrown above, reaches callers as an
                    // exception whose message names the data source.
                    throw new Exception("SystemFileLoadFailed");
                }
            } else if (((DataSource) pathMap.get("datasource")).equals(DataSource.Phone)) {
                List<FileItem> files = null;
                FileItem file = (FileItem) pathMap.get("fileitem");
                logger.info("PhoneFile getFileList start");
                try {
                    files = manager.listFileItems(file);
                } catch (Exception e) {
                    logger.error(OriLog.logStack(e));
                    throw new Exception("PhoneFileLoadFailed");
                }
                logger.info("PhoneFile getFileList end");
                data.clear();
                data.addAll(files);
            }
        } else {
            doSearch(o, page);
        }
    }

    private void doSearch(Object o, final ListViewPage page) throws Exception {
        logger.info(" doSearch start ");
        List<String> keys = (List<String>) o;
        // The search covers only the items of the most recent loadPage listing.
        List<FileItem> items = data;
        searchEnd = false;
        resultSize = 0;
        setSearchPercent(0);
        List<FileItem> files = new CopyOnWriteArrayList<FileItem>();
        List<FileItem> result = new CopyOnWriteArrayList<FileItem>();
        this.directoryCount = 0;
        for (FileItem item : items) {
            if (isStopSearch()) {
                logger.info(" doSearch stop ");
                setSearchEnd(true);
                return;
            }
            this.directoryFiles(files, item, result, keys);
        }
        // Flushes a partial final batch. With 45 matches, 1 to 19 were published one by one, 20
        // alone, then 21 to 40 together, so 41 to 45 remain and go out here. With exactly 20 or 40
        // matches nothing is left over.
        if (resultSize > FILE_COUNT && resultSize % FILE_COUNT > 0 && !isStopSearch()) {
            setSearchData(result);
            result.clear();
            resultSize = 0;
        }
        // setSearchEnd also sets the percent to 100.
        setSearchEnd(true);
        logger.info(" doSearch end ");
    }

    private void directoryFiles(List<FileItem> files, FileItem file, List<FileItem> result, List<String> keys) throws Exception {
        if (isStopSearch()) {
            setSearchEnd(true);
            OriLog.getLogger(LocalWindowDataLoader.class).info("doSearch stop");
            return;
        }
        if (!file.isIsFile()) {
            // Directories 1 to 9 show their count as the percent. From 10 on, the percent changes
            // only at exact table counts, so it stays at 9 until the 50th directory sets 15, and
            // after 4000 it stays at 85.
            this.directoryCount++;
            if (directoryCount >= 10) {
                for (int i = 0; i < searchSpeed[0].length; i++) {
                    int count = this.searchSpeed[0][i];
                    if (directoryCount == count) {
                        setSearchPercent(this.searchSpeed[1][i]);
                        break;
                    }
                }
            } else {
                setSearchPercent(directoryCount);
            }
            List<FileItem> fs = null;
            try {
                fs = getManager().listFileItems(file);
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
                // On a listing failure the search is marked ended, and the exception message names
                // the item's source.
                setSearchEnd(true);
                if (file.source.equals(DataSource.Phone)) {
                    throw new Exception("PhoneFileLoadFailed");
                } else if (file.source.equals(DataSource.System)) {
                    throw new Exception("SystemFileLoadFailed");
                }
            }
            for (FileItem fileItem : fs) {
                if (isStopSearch()) {
                    setSearchEnd(true);
                    return;
                }
                this.directoryFiles(files, fileItem, result, keys);
            }
        } else {
            // A file matches when its name contains every keyword.
            if (conform(file, keys)) {
                files.add(file);
                result.add(file);
                resultSize++;
                // The first 19 matches are published singly. After that, matches are published in
                // batches that close at each multiple of 20.
                if (resultSize < FILE_COUNT && !isStopSearch()) {
                    setSearchData(result);
                    result.clear();
                } else if (resultSize % FILE_COUNT == 0 && !isStopSearch()) {
                    setSearchData(result);
                    result.clear();
                }
            }
        }
    }

    /**
     * Formats a millisecond timestamp with two spaces between the date and the time. A new
     * formatter is made per call, so concurrent callers share no formatter state.
     */
    public static String format(long date) {
        // 修改时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  " + "HH:mm:ss");
        // 获取格式化之
        return sdf.format(date);
    }

    public List<FileItem> getData() {
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Display name of the first child of the first file-system root. loadPage compares paths with
     * this name and stores it as the path for the computer view.
     */
    public String getComputerName() {
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        return fileSystemView.getSystemDisplayName(fileSystemView.getRoots()[0].listFiles()[0]);
    }

    /**
     * True only when the path's parent is the working directory and its absolute path ends with
     * the fixed shell identifier below. A path with no parent gives false.
     */
    public boolean checkSystemRoot(String path) {
        File file = FileSystemView.getFileSystemView().createFileObject(path);
        File pFile = file.getParentFile();
        if (pFile == null)
            return false;
        if (pFile.getAbsolutePath().equals(System.getProperty("user.dir"))) {
            if (file.getAbsolutePath().endsWith("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    private boolean conform(Object isv, List<String> bean) {
        List<String> keywords = bean;
        if (textsContains(keywords, isv)) {
            return true;
        }
        return false;
    }

    /**
     * A null name never matches, while a null or empty keyword list matches every named item.
     * Otherwise every keyword must appear in the name, compared case-sensitively.
     */
    private boolean textsContains(List<String> keys, Object isv) {
        FileItem item = (FileItem) isv;
        String title = item.getName();
        if (title == null) {
            return false;
        }
        boolean result = true;
        if (keys == null || keys.isEmpty()) {
            return true;
        }
        for (String key : keys) {
            if (!title.contains(key)) {
                result = false;
            }
        }
        return result;
    }

    public List<FileItem> getSearchData() {
        return searchData;
    }

    /**
     * Sleeps on the calling search thread before each batch. It copies the batch into searchData,
     * because the caller clears its list afterwards, then fires on the event thread and waits. The
     * old value "" never equals the list, so the event always fires. Exceptions, including an
     * interrupt during the sleep, are logged and swallowed, so interrupting the thread does not
     * stop the search.
     */
    public void setSearchData(final List<FileItem> searchData) {
        try {
            //降低界面刷新频率
            Thread.sleep(300);
            this.searchData.clear();
            this.searchData.addAll(searchData);
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    LocalWindowDataLoader.this.firePropertyChange("searchData", "", LocalWindowDataLoader.this.searchData);
                }
            });
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
    }

    public boolean isStopSearch() {
        return stopSearch;
    }

    /**
     * Fires no property event, unlike the other setters. The search notices the change only at its
     * next check.
     */
    public void setStopSearch(boolean stopSearch) {
        boolean oldValue = this.stopSearch;
        this.stopSearch = stopSearch;
    }

    public boolean isSearchEnd() {
        return searchEnd;
    }

    /**
     * Stopping can call this from several recursion levels. PropertyChangeSupport skips events
     * whose old and new values are equal, so repeated calls announce searchEnd and percent 100
     * only once.
     */
    public void setSearchEnd(boolean searchEnd) {
        boolean oldValue = this.searchEnd;
        this.searchEnd = searchEnd;
        firePropertyChange("searchEnd", oldValue, searchEnd);
        this.setSearchPercent(100);
    }

    public int getSearchPercent() {
        return searchPercent;
    }

    /**
     * Events fire on the calling thread, which during a search is the search thread rather than
     * the event thread.
     */
    public void setSearchPercent(int searchPercent) {
        int oldValue = this.searchPercent;
        this.searchPercent = searchPercent;
        firePropertyChange("searchPercent", oldValue, searchPercent);
    }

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

    public void setSearchThread(Thread searchThread) {
        this.searchThread = searchThread;
    }

    public FileItemManager getManager() {
        return manager;
    }

    /**
     * The manager lists items for both loadPage and the search recursion.
     */
    public void setManager(FileItemManager manager) {
        this.manager = manager;
    }
}
