/*
 * Reads, updates and inserts rows of the fw.config table through the USER database service,
 * mapping the columns id, name, sname, readonly and val to ParamConfig fields. Each method builds
 * its SQL or column object and treats a returncode of 1 as success, logging returnmsg otherwise.
 * Each also catches every exception, so callers see a failure only as a null result.
 * ParamConfigManager sits in front of it and decides when the table is consulted.
 */
package com.dordenia.framework.config.db;

import com.dordenia.framework.config.constants.ParamConfigConstants;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class ParamConfigDbAccessor {
	private Logger logger = OriLog.getLogger(this.getClass());
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	/**
	 * Only the first matching row is used, so two rows with the same name yield just the first. No
	 * row, a failed query or an exception all give null.
	 */
	public ParamConfig getParamConfig(String name) {
		ParamConfig retConfig = null;

		try {
			// 转义单引号，防止拼接SQL时被注入
			String safeName = (name == null) ? null : name.replace("'", "''");
			JSONObject ret = sqlService
					.executeSQL("select * from " + ParamConfigConstants.TABLE + " where name='" + safeName + "'");
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject data = dataArray.getJSONObject(0);
					retConfig = new ParamConfig();
					retConfig.setId(data.optString("id"));
					retConfig.setName(data.optString("name"));
					retConfig.setShowName(data.optString("sname"));
					// The readonly column holds an int, which DataStoreUtil converts to a boolean.
					retConfig.setReadOnly(DataStoreUtil.getBooleanFromInt(data.optInt("readonly")));
					retConfig.setValue(data.optString("val"));
				}
			} else {
				logger.error("getparamconfig execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retConfig;
	}

	/**
	 * Writes only the val column, leaving name, sname and readonly untouched; the row is chosen by
	 * id, quote-escaped as in getParamConfig. Returns the id on success, and null for a null
	 * config, an empty id, a failed update or an exception.
	 */
	public String updateParamConfig(ParamConfig config) {
		String cid = null;

		try {
			if (config == null) {
				logger.error("updateparamconfig config is null");
				return null;
			}

			if (config.getId() == null || config.getId().isEmpty()) {
				logger.error("updateparamconfig config id is null");
				return null;
			}

			JSONObject updObject = new JSONObject();
			updObject.put("val", config.getValue());

			JSONObject ret = sqlService.update(ParamConfigConstants.TABLE, updObject,
					"id='" + config.getId().replace("'", "''") + "'");
			if (ret.getInt("returncode") == 1) {
				cid = config.getId();
			} else {
				logger.error("updateparamconfig execute failed：" + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return cid;
	}
	
	public String insertParamConfig(ParamConfig config) {
		String cid = null;
		try {
			if (config == null) {
				logger.error("insertParamConfig config is null");
				return null;
			}
			
			// A missing id is replaced with a new global id and written back into the caller's
			// config object, so the caller can read the generated id afterwards.
			if(config.getId() == null || config.getId().isEmpty())
			{
				config.setId(DataStoreUtil.createGlobalID());
			}
						
			JSONObject data = new JSONObject();
			data.put("id", config.getId());
			data.put("readonly", DataStoreUtil.getIntFromBoolean(config.isReadOnly()));
			data.put("name", config.getName());
			data.put("val", config.getValue());
			data.put("sname", config.getShowName());
			
			// The id, generated or given, is returned only when returncode is 1.
			JSONObject ret = sqlService.insert(ParamConfigConstants.TABLE, data);
			if (ret.getInt("returncode") == 1) {
				cid = config.getId();
			} else {
				logger.error("insertParamConfig execute failed：" + ret.optString("returnmsg"));
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return cid;
	}
}
