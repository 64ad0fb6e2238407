/*
 * Connects sync events and phone data with the local store of time cards, which are kept as
 * information snippets. Incoming data is a list of update records plus files, and one file,
 * srcdata.struct, holds a JSON array of {datatype, databody} entries. handleBusinessData applies
 * time cards first: existing ones are updated at once and new ones are saved in batches. It then
 * attaches use and share records through the card-to-snippet ids collected in forOtherRecord.
 * getBusinessDatas builds the same JSON shape for the requested ids, writes a fresh srcdata.struct
 * and returns it with image files. Temporary zips, folders and files go into templateFiles and are
 * deleted in notifyStateChanged when a sync end or error event arrives. getBusinessDatas is the
 * only place that assigns mTimeFlowBusiness, and the time-card and other-record handlers read that
 * field.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.data.DataSyncCache;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * One instance carries state across a sync: the progress frame, the temporary file list and the
 * pending batch map. Calls that share this state therefore belong to the same sync session.
 */
public class TimeFlowDataSyncListener implements DataSyncListener {
    /**
     * Created anew on every start event (type 0). handleBusinessData and getBusinessDatas write
     * failure reasons, cached snippets and temporary files into it, so it must already exist when
     * they run.
     */
    private DataSyncProgressFrame dataSyncProFrame;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private TimeFlowView mMainView;
    /**
     * Handed to the progress frame when a sync starts. After a network error shown in the IPQC
     * frame it is replaced by a freshly bound synchronizer, so the next start event uses the new
     * one.
     */
    private MSICDataSynchronizer dataSynchronizer;
    protected Logger log = OriLog.getLogger(TimeFlowDataSyncListener.class);
    /**
     * Used only by getBusinessDatas, to find every time card that points at a given snippet id.
     */
    TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();
    // 保存同步过程中创建的zip和文件夹
    private List<File> templateFiles = new ArrayList<>();
    // 待批量保存的时间卡片信息
    private Map<String, InfoSnippet> batchSaveMap = new HashMap<String, InfoSnippet>();
    /**
     * Assigned only in getBusinessDatas and null until then. procTimeCardRecord and
     * procOtherRecord call it without a null check.
     */
    private TimeFlowBusiness mTimeFlowBusiness;

