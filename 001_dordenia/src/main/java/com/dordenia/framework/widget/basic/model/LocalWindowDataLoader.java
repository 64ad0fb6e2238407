/*
 * Loads a directory listing into a shared list and then searches it recursively for file names
 * that contain every given keyword, reporting progress to property-change listeners. loadPage
 * replaces the listing when its filter is a Map naming a path or a phone file item. Any other
 * filter is treated as a keyword list, and the last listing is walked through FileItemManager.
 * Matches reach listeners in batches through setSearchData, which sleeps and then hands off to the
 * Swing event thread, so a search must run off the event dispatch thread. A volatile stop flag,
 * polled throughout the walk, ends a search early.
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
     * Current listing from the last loadPage. Because it is copy-on-write, a search keeps walking
     * the snapshot it started with even if loadPage replaces the contents meanwhile.
     */
    private CopyOnWriteArrayList<FileItem> data;
    /**
     * Holds only the latest batch handed to listeners, not all matches so far; setSearchData
     * clears it before each fill.
     */
    private CopyOnWriteArrayList<FileItem> searchData;
    private Map pathMap;
    private String type;
    private String path;
    /**
     * Batch size for delivering matches; directoryFiles sends matches one by one below it and in
     * groups of this size above it.
     */
    private final int FILE_COUNT = 20;
    private int resultSize;
    /**
     * Volatile so that a stop set from another thread is seen by the search at its next check.
     */
    private volatile boolean stopSearch;
    private boolean searchEnd;
    private int searchPercent;
    private int directoryCount;
    /**
     * Row 0 holds directory counts and row 1 the percent shown when the count reaches exactly that
     * value; columns pair up, so the 50th directory shows 15 and the 4000th shows 85.
     */
    private int[][] searchSpeed;
    private Thread searchThread;
    private FileItemManager manager;

    public LocalWindowDataLoader() {
        data = new CopyOnWriteArrayList();
        searchData = new CopyOnWriteArrayList();
        manager = new FileItemManager();
        stopSearch = false;
        searchEnd = false;
        searchSpeed = new int[][]{{50, 200, 300, 500, 1000, 2000, 3000, 4000}, {15, 25, 35, 45, 55, 65, 75, 85}};

    }

    /**
     * A Map filter only refreshes the listing and returns; any other filter runs a search on the
     * calling thread, which blocks until the walk ends or is stopped.
     */
    @Override
    public void loadPage(Object filter, ListViewPage page) throws Exception {

        if (filter instanceof Map) {
            pathMap = (Map) filter;
            path = (String) pathMap.get("path");
            // A Map whose datasource is neither System nor Phone leaves data untouched.
            if (((DataSource) pathMap.get("datasource")).equals(DataSource.System)) {
                try {
                    FileSystemView fileSystemView = FileSystemView.getFileSystemView();
                    List<FileItem> files = null;

                    File f = new File(path);
                    FileItem file = new FileItem();
                    file.setPath(path);
                    file.setSource(DataSource.System);
                    file.setFile(f);

                    // An untraversable path is only logged; listing is still attempted, and any
                    // failure comes out of listFileItems as SystemFileLoadFailed.
                    if (!path.equals(getComputerName()) && !fileSystemView.isTraversable(f)) {
                        OriLog.getLogger(LocalWindowDataLoader.class).info("路径不可访问path=" + path);
                    }

                    OriLog.getLogger(LocalWindowDataLoader.class).info(" SystemFile getFileList start");

                    // This branch and the next both swap in the first child of the first
                    // file-system root; only this one also rewrites path to the computer name, and
                    // the next also accepts a fixed literal name beside getComputerName.
                    if (checkSystemRoot(path)) {
                        OriLog.getLogger(LocalWindowDataLoader.class).info("checkSystemRoot path=" + path);
                        path = getComputerName();
                        f = fileSystemView.getRoots()[0].listFiles()[0];
                        file.setFile(f);
                        files = manager.listFileItems(file);
                    } else if (path.equals(getComputerName()) || path.equals("计算机")) {
                        OriLog.getLogger(LocalWindowDataLoader.class).info("getComputerName() path=" + path);
                        f = fileSystemView.getRoots()[0].listFiles()[0];
                        file.setFile(f);
                        files = manager.listFileItems(file);
                    } else {
                        OriLog.getLogger(LocalWindowDataLoader.class).info("else path=" + path);
                        files = manager.listFileItems(file);
                    }
                    OriLog.getLogger(LocalWindowDataLoader.class).info(" SystemFile getFileList end");

                    // Cleared and refilled only after listing succeeded, so a failed load keeps
                    // the previous listing.
                    data.clear();
                    data.addAll(files);
                } catch (Exception ex) {
                    OriLog.getLogger(LocalWindowDataLoader.class).error(ex);
                    throw new Exception("SystemFileLoadFailed");
                }
            } else if (((DataSource) pathMap.get("datasource")).equals(DataSource.Phone)) {
                List<FileItem> files = null;
                // The phone branch lists the FileItem passed under the fileitem key rather than
                // anything built from path.
                FileItem file = (FileItem) pathMap.get("fileitem");

                OriLog.getLogger(LocalWindowDataLoader.class).info("PhoneFile getFileList start");
                try {
                    files = manager.listFileItems(file);
                } catch (Exception ex) {
                    OriLog.getLogger(LocalWindowDataLoader.class).error(ex);
                    throw new Exception("PhoneFileLoadFailed");
                }
                OriLog.getLogger(LocalWindowDataLoader.class).info("PhoneFile getFileList end");

                data.clear();
                data.addAll(files);
            }
            return;
        }

        doSearch(filter, page);
    }

    /**
     * Casts the filter to a keyword list and resets progress and counters, so each search starts
     * from zero whatever the previous one reached.
     */
    private void doSearch(Object filter, ListViewPage page) throws Exception {
        OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch start ");
        List<String> keys = (List) filter;
        List<FileItem> items = data;

        searchEnd = false;
        setSearchPercent(0);

        List<FileItem> files = new CopyOnWriteArrayList<FileItem>();
        List<FileItem> result = new CopyOnWriteArrayList<FileItem>();

        directoryCount = 0;
        resultSize = 0;
        // Each top-level item of the listing is descended into fully before the next one starts.
        for (FileItem item : items) {
            if (isStopSearch()) {
                OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch stop ");
                setSearchEnd(true);
                return;
            }
            directoryFiles(files, item, result, keys);
        }
        // Flushes the leftover partial batch. Trace with 45 matches: matches 1 to 19 were each
        // sent alone, match 20 alone, 21 to 40 as one batch of 20, and here 41 to 45 go out
        // together. Totals of 20 or fewer never reach this flush, since they were already sent.
        if (resultSize > FILE_COUNT && resultSize % FILE_COUNT > 0 && !isStopSearch()) {
            setSearchData(result);
            result.clear();
            resultSize = 0;
        }
        // Fires searchEnd and sets the percent to 100 even when nothing matched.
        setSearchEnd(true);
        OriLog.getLogger(LocalWindowDataLoader.class).info(" doSearch end ");
    }

    /**
     * Depth-first walk: items that are not files are listed and recursed into, and files are
     * tested against the keywords. files gathers every match of the search, while result holds
     * only the batch not yet delivered.
     */
    private void directoryFiles(List<FileItem> files, FileItem file, List<FileItem> result, List<String> keys) throws Exception {
        if (isStopSearch()) {
            setSearchEnd(true);
            OriLog.getLogger(LocalWindowDataLoader.class).info("doSearch stop");
            return;
        }

        // The first nine directories show their own count as the percent; from the tenth on, the
        // percent changes only when the count equals a table entry, so directories 10 to 49 keep
        // showing 9 and the 50th jumps to 15.
        if (!file.isIsFile()) {
            directoryCount++;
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
            } catch (Exception ex) {
                OriLog.getLogger(LocalWindowDataLoader.class).error(ex);
                if (file.source.equals(DataSource.Phone)) {
                    throw new Exception("PhoneFileLoadFailed");
                } else if (file.source.equals(DataSource.System)) {
                    throw new Exception("SystemFileLoadFailed");
                }
            }
            Iterator<FileItem> it = fs.iterator();
            while (it.hasNext()) {
                // Checked before each child so a stop takes effect at every depth. Each unwinding
                // level calls setSearchEnd again, but repeated true values fire no further events
                // because PropertyChangeSupport skips equal old and new values.
                if (isStopSearch()) {
                    setSearchEnd(true);
                    return;
                }
                FileItem fileItem = it.next();
                directoryFiles(files, fileItem, result, keys);
            }

        } else {
            if (conform(file, keys)) {
                files.add(file);
                result.add(file);
                resultSize++;
                // Below FILE_COUNT each match is delivered on its own; after that, matches build
                // up and go out whenever the count hits a multiple of FILE_COUNT, so at 40 the
                // batch holds matches 21 to 40. Clearing result after each delivery keeps batches
                // disjoint.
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
     * Formats epoch milliseconds with two spaces between date and time; a new SimpleDateFormat per
     * call means no formatter instance is shared between callers.
     */
    public static String format(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String ret = sdf.format(date);
        return ret;
    }

    public List<FileItem> getData() {
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Display name of the first child of the first FileSystemView root, looked up anew on each
     * call; loadPage compares paths against it and lists that same file.
     */
    public String getComputerName() {
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        return fileSystemView.getSystemDisplayName(fileSystemView.getRoots()[0].listFiles()[0]);

    }

    /**
     * True only when the path's parent is the process working directory (user.dir) and the path
     * ends with the fixed suffix; a path without a parent gives false.
     */
    public boolean checkSystemRoot(String path) {
        File file = FileSystemView.getFileSystemView().createFileObject(path);
        File pFile = file.getParentFile();
        if (pFile == null) {
            return false;
        }
        if (pFile.getAbsolutePath().equals(System.getProperty("user.dir"))) {
            if (file.getAbsolutePath().endsWith("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}")) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    private boolean conform(Object isv, List<String> keys) {
        if (textsContains(keys, isv)) {
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive AND match: every keyword must be a substring of the name, so keys rep and txt
     * match report.txt but not report.doc. A null or empty keyword list matches any item with a
     * name, and a null name never matches.
     */
    private boolean textsContains(List<String> keywords, Object isv) {
        FileItem item = (FileItem) isv;
        String title = item.getName();
        if (title == null) {
            return false;
        }
        boolean result = true;
        if (keywords == null || keywords.isEmpty()) {
            return true;
        } else {
            for (String k : keywords) {
                if (!title.contains(k)) {
                    result = false;
                }
            }
        }
        return result;
    }

    public List<FileItem> getSearchData() {
        return searchData;
    }

    /**
     * Pauses 300 ms, replaces searchData with the given batch, then fires searchData on the event
     * dispatch thread and waits for listeners to finish. The old value "" never equals the list,
     * so the event always fires. invokeAndWait throws when called on the event dispatch thread
     * itself.
     */
    public void setSearchData(List<FileItem> searchData) {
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
                    firePropertyChange("searchData", "", LocalWindowDataLoader.this.searchData);

                }
            });
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(LocalWindowDataLoader.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            java.util.logging.Logger.getLogger(LocalWindowDataLoader.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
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
     * Fires searchEnd first, then forces the percent to 100, so listeners see completion before
     * the final percent.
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
     * Fires only when the value changes, since PropertyChangeSupport ignores equal old and new
     * values.
     */
    public void setSearchPercent(int searchPercent) {
        int oldValue = this.searchPercent;
        this.searchPercent = searchPercent;
        firePropertyChange("searchPercent", oldValue, searchPercent);

    }

    /**
     * Declared here but still assigned before any constructor code runs, so listeners can be added
     * right after construction.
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

    public void setSearchThread(Thread searchThread) {
        this.searchThread = searchThread;
    }

    public FileItemManager getManager() {
        return manager;
    }

    /**
     * Replacing the manager changes how later loads and searches list directories; loadPage reads
     * the field and directoryFiles calls getManager.
     */
    public void setManager(FileItemManager manager) {
        this.manager = manager;
    }
}
