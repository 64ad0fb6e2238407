package com.dordenia.app.channel.business.access;

import com.dordenia.app.channel.data.util.JDataConverter;
import com.dordenia.app.channel.data.util.LDataConverter;
import com.dordenia.framework.datastore.service.FileStorageService;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>数据存取服务类
 * <p>负责数据实体的数据访问操作
 */
public class DataAccessor {
	/** 记录器 */
	protected static Logger logger = OriLog.getLogger(DataAccessor.class);
	/** 类映射表 */
	private HashMap<Class,String> clazzMap = new HashMap<Class,String>();
	/** 唯一实例 */
	private static DataAccessor inst = null;
	/** 持久化服务对象 */
	private static SQLStorageService service;
	/** 文件持久化存储服务对象 */
	private static FileStorageService fileStorageService;
	/** 序列表 */
	private HashMap<String,Integer> seqMap = new HashMap<String,Integer>();

	/** 获取唯一实例 */
	public static synchronized DataAccessor getInstance() {
		if(inst==null) {
			inst = new DataAccessor();
		}
		return inst;
	}
	
    /** 
     * 构造函数
     */
	public DataAccessor() {
		service = SQLStorageService.getInstance();
		fileStorageService = FileStorageService.getInstance();
	}
	
	/**
	 * 绑定类与数据库表
     * @param clazz 类
     * @param cltName 数据库表名
	 */
	public void map(Class clazz, String cltName) {
		clazzMap.put(clazz,cltName);
	}
	
	public String getTableName(Class clazz) {
		return clazzMap.get(clazz);
	}

	/** 保存实体对象
	 * @param entity 数据实体
	 * @return 保存成功
	 * @throws Exception 异常
	 */
	public <T> Boolean saveEntity(T entity) throws Exception {
		Boolean ret = false;
		JSONObject saveRet = service.insert("user"+"."+clazzMap.get(entity.getClass()), LDataConverter.getInstance().entityToJson(entity));
		if(saveRet.getInt("returncode")==1) ret = true;
		return ret;
	}

	/** 更新实体对象
	 * @param entity 数据实体
	 * @param id 实体主键字段
	 * @return 更新成功
	 * @throws Exception 异常
	 */
	public <T> Boolean updateEntity(T entity, String id) throws Exception {
		Boolean ret = false;
		JSONObject saveRet = service.update("user"+"."+clazzMap.get(entity.getClass()), LDataConverter.getInstance().entityToJson(entity), "id='"+escapeLiteral(id) + "'");
		if(saveRet.getInt("returncode")==1) ret = true;
		return ret;
	}

	/** 按数据实体ID更新对象
     * @param clazz 类
     * @param entityID 数据实体ID
     * @param kvs 键值对
	 * @return 更新成功
	 * @throws Exception 异常
	 */
	public <T> Boolean updateEntity(Class<T> clazz, String entityID, HashMap<String,Object> kvs) throws Exception {
		Boolean ret = false;
		T entity = getEntityByID(clazz,entityID);
		if(entity==null) return ret;
		JSONObject updateObj = new JSONObject();
		for(String key : kvs.keySet()) {
			updateObj.put(key, kvs.get(key));
		}
		JSONObject updateRet = service.update("user"+"."+clazzMap.get(clazz), updateObj, "id='"+escapeLiteral(entityID) + "'");
		if(updateRet.getInt("returncode")==1) ret = true;
		return ret;
	}

	/** 按筛选条件批量更新对象
	 * @param clazz 更新对象类型
	 * @param kvs 更新键值集合
	 * @param filters 筛选条件
	 * @throws Exception 异常
	 * @return 更新成功
	 */
	public <T> Boolean updateEntitys(Class<T> clazz, HashMap<String,Object> kvs, HashMap<String,Object> filters) throws Exception {
		Boolean ret = true;
		String sqlset = "";
		String sqlcondition = "";
		if(kvs != null && !kvs.isEmpty()) {
			sqlset = getSets(kvs);
		}
		if(filters != null && !filters.isEmpty()) {
			sqlcondition = getFilter(filters);
		}
		String sql = "update " + clazzMap.get(clazz) +sqlset +" where " + sqlcondition;
		JSONObject retObj = service.executeSQL(sql);
		if(retObj.getInt("returncode")!=1) ret = false;
		return ret;
	}
	
