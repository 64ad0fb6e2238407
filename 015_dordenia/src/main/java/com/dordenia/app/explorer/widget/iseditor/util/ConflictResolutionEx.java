/*
 * Decides, for one item being created, opened, imported, moved, copied or exported, whether its
 * title clashes with something already there and which resolution choices to offer. After
 * construction, startcheck either scans an export folder for a file of the same name or queries
 * stored views under the node with the same title. It then narrows mapResolutionType through
 * checkByIsList, checkByUsetype and checkByIsTemplate, and fills mapResolutionData with a
 * suggestion for each choice still on. mapAttachCheck carries choices already made for earlier
 * items of the same batch, so renamed titles count as conflicts and covered ids are excluded.
 * Callers read the outcome through isConflict and the two map getters.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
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
 * 冲突解决
 */
public class ConflictResolutionEx {

    /**
     * Keys of the map given to the second constructor; LOCALTITLE, VERSION and FILETYPE are also
     * keys inside the cached rename entries.
     */
    public static final String USETYPE ="usetype";
    public static final String LOCALTITLE ="localtitle";
    public static final String PERCPATH ="percpath";
    public static final String VERSION ="version";
    public static final String FILETYPE ="filetype";
    public static final String ATTACHCHECK ="attachCheck";
    public static final String IGNORE ="ignore";

    /**
     * Codes run 1 to 6 in declaration order; init switches on the first five, and IGNORE enters
     * the maps only through checkByUsetype.
     */
    public enum ResolutionType{
        COPY(1),	//创建副本
        RENAME(2), 	//重命名
        COVER(3),	//覆写
        MERGE2GROUP(4), //合并为版本组
        VERSION(5),		//添加为版本
        IGNORE(6),	//不处理
        ;
        private int code;
        ResolutionType(int code){
            this.code =code;
        }
        public int getCode(){
            return code;
        }
    }

    private OISEditorType usetype;	//使用场景 如新建的状态 导入 复制 移动 导入序列规则 整体新建
    private String title;			//标题
    private String path;			//路径
    private String version;			//版本号
    private Integer serialno;		//序号
    private String filetype;		//文件类型扩展名如.doc  .xls
    /**
     * Under RENAME a list of maps holding localtitle, version, serialno and filetype; under COVER
     * a list of view ids already chosen for covering.
     */
    private Map<ResolutionType,List<Object>> mapAttachCheck; //附件以及他的关联附件名字全路径   这里的是经过用户处理过的
    private boolean isConflict; //是否有冲突
    /**
     * init turns the main choices on and the check methods mostly switch them off; only COVER in
     * checkByIsList and IGNORE in checkByUsetype can be set back to true.
     */
    private Map<ResolutionType,Boolean> mapResolutionType; //处理方式 是否支持这种操作
    /**
     * Holds "" for each main choice until calculateResolutionData or handleExport stores a
     * suggestion.
     */
    private Map<ResolutionType,Object> mapResolutionData; //处理的数据
    private List<IsView> listConflictViews; //冲突信息列表
    /**
     * Filled only in export mode, with the names of the plain files in the target folder.
     */
    private List<String> listTitles;// 导出时的冲突比较
    private boolean enableVersion;		//是否可添加版本
    private boolean enableSerialno;		//是否可合并为版本组
    private List<IsView> listViewsByPath;//该路径下的所有 views 用于冲突处理填写框
    private boolean ignore;//是否为忽略（多个相同附件只导入一份情况）

    public ConflictResolutionEx(OISEditorType usetype, String path, String title, String version, String isid) {
        this.usetype = usetype;
        this.path = path;
        this.title = title;
        this.version =  version;

        // The field is still null while the constructor runs, so this creates a new empty map;
        // this constructor sets no filetype and leaves ignore false.
        if(mapAttachCheck != null){
            this.mapAttachCheck = mapAttachCheck;
        }else{
            this.mapAttachCheck = new HashMap<ResolutionType, List<Object>>();
        }

        init();
    }

