/*
 * Converts one failed-sync JSON record into a TimeInfo wrapping an InfoSnippet, and converts a
 * TimeInfo into a TimeFlowISNode for the time-flow view. jsonToInfoSnippet picks the snippet type
 * through getDefaultChild and copies the JSON fields into the snippet's mainstruct under different
 * key names depending on infocategory. It packs attachments through DataSyncUtil and records the
 * source in an InfoSource. infoSnippetToTimeFlowISNode reads those mainstruct and InfoSource
 * values back. resolveUnstructDataField renames listed files and zips them into a temp archive,
 * with checkTempDir creating the archive's parent folder first.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.datasync.cloud.util.DataSyncUtil;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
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

/**
 * 处理同步相关的工具类
 */
public class TimeFlowDataSyncUtil {
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 将同步数据转换为InfoSnippet
     */
    public static TimeInfo jsonToInfoSnippet(JSONObject jsonObj, List<File> files, String unstruDataPath) throws JSONException {
        TimeInfo timeInfo = null;
        InfoSnippet infoSnippet = null;
        if (jsonObj != null) {
            JSONObject obj = jsonObj.optJSONObject("data");
            if (obj != null) {
                String path = obj.optString("type");
                int infocategory = obj.optInt("infocategory");

                path = getDefaultChild(path, true);

                infoSnippet = OISEditorProcessor.initInfoSnippet(path);
                MainStruct mainstruct = infoSnippet.getMainstruct();
                String filePath = null;
                // Timestamps are copied only when present, so a record without "createtime" leaves
                // createdtime absent and the node built later gets a null create time.
                if (obj.has("createtime")) {
                    mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createtime")));
                }
                if (obj.has("updatetime")) {
                    mainstruct.put("updatedtime", OriDate.getDate(obj.optLong("updatetime")));
                }
                // Category 1 maps "localtitle" and "commemortime" and gets no cycle, no UnstruData
                // and no end-remind value; other categories map "title", "start"/"end", contact,
                // location, cycle and attachments.
                if (obj.optInt("infocategory") == 1) {
                    //中心纪念日
                    mainstruct.put("localtitle", obj.optString("localtitle"));
                    mainstruct.put("destpersonname", obj.optString("destpersonname"));
                    mainstruct.put("procname", obj.optString("procname"));
                    mainstruct.put("affipersonal", obj.optString("affipersonal"));
                    mainstruct.put("note", obj.optString("comment"));
                    mainstruct.put("processmark", true);
                    mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
                    // A blank calendar type is not stored, which lets infoSnippetToTimeFlowISNode
                    // fall back to srcData or "0".
                    if (obj.optString("calendartype") != null && !obj.optString("calendartype").trim().equals("")) {
                        mainstruct.put("calendartype", obj.optString("calendartype"));
                    }
                    mainstruct.put("beforetimelen", obj.optInt("remindtime"));
                    // Reads the record's "createdtime" key, separate from the "createtime" key
                    // used above for mainstruct's createdtime.
                    mainstruct.put("labeltime", OriDate.getDate(obj.optLong("createdtime")));
                    mainstruct.put("eventname", obj.optString("eventname"));
                } else {
                    mainstruct.put("localtitle", obj.optString("title"));
                    mainstruct.put("affipersonal", obj.optString("createby"));
                    mainstruct.put("destpersonname", obj.optString("destpersonname"));
                    mainstruct.put("procstarttime", OriDate.getDate(obj.optLong("start")));
                    mainstruct.put("procendtime", OriDate.getDate(obj.optLong("end")));
                    mainstruct.put("labelpersonname", obj.optString("connectby"));
                    mainstruct.put("phoneno", obj.optString("connectphone"));
                    mainstruct.put("beforetimelen", obj.optInt("remindtime"));
                    mainstruct.put("labeladdress", obj.optString("location"));
                    mainstruct.put("note", obj.optString("comment"));
                    mainstruct.put("processmark", true);
                    mainstruct.put("procstarttime_datetimetype", obj.optInt("starttimetype", 0));
                    mainstruct.put("procendtime_datetimetype", obj.optInt("endtimetype", 0));

                    if (obj.getJSONObject("cycle") != null) {
                        JSONObject cycleJson = obj.optJSONObject("cycle");
                        int cycleid = cycleJson.optInt("cycleid");
                        long cycleendtime = cycleJson.optLong("cycleendtime", 0);
                        // A missing or non-positive end time stores an explicit null, so the
                        // cycle_endtime key exists either way.
                        if (cycleendtime <= 0) {
                            mainstruct.put("cycle_endtime", null);
                        } else {
                            mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
                        }
                        JSONObject subJson = cycleJson.optJSONObject("cycletype");
                        int type = 0, frequency = 0;
                        // Stays null when there is no cycletype object; with one, optString's
                        // default makes it an empty string instead.
                        String selection = null;
                        if (subJson != null) {
                            type = subJson.optInt("type", 0);
                            frequency = subJson.optInt("frequency", 0);
                            selection = subJson.optString("selection", "");
                        }
                        // cycle_type is the id, joined to the selection by "-" when there is one:
                        // cycleid 11 with selection "1,3" gives "11-1,3", plus cycle_unit and
                        // cycle_frequency from the cycletype object.
                        if (cycleid == 11) //自定义循环
                        {
                            if (selection != null && !selection.isEmpty()) {
                                mainstruct.put("cycle_type", cycleid + "-" + selection);
                            } else {
                                mainstruct.put("cycle_type", cycleid + "");
                            }
                            mainstruct.put("cycle_unit", type);
                            mainstruct.put("cycle_frequency", frequency);

                        } else {
                            if (selection != null && !selection.isEmpty()) {
                                mainstruct.put("cycle_type", cycleid + "-" + selection);
                            } else {
                                // With no selection, other ids use a default computed from the
                                // start time: cycleid 5 with a default of "2" gives "5-2", and an
                                // empty default gives just "5".
                                String defaultSelection = TimeFlowUtil.calcDefaultSelection(OriDate.getDate(obj.optLong("start")), cycleid);
                                if (defaultSelection != null && !defaultSelection.isEmpty()) {
                                    mainstruct.put("cycle_type", cycleid + "-" + defaultSelection);
                                } else {
                                    mainstruct.put("cycle_type", cycleid + "");
                                }
                            }
                        }
                    }
                    // With attachments, DataSyncUtil builds one file under unstruDataPath and the
                    // snippet records its lowercase extension, size and absolute path; without
                    // any, the format is "zip", the size is 0 and no path is set.
                    UnstruData unstruData = new UnstruData();
                    if (files != null && !files.isEmpty()) {
                        File unstructFile = DataSyncUtil.createUnstructdData(infocategory, files, unstruDataPath);

                        String exname = OFileTool.getExtensionName(unstructFile.getAbsolutePath()).toLowerCase();
                        unstruData.setFormat(exname);
                        unstruData.setSize(OFileTool.getFileSize(unstructFile));
                        unstruData.setPath(unstructFile.getAbsolutePath());
                    } else {
                        unstruData.setFormat("zip");
                        unstruData.setSize(0L);
                    }
                    infoSnippet.setUnstruData(unstruData);
                }
                // isPastAnchor is stored in srcData so infoSnippetToTimeFlowISNode can read it
                // back as the node's anchor flag.
                InfoSource source = new InfoSource();
                source.setSrcId(obj.optString("id"));
                source.setSrcChannel("OriTimeFlow");
                source.setSrcType(2);
                Map srcData = new HashMap();
                srcData.put("isPastAnchor", obj.optBoolean("ispastanchor"));
                source.setSrcData(srcData);
                timeInfo = new TimeInfo();
                infoSnippet.setSource(source);

                timeInfo.setInfoSnippet(infoSnippet);
                if (obj.optInt("infocategory") != 1) {
                    // Defaults to -1 when absent; category 1 records never set it.
                    timeInfo.setAfterTimeLen(obj.optInt("endremindtime", -1));
                }
                timeInfo.setAnchor(obj.optBoolean("ispastanchor"));
                timeInfo.setMainCardID(obj.optString("id"));
                // A missing "source" becomes "0", matching the blank fallback in
                // infoSnippetToTimeFlowISNode.
                timeInfo.setSource(obj.optString("source", "0"));
            }
        }
        return timeInfo;
    }

