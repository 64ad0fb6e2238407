/*
 * Drives a step-by-step import, copy, move or load of info snippets into the node named by
 * percpath, then saves them on a background thread. The constructor reads options from the params
 * map. startInitThread prepares the first snippet for the editor type, and each doNextOrSave call
 * prepares the next one until its source queue (pathlist, isListParam or listLoadIs) is empty,
 * then starts a save. Waiting snippets sit in isList, and the groups and existing snippets they
 * need sit in listSaveSerialGroup, listSaveVersionGroup and listSaveInfo; saves persist groups,
 * then existing snippets, then new ones. Listeners follow progress through
 * fireISEditorModelChanged with numeric event codes, and the volatile stop and block flags let
 * another thread cancel a save or release a wait.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;
import com.dordenia.tool.image.utils.ImageMetaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds on OISEditorPanelModel, whose inherited fields (editorType, isid, infoSnippet, percnode,
 * isTempLate, returncode, returnmsg, listIsid, switchPath, widthWorkPanel, heightWorkPanel, log)
 * and helpers such as getListTempFiles and deleteTempFile are used throughout. infoSnippet always
 * holds the snippet being prepared or saved, so the methods that read it depend on the step that
 * last assigned it.
 */
public class OISEditorImportModel extends OISEditorPanelModel {
    /**
     * The extension that marks a file to be resolved into a complete snippet rather than attached
     * as unstructured data. It is compared against lower-cased extensions, so "X.IS" matches as
     * well.
     */
    public static final String ISFILEFORMAT = "is";
    /**
     * The ERRTYPE_ values are stored in listErrorType at the same index as the failing path in
     * listErrorFilepath.
     */
    public static final String ERRTYPE_FILE_NOT_EXIST = "filenotexist";
    public static final String ERRTYPE_FILE_ERROR = "fileerror";
    public static final String ERRTYPE_CANCEL = "cancel";
    //单条
    private boolean single;
    //系列
    private boolean sequence;
    //版本
    private boolean version;
    //系列组id
    private String serGroupId;
    //系列组名称
    private String serGroupName;
    //版本组id
    private String verGroupId;
    //版本组名称
    private String verGroupName;
    /**
     * Path of the target node. It is passed to getPercNode, getInfoSnippetFormat and
     * initInfoSnippet to pick the template, and it is reassigned per snippet in IMPORT_INFO,
     * SAVEAS and ContinueSaveImportThread.
     */
    private String percpath;
    /**
     * Title given by the caller. Only createIsByNormalFile uses it, where it takes precedence over
     * the file name.
     */
    private String localtitleParam;
    /**
     * Path being processed at the moment. It is set from the head of pathlist before each file and
     * read by ResolveIsFileThread and the htmlx conversion branches.
     */
    private String curpath;
    /**
     * Queue of files still to import. Its head is removed once processed. In
     * SequenceSaveImportThread the remaining entries are walked by index instead.
     */
    private List<String> pathlist;
    /**
     * Snippets prepared and waiting to be saved, in the order the save threads walk them.
     */
    private List<InfoSnippet> isList;
    /**
     * Snippets handed in for IMPORT_INFO and SAVEAS, consumed by position through infoIndex.
     */
    private List<InfoSnippet> isListParam;
    /**
     * Maps a snippet to an Object[2] holding the chosen resolution type and its value, filled by
     * addResolution and read by handConflict.
     */
    private Map<Object, Object> resolutionMap = new HashMap<>();
    /**
     * Resolver from the most recent .is parse, kept so that its temporary files can be deleted
     * after saving.
     */
    private IsFileResolverData resolver;
    private SaveImportThread saveThread;
    private ResolveIsFileThread resolveThread;
    private SequenceSaveImportThread sequenceSaveThread;
    private ContinueSaveImportThread continueSaveThread;
    /**
     * Pending decisions that ConflictResolutionEx receives as "attachCheck". COVER holds ids to
     * overwrite, and RENAME holds one map per pending snippet with keys "info", "localtitle" and
     * group fields. MERGE2GROUP and VERSION hold the groups newly created by those choices.
     */
    private Map<ConflictResolutionEx.ResolutionType, List<Object>> conflictCache;
    private boolean isOpenExplorer;
    private boolean showOpenExplorer;
    private String process;
    private UIAdapterUtil adapter;
    private boolean start;
    /**
     * Volatile because stop* methods set it from another thread while save loops read it. Once set
     * it is never cleared here.
     */
    private volatile boolean stop;
    private boolean showContinueButton;
    /**
     * Position in isListParam. init takes element 0 and doNextOrSave increments before reading, so
     * element 0 is never taken twice.
     */
    private int infoIndex;
    /**
     * While true, checkSerialGroupName and checkVersionGroupName poll once a second. Another
     * thread must call setBlock(false) to let them go on.
     */
    private volatile boolean block = false;
    /**
     * Read right after block is released. When true, the conflicting source group and its members
     * are dropped instead of being recreated under curGroupName.
     */
    private boolean ignore = false;
    private Map<String, Object> params;
    private ConflictResolutionEx conflict;
    private List<String> listErrorFilepath;
    private List<String> listErrorType;
    /**
     * Queue of stored snippet ids for LOAD_INFO, COPY and MOVE. Its head is removed after each one
     * is built.
     */
    private List<String> listLoadIs;
    /**
     * Maps a source group id to the ids of its member snippets. COPY and MOVE merge these ids into
     * listLoadIs, and deleteSrcGroup deletes only groups that are still keys.
     */
    private Map<String, List<String>> mapLoadIs;
    private List<SerialGroup> listLoadSerialGroup;
    private List<VersionGroup> listLoadVersionGroup;
    /**
     * Serial groups to persist in saveGroup. addToSaveSerialGroup is the only place that appends
     * to it.
     */
    private List<SerialGroup> listSaveSerialGroup;
    /**
     * Ids of the groups saveGroup actually handled, passed on to
     * OISEditorProcessor.handleInfoGroupRule after saving.
     */
    private List<String> listSaveGroupid;
    private List<VersionGroup> listSaveVersionGroup;
    /**
     * Already stored snippets changed by this run, for example a single snippet turned into member
     * 1 of a new group. saveSingleInfos writes them back before the new snippets are saved.
     */
    private List<InfoSnippet> listSaveInfo;
    /**
     * Maps a source group id to the id of the group that replaces it at the destination. copyInfo
     * and moveInfo look up grouped snippets here.
     */
    private Map<String, String> mapSrcGroupid;
    private boolean checkGroup = false;
    private String curGroupName;
    /**
     * Maps a moved snippet to the id of its source, so removeFromDeleteMap can find that source's
     * group.
     */
    private Map<InfoSnippet, String> mapDeleteSrcId;
    /**
     * Maps each new snippet to the stored snippet it was built from. Save threads use it to carry
     * the source's unstructured data over.
     */
    private Map<InfoSnippet, InfoSnippet> mapLoadInfo;
    /**
     * Chooses how initBusinessData stores contacts. When true they become persons plus a saved
     * string; otherwise the raw contact lists are kept.
     */
    private boolean continueSave;
    private boolean addGroupInfo;
    private ChannelType archivedChannelType;
    private String archivedChannelAccount;