    public ConflictResolutionEx(Map<String, Object> data) {
        // The casts require an OISEditorType, Strings and a Boolean under these keys.
        this.usetype = (OISEditorType) data.get(USETYPE);
        this.path = (String) data.get(PERCPATH);
        // The path is converted to a node id, which startcheck matches inside the bracketed
        // nodeidlist column.
        this.path = PercNodeHelper.getNodeidByPath(this.path);
        this.title = (String) data.get(LOCALTITLE);
        Object objVersion=data.get(VERSION);

        // A blank or whitespace-only version leaves version null.
        if(objVersion!=null && !objVersion.toString().trim().isEmpty()){
            this.version = objVersion.toString();
        }

        Object objFiletype= data.get(FILETYPE);
        if(objFiletype!=null){
            filetype=(String) objFiletype;
        }

        Object objAttach = data.get(ATTACHCHECK);
        // Entries are copied into a new map, so clear() empties this copy and not the caller's
        // map, though the lists inside are the caller's own.
        this.mapAttachCheck = new HashMap<ResolutionType, List<Object>>();
        if( objAttach != null){
            Map<ResolutionType,List<Object>> attachData = (Map<ResolutionType, List<Object>>) objAttach;
            this.mapAttachCheck.putAll(attachData);
        }else{
            this.mapAttachCheck = new HashMap<ResolutionType, List<Object>>();
        }

        Object objIgnore = data.get(IGNORE);
        if(objIgnore != null){
            this.ignore = (Boolean) objIgnore;
        }else{
            this.ignore = false;
        }

        init();

    }
    /**
     * Resets per-check state: the five main choices on, every suggestion "", no conflict and both
     * template flags off.
     */
    private void init() {
        mapResolutionType = new HashMap<ResolutionType, Boolean>();
        mapResolutionType.put(ResolutionType.COPY,true);
        mapResolutionType.put(ResolutionType.RENAME, true);
        mapResolutionType.put(ResolutionType.COVER, true);
        mapResolutionType.put(ResolutionType.MERGE2GROUP, true);
        mapResolutionType.put(ResolutionType.VERSION, true);

        mapResolutionData = new HashMap<ResolutionType, Object>();
        mapResolutionData.put(ResolutionType.COPY, "");
        mapResolutionData.put(ResolutionType.RENAME, "");
        mapResolutionData.put(ResolutionType.COVER, "");
        mapResolutionData.put(ResolutionType.MERGE2GROUP, "");
        mapResolutionData.put(ResolutionType.VERSION, "");

        listTitles = new ArrayList<>();
        isConflict = false;
        enableVersion = false;
        enableSerialno = false;
    }
    //开始检测冲突
    public void startcheck(){
        // Export compares against files in a folder on disk rather than stored views.
        if(usetype.equals(OISEditorType.EXPORT)){
            handleExport();
        }else{
            listConflictViews= new ArrayList<IsView>();
            Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(path);
            // Without a template for the node no check runs, isConflict stays false and the method
            // returns before clear().
            if(istpl == null){
                return;
            }
            // Selects undeleted views whose bracketed nodeidlist contains this node and whose
            // localtitle matches this title, both values passed through quote escaping.
            String sql = "nodeidlist like '%["+DataStoreUtil.sqlEscapeSingleQuote(path)+"]%' and localtitle='"+DataStoreUtil.sqlEscapeSingleQuote(title)+"'";
            enableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
            enableVersion = InfoSnippetHelper.isEnableVersion(istpl);
            sql += " and deleteflag=0";
            listConflictViews = OISEditorProcessor.lookISLists(sql, null, 0, 0);

            boolean cacheConflict = false;
            // Items renamed earlier in the batch to this same title count as a conflict even
            // though they are not stored yet.
            List<Object> renames = mapAttachCheck.get(ResolutionType.RENAME);
            if(renames != null && !renames.isEmpty()){
                String wholeTitle = title;

                for(int i=0;i<renames.size();i++){
                    String cacheTitle = "";
                    HashMap<String,Object> rename = (HashMap<String, Object>) renames.get(i);
                    // Appending to "" turns a missing title into the text "null" rather than a
                    // null that equals would not accept.
                    cacheTitle += rename.get(LOCALTITLE);

                    if(wholeTitle.equals(cacheTitle)){
                        cacheConflict = true;
                        break;
                    }
                }
            }
            // With neither a stored nor a batch match there is no conflict, and the method returns
            // before clear().
            if(listConflictViews.isEmpty() && !cacheConflict){
                return;
            }
            isConflict = true;

            // checkByIsList may drop the one stored match when it is already covered, so
            // isConflict is worked out again afterwards.
            checkByIsList();
            isConflict = !listConflictViews.isEmpty() || cacheConflict;
            // The order matters: checkByUsetype adds IGNORE, which calculateResolutionData
            // unboxes, and checkByIsTemplate only narrows choices still on.
            checkByUsetype();
            checkByIsTemplate();
            calculateResolutionData();
        }
        clear();
    }

