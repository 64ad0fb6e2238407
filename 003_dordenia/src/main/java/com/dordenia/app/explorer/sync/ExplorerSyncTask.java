/*
 * Builds and runs an explorer sync job whose scope depends on the module id passed in, then
 * reports the outcome back to that module. The constructor turns the id into a list of
 * SyncExecuterSubTask filters (data types, node heights, node ids) appended to the inherited tasks
 * list. executeTask then calls startSync on the module's accessor, runs doSync over those
 * subtasks, and, for a platform-level task, saves failed records and sends their count to
 * completeSync. A static flag carries whether the previous run left failures, and it decides
 * whether the next platform run clears old failure records first.
 */
package com.dordenia.app.explorer.sync;

import com.dordenia.app.explorer.sync.base.SyncExecuter;
import com.dordenia.app.explorer.sync.base.SyncExecuterSubTask;
import com.dordenia.app.explorer.sync.handle.ExplorerSyncHandler;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.framework.datasync.cloud.core.SyncInfoManager;
import com.dordenia.platform.json.JSONArray;

/**
 * explorer平台同步执行器 继承SyncExecuter
 *
 */
public class ExplorerSyncTask extends SyncExecuter {
    /**
     * 平台APP应用ID 时间流模块id
     */
    private static String APP_TIMEFLOW = "a3447940-3682-1350-c354-47e751052";

    /**
     * 平台APP应用ID 云通讯录模块id
     */
    private static String APP_CONTACTS = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";

    /** 被调用执行各子同步任务之同步器 */
    private ExplorerSyncHandler explorerSyncHandler;
    /** 被执行同步任务的模块id，可以是平台应用也也可以是模块APP */
    private String taskForModuleId;
    /** 最后一次同步任务是否有失败记录 */
    private static boolean lastTaskHasFailedRecords = true;

