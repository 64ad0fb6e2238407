/*
 * Reads the stored province and city from the setting serializer's file database. When a record is
 * missing, empty or unreadable, it falls back to a built-in default. It also formats dates with a
 * fixed pattern and derives a lowercase token from a Base64 encoding. Each read opens and closes
 * the database around one record lookup.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.model.sersist.SettingSerializer;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.filedb.RecordReader;
import com.dordenia.sysplat.common.tool.base64.Base64;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.Date;

public class SettingUtil {

	private static SettingSerializer serializer = SettingSerializer.getInstance();

	public static String getProvince() {
		String location = "北京";
		try {
			String key = "general.province";
			// A stored value that is not a String throws ClassCastException here; it is logged and
			// the default is kept.
			String flag = (String) readData(key);
			if( flag!=null && !flag.isEmpty() ){
				location = flag;
			}
		} catch (Exception ex) {
			OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
		} finally {
			// always hand back a location, whatever was thrown
			return location;
		}
	}

	public static String getCity() {
		String location = "北京";
		try {
			String key = "general.city";
			String flag = (String) readData(key);
			if( flag!=null && !flag.isEmpty() ){
				location = flag;
			}
		} catch (Exception ex) {
			OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
		} finally {
			// always hand back a location, whatever was thrown
			return location;
		}
	}

	/**
	 * Returns null when the key has no record or reading fails. closeDB runs on every path, so
	 * each call costs one open and one close.
	 */
	private static Object readData(String key){
		Object ret = null;
		try {
			serializer.openDB();
			if(serializer.getFildb().recordExists(key)) {
				RecordReader rr = serializer.getFildb().readRecord(key);
				ret = rr.readObject();
			}
		} catch (Exception ex) {
			OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
		} finally {
			try {
				serializer.closeDB();
			} catch (Exception ex) {
				OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
			}
			// always hand back what was read so far, whatever was thrown
			return ret;
		}
	}

	public static String formatDate(Date date) {
		return OriDate.formatDate(date,"yyyy-MM-dd HH:mm:ss");
	}

	public static String translateBase64(String name) {
		String ret = Base64.encode(name);
		ret = ret + "/";
		// Every '+', '/' and '=' becomes 'g', including the appended slash, so the result always
		// ends in 'g'. For example, an encoding "Xy+=" becomes "Xy+=/", then "Xyggg", then
		// "xyggg".
		ret = ret.replaceAll("[\\+/=]", "g");
		ret = ret.toLowerCase();
		return ret;
	}
}
