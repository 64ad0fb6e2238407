/*
 * Static helpers for the settings feature: they read the saved province and city from the settings
 * file database, format dates, build a lower-case name derived from Base64, and turn byte counts
 * into short size labels. The province and city getters go through readData, which opens and
 * closes the database on every call, so no handle stays open between lookups.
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
		// The default is kept when the record is missing, empty or unreadable, or is not a String;
		// in that last case the ClassCastException is caught and logged.
		String province = "北京";
		try {
			String key = "general.province";
			String flag = (String) readData(key);
			if (flag != null && !flag.isEmpty())
				province = flag;
		} catch (Exception ex) {
			OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
		} finally {
			return province;
		}
	}

	public static String getCity() {
		String city = "北京";
		try {
			String key = "general.city";
			String flag = (String) readData(key);
			if (flag != null && !flag.isEmpty())
				city = flag;
		} catch (Exception ex) {
			OriLog.getLogger(SettingUtil.class).error(OriLog.logStack(ex));
		} finally {
			return city;
		}
	}
	
    /**
     * Returns the stored object for key, or null when the record does not exist or any step fails.
     * Errors are logged rather than thrown, and the database is closed on every path.
     */
    private static Object readData(String key) {
        Object ret = null;
        try {
            serializer.openDB();
            if (serializer.getFildb().recordExists(key)) {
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
            return ret;
        }
    }
	
	public static String formatDate(Date date) {
		return OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	// Base64 of the name plus a trailing '/', with '+', '/' and '=' mapped to 'g', lower-cased
	public static String translateBase64(String name) {
		String ret = Base64.encode(name) + "/";
		// The character class replaces every occurrence, so the appended '/' always ends up as
		// 'g'.
		ret = ret.replaceAll("[\\+/=]", "g").toLowerCase();
		return ret;
	}
    
	// Size text rounded up; anything below 1KB is shown as 1KB
	public static String getSpaceText(long space) {

		// Units are binary, so 1KB is 1024 bytes. Each tier rounds up: to two decimals for GB and
		// to one for MB and KB. For example, 1536 bytes gives kb 1.5, temp 15 and "1.5KB".
		double gb = (space / 1024.0 / 1024.0 / 1024.0);
		if(gb >= 1.0) {
			int temp = (int) Math.ceil(gb * 100);
			if(temp%100 == 0)
				return (temp/100) + "GB";
			else
				return (temp/100.0) + "GB";
		}
		
		double mb = (space / 1024.0 / 1024.0);
		if(mb >= 1.0) {
			double size = 0;
			int temp = (int)Math.ceil(mb * 10);
			if(temp%10 == 0)
				size = temp/10;
			else
				size = temp/10.0;
			// Rounding up can reach 1024, so the label moves to the next unit. For example, mb
			// 1023.95 gives temp 10240 and size 1024, which returns "1GB".
			if(size >= 1024)
				return "1GB";
			else 
				return ((size % 1 == 0) ? String.valueOf((long) size) : String.valueOf(size)) + "MB";
		} 
		
		double kb = (space / 1024.0);
		if(kb >= 1) {
			double size = 0;
			int temp = (int)Math.ceil(kb * 10);
			if(temp%10 == 0)
				size = temp/10;
			else
				size = temp/10.0;
			if(size >= 1024)
				return "1MB";
			else 
				return ((size % 1 == 0) ? String.valueOf((long) size) : String.valueOf(size)) + "KB";
		} 
		return "1KB";
		
	}

}