    /**
     * Takes every option from params, which is also kept for later lookups of "source" and
     * "mainstrucdata". Each value is cast without a type check, so a value of the wrong type fails
     * with ClassCastException here.
     */
    public OISEditorImportModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> params,
                                int widthWorkPanel,
                                int heightWorkPanel) {
        adapter = UIAdapterUtil.getInstance();
        this.editorType = editorType;
        this.params = params;
        Object objPercpath = params.get("percpath");
        if (objPercpath != null) {
            this.percpath = (String) objPercpath;
        }
        Object filepath = params.get("filepath");
        this.pathlist = new ArrayList<String>();
        if (filepath != null) {
            // Copied into a new list, so later removals from pathlist leave the caller's list
            // untouched.
            List listFilepath = (List) filepath;
            this.pathlist.addAll(listFilepath);
        }
        Object objLocaltitle = params.get("localtitle");
        if (objLocaltitle != null) {
            this.localtitleParam = (String) objLocaltitle;
        }
        Object objIsid = params.get("isid");
        if (objIsid != null) {
            this.isid = (String) objIsid;
        }
        Object objSerGroupName = params.get("sergroupname");
        if (objSerGroupName != null) {
            this.serGroupName = (String) objSerGroupName;
        }
        Object objVerGroupName = params.get("vergroupname");
        if (objVerGroupName != null) {
            this.verGroupName = (String) objVerGroupName;
        }
        Object objSerGroupId = params.get("sergroupid");
        if (objSerGroupId != null) {
            this.serGroupId = (String) objSerGroupId;
        }
        Object objVerGroupId = params.get("vergroupid");
        if (objVerGroupId != null) {
            this.verGroupId = (String) objVerGroupId;
        }
        Object objLoadedIs = params.get("loadedIs");
        if (objLoadedIs != null) {
            // Kept by reference rather than copied, so the remove(0) calls in doNextOrSave and the
            // init methods also shrink the caller's list.
            this.listLoadIs = (List<String>) objLoadedIs;
        }
        Object objLoadedMapGroupInfo = params.get("loadedMapGroupidIsids");
        if (objLoadedMapGroupInfo != null) {
            this.mapLoadIs = (Map<String, List<String>>) objLoadedMapGroupInfo;
        }
        Object objLoadedSerialGroup = params.get("loadedSerialGroup");
        if (objLoadedSerialGroup != null) {
            this.listLoadSerialGroup = (List<SerialGroup>) objLoadedSerialGroup;
        }
        Object objLoadedVersionGroup = params.get("loadedVersionGroup");
        if (objLoadedVersionGroup != null) {
            this.listLoadVersionGroup = (List<VersionGroup>) objLoadedVersionGroup;
        }
        Object objAddGroupInfo = params.get("addgroupinfo");
        if (objAddGroupInfo != null) {
            this.addGroupInfo = (Boolean) objAddGroupInfo;
        }
        Object objSingleImport = params.get("singleimport");
        if (objSingleImport != null) {
            this.single = (boolean) objSingleImport;
        }
        Object objSqeImport = params.get("sequenceimport");
        if (objSqeImport != null) {
            this.sequence = (boolean) objSqeImport;
        }
        Object objVerImport = params.get("versionimport");
        if (objVerImport != null) {
            this.version = (boolean) objVerImport;
        }
        // The continue button is shown unless the caller passes false explicitly.
        Object objShowContinueBtn = params.get("param_showcontinuebutton");
        if (objShowContinueBtn != null) {
            this.showContinueButton = (Boolean) objShowContinueBtn;
        } else {
            this.showContinueButton = true;
        }
        Object objInfos = params.get("infosnippets");
        if (objInfos != null) {
            // The caller's list is used as is, so the single "infosnippet" added below is appended
            // to the caller's list and comes last.
            this.isListParam = (ArrayList) objInfos;
        } else {
            this.isListParam = new ArrayList<InfoSnippet>();
        }
        Object objInfo = params.get("infosnippet");
        if (objInfo != null) {
            this.isListParam.add((InfoSnippet) objInfo);
        }
        Object objOpenExplorer = params.get("openExplorerApp");
        if (objOpenExplorer != null) {
            this.showOpenExplorer = (Boolean) objOpenExplorer;
        } else {
            this.showOpenExplorer = false;
        }
        Object objSwitchpath = params.get("switchpath");
        if (objSwitchpath != null) {
            this.switchPath = objSwitchpath.toString();
        }
        // The archived channel type and account are copied onto every snippet by initBusinessData,
        // including snippets resolved from .is files.
        Object channelType = params.get("archivedchanneltype");
        if (channelType != null) {
            archivedChannelType = (ChannelType) channelType;
        }
        Object channelAccount = params.get("archivedchannelaccount");
        if (channelAccount != null) {
            archivedChannelAccount = channelAccount.toString();
        }
        this.widthWorkPanel = widthWorkPanel;
        this.heightWorkPanel = heightWorkPanel;
        this.isList = new ArrayList<InfoSnippet>();
        conflictCache = new HashMap<ConflictResolutionEx.ResolutionType, List<Object>>();
        this.isOpenExplorer = false;
        start = false;
        stop = false;
        continueSave = false;
        this.process = "";
        // The model starts in a loading state with returncode 1. initImportFile and initImportInfo
        // switch it to -1 with an error title when nothing can be imported.
        this.returncode = 1;
        this.returnmsg = adapter.getLocalString("Import_Tip_Loading");
    }

    /**
     * Runs init off the caller's thread, because init may read files and may block in group-name
     * conflict checks.
     */
    public void startInitThread() {
        Thread initThread = new Thread() {
            @Override
            public void run() {
                init();
            }
        };
        initThread.setName("Save Import InfoSnippet");
        initThread.start();
    }

    /**
     * Sets the title and fires event -12, then prepares the first item for the editor type. For
     * the four file and info types, event 12 follows. COPY and MOVE fire their own 12 or 14 inside
     * their init methods, since they may finish without any snippet.
     */
    private void init() {
        //标题
        this.setFrameTitle(adapter.getLocalString("ISEditor_ImportModel_Title_Import"));
        this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-12, this));
        switch (this.editorType) {
            case IMPORT:
                initImportFile();
                this.fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
                break;
            case IMPORT_INFO:
                initImportInfo();
                this.fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
                break;
            case SAVEAS:
                initImportInfo();
                this.fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
                break;
            case LOAD_INFO:
                initLoadInfo();
                this.fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
                break;
            case COPY:
                initCopyInfo();
                break;
            case MOVE:
                initMoveInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Advances one step. For the current editor type it either prepares the next snippet into
     * isList and fires -5, or, once the source queue is empty, starts SaveImportThread when isList
     * holds anything. When isList is empty it fires 1 instead.
     */
    public void doNextOrSave() {
        switch (this.editorType) {
            case IMPORT:
                // initImportFile has already consumed the first path, so this branch starts with
                // the second file.
                if (pathlist.size() > 0) {
                    curpath = pathlist.get(0);
                    //系列或版本导入
                    if (sequence) {
                        infoSnippet = importFile2Serial("", curpath);
                    } else if (version) {
                        infoSnippet = importFile2Version(curpath);
                    }
                    //非系列或者版本导入
                    else {
                        String exttype = OFileTool.getExtensionName(curpath).toLowerCase();
                        //is文件导入
                        if (exttype.equals(ISFILEFORMAT)) {
                            //解析is
                            startResolveIsFileThread();
                            return;
                        }
                        //正常文件
                        else {
                            createIsByNormalFile(exttype);
                        }
                    }
                    // A null result (for example a .is file that fails to parse, or no group to
                    // join) is not queued, but the path is still dropped and the step is still
                    // reported.
                    if (infoSnippet != null) {
                        isList.add(infoSnippet);
                    }
                    pathlist.remove(0);
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else {
                    if (isList.size() > 0) {
                        startSaveImportThread();
                    } else {
                        fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                    }
                }
                break;
            // Worked example with three snippets: init takes index 0, the first call reads index
            // 1, the second reads index 2, and the third call finds 3 ≥ size and starts saving.
            case IMPORT_INFO:
                // percpath follows each snippet's own node so that later template lookups use the
                // right node.
                infoIndex++;
                if (isListParam.size() > infoIndex) {
                    infoSnippet = isListParam.get(infoIndex);
                    isList.add(infoSnippet);
                    percpath = infoSnippet.getNodeid();
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else {
                    startSaveImportThread();
                }
                break;
            // Follows the same steps as IMPORT_INFO.
            case SAVEAS:
                infoIndex++;
                if (isListParam.size() > infoIndex) {
                    infoSnippet = isListParam.get(infoIndex);
                    isList.add(infoSnippet);
                    percpath = infoSnippet.getNodeid();
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else {
                    startSaveImportThread();
                }
                break;
            // The serial or version decision is made per id. When neither flag is set, infoSnippet
            // keeps its previous value and is queued again.
            case LOAD_INFO:
                if (listLoadIs.size() > 0) {
                    if (sequence) {
                        infoSnippet = loadSerialnoInfo(isid, listLoadIs.get(0));
                    } else if (version) {
                        infoSnippet = loadVersionInfo(isid, listLoadIs.get(0));
                    }
                    if (infoSnippet != null) {
                        isList.add(infoSnippet);
                    }
                    listLoadIs.remove(0);
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else {
                    if (isList.size() > 0) {
                        startSaveImportThread();
                    } else {
                        fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                    }
                }
                break;
            // Each copy takes the first remaining id. copyInfo reads mapSrcGroupid, which
            // initCopyInfo has already created.
            case COPY:
                if (listLoadIs.size() > 0) {
                    infoSnippet = copyInfo(listLoadIs.get(0));
                    isList.add(infoSnippet);
                    listLoadIs.remove(0);
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else {
                    if (isList.size() > 0) {
                        startSaveImportThread();
                    } else {
                        fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                    }
                }
                break;
            case MOVE:
                if (listLoadIs.size() > 0) {
                    infoSnippet = moveInfo(listLoadIs.get(0));
                    // Records the moved snippet against its source id before the head is removed,
                    // because the id is read from the head.
                    addToDeleteMap(infoSnippet, listLoadIs.get(0));
                    isList.add(infoSnippet);
                    listLoadIs.remove(0);
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else {
                    if (isList.size() > 0) {
                        startSaveImportThread();
                    } else {
                        fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                    }
                }
            default:
                break;
        }
    }

    /**
     * 三类导入:系列导入;版本导入;普通导入
     */
    private void initImportFile() {
        //初始化Nodeid,根据该属性去取模板
        this.percnode = OISEditorProcessor.getPercNode("", percpath, false, false);
        this.isTempLate = OISEditorProcessor.getInfoSnippetFormat(percpath);

        Mainstructtpl mtpls = isTempLate.getMainstructtpl();
        String suptype = "";
        // The "dformat" entry's validation text lists the accepted extensions. Without that entry
        // suptype stays empty, and only .is files survive the filter.
        MainstructtplVal dformat = (MainstructtplVal) mtpls.get("dformat");
        if (dformat != null) {
            suptype = dformat.getValidation();
        }
        //把不能导入的格式的文件剔除
        for (int i = 0; i < pathlist.size(); i++) {
            String exttype = OFileTool.getExtensionName(pathlist.get(i)).toLowerCase();
            if (!exttype.equals(ISFILEFORMAT) && !suptype.contains(exttype)) {
                pathlist.remove(i);
                // Steps back after a removal so the element that moved into position i is checked
                // as well.
                i--;
            }
        }
        if (pathlist.size() > 0) {
            curpath = pathlist.get(0);
            if (sequence) {
                infoSnippet = importFile2Serial("", curpath);
            } else if (version) {
                infoSnippet = importFile2Version(curpath);
            } else {
                String exttype = OFileTool.getExtensionName(curpath).toLowerCase();
                //is文件导入
                if (exttype.equals(ISFILEFORMAT)) {
                    infoSnippet = null;
                    return;
                }
                //正常文件
                else {
                    createIsByNormalFile(exttype);
                }
            }
            if (infoSnippet != null) {
                isList.add(infoSnippet);
            }
            pathlist.remove(0);
        } else {
            this.setReturncode(-1);
            this.setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
            this.setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
        }
    }

    /**
     * Takes the first caller-supplied snippet and moves percpath to that snippet's node. The
     * template is not loaded here. An empty list reports an error and fires 12 right away.
     */
    private void initImportInfo() {
        if (isListParam.isEmpty()) {
            this.setReturncode(-1);
            this.setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
            this.setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
            this.fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
            return;
        }
        infoSnippet = isListParam.get(0);
        isList.add(infoSnippet);
        percpath = infoSnippet.getNodeid();
        //初始化Nodeid,根据该属性去取模板
        this.percnode = OISEditorProcessor.getPercNode("", percpath, false, false);
    }

    /**
     * Builds the first loaded snippet when listLoadIs is non-empty. With neither sequence nor
     * version set, nothing is queued, but the id is still consumed.
     */
    private void initLoadInfo() {
        //初始化Nodeid,根据该属性去取模板
        this.percnode = OISEditorProcessor.getPercNode("", percpath, false, false);
        this.isTempLate = OISEditorProcessor.getInfoSnippetFormat(percpath);

        if (listLoadIs != null && !listLoadIs.isEmpty()) {
            if (sequence) {
                infoSnippet = loadSerialnoInfo(isid, listLoadIs.get(0));
            } else if (version) {
                infoSnippet = loadVersionInfo(isid, listLoadIs.get(0));
            }
            if (infoSnippet != null) {
                isList.add(infoSnippet);
            }
            listLoadIs.remove(0);
        }
    }

    /**
     * Order matters. copyGroup first resolves every source group's name at the destination, which
     * may block for user input, and fills mapSrcGroupid and the save lists. Only then are group
     * members merged into listLoadIs and the first copy built.
     */
    private void initCopyInfo() {
        returnmsg = adapter.getLocalString("ISEditor_Tip_Copying");
        fireISEditorModelChanged(new ISEditorModelChangeEvent(-12, this));
        //初始化Nodeid,根据该属性去取模板
        this.percnode = OISEditorProcessor.getPercNode("", percpath, false, false);
        this.isTempLate = OISEditorProcessor.getInfoSnippetFormat(percpath);

        copyGroup();

        if (listLoadIs == null || listLoadIs.isEmpty()) {
            listLoadIs = new ArrayList<String>();
        }
        // The groups' own member ids join the loose ids. A group dropped through ignore has
        // already been removed from mapLoadIs and contributes none.
        if (mapLoadIs != null && !mapLoadIs.isEmpty()) {
            Iterator<Map.Entry<String, List<String>>> iter = mapLoadIs.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<String>> entry = iter.next();
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        // Inserting at index 0 puts group members ahead of the loose ids and
                        // reverses them. For example, [a] with members [x, y] becomes [y, x, a].
                        listLoadIs.add(0, entry.getValue().get(i));
                    }
                }
            }
        }
        // With nothing to copy, only the groups are saved, directly on this thread, followed by
        // event 14 instead of 12.
        if (listLoadIs.isEmpty()) {
            if ((listSaveSerialGroup == null || listSaveSerialGroup.isEmpty())
                    && (listSaveVersionGroup == null || listSaveVersionGroup.isEmpty())) {
                fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
            } else {
                saveGroup();
                fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
            }

        } else {
            // copyInfo looks source groups up in mapSrcGroupid, so the map must exist even when no
            // group was recorded.
            if (mapSrcGroupid == null) {
                mapSrcGroupid = new HashMap<String, String>();
            }
            infoSnippet = copyInfo(listLoadIs.get(0));
            isList.add(infoSnippet);
            listLoadIs.remove(0);
            fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
        }
    }

    /**
     * Persists the pending serial groups and then the version groups, firing event 15 with each
     * group's name. Each handled id is collected for handleInfoGroupRule. A group that only one
     * pending snippet would use is not created, and that snippet's group id is cleared instead.
     */
    private void saveGroup() {
        if (listSaveSerialGroup != null && !listSaveSerialGroup.isEmpty()) {
            for (int i = 0; i < listSaveSerialGroup.size(); i++) {
                ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(15, this);
                SerialGroup saveGroup = listSaveSerialGroup.get(i);
                event.setData(saveGroup.getGroupName());
                fireISEditorModelChanged(event);
                String serGroupid = null;
                // A pending group whose id is itself a key of mapSrcGroupid is a reused source
                // group; checkSerialGroupName keeps the source id for MOVE. It is updated in place
                // with the source's creation date and member ids rather than created.
                if (mapSrcGroupid != null && mapSrcGroupid.containsKey(saveGroup.getId())) {
                    for (SerialGroup serialGroup : listLoadSerialGroup) {
                        if (serialGroup.getId().equals(saveGroup.getId())) {
                            saveGroup.setCreateDate(serialGroup.getCreateDate());
                            saveGroup.setInfoids(serialGroup.getInfoids());
                            boolean isSuccess = OISEditorProcessor.updateSerialGroup(saveGroup);
                            if (isSuccess) {
                                serGroupid = saveGroup.getId();
                            }
                            break;
                        }
                    }
                } else {
                    // Counts pending members across existing snippets (listSaveInfo) and new ones
                    // (isList). For example, a count of 2 creates the group, and a count of 1
                    // clears that one snippet's serial group id and skips the group.
                    int infoCount = 0;
                    if (listSaveInfo != null) {
                        for (InfoSnippet is : listSaveInfo) {
                            if (is.getSerialGroupId() != null && is.getSerialGroupId().equals(saveGroup.getId())) {
                                infoCount++;
                            }
                        }
                    }
                    if (isList != null) {
                        for (InfoSnippet is : isList) {
                            if (is.getSerialGroupId() != null && is.getSerialGroupId().equals(saveGroup.getId())) {
                                infoCount++;
                            }
                        }
                    }
                    if (infoCount > 1) {
                        serGroupid = OISEditorProcessor.createSerialGroup(saveGroup);
                    } else {
                        if (listSaveInfo != null) {
                            for (InfoSnippet is : listSaveInfo) {
                                if (is.getSerialGroupId() != null && is.getSerialGroupId().equals(saveGroup.getId())) {
                                    is.setSerialGroupId(null);
                                }
                            }
                        }
                        if (isList != null) {
                            for (InfoSnippet is : isList) {
                                if (is.getSerialGroupId() != null && is.getSerialGroupId().equals(saveGroup.getId())) {
                                    is.setSerialGroupId(null);
                                }
                            }
                        }
                        continue;
                    }

                }
                if (listSaveGroupid == null) {
                    listSaveGroupid = new ArrayList<>();
                }
                listSaveGroupid.add(serGroupid);
            }
        }
        // Mirrors the serial-group handling for version groups, using version group ids.
        if (listSaveVersionGroup != null && !listSaveVersionGroup.isEmpty()) {
            for (int i = 0; i < listSaveVersionGroup.size(); i++) {
                ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(15, this);
                VersionGroup saveGroup = listSaveVersionGroup.get(i);
                event.setData(saveGroup.getGroupName());
                fireISEditorModelChanged(event);
                String verGroupid = null;
                if (mapSrcGroupid != null && mapSrcGroupid.containsKey(saveGroup.getId())) {
                    for (VersionGroup versionGroup : listLoadVersionGroup) {
                        if (versionGroup.getId().equals(saveGroup.getId())) {
                            saveGroup.setCreateDate(versionGroup.getCreateDate());
                            saveGroup.setInfoids(versionGroup.getInfoids());
                            boolean isSuccess = OISEditorProcessor.updateVersionGroup(saveGroup);
                            if (isSuccess) {
                                verGroupid = saveGroup.getId();
                            }
                            break;
                        }
                    }
                } else {
                    int infoCount = 0;
                    if (listSaveInfo != null) {
                        for (InfoSnippet is : listSaveInfo) {
                            if (is.getVersionGroupId() != null && is.getVersionGroupId().equals(saveGroup.getId())) {
                                infoCount++;
                            }
                        }
                    }
                    if (isList != null) {
                        for (InfoSnippet is : isList) {
                            if (is.getVersionGroupId() != null && is.getVersionGroupId().equals(saveGroup.getId())) {
                                infoCount++;
                            }
                        }
                    }
                    if (infoCount > 1) {
                        verGroupid = OISEditorProcessor.createVersionGroup(saveGroup);
                    } else {
                        if (listSaveInfo != null) {
                            for (InfoSnippet is : listSaveInfo) {
                                if (is.getVersionGroupId() != null && is.getVersionGroupId().equals(saveGroup.getId())) {
                                    is.setVersionGroupId(null);
                                }
                            }
                        }
                        if (isList != null) {
                            for (InfoSnippet is : isList) {
                                if (is.getVersionGroupId() != null && is.getVersionGroupId().equals(saveGroup.getId())) {
                                    is.setVersionGroupId(null);
                                }
                            }
                        }
                        continue;
                    }
                }
                if (listSaveGroupid == null) {
                    listSaveGroupid = new ArrayList<>();
                }
                listSaveGroupid.add(verGroupid);
            }
        }
    }

    /**
     * Nothing is done when no group was saved. Otherwise the collected ids are handed over with an
     * empty second argument.
     */
    private void handleInfoGroupRule() {
        if (listSaveGroupid == null || listSaveGroupid.isEmpty()) {
            return;
        }
        OISEditorProcessor.handleInfoGroupRule(listSaveGroupid, "");
    }

    /**
     * Existing snippets are written before the new ones, so a former single snippet already
     * carries its new group id and number.
     */
    private void saveSingleInfos() {
        if (listSaveInfo == null || listSaveInfo.isEmpty()) {
            return;
        }
        for (int i = 0; i < listSaveInfo.size(); i++) {
            OISEditorProcessor.updateInfoSnippet(listSaveInfo.get(i));
        }
    }

    /**
     * For non-group MOVE only. It deletes each source group that is still a key of mapLoadIs,
     * which means its members were moved. Groups dropped through ignore were removed from
     * mapLoadIs and survive. mapLoadIs must be non-null whenever a load group list is non-empty.
     */
    private void deleteSrcGroup() {
        if (sequence || version) {
            return;
        }
        if (listLoadSerialGroup != null && !listLoadSerialGroup.isEmpty()) {
            for (int i = 0; i < listLoadSerialGroup.size(); i++) {
                String id = listLoadSerialGroup.get(i).getId();
                if (mapLoadIs.containsKey(id)) {
                    OISEditorProcessor.deleteSerialGroup(id);
                }
            }
        }
        if (listLoadVersionGroup != null && !listLoadVersionGroup.isEmpty()) {
            for (int i = 0; i < listLoadVersionGroup.size(); i++) {
                String id = listLoadVersionGroup.get(i).getId();
                if (mapLoadIs.containsKey(id)) {
                    OISEditorProcessor.deleteVersionGroup(id);
                }
            }
        }
    }

    /**
     * Same flow as initCopyInfo, except that each snippet is moved rather than copied. Each moved
     * snippet is recorded in the delete map, and when only groups are moved, the emptied source
     * groups are deleted after the new ones are saved.
     */
    private void initMoveInfo() {
        returnmsg = adapter.getLocalString("ISEditor_Tip_Moving");
        fireISEditorModelChanged(new ISEditorModelChangeEvent(-12, this));

        //初始化Nodeid,根据该属性去取模板
        this.percnode = OISEditorProcessor.getPercNode("", percpath, false, false);
        this.isTempLate = OISEditorProcessor.getInfoSnippetFormat(percpath);

        copyGroup();

        if (listLoadIs == null || listLoadIs.isEmpty()) {
            listLoadIs = new ArrayList<String>();
        }
        if (mapLoadIs != null && !mapLoadIs.isEmpty()) {
            Iterator<Map.Entry<String, List<String>>> iter = mapLoadIs.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<String>> entry = iter.next();
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        listLoadIs.add(0, entry.getValue().get(i));
                    }
                }
            }
        }
        if (listLoadIs.isEmpty()) {
            if ((listSaveSerialGroup == null || listSaveSerialGroup.isEmpty())
                    && (listSaveVersionGroup == null || listSaveVersionGroup.isEmpty())) {
                fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
            } else {
                saveGroup();
                deleteSrcGroup();
                fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
            }

        } else {
            if (mapSrcGroupid == null) {
                mapSrcGroupid = new HashMap<String, String>();
            }
            infoSnippet = moveInfo(listLoadIs.get(0));
            isList.add(infoSnippet);
            addToDeleteMap(infoSnippet, listLoadIs.get(0));
            listLoadIs.remove(0);
            fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
        }
    }

    /**
     * 系列导入,已有信息:版本无
     *
     * @param filetype 导入类型
     * @param filepath 导入文件路径
     */
    public InfoSnippet importFile2Serial(String filetype, String filepath) {
        InfoSnippet infoLoaded = null;
        if (isid != null && !isid.isEmpty()) {
            infoLoaded = OISEditorProcessor.getInfoSnippet(isid, "", false);
        }
        InfoSnippet newInfo = null;
        String localtitle = "";
        //非结构化数据
        if (InfoSnippetHelper.isEnableUnstrucData(isTempLate)) {
            UnstruData unstruct = new UnstruData();
            if (filepath != null && !filepath.trim().isEmpty()) {
                File file = new File(filepath);
                String format = OFileTool.getExtensionName(filepath).toLowerCase();
                //导入是is文件
                if (format.equals(OISEditorImportModel.ISFILEFORMAT)) {
                    newInfo = resolveIsFile(filepath);
                    if (newInfo == null) {
                        return null;
                    }
                    // Resolved snippets keep their own contents, so only the archived channel
                    // fields are applied (true skips the contact handling).
                    initBusinessData(newInfo, true);
                } else {
                    newInfo = OISEditorProcessor.initInfoSnippet(percpath);
                    initBusinessData(newInfo, false);
                    localtitle = OFileTool.getFileNameNoEx(file.getName());
                    unstruct.setFormat(format);

                    if (file.exists()) {

                        Date createdTime = null;
                        // For JPEG files the creation time from image metadata is preferred. When
                        // it is missing, the file's last-modified time is used.
                        if (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")) {
                            createdTime = ImageMetaUtil.getImgeCreatedTime(file);
                        }
                        if (createdTime == null) {
                            createdTime = OriDate.getDate(file.lastModified());
                        }
                        newInfo.getMainstruct().put("createdtime", createdTime);
                        //指定模板同时设置事件时间
                        if (isTempLate.getId().equals("22501")
                                || isTempLate.getId().equals("22502")
                                || isTempLate.getId().equals("22601")
                                || isTempLate.getId().equals("22602")
                                ) {
                            newInfo.getMainstruct().put("eventtime", createdTime);
                        }
                        // Text and HTML files are converted into an htmlx temp file, which becomes
                        // the attachment and is queued for deletion after saving. A missing file
                        // keeps its path so the save thread reports it as not found.
                        if (format.toLowerCase().endsWith("txt") || format.toLowerCase().endsWith("html")) {
                            HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
                            try {
                                //创建htmlx文件
                                File fileTemp = new File(curpath);
                                if (!fileTemp.exists()) {
                                    log.error("Import file failed,file donot exist:" + curpath);
                                    unstruct.setPath(curpath);
                                } else {
                                    String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
                                    unstruct.setFormat("htmlx");
                                    unstruct.setSize(OFileTool.getFileSize(htmlxFilePath));
                                    unstruct.setPath(htmlxFilePath);
                                    htmlUtil.deleteTempFile();
                                    getListTempFiles().add(htmlxFilePath);
                                }
                            } catch (Exception ex) {
                                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                            }
                        } else {
                            unstruct.setSize(OFileTool.getFileSize(filepath));
                            unstruct.setPath(filepath);
                        }
                        newInfo.setUnstruData(unstruct);
                    }
                }
            }
            //按文件类型创建默认数据
            else if (filetype != null && !filetype.trim().isEmpty()) {
                if (newInfo == null) {
                    newInfo = OISEditorProcessor.initInfoSnippet(percpath);
                }
                initBusinessData(newInfo, false);
                if (newInfo.getUnstruData() == null) {
                    unstruct = OISEditorTool.createDefaultUnstruData(newInfo, filetype);
                    newInfo.setUnstruData(unstruct);
                    if (unstruct.getPath() != null) {
                        getListTempFiles().add(unstruct.getPath());
                    }
                }
            }
        }
        //结构化数据
        else {
            if (filepath != null && !filepath.trim().isEmpty()) {
                String format = OFileTool.getExtensionName(filepath).toLowerCase();
                if (format.equals(OISEditorImportModel.ISFILEFORMAT)) {
                    newInfo = resolveIsFile(filepath);
                    if (newInfo == null) {
                        return null;
                    }
                    initBusinessData(newInfo, true);
                } else {
                    newInfo = OISEditorProcessor.initInfoSnippet(percpath);
                    initBusinessData(newInfo, false);
                }
            } else {
                newInfo = OISEditorProcessor.initInfoSnippet(percpath);
                initBusinessData(newInfo, false);
            }
        }
        // Values from the anchor snippet are transferred into the new one. The final false
        // argument differs from the true used by the load methods.
        if (infoLoaded != null) {
            OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(), newInfo.getMainstruct(),
                    newInfo.getIstemplate().getMainstructtpl(), false);
            OISEditorTool.transferAppData(infoLoaded, newInfo);
            OISEditorTool.handleBussinessData(infoLoaded, newInfo);
        }
        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        newInfo.setSource(source);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
        // Title precedence: the file's base name, otherwise the anchor's title when the new
        // snippet still has none.
        if (localtitle != null && !localtitle.isEmpty()) {
            newInfo.getMainstruct().put(titleKey, localtitle);
        } else if (InfoSnippetHelper.getLocalTitleByInfo(newInfo).isEmpty() && infoLoaded != null) {
            newInfo.getMainstruct().put(titleKey, InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));
        }

        // Joins the existing group at max + 1. For example, if the highest serial number already
        // in use is 4, the new snippet gets 5.
        if (serGroupId != null && !serGroupId.isEmpty()) {
            newInfo.setSerialGroupId(serGroupId);
            //获得系列组最大序号
            Integer maxno = this.getMaxSerialNo(serGroupId) + 1;
            newInfo.getMainstruct().put("serialno", maxno);
        } else if (serGroupName != null && !serGroupName.isEmpty()) {
            SerialGroup group = new SerialGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(OISEditorTool.getNodeId(percpath));
            group.setGroupName(serGroupName);
            addToSaveSerialGroup(group);
            serGroupId = group.getId();
            newInfo.getMainstruct().put("serialno", 1);
            newInfo.setSerialGroupId(serGroupId);
        } else {
            // Without a group, the anchor must be a single snippet. It becomes member 1 of a new
            // group named after its title and is queued for update, and the new snippet becomes
            // member 2.
            if (infoLoaded == null || infoLoaded.getInfoType() != InfoType.SINGLE) {
                return null;
            }
            SerialGroup group = new SerialGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(infoLoaded.getNodeid());
            group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));
            addToSaveSerialGroup(group);

            infoLoaded.setSerialGroupId(group.getId());
            infoLoaded.getMainstruct().put("serialno", 1);
            addToSaveInfoList(infoLoaded);
            serGroupId = group.getId();
            Integer maxno = 2;
            newInfo.getMainstruct().put("serialno", maxno);
            newInfo.setSerialGroupId(serGroupId);
        }
        //设置版本为空
        if (InfoSnippetHelper.isEnableVersion(newInfo.getIstemplate())) {
            newInfo.getMainstruct().put("version", "");
        }
        return newInfo;
    }

    /**
     * Returns the highest serial number known for the group from three places: snippets in the
     * RENAME cache, snippets waiting in isList, and the stored maximum. It returns 0 when none is
     * found, so callers adding 1 start at 1.
     */
    public int getMaxSerialNo(String sergroupid) {
        int num = 0;
        List<Object> listCache = conflictCache.get(ConflictResolutionEx.ResolutionType.RENAME);
        if (listCache != null && !listCache.isEmpty()) {
            for (int i = 0; i < listCache.size(); i++) {
                // The cast to Map is valid because addToConflictCache only adds maps that contain
                // "info" to the RENAME list.
                Map<String, Object> map = (Map<String, Object>) listCache.get(i);
                InfoSnippet info = (InfoSnippet) map.get("info");
                if (info.getInfoType() == InfoType.GROUP_SERIAL && info.getSerialGroupId().equals(sergroupid)) {
                    Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(info);
                    if (serialnoByInfo > num) {
                        num = serialnoByInfo;
                    }
                }
            }
        }
        // Pending snippets in isList are counted as well.
        if (isList != null) {
            for (InfoSnippet info : isList) {
                if (info != null && sergroupid.equals(info.getSerialGroupId())) {
                    Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(info);
                    if (serialnoByInfo != null && serialnoByInfo > num) {
                        num = serialnoByInfo;
                    }
                }
            }
        }
        // The stored value comes last, so pending numbers above it win. For example, stored 3 and
        // pending 5 give 5.
        int maxSerialNo = OISEditorProcessor.getMaxSerialNo(sergroupid);
        if (maxSerialNo > num) {
            num = maxSerialNo;
        }
        return num;
    }
    /**
     * 版本导入,已有信息:系列无
     */
    public InfoSnippet importFile2Version(String filepath) {
        InfoSnippet infoLoaded = null;
        if (isid != null && !isid.isEmpty()) {
            infoLoaded = OISEditorProcessor.getInfoSnippet(isid, "", false);
        }
        InfoSnippet newInfo = null;
        //设置拟定标题
        String localtitle = "";
        //非结构化数据
        if (InfoSnippetHelper.isEnableUnstrucData(isTempLate)) {
            UnstruData unstruct = new UnstruData();

            File file = new File(filepath);
            String format = OFileTool.getExtensionName(filepath).toLowerCase();
            //导入是is文件
            if (format.equals(OISEditorImportModel.ISFILEFORMAT)) {
                newInfo = resolveIsFile(filepath);
                if (newInfo == null) {
                    return null;
                }
                initBusinessData(newInfo, true);
            } else {
                newInfo = OISEditorProcessor.initInfoSnippet(percpath);
                initBusinessData(newInfo, false);
                localtitle = OFileTool.getFileNameNoEx(file.getName());
                unstruct.setFormat(format);

                if (file.exists()) {

                    Date createdTime = null;
                    if (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")) {
                        createdTime = ImageMetaUtil.getImgeCreatedTime(file);
                    }
                    if (createdTime == null) {
                        createdTime = OriDate.getDate(file.lastModified());
                    }
                    newInfo.getMainstruct().put("createdtime", createdTime);
                    //指定模板同时设置事件时间
                    if (isTempLate.getId().equals("22501")
                            || isTempLate.getId().equals("22502")
                            || isTempLate.getId().equals("22601")
                            || isTempLate.getId().equals("22602")
                            ) {
                        newInfo.getMainstruct().put("eventtime", createdTime);
                    }
                    if (format.toLowerCase().endsWith("txt") || format.toLowerCase().endsWith("html")) {
                        HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
                        try {
                            //创建htmlx文件
                            File fileTemp = new File(curpath);
                            if (!fileTemp.exists()) {
                                log.error("Import file failed,file donot exist:" + curpath);
                                unstruct.setPath(curpath);
                            } else {
                                String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
                                unstruct.setFormat("htmlx");
                                unstruct.setSize(OFileTool.getFileSize(htmlxFilePath));
                                unstruct.setPath(htmlxFilePath);
                                htmlUtil.deleteTempFile();
                                getListTempFiles().add(htmlxFilePath);
                            }
                        } catch (Exception ex) {
                            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                        }
                    } else {
                        unstruct.setSize(OFileTool.getFileSize(filepath));
                        unstruct.setPath(filepath);
                    }
                    newInfo.setUnstruData(unstruct);
                }
            }
        }
        //结构化数据
        else {
            if (filepath != null && !filepath.trim().isEmpty()) {
                String format = OFileTool.getExtensionName(filepath).toLowerCase();
                if (format.equals(OISEditorImportModel.ISFILEFORMAT)) {
                    newInfo = resolveIsFile(filepath);
                    if (newInfo == null) {
                        return null;
                    }
                    initBusinessData(newInfo, true);
                } else {
                    newInfo = OISEditorProcessor.initInfoSnippet(percpath);
                    initBusinessData(newInfo, false);
                }
            } else {
                newInfo = OISEditorProcessor.initInfoSnippet(percpath);
                initBusinessData(newInfo, false);
            }
        }
        // The same MainStruct object is updated through both this variable and
        // newInfo.getMainstruct().
        MainStruct mainstruct = newInfo.getMainstruct();
        //非结构化数据设置标题
        if (localtitle != null && !localtitle.isEmpty()) {
            String localTitleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
            newInfo.getMainstruct().put(localTitleKey, localtitle);
        }
        //设置版本
        if (verGroupId != null && !verGroupId.isEmpty()) {
            newInfo.setVersionGroupId(verGroupId);
            newInfo.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(newInfo));
        } else if (verGroupName != null && !verGroupName.isEmpty()) {
            VersionGroup group = new VersionGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(OISEditorTool.getNodeId(percpath));
            group.setGroupName(verGroupName);
            addToSaveVersionGroup(group);
            verGroupId = group.getId();
            newInfo.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(newInfo));
            newInfo.setVersionGroupId(verGroupId);
        } else {
            // Turning an anchor into a version group requires a single snippet. Its title names
            // the group and becomes its version, and it is queued for update.
            if (infoLoaded == null || infoLoaded.getInfoType() != InfoType.SINGLE) {
                return null;
            }
            VersionGroup group = new VersionGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(infoLoaded.getNodeid());
            group.setGroupName(infoLoaded.getLocaltitle());
            addToSaveVersionGroup(group);

            infoLoaded.setVersionGroupId(group.getId());
            infoLoaded.getMainstruct().put("version", infoLoaded.getLocaltitle());
            addToSaveInfoList(infoLoaded);
            verGroupId = group.getId();
            newInfo.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(newInfo));
            newInfo.setVersionGroupId(verGroupId);
        }
        //设置系列号为空
        if (InfoSnippetHelper.isEnableSerialno(newInfo.getIstemplate())) {
            mainstruct.put("serialno", 0);
        }
        return newInfo;
    }

    /**
     * Builds a new snippet at percpath from the stored snippet loadedIsid by copying fields, app
     * data and business data plus the title. It then places the copy in a serial group the same
     * three ways as importFile2Serial, with the isid argument as the anchor. The pair is recorded
     * so saving copies the source's unstructured data.
     */
    public InfoSnippet loadSerialnoInfo(String isid, String loadedIsid) {
        InfoSnippet infoNew = OISEditorProcessor.initInfoSnippet(percpath);
        InfoSnippet infoLoaded = OISEditorProcessor.getInfoSnippet(loadedIsid, "", false);

        OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(), infoNew.getMainstruct(),
                infoNew.getIstemplate().getMainstructtpl(), true);
        OISEditorTool.transferAppData(infoLoaded, infoNew);
        OISEditorTool.handleBussinessData(infoLoaded, infoNew);
        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        infoNew.setSource(source);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoNew.getIstemplate());
        infoNew.getMainstruct().put(titleKey, InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));

        if (serGroupId != null && !serGroupId.isEmpty()) {
            infoNew.setSerialGroupId(serGroupId);
            //获得系列组最大序号
            Integer maxno = this.getMaxSerialNo(serGroupId) + 1;
            infoNew.getMainstruct().put("serialno", maxno);
        } else if (serGroupName != null && !serGroupName.isEmpty()) {
            SerialGroup group = new SerialGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(OISEditorTool.getNodeId(percpath));
            group.setGroupName(serGroupName);
            addToSaveSerialGroup(group);
            serGroupId = group.getId();
            infoNew.getMainstruct().put("serialno", 1);
            infoNew.setSerialGroupId(group.getId());
        } else {
            // Without a named or existing group, a single snippet given by isid is required to
            // start a new group. Otherwise nothing is produced.
            if (isid == null || isid.isEmpty()) {
                return null;
            }
            InfoSnippet infoSingle = OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (infoSingle == null || infoSingle.getInfoType() != InfoType.SINGLE) {
                return null;
            }
            SerialGroup group = new SerialGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(infoSingle.getNodeid());
            group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(infoSingle));
            addToSaveSerialGroup(group);

            infoSingle.setSerialGroupId(group.getId());
            infoSingle.getMainstruct().put("serialno", 1);
            addToSaveInfoList(infoSingle);
            serGroupId = group.getId();
            Integer maxno = 2;
            infoNew.getMainstruct().put("serialno", maxno);
            infoNew.setSerialGroupId(serGroupId);
        }
        if (InfoSnippetHelper.isEnableVersion(infoNew.getIstemplate())) {
            infoNew.getMainstruct().put("version", "");
        }

        // The map key is the new snippet and the value is its source, which the save threads use
        // to call handleUnstrucData.
        addToLoadInfoMap(infoNew, infoLoaded);
        return infoNew;
    }

    /**
     * Version counterpart of loadSerialnoInfo. The new snippet keeps the source's version label
     * when it has one, falls back to its own title, and gets serialno 0.
     */
    public InfoSnippet loadVersionInfo(String isid, String loadedIsid) {
        InfoSnippet infoNew = OISEditorProcessor.initInfoSnippet(percpath);
        InfoSnippet infoLoaded = OISEditorProcessor.getInfoSnippet(loadedIsid, "", false);

        OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(), infoNew.getMainstruct(),
                infoNew.getIstemplate().getMainstructtpl(), true);
        OISEditorTool.transferAppData(infoLoaded, infoNew);
        OISEditorTool.handleBussinessData(infoLoaded, infoNew);
        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        infoNew.setSource(source);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoNew.getIstemplate());
        infoNew.getMainstruct().put(titleKey, InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));

        if (verGroupId != null && !verGroupId.isEmpty()) {
            infoNew.setVersionGroupId(verGroupId);
        } else if (verGroupName != null && !verGroupName.isEmpty()) {
            VersionGroup group = new VersionGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(OISEditorTool.getNodeId(percpath));
            group.setGroupName(verGroupName);
            addToSaveVersionGroup(group);
            verGroupId = group.getId();
            infoNew.setVersionGroupId(verGroupId);
        } else {
            if (isid == null || isid.isEmpty()) {
                return null;
            }
            InfoSnippet infoSingle = OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (infoSingle == null || infoSingle.getInfoType() != InfoType.SINGLE) {
                return null;
            }
            VersionGroup group = new VersionGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(infoSingle.getNodeid());
            group.setGroupName(infoSingle.getLocaltitle());
            addToSaveVersionGroup(group);

            infoSingle.setVersionGroupId(group.getId());
            infoSingle.getMainstruct().put("version", infoSingle.getLocaltitle());
            addToSaveInfoList(infoSingle);
            verGroupId = group.getId();
            infoNew.setVersionGroupId(verGroupId);
        }

        String versionByInfo = InfoSnippetHelper.getVersionByInfo(infoLoaded);
        if (versionByInfo != null && !versionByInfo.isEmpty()) {
            infoNew.getMainstruct().put("version", versionByInfo);
        } else {
            infoNew.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoNew));
        }

        boolean isGroup = false;
        if (infoLoaded.getVersionGroupId() != null && !infoLoaded.getVersionGroupId().isEmpty()) {
            isGroup = true;
        }
        if (infoLoaded.getSerialGroupId() != null && !infoLoaded.getSerialGroupId().isEmpty()) {
            isGroup = true;
        }
        if (InfoSnippetHelper.isEnableSerialno(infoNew.getIstemplate())) {
            infoNew.getMainstruct().put("serialno", 0);
        }

        addToLoadInfoMap(infoNew, infoLoaded);
        return infoNew;
    }

    /**
     * Builds a copy of a stored snippet at percpath carrying only its title, creation time and
     * group placement. The copy joins the caller's group in sequence or version mode. In general
     * mode a grouped source follows its group's replacement from mapSrcGroupid, and null is
     * returned when no replacement exists.
     */
    public InfoSnippet copyInfo(String loadedIsid) {
        InfoSnippet infoNew = OISEditorProcessor.initInfoSnippet(percpath);
        InfoSnippet infoLoaded = OISEditorProcessor.getInfoSnippet(loadedIsid, "", false);
        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        infoNew.setSource(source);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoNew.getIstemplate());
        infoNew.getMainstruct().put(titleKey, InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));

        if (sequence) {
            if (serGroupId != null && !serGroupId.isEmpty()) {
                infoNew.setSerialGroupId(serGroupId);
                //获得系列组最大序号
                Integer maxno = this.getMaxSerialNo(serGroupId) + 1;
                infoNew.getMainstruct().put("serialno", maxno);
            } else if (serGroupName != null && !serGroupName.isEmpty()) {
                SerialGroup group = new SerialGroup();
                group.setId(DataStoreUtil.createGlobalID());
                group.setNodeid(OISEditorTool.getNodeId(percpath));
                group.setGroupName(serGroupName);
                addToSaveSerialGroup(group);
                serGroupId = group.getId();
                infoNew.getMainstruct().put("serialno", 1);
                infoNew.setSerialGroupId(group.getId());
            } else {
                return null;
            }
        } else if (version) {
            if (verGroupId != null && !verGroupId.isEmpty()) {
                infoNew.setVersionGroupId(verGroupId);
                infoNew.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoNew));
            } else if (verGroupName != null && !verGroupName.isEmpty()) {
                VersionGroup group = new VersionGroup();
                group.setId(DataStoreUtil.createGlobalID());
                group.setNodeid(OISEditorTool.getNodeId(percpath));
                group.setGroupName(verGroupName);
                addToSaveVersionGroup(group);
                verGroupId = group.getId();
                infoNew.setVersionGroupId(group.getId());
            } else {
                return null;
            }
            String versionByInfo = InfoSnippetHelper.getVersionByInfo(infoLoaded);
            if (versionByInfo != null && !versionByInfo.isEmpty()) {
                infoNew.getMainstruct().put("version", versionByInfo);
            } else {
                infoNew.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoNew));
            }
        } else if (!single && (infoLoaded.getInfoType() != InfoType.SINGLE)) {
            if (infoLoaded.getInfoType() == InfoType.GROUP_SERIAL) {
                //系列组id
                String groupid = mapSrcGroupid.get(infoLoaded.getSerialGroupId());
                if (groupid == null || groupid.isEmpty()) {
                    return null;
                }
                infoNew.setSerialGroupId(groupid);
                //获得系列组最大序号
                Integer maxno = this.getMaxSerialNo(groupid) + 1;
                infoNew.getMainstruct().put("serialno", maxno);
            } else if (infoLoaded.getInfoType() == InfoType.GROUP_VERSION) {
                String groupid = mapSrcGroupid.get(infoLoaded.getVersionGroupId());
                if (groupid == null || groupid.isEmpty()) {
                    return null;
                }
                infoNew.setVersionGroupId(groupid);
                //获得版本号
                String versionByInfo = InfoSnippetHelper.getVersionByInfo(infoLoaded);
                if (versionByInfo != null && !versionByInfo.isEmpty()) {
                    infoNew.getMainstruct().put("version", versionByInfo);
                } else {
                    infoNew.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoNew));
                }
            }
        }
        // Records the pair before the creation time is copied. The save threads later use this
        // pair to copy the source's attachment.
        addToLoadInfoMap(infoNew, infoLoaded);
        infoNew.getMainstruct().put("createdtime",
                infoLoaded.getMainstruct().get("createdtime"));
        return infoNew;
    }

    /**
     * Moves a stored snippet to percpath through the processor, then sets its group fields like
     * copyInfo. Single mode clears version and serial number. The result is saved with
     * updateInfoSnippet rather than createInfoSnippet.
     */
    public InfoSnippet moveInfo(String loadedIsid) {
        InfoSnippet infoNew = OISEditorProcessor.moveInfoSnippet(loadedIsid, percpath);
        InfoSnippet infoLoaded = OISEditorProcessor.getInfoSnippet(loadedIsid, "", false);
        if (sequence) {
            if (serGroupId != null && !serGroupId.isEmpty()) {
                //获得系列组最大序号
                infoNew.setSerialGroupId(serGroupId);
                Integer maxno = this.getMaxSerialNo(serGroupId) + 1;
                infoNew.getMainstruct().put("serialno", maxno);
            } else if (serGroupName != null && !serGroupName.isEmpty()) {
                SerialGroup group = new SerialGroup();
                group.setId(DataStoreUtil.createGlobalID());
                group.setNodeid(OISEditorTool.getNodeId(percpath));
                group.setGroupName(serGroupName);
                addToSaveSerialGroup(group);
                serGroupId = group.getId();
                infoNew.getMainstruct().put("serialno", 1);
                infoNew.setSerialGroupId(group.getId());
            } else {
                return null;
            }
            infoNew.getMainstruct().put("version", "");
        } else if (version) {
            if (verGroupId != null && !verGroupId.isEmpty()) {
                infoNew.setVersionGroupId(verGroupId);
            } else if (verGroupName != null && !verGroupName.isEmpty()) {
                VersionGroup group = new VersionGroup();
                group.setId(DataStoreUtil.createGlobalID());
                group.setNodeid(OISEditorTool.getNodeId(percpath));
                group.setGroupName(verGroupName);
                addToSaveVersionGroup(group);
                verGroupId = group.getId();
                infoNew.setVersionGroupId(group.getId());
            } else {
                return null;
            }
            String versionByInfo = InfoSnippetHelper.getVersionByInfo(infoLoaded);
            if (versionByInfo != null && !versionByInfo.isEmpty()) {
                infoNew.getMainstruct().put("version", versionByInfo);
            } else {
                infoNew.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoNew));
            }
            infoNew.getMainstruct().put("serialno", 0);
        } else if (single) {
            infoNew.getMainstruct().put("version", "");
            infoNew.getMainstruct().put("serialno", 0);
        } else if (infoLoaded.getInfoType() != InfoType.SINGLE) {
            // A grouped source keeps its membership under the destination group that replaces its
            // source group. A missing mapping yields null.
            if (infoLoaded.getInfoType() == InfoType.GROUP_SERIAL) {
                //系列组id
                String groupid = mapSrcGroupid.get(infoLoaded.getSerialGroupId());
                if (groupid == null || groupid.isEmpty()) {
                    return null;
                }
                infoNew.setSerialGroupId(groupid);
                //获得系列组最大序号
                Integer maxno = this.getMaxSerialNo(groupid) + 1;
                infoNew.getMainstruct().put("serialno", maxno);
                infoNew.getMainstruct().put("version", "");
            } else if (infoLoaded.getInfoType() == InfoType.GROUP_VERSION) {
                String groupid = mapSrcGroupid.get(infoLoaded.getVersionGroupId());
                if (groupid == null || groupid.isEmpty()) {
                    return null;
                }
                //获得版本号
                String versionByInfo = InfoSnippetHelper.getVersionByInfo(infoLoaded);
                if (versionByInfo != null && !versionByInfo.isEmpty()) {
                    infoNew.getMainstruct().put("version", versionByInfo);
                } else {
                    infoNew.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoNew));
                }
                infoNew.setVersionGroupId(groupid);
                infoNew.getMainstruct().put("serialno", 0);
            }
        }
        addToLoadInfoMap(infoNew, infoLoaded);
        return infoNew;
    }

    /**
     * Builds a snippet for the ordinary file at curpath. It stores the snippet in infoSnippet and
     * also returns it. Title, source, creation time and attachment are set here; group fields are
     * not touched.
     */
    public InfoSnippet createIsByNormalFile(String exttype) {
        infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
        initBusinessData(infoSnippet, false);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
        File file = new File(curpath);
        String fileName = OFileTool.getFileNameNoEx(file.getName());
        // The caller's title wins over the file's base name. The base name is still kept as
        // "orititle".
        if (localtitleParam != null && !localtitleParam.isEmpty()) {
            infoSnippet.getMainstruct().put(titleKey, localtitleParam);
        } else {
            infoSnippet.getMainstruct().put(titleKey, fileName);
        }

        // A caller-supplied source is used as is. Otherwise a default source with type 1 and the
        // fixed channel name is created.
        Object objSource = params.get("source");
        if (objSource != null) {
            infoSnippet.setSource((InfoSource) objSource);
        } else {
            InfoSource source = new InfoSource();
            source.setSrcType(1);
            source.setSrcChannel("OriExplorer");
            infoSnippet.setSource(source);
        }

        if (fileName != null && !fileName.isEmpty()) {
            infoSnippet.getMainstruct().put("orititle", fileName);
        }

        Istemplate istpl = infoSnippet.getIstemplate();
        if (istpl != null) {
            istpl.getPropertytpl();
            Date createdTime = null;
            if (exttype.equalsIgnoreCase("jpg") || exttype.equalsIgnoreCase("jpeg")) {
                createdTime = ImageMetaUtil.getImgeCreatedTime(file);
            }
            if (createdTime == null) {
                createdTime = OriDate.getDate(file.lastModified());
            }
            infoSnippet.getMainstruct().put("createdtime", createdTime);
            //指定模板同时设置事件时间
            if (istpl.getId().equals("22501")
                    || istpl.getId().equals("22502")
                    || istpl.getId().equals("22601")
                    || istpl.getId().equals("22602")
                    ) {
                infoSnippet.getMainstruct().put("eventtime", createdTime);
            }
        }

        UnstruData unstrcData = new UnstruData();
        // Text and HTML are converted to an htmlx temp file as in importFile2Serial. Any other
        // extension is attached directly with its size.
        if (exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) {
            HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
            try {
                //创建htmlx文件
                File fileTemp = new File(curpath);
                if (!fileTemp.exists()) {
                    log.error("Import file failed,file donot exist:" + curpath);
                    unstrcData.setPath(curpath);
                } else {
                    String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
                    unstrcData.setFormat("htmlx");
                    unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
                    unstrcData.setPath(htmlxFilePath);
                    htmlUtil.deleteTempFile();
                    getListTempFiles().add(htmlxFilePath);
                }
            } catch (Exception ex) {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        } else {
            unstrcData.setFormat(exttype);
            unstrcData.setSize(OFileTool.getFileSize(curpath));
            unstrcData.setPath(curpath);
        }
        infoSnippet.setUnstruData(unstrcData);
        return infoSnippet;
    }

    /**
     * 设置归档渠道及收发件人信息
     *
     * @param info    信息
     * @param isISImp 是否为is文件导入
     */
    private void initBusinessData(InfoSnippet info, boolean isISImp) {
        if (info == null) {
            return;
        }
        info.setArchivedChannelType(archivedChannelType);
        info.setArchivedChannelAccount(archivedChannelAccount);
        if (isISImp) {
            return;
        }
        // Contacts come from the "mainstrucdata" option. "email_from" fills "affipersonal", and
        // "email_to" plus "email_cc" together fill "destpersonname".
        if (params != null) {
            Object mainstructObj = params.get("mainstrucdata");
            if (mainstructObj != null && mainstructObj instanceof MainStruct) {
                MainStruct mainstruct = (MainStruct) mainstructObj;
                if (mainstruct == null) {
                    return;
                }
                Object objSender = mainstruct.get("email_from");
                //发件人
                if (objSender != null && objSender instanceof List) {
                    List<OContactItem> listSender = (List<OContactItem>) objSender;
                    this.setFormatCheck(listSender);
                    // With continueSave the contacts are added as persons, and the field holds
                    // their converted string. Otherwise the field holds the contact list itself.
                    if (this.isContinueSave()) {
                        OISEditorTool.addPerson(info, "affipersonal", listSender);
                        String val = OISEditorTool.transferContactItemToMainstructSave(listSender);
                        info.getMainstruct().put("affipersonal", val);
                    } else {
                        info.getMainstruct().put("affipersonal", listSender);
                    }
                }
                //收件人
                List<OContactItem> listDestperson = new ArrayList<OContactItem>();
                Object objReceiver = mainstruct.get("email_to");
                if (objReceiver != null && objReceiver instanceof List) {
                    listDestperson.addAll((List<OContactItem>) objReceiver);
                }
                Object objCc = mainstruct.get("email_cc");
                if (objCc != null && objCc instanceof List) {
                    listDestperson.addAll((List<OContactItem>) objCc);
                }
                this.setFormatCheck(listDestperson);
                if (this.isContinueSave()) {
                    OISEditorTool.addPerson(info, "destpersonname", listDestperson);
                    String val = OISEditorTool.transferContactItemToMainstructSave(listDestperson);
                    info.getMainstruct().put("destpersonname", val);
                } else {
                    info.getMainstruct().put("destpersonname", listDestperson);
                }
            }
        }
    }

    /**
     * Marks every contact for format checking. Nothing happens for null or empty lists.
     */
    private void setFormatCheck(List<OContactItem> listContacts) {
        if (listContacts == null || listContacts.isEmpty()) {
            return;
        }
        for (int i = 0; i < listContacts.size(); i++) {
            listContacts.get(i).setFormatCheck(true);
        }
    }

    public List<String> getListLoadIs() {
        return listLoadIs;
    }

    /**
     * Replacing the queue mid-run changes which ids the next doNextOrSave steps consume.
     */
    public void setListLoadIs(List<String> listLoadIs) {
        this.listLoadIs = listLoadIs;
    }

    public boolean isSequence() {
        return sequence;
    }

    public void setSequence(boolean sequence) {
        this.sequence = sequence;
    }

    public String getSerGroupId() {
        return serGroupId;
    }

    public void setSerGroupId(String serGroupId) {
        this.serGroupId = serGroupId;
    }

    public String getSerGroupName() {
        return serGroupName;
    }

    public void setSerGroupName(String serGroupName) {
        this.serGroupName = serGroupName;
    }

    public String getVerGroupId() {
        return verGroupId;
    }

    public void setVerGroupId(String verGroupId) {
        this.verGroupId = verGroupId;
    }

    public String getVerGroupName() {
        return verGroupName;
    }

    public void setVerGroupName(String verGroupName) {
        this.verGroupName = verGroupName;
    }

    public boolean isVersion() {
        return version;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }

    public ConflictResolutionEx getConflict() {
        return conflict;
    }

    public boolean isShowContinueButton() {
        return showContinueButton;
    }

    public void setShowContinueButton(boolean showContinueButton) {
        this.showContinueButton = showContinueButton;
    }

    public int getInfoIndex() {
        return infoIndex;
    }

    /**
     * The next doNextOrSave call in IMPORT_INFO or SAVEAS reads index infoIndex + 1.
     */
    public void setInfoIndex(int infoIndex) {
        this.infoIndex = infoIndex;
    }

    public List<InfoSnippet> getIsListParam() {
        return isListParam;
    }

    public void setIsListParam(List<InfoSnippet> isListParam) {
        this.isListParam = isListParam;
    }

    public String getPercpath() {
        return percpath;
    }

    public void setPercpath(String percpath) {
        this.percpath = percpath;
    }

    public String getCurpath() {
        return curpath;
    }

    public void setCurpath(String curpath) {
        this.curpath = curpath;
    }

    public List<String> getPathlist() {
        return pathlist;
    }

    public void setPathlist(List<String> pathlist) {
        this.pathlist = pathlist;
    }

    public List<InfoSnippet> getIsList() {
        return isList;
    }

    public void setIsList(List<InfoSnippet> isList) {
        this.isList = isList;
    }

    public boolean isOpenExplorer() {
        return isOpenExplorer;
    }

    public void setOpenExplorer(boolean isOpenExplorer) {
        this.isOpenExplorer = isOpenExplorer;
    }

    public boolean isShowOpenExplorer() {
        return showOpenExplorer;
    }

    public void setShowOpenExplorer(boolean showOpenExplorer) {
        this.showOpenExplorer = showOpenExplorer;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isBlock() {
        return block;
    }

    /**
     * Calling setBlock(false) releases a worker waiting in checkSerialGroupName or
     * checkVersionGroupName. Set ignore and curGroupName first, because they are read as soon as
     * the wait ends.
     */
    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public boolean isCheckGroup() {
        return checkGroup;
    }

    public void setCheckGroup(boolean checkGroup) {
        this.checkGroup = checkGroup;
    }

    public String getCurGroupName() {
        return curGroupName;
    }

    /**
     * Holds the group name chosen for the group conflict being resolved. It is read after the wait
     * ends and names the recreated group.
     */
    public void setCurGroupName(String curGroupName) {
        this.curGroupName = curGroupName;
    }

    public boolean isContinueSave() {
        return continueSave;
    }

    /**
     * startSaveImportThread resets this to false. Set it to true before contacts are applied for
     * them to be saved as persons.
     */
    public void setContinueSave(boolean continueSave) {
        this.continueSave = continueSave;
    }

    public boolean isAddGroupInfo() {
        return addGroupInfo;
    }

    public void setAddGroupInfo(boolean addGroupInfo) {
        this.addGroupInfo = addGroupInfo;
    }

    /**
     * Creates both lists together, so an error path and its type always share an index.
     */
    public void addToErrorFilepathList(String filepath, String type) {
        if (listErrorFilepath == null) {
            listErrorFilepath = new ArrayList<String>();
            listErrorType = new ArrayList<String>();
        }
        listErrorFilepath.add(filepath);
        listErrorType.add(type);
    }

    public List<String> getListErrorFilepath() {
        return this.listErrorFilepath;
    }

    public List<String> getListErrorType() {
        return this.listErrorType;
    }

    /**
     * Stores the resolution as {type, value}. Only COVER is acted on later in handConflict, and
     * its value must be a Map holding "coverid".
     */
    public void addResolution(InfoSnippet is, ConflictResolutionEx.ResolutionType type, Object value) {
        Object[] resolution = new Object[2];
        resolution[0] = type;
        resolution[1] = value;
        resolutionMap.put(is, resolution);
    }

    /**
     * continueSave is cleared before the thread starts.
     */
    public void startSaveImportThread() {
        this.saveThread = new SaveImportThread();
        this.saveThread.setName("Save Import InfoSnippet");
        this.setContinueSave(false);
        this.saveThread.start();
    }

    /**
     * Cancellation only sets the flag. The save loop keeps walking, logs each remaining attachment
     * as cancelled and ends with event 10. MOVE ignores the flag and finishes. Nothing happens if
     * no save was started.
     */
    public void stopSaveImportThread() {
        try {
            if (saveThread == null) {
                return;
            }
            stop = true;
            this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    public void startContinueSaveImportThread() {
        this.continueSaveThread = new ContinueSaveImportThread();
        this.continueSaveThread.setName("ContinueSaveImportInfoSnippet");
        this.continueSaveThread.start();
    }

    public void stopContinueSaveImportThread() {
        try {
            if (continueSaveThread == null) {
                return;
            }
            stop = true;
            this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    public void startResolveIsFileThread() {
        this.resolveThread = new ResolveIsFileThread();
        this.resolveThread.setName("Resolve InfoSnippet File");
        this.resolveThread.start();
    }

    /**
     * This thread is halted directly instead of through the stop flag, and its reference is
     * dropped.
     */
    public void stopResolveIsFileThread() {
        try {
            if (resolveThread == null) {
                return;
            }
            resolveThread.stop();
            resolveThread = null;
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    public void startSequenceSaveImportThread() {
        this.sequenceSaveThread = new SequenceSaveImportThread();
        this.sequenceSaveThread.setName("Sequence Save Import InfoSnippet");
        this.sequenceSaveThread.start();
    }

    public void stopSequenceSaveImportThread() {
        try {
            if (sequenceSaveThread == null) {
                return;
            }
            stop = true;
            this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns the existing serial group id, or creates a group at once through the processor. The
     * group name is serGroupName, falling back to the current snippet's title. The result may be
     * null or empty when creation fails.
     */
    private String createSerGroup() {
        if (serGroupId != null && !serGroupId.isEmpty()) {
            return serGroupId;
        }
        if (serGroupName == null || serGroupName.isEmpty()) {
            serGroupName = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
        }
        SerialGroup group = new SerialGroup();
        group.setNodeid(infoSnippet.getNodeid());
        group.setGroupName(serGroupName);

        String createSerialGroup = OISEditorProcessor.createSerialGroup(group);
        return createSerialGroup;
    }

    /**
     * Records a conflict decision so later conflict checks and serial numbering see it. COVER adds
     * the overwritten id once. Every other type adds a map for the snippet to the RENAME list and
     * may create a merge or version group along the way.
     */
    public void addToConflictCache(ConflictResolutionEx.ResolutionType type, InfoSnippet info, Object value) {
        Map<String, Object> mapdata = null;
        if (value instanceof Map) {
            mapdata = (Map<String, Object>) value;
        }
        //添加覆盖
        if (type.equals(ConflictResolutionEx.ResolutionType.COVER)) {
            List<Object> covers = conflictCache.get(ConflictResolutionEx.ResolutionType.COVER);
            if (covers == null) {
                covers = new ArrayList<Object>();
                conflictCache.put(ConflictResolutionEx.ResolutionType.COVER, covers);
            }
            // mapdata must be non-null here, so COVER callers have to pass a Map value.
            if (!covers.contains(mapdata.get("coverid"))) {
                covers.add(mapdata.get("coverid"));
            }
        }
        //重命名、副本、合并到系列或版本
        else {
            List<Object> renames = conflictCache.get(ConflictResolutionEx.ResolutionType.RENAME);
            if (renames == null) {
                renames = new ArrayList<Object>();
                conflictCache.put(ConflictResolutionEx.ResolutionType.RENAME, renames);
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            // With no snippet (as from addToSaveSerialGroup) the call only ensures the RENAME list
            // exists and records nothing, which keeps every RENAME entry holding an "info".
            if (info == null) {
                map.put("group", value);
                return;
            } else {
                map.put("info", info);
            }
            // For RENAME and COPY, a title in mapdata is written into the snippet itself as well
            // as the cache. The snippet's group id and number or version are recorded so later
            // checks see them.
            if (type.equals(ConflictResolutionEx.ResolutionType.RENAME) ||
                    type.equals(ConflictResolutionEx.ResolutionType.COPY)) {
                if (mapdata != null) {
                    map.put("localtitle", mapdata.get("localtitle"));
                    info.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()),
                            mapdata.get("localtitle"));
                } else {
                    map.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(info));
                }
                if (info.getInfoType() == InfoType.GROUP_SERIAL) {
                    map.put("sergroupid", info.getSerialGroupId());
                    map.put("serialno", InfoSnippetHelper.getSerialnoByInfo(info));
                }
                if (info.getInfoType() == InfoType.GROUP_VERSION) {
                    map.put("vergroupid", info.getVersionGroupId());
                    map.put("version", InfoSnippetHelper.getVersionByInfo(info));
                }
            } else if (type.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                map.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(info));
                map.put("serialno", mapdata.get("serialno"));
                info.getMainstruct().put("serialno", mapdata.get("serialno"));
                // With no target group, a new serial group named after the snippet is created and
                // queued. It is also returned to the caller through mapdata under "sergroup".
                Object sergroupid = mapdata.get("sergroupid");
                if (sergroupid == null) {
                    SerialGroup group = new SerialGroup();
                    group.setId(DataStoreUtil.createGlobalID());
                    group.setNodeid(info.getNodeid());
                    group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(info));
                    List<Object> serGroupList = conflictCache.get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
                    if (serGroupList == null) {
                        serGroupList = new ArrayList<Object>();
                        conflictCache.put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, serGroupList);
                    }
                    serGroupList.add(group);
                    mapdata.put("sergroup", group);
                    addToSaveSerialGroup(group);
                    info.setSerialGroupId(group.getId());
                    //合并已存在单条
                    Object objInfoSer = mapdata.get("info_ser");
                    if (objInfoSer != null) {
                        InfoSnippet cacheInfo = (InfoSnippet) objInfoSer;
                        cacheInfo.setSerialGroupId(group.getId());
                        cacheInfo.getMainstruct().put("serialno", 1);
                    }
                    //合并源单条
                    Object objInfoidSer = mapdata.get("infoid_ser");
                    if (objInfoidSer != null) {
                        InfoSnippet infoSer = OISEditorProcessor.getInfoSnippet(objInfoidSer.toString(), "", false);
                        infoSer.getMainstruct().put("serialno", 1);
                        infoSer.setSerialGroupId(group.getId());
                        this.addToSaveInfoList(infoSer);
                        //加入重命名缓存
                        HashMap<String, Object> mapSingleInfo = new HashMap<>();
                        mapSingleInfo.put("info", infoSer);
                        mapSingleInfo.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(infoSer));
                        mapSingleInfo.put("sergroupid", infoSer.getSerialGroupId());
                        mapSingleInfo.put("serialno", InfoSnippetHelper.getSerialnoByInfo(infoSer));
                        if (!renames.contains(mapSingleInfo)) {
                            renames.add(mapSingleInfo);
                        }
                    }
                } else {
                    map.put("sergroupid", sergroupid.toString());
                    info.setSerialGroupId(sergroupid.toString());
                }
            } else if (type.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
                map.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(info));
                map.put("version", mapdata.get("version"));
                info.getMainstruct().put("version", mapdata.get("version"));
                Object vergroupid = mapdata.get("vergroupid");
                if (vergroupid == null) {
                    VersionGroup group = new VersionGroup();
                    group.setId(DataStoreUtil.createGlobalID());
                    group.setNodeid(info.getNodeid());
                    group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(info));
                    List<Object> verGroupList = conflictCache.get(ConflictResolutionEx.ResolutionType.VERSION);
                    if (verGroupList == null) {
                        verGroupList = new ArrayList<>();
                        conflictCache.put(ConflictResolutionEx.ResolutionType.VERSION, verGroupList);
                    }
                    verGroupList.add(group);
                    mapdata.put("vergroup", group);
                    Object objInfoVer = mapdata.get("info_ver");
                    info.setVersionGroupId(group.getId());
                    addToSaveVersionGroup(group);
                    //合并已存在单条
                    if (objInfoVer != null) {
                        InfoSnippet cacheInfo = (InfoSnippet) objInfoVer;
                        cacheInfo.setVersionGroupId(group.getId());
                        cacheInfo.getMainstruct().put("version",
                                InfoSnippetHelper.getLocalTitleByInfo(cacheInfo));
                    }
                    //合并源单条
                    Object objInfoidVer = mapdata.get("infoid_ver");
                    if (objInfoidVer != null) {
                        InfoSnippet infoVer = OISEditorProcessor.getInfoSnippet(objInfoidVer.toString(), "", false);
                        infoVer.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoVer));
                        infoVer.setVersionGroupId(group.getId());
                        this.addToSaveInfoList(infoVer);
                        //加入重命名缓存
                        HashMap<String, Object> mapSingleInfo = new HashMap<>();
                        mapSingleInfo.put("info", infoVer);
                        mapSingleInfo.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(infoVer));
                        mapSingleInfo.put("vergroupid", infoVer.getVersionGroupId());
                        mapSingleInfo.put("version", InfoSnippetHelper.getVersionByInfo(infoVer));
                        if (!renames.contains(mapSingleInfo)) {
                            renames.add(mapSingleInfo);
                        }
                    }
                } else {
                    map.put("vergroupid", vergroupid.toString());
                    info.setVersionGroupId(vergroupid.toString());
                }
            }
            // HashMap equality compares entries, so an identical entry already in the list is not
            // added again.
            if (!renames.contains(map)) {
                renames.add(map);
            }
        }
    }


    public Map<ConflictResolutionEx.ResolutionType, List<Object>> getConflictCache() {
        return conflictCache;
    }

    /**
     * Runs only in general mode. Each source group is checked by name at the destination and then
     * recreated or dropped; this fills listSaveSerialGroup, listSaveVersionGroup and
     * mapSrcGroupid. checkGroup is true only while these checks run.
     */
    private void copyGroup() {
        if (sequence || version) {
            return;
        } else {
            setCheckGroup(true);
            if (listLoadSerialGroup != null && !listLoadSerialGroup.isEmpty()) {
                for (int i = 0; i < listLoadSerialGroup.size(); i++) {
                    SerialGroup group = listLoadSerialGroup.get(i);
                    checkSerialGroupName(group.getId(), group.getGroupName());
                }
            }

            if (listLoadVersionGroup != null && !listLoadVersionGroup.isEmpty()) {
                for (int i = 0; i < listLoadVersionGroup.size(); i++) {
                    VersionGroup group = listLoadVersionGroup.get(i);
                    checkVersionGroupName(group.getId(), group.getGroupName());
                }
            }
            setCheckGroup(false);
        }
    }

    /**
     * Fires event 15 with the group name and checks it against the destination and the conflict
     * cache. On conflict it sets block, fires event 0 and polls every second until another thread
     * clears block. An interrupt is logged and the wait goes on.
     */
    private void checkSerialGroupName(String groupid, String groupname) {
        ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(15, this);
        event.setData(groupname);
        fireISEditorModelChanged(event);
        Map<String, Object> mapdata = new HashMap<String, Object>();
        mapdata.put("usetype", OISEditorFactory.OISEditorType.GROUP);
        mapdata.put("percpath", percpath);
        mapdata.put("localtitle", groupname);
        mapdata.put("attachCheck", getConflictCache());
        conflict = new ConflictResolutionEx(mapdata);
        conflict.startcheck();
        if (conflict.isConflict()) {
            block = true;
            fireISEditorModelChanged(new ISEditorModelChangeEvent(0, this));
            //阻塞线程
            while (block) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
            // ignore drops the group's members from mapLoadIs. Otherwise the group is recreated
            // under the name chosen in curGroupName.
            if (ignore) {
                removeGroupInfo(groupid);
            } else {
                SerialGroup group = new SerialGroup();
                // MOVE keeps the source group id so saveGroup updates the group instead of
                // creating it. Other types get a fresh global id.
                if (editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                    group.setId(groupid);
                } else {
                    group.setId(DataStoreUtil.createGlobalID());
                }
                group.setNodeid(OISEditorTool.getNodeId(percpath));
                group.setGroupName(getCurGroupName());
                addToSaveSerialGroup(group);
                // Records source → destination so each member can find its new group later.
                addToNewGroupIdMap(groupid, group.getId());
            }
        } else {
            SerialGroup group = new SerialGroup();
            if (editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                group.setId(groupid);
            } else {
                group.setId(DataStoreUtil.createGlobalID());
            }
            group.setNodeid(OISEditorTool.getNodeId(percpath));
            group.setGroupName(groupname);
            addToSaveSerialGroup(group);
            addToNewGroupIdMap(groupid, group.getId());
        }
    }

    private void checkVersionGroupName(String groupid, String groupname) {
        ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(15, this);
        event.setData(groupname);
        fireISEditorModelChanged(event);
        Map<String, Object> mapdata = new HashMap<String, Object>();
        mapdata.put("usetype", OISEditorFactory.OISEditorType.GROUP);
        mapdata.put("percpath", percpath);
        mapdata.put("localtitle", groupname);
        mapdata.put("attachCheck", getConflictCache());
        conflict = new ConflictResolutionEx(mapdata);
        conflict.startcheck();
        if (conflict.isConflict()) {
            block = true;
            fireISEditorModelChanged(new ISEditorModelChangeEvent(0, this));
            //阻塞线程
            while (block) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
            if (ignore) {
                removeGroupInfo(groupid);
            } else {
                VersionGroup group = new VersionGroup();
                if (editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                    group.setId(groupid);
                } else {
                    group.setId(DataStoreUtil.createGlobalID());
                }
                group.setNodeid(OISEditorTool.getNodeId(percpath));
                group.setGroupName(getCurGroupName());
                addToSaveVersionGroup(group);
                addToNewGroupIdMap(groupid, group.getId());
            }
        } else {
            VersionGroup group = new VersionGroup();
            if (editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                group.setId(groupid);
            } else {
                group.setId(DataStoreUtil.createGlobalID());
            }
            group.setNodeid(OISEditorTool.getNodeId(percpath));
            group.setGroupName(groupname);
            addToSaveVersionGroup(group);
            addToNewGroupIdMap(groupid, group.getId());
        }
    }

    /**
     * Once a group's entry is removed from mapLoadIs, its members are not merged into the load
     * queue and deleteSrcGroup leaves that group alone.
     */
    private void removeGroupInfo(String groupid) {
        if (mapLoadIs != null) {
            mapLoadIs.remove(groupid);
        }
    }

    private void addToNewGroupIdMap(String srcGroupid, String destGroupid) {
        if (mapSrcGroupid == null) {
            mapSrcGroupid = new HashMap<String, String>();
        }
        mapSrcGroupid.put(srcGroupid, destGroupid);
    }

    /**
     * Queues the group for saveGroup. The conflict cache call with a null snippet only ensures the
     * RENAME list exists.
     */
    private void addToSaveSerialGroup(SerialGroup group) {
        if (listSaveSerialGroup == null) {
            listSaveSerialGroup = new ArrayList<SerialGroup>();
        }
        listSaveSerialGroup.add(group);
        addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, null, group);
    }

    private void addToSaveVersionGroup(VersionGroup group) {
        if (listSaveVersionGroup == null) {
            listSaveVersionGroup = new ArrayList<VersionGroup>();
        }
        listSaveVersionGroup.add(group);
        addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, null, group);
    }

    public void addToDeleteMap(InfoSnippet info, String srcIsid) {
        if (mapDeleteSrcId == null) {
            mapDeleteSrcId = new HashMap<InfoSnippet, String>();
        }
        mapDeleteSrcId.put(info, srcIsid);
    }

    /**
     * Callers pass the new snippet first, so the key is the new snippet and the value is the
     * stored snippet it came from.
     */
    public void addToLoadInfoMap(InfoSnippet srcInfo, InfoSnippet destInfo) {
        if (mapLoadInfo == null) {
            mapLoadInfo = new HashMap<InfoSnippet, InfoSnippet>();
        }
        mapLoadInfo.put(srcInfo, destInfo);
    }

    /**
     * Takes a moved snippet out of the delete map and stops reusing its source group. That group
     * leaves listLoadSerialGroup (or the version list), its pending copy gets a fresh id, pending
     * snippets are retargeted, and mapSrcGroupid maps the old id to the new one. For example, with
     * group G, the pending G becomes N and members of G now point at N.
     */
    public void removeFromDeleteMap(InfoSnippet info) {
        if (mapDeleteSrcId != null) {
            String srcIsid = mapDeleteSrcId.get(info);
            InfoSelect selectInfoFromCache = OISEditorProcessor.selectInfoFromCache(srcIsid);
            if (selectInfoFromCache.getInfoType() == InfoType.GROUP_SERIAL) {
                if (listLoadSerialGroup != null && !listLoadSerialGroup.isEmpty()) {
                    SerialGroup group = null;
                    for (int i = 0; i < listLoadSerialGroup.size(); i++) {
                        if (listLoadSerialGroup.get(i).getId().equals(selectInfoFromCache.getSerGroupId())) {
                            group = listLoadSerialGroup.get(i);
                            break;
                        }
                    }
                    if (group != null) {
                        listLoadSerialGroup.remove(group);
                        String newGroupId = DataStoreUtil.createGlobalID();
                        // listSaveSerialGroup must be non-null here, which holds once copyGroup
                        // has queued the source group.
                        for (SerialGroup serialGroup : listSaveSerialGroup) {
                            if (serialGroup.getId().equals(group.getId())) {
                                serialGroup.setId(newGroupId);
                            }
                        }
                        if (listSaveInfo != null) {
                            for (InfoSnippet is : listSaveInfo) {
                                if (is.getSerialGroupId() != null && is.getSerialGroupId().equals(group.getId())) {
                                    is.setSerialGroupId(newGroupId);
                                }
                            }
                        }
                        if (isList != null) {
                            for (InfoSnippet is : isList) {
                                if (is.getSerialGroupId() != null && is.getSerialGroupId().equals(group.getId())) {
                                    is.setSerialGroupId(newGroupId);
                                }
                            }
                        }
                        mapSrcGroupid.put(group.getId(), newGroupId);
                    }
                }
            } else if (selectInfoFromCache.getInfoType() == InfoType.GROUP_VERSION) {
                if (listLoadVersionGroup != null && !listLoadVersionGroup.isEmpty()) {
                    VersionGroup group = null;
                    for (int i = 0; i < listLoadVersionGroup.size(); i++) {
                        if (listLoadVersionGroup.get(i).getId().equals(selectInfoFromCache.getVerGroupId())) {
                            group = listLoadVersionGroup.get(i);
                        }
                    }
                    if (group != null) {
                        listLoadVersionGroup.remove(group);
                        String newGroupId = DataStoreUtil.createGlobalID();
                        for (VersionGroup versionGroup : listSaveVersionGroup) {
                            if (versionGroup.getId().equals(group.getId())) {
                                versionGroup.setId(newGroupId);
                            }
                        }
                        if (listSaveInfo != null) {
                            for (InfoSnippet is : listSaveInfo) {
                                if (is.getVersionGroupId() != null && is.getVersionGroupId().equals(group.getId())) {
                                    is.setVersionGroupId(newGroupId);
                                }
                            }
                        }
                        if (isList != null) {
                            for (InfoSnippet is : isList) {
                                if (is.getVersionGroupId() != null && is.getVersionGroupId().equals(group.getId())) {
                                    is.setVersionGroupId(newGroupId);
                                }
                            }
                        }
                        mapSrcGroupid.put(group.getId(), newGroupId);
                    }
                }
            }
            mapDeleteSrcId.remove(info);
        }
    }

    /**
     * Also adds the snippet to the RENAME cache with an empty value, so its title and serial
     * number count in later checks.
     */
    private void addToSaveInfoList(InfoSnippet info) {
        if (listSaveInfo == null) {
            listSaveInfo = new ArrayList<InfoSnippet>();
        }
        listSaveInfo.add(info);
        addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, info, "");
    }

    /**
     * Saves in dependency order: groups, then updated existing snippets, then each waiting
     * snippet. For each it fires -1, copies source attachments, skips missing files, applies COVER
     * deletions and then creates, or for MOVE updates, the snippet. It finishes by deleting temp
     * files, applying group rules and firing 10 if cancelled or 1 otherwise.
     */
    class SaveImportThread extends Thread {
        @Override
        public void run() {
            start = true;
            OriLog.getLogger(getClass()).info("Start SaveImportThread...");
            saveGroup();
            saveSingleInfos();
            for (int i = 0; i < isList.size(); i++) {
                infoSnippet = isList.get(i);
                fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorImportModel.this));
                // Copies the source's unstructured data onto the new snippet and collects any
                // temporary files it returns for later deletion.
                if (mapLoadInfo != null && mapLoadInfo.containsKey(infoSnippet)) {
                    List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(
                            mapLoadInfo.get(infoSnippet), infoSnippet);
                    getListTempFiles().addAll(handleUnstrucData);
                }
                UnstruData unstruData = infoSnippet.getUnstruData();
                // After cancellation, non-MOVE snippets are skipped and their attachments logged
                // as cancelled. MOVE ignores the flag, so a move always runs to the end.
                if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                    if (unstruData != null && unstruData.getPath() != null) {
                        log.error("Import file canceled by User.");
                        addToErrorFilepathList(unstruData.getPath(), ERRTYPE_CANCEL);
                    }
                } else {
                    if (unstruData != null && unstruData.getPath() != null) {
                        File file = new File(unstruData.getPath());
                        // A vanished attachment is reported, and the snippet is skipped rather
                        // than saved without it.
                        if (!file.exists()) {
                            log.error("Import file failed,file not exist:" + unstruData.getPath());
                            addToErrorFilepathList(unstruData.getPath(), ERRTYPE_FILE_NOT_EXIST);
                            continue;
                        }
                    }
                    OriLog.getLogger(getClass()).info("begin handle conflict...");
                    // Runs before saving, so an overwritten snippet is deleted first.
                    handConflict();
                    OriLog.getLogger(getClass()).info("begin save info...");
                    if (infoSnippet.getSource() == null) {
                        InfoSource source = new InfoSource();
                        source.setAbilityType("1");
                        source.setSrcType(1);
                        source.setSrcChannel("OriExplorer");
                        infoSnippet.setSource(source);
                    } else {
                        infoSnippet.getSource().setAbilityType("1");
                    }

                    String createInfoId = null;
                    if (getEditorType().equals(OISEditorFactory.OISEditorType.MOVE)) {
                        createInfoId = OISEditorProcessor.updateInfoSnippet(infoSnippet);
                    } else {
                        createInfoId = OISEditorProcessor.createInfoSnippet(infoSnippet);
                    }
                    if (createInfoId != null && !createInfoId.isEmpty()) {
                        listIsid.add(createInfoId);
                    }
                }
            }
            OriLog.getLogger(getClass()).info("begin delete temp file...");
            // Only the most recent resolver's files are deleted here. Files from earlier
            // resolutions were added to the temp list and go with deleteTempFile.
            if (resolver != null) {
                resolver.deleteTempFiles();
            }
            deleteTempFile();
            handleInfoGroupRule();
            OriLog.getLogger(getClass()).info("delete temp file over");
            if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                start = false;
                fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));
            } else {
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorImportModel.this));
                start = false;
            }
        }
    }

    /**
     * Parses a .is file synchronously for the group import methods. A missing file or a failed
     * parse is added to the error list, and null is returned. The resolver is kept in the field
     * and its temp files are added to the shared list.
     */
    public InfoSnippet resolveIsFile(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            log.error("Import IS file failed,file donot exist:" + filepath);
            addToErrorFilepathList(filepath, ERRTYPE_FILE_NOT_EXIST);
            return null;
        }
        InfoSnippet info = null;
        try {
            resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath, filepath);
            if (resolver == null) {
                addToErrorFilepathList(filepath, ERRTYPE_FILE_ERROR);
                log.error("OISEditorProcessor.resolveToInfoSnippetByNodeid failed.");
                return null;
            }
            info = resolver.getInfo();
            initBusinessData(info, true);
            if (resolver.getListTempfile() != null) {
                getListTempFiles().addAll(resolver.getListTempfile());
            }
        } catch (Exception e) {
            addToErrorFilepathList(filepath, ERRTYPE_FILE_ERROR);
            log.error(OriLog.logStack(e));
            return null;
        }
        return info;
    }

    /**
     * Asynchronous .is parse for plain IMPORT. Each failure path reports the error, drops the head
     * of pathlist and calls doNextOrSave on this thread to move on. On success the snippet is
     * queued, the head removed and -5 fired.
     */
    class ResolveIsFileThread extends Thread {
        @Override
        public void run() {
            File file = new File(curpath);
            if (!file.exists()) {
                log.error("Import IS file failed,file donot exist:" + curpath);
                addToErrorFilepathList(curpath, ERRTYPE_FILE_NOT_EXIST);
                pathlist.remove(0);
                doNextOrSave();
                return;
            }
            fireISEditorModelChanged(new ISEditorModelChangeEvent(7, OISEditorImportModel.this));
            try {
                resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath, curpath);
                if (resolver == null) {
                    addToErrorFilepathList(curpath, ERRTYPE_FILE_ERROR);
                    log.error("OISEditorProcessor.resolveToInfoSnippetByNodeid failed.");
                    pathlist.remove(0);
                    doNextOrSave();
                    return;
                }
                infoSnippet = resolver.getInfo();
                initBusinessData(infoSnippet, true);
                isList.add(infoSnippet);
                if (resolver.getListTempfile() != null) {
                    getListTempFiles().addAll(resolver.getListTempfile());
                }
            } catch (Exception e) {
                addToErrorFilepathList(curpath, ERRTYPE_FILE_ERROR);
                log.error(OriLog.logStack(e));
                pathlist.remove(0);
                doNextOrSave();
                return;
            }
            pathlist.remove(0);
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
        }
    }

    /**
     * Saves the prepared infoSnippet and every remaining file in pathlist as one serial group. The
     * first snippet's fields, persons, title and annotations are shared as a template. The loop
     * starts at -1 so the prepared snippet itself is saved first.
     */
    class SequenceSaveImportThread extends Thread {
        @Override
        public void run() {
            start = true;
            OriLog.getLogger(getClass()).info("Start SequenceSaveImportThread...");
            // The group is created immediately. If that fails, the thread ends with event 1 and
            // nothing is saved.
            serGroupId = createSerGroup();
            if (serGroupId == null || serGroupId.isEmpty()) {
                log.error("create serial group error.");
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                start = false;
                return;
            }
            // struct is a single MainStruct that is set on every snippet and rewritten each round,
            // so each snippet has to be persisted before the next iteration changes it.
            MainStruct struct = infoSnippet.getMainstruct();
            List<Person> persons = infoSnippet.getPersons();
            String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
            List<Annotation> annotations = infoSnippet.getAnnotations();
            int serialNo = OISEditorProcessor.getMaxSerialNo(serGroupId);
            for (int i = -1; i < pathlist.size(); i++) {
                OriLog.getLogger(getClass()).info("begin import the " + (i + 1) + " file...");
                if (stop) {
                    setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
                } else {
                    // The progress text is the shared title plus a running number, for example
                    // "Title_2" at i = 0.
                    returnmsg = localtitle + "_" + (i + 2);
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(6, this));
                }
                String exttype = OFileTool.getExtensionName(curpath);
                if (i > -1) {
                    curpath = pathlist.get(i);
                    exttype = OFileTool.getExtensionName(curpath).toLowerCase();
                    //is文件导入
                    if (exttype.equals(OISEditorImportModel.ISFILEFORMAT)) {
                        resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath, curpath);
                        if (resolver == null) {
                            addToErrorFilepathList(curpath, ERRTYPE_FILE_ERROR);
                            log.error("OISEditorProcessor.resolveToInfoSnippetByNodeid failed.");
                            continue;
                        }
                        infoSnippet = resolver.getInfo();
                        initBusinessData(infoSnippet, true);
                    }
                    //正常文件
                    else {
                        infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
                        struct.put("orititle", OFileTool.getFileNameNoEx(new File(curpath).getName()));
                        initBusinessData(infoSnippet, false);
                        UnstruData unstrcData = new UnstruData();
                        if (exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) {
                            HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
                            try {
                                //创建htmlx文件
                                File fileTemp = new File(curpath);
                                if (!fileTemp.exists()) {
                                    log.error("Import file failed,file donot exist:" + curpath);
                                    unstrcData.setPath(curpath);
                                } else {
                                    String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
                                    unstrcData.setFormat("htmlx");
                                    unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
                                    unstrcData.setPath(htmlxFilePath);
                                    htmlUtil.deleteTempFile();
                                    getListTempFiles().add(htmlxFilePath);
                                }
                            } catch (Exception ex) {
                                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                            }
                        } else {
                            unstrcData.setFormat(exttype);
                            unstrcData.setSize(OFileTool.getFileSize(curpath));
                            unstrcData.setPath(curpath);
                        }
                        infoSnippet.setUnstruData(unstrcData);
                    }
                    infoSnippet.putAnnotations(annotations);
                }
                UnstruData unstruData = infoSnippet.getUnstruData();
                if (stop) {
                    if (unstruData != null && unstruData.getPath() != null) {
                        log.error("Import file failed,cancel by User.");
                        addToErrorFilepathList(unstruData.getPath(), ERRTYPE_CANCEL);
                    }
                } else {
                    if (unstruData != null && unstruData.getPath() != null) {
                        File file = new File(unstruData.getPath());
                        if (!file.exists()) {
                            log.error("Import file failed,file donot exist:" + unstruData.getPath());
                            addToErrorFilepathList(unstruData.getPath(), ERRTYPE_FILE_NOT_EXIST);
                            continue;
                        }
                    }
                    OriLog.getLogger(getClass()).info("the imported file:" + curpath);
                    // Numbers continue from the stored maximum. For example, with max 3, i = -1
                    // gives 4, i = 0 gives 5, and i = 1 gives 6.
                    struct.put("serialno", serialNo + i + 2);
                    if (InfoSnippetHelper.isEnableVersion(infoSnippet.getIstemplate())) {
                        struct.put("version", "");
                    }
                    // Each file's own creation time replaces the shared value before struct is
                    // attached.
                    if (infoSnippet.getMainstruct().containsKey("createdtime")) {
                        struct.put("createdtime", infoSnippet.getMainstruct().get("createdtime"));
                    }
                    infoSnippet.setMainstruct(struct);
                    infoSnippet.setPersons(persons);
                    Object objSource = params.get("source");
                    if (objSource != null) {
                        infoSnippet.setSource((InfoSource) objSource);
                    } else {
                        InfoSource source = new InfoSource();
                        source.setSrcChannel("OriExplorer");
                        source.setSrcType(1);
                        infoSnippet.setSource(source);
                    }

                    if (infoSnippet.getSource() == null) {
                        InfoSource source = new InfoSource();
                        source.setAbilityType("1");
                        infoSnippet.setSource(source);
                    } else {
                        infoSnippet.getSource().setAbilityType("1");
                    }

                    infoSnippet.setSerialGroupId(serGroupId);
                    String newIsid = OISEditorProcessor.createInfoSnippet(infoSnippet);
                    listIsid.add(newIsid);
                    OriLog.getLogger(getClass()).info("save info over");
                    OriLog.getLogger(getClass()).info("begin delete temp file...");
                    if (resolver != null) {
                        resolver.deleteTempFiles();
                    }
                    OriLog.getLogger(getClass()).info("delete temp file over...");
                }
            }
            deleteTempFile();
            handleInfoGroupRule();
            if (stop) {
                log.info("Cancel SequenceImportInfo Success");
                fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));
                start = false;
            } else {
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                OriLog.getLogger(getClass()).info("Completed SequenceSaveImportThread");
                start = false;
            }
        }
    }

    /**
     * Saves waiting snippets like SaveImportThread, but also handles titles and versions per
     * snippet. An empty title gets a numbered default from a shared counter, and a duplicate title
     * takes the conflict checker's COPY suggestion. A version missing or already used in the group
     * is made unique.
     */
    class ContinueSaveImportThread extends Thread {
        @Override
        public void run() {
            start = true;
            OriLog.getLogger(getClass()).info("Start SequenceSaveImportThread...");
            saveGroup();
            saveSingleInfos();
            String localTitle = "";
            String createId = "";
            String topicKey = "";
            int count = 0;
            //查重数据
            Map<String, Object> mapdata = new HashMap<String, Object>();
            for (int i = 0; i < isList.size(); i++) {
                infoSnippet = isList.get(i);
                if (mapLoadInfo != null && mapLoadInfo.containsKey(infoSnippet)) {
                    // Skips a loaded snippet only when the type is not MOVE and stop is set.
                    if (!(getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) || !stop)) {
                        continue;
                    }
                    List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(
                            mapLoadInfo.get(infoSnippet), infoSnippet);
                    getListTempFiles().addAll(handleUnstrucData);
                }
                UnstruData unstruData = infoSnippet.getUnstruData();
                if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                    if (unstruData != null && unstruData.getPath() != null) {
                        log.error("Import file failed,cancel by User.");
                        addToErrorFilepathList(unstruData.getPath(), ERRTYPE_CANCEL);
                    }
                } else {
                    if (unstruData != null && unstruData.getPath() != null) {
                        File file = new File(unstruData.getPath());
                        if (!file.exists()) {
                            log.error("Import file failed,file donot exist:" + unstruData.getPath());
                            addToErrorFilepathList(unstruData.getPath(), ERRTYPE_FILE_NOT_EXIST);
                            continue;
                        }
                    }
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, this));
                    // percpath follows each snippet's node, so the duplicate check runs against
                    // that node.
                    percpath = infoSnippet.getNodeid();
                    handConflict();
                    localTitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
                    if (localTitle == null || localTitle.isEmpty()) {
                        // The "newISCount" value in OISEditorCache numbers default titles across
                        // runs. For example, a value of 3 gives the default title formatted with 3
                        // and stores 4.
                        count = Integer.parseInt(OISEditorCache.getObjectFromCache("newISCount").toString());
                        topicKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
                        localTitle = String.format(
                                adapter.getLocalString("ISEditor_WholePanel_DefalutTitle"), count);
                        infoSnippet.getMainstruct().put(topicKey, localTitle);
                        count += 1;
                        OISEditorCache.putObjectToCache("newISCount", count);
                    }
                    mapdata.clear();
                    mapdata.put("usetype", OISEditorFactory.OISEditorType.IMPORT);
                    mapdata.put("percpath", percpath);
                    mapdata.put("localtitle", localTitle);
                    mapdata.put("sergroupid", infoSnippet.getSerialGroupId());
                    mapdata.put("vergroupid", infoSnippet.getVersionGroupId());
                    mapdata.put("version", InfoSnippetHelper.getVersionByInfo(infoSnippet));
                    conflict = null;
                    conflict = new ConflictResolutionEx(mapdata);
                    //查重结果
                    conflict.startcheck();
                    // On a duplicate the COPY resolution value becomes the title. That value must
                    // be present, because toString is called on it.
                    if (conflict.isConflict()) {
                        String topickey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
                        Object resolutionCopy = conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.COPY);
                        infoSnippet.getMainstruct().put(topickey, resolutionCopy.toString());
                    }
                    // Version snippets need a label unique in their group. An empty label starts
                    // from the title, and an existing label gets a numeric suffix.
                    if (isVersion() || infoSnippet.getInfoType() == InfoType.GROUP_VERSION) {
                        String versionByInfo = InfoSnippetHelper.getVersionByInfo(infoSnippet);
                        if (versionByInfo == null || versionByInfo.isEmpty()) {
                            String defaultVersion = getDefaultVersion(infoSnippet, InfoSnippetHelper.getLocalTitleByInfo(infoSnippet),
                                    infoSnippet.getVersionGroupId(), 0);
                            infoSnippet.getMainstruct().put("version", defaultVersion);
                        } else if (!checkVersion(versionByInfo, infoSnippet.getVersionGroupId())) {
                            String defaultVersion = getDefaultVersion(infoSnippet, versionByInfo,
                                    infoSnippet.getVersionGroupId(), 0);
                            infoSnippet.getMainstruct().put("version", defaultVersion);
                        }
                    }
                    if (infoSnippet.getSource() == null) {
                        InfoSource source = new InfoSource();
                        source.setAbilityType("1");
                        source.setSrcChannel("OriExplorer");
                        source.setSrcType(1);
                        infoSnippet.setSource(source);
                    } else {
                        infoSnippet.getSource().setAbilityType("1");
                    }
                    if (getEditorType().equals(OISEditorFactory.OISEditorType.MOVE)) {
                        createId = OISEditorProcessor.updateInfoSnippet(infoSnippet);
                    } else {
                        createId = OISEditorProcessor.createInfoSnippet(infoSnippet);
                    }
                    if (createId == null || createId.isEmpty()) {
                        log.info("create infosnippet failed.");
                    } else {
                        listIsid.add(createId);
                        log.info("create infosnippet success.isid " + createId);
                    }
                }
            }
            deleteTempFile();
            handleInfoGroupRule();
            if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                log.info("Cancel ContinueSaveInfo Success");
                fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));
                start = false;
            } else {
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                OriLog.getLogger(getClass()).info("Completed SequenceSaveImportThread");
                start = false;
            }
        }
    }

    /**
     * Returns true when no snippet of the version group, within the current snippet's node,
     * already uses curversion. Empty stored versions are ignored.
     */
    private boolean checkVersion(String curversion, String vergroupid) {
        List<InfoSelect> lookISLists = OISEditorProcessor.selectInfoFromCache(
                getInfoSnippet().getNodeid(), "", vergroupid);
        if (lookISLists != null && lookISLists.size() > 0) {
            for (int i = 0; i < lookISLists.size(); i++) {
                InfoSelect view = lookISLists.get(i);
                Object objver = view.getVersion();
                if (objver != null && !objver.toString().isEmpty()
                        && curversion.equals(objver.toString())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the first free label: the base, then base_1, base_2 and so on. For example, with "v"
     * and "v_1" taken it returns "v_2". An empty base becomes the fixed default name. It recurses
     * once per clash.
     */
    private String getDefaultVersion(InfoSnippet info, String versionByInfo, String vergroupid, int num) {
        if (versionByInfo == null || versionByInfo.isEmpty()) {
            //默认版本名
            versionByInfo = "版本";
        }
        String newVersionByInfo = versionByInfo;
        if (num > 0) {
            newVersionByInfo += "_" + num;
        }
        List<InfoSelect> lookISLists = OISEditorProcessor.selectInfoFromCache(
                getInfoSnippet().getNodeid(), "", vergroupid);
        if (lookISLists != null && lookISLists.size() > 0) {
            for (int i = 0; i < lookISLists.size(); i++) {
                InfoSelect view = lookISLists.get(i);
                Object objver = view.getVersion();
                if (objver != null && !objver.toString().isEmpty()) {
                    if (newVersionByInfo.equals(objver.toString())) {
                        return getDefaultVersion(info, versionByInfo, vergroupid, num + 1);
                    }
                }
            }
        }
        return newVersionByInfo;
    }

    /**
     * Only a COVER resolution does anything here. It deletes the snippet being overwritten, with
     * true as the second argument. Other resolution types already changed the snippet in
     * addToConflictCache.
     */
    private void handConflict() {
        if (resolutionMap.get(infoSnippet) != null) {
            Object[] resolution = (Object[]) resolutionMap.get(infoSnippet);
            Map<String, Object> mapdata = (Map<String, Object>) resolution[1];
            if (resolution[0].equals(ConflictResolutionEx.ResolutionType.COVER)) {
                String delisid = (String) mapdata.get("coverid");
                OISEditorProcessor.deleteInfoSnippet(delisid, true);
            }
        }
    }
}
