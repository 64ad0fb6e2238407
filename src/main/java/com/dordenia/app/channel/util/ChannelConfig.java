package com.dordenia.app.channel.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the first Channel views, read by name (cache.IconFactory.loadIconByConfig asks it
 * for an icon path). They are read once from ChannelConfig.properties beside this class; a name
 * that file lacks, or a missing file, gives null.
 */
public class ChannelConfig {

	private static Properties props;

	public static synchronized String getPropValue(String name) {
		if (props == null) {
			props = new Properties();
			try (InputStream in = ChannelConfig.class.getResourceAsStream("ChannelConfig.properties")) {
				if (in != null) {
					props.load(in);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return props.getProperty(name);
	}
}
