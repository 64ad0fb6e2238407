/*
 * Runs one batch of the editor's import, copy, move, load and save-as flows. The constructor turns
 * the params map into mode flags, group ids and source lists. init, run on its own thread,
 * prepares the first snippet for the editor type, and each doNextOrSave call prepares one more
 * into isList or, once inputs run out, starts a save thread. New serial and version groups are
 * queued and mirrored into conflictCache, so serial numbers and name checks count unsaved work.
 * Save threads store groups, regrouped snippets and then each item, fire progress events, and stop
 * between items when the volatile stop flag is set.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.constant.SocialRecordEventType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoGroup;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ImportFileUtil;
import com.dordenia.app.explorer.widget.iseditor.util.InfoBussinessUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.explorer.widget.sync.ExplorerAutoSyncManager;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.task.service.TaskService;
import com.dordenia.framework.task.util.TaskConstants;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Extends the panel model. Inherited fields such as infoSnippet, percnode, isTempLate, isid,
 * listIsid, listTempFiles, returncode and returnmsg hold the current item and the results that
 * listeners read after each fired event.
 */
public class OISEditorImportModel extends OISEditorPanelModel {

    /**
     * Extension of files that resolve into a whole snippet through resolveToInfoSnippetByNodeid.
     * Every check compares it with an extension that has already been lowercased. Matching paths
     * are resolved as a snippet instead of being attached as unstructured data.
     */
    public static final String ISFILEFORMAT = ToolUtility.LOCAL_DFORMAT;

    /**
     * Error codes stored in listErrorType at the same index as the failed path in
     * listErrorFilepath. They stand for a missing file, a snippet file that could not be resolved,
     * a user cancel, and a store save that returned no id.
     */
    public static final String ERRTYPE_FILE_NOT_EXIST = "filenotexist";
    public static final String ERRTYPE_FILE_ERROR = "fileerror";
    public static final String ERRTYPE_CANCEL = "cancel";
    public static final String ERRTYPE_SAVEERROR = "saveerror";

    /**
     * Mode flags read from params. Wherever both are tested, the checks are if/else with sequence
     * first, so sequence wins when both are true. single makes copy and move leave items out of
     * their source group.
     */
    private boolean single;
    private boolean sequence;
    private boolean version;
    /**
     * Target groups. An id means the item joins an existing group. A name without an id makes a
     * new group on first use, and the matching id field then holds that group's id, so every later
     * item in the batch takes the join branch.
     */
    private String serGroupId;
    private String serGroupName;
    private String verGroupId;
    private String verGroupName;

    /**
     * Destination node path for new snippets, and an optional title that replaces the file name in
     * plain file import.
     */
    private String percpath;
    private String localtitleParam;

    /**
     * File being imported and the queue of remaining paths. Each step reads and removes index 0,
     * so pathlist shrinks as items are prepared.
     */
    private String curpath;
    private List<String> pathlist;
    /**
     * isList collects prepared snippets in save order. isListParam holds snippets passed in by the
     * caller for IMPORT_INFO and SAVEAS; infoIndex walks it and nothing is removed from it.
     */
    private List<InfoSnippet> isList;
    private List<InfoSnippet> isListParam;
    /**
     * Maps a snippet to Object[] {resolution type, data map}, as stored by addResolution. Only
     * handConflict reads it, and only the COVER type has an effect there.
     */
    private Map<Object, Object> resolutionMap = new HashMap<>();
    /**
     * Result of the last snippet-file resolution. Its temporary files are deleted after saving.
     */
    private IsFileResolverData resolver;

    /**
     * Worker threads. Each start method makes a fresh thread and overwrites its field; the stop
     * methods use the field only to tell whether a run was started.
     */
    private SaveImportThread saveThread;
    private ResolveIsFileThread resolveThread;
    private SequenceSaveImportThread sequenceSaveThread;
    private ContinueSaveImportThread continueSaveThread;

    /**
     * Pending work that name and number checks must see before anything is saved. RENAME holds one
     * map per pending snippet (info, localtitle, group id, serialno or version). COVER holds ids
     * of snippets to overwrite. MERGE2GROUP and VERSION hold groups made while answering
     * conflicts. The whole map is handed to ConflictResolutionEx as attachCheck, and
     * getMaxSerialNo scans RENAME.
     */
    private Map<ConflictResolutionEx.ResolutionType, List<Object>> conflictCache;

    /**
     * Flags from params: whether the UI offers to open the explorer afterwards, and whether the
     * batch is shared or communication content. importShareInfo decides whether addSocialRecord
     * writes a share record.
     */
    private boolean isOpenExplorer;
    private boolean showOpenExplorer;
    private boolean importShareInfo;
    private boolean importCommuInfo;

    private String process;

    private UIAdapterUtil adapter;
    /**
     * start is true while a save thread runs. stop is volatile because the stop methods set it
     * from another thread while a save thread polls it between items.
     */
    private boolean start;
    private volatile boolean stop;

    /**
     * Defaults to true when params omit it. infoIndex points into isListParam: init takes index 0
     * and each doNextOrSave increments it before use.
     */
    private boolean showContinueButton;
    private int infoIndex;

    private Map<String, Object> params;

    /**
     * Last conflict check, kept so the UI can read it through getConflict. block is volatile
     * because the worker spins on it in the group name checks until another thread calls
     * setBlock(false). ignore is then read as the user's answer.
     */
    private ConflictResolutionEx conflict;
    private volatile boolean block = false;
    private boolean ignore = false;
    /**
     * Parallel lists created together by addToErrorFilepathList. Both stay null until the first
     * error, and index i of one matches index i of the other.
     */
    private List<String> listErrorFilepath;
    private List<String> listErrorType;

    /**
     * Source side of LOAD_INFO, COPY and MOVE. listLoadIs holds snippet ids consumed from index 0.
     * mapLoadIs maps a source group id to its member ids and is merged into listLoadIs for copy
     * and move; the two group lists describe those source groups.
     */
    private List<String> listLoadIs;
    private Map<String, List<String>> mapLoadIs;
    private List<SerialGroup> listLoadSerialGroup;
    private List<VersionGroup> listLoadVersionGroup;

    /**
     * Target side, written while items are prepared and read by saveGroup. The group lists hold
     * groups to create or update, and listSaveGroupid the ids saveGroup kept for
     * handleInfoGroupRule. listSaveInfo holds existing snippets pulled into a new group, which
     * must be updated before the new items are saved.
     */
    private List<SerialGroup> listSaveSerialGroup;
    private List<String> listSaveGroupid;
    private List<VersionGroup> listSaveVersionGroup;
    private List<InfoSnippet> listSaveInfo;

    /**
     * Maps a source group id to a destination group id. addToNewGroupIdMap fills it and
     * removeFromDeleteMap rewrites it. copyInfo and moveInfo use it to place group members, and
     * saveGroup updates, instead of creating, a queued group whose id is a key here. Only MOVE
     * keeps the source id on a queued group, so only a move reaches that update.
     */
    private Map<String, String> mapSrcGroupid;
    /**
     * checkGroup is true while group names are checked. curGroupName is the replacement name the
     * UI supplies when a group name clashes.
     */
    private boolean checkGroup = false;
    private String curGroupName;

    /**
     * mapDeleteSrcId links each moved snippet to its source id. mapLoadInfo links each new snippet
     * to the snippet it was built from, so the save loop can carry attachments over.
     */
    private Map<InfoSnippet, String> mapDeleteSrcId;
    private Map<InfoSnippet, InfoSnippet> mapLoadInfo;

    /**
     * When continueSave is set, initBusinessData also adds persons for mail contacts.
     * startSaveImportThread clears it, but by then initBusinessData has already run for the
     * prepared items.
     */
    private boolean continueSave;
    private boolean addGroupInfo;

    //档案的渠道类型
    private ChannelType archivedChannelType;
    //档案的渠道账号
    private String archivedChannelAccount;
    /**
     * Source ids of items skipped because the save was stopped. The save threads add to this list
     * so the caller can report them.
     */
    private List<String> listCancelLoadIs;

    //联系人ID
    private String contactid;

