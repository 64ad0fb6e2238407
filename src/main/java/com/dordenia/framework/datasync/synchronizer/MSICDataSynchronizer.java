/*
 * Runs the answering side of a step-by-step data sync over a cloud data channel. The channel
 * reports events to cdcStateChangedNotify; on a data event, analyzeDataAndDispatch reads the
 * request file and calls one handler per "function" value. validate checks the peer and issues a
 * fresh token, and later steps must present that token. The later steps exchange update records
 * and business data files, then returnSaveResults applies the saves and updates counters. Handlers
 * pass results to later steps and to complete() through tempDataMap, so steps must arrive in
 * protocol order. Handler failures report event type 3 to the module and call abortSync, which
 * closes the session and resets the per-sync state.
 */
package com.dordenia.framework.datasync.synchronizer;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.comm.CloudDataChannel;
import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.core.SyncInfoManager;
import com.dordenia.framework.datasync.data.SyncCounter;
import com.dordenia.framework.datasync.data.SyncRecord;
import com.dordenia.framework.datasync.data.UpdateCounter;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.framework.datasync.event.CloudDataChannelEvent;
import com.dordenia.framework.datasync.event.CloudDataChannelListener;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 移动到服务通道同步实现，基于clouddatachannel
 */
public class MSICDataSynchronizer extends DataSynchronizer implements CloudDataChannelListener {
	private Logger logger = OriLog.getLogger(this.getClass());
	private CloudDataChannel cloudDataChannel; // 云数据通道，用于数据交互
	private UIAdapterUtil adapterUtil;
	/**
	 * validate sets 2, getUpdRecords 3, returnSaveResults 4 and complete 5; abortSync, finishSync
	 * and a connection-failure event reset it to 0.
	 */
	private int period; // 同步阶段，0表示未同步，2表示校验阶段，3表示传输阶段，4表示保存阶段，5表示完成阶段
	private SyncInfoManager syncInfoManager;
	private DataSyncDb syncDb;

	/**
	 * Carries data between steps: "tooppositeupdrecords" (JSONArray written by getUpdRecords),
	 * "fromoppositeupdrecords" (List<UpdateRecord> written by putUpdRecords),
	 * "fromoppositesrcdatas" (List<File> written by putSrcDatas), and "syncresults" and
	 * "saveresults" written by returnSaveResults. It is cleared whenever the sync ends or aborts.
	 */
	HashMap<String, Object> tempDataMap; // 临时数据存储

	/**
	 * 构造方法
	 */
	public MSICDataSynchronizer() {
		this.name = "mobile-server-internet-clouddatachannel";
		this.tempDataMap = new HashMap<String, Object>();
		this.adapterUtil = UIAdapterUtil.getInstance();
		this.period = 0;
		this.syncInfoManager = new SyncInfoManager();

		syncDb = new DataSyncDb();
		cloudDataChannel = new CloudDataChannel();
		// Registering this instance routes every channel event to cdcStateChangedNotify.
		this.cloudDataChannel.setCloudDataChannelListener(this);
		// 检查临时文件夹
		checkTempDir();
	}

	/**
	 * 检查临时目录
	 */
	private void checkTempDir() {
		// If something already exists at this path as a plain file, it is deleted and a directory
		// is created in its place. If nothing exists, the directory is created. In every case the
		// directory is emptied afterwards.
		File msicDir = new File(DataSyncConstants.DATASYNC_TEMPDIR_MSIC);
		if (msicDir.exists()) {
			if (msicDir.isFile()) {
				msicDir.delete();
				msicDir.mkdirs();
			}
		} else {
			msicDir.mkdirs();
		}

		clearTempFiles();
	}

	/**
	 * 清空临时目录中临时文件
	 */
	private void clearTempFiles() {
		FileUtils.clearDirectory(DataSyncConstants.DATASYNC_TEMPDIR_MSIC);
	}

	/**
	 * 状态监听，用于对状态变更进行响应，通知同步流程处于该步骤中 1:连接成功、2:传输结束、3:连接异常、4:数据传输结束
	 */
	@Override
	public void cdcStateChangedNotify(CloudDataChannelEvent event) {
		// Maps channel events to actions: 1 tells the module event 0, 3 resets local state, 2
		// finishes the sync and 4 carries a request to dispatch.
		int eType = event.getEventType();
		if (eType == 1) { //连接成功，通知模块连接成功
			this.notifyModule(0, this.adapterUtil.getGlobalString("DataSync_Net_Connect_Suc"));
		} else if (eType == 3) { //连接失败
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Net_Connect_Fail"));
			// This branch resets the local state but does not call abortSession, unlike abortSync.
			clear();
			period = 0;
			tempDataMap.clear();
		} else if (eType == 2) {//传输结束
			this.complete();
		} else if (eType == 4) { //数据传送成功
			// For event 4 the payload must be a HashMap with "props" (the request file's name
			// prefix) and "datafiles" (all received files). Because these casts are unchecked, any
			// other shape throws here.
			HashMap dataMap = (HashMap) event.getData();
			String props = (String) dataMap.get("props");
			List<File> dataFiles = (List<File>) dataMap.get("datafiles");
			this.analyzeDataAndDispatch(props, dataFiles);
		}
	}

