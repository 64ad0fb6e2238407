/*
 * Implements the sync module accessor for one module id: it builds the task group to sync, tracks
 * how many records failed in the last run, posts message-center notices and reads failure details
 * from a JSON file. The lifecycle hooks startSync, completeSync and sendAbnormalAbortMsg act only
 * when isAppSync is true. startSync and completeSync write the static lastSyncFailedCount, and
 * CloudDataSyncController reads it to pick the completion state it shows. getFailedDetail is
 * static and is called from the controller's failure-detail view.
 */
package com.dordenia.app.explorer.percept.sync;

import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.CommonSyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudDataSyncAccessor implements ICloudDataSyncModuleAccessor {

    /**
     * Decides through isAppSync whether the lifecycle hooks do anything and which task layout
     * createSyncTaskGroup builds; it must not be null, because isAppSync calls equals on it.
     */
    private String moduleId;

    public CloudDataSyncAccessor(String moduleId) {
        this.moduleId = moduleId;
    }

    public List<String> handleBusinessDatas(List<File> dataFiles, List<BaseRecord> records) {
        return null;
    }

    public List<File> getBusinessDatas(List<BaseRecord> records) {
        return null;
    }

    /**
     * Resets the shared failure count when an app-level sync begins, so a count left from the
     * previous run doesn't affect the completion state of this one.
     */
    public void startSync() {
        if (isAppSync()) {
            lastSyncFailedCount = 0;

        }
    }

    /**
     * Expects the failed-record count as the first array element; optInt gives 0 when it is
     * absent, and then no failure notice is posted. The old failure notice is deleted first so
     * only one is kept. The abort notice is cleared at the end because the sync finished. Example:
     * arr [3] sets lastSyncFailedCount to 3 and posts a notice whose command runs
     * openSyncFailedDetail in OriExplorer.
     */
    public void completeSync(JSONArray arr) {
        if (isAppSync()) {
            int failedCount;
            MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_INFO);
            failedCount = arr.optInt(0);
            lastSyncFailedCount = failedCount;
            if (failedCount > 0)
                notifySyncMsgCenter(MSGID_FAILED_INFO, failedCount, "openSyncFailedDetail", "OriExplorer");

            //清除异常中止的提示消息
            MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_ABNORMAL);
        }
    }

    /**
     * Replaces any earlier abort notice with a fresh one carrying count 0, whose command selects
     * the sync settings item in OriSetting.
     */
    public void sendAbnormalAbortMsg() {
        if (isAppSync()) {
            //清除旧的异常中止提示消息
            MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_ABNORMAL);
            notifySyncMsgCenter(MSGID_FAILED_ABNORMAL, 0, "selectLeftMenuItem", "OriSetting");
        }
    }

    public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> syncBaseRecordList) {
        return null;
    }

    /**
     * Add SyncTaskGroup list according to module's sync configuration
     */
    public SyncTaskGroup createSyncTaskGroup() {
        // For the app id, the group holds three tasks keyed 1 to 3: the editor task from
        // OISEditorProcessor and two CommonSyncTasks with their own module ids.
        // CloudDataSyncController.startDataSync builds the same three tasks. Any other id gets a
        // single editor task, retagged with this accessor's moduleId.
        if (isAppSync()) {
            SyncTaskGroup syncGroup = new SyncTaskGroup();
            syncGroup.setSyncType(1);
            syncGroup.setModuleId("a3447940-3682-1350-c354-47e751050");
            // 生产任务组
            SyncTask isSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751050");
            isSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
            CommonSyncTask tfSyncTask = new CommonSyncTask();
            tfSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
            CommonSyncTask contactsSyncTask = new CommonSyncTask();
            contactsSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            syncGroup.addSyncTask(1, isSyncTask);
            syncGroup.addSyncTask(2, tfSyncTask);
            syncGroup.addSyncTask(3, contactsSyncTask);

            return syncGroup;
        } else {
            SyncTaskGroup syncGroup = new SyncTaskGroup();
            syncGroup.setSyncType(1);
            syncGroup.setModuleId(this.moduleId);

            // 生产任务组
            SyncTask isSyncTask = OISEditorProcessor.createSyncTask("76c295a8-c1e7-406f-8842-05149d4867af");

            syncGroup.addSyncTask(1, isSyncTask);
            isSyncTask.setModuleId(this.moduleId);

            return syncGroup;
        }
    }

    /**
     * True only when moduleId equals the fixed app module id.
     */
    private boolean isAppSync() {
        return this.moduleId.equals("a3447940-3682-1350-c354-47e751050");
    }

    /**
     * Fixed message ids let completeSync and sendAbnormalAbortMsg delete the previous notice by id
     * and replace it, instead of piling up new ones.
     */
    public static final String MSGID_FAILED_INFO = "5f5c95540dd5ff653b9e9988";
    public static final String MSGID_FAILED_ABNORMAL = "5f5c95540dd5ff653b9e9989";
    /**
     * Read by getFailedDetail; the path is built from the app data directory using the platform
     * separator.
     */
    public static final String FAILEDRECORDSPATH = DordeniaDataUtils.DIR_DORDENIA_APPS + "explorer"
            + DordeniaDataUtils.FILE_SEPARATOR + "infosync_failed"
            + DordeniaDataUtils.FILE_SEPARATOR + "failedRecords.json";

    /**
     * Builds a notice whose content is JSON {"failedCount": n} and whose command JSON holds
     * appname, params, action (empty string when null) and openflag true. For OriExplorer, params
     * holds a single false; for any other app it holds an object whose itemid points at the sync
     * settings page. Any exception while building or sending is logged and not rethrown.
     */
    public static void notifySyncMsgCenter(String msgId, int failedCount, String action, String appName) {
        try {
            Message msg = new Message();
            msg.setModuleId("OriExplorer");
            msg.setGroupId(5);
            msg.setBizType(3);
            msg.setSource("OriExplorer");
            msg.setDestination("System");
            msg.setDataType(0);
            msg.getBroadcastPolicy().setType(0);
            msg.getNotifyUserPolicy().setType(2);
            msg.setId(msgId);
            msg.setTitle("sync");
            JSONObject json = new JSONObject();
            json.put("failedCount", failedCount);
            msg.setContent(json.toString());
            JSONObject cmd = new JSONObject();
            cmd.put("appname", appName);
            JSONArray params = new JSONArray();
            if (appName.equals("OriExplorer")) {
                params.put(Boolean.FALSE);
            } else {
                JSONObject param = new JSONObject();
                param.put("itemid", "OriSetting.SyncSettingPage");
                params.put(param);
            }
            cmd.put("params", params);
            cmd.put("action", action == null ? "" : action);
            cmd.put("openflag", true);
            msg.setCommand(cmd.toString());
            MessageCenter.getInstance().sendMessage(msg);
        } catch (Exception e1) {
            OriLog.getLogger(CloudDataSyncAccessor.class).error(OriLog.logStack(e1));
        }
    }

    /**
     * Public and static: written by startSync and completeSync, read by CloudDataSyncController to
     * choose state 12 over 11 after a successful sync.
     */
    public static int lastSyncFailedCount = 0;

    /**
     * Parses the file as a JSON array of entries and groups them by SyncFailedType, skipping
     * entries whose failedType code maps to null. Each entry's dataView becomes an IsView: infoid
     * becomes id, infotype is set to 0 and modifydate is parsed into updatedtime. A missing file
     * gives an empty map. An exception while reading or parsing ends the loop, and the entries
     * gathered so far are returned.
     */
    public static Map<SyncFailedType, List<IsView>> getFailedDetail() {
        Map<SyncFailedType, List<IsView>> detail = new HashMap<>();

        try {
            File file = new File(FAILEDRECORDSPATH);
            if (file.exists()) {
                JSONArray failedArr = new JSONArray(FileUtils.readFromFile(FAILEDRECORDSPATH, "UTF-8"));
                if (failedArr.length() > 0) {
                    for (int i = 0; i < failedArr.length(); i++) {
                        JSONObject jsono = failedArr.optJSONObject(i);
                        SyncFailedType failedType = SyncFailedType.getByCode(jsono.optInt("failedType"));
                        if (failedType != null) {
                            List<IsView> list = detail.get(failedType);
                            // Creates each type's list on first use, so later entries of the same
                            // type append to it.
                            if (list == null) {
                                list = new ArrayList<>();
                                detail.put(failedType, list);
                            }
                            JSONObject dataView = jsono.optJSONObject("dataView");
                            IsView tempView = new IsView();
                            tempView.put("id", dataView.opt("infoid"));
                            tempView.put("nodeid", dataView.opt("nodeid"));
                            tempView.put("localtitle", dataView.opt("localtitle"));
                            tempView.put("infotype", 0);
                            tempView.put("updatedtime", DataStoreUtil.getDateFromString(dataView.optString("modifydate")));
                            tempView.put("dformat", dataView.opt("dformat"));
                            list.add(tempView);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return detail;
    }

}
