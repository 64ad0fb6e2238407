/*
 * A singleton image cache. loadResByPath fetches each image through UIAdapterUtil once per path
 * and keeps it in a map. getImageByNode turns a node's addition into an icon path under
 * explorer/content/galaxy, optionally with a type suffix.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ResourceLoader {
	
	private static final String ICON_INIT_PATH = "explorer/content/galaxy";
	
	private static ResourceLoader instance;
	private Map<String,BufferedImage> rescache;
	protected static Logger log = OriLog.getLogger(ResourceLoader.class);
	private ResourceLoader(){
		rescache=new HashMap<String,BufferedImage>();
	}
	
	public BufferedImage loadResByPath(String path){
		if(path==null) return null;
		// Dropping a leading slash makes "/a.png" and "a.png" share one cache entry.
		if(path.startsWith("/")) path=path.substring(1);
		if(rescache.containsKey(path)) return rescache.get(path);
		BufferedImage image=(BufferedImage)UIAdapterUtil.getInstance().getLocalImage(path);
		// A null result is cached too, so later calls for that path get null from the map without
		// loading again.
		rescache.put(path, image);
		return image;
	}
	
	/**
	 * 根据节点信息，来获得节点的对应图标
	 * @param node
	 * @return
	 */
	public BufferedImage getImageByNode(DordeniaPercNode node) {
		try {

			BufferedImage ret = null;

			if (node == null)
				return ret;

			String imageName = node.getAddition();

			// For the addition "t/7" this yields explorer/content/galaxy/t/7.png.
			String urlPath = String.format("%s/%s.png", ICON_INIT_PATH, imageName);
			ret = loadResByPath(urlPath);

			return ret;

		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		} catch (Throwable e) {
			// 非Exception的错误不记录日志
		}
		return null;
	}
	
	/**
	 * @param node
	 * @param type
	 * @return
	 */
	public BufferedImage getImageByNode(DordeniaPercNode node, String type) {
		try {
			BufferedImage ret = null;
			if (node == null)
				return ret;
			String imageName = node.getAddition();
			String urlPath = null;
			if (type == null)
				urlPath = String.format("%s/%s.png", ICON_INIT_PATH, imageName);
			else
				urlPath = String.format("%s/%s_%s.png", ICON_INIT_PATH, imageName, type);
			ret = loadResByPath(urlPath);
			return ret;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		} catch (Throwable e) {
			// 非Exception的错误不记录日志
		}
		// Reached after any caught failure; throwables that are not Exceptions end here without
		// being logged.
		return null;
	}
	
	public synchronized static ResourceLoader getInstance() {
		if(instance==null) instance=new ResourceLoader();
		return instance;
	}

	public BufferedImage getItemView(String key) {
		return rescache.get(key);
	}

	/**
	 * Returns the live cache map, so changes made through it affect later lookups.
	 */
	public Map<String, BufferedImage> getRescache() {
		return rescache;
	}
	
}
