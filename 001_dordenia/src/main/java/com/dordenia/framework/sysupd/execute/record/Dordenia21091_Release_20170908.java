/*
 * Performs the one-time data changes for upgrade 2.1.091_Release_20170908, all from its
 * constructor, so creating an instance is what applies them. The steps run in a fixed sequence:
 * delete finished sync records, re-encode the current user's head image, run the SQL script if its
 * table is absent, and then pass the version string to two platform services. Most steps catch and
 * log their own exceptions, so a failure there does not stop the steps after it.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class Dordenia21091_Release_20170908 {
	
	private static final Logger logger = OriLog.getLogger(Dordenia21091_Release_20170908.class);
	private SQLStorageService sqlService = null;
	
	public Dordenia21091_Release_20170908() {
		this.sqlService = SQLStorageService.getInstance();
		String verNo = "2.1.091_Release_20170908";
		this.handleDataSyncRecord();
		this.handleUserHead();
		this.executeSql();
		this.oriExplorerUpdate(verNo);
		this.oriContactsUpdate(verNo);
	}
	
	// deletes sync records with syncstate 1
	private void handleDataSyncRecord(){
		try {
			String sql = "delete from fw_dsync_syncrecord where syncstate=1";
			JSONObject ret = this.sqlService.executeSQL(sql);
			// A returncode other than 1 counts as failure and is only logged.
			if (ret.optInt("returncode") != 1) {
				logger.error("handledatasyncrecord error: " + ret.toString());
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void handleUserHead(){
		try {
			DordeniaUser user = UserManageService.getInstance().getCurrentUser();
			byte[] head = user.getUserhead();
			// Users with no stored head are left unchanged; otherwise the bytes pass through an
			// image and back, and the result is saved with updateUser.
			if (head != null) {
				BufferedImage image = OFileTool.bytesToImage(head);
				byte[] newHead = OFileTool.imageToBytes(image);
				user.setUserhead(newHead);
				boolean updateRet = UserManageService.getInstance().updateUser(user);
				logger.info("handleuserhead ret：" + updateRet);
			}
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void executeSql() {
		
		logger.info("start execute sql");
		// The path is relative to the working directory, and the file is deleted after use or when
		// the table already exists.
		File sqlFile = new File("config\\cydowupdate.sql");
		
		// An existing table is taken to mean the script was already applied, so the file is just
		// removed and the cache reload is skipped.
		boolean exist = this.sqlService.checkTableExists("user.channel_dordenia_message");
		if (exist) {
			logger.info("table exists, need not to execute sql");
			if (sqlFile.exists()) {
				boolean ret = sqlFile.delete();
				logger.info("delete sql file : " + ret);
			}
			return;
		}
		
		BufferedReader reader = null;
		try {
			StringBuilder sql = new StringBuilder();
            reader = new BufferedReader(new FileReader(sqlFile));
            String line = "";
            while ((line = reader.readLine()) != null) {
            	// Any line containing "--" anywhere is dropped whole, not only its comment part.
            	if (line.indexOf("--") >= 0) {
            		continue;
            	}
            	
                // Lines are joined with a single space between them. A statement runs only when a
                // line ends with ");", and any trailing text without one is never executed.
                sql.append(sql.length() > 0 ? " " : "").append(line);
                if (line.endsWith(");")) {
                	// For example, the lines "create table t (" and "id int);" run as "create
                	// table t ( id int);". The result of each statement is not checked.
                	this.sqlService.executeSQL(sql.toString());
                    sql.delete(0, sql.length());
                }
            }
		}catch (Exception ex) {
			// A read error ends the loop, but the file is still deleted and the cache still
			// reloaded below.
			logger.error(OriLog.logStack(ex));
		}
		
		if (reader != null) {
			try {
				reader.close();
			}catch(IOException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		
		if (sqlFile.exists()) {
			boolean ret = sqlFile.delete();
			logger.info("delete sql file : " + ret);
		}
		
		// Reached only on the script path, not when the table already existed.
		this.reloadPercNodeCache();
		logger.info("end execute sql");
	}
	
	private void reloadPercNodeCache() {
		try {
			JSONObject Info = new JSONObject();
			Service.execute("OriExplorerService.loadPercNodeCache", Info, true);
		}catch(Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	private void oriExplorerUpdate(String code) {
		try {
			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		}catch(Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Follows the same pattern as oriExplorerUpdate, sending the version to the contacts service's
	 * dataUpgrade.
	 */
	private void oriContactsUpdate(String code) {
		try {
			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriContactsService.dataUpgrade", Info, true);
		}catch(Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
}
