/*
 * Single registry that maps file extensions to tool panes, wraps panes in frames, and runs one
 * shared auto-save thread. getToolFrame calls getToolPane, which upper-cases the path's extension
 * and checks it against the supported types. It then finds the one registered ToolInfo that claims
 * the extension and creates that tool's pane class by reflection. The new pane listens back to the
 * manager and is tracked until closeToolPane. Closing the frame closes the pane and then deletes
 * the file on a background thread. The manager also caches a notified flag stored in the
 * user.tool_office table, and passes auto-save registrations to the AutoSave thread started in its
 * constructor.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**Tool的管理器，提供对应文档编辑器的Frame的接口。
 */
public class ToolManager implements ToolListener {

    /**
     * Created lazily by getToolManager; the close handler built in getToolFrame calls back through
     * it.
     */
    private static ToolManager instance;
    /**
     * Keyed by tool id; addToolInfo keeps the first info given for an id and ignores later ones.
     */
    private Map<String, ToolInfo> toolInfoMap;
    /**
     * Holds the panes that are currently open; addToolInstance and removeToolInstance keep each
     * pane in it at most once.
     */
    private List<OBaseToolPane> toolPaneMap;
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private static Logger log = Logger.getLogger(ToolManager.class);
    /**
     * Upper-case extensions without the dot; getToolPane upper-cases the path's extension, so
     * lower-case entries here never match. setSupportTypes replaces this list, and getSupportTypes
     * returns the same list object.
     */
    private List<String> types = new ArrayList<String>();

    protected static Logger logger = OriLog.getLogger(ToolManager.class);

    private boolean wordFlag = true;
    private boolean excelFlag = true;
    private boolean pptFlag = true;

    //自动保存类工具需要启动的线程对象。
    private AutoSave autoSaveThread;

    /**
     * Cached; once it is true, isNotified returns without querying the table.
     */
    private boolean notified;
    /**
     * Static, but assigned only in the constructor, so it is usable only after the first
     * getToolManager call.
     */
    private static SQLStorageService service;

    private ToolManager() {
        toolInfoMap = new HashMap<String, ToolInfo>();
        toolPaneMap = new ArrayList<OBaseToolPane>();

        //开启自动保存线程
        autoSaveThread = new AutoSave();
        autoSaveThread.setName("toolmanager-autosavethread");
        log.info("toolManager start autosave thread");
        // The thread starts as soon as the manager exists and sleeps three minutes before its
        // first pass.
        autoSaveThread.start();

        service = SQLStorageService.getInstance();
    }

    /**
     * Synchronized, so concurrent first calls create only one manager and one auto-save thread.
     */
    public static synchronized ToolManager getToolManager() {
        if (instance == null) {
            instance = new ToolManager();
        }
        return instance;
    }

    /**
     * 根据文件路径返回相应的toolpane。
     *
     * @param path 文件路径
     * @return OBaseToolPane 根据文件路径判断已注册的工具，决定实际的工具类
     */
    public OBaseToolPane getToolPane(String path) throws InstantiationException, IllegalAccessException {
        if (path.indexOf(".") < 0) {
            log.log(Priority.ERROR, "file path is error!");
            return null;
        }
        // The text after the last dot, upper-cased and then trimmed. For example,
        // "/data/report.pdf " gives "PDF".
        String ext = path.substring(path.lastIndexOf(".") + 1);
        ext = ext.toUpperCase().trim();
        if (!types.contains(ext)) {
            log.log(Priority.ERROR, "file type is not support!");
            return null;
        }

        //从toolInfoMap里获得符合后缀名的ToolInfo实例
        Collection<ToolInfo> collect = toolInfoMap.values();
        List<ToolInfo> temp = new ArrayList<ToolInfo>();
        for (ToolInfo info : collect) {
            // Each ToolInfo's extensions must be stored in the same upper-case form to match.
            if (info.getExtensions().contains(ext)) {
                temp.add(info);
            }
        }

        //如果不存在符合的对象，直接返回null
        if (temp.size() <= 0) {
            log.log(Priority.ERROR, "file type is not support!");
            return null;
        } else if (temp.size() == 1) {
            try {
                ToolInfo one = temp.get(0);
                String jarPath = one.getProjectJarPath();
                String panePath = one.getPaneClassPath();
                // The tool's jar, under LOCAL_LIB_FILE_URL, goes to DordeniaUtil.addURL before the
                // pane class is looked up by name.
                URL url = new URL(DordeniaConstants.LOCAL_LIB_FILE_URL + jarPath);
                DordeniaUtil.addURL(url);

                Class cls = Class.forName(panePath);
                // The pane class needs an accessible no-argument constructor.
                // InstantiationException and IllegalAccessException are not caught here; they
                // reach the caller.
                OBaseToolPane pane = (OBaseToolPane) cls.newInstance();
                // Registering as listener routes the pane's ToolEvents to stateChanged, and
                // tracking the pane lets closeToolPane undo both steps.
                pane.addToolListener(this);
                this.addToolInstance(pane);
                return pane;
            } catch (ClassNotFoundException ex) {
                OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
                return null;
            } catch (MalformedURLException ex) {
                OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
                return null;
            } catch (IOException ex) {
                OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
                return null;
            }
        }
        return null;
    }

