package com.dordenia.data.util;

import com.dordenia.platform.util.SysConfig;
import com.dordenia.platform.util.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * A Global object that stores the parameters.
 * 
 * @see com.dordenia.platform.util.SysConfig
 */
public class SystemInfo {

	private static SystemInfo sysinfo = null;
	private HashMap<String, String> sysparams = new HashMap<String, String>();

	/**
	 * Default constructor.
	 */
	SystemInfo() {
		setSystemParamater("max_cache_size", "1");
		setSystemParamater("max_file_size", "10240");
		setSystemParamater("max_buffer_size", "1024");

		String DordeniaTmpDir = SysConfig.getParamter("DordeniaTmpDir");

		if (DordeniaTmpDir == null || DordeniaTmpDir.length() == 0) {
			// With no configured value the directory is "cydowdata" under the working directory.
			// The value always ends with a separator, so file names can be appended directly.
			DordeniaTmpDir = "." + Utils.FILE_SEPARATOR + "cydowdata" + Utils.FILE_SEPARATOR;
		} else if (!DordeniaTmpDir.endsWith(Utils.FILE_SEPARATOR)) {
			DordeniaTmpDir = DordeniaTmpDir + Utils.FILE_SEPARATOR;
		}

		File tmpdir = new File(DordeniaTmpDir);
		if (!tmpdir.exists()) {
			tmpdir.mkdirs();
		}

		setSystemParamater("DordeniaTmpDir", DordeniaTmpDir);
	}

	/**
	 * Get the single instance.
	 * 
	 * @return return the single instance.
	 */
	public static SystemInfo getInstance() {
		// Built on the first call; later calls return the same object.
		if (sysinfo == null) {
			sysinfo = new SystemInfo();
		}
		return sysinfo;
	}

	/**
	 * Set the system parameter.
	 * 
	 * @param name
	 *           : parameter name
	 * @param value
	 *           : parameter value
	 */
	public void setSystemParamater(String name, String value) {
		// Names are lowercased on both set and get, so lookups ignore case.
		sysparams.put(name.toLowerCase(), value);
	}

	/**
	 * Get the system parameter.
	 * 
	 * @param name
	 *           : parameter name
	 * @return return the value.
	 */
	public String getSystemParamter(String name) {
		return sysparams.get(name.toLowerCase());
	}

}
