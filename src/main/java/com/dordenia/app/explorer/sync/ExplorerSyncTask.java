/*
 * Builds the ordered list of sub-tasks that SyncExecuter runs for one sync pass, picking the set
 * from taskForModuleId. Each matching branch begins with a NODE sub-task for heights 2 and 3 that
 * skips the space check. Three of the four branches then add a space-checked NODE sub-task for
 * height 4 and a space-checked OTHERS sub-task for info and group data types. Two branches narrow
 * these later sub-tasks to fixed node-id lists. The module id is always set to one fixed id, and
 * isAppTask compares taskForModuleId against that same id.
 */
package com.dordenia.app.explorer.sync;

import com.dordenia.app.explorer.sync.base.SyncExecuter;
import com.dordenia.app.explorer.sync.base.SyncExecuterSubTask;
import com.dordenia.app.explorer.sync.handle.ExplorerSyncHandler;
import com.dordenia.app.explorer.sync.model.CheckSpaceType;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.SyncTaskType;

// 当前同步任务
public class ExplorerSyncTask extends SyncExecuter
{
	/**
	 * Compared against taskForModuleId in the constructor to select the APP_TIMEFLOW and
	 * APP_CONTACTS branches.
	 */
	protected static String APP_TIMEFLOW = "a3447940-3682-1350-c354-47e751052";
	protected static String APP_CONTACTS = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
	/**
	 * Selects the sub-task set. It may differ from the moduleId set in the constructor, which
	 * stays fixed.
	 */
	protected String taskForModuleId;
	/**
	 * Held next to the handler given to SyncExecuter so subclasses can call explorer-specific
	 * methods. setExplorerSyncHandler updates both together.
	 */
	protected ExplorerSyncHandler explorerSyncHandler;

	/**
	 * Static, so it is shared by every task instance. The upload task sets it from its
	 * failed-record count, and the download task reads it to decide whether to clear failed
	 * records.
	 */
	protected static boolean lastTaskHasFailedRecords = true; // 保证第一次执行

	public ExplorerSyncTask(String taskForModuleId, ExplorerSyncHandler explorerSyncHandler)
	{
		super(explorerSyncHandler);
		this.explorerSyncHandler = explorerSyncHandler;

		this.taskForModuleId = taskForModuleId;
		// moduleId is fixed whatever taskForModuleId is, so ModuleAccessorManager lookups in the
		// subclasses always use this id.
		this.setModuleId("a3447940-3682-1350-c354-47e751050");

		// Null, empty and the module's own id all take this branch. An id that matches no branch
		// leaves tasks empty.
		if (taskForModuleId == null || taskForModuleId.isEmpty() || taskForModuleId.equals("a3447940-3682-1350-c354-47e751050"))
		{
			// 1.1关联类型的节点
			SyncExecuterSubTask nodeTask = new SyncExecuterSubTask();
			nodeTask.setSyncTaskType(SyncTaskType.NODE);

			nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC); // 更新/新增NODE数据，需要添加NODE_ENABLE和NODE_SYNC同步状态或NODE-sync同步状态
			nodeTask.addFilterHeights(2, 3);

			nodeTask.setCheckSpaceType(CheckSpaceType.NO_CHECK);

			// Appended first; the comments in this branch give it priority over the height-4
			// sub-task appended next.
			tasks.add(nodeTask);
			/*--------------------------------------------*/
			// 第二优先处理节点更新
			nodeTask = new SyncExecuterSubTask();
			nodeTask.setSyncTaskType(SyncTaskType.NODE);

			nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC); // 更新/新增NODE数据，需要添加NODE_ENABLE和NODE_SYNC同步状态或NODE-sync同步状态
			nodeTask.addFilterHeights(4);

			// Unlike the first sub-task, this one checks space, so height-4 nodes face the space
			// check while heights 2 and 3 do not.
			nodeTask.setCheckSpaceType(CheckSpaceType.CHECK);

			tasks.add(nodeTask);

			/*--------------------------------------------*/
			// 第二步：丰富以下内容
			SyncExecuterSubTask others = new SyncExecuterSubTask();
			others.setSyncTaskType(SyncTaskType.OTHERS);

			// Ten data types and no height filter, so this sub-task is narrowed by type alone.
			others.addFilterTypes(DataType.INFOPIECE, DataType.INFO_NODE, DataType.INFO_GROUP, DataType.GROUP, DataType.GROUP_NODE, DataType.GROUP_SORT, DataType.INFO_UNSTRUCT, DataType.INFO_RELATION, DataType.INFO_ANNOTATION, DataType.INFO_USERECORD);

			others.setCheckSpaceType(CheckSpaceType.CHECK);

