/*
 * Runs three steps in order when constructed. It asks OriChannelService.executeUpdate to update
 * using version 1.1.083_Release_20160331, then clears old files from the logs directory. Finally
 * it calls OriExplorerService.handleExplorerWrongData with an empty payload. The two service calls
 * log and swallow their exceptions, while the log cleanup has no handler of its own.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 内容：1.修改消息通道版本
 */
public class Dordenia11083_Release_20160510  {

	private static final Logger logger = OriLog.getLogger(Dordenia11083_Release_20160510.class);
	
	public Dordenia11083_Release_20160510(){
		//修改消息通道版本
		oriChannelUpdate();
		
		//删除所有日志
		delAllLogs();
		
		oriExplorerUpdate();
		
	}
	private void oriChannelUpdate(){
		try {
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", "1.1.083_Release_20160331");
			Service.execute("OriChannelService.executeUpdate", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
	
	/**
	 * Deletes every plain file in the logs directory except dordenia.log and the current day's
	 * office* and user* files. A missing or empty directory does nothing.
	 */
	private void delAllLogs() {
		// "logs" is relative to the working directory. listFiles returns null when that path is
		// not a readable directory, and that case is handled below.
		File f = new File("logs");
		File[] files = f.listFiles();
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// For example, on 2016-05-10 a file named user_2016-05-10.log is kept while
		// office_2016-05-09.log is deleted. Because the match uses contains, the date may appear
		// anywhere in the name.
		String dateNowStr = sdf.format(now);
		sdf = null;
		if (files == null || files.length == 0) {
		} else {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String fileName = file.getName();
				// Subdirectories are skipped entirely, so only files directly inside logs are
				// candidates.
				if (!file.isDirectory()&!fileName.equals("dordenia.log")) {
					if(fileName.startsWith("office")&&fileName.contains(dateNowStr)){
						//当天的日志不删除
					}else if(fileName.startsWith("user")&&fileName.contains(dateNowStr)){
						//当天的日志不删除
					}else{
						// The result of delete is ignored, so a file that cannot be removed stays
						// without any log entry.
						file.delete();
					}
				} 
			}
		}
	}
	
	private void oriExplorerUpdate(){
		try {
			JSONObject Info = new JSONObject();
			// No version number is sent, unlike the channel update above.
			Service.execute("OriExplorerService.handleExplorerWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
	
}