	/** 按查询条件获取匹配的对象
	 * @param clazz 查询对象类型
	 * @param sqlcondition sql筛选条件
	 * @throws Exception 异常
	 * @return 查询获取的对象
	 */
	public <T> T get(Class<T> clazz, String sqlcondition) throws Exception {
		List<T> list = queryEntitys(clazz,sqlcondition);
		if(list!=null&&!list.isEmpty()) return list.get(0);
		else return null;
	}
	
	/** 按查询条件获取匹配的对象
	 * @param clazz 查询对象类型
	 * @param sqlcondition sql筛选条件
     * @param info 分页条件
	 * @throws Exception 异常
	 * @return 查询获取的对象
	 */
	public <T> T get(Class<T> clazz, String sqlcondition, HashMap<String, Object> info) throws Exception {
		List<T> list = queryEntitys(clazz,sqlcondition, info);
		if(list!=null&&!list.isEmpty()) return list.get(0);
		else return null;
	}

	/** 按查询条件获取匹配的对象
	 * @param clazz 查询对象类型
	 * @param filters 筛选条件
	 * @throws Exception 异常
	 * @return 查询获取的对象
	 */
	public <T> T get(Class<T> clazz, HashMap<String,Object> filters) throws Exception {
		List<T> list = queryEntitys(clazz,filters);
		if(list!=null&&!list.isEmpty()) return list.get(0);
		else return null;
	}
	
	/** 按查询条件获取匹配的对象
	 * @param clazz 查询对象类型
	 * @param filters 筛选条件
     * @param info 分页条件
	 * @throws Exception 异常
	 * @return 查询获取的对象
	 */
	public <T> T get(Class<T> clazz, HashMap<String,Object> filters, HashMap<String, Object> info) throws Exception {
		List<T> list = queryEntitys(clazz,filters, info);
		if(list!=null&&!list.isEmpty()) return list.get(0);
		else return null;
	}

	/** 按数据实体ID获取数据对象
	 * @param clazz 数据实体类型
	 * @param entityID 数据实体ID
	 * @throws Exception 异常
	 * @return 获取的数据对象
	 */
	public <T> T getEntityByID(Class<T> clazz, String entityID) throws Exception {
		HashMap<String,Object> filters = new HashMap<String,Object>();
		filters.put("id", entityID);
		return get(clazz, filters);
	}
	
