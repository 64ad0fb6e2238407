/*
 * Builds and runs one cloud sync pass for the explorer data. The constructor picks filter subtasks
 * from the target module id: a node subtask alone, or a node subtask plus one for every other data
 * type, with node-height or node-id filters for some ids. executeTask brackets the inherited
 * doSync with the module accessor's startSync and completeSync. For the app module id, it also
 * clears failed records left by an earlier run and saves new ones afterwards. A static flag
 * carries across all instances whether the last app run left failed records.
 */
package com.dordenia.app.explorer.sync;

import com.dordenia.app.explorer.sync.base.SyncExecuter;
import com.dordenia.app.explorer.sync.base.SyncExecuterSubTask;
import com.dordenia.app.explorer.sync.handle.ExplorerSyncHandler;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.core.ModuleAccessorManager;
import com.dordenia.platform.json.JSONArray;

public class ExplorerSyncTask extends SyncExecuter {
    
    private static String APP_TIMEFLOW="a3447940-3682-1350-c354-47e751052";
    private static String APP_CONTACTS="d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
    private String taskForModuleId; 
    /**
     * Instance field initializers run after super(...) returns, so this cast reads syncHandler as
     * the superclass constructor left it.
     */
    private ExplorerSyncHandler explorerSyncHandler = (ExplorerSyncHandler)syncHandler;
    /**
     * Static, so it is shared by every instance; it starts true so the first app task in the
     * process always clears failed records.
     */
    private static boolean lastTaskHasFailedRecords = true;
    
    
    /**
     * The task's own module id is always the app id; only the subtask set depends on
     * taskForModuleId, and any id not matched below leaves tasks without subtasks.
     */
    public ExplorerSyncTask(String taskForModuleId){
	super(new ExplorerSyncHandler());
	this.taskForModuleId = taskForModuleId;
	this.setModuleId("a3447940-3682-1350-c354-47e751050");
	if(taskForModuleId == null || taskForModuleId.isEmpty() || taskForModuleId.equals("a3447940-3682-1350-c354-47e751050")){
	    // The node subtask is added before the other-type subtask, so node, enable and sync data
	    // come first in tasks.
	    SyncExecuterSubTask nodeTask  = new SyncExecuterSubTask();
	    nodeTask.addFilterTypes(DataType.NODE,DataType.NODE_ENABLE,DataType.NODE_SYNC);
	    SyncExecuterSubTask others = new SyncExecuterSubTask();
	    others.addFilterTypes(DataType.INFOPIECE,
			DataType.INFO_NODE,
			DataType.INFO_GROUP,
			DataType.GROUP,
			DataType.GROUP_NODE,
			DataType.INFO_UNSTRUCT,
			DataType.INFO_RELATION,
			DataType.INFO_ANNOTATION,
			DataType.INFO_USERECORD);
	    tasks.add(nodeTask);
	    tasks.add(others);
	}else if(taskForModuleId.equals("76c295a8-c1e7-406f-8842-05149d4867af")){
		SyncExecuterSubTask nodeTask  = new SyncExecuterSubTask();
		nodeTask.addFilterTypes(DataType.NODE,DataType.NODE_ENABLE,DataType.NODE_SYNC);
		// For this id only node data is synced, limited to nodes of height 2 or 3.
		nodeTask.addFilterHeights(2,3);
		tasks.add(nodeTask);
	}else if(taskForModuleId.equals(APP_TIMEFLOW)){
	    SyncExecuterSubTask nodeTask  = new SyncExecuterSubTask();
		nodeTask.addFilterTypes(DataType.NODE,DataType.NODE_ENABLE,DataType.NODE_SYNC);
		SyncExecuterSubTask others = new SyncExecuterSubTask();
		others.addFilterTypes(DataType.INFOPIECE,
					DataType.INFO_NODE,
					DataType.INFO_GROUP,
					DataType.GROUP,
					DataType.GROUP_NODE,
					DataType.INFO_UNSTRUCT,
					DataType.INFO_RELATION,
					DataType.INFO_ANNOTATION,
					DataType.INFO_USERECORD);
		// Both calls add to one filter, so this subtask is limited to the union of the listed node
		// ids.
		others.addFilterNodeIds("1020","1046","1069","1099","1138","1148","1164","1174","1203","1229","1256","1258");
		others.addFilterNodeIds("1045","1068","1173","1228","1202","1019","1146","1163","1095","1261");
		tasks.add(nodeTask);
		tasks.add(others);
	}else if(taskForModuleId.equals(APP_CONTACTS)){
	    SyncExecuterSubTask nodeTask  = new SyncExecuterSubTask();
		nodeTask.addFilterTypes(DataType.NODE,DataType.NODE_ENABLE,DataType.NODE_SYNC);
		SyncExecuterSubTask others = new SyncExecuterSubTask();
		others.addFilterTypes(DataType.INFOPIECE,
				DataType.INFO_NODE,
				DataType.INFO_GROUP,
				DataType.GROUP,
				DataType.GROUP_NODE,
				DataType.INFO_UNSTRUCT,
				DataType.INFO_RELATION,
				DataType.INFO_ANNOTATION,
				DataType.INFO_USERECORD);
		others.addFilterNodeIds("1580");
		others.addFilterNodeIds("1025","1088","1104","1114","1136","1150","1151","1166","1193","1222","1250");
		tasks.add(nodeTask);
		tasks.add(others);
	}
    }

    @Override
    public void executeTask(String sessionId) throws Exception {
	// A missing accessor does not stop the sync; it only skips startSync and the completion step.
	ICloudDataSyncModuleAccessor moduleAccessor = ModuleAccessorManager.getInstance().getModuleAccessor(moduleId);
	if(moduleAccessor != null){
	    moduleAccessor.startSync();
	}
	if(this.isAbort()){
	    return;
	}
	// Clearing happens before doSync so failures recorded during this run are not wiped.
	if(isAppTask() && lastTaskHasFailedRecords){
	    explorerSyncHandler.clearFailedRecords();
	}
	doSync(sessionId); 
	// Completion is reported only when the run was not aborted; e.g. 3 saved failures set the flag
	// and send the array [3], while 0 sends [0] and makes the next run skip clearing.
	if(!isAbort() && isAppTask() && moduleAccessor != null){
	    int saveFailedRecords = explorerSyncHandler.saveFailedRecords();
	    lastTaskHasFailedRecords = saveFailedRecords > 0;
	    JSONArray failArray = new JSONArray();
	    failArray.put(saveFailedRecords);
	    moduleAccessor.completeSync(failArray);
	}
    }
    
    private boolean isAppTask(){
	// The constant is compared first, so a null taskForModuleId gives false instead of throwing.
	return "a3447940-3682-1350-c354-47e751050".equals(taskForModuleId);
    }

}
