/*
 * Wraps each remote sync call made through one CloudAccessor and turns its JSON reply into a
 * count, id, list, file list or JSON object: the outer returncode must be 200 and, for most calls,
 * the nested result.code must be 0. Any failure, whether a bad code, a bad payload or an
 * exception, goes through abortTask, which tells the current SyncTaskGroup once, reports return
 * code 106 as a network abort, drops the group and wipes both temp folders. Downloads are saved as
 * zip files in the receive folder, unzipped and parsed. Uploads write a per-page records JSON
 * file, pack data files into size-capped zip blocks in the send folder, push each block and poll
 * the async result once a second. setTaskGroup must be called before a run, because with no group
 * isTaskAbort is true, so stream reads return null and polling stops at once.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.datasync.cloud.access.CloudAccessor;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.CloudUpdateRecord;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.framework.user.data.CloudSpaceState;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 与云端交互的数据同步引擎类，通过通信对象将请求发送到云端，
 * 发送的内容包括会话信息、更新记录、数据文件等等；
 * 同时将收到的响应转换成相应的对象；
 */
public class CloudAccessEngine {
	private Logger logger = OriLog.getLogger(CloudAccessEngine.class);
	/**
	 * Set only by getInstance; the constructor is public as well, so any directly built instance
	 * clears the same temp folders.
	 */
	private static CloudAccessEngine inst = null;
    /**
     * Every remote request in this class goes through this one accessor; it returns a JSON
     * envelope with returncode, returnmsg and result.
     */
    private CloudAccessor cloudAccessor = new CloudAccessor();
    /**
     * The run being served. It is null before setTaskGroup and after any abort, and isTaskAbort
     * treats null as aborted.
     */
    private SyncTaskGroup taskGroup;
    /**
     * Used only by createDataFileList to order data files largest first before they are packed
     * into blocks.
     */
    private FileSizeComparator comparator = new FileSizeComparator();
    
    //构造
	public CloudAccessEngine() {
		// Creating the folders and emptying them here means a new instance never sees files left
		// by an earlier run.
		checkTempDir();
	}
	
	//检查发送和接收的缓存文件夹是否存在，
	//不存在就创建相应的文件夹，然后清空缓存文件
	private void checkTempDir(){
		String sendDirPath = CloudDataSyncConstants.DATASYNC_TEMPDIR_SEND;
		File sendDir = new File(sendDirPath);
		// An existing directory is kept as it is; only a plain file at this path is deleted and
		// replaced by a directory, so the later clear and write calls have a folder to work in.
		if (sendDir.exists()){
			if (sendDir.isFile()){
				sendDir.delete();
				sendDir.mkdirs();
			}
		} else{
			sendDir.mkdirs();
		}
		
		// Same check for the receive folder, which holds downloaded zips and their unzip folders.
		String revDirPath = CloudDataSyncConstants.DATASYNC_TEMPDIR_RECEIVE;
		File revDir = new File(revDirPath);
		if (revDir.exists()){
			if (revDir.isFile()){
				revDir.delete();
				revDir.mkdirs();
			}
		} else{
			revDir.mkdirs();
		}

		// Clearing runs only after both paths are known to be directories.
		clearTempFiles();
	}
	
	//去清除所有缓存目录下的所有缓存的文件
	private void clearTempFiles(){
		String sendDirPath = CloudDataSyncConstants.DATASYNC_TEMPDIR_SEND;
		// Also called after finishSession, after abortSession and from every abortTask, so staged
		// zips and copies never outlive a session.
		FileUtils.clearDirectory(sendDirPath);
		
		String revDirPath = CloudDataSyncConstants.DATASYNC_TEMPDIR_RECEIVE;
		FileUtils.clearDirectory(revDirPath);
	}

    /**
     * Lazily created shared instance. Construction clears both temp folders, so every new instance
     * wipes cached send/receive files.
     */
    public static synchronized CloudAccessEngine getInstance() {
    	// The synchronized method keeps two threads from both seeing null and building two
    	// instances.
    	if (inst == null){
    		inst = new CloudAccessEngine();
    	}
        return inst;
    }
    
