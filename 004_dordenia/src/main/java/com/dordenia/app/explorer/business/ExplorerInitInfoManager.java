/*
 * Loads pending rows from the explorer.initinfo_record table and turns each matching ".is" package
 * under config/pips/initinfo into an InfoSnippet, which ExplorerPipsManager then creates. initInfo
 * drives the flow: getNeedInitInfo selects rows with init=0 in SNO order, and each row is
 * resolved, attached to a serial or version group and created. initInfoSuccess then marks the row
 * with the current version code and time. A second stage, getNeedReadInitInfo plus the two
 * readInitInfoBy methods, lists rows that are initialised but unread and sets their read flag. One
 * lazily created instance holds the SQL service and version code that every query reuses.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerInitInfoManager {
	
	public Logger log = OriLog.getLogger(this.getClass());

	/**
	 * Shared instance, built on the first getInstance call.
	 */
	private static ExplorerInitInfoManager inse = null;

	private ExplorerInitInfoManager() {
		// The user-database service and the version code are fetched once here and reused by every
		// later query and update.
		sqlservice = SQLStorageFactory.getService(DataBaseType.USER);
		versionCode = VersionManageService.getInstance().getVersion();//对应演进管理的数值版本
	}

	public static ExplorerInitInfoManager getInstance() {
		if (inse == null) {
			inse = new ExplorerInitInfoManager();
		}
		return inse;
	}

	/**
	 * One row per pending package; the code reads and writes the columns init, read, id, nodeid,
	 * infoid, version_code and exetime, and sorts by SNO.
	 */
	public final String DB_TABLE =  "explorer.initinfo_record";
	protected SQLStorageService sqlservice;
	/**
	 * Null until initInfo sets it; it then holds the folder that every package path is built from.
	 */
	public String dirInitInfo;
	/**
	 * Written into version_code when a row is marked initialised.
	 */
	public String versionCode;

	/**
	 * 初始化未初始化的检索列表的资料
	 */
	public void initInfo() {
		log.info("Explorer Init Info Start...");
		//获得所有需初始化的初始数据列表
		List<InitInfoRecord> needInitInfos = getNeedInitInfo();
		// A null list means the query failed or threw, and an empty list means nothing is pending;
		// either way the run stops and no row changes.
		if(needInitInfos==null || needInitInfos.isEmpty()){
			log.error("Explorer Init Info,no info needs init.");
			return;
		}
		//检查初始化文件夹
		dirInitInfo = Utils.USER_DIR + Utils.FILE_SEPARATOR + "config" + Utils.FILE_SEPARATOR + "pips" + Utils.FILE_SEPARATOR + "initinfo";
		// The folder is USER_DIR/config/pips/initinfo; if it is missing, every pending row keeps
		// init=0 for a later run.
		File fileDir = new File(dirInitInfo);
		if(!fileDir.exists()){
			log.error("Explorer Init Info failed,dir not exist.");
			return;
		}
		//验证该等待初始化的数据是否存在
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if(!name.endsWith(".is")){
					return false;
				}
				return true;
			}
		};
		File[] listFiles = fileDir.listFiles(filter);
		// This only checks that at least one package exists; a row whose own file is absent
		// surfaces later as a resolve failure for that row alone.
		if(listFiles==null || listFiles.length < 1){
			log.error("Explorer Init Info failed,there is no init files.");
			return;
		}
		//遍历初始化列表，对每条数据调用解析器，生成InfoSnippet后进行创建
		InitInfoRecord record = null;
		for(int i=0;i<needInitInfos.size();i++){
			record = needInitInfos.get(i);
			//在缓存列表中判断当前操作的是否已经停用
			if(record.isInit() || ExplorerDataCache.getInstance().isDisabled(record.getNodeid())){
				continue;
			}
			// A new resolver per row, because its temporary files are deleted once that row is
			// done.
			OIsFilePackageResolver resolver = new OIsFilePackageResolver();
			//根据filepath地址创建InfoSnippet
			String filepath = dirInitInfo + Utils.FILE_SEPARATOR + record.getId() + ".is";
			// The package name is the record id plus ".is", so id "a1" resolves to
			// <dirInitInfo>/a1.is.
			InfoSnippet infoSnippet = resolver.resolveToInfoSnippet(record.getNodeid(), filepath);
			if(infoSnippet==null){
				log.error("Explorer Init Info failed,resolve is to InfoSnippet error:" + filepath);
				// On failure the row keeps init=0 and is retried on the next run.
				resolver.deleteTempFiles();//删除临时文件
				continue;
			}
			// The snippet takes the record's infoid, replacing whatever id the resolver gave it.
			infoSnippet.setId(record.getInfoid());//设置原始的infoid
			//不同分组的资料，分组及系列版本信息处理
			if(record.getInfotype()==InfoType.GROUP_SERIAL){
				//处理系列编号以及对应的群组id
				String sergroupid = getOrCreateSerialGroup(record.getSerialGroupId(),record.getNodeid(),record.getGroupname());
				// This may be a newly created group id rather than the record's own.
				infoSnippet.setSerialGroupId(sergroupid);
				// The serial number goes into the main structure under "serialno"; version rows
				// use "version" instead.
				infoSnippet.getMainstruct().put("serialno", record.getSerialno());
			}else if(record.getInfotype()==InfoType.GROUP_VERSION){
				//处理版本信息以及对应的群组id
				String vergroupid = getOrCreateVersionGroup(record.getVersionGroupId(),record.getNodeid(),record.getGroupname());
				infoSnippet.setVersionGroupId(vergroupid);
				infoSnippet.getMainstruct().put("version", record.getVersionname());
			}
			// A null or empty result counts as failure.
			String createInfoSnippet = ExplorerPipsManager.getInstance().createInfoSnippet(infoSnippet, "explorer");//调用创建资料接口
			// Temporary files are removed whether creation succeeded or not.
			resolver.deleteTempFiles();//删除创建的临时文件
			// A failed row keeps init=0, so the next initInfo run tries it again.
			if(createInfoSnippet==null || createInfoSnippet.isEmpty()){
				log.error("Explorer Init Info failed,createInfoSnippet error:" + filepath);
			}
			else{
				initInfoSuccess(record.getId());
			}
		}
		log.info("Explorer Init Info End.");
	}
	
	
	/**
	 * 如果系列id已存在则使用，不存在则新建
	 */
	private String getOrCreateSerialGroup(String serialGroupId,String nodeid,String groupname) {
		// A group the cache already knows is reused as is; otherwise one is created with the same
		// id, node and name, and the id returned by the group manager is used.
		if(ExplorerDataCache.getInstance().existGroup(serialGroupId)){
			return serialGroupId;
		}
		SerialGroup group = new SerialGroup();
		group.setId(serialGroupId);
		group.setNodeid(nodeid);
		group.setGroupName(groupname);
		String createSerialGroup = ExplorerInfoGroupManager.getInstance().createSerialGroup(group);
		return createSerialGroup;
	}

	/**
	 * 如果群组id已存在则使用，不存在则新建
	 */
	private String getOrCreateVersionGroup(String versionGroupId,String nodeid,String groupname) {
		// Same reuse-or-create rule as for serial groups, but creating a VersionGroup.
		if(ExplorerDataCache.getInstance().existGroup(versionGroupId)){
			return versionGroupId;
		}
		VersionGroup group = new VersionGroup();
		group.setId(versionGroupId);
		group.setNodeid(nodeid);
		group.setGroupName(groupname);
		String createSerialGroup = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
		return createSerialGroup;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so the value can sit inside '...' in a where clause, e.g. O'Neil
		// becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 获得需初始化的数据列表
	 */
	public List<InitInfoRecord> getNeedInitInfo(){
		List<InitInfoRecord> ret = null;
		try{
			JSONObject query = sqlservice.query(DB_TABLE, "*", "init=0 order by SNO", "");
			// returncode 1 means success; any other code returns null, which callers must tell
			// apart from an empty list.
			if(query.optInt("returncode")!=1){
				return ret;
			}
			ret = new ArrayList<InitInfoRecord>();
			JDataConverter converter = new JDataConverter();
			JSONArray array = query.optJSONArray("result");
			JSONObject temp;
			InitInfoRecord r;
			for(int i=0;i<array.length();i++){
				temp = array.optJSONObject(i);
				r = (InitInfoRecord) converter.JsonToEntity(temp, InitInfoRecord.class);
				ret.add(r);
			}
		}catch(Exception e){
			// If a row fails to convert, the rows already added are still returned.
			log.error(OriLog.logStack(e));
		}
		return ret;
	}
	/**
	 * 初始化一条数据记录后，将初始化标识置为已初始化
	 */
	public boolean initInfoSuccess(String id){
		try{
			JSONObject upddata = new JSONObject();
			upddata.put("init", 1);//标识为已初始化
			upddata.put("version_code", versionCode);//代表初始化的版本号
			// exetime records the processing moment, formatted by DataStoreUtil.
			upddata.put("exetime", DataStoreUtil.getStringFromDate(new Date()));//处理时间
			JSONObject query = sqlservice.update(DB_TABLE, upddata, "id='"+escapeSql(id)+"'");
			if(query.optInt("returncode")!=1){
				return false;
			}
			return true;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
			return false;
		}
	}
	
	/**
	 * 获得已经初始化还未读取的数据列表
	 */
	public List<InitInfoRecord> getNeedReadInitInfo(){
		List<InitInfoRecord> ret = null;
		try{
			// Unlike getNeedInitInfo, no ordering is requested here.
			JSONObject query = sqlservice.query(DB_TABLE, "*", "init=1 and read=0", "");
			if(query.optInt("returncode")!=1){
				return ret;
			}
			ret = new ArrayList<InitInfoRecord>();
			JDataConverter converter = new JDataConverter();
			JSONArray array = query.optJSONArray("result");
			JSONObject temp;
			InitInfoRecord r;
			for(int i=0;i<array.length();i++){
				temp = array.optJSONObject(i);
				r = (InitInfoRecord) converter.JsonToEntity(temp, InitInfoRecord.class);
				ret.add(r);
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return ret;
	}
	
	public boolean readInitInfoByNodeid(String nodeid){
		try{
			JSONObject upddata = new JSONObject();
			upddata.put("read", 1);//标识为已读取
			// The id is normalised through PipsUtil before matching, and every initialised row of
			// that node is marked read.
			nodeid = PipsUtil.getNodeId(nodeid);
			JSONObject query = sqlservice.update(DB_TABLE, upddata, "nodeid='"+escapeSql(nodeid)+"' and init=1");
			if(query.optInt("returncode")!=1){
				return false;
			}
			return true;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
			return false;
		}
	}
	public boolean readInitInfoByInfoid(String infoid){
		try{
			JSONObject upddata = new JSONObject();
			upddata.put("read", 1);//标识为已读取
			// Only rows with init=1 are touched; uninitialised rows with this infoid stay unread.
			JSONObject query = sqlservice.update(DB_TABLE, upddata, "infoid='"+escapeSql(infoid)+"' and init=1");
			if(query.optInt("returncode")!=1){
				return false;
			}
			return true;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
			return false;
		}
	}

}
