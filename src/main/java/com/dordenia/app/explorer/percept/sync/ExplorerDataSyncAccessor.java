/*
 * Plugs a module into the cloud data sync framework. The hooks that receive business data,
 * business files and record pages return null. Behaviour splits on whether the `moduleId` passed
 * in equals one fixed id. For that id, `startSync` and `completeSync` track the failed count in a
 * static field and post or clear a message-center notice, `getMessageId` supplies fixed message
 * ids, and `createSyncTaskGroup` builds six tasks; any other id gets a two-task group. The static
 * helpers build the notice message and read the failed-record JSON file back into lists grouped by
 * failure type.
 */
package com.dordenia.app.explorer.percept.sync;

import com.dordenia.app.explorer.data.constant.ExplorerConstants;
import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExplorerDataSyncAccessor implements ICloudDataSyncModuleAccessor {

    /**
     * Compared with `equals` in `isAppSync`, so it must not be null.
     */
    private String moduleId;
    /**
     * Static, so it is shared by every instance. It is written only on the fixed-id branch: reset
     * to 0 at sync start and set from the result at completion.
     */
    public static int lastSyncFailedCount = 0;
    /**
     * Fixed message ids let a later notice replace or delete an earlier one; `completeSync`
     * deletes the notice under `MSGID_FAILED_INFO` before deciding whether to post it again.
     */
    public static final String MSGID_FAILED_INFO = "5f5c95540dd5ff653b9e9988";
    public static final String MSGID_FAILED_ABNORMAL_ABORT = "5f5c95540dd5ff653b9e9989";
    public static final String MSGID_FAILED_SPACE_NOTENOUGH = "5f5c95540dd5ff653b9e9990";

    /**
     * Joined from the app data directory as explorer, infosync_failed, then failedRecords.json.
     * Read by `getFailedDetail`.
     */
    public static final String FAILEDRECORDSPATH = DordeniaDataUtils.DIR_DORDENIA_APPS + "explorer" + DordeniaDataUtils.FILE_SEPARATOR
            + "infosync_failed" + DordeniaDataUtils.FILE_SEPARATOR + "failedRecords.json";

    public ExplorerDataSyncAccessor(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public List<String> handleBusinessDatas(List<File> dataFiles, List<BaseRecord> dataRecords) {
        // Returns null for any input.
        return null;
    }

    @Override
    public List<File> getBusinessDatas(List<BaseRecord> modifyIS) {
        return null;
    }

    @Override
    public void startSync() {
        if (isAppSync()) {
            lastSyncFailedCount = 0;
        }
    }

    @Override
    public void completeSync(JSONArray reStat) {
        if (isAppSync()) {
            MessageCenter.getInstance().deleteMessageById(MSGID_FAILED_INFO);
            // `optInt(0)` gives 0 when the first element is missing or not a number. A result
            // starting with 3 posts a notice with failedCount 3, while one starting with 0 leaves
            // the old notice deleted and posts nothing.
            lastSyncFailedCount = reStat.optInt(0);
            if (lastSyncFailedCount > 0) {
                notifySyncMsgCenter(MSGID_FAILED_INFO, lastSyncFailedCount, "openSyncFailedDetail",
                        "OriExplorer");
            }
        }
    }

    @Override
    public String getMessageTitle() {
        return UIAdapterUtil.getInstance().getLocalString("Sync_MsgCenter_Title");
    }

    @Override
    public String getMessageId(int messageType) {
        // On the fixed-id branch, type 1 and type 2 map to their message ids. Any other type, or
        // any type for another module, yields null.
        if (isAppSync()) {
            switch (messageType) {
                case 1:
                    return MSGID_FAILED_ABNORMAL_ABORT;
                case 2:
                    return MSGID_FAILED_SPACE_NOTENOUGH;
            }
        }
        return null;
    }

    @Override
    public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> lstData) {
        return null;
    }

    @Override
    public SyncTaskGroup createSyncTaskGroup() {
        // The group keys three tasks at 1 to 3 and three matching tasks at 4 to 6, one pair per
        // listed module id. Tasks 1 and 4 come from `createSyncTask` with second argument 1 and 2,
        // while the others are built directly.
        if (isAppSync()) {
            SyncTaskGroup syncTaskGroup = new SyncTaskGroup();
            syncTaskGroup.setSyncType(1);
            syncTaskGroup.setModuleId("a3447940-3682-1350-c354-47e751050");

            SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751050",
                    1);
            pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

            AppDownloadSyncTask tfAppDownloadSyncTask = new AppDownloadSyncTask();
            tfAppDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

            AppDownloadSyncTask cpAppDownloadSyncTask = new AppDownloadSyncTask();
            cpAppDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751050",
                    2);
            pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

            AppUploadSyncTask tfAppUploadSyncTask = new AppUploadSyncTask();
            tfAppUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

            AppUploadSyncTask cpAppUploadSyncTask = new AppUploadSyncTask();
            cpAppUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            syncTaskGroup.addSyncTask(1, pipsDownloadSyncTask);
            syncTaskGroup.addSyncTask(2, tfAppDownloadSyncTask);
            syncTaskGroup.addSyncTask(3, cpAppDownloadSyncTask);
            syncTaskGroup.addSyncTask(4, pipsUploadSyncTask);
            syncTaskGroup.addSyncTask(5, tfAppUploadSyncTask);
            syncTaskGroup.addSyncTask(6, cpAppUploadSyncTask);
            return syncTaskGroup;
        }

        // For any other module, both the group and its two tasks carry this instance's `moduleId`,
        // while `createSyncTask` is given a fixed id.
        SyncTaskGroup syncTaskGroup = new SyncTaskGroup();
        syncTaskGroup.setSyncType(1);
        syncTaskGroup.setModuleId(moduleId);

        SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask("76c295a8-c1e7-406f-8842-05149d4867af",
                1);
        pipsDownloadSyncTask.setModuleId(moduleId);

        syncTaskGroup.addSyncTask(1, pipsDownloadSyncTask);

        SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask("76c295a8-c1e7-406f-8842-05149d4867af",
                2);
        pipsUploadSyncTask.setModuleId(moduleId);
        // Only this branch turns the cloud-space check off; the six tasks above keep whatever
        // default the task classes have.
        pipsUploadSyncTask.setNeedCheckCloudSpace(false);

        syncTaskGroup.addSyncTask(2, pipsUploadSyncTask);
        return syncTaskGroup;
    }

    private boolean isAppSync() {
        // Exact, case-sensitive string match against the fixed id.
        return moduleId.equals("a3447940-3682-1350-c354-47e751050");
    }

    /**
     * notify MessageCenter message
     * 
     * @param msgId 消息id
     * @param failedCount 失败数量
     * @param action message command 附加的action
     * @param appName 要打开的应用
     */
    public static void notifySyncMsgCenter(String msgId, int failedCount, String action, String appName) {
        // Any exception while building or sending is logged and swallowed, so a caller never sees
        // a failure. A null `appName`, for instance, ends here.
        try {
            Message message = new Message();
            message.setModuleId("OriExplorer");
            message.setGroupId(5);
            message.setBizType(ExplorerConstants.MSGCENTER_BIZTYPE_SYNC);
            message.setSource("OriExplorer");
            message.setDestination("System");
            message.setDataType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            message.setId(msgId);
            message.setTitle("sync");

            JSONObject msgContent = new JSONObject();
            // The notice content is a JSON object holding only the count; for example, 2 becomes
            // {"failedCount":2}.
            msgContent.put("failedCount", failedCount);
            message.setContent(msgContent.toString());

            JSONObject cmdJson = new JSONObject();
            cmdJson.put("appname", appName);

            JSONArray params = new JSONArray();
            // For "OriExplorer" the command parameters are a single false. Any other app gets a
            // single object naming the sync settings page.
            if (appName.equals("OriExplorer")) {
                params.put(Boolean.FALSE);
            } else {
                JSONObject param = new JSONObject();
                param.put("itemid", "OriSetting.SyncSettingPage");
                params.put(param);
            }
            cmdJson.put("params", params);
            // A null action is sent as an empty string rather than being left out.
            cmdJson.put("action", action == null ? "" : action);
            cmdJson.put("openflag", true);
            message.setCommand(cmdJson.toString());

            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception e) {
            OriLog.getLogger(ExplorerDataSyncAccessor.class).error(OriLog.logStack(e));
        }
    }

    public static Map<SyncFailedType, List<IsView>> getFailedDetail() {
        // The map is always returned, empty when the file is missing, holds an empty array, or
        // cannot be read.
        Map<SyncFailedType, List<IsView>> failedDetail = new HashMap<SyncFailedType, List<IsView>>();
        try {
            File failedRecords = new File(FAILEDRECORDSPATH);
            if (failedRecords.exists()) {
                JSONArray failedArr = new JSONArray(FileUtils.readFromFile(FAILEDRECORDSPATH, "UTF-8"));
                if (failedArr.length() > 0) {
                    for (int i = 0; i < failedArr.length(); i++) {
                        // `optJSONObject` yields null for an element that is not an object. The
                        // following `optInt` then throws, which ends the loop in the catch below
                        // while keeping the groups already built.
                        JSONObject jsono = failedArr.optJSONObject(i);
                        // Entries whose failedType code has no matching `SyncFailedType` are
                        // skipped.
                        SyncFailedType failedType = SyncFailedType.getByCode(jsono.optInt("failedType"));
                        if (null != failedType) {
                            List<IsView> list = failedDetail.get(failedType);
                            // The type's list is created before `dataView` is checked, so a type
                            // whose entries all lack `dataView` still appears, mapped to an empty
                            // list.
                            if (null == list) {
                                list = new ArrayList<IsView>();
                                failedDetail.put(failedType, list);
                            }
                            JSONObject dataView = jsono.optJSONObject("dataView");
                            if (null == dataView) {
                                continue;
                            }
                            IsView view = new IsView();
                            // Copies the record's fields into view keys: infoid becomes id, and
                            // nodeid, localtitle and dformat keep their names. `infotype` is
                            // always 0, and the modifydate string is parsed into a date for
                            // updatedtime.
                            view.put("id", dataView.opt("infoid"));
                            view.put("nodeid", dataView.opt("nodeid"));
                            view.put("localtitle", dataView.opt("localtitle"));
                            view.put("infotype", 0);
                            view.put("updatedtime", DataStoreUtil.getDateFromString(dataView.optString("modifydate")));
                            view.put("dformat", dataView.opt("dformat"));
                            list.add(view);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // unreadable failed records yield what was collected so far
        }
        return failedDetail;
    }

}
