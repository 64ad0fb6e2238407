/*
 * Reads parameter records for the explorer: template rows from user.baseTemplate matched by
 * templateName, and data dictionary rows from user.explorer_datadict matched by name.
 * JDataConverter turns each JSON row into an entity. The name is placed into the WHERE text after
 * escapeSql doubles its single quotes. Both lookups return null when the query's returncode is not
 * 1. On an exception they log it and return whatever was collected up to that point.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerParamManager {
	private static JDataConverter jConverter = new JDataConverter();
	private static LDataConverter lConverter = new LDataConverter();
	protected static Logger log = OriLog.getLogger(ExplorerParamManager.class);

	public static synchronized ExplorerParamManager getInstance() {
		if (inst == null)
			inst = new ExplorerParamManager();
		return inst;
	}
	public List<PipStrucTemplates> lookPIPSTemplates(String name) {

		List<PipStrucTemplates> ret = new ArrayList<PipStrucTemplates>();
		try {
			com.dordenia.platform.json.JSONObject requestdata = new com.dordenia.platform.json.JSONObject();
			requestdata.put("name", name);

			JSONObject query = SQLStorageService.getInstance().query("user.baseTemplate", "*",
					"templateName='"+escapeSql(name)+"'", "");

			// Null here differs from an empty list: it means the query reported failure. A missing
			// result array instead throws, is logged below, and yields the empty list.
			if (query.getInt("returncode") != 1)
				return null;
			JSONArray array = query.optJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				ret.add((PipStrucTemplates) jConverter.JsonToEntity(array.getJSONObject(i),
						PipStrucTemplates.class));
			}

			return ret;

		} catch (Exception ex) {
			log.error(ex);
		}
		return ret;
	}
	public List<Datadict> lookDatadicts(String name) {

		List<Datadict> ret = new ArrayList<Datadict>();
		try {
			com.dordenia.platform.json.JSONObject requestdata = new com.dordenia.platform.json.JSONObject();
			requestdata.put("name", name);
			String cond="";
			// A null or empty name leaves the condition empty, so every dictionary row is
			// returned.
			if(name!=null&&!name.isEmpty()){
				cond="name='"+escapeSql(name)+"'";
			}

			JSONObject query = SQLStorageService.getInstance().query("user.explorer_datadict", "*",
					cond, "");

			if (query.getInt("returncode") != 1)
				return null;
			JSONArray array = query.optJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				ret.add((Datadict) jConverter.JsonToEntity(array.getJSONObject(i),
						Datadict.class));
			}

			return ret;

		} catch (Exception ex) {
			log.error(ex);
		}
		return ret;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		// For example, it's becomes it''s, which the database reads back as a single quote inside
		// the string literal.
		return value.replace("'", "''");
	}
	
	private static ExplorerParamManager inst = null;
}
