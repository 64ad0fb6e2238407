/*
 * Loads the app's string properties from its language folder and returns them as a map keyed
 * appName_key. One static Properties object serves every call: it is cleared, refilled from the
 * file if the file is present, then copied. A missing file therefore yields an empty map, and
 * calls must not overlap.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.platform.util.log.OriLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class PropertyReader {
	static Properties prop = new Properties();

	protected Map<String, Object> getString(String appName) {
		try {
			if(!prop.isEmpty())
				prop.clear();
			// The file name is fixed to the zh-cn properties for every app. try-with-resources
			// closes the stream.
			try (InputStream in = PropertyReader.class.getResourceAsStream(String.format(DordeniaConstants.RES_PROPERTIESPATH, appName))) {
				if (in != null)
					prop.load(in);
			}
		} catch (IOException ex) {
			OriLog.getLogger(PropertyReader.class.getName()).error(ex);
		}
		Map<String, Object> map = new HashMap<String, Object>();

		Enumeration en = prop.keys();
		while (en.hasMoreElements()) {
			String id = en.nextElement().toString();
			String ret = prop.getProperty(id);
			map.put(appName + "_" + id, ret);
		}
		return map;
	}
}
