/*
 * Holds the state behind an information editor that can open several information items at once.
 * The constructor reads the initdata map into the id list, flags and optional commu objects;
 * startInitFirstThread then runs init on the shared FixedThreadPool, which adds serial or version
 * group siblings of the first id, loads each snippet into mapInfoData and picks the current item.
 * Attachment loading, relation refresh, save, save-as, delete and remove also run as pool tasks
 * and report back only through fireISEditorModelChanged events with numeric codes. Results go into
 * the shared returncode and returnmsg fields, which each task overwrites. The previous/next
 * methods walk the explorer's current table to find a neighbouring row, optionally only rows
 * holding images.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.comparator.IsViewSortnumComparator;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 信息框模型
 */
public class OISEditorBatchModel extends OISEditorPanelModel {

    // 组件区宽度
    private int widthLeft;
    // 组件编辑区高度
    private int heightCompEditor;
    // 工具栏按钮占的宽度
    private int widthToolbarBtn;
    /**
     * Drag direction flags read through isRight and isDown; the constructor sets both to true.
     */
    private boolean right;
    private boolean down;
    // 最大化前组切换面板是否折叠
    private boolean groupFoldedBeforeMax;
    // 组切换面板是否需要显示
    private boolean needShowGroup;
    // 信息面板是否需要关闭
    private boolean needClose;
    // 是否更新信息界面
    private boolean update;
    // 界面打开方式
    private boolean batch;
    /**
     * Keyed by info id and created in init as a LinkedHashMap, so iteration follows load order; it
     * stays null when init finds no ids, so startLoadUnstrucData, loadRelationData, saveInfo and
     * getPercnodeFullname all need init to have loaded data first.
     */
    private Map<String, InfoData> mapInfoData;
    /**
     * The mapInfoData entry for the current isid; replaced by init, by setIsid and by a save that
     * rebuilds the group.
     */
    private InfoData curInfoData;
    /**
     * Must be set through setInfoSaveAs before startSaveAsInfoThread; saveAsInfo replaces it with
     * the reloaded snippet when the create call succeeds.
     */
    private InfoSnippet infoSaveAs;
    private boolean hasAttach;
    /**
     * Created lazily by addToRelationUpdate and kept free of duplicate ids.
     */
    private List<String> listNeedUpdateIds;
    private UIAdapterUtil adapter;
    private int groupListH;
    /**
     * Explorer rows of the node that the current item's switch path points to; taken from initdata
     * "isviews" when given, otherwise built by initIsView, and rebuilt before each previous/next
     * lookup.
     */
    private List<IsView> listIsView;
    private List<String> isids;
    /**
     * Set by deleteInfo and removeInfo; setIsid reads it to rebuild listIsView and then clears it.
     */
    private boolean reloadIsview;
    private List<String> isidsNext;
    /**
     * Shared pool instance that runs init, attachment and relation loads and every save, delete
     * and remove task.
     */
    private FixedThreadPool executorService;
    /**
     * When true, a successful save reloads the whole id list and group views instead of only
     * updating one row's title and version.
     */
    private boolean saveAndAddGroupComp;
    private boolean showStruct = true;
    private boolean maxEditor = false;
    /**
     * Raised by one for each successful save while batch is true.
     */
    private int indexSaving = 0;
    private int dirtyInfoSize = 0;
    /**
     * Type names accepted by the image navigation methods; it holds only "image" and is compared
     * with OISEditorTool.getFileTypeByName of each row's dformat.
     */
    private List<String> imageTypeList;
    private boolean byUDataEditor = false;
    private boolean byGroupPane = false;
    /**
     * Chosen in the constructor from initdata, either passed in directly or derived from the
     * openAnd... flags.
     */
    private OISEditorBusinessEvent eventAfterInit;
    private OISEditorBusinessEvent eventAfterSave;
    private boolean showCommuRooms = false;
    private CommuRoom commuRoom;
    private List<OContactItem> listContact;
    private TransMessage message;
    /**
     * Created in init, so the sorting in checkLastFormat and checkNextFormat needs init to have
     * run.
     */
    private IsViewSortnumComparator cSortnum;
    /**
     * Views of the loaded ids, sorted by cSortnum when more than one id was loaded; listIsid is
     * rebuilt from this list, so the two share the same order.
     */
    private List<IsView> curIsViews;
    /**
     * Lets only one relation load run at a time; loadRelationData uses tryLock, so a second caller
     * skips its load instead of waiting.
     */
    private Lock lockRefreshRelation = new ReentrantLock();
    private static final String SEPARATOR = ".";
    /**
     * Id to show first: read from initdata and preferred by init when it is in listIsid; the
     * format checks overwrite it with the matching member id, or with null when no filter is
     * given, and the previous/next walk reads it to decide whether an already open row may be
     * returned.
     */
    private String showIsid;
    private List<String> disableCompKeys;
    private Map<String, Object> initdata;