    /**
     * Every params key is optional. A value that is present must have the expected type, or the
     * cast throws ClassCastException. Unset fields stay null or false unless a default is given.
     * returncode starts at 1, with the loading text as returnmsg.
     */
    public OISEditorImportModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> params, int widthWorkPanel, int heightWorkPanel) {
        this.adapter = UIAdapterUtil.getInstance();
        this.editorType = editorType;

        this.params = params;
        Object objPercpath = params.get("percpath");
        if (objPercpath != null) {
            this.percpath = (String) objPercpath;
        }
        Object filepath = params.get("filepath");
        this.pathlist = new ArrayList<>();
        if (filepath != null) {
            // Copied, so removals from pathlist leave the caller's list intact.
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
            // Assigned, not copied. The later remove(0) calls and the add(0, …) merges in copy and
            // move change the caller's list.
            this.listLoadIs = (List<String>) objLoadedIs;
        }
        Object objLoadedMapGroupInfo = params.get("loadedMapGroupidIsids");
        if (objLoadedMapGroupInfo != null) {
            // Also shared with the caller, so removeGroupInfo drops entries from the caller's map.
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
            this.single = (Boolean) objSingleImport;
        }
        Object objSqeImport = params.get("sequenceimport");
        if (objSqeImport != null) {
            this.sequence = (Boolean) objSqeImport;
        }
        Object objVerImport = params.get("versionimport");
        if (objVerImport != null) {
            this.version = (Boolean) objVerImport;
        }
        // When the key is absent, the continue button is shown.
        Object objShowContinueBtn = params.get("param_showcontinuebutton");
        if (objShowContinueBtn != null) {
            this.showContinueButton = (Boolean) objShowContinueBtn;
        } else {
            this.showContinueButton = true;
        }
        Object objInfos = params.get("infosnippets");
        if (objInfos != null) {
            // The value must be an ArrayList or the cast throws. The list is used as given, so a
            // single infosnippet value is appended to the caller's list after its own entries.
            this.isListParam = (ArrayList) objInfos;
        } else {
            this.isListParam = new ArrayList<>();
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
        Object objImportShareInfo = params.get("import_share_info");
        if (objImportShareInfo != null) {
            this.importShareInfo = (Boolean) objImportShareInfo;
        } else {
            this.importShareInfo = false;
        }
        Object objImportCommuInfo = params.get("import_commu_info");
        if (objImportCommuInfo != null) {
            this.importCommuInfo = (Boolean) objImportCommuInfo;
        } else {
            this.importCommuInfo = false;
        }
        Object objSwitchpath = params.get("switchpath");
        if (objSwitchpath != null) {
            this.switchPath = objSwitchpath.toString();
        }
        // Archive channel type and account are stamped onto every snippet by initBusinessData,
        // snippet files included.
        Object channelType = params.get("archivedchanneltype");
        if (channelType != null) {
            this.archivedChannelType = (ChannelType) channelType;
        }
        Object channelAccount = params.get("archivedchannelaccount");
        if (channelAccount != null) {
            this.archivedChannelAccount = channelAccount.toString();
        }
        // When set, each snippet created by a plain file import or by the continue save is linked
        // to this contact.
        Object contactidObj = params.get("contactid");
        if (contactidObj != null) {
            this.contactid = (String) contactidObj;
        }

        this.widthWorkPanel = widthWorkPanel;
        this.heightWorkPanel = heightWorkPanel;
        this.isList = new ArrayList<>();
        this.conflictCache = new HashMap<>();
        // Always created, so the save threads can add to it without a null check.
        listCancelLoadIs = new ArrayList<>();
        this.isOpenExplorer = false;
        this.start = false;
        this.stop = false;
        this.continueSave = false;
        this.process = "";
        this.returncode = 1;
        this.returnmsg = adapter.getLocalString("Import_Tip_Loading");
    }

    /**
     * init runs on a new thread because it reads the store and can sleep in a loop until another
     * thread clears block. Calling it on the thread that answers a group conflict would never
     * return.
     */
    public void startInitThread() {
        Thread initThread = new Thread() {
            public void run() {
                init();
            }
        };
        initThread.setName("Save Import InfoSnippet");
        initThread.start();
    }

    /**
     * Sets the import title and fires event code -12, then prepares the first item by editor type.
     * IMPORT, IMPORT_INFO, SAVEAS and LOAD_INFO fire code 12 once prepared. COPY and MOVE fire 12
     * or 14 inside their own init methods. Any other type gets only the first event.
     */
    private void init() {
        this.setFrameTitle(adapter.getLocalString("ISEditor_ImportModel_Title_Import"));
        fireISEditorModelChanged(new ISEditorModelChangeEvent(-12, this));

        switch (this.editorType) {
            case IMPORT:
                initImportFile();
                fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
                break;
            case IMPORT_INFO:
                this.returnmsg = adapter.getLocalString("ISEditor_Tip_Handling");
                fireISEditorModelChanged(new ISEditorModelChangeEvent(-12, this));
                // IMPORT_INFO needs a target group id before any item is grouped. If none can be
                // made, code 14 is fired and no item is prepared.
                if (!handlGroupImport()) {
                    log.error("handlGroupImport error");
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
                    break;
                }
                // Loaded source groups are name-checked here, so their conflicts are answered
                // before any item is grouped.
                if (sequence || version) {
                    copyGroup();
                }
                initImportInfo();
                fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
                break;
            case SAVEAS:
                initImportInfo();
                fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
                break;
            case LOAD_INFO:
                initLoadInfo();
                fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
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
     * For each active mode, a given id is kept. Otherwise a name is required; it is checked
     * against existing groups, possibly waiting for the user, and the new group's id is taken.
     * Returns false when a mode is on with neither id nor name, or when the user ignored the
     * clashing name. Example: sequence on, serGroupId empty, serGroupName set and free: a group
     * with a fresh id is queued and serGroupId becomes that id.
     */
    private boolean handlGroupImport() {
        if (this.sequence) {
            if (this.serGroupId == null || this.serGroupId.isEmpty()) {
                if (this.serGroupName == null || this.serGroupName.isEmpty()) {
                    return false;
                } else {
                    // checkGroup is true only while the name check runs; isCheckGroup exposes it
                    // to listeners.
                    setCheckGroup(true);
                    InfoGroup group = checkSerialGroupName(null, this.serGroupName);
                    setCheckGroup(false);
                    if (group == null) {
                        return false;
                    }
                    // checkSerialGroupName is called with a null source id, so no mapping is
                    // recorded and the returned group's id becomes the target.
                    this.serGroupId = group.getId();
                }
            }
        }
        if (this.version) {
            if (this.verGroupId == null || this.verGroupId.isEmpty()) {
                if (this.verGroupName == null || this.verGroupName.isEmpty()) {
                    return false;
                } else {
                    setCheckGroup(true);
                    InfoGroup group = checkVersionGroupName(null, this.verGroupName);
                    setCheckGroup(false);
                    if (group == null) {
                        return false;
                    }
                    this.verGroupId = group.getId();
                }
            }
        }
        return true;
    }

    /**
     * Advances the batch by one item per call for the current editor type. If an input remains,
     * the next snippet is built, added to isList, and code -5 is fired so the caller can call
     * again. Once inputs run out, a non-empty isList starts the save thread and an empty one fires
     * code 1. IMPORT_INFO and SAVEAS count through isListParam instead and always start the save
     * thread at the end.
     */
    public void doNextOrSave() {
        switch (this.editorType) {
            case IMPORT:
                if (this.pathlist.size() > 0) {
                    this.curpath = this.pathlist.get(0);
                    if (this.sequence) {
                        // Sequence and version imports build and group the snippet in one call. A
                        // null result, such as a failed snippet-file resolution or a missing
                        // target group, is skipped, but its path is still removed.
                        this.infoSnippet = this.importFile2Serial("", this.curpath);
                    } else if (this.version) {
                        this.infoSnippet = this.importFile2Version(this.curpath);
                    } else {
                        String exttype = OFileTool.getExtensionName(this.curpath).toLowerCase();
                        if (exttype.equals(ISFILEFORMAT)) {
                            // Snippet files are resolved on a worker thread. break skips the
                            // removal and the event here, because ResolveIsFileThread removes the
                            // path and fires the next event itself.
                            this.startResolveIsFileThread();
                            break;
                        }
                        // Builds into infoSnippet directly, which the null check below then adds.
                        createIsByNormalFile(exttype);
                    }
                    if (this.infoSnippet != null) {
                        this.isList.add(this.infoSnippet);
                    }
                    // The path is removed after the attempt whether or not a snippet was produced.
                    this.pathlist.remove(0);
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else if (this.isList.size() > 0) {
                    this.startSaveImportThread();
                } else {
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                }
                break;
            case IMPORT_INFO:
                // Pre-increment. init used index 0, so with three snippets the first two calls
                // prepare indexes 1 and 2 and the third starts the save thread.
                this.infoIndex++;
                if (this.isListParam.size() > this.infoIndex) {
                    this.infoSnippet = this.isListParam.get(this.infoIndex);
                    if (sequence) {
                        // Caller snippets already exist as objects, so no loaded snippet is
                        // passed. Grouping succeeds only through a target id or name.
                        setSerialGroupId(this.infoSnippet, null);
                    } else if (version) {
                        setVersionGroupId(this.infoSnippet, null);
                    }
                    this.isList.add(this.infoSnippet);
                    // A missing destination path falls back to the life path of the node found in
                    // initImportInfo.
                    if (this.percpath == null || this.percpath.isEmpty()) {
                        this.percpath = PercNodeHelper.getLifePath(this.percnode.getFullPathList());
                    }
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else {
                    startSaveImportThread();
                }
                break;
            case SAVEAS:
                this.infoIndex++;
                if (this.isListParam.size() > this.infoIndex) {
                    this.infoSnippet = this.isListParam.get(this.infoIndex);
                    this.isList.add(this.infoSnippet);
                    // For save-as each item keeps its own node, so percpath follows the current
                    // item.
                    this.percpath = this.infoSnippet.getNodeid();
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else {
                    startSaveImportThread();
                }
                break;
            case LOAD_INFO:
                // Expects listLoadIs to have been set from params for this type. The item is built
                // from the first id and grouped by mode, then that id is removed.
                if (this.listLoadIs.size() > 0) {
                    if (this.sequence) {
                        this.infoSnippet = this.loadSerialnoInfo(this.isid, this.listLoadIs.get(0));
                    } else if (this.version) {
                        this.infoSnippet = loadVersionInfo(this.isid, this.listLoadIs.get(0));
                    }
                    if (this.infoSnippet != null) {
                        this.isList.add(this.infoSnippet);
                    }
                    this.listLoadIs.remove(0);
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else if (this.isList.size() > 0) {
                    startSaveImportThread();
                } else {
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                }
                break;
            case COPY:
                if (this.listLoadIs.size() > 0) {
                    // Each copy is added to isList before the save, including a null result from
                    // copyInfo.
                    this.infoSnippet = copyInfo(this.listLoadIs.get(0));
                    this.isList.add(this.infoSnippet);
                    this.listLoadIs.remove(0);
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else if (this.isList.size() > 0) {
                    this.startSaveImportThread();
                } else {
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                }
                break;
            case MOVE:
                if (this.listLoadIs.size() > 0) {
                    this.infoSnippet = moveInfo(this.listLoadIs.get(0));
                    // The new snippet is linked to its source id, so removeFromDeleteMap can find
                    // the source group if the item is withdrawn.
                    addToDeleteMap(this.infoSnippet, this.listLoadIs.get(0));
                    this.isList.add(this.infoSnippet);
                    this.listLoadIs.remove(0);
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
                } else if (this.isList.size() > 0) {
                    this.startSaveImportThread();
                } else {
                    this.fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the destination node and template, then drops paths whose lowercased extension is
     * neither the snippet-file format nor enabled by the template. The first remaining path is
     * prepared as in doNextOrSave. Example: [a.pdf, b.xyz, c.pdf] with only pdf enabled leaves
     * [a.pdf, c.pdf], and a.pdf is prepared and removed.
     */
    private void initImportFile() {
        this.percnode = OISEditorProcessor.getPercNode("", this.percpath, false, false);
        this.isTempLate = OISEditorProcessor.getInfoSnippetFormat(this.percpath);

        List<String> suptype = InfoSnippetHelper.getEnableFileFormats(this.isTempLate);
        for (int i = 0; i < this.pathlist.size(); i++) {
            String exttype = OFileTool.getExtensionName(this.pathlist.get(i)).toLowerCase();
            if (!exttype.equals(ISFILEFORMAT) && !suptype.contains(exttype)) {
                // Removing an entry shifts the later ones down, so i steps back to test the entry
                // that moved into this index.
                this.pathlist.remove(i);
                i--;
            }
        }
        if (this.pathlist.size() > 0) {
            this.curpath = this.pathlist.get(0);

            if (sequence) {
                this.infoSnippet = importFile2Serial("", this.curpath);
            } else if (version) {
                this.infoSnippet = importFile2Version(this.curpath);
            } else {
                //is文件另行解析
                String exttype = OFileTool.getExtensionName(this.curpath).toLowerCase();
                // A snippet file as the first path stays queued with no snippet prepared. The next
                // doNextOrSave call sees it and starts ResolveIsFileThread.
                if (exttype.equals(ISFILEFORMAT)) {
                    this.infoSnippet = null;
                    return;
                }
                //其它文件
                createIsByNormalFile(exttype);
            }
            if (this.infoSnippet != null) {
                this.isList.add(this.infoSnippet);
            }
            this.pathlist.remove(0);
        } else {
            // With nothing importable the model reports return code -1 and switches to the error
            // title. init still fires code 12 afterwards.
            this.setReturncode(-1);
            this.setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
            this.setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
        }
    }

    /**
     * Used for IMPORT_INFO and SAVEAS. The first caller snippet becomes the current item, is
     * grouped by mode, and decides the destination node. An empty list reports code -1 and fires
     * code 12 itself, before init fires it again.
     */
    private void initImportInfo() {
        if (isListParam.isEmpty()) {
            this.setReturncode(-1);
            this.setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
            this.setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
            fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
            return;
        }
        this.infoSnippet = isListParam.get(0);
        setGroupId(this.infoSnippet);
        this.isList.add(this.infoSnippet);
        // The node comes from the snippet's own node id. A percpath from params is kept only when
        // it is non-empty.
        this.percnode = OISEditorProcessor.getPercNode("", this.infoSnippet.getNodeid(), false, false);
        if (this.percpath == null || this.percpath.isEmpty()) {
            this.percpath = PercNodeHelper.getLifePath(this.percnode.getFullPathList());
        }
    }

    /**
     * Groups a caller-supplied snippet. With no loaded snippet, setSerialGroupId and
     * setVersionGroupId need an id or name to succeed. Their false result is not acted on here, so
     * the snippet then stays ungrouped.
     */
    public void setGroupId(InfoSnippet info) {
        if (this.sequence) {
            setSerialGroupId(info, null);
        } else if (version) {
            setVersionGroupId(info, null);
        }
    }

    /**
     * Prepares the first id of listLoadIs for LOAD_INFO. With no ids it returns, and the first
     * doNextOrSave call decides the outcome.
     */
    private void initLoadInfo() {
        this.percnode = OISEditorProcessor.getPercNode("", this.percpath, false, false);
        this.isTempLate = OISEditorProcessor.getInfoSnippetFormat(this.percpath);

        if (this.listLoadIs == null || this.listLoadIs.isEmpty()) {
            return;
        }
        if (this.sequence) {
            this.infoSnippet = loadSerialnoInfo(this.isid, this.listLoadIs.get(0));
        } else if (this.version) {
            this.infoSnippet = loadVersionInfo(this.isid, this.listLoadIs.get(0));
        }

        if (this.infoSnippet != null) {
            this.isList.add(this.infoSnippet);
        }
        this.listLoadIs.remove(0);
    }

    /**
     * Prepares a copy batch. Source groups are name-checked for a plain copy, group members are
     * flattened into listLoadIs, and the first item is prepared. With no items, any queued groups
     * are saved directly and code 14 fires; otherwise code 12 fires after the first item.
     */
    private void initCopyInfo() {
        returnmsg = adapter.getLocalString("ISEditor_Tip_Copying");
        fireISEditorModelChanged(new ISEditorModelChangeEvent(-12, this));

        percnode = OISEditorProcessor.getPercNode("", this.percpath, false, false);
        isTempLate = OISEditorProcessor.getInfoSnippetFormat(this.percpath);

        // In sequence or version mode every item goes to the target group, so source groups are
        // not recreated.
        if (!sequence && !version) {
            copyGroup();
        }

        if (this.listLoadIs == null || this.listLoadIs.isEmpty()) {
            this.listLoadIs = new ArrayList<>();
        }
        // Each member is inserted at index 0. Group members therefore come ahead of standalone
        // ids, and each group's order is reversed. Example: listLoadIs [x] and a group [a, b] give
        // [b, a, x].
        if (this.mapLoadIs != null && !this.mapLoadIs.isEmpty()) {
            Set<Map.Entry<String, List<String>>> entrySet = this.mapLoadIs.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        this.listLoadIs.add(0, entry.getValue().get(i));
                    }
                }
            }
        }
        if (this.listLoadIs.isEmpty()) {
            // With no items, every copied group has a fresh id and no members in isList, so
            // saveGroup counts zero and skips it. Only groups whose id is a key of mapSrcGroupid
            // are updated.
            if ((this.listSaveSerialGroup != null && !this.listSaveSerialGroup.isEmpty()) || (this.listSaveVersionGroup != null && !this.listSaveVersionGroup.isEmpty())) {
                saveGroup();
                fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
            } else {
                fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
            }
            return;
        }
        // copyInfo reads mapSrcGroupid for group members, so the map must exist even when
        // copyGroup added nothing.
        if (mapSrcGroupid == null) {
            this.mapSrcGroupid = new HashMap<>();
        }
        this.infoSnippet = copyInfo(this.listLoadIs.get(0));
        this.isList.add(this.infoSnippet);
        this.listLoadIs.remove(0);
        fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
    }

    /**
     * Saves the queued groups, firing code 15 with each group's name. A group whose id is a key of
     * mapSrcGroupid takes its creation date and member ids from the loaded group with that id, and
     * is updated. Any other group is created only if more than one snippet in listSaveInfo and
     * isList points to it. Otherwise its lone member is unlinked and the group is skipped. Kept
     * ids are collected in listSaveGroupid.
     */
    private void saveGroup() {
        if (this.listSaveSerialGroup != null && !this.listSaveSerialGroup.isEmpty()) {
            for (int i = 0; i < this.listSaveSerialGroup.size(); i++) {
                ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(15, this);
                SerialGroup saveGroup = this.listSaveSerialGroup.get(i);
                event.setData(saveGroup.getGroupName());
                this.fireISEditorModelChanged(event);

                String serGroupid = null;
                // Only MOVE keeps a source id on the queued group. This update branch is how moved
                // groups keep their identity and creation date.
                if (this.mapSrcGroupid != null && mapSrcGroupid.containsKey(saveGroup.getId())) {
                    for (SerialGroup serialGroup : listLoadSerialGroup) {
                        if (serialGroup.getId().equals(saveGroup.getId())) {
                            saveGroup.setCreateDate(serialGroup.getCreateDate());
                            saveGroup.setInfoids(serialGroup.getInfoids());

                            if (OISEditorProcessor.updateSerialGroup(saveGroup)) {
                                serGroupid = saveGroup.getId();
                            }
                            break;
                        }
                    }
                } else {
                    // Example: a new group referenced by two snippets in isList counts 2 and is
                    // created. With one snippet it counts 1, that snippet's serialGroupId is
                    // cleared, and no group of one is stored.
                    int infoCount = 0;
                    if (this.listSaveInfo != null) {
                        for (InfoSnippet is : this.listSaveInfo) {
                            if (is.getSerialGroupId() == null) {
                                continue;
                            }
                            if (is.getSerialGroupId().equals(saveGroup.getId())) {
                                infoCount++;
                            }
                        }
                    }
                    if (this.isList != null) {
                        for (InfoSnippet is : this.isList) {
                            if (is.getSerialGroupId() == null) {
                                continue;
                            }
                            if (is.getSerialGroupId().equals(saveGroup.getId())) {
                                infoCount++;
                            }
                        }
                    }
                    if (infoCount > 1) {
                        // Created in the store; the id the store returns is the one kept.
                        serGroupid = OISEditorProcessor.createSerialGroup(saveGroup);
                    } else {
                        if (this.listSaveInfo != null) {
                            for (InfoSnippet is : this.listSaveInfo) {
                                if (is.getSerialGroupId() == null) {
                                    continue;
                                }
                                if (is.getSerialGroupId().equals(saveGroup.getId())) {
                                    is.setSerialGroupId(null);
                                }
                            }
                        }
                        if (this.isList != null) {
                            for (InfoSnippet is : this.isList) {
                                if (is.getSerialGroupId() == null) {
                                    continue;
                                }
                                if (is.getSerialGroupId().equals(saveGroup.getId())) {
                                    is.setSerialGroupId(null);
                                }
                            }
                        }
                        // continue skips recording the id, so a dropped group never reaches
                        // handleInfoGroupRule.
                        continue;
                    }
                }

                if (this.listSaveGroupid == null) {
                    this.listSaveGroupid = new ArrayList<>();
                }
                this.listSaveGroupid.add(serGroupid);
            }

        }
        // Version groups follow the same rules as serial groups, using version group ids and
        // listLoadVersionGroup.
        if (this.listSaveVersionGroup != null && !this.listSaveVersionGroup.isEmpty()) {
            for (int i = 0; i < this.listSaveVersionGroup.size(); i++) {
                ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(15, this);
                VersionGroup saveGroup = this.listSaveVersionGroup.get(i);
                event.setData(saveGroup.getGroupName());
                this.fireISEditorModelChanged(event);

                String verGroupid = null;
                if (this.mapSrcGroupid != null && this.mapSrcGroupid.containsKey(saveGroup.getId())) {
                    for (VersionGroup versionGroup : this.listLoadVersionGroup) {
                        if (versionGroup.getId().equals(saveGroup.getId())) {
                            saveGroup.setCreateDate(versionGroup.getCreateDate());
                            saveGroup.setInfoids(versionGroup.getInfoids());

                            if (OISEditorProcessor.updateVersionGroup(saveGroup)) {
                                verGroupid = saveGroup.getId();
                            }
                            break;
                        }
                    }
                } else {
                    int infoCount = 0;
                    if (this.listSaveInfo != null) {
                        for (InfoSnippet is : this.listSaveInfo) {
                            if (is.getVersionGroupId() == null) {
                                continue;
                            }
                            if (is.getVersionGroupId().equals(saveGroup.getId())) {
                                infoCount++;
                            }
                        }
                    }
                    if (this.isList != null) {
                        for (InfoSnippet is : this.isList) {
                            if (is.getVersionGroupId() == null) {
                                continue;
                            }
                            if (is.getVersionGroupId().equals(saveGroup.getId())) {
                                infoCount++;
                            }
                        }
                    }
                    if (infoCount > 1) {
                        verGroupid = OISEditorProcessor.createVersionGroup(saveGroup);
                    } else {
                        if (this.listSaveInfo != null) {
                            for (InfoSnippet is : this.listSaveInfo) {
                                if (is.getVersionGroupId() == null) {
                                    continue;
                                }
                                if (is.getVersionGroupId().equals(saveGroup.getId())) {
                                    is.setVersionGroupId(null);
                                }
                            }
                        }
                        if (this.isList != null) {
                            for (InfoSnippet is : this.isList) {
                                if (is.getVersionGroupId() == null) {
                                    continue;
                                }
                                if (is.getVersionGroupId().equals(saveGroup.getId())) {
                                    is.setVersionGroupId(null);
                                }
                            }
                        }
                        continue;
                    }
                }
                if (this.listSaveGroupid == null) {
                    this.listSaveGroupid = new ArrayList<>();
                }
                this.listSaveGroupid.add(verGroupid);
            }
        }
    }

    /**
     * Applies the store's group rules to the groups saveGroup kept. There is nothing to do when
     * none were kept.
     */
    private void handleInfoGroupRule() {
        if (this.listSaveGroupid == null || this.listSaveGroupid.isEmpty()) {
            return;
        }
        OISEditorProcessor.handleInfoGroupRule(this.listSaveGroupid, "");
    }

    /**
     * Existing snippets pulled into a new group as its first member or first version are updated
     * here. This runs after their group is saved and before the new items.
     */
    private void saveSingleInfos() {
        if (this.listSaveInfo == null || this.listSaveInfo.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.listSaveInfo.size(); i++) {
            OISEditorProcessor.updateInfoSnippet(this.listSaveInfo.get(i));
        }

    }

    /**
     * After a plain move, deletes each source group still listed in mapLoadIs. Groups whose name
     * clash was ignored were removed from mapLoadIs by removeGroupInfo, so they stay. Sequence and
     * version moves keep all source groups.
     */
    private void deleteSrcGroup() {
        if (sequence || version) {
            return;
        }
        if (this.listLoadSerialGroup != null && !this.listLoadSerialGroup.isEmpty()) {
            for (int i = 0; i < this.listLoadSerialGroup.size(); i++) {
                String id = this.listLoadSerialGroup.get(i).getId();
                if (this.mapLoadIs.containsKey(id)) {
                    OISEditorProcessor.deleteSerialGroup(id);
                }
            }
        }
        if (this.listLoadVersionGroup != null && !this.listLoadVersionGroup.isEmpty()) {
            for (int i = 0; i < this.listLoadVersionGroup.size(); i++) {
                String id = this.listLoadVersionGroup.get(i).getId();
                if (this.mapLoadIs.containsKey(id)) {
                    OISEditorProcessor.deleteVersionGroup(id);
                }
            }
        }
    }

    /**
     * Same shape as initCopyInfo, but items are moved and linked in mapDeleteSrcId. When there are
     * no items, the queued groups are saved and the source groups deleted.
     */
    private void initMoveInfo() {
        returnmsg = adapter.getLocalString("ISEditor_Tip_Moving");
        fireISEditorModelChanged(new ISEditorModelChangeEvent(-12, this));
        this.percnode = OISEditorProcessor.getPercNode("", this.percpath, false, false);
        this.isTempLate = OISEditorProcessor.getInfoSnippetFormat(this.percpath);

        if (!sequence && !version) {
            copyGroup();
        }
        if (this.listLoadIs == null || this.listLoadIs.isEmpty()) {
            this.listLoadIs = new ArrayList<>();
        }
        if (this.mapLoadIs != null && !this.mapLoadIs.isEmpty()) {
            Set<Map.Entry<String, List<String>>> entrySet = this.mapLoadIs.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        this.listLoadIs.add(0, entry.getValue().get(i));
                    }
                }
            }
        }

        if (this.listLoadIs.isEmpty()) {
            if ((this.listSaveSerialGroup != null && !this.listSaveSerialGroup.isEmpty()) || (this.listSaveVersionGroup != null && !this.listSaveVersionGroup.isEmpty())) {
                saveGroup();
                deleteSrcGroup();
                fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
            } else {
                fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));
            }
            return;
        }
        if (mapSrcGroupid == null) {
            this.mapSrcGroupid = new HashMap<>();
        }
        this.infoSnippet = moveInfo(this.listLoadIs.get(0));
        this.isList.add(this.infoSnippet);
        // Linked before the id is removed from listLoadIs, since the link stores that id.
        this.addToDeleteMap(this.infoSnippet, this.listLoadIs.get(0));
        this.listLoadIs.remove(0);
        fireISEditorModelChanged(new ISEditorModelChangeEvent(12, this));
    }

    /**
     * Builds the next serial member from a file; the snippet named by isid, if any, is the one
     * being extended. A snippet-file path is resolved whole. Another path makes a fresh snippet,
     * with the file attached and the title taken from the file name when the template allows
     * unstructured data. With no path but a file type, a default attachment is made and its temp
     * path tracked. Returns null when resolution or group assignment fails.
     */
    public InfoSnippet importFile2Serial(String filetype, String filepath) {
        InfoSnippet infoLoaded = null;
        if (this.isid != null && !this.isid.isEmpty()) {
            infoLoaded = OISEditorProcessor.getInfoSnippet(this.isid, "", false);
        }
        InfoSnippet newInfo = null;
        String localtitle = "";

        if (InfoSnippetHelper.isEnableUnstrucData(this.isTempLate)) {
            UnstruData unstruct = new UnstruData();
            if (filepath != null && !filepath.trim().isEmpty()) {
                File file = new File(filepath);
                String format = OFileTool.getExtensionName(filepath).toLowerCase();
                if (format.equals(ISFILEFORMAT)) {
                    newInfo = resolveIsFile(filepath);
                    if (newInfo == null) {
                        return null;
                    }
                    initBusinessData(newInfo, true);
                } else {
                    newInfo = OISEditorProcessor.initInfoSnippet(this.percpath);
                    // Business data is stamped before the attachment is made, so the helper sees
                    // the archive channel and contacts.
                    initBusinessData(newInfo, false);
                    createUnstruData(newInfo, filepath);
                    localtitle = OFileTool.getFileNameNoEx(file.getName());
                }
            } else if (filetype != null && !filetype.trim().isEmpty()) {
                if (newInfo == null) {
                    newInfo = OISEditorProcessor.initInfoSnippet(this.percpath);
                }
                initBusinessData(newInfo, false);
                if (newInfo.getUnstruData() == null) {
                    // A default attachment is made only when the new snippet has none yet; its
                    // path is tracked as a temp file.
                    unstruct = OISEditorTool.createDefaultUnstruData(newInfo, filetype);
                    newInfo.setUnstruData(unstruct);
                    if (unstruct.getPath() != null) {
                        this.getListTempFiles().add(unstruct.getPath());
                    }
                }
            }
        } else {
            if (filepath != null && !filepath.trim().isEmpty()) {
                String format = OFileTool.getExtensionName(filepath).toLowerCase();
                if (format.equals(ISFILEFORMAT)) {
                    newInfo = resolveIsFile(filepath);
                    if (newInfo == null) {
                        return null;
                    }
                    initBusinessData(newInfo, true);
                } else {
                    // Without unstructured data, a regular file yields only a fresh snippet, and
                    // the title is not taken from its name.
                    newInfo = OISEditorProcessor.initInfoSnippet(this.percpath);
                    initBusinessData(newInfo, false);
                }
            } else {
                newInfo = OISEditorProcessor.initInfoSnippet(this.percpath);
                initBusinessData(newInfo, false);
            }
        }
        if (infoLoaded != null) {
            // Main fields, app data and business data come from the extended snippet, so each new
            // member inherits its content.
            OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl(), false);
            OISEditorTool.transferAppData(infoLoaded, newInfo);
            OISEditorTool.handleBussinessData(infoLoaded, newInfo);
        }
        InfoSource source = new InfoSource();
        // Every new member is tagged with the editor's fixed source channel; the save thread later
        // adds the ability type.
        source.setSrcChannel("OriExplorer");
        newInfo.setSource(source);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
        // Title precedence: the file name first, else the extended snippet's title when the new
        // one has none.
        if (null != localtitle && !localtitle.isEmpty()) {
            newInfo.getMainstruct().put(titleKey, localtitle);
        } else if (InfoSnippetHelper.getLocalTitleByInfo(newInfo).isEmpty() && infoLoaded != null) {
            newInfo.getMainstruct().put(titleKey, InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));
        }

        // Group assignment also sets serialno. false means there was no target group and no single
        // snippet to start one from.
        boolean setGroupID = setSerialGroupId(newInfo, infoLoaded);
        if (!setGroupID) {
            return null;
        }
        return newInfo;
    }

    /**
     * Returns the highest serial number in the group, counting stored members and pending ones.
     * Pending items are RENAME cache entries whose snippet has serial-group type and belongs to
     * this group. Example: pending numbers 3 and 5 with a stored maximum of 4 return 5, so the
     * next member gets 6.
     */
    public int getMaxSerialNo(String sergroupid) {
        int num = 0;
        List<Object> listCache = conflictCache.get(ConflictResolutionEx.ResolutionType.RENAME);
        if (listCache != null && !listCache.isEmpty()) {
            for (int i = 0; i < listCache.size(); i++) {
                Map<String, Object> map = (Map) listCache.get(i);
                InfoSnippet info = (InfoSnippet) map.get("info");
                if (info.getInfoType() != InfoType.GROUP_SERIAL) {
                    continue;
                }
                if (info.getSerialGroupId().equals(sergroupid)) {
                    Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(info);
                    if (serialnoByInfo > num) {
                        num = serialnoByInfo;
                    }
                }
            }
        }
        int maxSerialNo = OISEditorProcessor.getMaxSerialNo(sergroupid);
        if (maxSerialNo > num) {
            num = maxSerialNo;
        }
        return num;
    }

    /**
     * Version counterpart of importFile2Serial. A snippet-file path is resolved whole. Another
     * path makes a fresh snippet, and the file is attached and used as the title only when the
     * template allows unstructured data. The extended snippet's fields are not copied here; it is
     * only passed on for grouping.
     */
    public InfoSnippet importFile2Version(String filepath) {
        InfoSnippet infoLoaded = null;
        if (this.isid != null && !this.isid.isEmpty()) {
            infoLoaded = OISEditorProcessor.getInfoSnippet(this.isid, "", false);
        }
        InfoSnippet newInfo = null;
        String localtitle = "";

        if (InfoSnippetHelper.isEnableUnstrucData(this.isTempLate)) {
            File file = new File(filepath);
            String format = OFileTool.getExtensionName(filepath).toLowerCase();
            if (format.equals(ISFILEFORMAT)) {
                newInfo = resolveIsFile(filepath);
                if (newInfo == null) {
                    return null;
                }
                initBusinessData(newInfo, true);
            } else {
                newInfo = OISEditorProcessor.initInfoSnippet(this.percpath);
                initBusinessData(newInfo, false);
                createUnstruData(newInfo, filepath);
                localtitle = OFileTool.getFileNameNoEx(file.getName());
            }
        } else {
            if (filepath != null && !filepath.trim().isEmpty()) {
                String format = OFileTool.getExtensionName(filepath).toLowerCase();
                if (format.equals(ISFILEFORMAT)) {
                    newInfo = resolveIsFile(filepath);
                    if (newInfo == null) {
                        return null;
                    }
                    initBusinessData(newInfo, true);
                } else {
                    newInfo = OISEditorProcessor.initInfoSnippet(this.percpath);
                    initBusinessData(newInfo, false);
                }
            } else {
                newInfo = OISEditorProcessor.initInfoSnippet(this.percpath);
                initBusinessData(newInfo, false);
            }
        }
        if (localtitle != null && !localtitle.isEmpty()) {
            String localTitleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
            newInfo.getMainstruct().put(localTitleKey, localtitle);
        }
        boolean setGroupID = setVersionGroupId(newInfo, infoLoaded);
        if (!setGroupID) {
            return null;
        }
        return newInfo;
    }

    /**
     * Assigns the serial group and serialno. With an existing id, the snippet joins with the next
     * number after getMaxSerialNo. With only a name, a new group with that name is queued, its id
     * is stored in serGroupId, and this snippet gets 1. With neither, a loaded single snippet
     * becomes member 1 of a new group titled after it and is queued for update, and this snippet
     * gets 2. Example: a stored maximum of 7 with nothing pending gives 8.
     */
    public boolean setSerialGroupId(InfoSnippet newInfo, InfoSnippet infoLoaded) {
        if (this.serGroupId != null && !this.serGroupId.isEmpty()) {
            newInfo.setSerialGroupId(this.serGroupId);
            // serialno follows the current maximum of the group
            newInfo.getMainstruct().put("serialno", getMaxSerialNo(this.serGroupId) + 1);
        } else if (this.serGroupName != null && !this.serGroupName.isEmpty()) {
            SerialGroup group = new SerialGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(OISEditorTool.getNodeId(this.percpath));
            group.setGroupName(this.serGroupName);
            addToSaveSerialGroup(group);

            this.serGroupId = group.getId();
            // first info of the new group
            newInfo.getMainstruct().put("serialno", 1);
            newInfo.setSerialGroupId(this.serGroupId);
        } else {
            // Without a target group, only a single snippet can start one. A grouped or absent
            // loaded snippet makes the import fail.
            if (infoLoaded == null || infoLoaded.getInfoType() != InfoType.SINGLE) {
                return false;
            }
            SerialGroup group = new SerialGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(infoLoaded.getNodeid());
            group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));
            addToSaveSerialGroup(group);

            // the loaded single info becomes the first info of the new group
            infoLoaded.setSerialGroupId(group.getId());
            infoLoaded.getMainstruct().put("serialno", 1);
            addToSaveInfoList(infoLoaded);

            this.serGroupId = group.getId();
            newInfo.getMainstruct().put("serialno", 2);
            newInfo.setSerialGroupId(this.serGroupId);
        }
        // A serial member gets an empty version when the template has a version field.
        if (InfoSnippetHelper.isEnableVersion(newInfo.getIstemplate())) {
            newInfo.getMainstruct().put("version", "");
        }
        return true;
    }

    /**
     * Assigns the version group with the same three cases as setSerialGroupId. A snippet with no
     * version takes its own title as version, and a starting single snippet takes its local title.
     * When the template has a serial number field, version members get serialno 0.
     */
    public boolean setVersionGroupId(InfoSnippet newInfo, InfoSnippet infoLoaded) {
        if (this.verGroupId != null && !this.verGroupId.isEmpty()) {
            newInfo.setVersionGroupId(this.verGroupId);
            Object ver = newInfo.getMainstruct().get("version");
            if (ver == null || ver.toString().isEmpty()) {
                newInfo.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(newInfo));
            }
        } else if (this.verGroupName != null && !this.verGroupName.isEmpty()) {
            VersionGroup group = new VersionGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(OISEditorTool.getNodeId(this.percpath));
            group.setGroupName(this.verGroupName);
            addToSaveVersionGroup(group);

            this.verGroupId = group.getId();
            // without a version the title is used
            Object ver = newInfo.getMainstruct().get("version");
            if (ver == null || ver.toString().isEmpty()) {
                newInfo.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(newInfo));
            }
            newInfo.setVersionGroupId(this.verGroupId);
        } else {
            if (infoLoaded == null || infoLoaded.getInfoType() != InfoType.SINGLE) {
                return false;
            }
            VersionGroup group = new VersionGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(infoLoaded.getNodeid());
            group.setGroupName(infoLoaded.getLocaltitle());
            addToSaveVersionGroup(group);

            // the loaded single info joins the new group
            infoLoaded.setVersionGroupId(group.getId());
            infoLoaded.getMainstruct().put("version", infoLoaded.getLocaltitle());
            addToSaveInfoList(infoLoaded);

            this.verGroupId = group.getId();
            // without a version the title is used
            Object ver = newInfo.getMainstruct().get("version");
            if (ver == null || ver.toString().isEmpty()) {
                newInfo.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(newInfo));
            }
            newInfo.setVersionGroupId(this.verGroupId);
        }

        MainStruct mainstruct = newInfo.getMainstruct();
        if (InfoSnippetHelper.isEnableSerialno(newInfo.getIstemplate())) {
            mainstruct.put("serialno", 0);
        }
        return true;
    }

    /**
     * Builds a serial member from another stored snippet. A fresh snippet in the destination node
     * gets its fields and title, then joins the target group as in setSerialGroupId, except that
     * the starting single snippet is read by the isid argument. mapLoadInfo and srcInfoid link it
     * to its source, so attachments can be copied at save time and a cancel can name it.
     */
    public InfoSnippet loadSerialnoInfo(String isid, String loadedIsid) {
        InfoSnippet infoNew = OISEditorProcessor.initInfoSnippet(this.percpath);
        InfoSnippet infoLoaded = OISEditorProcessor.getInfoSnippet(loadedIsid, "", false);
        OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(), infoNew.getMainstruct(), infoNew.getIstemplate().getMainstructtpl(), true);
        OISEditorTool.transferAppData(infoLoaded, infoNew);
        OISEditorTool.handleBussinessData(infoLoaded, infoNew);
        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        infoNew.setSource(source);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoNew.getIstemplate());
        infoNew.getMainstruct().put(titleKey, InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));

        if (this.serGroupId != null && !this.serGroupId.isEmpty()) {
            infoNew.setSerialGroupId(this.serGroupId);
            infoNew.getMainstruct().put("serialno", getMaxSerialNo(this.serGroupId) + 1);
        } else if (this.serGroupName != null && !this.serGroupName.isEmpty()) {
            SerialGroup group = new SerialGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(OISEditorTool.getNodeId(this.percpath));
            group.setGroupName(this.serGroupName);
            addToSaveSerialGroup(group);

            this.serGroupId = group.getId();
            infoNew.getMainstruct().put("serialno", 1);
            infoNew.setSerialGroupId(this.serGroupId);
        } else {
            // Without a target group, the editor's own snippet must be given and be single to
            // start a new group; otherwise nothing is loaded.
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

//            序列的時、Import、源InfoSnippetも一つ処理する、其のserialnoは最初番号になる
            infoSingle.setSerialGroupId(group.getId());
            infoSingle.getMainstruct().put("serialno", 1);
            addToSaveInfoList(infoSingle);

            this.serGroupId = group.getId();
            infoNew.getMainstruct().put("serialno", 2);
            infoNew.setSerialGroupId(this.serGroupId);
        }
        if (InfoSnippetHelper.isEnableVersion(infoNew.getIstemplate())) {
            infoNew.getMainstruct().put("version", "");
        }
        addToLoadInfoMap(infoNew, infoLoaded);
        infoNew.setSrcInfoid(loadedIsid);
        return infoNew;
    }

    /**
     * Version counterpart of loadSerialnoInfo. After grouping, the version comes from the source
     * snippet or, if it has none, from the new title. serialno is set to 0 when the template has
     * one.
     */
    public InfoSnippet loadVersionInfo(String isid, String loadedIsid) {
        InfoSnippet infoNew = OISEditorProcessor.initInfoSnippet(this.percpath);
        InfoSnippet infoLoaded = OISEditorProcessor.getInfoSnippet(loadedIsid, "", false);
        OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(), infoNew.getMainstruct(), infoNew.getIstemplate().getMainstructtpl(), true);
        OISEditorTool.transferAppData(infoLoaded, infoNew);
        OISEditorTool.handleBussinessData(infoLoaded, infoNew);
        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        infoNew.setSource(source);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoNew.getIstemplate());
        infoNew.getMainstruct().put(titleKey, InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));

        if (this.verGroupId != null && !this.verGroupId.isEmpty()) {
            infoNew.setVersionGroupId(this.verGroupId);
        } else if (this.verGroupName != null && !this.verGroupName.isEmpty()) {
            VersionGroup group = new VersionGroup();
            group.setId(DataStoreUtil.createGlobalID());
            group.setNodeid(OISEditorTool.getNodeId(this.percpath));
            group.setGroupName(this.verGroupName);
            addToSaveVersionGroup(group);

            this.verGroupId = group.getId();
            infoNew.setVersionGroupId(this.verGroupId);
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

//            版本的時、Import、源InfoSnippetも一つ処理する、其のversionは元のinfoのタイトルに設置
            infoSingle.setVersionGroupId(group.getId());
            infoSingle.getMainstruct().put("version", infoSingle.getLocaltitle());
            addToSaveInfoList(infoSingle);

            this.verGroupId = group.getId();
            infoNew.setVersionGroupId(this.verGroupId);
        }
        // Overwrites any version set while grouping.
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
        infoNew.setSrcInfoid(loadedIsid);
        return infoNew;
    }

    /**
     * Builds a copy of a stored snippet in the destination node, carrying only its title and
     * creation time. Sequence and version modes put it in the target group, returning null if
     * there is none. A plain copy of a group member goes to the destination group mapped from its
     * source group, and returns null when that mapping is missing, as after an ignored name clash.
     * With single set, or a single source, the copy stays ungrouped.
     */
    public InfoSnippet copyInfo(String loadedIsid) {
        InfoSnippet infoNew = OISEditorProcessor.initInfoSnippet(this.percpath);
        InfoSnippet infoLoaded = OISEditorProcessor.getInfoSnippet(loadedIsid, "", false);

        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        infoNew.setSource(source);
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoNew.getIstemplate());
        infoNew.getMainstruct().put(titleKey, InfoSnippetHelper.getLocalTitleByInfo(infoLoaded));

        if (this.sequence) {
            if (this.serGroupId != null && !this.serGroupId.isEmpty()) {
                infoNew.setSerialGroupId(this.serGroupId);
                infoNew.getMainstruct().put("serialno", getMaxSerialNo(this.serGroupId) + 1);
            } else if (this.serGroupName != null && !this.serGroupName.isEmpty()) {
                SerialGroup group = new SerialGroup();
                group.setId(DataStoreUtil.createGlobalID());
                group.setNodeid(OISEditorTool.getNodeId(this.percpath));
                group.setGroupName(this.serGroupName);
                addToSaveSerialGroup(group);

                this.serGroupId = group.getId();
                infoNew.getMainstruct().put("serialno", 1);
                infoNew.setSerialGroupId(group.getId());
            } else {
                return null;
            }
        } else if (this.version) {
            if (this.verGroupId != null && !this.verGroupId.isEmpty()) {
                // When the copy joins an existing version group, the version set here is the new
                // title. The source lookup just below then replaces it if the source has a
                // version.
                infoNew.setVersionGroupId(this.verGroupId);
                infoNew.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoNew));
            } else if (this.verGroupName != null && !this.verGroupName.isEmpty()) {
                VersionGroup group = new VersionGroup();
                group.setId(DataStoreUtil.createGlobalID());
                group.setNodeid(OISEditorTool.getNodeId(this.percpath));
                group.setGroupName(this.verGroupName);
                addToSaveVersionGroup(group);

                this.verGroupId = group.getId();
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
        } else {
            // single, or a source that is not grouped, skips grouping entirely.
            if (!this.single && infoLoaded.getInfoType() != InfoType.SINGLE) {
                if (infoLoaded.getInfoType() == InfoType.GROUP_SERIAL) {
                    String groupid = this.mapSrcGroupid.get(infoLoaded.getSerialGroupId());
                    if (groupid == null || groupid.isEmpty()) {
                        return null;
                    }
                    infoNew.setSerialGroupId(groupid);
                    // Members are numbered after the destination group's current maximum, not by
                    // their source serialno.
                    infoNew.getMainstruct().put("serialno", getMaxSerialNo(groupid) + 1);
                } else if (infoLoaded.getInfoType() == InfoType.GROUP_VERSION) {
                    String groupid = this.mapSrcGroupid.get(infoLoaded.getVersionGroupId());
                    if (groupid == null || groupid.isEmpty()) {
                        return null;
                    }
                    infoNew.setVersionGroupId(groupid);
                    String versionByInfo = InfoSnippetHelper.getVersionByInfo(infoLoaded);
                    if (versionByInfo != null && !versionByInfo.isEmpty()) {
                        infoNew.getMainstruct().put("version", versionByInfo);
                    } else {
                        infoNew.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoNew));
                    }
                }
            }
        }
        addToLoadInfoMap(infoNew, infoLoaded);
        // The creation time is copied from the source, unlike the other main fields.
        infoNew.getMainstruct().put("createdtime", infoLoaded.getMainstruct().get("createdtime"));
        return infoNew;
    }

    /**
     * Moves a stored snippet to the destination path through the store helper and regroups the
     * result. Sequence mode numbers it into the target group and clears version. Version mode sets
     * version from the source or the title and serialno 0. single clears both. A plain move of a
     * group member joins the destination group mapped from its source group and returns null when
     * no mapping exists.
     */
    public InfoSnippet moveInfo(String loadedIsid) {
        InfoSnippet infoNew = OISEditorProcessor.moveInfoSnippet(loadedIsid, this.percpath);

        InfoSnippet infoLoaded = OISEditorProcessor.getInfoSnippet(loadedIsid, "", false);
        if (this.sequence) {
            if (this.serGroupId != null && !this.serGroupId.isEmpty()) {
                infoNew.setSerialGroupId(this.serGroupId);
                infoNew.getMainstruct().put("serialno", getMaxSerialNo(this.serGroupId) + 1);
            } else if (this.serGroupName != null && !this.serGroupName.isEmpty()) {
                SerialGroup group = new SerialGroup();
                group.setId(DataStoreUtil.createGlobalID());
                group.setNodeid(OISEditorTool.getNodeId(this.percpath));
                group.setGroupName(this.serGroupName);
                addToSaveSerialGroup(group);

                this.serGroupId = group.getId();
                infoNew.getMainstruct().put("serialno", 1);
                infoNew.setSerialGroupId(group.getId());
            } else {
                return null;
            }
            infoNew.getMainstruct().put("version", "");
        } else if (this.version) {
            if (this.verGroupId != null && !this.verGroupId.isEmpty()) {
                infoNew.setVersionGroupId(this.verGroupId);
            } else if (this.verGroupName != null && !this.verGroupName.isEmpty()) {
                VersionGroup group = new VersionGroup();
                group.setId(DataStoreUtil.createGlobalID());
                group.setNodeid(OISEditorTool.getNodeId(this.percpath));
                group.setGroupName(this.verGroupName);
                addToSaveVersionGroup(group);

                this.verGroupId = group.getId();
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
        } else {
            if (this.single) {
                infoNew.getMainstruct().put("version", "");
                infoNew.getMainstruct().put("serialno", 0);
            } else {
                if (infoLoaded.getInfoType() != InfoType.SINGLE) {
                    if (infoLoaded.getInfoType() == InfoType.GROUP_SERIAL) {
                        String groupid = this.mapSrcGroupid.get(infoLoaded.getSerialGroupId());
                        if (groupid == null || groupid.isEmpty()) {
                            return null;
                        }
                        infoNew.setSerialGroupId(groupid);
                        infoNew.getMainstruct().put("serialno", getMaxSerialNo(groupid) + 1);
                        infoNew.getMainstruct().put("version", "");
                    } else if (infoLoaded.getInfoType() == InfoType.GROUP_VERSION) {
                        String groupid = this.mapSrcGroupid.get(infoLoaded.getVersionGroupId());
                        if (groupid == null || groupid.isEmpty()) {
                            return null;
                        }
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
            }
        }
        addToLoadInfoMap(infoNew, infoLoaded);
        return infoNew;
    }

    /**
     * Attaches the file. The model's temp-file list is passed along, so files the helper records
     * there are deleted after saving.
     */
    public UnstruData createUnstruData(InfoSnippet info, String filepath) {
        return ImportFileUtil.createUnstruData(info, filepath, this.listTempFiles);
    }

    /**
     * Builds the current snippet for a plain file. The title comes from the localtitle param or
     * else the file name. The source comes from params or is a default with source type 1. The
     * file name without extension goes into orititle, and the file is attached. The snippet is
     * both stored in infoSnippet and returned.
     */
    public InfoSnippet createIsByNormalFile(String exttype) {
        this.infoSnippet = OISEditorProcessor.initInfoSnippet(this.percpath);

        initBusinessData(this.infoSnippet, false);

        String titleKey = InfoSnippetHelper.getLocalTitleKey(this.infoSnippet.getIstemplate());
        File file = new File(this.curpath);
        String fileName = OFileTool.getFileNameNoEx(file.getName());
        if (this.localtitleParam != null && !this.localtitleParam.isEmpty()) {
            this.infoSnippet.getMainstruct().put(titleKey, this.localtitleParam);
        } else {
            this.infoSnippet.getMainstruct().put(titleKey, fileName);
        }
        Object objSource = params.get("source");
        if (objSource != null) {
            this.infoSnippet.setSource((InfoSource) objSource);
        } else {
            InfoSource source = new InfoSource();
            source.setSrcType(1);
            source.setSrcChannel("OriExplorer");
            this.infoSnippet.setSource(source);
        }
        if (fileName != null && !fileName.isEmpty()) {
            this.infoSnippet.getMainstruct().put("orititle", fileName);
        }
        createUnstruData(this.infoSnippet, this.curpath);
        return this.infoSnippet;
    }

    /**
     * 判断模板的主结构是否包含指定字段
     */
    private boolean hasMainstructField(Istemplate istemplate, String fieldname) {
        // A null template, or a null main structure template, counts as not having the field.
        if (istemplate == null) {
            return false;
        }
        Mainstructtpl mainstructtples =  istemplate.getMainstructtpl();
        if (mainstructtples == null) {
            return false;
        }
        return mainstructtples.containsKey(fieldname);
    }
    
    /**
     * Stamps the archive channel type and account from params on every snippet; for snippet-file
     * imports that is all. Otherwise the params entry mainstrucdata, when it is a MainStruct,
     * supplies contacts. The mail sender fills affipersonal, and the to and cc lists fill
     * destpersonname, each only if the template defines that field. With continueSave the contacts
     * are also added as persons.
     */
    private void initBusinessData(InfoSnippet info, boolean isISImp) {
        if (info == null) {
            return;
        }
        if (this.archivedChannelType != null) {
            info.setArchivedChannelType(this.archivedChannelType);
        }
        if (this.archivedChannelAccount != null) {
            info.setArchivedChannelAccount(this.archivedChannelAccount);
        }
        // Snippet files keep their own contacts; contacts from params apply only to snippets built
        // here.
        if (isISImp) {
            return;
        }
        if (this.params != null) {
            Object mainstructObj = this.params.get("mainstrucdata");
            if (mainstructObj != null && mainstructObj instanceof MainStruct) {
                MainStruct mainstruct = (MainStruct) mainstructObj;
                if (mainstruct == null) {
                    return;
                }
                Object objSender = mainstruct.get("email_from");
                if (hasMainstructField(info.getIstemplate(), "affipersonal")
                        && objSender != null && objSender instanceof List) {
                    List<OContactItem> listSender = (List<OContactItem>) objSender;
                    this.setFormatCheck(listSender);
                    String val =  OISEditorTool.transferContactItemToMainstructSave(listSender);
                    if (this.isContinueSave()) {
                        OISEditorTool.addPerson(info, "affipersonal", listSender);
                        info.getMainstruct().put("affipersonal", val);
                    } else {
                        info.getMainstruct().put("affipersonal", val);
                    }

                }
                // Returning here skips only the receiver step; the sender step has already run.
                if (!hasMainstructField(info.getIstemplate(), "destpersonname")) {
                    return;
                }
                // Receivers and cc entries are merged into one list, receivers first, and saved as
                // one field value.
                List<OContactItem> listDestperson = new ArrayList<>();
                Object objReceiver = mainstruct.get("email_to");
                if (objReceiver != null && objReceiver instanceof List) {
                    listDestperson.addAll((List<OContactItem>) objReceiver);
                }
                Object objCc = mainstruct.get("email_cc");
                if (objCc != null && objCc instanceof List) {
                    listDestperson.addAll((List<OContactItem>) objCc);
                }
                this.setFormatCheck(listDestperson);
                String val = OISEditorTool.transferContactItemToMainstructSave(listDestperson);
                if (this.isContinueSave()) {
                    OISEditorTool.addPerson(info, "destpersonname", listDestperson);
                    info.getMainstruct().put("destpersonname", val);
                } else {
                    info.getMainstruct().put("destpersonname", val);
                }
            }
        }
    }

    /**
     * Marks each contact for format checking before it becomes the saved field text. Null or empty
     * lists are left alone.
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

    public void setListLoadIs(List<String> listLoadIs) {
        this.listLoadIs = listLoadIs;
    }

    public List<String> getListCancelLoadIs() {
        return listCancelLoadIs;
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
     * Releases a worker waiting in checkSerialGroupName or checkVersionGroupName. ignore and
     * curGroupName should be set before this call, because the worker reads them as soon as block
     * is false.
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
     * Name given to the new group when the user answers a group name clash without ignoring it.
     */
    public void setCurGroupName(String curGroupName) {
        this.curGroupName = curGroupName;
    }

    public boolean isContinueSave() {
        return continueSave;
    }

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
     * Duplicates are kept, so a path appears once per failure.
     */
    public void addToErrorFilepathList(String filepath, String type) {
        if (listErrorFilepath == null) {
            listErrorFilepath = new ArrayList<>();
            listErrorType = new ArrayList<>();
        }
        listErrorFilepath.add(filepath);
        listErrorType.add(type);
    }

    public List<String> getListErrorFilepath() {
        return listErrorFilepath;
    }

    public List<String> getListErrorType() {
        return listErrorType;
    }

    /**
     * The stored value is an Object[] of type and data. handConflict casts the data to a map and,
     * for COVER, reads coverid from it. A later call for the same snippet replaces the earlier
     * one.
     */
    public void addResolution(InfoSnippet is, ConflictResolutionEx.ResolutionType type, Object value) {
        Object[] resolution = {type, value};
        resolutionMap.put(is, resolution);
    }

    /**
     * Saves everything in isList on a new thread; continueSave is cleared first.
     */
    public void startSaveImportThread() {
        saveThread = new SaveImportThread();
        saveThread.setName("Save Import InfoSnippet");
        this.setContinueSave(false);
        saveThread.start();
    }

    /**
     * Ends the batch task at once. Then, if a save thread was started, sets stop so the thread
     * skips the remaining items, and fires code -10 with the waiting text. Snippets already saved
     * stay saved.
     */
    public void stopSaveImportThread() {
        try {
            TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);
            if (saveThread == null) {
                return;
            }
            stop = true;
            this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
            this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Save variant that settles title and version clashes on its own; see
     * ContinueSaveImportThread.
     */
    public void startContinueSaveImportThread() {
        continueSaveThread = new ContinueSaveImportThread();
        continueSaveThread.setName("ContinueSaveImportInfoSnippet");
        continueSaveThread.start();
    }

    /**
     * stop is shared by all save threads, so this also affects any other save thread that is
     * running.
     */
    public void stopContinueSaveImportThread() {
        try {
            TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);
            if (continueSaveThread == null) {
                return;
            }
            stop = true;
            this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
            this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    public void startResolveIsFileThread() {
        resolveThread = new ResolveIsFileThread();
        resolveThread.setName("Resolve InfoSnippet File");
        resolveThread.start();
    }

    /**
     * Ends the resolving thread with Thread.stop and drops the reference. Nothing is removed from
     * the queue or the lists here.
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

    /**
     * Saves the current snippet and every remaining path as one serial group; see
     * SequenceSaveImportThread.
     */
    public void startSequenceSaveImportThread() {
        sequenceSaveThread = new SequenceSaveImportThread();
        sequenceSaveThread.setName("Sequence Save Import InfoSnippet");
        sequenceSaveThread.start();
    }

    /**
     * Unlike the other stop methods, this does not end the batch task.
     */
    public void stopSequenceSaveImportThread() {
        try {
            if (sequenceSaveThread == null) {
                return;
            }
            stop = true;
            this.setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
            this.fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns serGroupId if it is set. Otherwise the group is created in the store at once, in the
     * current snippet's node, named serGroupName or, failing that, the snippet's title.
     * serGroupName is filled as a side effect. The caller checks the returned id for null or
     * empty.
     */
    private String createSerGroup() {
        if (this.serGroupId != null && !this.serGroupId.isEmpty()) {
            return serGroupId;
        } else {
            if (this.serGroupName == null || this.serGroupName.isEmpty()) {
                this.serGroupName = InfoSnippetHelper.getLocalTitleByInfo(this.infoSnippet);
            }
            SerialGroup group = new SerialGroup();
            group.setNodeid(this.infoSnippet.getNodeid());
            group.setGroupName(this.serGroupName);
            return OISEditorProcessor.createSerialGroup(group);
        }
    }

    /**
     * Records a conflict answer or a pending item. COVER needs value to be a map with coverid and
     * adds that id once. Every other type makes sure the RENAME list exists, and a null info then
     * ends the call. Otherwise one map describing the snippet is built and added unless an equal
     * map is already listed, and the snippet is updated to match the answer.
     */
    public void addToConflictCache(ConflictResolutionEx.ResolutionType type, InfoSnippet info, Object value) {
        Map<String, Object> mapdata = null;
        if (value instanceof Map) {
            mapdata = (Map) value;
        }
        if (type.equals(ConflictResolutionEx.ResolutionType.COVER)) {
            List<Object> covers = conflictCache.get(ConflictResolutionEx.ResolutionType.COVER);
            if (covers == null) {
                covers = new ArrayList<>();
                conflictCache.put(ConflictResolutionEx.ResolutionType.COVER, covers);
            }
            // The COVER list keeps each covered id only once.
            if (!covers.contains(mapdata.get("coverid"))) {
                covers.add(mapdata.get("coverid"));
            }
        } else {
            List<Object> renames = conflictCache.get(ConflictResolutionEx.ResolutionType.RENAME);
            if (renames == null) {
                renames = new ArrayList<>();
                conflictCache.put(ConflictResolutionEx.ResolutionType.RENAME, renames);
            }
            HashMap<String, Object> map = new HashMap<>();
            //info == null 时为群组，不加入缓存
            if (info == null) {
                map.put("group", value);
                return;
            }
            map.put("info", info);
            // RENAME and COPY: a title in the data map replaces the snippet's title, and the
            // snippet's group and number are recorded for later serial scans.
            if (type.equals(ConflictResolutionEx.ResolutionType.RENAME) || type.equals(ConflictResolutionEx.ResolutionType.COPY)) {
                if (mapdata != null) {
                    map.put("localtitle", mapdata.get("localtitle"));
                    info.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()), mapdata.get("localtitle"));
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

                Object sergroupid = mapdata.get("sergroupid");
                if (sergroupid == null) {
                    SerialGroup group = new SerialGroup();
                    group.setId(DataStoreUtil.createGlobalID());
                    group.setNodeid(info.getNodeid());
                    group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(info));
                    List<Object> serGroupList = conflictCache.get(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
                    if (serGroupList == null) {
                        serGroupList = new ArrayList<>();
                        conflictCache.put(ConflictResolutionEx.ResolutionType.MERGE2GROUP, serGroupList);
                    }
                    serGroupList.add(group);
                    mapdata.put("sergroup", group);
                    addToSaveSerialGroup(group);

                    info.setSerialGroupId(group.getId());
                    // A cached partner is a pending item already in isList, so only its fields
                    // change here.
                    Object objInfoSer = mapdata.get("info_ser");
                    if (objInfoSer != null) {
                        InfoSnippet cacheInfo = (InfoSnippet) objInfoSer;
                        cacheInfo.setSerialGroupId(group.getId());
                        cacheInfo.getMainstruct().put("serialno", 1);
                    }
                    Object objInfoidSer = mapdata.get("infoid_ser");
                    if (objInfoidSer != null) {
                        InfoSnippet infoSer = OISEditorProcessor.getInfoSnippet(objInfoidSer.toString(), "", false);
                        infoSer.getMainstruct().put("serialno", 1);
                        infoSer.setSerialGroupId(group.getId());
                        addToSaveInfoList(infoSer);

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
                    if (objInfoVer != null) {
                        InfoSnippet cacheInfo = (InfoSnippet) objInfoVer;
                        cacheInfo.setVersionGroupId(group.getId());
                        cacheInfo.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(cacheInfo));
                    }
                    Object objInfoidVer = mapdata.get("infoid_ver");
                    if (objInfoidVer != null) {
                        InfoSnippet infoVer = OISEditorProcessor.getInfoSnippet(objInfoidVer.toString(), "", false);
                        infoVer.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(infoVer));

                        infoVer.setVersionGroupId(group.getId());
                        addToSaveInfoList(infoVer);
                        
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
            // HashMap equality compares contents, so an identical entry is not added twice.
            if (!renames.contains(map)) {
                renames.add(map);
            }
        }
    }

    public Map<ConflictResolutionEx.ResolutionType, List<Object>> getConflictCache() {
        return conflictCache;
    }

    /**
     * Name-checks every loaded source group. Each one either gets a destination group queued and
     * mapped, or is dropped from mapLoadIs when the user ignores the clash.
     */
    private void copyGroup() {
        this.setCheckGroup(true);

        if (this.listLoadSerialGroup != null && !this.listLoadSerialGroup.isEmpty()) {
            for (int i = 0; i < this.listLoadSerialGroup.size(); i++) {
                SerialGroup group = this.listLoadSerialGroup.get(i);
                this.checkSerialGroupName(group.getId(), group.getGroupName());
            }
        }
        if (this.listLoadVersionGroup != null && !this.listLoadVersionGroup.isEmpty()) {
            for (int i = 0; i < this.listLoadVersionGroup.size(); i++) {
                VersionGroup group = this.listLoadVersionGroup.get(i);
                checkVersionGroupName(group.getId(), group.getGroupName());
            }
        }
        this.setCheckGroup(false);
    }

    /**
     * Fires code 15 with the name, then asks ConflictResolutionEx whether a group with that name
     * exists in the destination, with pending work passed as attachCheck. On a clash it sets
     * block, fires code 0 and sleeps in one-second steps until another thread clears block. If
     * ignore is set, the source group is dropped and null returned; otherwise the group takes
     * curGroupName. A new group is queued and mapped from groupid, keeping the source id on MOVE
     * and using a fresh id for other types.
     */
    private InfoGroup checkSerialGroupName(String groupid, String groupname) {
        ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(15, this);
        event.setData(groupname);
        this.fireISEditorModelChanged(event);

        Map<String, Object> mapdata = new HashMap<>();
        mapdata.put("usetype", OISEditorFactory.OISEditorType.GROUP);
        mapdata.put("percpath", this.percpath);
        mapdata.put("localtitle", groupname);
        mapdata.put("attachCheck", this.getConflictCache());

        this.conflict = new ConflictResolutionEx(mapdata);
        this.conflict.startcheck();
        if (conflict.isConflict()) {
            this.block = true;
            fireISEditorModelChanged(new ISEditorModelChangeEvent(0, this));
            while (this.block) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
            // ignore is only read here and never reset, so the value from the most recent
            // setIgnore call decides.
            if (this.ignore) {
                removeGroupInfo(groupid);
                return null;
            } else {
                SerialGroup group = new SerialGroup();
                // Keeping the source id on a move makes saveGroup update the existing group
                // instead of creating a new one.
                if (this.editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                    group.setId(groupid);
                } else {
                    group.setId(DataStoreUtil.createGlobalID());
                }
                group.setNodeid(OISEditorTool.getNodeId(this.percpath));
                group.setGroupName(this.getCurGroupName());
                addToSaveSerialGroup(group);
                addToNewGroupIdMap(groupid, group.getId());
                return group;
            }
        } else {
            SerialGroup group = new SerialGroup();
            if (this.editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                group.setId(groupid);
            } else {
                group.setId(DataStoreUtil.createGlobalID());
            }
            group.setNodeid(OISEditorTool.getNodeId(this.percpath));
            group.setGroupName(groupname);
            addToSaveSerialGroup(group);
            addToNewGroupIdMap(groupid, group.getId());
            return group;
        }
    }

    /**
     * Version counterpart of checkSerialGroupName, with the same waiting, naming and id rules.
     */
    private InfoGroup checkVersionGroupName(String groupid, String groupname) {
        ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(15, this);
        event.setData(groupname);
        this.fireISEditorModelChanged(event);

        Map<String, Object> mapdata = new HashMap<>();
        mapdata.put("usetype", OISEditorFactory.OISEditorType.GROUP);
        mapdata.put("percpath", this.percpath);
        mapdata.put("localtitle", groupname);
        mapdata.put("attachCheck", this.getConflictCache());

        this.conflict = new ConflictResolutionEx(mapdata);
        this.conflict.startcheck();
        if (conflict.isConflict()) {
            this.block = true;
            fireISEditorModelChanged(new ISEditorModelChangeEvent(0, this));
            while (this.block) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
            if (this.ignore) {
                removeGroupInfo(groupid);
                return null;
            } else {
                VersionGroup group = new VersionGroup();
                if (this.editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                    group.setId(groupid);
                } else {
                    group.setId(DataStoreUtil.createGlobalID());
                }
                group.setNodeid(OISEditorTool.getNodeId(this.percpath));
                group.setGroupName(this.getCurGroupName());
                addToSaveVersionGroup(group);
                addToNewGroupIdMap(groupid, group.getId());
                return group;
            }
        } else {
            VersionGroup group = new VersionGroup();
            if (this.editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                group.setId(groupid);
            } else {
                group.setId(DataStoreUtil.createGlobalID());
            }
            group.setNodeid(OISEditorTool.getNodeId(this.percpath));
            group.setGroupName(groupname);
            addToSaveVersionGroup(group);
            addToNewGroupIdMap(groupid, group.getId());
            return group;
        }
    }

    /**
     * A null groupid, as passed from handlGroupImport, leaves mapLoadIs unchanged.
     */
    private void removeGroupInfo(String groupid) {
        if (groupid != null && mapLoadIs != null) {
            this.mapLoadIs.remove(groupid);
        }
    }

    /**
     * Null ids are skipped, so a name check for a brand-new target group records no mapping.
     */
    private void addToNewGroupIdMap(String srcGroupid, String destGroupid) {
        if (this.mapSrcGroupid == null) {
            this.mapSrcGroupid = new HashMap<>();
        }
        if (srcGroupid != null && destGroupid != null) {
            this.mapSrcGroupid.put(srcGroupid, destGroupid);
        }
    }

    /**
     * Queues the group for saveGroup. The conflict cache call passes null info, so it only makes
     * sure the RENAME list exists.
     */
    private void addToSaveSerialGroup(SerialGroup group) {
        if (this.listSaveSerialGroup == null) {
            this.listSaveSerialGroup = new ArrayList<>();
        }

        this.listSaveSerialGroup.add(group);
        this.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, null, group);
    }

    private void addToSaveVersionGroup(VersionGroup group) {
        if (this.listSaveVersionGroup == null) {
            this.listSaveVersionGroup = new ArrayList<>();
        }
        this.listSaveVersionGroup.add(group);
        this.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, null, group);
    }

    /**
     * Keyed by the snippet object, so lookups need the same instance or one equal under
     * InfoSnippet's equals.
     */
    public void addToDeleteMap(InfoSnippet info, String srcIsid) {
        if (this.mapDeleteSrcId == null) {
            this.mapDeleteSrcId = new HashMap<>();
        }
        this.mapDeleteSrcId.put(info, srcIsid);
    }

    /**
     * The key is the new snippet and the value the snippet it was built from. The save threads
     * look up the source here to carry attachments over.
     */
    public void addToLoadInfoMap(InfoSnippet srcInfo, InfoSnippet destInfo) {
        if (this.mapLoadInfo == null) {
            this.mapLoadInfo = new HashMap<>();
        }
        this.mapLoadInfo.put(srcInfo, destInfo);
    }

    /**
     * Withdraws a moved item. If its source was a group member, that source group is no longer
     * reused. It is removed from the loaded list, the queued group that reused its id gets a fresh
     * id, pending snippets are retargeted, and mapSrcGroupid maps the old id to the fresh one.
     * Example: source group G was queued as G. Afterwards it is queued as a new id N with members
     * pointing at N, saveGroup creates N, and deleteSrcGroup leaves G alone.
     */
    public void removeFromDeleteMap(InfoSnippet info) {
        if (this.mapDeleteSrcId == null) {
            return;
        }
        String srcIsid = mapDeleteSrcId.get(info);
        InfoSelect selectInfoFromCache = OISEditorProcessor.selectInfoFromCache(srcIsid);
        if (selectInfoFromCache.getInfoType() == InfoType.GROUP_SERIAL) {
            if (this.listLoadSerialGroup != null && !listLoadSerialGroup.isEmpty()) {
                SerialGroup group = null;
                for (int i = 0; i < this.listLoadSerialGroup.size(); i++) {
                    if (this.listLoadSerialGroup.get(i).getId().equals(selectInfoFromCache.getSerGroupId())) {
                        group = this.listLoadSerialGroup.get(i);
                        break;
                    }
                }
                if (group != null) {
                    this.listLoadSerialGroup.remove(group);
                    String newGroupId = DataStoreUtil.createGlobalID();

                    for (SerialGroup serialGroup : listSaveSerialGroup) {
                        if (serialGroup.getId().equals(group.getId())) {
                            serialGroup.setId(newGroupId);
                            break;
                        }
                    }
                    if (this.listSaveInfo != null) {
                        for (InfoSnippet is : this.listSaveInfo) {
                            if (is.getSerialGroupId() == null) {
                                continue;
                            }
                            if (is.getSerialGroupId().equals(group.getId())) {
                                is.setSerialGroupId(newGroupId);
                            }
                        }
                    }
                    if (this.isList != null) {
                        for (InfoSnippet is : this.isList) {
                            if (is.getSerialGroupId() == null) {
                                continue;
                            }
                            if (is.getSerialGroupId().equals(group.getId())) {
                                is.setSerialGroupId(newGroupId);
                            }
                        }
                    }
                    this.mapSrcGroupid.put(group.getId(), newGroupId);
                }
            }
        } else if (selectInfoFromCache.getInfoType() == InfoType.GROUP_VERSION
                && this.listLoadVersionGroup != null && !listLoadVersionGroup.isEmpty()) {
            VersionGroup group = null;
            for (int i = 0; i < this.listLoadVersionGroup.size(); i++) {
                if (this.listLoadVersionGroup.get(i).getId().equals(selectInfoFromCache.getVerGroupId())) {
                    group = this.listLoadVersionGroup.get(i);
                }
            }
            if (group != null) {
                this.listLoadVersionGroup.remove(group);
                String newGroupId = DataStoreUtil.createGlobalID();

                for (VersionGroup versionGroup : listSaveVersionGroup) {
                    if (versionGroup.getId().equals(group.getId())) {
                        versionGroup.setId(newGroupId);
                        break;
                    }
                }
                if (this.listSaveInfo != null) {
                    for (InfoSnippet is : this.listSaveInfo) {
                        if (is.getVersionGroupId() == null) {
                            continue;
                        }
                        if (is.getVersionGroupId().equals(group.getId())) {
                            is.setVersionGroupId(newGroupId);
                        }
                    }
                }
                if (this.isList != null) {
                    for (InfoSnippet is : this.isList) {
                        if (is.getVersionGroupId() == null) {
                            continue;
                        }
                        if (is.getVersionGroupId().equals(group.getId())) {
                            is.setVersionGroupId(newGroupId);
                        }
                    }
                }
                this.mapSrcGroupid.put(group.getId(), newGroupId);
            }
        }
        // The entry is removed whether or not a group was adjusted.
        this.mapDeleteSrcId.remove(info);
    }

    /**
     * Queues an existing snippet for update in saveSingleInfos and records it as pending in the
     * RENAME cache, so serial number and name checks count it.
     */
    private void addToSaveInfoList(InfoSnippet info) {
        if (listSaveInfo == null) {
            listSaveInfo = new ArrayList<>();
        }
        this.listSaveInfo.add(info);
        this.addToConflictCache(ConflictResolutionEx.ResolutionType.RENAME, info, "");
    }

    /**
     * Links the contact from params to the new snippet with a user-defined relation, saved in the
     * store immediately.
     */
    private Relation createRelationWithContact(String infoid) {
        Relation rel = new Relation();
        rel.setSrcInfoId(this.contactid);
        rel.setTgtInfoId(infoid);
        rel.setType(RelationType.USER_DEFINED);
        OISEditorProcessor.saveRelation(rel);
        return rel;
    }

    /**
     * Saves the prepared batch inside a batch task. Groups and regrouped snippets are saved first,
     * so each member's group id is final, then each snippet in isList in order. Afterwards temp
     * files are removed, group rules applied and a share record written. The thread then fires
     * code 10 if stopped, or code 1 followed by a cloud sync.
     */
    class SaveImportThread extends Thread {

        @Override
        public void run() {
            try {
                TaskService.getInstance().startTask(TaskConstants.TYPE_BATCH);
                start = true;
                OriLog.getLogger(this.getClass()).info("Start SaveImportThread...");
                saveGroup();
                saveSingleInfos();
                for (int i = 0; i < isList.size(); i++) {
                    // The current item is published through infoSnippet before code -1 fires.
                    infoSnippet = isList.get(i);
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorImportModel.this));
                    //在导入之前判断是否存在源id，存在则需要处理附件
                    if (mapLoadInfo != null && mapLoadInfo.containsKey(infoSnippet)) {
                        // Paths of carried-over attachments join the temp list, so they are
                        // removed after the loop.
                        List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(mapLoadInfo.get(infoSnippet), infoSnippet);
                        getListTempFiles().addAll(handleUnstrucData);
                    }
                    UnstruData unstruData = infoSnippet.getUnstruData();
                    // MOVE does not check stop, so every moved item is saved. Other types record a
                    // cancelled attachment and add the source id to listCancelLoadIs.
                    if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                        if (unstruData != null && unstruData.getPath() != null) {
                            log.error("Import file canceled by User.");
                            addToErrorFilepathList(unstruData.getPath(), ERRTYPE_CANCEL);
                        }
                        getListCancelLoadIs().add(infoSnippet.getSrcInfoid());
                        continue;
                    }
                    // An attachment whose file is gone is recorded and skipped; no snippet is
                    // saved for it.
                    if (unstruData != null && unstruData.getPath() != null) {
                        File file = new File(unstruData.getPath());
                        if (!file.exists()) {
                            log.error("Import file failed,file not exist:" + unstruData.getPath());
                            addToErrorFilepathList(unstruData.getPath(), ERRTYPE_FILE_NOT_EXIST);
                            continue;
                        }
                    }
                    OriLog.getLogger(this.getClass()).info("begin handle conflict...");
                    // A COVER answer makes the item either replace the covered snippet (MOVE) or
                    // take its id, which sends it down the update branch below.
                    handConflict();
                    OriLog.getLogger(this.getClass()).info("begin save info...");
                    // Items without a source get a default one, and every saved item is marked
                    // with ability type 1.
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
                    // An existing id, or a MOVE, means update. A non-MOVE update with travel
                    // records gets one more record for its archive channel, with RECEIVE when no
                    // archive type is set.
                    if (getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) || !StringUtils.isEmpty(infoSnippet.getId())) {
                        //初始档案上已存在渠道时，新增渠道
                        if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && infoSnippet.getTravelrecords() != null
                                && !infoSnippet.getTravelrecords().isEmpty()) {
                            infoSnippet.setClearTravelRecord(true);
                            ArchivedType archivedType = infoSnippet.getArchivedType() == null ? ArchivedType.RECEIVE : infoSnippet.getArchivedType();
                            TravelRecord record = OISEditorProcessor.createTravelRecord(archivedType, infoSnippet.getArchivedChannelType(), infoSnippet.getArchivedChannelAccount());
                            infoSnippet.getTravelrecords().add(record);
                        }
                        createInfoId = OISEditorProcessor.updateInfoSnippet(infoSnippet);
                    } else {
                        doBeforeCreateInfo(infoSnippet);
                        createInfoId = OISEditorProcessor.createInfoSnippet(infoSnippet);
                    }
                    // A failed save is recorded as an error only when the item had an attachment
                    // path; otherwise it is only logged.
                    if (createInfoId == null || createInfoId.isEmpty()) {
                        String errPath = unstruData != null ? unstruData.getPath() : null;
                        log.error("Import file failed, save info error:" + errPath);
                        if (errPath != null) {
                            addToErrorFilepathList(errPath, ERRTYPE_SAVEERROR);
                        }
                    } else {
                        // Saved ids collect in the inherited listIsid, which addSocialRecord then
                        // links.
                        listIsid.add(createInfoId);
                        // Only plain file imports link the contact.
                        if (getEditorType().equals(OISEditorFactory.OISEditorType.IMPORT) && contactid != null && !contactid.isEmpty()) {
                            createRelationWithContact(createInfoId);
                        }
                    }
                }

                OriLog.getLogger(this.getClass()).info("begin delete temp file...");
                if (resolver != null) {
                    resolver.deleteTempFiles();
                }
                deleteTempFile();
                handleInfoGroupRule();
                OriLog.getLogger(this.getClass()).info("delete temp file over");
                addSocialRecord();

                // A stop outside MOVE ends with code 10 and skips the sync.
                if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                    start = false;
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));
                    return;
                }
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorImportModel.this));
                start = false;

                //同步云端
                ExplorerAutoSyncManager.getInstance().checkAndDoSync();
            } catch (Exception ex) {
                // An exception ends the loop and is logged. If it is thrown before the final
                // event, no completion event fires; the batch task is still ended below.
                OriLog.getLogger(this.getClass()).error(ex);
            }
            TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);
        }
    }
    
    //联系人节点下的信息补充城市和区县
    public void doBeforeCreateInfo(InfoSnippet info) {
        if (PercNodeHelper.isContactNode(info.getMainstruct().get("infocat").toString())) {
            String cityValue = (String) info.getMainstruct().get("city");
            if (StringUtils.isEmpty(cityValue)) {
                JSONObject cityDistrictObj = InfoBussinessUtil.extractCity(info);
                if (cityDistrictObj != null && cityDistrictObj.length() > 0) {
                    String city = cityDistrictObj.optString("city");
                    if (!StringUtils.isEmpty(city)) {
                        info.getMainstruct().put("city", city);
                    }
                    String district = cityDistrictObj.optString("district");
                    if (!StringUtils.isEmpty(district)) {
                        info.getMainstruct().put("district", district);
                    }
                }
            }
        }
    }

    /**
     * Runs only for IMPORT_INFO with share import on. It needs sender, a JSON object, and senderid
     * in params, and a non-empty isList. One contact is built for the sender, named by the sender
     * object's value under the senderid key. A share social record titled after the first item is
     * created, and every saved id is linked to it.
     */
    private void addSocialRecord() {
        if (this.getEditorType().equals(OISEditorFactory.OISEditorType.IMPORT_INFO) && this.isImportShareInfo()) {
            JSONObject sender = (JSONObject) params.get("sender");
            String senderid = (String) params.get("senderid");

            StringBuilder localtitle = new StringBuilder(String.format(adapter.getGlobalString("SocialRecord_Save_ShareInfo_Title"), isList.get(0).getLocaltitle()));

            List<OContactItem> personList = new ArrayList<>();
            OContactItem contactItem = new OContactItem();
            contactItem.setName(sender.optString(senderid));
            contactItem.setContactId("");
            contactItem.setContact(null);
            contactItem.setContactType(OContactType.SINGLE);
            contactItem.setContactAccount(senderid);
            contactItem.addContactAccount(OContactChannelType.CYDOWCLOUD, senderid);
            personList.add(contactItem);
            String socialRecordId = SocialRecordManager.getInstance().createSocialRecordInfo(localtitle.toString(), SocialRecordEventType.SHARE_INFO, new Date(), personList, "", "");
            if (socialRecordId != null && !socialRecordId.isEmpty()) {
                listIsid.forEach((infoid) -> {
                    SocialRecordManager.getInstance().addPrimarySlaveryRelation(socialRecordId, infoid);
                });
            }
        }
    }

    /**
     * Resolves a snippet file on the calling thread, for sequence and version imports. A missing
     * file, a null resolver or any exception records the path with its error type and returns
     * null. On success the archive channel is stamped and the resolver's temp files are tracked.
     */
    public InfoSnippet resolveIsFile(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            log.error("Import IS file failed,file donot exist:" + filepath);
            addToErrorFilepathList(filepath, ERRTYPE_FILE_NOT_EXIST);
            return null;
        }
        try {
            this.resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(this.percpath, filepath);
            if (resolver == null) {
                addToErrorFilepathList(filepath, ERRTYPE_FILE_ERROR);
                log.error("OISEditorProcessor.resolveToInfoSnippetByNodeid failed.");
                return null;
            }

            InfoSnippet info = resolver.getInfo();
            this.initBusinessData(info, true);
            if (resolver.getListTempfile() != null) {
                getListTempFiles().addAll(resolver.getListTempfile());
            }
            return info;
        } catch (Exception e) {
            addToErrorFilepathList(filepath, ERRTYPE_FILE_ERROR);
            log.error(OriLog.logStack(e));
            return null;
        }
    }

    /**
     * Worker for a plain snippet-file import started by doNextOrSave, which fires code 7 before
     * resolving. On any failure it records the error, drops the path and calls doNextOrSave again
     * on this thread, so a failure moves straight to the next path. On success it adds the
     * snippet, drops the path and fires code -5.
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
     * Saves the current snippet plus every remaining path as one serial group created in the store
     * up front. The loop starts at -1: that round saves the current snippet itself, and each later
     * round builds a snippet from pathlist[i]. Main fields, persons and annotations of the current
     * snippet are reused for every member, so members share its content.
     */
    class SequenceSaveImportThread extends Thread {

        @Override
        public void run() {
            start = true;
            OriLog.getLogger(this.getClass()).info("Start SequenceSaveImportThread...");
            serGroupId = createSerGroup();
            if (serGroupId == null || serGroupId.isEmpty()) {
                log.error("create serial group error.");
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                start = false;
                return;
            }
            MainStruct struct = infoSnippet.getMainstruct();
            List<Person> persons = infoSnippet.getPersons();
            String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);

            List<Annotation> annotations = infoSnippet.getAnnotations();
            // Numbers continue after the stored maximum: serialno = max + i + 2. With max 4, the
            // current snippet (i = -1) gets 5 and pathlist[0] gets 6.
            int serialNo = OISEditorProcessor.getMaxSerialNo(serGroupId);

            for (int i = -1; i < pathlist.size(); i++) {
                OriLog.getLogger(this.getClass()).info("begin import the " + (i + 1) + " file...");
                // stop does not end the loop. Later rounds still build their snippets and record
                // their attachments as cancelled.
                if (stop) {
                    setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-10, this));
                } else {
                    // Progress text: a title of Report gives Report_1 for the current snippet and
                    // Report_2 for pathlist[0].
                    returnmsg = localtitle + "_" + (i + 2);
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(6, this));
                }
                String exttype = OFileTool.getExtensionName(curpath);
                if (i > -1) {
                    curpath = pathlist.get(i);
                    exttype = OFileTool.getExtensionName(curpath).toLowerCase();
                    // Snippet files are resolved whole. A failure is recorded and skipped, but i
                    // still advances, so that number is not used.
                    if (exttype.equals(ISFILEFORMAT)) {
                        resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath, curpath);
                        if (resolver == null) {
                            addToErrorFilepathList(curpath, ERRTYPE_FILE_ERROR);
                            log.error("OISEditorProcessor.resolveToInfoSnippetByNodeid failed.");
                            continue;
                        } else {
                            infoSnippet = resolver.getInfo();
                            OISEditorImportModel.this.initBusinessData(infoSnippet, true);
                        }
                    } else {
                        infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
                        // orititle is written to the shared struct, which becomes this snippet's
                        // main fields below.
                        struct.put("orititle", OFileTool.getFileNameNoEx(new File(curpath).getName()));
                        initBusinessData(infoSnippet, false);
                        createUnstruData(infoSnippet, curpath);
                    }
                    // Annotations of the current snippet are copied onto every later member.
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
                    OriLog.getLogger(this.getClass()).info("the imported file:" + curpath);
                    struct.put("serialno", serialNo + i + 2);
                    if (InfoSnippetHelper.isEnableVersion(infoSnippet.getIstemplate())) {
                        struct.put("version", "");
                    }
                    if (infoSnippet.getMainstruct().containsKey("createdtime")) {
                        struct.put("createdtime", infoSnippet.getMainstruct().get("createdtime"));
                    }
                    // The same MainStruct instance is set on every member and changed in each
                    // round.
                    infoSnippet.setMainstruct(struct);
                    infoSnippet.setPersons(persons);
                    // The source from params, or a default, replaces any source the resolved
                    // snippet carried.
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
                    String newIsid;
                    infoSnippet.setSerialGroupId(serGroupId);
                    doBeforeCreateInfo(infoSnippet);
                    newIsid = OISEditorProcessor.createInfoSnippet(infoSnippet);
                    listIsid.add(newIsid);
                    OriLog.getLogger(this.getClass()).info("save info over");
                    OriLog.getLogger(this.getClass()).info("begin delete temp file...");
                    // Resolver temp files are deleted after each saved member, not only at the
                    // end.
                    if (resolver != null) {
                        resolver.deleteTempFiles();
                    }
                    OriLog.getLogger(this.getClass()).info("delete temp file over...");
                }
            }
            deleteTempFile();
            handleInfoGroupRule();

            // A stopped run fires code 10, and both endings clear start. Unlike the other save
            // threads, this one starts no batch task and runs no sync.
            if (stop) {
                log.info("Cancel SequenceImportInfo Success");
                fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));
                start = false;
                return;
            }
            fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
            OriLog.getLogger(this.getClass()).info("Completed SequenceSaveImportThread");
            start = false;
        }
    }

    /**
     * Save variant that settles conflicts without asking. Per item it handles attachments and
     * COVER answers, and gives untitled snippets a numbered default title. A title clash renames
     * the item to the suggested copy title, and a missing or taken version is replaced by a
     * default one. Travel records are added on every update, MOVE included, and the contact is
     * linked on create.
     */
    class ContinueSaveImportThread extends Thread {

        @Override
        public void run() {
            try {
                TaskService.getInstance().startTask(TaskConstants.TYPE_BATCH);
                start = true;
                OriLog.getLogger(this.getClass()).info("Start SequenceSaveImportThread...");
                saveGroup();
                saveSingleInfos();
                String localTitle = "";
                String createId = "";
                String topicKey = "";
                int count = 0;
                // One map is reused for every item's conflict request and cleared before each use.
                Map<String, Object> mapdata = new HashMap<>();
                for (int i = 0; i < isList.size(); i++) {
                    infoSnippet = isList.get(i);
                    //在导入之前判断是否存在源id，存在则需要处理附件
                    if (mapLoadInfo != null && mapLoadInfo.containsKey(infoSnippet)) {
                        // Cancelled loaded items skip attachment copying and are recorded by
                        // source id only.
                        if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                            getListCancelLoadIs().add(infoSnippet.getSrcInfoid());
                            continue;
                        }
                        List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(mapLoadInfo.get(infoSnippet), infoSnippet);
                        getListTempFiles().addAll(handleUnstrucData);
                    }
                    UnstruData unstruData = infoSnippet.getUnstruData();
                    if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                        if (unstruData != null && unstruData.getPath() != null) {
                            log.error("Import file failed,cancel by User.");
                            addToErrorFilepathList(unstruData.getPath(), ERRTYPE_CANCEL);
                        }
                        getListCancelLoadIs().add(infoSnippet.getSrcInfoid());
                        continue;
                    }
                    if (unstruData != null && unstruData.getPath() != null) {
                        File file = new File(unstruData.getPath());
                        if (!file.exists()) {
                            log.error("Import file failed,file donot exist:" + unstruData.getPath());
                            addToErrorFilepathList(unstruData.getPath(), ERRTYPE_FILE_NOT_EXIST);
                            continue;
                        }
                    }
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, this));
                    // percpath follows each item's node, so the conflict check runs in that node.
                    percpath = infoSnippet.getNodeid();
                    handConflict();
                    //处理标题
                    localTitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
                    if (localTitle == null || localTitle.isEmpty()) {
                        // The running counter lives in OISEditorCache under newISCount and must be
                        // present as integer text. Example: 3 gives the default title with 3 and
                        // stores 4 for the next untitled snippet.
                        count = Integer.parseInt(OISEditorCache.getObjectFromCache("newISCount").toString());
                        topicKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
                        localTitle = String.format(adapter.getLocalString("ISEditor_WholePanel_DefalutTitle"), count);
                        infoSnippet.getMainstruct().put(topicKey, localTitle);

                        count++;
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
                    conflict.startcheck();
                    // On a clash the title becomes the COPY suggestion from the check, so no
                    // stored snippet is overwritten.
                    if (conflict.isConflict()) {
                        String topickey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
                        Object resolutionCopy = conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.COPY);
                        infoSnippet.getMainstruct().put(topickey, resolutionCopy.toString());
                    }
                    // In version mode or for a version member, a version already taken in the
                    // group, or none at all, is replaced by getDefaultVersion. It starts from the
                    // current version or the title and passes 0 as num.
                    if (isVersion() || infoSnippet.getInfoType() == InfoType.GROUP_VERSION) {
                        String versionByInfo = InfoSnippetHelper.getVersionByInfo(infoSnippet);
                        if (versionByInfo != null && !versionByInfo.isEmpty()) {
                            if (!OISEditorProcessor.checkVersion(infoSnippet, versionByInfo, infoSnippet.getVersionGroupId())) {
                                String defaultVersion = getDefaultVersion(infoSnippet, versionByInfo, infoSnippet.getVersionGroupId(), 0);
                                infoSnippet.getMainstruct().put("version", defaultVersion);
                            }
                        } else {
                            String defaultVersion = getDefaultVersion(infoSnippet, InfoSnippetHelper.getLocalTitleByInfo(infoSnippet), infoSnippet.getVersionGroupId(), 0);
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
                    // An existing id, or a MOVE, means update; other items are created and, for
                    // plain file imports, linked to the contact.
                    if (getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) || !StringUtils.isEmpty(infoSnippet.getId())) {
                        //初始档案上已存渠道时，新增渠道
                        if (infoSnippet.getTravelrecords() != null && !infoSnippet.getTravelrecords().isEmpty()) {
                            infoSnippet.setClearTravelRecord(true);
                            ArchivedType archivedType = infoSnippet.getArchivedType() == null ? ArchivedType.RECEIVE : infoSnippet.getArchivedType();
                            TravelRecord record = OISEditorProcessor.createTravelRecord(archivedType, infoSnippet.getArchivedChannelType(), infoSnippet.getArchivedChannelAccount());
                            infoSnippet.getTravelrecords().add(record);
                        }                        
                        createId = OISEditorProcessor.updateInfoSnippet(infoSnippet);
                    } else {
                        doBeforeCreateInfo(infoSnippet);
                        createId = OISEditorProcessor.createInfoSnippet(infoSnippet);
                        if (getEditorType().equals(OISEditorFactory.OISEditorType.IMPORT) && contactid != null && !contactid.isEmpty()) {
                            createRelationWithContact(createId);
                        }
                    }
                    // A missing id is only logged here; no error path is recorded.
                    if (createId == null || createId.isEmpty()) {
                        log.info("create infosnippet failed.");
                    } else {
                        listIsid.add(createId);
                        log.info("create infosnippet success.isid " + createId);
                    }

                }
                deleteTempFile();
                handleInfoGroupRule();
                addSocialRecord();
                if (!getEditorType().equals(OISEditorFactory.OISEditorType.MOVE) && stop) {
                    log.info("Cancel ContinueSaveInfo Success");
                    fireISEditorModelChanged(new ISEditorModelChangeEvent(10, OISEditorImportModel.this));
                    start = false;
                    return;
                }
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
                OriLog.getLogger(this.getClass()).info("Completed SequenceSaveImportThread");
                start = false;
                ExplorerAutoSyncManager.getInstance().checkAndDoSync();
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(ex);
            }
            TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);
        }
    }

    /**
     * Delegates to the store helper with the same arguments.
     */
    private String getDefaultVersion(InfoSnippet info, String versionByInfo, String vergroupid, int num) {
        return OISEditorProcessor.getDefaultVersion(info, versionByInfo, vergroupid, num);
    }

    /**
     * Applies a stored COVER answer for the current item. On MOVE the covered snippet is deleted
     * through the store, so the moved one takes its place. Otherwise the item takes the covered
     * snippet's id, which makes the save threads update that snippet. Other answer types do
     * nothing here.
     */
    private void handConflict() {
        if (resolutionMap.get(infoSnippet) != null) {
            Object[] resolution = (Object[]) resolutionMap.get(infoSnippet);
            Map<String, Object> mapdata = (Map) resolution[1];
            if (resolution[0].equals(ConflictResolutionEx.ResolutionType.COVER)) {
                String delisid = (String) mapdata.get("coverid");
                if (editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
                    OISEditorProcessor.deleteInfoSnippet(delisid, true);
                } else {
                    infoSnippet.setId(delisid);
                }
            }
        }
    }

    public boolean isImportShareInfo() {
        return importShareInfo;
    }

    public void setImportShareInfo(boolean importShareInfo) {
        this.importShareInfo = importShareInfo;
    }

    public boolean isImportCommuInfo() {
        return importCommuInfo;
    }

    public void setImportCommuInfo(boolean importCommuInfo) {
        this.importCommuInfo = importCommuInfo;
    }

}
