/*
 * Converts synced TimeFlow JSON records into InfoSnippet entities, and InfoSnippets into
 * TimeFlowISNode objects. jsonToInfoSnippet turns the record's localized category label into a
 * bracketed path through pathChange and fills the snippet's mainstruct in one of two key layouts,
 * chosen by infocategory. For non-category-1 records it also renames the matching attachment files
 * on disk and zips them through resolveUnstructDataField and checkTempDir.
 * infoSnippetToTimeFlowISNode reads those mainstruct keys back and reads the isPastAnchor flag
 * that jsonToInfoSnippet stores in the source data. The shared adapter singleton and the
 * DataSyncCache source cache are the only state the methods rely on.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.app.timeflow.data.DataSyncCache;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeFlowDataSyncUtil {
    /**
     * Shared by every call of pathChange to look up the localized category labels that incoming
     * "type" values are compared against.
     */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * json参数 转换为  InfoSnippet
     */
    public static InfoSnippet jsonToInfoSnippet(JSONObject obj, List<File> files) throws JSONException{
        InfoSnippet infoSnippet = null;
        // A null record yields a null snippet with no side effects.
        if(obj != null){
            String path = obj.optString("type");
            int infocategory = obj.optInt("infocategory");

            // The label becomes a bracketed path such as "[1316]"; an unmatched label becomes "",
            // which is still passed on to initInfoSnippet.
            path = pathChange(path, infocategory);

            // The mainstruct filled below comes from the snippet built for that path, so the path
            // must be resolved first.
            infoSnippet = OISEditorProcessor.initInfoSnippet(path);

            MainStruct mainstruct = infoSnippet.getMainstruct();
            String filePath = null;
            // Category 1 uses its own key set (commemortime, eventname, labeltime) and never
            // handles cycle or attachment data; every other category takes the else branch.
            if(obj.optInt("infocategory") == 1){//表示是纪念日
                mainstruct.put("localtitle", obj.optString("localtitle"));
                mainstruct.put("destpersonname", obj.optString("destpersonname"));
                mainstruct.put("procname", obj.optString("procname"));
                mainstruct.put("affipersonal", obj.optString("affipersonal"));
                mainstruct.put("processmark", true);
                mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
                // calendartype is only stored when non-blank, so a missing key leaves mainstruct
                // without it and infoSnippetToTimeFlowISNode falls back to srcData or "0".
                if(!(obj.optString("calendartype") == null || obj.optString("calendartype").trim().equals(""))){
                    mainstruct.put("calendartype", obj.optString("calendartype"));
                }
                // Both branches store the JSON "remindtime" under the key beforetimelen.
                mainstruct.put("beforetimelen", obj.optInt("remindtime"));

                //标注时间
                mainstruct.put("labeltime", OriDate.getDate(obj.optLong("createdtime")));
                mainstruct.put("eventname", obj.optString("eventname"));

            }else {
                // The JSON fields map to different mainstruct keys here: title to localtitle,
                // createby to affipersonal, connectby to labelpersonname, connectphone to phoneno,
                // location to labeladdress, comment to note.
                mainstruct.put("localtitle", obj.optString("title"));
                mainstruct.put("affipersonal", obj.optString("createby"));//创建人
                mainstruct.put("destpersonname", obj.optString("destpersonname"));
                mainstruct.put("procstarttime", OriDate.getDate(obj.optLong("start")));
                mainstruct.put("procendtime", OriDate.getDate(obj.optLong("end")));
                mainstruct.put("labelpersonname", obj.optString("connectby"));
                mainstruct.put("phoneno", obj.optString("connectphone"));
                mainstruct.put("beforetimelen", obj.optInt("remindtime"));
                mainstruct.put("labeladdress", obj.optString("location"));
                mainstruct.put("note", obj.optString("comment"));
                mainstruct.put("processmark", true);

                //周期数据处理
                if (obj.getJSONObject("cycle") != null) {
                    JSONObject cycleJson = obj.optJSONObject("cycle");
                    int cycleid = cycleJson.optInt("cycleid");
                    long cycleendtime = cycleJson.optLong("cycleendtime",0l);//周期结束时间
                    //无周期结束时间
                    if(cycleendtime <=0 ){
                        mainstruct.put("cycle_endtime", null);
                    }else {//有周期结束时间
                        mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
                    }
                    // Without a cycletype object, type and frequency stay 0 and selection stays
                    // null, so cycle_type becomes the bare cycleid.
                    JSONObject subJson = cycleJson.optJSONObject("cycletype");
                    int type = 0;//循环单位
                    int frequency=0;
                    String selection=null;
                    if(subJson!=null){
                        type = subJson.optInt("type",0);
                        frequency=subJson.optInt("frequency",0);
                        selection=subJson.optString("selection","");
                    }
                    // cycle_type is "cycleid-selection" when selection is non-empty, e.g. cycleid
                    // 5 with selection "2" gives "5-2", otherwise just "5". Only cycleid 11 also
                    // stores cycle_unit and cycle_frequency.
                    if(cycleid == 11){
                        if(selection !=null  && !selection.isEmpty()){
                            mainstruct.put("cycle_type", cycleid+"-"+selection);
                        }else{
                            mainstruct.put("cycle_type", cycleid+"");
                        }
                        mainstruct.put("cycle_unit", type);
                        mainstruct.put("cycle_frequency", frequency);
                    }else{
                        if(selection !=null  && !selection.isEmpty()){
                            mainstruct.put("cycle_type", cycleid+"-"+selection);
                        }else{
                            mainstruct.put("cycle_type", cycleid+"");
                        }
                    }
                }
                //设置多媒体文件 -- 资源包
                JSONArray unstructdata = obj.getJSONArray("unstructdata");
                // The UnstruData is attached whenever the array exists, even when none of its
                // names match a file.
                if(unstructdata != null){
                    UnstruData unstruData = new UnstruData();
                    // Matching files are renamed on disk as a side effect, so the caller's File
                    // objects may no longer point at existing paths afterwards.
                    filePath = resolveUnstructDataField(unstructdata, files);
                    // With a resolved zip path, the format is its lower-cased extension and the
                    // size is read from disk. Otherwise the format is still "zip" with size 0 and
                    // no path.
                    if(filePath != null && !filePath.isEmpty()){
                        String exname = OFileTool.getExtensionName(filePath).toLowerCase();
                        unstruData.setFormat(exname);
                        unstruData.setSize(OFileTool.getFileSize(filePath));
                        unstruData.setPath(filePath);
                    }else{
                        //多媒体中没有图片、语音、音频文件
                        unstruData.setFormat("zip");
                        unstruData.setSize(0L);
                    }
                    infoSnippet.setUnstruData(unstruData);
                }

            }

            // Every converted record is tagged with channel "OriTimeFlow" and source type 2,
            // whatever its category.
            InfoSource source = new InfoSource();
            source.setSrcId(obj.optString("id"));
            source.setSrcChannel("OriTimeFlow");
            source.setSrcType(2);

            // isPastAnchor travels in srcData so that infoSnippetToTimeFlowISNode can set the
            // node's anchor flag from it; a missing JSON value becomes false.
            Map srcData = new HashMap();
            srcData.put("isPastAnchor", obj.optBoolean("isPastAnchor"));
            source.setSrcData(srcData);
            infoSnippet.setSource(source);
        }
        return infoSnippet;
    }

    /**
     * Returns null for a null snippet. Otherwise every mainstruct key is optional, and an absent
     * key leaves the node's field at whatever TimeFlowISNode defaults to.
     */
    public static TimeFlowISNode infoSnippetToTimeFlowISNode(InfoSnippet info, String timeCardId){
        if(info != null){
            String isid = info.getId();
            MainStruct mainstruct = info.getMainstruct();
            TimeFlowISNode node = new TimeFlowISNode();
            node.setId(isid);
            node.setTfId(timeCardId);
            node.setCid(info.getTpid());
            if(mainstruct.containsKey("localtitle")){
                node.setTitle((String)mainstruct.get("localtitle"));
            }
            if(mainstruct.containsKey("procstarttime")){
                node.setStartDate((Date)mainstruct.get("procstarttime"));
            }
            if(mainstruct.containsKey("procendtime")){
                node.setEndDate((Date)mainstruct.get("procendtime"));
            }
            // The start date is overwritten in the order procstarttime, commemortime, birthday,
            // effecttime, so the last key present wins. Likewise expiretime overrides procendtime
            // as end date.
            if(mainstruct.containsKey("commemortime")){
                node.setStartDate((Date)mainstruct.get("commemortime"));
            }
            if(mainstruct.containsKey("birthday")){
                node.setStartDate((Date)mainstruct.get("birthday"));
            }
            if(mainstruct.containsKey("effecttime")){
                node.setStartDate((Date)mainstruct.get("effecttime"));
            }
            if(mainstruct.containsKey("expiretime")){
                node.setEndDate((Date)mainstruct.get("expiretime"));
            }
            node.setPriority("1");
            if(mainstruct.containsKey("infocat")){
                node.setCategories((String)mainstruct.get("infocat"));
            }
            if(mainstruct.containsKey("labeladdress")){
                node.setAddress((String)mainstruct.get("labeladdress"));
            }
            if(info.getSource() != null){
                InfoSource infosource = info.getSource();
                node.setSrcType(infosource.getSrcType());  //设置数据来源
                node.setSrcChannel(infosource.getSrcChannel());
                // The node's source comes from the cache entry for this time card id, with "0"
                // when the id is not cached.
                if(DataSyncCache.getSourceCache().get(timeCardId) != null){
                    node.setSource(DataSyncCache.getSourceCache().get(timeCardId));
                }else{
                    node.setSource("0");
                }
                if(infosource.getSrcData() != null){
                    if(infosource.getSrcData().containsKey("isPastAnchor")){
                        // The cast assumes a Boolean under isPastAnchor, which jsonToInfoSnippet
                        // always stores.
                        node.setAnchor((Boolean) infosource.getSrcData().get("isPastAnchor"));
                    }
                    // calendartype is read from the mainstruct first, then from srcData. Snippets
                    // with neither get "0".
                    if(mainstruct.containsKey("calendartype")){
                        node.setCalendarType((String) mainstruct.get("calendartype"));
                    }else if(infosource.getSrcData().containsKey("calendartype")){
                        node.setCalendarType((String) infosource.getSrcData().get("calendartype"));
                    }else{
                        node.setCalendarType("0");
                    }
                }
            }
            int type = 0;
            // Snippets whose full path list contains "2005" get type 3; all others get type 1.
            if(info.getFullpathList().contains("2005")){
                type = 3;
            }else{
                type = 1;
            }
            node.setTfisType(type);
            node.setDraggable(false);//不可拖动
            return node;
        }
        return null;
    }


    /**
     * Compares the label against localized strings for the current locale, so a label produced
     * under another locale matches nothing and returns "".
     */
    private static String pathChange(String path, int infocategory){
        // Stays "" for a null-free label that matches no entry, which is the value returned for
        // unknown categories.
        String path_ = "";
        if(infocategory == 1){//纪念日
            if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Person"))){//人物
                path_ = "[1316]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Relatives"))){//亲人
                path_ = "[1443]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Out"))){//外出
                path_ = "[1556]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Campus"))){//校园
                path_ = "[1521]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Team"))){//团队
                path_ = "[1489]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Social"))){//社交
                path_ = "[1373]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Work"))){//职业
                path_ = "[1340]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Parttime"))){//兼职
                path_ = "[1454]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Raising"))){//养育
                path_ = "[1425]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Family"))){//家庭
                path_ = "[1289]";
            }
        }else{//待办
            if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Person"))){//人物
                path_ = "[1317]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Relatives"))){//亲人
                path_ = "[1444]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Out"))){//外出
                path_ = "[1552]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Campus"))){//校园
                path_ = "[1522]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Team"))){//团队
                path_ = "[1490]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Prepare"))){//标准化准备
                path_ = "[1550]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Common"))){//常用待办
                path_ = "[1416]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Social"))){//社交
                path_ = "[1377]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Work"))){//职业
                path_ = "[1341]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Parttime"))){//兼职
                path_ = "[1455]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Raising"))){//养育
                path_ = "[1427]";
            }else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Family"))){//家庭
                path_ = "[1290]";
            }
        }
        return path_;
    }


    /**
     * Each array name selects at most one file from files; the matched files are renamed and
     * packed into a new zip whose path is returned.
     */
    private static String resolveUnstructDataField(JSONArray unstructdata, List<File> files) throws JSONException{
        List<File> fs = new ArrayList<File>();
        for(int i =0; i < unstructdata.length(); i++){
            // Only the first matching regular file is taken for each name, because of the break
            // below; a name with no match is skipped silently.
            for(int j = 0; j < files.size(); j++){
                // The raw array element is compared with String.equals, so only string elements
                // can match a file name.
                if(files.get(j).isFile() && files.get(j).getName().equals(unstructdata.get(i))){
                    String fp = files.get(j).getAbsolutePath();
                    File rename = null;
                    //去掉.image后缀及@@标记，否则补上.png
                    if(fp.lastIndexOf(".image")!=-1){
                        // Everything from the last ".image" on is cut, e.g. "/tmp/a.jpg.image"
                        // becomes "/tmp/a.jpg".
                        String filepath = fp.substring(0, fp.lastIndexOf(".image"));
                        int index1=filepath.lastIndexOf("@@");
                        int index2 = filepath.lastIndexOf(".");
                        // Only when "@@" lies after the last "." is the path rebuilt, from the
                        // text before "@@" followed by everything from that last "." onwards.
                        if(index1!=-1 && index2!=-1 && index1>index2){
                            filepath=filepath.substring(0,index1)+filepath.substring(index2);
                        }
                        rename =  new File(filepath);
                    }else{
                        // A file name without ".image" gets ".png" appended, e.g. "/tmp/b" becomes
                        // "/tmp/b.png".
                        rename =  new File(fp+".png");
                    }
                    // A failed rename drops the file from the zip but still counts as the match
                    // for this name.
                    if(files.get(j).renameTo(rename)){
                        fs.add(rename);
                    }
                    break;
                }

            }
        }

        List<String> filepaths = new ArrayList<String>();
        // The millisecond timestamp keeps successive zips in the temp folder apart, as long as two
        // calls do not run within the same millisecond.
        String tmpPath = TimeFlowClientConstants.TIMEFLOW_TEMP+"open-"+new Date().getTime()+".zip";
        for(File f : fs){
            filepaths.add(f.getAbsolutePath());
        }
        // The temp folder must exist before zipping, so its parent directories are created here if
        // needed.
        checkTempDir(tmpPath);
        // The path returned by the zip helper becomes the UnstruData path, and its extension
        // becomes the format, in jsonToInfoSnippet.
        return Zip4jUtils.zip(filepaths, tmpPath, true, null);
    }

    /**
     * Creates only the parent directories of the path, never the file itself; it assumes the path
     * has a parent.
     */
    private static void checkTempDir(String path){
        File tmp = new File(path);
        if(!tmp.getParentFile().exists()){
            tmp.getParentFile().mkdirs();
        }
    }

}