    public void clear(){
        // Empties the working lists and the copied batch choices; both result maps stay readable.
        if(listConflictViews!=null){
            listConflictViews.clear();
        }
        if(listViewsByPath!=null){
            listViewsByPath.clear();
        }
        if(mapAttachCheck!=null){
            mapAttachCheck.clear();
        }
    }

    private void checkByIsList() {
        // COVER is possible only with exactly one conflicting view. If that view's id is already
        // in the batch COVER list, the view leaves the conflicts and COVER turns off; with no
        // COVER list the flag stays as init set it.
        if(listConflictViews.isEmpty() || listConflictViews.size()!=1){
            mapResolutionType.put(ResolutionType.COVER,false);
        }else{
            String isid = listConflictViews.get(0).getId();
            List<Object> listCover = mapAttachCheck.get(ResolutionType.COVER);
            if(listCover != null && !listCover.isEmpty()){
                if(listCover.contains(isid)){
                    //已修正该冲突
                    mapResolutionType.put(ResolutionType.COVER,false);
                    listConflictViews.remove(0);
                }else{
                    mapResolutionType.put(ResolutionType.COVER,true);
                }
            }
        }
    }
    /**
     * 根据类型处理
     */
    private void checkByUsetype(){
        //默认设置一些不应该显示的**********
        mapResolutionType.put(ResolutionType.IGNORE,false);

        if(usetype.equals(OISEditorType.WHOLE_CREATE)){	//整体新建  没有创建副本和覆写
            mapResolutionType.put(ResolutionType.COPY,false);
            mapResolutionType.put(ResolutionType.COVER,false);
        }else if(usetype.equals(OISEditorType.OPEN)){	//打开时   不能覆写打开的信息单元
            mapResolutionType.put(ResolutionType.COVER, false);
        }else if(usetype.equals(OISEditorType.IMPORT)){//导入   没有创建副本
            mapResolutionType.put(ResolutionType.COPY,false);
            // IGNORE is offered only on import, and only when the caller set the ignore flag.
            if(ignore){
                mapResolutionType.put(ResolutionType.IGNORE,true);
            }
        }else if(usetype.equals(OISEditorType.IMPORT_SEQUENCE)){ //按导入规则
            mapResolutionType.put(ResolutionType.COPY,false);
            mapResolutionType.put(ResolutionType.COVER,false);
            mapResolutionType.put(ResolutionType.VERSION,false);
        }else if(usetype.equals(OISEditorType.MOVE)){
            mapResolutionType.put(ResolutionType.COPY,false);
        }else if(usetype.equals(OISEditorType.COPY)){	//复制
            mapResolutionType.put(ResolutionType.COVER,false);
        }
    }
    private void checkByIsTemplate() {
        // A choice still on takes the template's permission; a choice already off stays off.
        if(mapResolutionType.get(ResolutionType.VERSION)){
            mapResolutionType.put(ResolutionType.VERSION,this.enableVersion);
        }
        if(mapResolutionType.get(ResolutionType.MERGE2GROUP)){
            mapResolutionType.put(ResolutionType.MERGE2GROUP,this.enableSerialno);
        }

        // Only the first conflicting view is checked for the version and serial number rules.
        if(listConflictViews.size()>0){
            IsView view = listConflictViews.get(0);

            Object verobj = view.get("version");
            if(verobj!=null && !verobj.toString().trim().isEmpty()){//单个有版本  禁用合并
                mapResolutionType.put(ResolutionType.MERGE2GROUP,false);
            }

            Object serobj = view.get("serialno");
            // serialno is parsed from its text here, so it must hold an integer value.
            if(serobj!=null && Integer.parseInt(serobj.toString())!=0){//单个有序列号   禁用版本
                mapResolutionType.put(ResolutionType.VERSION,false);
            }
        }
    }
    private void calculateResolutionData(){
        // Every undeleted view under the node, whatever its title, forms the pool of names the
        // suggestions must avoid.
        String sql = "nodeidlist like '%["+DataStoreUtil.sqlEscapeSingleQuote(path)+"]%' and deleteflag=0";
        listViewsByPath = OISEditorProcessor.lookISLists(sql, null, 0, 0);

        if(mapResolutionType.get(ResolutionType.RENAME)){
            mapResolutionData.put(ResolutionType.RENAME, getRenameData());
        }
        if(mapResolutionType.get(ResolutionType.COPY)){
            mapResolutionData.put(ResolutionType.COPY, getCopyTitle());
        }
        if(mapResolutionType.get(ResolutionType.COVER)){

            // COVER can only still be on here with exactly one conflicting view, and a view that
            // is open in the editor cache is not offered for covering.
            JComponent compFromCache = OISEditorCache.iseditorCache.get(getCoveredIsid());
            if(compFromCache != null){
                mapResolutionType.put(ResolutionType.COVER,false);
            }else{
                mapResolutionData.put(ResolutionType.COVER, getCoveredIsid());
            }

        }
        if(mapResolutionType.get(ResolutionType.IGNORE)){
            mapResolutionData.put(ResolutionType.IGNORE,null);
        }

        // Batch renames to this same title block MERGE2GROUP or VERSION in the same way as the
        // stored view checked in checkByIsTemplate.
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if(listRename != null && !listRename.isEmpty()){
            for(int i=0;i<listRename.size();i++){
                HashMap<String,Object> rename = (HashMap<String, Object>) listRename.get(i);
                String localtitle = (String) rename.get(LOCALTITLE);
                if(localtitle.equals(title)){

                    Object verobj = rename.get(VERSION);
                    if(verobj!=null && !verobj.toString().trim().isEmpty()){//单个有版本  禁用合并
                        mapResolutionType.put(ResolutionType.MERGE2GROUP,false);
                    }

                    Object serobj = rename.get("serialno");
                    if(serobj!=null && Integer.parseInt(serobj.toString())!=0){//单个有序列号   禁用版本
                        mapResolutionType.put(ResolutionType.VERSION,false);
                    }
                }
            }
        }

        if(mapResolutionType.get(ResolutionType.MERGE2GROUP)){
            // Merging is withdrawn if any conflicting view is open in the editor cache; the serial
            // number suggestion is stored either way.
            if(enableSerialno && !listConflictViews.isEmpty()){
                for(int i=0;i<listConflictViews.size();i++){
                    IsView view = listConflictViews.get(i);
                    String id = (String) view.get("id");
                    JComponent compFromCache = OISEditorCache.iseditorCache.get(id);
                    if(compFromCache != null){
                        mapResolutionType.put(ResolutionType.MERGE2GROUP,false);
                        break;
                    }
                }

            }
            mapResolutionData.put(ResolutionType.MERGE2GROUP,getSerialno());

        }
        if(mapResolutionType.get(ResolutionType.VERSION)){
            // VERSION is withdrawn if any conflicting view is open, or, when a filetype is known,
            // if any view's dformat maps to a different file type.
            if(enableVersion && !listConflictViews.isEmpty()){
                for(int i=0;i<listConflictViews.size();i++){
                    IsView view = listConflictViews.get(i);
                    String id = (String) view.get("id");
                    JComponent compFromCache = OISEditorCache.iseditorCache.get(id);
                    if(compFromCache != null){
                        mapResolutionType.put(ResolutionType.VERSION,false);
                        break;
                    }
                }

                if(filetype!=null){
                    for(int i=0;i<listConflictViews.size();i++){
                        IsView view = listConflictViews.get(i);
                        Object objdformat = view.get("dformat");
                        if(objdformat != null){
                            String dformat =objdformat.toString();
                            String fileTypeByName = OISEditorTool.getFileTypeByName(dformat);

                            if(!fileTypeByName.equals(filetype)){
                                mapResolutionType.put(ResolutionType.VERSION,false);
                                break;
                            }
                        }
                    }
                }
            }
            // A batch rename with this title and a different filetype also withdraws VERSION; this
            // runs even if VERSION was switched off just above, and the suggestion is stored
            // regardless.
            List<Object> attach = mapAttachCheck.get(ResolutionType.RENAME);
            if(attach != null && !attach.isEmpty()){
                for(int i=0; i<attach.size(); i++){
                    Map<String,Object> data = (Map<String,Object>) attach.get(i);
                    String localtitle = (String) data.get(LOCALTITLE);
                    if(localtitle.equals(title)){
                        Object objFiletype = data.get(FILETYPE);
                        if(objFiletype!=null){
                            String cacheFiletype = (String) objFiletype;

                            if(!cacheFiletype.equals(filetype)){
                                mapResolutionType.put(ResolutionType.VERSION,false);
                                break;
                            }
                        }
                    }
                }
            }
            mapResolutionData.put(ResolutionType.VERSION,getVersion());
        }
    }
    /**
     * The counter advances only when the current candidate is met, and the passes repeat until a
     * pass meets none, so the order of listViewsByPath does not matter.
     */
    private String getCopyTitle(){
        Integer copynum = 1;
        String vtitle = "";
        String copytitle = "";
        int before;
        // E.g. with stored names for copy 2 and copy 1 in that order, the first pass skips copy 2,
        // meets copy 1 and reaches 2; the second pass meets copy 2 and reaches 3; the third meets
        // nothing, so copy 3 is returned.
        do {
            before = copynum;
            for(IsView view : listViewsByPath) {

                copytitle = String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), title, copynum);
                vtitle = (String) view.getViewfields().get("localtitle");
                if(vtitle.equals(copytitle)){
                    copynum ++;
                }
            }
        } while(copynum != before);

        copytitle = String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), title, copynum);
        return copytitle;
    }

    /**
     * Builds the data for the rename input: under "conflict" the current title, plus serialno and
     * version when the template enables them, and under "filter" one entry per view under the node
     * followed by every batch rename entry, as values to avoid.
     */
    private HashMap<String,Object> getRenameData(){
        HashMap<String,Object> ret = new HashMap<String,Object>();
        List<Object> filterList = new ArrayList<>();
        HashMap<String,Object> conflict = new HashMap<String,Object>();
        conflict.put(LOCALTITLE, title);
        if(enableSerialno){
            conflict.put("serialno", serialno);
        }
        if(enableVersion){
            conflict.put(VERSION, version);
        }

        ret.put("conflict", conflict);

        for(int i=0; i<listViewsByPath.size(); i++){
            HashMap<String, Object> filterdata = new HashMap<>();
            String localtitle = (String) listViewsByPath.get(i).getViewfields().get(LOCALTITLE);
            filterdata.put(LOCALTITLE,localtitle);
            if(enableSerialno){
                filterdata.put("serialno",listViewsByPath.get(i).getViewfields().get("serialno"));
            }
            if(enableVersion){
                Object objVersion = listViewsByPath.get(i).getViewfields().get(VERSION);
                // A view without a version puts its title in the version slot instead.
                if(objVersion!=null && !objVersion.toString().isEmpty()){
                    filterdata.put(VERSION,objVersion.toString());
                }else{
                    filterdata.put(VERSION,localtitle);
                }
            }
            filterList.add(filterdata);
        }
        //将缓存中的就进行数据的加
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if(listRename != null && !listRename.isEmpty()){
            for(int i=0;i<listRename.size();i++){
                HashMap<String,Object> rename = (HashMap<String, Object>) listRename.get(i);
                filterList.add(rename);
            }
        }
        ret.put("filter", filterList);

        return ret;
    }
    /**
     * Reads the first conflicting view, so it needs at least one; COVER is on only when exactly
     * one remains.
     */
    private String getCoveredIsid(){
        return listConflictViews.get(0).getId();
    }
    private Object getVersion(){
        if(listConflictViews == null){
            return null;
        }
        Map<String, Object> ret = new HashMap<String, Object>();
        return ret;
    }
    /**
     * Suggests one above the largest serial number among conflicting views and same-title batch
     * renames, starting from 1, so the result is at least 2. E.g. serials 0 and 3 give 4; no
     * serials, or only 0 or 1, give 2.
     */
    private Object getSerialno(){
        Map<String, Object> ret = new HashMap<String, Object>();
        List<Integer> serList = new ArrayList<>();
        int objser=1;
        //先加入所有的序列号
        for(int i=0;i<listConflictViews.size();i++){
            // The cast requires serialno to be stored as an Integer.
            Integer ser = (Integer) listConflictViews.get(i).get("serialno");
            if(ser!=null && !serList.contains(ser)){
                serList.add(ser);
            }
        }
        //加入缓存中的序列号
        List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
        if(listRename != null && !listRename.isEmpty()){
            for(int i=0;i<listRename.size();i++){
                HashMap<String,Object> rename = (HashMap<String, Object>) listRename.get(i);
                String locattitle = rename.get(LOCALTITLE).toString();
                if(locattitle.equals(title)){
                    Integer ser = (Integer) rename.get("serialno");
                    if(ser!=null && !serList.contains(ser)){
                        serList.add(ser);
                    }
                }
            }
        }

        //排序遍历
        Collections.sort(serList);
        for(int i=0;i<serList.size();i++){
            if(serList.get(i)>objser){
                objser=serList.get(i);
            }
        }
        objser++;
        if(objser==1){
            objser=2;//有一个文件
        }

        ret.put("serialno", objser);
        return ret;
    }

    public boolean isConflict() {
        return isConflict;
    }

    public Map<ResolutionType, Object> getMapResolutionData() {
        return mapResolutionData;
    }

    public Map<ResolutionType, Boolean> getMapResolutionType() {
        return mapResolutionType;
    }

    private void handleExport() {
        // Versions and version groups never apply to files on disk.
        mapResolutionType.put(ResolutionType.VERSION, false);
        mapResolutionType.put(ResolutionType.MERGE2GROUP, false);

        File file = new File(path);
        if(!file.exists()){
            return;
        }
        File[] subFiles = file.listFiles();
        String conflictFilePath="";
        // The scan continues after a match so listTitles holds every plain file name for the
        // filter; a case-insensitive name match marks the conflict.
        for(int i=0;i<subFiles.length;i++){
            if(subFiles[i].isFile()){
                listTitles.add(subFiles[i].getName());
                if(subFiles[i].getName().equalsIgnoreCase(title)){
                    conflictFilePath = subFiles[i].getAbsolutePath();
                    isConflict = true;
                }
            }
        }
        if(!isConflict){
            return;
        }
        // RENAME data has the same conflict and filter shape as getRenameData, with the bare title
        // and plain file names.
        HashMap<String,Object> ret = new HashMap<String, Object>();
        ret.put("conflict", title);
        ret.put("filter", listTitles);
        this.mapResolutionData.put(ResolutionType.RENAME, ret);

        // The copy name is built from the title without its extension and compared with existing
        // names stripped the same way. A match restarts the scan with the next number.
        int num = 1;
        String name = OFileTool.getFileNameNoEx(title);

        String temp = String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), name, num);
        // E.g. for title "a.txt" with files already named as copies 1 and 2 of "a", the scan moves
        // past both and suggests the copy name for 3.
        for(int i=0;i<listTitles.size();i++){
            String existname = OFileTool.getFileNameNoEx(listTitles.get(i));

            if(existname.equals(temp)){
                num++;
                temp=  String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), name, num);
                i = -1;
            }
        }
        this.mapResolutionData.put(ResolutionType.COPY, temp);
        // COVER carries the absolute path of the clashing file; if several names match
        // case-insensitively, the last one scanned is kept.
        this.mapResolutionData.put(ResolutionType.COVER, conflictFilePath);
    }
}
