/*
 * Decides which ways an item being placed under a node, or a file being exported into a directory,
 * may resolve a clash with a same-named item already there, and works out the data each allowed
 * way needs. A constructor records the operation, target path, title, group ids and the batch
 * records of choices made earlier in the same run, and init marks every strategy as allowed.
 * startcheck then either scans the export directory for a same-named file, or gathers same-titled
 * infos and groups from the cache and the batch records. If a clash remains, it narrows the
 * strategies in four fixed steps: conflict list, operation type, template, then the data for each
 * strategy. Callers read the outcome through isConflict, getMapResolutionType and
 * getMapResolutionData after startcheck returns.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Each instance holds the state of one check: the constructor and init set the fields, startcheck
 * and its helpers fill them, and the getters expose them. The helpers share values through these
 * fields instead of parameters, so they depend on the call order fixed in startcheck.
 */
public class ConflictResolutionEx {

    // 冲突解决策略的类型
    public enum ResolutionType {

        /**
         * Each constant carries a fixed code from 1 to 6 in declaration order, returned by
         * getCode. The constants themselves are the keys of both result maps and of the batch map
         * mapAttachCheck.
         */
        COPY(1), RENAME(2), COVER(3), MERGE2GROUP(4), VERSION(5), IGNORE(6);

        private int code;

        private ResolutionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    // 使用复制、粘贴、移动的方式
    private OISEditorType usetype;

    // 粘贴到节点的路径
    private String path;

    // 本地标题
    private String title;

    // 冲突的节点的iid的list
    private List<InfoSelect> listConflictViews;

    // 是否是一冲突
    private boolean isConflict;

    //是否全是单体信息冲突
    private boolean isConflictSingleInfo;

    // 粘贴过来的snippet的信息类型
    private InfoType infoType;

    // 序号信息
    private String serGroupId;

    // 版本信息
    private String verGroupId;

    /**
     * Holds the parameter the caller needs for each strategy. init puts an empty string for five
     * types. calculateResolutionData or handleExport replaces it with a copy title, a rename map,
     * a covered info id or file path, a serial-number map or a version map. IGNORE gets a null
     * value when it is enabled.
     */
    private Map<ResolutionType, Object> mapResolutionData;

    /**
     * Records, for each strategy, whether it may be offered. init sets five types to true and
     * checkByUsetype adds IGNORE. After that, entries are only switched to false, except that
     * IGNORE may be switched to true for imports.
     */
    private Map<ResolutionType, Boolean> mapResolutionType;

    // 冲突的SerialGroup
    private SerialGroup conflictSerGroup;

    // 冲突的VersionGroup
    private VersionGroup conflictVerGroup;

    // 导出目录下的文件名称列表
    private List<String> listTitles;

    //当前节点下的的所有序号和版本信息集合
    private List<InfoSelect> listViewsByPath;

    /**
     * Serial groups under the target node, loaded by getConflictSerGroup and reused by
     * getCopyTitle and getRenameData as names to avoid. It stays null until startcheck reaches
     * that lookup.
     */
    private List<SerialGroup> listSerGroup;

    /**
     * Version groups under the target node, loaded by getConflictVerGroup and used like
     * listSerGroup as names the copy and rename results must avoid.
     */
    private List<VersionGroup> listVerGroup;

    /**
     * Read from the node's template in startcheck. checkByIsTemplate uses it as the upper bound
     * for VERSION, getRenameData uses it to add the version to the conflict entry, and
     * calculateResolutionData uses it to guard the open-editor check.
     */
    private boolean enableVersion;

    /**
     * Read from the node's template in startcheck. It caps MERGE2GROUP in checkByIsTemplate and
     * decides whether getRenameData puts a serial number into the conflict entry.
     */
    private boolean enableSerialno;

    private Integer serialno;

    /**
     * Version passed in by either constructor. The map constructor leaves it null when the value
     * is missing or blank.
     */
    private String version;

    private String filetype;

    /**
     * Keys read by the map constructor from its data map. LOCALTITLE and GROUPID_VER also serve as
     * keys inside the rename, filter and version result maps built below.
     */
    public static final String USETYPE = "usetype";
    public static final String LOCALTITLE = "localtitle";
    public static final String PERCPATH = "percpath";
    public static final String VERSION = "version";
    public static final String FILETYPE = "filetype";
    public static final String ATTACHCHECK = "attachCheck";
    public static final String IGNORE = "ignore";
    public static final String GROUPID_SER = "sergroupid";
    public static final String GROUPID_VER = "vergroupid";
    /**
     * Records of choices already made earlier in the same batch, keyed by strategy, in the shapes
     * the casts in this class expect. RENAME holds maps with either a group entry (SerialGroup or
     * VersionGroup) or an info entry (InfoSnippet) plus localtitle. COVER holds info ids,
     * MERGE2GROUP holds SerialGroup objects and VERSION holds VersionGroup objects.
     */
    private Map<ResolutionType, List<Object>> mapAttachCheck;
    /**
     * Set from the IGNORE key. The IGNORE strategy is enabled only for an IMPORT run where this is
     * true.
     */
    private boolean ignore;

    /*
     * 标识缓存中是否已经存在与此次粘贴项冲突的组名或信息，这种情况下需要对组名去重
     */
    private boolean cacheConflict;
    /**
     * Id of the version group the clash points to. It is collected in startcheck and getVersion,
     * and getRenameData and getVersion compare the group ids of infos against it.
     */
    private String conflictVerGroupId = "";
    /**
     * @param usetype
     *            OISEditorType
     * @param path
     *            复制、粘贴所在的InfoPackage路径
     * @param title
     *            粘贴的时候的默认标题
     * @param version
     *            版本
     * @param isid
     *            信息的唯一标识
     */
    public ConflictResolutionEx(OISEditorType usetype, String path, String title, String version, String isid) {
        this.usetype = usetype;
        this.path = path;
        this.title = title;
        this.version=version;
        // Both group ids start empty, which startcheck reads through isEmpty as an ungrouped,
        // single item.
        this.serGroupId="";
        this.verGroupId="";
        if(mapAttachCheck!=null){
            mapAttachCheck = mapAttachCheck;
        }else{
            mapAttachCheck = new HashMap<ResolutionType, List<Object>>();
        }
        // init must run last: it builds both strategy maps and the title list and resets the
        // conflict flags.
        init();
    }

