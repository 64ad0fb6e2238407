/*
 * Holds the state of an editor window that opens one or more info snippets at once and switches
 * between them. The constructor turns the init map into the isid list and options.
 * startInitFirstThread then runs init on a background thread; init fetches each snippet and its
 * node, picks the current one, builds the related-info groups, creates the single-thread save
 * executor and fires event -5. Per-info unstructured data loads on LoadUnstrucDataThread, saves
 * queue through the executor, and save-as runs on its own thread; each reports through
 * fireISEditorModelChanged with numeric codes. startLoadUnstrucData, startSaveInfoThread and
 * setIsid depend on state that init creates, so init must finish first.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 信息浏览编辑器
 */
public class OISEditorBatchModel extends OISEditorPanelModel{
    /**
     * 工作面板减去连接区后的宽度
     */
    private int widthLeft;

    /**
     * 高度
     */
    private int heightCompEditor;

    /**
     * 工具条上按钮的宽度
     */
    private int widthToolbarBtn;

    /**
     * 方向是右
     */
    private boolean right;

    /**
     * 方项是下
     */
    private boolean down;

    /**
     *需要分组
     */
    private boolean needShowGroup;

    /**
     *需要关闭
     */
    private boolean needClose;

    /**
     * Keyed by isid, in the order init loaded them; holds only snippets that were fetched
     * successfully. The loader threads and the save thread look entries up by snippet id, so that
     * id must be a key here.
     */
    private Map<String, InfoData> mapInfoData;

    /**
     * 当前的信息数据对象
     */
    private InfoData curInfoData;

    /**
     * 分组键的分隔符
     */
    private static final String SEPARATOR = ".";

    /**
     * 加载非结构化数据的线程队列
     */
    private List<LoadUnstrucDataThread> listThreadLoadUnstrucData;

    /**
     * 初始化线程
     */
    private InitFirstThread threadInitFirst;

    /**
     * 执行另存为操作的线程
     */
    private SaveAsInfoThread threadSaveasInfo;

    /**
     * 需要被另存为的信息片
     */
    private InfoSnippet infoSaveAs;

    /**
     * 被打开的信息只更新
     */
    private boolean update;

    /**
     * 是否批处理
     */
    private boolean batch;

    /**
     * 要显示的isid
     */
    private String showIsid;

    /**
     * 是否有附件
     */
    private boolean hasAttach;

    /**
     * 需要更新的isid组
     */
    private List<String> listNeedUpdateIds;

    /**
     * 是否能被发送
     */
    private boolean send = false;

    /**
     * 能力沉淀选择结果
     */
    private boolean abilitySend = false;

    /**
     * UIAdapterUtil singleton, the source of the localized messages and the size constants.
     */
    private UIAdapterUtil adapter;

    /**
     * 群列表高度
     */
    private int groupListH;

    /**
     * 保存时的锁
     */
    private boolean savelock = false;

    /**
     * Groups built by groupIsView, keyed "timeperiod.inhertitle.localtitle" in the order each key
     * first appeared; null when the query returned no rows.
     */
    private Map<String,List<IsView>> mapIsViewGroup;

    /**
     * mapIsViewGroup的条目列表
     */
    private List<Map.Entry<String, List<IsView>>> listEntry;

    /**
     * Rows related to the current info; when the caller passes them as "IsViews", init does not
     * query for them.
     */
    private List<IsView> listIsView;

    /**
     * 工作区需要打开的isid
     */
    private List<String> isids;

    /**
     * 工作区的下一组isid
     */
    private List<String> isidsNext;

    /**
     * 职责的显示名
     */
    private Map<String,String> mapPercpath;

    /**
     * One Runnable, created on the first save and resubmitted to the executor for every later
     * save.
     */
    private SaveInfoThread threadSaveInfo;

    /**
     * Single-thread executor, so saves run one at a time in the order they were submitted.
     */
    private ExecutorService executorService;

