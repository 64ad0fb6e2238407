/*
 * Holds several info snippets open in one editor at once, keyed by snippet id, and runs their
 * loading and saving off the caller's thread. The constructor parses the ids and options from the
 * init map. startInitFirstThread then runs init, which queries the snippets, fills mapInfoData,
 * picks the displayed one into curInfoData and the inherited fields, and creates the cached
 * executor. startLoadUnstrucData, startLoadRelationData and startSaveInfoThread rely on that
 * executor and map, so they belong after init. Workers report back only through
 * fireISEditorModelChanged with numeric event codes plus returncode and returnmsg. Grouped IsView
 * lists drive previous and next navigation, and stop shuts the workers down.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OISEditorBatchModel extends OISEditorPanelModel {

    /**
     * Joins timeperiod, inhertitle and localtitle into a group key in groupIsView; for example T,
     * H and L give the key "T.H.L".
     */
    private static final String SEPARATOR = ".";


    /**
     * Work panel width minus LayoutUtil.getConnectWidth(), recomputed by calculParams and
     * setFrameState.
     */
    private int widthLeft;

    /**
     * Work panel height minus function panel height; only calculParams sets it.
     */
    private int heightCompEditor;


    /**
     * Read once in the constructor from the global base size BUTTON_OTHER_MIN_WIDTH.
     */
    private int widthToolbarBtn;


    /**
     * Both this flag and down start as true in the constructor and change only through their
     * setters.
     */
    private boolean right;

    private boolean down;

    /**
     * Set by init to true only when more than one requested id matched a queried snippet.
     */
    private boolean needShowGroup;

    // 信息快照是否需要关闭
    private boolean needClose;

    /**
     * Insertion-ordered map from snippet id to its InfoData; it stays null until init runs with at
     * least one id.
     */
    private Map<String, InfoData> mapInfoData;

    /**
     * InfoData of the displayed snippet, kept in step with isid by init and setIsid.
     */
    private InfoData curInfoData;

    // 线程数组
    private List<LoadRelationDataThread> listThreadLoadRelationData;
    /**
     * Load tasks are kept in these lists so that stop can reach them after submission.
     */
    private List<LoadUnstrucDataThread> listThreadLoadUnstrucData;
    /**
     * Set by startInitFirstThread; each call replaces the previous reference.
     */
    private InitFirstThread threadInitFirst;
    private SaveAsInfoThread threadSaveasInfo;

    // 另存为参数
    private InfoSnippet infoSaveAs;

    // 是否需要提醒生活轴树结构
    private boolean update;

    /**
     * init resets it to false; otherwise it changes only through setBatch.
     */
    private boolean batch;

    /**
     * Id from the "showisid" init entry; init displays it only if it is still among the matched
     * ids.
     */
    private String showIsid;

    /**
     * Taken from the "hasAttach" init entry and defaults to false when that entry is absent.
     */
    private boolean hasAttach;
    /// 要更新关系的isid
    private List<String> listNeedUpdateIds;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    // IsGroup区域
    private int groupListH;

    /**
     * Group key mapped to its IsView list, rebuilt by initIsView.
     */
    private Map<String, List<IsView>> mapIsViewGroup;

    /**
     * Group entries in map order; their positions are the indexes that previous and next
     * navigation step through.
     */
    private List<Map.Entry<String, List<IsView>>> listEntry;

    /**
     * Comes from the "IsViews" init entry; when that is absent, init fills it by querying.
     */
    private List<IsView> listIsView;

    private List<String> isids;

    /**
     * Quoted, escaped and comma-joined ids used in the IN clause of init's query; for example ids
     * a and b'c give 'a','b''c'.
     */
    private String strIsids;

    private List<String> isidsNext;
    // 展示节点
    private Map<String, String> mapPercpath;

    /**
     * Looked up by snippet id so an existing save task can be reused; when none is found, a new
     * one is built.
     */
    private Map<String, SaveInfoThread> mapThreadSaveInfo;

    /**
     * Cached pool created in init; it runs the load and save tasks.
     */
    private ExecutorService executorService;

    /**
     * 目的：构造方法
     */
    public OISEditorBatchModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata) {
        // Fields not set here stay at their declared defaults until init runs on the worker
        // thread.
        this.editorType = editorType;

        // The "tpid" value must be a HashMap of isid to tpid, or the cast throws; the load and
        // save tasks read it per id.
        Object objtpid = initdata.get("tpid");
        if (objtpid != null) {
            mapTpids = (HashMap<String, String>) objtpid;
        }

        Object objisid = initdata.get("isid");
        if (objisid != null) {
            // An ArrayList element may itself hold comma-separated ids; each element is trimmed,
            // split and added only if not yet in listIsid. For example ["a,b", "b"] gives listIsid
            // [a, b] and strIsids 'a','b'.
            if (objisid instanceof ArrayList) {
                StringBuilder sbIsids = new StringBuilder();
                List<String> paramIsid = (ArrayList<String>) objisid;
                if (!paramIsid.isEmpty()) {
                    for (int i = 0; i < paramIsid.size(); i++) {
                        String param = paramIsid.get(i);
                        // Only the whole element is trimmed, not each piece, so "a, b" yields the
                        // pieces "a" and " b".
                        String[] splitParam = param.trim().split(",");
                        if (splitParam != null && splitParam.length >= 1) {
                            // Both branches do the same work for each piece; the else branch
                            // handles an element with no comma.
                            if (splitParam.length > 1) {
                                int lenth = splitParam.length;
                                for (int j = 0; j < lenth; j++) {
                                    if (!this.listIsid.contains(splitParam[j])) {
                                    this.listIsid.add(splitParam[j]);
                                    sbIsids.append("'");
                                    sbIsids.append(escapeSqlLiteral(splitParam[j]));
                                    sbIsids.append("'");
                                    sbIsids.append(",");
                                    }
                                }
                            } else {
                                if (!this.listIsid.contains(splitParam[0])) {
                                    this.listIsid.add(splitParam[0]);
                                    sbIsids.append("'");
                                    sbIsids.append(escapeSqlLiteral(splitParam[0]));
                                    sbIsids.append("'");
                                    sbIsids.append(",");
                                }
                            }
                        }
                    }
                }
                // Drops the comma after the last quoted id so the IN list is well formed.
                if (sbIsids.toString().endsWith(",")) {
                    sbIsids.deleteCharAt(sbIsids.length() - 1);
                }
                this.strIsids = sbIsids.toString();
            } else if (objisid instanceof String) {
                // The String form skips blank pieces but does not drop duplicates; "a,,a" gives
                // listIsid [a, a].
                StringBuilder sbIsids = new StringBuilder();
                String[] isids = objisid.toString().split(",");
                for (int i = 0; i < isids.length; i++) {
                    if (isids[i] != null && !isids[i].trim().isEmpty()) {
                        this.listIsid.add(isids[i]);
                        sbIsids.append("'");
                        sbIsids.append(escapeSqlLiteral(isids[i]));
                        sbIsids.append("'");
                        sbIsids.append(",");
                    }
                }
                if (sbIsids.toString().endsWith(",")) {
                    sbIsids.deleteCharAt(sbIsids.length() - 1);
                }
                this.strIsids = sbIsids.toString();
            }
        }

        log.info("OpenInfo,isid:" + this.listIsid.toString());

        Object objSwitchPath = initdata.get("switchpath");
        if (objSwitchPath != null) {
            switchPath = objSwitchPath.toString();
        }

        Object objShowisid = initdata.get("showisid");
        if (objShowisid != null) {
            showIsid = objShowisid.toString();
        }

        Object objHasAttach = initdata.get("hasAttach");
        if (objHasAttach != null) {
            // The cast requires a Boolean value; any other type throws.
            hasAttach = (Boolean) objHasAttach;
        } else {
            hasAttach = false;
        }

        // When views are passed in, init skips initIsView, so mapIsViewGroup and listEntry are not
        // built here.
        Object objIsView = initdata.get("IsViews");
        if (objIsView != null) {
            listIsView = (List<IsView>) objIsView;
        }

        this.right = true;
        this.down = true;

        this.widthToolbarBtn = UIAdapterUtil.getInstance().getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH");

        groupListH = adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; O'Hara becomes
     * O''Hara. A null input returns null, and the StringBuilder then appends the text "null".
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * 目的：计算参数
     */
    public void calculParams() {
        // Both values depend on panel sizes set elsewhere, so this must run after those sizes are
        // known.
        widthLeft = widthWorkPanel - LayoutUtil.getConnectWidth();
        heightCompEditor = heightWorkPanel - heightFuncPanel;

    }

    /**
     * Runs on InitFirstThread. It reports failure by setting returncode to -1 with a localized
     * message, or by setting needClose, and does not throw for a bad id.
     */
    private void init() {
        // With no ids, mapInfoData and the executor are not created, so the load and save starters
        // cannot be used afterwards.
        if (listIsid.size() < 1) {
            returncode = -1;
            returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
        } else {
            mapInfoData = new LinkedHashMap<String, InfoData>();
            mapPercpath = new HashMap<String, String>();
            returncode = 1;
            returnmsg = "";
            List<String> listErr = new ArrayList<String>();
            // One query fetches every requested snippet, using the tpid held by the model at this
            // point.
            List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", "infoid in (" + strIsids + ")", tpid, true);
            // An empty result only records the error; the loop below does no work, and every id is
            // dropped as unmatched.
            if (lookInfosnippets == null || lookInfosnippets.isEmpty()) {
                returncode = -1;
                returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
            }
            for (int i = 0; lookInfosnippets != null && i < lookInfosnippets.size(); i++) {
                InfoSnippet tempInfoSnippet = lookInfosnippets.get(i);
                InfoData infoData = new InfoData();
                infoData.setIsid(tempInfoSnippet.getId());
                infoData.setTpid("");
                infoData.setInfo(tempInfoSnippet);
                // The perc node returned here is dereferenced at once, so every matched snippet
                // needs a resolvable node.
                Percnode percNode = OISEditorProcessor.getPercNode(tpid, tempInfoSnippet.getNodeid(), false, false);
                infoData.setPercnode(percNode);
                // Maps each display name to its path; two snippets that share a name leave only
                // the later path.
                mapPercpath.put(percNode.getInhertitleName(), PercNodeHelper.getLifePath(percNode.getFullPathList()));
                mapPercpath.put(percNode.getInfocatName(), PercNodeHelper.getInfoCatPath(percNode.getFullPathList()));
                // A switchpath from the init map overrides each snippet's own life path.
                if (switchPath == null || switchPath.isEmpty()) {
                    infoData.setSwitchPath(PercNodeHelper.getLifePath(percNode.getFullPathList()));
                } else {
                    infoData.setSwitchPath(switchPath);
                }
                // NULL marks unstructured data as not requested yet; the load task moves it to
                // LOADING and then LOADED.
                infoData.setStateUnstrucData(InfoData.UnstrucDataState.NULL);
                mapInfoData.put(tempInfoSnippet.getId(), infoData);
            }

            // Ids that the query did not return are collected and removed so that listIsid matches
            // the map keys.
            for (String id : listIsid) {
                if (!mapInfoData.containsKey(id)) {
                    listErr.add(id);
                }
            }

            // 更新传参
            listIsid.removeAll(listErr);
            if (listIsid.size() < 1) {
                returncode = -1;
                returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
            } else {
                // 设置显示图层
                if (showIsid != null && !showIsid.isEmpty() && listIsid.contains(showIsid)) {
                    isid = showIsid;
                } else {
                    // Without a usable showIsid, the last requested id is displayed.
                    isid = listIsid.get(listIsid.size() - 1);
                }
                curInfoData = mapInfoData.get(isid);
            }
            // This happens when every id was dropped; returning here also skips the flag setup at
            // the end of init.
            if (curInfoData == null) {
                needClose = true;
                return;
            }

            // initIsView reads curInfoData, which is why it comes only after curInfoData is set.
            if (this.listIsView == null) {
                // 查询IsView
                initIsView();
            }

            // 设置当前展示文件的isid
            if (showIsid != null && !showIsid.isEmpty() && listIsid.contains(showIsid)) {
                isid = showIsid;
            } else {
                // Otherwise the last view in the current id's group is shown if it was loaded;
                // getCurIsViews returns null when there are fewer than two groups.
                List<IsView> curIsViews = getCurIsViews();
                // Each group is created with one element, so a returned list is never empty.
                if (curIsViews != null && mapInfoData.containsKey(curIsViews.get(curIsViews.size() - 1).getId())) {
                    isid = curIsViews.get(curIsViews.size() - 1).getId();
                }
            }
            curInfoData = mapInfoData.get(isid);

            // 兼容父节点逻辑
            needClose = false;
            path = curInfoData.getInfo().getNodeid();
            // Every InfoData was given tpid "" above, so this clears the model tpid.
            tpid = curInfoData.getTpid();
            infoSnippet = curInfoData.getInfo();
            percnode = curInfoData.getPercnode();

            switchPath = curInfoData.getSwitchPath();
            frameTitle = curInfoData.getFrameTitle();

            // 线程数组
            listThreadLoadUnstrucData = new ArrayList<LoadUnstrucDataThread>();
            listThreadLoadRelationData = new ArrayList<LoadRelationDataThread>();

            // 线程数组
            mapThreadSaveInfo = new HashMap<String, SaveInfoThread>();

            // The executor exists only after this point; the start methods that submit to it
            // depend on init having reached here.
            executorService = Executors.newCachedThreadPool();
        }

        // 初始化必须的参数
        this.editable = true;
        this.update = true;
        this.batch = false;

        if (listIsid.size() > 1) {
            needShowGroup = true;
        } else {
            needShowGroup = false;
        }
    }

    /**
     * Runs init off the calling thread and then fires event -5 with the model as source; listeners
     * read returncode and needClose to see the outcome.
     */
    public void startInitFirstThread() {
        threadInitFirst = new InitFirstThread();
        threadInitFirst.setName("OpenInfoSnippetInitThread");
        threadInitFirst.start();
    }

    class InitFirstThread extends Thread {
        public void run() {
            OISEditorBatchModel.this.init();
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, OISEditorBatchModel.this));
        }
    }

    /**
     * A load is queued only when the template allows unstructured data and the snippet has no path
     * yet. Otherwise the state is marked LOADED and event 4 fires right away on the caller's
     * thread. The snippet id must already be a key in mapInfoData.
     */
    public void startLoadUnstrucData(InfoSnippet info) {


        if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {
            if (info.getUnstruData() == null || info.getUnstruData().getPath() == null
                    || info.getUnstruData().getPath().isEmpty()) {
                LoadUnstrucDataThread threadLoadUnstruc = new LoadUnstrucDataThread();
                threadLoadUnstruc.setName("LoadUnstrucDataThread");
                threadLoadUnstruc.setInfo(info);
                listThreadLoadUnstrucData.add(threadLoadUnstruc);
                executorService.execute(threadLoadUnstruc);
            } else {
                mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
                fireISEditorModelChanged(new ISEditorModelChangeEvent(4,
                        info.getId()));
            }
        } else {
            mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
            fireISEditorModelChanged(new ISEditorModelChangeEvent(4,
                    info.getId()));
        }
    }

    /**
     * Fallback used when downloading fails. For word, ppt and excel types it attaches a new blank
     * document; other types keep their data unchanged. Either way it marks LOADED and fires event
     * 4, the same as a successful load.
     */
    private void loadDefaultData(InfoSnippet info) {
        Object objformat = info.getMainstruct().get("dformat");
        String fileTypeByName = null;
        if (objformat != null) {
            fileTypeByName = OISEditorTool.getFileTypeByName(objformat.toString());
        } else {
            fileTypeByName = OISEditorTool.getFileTypeByName(null);
        }
        // getFileTypeByName must return non-null here, because equals is called on its result.
        if (fileTypeByName.equals("word") || fileTypeByName.equals("ppt") || fileTypeByName.equals("excel")) {
            UnstruData unstrudata = new UnstruData();
            unstrudata.setPath(OISEditorTool.createNewDocument(fileTypeByName.toString()));
            mapInfoData.get(info.getId()).getInfo().setUnstruData(unstrudata);
        }
        mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
        fireISEditorModelChanged(new ISEditorModelChangeEvent(4,
                info.getId()));
    }

    /**
     * Even though it extends Thread, it is passed to the executor, so run executes on a pool
     * worker.
     */
    class LoadUnstrucDataThread extends Thread {
        private InfoSnippet info;

        public void run() {
            log.info("Start LoadUnstrucData,isid:" + info.getId());
            // LOADING is set before the blocking download so that listeners can tell a load is in
            // progress.
            mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADING);

            String extension = (String) info.getMainstruct().get("dformat");
            // The temp file name is "open-" plus the current milliseconds plus the dformat
            // extension. For example, dformat "docx" gives DIR_DORDENIA_TEMP_ISDATA +
            // "open-1234.docx".
            String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "open-"
                    + String.valueOf(System.currentTimeMillis()) + "." + extension;
            // The download uses this snippet's own tpid from mapTpids.
            boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath,
                    mapTpids.get(info.getId()));

            log.info("LoadUnstrucData isSuccessed:" + loadUnstruData + "," + isid + ":" + info.getId());

            if (loadUnstruData) {
                // Adds the downloaded file to the inherited listTempFiles.
                listTempFiles.add(filepath);

                UnstruData data = new UnstruData();
                data.setFormat(extension);
                data.setPath(filepath);
                // The size is read from the file just written.
                data.setSize(OFileTool.getFileSize(filepath));

                info.setUnstruData(data);

                mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
                fireISEditorModelChanged(new ISEditorModelChangeEvent(4,
                        info.getId()));
            } else {
                // A failed download falls through to loadDefaultData, which still ends in LOADED
                // and event 4.
                loadDefaultData(info);

            }
        }

        public InfoSnippet getInfo() {
            return info;
        }

        public void setInfo(InfoSnippet info) {
            this.info = info;
        }

    }

    /**
     * Every call queues a new task, including for a snippet whose relations are already loading.
     */
    public void startLoadRelationData(InfoSnippet info) {
        LoadRelationDataThread threadLoadRelation = new LoadRelationDataThread();
        threadLoadRelation.setName("LoadRelationDataThread");
        threadLoadRelation.setInfo(info);
        listThreadLoadRelationData.add(threadLoadRelation);
        executorService.execute(threadLoadRelation);
    }

    class LoadRelationDataThread extends Thread {
        private InfoSnippet info;

        public void run() {

            // The state goes from LOADING to LOADED around the blocking query, and event 13 then
            // carries the id both as source and as data.
            mapInfoData.get(info.getId()).setStateRelationData(InfoData.RelationDataState.LOADING);

            List<Relation> relations = OISEditorProcessor.getIsRelations(info.getId());
            info.setRelations(relations);

            mapInfoData.get(info.getId()).setStateRelationData(InfoData.RelationDataState.LOADED);

            ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(
                    13, info.getId());
            iSEditorModelChangeEvent.setData(info.getId());

            fireISEditorModelChanged(iSEditorModelChangeEvent);
        }

        public InfoSnippet getInfo() {
            return info;
        }

        public void setInfo(InfoSnippet info) {
            this.info = info;
        }

    }

    /**
     * A task found under the snippet id is reused, with its snippet replaced before it is
     * submitted again.
     */
    public void startSaveInfoThread(InfoSnippet infoSnippet) {
        try {
            log.info("create new Thread:SaveOrUpdateInfoSnippetThread");

            SaveInfoThread threadSaveInfo = mapThreadSaveInfo.get(infoSnippet.getId());
            if (threadSaveInfo == null) {
                log.info("Create SaveOrUpdateInfoSnippetThread.");
                threadSaveInfo = new SaveInfoThread();
            }
            threadSaveInfo.setInfoSnippet(infoSnippet);
            executorService.execute(threadSaveInfo);
        } catch (Throwable ex) {
            mapInfoData.get(infoSnippet.getId()).setSavelock(false);

            MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
            MemoryUsage heap = mem.getHeapMemoryUsage();
            // Bytes are converted to whole mebibytes by integer division; 5,242,880 used bytes
            // logs as 5.
            int m = 1024 * 1024;
            log.info("Heap committed:" + heap.getCommitted() / m + " init:" + heap.getInit() / m + " max:"
                    + heap.getMax() / m + " used:" + heap.getUsed() / m);
            log.error(OriLog.logStack(ex));
        }
    }

    class SaveInfoThread implements Runnable {
        private InfoSnippet infoSnippet;

        public InfoSnippet getInfoSnippet() {
            return infoSnippet;
        }

        public void setInfoSnippet(InfoSnippet infoSnippet) {
            this.infoSnippet = infoSnippet;
        }

        /**
         * Uploads one snippet and refreshes the cached copy, then releases savelock on both the
         * success and the failure path.
         */
        public void run() {
            InfoData infoData = mapInfoData.get(infoSnippet.getId());

            // A manual save announces itself with event -1 and the snippet title before uploading;
            // an autosave does not.
            if (!infoData.isSaveAuto()) {
                setReturnmsg(InfoSnippetHelper.getLocalTitleByInfo(infoSnippet));

                ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(
                        -1,
                        OISEditorBatchModel.this);
                iSEditorModelChangeEvent.setData(infoSnippet.getId());

                fireISEditorModelChanged(iSEditorModelChangeEvent);
            }

            // The returned value is not used.
            infoSnippet.getMainstruct();

            // abilitySend is a one-shot flag: it marks this upload with ability type "0" and is
            // then cleared, so later saves use "1".
            if (infoData.isAbilitySend()) {
                if (infoSnippet.getSource() == null) {
                    InfoSource source = new InfoSource();
                    source.setAbilityType("0");
                    source.setSrcChannel("OriExplorer");
                    infoSnippet.setSource(source);
                } else {
                    infoSnippet.getSource().setAbilityType("0");
                }
                infoData.setAbilitySend(false);
            } else {
                if (infoSnippet.getSource() == null) {
                    InfoSource source = new InfoSource();
                    source.setAbilityType("1");
                    source.setSrcChannel("OriExplorer");
                    infoSnippet.setSource(source);
                } else {
                    infoSnippet.getSource().setAbilityType("1");
                }
            }

            // The data's path is added to the temp file list once, even across repeated saves.
            if (infoSnippet.getUnstruData() != null) {
                if (infoSnippet.getUnstruData().getPath() != null) {
                    if (!getListTempFiles().contains(infoSnippet.getUnstruData().getPath()) ){
                        getListTempFiles().add(infoSnippet.getUnstruData().getPath());
                    }
                }

                String format = infoSnippet.getUnstruData().getFormat();
                List<String> unableNewTypes = FileTypeUtil.getInstance().getUnableNewTypes();
                // For formats in the unable-new list, the unstructured data is left out of the
                // upload unless the dirty flag is set.
                if (format != null && unableNewTypes != null && !unableNewTypes.isEmpty()) {
                    if (unableNewTypes.contains(format)) {
                        // 根据脏文件标志控制是否提交非结构化数据
                        if (!mapInfoData.get(infoSnippet.getId()).isDirtyUnstrucData()) {
                            infoSnippet.setUnstruData(null);
                        }
                    }
                }
            }

            // A null or blank id means the update failed.
            String id = OISEditorProcessor.updateInfoSnippet(infoSnippet);

            if (id != null && !id.trim().isEmpty()) {
                log.info("UpdateInfoSnippet success,isid:" + id);
                setReturncode(1);
                // A manual save moves the displayed isid to the returned id; an autosave leaves it
                // alone.
                if (!infoData.isSaveAuto()) {
                    isid = id;
                }

                List<TravelRecord> travelrecords = infoSnippet.getTravelrecords();
                // Only the first travel record's update mark is checked; when it is false, the
                // travel records are updated by id.
                if (travelrecords != null && travelrecords.size() > 0) {
                    boolean updatemark = travelrecords.get(0).isUpdatemark();
                    if (!updatemark) {
                        OISEditorProcessor.updateIsTravelRecord(id);
                    }
                }

                // 刷新总信息
                InfoSnippet getInfo = OISEditorProcessor.getInfoSnippet(id, mapTpids.get(id), false);

                InfoData oldInfo = mapInfoData.get(id);
                // The re-read snippet takes over the unstructured data held before the save.
                getInfo.setUnstruData(oldInfo.getInfo().getUnstruData());
                oldInfo.setInfo(getInfo);
                // TODO 检查是否需要改变当前动态细分
                String defaultLifePath = "";
                // switchPath must contain "[" for this substring. The text from its last "[" on is
                // cut, so "A[1]B[2]" is checked as "A[1]B". When the prefix is missing from the
                // saved snippet's path list, this InfoData's switch path resets to its life path.
                if (!getInfo.getFullpathList().contains(switchPath.substring(0, switchPath.lastIndexOf("[")))) {
                    defaultLifePath = PercNodeHelper.getLifePath(oldInfo.getPercnode().getFullPathList());
                    // The model-wide switchPath also resets, but only for the displayed snippet
                    // when the path is a semantic dimension.
                    if (isid.equals(id) && PercNodeHelper.isSementicDimension(switchPath)) {
                        switchPath = defaultLifePath;
                    }
                    oldInfo.setSwitchPath(defaultLifePath);
                }

                // For the displayed snippet, the title is refreshed and event 9 fires before the
                // general event 1.
                if (isid.equals(id)) {
                    frameTitle = oldInfo.getFrameTitle();

                    ISEditorModelChangeEvent eventCompleteAutoSave = new ISEditorModelChangeEvent(
                            9,
                            OISEditorBatchModel.this);
                    eventCompleteAutoSave.setData(infoSnippet.getId());

                    fireISEditorModelChanged(eventCompleteAutoSave);
                }

                ISEditorModelChangeEvent eventComplete = new ISEditorModelChangeEvent(
                        1,
                        OISEditorBatchModel.this);
                eventComplete.setData(infoSnippet.getId());

                fireISEditorModelChanged(eventComplete);

            } else {
                log.error("UpdateInfoSnippet failed,isid" + infoSnippet.getId());

                setReturncode(-1);
                setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_Tip_SaveError"));

                ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(
                        0,
                        OISEditorBatchModel.this);
                eventBlock.setData(infoSnippet.getId());

                fireISEditorModelChanged(eventBlock);
            }

            // Released after both outcomes so that the next save of this snippet can proceed.
            infoData.setSavelock(false);
        }
    }

    /**
     * infoSaveAs must be set through setInfoSaveAs first. Each call starts a new thread and
     * replaces the field, so stop reaches only the latest one.
     */
    public void startSaveAsInfoThread() {
        threadSaveasInfo = new SaveAsInfoThread();
        threadSaveasInfo.setName("SaveAsInfoSnippetThread");
        threadSaveasInfo.start();
    }

    class SaveAsInfoThread extends Thread {

        public void run() {
            log.info("Start saveAsInfoSnippet");

            // Event -2 with the title fires before the create call.
            setReturnmsg(InfoSnippetHelper.getLocalTitleByInfo(infoSaveAs));

            fireISEditorModelChanged(new ISEditorModelChangeEvent(
                    -2,
                    OISEditorBatchModel.this));

            // A save-as upload is marked with ability type "1" in every case.
            if (infoSaveAs.getSource() == null) {
                InfoSource source = new InfoSource();
                source.setAbilityType("1");
                source.setSrcChannel("OriExplorer");
                infoSaveAs.setSource(source);
            } else {
                infoSaveAs.getSource().setAbilityType("1");
            }

            // On success, infoSaveAs is replaced by a fresh read with tpid "". Event 2 fires for
            // both outcomes, so listeners must check returncode.
            String saveAsId = OISEditorProcessor.createInfoSnippet(infoSaveAs);

            if (saveAsId != null && !saveAsId.isEmpty()) {
                returncode = 1;
                log.info("SaveAsInfoSnippet success,isid:" + saveAsId);
                infoSaveAs.setId(saveAsId);
                infoSaveAs = OISEditorProcessor.getInfoSnippet(saveAsId, "", false);
            } else {
                returncode = -1;
                returnmsg = "信息另存失败！您可以将这个问题通过邮件反馈给我们。";
                log.info("SaveAsInfoSnippet failed!!!");
            }

            fireISEditorModelChanged(new ISEditorModelChangeEvent(
                    2,
                    OISEditorBatchModel.this));

            log.info("Completed saveAsInfoSnippet");
        }

    }

    /**
     * Only widthLeft is recomputed here; heightCompEditor waits for calculParams.
     */
    @Override
    public void setFrameState(FrameState frameState) {
        this.frameState = frameState;
        setWidthLeft(widthWorkPanel - LayoutUtil.getConnectWidth());
    }

    /**
     * Rebuilds the groups from a fresh query. When grouping yields null, because there are no
     * views or no current info, listEntry keeps whatever it held before.
     */
    private void initIsView() {
        listIsView = getIsView();

        mapIsViewGroup = groupIsView(listIsView);

        if (mapIsViewGroup == null) {
            return;
        }

        // 轉換group & listSize
        Iterator<Entry<String, List<IsView>>> iterator = mapIsViewGroup.entrySet().iterator();
        if (listEntry == null) {
            listEntry = new ArrayList<Entry<String, List<IsView>>>();
        } else {
            listEntry.clear();
        }
        while (iterator.hasNext()) {
            Entry<String, List<IsView>> next = iterator.next();

            listEntry.add(next);
        }

    }

    /**
     * Requires curInfoData to be set. The LIKE pattern matches rows whose nodeidlist contains the
     * bracketed node id, not deleted, newest modification first.
     */
    private List<IsView> getIsView() {
        InfoSnippet info = this.getCurInfoData().getInfo();
        if (info == null) {
            return null;
        }

        String explorerPath = getCurInfoData().getSwitchPath();
        String trueExplorerPath = "";
        String selectsql = "";
        if (explorerPath != null && !explorerPath.isEmpty()) {
            trueExplorerPath = PercNodeHelper.getNodeidByPath(explorerPath);
            // If the node id contains "x", its last character is dropped, for example "12x"
            // becomes "12".
            if (trueExplorerPath.contains("x")) {
                trueExplorerPath = trueExplorerPath.substring(0, trueExplorerPath.length() - 1);
            }

            selectsql = " nodeidlist like '%[" + escapeSqlLiteral(trueExplorerPath) + "]%'" + " and deleteflag=0 order by modifydate desc";
        } else {
            // With no switch path, the snippet's own node id is used instead.
            selectsql = " nodeidlist like '%[" + escapeSqlLiteral(info.getNodeid()) + "]%'" + " and deleteflag=0 order by modifydate desc";
        }

        log.info("Info Page Turning Query");

        List<IsView> lookISLists = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
        return lookISLists;
    }

    /**
     * Groups views by timeperiod, inhertitle and localtitle, keeping groups in first-seen order,
     * which follows the query's newest-first order. timeperiod and inhertitle must be non-null,
     * because toString is called on them.
     */
    private Map<String, List<IsView>> groupIsView(List<IsView> views) {
        if (views == null || views.isEmpty()) {
            return null;
        }
        InfoSnippet info = this.getCurInfoData().getInfo();
        if (info == null) {
            return null;
        }
        // Orders by archivedtime ascending; a missing view or time counts as equal.
        Comparator cVersion = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                IsView view1 = (IsView) o1;
                IsView view2 = (IsView) o2;
                Object objCreate1 = view1.get("archivedtime");
                Object objCreate2 = view2.get("archivedtime");
                if (objCreate1 == null || objCreate2 == null) {
                    return 0;
                }
                Date date1 = (Date) objCreate1;
                Date date2 = (Date) objCreate2;
                return date1.compareTo(date2);
            }
        };

        // Orders by serialno numerically, so "2" comes before "10", with nulls last. A non-numeric
        // serialno throws NumberFormatException.
        Comparator cSerialno = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                IsView view1 = (IsView) o1;
                IsView view2 = (IsView) o2;
                Object objCreate1 = view1.get("serialno");
                Object objCreate2 = view2.get("serialno");
                if (objCreate1 == null || objCreate2 == null) {
                    return objCreate1 == objCreate2 ? 0 : (objCreate1 == null ? 1 : -1);
                }
                Integer ser1 = Integer.valueOf(objCreate1.toString());
                Integer ser2 = Integer.valueOf(objCreate2.toString());
                return ser1.compareTo(ser2);
            }
        };

        // The key builder is reused across views and cleared before each key.
        Map<String, List<IsView>> mapGroupData = new LinkedHashMap<String, List<IsView>>();
        StringBuilder infokey = new StringBuilder();
        String timeperiod = "";
        String inhertitle = "";
        String localtitle = "";
        for (int i = 0; i < views.size(); i++) {
            IsView isView = views.get(i);
            timeperiod = isView.get("timeperiod").toString();
            inhertitle = isView.get("inhertitle").toString();
            localtitle = "";
            if (isView.get("localtitle") != null){
                localtitle = isView.get("localtitle").toString();
            }
            
            infokey.delete(0, infokey.length());
            infokey.append(timeperiod);
            infokey.append(SEPARATOR);
            infokey.append(inhertitle);
            infokey.append(SEPARATOR);
            infokey.append(localtitle);

            // Each addition re-sorts the whole group with the comparator chosen by the new view's
            // version, so a group of one is not sorted.
            if (mapGroupData.containsKey(infokey.toString())) {
                Object objVer = isView.get("version");
                if (objVer == null || objVer.toString().isEmpty()) {
                    mapGroupData.get(infokey.toString()).add(isView);
                    Collections.sort(mapGroupData.get(infokey.toString()), cSerialno); // 从小到大
                } else {
                    mapGroupData.get(infokey.toString()).add(isView);
                    Collections.sort(mapGroupData.get(infokey.toString()), cVersion); // 从小到大
                }
            } else {
                // 创建List
                List<IsView> isViews = new ArrayList<IsView>();
                // 加入对应List
                isViews.add(isView);
                // 生成键值对
                mapGroupData.put(infokey.toString(), isViews);
            }

        }
        return mapGroupData;

    }

    /**
     * Returns the group that contains the current isid. It returns null when there are fewer than
     * two groups, even if the single group contains it.
     */
    public List<IsView> getCurIsViews() {
        if (listEntry == null || listEntry.size() <= 1) {
            return null;
        }

        for (int i = 0; i < listEntry.size(); i++) {
            Entry<String, List<IsView>> entry = listEntry.get(i);
            List<IsView> value = entry.getValue();
            if (isidExist(this.getIsid(), value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Re-queries and regroups on every call, then starts from the index of the group holding the
     * current isid, or from 0 when none holds it.
     */
    public List<String> getLastIsid() {

        initIsView();
        if (listEntry == null || listEntry.size() <= 1) {
            return null;
        }
        int index = 0;
        for (int i = 0; i < listEntry.size(); i++) {
            Entry<String, List<IsView>> entry = listEntry.get(i);
            List<IsView> value = entry.getValue();
            if (isidExist(this.getIsid(), value)) {
                index = i;
                break;
            }
        }
        return getLastView(index);

    }

    /**
     * Steps back one group, wrapping from 0 to the last; with three groups, index 0 moves to 2. It
     * returns null once the walk reaches the current isid's group, and skips any group with an id
     * already open in the editor cache.
     */
    private List<String> getLastView(int index) {
        List<String> ret = null;
        index = index - 1;
        if (index < 0) {
            index = listEntry.size() - 1;
        }

        ret = getIsidFromIsView(listEntry.get(index).getValue());
        if (ret.contains(this.getIsid())) {
            return null; // 环回
        }

        if (isOpen(ret)) {
            // 在缓存中
            return getLastView(index);
        }
        return ret;
    }

    /**
     * A linear scan by id; each view id must be non-null.
     */
    private boolean isidExist(String isid, List<IsView> listview) {
        boolean ret = false;
        for (int i = 0; i < listview.size(); i++) {
            IsView view = listview.get(i);
            if (view.getId().equals(isid)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private List<String> getIsidFromIsView(List<IsView> listview) {
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < listview.size(); i++) {
            ret.add(listview.get(i).getId());
        }
        return ret;
    }

    /**
     * Mirrors getLastIsid, but steps forward.
     */
    public List<String> getNextIsid() {
        initIsView();
        if (listEntry == null || listEntry.size() <= 1) {
            return null;
        }
        int index = 0;
        for (int i = 0; i < listEntry.size(); i++) {
            Entry<String, List<IsView>> entry = listEntry.get(i);
            List<IsView> value = entry.getValue();
            if (isidExist(this.getIsid(), value)) {
                index = i;
                break;
            }
        }
        return getNextView(index);

    }

    /**
     * Steps forward, wrapping from the last group to 0, with the same stop and skip rules as
     * getLastView.
     */
    private List<String> getNextView(int index) {
        List<String> ret = null;
        index = index + 1;
        if (index > listEntry.size() - 1) {
            index = 0;
        }

        ret = getIsidFromIsView(listEntry.get(index).getValue());
        if (ret.contains(this.getIsid())) {
            return null;
        }

        if (isOpen(ret)) {
            ret = getNextView(index);
        }
        return ret;
    }

    /**
     * 目的：判断当前信息是否已经打开，在缓存中查找该信息
     */
    private boolean isOpen(List<String> listisid) {
        // A single cached id is enough to treat the whole group as open.
        boolean ret = false;
        for (int i = 0; i < listisid.size(); i++) {
            if (OISEditorCache.iseditorCache.containsKey(listisid.get(i))) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Loaded snippets are searched first: a perc node whose path list holds fullpath gives its
     * inhertitle name for a life path or its infocat name for an info-cat path. Any other match
     * keeps scanning. Otherwise the node is queried with tpid "", and a semantic path takes its
     * parent node's semantic name. Null or empty input, and no match, give null.
     */
    public String getPercnodeFullname(String fullpath) {
        if (fullpath == null || fullpath.isEmpty()) {
            return null;
        }

        Set<Entry<String, InfoData>> setInfodata = mapInfoData.entrySet();
        for (Entry<String, InfoData> infodata : setInfodata) {
            InfoData value = infodata.getValue();
            if (value.getPercnode() == null) {
                continue;
            } else {
                if (!value.getPercnode().getFullPathList().contains(fullpath)) {
                    continue;
                } else {
                    if (PercNodeHelper.isLifeDimension(fullpath)) {
                        return value.getPercnode().getInhertitleName();
                    }
                    if (PercNodeHelper.isInfoCatDimension(fullpath)) {
                        return value.getPercnode().getInfocatName();
                    }
                }
            }
        }
        Percnode percNode = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(fullpath), false, false);
        if (percNode == null) {
            return null;
        }
        if (PercNodeHelper.isLifeDimension(fullpath)) {
            return percNode.getInhertitleName();
        }
        if (PercNodeHelper.isInfoCatDimension(fullpath)) {
            return percNode.getInfocatName();
        }
        if (PercNodeHelper.isSementicDimension(fullpath)) {
            percNode = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(fullpath)), false, false);
            if (percNode != null) {
                return percNode.getSemanticName();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * @return the mapPercpath
     */
    public Map<String, String> getMapPercpath() {
        return mapPercpath;
    }

    /**
     * @param mapPercpath the mapPercpath to set
     */
    public void setMapPercpath(Map<String, String> mapPercpath) {
        this.mapPercpath = mapPercpath;
    }

    /**
     * @return the isidsNext
     */
    public List<String> getIsidsNext() {
        return isidsNext;
    }

    /**
     * @param isidsNext the isidsNext to set
     */
    public void setIsidsNext(List<String> isidsNext) {
        this.isidsNext = isidsNext;
    }


    /**
     * @return the widthToolbarBtn
     */
    public int getWidthToolbarBtn() {
        return widthToolbarBtn;
    }

    /**
     * @param widthToolbarBtn the widthToolbarBtn to set
     */
    public void setWidthToolbarBtn(int widthToolbarBtn) {
        this.widthToolbarBtn = widthToolbarBtn;
    }

    /**
     * @return the right
     */
    public boolean isRight() {
        return right;
    }

    /**
     * @param right the right to set
     */
    public void setRight(boolean right) {
        this.right = right;
    }

    /**
     * @return the down
     */
    public boolean isDown() {
        return down;
    }

    /**
     * @param down the down to set
     */
    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * @return the needShowGroup
     */
    public boolean isNeedShowGroup() {
        return needShowGroup;
    }

    /**
     * @param needShowGroup the needShowGroup to set
     */
    public void setNeedShowGroup(boolean needShowGroup) {
        this.needShowGroup = needShowGroup;
    }

    /**
     * @return the heightCompEditor
     */
    public int getHeightCompEditor() {
        return heightCompEditor;
    }

    /**
     * @param heightCompEditor the heightCompEditor to set
     */
    public void setHeightCompEditor(int heightCompEditor) {
        this.heightCompEditor = heightCompEditor;
    }

    /**
     * @return the widthLeft
     */
    public int getWidthLeft() {
        return widthLeft;
    }

    /**
     * @param widthLeft the widthLeft to set
     */
    public void setWidthLeft(int widthLeft) {
        this.widthLeft = widthLeft;
    }

    /**
     * @return the needClose
     */
    public boolean isNeedClose() {
        return needClose;
    }

    /**
     * @param needClose the needClose to set
     */
    public void setNeedClose(boolean needClose) {
        this.needClose = needClose;
    }

    /**
     * @return the update
     */
    public boolean isUpdate() {
        return update;
    }

    /**
     * @param update the update to set
     */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * @return the batch
     */
    public boolean isBatch() {
        return batch;
    }

    /**
     * @param batch the batch to set
     */
    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    /**
     * @return the curInfoData
     */
    public InfoData getCurInfoData() {
        // Null until init has picked a displayed snippet.
        return curInfoData;
    }

    /**
     * @return the mapInfoData
     */
    public Map<String, InfoData> getMapInfoData() {
        // Null until init runs with at least one id.
        return mapInfoData;
    }

    /**
     * @return the infoSaveAs
     */
    public InfoSnippet getInfoSaveAs() {
        return infoSaveAs;
    }

    /**
     * @param infoSaveAs the infoSaveAs to set
     */
    public void setInfoSaveAs(InfoSnippet infoSaveAs) {
        this.infoSaveAs = infoSaveAs;
    }

    /**
     * @return the hasAttach
     */
    public boolean hasAttach() {
        return hasAttach;
    }

    /**
     * @return the groupListH
     */
    public int getGroupListH() {
        return groupListH;
    }

    /**
     * @param groupListH the groupListH to set
     */
    public void setGroupListH(int groupListH) {
        this.groupListH = groupListH;
    }


    /**
     * @param isid the isid to add to listNeedUpdateIds
     */
    public void addToRelationUpdate(String isid) {
        if (isid == null || isid.isEmpty()) {
            return;
        }
        if (listNeedUpdateIds == null) {
            listNeedUpdateIds = new ArrayList<String>();
        }

        if (!listNeedUpdateIds.contains(isid)) {
            listNeedUpdateIds.add(isid);
        }
    }

    /**
     * The new isid must be a loaded key in mapInfoData, because its entry is dereferenced. Unlike
     * init, tpid and percnode are not updated here. Event 8 fires after the fields are copied.
     */
    @Override
    public void setIsid(String isid) {
        super.setIsid(isid);
        curInfoData = mapInfoData.get(this.isid);
        infoSnippet = curInfoData.getInfo();
        path = infoSnippet.getNodeid();
        switchPath = curInfoData.getSwitchPath();
        frameTitle = curInfoData.getFrameTitle();
        fireISEditorModelChanged(new ISEditorModelChangeEvent(8, this));
    }

    /**
     * Set and read only through this getter and setter.
     */
    public List<String> getIsids() {
        return isids;
    }

    public void setIsids(List<String> isids) {
        this.isids = isids;
    }

    /**
     * shutdown blocks new submissions but lets queued and running tasks finish, including save
     * tasks, which are not tracked here. The tracked load threads get stop only where isAlive
     * reports true, and the save-as thread is stopped and cleared without that check.
     */
    public void stop() {
        if (executorService != null) {
            executorService.shutdown();
        }

        if (listThreadLoadUnstrucData != null && !listThreadLoadUnstrucData.isEmpty()) {
            for (int i = 0; i < listThreadLoadUnstrucData.size(); i++) {
                LoadUnstrucDataThread loadUnstrucThread = listThreadLoadUnstrucData.get(i);
                if (loadUnstrucThread != null && loadUnstrucThread.isAlive()) {
                    loadUnstrucThread.stop();
                }
            }
        }

        if (listThreadLoadRelationData != null && !listThreadLoadRelationData.isEmpty()) {
            for (int i = 0; i < listThreadLoadRelationData.size(); i++) {
                LoadRelationDataThread loadRelationThread = listThreadLoadRelationData.get(i);
                if (loadRelationThread != null && loadRelationThread.isAlive()) {
                    loadRelationThread.stop();
                }
            }
        }

        if (threadSaveasInfo != null) {
            threadSaveasInfo.stop();
            threadSaveasInfo = null;
        }

    }

}