    /************* 交互接口开始 **************/ 
    //获取当前的会话的总个数
    public int getSessionCount() {
    	// -1 is returned on every failure, so a caller can tell a failed lookup from a real count
    	// of zero.
    	int ret = -1;
    	try{
    	    JSONObject getRet = cloudAccessor.getSessionCount();
    	    // A reply without returncode makes getInt throw, and the catch below turns that into a
    	    // general abort.
    	    int retCode = getRet.getInt("returncode");
    	    String retMsg = getRet.optString("returnmsg");
    	    // 200 only means the transport worked; the inner result.code must also be 0 before
    	    // data is read.
    	    if (retCode == 200){
        	    JSONObject retObj = getRet.optJSONObject("result");
        	    if (retObj.optInt("code") == 0){
            	    ret = retObj.getInt("data");
        	    }else{
        	    	logger.error("getsessioncount failed: " + retObj.toString());
        	    	abortTask();
        	    }
    	    }else{
    	    	logger.error("getsessioncount failed: " + retCode + " " + retMsg);
    	    	// Return code 106 alone is reported as a network abort; any other non-200 code is
    	    	// a general abort.
    	    	if (retCode == 106){
    	    		abortTaskForNetWork();
    	    	}else{
    	    		abortTask();
    	    	}	
    	    }
    	}catch(Exception ex){
    		// abortTask runs before logging and also clears both temp folders.
    		abortTask();
    		logger.error(OriLog.logStack(ex));
    		logger.error("getsessioncount meet an exception");
    	}
		return ret;
    }
    //创建一次同步的会话，返回会话id
    public String createSession() {
    	// Stays null on a non-200 code, a nonzero inner code or an exception.
    	String ret = null;
    	try{
    	    JSONObject csRet = cloudAccessor.createSession();
    	    int retCode = csRet.getInt("returncode");
    	    String retMsg = csRet.optString("returnmsg");
    	    if (retCode == 200){
        	    JSONObject retObj = csRet.optJSONObject("result");
        	    if (retObj.optInt("code") == 0){
            	    ret = retObj.optString("data");
            	    // An empty id aborts the run, but the empty string, not null, is still what
            	    // the method returns.
            	    if (ret.isEmpty()){
            	    	logger.error("createsession failed: sessionid is null");
            	    	abortTask();
            	    }
        	    }else{
        	    	logger.error("createsession failed: " + retObj.toString());
        	    	abortTask();
        	    }
    	    }else{
    	    	logger.error("createsession failed: " + retCode + " " + retMsg);
    	    	if (retCode == 106){
    	    		abortTaskForNetWork();
    	         }else{
    	    		abortTask();
    	    	}	
    	    }
    	}catch(Exception ex){
    		abortTask();
    		logger.error(OriLog.logStack(ex));
    		logger.error("createsession meet an exception");
    	}
		return ret;		
    }
    //完成一次同步会话
    public void finishSession(String sessionId){
    	// Unlike the calls used during a run, failures here are only logged and never abort the
    	// task group.
    	try{
    	    JSONObject csRet = cloudAccessor.finishSession(sessionId);
    	    int retCode = csRet.getInt("returncode");
    	    String retMsg = csRet.optString("returnmsg");
    	    if (retCode == 200){
        	    JSONObject retObj = csRet.optJSONObject("result");
        	    if (retObj.optInt("code") == 0){
            	    logger.info("finishsession success: " + sessionId);
        	    }else{
        	    	logger.error("finishsession failed: " + retObj.toString());
        	    }
    	    }else{
    	    	logger.error("finishsession failed: " + retCode + " " + retMsg);	
    	    }
    	}catch(Exception ex){
    		logger.error(OriLog.logStack(ex));
    		logger.error("finishsession meet an exception");	
    	}finally {
    		// The finally block clears both temp folders whether or not the server accepted the
    		// finish.
    		clearTempFiles();
    	}
    }
    //取消一次同步会话
    public void abortSession(String sessionId){
    	// Same handling as finishSession: errors are logged only, with no abort, and the temp
    	// folders are cleared in finally.
    	try{
    	    JSONObject csRet = cloudAccessor.abortSession(sessionId);
    	    int retCode = csRet.getInt("returncode");
    	    String retMsg = csRet.optString("returnmsg");
    	    if (retCode == 200){
        	    JSONObject retObj = csRet.optJSONObject("result");
        	    if (retObj.optInt("code") == 0){
            	    logger.info("abortsession success: " + sessionId);
        	    }else{
        	    	logger.error("abortsession failed: " + retObj.toString());
        	    }
    	    }else{
    	    	logger.error("abortsession failed: " + retCode + " " + retMsg);	
    	    }
    	}catch(Exception ex){
    		logger.error(OriLog.logStack(ex));
    		logger.error("abortsession meet an exception");	 	
    	}finally {
    		clearTempFiles();
    	}
    }
    //获取当前会话中指定模块的同步信息
    public JSONObject getCurrentInfo(String sessionId, String moduleId) {
    	// Starts as an empty object, so every failure path returns an empty JSONObject rather than
    	// null.
    	JSONObject ret = new JSONObject();
    	try{
    	    JSONObject getRet = cloudAccessor.getCurrentInfo(sessionId, moduleId);
    	    int retCode = getRet.getInt("returncode");
    	    String retMsg = getRet.optString("returnmsg");
    	    if (retCode == 200){
        	    JSONObject retObj = getRet.optJSONObject("result");
        	    if (retObj.optInt("code") == 0){
        	    	JSONObject dataObj = retObj.optJSONObject("data");
        	    	ret = dataObj;
        	    }else{
        	    	logger.error("getcurrentinfo failed: " + retObj.toString());
        	    	abortTask();
        	    }
    	    }else{
    	    	logger.error("getcurrentinfo failed: " + retCode + " " + retMsg);
    	    	if (retCode == 106){
    	    		abortTaskForNetWork();
	    		}else{
	    			abortTask();	
	    		}
    	    }
    	}catch(Exception ex){
    		abortTask();
    		logger.error(OriLog.logStack(ex));
    		logger.error("getcurrentinfo meet an exception");	    		
    	}
    	return ret;
    }
    //从云端拉取更新记录，这里会对数据流进行解压缩，参看readUpdRecordsFromStream方法实现。
    //函数内部处理了异常，返回拉取到的更新记录 retList
    public List<CloudUpdateRecord> getUpdRecordsFromCloud(String sessionId,  
    		String moduleId, int startCount, int endCount, CloudClientListener listener) {
    	// Non-200 codes and exceptions leave this empty list as the result.
    	List<CloudUpdateRecord> retList = new ArrayList<CloudUpdateRecord>();
		try{
	    	JSONObject getRet = cloudAccessor.
	    			getUpdRecordsFromCloud(sessionId, moduleId, startCount, endCount, listener);
	    	int retCode = getRet.getInt("returncode");
	    	String retMsg = getRet.optString("returnmsg");
	    	if (retCode == 200){
	    		// For this call the accessor puts the raw download stream under result instead of
	    		// a JSON object; writeToFile closes it.
	    		InputStream stream = (InputStream)getRet.opt("result");
	    		retList = readUpdRecordsFromStream(moduleId, stream, listener);
	    		// When the stream cannot be parsed, retList stays null after the abort, so this
	    		// method can return null as well as an empty list.
	    		if (retList == null){
	    			logger.error("getupdrecordsfromcloud failed: retlist is null");
	    			abortTask();
	    		}
	    	}else{
	    		logger.error("getupdrecordsfromcloud failed: " + retCode + " " + retMsg);
	    		if (retCode == 106){
	    			abortTaskForNetWork();
	    		}else{
	    			abortTask();	
	    		}
	    	}
		}catch(Exception ex){
			abortTask();
			logger.error(OriLog.logStack(ex));
			logger.error("getupdrecordsfromcloud meet an exception");
		}
		return retList;
    }
    //将指定数据的id以逗号分隔发送到云端，这个是异步方式，结束推送动作后，需要查询处理结果。
    public void asyncPutBsnDataIdsToCloud(String moduleId, String sessionId, 
    		List<String> dataIdList, int pageCount, int pageIndex){
    	try{
    		// Ids are joined with commas and no trailing comma: ["a","b","c"] becomes "a,b,c"; an
    		// empty list sends "".
    		String dataIdsStr = "";
    		// Example: ["a","b","c"] gives "a", then "a,b", then "a,b,c", with the comma skipped
    		// after the last index.
    		for (int i = 0; i < dataIdList.size(); i++) {
				dataIdsStr += dataIdList.get(i);
				if (i != (dataIdList.size() - 1)){
					dataIdsStr += ",";
				}
			}
    	    JSONObject getRet = cloudAccessor.asyncPutBsnDataIdsToCloud(moduleId, sessionId, dataIdsStr, pageCount, pageIndex);
    	    int retCode = getRet.getInt("returncode");
    	    String retMsg = getRet.optString("returnmsg");
    	    if (retCode == 200){
        	    JSONObject retObj = getRet.optJSONObject("result");
        	    // Success returns nothing here; the caller then polls
        	    // getAsyncResultForPutBsnDataIds until it reports 1.
        	    if (retObj.optInt("code") != 0){
        	    	logger.error("ayncputbsndataidstocloud failed: " + retObj.toString());
        	    	abortTask();
        	    }
    	    }else{
    	    	logger.error("ayncputbsndataidstocloud failed: " + retCode + " " + retMsg);
    	    	if (retCode == 106){
    	    		abortTaskForNetWork();
	    		}else{
	    			abortTask();	
	    		}
    	    }
    	}catch(Exception ex){
    		abortTask();
    		logger.error(OriLog.logStack(ex));
    		logger.error("ayncputbsndataidstocloud meet an exception");	 	
    	}
    }
    //此推送动作后的查询结果返回，为1表示已完成所有的推送操作
    public int getAsyncResultForPutBsnDataIds(String sessionId){
    	// 0 is returned both when the server says not finished and on every failure; only the task
    	// group's abort state tells them apart.
    	int ret = 0;
    	try{
    	    JSONObject getRet = cloudAccessor.getAsyncResult(sessionId);
    	    int retCode = getRet.getInt("returncode");
    	    String retMsg = getRet.optString("returnmsg");
    	    if (retCode == 200){
        	    JSONObject retObj = getRet.optJSONObject("result");
        	    if (retObj.optInt("code") == 0){
        	    	JSONObject dataObj = retObj.optJSONObject("data");
        	    	// Only the finished field is returned, unlike getAsyncResultForPutBsnDatas,
        	    	// which returns the whole data object.
        	    	ret = dataObj.optInt("finished");
        	    }else{
        	    	logger.error("getasyncresultforputbsndataids failed: " + retObj.toString());
        	    	abortTask();
        	    }
    	    }else{
    	    	logger.error("getasyncresultforputbsndataids failed: " + retCode + " " + retMsg);
    	    	if (retCode == 106){
    	    		abortTaskForNetWork();
	    		}else{
	    			abortTask();	
	    		}
    	    }
    	}catch(Exception ex){
    		abortTask();
    		logger.error(OriLog.logStack(ex));
    		logger.error("getasyncresultforputbsndataids meet an exception");	   		
    	}
    	return ret;
    }
    //从云端拉取数据对象，参看readBsnDataFromStream方法实现。
    //函数内部处理了异常，返回拉取到的数据文件 retList
    public List<File> getBsnDatasFromCloud(String moduleId, String sessionId, 
    		CloudClientListener listener, int pageCount, int pageIndex) {
    	// Stays empty on non-200 codes and exceptions, and becomes null when the zip cannot be
    	// read.
    	List<File> retList = new ArrayList<File>();
		try{
	    	JSONObject getRet = cloudAccessor.getBsnDataFromCloud(moduleId, sessionId, listener,
	    			pageCount, pageIndex);
	    	int retCode = getRet.getInt("returncode");
	    	String retMsg = getRet.optString("returnmsg");
	    	if (retCode == 200){
	    		InputStream stream = (InputStream)getRet.opt("result");
	    		// Returns the unzipped top-level files from the receive folder; they remain there
	    		// until the temp folders are next cleared.
	    		retList = readBsnDataFromStream(stream, listener);
	    		if (retList == null){
	    			logger.error("getbsndatasfromcloud failed: retlist is null");
	    			abortTask();
	    		}
	    	}else{
	    		logger.error("getbsndatasfromcloud failed: " + retCode + " " + retMsg);
	    		if (retCode == 106){
	    			abortTaskForNetWork();
	    		}else{
	    			abortTask();
	    		}
	    	}
		}catch(Exception ex){
			abortTask();
			logger.error(OriLog.logStack(ex));
			logger.error("getbsndatafromcloud meet an exception");
		}
		return retList;
    }
    //根据本地更新记录和数据文件生成记录文件，由云端计算要传输的数据所引起的空间变化
    public long calculateSpaceChange(String moduleId, String sessionId, 
    		List<BaseRecord> localUpdRecords, List<File> bsnDatas,
    		CloudClientListener listener, int pageCount, int pageIndex){
		// The records file is built before any network call; if it cannot be written, the run
		// aborts and no request is sent.
		File recordsFile = createRecordsFile(localUpdRecords, bsnDatas, pageCount, pageIndex);
		if (recordsFile == null || !recordsFile.exists()){
			logger.error("calculatespacechange failed: recordsfile is invalid");
			abortTask();
			return 0;
		}
		
    	try{
    	    JSONObject getRet = cloudAccessor.calculateSpaceChange(moduleId, sessionId, recordsFile, 
    	    		listener, pageCount, pageIndex);
    	    int retCode = getRet.getInt("returncode");
    	    String retMsg = getRet.optString("returnmsg");
    	    if (retCode == 200){
        	    JSONObject retObj = getRet.optJSONObject("result");
        	    if (retObj.optInt("code") == 0){
        	    	// The server's figure for this page is returned unchanged; every failure path
        	    	// returns 0 instead.
        	    	long changeSpace = retObj.getLong("data");
        	    	return changeSpace;
        	    }else{
        	    	logger.error("calculatespacechange failed: " + retObj.toString());
        	    	abortTask();
        	    }
    	    }else{
    	    	logger.error("calculatespacechange failed: " + retCode + " " + retMsg);
    	    	if (retCode == 106){
    	    		abortTaskForNetWork();
	    		}else{
	    			abortTask();	
	    		}
    	    }
    	}catch(Exception ex){
    		abortTask();
    		logger.error(OriLog.logStack(ex));
    		logger.error("calculatespacechange meet an exception");	
    	}
    	return 0;
    }
    //检查上行这页数据后是否超过云端存储空间，超过则以空间不足中断
    public void checkStoreSpace(String moduleId, String sessionId,
    		List<BaseRecord> localUpdRecords, List<File> bsnDatas,
    		CloudClientListener listener, int pageCount, int pageIndex){
    	// A failed calculation returns 0, and the abort check in the next test keeps that 0 from
    	// passing as a real change.
    	long changeSpace = calculateSpaceChange(moduleId, sessionId, localUpdRecords, bsnDatas, listener, pageCount, pageIndex);
    	CloudSpaceState spaceState = getCloudSpaceState();
    	// Abort state is checked first so an earlier failure does not trigger a second,
    	// storage-space abort. Example: used 900, total 1000, change 150 gives 1050 > 1000, so the
    	// run aborts with the store-space type; a null space state skips the test.
    	if (!isTaskAbort() && spaceState != null && spaceState.getUsedSpace() + changeSpace > spaceState.getTotalSpace()){
    		logger.error("checkstorespace failed: not enough cloud space for " + changeSpace);
    		abortTask(CloudDataSyncConstants.SYNCTASK_ABORT_STORESPACE);
    	}
    }
    //异步将本地的数据按块推送到云端，每块推送后都会轮询推送的结果，
    //最后一块返回的结果里带有finished:1就表示此次推送结束，返回该结果
    public JSONObject asyncPutBsnDatasToCloud(String sessionId, String moduleId, 
    		List<File> bsnDatas, CloudClientListener listener,
    		int pageCount, int pageIndex){
    	// Sorts bsnDatas in place and zips it into blocks in the send folder; null means a copy or
    	// zip step failed.
    	List<File> dataFileList = createDataFileList(bsnDatas);
    	JSONObject ret = new JSONObject();
    	if (dataFileList == null){
    		logger.error("putbsndatastocloud failed: datafilelist is null");
    		abortTask();
    		return ret;
    	}
    	
    	// With no files, the else branch still sends one push with a null file and count and index
    	// 0.
    	int count = dataFileList.size();
    	if (count > 0){
    	    // i runs from 1 so it can be sent as the block number next to count; the list index is
    	    // i - 1.
    	    for (int i = 1; i <= count; i++) {
    	    	try {
    	    		int index = i - 1;
        	    	File dataFile = dataFileList.get(index);
        	    	// Server-side failures abort the task instead of throwing, so the poll loop
        	    	// then stops on its isTaskAbort check.
        	    	doAsyncPutBsnDatasToCloud(sessionId, moduleId, dataFile, count, i, 
        	    			listener, pageCount, pageIndex);
        	    	
        	    	//每隔1秒检查一次结果
        	    	JSONObject asyncRet = null;
        	    	// Polling goes on until finished is 1, the result call returns null, or the
        	    	// run aborts. A finished earlier block breaks out to push the next block.
        	    	while ((asyncRet = getAsyncResultForPutBsnDatas(sessionId)) != null &&
        	    			!isTaskAbort()){
        	    		int finished = asyncRet.optInt("finished");
        	    		// finished == 1 ends polling for a block; the result is returned only for the last block index.
        	    		if (finished == 1){
        	    			if (i == count){
        	    				return asyncRet;
        	    			}
        	    			break;
        	    		}
        	    		Thread.sleep(1 * 1000);
        	    	}
    	    	}catch(Exception ex){
    	    		abortTask();
    	    		logger.error(OriLog.logStack(ex));
    	    		logger.error("putbsndatastocloud " + count + " " + i + "meet an exception");	
    			}
    	    	
    	    	// After an abort the remaining blocks are not sent and the empty object is
    	    	// returned.
    	    	if (isTaskAbort()){
    	    		return ret;
    	    	}
    	    }
    	}else{//没有业务数据，但是依然需要发送通知
    		try{
    			// A null file with count 0 and index 0 makes the push carry no data.
    			doAsyncPutBsnDatasToCloud(sessionId, moduleId, null, 0, 0, 
    					listener, pageCount, pageIndex);
    	    	
    	    	//每隔1秒检查一次结果
    	    	JSONObject asyncRet = null;
    	    	while ((asyncRet = getAsyncResultForPutBsnDatas(sessionId)) != null &&
    	    			!isTaskAbort()){
    	    		int finished = asyncRet.optInt("finished");
    	    		if (finished == 1){
    	    			return asyncRet;
    	    		}
    	    		Thread.sleep(1 * 1000);
    	    	}
        	}catch(Exception ex){
        		abortTask();
        		logger.error(OriLog.logStack(ex));
        		logger.error("putbsndatastocloud 0 0 meet an exception");	
    		}
    	}
    	// Reached when no poll reported finished for the final block without the task being
    	// aborted; the result is then an empty object.
    	return ret;
    }
    //异步将本地的数据推送到云端
    private void doAsyncPutBsnDatasToCloud(String sessionId, String moduleId, 
    		File dataFile, int count, int index, CloudClientListener listener,
    		int pageCount, int pageIndex) throws Exception{
	    // Throws only when the envelope cannot be read; bad codes abort the task and return
	    // normally.
	    JSONObject getRet = cloudAccessor.asyncPutBsnDatasToCloud(sessionId, moduleId, 
	    		dataFile, count, index, listener, pageCount, pageIndex);
	    int retCode = getRet.getInt("returncode");
	    String retMsg = getRet.optString("returnmsg");
	    if (retCode == 200){
    	    JSONObject retObj = getRet.optJSONObject("result");
    	    if (retObj.optInt("code") != 0){
    	    	logger.error("doasyncputbsndatastocloud failed: " + retObj.toString());
    	    	abortTask();
    	    }
	    }else{
	    	logger.error("doasyncputbsndatastocloud failed: " + retCode + " " + retMsg);
	    	if (retCode == 106){
	    		abortTaskForNetWork();
    		}else{
    			abortTask();	
    		}
	    }
    }
    //获取云端异步处理动作中，所处理的结果
    private JSONObject getAsyncResultForPutBsnDatas(String sessionId){
    	// null on every failure; on success it holds the server's data object with its finished
    	// flag.
    	JSONObject ret = null;
    	try{
    	    JSONObject getRet = cloudAccessor.getAsyncResult(sessionId);
    	    int retCode = getRet.getInt("returncode");
    	    String retMsg = getRet.optString("returnmsg");
    	    if (retCode == 200){
        	    JSONObject retObj = getRet.optJSONObject("result");
        	    if (retObj.optInt("code") == 0){
        	    	JSONObject dataObj = retObj.optJSONObject("data");
        	    	ret = dataObj;
        	    }else{
        	    	logger.error("getasyncresultforputbsndataids failed: " + retObj.toString());
        	    	abortTask();
        	    }
    	    }else{
    	    	logger.error("getasyncresultforputbsndataids failed: " + retCode + " " + retMsg);
    	    	if (retCode == 106){
    	    		abortTaskForNetWork();
	    		}else{
	    			abortTask();	
	    		}
    	    }
    	}catch(Exception ex){
    		abortTask();
    		logger.error(OriLog.logStack(ex));
    		logger.error("getasyncresultforputbsndataids meet an exception");	
    	}
    	return ret;
    }
    