    public ONormalFrame getToolFrame(String path) {
        // A final copy of the path, so the anonymous close handler can delete the file later.
        final String p = path;
        try {
            final OBaseToolPane pane = getToolPane(path);
            if (pane == null) {
                return null;
            }

            ToolFrame frame = new ToolFrame();
            OBaseFrameExecuter executer = new OBaseFrameExecuter() {

                @Override
                public void doBeforeClose() {
                    // Runs before the frame closes: the pane stops being a listener, is untracked,
                    // and is told to close.
                    instance.closeToolPane(pane);
                }

                @Override
                public void doAfterClose() {          
                    // Deletion runs on a new thread, so closing does not wait for it. Only an
                    // existing regular file is deleted.
                    new Thread(new Runnable() {
                        public void run() {
                            File f = new File(p);
                            if(f.exists() && f.isFile()){
                                f.delete();
                            }
                        }
                    }).start();

                }
            };
            frame.setFrameExecuter(executer);
            File f = new File(path);
            String title = f.getName();
            title = OPaintTool.fetchReadStringInArea(title, 900, frame.getFontMetrics(
                    UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT")));
            // The read-only label is appended after the name has been fitted to the 900 width, so
            // the label does not count toward that width.
            frame.setTitle(title+"  (" + adapter.getGlobalString("ToolManager_ReadOnly") + ")");
            // The extension is compared ignoring case, so both "x.IS" and "x.is" get the dedicated
            // size; every other type keeps ToolFrame's default size.
            if(path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("is")){
                frame.setSize(adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_WIDTH"),adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_HEIGHT"));
            }
            frame.setWorkPane(pane);
            // The pane is placed in the frame before it opens the file. The frame is returned and
            // not shown here; the caller displays it.
            pane.openTool(path);
            return frame;
        } catch (InstantiationException ex) {
            OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
        } catch (IllegalAccessException ex) {
            OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
        }

        return null;
    }

    public void closeToolPane(OBaseToolPane toolpane) {
        toolpane.removeToolListener(this);
        removeToolInstance(toolpane);
        toolpane.closeTool();
    }

    /**
     * Returns null for an unknown type, and also for an id that is mapped to null.
     */
    public ToolInfo getToolInfo(String toolType) {
        if (!toolInfoMap.containsKey(toolType)) {
            return null;
        }
        return toolInfoMap.get(toolType);
    }

    /**
     * The first registration for an id wins; a later call with the same id does nothing.
     */
    public void addToolInfo(String id, ToolInfo info) {
        if (!toolInfoMap.containsKey(id)) {
            toolInfoMap.put(id, info);
        }
    }

    private void addToolInstance(OBaseToolPane pane) {
        if (!toolPaneMap.contains(pane)) {
            toolPaneMap.add(pane);
        }
    }

    private void removeToolInstance(OBaseToolPane pane) {
        if (toolPaneMap.contains(pane)) {
            toolPaneMap.remove(pane);
        }
    }

    public List<String> getSupportTypes() {
        return types;
    }

    public void setSupportTypes(List<String> types) {
        this.types = types;
    }

    /**
     * Only "Zip_DecompressOver" does anything. For it, a pane is created for the event's path
     * through getToolPane and then closed at once, which registers it, untracks it and calls
     * closeTool. Every other event type has no effect.
     */
    public void stateChanged(ToolEvent e) {
        String type = e.getToolEvent();
        if (type.equals("Zip_DoubleClick")) {
        } else if (type.equals("Zip_DecompressOver")) {
            String path = e.getPath();
            try {
                OBaseToolPane pane = this.getToolPane(path);
                if (pane != null) {
                    this.closeToolPane(pane);
                }
            } catch (InstantiationException ex) {
                OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
            } catch (IllegalAccessException ex) {
                OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
            }
        } else if (type.equals("Zip_UpdateState") ||
                type.equals("Office_Unknown") ||
                type.equals("Pdf_Unknown") ||
                type.equals("Image_Unknown")) {

        }
    }

    public boolean isExcelFlag() {
        return excelFlag;
    }

    public void setExcelFlag(boolean excelFlag) {
        this.excelFlag = excelFlag;
    }

    public boolean isPptFlag() {
        return pptFlag;
    }

    public void setPptFlag(boolean pptFlag) {
        this.pptFlag = pptFlag;
    }

    public boolean isWordFlag() {
        return wordFlag;
    }

    public void setWordFlag(boolean wordFlag) {
        this.wordFlag = wordFlag;
    }

    /**
     * Once notified is true it is returned from the cache. Otherwise the row whose dispname is
     * 'office' is queried: status 1 gives true and any other status gives false. If no row exists,
     * one is inserted with status "0" and false is returned. If the query's returncode is not 1,
     * the cached value is returned unchanged.
     */
    public boolean isNotified() {
        if (notified) {
            return notified;
        }
        JSONObject queryRet = service.query("user.tool_office", "*", "dispname='office'", null);
        if (queryRet.optInt("returncode") == 1) {
            JSONArray array = queryRet.optJSONArray("result");
            if (array.length() > 0) {
                JSONObject obj;
                try {
                    obj = array.getJSONObject(0);
                    int i = obj.getInt("status");
                    if (i == 1) {
                        notified = true;
                    } else {
                        notified = false;
                    }
                } catch (JSONException ex) {
                    log.error("get office notified status error");
                }
            } else {
                insertStatus(false);
                notified = false;
            }
        }
        return notified;
    }

    /**
     * Creates the row with tid "1" and status "1" or "0". A failure is only logged, and the flag
     * stays cached in memory.
     */
    private void insertStatus(boolean notified) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", "1");
            obj.put("dispName", "office");
            if (notified) {
                obj.put("status", "1");
            } else {
                obj.put("status", "0");
            }
            JSONObject result = service.insert("user.tool_office", obj);
            if (result.optInt("returncode") != 1) {
                log.error("insert tool_office error!");
            }
        } catch (JSONException ex) {
            log.error("office insert status error!", ex);
        }
    }

    /**
     * Updates the row where tid=1, which is the row that insertStatus creates.
     */
    private void updateStatus(boolean notified) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", "1");
            obj.put("dispName", "office");
            if (notified) {
                obj.put("status", "1");
            } else {
                obj.put("status", "0");
            }
            JSONObject result = service.update("user.tool_office", obj, "tid=1");
            if (result.optInt("returncode") != 1) {
                log.error("update tool_office error!");
            }
        } catch (JSONException ex) {
            log.error("office update status error!", ex);
        }
    }

    /**
     * Writes to the table first, then caches the value. The cache is updated even if the write
     * fails, because that failure is only logged.
     */
    public void setNotified(boolean notified) {
        updateStatus(notified);
        this.notified = notified;
    }

    /**
     * Adds the object to the auto-save thread's list. Adding the same object twice has no effect,
     * and adding wakes the thread if it is waiting on an empty list.
     */
    public void addAutoSave(AutoSaveSupport ass) {
        autoSaveThread.addAutoSave(ass);
    }

    public void removeAutoSave(AutoSaveSupport ass) {
        autoSaveThread.removeAutoSave(ass);
    }

    /**
     * Sets the thread's stop flag and wakes it if it is waiting; the thread itself is not joined.
     */
    public void closeAutoSaveThread() {
        autoSaveThread.closeAutoSaveThread();
    }

    /**
     * Starts with the title "Open" and a default size; getToolFrame then replaces the title and,
     * for "is" files, the size.
     */
    class ToolFrame extends ONormalFrame {

        public ToolFrame() {
            super("Open", "", false, new boolean[3]);
            setSize(
                    adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_WIDTH"),
                    adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_HEIGHT"));
            setIconifiable(false);
        }
    }

    /**
     * 自动保存线程类，重写run(),该线程类整合了自动保存类工具的保存工作。
     * AutoSaveSupport实现类通过ToolManager的自动保存线程对象，加入到此线程中进行自动保存。
     */
    class AutoSave extends Thread {

        /**
         * Guarded by lock in run, in removeAutoSave and in the add path.
         */
        List<AutoSaveSupport> lists = new ArrayList<AutoSaveSupport>();
        private boolean start = true;
        private final Object lock = new Object();

        @Override
        public void run() {
            // The stop flag is checked only at the top of each pass.
            while (start) {
                try {
                    // Waits three minutes (1000 * 60 * 3 ms) between passes, so a newly added
                    // object is first saved up to three minutes later.
                    Thread.sleep(1000 * 60 * 3);

                    synchronized (lock) {
                        if (lists.isEmpty()) {
                            // With nothing to save, the thread waits on lock until addAutoSave or
                            // closeAutoSaveThread notifies it. continue then goes back to the
                            // three-minute sleep.
                            lock.wait();
                            continue;
                        }
                        // Saves run while lock is held, so add and remove calls block until the
                        // pass ends. Each object's own flag decides whether it is saved.
                        for (AutoSaveSupport ass : lists) {
                            if (ass.isAutoSaveSupport()) {
                                ass.autoSave();
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        public void addAutoSave(AutoSaveSupport ass) {
            if (lists.contains(ass)) {
                return;
            }
            synchronized (lock) {
                lists.add(ass);
                // Wakes the thread if it is waiting on an empty list.
                lock.notify();
            }
        }

        public void removeAutoSave(AutoSaveSupport ass) {
            synchronized (lock) {
                lists.remove(ass);
            }
        }

        public void closeAutoSaveThread() {
            synchronized (lock) {
                // The flag is changed under lock, and notify wakes a waiting thread so it can
                // re-check the flag.
                start = false;
                lock.notify();
            }
        }
    }
}
