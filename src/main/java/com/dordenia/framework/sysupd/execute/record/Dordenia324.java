/*
 * Upgrades to 3.2.4 as soon as the class is constructed. It runs a user-database script and a
 * template-database script. It then turns the old file-based records of failed syncs for timeflow
 * and for contacts into FailBsnData objects and hands each batch to CloudDataSyncService. Timeflow
 * is handled before contacts. Each handler catches its own errors and then deletes its old
 * directory, so a failure in one still lets the other run. The two convertFailBsnData overloads
 * differ in where the content comes from: a folder's "struct" file, or a string supplied by the
 * caller.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datasync.cloud.entity.FailBsnData;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Dordenia324 extends BaseRecord {

	private Logger logger = OriLog.getLogger(Dordenia324.class);

	private final String version = "3.2.4";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia324_user.sql";
	private final String tplSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia324_template.sql";

	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
	private Map<String, Integer> roomIdMap = new HashMap<String, Integer>();
	private Map<String, String> msgContentMap = new HashMap<String, String>();

	public Dordenia324() {

		this.executeSql();
		logger.info("start sync faildata update");
		handleTimeFlow();
		handleConstact();
		logger.info("end sync faildata update");
	}

	private void executeSql() {

		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.USER);
		UpdExecuteUtil.executeSql(tplSqlPath, DataBaseType.TEMPLATE);

	}

	private void handleTimeFlow() {
		// Expected layout is timeflow/syncfail/ with receive/ and send/ below it. Each holds a
		// reason.record JSON array and one folder per dataid.
		final String TF_SYNC_FAIL_PATH = DordeniaDataUtils.DIR_DORDENIA_APPS + "timeflow" + File.separator + "syncfail"  
		        + File.separator;
		
		File receive = new File(TF_SYNC_FAIL_PATH + "receive" + File.separator);
		File send = new File(TF_SYNC_FAIL_PATH + "send" + File.separator);
		// One timestamp is shared by every record converted in this pass.
		final Date createTime = new Date();
		// This fixed module id is stamped on every converted timeflow record.
		String moduleId = "a3447940-3682-1350-c354-47e751052";
		try{
			//处理接收失败数据
			List<FailBsnData> datas = new ArrayList<FailBsnData>();
			// Receive failures become DOWN records, and send failures become UP records.
			if(receive.exists()){
				File[] files = receive.listFiles();
				File record = null;
				if(files != null){
					for(File f: files){
						if("reason.record".equals(f.getName())){
							record = f;
							break;
						}
					}
				}
				
				// Without reason.record, the directory contributes no records and only an error is
				// logged.
				if(record == null){
					logger.error("The reason.record is not found!");
				}else{
					String recordStr = FileUtils.readFromFile(record.getAbsolutePath(), "UTF-8");
					// Each entry is an object read for its dataid, datatype and code.
					JSONArray recordArr = new JSONArray(recordStr);
					if(recordArr != null){
						for(int i=0;i<recordArr.length();i++){
							JSONObject obj = recordArr.getJSONObject(i);
							
							// The whole listing is passed so the converter can find the folder
							// named after the dataid.
							FailBsnData data = this.convertFailBsnData(obj, files,FailBsnData.LoadDirection.DOWN, moduleId, createTime);
							if(data != null){
								datas.add(data);
							}
						}
					}
				}
			}
			//处理发送失败数据
			if(send.exists()){
				File[] files = send.listFiles();
				File record = null;
				if(files != null){
					for(File f: files){
						if("reason.record".equals(f.getName())){
							record = f;
						}
					}
				}
				
				if(record == null){
					logger.error("The reason.record is not found!");
				}else{
					String recordStr = FileUtils.readFromFile(record.getAbsolutePath(), "UTF-8");
					JSONArray recordArr = new JSONArray(recordStr);
					if(recordArr != null){
						for(int i=0;i<recordArr.length();i++){
							JSONObject obj = recordArr.getJSONObject(i);
							
							FailBsnData data = this.convertFailBsnData(obj, files,FailBsnData.LoadDirection.UP, moduleId, createTime);
							if(data != null){
								datas.add(data);
							}
						}
					}
				}
				
			}
			// The sync service is called only when at least one record was converted.
			if(!datas.isEmpty()){
				CloudDataSyncService.getInstance().addFailBsnDatas(datas);
			}
			logger.info("timeflow' data upgrade success!");
		}catch(Throwable ex){
			logger.error("timeflow' data upgrade failed! ", ex);
		}
		//旧数据已转成新格式，删除旧数据
		OFileTool.deleteDirectory(TF_SYNC_FAIL_PATH);

	}
	
	/**
	 * Finds the directory named after dataid, and uses the file named "struct" inside it as the
	 * record content. It returns null when the entry is null, the folder or struct file is absent,
	 * or reading fails. A missing code gives failReason 0.
	 */
	private  FailBsnData convertFailBsnData(JSONObject obj,File[] files ,FailBsnData.LoadDirection direct,String moduleId,Date createTime){
		if(obj != null){
			String dataId = obj.optString("dataid");
			String dataType = obj.optString("datatype");
			int failReason = obj.optInt("code");
			
			File folder = null;
			for(File f:files){
				if(f.isDirectory() && f.getName().equals(dataId)){
					folder = f;
					break;
				}
			}
			if(folder != null){
				File[] datas = folder.listFiles();
				File srcData = null;
				List<File> zipList = new ArrayList<File>();
				if(datas != null){
					for(File d:datas){
						if("struct".equals(d.getName())){
							srcData = d;
						}else if(d.isFile()){
							zipList.add(d);
						}
					}
				}
				if(srcData == null ){
					return null;
				}
				try {
					String srcDataStr = FileUtils.readFromFile(srcData.getAbsolutePath(), "UTF-8");
					if(srcDataStr == null){
						return null;
					}
					FailBsnData data = new FailBsnData();
					data.setDataId(dataId);
					data.setDataType(dataType);
					data.setModuleId(moduleId);
					data.setDirect(direct);
					data.setContent(srcDataStr);
					data.setFailReason(failReason);
					data.setCreateTime(createTime);
					return data;
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
					return null;
				}
				
				
			}else{
				return null;
			}
		}else{
			return null;			
		}
	}
	
	/**
	 * Expected layout is contacts/sync/failed/in/failedIn.record and
	 * contacts/sync/failed/out/failedOut.record. Incoming entries also have a data folder named
	 * after their dataid.
	 */
	private void handleConstact(){
		final String moduleId = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
		final Date createTime = new Date();
		
		final String SYNC_DATA_DIR = DordeniaDataUtils.DIR_DORDENIA_APPS + "contacts" + File.separator + "sync" + File.separator; // 同步的所有数据文件的总路径
		final String FAILEDIN = SYNC_DATA_DIR + "failed" + File.separator+"in"+File.separator; // 接收失败数据路径
		final String FAILEDOUT = SYNC_DATA_DIR + "failed" +File.separator+"out"+File.separator; // 发送失败数据路径
		try{	
			List<FailBsnData> datas = new ArrayList<FailBsnData>();
			//处理sync in
			String failedInPath = FAILEDIN + "failedIn.record";
			File failedInRecordFile = new File(failedInPath);
			if(failedInRecordFile.exists()){
				String jsonStr = FileUtils.readFromFile(failedInRecordFile.getAbsolutePath(), "UTF-8");
				JSONArray failedRecord = new JSONArray(jsonStr);
				for(int i = 0 ; i < failedRecord.length() ; i++){
					JSONObject ret = failedRecord.getJSONObject(i);
					String dataId = ret.optString("dataid");
					// An exception from getJsonFromSync, such as a missing struct file, leaves the
					// loop. The remaining in and out records are then skipped and the flow goes to
					// the catch below.
					File dataDir = new File(FAILEDIN + dataId);
					
					JSONObject dataBody = getJsonFromSync(dataDir);	
					FailBsnData data = this.convertFailBsnData(ret,dataBody.toString(), FailBsnData.LoadDirection.DOWN, moduleId, createTime);
					if(data != null){
						datas.add(data);
					}
				}
			}
			//处理sync out
			String failedOutPath = FAILEDOUT + "failedOut.record";
			File failedOutRecordFile = new File(failedOutPath);
			if(failedOutRecordFile.exists()){
				String jsonStr = FileUtils.readFromFile(failedOutPath, "UTF-8");
				JSONArray failedRecord = new JSONArray(jsonStr);
				for(int i = 0 ; i < failedRecord.length() ; i++){
					JSONObject ret = failedRecord.getJSONObject(i);
					// Outgoing records have no stored body, so their content is the empty object
					// "{}".
					JSONObject dataBody = new JSONObject();
					FailBsnData data = this.convertFailBsnData(ret, dataBody.toString(),FailBsnData.LoadDirection.UP, moduleId, createTime);
					if(data != null){
						datas.add(data);
					}
				}

			}
			if(!datas.isEmpty()){
				CloudDataSyncService.getInstance().addFailBsnDatas(datas);
			}
			logger.info("contacts' data upgrade success!");
		}catch(Exception e){
			logger.error("contacts' data upgrade failed! ",e);
		}
		// The whole contacts sync directory is removed after the try, whatever its outcome.
		OFileTool.deleteDirectory(SYNC_DATA_DIR);
		
	}
	
	/**
	 * Wraps a record entry and a ready-made body string. It returns null when either is null. A
	 * missing code gives failReason 2, where the file-based overload gives 0.
	 */
	private  FailBsnData convertFailBsnData(JSONObject obj,String dataBody,FailBsnData.LoadDirection direct,String moduleId,Date createTime){
		try{
			if(obj == null || dataBody == null){
				return null;
			}
			FailBsnData data = new FailBsnData();
			data.setDataId(obj.optString("dataid"));
			data.setDataType(obj.optString("datatype"));
			data.setModuleId(moduleId);
			data.setDirect(direct);
			data.setContent(dataBody);
			data.setFailReason(obj.optInt("code",2));
			data.setCreateTime(createTime);
			return data;
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Parses dataDir/struct and returns that object. When a headportrait file exists, its bytes
	 * are added under "headportrait" in the nested "data" object. Reading or parsing failures are
	 * thrown to the caller.
	 */
	public static JSONObject getJsonFromSync(File dataDir) throws Exception {

		String jsonStr = FileUtils.readFromFile(dataDir + File.separator + "struct", "UTF-8");
		JSONObject syncJson = new JSONObject(jsonStr);
		JSONObject data = syncJson.optJSONObject("data");

		File headFile = new File(dataDir, "headportrait");
		if (headFile.exists()) {
			byte[] headportrait = FileUtils.readFileToByteArray(headFile);

			data.put("headportrait", headportrait);
		}
		return syncJson;
	}
}