    /**
     * 获取默认信息快照子类型
     */
    public static String getDefaultChild(String nodeId, boolean containsDisabled) {
        try {
            Percnode percNode = OISEditorProcessor.getPercNode("", nodeId, false, containsDisabled);
            List<Percnode> children = percNode.getChildren();
            for (Percnode p : children) {
                if (!p.isIsUserDefined()) {
                    return p.getId();
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * 将 infosnippet转换成OriTimeFlow信息存储模型
     * timeCardId：主卡ID
     */
    public static TimeFlowISNode infoSnippetToTimeFlowISNode(TimeInfo timeInfo, String timeCardId) {
        InfoSnippet info = timeInfo.getInfoSnippet();
        if (info != null) {
            String isid = info.getId();
            MainStruct mainstruct = info.getMainstruct();
            TimeFlowISNode node = new TimeFlowISNode();
            node.setId(isid);
            node.setTfId(timeCardId);
            node.setPipsid(DataStoreUtil.createGlobalID());
            node.setCid(info.getTpid());
            if (mainstruct.containsKey("localtitle")) {
                node.setTitle((String) mainstruct.get("localtitle"));
            }
            if (mainstruct.containsKey("procstarttime")) {
                node.setStartDate((Date) mainstruct.get("procstarttime"));
            }
            // The cast needs an Integer value under starttype; any other stored type throws
            // ClassCastException, and the same holds for endtype and the Date and String casts
            // below.
            if (mainstruct.containsKey("starttype")) {
                node.setStartType((Integer) mainstruct.get("starttype"));
            }
            if (mainstruct.containsKey("procendtime")) {
                node.setEndDate((Date) mainstruct.get("procendtime"));
            }
            if (mainstruct.containsKey("endtype")) {
                node.setEndType((Integer) mainstruct.get("endtype"));
            }
            // Start dates are set in order procstarttime, commemortime, birthday, effecttime, so
            // the last present key wins: a snippet holding both procstarttime and commemortime
            // starts at commemortime. expiretime likewise overrides procendtime.
            if (mainstruct.containsKey("commemortime")) {
                node.setStartDate((Date) mainstruct.get("commemortime"));
            }
            if (mainstruct.containsKey("birthday")) {
                node.setStartDate((Date) mainstruct.get("birthday"));
            }
            if (mainstruct.containsKey("effecttime")) {
                node.setStartDate((Date) mainstruct.get("effecttime"));
            }
            if (mainstruct.containsKey("expiretime")) {
                node.setEndDate((Date) mainstruct.get("expiretime"));
            }

            node.setPriority("1");
            if (mainstruct.containsKey("infocat")) {
                node.setCategories((String) mainstruct.get("infocat"));
            }
            if (mainstruct.containsKey("labeladdress")) {
                node.setAddress((String) mainstruct.get("labeladdress"));
            }

            if (info.getSource() != null) {
                InfoSource infosource = info.getSource();
                node.setSrcType(infosource.getSrcType());
                node.setSrcChannel(infosource.getSrcChannel());
                String source = timeInfo.getSource();
                // A null or blank source becomes "0".
                if (source == null || source.trim().isEmpty()) {
                    node.setSource("0");
                } else {
                    node.setSource(source);
                }
                // calendartype is read from mainstruct first, then from srcData, and falls back
                // to "0". Neither anchor nor calendar type is set when srcData is null.
                if (infosource.getSrcData() != null) {
                    if (infosource.getSrcData().containsKey("isPastAnchor")) {
                        node.setAnchor((Boolean) infosource.getSrcData().get("isPastAnchor"));
                    }
                    if (mainstruct.containsKey("calendartype")) {
                        node.setCalendarType((String) mainstruct.get("calendartype"));
                    } else if (infosource.getSrcData().containsKey("calendartype")) {
                        node.setCalendarType((String) infosource.getSrcData().get("calendartype"));
                    } else {
                        node.setCalendarType("0");
                    }
                }
            }
            int type = 0;
            // The node type depends only on whether the snippet's full path list contains "2005":
            // 3 if it does, otherwise 1.
            if (info.getFullpathList().contains("2005")) {
                type = 3;
            } else {
                type = 1;
            }
            node.setTfisType(type);
            node.setDraggable(false);
            // Both dates may be null when the record lacked createtime or updatetime.
            node.setCreateTime((Date) mainstruct.get("createdtime"));
            node.setUpdateTime((Date) mainstruct.get("updatedtime"));
            return node;
        }
        return null;


    }

    /**
     * For each name in unstructdata, the first regular file with exactly that name is renamed and
     * taken; names with no match are skipped. A path containing ".image" loses everything from its
     * last ".image", with a further change when "@@" follows the last dot, while any other path
     * gets ".png" appended. Only files whose rename succeeds are zipped.
     */
    private static String resolveUnstructDataField(JSONArray unstructdata, List<File> files) throws JSONException {
        List<File> fs = new ArrayList<File>();
        for (int i = 0; i < unstructdata.length(); i++) {
            for (int j = 0; j < files.size(); j++) {
                if (files.get(j).isFile() && files.get(j).getName().equals(unstructdata.get(i))) {
                    String fp = files.get(j).getAbsolutePath();
                    File rename = null;
                    if (fp.lastIndexOf(".image") != -1) {
                        String filepath = fp.substring(0, fp.lastIndexOf(".image"));
                        int index1 = filepath.lastIndexOf("@@");
                        int index2 = filepath.lastIndexOf(".");
                        if (index1 != -1 && index2 != -1 && index1 > index2) {
                            filepath = filepath.substring(0, index1) + filepath.substring(index2);
                        }
                        rename = new File(filepath);
                    } else {
                        rename = new File(fp + ".png");
                    }
                    if (files.get(j).renameTo(rename)) {
                        fs.add(rename);
                    }
                    break;
                }
            }

        }

        List<String> filepaths = new ArrayList<String>();
        // The archive goes under TIMEFLOW_TEMP with a millisecond timestamp, so calls in different
        // milliseconds do not overwrite each other's zip.
        String tmpPath = TimeFlowClientConstants.TIMEFLOW_TEMP + "open-" + new Date().getTime() + ".zip";
        for (File f : fs) {
            filepaths.add(f.getAbsolutePath());
        }
        String filePath = null;
        // The parent folder must exist before Zip4jUtils writes the archive.
        checkTempDir(tmpPath);
        filePath = Zip4jUtils.zip(filepaths, tmpPath, true, null);
        return filePath;
    }

    /**
     * The path must have a parent directory component, because getParentFile is dereferenced
     * without a null check.
     */
    private static void checkTempDir(String path) {
        File tmp = new File(path);
        if (!tmp.getParentFile().exists()) {
            tmp.getParentFile().mkdirs();
        }
    }
}