    /**
     * 信息框模型构造函数
     */
    public OISEditorBatchModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata) {
        // Cached for the localized strings and base sizes read below and in the tasks.
        adapter = UIAdapterUtil.getInstance();
        this.editorType = editorType;

        this.initdata = initdata;

        // The value is cast to HashMap<String, String> of info id to template id; loadUnstrucData
        // and saveInfo look template ids up in it by info id, and a value of another type throws
        // ClassCastException here.
        Object objtpid = initdata.get("tpid");
        if (objtpid != null) {
            mapTpids = (HashMap<String, String>) objtpid;
        }

        // 初始化信息id列表，支持逗号分隔
        Object objisid = initdata.get("isid");
        // Two forms are accepted: an ArrayList of strings, each of which may hold comma-separated
        // ids, or one comma-separated String. Example: the list ["a,b", "b"] gives listIsid [a, b]
        // because list entries are added only when absent, while the String "a,,b" gives [a, b]
        // because empty parts are skipped on that path.
        if (objisid != null) {
            if (objisid instanceof ArrayList) {
                List<String> paramIsid = (ArrayList<String>) objisid;
                if (!paramIsid.isEmpty()) {
                    for (int i = 0; i < paramIsid.size(); i++) {
                        String param = paramIsid.get(i);
                        // Only the whole entry is trimmed, not each part, so " a, b" yields "a"
                        // and " b"; String.split drops trailing empty parts, so "a," yields only
                        // "a".
                        String[] sperateIsid = param.trim().split(",");

                        // One-element and multi-element results are handled the same way: each
                        // part is added only if listIsid does not already contain it.
                        if (sperateIsid != null && sperateIsid.length >= 1) {
                            if (sperateIsid.length > 1) {
                                int lenth = sperateIsid.length;
                                for (int j = 0; j < lenth; j++) {
                                    if (!listIsid.contains(sperateIsid[j])) {
                                        listIsid.add(sperateIsid[j]);
                                    }
                                }
                            } else {
                                if (!listIsid.contains(sperateIsid[0])) {
                                    listIsid.add(sperateIsid[0]);
                                }
                            }
                        }
                    }
                }
            } else if (objisid instanceof String) {
                // This local array shadows the isids field; only the local is used here, and
                // duplicates are not removed on this path, so "a,a" adds a twice.
                String[] isids = objisid.toString().split(",");
                for (int i = 0; i < isids.length; i++) {
                    if (isids[i] != null && !isids[i].isEmpty()) {
                        listIsid.add(isids[i]);
                    }
                }
            }
        }
        log.info("OpenInfo,isid:" + listIsid.toString());

        // When given, every InfoData built in openAllSerialAndVersionInfo takes this path instead
        // of one derived from its percnode.
        Object objSwitchPath = initdata.get("switchpath");
        if (objSwitchPath != null) {
            switchPath = objSwitchPath.toString();
        }

        Object objShowisid = initdata.get("showisid");
        if (objShowisid != null) {
            showIsid = objShowisid.toString();
        }

        // The value is cast to boolean; a missing key means no attachment.
        Object objHasAttach = initdata.get("hasAttach");
        if (objHasAttach != null) {
            hasAttach = (boolean) objHasAttach;
        } else {
            hasAttach = false;
        }

        // 初始化打开后执行的业务事件
        Object objEventAfterInit = initdata.get("eventAfterInit");
        // An explicit business event wins; otherwise the flags below are checked in this order and
        // a later true flag overrides an earlier one, so openAndCommu and openAndAddContact both
        // true give ADD_CONTACT.
        if (objEventAfterInit != null) {
            eventAfterInit = (OISEditorBusinessEvent) objEventAfterInit;
        } else {
            Object objHasOpenCommu = initdata.get("openAndCommu");
            if (objHasOpenCommu != null) {
                if ((boolean) objHasOpenCommu) {
                    eventAfterInit = OISEditorBusinessEvent.COMMU;
                }
            }

            Object objHasOpenCreateCommu = initdata.get("openAndCreateCommu");
            if (objHasOpenCreateCommu != null) {
                if ((boolean) objHasOpenCreateCommu) {
                    eventAfterInit = OISEditorBusinessEvent.COMMU_INIT;
                }
            }

            Object objHasOpenLookCommu = initdata.get("openAndLookCommu");
            if (objHasOpenLookCommu != null) {
                if ((boolean) objHasOpenLookCommu) {
                    eventAfterInit = OISEditorBusinessEvent.COMMU_LOOK;
                }
            }

            Object objHasOpenLookThatCommu = initdata.get("openAndLookThatCommuRoom");
            if (objHasOpenLookThatCommu != null) {
                if ((boolean) objHasOpenLookThatCommu) {
                    eventAfterInit = OISEditorBusinessEvent.COMMU_LOOK_THAT;
                }
            }

            Object objHasOpenInviteCommu = initdata.get("openAndInviteCommu");
            if (objHasOpenInviteCommu != null) {
                if ((boolean) objHasOpenInviteCommu) {
                    eventAfterInit = OISEditorBusinessEvent.COMMU_INVITE;
                }
            }

            Object objHasOpenAddContact = initdata.get("openAndAddContact");
            if (objHasOpenAddContact != null) {
                if ((boolean) objHasOpenAddContact) {
                    eventAfterInit = OISEditorBusinessEvent.ADD_CONTACT;
                }
            }
        }

        // Commu room tools are shown unless the caller passes false.
        Object objShowCommuRooms = initdata.get("showCommuRooms");
        if (objShowCommuRooms != null) {
            showCommuRooms = (boolean) objShowCommuRooms;
        } else {
            showCommuRooms = true;
        }

        Object objCommuRoom = initdata.get("CommuRoom");
        if (objCommuRoom != null) {
            commuRoom = (CommuRoom) objCommuRoom;
        }

        Object objContacts = initdata.get("contacts");
        if (objContacts != null) {
            listContact = (List<OContactItem>) objContacts;
        }

        Object objTransMessage = initdata.get("TransMessage");
        if (objTransMessage != null) {
            message = (TransMessage) objTransMessage;
        }

        // 初始化列表
        Object objIsView = initdata.get("isviews");
        // When the caller supplies rows, init does not call initIsView because listIsView is
        // already non-null.
        if (objIsView != null) {
            listIsView = (List<IsView>) objIsView;
        }

        // 初始化禁用组件键值
        Object disableCompKeysObj = initdata.get("disableCompKeys");
        if (disableCompKeysObj != null) {
            disableCompKeys = (List<String>) disableCompKeysObj;
        }

        // Defaults applied whatever initdata holds.
        right = true;
        down = true;
        reloadIsview = false;
        saveAndAddGroupComp = false;

        // The toolbar width comes from a global base size and the group list height from a local
        // base size.
        widthToolbarBtn = UIAdapterUtil.getInstance().getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH");
        groupListH = adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
        imageTypeList = new ArrayList<>();
        imageTypeList.add("image");
        // Background tasks below all go to this one shared pool instance.
        executorService = FixedThreadPool.getInstance();
    }

    /**
     * 设置窗口参数
     */
    public void calculParams() {
        // Needs widthWorkPanel, heightWorkPanel and heightFuncPanel to be set first. Example: a
        // work panel 1200 wide with a connect width of 8 gives widthLeft 1192; a work panel 800
        // high with a function panel of 60 gives heightCompEditor 740.
        widthLeft = widthWorkPanel - LayoutUtil.getConnectWidth();
        heightCompEditor = heightWorkPanel - heightFuncPanel;
    }

    /**
     * 初始化数据
     */
    private void init() {
        // With no ids the editor is marked to close and mapInfoData is never created, so later
        // methods that read the map must not run.
        if (listIsid.size() < 1) {
            returncode = -1;
            returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
            needClose = true;
            return;
        } else {
            // The map and comparator have to exist before openAllSerialAndVersionInfo fills and
            // sorts them.
            mapInfoData = new LinkedHashMap<>();
            cSortnum = new IsViewSortnumComparator();

            // This may append group siblings of the first id, drops ids whose snippet cannot be
            // read, and reorders listIsid by sort number.
            openAllSerialAndVersionInfo();
            // If every id failed to load, only returncode and returnmsg are set here; curInfoData
            // stays null, so the check below sets needClose.
            if (listIsid.size() < 1) {
                returncode = -1;
                returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
            } else {
                // showIsid wins when it is one of the loaded ids; otherwise a version member group
                // opens its last sorted id and anything else opens the first. Example: sorted
                // version members [v1, v2, v3] open v3.
                if (showIsid != null && !showIsid.isEmpty() && listIsid.contains(showIsid)) {
                    isid = showIsid;
                } else {
                    if (curIsViews.get(0).getIsViewType().equals(IsView.IsViewType.VERSION_MEMBER)) {
                        isid = listIsid.get(listIsid.size() - 1);
                    } else {
                        isid = listIsid.get(0);
                    }
                }
                curInfoData = mapInfoData.get(isid);
            }
            // 信息不存在，不能打开
            if (curInfoData == null) {
                needClose = true;
                return;
            }
            // Rows come from the explorer cache only when initdata did not supply them.
            if (listIsView == null) {
                initIsView();
            }

            needClose = false;
            // The chosen item's node, template id, snippet, percnode, switch path and title are
            // copied into the parent's fields that the editor reads; tpid is "" here because
            // openAllSerialAndVersionInfo stores an empty template id.
            path = curInfoData.getInfo().getNodeid();
            tpid = curInfoData.getTpid();
            infoSnippet = curInfoData.getInfo();
            percnode = curInfoData.getPercnode();
            switchPath = curInfoData.getSwitchPath();
            frameTitle = curInfoData.getFrameTitle();
        }

        // Reached only when an item was loaded, since both failure branches return earlier;
        // returncode 1 replaces any earlier value.
        editable = true;
        update = true;
        batch = false;
        groupFoldedBeforeMax = false;
        returncode = 1;
        returnmsg = "";

        // The group panel shows for more than one id; for a single id it shows only when the item
        // belongs to a serial or version group that has rows, and never for a SINGLE item.
        if (listIsid.size() > 1) {
            needShowGroup = true;
        } else if (listIsid.size() == 1) {
            if (infoSnippet.getInfoType() == InfoType.SINGLE) {
                needShowGroup = false;
            } else {
                List<IsView> groupIsViews = null;
                if (infoSnippet.getInfoType() == InfoType.GROUP_SERIAL) {
                    groupIsViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(infoSnippet.getSerialGroupId()));
                } else if (infoSnippet.getInfoType() == InfoType.GROUP_VERSION) {
                    groupIsViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(infoSnippet.getVersionGroupId()));
                }
                if (groupIsViews == null || groupIsViews.isEmpty()) {
                    needShowGroup = false;
                } else {
                    needShowGroup = true;
                }
            }
        } else {
            needShowGroup = false;
        }
    }

    /**
     * 分析系列组和加工链组数据
     */
    private void openAllSerialAndVersionInfo() {
        // 系列分枝打开所有子系列，加工链分枝统计所有分枝
        InfoSelect selectInfoFromCache = OISEditorProcessor.selectInfoFromCache(listIsid.get(0));
        // Only the first id is expanded; its serial or version siblings are appended unless
        // already listed or already open in another editor in OISEditorCache.
        if (selectInfoFromCache != null) {
            if (selectInfoFromCache.getInfoType() == InfoType.GROUP_SERIAL) {
                addSerialno(selectInfoFromCache);
            }
            if (selectInfoFromCache.getInfoType() == InfoType.GROUP_VERSION) {
                addVersion(selectInfoFromCache);
            }
        }

        List<InfoSnippet> lookInfosnippets = new ArrayList<InfoSnippet>();
        InfoSnippet tempInfoSnippet = null;
        String infoid = null;
        InfoData infoData = null;
        int size = listIsid.size();

        // Each id is read from storage; ids whose snippet is null get no InfoData and are dropped
        // from listIsid at the end.
        for (int i = 0; i < size; i++) {
            infoid = listIsid.get(i);
            tempInfoSnippet = OISEditorProcessor.getInfoSnippet(infoid, "", false, true);
            if (tempInfoSnippet != null) {
                lookInfosnippets.add(tempInfoSnippet);
                infoData = new InfoData();
                infoData.setIsid(tempInfoSnippet.getId());
                // Every entry gets an empty template id.
                infoData.setTpid("");
                infoData.setInfo(tempInfoSnippet);
                infoData.setPercnode(OISEditorProcessor.getPercNode("", tempInfoSnippet.getNodeid(), false, false));

                // A switch path from initdata is shared by all entries; otherwise it is the life
                // path of the item's percnode, and it stays unset when there is no percnode.
                if (switchPath != null && !switchPath.isEmpty()) {
                    infoData.setSwitchPath(switchPath);
                } else if (infoData.getPercnode() != null) {
                    infoData.setSwitchPath(PercNodeHelper.getLifePath(infoData.getPercnode().getFullPathList()));
                }

                // Attachment state stays NULL until startLoadUnstrucData runs for this item.
                infoData.setStateUnstrucData(InfoData.UnstrucDataState.NULL);
                mapInfoData.put(tempInfoSnippet.getId(), infoData);
            }
        }
        curIsViews = OISEditorProcessor.transformIsToIsView(lookInfosnippets);

        // One view needs no sort; more are ordered by sort number.
        if (size > 1) {
            Collections.sort(curIsViews, cSortnum);
        }

        // listIsid is rebuilt from the sorted views, so it ends in display order and holds only
        // ids that loaded.
        listIsid.clear();
        for (int i = 0; i < curIsViews.size(); i++) {
            IsView isview = curIsViews.get(i);
            listIsid.add(isview.getId());
        }
    }

    /**
     * 添加系列分枝信息
     *
     * @param isview
     */
    private void addSerialno(InfoSelect isview) {
        // A missing or deleted serial group adds nothing, and so does a group query that returns a
        // single item, since that item is already listed.
        SerialGroup serialGroup = OISEditorProcessor.getSerialGroup(isview.getSerGroupId());
        if (serialGroup != null && !serialGroup.isDelete()) {
            List<InfoSelect> lookISLists = OISEditorProcessor.selectInfoFromCache(isview.getNodeid(), isview.getSerGroupId(), "");
            if (lookISLists != null && lookISLists.size() > 1) {
                for (int i = 0; i < lookISLists.size(); i++) {
                    String id = lookISLists.get(i).getInfoid();
                    if (!listIsid.contains(id) && OISEditorCache.getISEditorFromCache(id) == null) {
                        listIsid.add(id);
                    }
                }
            }
        }
    }

    /**
     * 添加加工链分枝信息
     *
     * @param isview
     */
    private void addVersion(InfoSelect isview) {
        // Same rule as addSerialno but for version groups: the group must exist, not be deleted
        // and have more than one member.
        VersionGroup versionGroup = OISEditorProcessor.getVersionGroup(isview.getVerGroupId());
        if (versionGroup != null && !versionGroup.isDelete()) {
            List<InfoSelect> lookISLists = OISEditorProcessor.selectInfoFromCache(isview.getNodeid(), "", isview.getVerGroupId());
            if (lookISLists != null && lookISLists.size() > 1) {
                for (int i = 0; i < lookISLists.size(); i++) {
                    String id = lookISLists.get(i).getInfoid();
                    if (!listIsid.contains(id) && OISEditorCache.getISEditorFromCache(id) == null) {
                        listIsid.add(id);
                    }
                }
            }
        }
    }

    /**
     * 将id列表拼接为带引号、逗号分隔的字符串
     *
     * @param list
     * @return
     */
    private String getSqlStrIsids(List<String> list) {
        // Null and empty ids are skipped and the last comma removed. Example: ["a", "", "b"] gives
        // 'a','b'; an empty list gives an empty string.
        StringBuilder sbIsids = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && !list.get(i).isEmpty()) {
                sbIsids.append("'");
                sbIsids.append(list.get(i));
                sbIsids.append("'");
                sbIsids.append(",");
            }
        }
        if (sbIsids.toString().endsWith(",")) {
            sbIsids.deleteCharAt(sbIsids.length() - 1);
        }

        return sbIsids.toString();
    }

    /**
     * 开始加载
     */
    public void startInitFirstThread() {
        // init runs on a pool thread; event -5 fires afterwards whether or not loading succeeded,
        // so listeners have to check needClose and returncode.
        executorService.execute(() -> {
            init();

            fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
        });
    }

    /**
     * 开始加载附件数据
     *
     * @param info 信息内容
     */
    public void startLoadUnstrucData(InfoSnippet info) {
        // Three outcomes: when the template allows attachments and the snippet has no file path,
        // the file is fetched on the pool; when a path exists or attachments are not allowed, the
        // item is marked LOADED and event 4 fires on the caller's thread. The item must already be
        // in mapInfoData.
        if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {
            if (info.getUnstruData() == null || info.getUnstruData().getPath() == null || info.getUnstruData().getPath().isEmpty()) {
                executorService.execute(() -> {
                    loadUnstrucData(info);
                });
            } else {
                mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
                fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
            }
        } else {
            mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
            fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
        }
    }

    /**
     * 加载默认文件数据
     *
     * @param info 信息内容
     */
    private void loadDefaultData(InfoSnippet info) {
        // 创建默认办公职能文件
        Object objformat = info.getMainstruct().get("dformat");
        // The format name comes from the mainstruct key "dformat"; the result is compared with
        // equals, so getFileTypeByName must not return null.
        String fileTypeByName = null;
        if (objformat != null) {
            fileTypeByName = OISEditorTool.getFileTypeByName(objformat.toString());
        } else {
            fileTypeByName = OISEditorTool.getFileTypeByName(null);
        }

        // Only these four types get a new blank document; any other type leaves the snippet's
        // attachment as it was.
        if (fileTypeByName.equals("word") || fileTypeByName.equals("ppt") || fileTypeByName.equals("excel") || fileTypeByName.equals("cymind")) {
            UnstruData unstrudata = new UnstruData();
            unstrudata.setPath(OISEditorTool.createNewDocument(fileTypeByName.toString()));
            String extensionName = OFileTool.getExtensionName(unstrudata.getPath());
            unstrudata.setFormat(extensionName);
            mapInfoData.get(info.getId()).getInfo().setUnstruData(unstrudata);
        }

        // State is set to LOADED and event 4 fires on both paths, so listeners see completion even
        // when no file was made.
        mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
        fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
    }

    /**
     * 加载附件数据
     *
     * @param info 信息内容
     */
    private void loadUnstrucData(InfoSnippet info) {
        // Runs on a pool thread started by startLoadUnstrucData.
        log.info("Start LoadUnstrucData,isid:" + info.getId());
        boolean loadUnstruData = false;

        // LOADING is set before the fetch so the editor can tell a load is in progress.
        mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADING);
        // dformat is cast to String; a missing value makes the temp name end in ".null".
        String extension = (String) info.getMainstruct().get("dformat");
        // The temp file is named "open-" plus the current milliseconds, a random UUID, "." and
        // dformat, so two loads started in the same millisecond never share a name.
        String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "open-" + String.valueOf(System.currentTimeMillis()) + "-" + UUID.randomUUID().toString() + "." + extension;
        // The template id for the download is looked up in mapTpids by info id.
        loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, mapTpids.get(info.getId()));

        log.info("LoadUnstrucData isSuccessed:" + loadUnstruData + "," + isid + ":" + info.getId());
        if (loadUnstruData) {
            // The downloaded file is registered as a temp file and recorded with its format, path
            // and size on disk.
            addTempFile(filepath);
            UnstruData data = new UnstruData();
            data.setFormat(extension);
            data.setPath(filepath);
            data.setSize(OFileTool.getFileSize(filepath));
            info.setUnstruData(data);

            mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
            fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
        } else {
            // When the download fails, a blank document of the dformat type is created instead,
            // and that method marks the item LOADED.
            loadDefaultData(info);
        }
    }

    /**
     * 加载关联数据（延迟1.5秒加载）
     *
     * @param info 信息内容
     */
    public void startLoadRelationDataDelay(InfoSnippet info) {
        // Waits 1.5 seconds on a pool thread before loading; if the sleep is interrupted the
        // exception is logged and the load runs at once.
        executorService.execute(() -> {
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException ex) {
                log.error(OriLog.logStack(ex));
            }

            loadRelationData(info);
        });
    }

    /**
     * 加载关联数据
     *
     * @param info 信息内容
     */
    public void startLoadRelationData(InfoSnippet info) {
        // Same as the delayed variant but without the wait.
        executorService.execute(() -> loadRelationData(info));
    }

    /**
     * 加载关联数据
     *
     * @param info 信息内容
     */
    public void loadRelationData(InfoSnippet info) {
        // A concurrent call fails tryLock, logs the thread name and returns without loading or
        // firing any event.
        if (lockRefreshRelation.tryLock()) {
            try {
                // An id not in mapInfoData returns at once; the finally block still releases the
                // lock.
                if (mapInfoData.get(info.getId()) == null) {
                    return;
                }
                mapInfoData.get(info.getId()).setStateRelationData(InfoData.RelationDataState.LOADING);
                List<Relation> relations = OISEditorProcessor.getIsRelations(info.getId());
                // The fetched relations are stored and the state set to LOADED in both branches;
                // only a change fires event 13 with the id as data. Example: old [r1, r2] and new
                // [r2, r1] are equal in size and each old one is found, so no event fires.
                if (!isRelationChanged(info.getRelations(), relations)) {
                    mapInfoData.get(info.getId()).getInfo().setRelations(relations);
                    mapInfoData.get(info.getId()).setStateRelationData(InfoData.RelationDataState.LOADED);
                } else {
                    mapInfoData.get(info.getId()).getInfo().setRelations(relations);
                    mapInfoData.get(info.getId()).setStateRelationData(InfoData.RelationDataState.LOADED);

                    ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(13, info.getId());
                    iSEditorModelChangeEvent.setData(info.getId());
                    fireISEditorModelChanged(iSEditorModelChangeEvent);
                }
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            } finally {
                lockRefreshRelation.unlock();
            }
        } else {
            log.info("正在查询，本次刷新关联失败：" + Thread.currentThread().getName());
        }
    }

    /**
     * 关联关系是否有变化
     *
     * @param relationsOld 旧的关联关系
     * @param relationsNew 新的关联关系
     * @return 是否有变化
     */
    private boolean isRelationChanged(List<Relation> relationsOld, List<Relation> relationsNew) {
        // Null and empty lists count the same. Example: old null and new empty return false; old
        // [r1] and new null return true.
        if (relationsOld == null || relationsOld.isEmpty()) {
            if (relationsNew == null || relationsNew.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } else {
            if (relationsNew == null || relationsNew.isEmpty()) {
                return true;
            }
        }
        // Different sizes are a change without comparing items.
        if (relationsOld.size() != relationsNew.size()) {
            return true;
        }

        boolean changed = false;
        Relation rOld = null;
        boolean hasRel;
        // Each old relation is looked for in the new list with equals, and the first one not found
        // ends the loop. Example: old [r1, r2] and new [r1, r3] return true because r2 is missing.
        for (int i = 0; i < relationsOld.size(); i++) {
            rOld = relationsOld.get(i);
            hasRel = false;
            for (int j = 0; j < relationsNew.size(); j++) {
                if (relationsNew.get(j).equals(rOld)) {
                    hasRel = true;
                    break;
                }
            }
            if (!hasRel) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * 保存信息的线程
     */
    public void startSaveInfoThread(InfoSnippet infoSnippet) {
        // saveInfo clears savelock at its end; the catch clears it here when the task cannot be
        // submitted, then logs heap figures in MiB. Example: 268435456 committed bytes divided by
        // 1024 * 1024 logs 256.
        try {
            log.info("startSaveInfo");
            executorService.execute(() -> saveInfo(infoSnippet));
        } catch (Throwable ex) {
            getMapInfoData().get(infoSnippet.getId()).setSavelock(false);
            MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
            MemoryUsage heap = mem.getHeapMemoryUsage();
            final int m = 1024 * 1024;
            log.info("Heap" + " committed:" + heap.getCommitted() / m + " init:" + heap.getInit() / m + " max:" + heap.getMax() / m + " used:" + heap.getUsed() / m);
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 保存信息
     *
     * @param infoSnippet
     */
    private void saveInfo(InfoSnippet infoSnippet) {
        // The item must be loaded in mapInfoData.
        InfoData infoData = mapInfoData.get(infoSnippet.getId());
        // A manual save puts the title into returnmsg and fires event -1; every save, manual or
        // automatic, then fires event 23 with the id.
        if (!infoData.isSaveAuto()) {
            setReturnmsg(InfoSnippetHelper.getLocalTitleByInfo(infoSnippet));
            ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(-1, this);
            iSEditorModelChangeEvent.setData(infoSnippet.getId());
            fireISEditorModelChanged(iSEditorModelChangeEvent);
        }

        ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(23, this);
        iSEditorModelChangeEvent.setData(infoSnippet.getId());
        fireISEditorModelChanged(iSEditorModelChangeEvent);

        infoSnippet.getMainstruct();
        // A pending abilitySend marks this save with ability type "0" and then clears the flag, so
        // only one save carries it; other saves use "1". A missing source is created with channel
        // OriExplorer.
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
        // Snippets without an attachment always pass true; with an attachment, the file is
        // uploaded only when the InfoData marks it dirty. Its path is added to the temp file list
        // once.
        boolean updateUnstruData = true;
        if (infoSnippet.getUnstruData() != null) {
            if (infoSnippet.getUnstruData().getPath() != null) {
                if (!getListTempFiles().contains(infoSnippet.getUnstruData().getPath())) {
                    getListTempFiles().add(infoSnippet.getUnstruData().getPath());
                }
            }
            if (!mapInfoData.get(infoSnippet.getId()).isDirtyUnstrucData()) {
                updateUnstruData = false;
            }
        }

        // A non-blank returned id means the store accepted the save.
        String id = OISEditorProcessor.updateInfoSnippet(infoSnippet, null, false, updateUnstruData);

        if (id != null && !id.trim().isEmpty()) {
            log.info("UpdateInfoSnippet success,isid:" + id);
            setReturncode(1);

            // A manual save moves the current id to the returned id; an automatic save leaves it.
            if (!infoData.isSaveAuto()) {
                isid = id;
            }
            // Counts successful saves only while batch is set.
            if (isBatch()) {
                setIndexSaving(indexSaving + 1);
            }

            // 未标记更新时，更新TravelRecord的保存状态
            List<TravelRecord> travelrecords = infoSnippet.getTravelrecords();
            if (travelrecords != null && travelrecords.size() > 0) {
                boolean isUpdate = travelrecords.get(0).isUpdatemark();

                if (!isUpdate) {
                    OISEditorProcessor.updateIsTravelRecord(id);
                }
            }

            // 重新获取保存后的信息
            InfoSnippet getInfo = OISEditorProcessor.getInfoSnippet(id, mapTpids.get(id), false);

            // 获取实体
            InfoData oldInfo = mapInfoData.get(id);
            getInfo.setUnstruData(oldInfo.getInfo().getUnstruData());
            getInfo.setRelations(oldInfo.getInfo().getRelations());
            oldInfo.setInfo(getInfo);

            // 判断信息分类是否有变化
            String defaultLifePath = "";
            // 更新当前切换路径:当前切换路径下的信息分类有变化，需要重新设置当前切换路径
            if (!getInfo.getFullpathList().contains(switchPath.substring(0, switchPath.lastIndexOf("[")))) {
                // The fallback is the info category path of the item's percnode.
                defaultLifePath = PercNodeHelper.getInfoCatPath(oldInfo.getPercnode().getFullPathList());

                // 当前编辑的信息处于语义维度时，重设切换路径
                if (isid.equals(id) && PercNodeHelper.isSementicDimension(switchPath)) {
                    switchPath = defaultLifePath;
                }
                oldInfo.setSwitchPath(defaultLifePath);
            }

            // 更新当前信息表格显示:
            if (isSaveAndAddGroupComp()) {
                // 需要重新初始化数据列表
                openAllSerialAndVersionInfo();
                curInfoData = mapInfoData.get(isid);
                initIsView();
            } else {
                refreshCurIsView(getInfo);
            }

            // 获取的是当前编辑的信息，更新当前信息和标题
            if (isid.equals(id)) {
                this.infoSnippet = getInfo;
                frameTitle = oldInfo.getFrameTitle();

                ISEditorModelChangeEvent eventCompleteAutoSave = new ISEditorModelChangeEvent(9, this);
                eventCompleteAutoSave.setData(infoSnippet.getId());
                fireISEditorModelChanged(eventCompleteAutoSave);
            }
            ISEditorModelChangeEvent eventComplete = new ISEditorModelChangeEvent(1, this);
            eventComplete.setData(infoSnippet.getId());
            fireISEditorModelChanged(eventComplete);
        } else {
            // Failure sets returncode -1 and a localized message, then fires event 0 with the id.
            log.error("UpdateInfoSnippet failed,isid" + infoSnippet.getId());
            setReturncode(-1);
            setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_Tip_SaveError"));

            ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(0, this);
            eventBlock.setData(infoSnippet.getId());
            fireISEditorModelChanged(eventBlock);
        }
        // Released after success and failure alike so the item can be saved again.
        infoData.setSavelock(false);
    }

    /**
     * 刷新表格中展示的信息
     */
    private void refreshCurIsView(InfoSnippet info) {
        // Uses the same list that getCurIsViews returns; only the first row with a matching id
        // gets the new title and version.
        List<IsView> curIsViews = getCurIsViews();
        if (curIsViews == null) {
            return;
        }
        // 列表中保存当前信息内容
        for (int i = 0; i < curIsViews.size(); i++) {
            if (curIsViews.get(i).getId().equals(info.getId())) {
                curIsViews.get(i).put("localtitle", info.getLocaltitle());
                curIsViews.get(i).put("version", info.getVersionName());
                break;
            }
        }
    }

    /**
     * 信息另存的线程
     */
    public void startSaveAsInfoThread() {
        // saveAsInfo reads infoSaveAs, so setInfoSaveAs must have been called first.
        executorService.execute(() -> saveAsInfo());
    }

    /**
     * 信息另存
     */
    private void saveAsInfo() {
        // Event -2 fires with the title in returnmsg before the create call, and event 2 fires
        // afterwards on success and failure alike.
        log.info("Start saveAsInfoSnippet");
        setReturnmsg(InfoSnippetHelper.getLocalTitleByInfo(infoSaveAs));
        fireISEditorModelChanged(new ISEditorModelChangeEvent(-2, this));

        // Save-as always marks the copy with ability type "1" and adds a source with channel
        // OriExplorer when missing.
        if (infoSaveAs.getSource() == null) {
            InfoSource source = new InfoSource();
            source.setAbilityType("1");
            source.setSrcChannel("OriExplorer");
            infoSaveAs.setSource(source);
        } else {
            infoSaveAs.getSource().setAbilityType("1");
        }

        String saveAsId = OISEditorProcessor.createInfoSnippet(infoSaveAs);
        if (saveAsId != null && !saveAsId.isEmpty()) {
            returncode = 1;

            log.info("SaveAsInfoSnippet success,isid:" + saveAsId);
            // The id is set before the reload, then infoSaveAs is replaced by the stored copy.
            infoSaveAs.setId(saveAsId);
            infoSaveAs = OISEditorProcessor.getInfoSnippet(saveAsId, "", false);
        } else {
            // Failure sets returncode -1 and a fixed message here rather than a localized string.
            returncode = -1;
            returnmsg = "信息另存失败！您可以将这个问题通过邮件反馈给我们。";

            log.info("SaveAsInfoSnippet failed!!!");
        }

        fireISEditorModelChanged(new ISEditorModelChangeEvent(2, this));

        log.info("Completed saveAsInfoSnippet");
    }

    /**
     * 信息删除
     */
    public void startDeleteInfoThread() {
        executorService.execute(() -> deleteInfo());
    }

    /**
     * 信息删除
     */
    private void deleteInfo() {
        // Deletes the current isid; event -16 fires with the title before the call and event 16
        // afterwards.
        log.info("Start DeleteInfoSnippet");
        setReturnmsg(InfoSnippetHelper.getLocalTitleByInfo(infoSnippet));
        fireISEditorModelChanged(new ISEditorModelChangeEvent(-16, this));

        boolean del = OISEditorProcessor.deleteInfoSnippet(isid, false);

        if (del) {
            returncode = 1;
            log.info("DeleteInfoSnippet success,isid:" + isid);
        } else {
            returncode = -1;
            returnmsg = "信息删除失败！";

            log.info("DeleteInfoSnippet failed!!!");
        }

        // reloadIsview is set whether or not the delete worked, so the next setIsid rebuilds the
        // rows.
        setReloadIsview(true);
        fireISEditorModelChanged(new ISEditorModelChangeEvent(16, this));

        log.info("Completed DeleteInfoSnippet");
    }

    /**
     * 信息移除的线程
     */
    public void startRemoveInfoThread() {
        executorService.execute(() -> removeInfo());
    }

    /**
     * 信息移除
     */
    private void removeInfo() {
        // Event -14 fires with the title before the call and event 14 afterwards.
        log.info("Start removeInfoSnippet");
        setReturnmsg(InfoSnippetHelper.getLocalTitleByInfo(infoSnippet));

        fireISEditorModelChanged(new ISEditorModelChangeEvent(-14, this));

        // Calls updateInfoSnippet with an empty second argument and no attachment upload; a
        // non-empty returned id means success.
        String saveAsId = OISEditorProcessor.updateInfoSnippet(infoSnippet, "", false, false);
        if (saveAsId != null && !saveAsId.isEmpty()) {
            returncode = 1;
            log.info("RemoveInfoSnippet success,isid:" + saveAsId);
        } else {
            returncode = -1;
            returnmsg = "信息移出失败！";

            log.info("RemoveInfoSnippet failed!!!");
        }

        // reloadIsview is set after success and failure alike, as in deleteInfo.
        setReloadIsview(true);
        fireISEditorModelChanged(new ISEditorModelChangeEvent(14, this));

        log.info("Completed removeInfoSnippet");
    }

    /**
     * 设置窗口状态
     */
    @Override
    public void setFrameState(FrameState frameState) {
        // widthLeft is recomputed with the same formula as calculParams; heightCompEditor is left
        // unchanged.
        this.frameState = frameState;
        setWidthLeft(widthWorkPanel - LayoutUtil.getConnectWidth());
    }

    /**
     * 初始化组成员
     */
    private void initIsView() {
        // Can set listIsView to null when the explorer cache has no rows for the node.
        listIsView = getIsView();
    }

    /**
     * 查询组成员
     *
     * @return
     */
    private List<IsView> getIsView() {
        // curInfoData must be non-null; its switch path, when present, picks the node, otherwise
        // the snippet's own node id is used.
        InfoSnippet info = getCurInfoData().getInfo();
        if (info == null) {
            return null;
        }
        String explorerPath = getCurInfoData().getSwitchPath();
        String trueExplorerPath = info.getNodeid();
        String selectsql = "";
        if (explorerPath != null && !explorerPath.isEmpty()) {
            trueExplorerPath = PercNodeHelper.getNodeidByPath(explorerPath);
        }
        log.info("Info Page Turning Query");
        // Rows come only from the explorer cache keyed by node id; an uncached node returns null.
        Map<String, List<IsView>> curNodeIsViews = ExplorerCache.getCurNodeIsViews();
        return curNodeIsViews.get(trueExplorerPath);
    }

    /**
     * 获取当前信息的所有组成员
     *
     * @return
     */
    public List<IsView> getCurIsViews() {
        // Returns the live list, so changes made through it, such as refreshCurIsView's, change
        // the model.
        return curIsViews;
    }

    /**
     * 获取信息在列表中的位置
     */
    private int getCurInfoIndex() {
        // A group row matches when any member has the current isid; with no match the method
        // returns 0, the same as the first row.
        int index = 0;
        List<BasicViewData> dataList = ExplorerCache.getCurTable().getViewDataList();
        int size = dataList.size();
        IsView view;
        for (int i = 0; i < size; i++) {
            view = (IsView) dataList.get(i).getBusinessData();
            if (view.isGroup()) {
                if (isidExist(isid, view.getIsViews())) {
                    index = i;
                    break;
                }
            } else {
                if (view.getId().equals(isid)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 获取上一条信息的信息id
     *
     * @return
     */
    public List<String> getLastIsid() {
        // listIsView is refreshed first; with one row or none there is no previous item and null
        // is returned.
        initIsView();
        if (listIsView != null && listIsView.size() > 1) {
            int index = getCurInfoIndex();
            return getLastView(index, null);
        } else {
            return null;
        }
    }

    /**
     * 获取上一条图片的信息id
     *
     * @return
     */
    public List<String> getLastImageIsid() {
        initIsView();
        if (listIsView != null && listIsView.size() > 1) {
            int index = getCurInfoIndex();
            // The same walk as getLastIsid but only accepting rows with an image member.
            return getLastView(index, imageTypeList);
        } else {
            return null;
        }
    }

    /**
     * 获取上一条信息id
     *
     * @param index
     * @param dformat
     * @return
     */
    private List<String> getLastView(int index, List<String> dformat) {
        List<String> ret = null;
        // Steps to the previous row through the table; a group row contributes all its members and
        // a single row one view.
        index = ExplorerCache.getCurTable().getLastViewDataIndex(index);
        IsView view = (IsView) ExplorerCache.getCurTable().getBasicViewData(index).getBusinessData();
        List<IsView> value = null;

        if (view.isGroup()) {
            value = view.getIsViews();
        } else {
            value = Arrays.asList(view);
        }

        // A row failing the format filter is skipped by recursion, unless it holds the current
        // isid, which means the walk came back to the start and null is returned.
        if (!checkLastFormat(value, dformat)) {
            if (getIsidFromIsView(value).contains(getIsid())) {
                return null;
            }
            return getLastView(index, dformat);
        }

        ret = getIsidFromIsView(value);
        if (ret.contains(getIsid())) {
            return null;
        }

        // A row with an item open in another editor is returned only when the format check set
        // showIsid; with no filter showIsid is null, so open rows are skipped. Example: with
        // imageTypeList, a matching row is returned even if open.
        if (isOpen(ret)) {
            if (getShowIsid() != null) {
                return ret;
            } else {
                return getLastView(index, dformat);
            }
        } else {
            return ret;
        }
    }

    /**
     * 查询时在最新组成员中是否存在
     *
     * @param isid
     * @param listview
     * @return
     */
    private boolean isidExist(String isid, List<IsView> listview) {
        // Linear search by id; the first match returns true.
        IsView view;
        for (int i = 0; i < listview.size(); i++) {
            view = listview.get(i);
            if (view.getId().equals(isid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从组成员中获取信息id列表
     *
     * @param listview
     * @return
     */
    private List<String> getIsidFromIsView(List<IsView> listview) {
        // Keeps the order of the given views.
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < listview.size(); i++) {
            ret.add(listview.get(i).getId());
        }
        return ret;
    }

    /**
     * 获取下一条信息的信息id
     *
     * @return
     */
    public List<String> getNextIsid() {
        // Mirrors getLastIsid, stepping forward in the table.
        initIsView();
        if (listIsView != null && listIsView.size() > 1) {
            int index = getCurInfoIndex();
            return getNextView(index, null);
        } else {
            return null;
        }

    }

    /**
     * 获取下一条图片的信息id
     *
     * @return
     */
    public List<String> getNextImageIsid() {
        initIsView();
        if (listIsView != null && listIsView.size() > 1) {
            int index = getCurInfoIndex();
            return getNextView(index, imageTypeList);
        } else {
            return null;
        }
    }

    /**
     * 判断当前组成员文件类型
     *
     * @param listview
     * @param dformat
     * @return
     */
    private boolean checkLastFormat(List<IsView> listview, List<String> dformat) {
        // A null or empty filter accepts every row and clears showIsid.
        if (dformat == null || dformat.isEmpty()){
            setShowIsid(null);
            return true;
        }
        boolean ret = false;
        IsView view = null;
        // Sorts the given list in place, so a group row's own member list is reordered; the scan
        // then runs from the last member and takes the first one with a dformat, a dsize other
        // than "0" and a type in the filter. With no match showIsid keeps its earlier value.
        Collections.sort(listview, cSortnum);
        for (int i = listview.size() - 1; i >= 0; i--) {
            view = listview.get(i);
            if (view.get("dformat") != null && view.get("dsize") != null && !view.get("dsize").toString().equals("0")) {
                String format = view.get("dformat").toString();
                if (dformat.contains(OISEditorTool.getFileTypeByName(format))) {
                    ret = true;
                    setShowIsid(view.getId());
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * 判断当前组成员文件类型
     *
     * @param listview
     * @param dformat
     * @return
     */
    private boolean checkNextFormat(List<IsView> listview, List<String> dformat) {
        // Same rule as checkLastFormat, clearing showIsid when no filter is given.
        if (dformat == null || dformat.isEmpty()){
            setShowIsid(null);
            return true;
        }
        
        boolean ret = false;
        IsView view = null;
        // The scan runs from the first sorted member, so the earliest matching member is shown
        // when moving forward.
        Collections.sort(listview, cSortnum);
        for (int i = 0; i < listview.size(); i++) {
            view = listview.get(i);
            if (view.get("dformat") != null && view.get("dsize") != null && !view.get("dsize").toString().equals("0")) {
                String format = view.get("dformat").toString();
                if (dformat.contains(OISEditorTool.getFileTypeByName(format))) {
                    ret = true;
                    setShowIsid(view.getId());
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 得到下一条信息ID
     *
     * @param index
     * @param dformat
     * @return
     */
    private List<String> getNextView(int index, List<String> dformat) {
        List<String> ret = null;
        // Mirrors getLastView with the table's next index; an open row without showIsid is
        // replaced by the result of the next step.
        index = ExplorerCache.getCurTable().getNextViewDataIndex(index);
        IsView view = (IsView) ExplorerCache.getCurTable().getBasicViewData(index).getBusinessData();
        List<IsView> value = null;

        if (view.isGroup()) {
            value = view.getIsViews();
        } else {
            value = Arrays.asList(view);
        }

        if (!checkNextFormat(value, dformat)) {
            if (getIsidFromIsView(value).contains(getIsid())) {
                return null;
            }
            return getNextView(index, dformat);
        }

        ret = getIsidFromIsView(value);
        if (ret.contains(getIsid())) {
            return null;
        }

        if (isOpen(ret)) {
            if (getShowIsid()!= null) {
                return ret;
            } else {
                ret = getNextView(index, dformat);
            }
        }
        return ret;
    }

    /**
     * 判断列表中的信息是否已打开
     *
     * @param listisid
     * @return
     */
    public boolean isOpen(List<String> listisid) {
        // True when any id has an editor in OISEditorCache; an empty list gives false.
        boolean ret = false;
        for (int i = 0; i < listisid.size(); i++) {
            if (OISEditorCache.getISEditorFromCache(listisid.get(i)) != null) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取图片类型列表
     *
     * @return
     */
    public List<String> getImageTypeList() {
        // Returns the live list, so adding to it widens the image navigation filter.
        return imageTypeList;
    }

    public boolean isByUDataEditor() {
        return byUDataEditor;
    }

    public void setByUDataEditor(boolean byUDataEditor) {
        this.byUDataEditor = byUDataEditor;
    }

    public boolean isByGroupPane() {
        return byGroupPane;
    }

    public void setByGroupPane(boolean byGroupPane) {
        this.byGroupPane = byGroupPane;
    }

    /**
     * 获取节点名称
     *
     * @param fullpath 节点路径
     * @return 节点名称
     */
    public String getPercnodeFullname(String fullpath) {
        // A null or empty path has no name.
        if (fullpath == null || fullpath.isEmpty()) {
            return null;
        }
        // Loaded items are searched first; a life path gives the inherited title name and an info
        // category path gives the category name, while semantic paths fall through to the node
        // lookup.
        Set<Map.Entry<String, InfoData>> setInfodata = mapInfoData.entrySet();
        for (Map.Entry<String, InfoData> infodata : setInfodata) {
            InfoData value = infodata.getValue();
            if (value.getPercnode() != null) {
                if (value.getPercnode().getFullPathList().contains(fullpath)) {
                    if (PercNodeHelper.isLifeDimension(fullpath)) {
                        return value.getPercnode().getInhertitleName();
                    } else if (PercNodeHelper.isInfoCatDimension(fullpath)) {
                        return value.getPercnode().getInfocatName();
                    }
                }
            }
        }

        // 本地信息数据中未找到时，查询节点
        Percnode percNode = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(fullpath), false, false);
        if (percNode != null) {
            if (PercNodeHelper.isLifeDimension(fullpath)) {
                return percNode.getInhertitleName();
            } else if (PercNodeHelper.isInfoCatDimension(fullpath)) {
                return percNode.getInfocatName();
            } else if (PercNodeHelper.isSementicDimension(fullpath)) {
                return percNode.getSemanticName();
            }
        }

        return null;
    }

    /**
     * 获取下次需要显示信息面板的信息id
     *
     * @return 信息id列表
     */
    public List<String> getIsidsNext() {
        return isidsNext;
    }

    /**
     * 设置下次需要显示信息面板的信息id
     *
     * @param isidsNext 信息id列表
     */
    public void setIsidsNext(List<String> isidsNext) {
        this.isidsNext = isidsNext;
    }

    /**
     * 获取工具栏按钮占的宽度
     *
     * @return 工具栏按钮占的宽度
     */
    public int getWidthToolbarBtn() {
        return widthToolbarBtn;
    }

    /**
     * 设置工具栏按钮占的宽度
     *
     * @param widthToolbarBtn
     */
    public void setWidthToolbarBtn(int widthToolbarBtn) {
        this.widthToolbarBtn = widthToolbarBtn;
    }

    /**
     * 是否向右拖动
     *
     * @return
     */
    public boolean isRight() {
        return right;
    }

    /**
     * 设置是向右拖动
     *
     * @param right
     */
    public void setRight(boolean right) {
        this.right = right;
    }

    /**
     * 是否向向下拖动
     *
     * @return
     */
    public boolean isDown() {
        return down;
    }

    /**
     * 设置是向下拖动
     *
     * @param down
     */
    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * 判断是否需要显示组切换面板
     *
     * @return
     */
    public boolean isNeedShowGroup() {
        return needShowGroup;
    }

    /**
     * 设置是否需要显示组切换面板
     *
     * @param needShowGroup
     */
    public void setNeedShowGroup(boolean needShowGroup) {
        this.needShowGroup = needShowGroup;
    }

    public boolean isGroupFoldedBeforeMax() {
        return groupFoldedBeforeMax;
    }

    public void setGroupFoldedBeforeMax(boolean groupFoldedBeforeMax) {
        this.groupFoldedBeforeMax = groupFoldedBeforeMax;
    }

    public int getHeightCompEditor() {
        return heightCompEditor;
    }

    public void setHeightCompEditor(int heightCompEditor) {
        this.heightCompEditor = heightCompEditor;
    }

    /**
     * 获取组件宽度
     *
     * @return
     */
    public int getWidthLeft() {
        return widthLeft;
    }

    /**
     * 设置组件宽度
     *
     * @param widthLeft
     */
    public void setWidthLeft(int widthLeft) {
        this.widthLeft = widthLeft;
    }

    /**
     * 是否关闭信息界面
     *
     * @return
     */
    public boolean isNeedClose() {
        return needClose;
    }

    /**
     * 是否关闭信息界面
     *
     * @param needClose
     */
    public void setNeedClose(boolean needClose) {
        this.needClose = needClose;
    }

    /**
     * 是否更新信息界面
     *
     * @return
     */
    public boolean isUpdate() {
        return update;
    }

    /**
     * 是否更新信息界面
     *
     * @param update
     */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * 获取打开方式
     *
     * @return
     */
    public boolean isBatch() {
        return batch;
    }

    /**
     * 设置打开方式
     *
     * @param batch
     */
    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    /**
     * 获取当前信息数据
     *
     * @return
     */
    public InfoData getCurInfoData() {
        return curInfoData;
    }

    /**
     * 获取当前信息内容
     *
     * @return
     */
    public Map<String, InfoData> getMapInfoData() {
        // Returns the live map, not a copy; startSaveInfoThread also uses it to clear the save
        // lock.
        return mapInfoData;
    }

    /**
     * 信息另存信息数据
     *
     * @return
     */
    public InfoSnippet getInfoSaveAs() {
        return infoSaveAs;
    }

    /**
     * 信息另存信息数据
     *
     * @param infoSaveAs
     */
    public void setInfoSaveAs(InfoSnippet infoSaveAs) {
        this.infoSaveAs = infoSaveAs;
    }

    /**
     * 是否有附件
     *
     * @return
     */
    public boolean hasAttach() {
        // Fixed in the constructor from initdata and false when the key is missing.
        return hasAttach;
    }

    /**
     * 获取初始化数据
     *
     * @return
     */
    public Map<String, Object> getInitdata() {
        return initdata;
    }

    /**
     * 设置初始化数据
     *
     * @param initdata
     */
    public void setInitdata(Map<String, Object> initdata) {
        this.initdata = initdata;
    }

    /**
     * 获取组切换条高度
     *
     * @return
     */
    public int getGroupListH() {
        return groupListH;
    }

    /**
     * 设置组切换条高度
     *
     * @param groupListH
     */
    public void setGroupListH(int groupListH) {
        this.groupListH = groupListH;
    }

    /**
     * 判断是否保存并加载新组件
     *
     * @return
     */
    public boolean isSaveAndAddGroupComp() {
        return saveAndAddGroupComp;
    }

    /**
     * 设置是否保存并加载新组件
     *
     * @param saveAndAddGroupComp
     */
    public void setSaveAndAddGroupComp(boolean saveAndAddGroupComp) {
        this.saveAndAddGroupComp = saveAndAddGroupComp;
    }

    /**
     * 判断是否显示结构内容
     *
     * @return
     */
    public boolean isShowStruct() {
        return showStruct;
    }

    /**
     * 判断是否显示结构内容
     *
     * @param showStruct
     */
    public void setShowStruct(boolean showStruct) {
        this.showStruct = showStruct;
    }

    /**
     * 判断编辑器是否最大化
     *
     * @return
     */
    public boolean isMaxEditor() {
        return maxEditor;
    }

    /**
     * 设置编辑器是否最大化
     *
     * @param maxEditor
     */
    public void setMaxEditor(boolean maxEditor) {
        this.maxEditor = maxEditor;
    }

    /**
     * 判断是否展现通信室工具状态
     *
     * @return
     */
    public boolean isShowCommuRooms() {
        return showCommuRooms;
    }

    /**
     * 设置是否展现通信室工具状态
     *
     * @param showCommuRooms
     */
    public void setShowCommuRooms(boolean showCommuRooms) {
        this.showCommuRooms = showCommuRooms;
    }

    /**
     * 获取打开后返回执行
     *
     * @return
     */
    public OISEditorBusinessEvent getEventAfterInit() {
        return eventAfterInit;
    }

    /**
     * 设置打开后返回执行
     *
     * @param eventAfterInit
     */
    public void setEventAfterInit(OISEditorBusinessEvent eventAfterInit) {
        this.eventAfterInit = eventAfterInit;
    }

    /**
     * 获取保存后返回执行
     *
     * @return
     */
    public OISEditorBusinessEvent getEventAfterSave() {
        return eventAfterSave;
    }

    /**
     * 设置保存后返回执行
     *
     * @param eventAfterSave
     */
    public void setEventAfterSave(OISEditorBusinessEvent eventAfterSave) {
        this.eventAfterSave = eventAfterSave;
    }

    /**
     * 获取消息传播体
     *
     * @return
     */
    public TransMessage getMessage() {
        return message;
    }

    /**
     * 设置消息传播体
     *
     * @param message
     */
    public void setMessage(TransMessage message) {
        this.message = message;
    }

    /**
     * 获取通信室信息
     *
     * @return
     */
    public CommuRoom getCommuRoom() {
        return commuRoom;
    }

    /**
     * 设置通信室信息
     *
     * @param commuRoom
     */
    public void setCommuRoom(CommuRoom commuRoom) {
        this.commuRoom = commuRoom;
    }

    /**
     * 获取联系人列表
     *
     * @return
     */
    public List<OContactItem> getListContact() {
        return listContact;
    }

    /**
     * 设置联系人列表
     *
     * @param listContact
     */
    public void setListContact(List<OContactItem> listContact) {
        this.listContact = listContact;
    }

    /**
     * 维护关联更新的临时列表
     *
     * @param isid
     */
    public void addToRelationUpdate(String isid) {
        // Null or empty ids are ignored; the list is created on first use and holds each id once.
        if (isid == null || isid.isEmpty()) {
            return;
        }

        if (listNeedUpdateIds == null) {
            listNeedUpdateIds = new ArrayList<>();
        }

        if (!listNeedUpdateIds.contains(isid)) {
            listNeedUpdateIds.add(isid);
        }
    }

    @Override
    public void setIsid(String isid) {
        // this.isid must be non-null. Choosing the current id again does something only when a
        // reload is pending: the group panel hides if one id is left, the rows are rebuilt, the
        // flag is cleared and event 8 fires; otherwise nothing happens and no event fires.
        if (this.isid.equals(isid)) {
            if (isReloadIsview()) {
                if (getListIsid().size() == 1) {
                    setNeedShowGroup(false);
                }
                initIsView();
                setReloadIsview(false);
                fireISEditorModelChanged(new ISEditorModelChangeEvent(8, this));
            }
            return;
        }

        // The parent stores the id first; curInfoData is then read from mapInfoData, so the id
        // must be loaded.
        super.setIsid(isid);
        curInfoData = mapInfoData.get(this.isid);
        // After a delete or remove leaves a single id, the snippet is read again from storage
        // while keeping the attachment already loaded.
        if (isReloadIsview()) {
            if (getListIsid().size() == 1) {
                setNeedShowGroup(false);
                UnstruData unstruData = curInfoData.getInfo().getUnstruData();
                InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, tpid, false);
                if (info != null && unstruData != null)
                    info.setUnstruData(unstruData);
                curInfoData.setInfo(info);
            }
        }
        // The new item's node, switch path and title are copied into the parent's fields before
        // the rows are rebuilt and event 8 fires.
        infoSnippet = curInfoData.getInfo();
        path = infoSnippet.getNodeid();
        switchPath = curInfoData.getSwitchPath();
        frameTitle = curInfoData.getFrameTitle();

        if (isReloadIsview()) {
            initIsView();
            setReloadIsview(false);
        }

        fireISEditorModelChanged(new ISEditorModelChangeEvent(8, this));
    }

    public boolean isReloadIsview() {
        return reloadIsview;
    }

    public void setReloadIsview(boolean reloadIsview) {
        this.reloadIsview = reloadIsview;
    }

    public List<String> getIsids() {
        return isids;
    }

    public void setIsids(List<String> isids) {
        this.isids = isids;
    }

    public int getIndexSaving() {
        return indexSaving;
    }

    public void setIndexSaving(int indexSaving) {
        this.indexSaving = indexSaving;
    }

    public int getDirtyInfoSize() {
        return dirtyInfoSize;
    }

    public void setDirtyInfoSize(int dirtyInfoSize) {
        this.dirtyInfoSize = dirtyInfoSize;
    }

    public String getShowIsid() {
        return showIsid;
    }

    public void setShowIsid(String showIsid) {
        this.showIsid = showIsid;
    }

    public List<String> getDisableCompKeys() {
        return disableCompKeys;
    }

    public void setDisableCompKeys(List<String> disableCompKeys) {
        this.disableCompKeys = disableCompKeys;
    }

    /**
     * The body is empty, so calling it cancels no task on the pool.
     */
    public void stop() {
    }
}