    /**
     * Builds the check from a keyed map. PercNodeHelper turns the percpath value into a node id
     * before it is used, so path holds that id rather than the value supplied.
     */
    public ConflictResolutionEx(Map<String, Object> data) {

        this.usetype = (OISEditorType) data.get(USETYPE);
        this.path = (String) data.get(PERCPATH);
        this.path = PercNodeHelper.getNodeidByPath(path);
        this.title = (String) data.get(LOCALTITLE);

        Object objVersion = data.get(VERSION);
        // A blank version is treated like a missing one and leaves the field null.
        if (objVersion != null && !objVersion.toString().trim().isEmpty()) {
            this.version = objVersion.toString();
        }

        Object objFiletype = data.get(FILETYPE);
        if (objFiletype != null) {
            this.filetype = (String) objFiletype;
        }

        // A missing group id becomes empty, so startcheck treats the item as ungrouped. Either id
        // being non-empty switches infoType to a group type.
        Object objSergroup = data.get(GROUPID_SER);
        if(objSergroup!=null){
            this.serGroupId=objSergroup.toString();
        }else{
            this.serGroupId="";
        }

        Object objVergroup = data.get(GROUPID_VER);
        if(objVergroup!=null){
            this.verGroupId=objVergroup.toString();
        }else{
            this.verGroupId="";
        }

        Object objAttach = data.get(ATTACHCHECK);
        // The batch records are copied into a map owned by this object, so clear() later empties
        // this copy and not the caller's map. The lists inside the map are still the caller's
        // objects.
        this.mapAttachCheck = new HashMap<ResolutionType, List<Object>>();
        if (objAttach != null) {
            Map<ResolutionType, List<Object>> attachData = (Map<ResolutionType, List<Object>>) objAttach;
            mapAttachCheck.putAll(attachData);
        } else {
            this.mapAttachCheck = new HashMap<ResolutionType, List<Object>>();
        }
        Object objIgnore = data.get(IGNORE);
        if(objIgnore!=null){
            // The value is unboxed as a Boolean, so any other type fails with ClassCastException.
            this.ignore=(boolean)objIgnore;
        }else{
            this.ignore=false;
        }
        init();
    }

