/*
 * Loads Swing icons from classpath resources found relative to IconFactory, and memoises each one
 * by the name it was asked for. loadIconByConfig first turns a config key into a resource name
 * through ChannelConfig.
 */
package com.dordenia.app.channel.cache;

import com.dordenia.app.channel.util.ChannelConfig;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class IconFactory {

	private static Map<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>();
	
	public static ImageIcon loadIcon(String iconName) {
		try {
			ImageIcon icon = null;
			if (iconCache.containsKey(iconName)) {
				icon = iconCache.get(iconName);
			} else {
				// A missing resource yields a null URL, and ImageIcon then throws; the catch
				// returns null and caches nothing, so a later call tries again.
				icon = new ImageIcon(getIconURL(iconName));
				iconCache.put(iconName, icon);
			}
			return icon;
		} catch (Exception exp) {
			System.out.println(exp.toString());
			return null;
		}
	}

	public static ImageIcon loadIconByConfig(String configName) {
		return loadIcon(ChannelConfig.getPropValue(configName));
	}
	
	public static URL getIconURL(String iconName) {
		return IconFactory.class.getResource(iconName);
	}
}