	/**
	 * 解析数据并分发，保证数据处理时同步，因为接口可能会存在相互影响 获取数据业务处理标志，读取数据文件，分发数据
	 * 
	 * @param props
	 *            功能及执行结果标志
	 * @return void
	 */
	public synchronized void analyzeDataAndDispatch(String props, List<File> dataFiles) {
		// Declared synchronized so that two arriving requests are never parsed and handled at the
		// same time. Each handler reads and writes the shared token, syncId and tempDataMap.
		String ret = "";
		String data = "";
		// 读取一个,其余缓存
		for (int i = 0; i < dataFiles.size(); i++) {
			File dataSyncFile = dataFiles.get(i);
			String fileName = dataSyncFile.getName();
			// The request file is the first one named props + "_" ... ".datasync". For example,
			// props "putSrcDatas" matches "putSrcDatas_1712.datasync". If no file matches, data
			// stays empty and the list is not changed.
			if (fileName.startsWith(props + "_") && fileName.endsWith(".datasync")) {
				data = FileUtils.readFromFile(dataSyncFile.getAbsolutePath(), "utf-8");
				// Removing the request file leaves only the business data files in the list, which
				// putSrcDatas later receives. The break right after the removal stops the loop
				// from going on over the changed list.
				dataFiles.remove(dataSyncFile);
				break;
			}
		}
		JSONObject jSONObject = null;
		logger.info("analyzeDataAndDispatch: change string to json " + data);
		try {
			jSONObject = new JSONObject(data);
			logger.info(jSONObject.toString());
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			ret = this.getErrorMsg("StringToJson", "encounter exception");
			logger.error(ret);
			this.notifyModuleDataException();
			this.abortSync();
			return;
		}
		logger.info("analyzeDataAndDispatch: resolve params from json");

		// 获取执行的功能
		String function = jSONObject.optString("function");
		// An empty function name cannot be dispatched, so the sync is aborted before any handler
		// runs.
		if (function.isEmpty()) {
			ret = this.getErrorMsg("getFunction", "[function] is null");
			logger.error(ret);
			this.notifyModuleDataException();
			this.abortSync();
			return;
		}

		// 解析参数，进行分发
		JSONObject params = jSONObject.optJSONObject("params");
		if (params == null) {
			ret = this.getErrorMsg("getParams", "[params] is null");
			logger.error(ret);
			this.notifyModuleDataException();
			this.abortSync();
			return;
		}
		logger.info("serverReadEndNotice: execute function：" + function);
		try {
			// Names are matched exactly and are case-sensitive. Only putSrcDatas receives the
			// leftover files.
			if (function.equals("validate")) {
				this.validate(function, params);
			} else if (function.equals("getUpdRecords")) {
				this.getUpdRecords(function, params);
			} else if (function.equals("getSrcDatas")) {
				this.getSrcDatas(function, params);
			} else if (function.equals("putUpdRecords")) {
				this.putUpdRecords(function, params);
			} else if (function.equals("putSrcDatas")) {
				this.putSrcDatas(function, params, dataFiles);
			} else if (function.equals("returnSaveResults")) {
				this.returnSaveResults(function, params);
			} else { // 无效的功能，取消同步
				ret = this.getErrorMsg(function, "invalid interface name");
				logger.error(ret);
				this.notifyModuleDataException();
				this.abortSync();
				return;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			ret = this.getErrorMsg(function, "analyzeDataAndDispatch: exception");
			logger.error(ret);
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Analyze_Abnormal"));
			this.abortSync();
			return;
		}
		logger.info("analyzeDataAndDispatch: complete");
	}

	/* 以下为各个接口的参数校验、业务处理、结果返回功能的实现 */

	/**
	 * 功能validate，接口参数校验 异常则终止同步
	 * 
	 * @param function
	 * @param params
	 * @return
	 */
	private void validate(String function, JSONObject params) {
		// The checks below are nested: the user id, then the module id, then the transfer code,
		// then the sync id. The first check that fails sends its own message and aborts.
		period = 2;
		String ret = "";
		List<File> retFileList = new ArrayList<File>();
		String msg = "";
		String pUserId = params.optString("userid");
		String pModuleId = params.optString("moduleid");
		String pTransCode = params.optString("transcode");
		String pSyncId = params.optString("syncid");
		this.notifyModule(1, this.adapterUtil.getGlobalString("DataSync_Validate_Processing"));
		DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
		if (!pUserId.isEmpty() && cloudUser.getUserId().equals(pUserId)) {// 校验用户信息
			if (!pModuleId.isEmpty() && this.agent.getModuleId().equals(pModuleId)) {// 校验模块信息
				// The transfer code must be exactly the string "5"; any other value takes the
				// invalid-transcode branch.
				if (!pTransCode.isEmpty() && "5".equals(pTransCode)) {// 校验传输码
					if (pSyncId.isEmpty()) { // 无效的同步编号
						msg = "invalid [syncid]";
						ret = this.getErrorMsg(function, msg);
						logger.error(ret);
						this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidSyncId"));
						this.abortSync();
						return;
					} else {
						// Stored for the rest of the session; every later database condition
						// filters by this syncId.
						this.syncId = pSyncId;
					}

					try { // 业务处理
						// A new token is made on each validate. getUpdRecords, putUpdRecords,
						// getSrcDatas, putSrcDatas and returnSaveResults all reject any request
						// whose token differs from it.
						this.token = DordeniaUtil.getUUID();
						// Runs before the reply so that a sync counter ahead of the update counter
						// is corrected before getUpdRecords computes its range.
						handleUpdCountAndSyncCount(this.agent.getModuleId(), this.syncId);// 影响同步的条件的修复
						JSONObject data = new JSONObject();
						data.put("token", token);
						// The reply's syncid comes from syncInfoManager, not from the request
						// value stored in this.syncId.
						data.put("syncid", this.syncInfoManager.getSyncId());
						File dataSyncRetFile = this.createDataSyncRetFile(function, data);
						retFileList.add(dataSyncRetFile);
					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
						ret = this.getErrorMsg(function, "validate process encounter exception");
						logger.error(ret);
						this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_Failed"));
						this.abortSync();
						return;
					}

					// Placed outside the try, so send failures are handled inside sendToOpposite
					// rather than by this catch.
					this.sendToOpposite(retFileList, function);
				} else {// 无效的传输码
					msg = "invalid [transcode] " + pTransCode;
					ret = this.getErrorMsg(function, msg);
					logger.error(ret);
					this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidTransCode"));
					this.abortSync();
					return;
				}
			} else { // 无效的模块Id
				msg = "invalid [moduleid] " + pModuleId;
				ret = this.getErrorMsg(function, msg);
				logger.error(ret);
				this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidModuleId"));
				this.abortSync();
				return;
			}
		} else { // 无效的用户Id
			msg = "invalid [userid] " + pUserId;
			ret = this.getErrorMsg(function, msg);
			logger.error(ret);
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidUserId"));
			this.abortSync();
			return;
		}
	}

	/**
	 * 获取当前可以统计的最大数量 从数据库中获取，无则返回0
	 * 
	 * @param moduleId
	 * @return
	 */
	private int getUpdCount(String moduleId) {
		// Takes the first matching row's count and falls back to 0 when the module has no row.
		List<UpdateCounter> list = this.syncDb.getUpdateCount("moduleid='" + moduleId + "'");
		int updCount = 0;
		if (!list.isEmpty()) {
			UpdateCounter countObj = list.get(0);
			updCount = countObj.getUpdateCount();
		}
		return updCount;
	}

	/**
	 * 获取指定的syncid同步总数 从数据表中获取，无则返回0
	 * 
	 * @param moduleId
	 * @param syncid
	 * @return
	 */
	private int getSyncCount(String moduleId, String syncid) {
		// syncid comes from the peer, so its quotes are doubled before it is put into the
		// condition. The result is 0 when no row exists.
		List<SyncCounter> list = this.syncDb.getSyncCount("moduleid='" + moduleId + "' and syncid='" + this.escapeSql(syncid) + "'");
		int syncCount = 0;
		if (!list.isEmpty()) {
			SyncCounter countObj = list.get(0);
			syncCount = countObj.getSyncCount();
		}
		return syncCount;
	}
	
	/**
	 * 获取对应module、syncid的计数
	 * 
	 * @param moduleId
	 * @param syncid
	 * @return
	 */
	private SyncCounter getSyncCounter(String moduleId, String syncid) {
		// Unlike getSyncCount, this returns the counter object itself and returns null when there
		// is no row.
		List<SyncCounter> list = this.syncDb.getSyncCount("moduleid='" + moduleId + "' and syncid='" + this.escapeSql(syncid) + "'");
		SyncCounter countObj = null;
		if (!list.isEmpty()) {
			countObj = list.get(0);
		}
		return countObj;
	}

	/**
	 * 功能getUpdRecords，返回需要同步处理数据记录
	 * 
	 * @param function
	 * @param params
	 * @return
	 */
	private void getUpdRecords(String function, JSONObject params) {
		period = 3;
		String ret = "";
		List<File> retFileList = new ArrayList<File>();
		String pToken = params.optString("token");
		params.optInt("lastdays");
		// A null token means validate has not succeeded in this session, so the request is
		// rejected.
		if (this.token != null && this.token.equals(pToken)) {
			String moduleId = "";
			try {
				moduleId = this.agent.getModuleId();
				
				// 从移动模块获取更新数
				int startcount = getSyncCount(moduleId, this.syncId) + 1; // 从同步总数+1开始算起
				int endcount = getUpdCount(moduleId); // 从0开始算起
				
				// 获取符合要求的所有的更新记录
				JSONArray updArray = this.syncDb.getUpdateRecordWithJson("recordtime,dataid,datatype,recordtype", "moduleid='" + moduleId + "' and updatecount between " + startcount + " and " + endcount+" order by updatecount asc");
				// 获取异常同步的业务数据
				JSONArray syncArray = this.syncDb.getSyncRecordWithJson("recordtime,dataid,datatype,recordtype", "moduleid='" + moduleId + "' and syncid='" + this.escapeSql(this.syncId) + "' and syncstate=" + 2);
				// 异常数据记录的合并，可能存在更新记录和同步是同一个实体的情况
				JSONArray transArray = new JSONArray();
				JSONArray tmpTransArray = new JSONArray();
				ArrayList<String> tmpList = new ArrayList<String>();
				// Walks from the highest updatecount down and keeps only the first record seen for
				// each dataid, which is its latest update. For example, 8(A), 9(B), 10(A) gives
				// 10(A), 9(B). Records with an empty dataid are dropped.
				for (int i = updArray.length()-1;i+1 > 0; i--) {
					JSONObject obj = updArray.getJSONObject(i);
					String dataid = obj.optString("dataid");
					if(dataid.isEmpty()){//过滤异常数据的id
						continue;
					}
					if(tmpList.contains(dataid)){//过滤重复的
						continue;
					}
					obj.remove("id");
					// recordtime is sent as epoch milliseconds, the same form putUpdRecords reads
					// back with optLong.
					Date recordTime = DataStoreUtil.getDateFromString(obj.optString("recordtime"));
					obj.put("recordtime", recordTime.getTime());
					tmpTransArray.put(obj);
					tmpList.add(dataid);
				}
				// Reverses the kept records back to ascending order, so the example becomes 9(B),
				// 10(A).
				for (int i = tmpTransArray.length()-1;i+1 > 0; i--) {
					transArray.put(tmpTransArray.get(i));
				}
				
				// 将syncArray中在transArray里不存在的记录加入transArray
				boolean hasIn = false;
				// A failed record is added only if no update record with the same dataid is
				// already in the list. The check is a linear scan for each failed record.
				for (int i = 0; i < syncArray.length(); i++) {
					hasIn = false;
					for (int j = 0; j < transArray.length(); j++) {
						if (syncArray.getJSONObject(i).optString("dataid").equals(transArray.getJSONObject(j).optString("dataid"))) {
							hasIn = true;
							break;
						}
					}
					if (!hasIn) {
						JSONObject obj = syncArray.getJSONObject(i);
						Date recordTime = DataStoreUtil.getDateFromString(obj.optString("recordtime"));
						obj.put("recordtime", recordTime.getTime());
						transArray.put(obj);
					}
				}

				// returnSaveResults looks up time, type and datatype here when it stores a failure
				// the peer reports for one of these records.
				this.tempDataMap.put("tooppositeupdrecords", transArray);

				JSONObject data = new JSONObject();
				data.put("records", transArray);
				File dataSyncRetFile = this.createDataSyncRetFile(function, data);
				retFileList.add(dataSyncRetFile);
				this.notifyModule(1, this.adapterUtil.getGlobalString("DataSync_Trans_Processing"));
				this.sendToOpposite(retFileList, function);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				ret = this.getErrorMsg(function, "transmission process encounter exception");
				logger.error(ret);
				this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Trans_Abnormal"));
				this.abortSync();
				return;
			}

		} else { // 无效的token，取消同步
			ret = this.getErrorMsg(function, "invalid sync connection");
			logger.error(ret);
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidSyncConnection"));
			this.abortSync();
			return;
		}
	}

	/**
	 * 功能putUpdRecords，接收更新数据，返回成功信息
	 * 
	 * @param function
	 * @param params
	 * @return
	 */
	private void putUpdRecords(String function, JSONObject params) {
		String ret = "";
		List<File> retFileList = new ArrayList<File>();
		String pToken = params.optString("token");
		if (this.token != null && this.token.equals(pToken)) {
			try {
				JSONArray recordArray = params.optJSONArray("records");
				List<UpdateRecord> recordList = new ArrayList<UpdateRecord>();
				for (int i = 0; i < recordArray.length(); i++) {
					UpdateRecord record = new UpdateRecord();
					JSONObject obj = null;
					try {
						// If this read fails, obj stays null and the next line throws. The outer
						// catch then aborts the sync.
						obj = recordArray.getJSONObject(i);
					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
					record.setId(obj.optString("id"));
					record.setModuleId(obj.optString("moduleid"));
					record.setRecordType(obj.optInt("recordtype"));
					// recordtime is read as epoch milliseconds and turned back into a Date.
					record.setRecordTime(OriDate.getDate(obj.optLong("recordtime")));
					record.setDataId(obj.optString("dataid"));
					record.setDataType(obj.optString("datatype"));
					record.setUpdateCount(obj.optInt("updatecount"));
					recordList.add(record);
				}
				// Kept until returnSaveResults, which passes these records to the module together
				// with the files from putSrcDatas.
				this.tempDataMap.put("fromoppositeupdrecords", recordList);

				JSONObject data = new JSONObject();
				// The reply only confirms how many records were received.
				data.put("length", recordArray.length());
				File dataSyncRetFile = this.createDataSyncRetFile(function, data);
				retFileList.add(dataSyncRetFile);

				this.notifyModule(1, this.adapterUtil.getGlobalString("DataSync_Trans_Processing"));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				ret = this.getErrorMsg(function, "transmission process encounter exception");
				logger.error(ret);
				this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Trans_Abnormal"));
				this.abortSync();
				return;
			}

			this.sendToOpposite(retFileList, function);
		} else { // 无效的token，取消同步
			ret = this.getErrorMsg(function, "invalid sync connection");
			logger.error(ret);
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidSyncConnection"));
			this.abortSync();
			return;
		}
	}

	/**
	 * 功能getSrcDatas，返回更新数据对应的业务数据
	 * 
	 * @param function
	 * @param params
	 * @return
	 */
	private void getSrcDatas(String function, JSONObject params) {
		String ret = "";
		List<File> retFileList = new ArrayList<File>();
		String pToken = params.optString("token");
		JSONArray conditions = params.optJSONArray("conditions");
		if (this.token != null && this.token.equals(pToken)) {
			try {
				// The module's listener builds the files for the given conditions. A null result,
				// from the listener or from a missing agent, is sent as an empty list.
				List<File> srcList = this.getBusinessDatasFromModule(conditions);
				if (srcList == null) {
					srcList = new ArrayList<File>();
					logger.info("getBusinessDatas return null");
				}
				retFileList.addAll(srcList);

				JSONObject data = new JSONObject();
				data.put("length", srcList.size());
				File dataSyncRetFile = this.createDataSyncRetFile(function, data);
				// The business files come first in the outgoing list and the reply descriptor file
				// comes last.
				retFileList.add(dataSyncRetFile);

				this.notifyModule(1, this.adapterUtil.getGlobalString("DataSync_Trans_Processing"));
				this.sendToOpposite(retFileList, function);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				ret = this.getErrorMsg(function, "transmission process encounter exception");
				logger.error(ret);
				this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Trans_Abnormal"));
				this.abortSync();
				return;
			}

		} else { // 无效的token，取消同步
			ret = this.getErrorMsg(function, "invalid sync connection");
			logger.error(ret);
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidSyncConnection"));
			this.abortSync();
			return;
		}
	}

	/**
	 * 功能putSrcDatas，接收业务数据
	 * 
	 * @param function
	 * @param params
	 * @return
	 */
	private void putSrcDatas(String function, JSONObject params, List<File> dataFiles) {
		String ret = "";
		List<File> retFileList = new ArrayList<File>();
		String pToken = params.optString("token");
		if (this.token != null && this.token.equals(pToken)) {
			try {
				// These are the received files minus the request file that analyzeDataAndDispatch
				// removed.
				this.tempDataMap.put("fromoppositesrcdatas", dataFiles);

				JSONObject data = new JSONObject();
				data.put("length", dataFiles.size());
				File dataSyncRetFile = this.createDataSyncRetFile(function, data);
				retFileList.add(dataSyncRetFile);

				this.notifyModule(1, this.adapterUtil.getGlobalString("DataSync_Trans_Processing"));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				ret = this.getErrorMsg(function, "transmission process encounter exception");
				logger.error(ret);
				this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Trans_Abnormal"));
				this.abortSync();
				return;
			}

			this.sendToOpposite(retFileList, function);
		} else { // 无效的token，取消同步
			ret = this.getErrorMsg(function, "invalid sync connection");
			logger.error(ret);
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidSyncConnection"));
			this.abortSync();
			return;
		}
	}

	/**
	 * 功能returnSaveResults， 保存后的处理，对同步结果分析并返回同步详细数据情况
	 * 
	 * @param function
	 * @param params
	 * @return
	 */
	private void returnSaveResults(String function, JSONObject params) {
		period = 4;
		String ret = "";
		List<File> retFileList = new ArrayList<File>();
		String pToken = params.optString("token");
		// Each entry reports the peer's save outcome for one record this side sent, identified by
		// dataid. State 1 means saved and any other value means failed.
		JSONArray results = params.optJSONArray("saveresults");
		String moduleId = "";
		int saveSucOut = 0;
		int saveFailOut = 0;
		int saveSucIn = 0;
		int saveFailIn = 0;
		if (this.token != null && this.token.equals(pToken)) {
			try {
				moduleId = this.agent.getModuleId();
				this.notifyModule(1, this.adapterUtil.getGlobalString("DataSync_Save_Processing"));
				// 已经处理过的异常数据check
				List<SyncRecord> failedRecords = this.syncDb.getSyncRecord("moduleid='" + moduleId + "' and syncid='" + this.escapeSql(this.syncId) + "' and syncstate=2");
				for (int i = 0; i < results.length(); i++) {
					JSONObject result = results.getJSONObject(i);
					String dataId = result.optString("dataid");
					int state = result.optInt("state");
					// A success clears any failure stored for that dataid. A failure is stored
					// only if none exists yet, and it keeps the peer's state value.
					if (state == 1) {
						saveSucOut++;
						boolean exist = this.checkExists(failedRecords, dataId);
						if (exist) { // 已经存在异常数据中，删除该异常记录
							this.syncDb.deleteSyncRecord(moduleId, this.syncId, dataId);
						} // 无保存动作
					} else {
						saveFailOut++;
						boolean exist = this.checkExists(failedRecords, dataId);
						if (!exist) { // 不存在，则添加,同步时间为当前时间
							SyncRecord record = new SyncRecord();
							record.setDataId(dataId);
							record.setSyncState(state);
							record.setModuleId(moduleId);
							record.setSyncId(this.syncId);
							record.setSyncTime(new Date());
							// Fills in time, type and datatype from the records sent in
							// getUpdRecords; a dataid not found there leaves them unset.
							JSONArray updArray = ((JSONArray) this.tempDataMap.get("tooppositeupdrecords"));
							for (int j = 0; j < updArray.length(); j++) {
								if (updArray.getJSONObject(j).optString("dataid").equals(dataId)) {
									record.setRecordTime(new Date(updArray.getJSONObject(j).optLong("recordtime")));
									record.setRecordType(updArray.getJSONObject(j).optInt("recordtype"));
									record.setDataType(updArray.getJSONObject(j).optString("datatype"));
									break;
								}
							}
							this.syncDb.addOrModifySyncRecord(record);
						} // 存在，则无保存动作
					}
				}

				// 对同步总数的统计增加,统计增加成功的数量即可，其他的进行合并
				int curUpdCount = getUpdCount(moduleId);
				List<UpdateRecord> records = (List<UpdateRecord>) this.tempDataMap.get("fromoppositeupdrecords");
				List<File> dataFiles = (List<File>) this.tempDataMap.get("fromoppositesrcdatas");
				JSONObject busObj = this.handleBusinessDatasToModule(dataFiles, records);
				List<UpdateRecord> sucList = busObj.optJSONArray("save_results").getList();
				
				int ignoreCount = busObj.optInt("save_ignore");
				saveSucIn = sucList.size();
				// Failures are the received records that were not successful. For example, 5
				// received and 3 saved gives 2. If putUpdRecords never ran, records is null and
				// the catch aborts.
				saveFailIn = records.size()-saveSucIn;
				
				// For example, an update count of 10 with 3 successes and 1 ignored gives a sync
				// count of 12. The next getUpdRecords then starts at 13.
				int syncCount = curUpdCount + sucList.size() - ignoreCount;
				
				// Updates the counter row for this module and sync id, or creates one if none
				// exists, so the next session's range starts after this count.
				List<SyncCounter> list = this.syncDb.getSyncCount("moduleid='" + moduleId + "' and syncid='" + this.escapeSql(this.syncId) + "'");
				SyncCounter countObj = null;
				if (!list.isEmpty()) {
					countObj = list.get(0);
				} else {
					countObj = new SyncCounter();
					countObj.setModuleId(moduleId);
					countObj.setSyncId(this.syncId);
				}
				countObj.setSyncCount(syncCount);
				countObj.setUpdateTime(new Date());
				this.syncDb.addOrModifySyncCount(countObj);

				HashMap<String, Integer> syncResults = new HashMap<String, Integer>();
				syncResults.put("success_out", saveSucOut); // 成功同步输出
				syncResults.put("fail_out", saveFailOut); // 失败同步输出
				syncResults.put("success_in", saveSucIn); // 成功同步输入
				syncResults.put("fail_in", saveFailIn); // 失败同步输入

				// complete() reads this map when the channel reports that transfer has ended. If
				// the save step never ran, the value is null, so complete() aborts instead.
				this.tempDataMap.put("syncresults", syncResults);

				// 生成发送的返回响应
				JSONArray resultsArray = new JSONArray();
				// Every received record gets state 2 unless its dataid appears among the module's
				// successes, in which case it gets state 1.
				for (int i = 0; i < records.size(); i++) {
					String dataId = records.get(i).getDataId();

					JSONObject obj = new JSONObject();
					obj.put("dataid", dataId);
					obj.put("state", 2); // 默认失败

					for (int j = 0; j < sucList.size(); j++) {
						if (sucList.get(j).getDataId().equals(dataId)) {
							obj.put("state", 1); // 成功
							break;
						}

					}
					resultsArray.put(obj);
				}
				this.tempDataMap.put("saveresults", resultsArray);

				JSONObject data = new JSONObject();
				data.put("saveresults", resultsArray);
				File dataSyncRetFile = this.createDataSyncRetFile(function, data);
				retFileList.add(dataSyncRetFile);
				this.sendToOpposite(retFileList, function);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				ret = this.getErrorMsg(function, "save process encounter exception");
				logger.error(ret);
				this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Save_Abnormal"));
				this.abortSync();
				return;
			}

		} else { // 无效的token，取消同步
			ret = this.getErrorMsg(function, "invalid sync connection");
			logger.error(ret);
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Validate_InvalidSyncConnection"));
			this.abortSync();
			return;
		}
	}

	/**
	 * A linear scan that compares by dataid and returns true at the first match.
	 */
	private boolean checkExists(List<SyncRecord> failedRecords, String dataId) {
		for (int i = 0; i < failedRecords.size(); i++) {
			if (failedRecords.get(i).getDataId().equals(dataId)) {
				return true;
			}
		}
		return false;
	}

	/* 定义几个内置的方法供以上接口在特定步骤条件下调用 */

	/**
	 * 接口同步的完成处理
	 */
	private void complete() {
		// Runs when the channel reports that transfer has ended. It sends event 2 with the four
		// counts from returnSaveResults and then resets the state.
		period = 5;
		try {
			HashMap<String, Object> syncResults = (HashMap<String, Object>) this.tempDataMap.get("syncresults");
			if (syncResults == null) {
				throw new IllegalStateException("sync results not available");
			}
			this.notifyModule(2, syncResults);

			this.finishSync();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.error("complete meet an exception");
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Complete_Abnormal"));
			this.abortSync();
		}
	}

	/**
	 * 影响同步统计具备一定条件的修复
	 * 
	 * @param moduleId
	 * @param syncId
	 */
	private void handleUpdCountAndSyncCount(String moduleId, String syncId) {
		int updateCount = getUpdCount(moduleId);
		int syncCount = getSyncCount(moduleId, syncId);
		// Acts only when the sync count is above the module's update count. Otherwise a range that
		// starts past the last update would select nothing.
		if (updateCount < syncCount) {
			// 以某一个时间的对应修复
			SyncCounter syncCounter = this.getSyncCounter(moduleId, syncId);
			if(syncCounter != null){
				// Update records are read newest first (highest updatecount).
				List<UpdateRecord> list = this.syncDb.getUpdateRecord("moduleid='" + moduleId + "' order by updatecount desc");
				int count = 0;
				if(list!=null&&!list.isEmpty()){
					count=list.get(0).getUpdateCount();
					boolean isLess = false;
					
					for (int i = 0; i < list.size(); i++) {
						
						//同步总数时间，比当前记录时间小，说明没有同步到当前记录，
						//那么就要从当前记录前一个记录开始同步
						if(syncCounter.getUpdateTime().compareTo(list.get(i).getRecordTime())>0){
							count = list.get(i).getUpdateCount();
							isLess = true;
							break;
						}
					}
					if(!isLess){//最后的更新时间比最小的记录时间还小，应该从最后一个记录同步
						// If every record is newer than the counter, count is set to the smallest
						// updatecount minus 1. For example, a smallest count of 1 gives 0, so the
						// range starts at the first record.
						count = list.get(list.size() - 1).getUpdateCount()-1;
					}
				}
				
				// If the module has no update records, count stays 0 and is still written.
				syncCounter.setSyncCount(count);
				String cid = this.syncDb.addOrModifySyncCount(syncCounter);
				logger.info("handleUpdCountAndSyncCount updateCount：" + updateCount + " syncCount：" + syncCount + " cid：" + cid);
			}

		}
	}

	/**
	 * 构建返回错误信息字符串
	 * 
	 * @param function
	 *            进行的功能描述
	 * @param msg
	 *            错误信息描述
	 * @return String
	 */
	private String getErrorMsg(String function, String msg) {
		int errorCode = 500;
		// Uses returncode -1 and code 500, and inserts function and msg as they are. In this class
		// the callers only log the result.
		String errorMsg = "{" + "\"returncode\": " + (-1) + "," + "\"function\": " + "\"" + function + "\"," + "\"results\": " + "{" + "\"code\": " + errorCode + "," + "\"msg\": " + "\"" + msg + "\"}}";
		logger.info("getErrorMsg: " + errorMsg);
		return errorMsg;
	}

	/**
	 * 转义查询条件中的单引号，防止对端传入的值改变查询语句
	 * 
	 * @param value
	 *            待拼入条件的值
	 * @return String
	 */
	private String escapeSql(String value) {
		// Doubles each single quote, so "a'b" becomes "a''b". A null value is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 生成datasync返回数据文件
	 * 
	 * @param function
	 *            功能描述
	 * @param data
	 *            返回数据
	 * @return File 对应生成的文件
	 */
	private File createDataSyncRetFile(String function, JSONObject data) {
		// Success replies use returncode "0" written as a string, and data is embedded as the
		// results object.
		String toWData = "{" + "\"returncode\": " + "\"0\"," + "\"function\": " + "\"" + function + "\"," + "\"results\": " + data + "}";
		// Names follow function_<millis>.datasync, the same prefix pattern that
		// analyzeDataAndDispatch uses to find the request file.
		String fileName = function + "_" + String.valueOf(System.currentTimeMillis());
		File file = this.writeDataToFile(toWData, fileName);
		// Returns null if the written file cannot be found afterwards. The callers add whatever is
		// returned to the outgoing list.
		if (!file.exists()) {
			logger.error("create datasync ret file failed :" + (file.getAbsolutePath() + " is null"));
			return null;
		}
		return file;
	}

	/**
	 * 云数据收发时文件操作
	 * 
	 * @param data
	 *            待写入的数据字符串
	 * @param fileName
	 *            文件名
	 * @return File
	 */
	public File writeDataToFile(String data, String fileName) {
		String dirPath = DataSyncConstants.DATASYNC_TEMPDIR_MSIC;
		String dataFilePath = dirPath + File.separator + fileName + ".datasync";
		FileUtils.writeToFile(dataFilePath, data, "utf-8");
		return new File(dataFilePath);
	}

	/**
	 * 交互连接会话创建，委托给云数据收发处理
	 * 
	 * @return 云数据通道创建会话的返回值
	 */
	public String createSession() {
		return cloudDataChannel.createSession();
	}

	/**
	 * 异常中断数据同步
	 */
	public void abortSync() {
		// Closes the channel session before clearing local state. Each handler failure path and
		// every failed send ends up here.
		cloudDataChannel.abortSession();
		clear();

		this.period = 0;
		this.tempDataMap.clear();
	}

	/**
	 * 完成数据同步
	 */
	private void finishSync() {
		// Unlike abortSync, this leaves the channel session alone. It is reached from complete()
		// after the channel has reported the end of transfer.
		clear();
		// 清空状态
		this.period = 0;
		this.tempDataMap.clear();
	}

	/**
	 * 发送
	 * 
	 * @param dataFiles
	 * @param function
	 */
	public void sendToOpposite(List<File> dataFiles, String function) {
		String transId;
		try {
			transId = cloudDataChannel.sendData(dataFiles, function);
			// A null transfer id counts as a failed send, the same as an exception. Either way the
			// module gets event 3 and the sync is aborted.
			if (transId != null) {
				logger.info("send to opposite success,trans id : " + transId);
			} else {
				logger.info("send to opposite failed");
				this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Net_Connect_Fail"));
				this.abortSync();
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			logger.info("send to opposite meet an exception");
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Net_Connect_Fail"));
			this.abortSync();
		}

	}

	/**
	 * 回调模块
	 * 
	 * @param eventType
	 *            0-连接成功、1-准备处理、2-同步成功、3-同步失败
	 * @param data
	 */
	private void notifyModule(int eventType, Object data) {
		// Without an agent or listener, the event is dropped and only an error is logged.
		if (this.agent != null && this.agent.getListener() != null) {
			this.agent.getListener().notifyStateChanged(new DataSyncEvent(eventType, data));
			StringBuilder builder = new StringBuilder();
			builder.append("notifyModule: moduleId：").append(agent.getModuleId()).append(" eventType：").append(eventType).append(" data：").append(data.toString());
			logger.info(builder.toString());
		} else {
			logger.error("notifymodule,agent or agent.listener is null " + this.agent);
		}
	}

	/**
	 * 模块识别为数据异常
	 * 
	 * @return void
	 */
	private void notifyModuleDataException() {
		if (this.agent != null && this.agent.getListener() != null) {
			this.notifyModule(3, this.adapterUtil.getGlobalString("DataSync_Analyze_Abnormal"));
		} else {
			logger.error("notifymoduledataexception,agent or agent.listener is null " + this.agent);
		}
	}

	/**
	 * 获取模块移动业务数据，用于上传给服务端
	 * 
	 * @param conditions
	 *            要获取的业务数据条件
	 * @return List<File> 返回业务数据文件
	 */
	private List<File> getBusinessDatasFromModule(JSONArray conditions) {
		// Returns null when no agent or listener is attached, and getSrcDatas treats that as an
		// empty list.
		if (this.agent != null && this.agent.getListener() != null) {
			return this.agent.getListener().getBusinessDatas(conditions);
		} else {
			logger.error("getbusinessdatas,agent or agent.listener is null " + this.agent);
		}
		return null;
	}

	/**
	 * 通知模块保存，应用并分析保存结果情况
	 * 
	 * @param dataFiles
	 *            需要保存的业务数据
	 * @param records
	 *            更新记录数据
	 * 
	 * @return JSONObject 模块返回的保存结果
	 */
	private JSONObject handleBusinessDatasToModule(List<File> dataFiles, List<UpdateRecord> records) {
		// Returns null without a listener, so returnSaveResults fails when it reads the result and
		// aborts in its catch.
		if (this.agent != null && this.agent.getListener() != null) {
			return this.agent.getListener().handleBusinessData(dataFiles, records);
		} else {
			logger.error("handlebusinessdata,agent or agent.listener is null " + this.agent);
		}
		return null;
	}
}