    @Override
    public void notifyStateChanged(final DataSyncEvent event) {
        // All handling is posted to the Swing event thread because it opens, updates and locks
        // frames. The temporary-file cleanup at the end therefore also runs on that thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // An error event (type 3) while the IPQC frame exists rebinds the synchronizer,
                // shows the network error text there and returns early. In that case neither the
                // progress frame nor the temporary-file cleanup below runs for this event. If the
                // IPQC frame is null, a type 3 event falls through to both.
                if (event.getEventType() == 3
                        && mMainView.getIpqcFrame() != null) {
                    // Binds a new synchronizer by a fixed identifier and channel name. The cast
                    // assumes the service hands back an MSICDataSynchronizer.
                    dataSynchronizer = (MSICDataSynchronizer) DataSyncService.getInstance()
                            .bindDataSynchronizer("a3447940-3682-1350-c354-47e751052",
                                    "mobile-server-internet-clouddatachannel");
                    mMainView.getIpqcFrame().updateFailTipContent(
                            adapter.getLocalString("TimeFlow_Warn_DataSync_NetErr"));
                    return;
                } else if (event.getEventType() == 0) {
                    mMainView.closeQCFrameIfShowing();
                    dataSyncProFrame = new DataSyncProgressFrame(dataSynchronizer);
                    dataSyncProFrame.open();
                    dataSyncProFrame.lockFrame(mMainView);
                }
                // Every event that reaches this point, including the start event itself, is
                // forwarded to the progress frame to update its display.
                if (dataSyncProFrame != null) {
                    dataSyncProFrame.dataSyncProgress(event);
                }
                // 同步结束或出错，删除创建的文件夹和文件(zip文件和时间卡片数据文件夹)
                if (event.getEventType() == 2
                        || event.getEventType() == 3) {
                    // The i++ and i-- cancel, so i stays 0. Each pass deletes the head item and
                    // removes it from the list, and the loop ends once the size reaches 0.
                    // Example: with [zip, folder], pass one handles the zip, pass two the folder,
                    // and then 0 < 0 stops the loop.
                    for (int i = 0; i < templateFiles.size(); i++, i--) {
                        File f = templateFiles.get(i);
                        deleteDirectory(f); // 删除
                        templateFiles.remove(i);// 从列表移除
                    }
                }
            }
        });
    }

    /**
     * Must be set before any event arrives, because the posted runnable dereferences mMainView
     * without a null check.
     */
    public void setmMainView(TimeFlowView mMainView) {
        this.mMainView = mMainView;
    }

    /**
     * The synchronizer set here is the one passed to the progress frame on the next start event.
     */
    public void setDataSynchronizer(MSICDataSynchronizer dataSynchronizer) {
        this.dataSynchronizer = dataSynchronizer;
    }

    /**
     *对接收到的记录按照datatype分成时间卡片类型和其他类型
     */
    private Map<String, List<UpdateRecord>> sortUpdateRecords(List<UpdateRecord> list) {
        // Returns null for null or empty input, and handleBusinessData treats that as nothing to
        // do. Otherwise the map always holds both keys, "1" and "6", even when a list is empty.
        // Every type other than "1" lands under "6", so use records ("6") and share records ("7")
        // travel together. Example: types [1,6,7,1] give "1" -> [r0,r3] and "6" -> [r1,r2], each
        // list keeping its input order.
        if (list == null || list.isEmpty())
            return null;
        Map<String, List<UpdateRecord>> resultMap = new HashMap<String, List<UpdateRecord>>();
        List<UpdateRecord> timecardRecords = new ArrayList<UpdateRecord>();
        List<UpdateRecord> otherRecords = new ArrayList<UpdateRecord>();
        for (UpdateRecord record : list) {
            if (record.getDataType().equals("1")) {
                timecardRecords.add(record);
            } else {
                otherRecords.add(record);
            }
        }
        resultMap.put("1", timecardRecords);
        resultMap.put("6", otherRecords);
        return resultMap;
    }

    /**
     *此方法用于将将接收到的记录集合中共享和使用记录放到集合的最后，方便处理
     */
    private void resortUpdateRecordList(List<UpdateRecord> list) {
        // Moves records of type "6" or "7" to the end of the same list while keeping the relative
        // order of both groups. Example: [6,1,7,1] becomes [1,1,6,7].
        if (list == null || list.isEmpty())
            return;
        List<UpdateRecord> tmpList = new ArrayList<UpdateRecord>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDataType().equals("6") || list.get(i).getDataType().equals("7")) {
                UpdateRecord record = list.remove(i);
                tmpList.add(record);
                // Removing shifts the next element into index i, so i is stepped back to look at
                // that element instead of skipping it.
                i--;
            }
        }
        for (int i = 0; i < tmpList.size(); i++) {
            list.add(tmpList.get(i));
        }
    }

    /**
     * 添加共享记录
     */
    private boolean addShareRecord(String dataId, JSONObject obj) {
        // Starts as true and stays true when no snippet has this id or when an exception is
        // caught. A skipped or failed add is therefore reported as success, and only the service
        // reply can turn it false.
        boolean ret = true;
        try {
            // The snippet is used only as an existence check. The record itself is filled from the
            // JSON body.
            InfoSnippet info = getISById(dataId);
            if (info == null) {
                return ret;
            }
            ShareRecord record = new ShareRecord();
            record.setDataid(obj.optString("dataid"));
            record.setPersonname(obj.optString("personname"));
            // labeltime arrives as epoch milliseconds, and a missing value reads as 0 through
            // optLong.
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            record.setSharechannel(obj.optString("sharechannel"));
            record.setShareFormat(obj.optInt("shareformat"));
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDestorganization(obj.optString("destorganization"));
            JSONObject requestdata = new JSONObject();
            requestdata.put("infoid", dataId);
            requestdata.put("sharerecord", record);
            // The service reply is cast to Boolean, so any other reply type throws and is caught
            // below, leaving ret true. The share record is filed under dataId, the local snippet
            // id.
            ret = (Boolean) Service.execute("OriExplorerService.addIsShareRecord", requestdata,
                    true);
            log.info("add sharerecord ret : " + ret);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }

        return ret;

    }

    /**
     * 添加使用记录
     */
    private boolean addUseRecord(String dataId, JSONObject obj) {
        // Like addShareRecord, this returns true when the snippet is missing or an exception is
        // caught.
        boolean ret = true;
        try {
            InfoSnippet info = getISById(dataId);
            if (info == null) {
                return ret;
            }
            UseRecord record = new UseRecord();
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDataid(obj.optString("dataid"));
            record.setDestorganization(obj.optString("destorganization"));
            record.setDestpersonname(obj.optString("personname"));
            record.setIsid(obj.optString("isid"));
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            // ret is still its initial true here, so every use record is stored with processmark
            // true.
            record.setProcessmark(ret);
            record.setSharechannel(obj.optString("sharechannel"));
            record.setSyscall(AssignType.SYSTEM);
            record.setType(UserecordType.USED);
            record.setUseFormat(obj.optInt("useformat"));
            JSONObject requestdata = new JSONObject();
            // The existence check above uses the dataId argument, while the record is filed under
            // the body's isid field.
            requestdata.put("infoid", obj.optString("isid"));
            requestdata.put("userecord", record);
            ret = (Boolean) Service.execute("OriExplorerService.addIsLocalRecord", requestdata,
                    true);
            log.info("add userecord ret : " + ret);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }

        return ret;

    }

    public InfoSnippet getISById(String srcId) {
        // Single quotes in the id are doubled before being placed in the condition, e.g. a'b
        // becomes infoid='a''b'. Only the first matching snippet is returned, and null is returned
        // when nothing matches.
        String condition = String.format("infoid='%s'", quoteLiteral(srcId));
        List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
        if (lookInfosnippets == null || lookInfosnippets.isEmpty()) {
            return null;
        } else {
            return lookInfosnippets.get(0);
        }
    }

    /**
     * 转义条件字符串中的单引号
     */
    private static String quoteLiteral(String value) {
        // Doubles every single quote so the value stays inside one SQL-style string literal. A
        // null value passes through as null, which String.format then writes as the text "null".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 此方法将时间卡片的json数据转化成InfoSnippet类型
     */
    private InfoSnippet convertData(InfoSnippet infoSnippet, JSONObject obj, List<File> files) {
        // Writes into the given snippet's main struct and returns that same snippet. The resource
        // keys used by pathChange mark infocategory 1 as a memorial day; any other value is
        // handled as a to-do. The phone field names are mapped onto the struct field names along
        // the way.
        MainStruct mainstruct = infoSnippet.getMainstruct();
        String filePath = null;
        if (obj.optInt("infocategory") == 1) {
            mainstruct.put("localtitle", obj.optString("localtitle"));
            mainstruct.put("destpersonname", obj.optString("destpersonname"));
            mainstruct.put("procname", obj.optString("procname"));
            mainstruct.put("affipersonal", obj.optString("affipersonal"));
            mainstruct.put("processmark", true);
            mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
            // calendartype is written only when non-blank, so a blank value leaves whatever the
            // freshly initialised snippet already holds.
            if (obj.optString("calendartype") == null
                    || obj.optString("calendartype").trim().equals("")) {
            } else {
                mainstruct.put("calendartype", obj.optString("calendartype"));
            }
            // The phone's remindtime is stored as beforetimelen, and createdtime (epoch millis)
            // below becomes labeltime. getBusinessDatas maps them back the same way.
            mainstruct.put("beforetimelen", obj.optInt("remindtime"));
            mainstruct.put("labeltime", OriDate.getDate(obj.optLong("createdtime")));
            mainstruct.put("eventname", obj.optString("eventname"));
        } else {

            // The to-do branch renames fields: title to localtitle, createby to affipersonal,
            // connectby to labelpersonname, connectphone to phoneno, location to labeladdress and
            // comment to note.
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
            // Repeat settings are stored only when a cycle object is present. Without one, no
            // cycle fields are written.
            if (obj.optJSONObject("cycle") != null) {
                JSONObject cycleJson = obj.optJSONObject("cycle");
                int cycleid = cycleJson.optInt("cycleid");
                long cycleendtime = cycleJson.optLong("cycleendtime", 0);
                // An end time that is missing, 0 or negative means no end and is stored as null.
                // getBusinessDatas sends a null end back as 0.
                if (cycleendtime <= 0) {
                    mainstruct.put("cycle_endtime", null);
                } else {
                    mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
                }
                // 下面将cycletype重新处理
                JSONObject subJson = cycleJson.optJSONObject("cycletype");
                int type = 0;
                int frequency = 0;
                String selection = null;
                if (subJson != null) {
                    type = subJson.optInt("type", 0);
                    frequency = subJson.optInt("frequency", 0);
                    selection = subJson.optString("selection", "");
                }
                // Cycle id 11 keeps its unit and frequency as well. For every id the selection is
                // appended after a dash when present: id 11 with selection "1,3" gives cycle_type
                // "11-1,3", and id 5 with no selection gives "5". getBusinessDatas splits this
                // string on "-" to rebuild the cycle.
                if (cycleid == 11) {
                    // 自定义
                    if (selection != null && !selection.isEmpty()) {
                        mainstruct.put("cycle_type", cycleid + "-" + selection);
                    } else {
                        mainstruct.put("cycle_type", cycleid + "");
                    }
                    mainstruct.put("cycle_unit", type);
                    mainstruct.put("cycle_frequency", frequency);
                } else {
                    // 其他－－节假日类
                    if (selection != null && !selection.isEmpty()) {
                        mainstruct.put("cycle_type", cycleid + "-" + selection);
                    } else {
                        mainstruct.put("cycle_type", cycleid + "");
                    }
                }
            }
            // Only to-do cards carry images. The received image names are turned back into files,
            // zipped, and the zip path is recorded as the snippet's unstructured data.
            JSONArray unstructdata = obj.optJSONArray("unstructdata");
            // 原始图片处理
            log.info("-------recieve--------- addIS unstructdata :" + unstructdata);
            if (unstructdata != null) {
                UnstruData unstruData = new UnstruData();
                try {
                    filePath = resolveUnstructDataField(unstructdata, files);
                } catch (JSONException ex) {
                    log.error(OriLog.logStack(ex));
                }
                // When no zip path comes back, a placeholder record is kept with format "zip",
                // size 0 and no path, so the snippet still carries an unstructured-data entry.
                if (filePath != null && !filePath.isEmpty()) {
                    log.info("-------recieve--------- addIS unstruData=" + filePath);
                    String exname = OFileTool.getExtensionName(filePath).toLowerCase();
                    unstruData.setFormat(exname);
                    unstruData.setSize(OFileTool.getFileSize(filePath));
                    unstruData.setPath(filePath);
                } else {
                    log.info("-------recieve--------- addIS unstruData is null");
                    unstruData.setFormat("zip");
                    unstruData.setSize(0L);
                }
                infoSnippet.setUnstruData(unstruData);
            }
        }
        // 信息源
        InfoSource source = new InfoSource();
        source.setSrcId(obj.optString("id"));
        source.setSrcChannel("OriTimeFlow");
        source.setSrcType(2);
        Map srcData = new HashMap();
        srcData.put("isPastAnchor", obj.optBoolean("isPastAnchor"));
        source.setSrcData(srcData);
        infoSnippet.setSource(source);
        return infoSnippet;
    }

    /**
     * 时间卡片目录信息转体分类
     */
    private String pathChange(String path, int infocategory) {
        // Maps a localized category label to a bracketed node code, using the memorial table when
        // infocategory is 1 and the to-do table otherwise. The match depends on the current locale
        // strings. Example: with infocategory 1 and a label equal to the localized person memorial
        // text, the result is "[1316]". A label that matches nothing gives "", which
        // checkNodeEnable then has to reject for the card to be refused.
        String path_ = "";
        if (infocategory == 1) {
            if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Person"))) {
                // 个人纪念日
                path_ = "[1316]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Relatives"))) {
                // 亲友纪念日
                path_ = "[1443]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Out"))) {
                // 校外纪念日
                path_ = "[1556]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Campus"))) {
                // 校内纪念日
                path_ = "[1521]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Team"))) {
                // 团队纪念日
                path_ = "[1489]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Social"))) {
                // 社交纪念日
                path_ = "[1373]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Work"))) {
                // 公务纪念日
                path_ = "[1340]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Parttime"))) {
                // 兼职纪念日
                path_ = "[1454]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Raising"))) {
                // 学业纪念日
                path_ = "[1425]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Family"))) {
                // 家庭纪念日
                path_ = "[1289]";
            }
        } else {
            // The to-do table has its own codes, separate from the memorial table, so the same
            // label text yields a different node per category.
            if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Person"))) {
                // 个人事务
                path_ = "[1317]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Relatives"))) {
                // 亲友事务
                path_ = "[1444]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Out"))) {
                // 校外事务
                path_ = "[1552]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Campus"))) {
                // 校内事务
                path_ = "[1522]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Team"))) {
                // 团队事务
                path_ = "[1490]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Prepare"))) {
                // 准备事务
                path_ = "[1550]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Common"))) {
                // 共同事务
                path_ = "[1416]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Social"))) {
                // 社交事务
                path_ = "[1377]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Work"))) {
                // 公务事务
                path_ = "[1341]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Parttime"))) {
                // 兼职事务
                path_ = "[1455]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Raising"))) {
                // 学业事务
                path_ = "[1427]";
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Family"))) {
                // 家庭事务
                path_ = "[1290]";
            }
        }
        return path_;
    }

    /**
     * 启用状态
     */
    private static boolean checkNodeEnable(String path) {
        // A node counts as enabled exactly when the lookup returns a non-null node. No other
        // property of the node is checked.
        Percnode node = OISEditorProcessor.getPercNode(null, path, false, false);
        if (node == null) {
            return false;
        }
        return true;
    }

    /**
     * 此方法处理时间卡片的删除、添加和更新
     */
    private int procTimeCardRecord(UpdateRecord record, JSONArray structArr, List<File> files,
            JSONObject retObj, HashMap forOtherRecord) {
        // Reports its outcome through retObj: state 1 is success and 2 is failure, and code 0 is
        // success, 1 means the category node is missing or not enabled, and 2 is a processing
        // failure. The return value is the ignore count: 1 only when a delete names an unknown
        // card, otherwise 0. A new card leaves retObj empty because its result is produced later
        // by the batch save.
        String dataId = record.getDataId();
        String dataType = record.getDataType();
        JSONObject dataBody = null;
        int ignoreSum = 0;
        try {
            // 删除记录处理
            if (record.getRecordType() == 3) {
                TimeFlowIS is = mTimeFlowBusiness.getTimeFlowByID(dataId);
                InfoSnippet infoS = null;
                if (is != null) {
                    infoS = getISById(is.getISID());
                } else {
                    // A delete for a card that is not known locally is counted as ignored but
                    // still reported as success, because nothing is left to remove.
                    ignoreSum++;
                    retObj.put("dataid", dataId);
                    retObj.put("state", 1);
                    retObj.put("code", 0);
                    return ignoreSum;
                }

                // If the snippet is missing or the delete returns false, retObj stays empty and
                // handleBusinessData leaves this record out of the results.
                if (infoS != null) {
                    boolean ret = OISEditorProcessor.deleteInfoSnippet(infoS.getId(), true);
                    if (ret) {
                        retObj.put("dataid", dataId);
                        retObj.put("state", 1);
                        retObj.put("code", 0);
                    }
                } else {
                    log.error("getISById(dataId) return null");
                }
            } else {
                // Linear search for the struct entry with the same data type and body id. Only the
                // first match is processed, and with no match retObj stays empty.
                for (int j = 0; j < structArr.length(); j++) {
                    JSONObject jstemp = structArr.getJSONObject(j);
                    String datatypeTemp = jstemp.optString("datatype");
                    dataBody = jstemp.optJSONObject("databody");
                    if (datatypeTemp.equals(dataType)
                            && dataId.equals(dataBody.optString("id"))) {
                        // The source is cached before the checks below, so it is kept even for
                        // cards that then fail.
                        DataSyncCache.getSourceCache().put(dataBody.optString("id"),
                                dataBody.optString("source", "0"));
                        // 目录信息做分类
                        String path = dataBody.optString("type");
                        path = pathChange(path, dataBody.optInt("infocategory"));
                        // Cards whose category node cannot be found are refused with code 1,
                        // before any conversion or storage.
                        if (checkNodeEnable(path) == false) {
                            log.info("The path of PercNode: " + path + " is not enabled!");
                            retObj.put("dataid", dataBody.optString("id"));
                            retObj.put("state", 2); // 2为失败
                            retObj.put("code", 1); // 由于path不启用或者path不存在失败
                            return ignoreSum;
                        }
                        // 对于无结构数据检测合法性
                        if (dataBody.optInt("infocategory") != 1) {
                            if (!dataBody.isNull("unstructdata")) {
                                JSONArray unstructdata = dataBody.optJSONArray("unstructdata");
                                if (checkUnstructData(unstructdata, files) == false) {
                                    log.error("Data sync error! dataId: " + dataId
                                            + ", checkUnstructData is false");
                                    retObj.put("dataid", dataId);
                                    retObj.put("state", 2); // 2为失败
                                    retObj.put("code", 2); // 由于无结构数据处理不当导致失败
                                    return ignoreSum;
                                }
                            }
                        }
                        // A card already linked to a snippet is updated right away. A new card is
                        // only queued in batchSaveMap, keyed by the phone data id, so a repeated
                        // id replaces the earlier queued snippet.
                        InfoSnippet oldInfoSnippet = null;
                        TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(dataBody
                                .optString("id"));
                        if (tis != null) {
                            oldInfoSnippet = getISById(tis.getISID());
                        }

                        // 转换
                        InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(path);
                        infoSnippet = convertData(infoSnippet, dataBody, files);
                        if (oldInfoSnippet == null) {
                            batchSaveMap.put(dataId, infoSnippet);
                        } else {
                            String isid = TfExplorerProcessor.updateInfoSnippet(oldInfoSnippet,
                                    infoSnippet);
                            if (isid == null || isid.isEmpty()) {
                                retObj.put("dataid", dataId);
                                retObj.put("state", 2); // 2为失败
                                retObj.put("code", 2);
                            } else {
                                // 记录成功结果
                                forOtherRecord.put(dataBody.optString("id"), isid);
                                retObj.put("dataid", dataId);
                                retObj.put("state", 1);
                                retObj.put("code", 0);
                            }
                            // 删除临时压缩包
                            if (infoSnippet.getUnstruData() != null
                                    && infoSnippet.getUnstruData().getPath() != null
                                    && !infoSnippet.getUnstruData().getPath().trim().equals("")) {
                                new File(infoSnippet.getUnstruData().getPath()).delete();
                            }
                        }
                        break;
                    }
                }
            }

        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            try {
                // A failure result is written only when none was recorded earlier, so a success
                // reported before the exception is not overwritten.
                if (retObj.isNull("dataid")) {
                    retObj.put("dataid", dataId);
                    retObj.put("state", 2); // 2为失败
                    retObj.put("code", 2);
                }
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        return ignoreSum;
    }

    /**
     * 此方法处理(添加)共享和使用记录
     */
    @SuppressWarnings({"rawtypes"})
    private void procOtherRecord(UpdateRecord record, JSONArray structArr, JSONObject retObj,
            HashMap forOtherRecord) {
        // Only record type 1 (add) is processed. Whatever happens, the finally block reports state
        // 1 and code 0 for the record, whether the add returned false, no entry matched, or an
        // exception was thrown.
        String dataId = record.getDataId();
        String dataType = record.getDataType();
        JSONObject dataBody = null;
        try {
            if (record.getRecordType() == 1) {
                // 在structArr中查找对应的记录
                for (int j = 0; j < structArr.length(); j++) {
                    JSONObject jstemp = structArr.getJSONObject(j);
                    String datatypeTemp = jstemp.optString("datatype");
                    dataBody = jstemp.optJSONObject("databody");
                    // Use and share entries are matched on the body's dataid field rather than id,
                    // which is the field time-card entries use.
                    if (datatypeTemp.equals(dataType)
                            && dataId.equals(dataBody.optString("dataid"))) {
                        String infoId = null;
                        // The owning card is resolved through the time-card table first, then
                        // through forOtherRecord. That fallback is why handleBusinessData
                        // processes time cards and their batch save before these records.
                        TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(dataBody
                                .optString("timecardId"));
                        if (tis == null) {
                            for (Object o : forOtherRecord.entrySet()) {
                                Map.Entry entry = (Map.Entry) o;
                                Object key = entry.getKey();
                                if (key.equals(dataBody.optString("timecardId"))) {
                                    infoId = (String) entry.getValue();
                                    break;
                                }
                            }
                        } else {
                            infoId = tis.getISID();
                        }
                        boolean ret = false;
                        // Without a snippet id nothing is added. Type "6" becomes a use record and
                        // any other type a share record.
                        if (infoId == null || infoId.isEmpty()) {
                            ret = false;
                        } else {
                            if (datatypeTemp.equals("6")) { // 添加使用记录
                                ret = addUseRecord(infoId, dataBody);
                            } else { // 添加共享记录
                                ret = addShareRecord(infoId, dataBody);
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        } finally {
            try {
                retObj.put("dataid", dataId);
                retObj.put("state", 1);
                retObj.put("code", 0);
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 接口1：手机的业务数据增量更新
     * 
     * @return 数据同步结果
     */
    public JSONObject handleBusinessData(List<File> files, List<UpdateRecord> recordList) {
        // Returns {"save_results": [ {dataid, state, code}... ], "save_ignore": n}. The steps run
        // in a fixed order: time cards, then the batch save of new cards, then use and share
        // records, because each step fills forOtherRecord for the next.
        JSONObject retVal = new JSONObject();
        JSONArray resultArr = new JSONArray();
        int ignoreSum = 0;
        // Cleared at the start as well as at the end, so snippets queued by an earlier call that
        // stopped partway are not saved again.
        batchSaveMap.clear();
        // 对接收到的记录按照datatype分成时间卡片类型和其他类型
        Map<String, List<UpdateRecord>> sortedMap = sortUpdateRecords(recordList);
        // sortUpdateRecords returns either null or a map with both keys, so only null or empty
        // input takes this early return with empty results.
        if (sortedMap == null || sortedMap.isEmpty()) {
            try {
                retVal.put("save_results", resultArr);
                retVal.put("save_ignore", ignoreSum);
                return retVal;
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // 找到srcdata.struct文件
        File structfile = null;
        // The struct file is found by name, ignoring case. Every other file in the list is treated
        // as an image named from unstructdata.
        if (files != null && !files.isEmpty()) {
            for (File f : files) {
                if (f.getName().equalsIgnoreCase("srcdata.struct")) {
                    structfile = f;
                    break;
                }
            }
        }
        // Without the struct file no record can be matched, so an empty result with an ignore
        // count of 0 is returned.
        if (structfile == null) {
            log.error("synchronize failure! cause: the srcdata.struct is not exist in handleBusinessData method!");
            try {
                retVal.put("save_results", resultArr);
                retVal.put("save_ignore", 0);
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
            return retVal;
        }
        // fileToJSONArray returns null when the file cannot be read or parsed, and the loops below
        // then call length() on that null.
        JSONArray structArr = fileToJSONArray(structfile);
        HashMap forOtherRecord = new HashMap();
        // 处理时间卡片记录
        String dataType = null;
        List<UpdateRecord> timecardRecords = sortedMap.get("1");
        if (timecardRecords != null && !timecardRecords.isEmpty()) {
            for (UpdateRecord record : timecardRecords) {
                dataType = record.getDataType();
                if (dataType.equals("")) {
                    continue;
                }
                JSONObject retObj = new JSONObject();
                ignoreSum += procTimeCardRecord(record, structArr, files, retObj, forOtherRecord);
                // Only results that carry a dataid are reported. New cards queued for the batch
                // save get their results from procAddInfoSnippetResults instead.
                if (retObj != null && !retObj.isNull("dataid")) {
                    resultArr.put(retObj);
                }
            }
        }
        // 批量保存新的时间卡片，每批最多20条
        if (batchSaveMap != null && !batchSaveMap.isEmpty()) {
            List<String> keys = new ArrayList<String>();
            List<InfoSnippet> values = new ArrayList<InfoSnippet>();
            int sum = 0;
            for (String key : batchSaveMap.keySet()) {
                sum++;
                keys.add(key);
                values.add(batchSaveMap.get(key));
                if (keys.size() >= 20) {
                    // keys and values are filled in the same order, so procAddInfoSnippetResults
                    // can pair each returned id with its phone id by index.
                    List<String> list = TfExplorerProcessor.addInfoSnippets(values);
                    List<JSONObject> tmpList = procAddInfoSnippetResults(list, keys, forOtherRecord);
                    for (JSONObject jobj : tmpList) {
                        resultArr.put(jobj);
                    }
                    keys.clear();
                    values.clear();
                }
                if (sum >= batchSaveMap.size()) {
                    if (keys.isEmpty()) {
                        break;
                    } else {
                        List<String> list = TfExplorerProcessor.addInfoSnippets(values);
                        List<JSONObject> tmpList = procAddInfoSnippetResults(list, keys,
                                forOtherRecord);
                        for (JSONObject jobj : tmpList) {
                            resultArr.put(jobj);
                        }
                        keys.clear();
                        values.clear();
                    }
                }
            }
        }

        // 处理共享和使用记录
        List<UpdateRecord> otherRecords = sortedMap.get("6");
        if (otherRecords != null && !otherRecords.isEmpty()) {
            for (UpdateRecord record : otherRecords) {
                dataType = record.getDataType();
                if (dataType.equals("")) {
                    continue;
                }
                JSONObject retObj = new JSONObject();
                procOtherRecord(record, structArr, retObj, forOtherRecord);
                if (retObj != null && !retObj.isNull("dataid")) {
                    resultArr.put(retObj);
                }
            }
        }

        // 返回操作结果
        try {
            retVal.put("save_results", resultArr);
            retVal.put("save_ignore", ignoreSum);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        batchSaveMap.clear();

        // 存储手机上失败的数据
        try {
            for (int i = 0; i < resultArr.length(); i++) {
                int code = resultArr.getJSONObject(i).optInt("code");
                if (code > 0) {
                    String id = resultArr.getJSONObject(i).optString("dataid");
                    dataSyncProFrame.getM2pFailReasions().put(id, code);
                    for (int j = 0; structArr != null && j < structArr.length(); j++) {
                        String tmpId = structArr.getJSONObject(j).optJSONObject("databody")
                                .optString("id");
                        String tmpType = structArr.getJSONObject(j).optString("datatype");
                        // Skips entries whose body has no id or whose data type is not "1", so use
                        // and share entries are never rebuilt as snippets.
                        if (tmpId == null || tmpId.trim().equals("") || tmpType == null
                                || !tmpType.equals("1")) {
                            // 忽略共享/使用记录
                        } else if (tmpId.equals(id)) {
                            JSONObject jsonData = structArr.getJSONObject(j).getJSONObject(
                                    "databody");
                            InfoSnippet info = TimeFlowDataSyncUtil.jsonToInfoSnippet(jsonData,
                                    files);
                            dataSyncProFrame.getM2pDataCache().put(id, info);
                            if (info.getUnstruData() != null
                                    && info.getUnstruData().getPath() != null
                                    && !info.getUnstruData().getPath().trim().equals("")) {
                                File f = new File(info.getUnstruData().getPath());
                                dataSyncProFrame.getTmpFiles().add(f);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return retVal;
    }

    /**
     * 解析批量添加结果获取结果集合resultArr
     */
    private List<JSONObject> procAddInfoSnippetResults(List<String> results, List<String> keys,
            HashMap forOtherRecord) {
        // Pairs results with keys by index. A null result list fails every key with code 2. A null
        // or blank id fails that key, and any other id is recorded in forOtherRecord and reported
        // as success. If the result list is shorter than keys, the trailing keys get no entry at
        // all.
        List<JSONObject> resultArr = new ArrayList<JSONObject>();
        try {
            if (results == null) {
                for (String key : keys) {
                    JSONObject retObj = new JSONObject();
                    retObj.put("dataid", key);
                    retObj.put("state", 2); // 2为失败
                    retObj.put("code", 2);
                    resultArr.add(retObj);
                }
            } else {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i) == null || results.get(i).trim().isEmpty()) {
                        JSONObject retObj = new JSONObject();
                        retObj.put("dataid", keys.get(i));
                        retObj.put("state", 2); // 2为失败
                        retObj.put("code", 2);
                        resultArr.add(retObj);
                    } else {
                        forOtherRecord.put(keys.get(i), results.get(i));
                        JSONObject retObj = new JSONObject();
                        retObj.put("dataid", keys.get(i));
                        retObj.put("state", 1); // 1为成功
                        retObj.put("code", 0);
                        resultArr.add(retObj);
                    }
                }
            }
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return resultArr;
    }

    /**
     * 接口2：从PC获取手机所需的数据
     */
    @SuppressWarnings("unchecked")
    public List<File> getBusinessDatas(JSONArray jsona) {
        // Takes an array of {datatype, dataid} requests and returns the image files it extracted
        // followed by one new srcdata.struct. A request that cannot be resolved is left out of the
        // struct array instead of being reported.
        List<File> ret = new ArrayList<File>();
        // The only place mTimeFlowBusiness is assigned, so the import side relies on this having
        // run first.
        mTimeFlowBusiness = TimeFlowBusiness.getInstance();
        JSONArray array = new JSONArray();
        JSONObject jsobj = null;
        JSONObject returnJSObj = null;
        String dataId = null;
        String dataType = null;
        for (int j = 0; j < jsona.length(); j++) {
            jsobj = jsona.optJSONObject(j);
            dataType = jsobj.optString("datatype");
            dataId = jsobj.optString("dataid");
            if (dataType.equals("1")) {
                try {
                    returnJSObj = new JSONObject();
                    returnJSObj.put("datatype", "1");
                    TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(dataId);
                    InfoSnippet is = null;
                    if (tis != null) {
                        is = getISById(tis.getISID());
                    }
                    // A card is exported only when both the time-card row and its snippet exist.
                    // The snippet is cached in the progress frame under the phone id.
                    if (tis != null && is != null) {
                        dataSyncProFrame.getP2mAllDataCache().put(dataId, is);
                        MainStruct mainstruct = is.getMainstruct();
                        Percnode pcnode = OISEditorProcessor.getPercNode("", is.getNodeid(), false,
                                false);
                        // The category name is split on "-" and its third part is sent as the
                        // type. Example: "a-b-c" sends "c". An empty name is sent as "".
                        String type = pcnode.getInfocatName();
                        if (!"".equals(type)) {
                            type = type.split("-")[2];
                        }
                        jsobj = new JSONObject();
                        if (tis.getSource() != null) {
                            jsobj.put("source", tis.getSource());
                        } else {
                            jsobj.put("source", "");
                        }
                        // Type 1 cards are sent with the memorial field set; all others with the
                        // to-do field set. The field names are the reverse of the mapping in
                        // convertData.
                        if (tis.getTYPE() == 1) {
                            jsobj.put("id", dataId);
                            jsobj.put("type", type);
                            jsobj.put("localtitle", tis.getTITLE());
                            // 纪念日时间
                            Date commemortime = (Date) mainstruct.get("commemortime");
                            if (commemortime != null) {
                                jsobj.put("commemortime", commemortime.getTime());
                            }
                            jsobj.put("calendartype", mainstruct.get("calendartype"));
                            jsobj.put("remindtime", mainstruct.get("beforetimelen"));
                            if (mainstruct.get("affipersonal") != null) {
                                jsobj.put("affipersonal", mainstruct.get("affipersonal"));
                            } else {
                                jsobj.put("affipersonal", "");
                            }
                            if (mainstruct.get("destpersonname") != null) {
                                jsobj.put("destpersonname", mainstruct.get("destpersonname"));
                            } else {
                                jsobj.put("destpersonname", "");
                            }
                            if (mainstruct.get("eventname") != null) {
                                jsobj.put("eventname", mainstruct.get("eventname"));
                            } else {
                                jsobj.put("eventname", "");
                            }
                            if (mainstruct.get("procname") != null) {
                                jsobj.put("procname", mainstruct.get("procname"));
                            } else {
                                jsobj.put("procname", "");
                            }
                            // 纪念日创建时间（输入时间）
                            Date createdtime = (Date) mainstruct.get("labeltime");
                            if (createdtime != null) {
                                jsobj.put("createdtime", createdtime.getTime());
                            }

                            jsobj.put("infocategory", tis.getTYPE());

                        } else {
                            jsobj.put("id", dataId);
                            jsobj.put("start", tis.getSTARTTIME().getTime());
                            jsobj.put("end", tis.getENDTIME().getTime());
                            jsobj.put("title", tis.getTITLE());
                            jsobj.put("infocategory", tis.getTYPE());
                            jsobj.put("type", type);
                            jsobj.put("calendartype", mainstruct.get("calendartype"));
                            if (mainstruct.get("affipersonal") != null) {
                                jsobj.put("createby", mainstruct.get("affipersonal"));
                            } else {
                                jsobj.put("createby", "");
                            }

                            if (mainstruct.get("destpersonname") != null) {
                                jsobj.put("destpersonname", mainstruct.get("destpersonname"));
                            } else {
                                jsobj.put("destpersonname", "");
                            }
                            if (mainstruct.get("labelpersonname") != null) {
                                jsobj.put("connectby", mainstruct.get("labelpersonname"));
                            } else {
                                jsobj.put("connectby", "");
                            }
                            if (mainstruct.get("phoneno") != null) {
                                jsobj.put("connectphone", mainstruct.get("phoneno"));
                            } else {
                                jsobj.put("connectphone", "");
                            }
                            jsobj.put("remindtime", mainstruct.get("beforetimelen"));
                            if (tis.getLabeladdress() != null) {
                                jsobj.put("location", tis.getLabeladdress());
                            } else {
                                jsobj.put("location", "");
                            }
                            if (mainstruct.get("note") != null) {
                                jsobj.put("comment", mainstruct.get("note"));
                            } else {
                                jsobj.put("comment", "");
                            }
                            // Rebuilds the cycle object from the "id" or "id-selection" string
                            // written by convertData. Cards without a cycle_type get cycle id 1
                            // with end 0.
                            if (mainstruct.get("cycle_type") != null) {
                                // 循环性
                                JSONObject cycle = new JSONObject();
                                // 处理单位
                                String cycleType = (String) mainstruct.get("cycle_type");
                                Date cycleendtime = (Date) mainstruct.get("cycle_endtime");
                                int cType = 0;
                                if (mainstruct.get("cycle_unit") != null) {
                                    cType = (Integer) mainstruct.get("cycle_unit");
                                }
                                int cFrequency = 0;
                                if (mainstruct.get("cycle_frequency") != null) {
                                    cFrequency = (Integer) mainstruct.get("cycle_frequency");
                                }
                                // "11-1,3" gives cycle id 11 and selection "1,3", and "5" gives id
                                // 5 with no selection. A string with more than one dash matches
                                // neither branch and leaves the id at 0.
                                String[] cycleTypeArr = cycleType.split("-");
                                int cycleid = 0;
                                String selection = null;
                                if (cycleTypeArr.length == 1) {
                                    cycleid = new Integer(cycleTypeArr[0]);
                                } else if (cycleTypeArr.length == 2) {
                                    cycleid = new Integer(cycleTypeArr[0]);
                                    selection = cycleTypeArr[1];
                                }
                                cycle.put("cycleid", cycleid);
                                // 组合Cycletype这个json对象
                                if (cycleid == 11) {
                                    // 自定义
                                    JSONObject subJson = new JSONObject();
                                    subJson.put("type", cType);
                                    subJson.put("frequency", cFrequency);
                                    subJson.put("selection", selection);
                                    cycle.put("cycletype", subJson);

                                } else {
                                    // 其他－－节假日类
                                    if (selection != null && !selection.isEmpty()) {
                                        JSONObject subJson = new JSONObject();
                                        subJson.put("selection", selection);
                                        cycle.put("cycletype", subJson);
                                    }
                                }

                                // 处理循环时间
                                if (cycleendtime != null) {
                                    cycle.put("cycleendtime", cycleendtime.getTime());
                                } else {
                                    cycle.put("cycleendtime", 0);
                                }
                                jsobj.put("cycle", cycle);
                            } else {
                                JSONObject cycle = new JSONObject();
                                cycle.put("cycleid", 1);
                                cycle.put("cycleendtime", 0);
                                jsobj.put("cycle", cycle);
                            }
                            jsobj.put("isPastAnchor", tis.isPastAnchor());
                            // 无结构数据
                            List<File> fs = unZipUnstructData(is);
                            ret.addAll(fs);
                            JSONArray arr = createUnstructDataField(fs);
                            log.info("-------send--------- getBusinessDatas unstructdata:"
                                    + arr.toString());
                            for (File f : fs) {
                                log.info("-------send--------- getBusinessDatas file:" + f.getName());
                            }
                            jsobj.put("unstructdata", arr);
                        }
                        returnJSObj.put("databody", jsobj);
                        array.put(returnJSObj);
                    }

                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            } else {
                // 读取共享和使用记录
                try {
                    returnJSObj = new JSONObject();
                    JSONObject requestdata = new JSONObject();
                    // Looks up use and share records by data id with quotes escaped. Only the
                    // first returned record is exported.
                    requestdata.put("condition", "dataid ='" + quoteLiteral(dataId) + "'");
                    JSONArray recordArray = (JSONArray) Service.execute(
                            "OriExplorerService.lookUserecords", requestdata, true);
                    if (recordArray.length() > 0) {
                        JSONObject resultdata = recordArray.optJSONObject(0);
                        // 获取主卡片id
                        String timecardId = "";
                        // Finds every time card that points at the record's snippet. With one card
                        // that card is used. With several, the last card flagged as main wins, or
                        // the first card when none is flagged.
                        List<TimeFlowIS> tfis_list = mTimeFlowDB.getTimeFlowISASCByID("isid",
                                resultdata.optString("infoid"));
                        if ((tfis_list != null && !tfis_list.isEmpty())) {
                            if (tfis_list.size() == 1) {
                                timecardId = tfis_list.get(0).getID();
                            } else {
                                for (int i = 0; i < tfis_list.size(); i++) {
                                    if (tfis_list.get(i).isMainCard()) {
                                        timecardId = tfis_list.get(i).getID();
                                    }
                                }
                                if (timecardId.equals("") && tfis_list.size() >= 1) {
                                    timecardId = tfis_list.get(0).getID();
                                }
                            }
                        } else {
                            // A record whose snippet has no time card is left out of the export
                            // entirely.
                            continue;
                        }
                        jsobj = new JSONObject();
                        String type = resultdata.optString("type");
                        // Stored type "1" is exported as a use record with data type "6"; every
                        // other type becomes a share record with data type "7". Person and
                        // organization come from the to side for use records and the from side for
                        // share records.
                        if (type.equals("1")) { // 使用记录
                            returnJSObj.put("datatype", "6");
                            jsobj.put("dataid", dataId);
                            jsobj.put("type", "use");
                            jsobj.put("timecardId", timecardId);
                            jsobj.put("isid", resultdata.optString("infoid"));
                            jsobj.put("personname", resultdata.optString("toperson"));
                            // labeltime is stored as formatted text and parsed back to epoch
                            // millis with the shared date format. A parse failure is caught below
                            // and drops this record.
                            Date labeltime = Utils.getSDF().parse(
                                    resultdata.optString("labeltime"));
                            jsobj.put("labeltime", labeltime.getTime());
                            jsobj.put("useformat", resultdata.optString("useformat"));
                            jsobj.put("applyevent", resultdata.optString("applyevent"));
                            jsobj.put("applyproc", resultdata.optString("applyproc"));
                            jsobj.put("destorganization", resultdata.optString("toorganization"));
                            String syscall = resultdata.optString("syscall");
                            // An empty syscall or "0" is sent as "system"; any other value is sent
                            // as "user".
                            if ("".equals(syscall)) {
                                syscall = "system";
                                jsobj.put("syscall", syscall);
                            } else {
                                if (syscall.equals("0")) {
                                    jsobj.put("syscall", "system");
                                } else {
                                    jsobj.put("syscall", "user");
                                }
                            }
                            returnJSObj.put("databody", jsobj);
                        } else {
                            returnJSObj.put("datatype", "7");
                            jsobj.put("dataid", dataId);
                            jsobj.put("type", "share");
                            jsobj.put("timecardId", timecardId);
                            jsobj.put("isid", resultdata.optString("infoid"));
                            jsobj.put("personname", resultdata.optString("fromperson"));
                            Date labeltime = Utils.getSDF().parse(
                                    resultdata.optString("labeltime"));
                            if (labeltime != null) {
                                jsobj.put("labeltime", labeltime.getTime());
                            }
                            jsobj.put("sharechannel", resultdata.optString("sharechannel"));
                            String syscall = resultdata.optString("syscall");
                            if ("".equals(syscall)) {
                                syscall = "system";
                                jsobj.put("syscall", syscall);
                            } else {
                                if (syscall.equals("0")) {
                                    jsobj.put("syscall", "system");
                                } else {
                                    jsobj.put("syscall", "user");
                                }
                            }
                            jsobj.put("shareformat", resultdata.optString("shareformat"));
                            jsobj.put("applyevent", resultdata.optString("applyevent"));
                            jsobj.put("applyproc", resultdata.optString("applyproc"));
                            jsobj.put("destorganization", resultdata.optString("fromorganization"));
                            returnJSObj.put("databody", jsobj);
                        }
                        array.put(returnJSObj);
                    }
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
        }
        // 转化json数据为文件
        File structdata = JSONArrayToFile(array);
        ret.add(structdata);
        return ret;
    }

    /**
     * 预处理路径问题,对原始图片压缩解压保留前9张
     */
    private List<File> unZipUnstructData(InfoSnippet info) {
        // The snippet's stored data is written to open-<millis>.zip under the temp data dir, then
        // unzipped into a sibling folder with the same base name. A failed load returns an empty
        // list and registers nothing for cleanup.
        List<File> files = new ArrayList<File>();
        String folderpath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + File.separator + "open-"
                + (new Date()).getTime();
        String filepath = folderpath + ".zip";
        checkTempDir(filepath);
        boolean flag = OISEditorProcessor.loadUnstruData(info.getId(), filepath, info.getTpid());
        if (flag == false) {
            return files;
        }
        // Points the snippet's unstructured data at the new zip. This changes the same snippet
        // object that getBusinessDatas cached in the progress frame.
        UnstruData unstruData = new UnstruData();
        String exname = OFileTool.getExtensionName(filepath).toLowerCase();
        unstruData.setFormat(exname);
        unstruData.setSize(OFileTool.getFileSize(filepath));
        unstruData.setPath(filepath);
        info.setUnstruData(unstruData);
        File folder = new File(folderpath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File zip = new File(filepath);
        try {
            // An unzip failure is only logged, and the method goes on with whatever images were
            // collected, possibly none.
            File[] fs = Zip4jUtils.unzip(filepath, folderpath, null);
            if (fs != null && fs.length > 0) {
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].getName().contains(".")) {
                        String ext = fs[i].getName().substring(
                                fs[i].getName().lastIndexOf(".") + 1);
                        // The extension is kept when it occurs inside the comma-separated list
                        // text, so jpg, png, gif, bmp and jpeg pass, case-insensitively.
                        if (ext != null
                                && "jpeg,png,jpg,gif,bmp".contains(ext.trim().toLowerCase())) {
                            files.add(fs[i]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.info("the zip file " + filepath + " cant be compress!");
        }
        // 根据名字排序，保留前9张
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        if (files.size() > 9) {
            files = files.subList(0, 9);
        }
        // 压缩文件重新改写文件名
        List<File> renamefiles = new ArrayList<File>();
        long timestamp = new Date().getTime();
        for (File f : files) {
            StringBuilder builder = new StringBuilder(f.getName());
            String name = "";
            String ext = "";
            if (builder.lastIndexOf(".") != -1) {
                ext = builder.substring(builder.lastIndexOf("."));
                name = builder.substring(0, builder.lastIndexOf("."));
                name = name.replaceAll("~", "").replaceAll("\\.{2,}", "");
                if (name.endsWith(".")) {
                    name = name.substring(0, name.length() - 1);
                }
            } else {
                name = builder.toString().replaceAll("~", "").replaceAll("\\.{2,}", "");
            }
            File rename = new File(f.getParent() + File.separator + name + "@@" + timestamp + ext
                    + ".image");
            timestamp++;
            // A file whose rename fails is left out of the returned list. It still sits inside the
            // folder registered below, so the cleanup removes it.
            if (f.renameTo(rename)) {
                renamefiles.add(rename);
            }
        }
        // Both the zip and its extraction folder are deleted by the sync-end cleanup. The renamed
        // images live inside that folder.
        templateFiles.add(zip);
        templateFiles.add(folder);
        return renamefiles;
    }

    /**
     * Lists the file names in the same order as the files, and these names are what
     * checkUnstructData and resolveUnstructDataField later match exactly.
     */
    private JSONArray createUnstructDataField(List<File> files) {
        JSONArray arr = new JSONArray();
        for (File f : files) {
            arr.put(f.getName());
        }
        return arr;
    }

    private boolean checkUnstructData(JSONArray unstructdata, List<File> files)
            throws JSONException {
        // True when unstructdata is null or empty, or when every listed name equals a received
        // file name exactly. It stops at the first name that is missing.
        boolean right = true;
        if (unstructdata != null) {
            for (int i = 0; i < unstructdata.length(); i++) {
                boolean find = false;
                for (int j = 0; j < files.size(); j++) {
                    if (files.get(j).getName().equals(unstructdata.get(i))) {
                        find = true;
                        break;
                    }
                }
                if (find == false) {
                    right = false;
                    break;
                }
            }
        }
        return right;
    }

    /**
     * 还原接收到的图片文件名并打包成zip，返回zip路径
     */
    private String resolveUnstructDataField(JSONArray unstructdata, List<File> files)
            throws JSONException {
        // Each listed name is matched against the received files. The trailing .image is dropped,
        // and the @@ segment is cut only when the last "@@" lies after the last dot. Example:
        // photo@@1000.jpg.image becomes photo@@1000.jpg, since its "@@" comes before ".jpg". A
        // file without .image gets ".png" appended, and files whose rename fails are skipped.
        List<File> fs = new ArrayList<File>();
        for (int i = 0; i < unstructdata.length(); i++) {
            for (int j = 0; j < files.size(); j++) {
                if (files.get(j).getName().equals(unstructdata.get(i))) {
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
        // The renamed images are zipped into a new open-<millis>.zip under the temp data dir. The
        // path that Zip4jUtils.zip returns is what convertData stores.
        String tmp_path = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + File.separator + "open-"
                + new Date().getTime() + ".zip";
        for (File f : fs) {
            filepaths.add(f.getAbsolutePath());
            log.info("-------recieve--------- file:" + f.getName());
        }
        checkTempDir(tmp_path);
        String filePath = Zip4jUtils.zip(filepaths, tmp_path, true, null);
        // The renamed images and the zip path are registered for the sync-end cleanup.
        // procTimeCardRecord may delete the zip earlier after an update.
        templateFiles.addAll(fs);
        templateFiles.add(new File(tmp_path));
        return filePath;
    }

    /**
     * 将json数据生成srcdata.struct文件
     */
    private File JSONArrayToFile(JSONArray arr) {
        // Each call writes into a new folder named by the current millis, so successive exports do
        // not collide. The whole folder is registered for the sync-end cleanup.
        String jsonArr = arr.toString();
        String str = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + File.separator + new Date().getTime()
                + File.separator + "srcdata.struct";
        File structData = new File(str);
        if (!(structData.getParentFile().exists())) {
            structData.getParentFile().mkdirs();
        }
        try {
            boolean result = structData.createNewFile();
            // createNewFile returns false when the file already exists. That case is printed and
            // the File is still returned, without the JSON written to it.
            if (!result) {
                throw new Exception("create srcdata.struct failure!");
            } else {
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(structData))) {
                    writer.write(jsonArr);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        templateFiles.add(structData.getParentFile());
        return structData;
    }

    /**
     * 将srcdata.struct数据文件转换为JSONArray
     */
    private JSONArray fileToJSONArray(File file) {
        // Reads the whole file in 1 MiB chunks with the platform default charset, then parses it
        // as one JSON array. Any read or parse error is printed and null is returned.
        JSONArray arr = null;
        try {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                StringBuilder sBuffer = new StringBuilder();
                int i = 0;
                char buffer[] = new char[1024 * 1024];
                while ((i = reader.read(buffer, 0, buffer.length)) != -1) {
                    sBuffer.append(buffer, 0, i);
                }
                arr = new JSONArray(sBuffer.toString());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arr;
    }

    /**
     * Deletes depth first, children before their folder, because File.delete does not remove a
     * folder that still has entries. A null or missing file is ignored.
     */
    private void deleteDirectory(File file) {
        if (file == null || !file.exists()) {
            return;
        } else {
            if (file.isFile()) {
                file.delete();
            } else {
                String[] childFilePaths = file.list();
                for (String childFilePath : childFilePaths) {
                    File childFile = new File(file.getAbsolutePath() + File.separator
                            + childFilePath);
                    deleteDirectory(childFile);
                }
                file.delete();
            }
        }
    }

    /**
     * Only the parent folders of the path are created, not the path itself, so a later zip or file
     * write has a folder to go into.
     */
    private void checkTempDir(String path) {
        File tmp = new File(path);
        if (!tmp.getParentFile().exists()) {
            tmp.getParentFile().mkdirs();
        }
    }
}
