/*
 * Reads the saved province and city from the settings file database, with a fixed default. It also
 * formats dates, turns names into lowercase Base64-based strings, formats byte sizes for display
 * and picks the web root for the edition in use.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.model.sersist.SettingSerializer;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.filedb.RecordReader;
import com.dordenia.sysplat.common.tool.base64.Base64;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.Date;

public class SettingUtil {
	
	private static SettingSerializer serializer = SettingSerializer.getInstance();
	
	
	/**
	 * 获取省份
	 * @return
	 */
	public static String getProvince() {
		// The default is kept when the record is missing, empty or fails to read; the return in
		// finally makes this method never throw.
		String location = "北京";
		try {
			String key = "general.province";
			String flag = (String) readData(key);
			if(flag != null && !flag.isEmpty()) {
				location = flag;
			}
		}catch(Exception ex) {
			OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
		}finally {
			return location;
		}
	}
	
	/**
	 * 获取城市
	 * @return
	 */
	public static String getCity() {
		String location = "北京";
		try {
			String key = "general.city";
			String flag = (String) readData(key);
			if(flag != null && !flag.isEmpty()) {
				location = flag;
			}
		}catch(Exception ex) {
			OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
		}finally {
			return location;
		}
	}
	
	/**
	 * Opens the settings database for each read and closes it in finally, so callers never keep it
	 * open. Returns null when the key has no record or reading fails. The return in finally also
	 * discards any exception.
	 */
	private static Object readData(String key) {
		Object ret = null;
		try {
			serializer.openDB();
			if(serializer.getFildb().recordExists(key)) {
				RecordReader rr = serializer.getFildb().readRecord(key);
				ret = rr.readObject();
			}
		}catch(Exception ex) {
			OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
		}finally {
			try {
				serializer.closeDB();
			}catch(Exception ex) {
				OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
			}
			return ret;
		}
	}
	
	public static String formatDate(Date date) {
		return OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Appends '/', replaces every '+', '/' and '=' with 'g' and lowercases the result. For
	 * example, "a" encodes to "YQ==", becomes "YQ==/", then "YQggg", then "yqggg".
	 */
	public static String translateBase64(String name) {
		String ret = Base64.encode(name) + '/';
		ret = ret.replaceAll("[\\+/=]", "g"); 
		ret = ret.toLowerCase();
		return ret;
	}
	
	public static String getSpaceText(long space) {
        // Sizes from 1 to 1023 bytes show as "1KB" rather than a byte count; 0 and negative values
        // go to OFileTool unchanged.
        if (space > 0 &&  space < 1024) {
            return "1KB";
        }
        return OFileTool.byteCountToDisplaySize(space, "");
    }

	/**
	 * The web root of the referee pages (AddRefereeWebFrame): the release root for the edition
	 * "Release", else the dev root; both end in "/".
	 */
	public static String getWebRootForReferee() {
		String editon = VersionManageService.getInstance().getEdition();
		String root = "https://dev.app.example/client-web/";
		if (null != editon && !editon.isEmpty() && editon.equals("Release")) {
			root = "https://web.app.example/client-web/";
		}
		return root;
	}
}
