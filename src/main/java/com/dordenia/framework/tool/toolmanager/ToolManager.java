/*
 * Process-wide registry that maps file extensions to tool plugins and builds tool panes and frames
 * for files. init turns each ToolInfo's FileTypes into lookup tables of extensions, icons,
 * non-creatable types and editable types. getToolPane picks the single tool that lists a file's
 * extension, adds its jar and instantiates its pane class by name. getToolFrame wraps that pane in
 * a ToolFrame whose close steps detach the pane and delete the file. The manager also tracks open
 * panes, receives their events, runs an autosave thread started in its constructor, and caches one
 * status flag persisted in a database table.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.res.layout.FileType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * 工具管理类(单例)
 *
 */

public class ToolManager implements ToolListener {

    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private static Logger log = Logger.getLogger(ToolManager.class);

    // ToolManager实例
    private static ToolManager instance = null;

    // 存放所有工具信息与工具类型的Map
    private Map<String, ToolInfo> toolInfoMap;

    // 存放全局打开工具类实例
    private List<OBaseToolPane> toolPaneMap;

    // 文件类型与拓展名的map
    private Map<String, List<String>> fileExtensionMap;

    // 文件类型与文件图标的map
    private Map<String, String> fileIconMap;

    // 无法新建的文件类型
    private List<String> unableNewTypes;

    // 可编辑的文件类型
    private List<String> enableEditTypes;

    /**
     * All three start true and are only stored and returned through their getters and setters;
     * nothing else in this class reads them.
     */
    private boolean wordFlag = true;
    private boolean excelFlag = true;
    private boolean pptFlag = true;

    // 自动保存线程
    private AutoSave autoSaveThread;

    /**
     * Cache for isNotified: once true, it is returned without a query, while false makes every
     * call query the database again.
     */
    private boolean notified;

    /**
     * Table holding the single status row read by isNotified and written by insertStatus and
     * updateStatus, in the USER database.
     */
    private String DB_TABLE = "fw.tool_office";
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    /**
     * 构造函数
     */
    private ToolManager() {
        // All tables start empty, so extension, icon and type lookups return nothing until init is
        // called.
        toolInfoMap = new HashMap<String, ToolInfo>();
        toolPaneMap = new ArrayList<OBaseToolPane>();
        unableNewTypes = new ArrayList<String>();
        enableEditTypes = new ArrayList<String>();
        fileIconMap = new HashMap<String, String>();
        fileExtensionMap = new HashMap<String, List<String>>();

        // 自动保存线程
        autoSaveThread = new AutoSave();
        autoSaveThread.setName("toolmanager-autosavethread");
        log.info("toolManager start autosave thread");
        // The thread starts together with the singleton and sleeps before doing anything, so the
        // first save pass comes at least 180 seconds later.
        autoSaveThread.start();
    }

    /**
     * 获取ToolManager实例(单例)
     *
     * @return ToolManager实例
     */
    public synchronized static ToolManager getToolManager() {
        // Being synchronized makes the null check and construction atomic, so concurrent first
        // callers get one instance and only one autosave thread.
        if (instance == null) {
            instance = new ToolManager();
        }
        return instance;
    }