	/** 按查询条件获取匹配的对象
	 * @param clazz 查询对象类型
	 * @param sqlcondition sql筛选条件
	 * @throws Exception 异常
	 * @return 查询获取的对象集合
	 */
	public <T> List<T> queryEntitys(Class<T> clazz, String sqlcondition) throws Exception {
		List<T> entitys = new ArrayList<T>();
		if(sqlcondition != null && !sqlcondition.trim().isEmpty()) {
			sqlcondition = " where " +sqlcondition;
		} else {
			sqlcondition = "";
		}
		JSONObject ret = service.executeSQL("select * from " + clazzMap.get(clazz) + sqlcondition);
		if(ret.getInt("returncode")==1) {
			JSONArray dataArray = ret.optJSONArray("result");
			if(dataArray != null&&dataArray.length()>0) {
				for(int i=0;i<dataArray.length();i++) {
					entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i),clazz));
				}
			}
		}
		return entitys;
	}
	
    /** 
     * 按查询条件获取匹配的对象
     *
     * @param clazz 查询对象类型
     * @param sqlcondition sql筛选条件
     * @param info 分页条件
     * @param <T> 数据实体
     * @return 查询获取的对象集合
     * @throws Exception 异常
     */
	public <T> List<T> queryEntitys(Class<T> clazz, String sqlcondition, HashMap<String, Object> info) throws Exception {
		List<T> entitys = new ArrayList<T>();
		if(sqlcondition != null && !sqlcondition.trim().isEmpty()) {
			sqlcondition = " where " +sqlcondition;
		} else {
			sqlcondition = "";
		}
		
		Integer npage = 1;
		if(info.get("pageNumber")!=null) { //当前页
			npage = (Integer)info.get("pageNumber");
		}
		
		Integer nperpage = 0;
		if(info.get("nPerPage")!=null) { //每页数量
			nperpage = (Integer)info.get("nPerPage");
		}
		
		String sort = null;
		if(info.get("sort")!=null) { //排序
			sort = (String)info.get("sort");
		}

		service.query("user"+"."+clazzMap.get(clazz), null, sqlcondition, sort);
		JSONObject ret = service.executeSQL("select * from " + clazzMap.get(clazz) + sqlcondition +(sort != null?" order by "+sort:"")+(nperpage > 0 ? " limit "+nperpage +" offset "+((npage-1)*nperpage) : ""));
		if(ret.getInt("returncode")==1) {
			JSONArray dataArray = ret.optJSONArray("result");
			if(dataArray != null&&dataArray.length()>0) {
				for(int i=0;i<dataArray.length();i++) {
					entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i),clazz));
				}
			}
		}
		return entitys;
	}

	/**
	 * 按查询条件获取匹配的对象
     * 
	 * @param clazz 查询对象类型
	 * @param filters 筛选条件
     * @param <T> 数据实体
	 * @return 查询获取的对象集合
	 * @throws Exception 异常
	 */
	public <T> List<T> queryEntitys(Class<T> clazz, HashMap<String, Object> filters) throws Exception {
		String sqlcondition = "";
		if(filters != null && !filters.isEmpty()) {
			sqlcondition = getFilter(filters);
		}
		return queryEntitys(clazz,sqlcondition);
	}

	/** 按查询条件获取匹配的对象
	 * @param clazz 查询对象类型
	 * @param filters 筛选条件
	 * @param info 分页条件
	 * @return 查询获取的对象集合
	 * @throws Exception 异常
	 */
	public <T> List<T> queryEntitys(Class<T> clazz, HashMap<String, Object> filters, HashMap<String, Object> info) throws Exception {
		String sqlcondition = "";
		if(filters != null && !filters.isEmpty()) {
			sqlcondition = getFilter(filters);
		}
		return queryEntitys(clazz,sqlcondition, info);
	}

	/** 按查询条件删除匹配的对象
	 * @param clazz 查询对象类型
	 * @param sqlcondition sql筛选条件
	 * @throws Exception 异常
	 * @return 删除成功
	 */
	public <T> Boolean deleteEntitys(Class<T> clazz, String sqlcondition) throws Exception {
		Boolean ret = true;
		if(sqlcondition != null && !sqlcondition.trim().isEmpty()) {
			sqlcondition = " where " +sqlcondition;
		} else {
			sqlcondition = "";
		}
		JSONObject retObj = service.executeSQL("delete from " + clazzMap.get(clazz) + sqlcondition);
		if(retObj.getInt("returncode")!=1) ret = false;
		return ret;
	}

	/** 按查询条件删除匹配的对象
	 * @param clazz 查询对象类型
	 * @param filters 筛选条件
	 * @throws Exception 异常
	 * @return 删除成功
	 */
	public <T> Boolean deleteEntitys(Class<T> clazz, HashMap<String, Object> filters) throws Exception {
		String sqlcondition = "";
		if(filters != null && !filters.isEmpty()) {
			sqlcondition = getFilter(filters);
		}
		return deleteEntitys(clazz,sqlcondition);
	}
	
	/** 删除实体对象
	 * @param clazz 类型
	 * @param entityID 实体ID
	 * @return 删除成功
	 * @throws Exception 异常
	 */
	public <T> Boolean deleteEntityByID(Class<T> clazz, String entityID) throws Exception {
		HashMap<String,Object> filters = new HashMap<String,Object>();
		filters.put("id", entityID);
		return deleteEntitys(clazz, filters);
	}
	
	/**
	 * 获取存储表序列ID（未实现，始终返回null）
	 * 
	 * @param dbname 数据库
     * @param tname 数据库表
     * @return 序列ID
     * @throws Exception 异常
	 */
	public synchronized String getSequenceId(String dbname, String tname) throws Exception {
		return null;
	}
	
	/** 删除表
	 * @param clazz 类型
	 * @return 删除成功
	 * @throws Exception 异常
	 */
	public <T> Boolean dropTable(Class<T> clazz) throws Exception {
		Boolean ret = true;
		JSONObject retObj = service.executeSQL("drop table " + clazzMap.get(clazz));
		if(retObj.getInt("returncode")!=1) ret = false;
		return ret;
	}
	
	/**
	 * 按sql语句查询执行批量数据获取
	 * 
	 * @param clazz 类型
     * @param sql 命令语句
     * @return 批量查询对象
     * @throws Exception 异常
	 */
	public <T> List<T> selectExecute(Class<T> clazz, String sql) throws Exception {
		List<T> entitys = new ArrayList<T>();
		JSONObject ret = service.executeSQL(sql);
		if(ret.getInt("returncode")==1) {
			JSONArray dataArray = ret.optJSONArray("result");
			if(dataArray != null&&dataArray.length()>0) {
				for(int i=0;i<dataArray.length();i++) {
					entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i),clazz));
				}
			}
		}
		return entitys;
	}
	
	/**
	 * 按sql语句查询执行批量数据获取
	 * 
	 * @param clazz 类型
     * @param sql 命令语句
     * @param page 当前页
     * @param perPage 每页条数
     * @return 批量查询对象
     * @throws Exception 异常
	 */
	public <T> List<T> selectExecute(Class<T> clazz, String sql, Integer page, Integer perPage) throws Exception {
		List<T> entitys = new ArrayList<T>();
		sql = sql + " limit "+perPage +" offset "+((page-1)*perPage);
		JSONObject ret = service.executeSQL(sql);
		if(ret.getInt("returncode")==1) {
			JSONArray dataArray = ret.optJSONArray("result");
			if(dataArray != null&&dataArray.length()>0) {
				for(int i=0;i<dataArray.length();i++) {
					entitys.add((T) JDataConverter.getInstance().jsonToEntity(dataArray.getJSONObject(i),clazz));
				}
			}
		}
		return entitys;
	}
	
	/**
	 * 按sql语句查询执行获取数量
	 * 
	 * @param clazz 类型
     * @param sql 命令语句
     * @return 单条查询对象
     * @throws Exception 异常
	 */
	public <T> Object selectCountExecute(Class<T> clazz, String sql) throws Exception {
		Object retObj = null;
		JSONObject ret = service.executeSQL(sql);
		if(ret.getInt("returncode")==1) {
			retObj = ret.getJSONArray("result").getJSONObject(0).get("count(*)");
		}
		return retObj;
	}
	
	/**
	 * 由键值对生成sql筛选条件
	 * @param filters 筛选条件
	 * @return sql筛选条件语句
	 */
	public static String getFilter(HashMap<String,Object> filters) {
		Set<String> keys = filters.keySet();
		StringBuilder filter = new StringBuilder();
		String and = " and ";
		for(String key : keys) {
			if(filter.length()>0) filter.append(and);
			filter.append(key).append(" = ");
			Object value = filters.get(key);
			if(value==null) {
				filter.append("null");
				continue;
			}
			String val = null;
			if(value instanceof Integer)  {
				val = ""+(Integer)value;
			} else if(value instanceof Float)  {
				val = ""+(Float)value;
			} else if(value instanceof Double)  {
				val = ""+(Double)value;
			} else if(value instanceof Long)  {
				val = ""+(Long)value;
			} else if(value instanceof Date)  {
				val = DataStoreUtil.getStringFromDate((Date)value);
			} else if(value instanceof Boolean)  {
				val = ((Boolean)value)?"1":"0";
			} else {
				filter.append("'").append(value.toString().replace("'", "''")).append("'");
			}
			if(val!=null) {
				filter.append(val.toString());
			}
		}
		return filter.toString();
	}

	/**
	 * 由键值对生成sql更新赋值语句
	 * @param kvs 更新键值集合
	 * @return sql set语句
	 */
	public static String getSets(HashMap<String,Object> kvs) {
		Set<String> keys = kvs.keySet();
		StringBuilder set = new StringBuilder(" set ");
		String and = " , ";
		for(String key : keys) {
			if(set.length()>0) set.append(and);
			set.append(key).append(" = ");
			Object value = kvs.get(key);
			if(value==null) {
				set.append("null");
				continue;
			}
			String val = null;
			if(value instanceof Integer)  {
				val = ""+(Integer)value;
			} else if(value instanceof Float)  {
				val = ""+(Float)value;
			} else if(value instanceof Double)  {
				val = ""+(Double)value;
			} else if(value instanceof Long) {
				val = ""+(Long)value;
			} else if(value instanceof Date) {
				val = DataStoreUtil.getStringFromDate((Date)value);
			} else if(value instanceof Boolean) {
				val = ((Boolean)value)?"1":"0";
			} else {
				set.append("'").append(value.toString().replace("'", "''")).append("'");
			}
			if(val!=null) {
				set.append(val.toString());
			}
		}
		return set.toString().replaceFirst(and, "");
	}
	
	/**
	 * 文件获取
	 * @param clazz 类型
	 * @param id 文件所属类id
	 * @param targetfilename 下载路径地址
	 * @return 获取成功
	 * @throws Exception 异常信息
	 */
	public <T> boolean getFileFromDB(Class<T> clazz, String id, String targetfilename) throws Exception
	{
		boolean get = false;
		try {
			if(id == null)
				return get;

			File filePath = null;
			JSONObject sizeRet = fileStorageService.getFileSize(clazzMap.get(clazz), "data", "id='"+escapeLiteral(id)+"'");
			if(sizeRet.getInt("result")>0) {

				if(targetfilename != null&&!targetfilename.trim().isEmpty()) {

					if(targetfilename.startsWith("file:")) {
						filePath = new File(new URI(targetfilename));
						targetfilename = filePath.getAbsolutePath();	
						filePath = null;
					}
					JSONObject downloadRet = fileStorageService.downloadFile(clazzMap.get(clazz), "data", "id='"+escapeLiteral(id)+"'", targetfilename);
					if(downloadRet.getInt("returncode")==1) get = true;
				} else
					get = true;
			} else
				get = false;
		}
		catch(Exception ex)
		{			
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}		
		return get;
	}
	

	/**
	 * 文件保存
	 * @param clazz 类型
	 * @param file 客户端文件路径
	 * @param id 文件所属类id
	 * @return 设置成功
	 * @throws Exception 异常信息
	 */
	public <T> boolean setFileToDB(Class<T> clazz, String file, String id) throws Exception
	{
		boolean set = false;
		try
		{
			if(file == null || id == null)
				return set;
			File filePath = null;		
			if(file.startsWith("file:")) {
				filePath = new File(new URI(file));
				file = filePath.getAbsolutePath();	
				filePath = null;	
			}
			JSONObject uploadRet = fileStorageService.uploadFile(clazzMap.get(clazz), "data", "id='"+escapeLiteral(id)+"'", file);
			if(uploadRet.getInt("returncode")==1) set = true;
		}		
		catch(Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return set;
	}

	/**
	 * 文件删除
	 * @param filename 文件名称
	 * @param dbname 数据库名称
	 * @return 删除成功
	 * @throws Exception 异常
	 */
	public boolean delFileFromDB(String filename, String dbname) throws Exception
	{
		boolean deleted = false;
		try
		{
			if(filename == null || dbname == null)
					return deleted;
			
			JSONObject clearRet = fileStorageService.clearFile(dbname+"_file", "data", "filename='"+escapeLiteral(filename)+"'");
			if(clearRet.getInt("returncode")==1) deleted = true;
		}
		catch(Exception ex)
		{
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return deleted;
	}
	
	public JSONObject execute(String sql) {
		
		return service.executeSQL(sql);
	}

	/**
	 * 转义sql字符串常量中的单引号
	 * @param value 字符串值
	 * @return 转义后的字符串
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
