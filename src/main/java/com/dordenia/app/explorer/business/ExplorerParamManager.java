/*
 * Reads parameter data from two tables of the user database: structure templates by template name
 * and data-dictionary rows by name. Each JSON result row is converted into an entity with a shared
 * JDataConverter. Both methods quote the name through escapeSql but report failure differently.
 * lookPIPSTemplates returns null on any failure, while lookDatadicts returns null only for a bad
 * return code and otherwise a possibly partial list.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerParamManager {

	/**
	 * Created once at class load and shared by all calls of both lookup methods.
	 */
	private static JDataConverter jConverter = new JDataConverter();

	private static LDataConverter lConverter = new LDataConverter();

	protected static Logger log = OriLog.getLogger(ExplorerParamManager.class);

	private static ExplorerParamManager inst = null;

	public static synchronized ExplorerParamManager getInstance() {
		if (inst == null) {
			inst = new ExplorerParamManager();
		}
		return inst;
	}

	/**
	 * Returns null when the return code is not 1 or when an exception is thrown.
	 */
	public List<PipStrucTemplates> lookPIPSTemplates(String name) {
		List<PipStrucTemplates> ret = new ArrayList<PipStrucTemplates>();
		try {
			JSONObject requestdata = new JSONObject();
			requestdata.put("name", name);
		
			JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.baseTemplate", "*",
					"templateName='" + escapeSql(name) + "'", "");
			// getInt throws when returncode is absent, which ends in the catch and also returns
			// null.
			int returncode = query.getInt("returncode");
			if (returncode != 1) {
				return null; 
			}
			JSONArray array = query.optJSONArray("result");    
			for (int i=0; i<array.length(); i++) {
				ret.add(jConverter.JsonToEntity(array.getJSONObject(i), PipStrucTemplates.class));
			}
			

		} catch (Exception ex) {
			log.error(ex); 
			return null;
		}
		return ret;  
	 }
	//数据字典表
	public List<Datadict> lookDatadicts(String name){
		List<Datadict> ret = new ArrayList<Datadict>();
		try {
			JSONObject requestdata = new JSONObject();
			requestdata.put("name", name);
		
			String cond = "";
			// A null or empty name leaves the condition empty instead of filtering by name.
			if (name != null && !name.isEmpty()) {
				cond = "name='" + escapeSql(name) + "'";
			}
			JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("explorer.datadict", "*",	cond, "");
			// A bad or absent return code gives null or an exception; an exception is only logged
			// and returns whatever rows were converted, an empty list if none.
			int returncode = query.getInt("returncode");
			if (returncode != 1) {
				return null; 
			}
			JSONArray array = query.optJSONArray("result");    
			for (int i=0; i<array.length(); i++) {
				ret.add(jConverter.JsonToEntity(array.getJSONObject(i), Datadict.class));
			}
			
			
		} catch (Exception ex) {
			log.error(ex);
		}
		return ret;
		
	}

	// 将单引号加倍，防止值跳出SQL字符串字面量
	private static String escapeSql(String value) {
		// Example: it's becomes it''s, while null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
