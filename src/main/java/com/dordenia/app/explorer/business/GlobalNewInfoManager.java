/*
 * Reads rows of explorer.globalnewinfo_menus as GlobalNewInfoMenu entities and writes their sort
 * order. The list readers differ only in their filter: none, menutype=1 or isregular=1.
 * getMenuDataById fetches a single row. Each reader returns null when the returncode is not 1, and
 * when an exception is thrown before the list exists; an exception during conversion returns the
 * rows gathered so far. getInstance shares one lazily built instance, but the public constructor
 * also allows separate ones, each with its own user-database service.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.GlobalNewInfoMenu;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GlobalNewInfoManager {

	public Logger log = OriLog.getLogger(this.getClass());
	private static GlobalNewInfoManager inse = null;
	public GlobalNewInfoManager() {
		sqlservice = SQLStorageFactory.getService(DataBaseType.USER);
	}

	public static GlobalNewInfoManager getInstance() {
		if (inse == null) {
			inse = new GlobalNewInfoManager();
		}
		return inse;
	}

	public final String DB_TABLE =  "explorer.globalnewinfo_menus";
	protected SQLStorageService sqlservice;

	/**
	 * 获得所有目录
	 */
	public List<GlobalNewInfoMenu> getAllNewMenus(){
		List<GlobalNewInfoMenu> ret = null;
		try{
			// An empty where clause selects every row, in whatever order the database returns.
			JSONObject query = sqlservice.query(DB_TABLE, "*", "", "");
			if(query.optInt("returncode")!=1){
				return ret;
			}
			ret = new ArrayList<GlobalNewInfoMenu>();
			JDataConverter converter = new JDataConverter();
			JSONArray array = query.optJSONArray("result");
			JSONObject temp;
			GlobalNewInfoMenu r;
			for(int i=0;i<array.length();i++){
				temp = array.optJSONObject(i);
				r = converter.JsonToEntity(temp, GlobalNewInfoMenu.class);
				ret.add(r);
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return ret;
	}
	/**
	 * 获得所有固定目录
	 */
	public List<GlobalNewInfoMenu> getPermanentNewMenus(){
		List<GlobalNewInfoMenu> ret = null;
		try{
			// Per the method's own comment, menutype=1 marks fixed menus.
			JSONObject query = sqlservice.query(DB_TABLE, "*", "menutype=1", "");
			if(query.optInt("returncode")!=1){
				return ret;
			}
			ret = new ArrayList<GlobalNewInfoMenu>();
			JDataConverter converter = new JDataConverter();
			JSONArray array = query.optJSONArray("result");
			JSONObject temp;
			GlobalNewInfoMenu r;
			for(int i=0;i<array.length();i++){
				temp = array.optJSONObject(i);
				r = converter.JsonToEntity(temp, GlobalNewInfoMenu.class);
				ret.add(r);
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return ret;
	}
	/**
	 * 获得所有常规目录
	 */
	public List<GlobalNewInfoMenu> getRegularNewMenus(){
		List<GlobalNewInfoMenu> ret = null;
		try{
			JSONObject query = sqlservice.query(DB_TABLE, "*", "isregular=1", "");
			if(query.optInt("returncode")!=1){
				return ret;
			}
			ret = new ArrayList<GlobalNewInfoMenu>();
			JDataConverter converter = new JDataConverter();
			JSONArray array = query.optJSONArray("result");
			JSONObject temp;
			GlobalNewInfoMenu r;
			for(int i=0;i<array.length();i++){
				temp = array.optJSONObject(i);
				r = converter.JsonToEntity(temp, GlobalNewInfoMenu.class);
				ret.add(r);
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

	/**
	 * 获取目录根据id
	 */
	public GlobalNewInfoMenu getMenuDataById(int id){
		GlobalNewInfoMenu ret = null;
		try{
			// The int id goes into the clause unquoted, e.g. id=12.
			JSONObject query = sqlservice.query(DB_TABLE, "*", "id="+id, "");
			if(query.optInt("returncode")!=1){
				return ret;
			}
			JDataConverter converter = new JDataConverter();
			JSONArray array = query.optJSONArray("result");
			// No matching row also gives null, just as a failed query does.
			if(array==null || array.length()<1){
				return null;
			}
			// Only the first result row is used.
			ret = converter.JsonToEntity(array.optJSONObject(0), GlobalNewInfoMenu.class);
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

	/**
	 * 按id列表的顺序设置目录排序号
	 */
	public boolean setMenusSort(List<Integer> idList){
		boolean ret = false;
		try{
			List<String> sqls = new ArrayList<String>();
			for(int i=0;i<idList.size();i++){
				// sortno follows list position from 1, so [7, 3] sets id 7 to 1 and id 3 to 2.
				sqls.add("update "+DB_TABLE+" set sortno="+(i+1)+" where id="+idList.get(i)+";");
			}
			// All updates are sent together through one executeBatchSQLs call.
			JSONObject query = sqlservice.executeBatchSQLs(sqls,true);
			if(query.optInt("returncode")!=1){
				return ret;
			}
			// True only when the batch reports returncode 1.
			ret = true;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

}
