/*
 * Lazily created singleton that decodes images with ImageIO and caches them in one map keyed by a
 * path string. One overload reads classpath resources and the other reads URLs.
 */
package com.dordenia.app.channel.cache;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class LocalResCache {

	/**
	 * 图片地址为KEY
	 */
	private Map<String, BufferedImage> cache = null;

	private static LocalResCache inst;

	protected LocalResCache() {
		cache = new HashMap<String, BufferedImage>();
	}

	public static synchronized LocalResCache getInstance() {
		if (inst == null) {
			inst = new LocalResCache();
		}
		return inst;
	}

	public BufferedImage getImage(String path) {
		if (cache.containsKey(path))
			return cache.get(path);

		// A missing resource returns null without caching. If ImageIO finds no reader it returns
		// null, and that null is cached.
		try (InputStream in = this.getClass().getResourceAsStream(path)) {
			if (in == null)
				return null;
			BufferedImage img = ImageIO.read(in);
			cache.put(path, img);
			return img;
		} catch (IOException ex) {
			return null;
		}
	}

	public BufferedImage getImage(URL path) {
		// The key is only the URL's path part, shared with the string overload, so two URLs with
		// the same path but different hosts get one entry.
		String key = path.getPath();
		if (cache.containsKey(key))
			return cache.get(key);

		try {
			BufferedImage img = ImageIO.read(path);
			cache.put(key, img);
			return img;
		} catch (IOException ex) {

			return null;
		}
	}
}