    /**
     * 初始化ToolManager
     *
     * @param toolInfoMap 存放所有工具信息与工具类型的Map
     */
    public void init(Map<String, ToolInfo> toolInfoMap) {
        // A null map leaves everything unchanged. A non-null map replaces toolInfoMap, but the
        // derived maps and lists are only added to, so a second init keeps earlier entries and can
        // list a type name twice.
        if (toolInfoMap != null) {
            this.toolInfoMap = toolInfoMap;
            for (Entry<String, ToolInfo> entry : this.toolInfoMap.entrySet()) {
                List<FileType> list = entry.getValue().getFileTypes();
                if (list != null && !list.isEmpty()) {
                    for (FileType type : list) {
                        fileIconMap.put(type.getName(), type.getIcon());
                        // Extensions come as one colon-separated string; for example, "doc:docx"
                        // gives [doc, docx]. getToolPane and getFileType compare them with a
                        // lower-cased suffix, so only lower-case entries can match. A later type
                        // with the same name overwrites both map entries.
                        String[] arr = type.getExtensions().split(":");
                        List<String> exts = Arrays.asList(arr);
                        if (exts == null) {
                            exts = new ArrayList<>();
                        }
                        fileExtensionMap.put(type.getName(), exts);
                        // 筛选出无法新建的文件类型
                        if (type.getCannew() == null || !type.getCannew()) {
                            unableNewTypes.add(type.getName());
                        }
                        // 筛选出可以编辑的文件类型
                        if (type.getEditable() != null && type.getEditable()) {
                            enableEditTypes.add(type.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取工具面板
     *
     * @param path 待打开文件路径
     * @return 工具面板
     */
    public OBaseToolPane getToolPane(String path) throws InstantiationException, IllegalAccessException {
        // A path with no dot is rejected. Otherwise the extension is everything after the last
        // dot; for example, "/tmp/report.v2.DOCX" gives "DOCX", which is lower-cased and trimmed
        // to "docx" before matching.
        if (path.indexOf(".") < 0) {
            log.log(Priority.ERROR, "file path is error!");
            return null;
        }
        String ext = path.substring(path.lastIndexOf(".") + 1);
        // Checking the combined extension list first rejects unknown extensions before any tool is
        // scanned.
        if (ext != null && getAllExtensions().contains(ext.toLowerCase().trim())) {
            Collection<ToolInfo> collect = toolInfoMap.values();
            List<ToolInfo> temp = new ArrayList<ToolInfo>();
            // Each tool is added at most once, at its first FileType listing ext, so temp counts
            // the map entries able to open this file.
            for (ToolInfo info : collect) {
                for (FileType type : info.getFileTypes()) {
                    List<String> exts = getExtension(type.getName());
                    if (exts != null && exts.contains(ext.toLowerCase().trim())) {
                        temp.add(info);
                        break;
                    }
                }
            }
            // Exactly one match is required: zero logs an error, and two or more return null
            // without logging.
            if (temp.size() <= 0) {
                log.log(Priority.ERROR, "file type is not support!");
                return null;
            } else if (temp.size() == 1) {
                try {
                    ToolInfo one = temp.get(0);
                    String jarPath = one.getProjectJarPath();
                    String panePath = one.getPaneClassPath();
                    // The tool's jar URL is handed to DordeniaUtil.addURL before Class.forName looks
                    // up the pane class by name.
                    URL url = new URL(DordeniaConstants.LOCAL_LIB_FILE_URL + jarPath);
                    DordeniaUtil.addURL(url);
					@SuppressWarnings("rawtypes")
					Class cls = Class.forName(panePath);
                    // newInstance runs the pane's no-argument constructor. InstantiationException
                    // and IllegalAccessException propagate to the caller, unlike the loading
                    // errors caught below, which are logged and become null. The new pane reports
                    // its events to this manager and is tracked in toolPaneMap before it is
                    // returned.
                    OBaseToolPane pane = (OBaseToolPane)cls.newInstance();
                    pane.addToolListener(this);
                    addToolInstance(pane);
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
            } else {
                // 多个工具支持同一拓展名时不处理
                return null;
            }
        } else {
            log.log(Priority.ERROR, "file type is not support!");
            return null;
        }
    }

    /**
     * 获取工具容器
     *
     * @param path 打开文件的路径
     * @return 工具容器
     */
    public ToolFrame getToolFrame(final String path) {
        // The anonymous executer reads p to know which file to delete after closing.
        final String p = path;
        try {
            // Null here means no single tool could be loaded for the path, and no frame is built.
            final OBaseToolPane pane = getToolPane(path);
            if (pane == null) {
                return null;
            }
            ToolFrame frame = new ToolFrame();
            OBaseFrameExecuter executer = new OBaseFrameExecuter() {

                @Override
                public void doBeforeClose() {
                    // Before the frame closes, the pane is detached from the manager and its
                    // closeTool hook runs; instance is set, since this object was obtained through
                    // getToolManager.
                    ToolManager.instance.closeToolPane(pane);
                }

                @Override
                public void doAfterClose() {
                    // After closing, the file at the opened path is deleted on a separate thread.
                    // Only an existing regular file is deleted, and the result of delete is not
                    // checked.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File f = new File(p);
                            if (f.exists() && f.isFile()) {
                                f.delete();
                            }
                        }
                    }).start();
                }
            };
            frame.setFrameExecuter(executer);
            File f = new File(path);
            String title = f.getName();
            // The file name is shortened by OPaintTool.fetchReadStringInArea for an area of 900
            // using the subject font's metrics, then the read-only label is added in brackets.
            title = OPaintTool.fetchReadStringInArea(title, 900, frame.getFontMetrics(UIAdapterUtil.getInstance()
                    .getGlobalFont("SUBJECT_FONT")));
            frame.setTitle(title + "  (" + adapter.getGlobalString("ToolManager_ReadOnly") + ")");
            // Files with the extension "is", in any case, get their own configured size instead of
            // the ToolFrame default.
            if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("is")) {
                frame.setSize(adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_WIDTH"), adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_HEIGHT"));
            }
            // The pane is placed in the frame before openTool runs, so the tool loads its file
            // already inside its container; this method does not show the frame.
            frame.setWorkPane(pane);
            pane.openTool(path);
            return frame;
        } catch (InstantiationException ex) {
            OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
        } catch (IllegalAccessException ex) {
            OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
        }
        // Null is returned when no pane could be obtained for the path.
        return null;
    }

    /**
     * 关闭工具面板
     *
     * @param toolpane pane
     */
    public void closeToolPane(OBaseToolPane toolpane) {
        // The manager stops listening to and tracking the pane before the pane's own closeTool
        // hook runs.
        toolpane.removeToolListener(this);
        removeToolInstance(toolpane);
        toolpane.closeTool();
    }

    /**
     * 获取指定工具信息
     *
     * @param toolType 工具类型
     * @return 工具信息
     */
    public ToolInfo getToolInfo(String toolType) {
        if (!toolInfoMap.containsKey(toolType)) {
            return null;
        }
        return toolInfoMap.get(toolType);
    }

    /**
     * 增加工具信息
     *
     * @param id 工具id
     * @param info 工具信息
     */
    public void addToolInfo(String id, ToolInfo info) {
        // An existing id keeps its info and a second one is ignored. Infos added here are not
        // indexed into the extension, icon or type tables, which only init fills.
        if (!toolInfoMap.containsKey(id)) {
            toolInfoMap.put(id, info);
        }
    }

    /**
     * 添加工具面板实例
     *
     * @param pane 主面板
     */
    private void addToolInstance(OBaseToolPane pane) {
        if (!toolPaneMap.contains(pane)) {
            toolPaneMap.add(pane);
        }
    }

    /**
     * 移除工具面板实例
     *
     * @param pane 主面板
     */
    private void removeToolInstance(OBaseToolPane pane) {
        if (toolPaneMap.contains(pane)) {
            toolPaneMap.remove(pane);
        }

    }

    /**
     * 获取所有工具中包含的拓展名
     *
     * @return 所有工具中包含的拓展名List
     */
    public List<String> getAllExtensions() {
        List<String> list = new ArrayList<String>();
        // Lists are concatenated in map order, so an extension shared by two types appears twice.
        for (Entry<String, List<String>> entry : fileExtensionMap.entrySet()) {
            list.addAll(entry.getValue());
        }
        return list;
    }

    /**
     * 获取所有文件类型
     *
     * @return 所有文件类型
     */
    public List<String> getAllFileTypes() {
        List<String> list = new ArrayList<String>();
        for (Entry<String, List<String>> entry : fileExtensionMap.entrySet()) {
            list.add(entry.getKey());
        }
        return list;
    }

    /**
     * 获取所有无法新建类型文件的后缀名
     *
     * @return 所有无法新建文件类型的后缀名。
     */
    public List<String> getUnableNewExtensions() {
        List<String> unableNewExtensions = new ArrayList<String>();
        for (String type : unableNewTypes) {
            // Each call builds a new list from unableNewTypes through getExtension.
            unableNewExtensions.addAll(getExtension(type));
        }
        return unableNewExtensions;
    }

    /**
     * 获取所有无法新建的文件类型
     *
     * @return 所有无法新建的文件类型
     */
    public List<String> getUnableNewTypes() {
        // Returns the internal list itself, so changes the caller makes show up in the manager.
        return unableNewTypes;
    }

    /**
     * 获取所有可编辑类型文件后缀名
     *
     * @return 所有可编辑类型文件后缀名
     */
    public List<String> getEnableEditExtensions() {
        List<String> enableEditExtensions = new ArrayList<String>();
        for (String type : enableEditTypes) {
            enableEditExtensions.addAll(getExtension(type));
        }
        return enableEditExtensions;
    }

    /**
     * 获取所有可编辑的文件类型
     *
     * @return 所有可编辑的文件类型
     */
    public List<String> getEnableEditTypes() {
        return enableEditTypes;
    }

    /**
     * 根据拓展名获取文件类型
     *
     * @param ext 拓展名
     * @return 文件类型
     */
    public List<String> getFileType(String ext) {
        // Null or empty ext gives null, not an empty list. Only ext is lower-cased, so "PDF" finds
        // the types that list "pdf".
        if (ext == null || ext.isEmpty()) {
            return null;
        } else {
            ext = ext.toLowerCase();
            List<String> types = new ArrayList<String>();
            for (Entry<String, List<String>> entry : fileExtensionMap.entrySet()) {
                List<String> value = entry.getValue();
                if (value != null && value.contains(ext)) {
                    types.add(entry.getKey());
                }
            }
            return types;
        }
    }

    /**
     * 根据文件类型获取拓展名List
     *
     * @param type 文件类型
     * @return 拓展名List
     */
    public List<String> getExtension(String type) {
        // Returns null for an unknown type. The stored list comes from Arrays.asList, so adding or
        // removing elements throws UnsupportedOperationException.
        return fileExtensionMap.get(type);
    }


    /**
     * 根据文件类型获取文件类型的图标名
     *
     * @param type 文件类型,不传递"."
     * @return 图标名
     */
    public String getIconName(String type) {
        return fileIconMap.get(type);
    }

    @Override
    public void stateChanged(ToolEvent e) {
        // The event type must be non-null, since equals is called on it; the empty branches accept
        // those event names and do nothing.
        String type = e.getToolEvent();
        // Only "Zip_DecompressOver" does anything: the pane getToolPane builds and registers for
        // the decompressed path is closed again, so it is not left tracked.
        if (type.equals("Zip_DoubleClick")) {
        } else if (type.equals("Zip_DecompressOver")) {
            String path = e.getPath();
            try {
                OBaseToolPane pane = getToolPane(path);
                if (pane != null) {
                    closeToolPane(pane);
                }
            } catch (InstantiationException ex) {
                OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
            } catch (IllegalAccessException ex) {
                OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
            }
        } else if (type.equals("Zip_UpdateState")) {
        } else if (type.equals("Office_Unknown")) {
        } else if (type.equals("Pdf_Unknown")) {
        } else if (type.equals("Image_Unknown")) {
        }
    }

    /**
     * 获取是否忽略Excel个数限制标记
     *
     * @return 忽略个数限制:false,没有忽略个数限制:true
     */
    public boolean isExcelFlag() {
        return excelFlag;
    }

    /**
     * 设置是否忽略Excel个数限制标记
     *
     * @param excelFlag 忽略个数限制:false,没有忽略个数限制:true
     */
    public void setExcelFlag(boolean excelFlag) {
        this.excelFlag = excelFlag;
    }

    /**
     * 获取是否忽略Ppt个数限制限制标记
     *
     * @return 忽略:false,没有忽略:true
     */
    public boolean isPptFlag() {
        return pptFlag;
    }

    /**
     * 设置是否忽略Ppt个数限制标记
     *
     * @param pptFlag 忽略:false,没有忽略:true
     */
    public void setPptFlag(boolean pptFlag) {
        this.pptFlag = pptFlag;
    }

    /**
     * 获取是否无感知打开Word文档个数限制标记
     *
     * @return 忽略:false,没有忽略:true
     */
    public boolean isWordFlag() {
        return wordFlag;
    }

    /**
     * 设置是否无感知打开Word文档个数限制标记
     *
     * @param wordFlag 忽略:false,没有忽略:true
     */
    public void setWordFlag(boolean wordFlag) {
        this.wordFlag = wordFlag;
    }

    /**
     * 判断是否已经通知过office参数：0没有提示，1：已经提示
     *
     * @return 返回office是否已经提示
     */
    public boolean isNotified() {
        if(notified){
            return notified;
        }
        // Reads the first returned row and sets notified from its status, 1 meaning notified. A
        // successful query with no rows inserts a status-0 row. When returncode is not 1, or the
        // row cannot be read, notified keeps its previous value.
        JSONObject queryRet = sqlService.query(DB_TABLE, "*", "dispname='office'", null);
        if(queryRet.optInt("returncode") == 1) {
            JSONArray array = queryRet.optJSONArray("result");
            if(array.length() > 0) {
                try {
                    JSONObject obj = array.getJSONObject(0);
                    int i = obj.getInt("status");
                    if (i == 1) {
                        // 已经提示
                        notified = true;
                    } else {
                        // 没有提示
                        notified = false;
                    }
                } catch (JSONException ex) {
                    log.error("get office notified status error");
                }
            }else{
                // 创建记录
                insertStatus(false);
                notified = false;
            }
        }
        return notified;
    }

    /**
     * 插入office的提示状态记录
     * @param notified 已经提示：true，没有提示：false
     */
    private void insertStatus(boolean notified) {
        try {
            JSONObject obj = new JSONObject();
            // Every write uses tid "1" and a status of "1" or "0" as a string; updateStatus writes
            // the same fields to the row where tid=1.
            obj.put("tid", "1");
            obj.put("dispname", "office");
            if(notified){
                obj.put("status", "1");
            }else{
                obj.put("status", "0");
            }
            JSONObject result = sqlService.insert(DB_TABLE, obj);
            if(result.optInt("returncode") != 1) {
                log.error("insert tool_office error!");
            }
        } catch (JSONException ex) {
            log.error("office insert status error!", ex);
        }

    }

    /**
     * 更新office提示的状态
     * @param notified 已经提示：true，没有提示：false
     */
    private void updateStatus(boolean notified) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", "1");
            obj.put("dispname", "office");
            if(notified){
                obj.put("status", "1");
            }else{
                obj.put("status", "0");
            }
            JSONObject result = sqlService.update(DB_TABLE, obj, "tid=1");
            if(result.optInt("returncode") != 1) {
                log.error("update tool_office error!");
            }
        } catch (JSONException ex) {
            log.error("office update status error!", ex);
        }
    }

    /**
     * 更新office参数：0没有提示，1：已经提示
     *
     * @param notified office是否已经提示
     */
    public void setNotified(boolean notified) {
        // The database is written first and the cache second. A failed update is only logged, and
        // the cached value is set anyway.
        updateStatus(notified);
        this.notified = notified;
    }



    // 自动保存线程
    class AutoSave extends Thread {
        /**
         * The registered objects are read in run and changed in addAutoSave and removeAutoSave,
         * each inside lock.
         */
        List<AutoSaveSupport> lists = new ArrayList<AutoSaveSupport>();

        private boolean start = true;

        private final Object lock = new Object();

        @Override
        public void run() {
            // Each pass sleeps 180 seconds, then under lock either waits while the list is empty
            // or calls autoSave on each object whose isAutoSaveSupport is true. An exception from
            // one object is logged and the others still run.
            while (start) {
                // Failures are logged. An interrupt or closeAutoSaveThread ends the loop.
                try {
                    Thread.sleep(180000);
                    synchronized (lock) {
                        if (lists.isEmpty()) {
                            // addAutoSave or closeAutoSaveThread wakes this wait. The loop then
                            // sleeps again before any save, so a newly added object is first saved
                            // about 180 seconds after it is added.
                            lock.wait();
                        } else {
                            for (AutoSaveSupport ass : lists) {
                                try {
                                    if (ass.isAutoSaveSupport()) {
                                        ass.autoSave();
                                    }
                                } catch (Exception ex) {
                                    log.error("autosave failed", ex);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    log.error("autosave failed", e);
                }
            }
        }

        // 添加自动保存支持对象
        public void addAutoSave(AutoSaveSupport ass) {
            // Objects already listed are skipped; notify wakes the thread if it waits on an empty
            // list.
            if (!lists.contains(ass)) {
                synchronized (lock) {
                    lists.add(ass);
                    lock.notify();
                }
            }
        }

        // 去除自动保存支持对象
        public void removeAutoSave(AutoSaveSupport ass) {
            synchronized (lock) {
                lists.remove(ass);
            }
        }

        // 关闭线程
        public void closeAutoSaveThread() {
            synchronized (lock) {
                // The flag is checked only at the top of the loop. The thread first finishes its
                // current sleep; if it is waiting on an empty list, the notify wakes it.
                start = false;
                lock.notify();
            }
        }
    }

    /**
     * These three methods forward to the single autosave thread this manager owns.
     */
    public void addAutoSave(AutoSaveSupport ass) {
        autoSaveThread.addAutoSave(ass);
    }

    public void removeAutoSave(AutoSaveSupport ass) {
        autoSaveThread.removeAutoSave(ass);
    }

    public void closeAutoSaveThread() {
        autoSaveThread.closeAutoSaveThread();
    }

    /**
     * ToolFrame
     *
     */

    @SuppressWarnings("serial")
    public class ToolFrame extends ONormalFrame {

        // 存放各种工具面板
		private JPanel comp;

        /** 构造函数 */
        public ToolFrame() {
            // Starts with the title "Open" and the configured default size; getToolFrame later
            // sets the real title and may resize it.
            super("Open", "", false, new boolean[3]);
            setSize(
                    adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_WIDTH"),
                    adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_HEIGHT"));
            setIconifiable(false);
        }

        public void setWorkPane(Component pane) {
            super.setWorkPane(pane);
            // The cast requires pane to be a JPanel, which an OBaseToolPane is; getWorkpane
            // returns the same object.
            this.comp = (JPanel) pane;
        }

        public JPanel getWorkpane() {
            return comp;
        }
    }

}
