/*
 * Wraps the local update-record store behind static calls: each method forwards to the
 * SyncLocalAccess singleton and catches every Exception, logging its stack through OriLog instead
 * of rethrowing it. Writers therefore fail without any signal to the caller. Readers fall back to
 * an empty list, an empty JSONArray or null. The record-adding overloads all end in
 * saveLocalUpdRecords, and the shorter forms default the clear-temporary-records flag to true.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.LocalUpdRecord;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.UpdrecordCompareView;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 同步模块提供基本功能的支持，主要提供更新记录的整体自动处理及状态标记
 */
public class SyncBaseService
{

	/*
	 * 提供基础的同步更新记录 默认清除T同步重复数据
	 * param 
	 * 		dataId 需要同步的数据id
	 * 		dataType 同步的数据id对应的数据类型
	 * 		recordTime 更新时间，为空时取当前时间
	 * 		recordType 更新类型
	 *      fullPathList 节点id列表字符串 可以使用节点id和;拼接
	 */
	public static void addUpdRecord(String dataId, DataType dataType, Date recordTime, RecordType recordType, String fullPathList, boolean needSync)
	{
		// Fixes neeClearTmpRecord to true, so every save made through this overload also clears
		// duplicate temporary sync records.
		addUpdRecord(dataId, dataType, recordTime, recordType, fullPathList, needSync, true);
	}

	/*
	 * 提供基础的同步更新记录 主要方法同addUpdRecord
	 * param
	 * 		needSync 是否需要被同步
	 * 		neeClearTmpRecord 是否清除T同步重复数据
	 */
	public static void addUpdRecord(String dataId, DataType dataType, Date recordTime, RecordType recordType, String fullPathList, boolean needSync, boolean neeClearTmpRecord)
	{
		try
		{
			// A null recordTime is replaced with the time of this call. Reassigning the parameter
			// only changes the local copy, so the caller's argument is untouched.
			if (recordTime == null) recordTime = new Date();
			LocalUpdRecord data = new LocalUpdRecord(dataId, dataType, recordTime, recordType, fullPathList, needSync);
			// The single record is wrapped in a one-element list because saveLocalUpdRecords takes
			// a list.
			List<LocalUpdRecord> datas = new ArrayList<>();
			datas.add(data);
			SyncLocalAccess.getInstance().saveLocalUpdRecords(datas, neeClearTmpRecord);
		}
		catch (Exception e)
		{
			// The failure is logged and swallowed, so the caller cannot tell that the record was
			// not saved.
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}

	}

	/*
	 * 同addUpdRecord
	 */
	public static void addUpdRecords(List<LocalUpdRecord> data)
	{
		// Delegates with the clear flag set to true, matching the default of the single-record
		// addUpdRecord.
		addUpdRecords(data, true);
	}

	/*
	 * 同addUpdRecord
	 */
	public static void addUpdRecords(List<LocalUpdRecord> data, boolean neeClearTmpRecord)
	{
		try
		{
			// No null or empty check is made here. Whatever saveLocalUpdRecords throws for such a
			// list is caught and logged below.
			SyncLocalAccess.getInstance().saveLocalUpdRecords(data, neeClearTmpRecord);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 根据节点id路径列表更新同步状态
	 * fullPathList 从根节点到当前节点的所有代码的字符串，如1;2;3
	 */
	public static void updateNeedSyncByFullPath(List<String> fullPathList, boolean isSync)
	{
		try
		{
			SyncLocalAccess.getInstance().updateNeedSyncByFullPathLike(fullPathList, isSync);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 更新一个info节点为删除，info_node同步删除
	 * infoid 单个info的infoid
	 */
	public static void updateInfoNodeRecordDelete(String infoid)
	{
		try
		{
			SyncLocalAccess.getInstance().updateInfoNodeRecordDelete(infoid);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 更新一个info节点为删除，info_group同步删除
	 * infoid 单个info的infoid
	 */
	public static void updateInfoGroupRecordDelete(String infoid)
	{
		try
		{
			SyncLocalAccess.getInstance().updateInfoGroupRecordDelete(infoid);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 更新一个group节点为删除，group_node同步删除
	 * groupid 单个group的groupid
	 */
	public static void updateGroupNodeRecordDelete(String groupid)
	{
		try
		{
			SyncLocalAccess.getInstance().updateGroupNodeRecordDelete(groupid);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 将以下数据恢复为未处理状态
	 * infoids ：数据id
	 */
	public static void recoverToUnhandled(List<String> infoids)
	{
		try
		{
			SyncLocalAccess.getInstance().recoverToUnhandled(infoids);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 为ids集合中的数据记录更新
	 */
	public static void recordDataIdIn(List<String> ids, RecordType recordType, Date recordTime)
	{
		try
		{
			SyncLocalAccess.getInstance().recordDataIdIn(ids, recordType, recordTime);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 为dataId匹配like的数据记录更新
	 */
	public static void recordDataIdWith(String like, RecordType recordType, Date recordTime)
	{
		try
		{
			SyncLocalAccess.getInstance().recordDataIdWith(like, recordType, recordTime);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 根据条件更新更新记录中符合条件的记录，其它地方慎用
	 */
	public static void updateRecordsByCondition(String condition, LocalUpdRecord set)
	{
		try
		{
			// The condition string is passed to the store unchanged, so its content is entirely up
			// to the caller.
			SyncLocalAccess.getInstance().updateRecordsByCondition(condition, set);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 清理更新指定id的相应的处理状态
	 */
	public static void clearHandleState(String dataIdLike, RecordType... recordType)
	{
		try
		{
			// recordType is varargs, so a call that lists no types passes an empty array to
			// clearHandleState.
			SyncLocalAccess.getInstance().clearHandleState(dataIdLike, recordType);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
	}

	/*
	 * 获取dataId匹配like的记录的dataid
	 */
	public static List<String> getRecordDataIdsWith(String like)
	{
		try
		{
			return SyncLocalAccess.getInstance().getRecordDataIdsWith(like);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
		// Reached only after an exception; a fresh empty list lets callers iterate without a null
		// check.
		return new ArrayList<>();
	}

	/*
	 * 获取同步失败的信息数据
	 */
	public static JSONArray getInfoSyncFailedRecords()
	{
		try
		{
			return SyncLocalAccess.getInstance().getInfoSyncFailedRecords();
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
		// Same fallback as the list reader above: an empty JSONArray after any failure.
		return new JSONArray();
	}

	/*
	 * 获取UpdrecordCompareView dataid 主键
	 */
	public static UpdrecordCompareView getUpdrecordCompareViewById(String dataId)
	{
		try
		{
			return SyncLocalAccess.getInstance().getUpdrecordCompareViewById(dataId);
		}
		catch (Exception e)
		{
			OriLog.getLogger(SyncBaseService.class).error(OriLog.logStack(e));
		}
		// Unlike the other readers, this one yields null after a failure, so callers must check
		// the result for null.
		return null;
	}

}