    /**
     * Puts the object into the no-conflict state. Five strategies are allowed with empty data,
     * IGNORE is left out until checkByUsetype adds it, and both template flags stay false until
     * startcheck reads the template.
     */
    private void init() {
        // 策略的name的map
        mapResolutionType = new HashMap<ResolutionType, Boolean>();

        // 策略对应的参数的map
        mapResolutionData = new HashMap<ResolutionType, Object>();

        mapResolutionType.put(ResolutionType.COPY, true);
        mapResolutionType.put(ResolutionType.RENAME, true);
        mapResolutionType.put(ResolutionType.COVER, true);
        mapResolutionType.put(ResolutionType.MERGE2GROUP, true);
        mapResolutionType.put(ResolutionType.VERSION, true);

        mapResolutionData.put(ResolutionType.COPY, "");
        mapResolutionData.put(ResolutionType.RENAME, "");
        mapResolutionData.put(ResolutionType.COVER, "");
        mapResolutionData.put(ResolutionType.MERGE2GROUP, "");
        mapResolutionData.put(ResolutionType.VERSION, "");

        listTitles = new ArrayList<String>();

        // isConflictSingleInfo starts true and is only ever lowered, when a group or a grouped
        // info takes part in the clash.
        isConflict = false;
        isConflictSingleInfo=true;
        //默认单体信息不可以升版本
        enableVersion=false;
        //默认单体信息 不可以添加序号
        enableSerialno=false;
    }
    
    
    /**
     * Runs the whole check; call it once after construction and read the results afterwards.
     * EXPORT goes to a file-system check, and every other operation queries the cache for the
     * target node. The two early returns (no template, no clash) skip clear(). The export path and
     * a found clash both end in clear(), which empties the conflict list and the batch map, so any
     * later call sees no batch records.
     */
    public void startcheck() {
        if (usetype.equals(OISEditorType.EXPORT)) {
            handleExport();
        } else {
            Istemplate istpl = OISEditorProcessor
                    .getInfoSnippetFormat(path);
            // Without a template the check stops here: isConflict stays false and the strategy
            // maps keep their init values.
            if(istpl==null){
                return;
            }
            // The template decides whether serial numbers and versions exist for this node. These
            // two flags later cap MERGE2GROUP and VERSION.
            enableSerialno=InfoSnippetHelper.isEnableSerialno(istpl);
            enableVersion=InfoSnippetHelper.isEnableVersion(istpl);
            // serGroupId为空 则是单信息 不为空则是序号信息
            infoType = InfoType.SINGLE;
            // The version group id is tested last, so an item that has both ids counts as
            // GROUP_VERSION.
            if (!serGroupId.isEmpty()) {
                infoType = InfoType.GROUP_SERIAL;
            }
            if (!verGroupId.isEmpty()) {
                infoType = InfoType.GROUP_VERSION;
            }

            //冲突项的内存list
            listConflictViews = OISEditorProcessor.selectInfoFromCache(path, title);
            // A null result is treated as no same-titled info.
            if(listConflictViews==null){
                listConflictViews=new ArrayList<>();
            }
            if (listConflictViews.size() > 0) {
                InfoSelect info = null;
                // Walking from the end lets entries be removed without shifting the indexes still
                // to be visited. An entry leaves the list when a batch rename record holds the
                // same info id, or when it sits in the very group being pasted into.
                for(int i=listConflictViews.size()-1;i>=0;i--){
                    // 检查缓存
                    info = listConflictViews.get(i);
                    InfoSnippet cacheInfo = getCacheInfo(info.getInfoid());
                    if (cacheInfo != null) {
                        listConflictViews.remove(info);
                    } else { // 看当前的类型 是单信息还是序号信息
                        if(infoType == InfoType.GROUP_SERIAL){//序号信息 看是不是针对同一个组粘贴
                            if(info.getSerGroupId()!= null && info.getSerGroupId().equals(serGroupId)){
                              //同一个组 这时候直接在组中添加信息
                                listConflictViews.remove(info);
                            }
                        }else if (infoType == InfoType.GROUP_VERSION) {
                            if(info.getVerGroupId()!= null && info.getVerGroupId().equals(verGroupId)){
                                listConflictViews.remove(info);
                            }
                        }else if(info.getInfoType() != InfoType.SINGLE){
                            this.isConflictSingleInfo=false;
                        }
                    }
                }
            }

            // Both lookups read infoType, so they must follow its computation. They also load
            // listSerGroup and listVerGroup for the later steps.
            conflictSerGroup = getConflictSerGroup(path, title);
            conflictVerGroup = getConflictVerGroup(path, title);
            this.cacheConflict=false;
            //缓存中是否有已经被重命名了的项和此次粘贴项冲突
            List<Object> renames = mapAttachCheck.get(ResolutionType.RENAME);
            if(renames!=null && !renames.isEmpty()){
                String wholeTitle=title;
                for(int i=0;i<renames.size();i++){
                    String cacheTitle="";
                    HashMap<String,Object> rename=(HashMap<String,Object>)renames.get(i);
                    Object objGroup = rename.get("group");
                    if (objGroup != null) {
                        if (objGroup instanceof SerialGroup) {
                            SerialGroup group = (SerialGroup) objGroup;
                            if (title.equals(group.getGroupName())) {
                                if(this.infoType!=InfoType.GROUP_SERIAL){
                                    this.cacheConflict=true;
                                    this.conflictSerGroup=group;
                                    break;
                                }else{
                                    if(!this.serGroupId.equals(group.getId())){
                                        this.cacheConflict=true;
                                        this.conflictSerGroup=group;
                                        break;
                                    }
                                }
                            }
                        }else if (objGroup instanceof VersionGroup) {
                            VersionGroup group = (VersionGroup) objGroup;
                            if (title.equals(group.getGroupName())) {
                                if(this.infoType!=InfoType.GROUP_VERSION){
                                    this.cacheConflict=true;
                                    this.conflictVerGroup=group;
                                    break;
                                }else{
                                    if(!this.verGroupId.equals(group.getId())){
                                        this.cacheConflict=true;
                                        this.conflictVerGroup=group;
                                        break;
                                    }
                                }
                            }
                        }
                    }else{
                        InfoSnippet info=(InfoSnippet)rename.get("info");
                        // Info records must carry a localtitle entry, because toString is called
                        // on it directly.
                        cacheTitle=rename.get("localtitle").toString();
                        if(info.getInfoType()==InfoType.SINGLE){
                            if(wholeTitle.equals(cacheTitle)){
                                //存在冲突直接退出
                                this.cacheConflict=true;
                                break;
                            }
                        }else if(info.getInfoType()==InfoType.GROUP_SERIAL){
                            if(wholeTitle.equals(cacheTitle)){
                                if(this.infoType==InfoType.SINGLE || this.infoType==InfoType.GROUP_VERSION){
                                    this.cacheConflict=true;
                                    this.isConflictSingleInfo=false;
                                    break;
                                }else{
                                    if(!this.serGroupId.equals(info.getSerialGroupId())){
                                        //存在冲突直接退出
                                        this.cacheConflict=true;
                                        this.isConflictSingleInfo=false;
                                        break;
                                    }
                                }
                            }
                        }else if(info.getInfoType()==InfoType.GROUP_VERSION){
                            if(wholeTitle.equals(cacheTitle)){
                                if(this.infoType==InfoType.SINGLE || this.infoType==InfoType.GROUP_SERIAL){
                                    this.cacheConflict=true;
                                    this.isConflictSingleInfo=false;
                                    break;
                                }else{
                                    if(!this.verGroupId.equals(info.getVersionGroupId())){
                                        this.cacheConflict=true;
                                        this.isConflictSingleInfo=false;
                                        // Only this branch records the other version group's id,
                                        // which getRenameData and getVersion then use to match
                                        // version infos.
                                        this.conflictVerGroupId=info.getVersionGroupId();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //缓存中是否有序号组和此次粘贴项冲突
            List<Object> cacheSerGroup = mapAttachCheck.get(ResolutionType.MERGE2GROUP);
            if(cacheSerGroup!=null && !cacheSerGroup.isEmpty()){
                SerialGroup group=null;
                for(int i=0;i<cacheSerGroup.size();i++){
                    group=(SerialGroup)cacheSerGroup.get(i);
                    if(group.getGroupName().equals(title)){
                        this.conflictSerGroup=group;
                        break;
                    }
                }
            }
            //缓存中是否有版本组和此次粘贴项冲突
            List<Object> cacheVerGroup = mapAttachCheck.get(ResolutionType.VERSION);
            if(cacheVerGroup!=null && !cacheVerGroup.isEmpty()){
                VersionGroup group=null;
                for(int i=0;i<cacheVerGroup.size();i++){
                    group=(VersionGroup)cacheVerGroup.get(i);
                    if(group.getGroupName().equals(title)){
                        this.conflictVerGroup=group;
                        break;
                    }
                }
            }
            
            
            /**
             * 冲突判断
             */
            if (listConflictViews.isEmpty() && 
                    this.conflictSerGroup==null && this.conflictVerGroup==null && !this.cacheConflict) {
                // With no clashing info, no clashing group and no batch clash, there is nothing to
                // resolve: isConflict stays false and clear() is not reached.
                return;
            }

            this.isConflict = true;
            
            // group 中有冲突 认为是针对组的冲突
            if(this.conflictSerGroup!=null || this.conflictVerGroup!=null){
                // Any group in the clash makes it a group conflict, even when the earlier scan
                // kept the single-info flag.
                this.isConflictSingleInfo=false;
            }
            
            //如果列表数据是信息引用的版本序号
            if(listConflictViews.size()>0 && listConflictViews.get(0).getInfoType()==InfoType.GROUP_VERSION){
                // The version group id comes from the first conflict view when that view is a
                // version info. A conflict VersionGroup with a non-empty id overrides it.
                this.conflictVerGroupId=listConflictViews.get(0).getVerGroupId();
            }
            if(this.conflictVerGroup!=null && this.conflictVerGroup.getId()!=null && !this.conflictVerGroup.getId().isEmpty()){
                this.conflictVerGroupId=this.conflictVerGroup.getId();
            }
            // The four steps must run in this order. The first three only narrow
            // mapResolutionType, apart from IMPORT enabling IGNORE in the second.
            // calculateResolutionData then builds data only for the strategies still enabled and
            // may disable more.
            checkByIsList();
            checkByUsetype();
            checkByIsTemplate();
            calculateResolutionData();
        }
        clear();
    }

    /**
     * Finds the InfoSnippet of a batch rename record whose id equals the given one, which lets
     * startcheck drop cache entries already renamed in this batch. Group records and infos without
     * an id are skipped, and the method returns null when nothing matches or there are no rename
     * records.
     */
    private InfoSnippet getCacheInfo(String id) {
        List<Object> renames = mapAttachCheck.get(ResolutionType.RENAME);
        if (renames != null && !renames.isEmpty()) {
            HashMap<String, Object> rename = null;
            InfoSnippet info = null;
            for (int i = 0; i < renames.size(); i++) {
                rename = (HashMap<String, Object>) renames.get(i);
                if (rename.get("info") != null) {
                    info = (InfoSnippet) rename.get("info");
                    if (info.getId() != null && info.getId().equals(id)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取序号组
     * 
     * @param nodeid
     *            path
     * @param localtitle
     *            名称
     * @return SerialGroup
     */
    private SerialGroup getConflictSerGroup(String nodeid, String localtitle) {
        // Stores the node's serial groups in listSerGroup as a side effect. It returns the first
        // group named like the title, skipping the group being pasted into when the item itself is
        // serial. Example: pasting into group g1 with title T, where g1 and g2 are both named T,
        // returns g2; if only g1 is named T, it returns null.
        this.listSerGroup = OISEditorProcessor.selectSerGroupFromCache(nodeid);
        if (listSerGroup == null || listSerGroup.isEmpty()) {
            return null;
        }
        for (int i = 0; i < listSerGroup.size(); i++) {
            if (listSerGroup.get(i).getGroupName().equals(localtitle)) {
                if(infoType!=InfoType.GROUP_SERIAL){
                    return listSerGroup.get(i);
                }else{
                    if(!this.serGroupId.equals(listSerGroup.get(i).getId())){
                        return listSerGroup.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取版本组
     * 
     * @param nodeid
     *            path
     * @param localtitle
     *            名称
     * @return VersionGroup
     */
    private VersionGroup getConflictVerGroup(String nodeid, String localtitle) {
        // Applies the same rule to version groups: it fills listVerGroup and returns the first
        // same-named group that is not the version group being pasted into.
        this.listVerGroup = OISEditorProcessor.selectVerGroupFromCache(nodeid);
        if (listVerGroup == null || listVerGroup.isEmpty()) {
            return null;
        }
        for (int i = 0; i < listVerGroup.size(); i++) {
            if (listVerGroup.get(i).getGroupName().equals(localtitle)) {
                if(this.infoType!=InfoType.GROUP_VERSION){
                    return listVerGroup.get(i);
                }else{
                    if(!this.verGroupId.equals(listVerGroup.get(i).getId())){
                        return listVerGroup.get(i);
                    }
                }
            }
        }
        return null;
    }
    
    
    
    /**
     * Empties, in place, the conflict list, the list of views under the node and this object's
     * batch map. The strategy maps and the conflict group fields are left as they are.
     */
    public void clear() {
        if (listConflictViews != null) {
            listConflictViews.clear();
        }
        if(listViewsByPath!=null){
            listViewsByPath.clear();
        }
        if(mapAttachCheck!=null){
            mapAttachCheck.clear();
        }
        
    }
    
    // 第一步 根据判断 list来 判断可以使用什么样的策略
    private void checkByIsList() {
        
        // COVER replaces one existing info, so it survives only when no group clashes and the
        // clash is exactly one single info.
        if (conflictSerGroup!=null || conflictVerGroup!=null) {
            mapResolutionType.put(ResolutionType.COVER, false);
        }else {
            // Together the two tests mean "anything other than exactly one entry".
            if (listConflictViews.isEmpty() || listConflictViews.size() !=1) {
                mapResolutionType.put(ResolutionType.COVER, false);
            }else{
                if(listConflictViews.get(0).getInfoType()!=InfoType.SINGLE){
                    mapResolutionType.put(ResolutionType.COVER, false);
                }else{
                    String isid=listConflictViews.get(0).getInfoid();
                    // COVER batch records are info ids, and the list is checked for the one info
                    // that would be covered now.
                    List<Object> listCover = mapAttachCheck.get(ResolutionType.COVER);
                    if(listCover!=null && !listCover.isEmpty()){
                        // An info already covered in this batch cannot be covered again. It is
                        // dropped from the list, so later steps see one conflict fewer, and only a
                        // cached title can still conflict.
                        if(listCover.contains(isid)){
                            mapResolutionType.put(ResolutionType.COVER, false);
                            listConflictViews.remove(0);
                            this.isConflict = this.cacheConflict;
                        }
                    }
                }
            }
        }
    }

    /**
     * 第二步 根据 粘贴时候的类型判定可以使用的策略 1. copy、move 2. 在组上粘贴 3. import 4. 主画面更新 5. 打开一个isarchive文件
     */
    private void checkByUsetype() {
        // A grouped item is never merged into another group or given a version here, whatever it
        // clashes with.
        if (infoType == InfoType.GROUP_SERIAL || infoType == InfoType.GROUP_VERSION) {
            // 如果使用组粘贴 那么 不管是版本还是组信息 都不去判断组
            mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
            mapResolutionType.put(ResolutionType.VERSION, false);
        }
        // GROUP operations also rule out COVER. Because IGNORE is enabled only for IMPORT, at most
        // COPY and RENAME remain.
        if(usetype.equals(OISEditorType.GROUP)){
            mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
            mapResolutionType.put(ResolutionType.VERSION, false);
            mapResolutionType.put(ResolutionType.COVER, false);
        }
        
        // IGNORE gets an explicit false first so that calculateResolutionData can unbox its flag.
        // Only IMPORT with the ignore option turns it on.
        mapResolutionType.put(ResolutionType.IGNORE, false);
        if (usetype.equals(OISEditorType.WHOLE_CREATE) || usetype.equals(OISEditorType.OPEN)) {
            
        }else if(usetype.equals(OISEditorType.IMPORT)){
            if(this.ignore){
                mapResolutionType.put(ResolutionType.IGNORE, true);
            }
        }else if(usetype.equals(OISEditorType.MOVE) || usetype.equals(OISEditorType.COPY)){
               
        }
    }

    // 第三步根据 模板来判定序号和 版本是否可以被使用
    private void checkByIsTemplate() {
        // The guards make each flag the logical AND of its current value and the template setting,
        // so a strategy switched off earlier stays off.
        if(mapResolutionType.get(ResolutionType.VERSION)){
            mapResolutionType.put(ResolutionType.VERSION, enableVersion);
        }
        if(mapResolutionType.get(ResolutionType.MERGE2GROUP)){
            mapResolutionType.put(ResolutionType.MERGE2GROUP, enableSerialno);
        }
        
        // A serial-group clash rules out versioning and a version-group clash rules out serial
        // merging. The first conflict view then applies the same rule according to its info type.
        if(conflictSerGroup!=null){
            mapResolutionType.put(ResolutionType.VERSION, false);
        }
        if(conflictVerGroup!=null){
            mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
        }
        // 同名的信息冲突列表
        if(listConflictViews.size()>0){
            InfoSelect view=listConflictViews.get(0);
            if (view.getInfoType() == InfoType.GROUP_VERSION) {
             // 如果 版本冲突的话 那么必定不在组中添加序号
                mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
            }
            if(view.getInfoType() == InfoType.GROUP_SERIAL){
                // 如果 序号冲突的话 那么必定不在组中升版本
                mapResolutionType.put(ResolutionType.VERSION, false);
            }
        }
        
        // The remaining checks only refine batch rename clashes that startcheck found.
        if(!this.cacheConflict){
            return;
        }
        
        //缓存中是否有重命名的信息
        List<Object> renames = mapAttachCheck.get(ResolutionType.RENAME);
        // A renamed serial info with the same title in another group, met while a serial item is
        // pasted, rules out VERSION; the version case mirrors this for MERGE2GROUP. A matching
        // title of another kind ends the loop with no change, and group and single-info records
        // are passed over.
        if(renames!=null && !renames.isEmpty()){
            String wholeTitle=title;
            for(int i=0;i<renames.size();i++){
                String cacheTitle="";
                HashMap<String,Object> rename=(HashMap<String,Object>)renames.get(i);
                Object objGroup=rename.get("group");
                if(objGroup==null){
                    InfoSnippet info=(InfoSnippet)rename.get("info");
                    cacheTitle=rename.get("localtitle").toString();
                    if(info.getInfoType()==InfoType.GROUP_SERIAL){
                        if(wholeTitle.equals(cacheTitle)){
                            if(this.infoType==InfoType.SINGLE || this.infoType==InfoType.GROUP_VERSION){
                                break;
                            }else{
                                if(!this.serGroupId.equals(info.getSerialGroupId())){
                                    mapResolutionType.put(ResolutionType.VERSION, false);
                                    break;
                                }
                            }
                        }
                    }else if(info.getInfoType()==InfoType.GROUP_VERSION){
                        if(wholeTitle.equals(cacheTitle)){
                            if(this.infoType==InfoType.SINGLE || this.infoType==InfoType.GROUP_SERIAL){
                                break;
                            }else{
                                if(!this.verGroupId.equals(info.getVersionGroupId())){
                                    mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 第四步 计算参数
    private void calculateResolutionData() {
        // A null title here fetches every view under the target node. getCopyTitle and
        // getRenameData iterate this list, so it must be loaded before they run.
        listViewsByPath = OISEditorProcessor.selectInfoFromCache(path, null);
        if(listViewsByPath==null){
            listViewsByPath=new ArrayList<>();
        }
        // None of the check steps disables RENAME or COPY, so both data items are built for every
        // conflict that reaches this point.
        if (mapResolutionType.get(ResolutionType.RENAME)) {
            mapResolutionData.put(ResolutionType.RENAME, getRenameData());
        }
        if (mapResolutionType.get(ResolutionType.COPY)) {
            mapResolutionData.put(ResolutionType.COPY, getCopyTitle(1));
        }
        if (mapResolutionType.get(ResolutionType.COVER)) {
            // COVER can only still be true with exactly one conflict view left (see
            // checkByIsList), and getCoveredIsid reads that view.
            String coveredIsid=getCoveredIsid();
            // 如果要被覆盖的信息 已经在编辑器上 被打开了，那么按逻辑其实是 取消掉替换
            JComponent compFromCache = OISEditorCache.getISEditorFromCache(coveredIsid);
            if (compFromCache != null) {
                mapResolutionType.put(ResolutionType.COVER, false);
            } else {
                mapResolutionData.put(ResolutionType.COVER, coveredIsid);
            }
        }
        
        // IGNORE needs no parameter, so its key is stored with a null value.
        if(mapResolutionType.get(ResolutionType.IGNORE)){
            mapResolutionData.put(ResolutionType.IGNORE, null);
        }
        // 冲突的判定和策略 会影响一下 序号和版本的策略 如果重命名、 合并进组
        // 这个两个成为 prevent－list 用于 version和 合并
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if(listRename!=null && !listRename.isEmpty()){
            InfoSnippet info=null;
            for(int i=0;i<listRename.size();i++){
                HashMap<String,Object> rename=(HashMap<String,Object>)listRename.get(i);
                Object objGroup=rename.get("group");
                if(objGroup!=null){
                    if(objGroup instanceof SerialGroup){
                        SerialGroup group=(SerialGroup)objGroup;
                        if(title.equals(group.getGroupName())){
                            mapResolutionType.put(ResolutionType.VERSION, false);
                        }
                    }else if(objGroup instanceof VersionGroup){
                        VersionGroup group=(VersionGroup)objGroup;
                        if(title.equals(group.getGroupName())){
                            mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
                        }
                    }
                }else{
                    String localtitle=(String)rename.get("localtitle");
                    info=(InfoSnippet)rename.get("info");
                    if(localtitle.equals(title)){
                        if(info.getInfoType()==InfoType.GROUP_VERSION){
                            mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
                        }else if(info.getInfoType()==InfoType.GROUP_SERIAL){
                            mapResolutionType.put(ResolutionType.VERSION, false);
                        }
                    }
                }
            }
        }
        // After checkByIsTemplate, a true MERGE2GROUP implies enableSerialno, so the open-editor
        // check runs whenever conflict views exist. A single conflicting info open in an editor
        // cancels merging before any serial number is computed.
        if (mapResolutionType.get(ResolutionType.MERGE2GROUP)) {
            if(enableSerialno && !listConflictViews.isEmpty()){
                for(int i=0;i<this.listConflictViews.size();i++){
                    InfoSelect view=listConflictViews.get(i);
                    String id=view.getInfoid();
                    // 如果冲突的信息 已经在编辑器上 被打开了，那么取消合并进组
                    JComponent compFromCache = OISEditorCache.getISEditorFromCache(id);
                    if (compFromCache != null) {
                        mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
                        break;
                    }
                }
            }
            // 如果还是可以合并 则计算序号
            if(mapResolutionType.get(ResolutionType.MERGE2GROUP)){
                mapResolutionData.put(ResolutionType.MERGE2GROUP, getSerialno());
            }
        }

        // The same open-editor rule applies to VERSION before its data is built.
        if (mapResolutionType.get(ResolutionType.VERSION)) {
            if(enableVersion && !listConflictViews.isEmpty()){
                for(int i=0;i<this.listConflictViews.size();i++){
                    InfoSelect view=listConflictViews.get(i);
                    String id=view.getInfoid();
                    JComponent compFromCache = OISEditorCache.getISEditorFromCache(id);
                    if (compFromCache != null) {
                        mapResolutionType.put(ResolutionType.VERSION, false);
                        break;
                    }
                }
            }
            // 如果还是可以升版本 则计算版本
            if(mapResolutionType.get(ResolutionType.VERSION)){
                mapResolutionData.put(ResolutionType.VERSION, getVersion());
            }
        }
    }

    /**
     * 返回copy后的名字
     * 
     * @param copynum
     * @return
     */
    private String getCopyTitle(Integer copynum) {
        // Finds the lowest copy number whose localized copy name, formatted from title and
        // copynum, matches no existing name. The names checked are views under the node, serial
        // and version groups, batch rename records and batch groups. Any match restarts the whole
        // search recursively with copynum + 1. Example: if the names for 1 and 2 exist and 3 is
        // free, the calls go 1, 2, 3 and return the name for 3.
        String vtitle="";
        String copytitle="";
        for(InfoSelect view : listViewsByPath){
            // When a serial item is pasted, views in its own serial group, or in the version group
            // it carries, are not counted as taken names.
            if(infoType==InfoType.GROUP_SERIAL){
                if(view.getInfoType()==InfoType.GROUP_SERIAL && this.serGroupId.equals(view.getSerGroupId())){
                    continue;
                }else if(view.getInfoType()==InfoType.GROUP_VERSION && this.verGroupId.equals(view.getVerGroupId())){
                    continue;
                }
            }
            copytitle= String.format(
                    UIAdapterUtil.getInstance()
                    .getLocalString("ISEditor_ConflictResolution_CopyName"),
                    title, copynum);
            vtitle=view.getLocaltitle();
            if(vtitle.equals(copytitle)){
                copynum++;
                return getCopyTitle(copynum);
            }
            
        }
        if(listSerGroup!=null  && !listSerGroup.isEmpty()){
            for(int i=0;i<listSerGroup.size();i++){
                copytitle= String.format(
                        UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_ConflictResolution_CopyName"),
                        title, copynum);
                vtitle=listSerGroup.get(i).getGroupName();
                if(vtitle.equals(copytitle)){
                    copynum++;
                    return getCopyTitle(copynum);
                }
            }
        }
        
        if(listVerGroup!=null  && !listVerGroup.isEmpty()){
            for(int i=0;i<listVerGroup.size();i++){
                copytitle= String.format(
                        UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_ConflictResolution_CopyName"),
                        title, copynum);
                vtitle=listVerGroup.get(i).getGroupName();
                if(vtitle.equals(copytitle)){
                    copynum++;
                    return getCopyTitle(copynum);
                }
            }
        }
        
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if(listRename!=null && !listRename.isEmpty()){
            Map<String,Object> mapCacheInfo=null;
            InfoSnippet info=null;
            for(int i=0;i<listRename.size();i++){
                mapCacheInfo=(Map<String,Object>)listRename.get(i);
                Object objGroup=mapCacheInfo.get("group");
                // Group records are compared by group name. Info records are compared by their
                // localtitle, with the same own-group exemption as above when a serial item is
                // pasted.
                if(objGroup!=null){
                    if(objGroup instanceof SerialGroup){
                        SerialGroup group=(SerialGroup)objGroup;
                        vtitle=group.getGroupName();
                    }else if(objGroup instanceof VersionGroup){
                        VersionGroup group=(VersionGroup)objGroup;
                        vtitle=group.getGroupName();
                    }
                    copytitle= String.format(
                            UIAdapterUtil.getInstance()
                            .getLocalString("ISEditor_ConflictResolution_CopyName"),
                            title, copynum);
                    if(vtitle.equals(copytitle)){
                        copynum++;
                        return getCopyTitle(copynum);
                    }
                }else{
                    info=(InfoSnippet)mapCacheInfo.get("info");
                    if(this.infoType==InfoType.GROUP_SERIAL && ((info.getInfoType()==InfoType.GROUP_SERIAL && this.serGroupId.equals(info.getSerialGroupId()))||(info.getInfoType()==InfoType.GROUP_VERSION && this.verGroupId.equals(info.getVersionGroupId())))){
                        continue;
                    }else{
                        copytitle= String.format(
                                UIAdapterUtil.getInstance()
                                .getLocalString("ISEditor_ConflictResolution_CopyName"),
                                title, copynum);
                        vtitle=mapCacheInfo.get("localtitle").toString();
                        if(vtitle.equals(copytitle)){
                            copynum++;
                            return getCopyTitle(copynum);
                        }
                    }
                }
            }
        }
        List<Object> listSerGroupCache = mapAttachCheck.get(ResolutionType.MERGE2GROUP);
        if(listSerGroupCache!=null && !listSerGroupCache.isEmpty()){
            for(int i=0;i<listSerGroupCache.size();i++){
                copytitle= String.format(
                        UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_ConflictResolution_CopyName"),
                        title, copynum);
                vtitle=((SerialGroup)listSerGroupCache.get(i)).getGroupName();
                if(vtitle.equals(copytitle)){
                    copynum++;
                    return getCopyTitle(copynum);
                }
            }
        }
        List<Object> listVerGroupCache = mapAttachCheck.get(ResolutionType.VERSION);
        if(listVerGroupCache!=null && !listVerGroupCache.isEmpty()){
            for(int i=0;i<listVerGroupCache.size();i++){
                copytitle= String.format(
                        UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_ConflictResolution_CopyName"),
                        title, copynum);
                vtitle=((VersionGroup)listVerGroupCache.get(i)).getGroupName();
                if(vtitle.equals(copytitle)){
                    copynum++;
                    return getCopyTitle(copynum);
                }
            }
        }
        // Nothing matched, so the candidate for the current number is free.
        copytitle= String.format(
                UIAdapterUtil.getInstance()
                        .getLocalString("ISEditor_ConflictResolution_CopyName"),
                        title, copynum);
        return copytitle;
    }

    //重命名策略的参数
    private HashMap<String, Object> getRenameData() {

        // Builds the RENAME parameter. Under conflict it holds the clashing title and, where the
        // template allows, serialno and version. Under filter it holds one map per name the new
        // name must avoid.
        HashMap<String, Object> ret = new HashMap<String, Object>();

        // 重命名时用于过滤的已存在名称列表
        List<Object> filterList = new ArrayList<Object>();

        // 冲突的itemInfo
        HashMap<String, Object> conflict = new HashMap<String, Object>();
        conflict.put(LOCALTITLE, this.title);

        if(enableSerialno){
            conflict.put("serialno", this.serialno);
        }
        if(enableVersion){
            conflict.put("version", this.version);
        }
        ret.put("conflict", conflict);

        // Each view under the node contributes its title, except grouped views outside the
        // relevant group, which are skipped entirely.
        for (int i = 0; i < listViewsByPath.size(); i++) {
            HashMap<String, Object> filterdata = new HashMap<String, Object>();
            // 名称
            String localtitle = listViewsByPath.get(i).getLocaltitle();
            filterdata.put(LOCALTITLE, localtitle);
            // 有序号的查询到 相同的序号组里的名称を過濾
            if (listViewsByPath.get(i).getInfoType() == InfoType.GROUP_SERIAL) {
                // With no serial group id, a serial view is kept only if it has the clashing
                // title. Otherwise only views of the same serial group are kept, and their serial
                // number is added.
                if((serGroupId==null || serGroupId.isEmpty()) ? !title.equals(listViewsByPath.get(i).getLocaltitle()) : !serGroupId.equals(listViewsByPath.get(i).getSerGroupId())){
                    continue;
                }
                
                filterdata.put("serialno",
                        new Integer(listViewsByPath.get(i).getSerialno()));

            }
            // 如果有升版本和相同的版本名称进行过滤(版本组不做比较)
            if (listViewsByPath.get(i).getInfoType() == InfoType.GROUP_VERSION) {
                // For a non-version item, a version view is kept unless conflictVerGroupId is
                // non-null and differs from the view's group. For a version item, only views of
                // the same version group are kept.
                if((verGroupId==null || verGroupId.isEmpty()) ? (conflictVerGroupId!=null && !conflictVerGroupId.equals(listViewsByPath.get(i).getVerGroupId())) : !verGroupId.equals(listViewsByPath.get(i).getVerGroupId())){
                    continue;
                }
                
                // A view without a version falls back to its title as the version value.
                Object objVersion = listViewsByPath.get(i).getVersion();
                if (objVersion != null && !objVersion.toString().isEmpty()) {
                    filterdata.put("version", objVersion.toString());
                } else {
                    filterdata.put("version", localtitle);
                }
            }
            filterList.add(filterdata);
        }
        // 序号组名称を過濾
        if (listSerGroup != null && !listSerGroup.isEmpty()) {
            for (int i = 0; i < listSerGroup.size(); i++) {
                HashMap<String, Object> filterdata = new HashMap<String, Object>();
                filterdata.put("localtitle", listSerGroup.get(i).getGroupName());
                filterList.add(filterdata);
            }
        }
        // 版本组名称を過濾
        if (listVerGroup != null && !listVerGroup.isEmpty()) {
            for (int i = 0; i < listVerGroup.size(); i++) {
                HashMap<String, Object> filterdata = new HashMap<String, Object>();
                filterdata.put("localtitle", listVerGroup.get(i).getGroupName());
                filterList.add(filterdata);
            }
        }
        //缓存中的序号组名称を過濾
        List<Object> listSerGroupCache = mapAttachCheck.get(ResolutionType.MERGE2GROUP);
        if(listSerGroupCache!=null && listSerGroupCache.size()>0){
            SerialGroup group =null;
            for(int i=0;i<listSerGroupCache.size();i++){
                group=(SerialGroup)listSerGroupCache.get(i);
                HashMap<String, Object> filterdata = new HashMap<String, Object>();
                filterdata.put("localtitle", group.getGroupName());
                filterList.add(filterdata);
            }
        }
        //缓存中的版本组名称を過濾
        List<Object> listVerGroupCache = mapAttachCheck.get(ResolutionType.VERSION);
        if(listVerGroupCache!=null && listVerGroupCache.size()>0){
            VersionGroup group =null;
            for(int i=0;i<listVerGroupCache.size();i++){
                group=(VersionGroup)listVerGroupCache.get(i);
                HashMap<String, Object> filterdata = new HashMap<String, Object>();
                filterdata.put("localtitle", group.getGroupName());
                filterList.add(filterdata);
            }
        }
        // Batch rename group records are reduced to their group name. Info records are added as
        // they are, so the filter also carries their info and localtitle entries.
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if(listRename!=null && !listRename.isEmpty()){
            for(int i=0;i<listRename.size();i++){
                HashMap<String,Object> rename=(HashMap<String,Object>)listRename.get(i);
                Object objGroup = rename.get("group");
                if (objGroup != null) {
                    HashMap<String,Object> filterdata=new HashMap<>();
                    if (objGroup instanceof SerialGroup) {
                        SerialGroup group = (SerialGroup) objGroup;
                        filterdata.put(LOCALTITLE, group.getGroupName());
                    } else if (objGroup instanceof VersionGroup) {
                        VersionGroup group = (VersionGroup) objGroup;
                        filterdata.put(LOCALTITLE, group.getGroupName());
                    }
                    filterList.add(filterdata);
                }else{
                    filterList.add(rename);
                }
                
            }
        }
        ret.put("filter", filterList);
        return ret;
    }
    /**
     * 单信息覆盖的时候 返回要覆盖的信息
     * 
     * @return
     */
    private String getCoveredIsid() {
        // Precondition: the conflict list is not empty. The caller reaches this only with COVER
        // enabled, which requires exactly one conflict view.
        return listConflictViews.get(0).getInfoid();
    }

    /**
     * 如果当前图纸没有任何版本，第一次升级版 第一次升级是在那个版本上 如果当前图纸有版本了进行追加升版
     */
    private Object getVersion() {
        // Builds the VERSION parameter from the first case that applies. A conflict VersionGroup
        // gives its id under GROUPID_VER. Otherwise a first conflict view that is a single info
        // gives its id under infoid_ver, and one that is a version info gives its group id.
        // Failing those, a batch-renamed single info with the same title gives version and
        // info_ver, and a batch-renamed version info in conflictVerGroupId gives the record's
        // GROUPID_VER value. If no case applies, the map stays empty.
        Map<String, Object> ret = new HashMap<String, Object>();

        if (conflictVerGroup != null) {
            // conflictVerGroupId is updated as a side effect so that later code sees the group
            // actually chosen.
            this.conflictVerGroupId=conflictVerGroup.getId();
            ret.put(GROUPID_VER, conflictVerGroup.getId());
            return ret;
        }
        if(listConflictViews.size()>0){
            InfoType infoTypeConflict=listConflictViews.get(0).getInfoType();
            if(infoTypeConflict==InfoType.SINGLE){
                ret.put("infoid_ver", listConflictViews.get(0).getInfoid());
                return ret;
            }else if(infoTypeConflict==InfoType.GROUP_VERSION){
                this.conflictVerGroupId=listConflictViews.get(0).getVerGroupId();
                ret.put(GROUPID_VER, this.conflictVerGroupId);
                return ret;
            }
        }
        //如果存在重命名
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if(listRename!=null && !listRename.isEmpty()){
            for(int i=0;i<listRename.size();i++){
                HashMap<String,Object> rename=(HashMap<String,Object>)listRename.get(i);
                Object objGroup=rename.get("group");
                if(objGroup==null){
                    String locattitle=rename.get("localtitle").toString();
                    InfoSnippet  info=(InfoSnippet)rename.get("info");
                    if(info.getInfoType()==InfoType.SINGLE){
                        if(locattitle.equals(title)){
                            ret.put("version", locattitle);
                            ret.put("info_ver", info);
                            return ret;
                        }
                    }else if(info.getInfoType()==InfoType.GROUP_VERSION){
                        // Version info records are matched by group id, not by title, and the
                        // record must hold a GROUPID_VER entry.
                        if(info.getVersionGroupId().equals(this.conflictVerGroupId)){
                            ret.put(GROUPID_VER, rename.get(GROUPID_VER).toString());
                            return ret;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 计算序号 如果不是一个序号组 那么 默认建一个序号组
     * @return
     */
    private Object getSerialno() {
        // Builds the MERGE2GROUP parameter: the serial group to join under sergroupid, and a
        // serial number one above the highest number already in use.
        Map<String, Object> ret = new HashMap<String, Object>();

        List<Integer> serList = new ArrayList<Integer>();
        int objser = 1;
        String conflictSerGroupId="";
        // A single-info clash starts a new group: the new item takes number 2 next to the existing
        // info, whose id is returned as infoid_ser.
        if (listConflictViews.size() > 0) {
            if (listConflictViews.get(0).getInfoType() == InfoType.GROUP_SERIAL) {
                conflictSerGroupId=listConflictViews.get(0).getSerGroupId();
                ret.put("sergroupid", conflictSerGroupId);

                List<InfoSelect> infoSelectBySerGroupId = getInfoSelectBySerGroupId(conflictSerGroupId);

                for (int i = 0; i < infoSelectBySerGroupId.size(); i++) {
                    Integer ser = infoSelectBySerGroupId.get(i).getSerialno();
                    if (ser != null && !serList.contains(ser)) {
                        serList.add(ser);
                    }
                }
            } else if (listConflictViews.get(0).getInfoType() == InfoType.SINGLE) {
                ret.put("serialno", 2);
                ret.put("infoid_ser", listConflictViews.get(0).getInfoid());
                return ret;
            }
        }
        // A conflicting SerialGroup adds the numbers of its cached members and of batch-renamed
        // infos in the same group. Its id overrides any group id set above.
        if (conflictSerGroup != null) {
            conflictSerGroupId=conflictSerGroup.getId();
            ret.put("sergroupid", conflictSerGroup.getId());
            List<InfoSelect> infoSelectBySerGroupId = getInfoSelectBySerGroupId(conflictSerGroup.getId());

            for (int i = 0; i < infoSelectBySerGroupId.size(); i++) {
                Integer ser = infoSelectBySerGroupId.get(i).getSerialno();
                if (ser != null && !serList.contains(ser)) {
                    serList.add(ser);
                }
            }
            //缓存中同一个序号组的信息序号
            List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
            if(listRename!=null && !listRename.isEmpty()){
                for(int i=0;i<listRename.size();i++){
                    HashMap<String,Object> rename=(HashMap<String,Object>)listRename.get(i);
                    Object objGroup=rename.get("group");
                    if (objGroup == null) {
                        InfoSnippet  info=(InfoSnippet)rename.get("info");
                        if(info.getInfoType()==InfoType.GROUP_SERIAL){
                            if(info.getSerialGroupId().equals(conflictSerGroup.getId())){
                                Integer ser=InfoSnippetHelper.getSerialnoByInfo(info);
                                if (ser != null && !serList.contains(ser)) {
                                    serList.add(ser);
                                }
                            }
                        }
                    }
                }
            }
        }
        // A batch-renamed single info with the same title also starts a new group with number 2. A
        // batch-renamed serial info in the collected group adds its number, read from its main
        // structure.
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if(listRename!=null && !listRename.isEmpty()){
            for(int i=0;i<listRename.size();i++){
                HashMap<String,Object> rename=(HashMap<String,Object>)listRename.get(i);
                Object objGroup=rename.get("group");
                if (objGroup == null) {
                    String locattitle=rename.get("localtitle").toString();
                    InfoSnippet  info=(InfoSnippet)rename.get("info");
                    if(info.getInfoType()==InfoType.SINGLE){
                        if(locattitle.equals(title)){
                            ret.put("serialno", 2);
                            ret.put("info_ser", info);
                            return ret;
                        }
                    }else if(info.getInfoType()==InfoType.GROUP_SERIAL){
                        if(info.getSerialGroupId().equals(conflictSerGroupId)){
                            ret.put("sergroupid", info.getSerialGroupId());
                            Integer ser=(Integer)info.getMainstruct().get("serialno");
                            if (ser != null && !serList.contains(ser)) {
                                serList.add(ser);
                            }
                        }
                    }
                }
            }
        }
        
        // A known group with no numbers yet starts at 1.
        if (serList.isEmpty() && conflictSerGroup!=null) {
            ret.put("serialno", 1);
            ret.put("sergroupid", conflictSerGroup.getId());
            return ret;
        }
        // objser starts at 1, takes the largest number found, then goes one higher. Examples: the
        // numbers 1, 3 and 2 give 4; no numbers and no group give 2; a lone 5 gives 6.
        Collections.sort(serList);
        for (int i = 0; i < serList.size(); i++) {
            if (serList.get(i) > objser) {
                objser = serList.get(i);
            }
        }
        objser++;
        ret.put("serialno", objser);
        return ret;
    }

    //根据序号组id 查询相同组的信息
    private List<InfoSelect> getInfoSelectBySerGroupId(String serGroupId) {
        // Queries the node's views with an empty title and keeps the serial infos whose group id
        // equals the given one. It returns an empty list when the cache yields nothing.
        List<InfoSelect> ret = new ArrayList<InfoSelect>();
        List<InfoSelect> selectInfoFromCache = OISEditorProcessor
                .selectInfoFromCache(path, "");
        if (selectInfoFromCache == null || selectInfoFromCache.isEmpty()) {
            return ret;
        }
        for (int i = 0; i < selectInfoFromCache.size(); i++) {
            if (selectInfoFromCache.get(i).getInfoType() == InfoType.GROUP_SERIAL
                    && selectInfoFromCache.get(i).getSerGroupId()
                            .equals(serGroupId)) {
                ret.add(selectInfoFromCache.get(i));
            }
        }
        return ret;
    }

    public boolean isConflictSingleInfo(){
        return this.isConflictSingleInfo;
    }
    
    public boolean isConflict() {
        return isConflict;
    }

    /**
     * Both maps are returned live and keyed by ResolutionType. After a check that found a
     * conflict, a true flag in the type map means the matching value in the data map was computed.
     */
    public Map<ResolutionType, Object> getMapResolutionData() {
        return mapResolutionData;
    }

    public Map<ResolutionType, Boolean> getMapResolutionType() {
        return mapResolutionType;
    }

    public SerialGroup getConflictSerGroup() {
        return conflictSerGroup;
    }

    public VersionGroup getConflictVerGroup() {
        return conflictVerGroup;
    }

    /**
     * Returns the live list that clear() empties when startcheck finishes a conflict check.
     */
    public List<InfoSelect> getListConflictViews() {
        return listConflictViews;
    }

    /**
     * 导出操作的冲突处理
     */
    private void handleExport() {
        // For EXPORT, path is a directory, and the clash is a file in it whose name equals the
        // title, ignoring case. VERSION and MERGE2GROUP are turned off before anything else, so
        // they stay off even when no file clashes. IGNORE is never added on this path.
        mapResolutionType.put(ResolutionType.VERSION, false);
        mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
        File file = new File(path);
        // A missing directory means no clash, and the title list stays empty.
        if (!file.exists()) {
            return;
        }
        File[] subFiles = file.listFiles();
        String conflictFilePath = "";
        for (int i = 0; i < subFiles.length; i++) {
            // Only plain files count. Every file name is collected because the names serve as the
            // rename filter and for numbering the copy.
            if (subFiles[i].isFile()) {
                listTitles.add(subFiles[i].getName());
                if (subFiles[i].getName().equalsIgnoreCase(title)) {
                    conflictFilePath = subFiles[i].getAbsolutePath();
                    this.isConflict = true;
                }
            }
        }

        if (!this.isConflict) {
            return;
        }

        // RENAME gets the clashing title and the full list of file names in the directory to
        // avoid.
        HashMap<String, Object> ret = new HashMap<String, Object>();
        ret.put("conflict", title);

        ret.put("filter", listTitles);
        mapResolutionData.put(ResolutionType.RENAME, ret);

        // 计算副本的名称
        int num = 1;
        // Copy names are built and compared without extensions, so the COPY value is a base name.
        String name = OFileTool.getFileNameNoEx(title);
        String temp = String
                .format(UIAdapterUtil
                        .getInstance()
                        .getLocalString(
                                "ISEditor_ConflictResolution_CopyName"), name,
                        num);
        for (int i = 0; i < listTitles.size(); i++) {
            String existname = OFileTool.getFileNameNoEx(listTitles.get(i));
            if (existname.equals(temp)) {
                // Each match advances the number, and checking starts again with the first file.
                temp = String
                        .format(UIAdapterUtil
                                .getInstance()
                                .getLocalString(
                                        "ISEditor_ConflictResolution_CopyName"),
                                name, ++num);
                // Setting i to -1 lets the loop's increment bring it back to 0. Example: with
                // files whose base names are the candidates for 1 and 2, num ends at 3.
                i = -1;
            }
        }
        mapResolutionData.put(ResolutionType.COPY, temp);
        // COVER carries the absolute path of the clashing file. If several files match the title
        // in different cases, the last one listed wins.
        mapResolutionData.put(ResolutionType.COVER, conflictFilePath);
    }

}
