/*
 * Resolves named parameters from two sources: a properties file read once at construction, and a
 * database accessor for every other name. A name found in the file is returned as a read-only
 * ParamConfig carrying the file's value. Updates are refused for file names and for any record the
 * accessor marks read-only; other updates are written back through the accessor, and success means
 * it returned a non-null id.
 */
package com.dordenia.framework.config.manager;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.db.ParamConfigDbAccessor;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ParamConfigManager {

	private Logger logger = OriLog.getLogger(this.getClass());

	private ParamConfigDbAccessor dbAccessor = null;
	
	/**
	 * Names read from the properties file; whether a name is in this list decides if it is served
	 * from the file or from the accessor.
	 */
	private ArrayList<String> propList = null;
	
	private Properties properties = null;
	
	public ParamConfigManager() {
		this.dbAccessor = new ParamConfigDbAccessor();
		this.propList = new ArrayList<String>();
		// The path is relative to the process working directory, e.g. config/cydow.properties on
		// Unix-like systems.
		this.properties = this.getProperties("config" + File.separator + "cydow.properties");
		// a missing or unreadable properties file leaves the list empty
		if (properties != null) {
			Enumeration<?> enumeration = properties.propertyNames();
		      while (enumeration.hasMoreElements()) {
		     	propList.add(String.valueOf(enumeration.nextElement()));
		      }
		}
	}
	
	public ParamConfig getParamConfig(String name) {
		if(name==null || name.isEmpty()) {
			logger.error("getparamconfig name is null");
			return null;
		}
		// File entries shadow any database entry of the same name.
		if(this.propList.contains(name)){
			ParamConfig config = new ParamConfig();
			config.setName(name);
			config.setReadOnly(true);
			config.setValue(this.properties.getProperty(name));
			return config;
		}else {
			return this.dbAccessor.getParamConfig(name);
		}
	}
	
	public boolean updateParamConfigValue(String name, String value) {
		if(name==null || name.isEmpty()) {
			logger.error("updateparamconfigvalue name is null");
			return false;
		}
		if(value==null || value.isEmpty()) {
			logger.error("updateparamconfigvalue value is null");
			return false;
		}
		boolean readonly = false;
		ParamConfig config = null;
		// A file name is rejected here without querying the accessor, so config stays null only on
		// a path that returns before setValue.
		if(this.propList.contains(name)){
			readonly = true;
		}else {
			config = this.getParamConfig(name);
			if(config==null) {
				logger.error("updateparamconfigvalue cann't find the param: " + name);
				return false;
			}
			readonly = config.isReadOnly();
		}
		if(readonly) {
			logger.error("updateparamconfigvalue the param: " + name + " is readonly");
			return false;
		}
		config.setValue(value);
		String cid = this.dbAccessor.updateParamConfig(config);
		// Success is judged only by the accessor returning a non-null id.
		return cid!=null;
	}
	
	private Properties getProperties(String filepath)
	{
	  InputStream in = null;
	  try{
		  File file = new File(filepath);
		  // A missing file returns null without logging; only open or load errors are logged.
		  if(file.exists()){
			  in = new FileInputStream(file);
		  }else {
			  return null;
		  }
          Properties property = new Properties();
          property.load(in);
          return property;
	  }
	  catch(Exception ex){
	      logger.error(OriLog.logStack(ex));
	      return null;
	  }finally{
		  // The stream is closed on both the success and error paths, and a failed close is only
		  // logged without changing the returned value.
		  if(in!=null) {
			  try {
				  in.close();
		      }
			  catch(Exception ex){
			      logger.error(OriLog.logStack(ex));
			  }
		  }
	  }
	}
	
}
