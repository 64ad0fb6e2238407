/*
 * Applies the 2.1.091_Release_20170908 update from its constructor in a fixed order. It purges
 * synced rows from fw_dsync_syncrecord, re-encodes the current user's head image, and runs a
 * bundled SQL script at most once. It then hands the version number to the explorer and contacts
 * services through the service bus. Every step except the table check in executeSql logs and
 * swallows its own exceptions. An exception from that check would leave the constructor before the
 * last two service calls.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class Dordenia21091_Release_20170908 {

	private static final Logger logger = OriLog.getLogger(Dordenia21091_Release_20170908.class);
	private SQLStorageService sqlService = SQLStorageService.getInstance();
	/**
	 * This is the script path given to UpdExecuteUtil.executeSql, and it mirrors this class's
	 * package path.
	 */
	private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia21091_Release_20170908.sql";
	
	public Dordenia21091_Release_20170908(){
		String verNo="2.1.091_Release_20170908";
		handleDataSyncRecord();
		handleUserHead();
		executeSql();
		oriExplorerUpdate(verNo);
		oriContactsUpdate(verNo);
	}
	
	private void handleDataSyncRecord() {
		try {
			// Only rows with syncstate 1 are removed. A returncode other than 1 is logged and the
			// update carries on.
			String sql = "delete from fw_dsync_syncrecord where syncstate=1";
			JSONObject ret = this.sqlService.executeSQL(sql);
			if(ret.optInt("returncode")!=1){
				logger.error("handledatasyncrecord error: "+ret.toString());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void handleUserHead(){
		try {
			// Decoding to a BufferedImage and encoding back rewrites the stored head bytes in
			// whatever form OFileTool.imageToBytes produces. A user with no head image is left
			// unchanged.
			PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
			byte[] head = user.getUserhead();
			if(head!=null){
				BufferedImage image = OFileTool.bytesToImage(head);
				byte[] newHead = OFileTool.imageToBytes(image);
				user.setUserhead(newHead);
				boolean updateRet = PipsUserManageService.getInstance().updateUser(user);
				// The boolean from updateUser is only logged, and a false result does not stop the
				// later steps.
				logger.info("handleuserhead ret："+updateRet);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void executeSql(){
		// An existing channel_dordenia_message table means the script has already been applied, so
		// the script and the cache reload run at most once per database.
		boolean exist = this.sqlService.checkTableExists("user.channel_dordenia_message");
		if(exist){
			logger.info("table exists, need not to execute sql");
			return;
		}
		UpdExecuteUtil.executeSql(sqlPath);
		
		// reload cached perc model
		reloadPercNodeCache();
		
	}
	
	private void reloadPercNodeCache(){
		try {
			JSONObject Info = new JSONObject();
			// The cache reload needs no version number, so the payload is empty.
			Service.execute("OriExplorerService.loadPercNodeCache", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void oriExplorerUpdate(String code){
		try {
			logger.info("DORDENIA_VESION_NO : "+code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void oriContactsUpdate(String code){
		try {
			logger.info("DORDENIA_VESION_NO : "+code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			// The call uses the same payload shape as the explorer update, but the target is the
			// contacts service.
			Service.execute("OriContactsService.dataUpgrade", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
}
