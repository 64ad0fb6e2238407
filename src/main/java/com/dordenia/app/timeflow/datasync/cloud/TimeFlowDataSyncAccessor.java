/*
 * Connects time cards and their color settings to the cloud sync engine in both directions. On
 * upload, getBusinessDatas turns each BaseRecord into a versioned JSON package (BsnData), caches
 * card packages in sendCacheBsnDatas and writes every package to a temp file named by its data id.
 * On download, handleBusinessDatas reads those files back, sortRecords groups the records by data
 * type, and the card and color handlers apply them to the local info manager and config store;
 * card failures are parked in receiveFailCacheBsnDatas and receiveFailReasons. completeSync must
 * run after a round: it turns both caches and the engine's upload results into stored failure
 * entries and a message-center notice, then clears the download caches.
 */
package com.dordenia.app.timeflow.datasync.cloud;

import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.datasync.cloud.util.DataSyncUtil;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.core.TimeFlowExplorerManager1;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.BsnData;
import com.dordenia.framework.datasync.cloud.entity.FailBsnData;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class TimeFlowDataSyncAccessor implements ICloudDataSyncModuleAccessor {

    /**
     * One logger shared by all instances; every caught exception in this class is logged through
     * it with its stack and then swallowed.
     */
    protected static org.apache.log4j.Logger logger = com.dordenia.platform.util.log.OriLog.getLogger(TimeFlowDataSyncAccessor.class);

    /**
     * Only getMessageTitle reads this adapter; other methods call UIAdapterUtil.getInstance()
     * directly.
     */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Every loop here asks this service whether the module's sync has been aborted, so an abort
     * stops work between records rather than mid-record.
     */
    private CloudDataSyncService syncService = CloudDataSyncService.getInstance();

    //缓存待上传的数据bsnData
    private Map<String, BsnData> sendCacheBsnDatas = new HashMap<String, BsnData>();

    //缓存下载而且需要添加错误数据记录的数据bsnData
    private List<BsnData> receiveFailCacheBsnDatas = new ArrayList<BsnData>();
    //缓存下载而且需要添加错误数据的错误码数据
    private Map<String, Integer> receiveFailReasons = new HashMap<String, Integer>();

    /**
     * Maximum number of card records per page in pageRecords; for example 1200 card records become
     * pages of 500, 500 and 200.
     */
    private static final int PAGE_COUNT = 500;

    /**
     * 处理待上传的实体记录，可返回对应数据包
     *
     * @param list 需要处理的实体记录
     * @return 实体记录对应的数据包
     */
    @Override
    public List<File> getBusinessDatas(List<BaseRecord> list) {
        // The sync engine sends files: one per record, named by its data id, holding its data content.
        List<File> files = new ArrayList<>();
        // All packages go into one temp folder and each file is named only by its data id, so two
        // packages with the same id in one call write the same file and the list then holds that
        // file twice.
        File dir = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP + "timeflow" + File.separator + "sync");
        // getBsnDatas may stop early on an abort, so the returned list can cover only a prefix of
        // the input records.
        for (BsnData bsnData : getBsnDatas(list)) {
            File file = new File(dir, bsnData.getDataId());
            try {
                // Writing is UTF-8, matching the read in handleBusinessDatas; a failed write is
                // logged and that record simply gets no file.
                FileUtils.writeStringToFile(file, bsnData.getDataContent(), "UTF-8");
                files.add(file);
            } catch (IOException ex) {
                logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
            }
        }
        return files;
    }

    /**
     * The inverse of getBusinessDatas: each file's name becomes the package's data id and its
     * UTF-8 text becomes the content, which is how downloaded packages are matched back to their
     * records by id.
     */
    @Override
    public List<String> handleBusinessDatas(List<File> bsnFileList, List<BaseRecord> recordList) {
        List<BsnData> bsnDataList = new ArrayList<>();
        for (File file : bsnFileList) {
            BsnData bsnData = new BsnData();
            bsnData.setDataId(file.getName());
            try {
                // If the read fails the package is still added with its content unset, so the card
                // or color handler finds it by id and fails when it parses the content.
                bsnData.setDataContent(FileUtils.readFileToString(file, "UTF-8"));
            } catch (IOException ex) {
                logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
            }
            bsnDataList.add(bsnData);
        }
        // The file list and the record list are independent; handleBsnDatas pairs them by data id,
        // not by position.
        return handleBsnDatas(bsnDataList, recordList);
    }

    /**
     * Builds one package per uploadable record; null or empty input gives an empty list.
     */
    private List<BsnData> getBsnDatas(List<BaseRecord> list) {
        List<BsnData> result = new ArrayList<>();
        if (null == list || list.isEmpty())  return result;
        for (BaseRecord record : list) {
            // Checked before each record, so an abort returns the packages built so far instead of
            // none.
            if (syncService.isSyncAbort("a3447940-3682-1350-c354-47e751052")) return result;
            if (null == record) continue;
            String dataType = record.getDataType();
            // Only data types "1" and "8" are uploaded; records of any other type produce no
            // package and are dropped here.
            if ("1".equals(dataType)) {                    //智时卡
                // Returns null for deletions and for cards whose local data can't be found; those
                // are left out of the result.
                BsnData bsnData = procSendCardRecord(record);
                if (bsnData != null) {
                    result.add(bsnData);
                }
            } else if ("8".equals(dataType)) { //智时颜色
                BsnData bsnData = procSendColorRecord(record);
                if (bsnData != null) {
                    result.add(bsnData);
                }
            }
        }
        return result;
    }

    /**
     * 处理下载的数据包，返回已处理的实体记录ID
     *
     * @param bsnDataList 需要处理的数据包
     * @param recordList  数据包对应的实体记录
     * @return 已处理的实体记录ID
     */
    private List<String> handleBsnDatas(List<BsnData> bsnDataList, List<BaseRecord> recordList) {
        // The ids collected here are what the engine receives back as the outcome of handling this
        // batch.
        List<String> result = new ArrayList<>();
        // sortRecords returns null for null or empty input, which ends the method early but still
        // refreshes the share persons.
        Map<String, List<BaseRecord>> sortRecordMap = sortRecords(recordList);
        if (null == sortRecordMap || sortRecordMap.isEmpty()) {
            // loadSharePersons(true) runs on both exits, so it also runs when there was nothing to
            // apply.
            TimeFlowServiceUtils.loadSharePersons(true);
            return result;
        }

        //处理智时卡记录
        List<BaseRecord> cardRecords = sortRecordMap.get("timecard");
        if (null == cardRecords || cardRecords.isEmpty()) {
            //do nothing here
        } else {
            // Only ids placed in the card handler's fail map come back from it, not the ids that
            // were applied.
            result.addAll(procReceiveCardRecords(bsnDataList, cardRecords));
        }

        //处理颜色记录
        List<BaseRecord> colorRecords = sortRecordMap.get("color");
        if (null == colorRecords || colorRecords.isEmpty()) {
            //do nothing here
        } else {
            // Likewise, the color handler returns only the ids it recorded as failed.
            result.addAll(procReceiveColorRecords(bsnDataList, colorRecords));
        }

        // 处理其他记录
        List<BaseRecord> otherRecords = sortRecordMap.get("other");
        if (null == otherRecords || otherRecords.isEmpty()) {
            //do nothing here
        } else {
            for (BaseRecord record : otherRecords) {
                // Every record of an unhandled type in this module is returned as-is; the
                // "sharerecord" and "userecord" groups built by sortRecords are not read here, so
                // their ids are not returned.
                result.add(record.getDataId());
            }
        }

        TimeFlowServiceUtils.loadSharePersons(true);
        return result;
    }

    /**
     * 同步完成后，收集同步数据中不能处理的数据，提供同步信息用于消息中心的提示
     *
     * @param jsona 同步完成后的数据包
     */
    @SuppressWarnings("deprecation")
    public void completeSync(JSONArray jsona) {
        //上传或下载有错误则生成一条消息
        TimeFlowDataSyncContext.getInstance().setFailedInCount(0);
        // Both counters are reset first so the notice decision below reflects only this round.
        TimeFlowDataSyncContext.getInstance().setFailedOutCount(0);
        String moduleId = "a3447940-3682-1350-c354-47e751052";
        // All stored failures for the module are deleted before the new ones are added, so the
        // store always holds just the latest round.
        CloudDataSyncService.getInstance().deleteFailBsnDataByModuleId(moduleId);
        List<FailBsnData> upFailedList = new ArrayList<FailBsnData>();
        List<FailBsnData> downFailedList = new ArrayList<FailBsnData>();
        // Download failures exist only if the card handler recorded reasons; each cached package
        // is paired with its code by data id, and the in-count is the number of distinct failed
        // ids.
        if (receiveFailReasons.size() > 0) {
            for (BsnData bData : receiveFailCacheBsnDatas) {
                FailBsnData fData = new FailBsnData();
                fData.setModuleId(moduleId);
                fData.setContent(bData.getDataContent());
                fData.setDataId(bData.getDataId());
                fData.setDirect(FailBsnData.LoadDirection.DOWN);
                fData.setFailReason(receiveFailReasons.get(bData.getDataId()));
                downFailedList.add(fData);
            }
            CloudDataSyncService.getInstance().addFailBsnDatas(downFailedList);
            TimeFlowDataSyncContext.getInstance().setFailedInCount(receiveFailReasons.size());
        }
        //清空错误缓存
        receiveFailCacheBsnDatas.clear();
        receiveFailReasons.clear();
        // jsona holds the engine's per-record upload results, each read for datatype, code and
        // dataid; a code of 0 counts as success.
        if (jsona != null && jsona.length() > 0) {
            try {
                //查询出返回值为错误的数据记录
                for (int i = 0; i < jsona.length(); i++) {
                    JSONObject obj = jsona.getJSONObject(i);
                    String dataType = obj.optString("datatype");
                    int code = obj.optInt("code");
                    String dataid = obj.optString("dataid");
                    // Only failed card uploads ("1") are recorded, and only when this accessor
                    // built and cached their package; a failing id with no cached package is
                    // skipped.
                    if (code != 0 && "1".equals(dataType)) {
                        BsnData bData = sendCacheBsnDatas.get(dataid);
                        if (bData != null) {
                            FailBsnData fData = new FailBsnData();
                            fData.setModuleId(moduleId);
                            fData.setContent(bData.getDataContent());
                            fData.setDataId(dataid);
                            fData.setDirect(FailBsnData.LoadDirection.UP);
                            fData.setFailReason(code);
                            upFailedList.add(fData);
                        }
                    }
                }
                CloudDataSyncService.getInstance().addFailBsnDatas(upFailedList);
                // The out-count is the number of entries actually recorded, not the number of
                // non-zero codes.
                TimeFlowDataSyncContext.getInstance().setFailedOutCount(upFailedList.size());
            } catch (Exception ex) {
                logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
            }
        }

        // For example 2 download failures and 1 upload failure send a notice formatted with 3; a
        // total of 0 deletes the notice with the same id instead, so an earlier failure notice
        // disappears after a clean round.
        if (TimeFlowDataSyncContext.getInstance().getFailedInCount() + TimeFlowDataSyncContext.getInstance().getFailedOutCount() > 0) {
            //同步有失败记录则提示
            String content = String.format(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Sync_MsgCenter_Failed_ManyInfo"), TimeFlowDataSyncContext.getInstance().getFailedInCount() + TimeFlowDataSyncContext.getInstance().getFailedOutCount());
            // sendSyncMsgCenter removes the old message with this id before sending, so at most
            // one failure notice is shown.
            sendSyncMsgCenter("5da6827116dc2d576e8a1382", content, "openSyncFailedDetail");
        } else {
            MessageCenter.getInstance().deleteMessageById("5da6827116dc2d576e8a1382", true);
        }
    }

    @Override
    public String getMessageTitle() {
        // The same localized title key is used by sendSyncMsgCenter for the notice title.
        return adapter.getLocalString("TimeFlow_Sync_MsgCenter_Title");
    }

    @Override
    public String getMessageId(int msgType) {
        // Only message types 1 and 2 have fixed ids; any other type gets null.
        switch (msgType) {
            case 1:
                return "5da6830716dc9c8d2f7dab9c";
            case 2:
                return "5da6830716dc9c8d2f7dab9d";
            default:
                return null;
        }
    }

    /** The card's cycle as the cloud's record carries it (memorials and category 3). */
    private static void putCycle(JSONObject dataBody, MainStruct mainstruct) {
        // cycle_type is stored as "id" or "id-selection"; an item without it is sent as cycleid 1
        // with no end time.
        if (mainstruct.get("cycle_type") != null) {
            JSONObject cycle = new JSONObject();
            String cycleType = (String) (mainstruct.get("cycle_type"));
            Date cycleendtime = (Date) (mainstruct.get("cycle_endtime"));
            int cType = 0;
            if (mainstruct.get("cycle_unit") != null) {
                // Unit and frequency are parsed from their string form, so a non-numeric value
                // throws and the caller's try turns that into a logged error.
                cType = Integer.parseInt(mainstruct.get("cycle_unit").toString());
            }
            int cFrequency = 0;
            if (mainstruct.get("cycle_frequency") != null) {
                cFrequency = Integer.parseInt(mainstruct.get("cycle_frequency").toString());
            }

            // For example "11-2" gives cycleid 11 and selection "2", while "5" gives cycleid 5 and
            // no selection; three or more parts leave cycleid at 0 and selection null.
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
            // Only cycleid 11 sends unit and frequency; the receiving putCycle reads them back
            // under the same keys.
            if (cycleid == 11) {
                JSONObject subJson = new JSONObject();
                subJson.put("type", cType);
                subJson.put("frequency", cFrequency);
                subJson.put("selection", selection);
                cycle.put("cycletype", subJson);
            } else {
                // Other cycles carry a cycletype object only when a selection exists, so the
                // receiver can compute a default when it is absent.
                if (selection != null && !selection.isEmpty()) {
                    JSONObject subJson = new JSONObject();
                    subJson.put("selection", selection);
                    cycle.put("cycletype", subJson);
                }
            }

            // The end time travels as epoch milliseconds with 0 meaning none; the receiving
            // putCycle turns any value of 0 or less back into a null end time.
            if (cycleendtime != null) {
                cycle.put("cycleendtime", cycleendtime.getTime());
            } else {
                cycle.put("cycleendtime", 0);
            }
            dataBody.put("cycle", cycle);

        } else {
            // Default cycle written when the item has no cycle_type.
            JSONObject cycle = new JSONObject();
            cycle.put("cycleid", 1);
            cycle.put("cycleendtime", 0);
            dataBody.put("cycle", cycle);
        }
    }

    /**
     * 提取记录对应的数据包
     *
     * @param record 实体记录
     * @return 记录对应的数据包
     */
    private BsnData procSendCardRecord(BaseRecord record) {
        // The package gets its id before any check, but it is only cached once its content has
        // been built.
        BsnData bsnData = new BsnData();
        bsnData.setDataId(record.getDataId());

        int recordType = record.getRecordType();
        //删除不处理，记录已经删除
        if (recordType == 3) {
            return null;
        }

        String dataId = record.getDataId();
        // Both the card and its info snippet must exist locally; either missing is logged and the
        // record is skipped.
        TimeCard tis = TimeFlowServiceUtils.getTimeCardById(dataId);
        InfoSnippet infoSnippet = null;
        if (tis != null) {
            infoSnippet = getISById(tis.getIsid());
        }
        if (tis == null || infoSnippet == null) {
            logger.error("TimeFlow sync upload error! The data is not found in timeflow or infosnippet. dataId = " + dataId);
            return null;
        }

        // Any exception, such as a null create time reaching getTime, is logged and the package is
        // still returned with its content unset and not cached, so completeSync can't report its
        // upload failure.
        try {
            JSONObject dataBody = new JSONObject();
            MainStruct mainstruct = infoSnippet.getMainstruct();
            // Each card type builds its own body; any type other than 1, 3 and 5 leaves the body
            // empty, yet it is still wrapped and sent.
            switch (tis.getType()) {
                case 1:
                    dataBody.put("id", dataId);                               //记录id
                    // getInfoPath returns the first parent id of the snippet's node; the receiver
                    // resolves it back to a folder with getDefaultChild.
                    dataBody.put("type", getInfoPath(infoSnippet));     //信息管理器中的父节点id
                    dataBody.put("localtitle", tis.getTitle());               //localtitle
                    // Null text fields are sent as empty strings throughout, so the receiver's
                    // optString calls read "" rather than a missing key.
                    if (tis.getSource() != null) {
                        dataBody.put("source", tis.getSource());
                    } else {
                        dataBody.put("source", "");
                    }
                    // The memorial date is omitted when null, and the receiver's optLong then
                    // reads it as 0.
                    Date commemortime = (Date) (mainstruct.get("commemortime"));
                    if (commemortime != null) {
                        dataBody.put("commemortime", commemortime.getTime());                    //纪念日期
                    }
                    dataBody.put("calendartype", mainstruct.get("calendartype"));                //日期类型
                    dataBody.put("remindtime", mainstruct.get("beforetimelen"));                //提醒时间
                    if (mainstruct.get("affipersonal") != null) {
                        dataBody.put("affipersonal", mainstruct.get("affipersonal"));
                    } else {
                        dataBody.put("affipersonal", "");
                    }
                    if (mainstruct.get("destpersonname") != null) {
                        dataBody.put("destpersonname", mainstruct.get("destpersonname"));//联系人姓名
                    } else {
                        dataBody.put("destpersonname", "");
                    }
                    if (mainstruct.get("eventname") != null) {
                        dataBody.put("eventname", mainstruct.get("eventname"));             //事件名称
                    } else {
                        dataBody.put("eventname", "");
                    }
                    if (mainstruct.get("procname") != null) {
                        dataBody.put("procname", mainstruct.get("procname"));
                    } else {
                        dataBody.put("procname", "");
                    }
                    if (mainstruct.get("note") != null) {
                        dataBody.put("comment", mainstruct.get("note"));                     //备注
                    } else {
                        dataBody.put("comment", "");
                    }
                    Date createdtime = (Date) (mainstruct.get("labeltime"));                  //时间
                    if (createdtime != null) {
                        dataBody.put("createdtime", createdtime.getTime());                              //创建时间
                    }
                    // Colors are sent only when both are non-zero, since 0 means not yet
                    // configured; for example color1 5 with color2 0 sends no "colors" key.
                    if (tis.getColor() != null && tis.getColor().length() > 0) {
                        JSONObject color = new JSONObject();
                        int uncompleted = tis.getColor().optInt("color1", 0);
                        int completed = tis.getColor().optInt("color2", 0);
                        //0表示还没有配置颜色
                        if (uncompleted != 0 && completed != 0) {
                            color.put("color1", uncompleted);
                            color.put("color2", completed);
                            dataBody.put("colors", color);
                        }
                    }
                    // putCycle writes the "cycle" object from the same mainstruct.
                    putCycle(dataBody, mainstruct);
                    dataBody.put("infocategory", tis.getType()); //信息的分类
                    // Create and update times must be non-null here; a null throws and ends up in
                    // the catch below.
                    dataBody.put("createtime", tis.getCreateTime().getTime()); //创建时间
                    dataBody.put("updatetime", tis.getUpdateTime().getTime()); //更新时间
                    dataBody.put("morefields", tis.getMoreFields());
                    dataBody.put("origin", tis.getOrigin());
                    dataBody.put("presrc", tis.getPresrc());
                    break;
                // Category 3 needs non-null start and end dates, which are sent as epoch
                // milliseconds.
                case 3:
                    dataBody.put("id", dataId);
                    if (tis.getSource() != null) {
                        dataBody.put("source", tis.getSource());
                    } else {
                        dataBody.put("source", "");
                    }
                    dataBody.put("start", tis.getStart().getTime());            //开始时间
                    dataBody.put("end", tis.getEnd().getTime());                    //结束时间
                    dataBody.put("starttimetype", tis.getStartTimeType());          //开始时间范围
                    dataBody.put("endtimetype", tis.getEndTimeType());                    //结束时间范围
                    dataBody.put("endremindtime", tis.getAfterTimeLen());                //结束提醒时间
                    // Completed, color and deleted state come from TimeFlowServiceUtils by the
                    // card's pipsid rather than from the snippet.
                    dataBody.put("completed", TimeFlowServiceUtils.getCompleteds(tis.getPipsid()));        //完成
                    dataBody.put("colors", TimeFlowServiceUtils.getColors(tis.getPipsid()));                    //颜色
                    dataBody.put("deleted", TimeFlowServiceUtils.getDeleteds(tis.getPipsid()));                 //状态
                    dataBody.put("title", tis.getTitle());
                    dataBody.put("infocategory", tis.getType()); //信息的分类
                    dataBody.put("type", getInfoPath(infoSnippet));
                    dataBody.put("calendartype", mainstruct.get("calendartype"));            //日期type
                    if (mainstruct.get("affipersonal") != null) {
                        dataBody.put("createby", mainstruct.get("affipersonal"));            //创建者
                    } else {
                        dataBody.put("createby", "");
                    }
                    if (mainstruct.get("procname") != null) {
                        dataBody.put("tripname", mainstruct.get("procname"));
                    } else {
                        dataBody.put("tripname", "");
                    }
                    if (mainstruct.get("destpersonname") != null) {
                        dataBody.put("destpersonname", mainstruct.get("destpersonname"));//联系人姓名
                    } else {
                        dataBody.put("destpersonname", "");
                    }
                    if (mainstruct.get("labelpersonname") != null) {
                        // labelpersonname travels as "connectby" and phoneno as "connectphone";
                        // convertData maps both back to the same mainstruct keys.
                        dataBody.put("connectby", mainstruct.get("labelpersonname"));        //联系人姓名
                    } else {
                        dataBody.put("connectby", "");
                    }
                    if (mainstruct.get("phoneno") != null) {
                        dataBody.put("connectphone", mainstruct.get("phoneno"));            //联系电话
                    } else {
                        dataBody.put("connectphone", "");
                    }
                    dataBody.put("remindtime", mainstruct.get("beforetimelen"));            //提醒时间
                    if (tis.getAddress() != null) {
                        dataBody.put("location", tis.getAddress());                                              //地址
                    } else {
                        dataBody.put("location", "");
                    }
                    if (mainstruct.get("note") != null) {
                        dataBody.put("comment", mainstruct.get("note"));                     //备注
                    } else {
                        dataBody.put("comment", "");
                    }
                    putCycle(dataBody, mainstruct);
                    // The anchor is sent as stored here, while case 5 below turns a null anchor
                    // into false.
                    dataBody.put("ispastanchor", tis.getAnchor());                                        //是否是当前锚点
                    dataBody.put("createtime", tis.getCreateTime().getTime());                        //创建时间
                    dataBody.put("updatetime", tis.getUpdateTime().getTime());                        //更新时间
                    dataBody.put("morefields", tis.getMoreFields());
                    dataBody.put("origin", tis.getOrigin());
                    dataBody.put("presrc", tis.getPresrc());
                    break;
                // Event cards (type 5) carry only ids, state and path; on download they are
                // applied through sync info, never through an info snippet.
                case 5:
                    dataBody.put("id", tis.getId());
                    dataBody.put("infoid", tis.getIsid());
                    dataBody.put("completed", TimeFlowServiceUtils.getCompleteds(tis.getPipsid()));        //完成
                    dataBody.put("colors", TimeFlowServiceUtils.getColors(tis.getPipsid()));                    //颜色
                    if (tis.getSource() != null) {
                        dataBody.put("source", tis.getSource());
                    } else {
                        dataBody.put("source", "");
                    }
                    dataBody.put("morefields", tis.getMoreFields());
                    dataBody.put("infocategory", tis.getType()); //信息的分类  5：事件
                    dataBody.put("type", getInfoPath(infoSnippet));
                    dataBody.put("ispastanchor", tis.getAnchor() == null ? false : tis.getAnchor());                                        //是否是当前锚点
                    break;
                default:
                    break;
            }
            // handleSendData wraps the body with version data for type "1" and the card type; the
            // receiver reads the body back under "data" and the versions under "version".
            JSONObject data = DataVersionHandler.handleSendData(dataBody, "1", tis.getType());
            bsnData.setDataContent(data.toString());
            //将待上传的数据记录保存缓存
            sendCacheBsnDatas.put(dataId, bsnData);
        } catch (Exception ex) {
            logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
        }
        return bsnData;
    }

    /**
     * 按照数据类型对BaseRecord进行分类
     *
     * @param list 需要分类的BaseRecord
     * @return 分类完成后的BaseRecord，包括timecard、color、sharerecord、userecord、other
     */
    private Map<String, List<BaseRecord>> sortRecords(List<BaseRecord> list) {
        // Null is returned for null or empty input, and handleBsnDatas checks for it.
        if (null == list || list.isEmpty()) {
            return null;
        }
        Map<String, List<BaseRecord>> result = new HashMap<String, List<BaseRecord>>();

        List<BaseRecord> cardRecords = new ArrayList<BaseRecord>();
        List<BaseRecord> colorRecords = new ArrayList<BaseRecord>();
        List<BaseRecord> useRecords = new ArrayList<BaseRecord>();
        List<BaseRecord> shareRecords = new ArrayList<BaseRecord>();
        List<BaseRecord> otherRecords = new ArrayList<BaseRecord>();
        for (BaseRecord record : list) {
            String dataType = record.getDataType();
            String moduleId = record.getModuleId();
            // Records of other modules are skipped and end up in no group, so they are never
            // returned to the engine.
            if ("a3447940-3682-1350-c354-47e751052".equals(moduleId)) {
                if ("1".equals(dataType)) {                    //智时卡
                    cardRecords.add(record);
                } else if ("8".equals(dataType)) {      //智时卡的颜色
                    colorRecords.add(record);
                } else if ("7".equals(dataType)) {            //智时卡的查看记录
                    shareRecords.add(record);
                } else if ("6".equals(dataType)) {              //智时卡的使用记录
                    useRecords.add(record);
                } else {
                    otherRecords.add(record);
                }
            }
        }

        // All five keys are always present, each mapped to a possibly empty list.
        result.put("timecard", cardRecords);
        result.put("sharerecord", shareRecords);
        result.put("userecord", useRecords);
        result.put("color", colorRecords);
        result.put("other", otherRecords);
        return result;
    }

    /**
     * 提取智时卡记录并进行相应的业务数据操作
     *
     * @param bsnDataList 数据包
     * @param records     实体记录
     * @return 返回处理失败的数据包对应的实体记录ID
     */
    private List<String> procReceiveCardRecords(List<BsnData> bsnDataList, List<BaseRecord> records) {
        List<String> result = new ArrayList<String>();
        // Failure types reported by the info editor, keyed by id; they are only logged here and
        // consulted below.
        Map<String, SyncFailedType> infoSyncFailedTypes = OISEditorProcessor.getInfoSyncFailedTypes();
        if (infoSyncFailedTypes != null && !infoSyncFailedTypes.isEmpty()) {
            Set<Map.Entry<String, SyncFailedType>> entrySet = infoSyncFailedTypes.entrySet();
            for (Map.Entry<String, SyncFailedType> entry : entrySet) {
                logger.error("TimeFlow sync download, getInfoSyncFailedTypes: " + entry.getKey() + ",code: " + entry.getValue().getCode());
            }
        }
        // bsnDataMap keeps the package for each new or failed id, batchSaveMap holds new items
        // awaiting batch insert, failMap maps ids to codes (1 folder missing, 2 processing failure
        // or abort, 3 version too new), and bSuccessSaveMap collects saved items.
        Map<String, BsnData> bsnDataMap = new HashMap<String, BsnData>();
        Map<String, TimeInfo> batchSaveMap = new HashMap<String, TimeInfo>();
        Map<String, Integer> failMap = new HashMap<String, Integer>();
        Map<String, TimeInfo> bSuccessSaveMap = new HashMap<String, TimeInfo>();
        for (BaseRecord record : records) {
            // Breaking here still lets the items already queued in batchSaveMap reach the batch
            // stage, which checks for an abort again.
            if (syncService.isSyncAbort("a3447940-3682-1350-c354-47e751052")) break;
            int recordType = record.getRecordType();
            String dataType = record.getDataType();
            // Deletions remove nothing locally and are never added to failMap, so they are not
            // returned; type 5 cards whose info is still in the editor cache are instead
            // registered again with recordUpdate.
            if (recordType == 3) {
                String dataId = record.getDataId();
                TimeCard is = TimeFlowServiceUtils.getTimeCardById(dataId);
                if (is != null) {
                    String isid = is.getIsid();
                    SyncFailedType infoFailedType = infoSyncFailedTypes.get(isid);
                    if (infoFailedType != null) {
                        if (is.getType() != 5) {
                            // The code is computed only for the log line; the record is skipped
                            // without entering failMap.
                            int code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED) ? 4 : 2;
                            logger.error("info data is deleted , dataId :" + dataId + ",code:" + code);
                        }
                        continue;
                    }
                    if (is.getType() == 5) {
                        InfoSelect infoSelect = OISEditorProcessor.selectInfoFromCache(is.getIsid());
                        if (infoSelect != null) {
                            CloudDataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 2, is.getId(), "1", 0, new Date());
                        }
                    }
                }
                continue;
            }
            String dataId = record.getDataId();
            BsnData bsnData = null;
            // Linear search by data id, so each record scans the whole package list.
            for (BsnData b : bsnDataList) {
                if (b.getDataId().equals(dataId)) {
                    bsnData = b;
                    break;
                }
            }
            // A record without a package is only logged; it doesn't enter failMap and so is
            // neither returned nor reported.
            if (bsnData == null) {
                logger.error("TimeFlow sync download error! Can't find BsnData that dataId is " + dataId);
            } else {
                try {
                    // An abort noticed here marks the record with code 2 so it is reported in
                    // completeSync.
                    if (syncService.isSyncAbort("a3447940-3682-1350-c354-47e751052")) {
                        failMap.put(dataId, 2);
                        bsnDataMap.put(dataId, bsnData);
                        continue;
                    }
                    String srcData = bsnData.getDataContent();
                    JSONObject data = new JSONObject(srcData);
                    JSONObject dataBody = data.optJSONObject("data");
                    // The category is read before version handling and decides the event branch
                    // and logging below.
                    int type = dataBody.optInt("infocategory");
                    JSONObject version = data.optJSONObject("version");
                    if (version != null) {
                        // The sender states the minimum version able to read its data; if the
                        // local handler can't support that for this type, the record fails with
                        // code 3.
                        if (!DataVersionHandler.checkMinSupport(dataType, version.optInt("min"), type)) {
                            logger.error("The received data min version more than local current version , data :" + data.toString());
                            failMap.put(dataId, 3);
                            bsnDataMap.put(dataId, bsnData);
                            continue;
                        }
                    }
                    // Here the failure-type map is looked up by the record's data id; in the
                    // deletion branch above it is looked up by the card's info id.
                    SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
                    if (infoFailedType != null) {
                        if (type != 5) {
                            int code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED) ? 4 : 2;
                            logger.error("info data is deleted , data :" + data.toString() + ",code:" + code);
                        }
                        continue;
                    }
                    // handleReceiveData brings the body to the local layout before any field is
                    // read from it.
                    dataBody = DataVersionHandler.handleReceiveData(dataBody, dataType);
                    String path = dataBody.optString("type");
                    // "type" is the parent node id sent by the uploader; it is replaced by that
                    // node's first child that is not user-defined, disabled nodes included.
                    path = getDefaultChild(path, true);
                    // No such folder, or a path the lookup can't find, fails with code 1, except
                    // that event cards are skipped silently.
                    if (path == null || !checkNodeEnable(path)) {
                        if (type != 5) {
                            logger.info("The path of PercNode: " + path + " is not enabled! dataId = " + dataId);
                            failMap.put(dataId, 1);
                            bsnDataMap.put(dataId, bsnData);
                        }
                        continue;
                    }
                    // Event cards never create or update an info snippet: a lesson whose item came
                    // down without its cards (a fresh machine) gets them from the item by the lesson
                    // rule, as the explorer's create makes them; then the sync state is applied.
                    if (type == 5) {
                        // The info item is loaded only when the card doesn't exist locally yet;
                        // otherwise lesson stays null and only the sync state is applied.
                        InfoSnippet lesson = TimeFlowServiceUtils.getTimeCardById(dataId) == null ? getISById(dataBody.optString("infoid")) : null;
                        if (lesson != null) {
                            TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(new ArrayList<InfoSnippet>(List.of(lesson)), 4, 1, record.getRecordTime());
                        }
                        // fetchSyncInfo may return null, in which case no state is applied, and
                        // the record still counts as handled.
                        SyncInfo info = DataSyncUtil.fetchSyncInfo(dataBody, record.getRecordTime());
                        if (info != null) {
                            TimeFlowServiceUtils.syncUpdate(info);
                        }
                        continue;
                    }
                    // An existing card means its snippet is updated; no card, or no snippet for
                    // it, means a new item is created.
                    TimeCard is = TimeFlowServiceUtils.getTimeCardById(dataId);
                    InfoSnippet oldInfoSnippet = null;
                    if (is != null)
                        oldInfoSnippet = TfExplorerProcessor.getInfoSnippet(is.getIsid());
                    // A fresh snippet for the folder is filled from the body by convertData and
                    // used for both the create and the update path.
                    InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(path);
                    TimeInfo info = convertData(infoSnippet, dataBody);

                    // New items are not saved one by one; they are queued and inserted in batches
                    // after the loop.
                    if (oldInfoSnippet == null) {
                        //非结构化类型和结构化类型，填写unstrudata防止添加数据出错
                        //必填项没有实际数据，内容为空,path不用写
                        if (dataBody.optInt("infocategory") == 1) {
                            // Categories 1 and 3 get an empty unstructured part (no format, size
                            // 0) so the insert doesn't fail on it; other categories get none.
                            UnstruData unstruData = new UnstruData();
                            unstruData.setFormat(null);                            // 内容类型
                            unstruData.setSize(0L);                                 // 信息的字符，字节的大小
                            info.getInfoSnippet().setUnstruData(unstruData);
                        } else if (dataBody.optInt("infocategory") == 3) {
                            UnstruData unstruData = new UnstruData();
                            unstruData.setFormat(null);                            // 内容类型
                            unstruData.setSize(0L);                                 // 信息的字符，字节的大小
                            info.getInfoSnippet().setUnstruData(unstruData);
                        }

                        // createdtime and updatedtime fall back to the record time only when the
                        // body had no createtime or updatetime, since convertData sets them only
                        // when those keys exist.
                        Object createdTime =
                                info.getInfoSnippet().getMainstruct().get("createdtime");
                        if (null == createdTime) {
                            info.getInfoSnippet().getMainstruct().put("createdtime", record.getRecordTime());
                        }

                        Object updatedTime =
                                info.getInfoSnippet().getMainstruct().get("updatedtime");
                        if (null == updatedTime) {
                            info.getInfoSnippet().getMainstruct().put("updatedtime", record.getRecordTime());
                        }

                        batchSaveMap.put(dataId, info);
                        bsnDataMap.put(dataId, bsnData);
                        continue;
                    }

                    // Update path: the new updatedtime also falls back to the record time.
                    Object updatedTime =
                            info.getInfoSnippet().getMainstruct().get("updatedtime");
                    if (null == updatedTime) {
                        info.getInfoSnippet().getMainstruct().put("updatedtime", record.getRecordTime());
                    }
                    //本地已经存在了走更新逻辑
                    TimeInfo oldInfo = new TimeInfo();
                    oldInfo.setInfoSnippet(oldInfoSnippet);

                    // The old updatedtime must be non-null; a null throws on equals and the catch
                    // below marks the record with code 2.
                    Date oldUpdateTime = (Date) oldInfoSnippet.getMainstruct().get("updatedtime");
                    Date newUpdateTime = (Date) info.getInfoSnippet().getMainstruct().get("updatedtime");
                    //只有信息管理器的更新时间发生变化才更新
                    if (!oldUpdateTime.equals(newUpdateTime)) {
                        info.setUpdate(true);
                    }
                    // The returned info id signals success; null or empty fails the record with
                    // code 2.
                    String isid = TfExplorerProcessor.updateInfoSnippet(oldInfo, info, true);

                    if (isid == null || isid.isEmpty()) {
                        logger.error("The updateInfoSnippet is false! dataId = " + dataId);
                        failMap.put(dataId, 2);
                        bsnDataMap.put(dataId, bsnData);
                        continue;
                    }
                    // Keyed by the returned info id here, while the batch stage below keys saved
                    // items by data id.
                    bSuccessSaveMap.put(isid, info);
                } catch (Throwable ex) {
                    logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
                    failMap.put(dataId, 2);
                    bsnDataMap.put(dataId, bsnData);
                }
            }
        }

        //处理批量写入数据，每20条写入一次
        if (!batchSaveMap.isEmpty()) {
            List<String> keys = new ArrayList<String>();
            List<TimeInfo> values = new ArrayList<TimeInfo>();
            // sum counts keys visited so the else-if can flush the final partial batch; for
            // example 45 new items flush at 20 and 40, then the last 5 at sum 45 followed by a
            // break.
            int sum = 0;
            for (String key : batchSaveMap.keySet()) {
                // An abort stops batching, and the items not yet flushed are neither saved nor
                // given a fail code in this round.
                if (syncService.isSyncAbort("a3447940-3682-1350-c354-47e751052"))
                    break;
                sum++;
                keys.add(key);
                values.add(batchSaveMap.get(key));
                // With a multiple of 20, such as 40 items, the last flush happens in this branch
                // at sum 40 and the loop ends on its own.
                if (keys.size() >= 20) {
                    // The returned ids line up with values by position; a null list fails the
                    // whole batch, and a blank id fails just that item.
                    List<String> list = TfExplorerProcessor.addInfoSnippets(values, true);
                    if (list == null) {
                        for (String k : keys) {
                            failMap.put(k, 2);
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) == null || list.get(i).trim().isEmpty()) {
                                failMap.put(keys.get(i), 2);
                            } else {
                                bSuccessSaveMap.put(keys.get(i), values.get(i));
                            }
                        }
                    }
                    keys.clear();
                    values.clear();
                } else if (sum >= batchSaveMap.size() && !keys.isEmpty()) {
                    List<String> list = TfExplorerProcessor.addInfoSnippets(values, true);
                    if (list == null) {
                        for (String k : keys) {
                            failMap.put(k, 2);
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) == null || list.get(i).trim().isEmpty()) {
                                failMap.put(keys.get(i), 2);
                            } else {
                                bSuccessSaveMap.put(keys.get(i), values.get(i));
                            }
                        }
                    }
                    keys.clear();
                    values.clear();
                    break;
                }
            }
        }

        // Every failing id is returned to the caller; only codes other than 4 are also cached for
        // completeSync's failure store and count.
        if (!failMap.isEmpty()) {
            try {
                for (String k : failMap.keySet()) {
                    int code = failMap.get(k).intValue();
                    if (code != 4) {
                        JSONObject reason = new JSONObject();
                        reason.put("dataid", k);
                        reason.put("code", failMap.get(k));
                        logger.error("TimeFlow sync download failed! dataId = " + k + ",code = " + failMap.get(k));
                        // Every id put in failMap above also has its package in bsnDataMap,
                        // including batch failures queued at the same time as their items.
                        receiveFailCacheBsnDatas.add(bsnDataMap.get(k));
                        receiveFailReasons.put(k, failMap.get(k));
                    }
                    result.add(k);
                }
            } catch (Throwable ex) {
                logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
            }
        }

        return result;
    }

    /**
     * Builds "<userid>_<mainCardId>" only for items whose infocat contains "2005" or "2003"; for
     * example userid "u1" and main card "c9" give "u1_c9".
     */
    private static String getSubjectIdByTimeInfo(TimeInfo timeInfo) {
        String mainCardId = timeInfo.getMainCardID();
        InfoSnippet info = timeInfo.getInfoSnippet();
        if (info == null) {
            return null;
        }
        String infocat = (String) info.getMainstruct().get("infocat");
        if (infocat == null || (!infocat.contains("2005") && !infocat.contains("2003"))) {
            return null;
        }
        JSONObject origin = timeInfo.getOrigin();
        // Without an origin, the current cloud user's id is used instead, and null is returned
        // when there is no current user.
        if (origin == null || origin.optString("userid") == null) {
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            if (cloudUser != null) {
                return cloudUser.getUserId() + "_" + mainCardId;
            }
            return null;
        }
        return origin.optString("userid") + "_" + mainCardId;
    }

    /**
     * Returns whether getPercNode finds the node; it passes false where getDefaultChild passes its
     * containsDisabled flag.
     */
    private static boolean checkNodeEnable(String path) {
        Percnode node = OISEditorProcessor.getPercNode(null, path, false, false);
        if (node == null) return false;
        return true;
    }

    /**
     * 将下载的智时卡数据转换为信息卡数据
     *
     * @param infoSnippet 待填充的信息卡
     * @param obj         下载的智时卡数据
     * @return 转换后的数据
     */
    @SuppressWarnings("deprecation")
    public static TimeInfo convertData(InfoSnippet infoSnippet, JSONObject obj) {
        // Fills the given snippet in place and wraps it in a new TimeInfo, so the caller's snippet
        // is the one stored in the result.
        TimeInfo info = new TimeInfo();
        MainStruct mainstruct = infoSnippet.getMainstruct();
        // Every downloaded item is stamped with the cloud channel and the current user as its
        // archive account.
        infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD);
        infoSnippet.setArchivedChannelAccount(TimeFlowServiceUtils.getCurrentUserId());

        // Categories 1 and 3 mirror the fields procSendCardRecord writes; any other category sets
        // none of these fields, only the common ones below.
        int dataType = obj.optInt("infocategory");
        if (dataType == 1) {     //非结构化信息为类别1
            mainstruct.put("localtitle", obj.optString("localtitle"));
            mainstruct.put("destpersonname", obj.optString("destpersonname"));
            mainstruct.put("procname", obj.optString("procname"));
            mainstruct.put("note", obj.optString("comment"));
            mainstruct.put("affipersonal", obj.optString("affipersonal"));
            mainstruct.put("processmark", true); // 是否已处理
            // A missing commemortime reads as 0 from optLong and is converted like any other
            // value.
            mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
            // calendartype is overwritten only when non-blank, so otherwise the value from
            // initInfoSnippet stays.
            if (obj.optString("calendartype") != null && !obj.optString("calendartype").trim().equals("")) {
                mainstruct.put("calendartype", obj.optString("calendartype"));
            }
            mainstruct.put("beforetimelen", obj.optInt("remindtime"));
            mainstruct.put("labeltime", OriDate.getDate(obj.optLong("createdtime")));
            mainstruct.put("eventname", obj.optString("eventname"));
            // Category 1 passes "commemortime" as the date used to compute a default cycle
            // selection.
            putCycle(mainstruct, obj, "commemortime");
        } else if (dataType == 3) {     //结构化信息为类别3
            mainstruct.put("localtitle", obj.optString("title"));
            mainstruct.put("procname", obj.optString("tripname"));
            mainstruct.put("affipersonal", obj.optString("createby"));
            mainstruct.put("destpersonname", obj.optString("destpersonname"));
            mainstruct.put("procstarttime", OriDate.getDate(obj.optLong("start")));
            mainstruct.put("procendtime", OriDate.getDate(obj.optLong("end")));
            mainstruct.put("labelpersonname", obj.optString("connectby"));
            mainstruct.put("phoneno", obj.optString("connectphone"));
            mainstruct.put("beforetimelen", obj.optInt("remindtime"));
            mainstruct.put("labeladdress", obj.optString("location"));
            mainstruct.put("note", obj.optString("comment"));
            mainstruct.put("processmark", true); // 是否已处理
            mainstruct.put("procstarttime_datetimetype", obj.optInt("starttimetype", 0));
            mainstruct.put("procendtime_datetimetype", obj.optInt("endtimetype", 0));
            // Category 3 uses the "start" time for the same purpose.
            putCycle(mainstruct, obj, "start");

        }
        // Set only when the key exists, so the caller can fall back to the record time when it is
        // absent.
        if (obj.has("createtime")) {
            mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createtime")));
        }
        if (obj.has("updatetime")) {
            mainstruct.put("updatedtime", OriDate.getDate(obj.optLong("updatetime")));
        }

        // The source ties the item back to its card id under a fixed channel, and its data keeps
        // the anchor flag.
        InfoSource source = new InfoSource();
        source.setSrcId(obj.optString("id"));
        source.setSrcChannel("OriTimeFlow");
        source.setSrcType(2);
        Map srcData = new HashMap<String, Boolean>();
        srcData.put("isPastAnchor", obj.optBoolean("ispastanchor"));
        source.setSrcData(srcData);
        infoSnippet.setSource(source);
        info.setInfoSnippet(infoSnippet);
        info.setAnchor(obj.optBoolean("ispastanchor"));
        info.setMainCardID(obj.optString("id"));                                    //智时卡ID
        // A missing source reads as "0".
        info.setSource(obj.optString("source", "0"));                            //智时卡来源
        info.setCompleteds(obj.optJSONObject("completed"));                        //完成
        info.setColors((obj.optJSONObject("colors")));                            //颜色
        info.setDeleteds((obj.optJSONObject("deleted")));                        //状态
        // The after-time length is set for every category except 1, with -1 when the body lacks
        // it.
        if (obj.optInt("infocategory") != 1) {
            info.setAfterTimeLen(obj.optInt("endremindtime", -1));
        }
        JSONObject origin = obj.optJSONObject("origin");
        if (origin != null) {
            info.setOrigin(origin);
        }
        JSONObject presrc = obj.optJSONObject("presrc");
        if (presrc != null) {
            info.setPresrc(presrc);
        }
        // morefields is never left null: a missing or non-object value becomes an empty object.
        if (obj.optJSONObject("morefields") == null) {
            info.setMoreFields(new JSONObject());
        } else {
            info.setMoreFields(obj.optJSONObject("morefields"));
        }

        return info;
    }

    /**
     * The record's cycle into the item (memorials and category 3). A missing selection comes from
     * the card's time, read under startKey.
     */
    private static void putCycle(MainStruct mainstruct, JSONObject obj, String startKey) {
        // Without a "cycle" object the mainstruct's cycle fields are left untouched.
        if (obj.optJSONObject("cycle") != null) {
            JSONObject cycleJson = obj.optJSONObject("cycle");
            int cycleid = cycleJson.optInt("cycleid");
            long cycleendtime = cycleJson.optLong("cycleendtime", 0);
            // 0 or less means no end time, matching the 0 that procSendCardRecord's putCycle sends
            // for a missing end.
            if (cycleendtime <= 0) {
                mainstruct.put("cycle_endtime", null);
            } else {
                mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
            }

            JSONObject subJson = cycleJson.optJSONObject("cycletype");
            int type = 0;
            int frequency = 0;
            String selection = null;
            // Without cycletype, selection stays null; with it, a missing selection reads as "",
            // and both count as missing below.
            if (subJson != null) {
                type = subJson.optInt("type", 0);
                frequency = subJson.optInt("frequency", 0);
                selection = subJson.optString("selection", "");
            }
            // For example cycleid 11 with selection "2", type 3 and frequency 1 stores "11-2",
            // unit 3 and frequency 1; without a selection it stores "11".
            if (cycleid == 11) {//自定义
                if (selection != null && !selection.isEmpty()) {
                    mainstruct.put("cycle_type", cycleid + "-" + selection);
                } else {
                    mainstruct.put("cycle_type", cycleid + "");
                }
                mainstruct.put("cycle_unit", type);
                mainstruct.put("cycle_frequency", frequency);
            } else {
                // A missing cycleid reads as 0 and is stored like any other id.
                if (selection != null && !selection.isEmpty()) {
                    mainstruct.put("cycle_type", cycleid + "-" + selection);
                } else {
                    // Outside cycleid 11, a missing selection is computed from the card's time.
                    // If none can be computed, only the bare cycleid is stored.
                    String defaultSelection = TimeFlowUtil.calcDefaultSelection(OriDate.getDate(obj.optLong(startKey)), cycleid);
                    if (defaultSelection != null && !defaultSelection.isEmpty()) {
                        mainstruct.put("cycle_type", cycleid + "-" + defaultSelection);
                    } else {
                        mainstruct.put("cycle_type", cycleid + "");
                    }
                }
            }
        }
    }

    /**
     * Builds a color config from a downloaded body, the inverse of procSendColorRecord's body; a
     * missing updatetime reads as 0.
     */
    public static TimeFlowConfig converData(JSONObject obj) {
        TimeFlowConfig data = new TimeFlowConfig();
        data.setId(obj.optString("id"));
        data.setDispname(obj.optString("dispname"));
        data.setStatus(obj.optString("status"));
        data.setUpdateTime(OriDate.getDate(obj.optLong("updatetime")));
        if (obj.optJSONObject("morefields") == null) {
            data.setMorefields(new JSONObject());
        } else {
            data.setMorefields(obj.optJSONObject("morefields"));
        }
        return data;
    }

    /**
     * 为信息卡添加使用记录，已存在相同dataid的记录时不重复添加
     *
     * @param dataId 信息卡ID
     * @param obj    使用记录数据包
     * @return 添加记录是否成功
     */
    private boolean addUseRecord(String dataId, JSONObject obj) {
        // ret starts true, so a missing info item, an existing record or an exception before the
        // add all report success.
        boolean ret = true;
        try {
            InfoSnippet info = this.getISById(dataId);
            if (info == null) {
                return ret;
            }

            //查询是否有重复记录
            JSONObject requestdata = new JSONObject();
            // Single quotes in the id are doubled before it is placed in the query condition.
            requestdata.put("condition", "dataid ='" + StringUtils.replace(dataId, "'", "''") + "'");
            JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords", requestdata, true);
            // Any existing use record whose dataid equals the given id stops the add, so at most
            // one is added per id.
            boolean exist = (recordArray.length() > 0);
            if (exist)
                return true;

            UseRecord record = new UseRecord();
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDataid(obj.optString("dataid"));
            record.setDestorganization(obj.optString("destorganization"));
            record.setDestpersonname(obj.optString("personname"));
            record.setIsid(dataId);
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            record.setProcessmark(true);
            record.setSharechannel(obj.optString("sharechannel"));
            // syscall is mapped through SysCallType.getType, with "" when absent.
            record.setSyscall(SysCallType.getType(obj.optString("syscall", "")));
            record.setType(UserecordType.USED);
            record.setUseFormat(obj.optInt("useformat"));


            JSONObject requestdata2 = new JSONObject();
            requestdata2.put("infoid", dataId);
            requestdata2.put("userecord", record);
            // The add result comes back from the service as a Boolean and becomes the return
            // value.
            ret = (Boolean) Service.execute("OriExplorerService.addIsLocalRecord", requestdata2, true);
            logger.info("add userecord ret : " + ret);
        } catch (Exception e) {
            logger.error(com.dordenia.platform.util.log.OriLog.logStack(e));
        }
        return ret;
    }

    /**
     * 使用信息卡ID查找信息卡
     *
     * @param srcId 信息卡ID
     * @return 对应的信息卡Info Snippet
     */
    public InfoSnippet getISById(String srcId) {
        // 转义单引号，防止拼接查询条件时被注入
        String condition = String.format("infoid='%s'", StringUtils.replace(srcId, "'", "''"));
        // Only the first match is returned; null or empty results give null.
        List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
        if (lookInfosnippets != null && !lookInfosnippets.isEmpty()) {
            return lookInfosnippets.get(0);
        }

        return null;
    }

    /**
     * 由智时卡记录获取其在信息管理器中的path
     *
     * @param infoSnippet 智时卡数据对应的信息卡
     * @return 智时卡对应的信息卡在信息管理器中的父节点ID
     */
    public String getInfoPath(InfoSnippet infoSnippet) {
        // The first parent id is taken as the card's path; a missing node or an empty parent list
        // throws, which procSendCardRecord's try turns into a logged error.
        Percnode pcnode = OISEditorProcessor.getPercNode("", infoSnippet.getNodeid(), false, false);
        return pcnode.getParentIdList().get(0);
    }

    /**
     * 获取信息管理器中path对应的默认文件夹
     *
     * @param nodeId           信息管理器中的path
     * @param containsDisabled 是否包含未启用的节点
     * @return 信息管理器中path对应的默认文件夹，即第一个非用户自定义的子节点
     */
    public String getDefaultChild(String nodeId, boolean containsDisabled) {
        // For example children [user-defined A, B, C] give B; null comes back when every child is
        // user-defined, there are no children, or the lookup throws, such as for an unknown id.
        try {
            Percnode percNode = OISEditorProcessor.getPercNode("", nodeId, false, containsDisabled);
            List<Percnode> children = percNode.getChildren();
            for (Percnode p : children) {
                if (!p.isIsUserDefined()) {
                    return p.getId();
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * 发送同步消息到消息中心
     *
     * @param id      消息ID，不为空时先删除同ID的旧消息
     * @param content 消息内容
     * @param action  点击消息时执行的动作
     */
    public void sendSyncMsgCenter(String id, String content, String action) {
        Message message = new Message();
        // With an empty id nothing is deleted and the message keeps whatever id it was given by
        // default.
        if (!StringUtils.isEmpty(id)) {
            MessageCenter.getInstance().deleteMessageById(id, true);
            message.setId(id);
        }
        try {
            message.setSource("OriTimeFlow");
            message.setDestination("System");
            message.setGroupId(1);
            message.setModuleId("OriTimeFlow");
            message.setBizType(8);

            message.setTitle(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Sync_MsgCenter_Title"));
            message.setContent(content);
            // The command opens the module's action when the message is clicked, passing a single
            // false parameter.
            JSONObject command = new JSONObject();
            JSONArray params = new JSONArray();
            params.put(Boolean.FALSE);
            command.put("params", params);
            command.put("appname", "OriTimeFlow");
            command.put("action", action);
            command.put("openflag", true);
            message.setCommand(command.toString());
            message.setDataType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);

            MessageCenter.getInstance().sendMessage(message);
        } catch (JSONException ex) {
            logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
        }
    }

    /**
     * 按类型对实体记录进行分页
     *
     * @param records 需要分页的实体记录
     * @return 分页完成后的实体记录
     */
    public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records) {
        // Card records of this module fill pages keyed 0, 1, 2 and so on, and all its other
        // records form one last page; records of other modules are dropped. For example 1200 cards
        // and 30 others give {0:500, 1:500, 2:200, 3:30}.
        HashMap<Integer, List<BaseRecord>> ret = new HashMap<Integer, List<BaseRecord>>();
        if (null == records || records.isEmpty()) {
            return ret;
        }

        Integer index = 0;
        List<BaseRecord> otherRecords = null;
        List<BaseRecord> cardRecords = null;
        for (BaseRecord record : records) {
            String moduleId = record.getModuleId();
            String dataType = record.getDataType();
            if ("a3447940-3682-1350-c354-47e751052".equals(moduleId)) {
                // 智时卡记录按PAGE_COUNT分页，其他记录放在最后一页
                if ("1".equals(dataType)) {
                    // A new page starts when there is none yet or the current one holds PAGE_COUNT
                    // records.
                    if (cardRecords == null || cardRecords.size() >= PAGE_COUNT) {
                        cardRecords = new ArrayList<BaseRecord>();
                        cardRecords.add(record);
                        // The index advances right after a page is stored, so it always names the
                        // next free key.
                        ret.put(index++, cardRecords);
                    } else {
                        cardRecords.add(record);
                    }
                } else {
                    if (otherRecords == null) otherRecords = new ArrayList<BaseRecord>();
                    otherRecords.add(record);
                }
            }
        }
        // No last page is added when there are no other records; empty input gives an empty map.
        if (otherRecords != null)
            ret.put(index, otherRecords);
        return ret;
    }

    /**
     * Takes no action when a sync starts.
     */
    @Override
    public void startSync() {

    }

    @Override
    public SyncTaskGroup createSyncTaskGroup() {
        // Task grouping is left to the shared utility.
        return CloudDataSyncUtil.createSyncTaskGroup(true);
    }

    /**
     * Applies downloaded color configs; only ids put in failMap are returned, and unlike card
     * failures they are not cached for completeSync's count.
     */
    private List<String> procReceiveColorRecords(List<BsnData> bsnDataList, List<BaseRecord> records) {
        List<String> result = new ArrayList<String>();
        Map<String, Integer> failMap = new HashMap<String, Integer>();
        for (BaseRecord record : records) {
            if (syncService.isSyncAbort("a3447940-3682-1350-c354-47e751052")) break;
            String dataId = record.getDataId();
            int recordType = record.getRecordType();
            String dataType = record.getDataType();
            if (recordType == 3) {
                // A deletion removes the local config directly and is never reported as failed.
                TimeFlowServiceUtils.deleteTimeFlowConfig(dataId, 1);
            } else if (recordType == 1
                    || recordType == 2) {
                BsnData bsnData = null;
                for (BsnData b : bsnDataList) {
                    if (b.getDataId().equals(dataId)) {
                        bsnData = b;
                        break;
                    }
                }
                // A missing package is only logged, so the record is neither returned nor counted.
                if (bsnData == null) {
                    logger.error("TimeFlow color sync download error! Can't find BsnData that dataId is " + dataId);
                } else {
                    try {
                        if (syncService.isSyncAbort("a3447940-3682-1350-c354-47e751052")) {
                            failMap.put(dataId, 2);
                            continue;
                        }
                        String srcData = bsnData.getDataContent();
                        JSONObject data = new JSONObject(srcData);
                        JSONObject dataBody = data.optJSONObject("data");
                        JSONObject version = data.optJSONObject("version");
                        if (version != null) {
                            // Colors check the minimum version with type 0, matching the 0 used
                            // when sending them.
                            if (!DataVersionHandler.checkMinSupport(dataType, version.optInt("min"), 0)) {
                                logger.error("The received data min version more than local current version , data :" + data.toString());
                                failMap.put(dataId, 3);
                                continue;
                            }
                        }
                        dataBody = DataVersionHandler.handleReceiveData(dataBody, dataType);
                        boolean create = false;
                        // The stored config is replaced by the converted body whether or not one
                        // existed.
                        TimeFlowConfig config = TimeFlowServiceUtils.getTimeFlowConfig(dataId);
                        if (config == null) {
                            create = true;
                        }
                        config = converData(dataBody);
                        TimeFlowServiceUtils.setTimeFlowConfig(config, 1);
                    } catch (Throwable ex) {
                        logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
                        failMap.put(dataId, 2);
                    }
                }
            } else {
                // Any record type other than 1, 2 or 3 is marked with code 2.
                failMap.put(dataId, 2);
            }
        }
        if (!failMap.isEmpty()) {
            for (String k : failMap.keySet()) {
                result.add(k);
            }
        }
        return result;
    }

    /**
     * Mirrors procSendCardRecord for color configs, but the package is not cached, so completeSync
     * never records color upload failures.
     */
    private BsnData procSendColorRecord(BaseRecord record) {
        BsnData bsnData = new BsnData();
        bsnData.setDataId(record.getDataId());
        int recordType = record.getRecordType();
        //删除不处理，记录已经删除
        if (recordType == 3) {
            // Deletions carry no content and are skipped.
            return null;
        }
        String dataId = record.getDataId();
        TimeFlowConfig config = TimeFlowServiceUtils.getTimeFlowConfig(dataId);
        if (config == null) {
            logger.error("TimeFlow color sync upload error! The data is not found. dataId = " + dataId);
            return null;
        }
        try {
            JSONObject dataBody = new JSONObject();
            dataBody.put("id", config.getId());
            dataBody.put("dispname", config.getDispname());
            dataBody.put("status", config.getStatus());
            // A null update time throws here; the package is then returned with its content unset.
            dataBody.put("updatetime", config.getUpdateTime().getTime());
            // Wrapped for data type "8" with type 0, matching the version check in
            // procReceiveColorRecords.
            JSONObject data = DataVersionHandler.handleSendData(dataBody, "8", 0);
            bsnData.setDataContent(data.toString());
        } catch (Exception ex) {
            logger.error(com.dordenia.platform.util.log.OriLog.logStack(ex));
        }
        return bsnData;
    }
}
