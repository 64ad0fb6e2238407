package com.dordenia.app.explorer.business;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.winshell.WinShellTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * 信息管理Manager:信息保存，读取，搜索
 * 
 */
public class ExplorerPipsManager {
	// 数据转换器
	private static JDataConverter jConverter = new JDataConverter();

	// 日志
	protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubling each single quote keeps the value inside one SQL string literal, so "O'Brien"
		// becomes "O''Brien". String.valueOf turns a null value into the text "null".
		return String.valueOf(value).replace("'", "''");
	}


	/**
	 * 更新/保存缩略图信息到数据库
	 * 
	 * @param unstruData
	 */
	private void updateThumbImage(UnstruData unstruData) throws Exception {
		// 判断文件类型，看是否需要生成缩略图
		String path = unstruData.getPath();
		// The shell thumbnail and icon calls are given a Windows-style path. The replacement
		// "\\\\" is one literal backslash in a regex replacement, so "C:/a/b.jpg" becomes
		// "C:\a\b.jpg".
		path = path.replaceAll("/", "\\\\");
		
		// Files the shell cannot thumbnail are skipped, and nothing is written to the cache or the
		// database for them.
		if (!WinShellTool.isEnableThumbnail(path)) {
			return;
		}
		long tSta = System.currentTimeMillis();

		//生成缩略图：大小：256*256
		File file = new File(path);
		BufferedImage img = null;
		// HEIC files are scaled to 256x256 here. For any other format, or when this decode yields
		// null, the shell's largest icon is used instead.
		if (ImageUtils.isHeicFormat(file)) {
			img = ImageUtils.thumbnailImage(file, 256, 256, false);
		}
		if (img == null) {
			img = FileIconUtil.getMaxIcon(path, false);
		}
		if (img != null) {
			//获取缩略图数据
			ThumbImage thumbImage = new ThumbImage();
			thumbImage.setIsid(unstruData.getInfoId());
			byte[] imgData = OFileTool.imageToBytes(img);
			thumbImage.setThumbImage(imgData);

			//数据缓存中获取ThumbImage对象,用于更新id
			Object objFromCache = ThumbImageCache.getObjFromCache(unstruData.getInfoId());
			// On a cache miss, the database is queried by isid to choose between insert and
			// update. On a cache hit, the cached id is reused and the query is skipped.
			if (objFromCache == null) {
				// 查询数据库中是否存在
				String condition = "isid ='" + escapeSqlLiteral(unstruData.getInfoId()) + "'";
				JSONObject resQuery = ExplorerThumbImageManager.getInstance().queryThumbImage(condition);
				JSONArray resultObjects = null;
				Object objResult = resQuery.get("result");
				if (objResult != null) {
					resultObjects = (JSONArray) objResult;
				}
				//判断是否存在
				if (resultObjects == null || resultObjects.isNull(0)) {
					// 插入数据库
					JSONObject resthmb = ExplorerThumbImageManager.getInstance().createThumbImage(thumbImage);
					// The cache is written only when storage returns a non-empty id, so it holds
					// only thumbnails whose write succeeded. After a failed write, the next call
					// queries the database again.
					String id = resthmb.optString("result");
					if (!id.isEmpty()) { // 创建成功时,更新到缓存
						// 设置id
						thumbImage.setId(id);
						//缓存
						ThumbImageCache.putObjToCache(unstruData.getInfoId(), thumbImage);
					}
				} else { //存在
					// Only the id of the first matching row is carried over to the update.
					List<ThumbImage> thframes = resultObjects.getList();
					if (thframes != null && !thframes.isEmpty()) {
						thumbImage.setId(thframes.get(0).getId());
					}
					// 更新到数据库
					JSONObject resthmb = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
					String id = resthmb.optString("result");
					if (!id.isEmpty()) { // 更新成功时,更新到缓存
						ThumbImageCache.putObjToCache(unstruData.getInfoId(), thumbImage);
					}
				}
			} else { // 存在
				ThumbImage thframe = (ThumbImage) objFromCache;
				thumbImage.setId(thframe.getId());

				// 更新到数据库
				JSONObject resthmb = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
				String id = resthmb.optString("result");
				if (!id.isEmpty()) { // 更新成功时,更新到缓存
					ThumbImageCache.putObjToCache(unstruData.getInfoId(), thumbImage);
				}
			}
		
		}		
		long tFi = System.currentTimeMillis();
		long tCost= tFi-tSta;
		log.debug("2 saveUnstruData updateThumbImage usetime:"+tCost+" ms.");
	}

	/**
	 * 删除数据文件实体
	 * 
	 * @param infoid
	 * @return
	 */
	public boolean deleteUnstruData(String infoid,  boolean isrecord) {
		try {
			// 检查是否已被删除
			ExplorerDataCache cache = ExplorerDataCache.getInstance();
			// An id that is neither cached nor in the trash counts as already deleted. A trashed
			// id goes on to the existence check even though it is not cached.
			Object objCache = cache.getInfoSelectById(infoid);
			if (objCache == null) {
				if (!cache.isTrashed(infoid)) {
					return true;
				}
			}
			// 检查数据是否存在
			if (!existUnstruData(infoid)) {
				return true;
			}
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append("/data?token=");
			sbUrl.append(PipsUserManageService.getInstance().getToken());
			sbUrl.append("&infoid=");
			sbUrl.append(infoid);

			// 提交数据删除
			PipsResponse responseSave = PipsClientUtil.deleteBigBinary(sbUrl
					.toString());
			// Only return code 200 counts as deleted. Otherwise the backup file, the sync record
			// and the thumbnail stay as they are.
			if (responseSave.getReturnCode() != 200) {
				log.error("data delete error:" + responseSave.getReturnMsg());
				return false;
			}
			//删除备份数据文件
			this.deleteBackupUnstruData(infoid);
			//记录删除
			if(isrecord){
				// The deletion is recorded for sync only when isrecord is set.
				ExplorerSyncManager.getInstance().recordUnstructDel(infoid,new Date());
			}
			//清除缩略图
			ThumbImageCache.removeObjFromCache(infoid);
			// Both the cached thumbnail and its database row are removed for this id.
			String condition = "isid ='" + escapeSqlLiteral(infoid) + "'";
			ExplorerThumbImageManager.getInstance().deleteThumbImage(condition);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return false;
		}
		return true;
	}

	/**
	 * 是否存在数据文件
	 * 
	 * @param infoid
	 * @return
	 */
	public boolean existUnstruData(String infoid) {
		JSONObject results = SQLStorageFactory.getService(DataBaseType.USER).query("pips.unstructeddata",
						"sno", "infoid='" + escapeSqlLiteral(infoid) + "'", "");
        // optInt yields 0 when "returncode" is absent, so only an explicit 1 is success. A failed
        // query returns false, the same as a missing row.
        Integer retCode = results.optInt("returncode");
        if(retCode != 1){
            log.error("data get error:" + results.optString("returnmsg"));
            return false;
        }
        JSONArray result = results.optJSONArray("result");
		if (result == null || result.length()<1) {
			log.info("data not exist in db,infoid="+infoid);
			return false;
		}
		return true;
	}
	/**
	 * 获取，数据文件实体
	 * 
	 * @param infoid
	 * @return
	 */
	public UnstruData getUnstruData(String infoid) {
		JSONObject results = SQLStorageFactory.getService(DataBaseType.USER).query("pips.unstructeddata",
				"sno,infoid,originalfilename,originalfilepath,modifydate,datasize", "infoid='" + escapeSqlLiteral(infoid) + "'", "");
		Integer retCode = results.optInt("returncode");
		if(retCode != 1){
			log.error("getUnstruData error:" + results.optString("returnmsg"));
			return null;
		}
		JSONArray result = results.optJSONArray("result");
		if (result == null || result.length()<1) {
			log.info("data not exist in db,infoid="+infoid);
			return null;
		}
		// Only the first matching row is converted.
		JSONObject json = result.optJSONObject(0);
		Object obj = jConverter.JsonToEntity(json, UnstruData.class);
		if(obj != null){
			return (UnstruData)obj;
		}
		return null;
	}

	/**
	 * 下载数据文件，保存到本地文件
	 * 
	 * @param infoid 数据实体id
	 * @param filepath 本地文件路径
	 * 
	 */
	public boolean loadUnstruData(String infoid,  String filepath) {
		try {
			if(infoid == null || infoid.isEmpty()){
				return false;
			}
			if(filepath == null || filepath.isEmpty()){
				return false;
			}
			File file = new File(filepath);
			// The parent directory is created first so the downloaded file has somewhere to be
			// written.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// 检查数据是否存在
			if (!this.existUnstruData(infoid)) { 
				//检查备份文件是否存在
				boolean loadBackup = this.loadBackupUnstruData(infoid,filepath);
				if(loadBackup){
					log.info("loadBackupUnstruData success in local backup dir,infoid="+infoid);
					return true;
				}else{
					log.info("data not exist in local backup dir,infoid="+infoid);
					return false;
				}
			}
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append("/data?token=");
			sbUrl.append(PipsUserManageService.getInstance().getToken());
			sbUrl.append("&infoid=");
			sbUrl.append(infoid);
			
			// The local target is sent as originalfilepath (the parent plus a trailing separator)
			// and originalfilename, each URL-encoded. For example, C:\d\a.txt gives
			// originalfilepath=C%3A%5Cd%5C and originalfilename=a.txt.
			sbUrl.append("&originalfilepath=");
			sbUrl.append(URLEncoder.encode(file.getParent(),"utf-8"));
			
			sbUrl.append(URLEncoder.encode(File.separator,"utf-8"));
			sbUrl.append("&originalfilename=");
			sbUrl.append(URLEncoder.encode(file.getName(),"utf-8"));
				
			PipsResponse response = PipsClientUtil.getBigBinary(sbUrl.toString());

			if (response.getReturnCode() != 200) {
				log.error("data get error:" + response.getReturnMsg());
				return false;
			}
			// A 200 reply that leaves an empty file is restored from backup only when a non-empty
			// backup exists. Otherwise true is still returned with the empty file.
			if( file.exists() && file.length() ==0){
				//文件或数据实体可能有错误！
				log.info("loadUnstruData filesize is 0,infoid="+infoid);
				//检查备份文件是否存在，并尝试还原
				String extname = OFileTool.getExtensionName(filepath);
				// This is the same name backupUnstruData writes: backup dir + infoid + "." +
				// extension. For example, id "abc" and "x.pdf" give "abc.pdf".
				String filenameBackup = DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA	+ infoid + "." + extname;
				File fileBak = new File(filenameBackup);
				if (fileBak.exists() && fileBak.length() > 0) { 
					log.info("filesie is 0,backup filesize is "+fileBak.length());
					boolean loadBackup = this.loadBackupUnstruData(infoid,filepath);
					if(loadBackup){
						log.info("filesie is 0,loadBackupUnstruData success in local backup dir");
						return true;
					}else{
						log.error("filesie is 0,loadBackupUnstruData failed");
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return false;
		}
	}

	/**
	 * 备份数据文件：仅文件备份，不进行网络上传
	 * 
	 * @param filepathSrc 数据文件实体路径
	 * 
	 */
	public String backupUnstruData(String infoid, String filepathSrc) {
		InputStream input = null;
		try {
			File file = new File(filepathSrc);
			String extname = OFileTool.getExtensionName(filepathSrc);
			// A file without an extension is not backed up, and null is returned.
			if(extname == null || extname.isEmpty()){
				return null;//不存在文件格式后缀，不进行备份
			}
			String filenameBackup = DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA	+ infoid + "." + extname;
			File filedirBackup = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
			if (!filedirBackup.exists()) {
				filedirBackup.mkdirs();
			}
			//备份文件：直接文件复制
			OFileTool.copyFile(file, new File(filenameBackup));
			
			return filenameBackup;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				log.error(OriLog.logStack(e));
			}
		}
	}
	
	/**
	 * 还原数据文件：从备份文件中获得还原文件，并复制该备份文件为新的还原数据文件
	 * 
	 * @param filepathDest 还原后的数据文件路径
	 * 
	 */
	public boolean loadBackupUnstruData(String infoid, String filepathDest) {
		InputStream input = null;
		boolean ret = false;
		if(infoid == null || infoid.isEmpty() ){
			//ret参数错误
			return ret;
		}
		File dirdata = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
		if (!dirdata.exists()) {
			dirdata.mkdirs();
		}
		File fileNew = new File(filepathDest);
		if (!fileNew.getParentFile().exists()) {
			fileNew.getParentFile().mkdirs();
		}
		// The first regular file whose name contains infoid is copied. The extension is not
		// compared, and directories are passed over.
		File[] listFiles = dirdata.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].getName().contains(infoid)) {
				try {
					if (listFiles[i].isFile()) {
						//直接文件复制
						OFileTool.copyFile(listFiles[i], fileNew);
						ret = true;
						return ret;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					ret = false;
					return ret;
				} finally {
					try {
						if (input != null) {
							input.close();
						}
					} catch (IOException e) {
						log.error(OriLog.logStack(e));
					}
				}
			}
		}
		return ret;
	}
	/**
	 * 删除备份数据文件：
	 * 
	 * @param infoid 数据实体id
	 * 
	 */
	public boolean deleteBackupUnstruData(String infoid) {
		// Every backup file whose name contains infoid is deleted. The result is that of the last
		// delete tried, and it is false when nothing matched.
		boolean ret = false;
		if(infoid == null || infoid.isEmpty() ){
			//ret参数错误
			return ret;
		}
		File dirdata = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
		if (!dirdata.exists()) {
			dirdata.mkdirs();
		}
		File fileDel = null;
		File[] listFiles = dirdata.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].getName().contains(infoid)) {
				fileDel = listFiles[i];
				if (fileDel != null && fileDel.exists()) {
					ret = fileDel.delete();
				}
			}
		}
		return ret;
	}

	/**
	 * 获取某节点下的所有信息实体
	 * 
	 * @param nodeid
	 * @return
	 */
	public List<InfoSnippet> getInfoByNode( String nodeid ) {
		try {
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append("/infobynode/");
			sbUrl.append("?token=");
			sbUrl.append(PipsUserManageService.getInstance().getToken());
			sbUrl.append("&nodeid=");
			sbUrl.append(nodeid);
			PipsResponse response = PipsClientUtil.get(sbUrl.toString());
			if (!PipsUtil.isBodyNotEmpty(response)) {
				log.error("infobynode error:" + response.getReturnMsg());
				return null;
			}
			String jsonret = response.getBody();
			JSONArray arjson = new JSONArray(jsonret);
			// An empty reply gives null, not an empty list, just as an error does.
			if(arjson.length()<=0){
				return null;
			}
			JSONObject json = null;
			InfoSnippet info = null;
			JSONObject jsonMain = null;
			JSONObject jsonPro = null;
			List<InfoSnippet> listinfo = new ArrayList<InfoSnippet>();
			for (int i = 0; i < arjson.length(); i++) {
				//信息判断是否添加
				json = (JSONObject) arjson.get(i);
				info = (InfoSnippet) jConverter.JsonToEntity(json,
						InfoSnippet.class);
				if (info != null) {
					// 获取信息模板
					Istemplate istemplate = ExplorerTemplateManager
							.getInstance()
							.getInfoSnippetFormat(info.getNodeid());
					info.setIstemplate(istemplate);

					// 结构化数据转换为MainStruct
					jsonMain = new JSONObject(json.optString("structeddata"));
					MainStruct mainstruct = (MainStruct) jConverter
							.JsonToEntity(jsonMain, MainStruct.class,
									istemplate.getMainstructtpl());
					info.setMainstruct(mainstruct);

					// json属性转换为Property
					jsonPro = new JSONObject(json.optString("property"));
					Property property = (Property) jConverter.JsonToEntity(
							jsonPro, Property.class, istemplate.getPropertytpl());
					info.setProperty(property);
					listinfo.add(info);
				}
			}
			return listinfo;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		}
	}
	
	/**
	 * 信息片段查询
	 * 
	 * @param fieldlists
	 *            查询字段列表
	 * @param condition
	 *            查询条件
	 * @param tpid
	 * @param loadPerson
	 *            是否加载相关人员
	 * @return
	 */
	public List<InfoSnippet> lookInfosnippets(String fieldlists, String condition,
			String tpid, boolean loadPerson) {
		JSONObject results = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", fieldlists, condition, "");
		Integer retCode = results.optInt("returncode");
		if (retCode != 1) {
			return null;
		}
		try {	
			JSONArray resultObjects = results.optJSONArray("result");
			// No rows gives null. lookISLists turns that into an empty list.
			if(resultObjects.length()<=0){
				return null;
			}
			InfoSnippet infosnippet = null;
			JSONObject json = null;
			JSONObject jsonMain = null;
			JSONObject jsonPro = null;
			List<InfoSnippet> listinfo = new ArrayList<InfoSnippet>();
			for (int i = 0; i < resultObjects.length(); i++) {
					// Each row has its own try, so a row that fails to convert is logged and left
					// out while the rest are still returned.
					try {

					// 信息判断是否添加
					json = (JSONObject) resultObjects.get(i);
					infosnippet = (InfoSnippet) jConverter.JsonToEntity(json,
							InfoSnippet.class);
					if (infosnippet != null) {
						// 获取信息模板
						Istemplate istemplate = ExplorerTemplateManager
								.getInstance().getInfoSnippetFormat(
										infosnippet.getNodeid());
						infosnippet.setIstemplate(istemplate);
						// 结构化数据转换为MainStruct
						jsonMain = new JSONObject(
								json.optString("structeddata"));
						MainStruct mainstruct = (MainStruct) jConverter
								.JsonToEntity(jsonMain, MainStruct.class,
										istemplate.getMainstructtpl());
						infosnippet.setMainstruct(mainstruct);
						// json属性转换为Property
						String propertyStr = json.optString("property");
						// The stored property text is used only if it contains the mainstruct's
						// updatedtime as a substring. Otherwise it is rebuilt through getProperty.
						if (propertyStr == null || propertyStr.isEmpty()
								|| !propertyStr.contains(jsonMain.optString("updatedtime"))) {
							propertyStr = this.getProperty(infosnippet.getId(), jsonMain);
						}
						jsonPro = new JSONObject(propertyStr);

						Property property = (Property) jConverter.JsonToEntity(
								jsonPro, Property.class,
								istemplate.getPropertytpl());
						infosnippet.setProperty(property);

						// 加载相关人员
						if(loadPerson){
							// Persons are matched by sceneid starting with the snippet id.
							JSONObject jsonquery = ExplorerPersonManager.getInstance().queryPerson("sceneid like '"+escapeSqlLiteral(infosnippet.getId())+"%'");
							if(jsonquery.optInt("returncode") == 1){//获取人员列表
								JSONArray optJSONArray = jsonquery.optJSONArray("result");
								if(optJSONArray != null){
									ArrayList list = optJSONArray.getList();
									if(list != null){//加入infoid对应的人员信息
										infosnippet.setPersons(list);
										// Only to-do category nodes get the destination person
										// name handling.
										if(PercNodeHelper.isToDoNode(mainstruct.get("infocat").toString())){
											PipsUtil.handleTodoDestPersonname(infosnippet);
										}
									}
								}
							}
						}
						//规则处理			
						ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
						// A new rule engine is made for each row.
						ruleEngine.handleGetInfoSnippet(tpid,infosnippet);
						ruleEngine = null;
						// 添加到结果集合
						listinfo.add(infosnippet);
					}
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			}
			return listinfo;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		}
	}
	/**
	 * 信息查询：信息条目列表查询
	 * 
	 * @param condition
	 *            查询条件
	 * @param tpid
	 * @param page
	 *            页次
	 * @param nPerpage
	 *            每页条数
	 * @return
	 */
	public List<IsView> lookISLists(String condition, String tpid, Integer page,
			Integer nPerpage) {
		List<IsView> list = new ArrayList<IsView>();
		try {	
			// An empty condition becomes "1=1" so a limit clause can still be appended to it.
			if (condition == null || condition.isEmpty()) {
				condition = "1=1";
			}
			// page is 1-based, and a 0 in either argument turns paging off. For example, page 3
			// with 20 per page appends " limit 20 offset 40". A null page or nPerpage throws on
			// unboxing and ends in the catch with an empty list.
			if(page != 0 && nPerpage != 0){ //分页
				condition = condition.concat(" limit "+nPerpage+" offset "+(page-1)*nPerpage);
			}
			
			// 查询条目list
			List<InfoSnippet> infosnippets = this.lookInfosnippets("*", condition, tpid, false);
			
			if (infosnippets == null || infosnippets.isEmpty()) {
				return list;
			}
			IsView isview = null;
			InfoSnippet info = null;
			for (int i = 0; i < infosnippets.size(); i++) {
				info = infosnippets.get(i);
				// 创建left entity
				isview = this.transformInfoSnippet(info);
				if (isview != null) {
					// 添加到结果集合
					list.add(isview);
				}
			}

			return list;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return list;
		}
	}
	/**
	 * 转换InfoSnippet对象为IsView对象
	 * @param info
	 * @return
	 */
	public IsView transformInfoSnippet(InfoSnippet info){
		IsView isview = null;
		try {
			// 创建left entity
			isview = new IsView();
			isview.setId(info.getId());
			isview.put("id",info.getId());
			isview.put("nodeid", info.getNodeid());
			isview.put("fullpathlist", info.getFullpathList());
			isview.put("localtitle", info.getLocaltitle());
			// infotype 0 is the default. The serial check comes after the version check, so a
			// snippet in both groups ends as infotype 1 and SERIAL_MEMBER.
			isview.put("timeperiod", 1);
			isview.put("infotype", 0); //默认:普通信息
			//信息类型判断
			if (info.getVersionGroupId() != null
					&& !info.getVersionGroupId().isEmpty()) { //版本组成员
				isview.put("versiongroupid", info.getVersionGroupId());
				isview.put("infotype", 2);
				isview.setIsViewType(IsView.IsViewType.VERSION_MEMBER);
			} 
			if (info.getSerialGroupId() != null
					&& !info.getSerialGroupId().isEmpty()) { //系列信息成员
				isview.put("serialgroupid", info.getSerialGroupId());
				isview.put("infotype", 1);
				isview.setIsViewType(IsView.IsViewType.SERIAL_MEMBER);
			}
			isview.put("serialno", info.getSerialNo());
			isview.put("sortnum", info.getSortnum());
			//原串行号
			Object objSer = info.getMainstruct().get("serialno");
			if(objSer!=null){
				// A serialno that is not an integer throws here, and the whole view becomes null,
				// which lookISLists leaves out.
				isview.put("oriserialno", Integer.parseInt(objSer.toString()));
			}
			isview.put("version", info.getVersionName());
			//生命轨迹和业务性质
			String fullpathList = info.getFullpathList();
			// life path from node
			List<String> listLifePath = PercNodeHelper.parseNodePathList(fullpathList,
					"}");
			if(listLifePath != null){
				isview.put("inhertitle",PercNodeHelper.getLifePath(listLifePath));
				isview.put("infocat",PercNodeHelper.getInfoCatPath(listLifePath));
			}		
			isview.put("creator", info.getCreator());
			isview.put("archivedtime", info.getProperty().get("archivedtime"));
			isview.put("createdtime", info.getProperty().get("createdtime"));
			isview.put("updatedtime", info.getProperty().get("updatedtime"));
			if(info.getProperty() != null){
				// dformat and dsize are copied only when both are present. Otherwise the view gets
				// "" and 0L, which mark no attachment.
				if (info.getProperty().get("dformat") != null
						&& info.getProperty().get("dsize") != null) {
					//文件格式为html的预览按照网页显示,所以设置为:htmlx,在前端判断时特殊处理。
					if(info.getProperty().get("dformat").equals("html")){
						isview.put("dformat","htmlx");
					}else{
						isview.put("dformat", info.getProperty().get("dformat"));
					}
					isview.put("dsize", info.getProperty().get("dsize"));
				} else {
					//没有附件
					isview.put("dformat","");
					isview.put("dsize",Long.valueOf("0"));
				}
				
				if(info.getProperty().get("affipersonal")!=null){
					isview.put("affipersonal", info.getProperty().get("affipersonal"));
				}
			}
			
			return isview;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		}
	}
}
