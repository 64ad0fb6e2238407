/*
 * Stores and fetches files through the channel service's setFileToDB and getFileFromDB methods via
 * the shared CallServiceUtil, logging every failure and returning null or false.
 */
package com.dordenia.app.channel.pipe.storage;

import com.dordenia.app.channel.pipe.core.DistFileSystem;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class DistFileSystemImpl implements DistFileSystem {

	private final static Logger logger = OriLog.getLogger(DistFileSystemImpl.class.getName());
	
	public byte[] saveFile(String tempDir, String dbname, String uniqueName){
		byte[] result = null;
		String ret = null;
		
		try {
			JSONObject data = new JSONObject();
			// tempDir is sent as FILENAME; the service's String result becomes bytes in the
			// platform default charset, and a null result makes getBytes throw, which the catch
			// turns into a null return.
			data.put("FILENAME", tempDir);
			data.put("DBNAME", dbname);
			data.put("UNIQUENAME", uniqueName);
			
			ret = (String) CallServiceUtil.getInstance().callService("setFileToDB", data);

			result = ret.getBytes();
		} catch (Exception ex) {			
			logger.error(OriLog.logStack(ex));		
		}
		
		return result;
	}
	
	public boolean getFile(String dbname, String uniqueName, String targetname){
		try {
			JSONObject data = new JSONObject();
			// uniqueName is sent as FILENAME here, whereas saveFile sends it as UNIQUENAME.
			data.put("FILENAME", uniqueName);
			data.put("DBNAME", dbname);
			data.put("TARGETNAME", targetname);
			
			Boolean get = (Boolean)CallServiceUtil.getInstance().callService("getFileFromDB", data);
			// If the service returns null, unboxing get throws NullPointerException, which the
			// catch turns into false.
			return get;
		}catch (Exception ex) {		
			
			logger.error(OriLog.logStack(ex));
			return false;
		}		
		
	}
	 
}