    /************* 交互接口结束 **************/
    
    /************* 其他内部使用接口开始 **************/
    public void setTaskGroup(SyncTaskGroup taskGroup) {
		// Installing a group also clears the aborted state, since isTaskAbort then asks this
		// group.
		this.taskGroup = taskGroup;
	}
    private void abortTask(){
    	abortTask(CloudDataSyncConstants.SYNCTASK_ABORT_ABNORMAL);
    }
    private void abortTaskForNetWork(){
    	abortTask(CloudDataSyncConstants.SYNCTASK_ABORT_NETWORK);
    }
    /**
     * Failure handling shared by every call. The group is told to abort once and then dropped, so
     * later failures skip the abort call but still clear both temp folders. Type 2 covers general
     * failures; type 3 is used only for return code 106.
     */
    private void abortTask(int abortType){		
		// Only the first failure reaches the group; later calls see null and only clear the temp
		// folders.
		if (taskGroup != null){
			taskGroup.abort(abortType);
			// After this line isTaskAbort() reports true for the rest of the run, until
			// setTaskGroup installs a new group.
			taskGroup = null;
		}
		clearTempFiles();
	}
    /**
     * With no task group set, this returns true. So before setTaskGroup, or after any abort, the
     * stream readers return null at once and the push loops stop on their first check.
     */
    private boolean isTaskAbort(){
    	if (taskGroup != null){
    		return taskGroup.isAbort();
    	}
    	return true;
    }
    //解析并检查返回的zip文件是否正确，同时将解压返回的updrecords.json文件解析并返回，此方法主要是读取拉取到的更新记录流
	private List<CloudUpdateRecord> readUpdRecordsFromStream(String moduleId, InputStream stream, 
			CloudClientListener listener) throws JSONException{
		// Abort is checked before writing, after writing and after unzipping, so an aborted run
		// stops before the next file step.
		if (isTaskAbort()) return null;
		
		List<CloudUpdateRecord> retRecords = new ArrayList<CloudUpdateRecord>();
		// The millisecond timestamp keeps this download's zip and its unzip folder apart from
		// earlier ones still in the receive folder.
		String fileName = "updrecord_" + String.valueOf(System.currentTimeMillis());
		String receiveFilePath = CloudDataSyncConstants.DATASYNC_TEMPDIR_RECEIVE +
				File.separator + fileName + ".zip";
		writeToFile(receiveFilePath, stream, listener);
		
		if (isTaskAbort()) return null;
		
		String unZippedDirPath = CloudDataSyncConstants.DATASYNC_TEMPDIR_RECEIVE +
				File.separator + fileName;
		try {
			// The target folder comes first, then the zip path; any unzip error returns null,
			// which the caller turns into an abort.
			ZipUtils.unZipFiles(unZippedDirPath, receiveFilePath);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
		
		if (isTaskAbort()) return null;
		
		File unZippedDir = new File(unZippedDirPath);
		File[] subFiles = unZippedDir.listFiles();
		// An unzip that produced nothing counts as failure.
		if (subFiles == null || subFiles.length == 0){
			logger.error(unZippedDirPath + " has no sub files");
			return null;
		}
		
		// updrecords.json is checked before result.json. Each entry needs dataid, datatype,
		// recordtime in epoch milliseconds and recordtype; a missing key throws JSONException,
		// which the caller's catch turns into an abort.
		File updRecordJson = new File(unZippedDirPath + File.separator + "updrecords.json");
		if (updRecordJson.exists()){
			String jsonStr = FileUtils.readFromFile(updRecordJson.getAbsolutePath(), "utf-8");
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CloudUpdateRecord updateRecord = new CloudUpdateRecord();
				updateRecord.setDataId(obj.getString("dataid"));
				updateRecord.setDataType(obj.getString("datatype"));
				updateRecord.setRecordTime(OriDate.getDate(obj.getLong("recordtime")));
				updateRecord.setRecordType(obj.getInt("recordtype"));
				// The module id comes from the caller, not from the downloaded JSON.
				updateRecord.setModuleId(moduleId);
				retRecords.add(updateRecord);
			}
			return retRecords;
		}else{//没有更新记录时应该有一个result.json，里面说明云端的处理结果
			File resultJson = new File(unZippedDirPath + File.separator + "result.json");
			// result.json with no record file yields an empty list and no abort; with neither file
			// the method returns null.
			if (resultJson.exists()){
				String jsonStr = FileUtils.readFromFile(resultJson.getAbsolutePath(), "utf-8");
				logger.error("result.json: " + jsonStr);
				return retRecords;
			}else{
				logger.error("result.json does not exist");
				return null;
			}
		}		
	}
	//解析并检查返回的zip文件是否正确，并将解压文件中除去 result.json 文件都放到返回数据中
	private List<File> readBsnDataFromStream(InputStream stream, CloudClientListener listener){
		if (isTaskAbort()) return null;
		
		List<File> retFiles = new ArrayList<File>();
		String fileName = "bsndata_" + String.valueOf(System.currentTimeMillis());
		String receiveFilePath = CloudDataSyncConstants.DATASYNC_TEMPDIR_RECEIVE +
				File.separator + fileName + ".zip";
		
		// A failed write deletes the partial zip so it is not left in the receive folder.
		boolean writeRet = writeToFile(receiveFilePath, stream, listener);
		if (!writeRet){
			File receiveFile = new File(receiveFilePath);
			if (receiveFile.exists()){
				receiveFile.delete();
			}
			return null;
		}
		
		if (isTaskAbort()) return null;
		
		String unZippedDirPath = CloudDataSyncConstants.DATASYNC_TEMPDIR_RECEIVE +
				File.separator + fileName;
		try {
			ZipUtils.unZipFiles(unZippedDirPath, receiveFilePath);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
		
		if (isTaskAbort()) return null;
		
		File unZippedDir = new File(unZippedDirPath);
		File[] subFiles = unZippedDir.listFiles();
		if (subFiles == null || subFiles.length == 0){
			logger.error(unZippedDirPath + " has no sub files");
			return null;
		}
		
		// result.json must be present even when data files come back. Every other top-level entry
		// is returned as a data file, and a zip holding only result.json counts as failure.
		File resultJson = new File(unZippedDirPath + File.separator + "result.json");
		if (resultJson.exists()){
			String jsonStr = FileUtils.readFromFile(resultJson.getAbsolutePath(), "utf-8");
			logger.info("result.json: " + jsonStr);
			// listFiles lists directories as well as files, so a top-level folder in the zip is
			// returned as a data entry too.
			for (int i = 0; i < subFiles.length; i++) {
				if (!subFiles[i].getName().equals(resultJson.getName())){
					retFiles.add(subFiles[i]);
				}
			}
			
			if (retFiles.isEmpty()){
				logger.error("bsndatas does not exist");
				return null;
			}
			
			return retFiles;
		}else{
			logger.error("result.json does not exist");
			return null;
		}
	}
	//将下载的流数据写到缓存文件
	private boolean writeToFile(String filePath, InputStream is, CloudClientListener listener){		
		// Returns false only when an exception is thrown; an abort mid-copy still returns true.
		FileOutputStream fos = null;
		boolean ret = false;
		try {
			fos = new FileOutputStream(filePath);
			// Copies in 8 KiB chunks until end of stream or an abort.
			byte[] b = new byte[8192];
			int len;
			// An abort ends the copy early but the method still returns true. Callers check
			// isTaskAbort() right after writing, so a partial file is not unzipped.
			while ((len = is.read(b)) != -1 && !isTaskAbort()) {
				fos.write(b, 0, len);
			}
			
			// Flushed before both streams are closed, so the zip on disk is complete before the
			// caller unzips it.
			fos.flush();
			
			is.close();
			fos.close();
			
			// The listener is cancelled on both the success and the failure path once the stream
			// is consumed.
			if (listener != null){
				listener.cancel();
			}
			
			ret = true;
		} catch (Exception ex) {
			// On failure the input stream, the output stream and the listener are all still closed
			// or cancelled, each only if set.
			logger.error(OriLog.logStack(ex));
			try{
				if (is != null){
					is.close();
				}
				if (fos != null){
					fos.close();
				}
				if (listener != null){
					listener.cancel();
				}
			}catch(Exception ex1){
				logger.error(OriLog.logStack(ex1));
			}
		}
		return ret;
	}
	//根据本地的真实更新记录，生成上推更新数据的辅助记录文件
	private File createRecordsFile(List<BaseRecord> localUpdRecords, List<File> fileList,
			int pageCount, int pageIndex){
		// Any exception, such as a failed file create or a record with no time, returns null, and
		// calculateSpaceChange then aborts.
		try{
			JSONArray array = new JSONArray();
			// The page count and index are part of the name so pages of one session do not
			// overwrite each other. A leftover file of the same name is replaced.
			String updRecordFileName = "updrecords_" + 
					pageCount + "_" + pageIndex + ".json";
			String updRecordFilePath = CloudDataSyncConstants.DATASYNC_TEMPDIR_SEND + 
					File.separator + updRecordFileName;
			File updRecordFile = new File(updRecordFilePath);
			if (updRecordFile.exists()){
				updRecordFile.delete();
			}
			updRecordFile.createNewFile();
			// One JSON object per local record, in list order.
			for (int i = 0; i < localUpdRecords.size(); i++) {
				BaseRecord updateRecord = localUpdRecords.get(i);
				JSONObject obj = new JSONObject();
				obj.put("dataid", updateRecord.getDataId());
				obj.put("datatype", updateRecord.getDataType());
				// Defaults to 0 when no file in fileList has a name equal to the record's data id.
				obj.put("datasize", 0);
				// The first file whose name equals the data id sets the size. Example: a record
				// with id abc and a 2048-byte file named abc gives datasize 2048.
				for (int j = 0; j < fileList.size(); j++) {
					File file = fileList.get(j);
					if (file.getName().equals(updateRecord.getDataId())){
						obj.put("datasize", file.length());
						break;
					}
				}
				// Record time is sent as epoch milliseconds.
				obj.put("recordtime", updateRecord.getRecordTime().getTime());
				obj.put("recordtype", updateRecord.getRecordType());
				array.put(obj);
			}
			// The array overwrites the freshly created empty file, and that same file object is
			// returned.
			FileUtils.writeToFile(updRecordFilePath, array.toString(), "utf-8");
			return updRecordFile;
		}catch(Exception ex){	
			logger.error(ex);
			return null;
		}
	}
	//遍历文件，将文件按照约定好的大小相加，小于最大限制的就会合并在一起，传送
	private List<File> createDataFileList(List<File> dataFiles){
        // A copy is returned, so the caller owns the list of block zips.
        List<File> retFiles = new ArrayList<File>();
		try{
			// 104857600 bytes = 100 × 1024 × 1024, the per-block size limit.
			long maxLength = 104857600L;
			// The sort mutates the caller's list in place; largest files come first so each block
			// is seeded by the biggest file left.
			Collections.sort(dataFiles, comparator);
			// An empty input list gives an empty result, which leads asyncPutBsnDatasToCloud to
			// send its no-data notification.
			List<File> zipFiles = mergeFilesByZip(dataFiles, maxLength);
			if (zipFiles == null) return null;
			retFiles.addAll(zipFiles);
			return retFiles;
		}catch(Exception ex){
			logger.error(ex);
			return null;
		}
	}
	
	/**
	 * Packs the size-sorted files into blocks, largest first. Each unused file opens a new block
	 * and later unused files join it while the running total stays under maxLength. Example with a
	 * 100 MiB limit and files of 60, 30 and 20 MiB: 60+30=90 joins, +20=110 does not. This gives
	 * block "1" = {60, 30} and block "2" = {20}.
	 */
	private List<File> mergeFilesByZip(List<File> files, long maxLength){
		List<File> retFiles = new ArrayList<File>();
		
		// Sizes are read once into a parallel array so that -1 can mark placed files without
		// touching the list.
		long[] sizeArray = new long[files.size()];
		for (int i = 0; i < files.size(); i++) {
			sizeArray[i] = files.get(i).length();
		}
		
		int blockIndex = 0;
		HashMap<String, List<File>> blockMap = new HashMap<String, List<File>>();
		// A file whose size alone is at or over the limit still gets its own block, since the
		// first file of a block is added without a size check.
		for (int i = 0; i < sizeArray.length; i++) {
			long firstSize = sizeArray[i];
			if (firstSize < 0) continue;
			
			blockIndex++;
			List<File> blockFiles = new ArrayList<File>();
			blockFiles.add(files.get(i));
			// -1 marks a file as already placed. File.length() never returns a negative number, so
			// the marker cannot clash with a real size.
			sizeArray[i] = -1;
			// Block keys run "1", "2", … in creation order, so the loop below can rebuild the
			// order from 1 to blockMap.size().
			blockMap.put(String.valueOf(blockIndex), blockFiles);
			long totalSize = firstSize;
			for (int j = i + 1; j < sizeArray.length; j++) {
				long secSize = sizeArray[j];
				if (secSize < 0) continue;
				
				totalSize = totalSize + secSize;
				// The sum must stay strictly below the limit; a block that would total exactly 100
				// MiB is refused.
				if (totalSize < maxLength){
					List<File> blockFiles1 = blockMap.get(String.valueOf(blockIndex));
					blockFiles1.add(files.get(j));
					sizeArray[j] = -1;
				}
			}
		}
		
		// Blocks are zipped in key order; one failed zip makes the whole call return null.
		int blockSize = blockMap.size();
		for (int i = 1; i <= blockSize; i++) {
			String blockKey = String.valueOf(i);
			List<File> blockFiles = blockMap.get(blockKey);
			File zippedFile = zipBlockFiles(blockFiles, blockKey);
			if (zippedFile == null) return null;
			retFiles.add(zippedFile);
		}
		
		return retFiles;
	}
	
	/**
	 * Copies a block's files into a staging folder in the send directory and zips that folder;
	 * returns null if any copy or the zip fails.
	 */
	private File zipBlockFiles(List<File> blockFiles, String blockIndex){
		String sendDirPath = CloudDataSyncConstants.DATASYNC_TEMPDIR_SEND;
		// Timestamp plus block key keeps the staging folder and zip name unique per block. Source
		// files are copied into that folder before it is zipped.
		String zipFileName = "bsndata_" + String.valueOf(System.currentTimeMillis()) + "_" + blockIndex;
		String sendFileDirPath = sendDirPath + File.separator + zipFileName;
		File sendFileDir = new File(sendFileDirPath);
		// mkdir creates only one level; the send folder itself is made by checkTempDir.
		sendFileDir.mkdir();
		
		for (int i = 0; i < blockFiles.size(); i++) {
			File srcFile = blockFiles.get(i);
			File destFile = new File(sendFileDirPath +
			File.separator + srcFile.getName());			
			try {
				// Copies keep their source file names, so the zip entries match the data ids used
				// in the records file.
				OFileTool.copyFile(srcFile, destFile);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				return null;
			}
		}
		
		String sendZipFilePath = sendDirPath + 
				File.separator + zipFileName + ".zip";
		try {
			// The source folder comes first, then the zip path; the staging folder and zip stay
			// until the temp folders are cleared.
			ZipUtils.zipFiles(sendFileDirPath, sendZipFilePath);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
		return new File(sendZipFilePath);
	}
	/************* 其他内部使用接口结束 **************/
	
	/************* 其他内部类开始 **************/
	class FileSizeComparator implements Comparator{

		/**
		 * Sorts by length, largest first. Example: 10-byte and 30-byte files give
		 * size2.compareTo(size1) > 0, so the 30-byte file comes first; two non-File objects
		 * compare as equal.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			if (o1 instanceof File && o2 instanceof File) {
				File file1 = (File) o1;
				File file2 = (File) o2;
				Long size1 = file1.length();
				Long size2 = file2.length();
				return size2.compareTo(size1);
			} else {
				return 0;
			}
		}
	}
	/************* 其他内部类结束 **************/

	/**
	 * 返回当前用户的云存储空间数据
	 * @return
	 */
	public CloudSpaceState getCloudSpaceState() {
		// checkStoreSpace skips its space test when this returns null.
		return CloudUserManageService.getInstance().getCloudSpaceState();
	}
}
