/*
 * Lists a folder into a shared item list for a list page and runs a keyword search over that list.
 * A Map argument to loadPage lists a local system path or a phone item through FileItemManager and
 * replaces data. Any other argument is taken as a keyword list and walks data depth first. Matches
 * are published in batches through setSearchData, which fires "searchData" on the Swing event
 * thread, while "searchPercent" and "searchEnd" fire on the searching thread. The volatile
 * stopSearch flag is polled during the walk so another thread can end it, and the search must run
 * off the event thread because setSearchData uses invokeAndWait.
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
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

public class LocalWindowDataLoader implements ListPageDataLoader<FileItem> {

    /**
     * Current listing, replaced by each Map-driven loadPage; it also holds the roots that a search
     * walks.
     */
    private CopyOnWriteArrayList<FileItem> data;
    /**
     * Latest batch of matches, cleared and refilled on each publish, and handed to listeners as
     * this same list object.
     */
    private CopyOnWriteArrayList<FileItem> searchData;
    private Map pathMap;
    private String type;
    private String path;
    /**
     * Batch size for publishing search matches once the first matches have been sent one by one.
     */
    private final int FILE_COUNT = 20;
    /**
     * Matches found so far in the running search, reset at its start and after the final flush.
     */
    private int resultSize;
    /**
     * Volatile so a stop requested from another thread is seen by the search loop.
     */
    private volatile boolean stopSearch;
    private boolean searchEnd;
    private int searchPercent;
    private int directoryCount;
    /**
     * Row 0 holds directory counts and row 1 holds the progress percent shown when the count
     * reaches that value exactly.
     */
    private int[][] searchSpeed;
    private Thread searchThread;
    private FileItemManager manager;
    /**
     * Registered observers of searchData, searchPercent and searchEnd.
     */
    PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public LocalWindowDataLoader() {
        data = new CopyOnWriteArrayList<>();
        searchData = new CopyOnWriteArrayList<>();
        manager = new FileItemManager();
        stopSearch = false;
        searchEnd = false;
        // Pairs by column, e.g. the 50th directory sets 15 percent and the 4000th sets 85 percent.
        searchSpeed = new int[][]{{50, 200, 300, 500, 1000, 2000, 3000, 4000}, {15, 25, 35, 45, 55, 65, 75, 85}};
    }

    @Override
    public void loadPage(Object arg, ListViewPage page) throws Exception {
        // A Map must carry "path" and "datasource", plus "fileitem" for phone sources; a
        // datasource that is neither source leaves data unchanged, and a non-Map argument must be
        // a List of keyword strings.
        if (arg instanceof Map) {
            pathMap = (Map) arg;
            path = (String) pathMap.get("path");
            if (((DataSource) pathMap.get("datasource")).equals(DataSource.System)) {
                try {
                    // 载入文件的文件系统视图 
                    FileSystemView fileSystemView = FileSystemView.getFileSystemView();
                    List<FileItem> files = null;

                    // 获得指定文件对象下的文件列表   
                    File f = new File(path);
                    FileItem file = new FileItem();
                    file.setPath(path);
                    file.setSource(DataSource.System);
                    file.setFile(f);

                    // Only logged, so loading still goes on for an unreadable path.
                    if (!path.equals(getComputerName()) && !fileSystemView.isTraversable(f)) {
                        OriLog.getLogger(LocalWindowDataLoader.class).info("no access path=" + path);

                    }
                    OriLog.getLogger(LocalWindowDataLoader.class).info(" SystemFile getFileList start");
                    // When this matches, the path field is rewritten to the computer's display
                    // name, so later reads see that name and not the original path.
                    if (checkSystemRoot(path)) {
                        OriLog.getLogger(LocalWindowDataLoader.class).info("checkSystemRoot path=" + path);
                        path = getComputerName();
                        // Get the File Object of the Computer   
                        f = fileSystemView.getRoots()[0].listFiles()[0];
                        file.setFile(f);
                        // Get the File List of Computer  
                        files = manager.listFileItems(file);
                    } else if (path.equals(getComputerName()) || path.equals("计算机")) {
                        OriLog.getLogger(LocalWindowDataLoader.class).info("getComputerName() path=" + path);
                        // Get the File Object of the Computer   
                        f = fileSystemView.getRoots()[0].listFiles()[0];
                        file.setFile(f);
                        // Get the File List of Computer  
                        files = manager.listFileItems(file);
                    } else {
                        OriLog.getLogger(LocalWindowDataLoader.class).info("else path=" + path);
                        // Get the File List   
                        files = manager.listFileItems(file);
                    }

                    OriLog.getLogger(LocalWindowDataLoader.class).info(" SystemFile getFileList end");
                    // Listing happens before the clear, so a failed listing throws and leaves the
                    // previous data in place.
                    data.clear();
                    data.addAll(files);
                } catch (Exception e) {
                    OriLog.getLogger(LocalWindowDataLoader.class).error(e);
                    throw new Exception("SystemFileLoadFailed");
                }
            } else if (((DataSource) pathMap.get("datasource")).equals(DataSource.Phone)) {
                List<FileItem> files = null;
                FileItem file = (FileItem) pathMap.get("fileitem");
                OriLog.getLogger(LocalWindowDataLoader.class).info("PhoneFile getFileList start");
                // Get the File List
                try {
                    files = manager.listFileItems(file);
                } catch (Exception e) {
                    OriLog.getLogger(LocalWindowDataLoader.class).error(e);
                    throw new Exception("PhoneFileLoadFailed");
                }
                OriLog.getLogger(LocalWindowDataLoader.class).info("PhoneFile getFileList end");
                data.clear();
                data.addAll(files);
            }
        } else {
            doSearch(arg, page);
        }
    }

    /**
     * Blocks the caller until the walk ends or is stopped; in both cases searchEnd is set, which
     * also forces progress to 100.
     */
    private void doSearch(final Object arg, final ListViewPage page) throws Exception {
        OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch start ");
        List<String> keys = (List<String>) arg;
        List<FileItem> items = (List<FileItem>) data;
        searchEnd = false;
        resultSize = 0;
        setSearchPercent(0);
        // files gathers every match; result holds only the batch not yet published.
        List<FileItem> files = new CopyOnWriteArrayList<FileItem>();
        List<FileItem> result = new CopyOnWriteArrayList<FileItem>();
        directoryCount = 0;
        for (FileItem item : items) {
            if (isStopSearch()) {
                OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch stop ");
                setSearchEnd(true);
                return;
            }
            directoryFiles(files, item, result, keys);
        }
        // Flushes the tail batch, e.g. with 47 matches batches go out at 20 and 40, then 47 % 20 =
        // 7 leftovers are sent here; with 20 or fewer matches nothing is pending.
        if (resultSize > FILE_COUNT && resultSize % FILE_COUNT > 0 && !isStopSearch()) {
            setSearchData(result);
            result.clear();
            resultSize = 0;
        }
        setSearchEnd(true);
        OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch end ");
    }

    /**
     * Depth-first walk that recurses into directories and tests each file's name against the keys.
     */
    private void directoryFiles(List<FileItem> files, FileItem file, List<FileItem> result, List<String> keys) throws Exception {
        if (isStopSearch()) {
            setSearchEnd(true);
            OriLog.getLogger(LocalWindowDataLoader.class).info("doSearch stop");
            return;
        }
        if (!file.isIsFile()) {
            directoryCount++;
            // 根据已遍历的目录数更新搜索进度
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
            List<FileItem> fs = null;
            try {
                fs = getManager().listFileItems(file);
            } catch (Exception e) {
                OriLog.getLogger(LocalWindowDataLoader.class).error(e);
                // Rethrows with a message naming the source, which aborts the whole search through
                // doSearch.
                if (file.source.equals(DataSource.Phone)) {
                    throw new Exception("PhoneFileLoadFailed");
                } else if (file.source.equals(DataSource.System)) {
                    throw new Exception("SystemFileLoadFailed");
                }
            }
            for (Iterator<FileItem> it = fs.iterator(); it.hasNext();) {
                // Checked before each child so a stop ends the walk without listing further
                // entries.
                if (isStopSearch()) {
                    setSearchEnd(true);
                    return;
                }
                FileItem fileItem = it.next();
                directoryFiles(files, fileItem, result, keys);
            }
        } else {
            // 判断文件名是否包含关键字
            if (conform(file, keys)) {
                files.add(file);
                result.add(file);
                resultSize++;
                // The first 19 matches are published one at a time; after that only every 20th
                // match publishes, e.g. match 20 sends just itself, and match 40 sends matches 21
                // to 40.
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
     * Formats epoch milliseconds in the default time zone, with two spaces between date and time.
     */
    public static String format(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String ret = sdf.format(date);
        return ret;
    }

    @Override
    public List<FileItem> getData() {
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the display name of the first child of the first file-system root.
     */
    public String getComputerName() {
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        return fileSystemView.getSystemDisplayName(fileSystemView.getRoots()[0].listFiles()[0]);
    }

    /**
     * True only when the path's parent is the working directory from "user.dir" and the absolute
     * path ends with the CLSID; any path without a parent gives false.
     */
    public boolean checkSystemRoot(String path) {

        File file = FileSystemView.getFileSystemView().createFileObject(path);
        File pFile = file.getParentFile();
        if (pFile == null) {
            return false;
        } else if (pFile.getAbsolutePath().equals(System.getProperty("user.dir"))) {
            // 该 CLSID 对应“计算机”
            if (file.getAbsolutePath().endsWith("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A file matches when textsContains accepts its name.
     */
    private boolean conform(Object item, List<String> keys) {

        if (textsContains(keys, item)) {
            return true;
        }

        return false;

    }

    /**
     * Case-sensitive substring test that needs every key, e.g. name "report.txt" matches keys
     * ["rep", "txt"] but not ["rep", "pdf"]; a null name never matches and null or empty keys
     * match any named item.
     */
    private boolean textsContains(List<String> keys, Object object) {
        FileItem item = (FileItem) object;
        String title = item.getName();
        List<String> keywords = keys;

        if (title == null) {
            return false;
        }
        boolean result = true;
        // 文件名包含全部关键字，则返回真
        if (keywords != null && keywords.isEmpty() == false) {
            for (String key : keywords) {
                if (title.contains(key) == false) {
                    result = false;
                }
            }
        } else {
            // 不设置关键字但有文件名，则返回真
            return true;
        }
        return result;
    }

    /**
     * @return the searchData
     */
    public List<FileItem> getSearchData() {
        return searchData;
    }

    /**
     * Sleeps 300 ms before each publish, which slows a search by that much per batch; an interrupt
     * during the sleep is logged and the publish still goes on.
     */
    public void setSearchData(final List<FileItem> searchData) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            OriLog.getLogger(LocalWindowDataLoader.class).error(OriLog.logStack(ex));
        }
        this.searchData.clear();
        this.searchData.addAll(searchData);
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    // The old value "" never equals the list, so this always fires; listeners must
                    // read the list during the callback, since the next publish clears and refills
                    // it.
                    firePropertyChange("searchData", "", LocalWindowDataLoader.this.searchData);
                }
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(LocalWindowDataLoader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(LocalWindowDataLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @return the stopSearch
     */
    public boolean isStopSearch() {
        return stopSearch;
    }

    /**
     * @param stopSearch the stopSearch to set
     */
    public void setStopSearch(boolean stopSearch) {
        // Fires no event; the search notices the new value at its next poll.
        boolean oldValue = this.stopSearch;
        this.stopSearch = stopSearch;
    }

    /**
     * @return the searchEnd
     */
    public boolean isSearchEnd() {
        return searchEnd;
    }

    /**
     * @param searchEnd the searchEnd to set
     */
    public void setSearchEnd(boolean searchEnd) {
        // Called again at each level as a stopped walk unwinds, but PropertyChangeSupport skips
        // events whose old and new values are equal, so listeners see the change to true only
        // once.
        boolean oldValue = this.searchEnd;
        this.searchEnd = searchEnd;
        firePropertyChange("searchEnd", oldValue, searchEnd);
        // Forces progress to 100 whether the search finished or was stopped.
        setSearchPercent(100);
    }

    /**
     * @return the searchPercent
     */
    public int getSearchPercent() {
        return searchPercent;
    }

    /**
     * @param searchPercent the searchPercent to set
     */
    public void setSearchPercent(int searchPercent) {
        // A repeated equal value fires nothing, so table lookups past the last entry stay silent.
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
        // Runs on the calling thread, so searchPercent and searchEnd reach listeners on the search
        // thread, not the Swing event thread.
        listeners.firePropertyChange(prop, oldValue, newValue);
    }

    public Thread getSearchThread() {
        return searchThread;
    }

    public void setSearchThread(Thread searchThread) {
        // Only stores the reference; nothing here starts, joins or interrupts it.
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
        // The replacement manager is used both by Map-driven loads and by the recursive search.
        this.manager = manager;
    }
}
