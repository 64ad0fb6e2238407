/*
 * Defines the contacts sync directory layout and packs or unpacks a single sync record on disk.
 * makeSyncFile writes the record's JSON to a "struct" file and its avatar bytes to a separate
 * "headportrait" file in a staging directory, zips that directory to the target path, then removes
 * the staging directory. getJsonFromSync reverses this for an already unpacked directory, putting
 * the avatar bytes back into the "data" object.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class DataSyncUtil
{
	/**
	 * Temporary working root for client import and export; failed records live under the
	 * persistent apps data root instead.
	 */
	private static final String SYNC_TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "contacts"
	        + File.separator + "sync" + File.separator;
	private static final String SYNC_DATA_DIR = DordeniaDataUtils.DIR_DORDENIA_APPS + "contacts"
	        + File.separator + "sync" + File.separator;
	
	/**
	 * toString returns the path, so constants can be concatenated straight into file paths.
	 */
	public enum SyncDirType {
		//客户端文件导入
		HANDLEBSG(SYNC_TEMP_DIR + "in" + File.separator),
		
		//客户端文件导出
		GETBSD(SYNC_TEMP_DIR + "out" + File.separator),

		
		//失败入库
		FAILEDIN(SYNC_DATA_DIR + "failed" + File.separator +"in" + File.separator),
		
		//失败出库
		FAILEDOUT(SYNC_DATA_DIR + "failed" + File.separator+ "out" + File.separator);
				
        private String value;
        SyncDirType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return this.value;
        }

        @Override
        public String toString()
        {
            return value;
        }

    }

	/**
	 * 清空目录，目录不存在时创建
	 */
	public static void mkEmptyDir(SyncDirType dirType) throws Exception
	{
		File dir = new File(dirType.getValue());
		if (dir.exists())
		{
			// Empties the directory but keeps the directory itself.
			FileUtils.cleanDirectory(dir);
		}
		else
		{
			dir.mkdirs();
		}
	}

	public static void makeSyncFile(JSONObject syncJson, String filePath) throws Exception
	{
		// Staging directory named after the target, e.g. "x.zip" becomes "x.zip_datadir"; it is
		// emptied first so leftovers are not packed.
		String dirPath = filePath + "_datadir";
		File dataDir = new File(dirPath);
		if (dataDir.exists())
		{
			FileUtils.cleanDirectory(dataDir);
		}
		else
		{
			dataDir.mkdirs();
		}

		//添加文件
		JSONObject data = syncJson.optJSONObject("data");

		//添加二进制数据，如头像，原本是在json中，需要格式化
		if(!data.isNull("headportrait") && !data.optString("headportrait").isEmpty()){
			File headFile = new File(dataDir,"headportrait");
			// The avatar bytes go into their own file and the field is then blanked, so "struct"
			// holds only text; a zero-length array writes no file but still blanks the field.
			byte[] headportrait = (byte[])data.opt("headportrait");
			//强制更新，对于空头像，变更为”“
			if(headportrait != null && headportrait.length >0)
				FileUtils.writeByteArrayToFile(headFile, headportrait);	
			data.put("headportrait", "");
		}

		File structFile = new File(dataDir,"struct");
		FileUtils.write(structFile, syncJson.toString(), "UTF-8");
		try{
			// On success the staging directory is removed below, so only the zip at filePath
			// remains.
			ZipUtils.zipFiles(dirPath, filePath);
		}catch(OutOfMemoryError e){
			// Logged, the directory and any incomplete filePath are removed, and the error is raised.
			OriLog.getLogger(DataSyncUtil.class).error("package dir "+filePath,e);
			FileUtils.deleteDirectory(dataDir);
			FileUtils.deleteQuietly(new File(filePath));
			throw new Exception("package dir "+filePath, e);
		}
		
		FileUtils.deleteDirectory(dataDir);
	}

	public static JSONObject getJsonFromSync(File dataDir) throws Exception
	{

		String jsonStr = FileUtils.readFileToString(new File(dataDir,"struct"), "UTF-8");
		JSONObject syncJson;
		syncJson = new JSONObject(jsonStr);
		JSONObject data = syncJson.optJSONObject("data");
		//添加二进制数据，如头像
		File headFile = new File(dataDir,"headportrait");
		// Without a headportrait file, the field keeps the value stored in "struct".
		if(headFile.exists()){
			byte[] headportrait = FileUtils.readFileToByteArray(headFile);
			data.put("headportrait", headportrait);
		}
		return syncJson;
	}

}