			tasks.add(others); // 处理其它
		}
		else if (taskForModuleId.equals("76c295a8-c1e7-406f-8842-05149d4867af"))
		{
			// 2.1关联类型的节点
			SyncExecuterSubTask nodeTask = new SyncExecuterSubTask();
			nodeTask.setSyncTaskType(SyncTaskType.NODE);

			nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC); // 更新/新增NODE数据，需要添加NODE_ENABLE和NODE_SYNC同步状态或NODE-sync同步状态
			nodeTask.addFilterHeights(2, 3);

			nodeTask.setCheckSpaceType(CheckSpaceType.NO_CHECK);

			tasks.add(nodeTask);

		}
		else if (taskForModuleId.equals(ExplorerSyncTask.APP_TIMEFLOW))
		{
			// 3.1 优先处理关联类型的节点
			SyncExecuterSubTask nodeTask = new SyncExecuterSubTask();
			nodeTask.setSyncTaskType(SyncTaskType.NODE);

			nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC); // 更新/新增NODE数据，需要添加NODE_ENABLE和NODE_SYNC同步状态或NODE-sync同步状态
			nodeTask.addFilterHeights(2, 3);

			nodeTask.setCheckSpaceType(CheckSpaceType.NO_CHECK);

			tasks.add(nodeTask);

			// 3.2 处理以下节点 模块
			nodeTask = new SyncExecuterSubTask();
			nodeTask.setSyncTaskType(SyncTaskType.NODE);

			nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC); // 更新/新增NODE数据，需要添加NODE_ENABLE和NODE_SYNC同步状态或NODE-sync同步状态
			nodeTask.addFilterHeights(4);
			nodeTask.setCheckSpaceType(CheckSpaceType.CHECK);

			// The same node-id list is repeated on the OTHERS sub-task below. Both lists must be
			// changed together so the two sub-tasks keep filtering the same nodes.
			nodeTask.addFilterNodeIds("1020", "1046", "1069", "1099", "1138", "1148", "1164", "1174", "1203", "1229", "1256", "1258");
			nodeTask.addFilterNodeIds("1045", "1068", "1173", "1228", "1202", "1019", "1146", "1163", "1095", "1261");
			nodeTask.addFilterNodeIds("1583");
			tasks.add(nodeTask);

			// 3.3 丰富 以上节点 模块
			SyncExecuterSubTask others = new SyncExecuterSubTask();
			others.setSyncTaskType(SyncTaskType.OTHERS);
			others.addFilterTypes(DataType.INFOPIECE, DataType.INFO_NODE, DataType.INFO_GROUP, DataType.GROUP, DataType.GROUP_NODE, DataType.GROUP_SORT, DataType.INFO_UNSTRUCT, DataType.INFO_RELATION, DataType.INFO_ANNOTATION, DataType.INFO_USERECORD);
			others.setCheckSpaceType(CheckSpaceType.CHECK);
			others.addFilterNodeIds("1020", "1046", "1069", "1099", "1138", "1148", "1164", "1174", "1203", "1229", "1256", "1258");
			others.addFilterNodeIds("1045", "1068", "1173", "1228", "1202", "1019", "1146", "1163", "1095", "1261");
			others.addFilterNodeIds("1583");
			tasks.add(others);

		}
		else if (taskForModuleId.equals(ExplorerSyncTask.APP_CONTACTS))
		{
			// 4.1 优先处理关联类型的节点
			SyncExecuterSubTask nodeTask = new SyncExecuterSubTask();
			nodeTask.setSyncTaskType(SyncTaskType.NODE);

			nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC); // 更新/新增NODE数据，需要添加NODE_ENABLE和NODE_SYNC同步状态或NODE-sync同步状态
			nodeTask.addFilterHeights(2, 3);

			nodeTask.setCheckSpaceType(CheckSpaceType.NO_CHECK);

			tasks.add(nodeTask);

			// 4.2 处理以下节点 模块
			nodeTask = new SyncExecuterSubTask();
			nodeTask.setSyncTaskType(SyncTaskType.NODE);

			nodeTask.addFilterTypes(DataType.NODE, DataType.NODE_ENABLE, DataType.NODE_SYNC); // 更新/新增NODE数据，需要添加NODE_ENABLE和NODE_SYNC同步状态或NODE-sync同步状态
			nodeTask.addFilterHeights(4);
			nodeTask.setCheckSpaceType(CheckSpaceType.CHECK);

			nodeTask.addFilterNodeIds("1580");
			nodeTask.addFilterNodeIds("1025", "1088", "1104", "1114", "1136", "1150", "1151", "1166", "1193", "1222", "1250");

			tasks.add(nodeTask);

			// 4.3 丰富 以上节点 模块
			SyncExecuterSubTask others = new SyncExecuterSubTask();
			others.setSyncTaskType(SyncTaskType.OTHERS);
			// The same ten types as in the other branches, here listed with GROUP_SORT before
			// GROUP_NODE.
			others.addFilterTypes(DataType.INFOPIECE, DataType.INFO_NODE, DataType.INFO_GROUP, DataType.GROUP, DataType.GROUP_SORT, DataType.GROUP_NODE, DataType.INFO_UNSTRUCT, DataType.INFO_RELATION, DataType.INFO_ANNOTATION, DataType.INFO_USERECORD);
			others.setCheckSpaceType(CheckSpaceType.CHECK);
			others.addFilterNodeIds("1580");
			others.addFilterNodeIds("1025", "1088", "1104", "1114", "1136", "1150", "1151", "1166", "1193", "1222", "1250");

			tasks.add(others);

		}

	}

	public void setExplorerSyncHandler(ExplorerSyncHandler explorerSyncHandler)
	{
		this.explorerSyncHandler = explorerSyncHandler;
		// Also passes the handler to the superclass, so the executer and this class refer to the
		// same handler object.
		super.setSyncHandler(explorerSyncHandler);
	}

	/**
	 * A null taskForModuleId, which the constructor accepts, gives false.
	 */
	public boolean isAppTask()
	{
		// The constructor gives null, empty and this id the same sub-task set. Only this exact id
		// makes isAppTask true.
		return "a3447940-3682-1350-c354-47e751050".equals(taskForModuleId);
	}
}