    public OISEditorBatchModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata) {
        adapter = UIAdapterUtil.getInstance();
        this.editorType = editorType;
        //对isid进行初始化
        Object objtpid = initdata.get("tpid");
        if (objtpid != null) {
            // The "tpid" value must be a HashMap<String,String>; any other type throws
            // ClassCastException here.
            this.mapTpids = (HashMap<String, String>) objtpid;
        }
        Object objisid = initdata.get("isid");
        //如果含有isid这个参数
        if (objisid != null) {
            //如果是多个isid
            if (objisid instanceof ArrayList) {
                List<String> paramIsid = (ArrayList<String>) objisid;
                if (!paramIsid.isEmpty()) {
                    for (int i = 0; i < paramIsid.size(); i++) {
                        String param = paramIsid.get(i);
                        // Only the whole element is trimmed; the pieces are not, so "a, b" yields
                        // "a" and " b".
                        String[] splitParam = param.trim().split(",");
                        // String.split drops trailing empty strings, so an element of only commas,
                        // such as ",", gives an empty array and is skipped. An empty element gives
                        // [""] and adds "", which init later skips.
                        if (splitParam == null || splitParam.length < 1) {
                            continue;
                        }
                        if (splitParam.length > 1) {
                            int lenth = splitParam.length;
                            for (int j = 0; j < lenth; j++) {
                                if(!this.listIsid.contains(splitParam[j])){
                                    this.listIsid.add(splitParam[j]);
                                }
                            }
                        } else {
                            if(!this.listIsid.contains(splitParam[0])){
                                this.listIsid.add(splitParam[0]);
                            }
                        }
                    }
                }
                //如果是一个isid
            } else if (objisid instanceof String) {
                String[] isids = objisid.toString().split(",");
                for (int i = 0; i < isids.length; i++) {
                    if (isids[i] != null && !isids[i].trim().isEmpty()) {
                        this.listIsid.add(isids[i]);
                    }
                }
            }
        }
        log.info("OpenInfo,isid:" + this.listIsid.toString());
        Object objSwitchPath = initdata.get("switchpath");
        //如果有path参数
        if (objSwitchPath != null) {
            this.switchPath = objSwitchPath.toString();
        }
        Object objShowisid=initdata.get("showisid");
        if(objShowisid!=null){
            showIsid=objShowisid.toString();
        }
        Object objHasAttach=initdata.get("hasAttach");
        if(objHasAttach!=null){
            // The cast requires a Boolean value; a missing key means no attachment.
            hasAttach=(boolean) objHasAttach;
        }else{
            hasAttach=false;
        }
        Object objIsView=initdata.get("IsViews");
        if(objIsView!=null){
            listIsView=(List<IsView>)objIsView;
        }
        // Both direction flags start true.
        this.right=true;
        this.down=true;
        widthToolbarBtn= UIAdapterUtil.getInstance().getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH");
        groupListH=adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
    }

    /**
     * 计算布局参数
     */
    public void calculParams() {
        // For example, a work panel of 1000 with a connect area of 20 leaves a width of 980; the
        // editor height is the work panel height minus the function panel height.
        this.widthLeft = this.widthWorkPanel - LayoutUtil.getConnectWidth();
        this.heightCompEditor = this.heightWorkPanel - heightFuncPanel;
    }

    /**
     * 初始化信息
     */
    private void init() {
        // With no isids the result is failure with a message; mapInfoData stays null, and the
        // flags at the end are still set.
        if (this.listIsid.size() < 1) {
            this.returncode = -1;
            this.returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
        } else {
            mapInfoData = new LinkedHashMap<String, InfoData>();
            mapPercpath=new HashMap<String,String>();
            this.returncode = 1;
            this.returnmsg = "";
            List<String> listErr = new ArrayList<String>();
            // Snippets that cannot be fetched are collected in listErr and removed after the loop,
            // so listIsid ends up matching the keys of mapInfoData.
            for (int i = 0; i < this.listIsid.size(); i++) {
                String tempIsid = this.listIsid.get(i);
                if (tempIsid.isEmpty()) {
                    continue;
                }
                InfoData infoData = new InfoData();
                // Each isid takes its own tpid from mapTpids when fetching the snippet.
                String tempTpid = mapTpids.get(tempIsid);
                InfoSnippet tempInfoSnippet = OISEditorProcessor.getInfoSnippet(tempIsid, tempTpid, false);
                //如果获得信息成功
                if (tempInfoSnippet != null) {
                    log.info("OpenInfo success,isid:" + tempIsid);
                    infoData.setIsid(tempIsid);
                    infoData.setTpid(tempTpid);
                    infoData.setInfo(tempInfoSnippet);
                    //获得知识点
                    Percnode percNode = OISEditorProcessor.getPercNode(this.tpid, tempInfoSnippet.getNodeid(), false, false);
                    infoData.setPercnode(percNode);
                    if (percNode != null) {
                        // Maps display names to paths: the inherited-title name to the life path
                        // and the info-category name to that path. A later info with the same name
                        // overwrites an earlier one.
                        mapPercpath.put(percNode.getInhertitleName(), PercNodeHelper.getLifePath(percNode.getFullPathList()));
                        mapPercpath.put(percNode.getInfocatName(),PercNodeHelper.getInfoCatPath(percNode.getFullPathList()));
                    }
                    // An explicit switch path from the init data applies to every info. Otherwise
                    // each info gets its node's life path, and with no node the switch path stays
                    // unset.
                    if (this.switchPath != null && !this.switchPath.isEmpty()) {
                        infoData.setSwitchPath(this.switchPath);
                    } else if (percNode != null) {
                        infoData.setSwitchPath(PercNodeHelper.getLifePath(percNode.getFullPathList()));
                    }
                    // NULL means the unstructured data has not been requested yet;
                    // startLoadUnstrucData moves it on to LOADING or LOADED.
                    infoData.setStateUnstrucData(InfoData.UnstrucDataState.NULL);
                    mapInfoData.put(tempIsid, infoData);
                } else {
                    log.info("OpenInfo failed,isid:" + tempIsid);
                    listErr.add(tempIsid);
                }
            }
            this.listIsid.removeAll(listErr);
            if (this.listIsid.size() < 1) {
                this.returncode = -1;
                this.returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
            } else {
                // The requested showisid wins only if it loaded. Otherwise the last loaded isid
                // becomes current; for example [a,b,c] with showisid "x" selects c.
                if(showIsid!=null&&!showIsid.isEmpty()&&this.listIsid.contains(showIsid)){
                    this.isid=showIsid;
                }else{
                    this.isid = this.listIsid.get(this.listIsid.size() -1);
                }
                this.curInfoData = mapInfoData.get(this.isid);
            }
            // With no current info the window is flagged to close, and the return skips the setup
            // of the thread list, the executor and the flags below.
            if (this.curInfoData == null) {
                this.needClose = true;
                return;
            } else {
                this.needClose = false;
            }
            // Copies the current info's fields into the inherited single-info fields that the rest
            // of the editor reads.
            this.path = this.curInfoData.getInfo().getNodeid();
            this.tpid = this.curInfoData.getTpid();
            this.infoSnippet = this.curInfoData.getInfo();
            this.percnode = this.curInfoData.getPercnode();
            this.switchPath = this.curInfoData.getSwitchPath();
            this.frameTitle = this.curInfoData.getFrameTitle();
            // Groups are built only when the caller did not supply related rows; this runs after
            // curInfoData is set because getIsView reads it.
            if(this.listIsView==null){
                initIsView();
            }
            //初始化线程队列
            this.listThreadLoadUnstrucData = new ArrayList<LoadUnstrucDataThread>();
            SaveInfoThreadFactory saveInfoThreadFactory=new SaveInfoThreadFactory();
            // The executor is created only here, so saves can be queued only after a successful
            // init.
            executorService=Executors.newSingleThreadExecutor(saveInfoThreadFactory);
        }
        this.editable = true;
        this.update = true;
        this.batch = false;
        // The group list is shown only when more than one info is open.
        if (this.listIsid.size() > 1) {
            this.needShowGroup = true;
        } else {
            this.needShowGroup = false;
        }
    }


    /**
     * 开启初始化线程
     */
    public void startInitFirstThread() {
        this.threadInitFirst = new InitFirstThread();
        this.threadInitFirst.setName("OpenInfoSnippetInitThread");
        this.threadInitFirst.start();
    }


    /**
     * 第一次初始化的线程
     */
    class InitFirstThread extends Thread {

        /**
         * Event -5 fires whatever the outcome; listeners read returncode, returnmsg and needClose
         * to tell success from failure.
         */
        public void run() {
            //初始化一个信息
            init();
            //初始化完成
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, OISEditorBatchModel.this));
        }
    }

    /**
     * 加载非结构化数据
     */
    public void startLoadUnstrucData(InfoSnippet info) {
        // There are three outcomes. If the template does not use unstructured data, or the snippet
        // already has a file path, the state becomes LOADED and event 4 fires at once on the
        // caller's thread. Otherwise a download thread is started and kept for stop(). The
        // snippet's id must be a key in mapInfoData.
        if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {
            if (info.getUnstruData() != null && info.getUnstruData().getPath() != null && !info.getUnstruData().getPath().isEmpty()) {
                this.mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
                //非结构化数据加载完成
                fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
            } else {
                LoadUnstrucDataThread threadLoadUnstruc = new LoadUnstrucDataThread();
                threadLoadUnstruc.setName("LoadUnstrucDataThread");
                threadLoadUnstruc.setInfo(info);
                this.listThreadLoadUnstrucData.add(threadLoadUnstruc);
                threadLoadUnstruc.start();
            }
        } else {
            this.mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
            fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
        }
    }

    /**
     * 失败时候加载默认值
     * @param info
     */
    private void loadDefaultData(InfoSnippet info) {
        // On a failed download the stored format decides the fallback: for word, ppt or excel a
        // new blank document is created and attached. For other types nothing is attached.
        Object objformat = info.getMainstruct().get("dformat");
        String fileTypeByName=null;
        if (objformat != null) {
            fileTypeByName=OISEditorTool.getFileTypeByName(objformat.toString());
        } else {
            fileTypeByName=OISEditorTool.getFileTypeByName(null);
        }
        if(fileTypeByName.equals("word")||fileTypeByName.equals("ppt")||fileTypeByName.equals("excel")){
            UnstruData unstrudata = new UnstruData();
            unstrudata.setPath(OISEditorTool.createNewDocument(fileTypeByName.toString()));
            this.mapInfoData.get(info.getId()).getInfo().setUnstruData(unstrudata);
        }
        // The state becomes LOADED and event 4 fires even on this fallback path, so listeners see
        // the same event as a successful download.
        this.mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
        fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
    }


    /**
     * 加载非结构化数据线程
     */
    class LoadUnstrucDataThread extends Thread {

        private InfoSnippet info;

        @Override
        public void run() {
            log.info("Start LoadUnstrucData,isid:" + info.getId());
            // LOADING is set first so other code can tell that a download is in progress for this
            // info.
            mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADING);
            // The format must be a String or absent; when absent, concatenation writes the text
            // "null" as the extension.
            String extension = (String) info.getMainstruct().get("dformat");
            // The millisecond time plus a random UUID make each temp file name unique, for example
            // "open-<millis>-<uuid>.docx" for the format "docx".
            String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "open-" + String.valueOf(System.currentTimeMillis()) + "-" + UUID.randomUUID().toString() + "." + extension;
            //是否下载成功
            boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, mapTpids.get(info.getId()));
            // The log line names the model's current isid alongside the id being loaded.
            log.info("LoadUnstrucData isSuccessed:" + loadUnstruData + "," + isid + ":" + info.getId());
            if (loadUnstruData) {
                //记录临时文件路径
                listTempFiles.add(filepath);
                UnstruData data = new UnstruData();
                data.setFormat(extension);
                data.setPath(filepath);
                data.setSize(OFileTool.getFileSize(filepath));
                info.setUnstruData(data);
                mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
                fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
            } else {
                // A failed download falls back to loadDefaultData, which also ends in LOADED and
                // event 4.
                loadDefaultData(info);
            }
        }


        /**
         * 获得要下载的非结构化数据所属的信息
         * @return
         */
        public InfoSnippet getInfo() {
            return info;
        }


        /**
         * 设置要下载的非结构化数据所属的信息
         * @param info
         */
        public void setInfo(InfoSnippet info) {
            this.info = info;
        }
    }


    /**
     * 开始保存信息的线程
     */
    public void startSaveInfoThread() {
        // The same Runnable is resubmitted on every save, so saves queue behind each other on the
        // single executor thread.
        try{
            log.info("create new Thread:SaveOrUpdateInfoSnippetThread");
            if(threadSaveInfo==null){
                threadSaveInfo=new SaveInfoThread();
                log.info("create RunnableTask:SaveOrUpdateInfoSnippetThread Runnable");
            }
            executorService.execute(threadSaveInfo);
        }catch(Throwable ex){
            setSavelock(false);
            MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
            MemoryUsage heap = mem.getHeapMemoryUsage();
            // Heap figures are divided by 1048576 to log megabytes; for example 268435456 used
            // bytes logs as 256.
            int m=1024*1024;
            log.info("Heap committed:"+heap.getCommitted()/m+" init:"+heap.getInit()/m+" max:"+heap.getMax()/m+" used:"+heap.getUsed()/m);
            log.error(OriLog.logStack(ex));
        }

    }

    /**
     * Gives each executor thread a fixed name so save threads can be told apart in logs and thread
     * dumps.
     */
    class SaveInfoThreadFactory implements ThreadFactory{

        @Override
        public Thread newThread(Runnable r) {
            Thread thread=new Thread(r);
            thread.setName("SaveOrUpdateInfoSnippetThread");
            return thread;
        }
    }

    /**
     * 保存信息的线程
     */
    class SaveInfoThread implements Runnable{

        @Override
        public void run() {
            // Event -1 signals that saving has begun, after returnmsg has been set to the progress
            // text with the info's title.
            setReturnmsg(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), InfoSnippetHelper.getLocalTitleByInfo(infoSnippet)));
            //开始保存
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorBatchModel.this));
            infoSnippet.getMainstruct();
            // The ability type is "0" only when ability sending was chosen, and the flag is
            // cleared so it applies to this one save; otherwise it is "1". A new source is
            // created, with channel "OriExplorer", when the snippet has none.
            if(abilitySend){
                if(infoSnippet.getSource()==null){
                    InfoSource source=new InfoSource();
                    source.setAbilityType("0");
                    source.setSrcChannel("OriExplorer");
                    infoSnippet.setSource(source);
                }else{
                    infoSnippet.getSource().setAbilityType("0");
                }
                abilitySend=false;
            }else{
                if(infoSnippet.getSource()==null){
                    InfoSource source=new InfoSource();
                    source.setAbilityType("1");
                    source.setSrcChannel("OriExplorer");
                    infoSnippet.setSource(source);
                }else{
                    infoSnippet.getSource().setAbilityType("1");
                }
            }
            // Unstructured data whose format is in the list of types that cannot be created new,
            // and whose file was not changed, is removed from the snippet before the update, so it
            // is not sent.
            if(infoSnippet.getUnstruData()!=null){
                String format=infoSnippet.getUnstruData().getFormat();
                List<String> unableNewTypes=FileTypeUtil.getInstance().getUnableNewTypes();
                if(format!=null&&unableNewTypes!=null
                        &&!unableNewTypes.isEmpty()
                        &&unableNewTypes.contains(format)
                        &&!mapInfoData.get(infoSnippet.getId()).isDirtyUnstrucData()){
                    infoSnippet.setUnstruData(null);
                }
            }
            // A non-blank returned id means success. The save lock is released as soon as the
            // server call returns, before any events fire.
            String id = OISEditorProcessor.updateInfoSnippet(infoSnippet);
            setSavelock(false);
            if (id != null && !id.trim().isEmpty()) {
                log.info("UpdateInfoSnippet success,isid:" + id);
                setReturncode(1);
                // The returned id becomes the current isid and is used to look up mapInfoData, so
                // it must match an existing key.
                isid = id;
                //修改信息浏览的纪录
                OISEditorProcessor.updateIsTravelRecord(isid);
                // The snippet is fetched again after the save; the fresh copy carries no local
                // unstructured data, so the old file reference is copied onto it.
                infoSnippet = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), false);
                InfoData oldInfo = mapInfoData.get(isid);
                //重新给自定义的非结构化数据赋值
                infoSnippet.setUnstruData(oldInfo.getInfo().getUnstruData());
                oldInfo.setInfo(infoSnippet);
                //语义路径不再属于该信息时改回生命路径
                if (PercNodeHelper.isSementicDimension(switchPath) && !infoSnippet.getFullpathList().contains(switchPath.substring(0, switchPath.lastIndexOf("[")))) {
                    switchPath = PercNodeHelper.getLifePath(oldInfo.getPercnode().getFullPathList());
                    oldInfo.setSwitchPath(switchPath);
                }
                frameTitle = oldInfo.getFrameTitle();
                //保存成功
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorBatchModel.this));
                send = false;
            } else {
                //更新失败
                log.error("UpdateInfoSnippet failed,isid" + infoSnippet.getId());
                setReturncode(-1);
                setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_Tip_SaveError"));
                // Event 0 reports failure, with returncode -1 and a localized error message.
                fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorBatchModel.this));
            }
            //保存结束
            fireISEditorModelChanged(new ISEditorModelChangeEvent(9, OISEditorBatchModel.this));
        }
    }

    /**
     * 开启执行另存为操作的线程
     */
    public void startSaveAsInfoThread() {
        this.threadSaveasInfo = new SaveAsInfoThread();
        this.threadSaveasInfo.setName("SaveAsInfoSnippetThread");
        this.threadSaveasInfo.start();
    }

    /**
     * 执行另存为的线程
     */
    class SaveAsInfoThread extends Thread {
        @Override
        public void run() {
            log.info("Start saveAsInfoSnippet");
            // Save-as always writes ability type "1", unlike a normal save, and announces its
            // start with event -1.
            setReturnmsg(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"), InfoSnippetHelper.getLocalTitleByInfo(infoSaveAs)));
            //开始另存为
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorBatchModel.this));
            if(infoSaveAs.getSource()==null){
                InfoSource source=new InfoSource();
                source.setAbilityType("1");
                source.setSrcChannel("OriExplorer");
                infoSaveAs.setSource(source);
            }else{
                infoSaveAs.getSource().setAbilityType("1");
            }
            // Save-as creates a new snippet. On success infoSaveAs is replaced by a fresh fetch of
            // the new id with an empty tpid.
            String saveAsId = OISEditorProcessor.createInfoSnippet(infoSaveAs);
            if (saveAsId != null && !saveAsId.isEmpty()) {
                returncode = 1;
                log.info("SaveAsInfoSnippet success,isid:" + saveAsId);
                infoSaveAs.setId(saveAsId);
                infoSaveAs = OISEditorProcessor.getInfoSnippet(saveAsId, "", false);
            } else {
                returncode = -1;
                // On failure a fixed message is used instead of a localized string.
                returnmsg = "信息另存失败！您可以将这个问题通过邮件反馈给我们。";
                log.info("SaveAsInfoSnippet failed!!!");
            }
            //另存为完成
            fireISEditorModelChanged(new ISEditorModelChangeEvent(2, OISEditorBatchModel.this));
            log.info("Completed saveAsInfoSnippet");
        }
    }

    /**
     * 重新定义设置框架状态的方法
     * @param frameState
     */
    @Override
    public void setFrameState(FrameState frameState) {
        // Recomputes only the left width, in the same way as calculParams; the editor height is
        // left as it was.
        this.frameState = frameState;
        this.setWidthLeft(this.widthWorkPanel - LayoutUtil.getConnectWidth());
    }

    /**
     * Queries the related rows, groups them, and copies the group entries into listEntry in map
     * order so groups can be reached by index. If no groups result, the method returns early and
     * listEntry keeps its previous entries.
     */
    private void initIsView(){
        listIsView=getIsView();
        mapIsViewGroup=groupIsView(listIsView);
        if(mapIsViewGroup==null){
            return;
        }
        Iterator<Map.Entry<String, List<IsView>>> iterator=mapIsViewGroup.entrySet().iterator();
        if(listEntry==null){
            listEntry=new ArrayList<Map.Entry<String, List<IsView>>>();
        }else{
            listEntry.clear();
        }
        while(iterator.hasNext()){
            Map.Entry<String, List<IsView>> next=iterator.next();
            listEntry.add(next);
        }
    }

    /**
     * 获得信息组
     * @return
     */
    private List<IsView> getIsView(){
        // Needs curInfoData to be set, so it can run only after init has chosen the current info.
        InfoSnippet info=this.getCurInfoData().getInfo();
        if(info==null){
            return null;
        }
        String explorerPath=this.getCurInfoData().getSwitchPath();
        String trueExplorerPath="";
        String selectsql="";
        // Without a switch path, rows are matched on the info's own node id; otherwise on the node
        // id taken from the switch path.
        if(explorerPath==null||explorerPath.isEmpty()){
            selectsql=" nodeidlist like '%["+info.getNodeid()+"]%'"+" and deleteflag=0 order by modifydate desc";
        }else{
            trueExplorerPath=PercNodeHelper.getNodeidByPath(explorerPath);
            // An id containing "x" loses its last character, for example "ab1x" becomes "ab1". The
            // character is dropped wherever the "x" occurs in the id.
            if(trueExplorerPath.contains("x")){
                trueExplorerPath=trueExplorerPath.substring(0,trueExplorerPath.length()-1);
            }

            selectsql=" nodeidlist like '%["+trueExplorerPath+"]%'"+" and deleteflag=0 order by modifydate desc";
        }
        log.info("Info Page Turning Query");
        // Matching rows that are not deleted are returned newest-modified first, so groups are
        // created in that order.
        List<IsView> lookISLists = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
        return lookISLists;
    }

    /**
     * 整理流水信息
     * @param views
     * @return
     */
    private Map<String,List<IsView>> groupIsView(List<IsView> views){
        // Returns null for no rows or no current info, and initIsView then leaves the group list
        // unchanged.
        if(views==null||views.isEmpty()){
            return null;
        }
        InfoSnippet info=this.getCurInfoData().getInfo();
        if(info==null){
            return null;
        }
        // Orders rows by archived time, ascending; a null row or a missing time compares as equal.
        // The value must be a Date.
        Comparator cVersion=new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if(o1==null||o2==null){
                    return 0;
                }
                IsView view1=(IsView)o1;
                IsView view2=(IsView)o2;
                Object objCreate1=view1.get("archivedtime");
                Object objCreate2=view2.get("archivedtime");
                if(objCreate1==null||objCreate2==null){
                    return 0;
                }
                Date date1=(Date)objCreate1;
                Date date2=(Date)objCreate2;
                return date1.compareTo(date2);
            }
        };
        // Orders rows by serial number, ascending; the value must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        Comparator cSerialno=new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if(o1==null||o2==null){
                    return 0;
                }
                IsView view1=(IsView)o1;
                IsView view2=(IsView)o2;
                Object objCreate1=view1.get("serialno");
                Object objCreate2=view2.get("serialno");
                if(objCreate1==null||objCreate2==null){
                    return 0;
                }
                Integer ser1=Integer.valueOf(objCreate1.toString());
                Integer ser2=Integer.valueOf(objCreate2.toString());
                return ser1.compareTo(ser2);
            }
        };
        Map<String,List<IsView>> mapGroupData=new LinkedHashMap<String,List<IsView>>();
        // The key joins period, inherited title and local title with "."; for example "P1", "T"
        // and no local title give "P1.T.".
        StringBuilder infokey=new StringBuilder();//期间.继承职责.本地标题
        String timeperiod="";
        String inhertitle="";
        String localtitle="";
        for(int i=0;i<views.size();i++){
            IsView isView=views.get(i);
            // timeperiod and inhertitle must be present, since toString is called on them without
            // a null check.
            timeperiod=isView.get("timeperiod").toString();
            inhertitle=isView.get("inhertitle").toString();
            if(isView.get("localtitle")!=null){
                localtitle=isView.get("localtitle").toString();
            }else{
                localtitle="";
            }
            infokey.delete(0,infokey.length());
            infokey.append(timeperiod);
            infokey.append(SEPARATOR);
            infokey.append(inhertitle);
            infokey.append(SEPARATOR);
            infokey.append(localtitle);
            // When a row joins an existing group, the whole group is re-sorted, by archived time
            // if that row has a version and by serial number if not. The row just added decides
            // the ordering, and Collections.sort is stable, so ties keep their earlier order.
            if(mapGroupData.containsKey(infokey.toString())){
                Object objVer=isView.get("version");
                if(objVer!=null&&!objVer.toString().isEmpty()){
                    mapGroupData.get(infokey.toString()).add(isView);
                    //按归档时间升序排序
                    Collections.sort(mapGroupData.get(infokey.toString()),cVersion);
                }else{
                    mapGroupData.get(infokey.toString()).add(isView);
                    //按序号升序排序
                    Collections.sort(mapGroupData.get(infokey.toString()),cSerialno);
                }

            }else{
                List<IsView> isViews=new ArrayList<IsView>();
                isViews.add(isView);
                mapGroupData.put(infokey.toString(),isViews);
            }
        }
        return mapGroupData;
    }


    /**
     * 获得上一组未打开信息的isid
     * @return
     */
    public List<String> getLastIsid(){
        // The groups are rebuilt, with a fresh query, on every call. With at most one group there
        // is nowhere to go, so the result is null.
        initIsView();
        if(listEntry==null||listEntry.size()<=1){
            return null;
        }
        int index=0;
        // Finds the group holding the current isid; if none holds it, the search starts from group
        // 0.
        for(int i=0;i<listEntry.size();i++){
            Map.Entry<String, List<IsView>> entry=listEntry.get(i);
            List<IsView> value=entry.getValue();
            if(isidExist(this.getIsid(),value)){
                index=i;
                break;
            }
        }
        return getLastView(index);
    }

    /**
     * Steps back one group, wrapping to the end; for example, from group 0 of 3 it moves to group
     * 2. It returns null on reaching the current info's own group, and recurses past groups that
     * have any isid already open.
     */
    private List<String> getLastView(int index){
        List<String> ret=null;
        index--;
        if(index<0){
            index=listEntry.size()-1;
        }
        ret=getIsidFromIsView(listEntry.get(index).getValue());
        if(ret.contains(getIsid())){
            return null;
        }
        if(isOpen(ret)){
            return getLastView(index);
        }
        return ret;
    }

    /**
     * Linear scan comparing row ids with equals; each row must have a non-null id.
     */
    private boolean isidExist(String isid ,List<IsView> listview){
        for(int i=0;i<listview.size();i++){
            IsView view=listview.get(i);
            if (view.getId().equals(isid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the group's isids in the group's sorted order.
     */
    private List<String> getIsidFromIsView(List<IsView> listview){
        List<String> ret=new ArrayList<String>();
        for(int i=0;i<listview.size();i++){
            ret.add(listview.get(i).getId());
        }
        return ret;
    }

    /**
     * Mirror of getLastIsid that moves forward through the groups.
     */
    public List<String> getNextIsid(){
        initIsView();
        if(listEntry==null||listEntry.size()<=1){
            return null;
        }
        int index=0;
        for(int i=0;i<listEntry.size();i++){
            Map.Entry<String, List<IsView>> entry=listEntry.get(i);
            List<IsView> value=entry.getValue();
            if(isidExist(this.getIsid(),value)){
                index=i;
                break;
            }
        }
        return getNextView(index);
    }

    /**
     * Steps forward one group, wrapping to the start; for example, from group 2 of 3 it moves to
     * group 0. The null and skip rules match getLastView.
     */
    private List<String> getNextView(int index){
        List<String> ret=null;
        index++;
        if(index>listEntry.size()-1){
            index=0;
        }
        ret=getIsidFromIsView(listEntry.get(index).getValue());
        if(ret.contains(getIsid())){
            return null;
        }
        if(isOpen(ret)){
            ret=getNextView(index);
        }
        return ret;
    }

    /**
     * A group counts as open when any of its isids is already a key in the global editor cache.
     */
    private boolean isOpen(List<String> listisid){
        boolean ret=false;
        for(int i=0;i<listisid.size();i++){
            if(OISEditorCache.iseditorCache.containsKey(listisid.get(i))){
                ret=true;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取知识点全路径显示
     * @param fullpath
     * @return
     */
    public String getPercnodeFullname(String fullpath){
        // Looks first through the nodes of the loaded infos: a node whose full path list contains
        // the path gives its inherited-title name for a life path or its category name for an
        // info-category path. Any other dimension moves on to the next info.
        if(fullpath==null||fullpath.isEmpty()){
            return null;
        }
        //首先查看缓存
        Set<Map.Entry<String, InfoData>> setInfodata = mapInfoData.entrySet();
        for (Map.Entry<String, InfoData> infodata : setInfodata) {
            InfoData value = infodata.getValue();
            if (value.getPercnode() == null) {
                continue;
            }
            if (value.getPercnode().getFullPathList().contains(fullpath)) {
                if(PercNodeHelper.isLifeDimension(fullpath)){
                    return value.getPercnode().getInhertitleName();
                }else if(PercNodeHelper.isInfoCatDimension(fullpath)){
                    return value.getPercnode().getInfocatName();
                }else{
                    continue;
                }
            }
        }
        //然后再去服务器取
        Percnode percNode = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(fullpath), false, false);
        if(percNode!=null){
            if(PercNodeHelper.isLifeDimension(fullpath)){
                return percNode.getInhertitleName();
            }else if(PercNodeHelper.isInfoCatDimension(fullpath)){
                return percNode.getInfocatName();
            }else if(PercNodeHelper.isSementicDimension(fullpath)){
                percNode=OISEditorProcessor.getPercNode("",PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(fullpath)),false,false);
                if(percNode!=null){
                    return percNode.getSemanticName();
                }
            }
        }
        return null;
    }

    /**
     * Null until init has loaded at least one info.
     */
    public Map<String,String> getMapPercpath(){
        return mapPercpath;
    }

    public void setMapPercpath(Map<String,String> mapPercpath){
        this.mapPercpath=mapPercpath;
    }

    public List<String> getIsidsNext() {
        return isidsNext;
    }

    public void setIsidsNext(List<String> isidsNext) {
        this.isidsNext = isidsNext;
    }

    public int getWidthToolbarBtn() {
        return widthToolbarBtn;
    }

    public void setWidthToolbarBtn(int widthToolbarBtn) {
        this.widthToolbarBtn = widthToolbarBtn;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isNeedShowGroup() {
        return needShowGroup;
    }

    public void setNeedShowGroup(boolean needShowGroup) {
        this.needShowGroup = needShowGroup;
    }

    public int getHeightCompEditor() {
        return heightCompEditor;
    }

    public void setHeightCompEditor(int heightCompEditor) {
        this.heightCompEditor = heightCompEditor;
    }

    public int getWidthLeft() {
        return widthLeft;
    }

    public void setWidthLeft(int widthLeft) {
        this.widthLeft = widthLeft;
    }

    public boolean isNeedClose() {
        return needClose;
    }

    public void setNeedClose(boolean needClose) {
        this.needClose = needClose;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public InfoData getCurInfoData() {
        return curInfoData;
    }

    /**
     * Returns the live map, not a copy; it is null before init runs.
     */
    public Map<String, InfoData> getMapInfoData() {
        return mapInfoData;
    }

    public InfoSnippet getInfoSaveAs() {
        return infoSaveAs;
    }

    public void setInfoSaveAs(InfoSnippet infoSaveAs) {
        this.infoSaveAs = infoSaveAs;
    }

    public boolean hasAttach(){
        return hasAttach;
    }

    public boolean isAbilitySend() {
        return abilitySend;
    }

    public void setAbilitySend(boolean abilitySend) {
        this.abilitySend = abilitySend;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public int getGroupListH() {
        return groupListH;
    }

    public void setGroupListH(int groupListH) {
        this.groupListH = groupListH;
    }

    public boolean isSavelock() {
        return savelock;
    }

    public void setSavelock(boolean savelock) {
        this.savelock = savelock;
    }

    /**
     * 添加到需要刷新数据的集合
     * @param isid
     */
    public void addToRelationUpdate(String isid){
        // Null and empty ids are ignored, and each id is added only once; the list is created on
        // first use.
        if(isid==null||isid.isEmpty()){
            return;
        }
        if(listNeedUpdateIds==null){
            listNeedUpdateIds=new ArrayList<String>();
        }
        if(!listNeedUpdateIds.contains(isid)){
            listNeedUpdateIds.add(isid);
        }
    }

    /**
     * 设置单个isid
     * @param isid
     */
    @Override
    public void setIsid(String isid){
        // The isid must be a key in mapInfoData, otherwise curInfoData is null and the next line
        // throws. Only the snippet, path, switch path and title are switched; tpid and percnode
        // keep their earlier values. Event 8 then announces the new current info.
        super.setIsid(isid);
        this.curInfoData=mapInfoData.get(this.isid);
        this.infoSnippet=curInfoData.getInfo();
        this.path = this.infoSnippet.getNodeid();
        this.switchPath = this.curInfoData.getSwitchPath();
        this.frameTitle = this.curInfoData.getFrameTitle();
        //当前信息初始化完成
        fireISEditorModelChanged(new ISEditorModelChangeEvent(8, this));
    }

    public List<String> getIsids() {
        return isids;
    }

    public void setIsids(List<String> isids) {
        this.isids = isids;
    }



    /**
     * shutdown still runs saves that are already queued but rejects new ones; download threads
     * that are still running and the save-as thread are stopped directly.
     */
    public void stop() {
        if(this.executorService!=null){
            executorService.shutdown();
        }
        if (this.listThreadLoadUnstrucData != null && !this.listThreadLoadUnstrucData.isEmpty()) {
            for (int i = 0; i < this.listThreadLoadUnstrucData.size(); i++) {
                LoadUnstrucDataThread loadUnstrucThread = this.listThreadLoadUnstrucData.get(i);
                if (loadUnstrucThread != null && loadUnstrucThread.isAlive()) {
                    loadUnstrucThread.stop();
                }
            }
        }
        if (this.threadSaveasInfo != null) {
            this.threadSaveasInfo.stop();
            this.threadSaveasInfo = null;
        }
    }
}
