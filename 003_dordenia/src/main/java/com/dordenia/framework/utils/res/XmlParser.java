/*
 * Reads an app's XML settings from the classpath with JAXB and turns them into lookup maps: base
 * sizes, fonts, colors, look-and-feel entries and layouts. Each getter calls loadSetting with a
 * path template and a flag, then scans the mixed element list of the result and keeps only the
 * element type it needs. Keys are prefixed with the app name and an underscore, except plaf keys,
 * which are returned as written. Base sizes and font sizes pass through the global scale before
 * they are stored. The setting field is overwritten by every call and holds only the most recently
 * loaded file.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.framework.utils.res.layout.Basesize;
import com.dordenia.framework.utils.res.layout.Layout;
import com.dordenia.framework.utils.res.layout.Ocolor;
import com.dordenia.framework.utils.res.layout.Ofont;
import com.dordenia.framework.utils.res.layout.Oplaf;
import com.dordenia.framework.utils.res.layout.Setting;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

class XmlParser {
	private Setting setting;

	/**
	 * These flags tell loadSetting which slots of the chosen path template to fill.
	 */
	public static final String LOADFLAG_SETTING = "1";
	public static final String LOADFLAG_FONT = "2";
	public static final String LOADFLAG_COLOR = "3";
	public static final String LOADFLAG_PLAF = "4";

	protected static Logger log = OriLog.getLogger(UIAdapterUtil.class);

	/**
	 * Picks the level folder name, formats the template according to the flag, and unmarshals the
	 * result. It returns null when the resource is absent or parsing fails, and logs the error. An
	 * unknown flag leaves the path empty.
	 */
	private Setting loadSetting(Etype.Level level, String appName, String appPath, String loadFlag) {
		String path = null;

		if (level.equals(Etype.Level.SMALL))
			path = DordeniaConstants.LEVEL_SMALL;
		else if (level.equals(Etype.Level.NORMAL))
			path = DordeniaConstants.LEVEL_NORMAL;
		else if (level.equals(Etype.Level.BIG))
			path = DordeniaConstants.LEVEL_LARGE;
		Setting ret = null;
		InputStream in = null;
		String xmlPath = "";
		// The layout template takes the app and the level. The font template also gets an empty
		// third slot, so app Desktop at NORMAL reads /res/Desktop/font/normal/font.xml. Color and
		// plaf files do not depend on the level.
		if (LOADFLAG_SETTING.equals(loadFlag)) {
			xmlPath = String.format(appPath, appName, path);
		} else if (LOADFLAG_FONT.equals(loadFlag)) {
			xmlPath = String.format(appPath, appName, path, "");
		} else if (LOADFLAG_COLOR.equals(loadFlag)) {
			xmlPath = String.format(appPath, appName);
		} else if (LOADFLAG_PLAF.equals(loadFlag)) {
			xmlPath = String.format(appPath, appName);
		}

		try {
			JAXBContext jc = JAXBContext.newInstance(Setting.class);
			Unmarshaller u = jc.createUnmarshaller();

			if ((in = XmlParser.class.getResourceAsStream(xmlPath)) != null){
				ret = (Setting) u.unmarshal(in);
				in.close();
			}
		} catch (Exception ex) {
			log.error(null, ex);
		} finally {
			// Closes the stream when unmarshalling throws before the close inside the try.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					log.error(null, ex);
				}
			}
		}
		return ret;

	}

	/**
	 * Reads layout.xml, the same file as getLayout, and stores each Basesize, scaled, as an
	 * Integer under appName_name. The result of loadSetting is used without a null check, so the
	 * file must exist.
	 */
	protected Map<String, Object> getBasesize(Etype.Level level, String appName) {
		setting = loadSetting(level, appName, DordeniaConstants.RES_SETTINGPATH, LOADFLAG_SETTING);
		Map<String, Object> map = new HashMap<String, Object>();
		for (Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
			if (o instanceof Basesize) {
				Basesize basesize = (Basesize) o;
				int size = basesize.getVal();
				size = DordeniaUtil.handleByScale(size);
				map.put(appName + "_" + basesize.getName(), size);
			}
		}
		return map;
	}

	protected Map<String, String> getOplaf(Etype.Level level, String appName) {
		setting = loadSetting(level, appName, DordeniaConstants.RES_PLAFPATH, LOADFLAG_PLAF);
		Map<String, String> map = new HashMap<String, String>();
		for (Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
			if (o instanceof Oplaf) {
				Oplaf oplaf = (Oplaf) o;
				map.put(oplaf.getName(), oplaf.getVal());
			}
		}
		return map;
	}

	protected Map<String, Object> getFont(Etype.Level level, String appName) {
		setting = loadSetting(level, appName, DordeniaConstants.RES_FONTPATH, LOADFLAG_FONT);
		Map<String, Object> map = new HashMap<String, Object>();
		for (Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
			if (o instanceof Ofont) {
				Ofont font = (Ofont) o;
				int size = font.getSize();
				size = DordeniaUtil.handleByScale(size);
				// The stored style number goes straight into Font, so it must follow Font's PLAIN,
				// BOLD and ITALIC values.
				Font f = new Font(font.getFamilyname(), font.getStyle().intValue(), size);
				map.put(appName + "_" + font.getName(), f);
			}
		}
		return map;
	}

	protected Map<String, Object> getColor(Etype.Level level, String appName) {
		setting = loadSetting(level, appName, DordeniaConstants.RES_COLORPATH, LOADFLAG_COLOR);
		Map<String, Object> map = new HashMap<String, Object>();
		for (Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
			if (o instanceof Ocolor) {
				Ocolor color = (Ocolor) o;
				// Alpha is a fraction scaled to 0–255 and truncated, so 0.5 gives 127. Any
				// component outside 0–255 makes the Color constructor throw.
				Color c = new Color(color.getRed().intValue(), color.getGreen().intValue(), color.getBlue().intValue(),
						(int) (color.getAlpha().floatValue() * 255));
				map.put(appName + "_" + color.getName(), c);
			}
		}
		return map;
	}

	/**
	 * Layout objects are returned unconverted; ResLoader.getParams turns their blocks into pixel
	 * rectangles.
	 */
	protected Map<String, Object> getLayout(Etype.Level level, String appName) {
		setting = loadSetting(level, appName, DordeniaConstants.RES_SETTINGPATH, LOADFLAG_SETTING);
		Map<String, Object> map = new HashMap<String, Object>();
		for (Object o : setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
			if (o instanceof Layout) {
				Layout l = (Layout) o;
				map.put(appName + "_" + l.getName(), l);
			}
		}
		return map;
	}
}