    /**
     * A null id, an empty id or the platform id gets three subtasks, and the other known ids get
     * one or three. Any other id falls through every branch and adds no subtask here, so the job
     * keeps only what the superclass put into tasks.
     */
    public ExplorerSyncTask(String taskForModuleId) {
        super(new ExplorerSyncHandler());
        // Keeps a typed reference to the handler just passed to super, so the failure-record
        // methods that executeTask needs can be called without casting each time.
        explorerSyncHandler = (ExplorerSyncHandler)syncHandler;
        this.taskForModuleId = taskForModuleId;
        // 默认同步任务对应平台ID
        setModuleId("a3447940-3682-1350-c354-47e751050");
        // 未指定模块或指定平台本身时，同步全部数据
        if (taskForModuleId == null || taskForModuleId.isEmpty()
                || taskForModuleId.equals("a3447940-3682-1350-c354-47e751050")) {
            // 信息、关系、节点 一级节点
            SyncExecuterSubTask nodeTask  = new SyncExecuterSubTask();
            nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC);
            // Heights 2 and 3 go into this subtask, and height 4 goes into the next one. Each
            // branch repeats this split for node data.
            nodeTask.addFilterHeights(2, 3);
            tasks.add(nodeTask);
            // 信息、关系、节点 除一级节点以外所有节点
            nodeTask = new SyncExecuterSubTask();
            nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC);
            nodeTask.addFilterHeights(4);
            tasks.add(nodeTask);
            // This subtask sets only type filters, with no height or node id filter, unlike the
            // node subtasks above it.
            SyncExecuterSubTask others = new SyncExecuterSubTask();
            others.addFilterTypes(
                DataType.INFOPIECE, DataType.INFO_NODE, DataType.INFO_GROUP, DataType.GROUP, DataType.GROUP_NODE,
                DataType.INFO_UNSTRUCT, DataType.INFO_RELATION, DataType.INFO_ANNOTATION, DataType.INFO_USERECORD);
            tasks.add(others);
        }
        // 此模块只同步一级节点
        else if (taskForModuleId.equals("76c295a8-c1e7-406f-8842-05149d4867af")) {
            // 信息、关系、节点 一级节点
            SyncExecuterSubTask nodeTask  = new SyncExecuterSubTask();
            nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC);
            nodeTask.addFilterHeights(2, 3);
            // This module adds only the first node subtask, so no deeper nodes and no info, group
            // or record data are queued for it.
            tasks.add(nodeTask);
        }
        // 同步指定平台子应用 时间流模块
        else if (taskForModuleId.equals(APP_TIMEFLOW)) {
            // 信息、关系、节点 一级节点
            SyncExecuterSubTask nodeTask  = new SyncExecuterSubTask();
            nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC);
            nodeTask.addFilterHeights(2, 3);
            tasks.add(nodeTask);
            // 信息、关系、节点 除一级节点以外指定节点下所有节点
            nodeTask = new SyncExecuterSubTask();
            nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC);
            nodeTask.addFilterHeights(4);
            nodeTask.addFilterNodeIds(
                    "1020", "1046", "1069", "1099", "1138", "1148", "1164", "1174", "1203",
                    "1229", "1256", "1258");
            nodeTask.addFilterNodeIds(
                    "1045", "1068", "1173", "1228", "1202", "1019", "1146", "1163", "1095",
                    "1261");
            nodeTask.addFilterNodeIds(
                    "1583");

            tasks.add(nodeTask);
            // 信息、关系、节点 除一级节点以外指定节点下所有信息、关系、节点、用户行为等数据
            SyncExecuterSubTask others = new SyncExecuterSubTask();
            others.addFilterTypes(
                DataType.INFOPIECE, DataType.INFO_NODE, DataType.INFO_GROUP, DataType.GROUP, DataType.GROUP_NODE,
                DataType.INFO_UNSTRUCT, DataType.INFO_RELATION, DataType.INFO_ANNOTATION, DataType.INFO_USERECORD);
            others.addFilterNodeIds(
                "1020", "1046", "1069", "1099", "1138", "1148", "1164", "1174", "1203", "1229",
                "1256", "1258");
            others.addFilterNodeIds(
                "1045", "1068", "1173", "1228", "1202", "1019", "1146", "1163", "1095", "1261");
            others.addFilterNodeIds(
                    "1583");

            tasks.add(others);
        }
        // 同步指定平台子应用 云通讯录模块
        else if (taskForModuleId.equals(APP_CONTACTS)) {
            // 信息、关系、节点 一级节点
            SyncExecuterSubTask nodeTask  = new SyncExecuterSubTask();
            nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC);
            nodeTask.addFilterHeights(2, 3);
            tasks.add(nodeTask);
            // 信息、关系、节点 除一级节点以外指定节点下所有节点
            nodeTask = new SyncExecuterSubTask();
            nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC);
            nodeTask.addFilterHeights(4);
            nodeTask.addFilterNodeIds("1580");
            nodeTask.addFilterNodeIds(
                "1025", "1088", "1104", "1114", "1136", "1150", "1151", "1166", "1193",
                "1222", "1250");
            tasks.add(nodeTask);
            // 信息、关系、节点 除一级节点以外指定节点下所有信息、关系、节点、用户行为等数据
            SyncExecuterSubTask others = new SyncExecuterSubTask();
            others.addFilterTypes(
                DataType.INFOPIECE, DataType.INFO_NODE, DataType.INFO_GROUP, DataType.GROUP, DataType.GROUP_NODE,
                DataType.INFO_UNSTRUCT, DataType.INFO_RELATION, DataType.INFO_ANNOTATION, DataType.INFO_USERECORD);
            others.addFilterNodeIds("1580");
            others.addFilterNodeIds(
                "1025", "1088", "1104", "1114", "1136", "1150", "1151", "1166", "1193", "1222",
                "1250");
            tasks.add(others);
        }
    }

    @Override
    public void executeTask(String sessionId) throws Exception {
        // 通知模块即将进行同步
        ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
        if (moduleAccessor != null) {
            moduleAccessor.startSync();
        }

        // 同步取消
        if (isAbort()) { return; }
        // 同步任务前，清除上次同步失败记录
        if (isAppTask() && lastTaskHasFailedRecords) {
            explorerSyncHandler.clearFailedRecords();
        }
        // 执行同步任务
        doSync(sessionId);
        // 更新此模块最后一次同步时间
        if (moduleId.equals(taskForModuleId)) {
            SyncInfoManager.getInstance().updateSyncTime(moduleId);
        }

        // 同步任务完成后通知模块完成同步，并将同步失败记录数回传给模块
        if (!isAbort() && isAppTask()) {
            if (moduleAccessor != null){
                int saveFailedRecords = explorerSyncHandler.saveFailedRecords();
                // For example, 3 saved failures set the flag to true, so the next platform run
                // clears records first. 0 failures set it to false, so the clearing is skipped.
                lastTaskHasFailedRecords = saveFailedRecords > 0;
                JSONArray failArray = new JSONArray();
                failArray.put(saveFailedRecords);
                moduleAccessor.completeSync(failArray);
            }
        }
    }

    /** 是否为平台本身的同步任务 */
    private boolean isAppTask() {
        // The literal is the receiver of equals, so a null taskForModuleId returns false instead
        // of throwing.
        return "a3447940-3682-1350-c354-47e751050".equals(taskForModuleId);
    }

}
