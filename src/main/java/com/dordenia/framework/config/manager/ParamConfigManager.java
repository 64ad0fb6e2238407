/*
 * Resolves named parameters from two sources: the properties file read once at construction, whose
 * entries win and are always read-only, and the fw.config table through ParamConfigDbAccessor.
 * Lookup, update and add all check the file's key list first, so a name in the file can never be
 * changed or added through the database. Later edits to the file go unseen because its contents
 * are kept in memory.
 */
package com.dordenia.framework.config.manager;

import com.dordenia.framework.config.constants.ParamConfigConstants;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.db.ParamConfigDbAccessor;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ParamConfigManager {
	private Logger logger = OriLog.getLogger(this.getClass());
	private ParamConfigDbAccessor dbAccessor = null;
	private ArrayList<String> propList = null;
	private Properties properties = null;

	public ParamConfigManager() {
		super();

		dbAccessor = new ParamConfigDbAccessor();
		propList = new ArrayList<String>();
		// The key names are copied once into propList, which every later method checks before
		// touching the database.
		properties = OFileTool.readProperties(new File(ParamConfigConstants.CONFIG_FILE));
		Enumeration enumeration = properties.propertyNames();
		while (enumeration.hasMoreElements()) {
			propList.add(String.valueOf(enumeration.nextElement()));
		}
	}

	public ParamConfig getParamConfig(String name) {
		ParamConfig config = null;

		if (name == null || name.isEmpty()) {
			logger.error("getparamconfig name is null");
			return null;
		}

		// File entries get no id and take precedence, so a name present in both the file and the
		// table resolves to the file value.
		if (propList.contains(name)) {
			config = new ParamConfig();
			config.setName(name);
			config.setReadOnly(true);
			config.setValue(properties.getProperty(name));
		} else {
			config = dbAccessor.getParamConfig(name);
		}

		return config;
	}

	public boolean updateParamConfigValue(String name, String value) {
		if (name == null || name.isEmpty()) {
			logger.error("updateparamconfigvalue name is null");
			return false;
		}

		if (value == null || value.isEmpty()) {
			logger.error("updateparamconfigvalue value is null");
			return false;
		}

		boolean readonly = false;
		ParamConfig config = null;
		if (propList.contains(name)) {
			readonly = true;
		} else {
			// The name is not in the file here, so getParamConfig goes to the database and the
			// row's readonly column decides.
			config = getParamConfig(name);
			if (config == null) {
				logger.error("updateparamconfigvalue cann't find the param: " + name);
				return false;
			}
			readonly = config.isReadOnly();
		}

		if (readonly) {
			logger.error("updateparamconfigvalue the param: " + name + " is readonly");
			return false;
		}

		// config is non-null here: the file branch sets readonly and always returns above, and the
		// database branch returns when no row is found.
		config.setValue(value);
		// Only val is written; a null id from the accessor becomes false.
		String cid = dbAccessor.updateParamConfig(config);
		return (cid != null) ? true : false;
	}
	
	public boolean addParamConfigValue(String name, String value)
	{
		if (name == null || name.isEmpty()) {
			logger.error("addParamConfigValue name is null");
			return false;
		}

		if (value == null || value.isEmpty()) {
			logger.error("addParamConfigValue value is null");
			return false;
		}
		
		if (propList.contains(name)) {
			logger.error("addParamConfigValue the param: " + name + " is existed");
			return false;
		}
		
		// A name already present in the table is rejected, so adding never overwrites an existing
		// row.
		if (getParamConfig(name) != null) {
			logger.error("addParamConfigValue the param: " + name + " is existed");
			return false;
		}
		
		// The id is left unset so insertParamConfig generates one, and the show name is stored as
		// an empty string.
		ParamConfig config = new ParamConfig();
		config.setReadOnly(false);
		config.setName(name);
		config.setValue(value);
		config.setShowName("");
		
		String cid = dbAccessor.insertParamConfig(config);

		return (cid != null) ? true : false;
	}
}
