package com.dordenia.app.explorer.business;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.recyclebin.RecycleBinManager;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.util.OldDataUtil;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageServiceUser;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * Wraps calls to the PIPS service for info snippets, attachments and the background scheduler.
 * Each call builds its URL from the current user token, and every method reports failure by return
 * value and log rather than by throwing.
 */
public class ExplorerPipsManager {

    /**
     * One converter is shared by all instances, so it is used from every caller of this class.
     */
    private static JDataConverter jConverter = new JDataConverter();
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);

    /**
     * Returns true only on return code 200. Any other code, or any exception, is logged and gives
     * false.
     */
    public boolean postSaveIsData(String infoid)
    {
        try
        {
            log.info("execute postSaveIsInfo : " + infoid);
            StringBuilder url = new StringBuilder();
            url.append("/proc/postSaveIsInfo");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200)
            {
                return true;
            }
            else
            {
                log.error("postSaveIsData error:" + response.getReturnMsg());
            }
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Same contract as stopscheduler: true only on code 200, otherwise false after logging.
     */
    public boolean startscheduler() {
        try
        {
            log.info("execute resumeScheduler:启动后台定时任务的执行！");
            StringBuilder url = new StringBuilder();
            url.append("/proc/resumeScheduler");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200)
            {
                log.info("execute resumeScheduler:true");
                return true;
            }
            else
            {
                log.error("resumeScheduler error:" + response.getReturnMsg());
            }
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    public boolean stopscheduler() {
        try
        {
            log.info("execute pauseScheduler:暂停后台定时任务的执行！");
            StringBuilder url = new StringBuilder();
            url.append("/proc/pauseScheduler");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200)
            {
                log.info("execute pauseScheduler:true");
                return true;
            }
            else
            {
                log.error("pauseScheduler error:" + response.getReturnMsg());
            }
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 恢复信息
     */
    public boolean restoreInfoSnippet(String infoid) {
        InfoSnippet is = getInfoSnippet(infoid, "");
        if (is == null) return false;
        if (is.isDelete() == false) return true;
        try {
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoid);
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&fakedelete=");
            // The restore is sent as an HTTP DELETE with fakedelete set to 3.
            url.append("3");
            PipsResponse response = PipsClientUtil.delete(url.toString());
            if (response.getReturnCode() == 200) {
                // The same timestamp goes to the node update time and to the sync record, so both
                // carry one restore time.
                Date recordTime = new Date();
                updateNodeInfoUpdTime(is, recordTime);
                // Serial and version grouping are cleared before the info is cached and regrouped,
                // so the cache and group never see the old values.
                is.setSerialGroupId("");
                is.setVersionGroupId("");
                is.setSerialNo(0);
                is.setVersionName("");
                ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, true);
                ExplorerInfoGroupManager.getInstance().addInfoToGroup(is);
                RecycleBinManager.getInstance().recordDataRestore(infoid);
                // Runs only when the info carries use or share records. The stored userecord
                // column is emptied first, then each record held in memory is written back one at
                // a time.
                if ((is.getUserecords() != null && is.getUserecords().isEmpty() == false) || (is.getSharerecords() != null && is.getSharerecords().isEmpty() == false)) {
                    SQLStorageServiceUser.getInstance().executeSQL("update pips.infopiece set userecord = null where infoid = '" + infoid.replace("'", "''") + "'");
                    if (is.getUserecords() != null && is.getUserecords().isEmpty() == false) {
                        for (UseRecord useRecord : is.getUserecords()) {
                            this.getInstance().addIsLocalRecord(infoid, useRecord);
                        }
                    }
                    if (is.getSharerecords() != null && is.getSharerecords().isEmpty() == false) {
                        for (ShareRecord shareRecord : is.getSharerecords()) {
                            this.getInstance().addIsShareRecord(infoid, shareRecord);
                        }
                    }
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("tpid", is.getProperty().get("timeperiod"));
                params.put("inhertitle", is.getProperty().get("inhertitle"));
                params.put("infocat", is.getProperty().get("infocat"));
                params.put("semantic", is.getProperty().get("semantic"));
                params.put("isid", infoid);
                params.put("info", is);
                ExplorerSyncManager.getInstance().recordInfoRestore(is, recordTime);
                // Listeners receive the restored info and its property values under the keys built
                // above.
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent("OriExplorer", 25, params));
                return true;
            } else {
                log.error("restoreInfoSnippet error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    public InfoSnippet getInfoSnippet(String infoid, String tpid) {
        return getInfoSnippet(infoid, tpid, false);
    }

    /**
     * Returns null on any failure: an empty body or array, a failed conversion, no usable
     * template, or an exception. Callers must check for null.
     */
    public InfoSnippet getInfoSnippet(String infoid, String tpid, boolean checkOldZipTodo) {
        long lastTimeMillis = System.currentTimeMillis();
        try {
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoid);
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            long currentTimeMillis = System.currentTimeMillis();
            long usetime = currentTimeMillis - lastTimeMillis;
            log.debug("getInfoSnippet get info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;
            if (PipsUtil.isBodyNotEmpty(response) == true) {
                String jsonret = response.getBody();
                JSONArray array = new JSONArray(jsonret);
                // Only the first element of the returned array is used.
                if (array.length() > 0) {
                    JSONObject json = (JSONObject) array.get(0);
                    InfoSnippet info = null;
                    info = (InfoSnippet) jConverter.JsonToEntity(json, InfoSnippet.class);
                    if (info == null) return null;


                    // A missing node id is derived from the full path list. An empty list yields
                    // "", which is not null, so nodeid becomes "" and the id list "[]".
                    if (info.getNodeid() == null || info.getNodeid().isEmpty()) {
                        log.debug("info.getNodeid() == null " + info.toString());
                        String nodeidByFullpathlist = getNodeidByFullpathlist(info.getFullpathList());
                        if (nodeidByFullpathlist != null) {
                            info.setNodeid(nodeidByFullpathlist);
                            info.setNodeIdList("[" + nodeidByFullpathlist + "]");
                        }
                    }


                    Istemplate istemplate = null;
                    // A deleted info takes its template from its recycle-bin record. A live one
                    // takes it from its node. Without a template the whole result is null.
                    if (info.isDelete() == true) {
                        DeleteRecord recordDel = RecycleBinManager.getInstance().getRecordByDataid(info.getId());
                        if (recordDel != null && recordDel.getTemplateid() != null && recordDel.getTemplateid().isEmpty() == false) {
                            istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormatByTemplateId(recordDel.getTemplateid());
                        }
                    } else {
                        istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(info.getNodeid());
                    }
                    if (istemplate == null) return null;
                    info.setIstemplate(istemplate);


                    JSONObject jsonMain = new JSONObject(json.optString("structeddata"));
                    MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(jsonMain, MainStruct.class, istemplate.getMainstructtpl());
                    info.setMainstruct(mainstruct);


                    // Persons are matched by a sceneid that starts with the info id. Single quotes
                    // are doubled to keep the SQL literal intact.
                    JSONObject queryPerson = ExplorerPersonManager.getInstance().queryPerson("sceneid like '" + info.getId().replace("'", "''") + "%'");
                    if (queryPerson.optInt("returncode") == 1) {
                        JSONArray optJSONArray = queryPerson.optJSONArray("result");
                        if (null != optJSONArray) {
                            List<JSONObject> list = optJSONArray.getList();
                            if (null != list) {
                                info.setPersons((ArrayList) list);
                                if (PercNodeHelper.isToDoNode(mainstruct.get("infocat").toString())) {//todo数据
                                    PipsUtil.handleTodoDestPersonname(info);
                                }
                            }
                        }
                    }

                    String propertyStr = json.optString("property");
                    // The property column counts as current only if it contains the main struct's
                    // updatedtime. Otherwise it is re-read with retries.
                    if (propertyStr == null || propertyStr.isEmpty() || propertyStr.contains(jsonMain.optString("updatedtime")) == false) {
                        propertyStr = getProperty(infoid, jsonMain);
                    }


                    JSONObject jsonPro = new JSONObject(propertyStr);
                    Property property = (Property) jConverter.JsonToEntity(jsonPro, Property.class, istemplate.getPropertytpl());
                    info.setProperty(property);
                    ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
                    ruleEngine.handleGetInfoSnippet(tpid, info);

                    if (checkOldZipTodo == true) {
                        handleOldZipTodo(info);
                    }
                    return info;
                }

            } else {
                log.error("info get error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    public void handleOldZipTodo(InfoSnippet info) {
        if (PercNodeHelper.isToDoNode(info.getMainstruct().get("infocat").toString()) == false) return;//不是todo
        String dformat = (String) info.getMainstruct().get("dformat");
        if (dformat == null || dformat.isEmpty()) return;//没有附件
        if ("zip".equals(dformat) == false) return;//不是zip
        long dsize = getInfoUnstruDataSize(info.getMainstruct().get("dsize"));
        log.info("handleOldZipTodo dsize=" + dsize + ", infoid:" + info.getId());
        Date createDate = info.getCreateDate();
        List<TravelRecord> travelrecords = info.getTravelrecords();
        // The archive time of the first travel record, when present, replaces the creation date in
        // the old-data check.
        if (travelrecords != null && travelrecords.isEmpty() == false) {
            if (travelrecords.get(0).getArchivedtime() != null) {
                createDate = travelrecords.get(0).getArchivedtime();
            }
        }
        // A size of 0 clears dformat in both property and main struct, then the info is saved.
        if (dsize == 0) {//原数据被删除或dsize错误
            info.getProperty().put("dformat", "");
            info.getMainstruct().put("dformat", "");
        } else {//原数据存在
            if (OldDataUtil.isOldTodoInfo(createDate) == false) {//以前不存在这种错误数据，所以不用处理
                log.info("handleOldZipTodo: not need update dformat, infoid:" + info.getId());
                return;
            }
            //step1. download zip file
            String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "handle-" + String.valueOf(System.currentTimeMillis()) + "." + dformat;
            boolean loadUnstruData = loadUnstruData(info.getId(), filepath);
            if (loadUnstruData == true) {
                //setp2. check zip file
                if (OldDataUtil.zipIsImglist(filepath) == false) {
                    log.info("handleOldZipTodo zip Not IsImglist," + info.getId());
                    return;
                }
                //step3. update info dformat=imglist
                log.info("handleOldZipTodo zipIsImglist," + info.getId());
                info.getProperty().put("dformat", "imglist");
                info.getMainstruct().put("dformat", "imglist");
                ExplorerSyncManager.getInstance().recordUnstructUpd(info.getId(), info.getNodeid(), info.getModifyDate());
            } else {
                log.info("handleOldZipTodo loadUnstruData fail," + info.getId());
                info.getProperty().put("dformat", "");
                info.getMainstruct().put("dformat", "");
            }
        }
        log.info("handleOldZipTodo ,start updateInfoSnippet " + info.getId());
        // Reached only after dformat has been changed above: cleared, or set to "imglist".
        updateInfoSnippet(info, "OriExplorer");
    }


    /**
     * Null gives 0. Any other value must print as a whole number, so "2048" gives 2048, while "2k"
     * throws NumberFormatException.
     */
    public static long getInfoUnstruDataSize(Object dsize) {
        long ret = 0;
        if (dsize != null)
            ret = Long.parseLong(String.valueOf(dsize));
        return ret;
    }

    private String getNodeidByFullpathlist(String fullpathlist) {

        // Empty or null gives "". Otherwise the text between the first character and the first '}'
        // is used, so "{x}{y}" gives "x". A value with no '}' makes substring throw.
        if (fullpathlist == null || fullpathlist.isEmpty()) {
            return "";
        } else {
            // text between the first character and the first '}'
            fullpathlist = fullpathlist.substring(1, fullpathlist.indexOf('}'));
            return PercNodeHelper.getNodeidByPath(fullpathlist);
        }
    }

    private String getProperty(String infoid, JSONObject jsonMain) {
        // At most 20 reads. The first is preceded by 10 ms and each stale read by 100 ms, so the
        // worst case is about 2 s. An exception skips the sleep and goes straight to the next
        // attempt.
        int count = 0;
        String propertyStr = "{}";
        while (count < 20) {
            try {
                if (++count == 1) Thread.sleep(10);
                JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select infoid,property from pips.infopiece where infoid='" + infoid.replace("'", "''") + "'");
                JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
                propertyStr = jsonInfoid.optString("property");
                if (propertyStr.isEmpty() || propertyStr.contains(jsonMain.optString("updatedtime")) == false) {
                    log.info("retry getProperty " + count + " times,failed");
                    Thread.sleep(100);
                    continue;
                } else {
                    log.info("retry getProperty " + count + " times,success");
                    break;
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // If every attempt fails, the last value read is returned even when stale, and an empty
        // one becomes "{}" so the caller can always parse it.
        if (propertyStr.isEmpty()) propertyStr = "{}";
        return propertyStr;
    }

    public boolean saveUnstruData(UnstruData data, String nodeId) {
        long lastTimeMillis = 0;
        long currentTimeMillis = 0;
        long usetime = 0;
        try {
            if (data == null) {
                return false;
            }
            // An empty path means the attachment is removed. This returns true even when there is
            // no info id to delete from.
            if (data.getPath() == null || data.getPath().isEmpty()) {//删除附件
                if (data.getInfoId() != null && data.getInfoId().isEmpty() == false) {
                    deleteUnstruData(data.getInfoId(), true);
                    return true;
                }
                return true;
            }
            File file = new File(data.getPath());
            log.info("start saveUnstruData,filepath:" + data.getPath() + " ,filesize:" + OFileTool.getFileSize(file));
            if (file.exists() == false) {
                log.error("before backup,saveUnstruData error,file not exist:" + data.getPath());
                return false;
            }

            // On a successful backup the backup copy is uploaded instead of the given file. If the
            // backup fails, the original file is still uploaded.
            boolean needBackup = needBackup(data.getPath());
            if (needBackup) {
                lastTimeMillis = System.currentTimeMillis();
                String backupFilepath = backupUnstruData(data.getInfoId(), data.getPath());
                if (backupFilepath != null && backupFilepath.isEmpty() == false) {//备份成功
                    log.info("backupUnstruData success,infoid:" + data.getInfoId());
                    file = new File(backupFilepath);
                    data.setPath(backupFilepath);
                } else {
                    log.error("backupUnstruData failed,infoid:" + data.getInfoId());
                }
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.debug("0 saveUnstruData backupUnstruData usetime:" + usetime + " ms.");
            }

            // Checked again because the path may now point at the backup copy.
            if (file.exists() == false) {
                log.error("before savetopips,saveUnstruData error,file not exist:" + data.getPath());
                return false;
            }

            lastTimeMillis = System.currentTimeMillis();
            // A missing modify date defaults to now. The same date is sent to the service and
            // recorded for sync.
            if (data.getModifyDate() == null) {
                data.setModifyDate(new Date());
            }
            data.setOrignalFilePath(file.getParent());
            data.setOrignalFileName(file.getName());
            StringBuilder url = new StringBuilder();
            url.append("/data/");
            url.append(data.getInfoId());
            // The original path is sent with a trailing separator.
            String filepat = data.getOrignalFilePath() + File.separator;
            Part[] parts = {new StringPart("token", PipsUserManageService.getInstance().getToken()), new StringPart("originalfilepath", filepat), new StringPart("originalfilename", data.getOrignalFileName()), new StringPart("modifydate", DataStoreUtil.getStringFromDate(data.getModifyDate())), new StringPart("updateudata", "1")};
            PipsResponse response = PipsClientUtil.postBigBinary(url.toString(), parts);
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.debug("1 saveUnstruData saveToPips usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;
            // The thumbnail and sync record are updated only after the upload succeeds.
            if (response.getReturnCode() == 200) {
                updateThumbImage(data);
                ExplorerSyncManager.getInstance().recordUnstructUpd(data.getInfoId(), nodeId, data.getModifyDate());
                log.info("complete saveUnstruData");
                return true;
            } else {
                log.error("saveUnstruData error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }


    public boolean needBackup(String filePath) {
        String extensionName = OFileTool.getExtensionName(filePath);
        if (extensionName == null || extensionName.isEmpty()) {//错误的文件路径
            log.info("error filePath when check needBackup :" + filePath);
            return false;
        }
        // Only the extension is lowercased, so list entries match only if they are lowercase
        // themselves. An empty or missing list means every file with an extension is backed up.
        List<String> unableNewTypes = ToolManager.getToolManager().getUnableNewExtensions();
        if (unableNewTypes != null && unableNewTypes.isEmpty() == false) {//不能版本管理的格式
            if (unableNewTypes.contains(extensionName.toLowerCase())) {//不能版本管理的格式
                log.info("filetype " + extensionName + " does not need backup.");
                return false;
            }
        }
        return true;
    }

}
